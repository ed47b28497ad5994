/*
 * Adds a survey's questions to the inherited header: one list of free-text questions and one of
 * multiple-choice PreguntaTest questions. Both lists are kept exactly as passed to the setters and
 * are null until set.
 */
package org.dratalia.mobile.encuestas.model;

import java.util.List;

public class EncuestaDetalle extends EncuestaCabecera {

    private List<PreguntaLibre> preguntasLibres; // Listado de preguntas de texto libre.
    private List<PreguntaTest>  preguntasTest; // Listado de preguntas tipo test.

    public List<PreguntaLibre> getPreguntasLibres() {
        return preguntasLibres;
    }

    public void setPreguntasLibres(List<PreguntaLibre> preguntasLibres) {
        this.preguntasLibres = preguntasLibres;
    }

    public List<PreguntaTest> getPreguntasTest() {
        return preguntasTest;
    }

    public void setPreguntasTest(List<PreguntaTest> preguntasTest) {
        this.preguntasTest = preguntasTest;
    }


    /**
     * Prints this class's two lists first, then appends the full header text from
     * EncuestaCabecera.
     */
    @Override
    public String toString() {
        return "EncuestaDetalle{" +
                "preguntasLibres=" + preguntasLibres +
                ", preguntasTest=" + preguntasTest +
                "} " + super.toString();
    }
}
