package org.dratalia.mobile.titulos.mvp;

import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent;
import org.dratalia.mobile.titulos.mvp.model.server.TitulosResponse;

public class ServerEvents {

    /**
     * Event posted when the titles request succeeds; TitulosViewController subscribes to it by
     * this exact type.
     */
    public static class TitulosSuccessEvent extends ServerSuccessEvent<TitulosResponse> {

    }

    /**
     * Event posted when the titles request fails; the module's own type, so TitulosViewController
     * hears only its own failures.
     */
    public static class TitulosErrorEvent extends ServerErrorEvent {

    }

}
