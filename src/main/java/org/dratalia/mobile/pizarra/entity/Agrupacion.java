/*
 * Holds one board as a Serializable bean: its id, description, multipost settings, unread
 * conversation count and a separate long primary key. It only stores values and prints them in
 * toString. No code here checks or derives one field from another.
 */
package org.dratalia.mobile.pizarra.entity;

import java.io.Serializable;

/**
 * Representa un tablón
 */
public class Agrupacion implements Serializable {

    private int idAgrupacion;
    private String descripcion;
    /**
     * Kept as a String. No code in this class links it to the boolean multipost field.
     */
    private String permiteMultiPost;
    /**
     * A separate boolean flag. Setting it does not change permiteMultiPost, nor does setting
     * permiteMultiPost change it.
     */
    private boolean multipost;
    /**
     * A count of conversations, not messages. Nothing here bounds or derives it.
     */
    private int conversacionesSinLeer;
    /**
     * A long key held apart from the int idAgrupacion. The two are set independently.
     */
    private long primaryKey;

    @Override
    public String toString() {
        return "Agrupacion{" +
                "idAgrupacion=" + idAgrupacion +
                ", descripcion='" + descripcion + '\'' +
                ", permiteMultiPost='" + permiteMultiPost + '\'' +
                ", multipost=" + multipost +
                ", conversacionesSinLeer=" + conversacionesSinLeer +
                ", primaryKey=" + primaryKey +
                '}';
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(long primaryKey) {
        this.primaryKey = primaryKey;
    }

    public int getIdAgrupacion() {
        return idAgrupacion;
    }

    public void setIdAgrupacion(int idAgrupacion) {
        this.idAgrupacion = idAgrupacion;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getPermiteMultiPost() {
        return permiteMultiPost;
    }

    public void setPermiteMultiPost(String permiteMultiPost) {
        this.permiteMultiPost = permiteMultiPost;
    }

    public boolean isMultipost() {
        return multipost;
    }

    public void setMultipost(boolean multipost) {
        this.multipost = multipost;
    }

    public int getConversacionesSinLeer() {
        return conversacionesSinLeer;
    }

    public void setConversacionesSinLeer(int conversacionesSinLeer) {
        this.conversacionesSinLeer = conversacionesSinLeer;
    }
}
