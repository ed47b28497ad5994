/*
 * Event types posted on EventBus for the login, registration and photo requests. The subclasses
 * add no behaviour beyond the field carried by RegisterSuccess and PhotoSuccess. Each one is a
 * distinct class, so a subscriber receives only the results of the request it listens for.
 */
package org.dratalia.mobile.sigmacore.rest.v2;

import org.dratalia.mobile.sigmacore.model.server.Identification;
import org.dratalia.mobile.sigmacore.model.server.InfoLogin;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent;

public class ServerEvents {
    /*inicio identificacion*/
    public static class IdentificationSuccess extends ServerSuccessEvent<Identification> {
    }

    public static class IdentificationError extends DefaultCallback.ServerErrorEvent {
    }

    public static class InfoLoginSuccess extends ServerSuccessEvent<InfoLogin> {
    }

    public static class InfoLoginError extends DefaultCallback.ServerErrorEvent {
    }
    /*fin identificacion*/

    /*inicio validacion*/
    public static class ValidationSuccess extends ServerSuccessEvent<Identification> {
    }

    public static class ValidationError extends DefaultCallback.ServerErrorEvent {
    }
    /*fin validacion*/

    /*inicio registrar / desRegistar*/
    public static class RegisterSuccess extends ServerSuccessEvent<SigdroidResponse> {
        /**
         * The ID that registerID sent, set when its callback is built.
         */
        public final String registrationID;

        public RegisterSuccess(String registrationID) {
            this.registrationID = registrationID;
        }
    }

    public static class RegisterError extends DefaultCallback.ServerErrorEvent {
    }

    public static class UnregisterSuccess extends ServerSuccessEvent<SigdroidResponse> {
    }

    public static class UnregisterError extends DefaultCallback.ServerErrorEvent {
    }
    /*fin registrar/desRegistar*/

    /*inicio foto*/
    public static class PhotoSuccess {
        /**
         * Absolute path of the saved picture under the app's files directory.
         */
        public final String photoPath;

        public PhotoSuccess(String path) {
            this.photoPath = path;
        }
    }

    public static class PhotoError {
    }
    /*fin foto*/
}
