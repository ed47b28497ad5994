package org.dratalia.mobile.citaciones.rest;

import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent;

public class ServerEvents {

    /**
     * Ties the success event to CitacionesResponse so the controller reads its data without a cast.
     */
    public static class CitacionesSuccessEvent extends ServerSuccessEvent<CitacionesResponse> {

    }

    /**
     * The module's own error type, so the controller hears only its own failures.
     */
    public static class CitacionesErrorEvent extends ServerErrorEvent {

    }
}
