/*
 * Carries the server's reply to a request for news in one conversation, identified by board id and
 * conversation id. It holds the new comments and the opening comment, and inherits the fields of
 * SigdroidResponse. toString lists its own fields and then appends the parent's toString output.
 */
package org.dratalia.mobile.pizarra.entity;

import java.util.List;

import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

/**
 * Respuesta de las novedades dentro de las conversaciones
 */
public class GetNovedadesConversacionResponse extends SigdroidResponse {

    /**
     * Together with idConversacion, it names the conversation these comments belong to.
     */
    private int idPizarra;
    private int idConversacion;
    /**
     * Printed in full by toString, so each Comentario's own toString appears in the output.
     */
    private List<Comentario> comentarios;
    /**
     * The opening comment, sent separately from the list of new comments.
     */
    private Comentario primerComentario;

    @Override
    public String toString() {
        return "GetNovedadesConversacionResponse{" +
                "idPizarra=" + idPizarra +
                ", idConversacion=" + idConversacion +
                ", comentarios=" + comentarios +
                ", primerComentario=" + primerComentario +
                "} " + super.toString();
    }

    public int getIdPizarra() {
        return idPizarra;
    }

    public void setIdPizarra(int idPizarra) {
        this.idPizarra = idPizarra;
    }

    public int getIdConversacion() {
        return idConversacion;
    }

    public void setIdConversacion(int idConversacion) {
        this.idConversacion = idConversacion;
    }

    public List<Comentario> getComentarios() {
        return comentarios;
    }

    public void setComentarios(List<Comentario> comentarios) {
        this.comentarios = comentarios;
    }

    public Comentario getPrimerComentario() {
        return primerComentario;
    }

    public void setPrimerComentario(Comentario primerComentario) {
        this.primerComentario = primerComentario;
    }
}
