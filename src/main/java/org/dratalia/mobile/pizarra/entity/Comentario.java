/*
 * Holds one post of a conversation as a Serializable bean with sender data, text, timestamps and
 * flags. compareTo sorts posts by creation time and, on equal times, by comment id, so sorting a
 * list puts the oldest post first. The remaining members only store values and print them.
 */
package org.dratalia.mobile.pizarra.entity;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * Representa una publicación/comentario dentro de una conversación
 */
public class Comentario implements Serializable, Comparable<Comentario> {

    private long primaryKey;
    /**
     * Marks the opening post, which Conversacion also keeps in its own field.
     */
    private boolean primerComentario;
    private int idComentario;
    /**
     * A String, unlike the int comment id. It identifies the sender, while nombreRemitente is the
     * name shown.
     */
    private String idRemitente;
    private String nombreRemitente;
    /**
     * Role code that the conversation list adapter turns into a student check and a profile label.
     */
    private String rolRemitente;
    private String texto;
    private long fechaAlta;
    private long fechaModificacion;
    /**
     * A stored flag only. compareTo ignores it, so deleted posts still sort among the others.
     */
    private boolean deleted;

    @Override
    public String toString() {
        return "Comentario{" +
                "primaryKey=" + primaryKey +
                ", primerComentario=" + primerComentario +
                ", idComentario=" + idComentario +
                ", idRemitente='" + idRemitente + '\'' +
                ", nombreRemitente='" + nombreRemitente + '\'' +
                ", rolRemitente='" + rolRemitente + '\'' +
                ", texto='" + texto + '\'' +
                ", fechaAlta=" + fechaAlta +
                ", fechaModificacion=" + fechaModificacion +
                ", deleted=" + deleted +
                '}';
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(long primaryKey) {
        this.primaryKey = primaryKey;
    }

    public int getIdComentario() {
        return idComentario;
    }

    public void setIdComentario(int idComentario) {
        this.idComentario = idComentario;
    }

    public String getIdRemitente() {
        return idRemitente;
    }

    public void setIdRemitente(String idRemitente) {
        this.idRemitente = idRemitente;
    }

    public String getNombreRemitente() {
        return nombreRemitente;
    }

    public void setNombreRemitente(String nombreRemitente) {
        this.nombreRemitente = nombreRemitente;
    }

    public String getRolRemitente() {
        return rolRemitente;
    }

    public void setRolRemitente(String rolRemitente) {
        this.rolRemitente = rolRemitente;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public long getFechaAlta() {
        return fechaAlta;
    }

    public void setFechaAlta(long fechaAlta) {
        this.fechaAlta = fechaAlta;
    }

    public long getFechaModificacion() {
        return fechaModificacion;
    }

    public void setFechaModificacion(long fechaModificacion) {
        this.fechaModificacion = fechaModificacion;
    }

    public boolean isPrimerComentario() {
        return primerComentario;
    }

    public void setPrimerComentario(boolean primerComentario) {
        this.primerComentario = primerComentario;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public int compareTo(@NonNull Comentario o) {
        // Deberíamos mirar en fechaAlta, y en caso de coincidir mirar en idComentario
        int res = Long.compare(fechaAlta, o.fechaAlta);

        if (res == 0) {
            // Only the sign of the result matters. For example, two posts with fechaAlta 1000 and
            // ids 7 and 5 give 2, so the post with id 5 sorts first.
            res = idComentario - o.idComentario;
        }

        return res;
    }
}
