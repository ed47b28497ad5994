/*
 * Collects static helpers for the app's screens. Debug helpers build spinner adapters from JSON
 * assets and an EventBus receiver for REST debug events. Other helpers reorder profile services by
 * a key list, load a photo file into an ImageView through Picasso, test a list for a service key,
 * and build a service spinner whose labels come from the matching modules. The class is abstract,
 * its members are all static, and its fields are constants, so it keeps no state between calls.
 */
package org.dratalia.mobile.academicmobile.utils;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.academicmobile.debug.DebugUrlAdapter;
import org.dratalia.mobile.academicmobile.debug.LoginUserDebug;
import org.dratalia.mobile.academicmobile.debug.TargetDebugInfo;
import org.dratalia.mobile.academicmobile.debug.UserAdapter;
import org.dratalia.mobile.sigmacore.integration.BuildHelper;
import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.model.ident.Perfil;
import org.dratalia.mobile.sigmacore.model.ident.Servicio;
import org.dratalia.mobile.sigmacore.module.Loader;
import org.dratalia.mobile.sigmacore.rest.retrofit.login.LoginClient;
import org.dratalia.mobile.sigmacore.rest.v2.RestController;

public abstract class UtilAcademic {
    private static final String TAG = "UtilAcademic";
    public static final String versionName = "4.0.22";

    public static class Debug {
        public static final int DEBUG_FEATURE_GLOBAL_DEBUG_ENABLED = 0;
        public static final int DEBUG_FEATURE_USER_SPL             = 1;
        public static final int DEBUG_FEATURE_URL                  = 2;
        public static final int DEBUG_FEATURE_USER_PICKER          = 3;
        public static final int DEBUG_FEATURE_TRACING              = 4;

        /**
         * Source retention drops the annotation at compile time, so it only marks the int
         * parameter and enforces no range on it.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface DebugFeature {}

        // All debug features are currently disabled
        public static boolean isDebugFeatureEnabled(@DebugFeature int debugFeatureId) {
            // The switch has only a default branch, so every id, including unknown ones, yields
            // false.
            switch (debugFeatureId) {
                default:
                    return false;
            }
        }

        /**
         * Parses debug_users.json from the assets as a list of LoginUserDebug and wraps it in a
         * UserAdapter. It returns null when the file is missing or malformed, or when the parsed
         * list is null or empty.
         */
        public static UserAdapter getUserAdapter(Context ctx) {
            UserAdapter ua = null;
            InputStreamReader in = null;
            try {
                in = new InputStreamReader(ctx.getResources().getAssets().open("debug_users.json"));
                Type listType = new TypeToken<ArrayList<LoginUserDebug>>(){}.getType();
                List<LoginUserDebug> users = new Gson().fromJson(in, listType);
                if (users != null && !users.isEmpty()) {
                    ua = new UserAdapter(ctx, users);
                }
            } catch (Throwable e) {
                if (BuildHelper.get().DEBUG)
                    Log.e(TAG, "setDebugMode: ", e);
            } finally {
                // Closing the reader in finally releases it whether parsing succeeded or not; a
                // failure to close is only logged.
                try {
                    if (in != null)
                        in.close();
                } catch (IOException e1) {
                    if (BuildHelper.get().DEBUG)
                        Log.e(TAG, "setDebugMode: ", e1);
                }
            }
            return ua;
        }

        /**
         * A missing or malformed file returns null, but a null parse result, such as Gson gives
         * for an empty file, still yields an adapter holding just the default entry.
         */
        public static SpinnerAdapter getUrlAdapter(Context ctx) {
            List<TargetDebugInfo> urls;
            try {
                Gson gs = new Gson();
                Type listType = new TypeToken<ArrayList<TargetDebugInfo>>(){}.getType();
                // The reader is closed whether parsing succeeds or fails.
                try (InputStreamReader in = new InputStreamReader(ctx.getResources().getAssets().open("debug_urls.json"))) {
                    urls = gs.fromJson(in, listType);
                }
            } catch (Exception e) {
                if (BuildHelper.get().DEBUG)
                    Log.e(TAG, "getUrlAdapter: ", e);
                return null;
            }

            if (urls == null)
                urls = new ArrayList<>();

            // A Default target built from the url_base and secreto string resources goes in at
            // index 0, so it always comes first, ahead of any entries from the file.
            TargetDebugInfo def = new TargetDebugInfo();
            def.setName("Default");
            def.setUrl(ctx.getString(R.string.url_base));
            def.setSecret(ctx.getString(R.string.secreto));

            urls.add(0, def);
            return new DebugUrlAdapter(ctx, urls);
        }

