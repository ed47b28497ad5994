/*
 * Describes the "pizarra" module to the host framework: its database, name, icon, id, key,
 * colours, entry fragment and notification texts. When a push notification arrives, onNewData
 * builds a PizarraNotificationDetail in this order: it resolves the local agrupación, then the
 * pizarra, then the conversación, and then fetches the comment from the server. It may also
 * rewrite the notification body. buildStackForNotification later reads that detail back from the
 * notification. It uses the detail to stack fragments as deep as the resolved chain reaches.
 */
package org.dratalia.mobile.pizarra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dratalia.mobile.pizarra.agrupaciones.view.AgrupacionesFragment;
import org.dratalia.mobile.pizarra.conversacion.ConversacionDetalleFragment;
import org.dratalia.mobile.pizarra.conversaciones.ConversacionesFragment;
import org.dratalia.mobile.pizarra.pizarras.PizarraNotificationDetail;
import org.dratalia.mobile.pizarra.pizarras.view.PizarrasFragment;
import org.dratalia.mobile.pizarra.rest.PizarraClient;
import org.dratalia.mobile.pizarra.sql.PizarraSQLHelper;
import org.dratalia.mobile.pizarra.utils.UtilPizarra;
import org.dratalia.mobile.sigmacore.integration.DecoratedModule;
import org.dratalia.mobile.sigmacore.integration.NotificationEnabledModule;
import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;

public class PizarraModule implements org.dratalia.mobile.sigmacore.integration.Module, NotificationEnabledModule, DecoratedModule {

    /**
     * Action string used by PizarraBroadcastReceiver to filter local broadcasts for this module.
     */
    public final static String INTENT_FILTER = "pizarra.notification";

    private static final int MODULE_ID = 11;
    private static final String MODULE_KEY = "PIZARRA";
    private static final String TAG = "PizarraModule";

    @Override
    public @Nullable List<String> declareDatabases() {
        // Evaluates to the single database name "pizarra.db".
        return Collections.singletonList("pizarra" + ".db");
    }

    @Override
    public int getModuleName() {
        return R.string.modulo_pizarra;
    }

    @Override
    public int getModuleIcon() {
        return R.drawable.ic_forum_black_36dp;
    }

    @Override
    public int getModuleID() {
        return MODULE_ID;
    }

    @Override
    public @NonNull
    String getModuleKey() {
        return MODULE_KEY;
    }

    @Override
    public @NonNull
    Fragment declareInitialFragment(Context context) {
        return new AgrupacionesFragment();
    }


    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // With these constants it yields "(11) PIZARRA v2.0.4".
        return String.format("(%d) %s v%s", MODULE_ID, MODULE_KEY, "2.0.4");
    }

    @Override
    public String getTitle(SigdroidNotification notification, Context context) {
        return context.getString(R.string.notif_title_single);
    }

    @Override
    public String getBody(SigdroidNotification notification, Context context) {
        // Default body comes from the message's "titulo" entry, and is null if that key is absent.
        // onNewData may replace it with setBody.
        return notification.getMessage().get("titulo");
    }

    @Override
    public String getPluralTitle(SigdroidNotification notification, Context context) {
        return context.getString(R.string.notif_title_plural);
    }

    @Override
    public String getPluralBody(SigdroidNotification notification, Context context) {
        return context.getString(R.string.notif_body_plural);
    }

    @Override
    public String getBroadcastIntentFilter() {
        return INTENT_FILTER;
    }

    @Override
    public DataResult onNewData(SigdroidNotification notification, Context context) {
        // The detail is created outside the try, so whatever was filled before an exception is
        // still returned.
        PizarraNotificationDetail data = new PizarraNotificationDetail();
        PizarraSQLHelper dataHelper = null;
        String idC = null;
        try {
            dataHelper = new PizarraSQLHelper(context);
            Map<String, String> map = notification.getMessage();
            String idA = map.get("idA");
            String idP = map.get("idP");
            idC = map.get("idC");
            String idCom = map.get("idCom");

            // Falls back to the "idPizarra" key when "idP" is missing.
            if (idP == null)
                idP = map.get("idPizarra");

            // Integer.parseInt throws NumberFormatException when "idA" is absent, which skips
            // straight to the catch with an empty detail. The pizarra is looked up only when the
            // agrupación exists locally and some pizarra id was found.
            data.setAgrupacion(dataHelper.getAgrupacion(Integer.parseInt(idA)));
            //Solo se busca la pizarra si la agrupación ya está guardada localmente
            if (data.getAgrupacion() != null && idP != null)
                data.setPizarra(dataHelper.getPizarra(Integer.parseInt(idP)));

            // The conversación is resolved only after a pizarra was found. A missing "idC" here
            // throws, which also skips the server fetch.
            if (data.getPizarra() != null)
                data.setConversacion(dataHelper.getConversacion(Integer.parseInt(idC)));


            PizarraClient client = new PizarraClient(context);
            // Blocking network call, made even when local lookups found nothing. For example, with
            // no pizarra id, idP is passed as null.
            data.setComentario(client.getMessageSync(idA, idP, idC, idCom));

            String notifBody = UtilPizarra.parseForNotification(data, context);

            // Keeps the original body when no formatted text could be produced.
            if (notifBody != null)
                notification.setBody(notifBody);

        } catch (Exception e) {
            // Any failure in lookup, fetch or formatting is only logged, and the partial detail is
            // still returned.
            Log.e(TAG, "onNewData: ", e);
        } finally {
            // Closes the helper whether or not the lookups succeeded.
            if (dataHelper != null)
                dataHelper.close();
        }
        // Auto-consume is requested only when the comment was fetched. A failed fetch leaves it
        // false.
        boolean autoconsume = data.getComentario() != null;
        return new DataResult(autoconsume, data);
    }

    @Override
    public @NonNull List<Fragment> buildStackForNotification(Context context, SigdroidNotification notification) {
        List<Fragment> fragmentList = new ArrayList<>();
        // The stack always starts with the agrupaciones list, even when the notification carries
        // no detail.
        fragmentList.add(declareInitialFragment(context));

        PizarraNotificationDetail pizarraNotif = (PizarraNotificationDetail) notification.getData();

        // Each deeper level is added only if the previous one resolved. For example, agrupación
        // and pizarra set with conversación null gives three fragments: list, pizarras,
        // conversaciones.
        if (pizarraNotif != null && pizarraNotif.getAgrupacion() != null) {
            fragmentList.add(PizarrasFragment.getInstance(pizarraNotif.getAgrupacion()));

            if (pizarraNotif.getPizarra() != null) {
                fragmentList.add(ConversacionesFragment.getInstanceWithTarget(pizarraNotif.getPizarra()));

                if (pizarraNotif.getConversacion() != null)
                    fragmentList.add(ConversacionDetalleFragment.getInstanceWithTarget(pizarraNotif.getConversacion()));
            }
        }
        return fragmentList;
    }

    @Override
    public boolean autoConsumeNotifications() {
        // Declared at module level, separately from the per-notification autoconsume flag returned
        // by onNewData.
        return true;
    }

    @Override
    public int getBannerImage() {
        return R.drawable.chat;
    }

    @Override
    public int getColor() {
        return R.color.md_red_900;
    }
}
