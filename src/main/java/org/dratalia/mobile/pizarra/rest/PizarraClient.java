/*
 * Issues the pizarra module's server requests. Each method fills a parameter map through
 * getBuilder with a PizarraService constant plus string parameters, creates a Retrofit Call on
 * mainService against getSigdroid(), and passes it to execute together with a success event and an
 * error event. Both events are built from the same request arguments, so whichever one is
 * delivered carries the identifiers of the request. Write requests also add the current time in
 * milliseconds as "time". getMessageSync is the only method that runs its call itself and returns
 * a result directly.
 */
package org.dratalia.mobile.pizarra.rest;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.dratalia.mobile.pizarra.entity.Comentario;
import org.dratalia.mobile.pizarra.entity.Conversacion;
import org.dratalia.mobile.pizarra.entity.GetNovedadesConversacionResponse;
import org.dratalia.mobile.pizarra.entity.Pizarra;
import org.dratalia.mobile.pizarra.entity.server.GetAgrupacionesResponse;
import org.dratalia.mobile.pizarra.entity.server.GetConversacionesResponse;
import org.dratalia.mobile.pizarra.entity.server.GetPizarrasResponse;
import org.dratalia.mobile.pizarra.entity.server.RespuestaMensajeId;
import org.dratalia.mobile.pizarra.utils.UtilPizarra;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.retrofit.BaseClient;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;

import retrofit2.Call;
import retrofit2.Response;

public class PizarraClient extends BaseClient<PizarraService>{
    private static final String TAG = "PizarraClient";
    /**
     * Built lazily by setReadStatus the first time it is needed. It turns each Integer id into its
     * decimal text.
     */
    private UtilFormat.StringProducer<Integer> intProducer;
    /**
     * Passes String ids through unchanged when the array of pizarra ids in sendMessage is joined.
     */
    private final UtilFormat.IdentityStringProducer identityProducer = new UtilFormat.IdentityStringProducer();

    public PizarraClient(Context context) {
        super(context, PizarraService.class);
    }


    private void buildIntProducer(){
        intProducer = new UtilFormat.StringProducer<Integer>() {
            @NonNull
            @Override
            public String produceFrom(Integer integer) {
                return String.valueOf(integer);
            }
        };
    }

    public void getAgrupaciones(){
        // Carries only the service name; the response and failure arrive as the Agrupaciones
        // events.
        ParamBuilder builder = getBuilder().setService(PizarraService.GET_GROUPS);
        Call<GetAgrupacionesResponse> mCall = mainService.getGroups(getSigdroid(),builder.create());
        execute(mCall,
                new PizarraServerEvents.AgrupacionesSuccessEvent(),
                new PizarraServerEvents.AgrupacionesErrorEvent());
    }

    /**
     * The group id is sent as decimal text and also stored in both events, so a result can be
     * matched to the group that requested it.
     */
    public void getPizarras(int idAgrupacion){
        ParamBuilder builder = getBuilder().setService(PizarraService.GET_BLACKBOARDS)
                .add("idAgrupacion",String.valueOf(idAgrupacion));
        Call<GetPizarrasResponse> mCall = mainService.getBlackboards(getSigdroid(),builder.create());
        execute(mCall,new PizarraServerEvents.PizarrasSuccessEvent(idAgrupacion),
                new PizarraServerEvents.PizarrasErrorEvent(idAgrupacion));
    }

    public void getConversaciones(int idAgrupacion, int idPizarra){
        ParamBuilder builder = getBuilder().setService(PizarraService.GET_CONVERSATIONS)
                .add("idAgrupacion",String.valueOf(idAgrupacion))
                .add("idPizarra",String.valueOf(idPizarra));
        Call<GetConversacionesResponse> mCall = mainService.getConversations(getSigdroid(),builder.create());
        execute(mCall,new PizarraServerEvents.ConversacionesSuccessEvent(idAgrupacion,idPizarra),
                new PizarraServerEvents.ConversacionesErrorEvent(idAgrupacion,idPizarra));
    }

