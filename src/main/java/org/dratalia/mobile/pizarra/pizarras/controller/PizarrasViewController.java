/*
 * Drives a screen listing the Pizarra items of one Agrupacion: setAgrupacion loads the stored
 * rows, and attaching a view shows them and asks the server for a fresh list, whose success event
 * is written through PizarraSQLHelper and read back. Long-pressing items builds a set of selected
 * ids, from which newConversacion opens a compose screen and sendMessage starts one send covering
 * all of them. Loads (status) and sends (statusSend) are tracked apart so both can be in flight,
 * and a failed send is kept for retry. setAgrupacion must run before a view attaches, since
 * onViewAvailable and request read parent.
 */
package org.dratalia.mobile.pizarra.pizarras.controller;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dratalia.mobile.pizarra.PizarraBroadcastReceiver;
import org.dratalia.mobile.pizarra.R;
import org.dratalia.mobile.pizarra.agrupaciones.view.PizarraGenericAdapter;
import org.dratalia.mobile.pizarra.entity.Agrupacion;
import org.dratalia.mobile.pizarra.entity.Pizarra;
import org.dratalia.mobile.pizarra.entity.server.GetPizarrasResponse;
import org.dratalia.mobile.pizarra.pizarras.PizarraNotificationDetail;
import org.dratalia.mobile.pizarra.pizarras.view.PizarrasView;
import org.dratalia.mobile.pizarra.rest.PizarraClient;
import org.dratalia.mobile.pizarra.rest.PizarraServerEvents;
import org.dratalia.mobile.pizarra.sql.PizarraSQLHelper;
import org.dratalia.mobile.sigmacore.firebase.NotificationHelper;
import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;
import org.dratalia.mobile.sigmacore.tools.PreferencesWrapper;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;

public class PizarrasViewController extends BaseViewController<PizarrasView> implements PizarraGenericAdapter.SelectionDelegate<Pizarra>, PizarraBroadcastReceiver.BroadcastCallback {

    private static final String TAG = "PizarrasViewController";

    private PizarraClient rest;
    private PizarraSQLHelper dataHelper;
    /**
     * Rows shown by the view, always re-read from dataHelper rather than taken straight from the
     * server reply.
     */
    private List<Pizarra> mData;
    /**
     * Agrupacion being shown; used without null checks in onViewAvailable, request and onMessage.
     */
    private Agrupacion parent;
    /**
     * Ids of selected pizarras as String.valueOf(getId()); a non-empty set means selection mode,
     * which changes what a tap does. Cleared on each successful load.
     */
    private Set<String> selectedIds;
    private final PreferencesWrapper preferences;
    /**
     * Send state, separate from the load status, with BaseViewController's STATUS_* values; a send
     * in flight blocks new sends.
     */
    private int statusSend;
    /**
     * Last failed send of this controller, kept until a later send succeeds; retryLastSend resends
     * its ids, type and message, and onViewAvailable shows it instead of loading.
     */
    private PizarraServerEvents.IniciarConversacionErrorEvent lastSendError;

    public PizarrasViewController(Context context) {
        super(context);
        this.rest = new PizarraClient(context);
        this.dataHelper = new PizarraSQLHelper(context);
        this.selectedIds = new HashSet<>();
        preferences = new PreferencesWrapper(context);
        this.statusSend = STATUS_READY;
    }

    /**
     * Shows stored rows at once; init resets status to ready so the next onViewAvailable issues a
     * request.
     */
    public void setAgrupacion(Agrupacion agrupacion) {
        this.parent = agrupacion;
        this.mData = dataHelper.recuperarPizarras(agrupacion);
        init();
    }

    private void init() {
        status = STATUS_READY;
    }

    @Override
    protected void onViewAvailable() {
        // Registered only while a view is attached, so onMessage refreshes only then.
        PizarraBroadcastReceiver.getInstance(getContext()).registerCallback(this);
        view.setSubtitle(parent.getDescripcion());
        view.setData(mData);
        // A send that ended while no view was attached leaves its block alert up.
        if (statusSend != STATUS_SERVER_WAITING) {
            view.unblock();
        }
        // A saved send error wins: it is shown again and no load starts on this attach; otherwise
        // a load starts unless one is already waiting.
        if (lastSendError != null) {
            showInitConvError();
        } else if (status != STATUS_SERVER_WAITING) {
            request();
        }

    }

    @Override
    protected void onViewUnavailable() {
        if (getContext() != null) {
            PizarraBroadcastReceiver.getInstance(getContext()).unregisterCallback();
        }
    }

