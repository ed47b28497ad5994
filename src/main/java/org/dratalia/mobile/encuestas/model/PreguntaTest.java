/*
 * A multiple-choice question: it extends Pregunta with a list of RespuestaTest options and a flag
 * allowing several selections. It counts as answered as soon as any option reports isSelected,
 * whatever the multiselect flag says.
 */
package org.dratalia.mobile.encuestas.model;

import java.io.Serializable;
import java.util.List;

public class PreguntaTest extends Pregunta implements Serializable {

    /**
     * May be null when never set. checkIsAnswered treats that case as unanswered.
     */
    private List<RespuestaTest> respuestas;
    private boolean permiteMultiselect;


    public List<RespuestaTest> getRespuestas() {
        return respuestas;
    }

    public void setRespuestas(List<RespuestaTest> respuestas) {
        this.respuestas = respuestas;
    }


    public boolean isPermiteMultiselect() {
        return permiteMultiselect;
    }

    public void setPermiteMultiselect(boolean permiteMultiselect) {
        this.permiteMultiselect = permiteMultiselect;
    }

    @Override
    public String toString() {
        return "PreguntaTest{" +
                "respuestas=" + respuestas +
                ", permiteMultiselect=" + permiteMultiselect +
                "} " + super.toString();
    }

    /**
     * El objeto PreguntaTest es considerado como "contestado" si y solo si al menos una respuesta esta seleccionada
     */
    @Override
    public boolean checkIsAnswered() {

        /* Se considera contestado si alguna respuesta está seleccionada */
        if (this.respuestas != null) {

            // Stops at the first selected option. Every element must be non-null, since a null
            // entry throws NullPointerException on isSelected.
            for (RespuestaTest respuesta : this.respuestas) {
                if (respuesta.isSelected()) {
                    return true;
                }
            }
        }

        // Reached when the list is null, empty, or has no selected option.
        return false;
    }
}
