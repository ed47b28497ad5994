/*
 * Plugs the grades feature into a host module system: it supplies the start screen, names, icons,
 * colours and notification texts, and handles incoming push data. When a push arrives, onNewData
 * fetches all records synchronously, saves them through SamovDataController, and looks up the
 * grade named by the notification's message map; that grade's subject becomes the notification
 * body. buildStackForNotification opens the main screen and puts a detail screen on top when the
 * notification carries data. The module declares one database name to the host, and clean opens a
 * controller only to close it.
 */
package org.dratalia.mobile.samov;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dratalia.mobile.samov.detail.SamovDetailFragment;
import org.dratalia.mobile.samov.main.SamovMainFragment;
import org.dratalia.mobile.samov.model.Calificacion;
import org.dratalia.mobile.samov.model.Expediente;
import org.dratalia.mobile.samov.rest.SamovClient;
import org.dratalia.mobile.samov.sql.SamovContract;
import org.dratalia.mobile.sigmacore.integration.DecoratedModule;
import org.dratalia.mobile.sigmacore.integration.NotificationEnabledModule;
import org.dratalia.mobile.sigmacore.integration.externalization.Cleaner;
import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;

/**
 * Clase que implementa las funcionalidades del módulo SAMOV.
 */
public class SamovModule implements DecoratedModule, NotificationEnabledModule, Cleaner.Cleanable
{
    @Override
    public boolean autoConsumeNotifications() {
        return true;
    }

    @NonNull
    @Override
    public List<Fragment> buildStackForNotification(Context context, SigdroidNotification notification) {
        // The main screen always comes first, so the list holds one fragment, or two when the
        // notification carries data.
        List<Fragment> fragments = new ArrayList<>();

        //Añadimos fragmento inicial del módulo a la pila de fragmentos.
        fragments.add(declareInitialFragment(context));

        //Añadimos el fragmento de la calificacion a la pila.
        if(notification.getData() != null)
            fragments.add(SamovDetailFragment.getInstance((Calificacion) notification.getData(), (String[]) null));

        return fragments;
    }

    @Override
    public boolean clean(Context context) {
        // Building the controller opens the database, which is then closed at once together with
        // its helper.
        new SamovDataController(context).close();

        return true;
    }

    @Nullable
    @Override
    public List<String> declareDatabases() {
        // A single name: the one database this module stores its data in.
        return Collections.singletonList(SamovContract.DATABASE_NAME);
    }

    @NonNull
    @Override
    public Fragment declareInitialFragment(Context context) {
        return new SamovMainFragment();
    }

    @Override
    public int getBannerImage() {
        return R.drawable.mark;
    }

    @Override
    public String getBody(SigdroidNotification notification, Context context) {
        return context.getString(R.string.samov_push_body_single);
    }

    @Override
    public String getBroadcastIntentFilter()
    {
        return "push_samov";
    }

    @Override
    public int getColor() {
        return R.color.md_blue_900;
    }

    @Override
    public int getModuleID() {
        return 0;
    }

    @Override
    public int getModuleIcon() {
        return R.drawable.ic_school_black_36dp;
    }

    @Override
    @NonNull
    public String getModuleKey()
    {
        return "SAMOV";
    }

    @Override
    public int getModuleName()
    {
        return R.string.samov_module_name;
    }

    @Override
    public String getPluralBody(SigdroidNotification notification, Context context) {
        return context.getString(R.string.samov_push_body_plural);
    }

    @Override
    public String getPluralTitle(SigdroidNotification notification, Context context) {
        return context.getString(R.string.samov_push_title_plural);
    }

    @Override
    public String getTitle(SigdroidNotification notification, Context context) {
        return context.getString(R.string.samov_push_title_single);
    }

    @Override
    public DataResult onNewData(SigdroidNotification notification, Context context)
    {
        // hasData becomes true only when the saved data contains the grade the notification points
        // to; a null server result or an exception before that point leaves it false.
        boolean hasData = false;
        SamovDataController controller = null;
        Calificacion calificacion = null;

        try
        {
            // A blocking call, so this method waits for the server; a null result skips both
            // saving and the lookup.
            List<Expediente> exps = new SamovClient(context).obtenerCalificacionesSync();

            if (exps != null)
            {
                controller = new SamovDataController(context);
                // Saving comes first so that the lookup below can find a grade received in this
                // same call.
                controller.saveExpedientes(exps);

                // The notification's message map supplies the exp, ano, sem, asig and conv values
                // the lookup matches on.
                calificacion = controller.calificacionByData(notification.getMessage());
                if(calificacion != null)
                {
                    notification.setBody(calificacion.getAsignatura());

                    hasData = true;
                }

                Log.d("SamovModule", "onRestSuccess: completed");
            }
        }
        catch(Exception e)
        {
            // Any failure is logged, and the method still returns a result instead of throwing.
            Log.e("SamovModule", "onNewData: ", e);
        }

        return new DataResult(hasData, calificacion);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString()
    {
        // Combines the numeric id and the key with a fixed version text; the locale warning is
        // suppressed because %d is formatted with the default locale.
        return String.format("(%d) %s v%s", getModuleID(), getModuleKey(), "2.0.8");
    }
}
