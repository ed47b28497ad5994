/*
 * Holds the event types RssClient passes to its base class for each feed request: a success event
 * typed to RssResponse, and an error event that keeps the position the request started from.
 */
package org.dratalia.mobile.rss;

import org.dratalia.mobile.rss.model.RssResponse;
import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent;

public class ServerEvents {
    public static class RssSuccessEvent extends ServerSuccessEvent<RssResponse>{

    }

    public static class RssErrorEvent extends ServerErrorEvent{
        /**
         * Copied from the argument of RssClient.requestRss, so a handler can tell which offset
         * failed.
         */
        public final int fromPos;

        public RssErrorEvent(int fromPos) {
            this.fromPos = fromPos;
        }

    }
}
