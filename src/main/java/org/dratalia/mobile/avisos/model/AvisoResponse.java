package org.dratalia.mobile.avisos.model;

import java.util.List;

import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

/**
 * Answer of {@code obtenerAvisos}: the requested page of notices, newest first. An empty list
 * means there are no more notices for that search.
 */
public class AvisoResponse extends SigdroidResponse {

    /**
     * Pages are newest first; an empty page marks the end of the results.
     */
    private List<Aviso> avisos;

    public List<Aviso> getAvisos() {
        return avisos;
    }
}
