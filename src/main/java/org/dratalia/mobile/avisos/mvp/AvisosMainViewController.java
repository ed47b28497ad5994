/*
 * Keeps the notice list shown by an AvisosMainView in step with a local database and the server.
 * The constructor starts the local load, and its callback complete() fills the in-memory list and
 * then asks for newer notices. The bus handlers insert server results into the database, read back
 * only the rows past newestId or before oldestId, and add them to the front or end of the list.
 * Two status fields gate requests: status for newer notices and statusOld for older pages. Each is
 * set to waiting before a request and moved on by the matching success or error event. Pending
 * received and read marks are sent when a view attaches and again on release.
 */
package org.dratalia.mobile.avisos.mvp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dratalia.mobile.avisos.R;
import org.dratalia.mobile.avisos.integration.AvisosModule;
import org.dratalia.mobile.avisos.model.Aviso;
import org.dratalia.mobile.avisos.mvp.rest.AvisosClient;
import org.dratalia.mobile.avisos.sql.AvisosDataHelper;
import org.dratalia.mobile.sigmacore.firebase.NotificationHelper;
import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;
import org.dratalia.mobile.sigmacore.viewcontroller.PushBaseViewController;

/**
 * Controller for the notice list. It loads from the local database first, then asks the server for
 * newer notices, and pages older ones on request.
 */
public class AvisosMainViewController extends PushBaseViewController<AvisosMainView> implements AvisosDataHelper.Callback
{
    static final String CONTROLLER_TAG = "avisos.main_view";

    private static final String TAG = "AvisosMainController";
    private AvisosDataHelper data;
    private AvisosClient client;

    // null si se inicia una carga asíncrona.
    private List<Aviso> avisos;
    /**
     * Id of the first (newest) row in avisos; oldestId is the id of the last row. Both are
     * Integer.MIN_VALUE while the list is empty, and they bound the database reads and server
     * requests for newer and older notices.
     */
    private int newestId;
    private int oldestId;
    /**
     * Request status for paging older notices, kept apart from the inherited status so a page
     * request and a refresh can be in flight together.
     */
    private int statusOld;
    /**
     * Cleared once a page of older notices comes back empty; from then on requestOld sends nothing
     * and returns false.
     */
    private boolean serverHasOlderData;

    AvisosMainViewController(Context context)
    {
        super(context);
        Log.d(TAG, "AvisosMainViewController: <init>");
        this.statusOld = STATUS_READY;
        this.serverHasOlderData = true;
        this.data = new AvisosDataHelper(context);
        // The list arrives later through complete(), so avisos stays null until then and
        // onViewAvailable only shows the busy state.
        this.data.cargaInicial(context, this);

        this.client = new AvisosClient(context);
    }

    @Override
    public void complete(List<Aviso> result)
    {
        this.avisos = result;
        // The list is ordered newest first, so its first row gives newestId and its last row gives
        // oldestId. An empty result leaves both at Integer.MIN_VALUE.
        this.newestId = result.isEmpty() ? Integer.MIN_VALUE : result.get(0).getIdNotificacion();
        this.oldestId = result.isEmpty() ? Integer.MIN_VALUE : result.get(result.size() - 1).getIdNotificacion();
        // The view is redrawn with the local rows before the server call, so cached notices appear
        // without waiting for the network.
        this.updateView();

        Log.v(TAG, "carga inicial completa, solicitando nuevos datos");
        this.solicitarNuevos();
    }

    // <editor-fold desc="ServerEvents">

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMarcarRecibidosSuccess(ServerEvents.MarcarRecibidoSuccess event)
    {
        // The local rows are flagged as synced so they are not sent again.
        data.marcarActualizado(event.ids, Aviso.AVISO_ESTADO_RECIBIDO);
        Log.v(TAG, "onMarcarRecibidosSuccess: size = " + (event.ids != null ? event.ids.size() :  "null"));
    }

