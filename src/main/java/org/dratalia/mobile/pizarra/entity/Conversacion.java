/*
 * Holds a conversation as a Serializable bean: its board data, opening comment, type code, unread
 * flag, last-comment timestamp and list of replies. The two constants are the only type codes the
 * conversation views compare against. toString prints the first comment as its id and primary key,
 * and the reply list as its size. Either one prints as "null" when absent, which keeps the output
 * short.
 */
package org.dratalia.mobile.pizarra.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Una conversación es un mensaje inicial (con tipo de conversación, fecha de creación y
 * remitente) a la que se contestará con sus comentarios de respuesta.
 */
public class Conversacion implements Serializable {

    /**
     * The adapter compares against this constant ignoring case and shows the information icon only
     * on a match.
     */
    public static final String TIPO_CONVERSACION_INFORMACION = "I";
    /**
     * Set by the new-conversation dialog when the warning option is checked.
     */
    public static final String TIPO_CONVERSACION_ALERTA = "A";

    private long primaryKey;
    private int idPizarra;
    private String nombrePizarra;
    private String descPizarra;
    private int idConversacion;
    /**
     * Kept apart from the comentarios list. The list adapter reads the sender, role and text only
     * from here.
     */
    private Comentario primerComentario;
    /**
     * Any value other than the information code, including null, is shown with the warning icon.
     */
    private String tipoConversacion;
    /**
     * Shown as the unread marker only while the list is not in selection mode.
     */
    private boolean mensajesSinLeer;
    /**
     * A value of zero or less makes the list hide the time of the row.
     */
    private long fechaUltimoComentario;
    /**
     * May be null, which toString reports as "null" instead of a size.
     */
    private List<Comentario> comentarios;

    @Override
    public String toString() {
        return "Conversacion{" +
                "primaryKey=" + primaryKey +
                ", idPizarra=" + idPizarra +
                ", nombrePizarra='" + nombrePizarra + '\'' +
                ", descPizarra='" + descPizarra + '\'' +
                ", idConversacion=" + idConversacion +
                ", primerComentario=" + ((primerComentario != null) ? (primerComentario.getIdComentario() + " / " + primerComentario.getPrimaryKey()) : "null") +
                ", tipoConversacion='" + tipoConversacion + '\'' +
                ", mensajesSinLeer=" + mensajesSinLeer +
                ", fechaUltimoComentario=" + fechaUltimoComentario +
                ", comentarios=" + ((comentarios != null) ? comentarios.size() : "null") +
                '}';
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(long primaryKey) {
        this.primaryKey = primaryKey;
    }

    public int getIdPizarra() {
        return idPizarra;
    }

    public void setIdPizarra(int idPizarra) {
        this.idPizarra = idPizarra;
    }

    public String getNombrePizarra() {
        return nombrePizarra;
    }

    public void setNombrePizarra(String nombrePizarra) {
        this.nombrePizarra = nombrePizarra;
    }

    public String getDescPizarra() {
        return descPizarra;
    }

    public void setDescPizarra(String descPizarra) {
        this.descPizarra = descPizarra;
    }

    public int getIdConversacion() {
        return idConversacion;
    }

    public void setIdConversacion(int idConversacion) {
        this.idConversacion = idConversacion;
    }

    public Comentario getPrimerComentario() {
        return primerComentario;
    }

    public void setPrimerComentario(Comentario primerComentario) {
        this.primerComentario = primerComentario;
    }

    public String getTipoConversacion() {
        return tipoConversacion;
    }

    public void setTipoConversacion(String tipoConversacion) {
        this.tipoConversacion = tipoConversacion;
    }

    public boolean isMensajesSinLeer() {
        return mensajesSinLeer;
    }

    public void setMensajesSinLeer(boolean mensajesSinLeer) {
        this.mensajesSinLeer = mensajesSinLeer;
    }

    public long getFechaUltimoComentario() {
        return fechaUltimoComentario;
    }

    public void setFechaUltimoComentario(long fechaUltimoComentario) {
        this.fechaUltimoComentario = fechaUltimoComentario;
    }

    public List<Comentario> getComentarios() {
        return comentarios;
    }

    public void setComentarios(List<Comentario> comentarios) {
        this.comentarios = comentarios;
    }
}
