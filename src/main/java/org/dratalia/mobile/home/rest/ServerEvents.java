/*
 * Event types posted when a home request succeeds or fails. Each carries the profile key it was
 * built with, so a subscriber can tell which profile's request finished; the success type is typed
 * to HomeResponse.
 */
package org.dratalia.mobile.home.rest;

import org.dratalia.mobile.home.model.HomeResponse;
import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent;

public class ServerEvents {

    public static class HomeSuccessEvent extends ServerSuccessEvent<HomeResponse> {
        public final String profile;
        public HomeSuccessEvent(String profile) {
            this.profile = profile;
        }
    }

    public static class HomeErrorEvent extends ServerErrorEvent {
        public final String profile;
        public HomeErrorEvent(String clavePerfil) {
            this.profile = clavePerfil;
        }
    }

}
