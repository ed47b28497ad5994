package org.dratalia.mobile.citaciones.rest;

import java.util.List;

import org.dratalia.mobile.citaciones.mvp.Citacion;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

/**
 * Server reply for the summons call: the user's summons, read once the inherited error code is 0.
 */
public class CitacionesResponse extends SigdroidResponse {

    /**
     * The whole list comes in one reply; this response has no paging field.
     */
    private List<Citacion> citaciones;

    public List<Citacion> getCitaciones() {
        return citaciones;
    }
}