    /**
     * Starts a conversation in one or more pizarras at once. The ids are joined into a single
     * "idPizarra" value with "," as separator.
     */
    public void sendMessage(String[] idPizarra, String type, String message, String senderTag){
        // Only the prepared text is sent as "texto". Both events receive the message as passed in,
        // together with type and senderTag.
        String prepared = UtilPizarra.prepareToSend(message);
        String ids = UtilFormat.arrayToString(",",idPizarra,identityProducer);
        ParamBuilder builder = getBuilder()
                .setService(PizarraService.START_CONVERSATION)
                .add("idPizarra",ids)
                .add("tipo",type)
                .add("texto",prepared)
                .add("time",String.valueOf(System.currentTimeMillis()));
        Call<SigdroidResponse> mCall = mainService.startConversation(getSigdroid(),builder.create());
        execute(mCall,
                new PizarraServerEvents.IniciarConversacionSuccessEvent(idPizarra, type, message, senderTag),
                new PizarraServerEvents.IniciarConversacionErrorEvent(idPizarra, type, message, senderTag));
    }

    /**
     * lastReceived is sent as "lastDate" in decimal, and all three identifiers are echoed into the
     * events.
     */
    public void requestNewMessages(int idPizarra, int idConversacion, long lastReceived){
        ParamBuilder builder = getBuilder()
                .setService(PizarraService.GET_NEW_MESSAGES)
                .add("idPizarra",String.valueOf(idPizarra))
                .add("idConversacion",String.valueOf(idConversacion))
                .add("lastDate",String.valueOf(lastReceived));
        Call<GetNovedadesConversacionResponse> mCall = mainService.getNewMessages(getSigdroid(),builder.create());
        execute(mCall,
                new PizarraServerEvents.RecuperarNovedadesSuccess(idPizarra,idConversacion,lastReceived),
                new PizarraServerEvents.RecuperarNovedadesError(idPizarra,idConversacion,lastReceived));
    }

    /**
     * Unlike sendMessage, the events here carry the prepared text that was actually sent.
     */
    public void sendMessageToConv(int idPizarra, int idConversacion, String message, String rolRemitente){
        String prepared = UtilPizarra.prepareToSend(message);
        ParamBuilder builder = getBuilder()
                .setService(PizarraService.SEND_MESSAGE)
                .add("idPizarra",String.valueOf(idPizarra))
                .add("idConversacion",String.valueOf(idConversacion))
                .add("texto",prepared)
                .add("time",String.valueOf(System.currentTimeMillis()))
                .add("rolRemitente",rolRemitente);
        Call<SigdroidResponse> mCall = mainService.sendMessage(getSigdroid(),builder.create());
        execute(mCall,
                new PizarraServerEvents.EnviarMensajeSuccessEvent(idPizarra, idConversacion, prepared),
                new PizarraServerEvents.EnviarMensajeErrorEvent(idPizarra,idConversacion,prepared));
    }

    /**
     * The comment is identified by its own id plus its parent conversation's id. Both objects are
     * handed to the events.
     */
    public void delete(Conversacion parent, Comentario comentario) {
        ParamBuilder builder = getBuilder()
                .setService(PizarraService.DELETE_MESSAGE)
                .add("idComentario",String.valueOf(comentario.getIdComentario()))
                .add("idConversacion",String.valueOf(parent.getIdConversacion()))
                .add("time",String.valueOf(System.currentTimeMillis()));
        Call<SigdroidResponse> mCall = mainService.deleteMessage(getSigdroid(),builder.create());
        execute(mCall,new PizarraServerEvents.EliminarMensajeSuccessEvent(parent, comentario),
                new PizarraServerEvents.EliminarMensajeErrorEvent(parent, comentario));
    }

