/*
 * Static helpers for survey screens: one turns a survey-type code into a localized label, the
 * other checks that a rating scale fits a multiple-choice question and its answers.
 */
package org.dratalia.mobile.encuestas;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import org.dratalia.mobile.encuestas.model.Escala;
import org.dratalia.mobile.encuestas.model.PreguntaTest;
import org.dratalia.mobile.encuestas.model.RespuestaTest;
import org.dratalia.mobile.encuestas.sql.EncuestasContract;

public class UtilEncuestas {

    public static String nameForType(@NonNull String type, @NonNull Context context) {
        @StringRes int resType;
        // String switch compares by equals; any code not matched by the three cases gets the
        // unknown-type label rather than an error.
        switch (type) {
            case EncuestasContract.TIPO_ENCUESTA_PROFESOR:
                resType = R.string.encuestas_tipo_encuesta_profesor;
                break;
            case EncuestasContract.TIPO_ENCUESTA_PLAN:
                resType = R.string.encuestas_tipo_encuesta_plan;
                break;
            case EncuestasContract.TIPO_ENCUESTA_ASIGNATURA:
                resType = R.string.encuestas_tipo_encuesta_asignatura;
                break;
            default:
                resType = R.string.encuestas_tipo_desconocido;
                break;
        }

        return context.getString(resType);
    }

    /**
     * True only when the scale exists, has an order, that order equals the question's dimension
     * id, the question has an answer list, and every answer value is a key of the scale's
     * descriptions. Example: order 3, dimension 3, answers valued 1 to 5, descriptions keyed 1 to
     * 5 gives true; one answer valued 6 gives false. An empty answer list passes.
     */
    public static boolean checkEscala(Escala escala, PreguntaTest pregunta) {
        if (escala != null && null != escala.getDim_orden() && null != pregunta.getRespuestas() &&
                escala.getDim_orden().intValue() == pregunta.getId_dimension()) {
            for (RespuestaTest check: pregunta.getRespuestas()) {
                if (!escala.getDescripciones().containsKey(check.getValor()))
                    return false;
            }
            return true;
        }
        return false;
    }

}
