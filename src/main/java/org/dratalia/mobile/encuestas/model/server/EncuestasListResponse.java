/*
 * Holds the server's reply to the survey-list request: three separate lists of EncuestaCabecera
 * headers, plus a support mail address, an information URL and a legal text in HTML. Every field
 * is set through a plain setter with no checks.
 */
package org.dratalia.mobile.encuestas.model.server;

import java.util.List;

import org.dratalia.mobile.encuestas.model.EncuestaCabecera;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

public class EncuestasListResponse extends SigdroidResponse {
    private String mailSoporte;
    private String urlInformacion;
    private String textoLegalHtml;
    /**
     * The three header lists are kept apart rather than merged. Each stays null until its setter
     * runs, so readers should allow for null as well as for an empty list.
     */
    private List<EncuestaCabecera> encuestasProfesor;
    private List<EncuestaCabecera> encuestasAsignatura;
    private List<EncuestaCabecera> encuestasPlan;

    public String getMailSoporte() {
        return mailSoporte;
    }
    public void setMailSoporte(String mailSoporte) {
        this.mailSoporte = mailSoporte;
    }
    public String getUrlInformacion() {
        return urlInformacion;
    }
    public void setUrlInformacion(String urlInformacion) {
        this.urlInformacion = urlInformacion;
    }

    public String getTextoLegalHtml() {
        return textoLegalHtml;
    }
    public void setTextoLegalHtml(String textoLegalHtml) {
        this.textoLegalHtml = textoLegalHtml;
    }
    public List<EncuestaCabecera> getEncuestasProfesor() {
        return encuestasProfesor;
    }
    public void setEncuestasProfesor(List<EncuestaCabecera> encuestasProfesor) {
        this.encuestasProfesor = encuestasProfesor;
    }

    public List<EncuestaCabecera> getEncuestasAsignatura() {
        return encuestasAsignatura;
    }
    public void setEncuestasAsignatura(List<EncuestaCabecera> encuestasAsignatura) {
        this.encuestasAsignatura = encuestasAsignatura;
    }

    public List<EncuestaCabecera> getEncuestasPlan() {
        return encuestasPlan;
    }

    public void setEncuestasPlan(List<EncuestaCabecera> encuestasPlan) {
        this.encuestasPlan = encuestasPlan;
    }

}