        public static Object buildLogEventReceiver(final String rootTag) {
            if (BuildHelper.get().DEBUG)
                return new Object() {
                    @Subscribe
                    public void onEvent(RestController.DebugEvent event) {
                        Log.d(rootTag, event.tag + ": " + event.data);
                    }
                };
            else
                return new Object() {
                    @Subscribe
                    public void onEvent(RestController.DebugEvent event) {}
                };
        }
    }

    /**
     * Sets each service's order to the index of its name in positions, across every profile,
     * mutating the services in place without sorting any list. For positions ("A", "B"), service A
     * gets order 0 and B gets 1, while unlisted services keep their current order. A name repeated
     * in positions takes its last index, because later puts overwrite earlier ones.
     */
    public static void reorderServices(List<Perfil> perfiles, String... positions) {
        if (perfiles == null || perfiles.isEmpty())
            return;
        Map<String, Integer> ordenamiento = new HashMap<>();
        if (positions != null)
            for (int i = 0; i < positions.length; i++)
                ordenamiento.put(positions[i], i);

        for (Perfil p : perfiles)
            if (p.getServicios() != null && !p.getServicios().isEmpty())
                for (Servicio s : p.getServicios())
                    if (ordenamiento.containsKey(s.getServiceName()))
                        s.setOrder(ordenamiento.get(s.getServiceName()));
    }

    public static void setPicture(final Context ctx, String fotoFile, ImageView fotoTarget) {
        Picasso p = Picasso.with(ctx);
        final boolean TRACE = BuildHelper.get().DEBUG;
        if (TRACE)
            Log.d(TAG, "setPicture: " + fotoFile);
        // Dropping the cached entry first makes Picasso reread the file, so a photo replaced at
        // the same path shows its new content.
        p.invalidate("file://" + fotoFile);
        // On a load failure the foto_dafault drawable is shown; the callback only traces the
        // outcome.
        p.load("file://" + fotoFile).error(R.drawable.foto_dafault).into(fotoTarget, new Callback() {
            @Override
            public void onSuccess() {
                if (TRACE)
                    Log.d(TAG, "onSuccess: load pic");
            }

            @Override
            public void onError() {
                if (TRACE)
                    Log.e(TAG, "onError: load pic");
            }
        });
    }

    public static void setUserPicture(ImageView fotoTarget) {
        // The view's own context serves both to find the photo path through LoginClient and to
        // load it.
        setPicture(fotoTarget.getContext(), LoginClient.getPhotoFile(fotoTarget.getContext()), fotoTarget);
    }

    /**
     * Linear search by exact, case-sensitive service name. A null key, or a null or empty list,
     * returns false.
     */
    public static boolean hasService(List<Servicio> services, String key) {
        if (key == null || services == null || services.isEmpty())
            return false;
        for (Servicio s : services)
            if (s.getServiceName().equals(key))
                return true;
        return false;
    }

    public static SpinnerAdapter buildServiceSpinnerAdapter(Context ctx, List<Servicio> serviciosPerfil, Loader moduleLoader) {
        // Closed rows use pinned_module_row and the open dropdown uses the platform one-line
        // layout; each row shows ServiceSpinner.toString, the module's display name.
        ArrayAdapter<ServiceSpinner> adapter = new ArrayAdapter<>(ctx, R.layout.pinned_module_row);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        if (serviciosPerfil != null && !serviciosPerfil.isEmpty())
            for (Servicio e : serviciosPerfil) {
                // Each label is the name resource of the module whose key equals the service name,
                // so every listed service needs a module known to moduleLoader. A null or empty
                // list yields an empty adapter.
                Module m = moduleLoader.findModuleByKey(e.getServiceName());
                adapter.add(new ServiceSpinner(e, ctx.getString(m.getModuleName())));
            }
        return adapter;
    }
}