    @Subscribe
    public void onPizarrasSuccess(PizarraServerEvents.PizarrasSuccessEvent success) {
        status = STATUS_SERVER_SUCCESS;
        selectedIds.clear();
        GetPizarrasResponse data = success.getData();
        List<Pizarra> newData = data.getPizarras();
        dataHelper.updatePizarras(parent, newData);
        mData = dataHelper.recuperarPizarras(parent);
        if (view != null) {
            view.setData(mData);
            // Hidden because selection was just cleared.
            view.showMultiPostControl(false);
        }
        Log.d(TAG, "onAgrupacionesSuccess: " + success);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPizarrasError(PizarraServerEvents.PizarrasErrorEvent error) {
        status = STATUS_SERVER_ERROR;
        // As on the success path, the view may already be detached; onViewAvailable then asks
        // again.
        if (view != null) {
            view.setBusy(false);
            view.errorWithRetry(UtilFormat.parse(getContext(), error, getContext().getString(R.string.error_no_server)));
        }
        Log.e(TAG, "onAgrupacionesError: " + error, error.getError());
    }


    private void request() {
        // A send's success may refresh while no view is attached.
        if (view != null)
            view.setBusy(true);
        // The waiting status marks a load in flight; refresh and onViewAvailable skip new requests while
        // it is set.
        status = STATUS_SERVER_WAITING;
        rest.getPizarras(parent.getIdAgrupacion());
    }


    @Override
    protected void onRelease() {
        // After release, dataHelper and rest are null, so no request, send or server event may
        // reach this controller afterwards.
        dataHelper.close();
        dataHelper = null;
        rest = null;

    }

    /**
     * Skipped while a load is waiting, so repeated notifications or send results cause at most one
     * request at a time.
     */
    public void refresh() {
        if (status != STATUS_SERVER_WAITING) {
            request();
        }
    }


    public void itemSelected(Pizarra data, int position) {
        if (view != null) {
            // With no selection a tap opens the item; in selection mode it toggles the item like a
            // long press.
            if (!isSelecting()) {
                view.transitionTo(data);
            } else {
                onItemLongSelected(data, position);
            }
        }
    }

    @Override
    public boolean isItemSelectable(Pizarra item, int position) {
        String profile = preferences.getLastProfile();
        // The item is ignored: selection is allowed only for a multipost agrupacion and a last
        // profile of "p" or "d" in any case; a null profile gives false, as equalsIgnoreCase(null)
        // does.
        return parent.isMultipost() &&
                ("p".equalsIgnoreCase(profile)
                        || "d".equalsIgnoreCase(profile));
    }

    @Override
    public void onItemLongSelected(Pizarra data, int position) {
        String key = String.valueOf(data.getId());
        boolean wasEmpty = selectedIds.isEmpty();
        if (selectedIds.contains(key)) {
            selectedIds.remove(key);
        } else {
            selectedIds.add(key);
        }
        // Flipping between empty and non-empty changes selection mode for every row, so the whole
        // list is redrawn; e.g. the first pick (wasEmpty true, now false) redraws all, a second
        // pick only refreshItem(position).
        if (wasEmpty != selectedIds.isEmpty()) {
            view.refreshCurrentView();
        } else {
            view.refreshItem(position);
        }
        view.showMultiPostControl(!selectedIds.isEmpty());
    }

    @Override
    public boolean isItemSelected(Pizarra data, int position) {
        return selectedIds.contains(String.valueOf(data.getId()));
    }

    @Override
    public boolean isSelecting() {
        return !selectedIds.isEmpty();
    }

    public void newConversacion() {
        // No compose while a send is waiting or nothing is selected; ids go out in the set's
        // iteration order.
        if (statusSend != STATUS_SERVER_WAITING && !selectedIds.isEmpty()) {
            view.showCompose(selectedIds.toArray(new String[selectedIds.size()]));
        }
    }

    public void sendMessage(String[] ids, String type, String message) {
        if (statusSend != STATUS_SERVER_WAITING) {
            // Set before the call so repeated taps are dropped; TAG travels as the sender tag so
            // result events can be matched to this controller.
            statusSend = STATUS_SERVER_WAITING;
            view.block(getContext().getString(R.string.msg_sending));
            rest.sendMessage(ids, type, message, TAG);
        }
    }

    @Subscribe
    public void onIniciarConversacionError(PizarraServerEvents.IniciarConversacionErrorEvent error) {
        // Results of sends started by other senders carry another tag and are ignored.
        if (TAG.equals(error.senderTag)) {
            statusSend = STATUS_SERVER_ERROR;
            // Kept so a detached view still gets the error: onViewAvailable unblocks and shows it
            // on the next attach.
            lastSendError = error;
            if (view != null) {
                view.unblock();
                showInitConvError();
            }
        }
    }

    private void showInitConvError() {
        // Needs a non-null view; each caller checks it first.
        view.errorSendInfoWithRetry(getContext().getString(R.string.error_init_conv));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIniciarConversacionSuccess(PizarraServerEvents.IniciarConversacionSuccessEvent iniciarConversacionSuccessEvent) {
        if (TAG.equals(iniciarConversacionSuccessEvent.senderTag)) {
            statusSend = STATUS_SERVER_SUCCESS;
            // Clearing the error stops onViewAvailable from showing it and makes retryLastSend do
            // nothing.
            lastSendError = null;
            refresh();
            String msg;
            // More than one id picks the plural text with the count, e.g. 3 ids gives the plural
            // with 3; null or a single id picks the singular.
            if (iniciarConversacionSuccessEvent.idPizarra != null && iniciarConversacionSuccessEvent.idPizarra.length > 1) {
                msg = getContext().getString(R.string.iniciat_exito_plural, iniciarConversacionSuccessEvent.idPizarra.length);
            } else {
                msg = getContext().getString(R.string.iniciar_exito_singular);
            }
            if (view != null) {
                view.unblock();
                view.showSuccessNotification(msg);
            }

        }
    }

    public void retryLastSend() {
        // Does nothing without a saved failure or while a send is waiting.
        if (lastSendError != null && statusSend != STATUS_SERVER_WAITING) {
            sendMessage(lastSendError.idPizarra, lastSendError.type, lastSendError.message);
        }
    }

    @Override
    public void onMessage(SigdroidNotification message, PizarraNotificationDetail detail) {
        // Reloads only when the notification names a pizarra and an agrupacion whose id matches
        // the shown one; bounce runs in every case.
        if (detail != null && detail.getPizarra() != null && detail.getAgrupacion() != null &&
                detail.getAgrupacion().getIdAgrupacion() == parent.getIdAgrupacion()) {
            refresh();
        }
        NotificationHelper.bounce(message, getContext());
    }

}
