/*
 * Response body that Retrofit fills for the grades call declared in SamovServices. On top of the
 * inherited status fields, it carries an academic-year string and the list of Expediente records
 * that SamovClient hands back to callers.
 */
package org.dratalia.mobile.samov.model.server;

import java.util.List;

import org.dratalia.mobile.samov.model.Expediente;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

public class SamovListResponse extends SigdroidResponse {

    private String anoAcademico;
    private List<Expediente> listaResultados;

    public String getAnoAcademico() {
        return anoAcademico;
    }

    public List<Expediente> getListaResultados() {
        return listaResultados;
    }

    public void setAnoAcademico(String anoAcademico) {
        this.anoAcademico = anoAcademico;
    }

    public void setListaResultados(List<Expediente> listaResultados) {
        this.listaResultados = listaResultados;
    }
}
