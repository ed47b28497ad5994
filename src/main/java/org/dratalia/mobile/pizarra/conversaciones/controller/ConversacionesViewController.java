/*
 * Keeps the state behind the conversation list of one Pizarra: the cached rows from
 * PizarraSQLHelper, the set of selected conversation ids, and three separate request flags for
 * fetching the list, sending a new conversation and marking rows read or unread. Requests go out
 * through PizarraClient and come back as EventBus events, which update the local database or flags
 * and then call the attached view only if one exists. Each flag set to STATUS_SERVER_WAITING
 * blocks a second request of the same kind, and onViewAvailable uses all three to rebuild the
 * screen after the view is attached again.
 */
package org.dratalia.mobile.pizarra.conversaciones.controller;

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
import org.dratalia.mobile.pizarra.conversaciones.view.ConversacionesView;
import org.dratalia.mobile.pizarra.entity.Conversacion;
import org.dratalia.mobile.pizarra.entity.Pizarra;
import org.dratalia.mobile.pizarra.pizarras.PizarraNotificationDetail;
import org.dratalia.mobile.pizarra.rest.PizarraClient;
import org.dratalia.mobile.pizarra.rest.PizarraServerEvents;
import org.dratalia.mobile.pizarra.sql.PizarraSQLHelper;
import org.dratalia.mobile.sigmacore.firebase.NotificationHelper;
import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;

/**
 * Controlador de la vista
 */

public class ConversacionesViewController extends BaseViewController<ConversacionesView> implements PizarraGenericAdapter.SelectionDelegate<Conversacion>,PizarraBroadcastReceiver.BroadcastCallback {

    private static final String TAG="ConversacionesViewContr";

    private List<Conversacion> mData;
    private Pizarra parent;
    private PizarraSQLHelper dataController;
    private PizarraClient rest;

    private int statusMarkRead;
    private int statusSend;
    private PizarraServerEvents.IniciarConversacionErrorEvent lastSendError;
    /**
     * Holds getIdConversacion values; a non-empty set means selection mode is on.
     */
    private Set<Integer> selectedIds;


    public ConversacionesViewController(Context context) {
        super(context);
        rest=new PizarraClient(context);
        dataController=new PizarraSQLHelper(context);
        statusSend=STATUS_READY;
        statusMarkRead=STATUS_READY;
        selectedIds=new HashSet<>();
    }

    public void setPizarra(Pizarra parent){
        this.parent=parent;
        // Must be called before the view attaches, since init and onViewAvailable both read
        // parent.
        init();
    }

    private void init(){
        // Cached rows are loaded first so the view can show data before the server answers.
        mData=dataController.recuperarConversaciones(parent);
        Log.d(TAG, "init: "+ parent.getNombre()+" "+(mData==null || mData.isEmpty()));
        status=STATUS_READY;
        statusSend=STATUS_READY;
        lastSendError=null;
        selectedIds.clear();
    }

