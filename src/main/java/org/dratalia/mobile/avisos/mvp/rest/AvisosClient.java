/*
 * Sends notice requests to the server through the Retrofit service that BaseClient builds from
 * AvisosService. Fetch calls ask for new, all or older notices. Update calls push a read, received
 * or deleted state for one or several notices. The asynchronous methods pass the Call to execute
 * together with a success event and an error event object. solicitarAvisosNuevosSync runs the same
 * fetch on the calling thread and returns the list directly. Every request takes its parameters
 * from getBuilder and its server path from getSigdroid.
 */
package org.dratalia.mobile.avisos.mvp.rest;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.dratalia.mobile.avisos.model.Aviso;
import org.dratalia.mobile.avisos.model.AvisoResponse;
import org.dratalia.mobile.avisos.mvp.ServerEvents;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent;
import org.dratalia.mobile.sigmacore.rest.retrofit.BaseClient;

import retrofit2.Call;
import retrofit2.Response;

public class AvisosClient extends BaseClient<AvisosService> {

    private static final String TAG = "AvisosClient";

    public AvisosClient(Context context) {
        super(context, AvisosService.class);
    }

    /**
     * Asynchronous: the outcome arrives as a SolicitarAvisosNuevosSuccess or SolicitarNuevosError
     * event, not as a return value.
     */
    public void solicitarNuevos(int ultimoAviso) {
        execute(getNewAvisosCall(ultimoAviso), new ServerEvents.SolicitarAvisosNuevosSuccess(), new ServerEvents.SolicitarNuevosError());
    }

    /**
     * Blocks on Call.execute, so it must run off the main thread. It returns null on a network
     * failure, a non-2xx response, an empty body or any server error code other than
     * ERROR_CODE_NO_ERROR; otherwise it returns the server's list.
     */
    @WorkerThread
    public List<Aviso> solicitarAvisosNuevosSync(int ultimoAviso) {
        List<Aviso> result = null;
        Call<AvisoResponse> mCall = getNewAvisosCall(ultimoAviso);

        try {
            Response<AvisoResponse>  response = mCall.execute();
            if (response.isSuccessful() && response.body() != null && response.body().getError() == SigdroidResponse.ERROR_CODE_NO_ERROR) {
                result = response.body().getAvisos();
            }
        } catch (IOException e) {
            Log.e(TAG, "solicitarAvisosNuevosSync: ", e);
        }

        return result;
    }

    private Call<AvisoResponse> getNewAvisosCall(int ultimoAviso) {
        // Integer.MIN_VALUE marks that there is no local notice and switches the search type from
        // new to all. The value is still sent as idNotificacion in both cases.
        ParamBuilder builder = getBuilder().setService(AvisosService.GET_NOTICES)
                    .add("busqueda", String.valueOf(ultimoAviso == Integer.MIN_VALUE ? ServerEvents.TIPO_BUSQUEDA_TODOS : ServerEvents.TIPO_BUSQUEDA_NUEVOS))
                    .add("idNotificacion", String.valueOf(ultimoAviso));

        return mainService.retrieve(getSigdroid(), builder.create());
    }

    /**
     * Asks for notices older than primerAviso; the results come back as a
     * SolicitarAvisosAnterioresSuccess or SolicitarAnterioresError event.
     */
    public void solicitarAnteriores(int primerAviso) {
        ParamBuilder builder = getBuilder().setService(AvisosService.GET_NOTICES)
                .add("busqueda", String.valueOf(ServerEvents.TIPO_BUSQUEDA_ANTERIORES))
                .add("idNotificacion", String.valueOf(primerAviso));

        execute(mainService.retrieve(getSigdroid(), builder.create()), new ServerEvents.SolicitarAvisosAnterioresSuccess(),
                new ServerEvents.SolicitarAnterioresError());
    }

    private void actualizarEstadoAvisos(int estadoActualizar, String idsAviso,
                                        ServerSuccessEvent<SigdroidResponse> success, ServerErrorEvent error) {
        // An empty id string, such as one built from an empty list, sends no request and fires
        // neither event.
        if (idsAviso == null || idsAviso.isEmpty()) return;

        ParamBuilder builder = getBuilder().setService(AvisosService.UPDATE)
                .add("estado", String.valueOf(estadoActualizar))
                .add("idNotificacion", idsAviso);

        execute(mainService.update(getSigdroid(), builder.create()), success, error);
    }

    public void marcarLeido(Aviso aviso) {
        actualizarEstadoAvisos(Aviso.AVISO_ESTADO_LEIDO, asServerIds(aviso), new ServerEvents.MarcarLeidoSuccess(aviso),
                new ServerEvents.MarcarLeidoError(aviso));
    }

    /**
     * Passes base event instances rather than the ServerEvents types that the other updates use.
     */
    public void eliminarAviso(Aviso aviso) {
        actualizarEstadoAvisos(Aviso.AVISO_ESTADO_ELIMINADO, asServerIds(aviso), new ServerSuccessEvent<SigdroidResponse>(),
                new ServerErrorEvent());
    }

    public void marcarLeidos(List<Aviso> avisos) {
        actualizarEstadoAvisos(Aviso.AVISO_ESTADO_LEIDO, asServerIds(avisos), new ServerEvents.MarcarLeidoSuccess(avisos),
                new ServerEvents.MarcarLeidoError(avisos));
    }

    public void marcarRecibidos(List<Aviso> avisos) {
        actualizarEstadoAvisos(Aviso.AVISO_ESTADO_RECIBIDO, asServerIds(avisos), new ServerEvents.MarcarRecibidoSuccess(avisos),
                new ServerEvents.MarcarRecibidoError(avisos));
    }

    /**
     * Joins ids with commas and no spaces: ids 4, 7 and 9 give "4,7,9". An empty list gives an
     * empty string, which actualizarEstadoAvisos then ignores.
     */
    private static String asServerIds(List<Aviso> avisos) {
        StringBuilder builder = new StringBuilder();
        for (Aviso aviso: avisos) {
            if (builder.length() != 0) builder.append(',');
            builder.append(String.valueOf(aviso.getIdNotificacion()));
        }

        return builder.toString();
    }

    private static String asServerIds(Aviso aviso) {
        return String.valueOf(aviso.getIdNotificacion());
    }
}
