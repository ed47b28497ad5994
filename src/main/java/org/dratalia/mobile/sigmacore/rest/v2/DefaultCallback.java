/*
 * Turns the outcome of one REST call into an EventBus post. A parsed response whose error code is
 * the no-error value goes out as the success event with the response attached. HTTP error
 * statuses, transport failures, null bodies and server-reported errors all go out as the error
 * event. Both event objects are created once and held by the callback, so each post sends that
 * same instance with its fields overwritten. The sticky flag is read at post time, so setSticky
 * must run before the request finishes.
 */
package org.dratalia.mobile.sigmacore.rest.v2;

import android.support.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent;

public class DefaultCallback<ResponseType extends SigdroidResponse> implements RestController.RestCallback<ResponseType> {
    private final ServerErrorEvent errorEvent;
    private final ServerSuccessEvent<ResponseType> successEvent;
    private boolean sticky;

    public DefaultCallback(ServerSuccessEvent<ResponseType> successEvent) {
        // Without an explicit error event, failures are posted as a plain ServerErrorEvent, the
        // same type other calls built this way use.
        this(successEvent, new ServerErrorEvent());
    }

    public DefaultCallback(ServerSuccessEvent<ResponseType> successEvent, @NonNull ServerErrorEvent errorEvent) {
        this.successEvent = successEvent;
        this.errorEvent = errorEvent;
        sticky = false;
    }

    private void postSuccess() {
        if (sticky) {
            EventBus.getDefault().postSticky(successEvent);
        } else {
            EventBus.getDefault().post(successEvent);
        }
    }

    private void postError() {
        if (sticky) {
            EventBus.getDefault().postSticky(errorEvent);
        } else {
            EventBus.getDefault().post(errorEvent);
        }
    }

    @Override
    public void onError(int code) {
        // The server answered, with a non-success HTTP status.
        errorEvent.serverReached = true;
        errorEvent.httpCode = code;
        postError();
    }

    @Override
    public void onFailure(Throwable e, boolean hasConnection) {
        // serverReached false marks a transport-level failure. Only serverReached and error are
        // written here, so the other fields keep whatever values they had.
        errorEvent.serverReached = false;
        errorEvent.error = e;
        postError();
    }

    @Override
    public void onRestSuccess(ResponseType response) {
        // A successful HTTP status can still carry an application error. A null parsed body, or an
        // error code other than ERROR_CODE_NO_ERROR, is reported as an error event with httpCode
        // -1, and serverReached is true only when a body was parsed. For example, a body with
        // error 5 posts serverCode 5 with its message, while a null body posts serverCode -1 and
        // serverReached false.
        if (response == null || response.getError() != SigdroidResponse.ERROR_CODE_NO_ERROR) {
            errorEvent.setHttpCode(-1);
            errorEvent.serverReached = response != null;
            errorEvent.serverCode = response != null ? response.getError() : -1;
            errorEvent.serverMessage = response != null ? response.getMsgError() : null;
            postError();
            return;
        }
        successEvent.setData(response);
        postSuccess();
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    /**
     * Failure description posted to subscribers; the subclasses in ServerEvents give each endpoint
     * its own type to subscribe to.
     */
    public static class ServerErrorEvent {
        private Throwable error;
        private boolean serverReached;
        private String serverMessage;
        private int httpCode;
        private int serverCode;

        public Throwable getError() {
            return error;
        }

        public int getHttpCode() {
            return httpCode;
        }

        public int getServerCode() {
            return serverCode;
        }

        public String getServerMessage() {
            return serverMessage;
        }

        public boolean isServerReached() {
            return serverReached;
        }

        public void setError(Throwable error) {
            this.error = error;
        }

        public void setHttpCode(int httpCode) {
            this.httpCode = httpCode;
        }

        public void setServerCode(int serverCode) {
            this.serverCode = serverCode;
        }

        public void setServerMessage(String serverMessage) {
            this.serverMessage = serverMessage;
        }

        public void setServerReached(boolean serverReached) {
            this.serverReached = serverReached;
        }

        @Override
        public String toString() {
            return "ServerErrorEvent{" +
                    "error=" + error +
                    ", serverReached=" + serverReached +
                    ", serverMessage='" + serverMessage + '\'' +
                    ", httpCode=" + httpCode +
                    ", serverCode=" + serverCode +
                    '}';
        }
    }
}
