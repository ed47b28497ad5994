/*
 * Deprecated RestBase subclass whose two constructors both pass only the context on to the base
 * class.
 */
package org.dratalia.mobile.rss;

import android.content.Context;

import org.dratalia.mobile.sigmacore.rest.v2.RestBase;

@Deprecated
public class RssRestHelper extends RestBase {
    /**
     * Holds the same service name as RssService.REQUEST.
     */
    private static final String SERVICE_RSS_REQUEST = "obtenerRss";

    public RssRestHelper(Context context, String url, String publicKey) {
        super(context);
    }

    public RssRestHelper(Context context) {
        super(context);
    }

    public void requestRss(int fromPos){
    }
}
