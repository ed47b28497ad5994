/*
 * Declares the Retrofit interface for the pizarra messaging endpoints. Every method is a
 * form-encoded POST whose relative URL is the caller's server segment followed by one of the
 * operation constants, and each returns a Call that the caller must execute or enqueue. Because
 * server is bound with encoded = true, Retrofit inserts it without percent-encoding, so a value
 * containing slashes spans several path segments. All request data goes as form fields from the
 * params map, so field names are set by whoever fills that map.
 */
package org.dratalia.mobile.pizarra.rest;

import java.util.Map;

import org.dratalia.mobile.pizarra.entity.GetNovedadesConversacionResponse;
import org.dratalia.mobile.pizarra.entity.server.GetAgrupacionesResponse;
import org.dratalia.mobile.pizarra.entity.server.GetConversacionesResponse;
import org.dratalia.mobile.pizarra.entity.server.GetPizarrasResponse;
import org.dratalia.mobile.pizarra.entity.server.RespuestaMensajeId;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PizarraService {

    String GET_GROUPS = "obtenerAgrupacionesMensajes";

    String GET_BLACKBOARDS = "obtenerPizarrasMensajes";

    String GET_CONVERSATIONS = "obtenerConversacionesMensajes";

    String START_CONVERSATION = "iniciarConversacionMensajes";

    String GET_CONVERSATION = "";

    String SEND_MESSAGE = "insertarComentarioMensajes";

    String EDIT_MESSAGE = "editarComentarioMensajes";

    String EDIT_CONVERSATION = "editarInicioConversacionMensajes";

    String DELETE_MESSAGE = "eliminarComentarioMensajes";

    String DELETE_CONVERSATION = "eliminarConversacionMensajes";

    String SET_CONVERSATION_STATUS_READ = "marcarConversacionesLeidasMensajes";

    String SET_CONVERSATION_STATUS_UNREAD = "marcarConversacionesNoLeidasMensajes";

    String GET_NEW_MESSAGES = "obtenerNovedadesConversacionMensajes";

    String GET_SINGLE_MESSAGE = "obtenerComentarioPorIdMensajes";


    /**
     * With server "api/v1", getGroups posts to api/v1/obtenerAgrupacionesMensajes, resolved
     * against the Retrofit base URL, carrying each params entry as a form field.
     */
    @FormUrlEncoded
    @POST("{server}/" + GET_GROUPS)
    Call<GetAgrupacionesResponse> getGroups(
            @Path(value = "server", encoded = true) String server,
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{server}/" + GET_BLACKBOARDS)
    Call<GetPizarrasResponse> getBlackboards(
            @Path(value = "server", encoded = true) String server,
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{server}/" + GET_CONVERSATIONS)
    Call<GetConversacionesResponse> getConversations(
            @Path(value = "server", encoded = true) String server,
            @FieldMap Map<String, String> params);

    /**
     * Starting a conversation yields only the generic SigdroidResponse, like the other write
     * calls, while the three list calls above return typed responses.
     */
    @FormUrlEncoded
    @POST("{server}/" + START_CONVERSATION)
    Call<SigdroidResponse> startConversation(
            @Path(value = "server", encoded = true) String server,
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{server}/" + SEND_MESSAGE)
    Call<SigdroidResponse> sendMessage(
            @Path(value = "server", encoded = true) String server,
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{server}/" + EDIT_MESSAGE)
    Call<SigdroidResponse> editMessage(
            @Path(value = "server", encoded = true) String server,
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{server}/" + EDIT_CONVERSATION)
    Call<SigdroidResponse> editFirstMessage(
            @Path(value = "server", encoded = true) String server,
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{server}/" + DELETE_MESSAGE)
    Call<SigdroidResponse> deleteMessage(
            @Path(value = "server", encoded = true) String server,
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{server}/" + DELETE_CONVERSATION)
    Call<SigdroidResponse> deleteConversation(
            @Path(value = "server", encoded = true) String server,
            @FieldMap Map<String, String> params);

    /**
     * Read and unread marking use two endpoints with identical signatures, so the caller chooses
     * between setRead and setUnread instead of passing a flag.
     */
    @FormUrlEncoded
    @POST("{server}/" + SET_CONVERSATION_STATUS_READ)
    Call<SigdroidResponse> setRead(
            @Path(value = "server", encoded = true) String server,
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{server}/" + SET_CONVERSATION_STATUS_UNREAD)
    Call<SigdroidResponse> setUnread(
            @Path(value = "server", encoded = true) String server,
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{server}/" + GET_NEW_MESSAGES)
    Call<GetNovedadesConversacionResponse> getNewMessages(
            @Path(value = "server", encoded = true) String server,
            @FieldMap Map<String, String> params);

    /**
     * Unlike the other calls it returns RespuestaMensajeId, the response type for fetching one
     * message by its id.
     */
    @FormUrlEncoded
    @POST("{server}/" + GET_SINGLE_MESSAGE)
    Call<RespuestaMensajeId> getMessageById(
            @Path(value = "server", encoded = true) String server,
            @FieldMap Map<String, String> params);
}
