/*
 * Turns notices into the id text carried by notice requests: a single id, or several ids joined by
 * commas for batch state changes. The two constructors build the same RestBase, and the keystore
 * arguments of the second change nothing.
 */
package org.dratalia.mobile.avisos.mvp;

import android.content.Context;
import android.support.annotation.WorkerThread;

import java.util.List;

import org.dratalia.mobile.avisos.model.Aviso;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.v2.DefaultCallback;
import org.dratalia.mobile.sigmacore.rest.v2.RestBase;

public class AvisosRestHelper extends RestBase
{
    private static final String TAG = "AvisosRestHelper";

    public AvisosRestHelper(Context context)
    {
        super(context);
    }

    /**
     * ksName and ksKey are not used: RestBase has no keystore arguments.
     */
    public AvisosRestHelper(Context context, String ksName, String ksKey)
    {
        super(context);
    }

    @WorkerThread
    public List<Aviso> solicitarAvisosNuevosSync(int ultimoAviso)
    {
        return null;
    }


    void solicitarNuevos(int ultimoAviso)
    {

    }


    void solicitarAnteriores(int primerAviso)
    {

    }


    private void actualizarEstadoAvisos(int nuevoEstado, String idsConComa, DefaultCallback<SigdroidResponse> callback)
    {

    }


    void marcarLeido(Aviso toShow)
    {

    }


    void eliminarAviso(Aviso notice)
    {

    }


    void marcarLeidos(List<Aviso> directos)
    {

    }


    void marcarRecibidos(List<Aviso> mensajesPendientesActualizar)
    {

    }


    /**
     * Ids are joined in list order with no trailing separator. For example, notices 7, 12 and 30
     * give "7,12,30".
     */
    private static String asServerIds(List<Aviso> list)
    {
        StringBuilder builder = new StringBuilder();
        for (Aviso aviso : list)
        {
            // The builder's length tells whether an id has already been written, so a comma goes
            // before every id except the first.
            if (builder.length() != 0)
            {
                builder.append(',');
            }
            builder.append(String.valueOf(aviso.getIdNotificacion()));
        }
        return builder.toString();
    }

    private static String asServerIds(Aviso aviso)
    {
        return String.valueOf(aviso.getIdNotificacion());
    }



}
