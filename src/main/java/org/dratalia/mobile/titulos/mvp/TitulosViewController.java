/*
 * Fetches titles through TitulosClient and routes the outcome to whichever TitulosView is
 * attached. requestTitulos starts a request unless one is already waiting. Replies arrive as
 * event-bus events on the main thread: each sets status, stores the list or an error message, and
 * delivers it if a view is attached. onViewAvailable replays the stored outcome: success
 * redelivers the list, an error is shown once and a fresh request is made, and any other status
 * starts a request.
 */
package org.dratalia.mobile.titulos.mvp;

import android.content.Context;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;
import org.dratalia.mobile.titulos.R;
import org.dratalia.mobile.titulos.mvp.model.Titulo;
import org.dratalia.mobile.titulos.mvp.rest.TitulosClient;

/**
 * Keeps the last result or error across view attach and detach.
 */
public class TitulosViewController extends BaseViewController<TitulosView> {

    private String errorMessage;

    private List<Titulo> titulos;

    private TitulosClient client;

    public TitulosViewController(Context context) {
        super(context);

        client = new TitulosClient(context);
    }

    private void deliverData() {
        if (view != null) {
            view.setBusy(false);
            view.setData(titulos);
        }
    }

    /**
     * The message is cleared once shown, so it never appears twice. Status returns to STATUS_READY
     * so requestTitulos may run again. With no view attached, both are kept for onViewAvailable.
     */
    private void deliverError() {
        if (view != null && errorMessage != null) {
            view.setBusy(false);
            view.showError(errorMessage);

            errorMessage = null;
            status = STATUS_READY;
        }
    }

    /**
     * The status check stops a second request while one is still outstanding, for example a swipe
     * during the initial load.
     */
    private void requestTitulos() {
        if (status != STATUS_SERVER_WAITING) {
            status = STATUS_SERVER_WAITING;
            view.setBusy(true);

            client.solicitarTitulos();
        }
    }

    @Override
    protected void onRelease() {
        // Drops the client and the cached list so they are not held after release.
        client = null;
        titulos = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerError(ServerEvents.TitulosErrorEvent event) {
        status = STATUS_SERVER_ERROR;
        // The given string resource is the fallback message used when the event yields none.
        errorMessage = UtilFormat.parse(getContext(), event, getContext().getString(R.string.error_no_server));
        deliverError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerSuccess(ServerEvents.TitulosSuccessEvent event) {
        errorMessage = null;
        status = STATUS_SERVER_SUCCESS;

        // The stored list is handed out again on every reattach while status stays
        // STATUS_SERVER_SUCCESS.
        titulos = event.getData().getTitulos();
        deliverData();
    }

    @Override
    protected void onViewAvailable() {
        switch (status) {
            case STATUS_SERVER_ERROR:
                deliverError();
                // Trace: status is STATUS_SERVER_ERROR. deliverError shows the message and sets
                // STATUS_READY. requestTitulos then sees a status other than waiting, sets
                // STATUS_SERVER_WAITING and sends the request.
                requestTitulos(); // Revalidate error.
                break;
            case STATUS_SERVER_SUCCESS:
                deliverData();
                break;
            default:
                // This also covers STATUS_SERVER_WAITING. In that case requestTitulos does
                // nothing, and the pending reply delivers to this view when it arrives.
                requestTitulos();
                break;
        }
    }

    @Override
    protected void onViewUnavailable() {

    }

    public void refreshRequest() {
        requestTitulos();
    }

}
