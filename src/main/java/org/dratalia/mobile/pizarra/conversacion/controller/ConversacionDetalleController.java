/*
 * Runs the conversation detail screen. It keeps a cache of comments read from the local SQL
 * helper, asks the REST client for comments newer than the newest cached one, and applies each
 * server result to the cache and to the attached view. Results arrive as EventBus events in the
 * @Subscribe methods, which record a per-operation status so onViewAvailable can restore input and
 * blocking when a view reattaches. Sending, editing and deleting a reply each end by downloading
 * messages. Deleting the first comment removes the whole conversation and leaves the screen.
 */
package org.dratalia.mobile.pizarra.conversacion.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dratalia.mobile.pizarra.PizarraBroadcastReceiver;
import org.dratalia.mobile.pizarra.R;
import org.dratalia.mobile.pizarra.conversacion.view.ConversacionDetalleView;
import org.dratalia.mobile.pizarra.entity.Comentario;
import org.dratalia.mobile.pizarra.entity.Conversacion;
import org.dratalia.mobile.pizarra.entity.GetNovedadesConversacionResponse;
import org.dratalia.mobile.pizarra.pizarras.PizarraNotificationDetail;
import org.dratalia.mobile.pizarra.rest.PizarraClient;
import org.dratalia.mobile.pizarra.rest.PizarraServerEvents;
import org.dratalia.mobile.pizarra.sql.PizarraSQLHelper;
import org.dratalia.mobile.pizarra.utils.UtilPizarra;
import org.dratalia.mobile.sigmacore.firebase.NotificationHelper;
import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;
import org.dratalia.mobile.sigmacore.tools.PreferencesWrapper;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;

/**
 * Presenter for one conversation screen. setConversacion must run before the view attaches;
 * onViewAvailable throws otherwise. Each operation tracks its own status with BaseViewController's
 * STATUS_* values.
 */
