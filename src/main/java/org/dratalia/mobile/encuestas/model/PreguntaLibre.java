package org.dratalia.mobile.encuestas.model;

/**
 * Free-text question; its answer is the text the user writes.
 */
public class PreguntaLibre extends Pregunta {

    /**
     * Null while the question has never been answered.
     */
    private String respuesta;

    public String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }

    /**
     * Contestada cuando la respuesta tiene algún texto que no sea solo espacios.
     */
    @Override
    public boolean checkIsAnswered() {
        // Whitespace alone, such as "   ", counts as unanswered, the same as null; trim only
        // strips the ends, so " a " counts.
        return respuesta != null && !respuesta.trim().isEmpty();
    }

    @Override
    public String toString() {
        return "PreguntaLibre{" +
                "respuesta='" + respuesta + '\'' +
                "} " + super.toString();
    }
}
