/*
 * Describes one dimension of a survey: a map of description texts and the dimension's order
 * number. Identity is based only on dim_orden, so two scales with the same order but different
 * descriptions are equal and hash the same.
 */
package org.dratalia.mobile.encuestas.model;

import java.io.Serializable;
import java.util.Map;

public class Escala implements Serializable {

    public static final String DESCRIPCION_DIMENSION = "descripcion_dimension_defecto";

    private Map<String, String> descripciones;
    private Integer dim_orden;


    /**
     * Devuelve un mapa con las distintas descripciones de dicha dimensión.
     *
     * @return the descripciones
     */
    public Map<String, String> getDescripciones() {
        return descripciones;
    }

    public void setDescripciones(Map<String, String> descripciones) {
        this.descripciones = descripciones;
    }


    public Integer getDim_orden() {
        return dim_orden;
    }

    public void setDim_orden(Integer dim_orden) {
        this.dim_orden = dim_orden;
    }


    @Override
    public boolean equals(Object obj) {

        boolean equal = false;

        if (obj != null && getClass() == obj.getClass()) {
            Escala escala = (Escala) obj;

            // The == test covers two nulls, and also the same boxed object. For distinct non-null
            // Integers, the equals call compares their values.
            if (dim_orden == escala.dim_orden || (dim_orden != null && dim_orden.equals(escala.dim_orden))) {
                equal = true;
            }

        }

        return equal;

    }

    @Override
    public int hashCode() {

        // Integer's hash is its own value, so dim_orden 3 gives 161+3=164 and null gives 161. This
        // matches equals, which also looks only at dim_orden.
        return 7 * 23 + (dim_orden != null ? dim_orden.hashCode() : 0);
    }

}