    // The list handlers run on the main thread: the adapter shows this.avisos as it is, and a
    // push may start a second refresh while one is on its way.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNuevosSuccess(ServerEvents.SolicitarAvisosNuevosSuccess event)
    {
        // New rows go into the database first, and the list is then extended from what the
        // database returns after newestId, not from the event payload.
        data.insertarAvisos(event.getData().getAvisos());

        // Rows the database still lists as pending the received mark go to the server in one
        // batch; an empty list skips the call.
        List<Aviso> directos = data.getAvisosPendientesActualizar(Aviso.AVISO_ESTADO_RECIBIDO);
        if (!directos.isEmpty())
        {
            client.marcarRecibidos(directos);
        }

        // For example, with newestId 40 and the database returning 43, 42 and 41, the three rows
        // are put in front, newestId becomes 43 and the list keeps its newest-first order.
        List<Aviso> result = data.getAvisosNuevos(newestId);
        if (!result.isEmpty())
        {
            this.newestId = result.get(0).getIdNotificacion();
            this.avisos.addAll(0, result);
            // If the list was empty before, the new rows also set oldestId, so the first page of
            // older notices starts below this batch.
            if (this.oldestId == Integer.MIN_VALUE)
            {
                this.oldestId = result.get(result.size() - 1).getIdNotificacion();
            }
        }

        // Leaving the waiting state lets requestNew ask again. onViewAvailable only redraws on
        // success; it does not send a new request.
        this.status = STATUS_SERVER_SUCCESS;
        this.updateView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAntiguosSuccess(ServerEvents.SolicitarAvisosAnterioresSuccess event)
    {
        data.insertarAvisos(event.getData().getAvisos());

        // Rows older than oldestId are read back after the insert, so the database decides what is
        // appended.
        List<Aviso> result = data.getAvisosAntiguos(this.oldestId);

        List<Aviso> directos = data.getAvisosPendientesActualizar(Aviso.AVISO_ESTADO_RECIBIDO);
        if (!directos.isEmpty())
        {
            client.marcarRecibidos(directos);
        }

        if (!result.isEmpty())
        {
            // oldestId moves to the last appended row, so the next page continues below it.
            this.oldestId = result.get(result.size()-1).getIdNotificacion();
            this.avisos.addAll(result);
        } else // si hay un resultado vacío, está agotado el listado.
        {
            this.serverHasOlderData = false;
        }

        this.statusOld = STATUS_SERVER_SUCCESS;
        // silentUpdateView redraws without calling setIdle, so the busy state of a refresh for
        // newer notices that is running at the same time stays as it is.
        this.silentUpdateView();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMarcarLeidoSuccess(ServerEvents.MarcarLeidoSuccess success)
    {
        // A single notice takes precedence. Otherwise the batch list is marked.
        if (success.aviso == null)
        {
            data.marcarActualizado(success.avisos, Aviso.AVISO_ESTADO_LEIDO);
        } else
        {
            data.marcarActualizado(success.aviso, Aviso.AVISO_ESTADO_LEIDO);
        }
        Log.d(TAG, "onMarcarLeidoSuccess " + success.idAviso);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNuevosError(ServerEvents.SolicitarNuevosError event)
    {
        // The error status makes onViewAvailable retry the refresh the next time a view attaches.
        this.status = STATUS_SERVER_ERROR;
        // show dialog
        Log.e(TAG, "onNuevosError: " + event);
        if (this.view != null)
        {
            this.view.showError(UtilFormat.parse(getContext(), event,
                    getContext().getString(R.string.error_no_server)));
            this.view.setIdle();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAntiguosError(ServerEvents.SolicitarAnterioresError event)
    {
        // Older notices are asked for again the next time the list is scrolled to its end.
        this.statusOld = STATUS_SERVER_ERROR;
        Log.e(TAG, "onAntiguosError: " + event);
    }

    // </editor-fold>

    private void solicitarNuevos()
    {
        // With no view attached the request is still sent, and onViewAvailable redraws the result
        // once a view appears.
        if (this.view != null)
        {
            this.view.setBusy();
        }
        // The waiting status blocks requestNew and the refresh in onViewAvailable until a success or error
        // event arrives.
        this.status = STATUS_SERVER_WAITING;
        client.solicitarNuevos(this.newestId);
    }

    private void solicitarAntiguos()
    {
        // Unlike solicitarNuevos, this leaves the view's busy state untouched.
        this.statusOld = STATUS_SERVER_WAITING;
        client.solicitarAnteriores(this.oldestId);
    }

    private void updateView()
    {
        if (this.view != null)
        {
            // The Runnable reads avisos and view when it runs, not when it is posted, so it shows
            // the list as it is at that moment. Posting through runOnUiThread lets callers on any
            // thread use this method.
            this.view.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    view.setIdle();
                    view.update(avisos);
                }
            });
        }
    }

    private void silentUpdateView()
    {
        if (this.view != null)
        {
            this.view.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    view.update(avisos);
                }
            });
        }
    }

    @Override
    protected void onViewAvailable()
    {
        // Received and read marks that the database still holds as pending are sent each time a
        // view attaches.
        client.marcarRecibidos(this.data.getAvisosPendientesActualizar(Aviso.AVISO_ESTADO_RECIBIDO));
        client.marcarLeidos(this.data.getAvisosPendientesActualizar(Aviso.AVISO_ESTADO_LEIDO));

        // avisos is null while the initial local load runs, and complete() will refresh the view
        // itself.
        if (this.avisos != null && this.status != STATUS_SERVER_WAITING)
        {
            this.updateView();
            // si el status inicial o de la ultima actualización es fallido, cargar al volver.
            if (status == STATUS_READY || status == STATUS_SERVER_ERROR)
            {
                Log.d(TAG, "onViewAvailable: solicitando");
                this.view.setBusy();
                this.solicitarNuevos();
            } else
            {
                this.view.setIdle();
            }
        } else
        {
            // Either the local load has not finished or a refresh is waiting. complete() with
            // updateView, or onNuevosError, later sets the view idle.
            this.view.setBusy();
        }
    }

    @Override
    protected void updateContent(@Nullable SigdroidNotification data)
    {
        this.solicitarNuevos();
        if (this.view != null)
        {
            this.view.showMessage(R.string.avisos_generic_push_title);
        }
    }

    @NonNull
    @Override
    protected String getIntentFilter()
    {
        return AvisosModule.INTENT_FILTER;
    }

    @Override
    protected void onRelease()
    {
        Log.d(TAG, "onRelease: " + this.data.getAvisosPendientesActualizar(null));
        // System notifications for this module are cleared as the controller is released.
        NotificationHelper.consumeAll(this.getContext(), new AvisosModule());
        // The pending marks are sent one last time. Then every local row is flagged as synced
        // before the database closes, without waiting for the server replies.
        client.marcarRecibidos(this.data.getAvisosPendientesActualizar(Aviso.AVISO_ESTADO_RECIBIDO));
        client.marcarLeidos(this.data.getAvisosPendientesActualizar(Aviso.AVISO_ESTADO_LEIDO));
        this.data.marcarTodoActualizado();
        this.data.close();
        // client and data are nulled, so onRelease must be the last call made on this controller.
        this.client = null;
        this.data = null;
    }


    void requestNew()
    {
        // A refresh starts only when none is waiting, so repeated calls send a single request.
        if (this.status != STATUS_SERVER_WAITING)
        {
            this.solicitarNuevos();
        }
    }

    /**
     * Returns whether the server may still hold older notices, so the caller can stop asking. A
     * request goes out only when no page is already waiting.
     */
    boolean requestOld()
    {
        if (this.statusOld != STATUS_SERVER_WAITING && this.serverHasOlderData)
        {
            Log.d(TAG, "requestOld: ");
            this.solicitarAntiguos();
        }
        return this.serverHasOlderData;
    }

    void moreInfo(Aviso toShow, int posicion)
    {
        Log.d(TAG, "moreInfo: " + toShow.getIdNotificacion());
        // view is copied to a local so that the null check and the calls use the same reference.
        AvisosMainView view = this.view;
        if (view != null)
        {
            // The read mark is applied before repaint, so the row at posicion is drawn as read.
            marcarLeido(toShow);
            view.repaint(posicion);
            view.openDetail(toShow);
        }
    }

    private void marcarLeido(Aviso toShow)
    {
        // Only unread notices change, which avoids repeated writes and server calls.
        if (toShow.getEstado() == Aviso.AVISO_ESTADO_RECIBIDO)
        {
            toShow.setEstado(Aviso.AVISO_ESTADO_LEIDO);
            // The state is written locally first and then sent. onMarcarLeidoSuccess later flags
            // the row as synced.
            data.actualizarEstado(toShow);
            client.marcarLeido(toShow);
        }
    }

    void eliminarAviso(Aviso notice)
    {
        // The local row is removed before the server call, whatever the call's outcome.
        data.eliminarAvisoPorId(notice.getIdNotificacion());
        client.eliminarAviso(notice);
    }
}
