package org.dratalia.mobile.citaciones.rest;

import android.content.Context;

import org.dratalia.mobile.sigmacore.rest.v2.RestBase;

/**
 * Only passes its arguments to RestBase; the second constructor takes a token and server, which
 * RestBase has no place for, so they are not used.
 */
public class CitacionesRestHelper extends RestBase {

    public CitacionesRestHelper(Context context) {
        super(context);
    }

    public CitacionesRestHelper(Context context, String token, String server) {
        super(context);
    }

}
