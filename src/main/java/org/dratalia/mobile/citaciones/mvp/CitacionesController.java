/*
 * Loads the list through CitacionesClient and receives the outcome as EventBus events on the main
 * thread. It keeps the list, the request status and the last error text, so a view that attaches
 * later is brought up to date in onViewAvailable. The status guards against sending a second
 * request while one is pending. Handlers check that a view is attached before using it.
 * addToCalendar turns one item into a calendar event.
 */
package org.dratalia.mobile.citaciones.mvp;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dratalia.mobile.citaciones.R;
import org.dratalia.mobile.citaciones.UtilCitaciones;
import org.dratalia.mobile.citaciones.rest.CitacionesClient;
import org.dratalia.mobile.citaciones.rest.ServerEvents;
import org.dratalia.mobile.sigmacore.calendar.UtilCoreCalendar;
import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;

public class CitacionesController extends BaseViewController<CitacionesView> {

    /**
     * Kept so onViewAvailable can show the error again to a view that attaches later; cleared on
     * success.
     */
    private String errorMessage;
    private CitacionesClient client;
    /**
     * Null means nothing has loaded yet, which makes onViewAvailable start the first request.
     */
    private List<Citacion> citaciones;

    CitacionesController(Context context) {
        super(context);
        client = new CitacionesClient(context);
    }

    /**
     * Falls back to the generic error text when the event has no usable message. Without a view
     * the message is kept for onViewAvailable.
     */
    private void showRestError(ServerErrorEvent event) {
        errorMessage = UtilFormat.parse(getContext(), event, getContext().getString(R.string.citaciones_error_generico));
        if (view != null) {
            view.showErrorWithRetry(errorMessage);
        }
    }

    private void showCitaciones() {
        if (view != null) {
            view.update(citaciones);
        }
    }

    void loadCitaciones() {
        // Ignores the call while a request is pending, so two quick pull-to-refreshes send one
        // request. Calls view without a null check, so a view must be attached.
        if (status != STATUS_SERVER_WAITING) {
            status = STATUS_SERVER_WAITING;
            view.setBusy(true);
            client.obtenerCitaciones();
        }
    }

    @Override
    protected void onRelease() {
        client = null;
        citaciones = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestError(ServerEvents.CitacionesErrorEvent event) {
        Log.e("CitacionesViewCtrlr", "onRestError: " + event);
        // Set before the message is built, so a view that attaches later takes the error branch in
        // onViewAvailable.
        status = STATUS_SERVER_ERROR;
        if (view != null) {
            view.setBusy(false);
        }
        showRestError(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestSuccess(ServerEvents.CitacionesSuccessEvent event) {
        Log.d("CitacionesViewCtrlr", "onRestSuccess: " + event);
        citaciones = event.getData().getCitaciones();
        status = STATUS_SERVER_SUCCESS;
        // Cleared so an old error is not shown again after a later success.
        errorMessage = null;
        if (view != null) {
            view.setBusy(false);
        }
        showCitaciones();
    }

    @Override
    protected void onViewAvailable() {
        // On first attach citaciones is null and nothing is pending, so a request starts. If that
        // request failed, citaciones is still null, so reattaching retries it. The error branch
        // therefore runs only when an earlier list exists and a later refresh failed.
        if (citaciones == null && status != STATUS_SERVER_WAITING) {
            status = STATUS_SERVER_WAITING;
            client.obtenerCitaciones();
        } else if (status == STATUS_SERVER_ERROR) {
            view.showErrorWithRetry(errorMessage);
        } else {
            showCitaciones();
        }
        // The busy indicator follows status in every branch, including a fresh request above.
        view.setBusy(status == STATUS_SERVER_WAITING);
    }

    @Override
    protected void onViewUnavailable() {

    }

    public void addToCalendar(Citacion c) {
        // The outcome is only logged.
        boolean saved = UtilCoreCalendar.sendToCalendar(getContext(), UtilCitaciones.asCalendarEvent(c));
        Log.d("CitacionesViewCtrlr", "itemSelected: calendar ok = "+saved);
    }
}
