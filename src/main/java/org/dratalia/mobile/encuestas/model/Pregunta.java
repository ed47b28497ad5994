package org.dratalia.mobile.encuestas.model;

import java.io.Serializable;

/**
 * Base question. Subclasses decide what counts as answered.
 */
public abstract class Pregunta implements Serializable {

    /**
     * All int fields default to 0 when unset, so 0 cannot be told apart from "not assigned".
     */
    private int id_dimension;
    private int id_pregunta; /* Identificador de la pregunta */
    /**
     * Per-question order; dim_orden is what places the question within the whole survey.
     */
    private int orden;  // Orden interno de la pregunta.
    private String enunciado;
    private boolean obligatoria;
    private int dim_orden; /* Orden en el que van presentadas las preguntas/dimensiones en la encuesta  */

    /**
     * Separate from id_pregunta; not part of any equality, since Pregunta does not override
     * equals.
     */
    private long primaryKey;

    @Override
    public String toString() {
        return "Pregunta{" +
                "id_pregunta=" + id_pregunta +
                ", orden=" + orden +
                ", enunciado='" + enunciado + '\'' +
                ", obligatoria=" + obligatoria +
                ", dim_orden=" + dim_orden +
                ", id_dimension=" + id_dimension +
                ", primaryKey=" + primaryKey +
                '}';
    }

    /**
     * Obtiene el identificador de la dimensión.
     *
     * @return the id_dimension
     */
    public int getId_dimension() {
        return id_dimension;
    }

    public void setId_dimension(int id_dimension) {
        this.id_dimension = id_dimension;
    }


    public int getId_pregunta() {
        return id_pregunta;
    }

    public void setId_pregunta(int id_pregunta) {
        this.id_pregunta = id_pregunta;
    }


    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }


    /**
     * Enunciado de la pregunta.
     *
     * @return the enunciado
     */
    public String getEnunciado() {
        return enunciado;
    }

    public void setEnunciado(String enunciado) {
        this.enunciado = enunciado;
    }


    /**
     * Obtiene si la pregunta es obligatoria o no.
     */
    public boolean isObligatoria() {
        return obligatoria;
    }

    public void setObligatoria(boolean obligatoria) {
        this.obligatoria = obligatoria;
    }

    /**
     * Obtiene el orden de la dimensión en lo que es el objeto encuesta.
     *
     * @return the dim_orden
     */
    public int getDim_orden() {
        return dim_orden;
    }

    public void setDim_orden(int dim_orden) {
        this.dim_orden = dim_orden;
    }


    public long getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(long primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * Método que devuelve true si la pregunta ha sido contestada o false en caso contrario.
     *
     * @return true si ha sido contestada, false en caso contrario.
     */
    public abstract boolean checkIsAnswered();

}
