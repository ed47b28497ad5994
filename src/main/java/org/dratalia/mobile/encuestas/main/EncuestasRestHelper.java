/*
 * Extends RestBase with the service names for the survey list, the full survey detail, answering a
 * survey and recording a wrong teacher, plus a one-item exclusion list holding "encuesta". Its
 * methods take the same inputs as the controller's client calls: the survey list, detail by id and
 * questionnaire numbers, teacher deletion, and sending an answered survey with a finish flag.
 */
package org.dratalia.mobile.encuestas.main;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import org.dratalia.mobile.encuestas.model.EncuestaCabecera;
import org.dratalia.mobile.encuestas.model.EncuestaDetalle;
import org.dratalia.mobile.encuestas.model.EncuestaId;
import org.dratalia.mobile.sigmacore.rest.v2.RestBase;

public class EncuestasRestHelper extends RestBase {

    private static final String SERVICE_SURVEY_LIST = "obtenerListaEncuestasEnwes";
    private static final String SERVICE_SURVEY_DETAIL = "obtenerEncuestaCompletaEnwes";
    private static final String SERVICE_SEND_SURVEY = "responderEncuestaEnwes";
    private static final String SERVICE_WRONG_TEACHER = "grabarProfesorIncorrectoEnwes";

    private static final List<String> EXCLUSION = Collections.singletonList("encuesta");

    public EncuestasRestHelper(Context context) {
        super(context);
    }

    public EncuestasRestHelper(Context context, String hostname, String port) {
        super(context);
    }

    void deleteTeacher(EncuestaCabecera cabecera) {

    }

    public void send(EncuestaDetalle encuestaDetalle, boolean finalizar) {

    }

    void requestDetail(EncuestaId id, Integer ccCuestionario, Integer cuestionarioId) {

    }

    void requestSurveyList() {

    }

}
