/*
 * Runs the survey list screen: it sends list, detail and delete requests through EncuestasClient
 * and receives their results as EventBus events. It stores the results through
 * EncuestasDataController and pushes them to the attached EncuestasListView. After each change it
 * reloads masterData from the local store, and it reuses masterData when a view attaches again.
 * Separate status fields track the list, delete and detail requests, and the busy indicator covers
 * the list and delete waits.
 */
package org.dratalia.mobile.encuestas.main;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dratalia.mobile.encuestas.R;
import org.dratalia.mobile.encuestas.model.EncuestaCabecera;
import org.dratalia.mobile.encuestas.model.EncuestaId;
import org.dratalia.mobile.encuestas.model.server.EncuestasListResponse;
import org.dratalia.mobile.encuestas.rest.EncuestasClient;
import org.dratalia.mobile.encuestas.rest.ServerEvents;
import org.dratalia.mobile.encuestas.sql.EncuestasContract;
import org.dratalia.mobile.encuestas.sql.EncuestasDataController;
import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;

/**
 * Holds the list state across view changes. The status fields take BaseViewController's STATUS_*
 * values, and STATUS_SERVER_WAITING blocks a repeat request.
 */
public class EncuestasListController extends BaseViewController<EncuestasListView> implements DeleteDialog.Callback {

    private static final String TAG = "EncuestasListController";
    private final EncuestasClient client;
    private final EncuestasDataController dataController;
    private Map<String, List<EncuestaCabecera>> masterData;
    /**
     * Id of the survey whose detail was requested; while it is non-null, requestDetail refuses new
     * requests. It is cleared by a detail error, a mismatched reply or surveyEnd.
     */
    private EncuestaId currentDetail;
    private int statusDelete = STATUS_READY;
    private int statusDetail = STATUS_READY;

    EncuestasListController(Context context) {
        super(context);
        client = new EncuestasClient(context);
        dataController = new EncuestasDataController(context);
    }

    @Override
    protected void onRelease() {
        // Clears stored surveys before disposing the data controller that performs the clearing.
        dataController.limpiarEncuestas();
        dataController.dispose();
    }

    ///region EncuestaList in

