/*
 * Builds form parameters for notice requests from the current token and notice ids. solicitar
 * picks a search type from the starting id, posts to obtenerAvisos and hands the reply, parsed as
 * AvisoResponse, to the given callback. eliminarAviso posts the deleted state to
 * actualizarEstadoAviso and reports through an EventBusCallback. The batch read and received
 * methods share actualizarEstado, which joins the ids with commas. The keystore name and key for
 * the wrapper come from string resources.
 */
package org.dratalia.mobile.avisos.mvp;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

import org.dratalia.mobile.avisos.R;
import org.dratalia.mobile.avisos.model.Aviso;
import org.dratalia.mobile.avisos.model.AvisoResponse;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.EventBusCallback;
import org.dratalia.mobile.sigmacore.rest.RestWrapper;

@Deprecated
public class AvisosRestService extends RestWrapper
{
    private static final String TAG = "AvisosRestService";

    /**
     * Search codes sent as the busqueda parameter. ServerEvents repeats the same three values.
     */
    public static final int TIPO_BUSQUEDA_TODOS = 1;
    public static final int TIPO_BUSQUEDA_NUEVOS = 3;
    public static final int TIPO_BUSQUEDA_ANTERIORES = 4;

    public AvisosRestService(Context context) throws Exception
    {
        super(context, context.getString(R.string.server_keystore_name),
                context.getString(R.string.server_keystore_key), null);
    }

    public void solicitarNuevos(int ultimoAviso)
    {

    }

    public void solicitarNuevos(int ultimoAviso, RestCallback<AvisoResponse> callback)
    {
        solicitar(ultimoAviso, callback);
    }

    private void solicitar(int ultimoAviso, RestCallback<AvisoResponse> callback)
    {
        Map<String, String> params = getEmptyWithCurrentToken();
        // Integer.MIN_VALUE, which the controller keeps for an empty list, selects
        // TIPO_BUSQUEDA_TODOS, and any other id selects TIPO_BUSQUEDA_NUEVOS. idNotificacion is
        // sent in both cases. For example, 57 sends busqueda 3 with idNotificacion 57, while
        // Integer.MIN_VALUE sends busqueda 1 with that minimum value as text.
        int tipoBusqueda = ultimoAviso == Integer.MIN_VALUE ? TIPO_BUSQUEDA_TODOS : TIPO_BUSQUEDA_NUEVOS;
        params.put("busqueda", String.valueOf(tipoBusqueda));
        params.put("idNotificacion", String.valueOf(ultimoAviso));

        post(composeUrl(SIGDROID, "obtenerAvisos"), params, callback, AvisoResponse.class);
    }

    public void solicitarAnteriores(int primerAviso)
    {
        Map<String, String> params = getEmptyWithCurrentToken();
        // Older pages use code 4 with the oldest known id as the starting point.
        params.put("busqueda", String.valueOf(TIPO_BUSQUEDA_ANTERIORES));
        params.put("idNotificacion", String.valueOf(primerAviso));
    }

    public void marcarLeido(int idNotificacion)
    {
        Map<String, String> params  = getEmptyWithCurrentToken();
        params.put("idNotificacion", String.valueOf(idNotificacion));
        params.put("estado", String.valueOf(Aviso.AVISO_ESTADO_LEIDO));
    }


    public void eliminarAviso(Aviso aviso)
    {
        Map<String, String> params = getEmptyWithCurrentToken();
        params.put("idNotificacion", String.valueOf(aviso.getIdNotificacion()));
        // Deletion is a state change on the same endpoint that takes state updates, with
        // AVISO_ESTADO_ELIMINADO as the state.
        params.put("estado", String.valueOf(Aviso.AVISO_ESTADO_ELIMINADO));
        post(composeUrl(SIGDROID, "actualizarEstadoAviso"), params, new EventBusCallback<>
                (new EventBusCallback.ServerSuccessEvent()), SigdroidResponse.class);
    }

    public void marcarLeidos(List<Aviso> directos)
    {
        this.actualizarEstado(directos, Aviso.AVISO_ESTADO_LEIDO);
    }

    public void marcarRecibidos(List<Aviso> mensajesPendientesActualizar)
    {
        this.actualizarEstado(mensajesPendientesActualizar, Aviso.AVISO_ESTADO_RECIBIDO);
    }

    private void actualizarEstado(List<Aviso> mensajesPendientes, int nuevoEstado)
    {
        // Null and empty lists build no parameters and are only logged with the target state.
        if (mensajesPendientes != null && !mensajesPendientes.isEmpty())
        {
            Map<String, String> params = getEmptyWithCurrentToken();
            StringBuilder sb = new StringBuilder();
            for (Aviso aviso : mensajesPendientes)
            {
                if (sb.length() != 0)
                {
                    sb.append(',');
                }
                // The comma goes before every id except the first. For example, notices 5, 9 and
                // 14 give idNotificacion "5,9,14".
                sb.append(String.valueOf(aviso.getIdNotificacion()));
            }
            params.put("idNotificacion", sb.toString());
            params.put("estado", String.valueOf(nuevoEstado));
        }
        else
        {
            Log.w(TAG, "actualizarEstado: " + (mensajesPendientes == null ? "null" : "empty") +
                    ", estado = " + nuevoEstado);
        }
    }

    @Override
    protected List<String> getExclusion()
    {
        return null;
    }

    @Override
    public Interceptor getInterceptor()
    {
        return null;
    }
}