public class ConversacionDetalleController extends
        BaseViewController<ConversacionDetalleView> implements
        PizarraBroadcastReceiver.BroadcastCallback {
    private static final String TAG = "ConversacionDetalleCont";
    private PizarraClient rest;
    private PizarraSQLHelper dataHelper;
    /**
     * Status of the pending send, kept apart from the inherited status that guards downloads;
     * onViewAvailable reads it to re-enable input and choose the blocking message.
     */
    private int sendStatus;
    private int deleteStatus;
    private int editStatus;
    private Conversacion conversacion;
    private Comentario deleting;
    private Comentario editing;
    private String editingText;
    /**
     * Primary key of the last cached comment, or -1 when the cache is empty or has just been
     * cleared; it is passed to recuperarMensajes together with the conversation.
     */
    private long ultimoIdPantalla;
    /**
     * fechaAlta of the last cached comment, or 0 when the cache is empty; sent as the
     * last-received value in every requestNewMessages call.
     */
    private long lastReceived;
    // UI cache
    private int lastPosition;
    /**
     * Cache that setupCurrentData changes in place; the view only ever receives copies of it.
     */
    private List<Comentario> currentData;
    /**
     * Cache size before the latest append, or 0 after a full reload, passed to the view as the
     * offset. For example, with 5 cached and 3 appended, previousSize is 5 and the cache holds 8.
     */
    private int previousSize;
    /**
     * Set when the conversation was deleted while no view was attached; the screen is left as soon
     * as a view comes back.
     */
    private boolean deleted;

    private final PreferencesWrapper preferences;

    public ConversacionDetalleController(Context context) {
        super(context);
        rest = new PizarraClient(context);
        dataHelper = new PizarraSQLHelper(context);
        sendStatus = STATUS_READY;

        deleteStatus = STATUS_READY;
        editStatus = STATUS_READY;
        // Init cache
        lastPosition = -1;
        currentData = new ArrayList<>(20);
        previousSize = 0;

        preferences = new PreferencesWrapper(context);
    }

    /**
     * Fills the cache from the local database at once with a full reload, so a view that attaches
     * afterwards shows data before the server answers.
     */
    public void setConversacion(Conversacion conversacion) {
        this.conversacion = conversacion;
        // Set data
        setupCurrentData(true);
    }

    private void downloadMessages() {
        // The shared status works as an in-flight guard, so a second request is dropped while one
        // is pending. After an error a new request is allowed.
        if (status != STATUS_SERVER_WAITING) {
            status = STATUS_SERVER_WAITING;
            rest.requestNewMessages(conversacion.getIdPizarra(),
                    conversacion.getIdConversacion(), lastReceived);
        }
    }

    @Subscribe
    public void onDownloadNewMessagesSuccess(
            final PizarraServerEvents.RecuperarNovedadesSuccess event) {
        // Marked as success first, so the downloadMessages calls that follow sends, edits and
        // deletes are no longer blocked by the guard.
        status = STATUS_SERVER_SUCCESS;
        GetNovedadesConversacionResponse mResponse = event
                .getData();
        Log.e(TAG, "onDownloadNewMessagesSuccess: ###### USING SORT ######");
        // Comments are sorted by Comentario's natural order before they are stored. A null list
        // skips the sort and is passed to updateConversacion as is.
        if (mResponse.getComentarios() != null) {
            Collections.sort(mResponse.getComentarios());
        }
        // The boolean returned by updateConversacion decides whether the cache is rebuilt from
        // scratch or extended from ultimoIdPantalla.
        boolean needsReload = dataHelper.updateConversacion(
                mResponse.getIdConversacion(),
                mResponse.getPrimerComentario(),
                mResponse.getComentarios()
        );
        // Fill view
        setupCurrentData(needsReload);
        setDataToView();
    }

    /**
     * On a reload the cache is emptied and the read starts from key -1; otherwise the old size is
     * kept as previousSize and the new rows are appended. Both cursors are then taken from the
     * last cached element.
     */
    private void setupCurrentData(boolean needsReload) {
        if (needsReload) {
            currentData.clear();
            ultimoIdPantalla = -1;
            previousSize = 0;
        } else {
            previousSize = currentData.size();
        }
        List<Comentario> newData =
                dataHelper.recuperarMensajes(conversacion, ultimoIdPantalla);
        currentData.addAll(newData);
        // The last element holds the newest comment and supplies both cursors. An empty cache
        // gives a key of -1 and a date of 0.
        final Comentario ultimoComentario = currentData.isEmpty() ? null :
                currentData
                        .get(currentData.size() - 1);
        lastReceived = ultimoComentario != null ?
                ultimoComentario.getFechaAlta() : 0;
        ultimoIdPantalla =
                ultimoComentario != null ? ultimoComentario.getPrimaryKey()
                        : -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadNewMessagesError(
            final PizarraServerEvents.RecuperarNovedadesError event) {
        status = STATUS_SERVER_ERROR;
        // UtilFormat.parse builds the message from the event, with error_no_server as the fallback
        // text.
        view.showErrorWithRetry(UtilFormat.parse(getContext(), event, getContext().getString(R.string.error_no_server)));
    }

    @Override
    protected void onRelease() {
        // Release resources
        dataHelper.close();
        // After release this controller can do no more REST or database work.
        dataHelper = null;
        rest = null;
    }

    @Override
    protected void onViewAvailable() {
        if (conversacion == null) {
            throw new IllegalStateException(
                    "Call first setConversacion(Conversacion)");
        }
        if (deleted) {
            // Posted: the screen cannot go back while it is being started.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.exit();
                    }
                }
            });
            return;
        }
        // The subtitle is the sender name of the conversation's first comment.
        view.setSubtitle(conversacion.getPrimerComentario()
                .getNombreRemitente());
        // Register broadcast callback
        PizarraBroadcastReceiver.getInstance(getContext()).registerCallback(
                this);
        // Cache
        setDataToView();
        // Reset after the saved position has been handed to the view, so it is used for one
        // restore only until storePosition sets it again.
        lastPosition = -1;
        // Cargar de internet
        if (status != STATUS_SERVER_WAITING) {
            downloadMessages();
        }
        // Input is disabled only while a send is pending. In the blocking checks below, delete
        // state is tested before send state, so a pending delete shows the deleting message even
        // if a send is also pending.
        view.setInputEnabled(sendStatus != STATUS_SERVER_WAITING);
        // Set block status
        if (deleteStatus == STATUS_SERVER_SUCCESS) {
            unblockView();
        } else if (deleteStatus == STATUS_SERVER_WAITING) {
            blockView(R.string.msg_deleting);
        } else if (sendStatus == STATUS_SERVER_SUCCESS) {
            unblockView();
        } else if (sendStatus == STATUS_SERVER_WAITING) {
            blockView(R.string.msg_sending);
        }
    }

    private void setDataToView() {
        if (view != null) {
            // A copy is passed so that later appends or clears of the cache never change a list
            // the view holds.
            view.setData(
                    currentData != null ? new ArrayList<>
                            (currentData) : null,
                    conversacion.getTipoConversacion(),
                    lastPosition,
                    previousSize
            );
        }
    }

    @Override
    protected void onViewUnavailable() {
        if (getContext() != null) {
            PizarraBroadcastReceiver.getInstance(getContext())
                    .unregisterCallback();
        }
    }

    private void unblockView() {
        if (view != null) {
            view.unblock();
        }
    }

    // ################# SEND MESSAGES ##################################
    // ------------------ SEND ---------------------
    public void sendMessage(final String message) {
        // Null or whitespace-only text is ignored, as is any call made while a previous send is
        // still pending.
        if (message != null && !message.trim().isEmpty() && sendStatus !=
                STATUS_SERVER_WAITING) {
            sendStatus = STATUS_SERVER_WAITING;
            // The view is used without a null check, so this must be called while a view is
            // attached.
            view.setInputEnabled(false);
            rest.sendMessageToConv(conversacion.getIdPizarra(),
                    conversacion.getIdConversacion(), message,
                    preferences.getLastProfile());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendMessageSuccess(final PizarraServerEvents.EnviarMensajeSuccessEvent event) {
        sendStatus = STATUS_SERVER_SUCCESS;
        // A success may arrive while no view is attached; onViewAvailable enables the input then.
        if (view != null) {
            view.clearInput();
            view.setInputEnabled(true);
        }
        // Downloads again so that the message just sent appears in the list.
        downloadMessages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendMessageError(final PizarraServerEvents.EnviarMensajeErrorEvent event) {
        sendStatus = STATUS_SERVER_ERROR;
        if (view != null) {

            // NO BLOCK
            view.setInputEnabled(true);
            view.showNotice(UtilFormat.parse(getContext(), event, getContext().getString(R.string.error_no_server)));
        }
    }

    // ------------------ END OF SEND -------------------

    // ------------------- EDIT ----------------
    public void edit(final Comentario item) {
        editing = item;
        // Needs an attached view. The edit only goes to the server after confirmEdit.
        view.showEditDialog(item);
    }

    public void confirmEdit(final Comentario original, final String text) {
        // Blank text reaches no server call; the user only gets the empty_message notice.
        if (text != null && !text.trim().isEmpty()) {
            editing = original;
            editingText = text;
            editStatus = STATUS_SERVER_WAITING;
            // The view is blocked before the request starts and is unblocked by onEditSuccess or
            // onEditError.
            blockView(R.string.msg_editing);
            rest.editComentario(conversacion, original, text,
                    preferences.getLastProfile());
        } else {
            view.showNotice(getContext().getString(R.string.empty_message));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditSuccess(final PizarraServerEvents.EditarMensajeSuccessEvent event) {
        editStatus = STATUS_SERVER_SUCCESS;
        // Clears the remembered comment and text before the list is refreshed.
        cancelEdit();
        unblockView();
        downloadMessages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditError(final PizarraServerEvents.EditarMensajeErrorEvent event) {
        editStatus = STATUS_SERVER_ERROR;
        cancelEdit();
        if (view != null) {
            unblockView();
            // Notify
            view.showNotice(UtilFormat.parse(getContext(), event, getContext().getString(R.string.error_no_server)));
        }
    }

    public void cancelEdit() {
        editing = null;
        editingText = null;
    }

    private void blockView(@StringRes final int msg) {
        if (view != null) {
            view.block(getContext().getString(msg));
        }
    }

    // ---------------- END OF EDIT ------------

    // ---------------- DELETE ----------------
    public void delete(final Comentario item) {
        // A first comment opens the dialog only when UtilPizarra.sameSender(item, currentData) is
        // true; any other first comment gets the cant_delete notice. Replies always open the
        // dialog.
        if (item.isPrimerComentario() && !(
                item.isPrimerComentario() && UtilPizarra.sameSender(item,
                        currentData))) {
            view.showNotice(getContext().getString(R.string.cant_delete));
        } else {
            deleting = item;
            view.showDeleteDialog(item);
        }
    }

    public void confirmDelete(Comentario comentario) {
        // Ignored while a delete is pending, so a second confirmation cannot start another
        // request.
        if (deleteStatus != STATUS_SERVER_WAITING) {
            blockView(R.string.msg_deleting);
            deleteStatus = STATUS_SERVER_WAITING;

            //Verificar si el item es el primer mensaje de la conversacion
            if (comentario.isPrimerComentario()) {
                // Deleting the first comment removes the whole conversation. Its outcome arrives
                // as EliminarConversacion events rather than EliminarMensaje events.
                rest.eliminarConversacion(conversacion);
            } else {//Es una respuesta
                rest.delete(conversacion, comentario);
            }
            Log.d(TAG, "confirmDelete: rest delete");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteError(final PizarraServerEvents.EliminarMensajeErrorEvent event) {
        deleteStatus = STATUS_SERVER_ERROR;
        if (view != null) {
            unblockView();
            view.showNotice(UtilFormat.parse(getContext(), event, getContext().getString(R.string.error_no_server)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteSuccess(final PizarraServerEvents.EliminarMensajeSuccessEvent event) {
        // Stored so that a view reattaching later is unblocked by onViewAvailable.
        deleteStatus = STATUS_SERVER_SUCCESS;
        if (view != null) {
            unblockView();
            view.showNotice(getContext().getString(R.string.success_delete));
        }
        // Downloads again so the deleted reply's change shows in the list.
        downloadMessages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeletePrimerMensajeSuccess(PizarraServerEvents.EliminarConversacionSuccessEvent
                                                     successEvent) {
        //Salir de la vista, la conversacion se elimino correctamente
        if (view != null) {
            view.exit();
        } else {
            // deleteStatus stays WAITING here, so further confirmDelete calls do nothing; the next
            // onViewAvailable sees the flag and exits.
            deleted = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeletePrimerMensajeError(PizarraServerEvents.EliminarConversacionErrorEvent
                                                   errorEvent) {
        Log.e(TAG, "onDeletePrimerMensajeError: "+errorEvent );
        // Resetting to ERROR allows another confirmDelete.
        deleteStatus = STATUS_SERVER_ERROR;
        if (view != null) {
            unblockView();
            view.showNotice(UtilFormat.parse(getContext(), errorEvent, getContext().getString(R.string.error_no_server)));
        }
    }

    public void cancelDelete() {
        deleting = null;
    }

    // ---------------- END OF DELETE -------------

    @Override
    public void onMessage(final SigdroidNotification notification,
                          final PizarraNotificationDetail detail) {
        // Si la notificacion corresponde a esta conversacion, consumir y
        // actualizar. Sino, dejar en la bandeja.
        if (detail != null && detail.getConversacion() != null && detail
                .getConversacion().getIdConversacion() == conversacion
                .getIdConversacion()) {
            // Cargar de internet
            downloadMessages();
            // Avisar el new messages
            view.showNewMessages();
            NotificationHelper.consume(getContext(), notification);
        } else {
            NotificationHelper.bounce(notification, getContext());
        }
    }

    public void storePosition(final int firstVisibleItemPosition) {
        // Saved as the scroll target for the next setDataToView, for example when the view
        // attaches again.
        lastPosition = firstVisibleItemPosition;
    }

    public void reload() {
        // Uses the same in-flight guard, so a reload during a pending download is dropped.
        downloadMessages();
    }
}