    @Subscribe
    public void onEncuestasListSuccess(final ServerEvents.EncuestasListSuccessEvent event) {
        ///save data
        status = STATUS_SERVER_SUCCESS;

        // All three survey types are inserted before limpiarEncuestas runs. masterData is then
        // reloaded from the store, so the view shows what was saved.
        EncuestasListResponse resultado = event.getData();
        dataController.insertarCabeceras(resultado.getEncuestasAsignatura(), EncuestasContract.TIPO_ENCUESTA_ASIGNATURA);
        dataController.insertarCabeceras(resultado.getEncuestasPlan(), EncuestasContract.TIPO_ENCUESTA_PLAN);
        dataController.insertarCabeceras(resultado.getEncuestasProfesor(), EncuestasContract.TIPO_ENCUESTA_PROFESOR);
        dataController.limpiarEncuestas();
        ///update ui data
        refreshDataset();
        ///update ui
        if (view != null) {
            // This subscriber has no MAIN thread mode, so the view calls are posted to the UI
            // thread.
            view.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    view.setBusy(false);
                    view.update(masterData, true);
                }
            });
        }
    }

    @Subscribe
    public void onEncuestasListError(ServerEvents.EncuestasListErrorEvent event) {
        status = STATUS_SERVER_ERROR;
        Log.d(TAG, "onEncuestasListError: " + event);
        ///update ui
        if (view != null) {
            view.setBusy(false);
            view.showError(getError(event));
        }
    }

    @Override
    protected void onViewAvailable() {
        // Cached data is shown at once on reattach, before any new request completes.
        if (masterData != null) {
            view.update(masterData, true);
        }
        // A list request starts only from READY or ERROR, so reattaching while waiting or after
        // success sends nothing.
        if (status == STATUS_SERVER_ERROR || status == STATUS_READY) {
            status = STATUS_SERVER_WAITING;
            client.requestSurveyList();
        }
        // Busy covers a pending list or delete request; a pending detail request is not counted.
        view.setBusy((status == STATUS_SERVER_WAITING) || (statusDelete == STATUS_SERVER_WAITING));
    }
    ///endregion

    ///region Eliminar

    @Override
    protected void onViewUnavailable() {
        //ignored
    }

    @Override
    public void confirmed(EncuestaCabecera cabecera) {
        // A confirm arriving while another delete is pending is ignored.
        if (statusDelete == STATUS_READY) {
            statusDelete = STATUS_SERVER_WAITING;
            view.setBusy(true);
            client.deleteTeacher(cabecera);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteSuccess(ServerEvents.EliminarEncuestaSuccessEvent event) {
        statusDelete = STATUS_READY;
        // The survey is removed locally and masterData reloaded, so the view drops the row at
        // once. A fresh list is then requested, and busy stays on while that request waits.
        dataController.deleteEncuesta(event.cabecera);
        refreshDataset();
        requestData();
        if (view != null) {
            view.update(masterData, true);
            view.showSuccess(getContext().getString(R.string.encuestas_encuesta_eliminada_exito));
            view.setBusy((status == STATUS_SERVER_WAITING) || (statusDelete == STATUS_SERVER_WAITING));
        }
    }

    private void requestData() {
        // Skips sending if a list request is already pending.
        if (status != STATUS_SERVER_WAITING) {
            status = STATUS_SERVER_WAITING;
            client.requestSurveyList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteError(ServerEvents.EliminarEncuestaErrorEvent event) {
        statusDelete = STATUS_READY;
        Log.d(TAG, "onDeleteError: " + event);
        String msg = getError(event);
        if (view != null) {
            view.setBusy(false);
            view.showError(msg);
        }
    }
    ///endregion

    private String getError(ServerErrorEvent event) {
        String msg;
        // The message with the HTTP code is used only when there is no error object and the code
        // is positive; otherwise the generic message is passed to UtilFormat.parse.
        if (event.getError() == null && event.getHttpCode() > 0) {
            msg = getContext().getString(R.string.encuestas_generic_error_wcode, event.getHttpCode());
        } else {
            msg = getContext().getString(R.string.encuestas_generic_error);
        }
        return UtilFormat.parse(getContext(), event, msg);
    }

    void requestDetail(EncuestaCabecera cabecera) {
        // Opens a detail only when no list, delete or detail request is pending and no detail is
        // already tracked.
        if (currentDetail == null && statusDelete != STATUS_SERVER_WAITING && status != STATUS_SERVER_WAITING
                && statusDetail != STATUS_SERVER_WAITING) {
            currentDetail = cabecera.getIdEncuesta();
            statusDetail = STATUS_SERVER_WAITING;
            if (view != null) view.setBusy(true);
            client.requestDetail(cabecera.getIdEncuesta(), cabecera.getCcCuestionario(), cabecera.getCuestionarioId());
        } else {
            Log.w(TAG, "requestDetail: already requesting " + currentDetail);
        }
    }

    @Subscribe
    public void onDetailSuccess(ServerEvents.EncuestasDetailSuccessEvent event) {
        // Copied before the check for the mismatch log.
        final EncuestaId id = currentDetail;
        //verify received encuesta is the one requested
        boolean isOk = checkDetail(event.getData().getEncuesta().getIdEncuesta(), currentDetail);
        // A reply with a null id, or an id that differs from currentDetail, is treated as a
        // mismatch.
        if (isOk) {
            dataController.insertarDetalle(event.getData().getEncuesta());
            dataController.cache(event.getData().getEncuesta().getIdEncuesta(),
                    event.getData().getMapEscalas());
            //update ui
            final EncuestasListView mView = view;
            if (mView != null) {
                // statusDetail stays WAITING until this runnable has started the transition; the
                // header is read back from the store by event.id.
                mView.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mView.setBusy(false);
                        mView.transitionTo(dataController.obtenerCabeceraPorEncuestaId(event.id));
                        statusDetail = STATUS_READY;
                    }
                });
            } else {
                statusDetail = STATUS_READY;
            }
        } else {
            final EncuestasListView mView = view;
            if (mView != null) {
                mView.setBusy(false);
                mView.showError(getContext().getString(R.string.encuestas_detail_error));
            }
            //reset event and lock. this should not happen...
            currentDetail = null;
            statusDetail = STATUS_READY;
            Log.e(TAG, "onDetailSuccess: received != requested");
            Log.e(TAG, "onDetailSuccess: received = " + event.getData().getEncuesta().getIdEncuesta());
            Log.e(TAG, "onDetailSuccess: requested = " + id);
        }
    }

    private boolean checkDetail(EncuestaId received, EncuestaId requested) {
        boolean isOk;
        if (received != null) {
            // Equality rests on EncuestaId.equals; a null requested id never matches a non-null
            // received one.
            isOk = received.equals(requested);
        } else {
            isOk = false;
        }
        return isOk;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDetailError(ServerEvents.EncuestasDetailErrorEvent event) {
        currentDetail = null;
        // ERROR, not READY; requestDetail only blocks on WAITING, so a later open still works.
        statusDetail = STATUS_SERVER_ERROR;

        if (view != null) {
            view.setBusy(false);
            final String msg = UtilFormat.parse(getContext(), event, getContext().getString(R.string.encuestas_error_recuperar));
            view.showError(msg);
        }
    }

    void refresh() {
        requestData();
    }

    boolean canDelete(EncuestaCabecera cabecera) {
        // A null header, or a pending list or delete request, blocks showing the delete dialog.
        return cabecera != null && status != STATUS_SERVER_WAITING && statusDelete != STATUS_SERVER_WAITING;
    }

    /**
     * Called on return from the answering screen. It reloads local headers, clears currentDetail
     * so another survey can be opened, and shows busy with the local list. It then requests the
     * list unless a request is already pending.
     */
    void surveyEnd() {
        refreshDataset();
        currentDetail = null;
        if (view != null) {
            view.setBusy(true); // we ask for new data
            view.update(masterData, true);
        }
        refresh();
    }

    private void refreshDataset() {
        masterData = dataController.obtenerCabeceras();
    }
}
