package org.dratalia.mobile.pizarra.entity;

import java.io.Serializable;

/**
 * Representa una pizarra (tablón de mensajes) dentro de una agrupación
 */
public class Pizarra implements Serializable {

    /**
     * Server id of the board; it is also the key of the stored row.
     */
    private int id;
    /**
     * The key of the stored row, set from the cursor.
     */
    private int primaryKey;
    /**
     * Id of the agrupación that holds this board.
     */
    private int idAgrupacion;
    private String nombre;
    private String descripcion;
    /**
     * Counts conversations with unread messages in this board.
     */
    private int conversacionesSinLeer;

    @Override
    public String toString() {
        // Prints id and primaryKey separately, so a log line shows whether the two differ.
        return "Pizarra{" +
                "id=" + id +
                ", primaryKey=" + primaryKey +
                ", idAgrupacion=" + idAgrupacion +
                ", nombre='" + nombre + '\'' +
                ", descripcion='" + descripcion + '\'' +
                ", conversacionesSinLeer=" + conversacionesSinLeer +
                '}';
    }

    public int getId() {
        return id;
    }

    /**
     * Server id of the board. It is set apart from primaryKey, which is filled from the stored
     * row.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    public int getIdAgrupacion() {
        return idAgrupacion;
    }

    public void setIdAgrupacion(int idAgrupacion) {
        this.idAgrupacion = idAgrupacion;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public int getConversacionesSinLeer() {
        return conversacionesSinLeer;
    }

    /**
     * Stored as given with no bounds check; 0 means no conversation has unread messages.
     */
    public void setConversacionesSinLeer(int conversacionesSinLeer) {
        this.conversacionesSinLeer = conversacionesSinLeer;
    }
}
