/*
 * Server reply to a feed request, extending SigdroidResponse with the list of entries.
 */
package org.dratalia.mobile.rss.model;

import java.util.List;

import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

public class RssResponse extends SigdroidResponse{
    /**
     * Stays null until setItems is called.
     */
    private List<RssNew> items;

    public List<RssNew> getItems() {
        return items;
    }

    public void setItems(List<RssNew> items) {
        this.items = items;
    }
}