    @Subscribe
    public void onObtenerConversacionesSuccess(PizarraServerEvents.ConversacionesSuccessEvent event){
        status=STATUS_SERVER_SUCCESS;

        // Server rows are written to the local database and then read back, so the view always
        // shows what the database holds.
        dataController.updateConversaciones(parent,event.getData().getConversaciones());
        mData=dataController.recuperarConversaciones(parent);
        if(view!=null){
            Log.d(TAG, "onObtenerConversacionesSuccess: "+ parent.getNombre()+" "+(mData==null || mData.isEmpty()));
            view.setData(mData);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtenerConversacionesError(PizarraServerEvents.ConversacionesErrorEvent errorEvent){
        status=STATUS_SERVER_ERROR;
        if(view!=null){
            view.setBusy(false);
            view.errorGetInfoWithRetry(UtilFormat.parse(getContext(),errorEvent,getContext().getString(R.string.error_no_server)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIniciarConversacionSuccess(PizarraServerEvents.IniciarConversacionSuccessEvent event){
        // Only events whose senderTag matches this controller's TAG, the tag passed in
        // sendMessage, are handled; other senders' results are ignored.
        if(TAG.equals(event.senderTag)){
            statusSend=STATUS_SERVER_SUCCESS;
            lastSendError=null;
            if(view!=null)view.unblock();
            refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIniciarConversacionError(PizarraServerEvents.IniciarConversacionErrorEvent errorEvent){
        if(TAG.equals(errorEvent.senderTag)){
            statusSend=STATUS_SERVER_ERROR;
            if(view!=null)view.unblock();
            // The failed event keeps ids, type and message, so retryLastSend can repeat the same
            // send.
            lastSendError=errorEvent;
            showInitConvError();
        }
    }

    private void showInitConvError(){
        if(view!=null)view.errorSendInfoWithRetry(getContext().getString(R.string.error_init_conv));
    }

    public void retryLastSend(){
        // Ignored with no stored error or while a send is still waiting.
        if(lastSendError!=null && statusSend!=STATUS_SERVER_WAITING){
            sendMessage(lastSendError.idPizarra,lastSendError.type,lastSendError.message);
        }
    }

    @Override
    protected void onRelease() {
        // The database helper is closed and both references dropped, so no request can be made
        // after release.
        dataController.cleanAndClose();
        dataController=null;
        rest=null;
    }

    @Override
    protected void onViewUnavailable() {
        if(getContext()!=null){
            // Undoes the callback registration made in onViewAvailable.
            PizarraBroadcastReceiver.getInstance(getContext()).unregisterCallback();
        }
    }

    @Override
    protected void onViewAvailable() {

        view.setSubtitle(parent.getNombre());

        //setData
        view.setData(mData);


        PizarraBroadcastReceiver.getInstance(getContext()).registerCallback(this);

        // A send that ended while no view was attached leaves its block alert up.
        if(statusSend!=STATUS_SERVER_WAITING && statusMarkRead!=STATUS_SERVER_WAITING){
            view.unblock();
        }
        // A stored send error is shown again before anything else and skips the fetch; otherwise a
        // new fetch starts unless one is already waiting.
        if(lastSendError!=null){
            showInitConvError();
        }else if(status!=STATUS_SERVER_WAITING){
            request();
        }else if(statusMarkRead==STATUS_SERVER_WAITING){
            view.block(getContext().getString(R.string.wait));
        }else{
            view.unblock();
        }
    }

    private void request(){
        if(view!=null)view.setBusy(true);
        // The flag is set before the call so refresh, onMarkSuccess and onViewAvailable will not
        // start a second fetch meanwhile.
        status=STATUS_SERVER_WAITING;
        rest.getConversaciones(parent.getIdAgrupacion(),parent.getId());
    }

    public void refresh(){
        if(status!=STATUS_SERVER_WAITING)request();
    }

    public void itemSelected(Conversacion conversacion, int position) {
        // While any row is selected, a plain tap toggles that row like a long-press instead of
        // opening the conversation.
        if(!isSelecting()){
            view.transitionTo(conversacion);
        }else{
            onItemLongSelected(conversacion,position);
        }
    }

    public void newConversacion() {
        if(statusSend!=STATUS_SERVER_WAITING)
            view.showCompose();
    }

    public void sendMessage(String[] idPizarra, String type, String message) {
        if(statusSend!=STATUS_SERVER_WAITING){
            statusSend=STATUS_SERVER_WAITING;
            lastSendError=null;
            // The view is blocked before the request is sent; the block is lifted in
            // onIniciarConversacionSuccess or onIniciarConversacionError.
            view.block(getContext().getString(R.string.msg_sending));
            rest.sendMessage(idPizarra,type,message,TAG);
        }
    }

    @Override
    public boolean isItemSelectable(Conversacion item, int position) {
        return true;
    }

    @Override
    public void onItemLongSelected(Conversacion item, int position) {

        boolean empty=selectedIds.isEmpty();

        int id=item.getIdConversacion();
        // Toggles the id. When the set changes between empty and non-empty the whole list is
        // redrawn, otherwise only the tapped row: from an empty set, toggling id 7 gives {7},
        // empty goes from true to false, so refreshCurrentView is used.
        if(selectedIds.contains(id)){
            selectedIds.remove(id);
        }else{
            selectedIds.add(id);
        }

        if(empty!=selectedIds.isEmpty()){
            view.refreshCurrentView();
        }else{
            view.refreshItem(position);
        }


        updateUISelectionStatus();
    }

    private void updateUISelectionStatus(){
        boolean isSelecting=isSelecting();
        // The compose button is hidden and the read options shown exactly while selection mode is
        // on.
        view.setPostVisibility(!isSelecting);
        view.setOptMenuVisibility(isSelecting,!isSelecting);
    }

    @Override
    public boolean isItemSelected(Conversacion item, int position) {
        return selectedIds.contains(item.getIdConversacion());
    }

    @Override
    public boolean isSelecting() {
        return !selectedIds.isEmpty();
    }

    public void menuAvailable(){
        boolean isSelecting=isSelecting();
        view.setOptMenuVisibility(isSelecting,!isSelecting);
    }

    public void setSelectionRead(boolean read){
        if(statusMarkRead!=STATUS_SERVER_WAITING){
            view.block(getContext().getString(R.string.wait));
            statusMarkRead=STATUS_SERVER_WAITING;
            // The request is sent with the current selection before clearSelection empties the set
            // and leaves selection mode.
            rest.setReadStatus(parent,selectedIds,read);
            clearSelection();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkSuccess(PizarraServerEvents.MarcarConversacionesSuccessEvent event){
        statusMarkRead=STATUS_SERVER_SUCCESS;
        if(view!=null)view.unblock();
        // A successful mark reloads the list so the new read states show, unless a fetch is
        // already waiting.
        if(status!=STATUS_SERVER_WAITING)request();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkError(PizarraServerEvents.MarcarConversacionesErrorEvent event){
        statusMarkRead=STATUS_SERVER_ERROR;
        if(view!=null)view.unblock();
        if(view!=null)view.showError(UtilFormat.parse(getContext(),event,getContext().getString(R.string.error_no_server)));
    }

    public void setAllSelected(boolean selected){
        if(selected){
            // Adds the id of every loaded conversation; ids already in the set stay once, since it
            // is a set.
            for(Conversacion conversacion:mData){
                selectedIds.add(conversacion.getIdConversacion());
            }
            view.refreshCurrentView();
            updateUISelectionStatus();
        }else{
            clearSelection();
        }
    }

    private void clearSelection(){
        selectedIds.clear();
        view.refreshCurrentView();
        updateUISelectionStatus();
    }

    @Override
    public void onMessage(SigdroidNotification notification, PizarraNotificationDetail detail) {
        // Refreshes only when the notification's Pizarra id equals this controller's Pizarra; the
        // notification is passed to NotificationHelper.bounce in every case.
        if(detail!=null && detail.getPizarra()!=null && detail.getPizarra().getId()==parent.getId()){
            refresh();
        }
        NotificationHelper.bounce(notification,getContext());

    }
}
