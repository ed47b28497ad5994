package org.dratalia.mobile.titulos.mvp.model.server;

import java.util.List;

import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.titulos.mvp.model.Titulo;

/**
 * Server reply for the degree requests call: the user's requests, read once the inherited error
 * code is 0.
 */
public class TitulosResponse extends SigdroidResponse {

    /**
     * There is no setter here. Callers only read the list, and it is null unless the parsed reply
     * carried one.
     */
    private List<Titulo> titulos;

    public List<Titulo> getTitulos() {
        return titulos;
    }
}
