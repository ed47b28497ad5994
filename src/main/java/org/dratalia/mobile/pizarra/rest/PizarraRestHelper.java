/*
 * Exposes the pizarra REST operations on a RestBase subclass where every operation returns at once
 * without reading its arguments, so callers keep compiling and running against it. The
 * one-argument constructor delegates to the three-argument one, which passes only the context to
 * RestBase and builds a PreferencesWrapper from it.
 */
package org.dratalia.mobile.pizarra.rest;

import android.content.Context;
import android.support.annotation.WorkerThread;

import java.util.Set;

import org.dratalia.mobile.pizarra.entity.Comentario;
import org.dratalia.mobile.pizarra.entity.Conversacion;
import org.dratalia.mobile.pizarra.entity.Pizarra;
import org.dratalia.mobile.sigmacore.rest.v2.RestBase;
import org.dratalia.mobile.sigmacore.tools.PreferencesWrapper;

/**
 * Clase obsoleta; sus métodos no realizan ninguna petición al servidor.
 */
@Deprecated
public class PizarraRestHelper extends RestBase {

    private static final String TAG = "PizarraRestHelper";

    private PreferencesWrapper preferences;

    public PizarraRestHelper(Context context) {
        // url and token are not used: RestBase takes the url from ConnectionConfig.
        this(context, null, null);
    }

    public PizarraRestHelper(Context context, String url, String token) {
        super(context);
        preferences = new PreferencesWrapper(context);
    }

    /**
     * Always returns null, so a caller on a worker thread must treat the message as not found
     * instead of dereferencing the result.
     */
    @WorkerThread
    public Comentario getMessageSync(String idAgrupacion, String idPizarra, String idConversacion,
                                    String idComentario) {
        return null;
    }

    public void getAgrupaciones() {
    }

    public void getPizarras(int idAgrupacion) {
    }

    public void getConversaciones(int idAgrupacion, int idPizarra) {
    }

    public void sendMessage(String[] idPizarra, String type, String message,
                            String senderTag) {
    }

    public void requestNewMessages(int idPizarra, int idConversacion, long lastReceived) {
    }

    public void sendMessageToConv(int idPizarra, int idConversacion, String message) {
    }

    public void delete(Conversacion parent, Comentario comentario) {
    }

    public void editComentario(Conversacion parent, Comentario original, String newText) {
    }

    public void eliminarConversacion(Conversacion conversacion) {
    }

    /**
     * Leaves selectedIds untouched and posts nothing, so a caller waiting for a
     * MarcarConversaciones event gets none from here.
     */
    public void setReadStatus(Pizarra parent, Set<Integer> selectedIds, boolean read) {

    }

}
