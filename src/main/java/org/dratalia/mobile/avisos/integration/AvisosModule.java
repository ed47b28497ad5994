/*
 * Plugs notices into a host notification framework: it supplies title and body text for pushes,
 * fetches and stores new notices when a push arrives, and builds the fragment stack opened from a
 * notification. onNewData parses the payload, fetches, inserts and looks up in that order, then
 * rewrites the notification text through getTitle and getBody. That pass flattens HTML to plain
 * text and turns blank values into generic strings. The remaining methods return fixed metadata
 * such as the database name, icon, colour, ids and the list fragment used as entry point.
 */
package org.dratalia.mobile.avisos.integration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dratalia.mobile.avisos.R;
import org.dratalia.mobile.avisos.model.Aviso;
import org.dratalia.mobile.avisos.mvp.AvisosMainFragment;
import org.dratalia.mobile.avisos.mvp.DetailFragment;
import org.dratalia.mobile.avisos.mvp.rest.AvisosClient;
import org.dratalia.mobile.avisos.sql.AvisosContract;
import org.dratalia.mobile.avisos.sql.AvisosDataHelper;
import org.dratalia.mobile.sigmacore.integration.DecoratedModule;
import org.dratalia.mobile.sigmacore.integration.NotificationEnabledModule;
import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;

public class AvisosModule implements NotificationEnabledModule, DecoratedModule {

    private static final String TAG = "AvisosModule";

    public static final String INTENT_FILTER = "avisos.nuevo_aviso";
    /**
     * Returned by getModuleID and printed by toString.
     */
    private static final int MODULE_ID = 3;
    private static final String MODULE_KEY = "AVISOS";


    @Override
    public String getTitle(SigdroidNotification notification, Context context) {
        // A title only counts if it has a non-whitespace character, so "  " yields the generic
        // push title. Otherwise it is parsed as HTML and returned as plain text, so tags and
        // entities do not reach the notification.
        if (notification.getTitle() != null && !notification.getTitle().trim().isEmpty()) {
            return UtilFormat.htmlToSpanned(notification.getTitle()).toString();
        } else {
            return context.getString(R.string.avisos_generic_push_title);
        }
    }

    @Override
    public String getBody(SigdroidNotification notification, Context context) {
        // Same rule as getTitle, applied to the body with the generic push body as fallback.
        if (notification.getBody() != null && !notification.getBody().trim().isEmpty()) {
            return UtilFormat.htmlToSpanned(notification.getBody()).toString();
        } else {
            return context.getString(R.string.avisos_generic_push_body);
        }
    }

    @Override
    public String getPluralTitle(SigdroidNotification notification, Context context) {
        // The plural variants ignore the notification and return fixed strings; the plural body
        // reuses the single generic body.
        return context.getString(R.string.avisos_push_plural_title);
    }

    @Override
    public String getPluralBody(SigdroidNotification notification, Context context) {
        return context.getString(R.string.avisos_generic_push_body);
    }

    @Override
    public String getBroadcastIntentFilter() {
        return INTENT_FILTER;
    }

    @Override
    public DataResult onNewData(SigdroidNotification notification, Context context) {

        boolean succeed = false;
        Serializable data = null;
        try {
            // A missing key, a null message map or a non-numeric value throws here, so control
            // goes to the catch and the result reports failure.
            int idNotificacion = Integer.parseInt(notification.getMessage().get("idNotificacion"));
            AvisosClient client = new AvisosClient(context);
            AvisosDataHelper dataHelper = new AvisosDataHelper(context);
            // The highest locally stored id is the argument to the client call, so the fetch is
            // anchored on what the database already holds.
            int newestId = dataHelper.getMaxId();
            List<Aviso> nuevos = client.solicitarAvisosNuevosSync(newestId);
            // A null or empty result leaves succeed false and data null, and nothing is written to
            // the database.
            if (nuevos != null && (!nuevos.isEmpty())) {
                dataHelper.insertarAvisos(nuevos);
                // The lookup runs after the insert, so a notice that arrived in this same batch
                // can be found. Success is still reported when no row matches the id; data then
                // stays null.
                data = dataHelper.buscarPorId(idNotificacion);
                // The notification shows the fetched notice's own title and text, when found.
                if (data != null) {
                    notification.setTitle(((Aviso) data).getTitulo());
                    notification.setBody(((Aviso) data).getCuerpo());
                    // Feeding the raw fields back through getTitle and getBody strips their HTML,
                    // and a null or blank title or text becomes the generic push string.
                    notification.setTitle(getTitle(notification, context));
                    notification.setBody(getBody(notification, context));
                }
                succeed = true;
            }
        } catch (Exception e) {
            // Any exception thrown while parsing, fetching or storing collapses into an
            // unsuccessful result with null data; the exception is only logged.
            succeed = false;
            data = null;
            Log.e(TAG, "onNewData: ", e);
        }

        return new DataResult(succeed, data);
    }

    @NonNull
    @Override
    public List<Fragment> buildStackForNotification(Context context, SigdroidNotification notification) {
        // The list fragment is always the first entry; a detail fragment for the notification's
        // data is appended only when that data is non-null, giving one or two entries.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(declareInitialFragment(context));
        if (notification.getData() != null) {
            fragments.add(DetailFragment.getInstance(notification.getData()));
        }
        return fragments;
    }

    @Override
    public boolean autoConsumeNotifications() {
        return true;
    }

    @Nullable
    @Override
    public List<String> declareDatabases() {
        return Collections.singletonList(AvisosContract.DATABASE_NAME);
    }

    @Override
    public int getModuleName() {
        return R.string.avisos_module_name;
    }

    @Override
    public int getModuleIcon() {
        return R.drawable.ic_notifications_active_black_36dp;
    }

    @Override
    public int getModuleID() {
        return MODULE_ID;
    }

    @NonNull
    @Override
    public String getModuleKey() {
        return MODULE_KEY;
    }

    @NonNull
    @Override
    public Fragment declareInitialFragment(Context context) {
        return new AvisosMainFragment();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // With the fixed values this yields "(3) AVISOS v2.0.3"; the lint suppression covers
        // formatting without an explicit locale.
        return String.format("(%d) %s v%s", MODULE_ID, MODULE_KEY, "2.0.3");
    }

    @Override
    public int getBannerImage() {
        return R.drawable.notices;
    }

    @Override
    public int getColor() {
        return R.color.md_light_blue_900;
    }
}
