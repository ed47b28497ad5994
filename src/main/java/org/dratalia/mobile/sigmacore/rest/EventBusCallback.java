/*
 * Adapts the event-bus DefaultCallback to the deprecated RestWrapper.RestCallback type, so
 * RestWrapper clients can hand it to post.
 */
package org.dratalia.mobile.sigmacore.rest;

import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.v2.DefaultCallback;

/**
 * The {@link DefaultCallback} of the deprecated {@link RestWrapper} clients.
 */
@Deprecated
public class EventBusCallback<T extends SigdroidResponse> extends DefaultCallback<T>
        implements RestWrapper.RestCallback<T> {

    public EventBusCallback(ServerSuccessEvent<T> successEvent) {
        super(successEvent);
    }

    /**
     * The constructor takes this nested subclass of the package's event and passes it to
     * DefaultCallback unchanged.
     */
    public static class ServerSuccessEvent<T> extends org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent<T> {
    }
}
