/*
 * Drives the agrupaciones screen. It shows the groupings cached in SQLite right away, then asks
 * the server for fresh ones unless a request is already pending. EventBus success events store the
 * server list and reload it from the database. Error events stop the busy state and offer a retry.
 * While the view is attached the controller is the broadcast callback, so new pizarra
 * notifications trigger a refresh. onRelease closes the database and releases the shared receiver.
 */
package org.dratalia.mobile.pizarra.agrupaciones.controller;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dratalia.mobile.pizarra.PizarraBroadcastReceiver;
import org.dratalia.mobile.pizarra.PizarraModule;
import org.dratalia.mobile.pizarra.R;
import org.dratalia.mobile.pizarra.agrupaciones.view.AgrupacionesView;
import org.dratalia.mobile.pizarra.entity.Agrupacion;
import org.dratalia.mobile.pizarra.pizarras.PizarraNotificationDetail;
import org.dratalia.mobile.pizarra.rest.PizarraClient;
import org.dratalia.mobile.pizarra.rest.PizarraServerEvents;
import org.dratalia.mobile.pizarra.sql.PizarraSQLHelper;
import org.dratalia.mobile.sigmacore.firebase.NotificationHelper;
import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;

public class AgrupacionesViewController extends BaseViewController<AgrupacionesView> implements PizarraBroadcastReceiver.BroadcastCallback {
    private final String TAG = "AgrupacionesVC";
    /**
     * Always the list read back from the database, never the raw server payload.
     */
    private List<Agrupacion> mData;
    private PizarraClient rest;
    private PizarraSQLHelper dataHelper;
    private int pizarraStringRes;

    public AgrupacionesViewController(Context context) {
        super(context);
        rest = new PizarraClient(context);
        dataHelper = new PizarraSQLHelper(context);
        // Only the string resource id is taken from the module, for use as the subtitle.
        pizarraStringRes = new PizarraModule().getModuleName();
        // Loads cached data in the constructor so the view has something to show before the server
        // answers.
        mData = dataHelper.recuperarAgrupaciones();
    }

    @Override
    protected void onViewAvailable() {
        // Registering here and unregistering in onViewUnavailable limits notification callbacks to
        // the time a view is attached.
        PizarraBroadcastReceiver.getInstance(getContext()).registerCallback(this);
        view.setData(mData);
        // Avoids a duplicate request when one started earlier is still outstanding.
        if (status != STATUS_SERVER_WAITING)
            request();
        view.setSubtitle(getContext().getString(pizarraStringRes));
    }

    @Override
    protected void onViewUnavailable() {
        // Clears only the callback. The receiver itself stays registered until onRelease.
        if (getContext() != null)
            PizarraBroadcastReceiver.getInstance(getContext()).unregisterCallback();
    }

    /**
     * Without a thread mode, EventBus delivers on the posting thread, so the database update runs
     * there. The view is touched only when isValid() and a view is attached.
     */
    @Subscribe
    public void onAgrupacionesSuccess(PizarraServerEvents.AgrupacionesSuccessEvent success) {
        status = STATUS_SERVER_SUCCESS;
        dataHelper.updateAgrupaciones(success.getData().getAgrupaciones());
        if(isValid()){
            mData = dataHelper.recuperarAgrupaciones();
            if(view != null)
                view.setData(mData);
        }
        Log.d(TAG, "onAgrupacionesSuccess: " + success);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgrupacionesError(PizarraServerEvents.AgrupacionesErrorEvent error) {
        status = STATUS_SERVER_ERROR;
        // Dispatched on the main thread because it touches the view. With no view attached the
        // status alone is kept, and onViewAvailable asks again.
        if (view != null) {
            view.setBusy(false);
            view.errorWithRetry(UtilFormat.parse(getContext(), error, getContext().getString(R.string.error_no_server)));
        }
        Log.e(TAG, "onAgrupacionesError: " + error, error.getError());
    }

    private void request(){
        if (view != null)
            view.setBusy(true);
        // Status is set before the call so refresh and onViewAvailable see WAITING and do not send
        // a second request.
        status = STATUS_SERVER_WAITING;
        rest.getAgrupaciones();
    }

    @Override
    protected void onRelease() {
        // Runs before the fields are nulled, so any later event handler that reaches dataHelper
        // will find it null.
        dataHelper.cleanAndClose();
        dataHelper = null;
        rest = null;
        // Clears the receiver singleton, so the next getInstance creates and registers a new one.
        PizarraBroadcastReceiver.release(getContext());
        Log.d(TAG, "onRelease: complete");
    }


    public void refresh(){
        if(status != STATUS_SERVER_WAITING)
            request();
    }

    public void itemSelected(Agrupacion agrupacion){

        // Assumes a view is attached, since view is not checked for null here.
        view.transitionTo(agrupacion);
    }

    @Override
    public void onMessage(SigdroidNotification notification, PizarraNotificationDetail data) {
        // Bounces the notification only when onNewData resolved the agrupación locally.
        if(data != null && data.getAgrupacion() != null)
            NotificationHelper.bounce(notification, getContext());

        // Reloads the list for every notification, but refresh does nothing while a request is
        // pending.
        refresh();
        if(view != null)
            view.showMsg(getContext().getString(R.string.new_messages));
    }
}