    /**
     * Editing the first comment of a conversation uses EDIT_CONVERSATION and editFirstMessage; any
     * other comment uses EDIT_MESSAGE and editMessage. Both choices test isPrimerComentario, so
     * the service name and the endpoint always agree. idComentario is sent in both cases.
     */
    public void editComentario(Conversacion parent, Comentario original, String newText, String rolRemitente) {
        String prepared = UtilPizarra.prepareToSend(newText);
        String service;
        if(original.isPrimerComentario()){
            service = PizarraService.EDIT_CONVERSATION;
        }else{
            service = PizarraService.EDIT_MESSAGE;
        }
        ParamBuilder builder = getBuilder()
                .setService(service)
                .add("idPizarra",String.valueOf(parent.getIdPizarra()))
                .add("idConversacion",String.valueOf(parent.getIdConversacion()))
                .add("texto",prepared)
                .add("time",String.valueOf(System.currentTimeMillis()))
                .add("rolRemitente",rolRemitente)
                .add("idComentario",String.valueOf(original.getIdComentario()));
        Map<String,String> params = builder.create();
        String server = getSigdroid();
        Call<SigdroidResponse> mCall;
        if(original.isPrimerComentario()){
            mCall = mainService.editFirstMessage(server,params);
        }else{
            mCall = mainService.editMessage(server,params);
        }
        execute(mCall,
                new PizarraServerEvents.EditarMensajeSuccessEvent(parent, original, prepared),
                new PizarraServerEvents.EditarMensajeErrorEvent(parent, original, prepared));
    }

    public void eliminarConversacion(Conversacion conversacion) {
        ParamBuilder builder = getBuilder()
                .setService(PizarraService.DELETE_CONVERSATION)
                .add("idPizarra",String.valueOf(conversacion.getIdPizarra()))
                .add("idConversacion",String.valueOf(conversacion.getIdConversacion()))
                .add("time",String.valueOf(System.currentTimeMillis()));
        Call<SigdroidResponse> mCall = mainService.deleteConversation(getSigdroid(),builder.create());
        execute(mCall,
                new PizarraServerEvents.EliminarConversacionSuccessEvent(conversacion),
                new PizarraServerEvents.EliminarConversacionErrorEvent(conversacion));
    }

    /**
     * Marks several conversations of one pizarra as read or unread in a single request. An empty
     * set only logs a warning and returns, so no request is made and no event is posted.
     */
    public void setReadStatus(Pizarra parent, Set<Integer> selectedIds, boolean read) {
        if(selectedIds.isEmpty()){
            Log.w(TAG, "setReadStatus: no ids, aborting" );
            return;
        }

        if(intProducer == null){
            buildIntProducer();
        }
        String service;
        if(read){
            service = PizarraService.SET_CONVERSATION_STATUS_READ;
        }else{
            service = PizarraService.SET_CONVERSATION_STATUS_UNREAD;
        }
        // The ids are joined with "," in the set's iteration order; for example, {4, 9} can become
        // "4,9". The same string goes into both events.
        String mIds = UtilFormat.collectionToString(",",selectedIds,intProducer);
        Map<String,String> params = getBuilder()
                .setService(service)
                .add("idPizarra",String.valueOf(parent.getId()))
                .add("idConversacion",mIds)
                .add("time",String.valueOf(System.currentTimeMillis()))
                .create();
        String server = getSigdroid();
        Call<SigdroidResponse> mCall;
        // The read flag picks both the service constant above and the endpoint here.
        if(read) {
            mCall = mainService.setRead(server,params);
        }else{
            mCall = mainService.setUnread(server,params);
        }
        execute(mCall,
                new PizarraServerEvents.MarcarConversacionesSuccessEvent(parent, mIds, read),
                new PizarraServerEvents.MarcarConversacionesErrorEvent(parent, mIds, read));
    }

    /**
     * Blocking call: Call.execute runs on the calling thread, so it must not run on the main
     * thread. It returns null when the request fails with an IOException, the response is
     * unsuccessful, or the body is empty. idComentario is added only when it is not null.
     */
    @WorkerThread
    public Comentario getMessageSync(String idAgrupacion, String idPizarra, String idConversacion, String idComentario){
        ParamBuilder builder = getBuilder()
                .setService(PizarraService.GET_SINGLE_MESSAGE)
                .add("idPizarra",idPizarra)
                .add("idConversacion",idConversacion);
        if(idComentario != null){
            builder.add("idComentario",idComentario);
        }
        Call<RespuestaMensajeId> mCall = mainService.getMessageById(getSigdroid(),builder.create());
        Response<RespuestaMensajeId> response;
        Comentario result = null;
        try{
            response = mCall.execute();
            if(response != null && response.isSuccessful() && response.body() != null){
                result = response.body().getComentario();
            }
        }catch (IOException e){
            Log.e(TAG, "getMessageSync: ",e);
        }
        return result;
    }
}
