/*
 * Groups the event classes that clients post on EventBus for each remote operation. Subscribers
 * tell outcomes apart by class, so each operation has its own success and error type. Most extend
 * the shared server event bases; PhotoError and PhotoSuccess are plain classes.
 */
package org.dratalia.mobile.sigmacore.rest.retrofit;

import org.dratalia.mobile.sigmacore.model.server.Identification;
import org.dratalia.mobile.sigmacore.model.server.InfoLogin;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent;

public class ServerEvents {
    public static class IdentificationError extends ServerErrorEvent {
    }

    /**
     * Posted by login, spl and validateCurrentToken alike, so one subscriber sees the result of
     * any of the three.
     */
    public static class IdentificationSuccess extends ServerSuccessEvent<Identification> {
    }

    public static class InfoLoginError extends ServerErrorEvent {
    }

    public static class InfoLoginSuccess extends ServerSuccessEvent<InfoLogin> {
    }

    public static class PhotoError {
    }

    public static class PhotoSuccess {
        public final String photoPath;

        public PhotoSuccess(String photoPath) {
            this.photoPath = photoPath;
        }
    }

    public static class RegisterError extends ServerErrorEvent {
    }

    /**
     * Carries the id that was passed to registerId, so the subscriber knows which registration
     * succeeded.
     */
    public static class RegisterSuccess extends ServerSuccessEvent<SigdroidResponse> {
        public final String registrationID;

        public RegisterSuccess(String registrationID) {
            this.registrationID = registrationID;
        }
    }

    public static class UnregisterError extends ServerErrorEvent {
    }

    public static class UnregisterSuccess extends ServerSuccessEvent<SigdroidResponse> {
    }

    public static class UserPicError extends ServerErrorEvent {
    }

    /**
     * Built empty before the download starts; LoginClient sets the stored file path once the image
     * has been written.
     */
    public static class UserPicSuccess extends ServerSuccessEvent<Void> {
        private String photoPath;

        public UserPicSuccess() {
        }

        public UserPicSuccess(String photoPath) {
            this.photoPath = photoPath;
        }

        public String getPhotoPath() {
            return photoPath;
        }

        public void setPhotoPath(String photoPath) {
            this.photoPath = photoPath;
        }
    }

    public static class ValidationError extends ServerErrorEvent {
    }

    public static class ValidationSuccess extends ServerSuccessEvent<Identification> {
    }
}
