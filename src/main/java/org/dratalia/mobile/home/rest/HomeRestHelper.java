/*
 * RestBase subclass whose constructors pass only the context to the superclass; the URL and token
 * override arguments are ignored. Its requestHomeInfo has an empty body.
 */
package org.dratalia.mobile.home.rest;

import android.content.Context;

import org.dratalia.mobile.sigmacore.model.ident.Perfil;
import org.dratalia.mobile.sigmacore.rest.v2.RestBase;

/**
 * Deprecated helper; its request does nothing.
 */
@Deprecated
public class HomeRestHelper extends RestBase {

    private static final String TAG = "HomeRestHelper";

    public HomeRestHelper(Context context, String urlOverride, String tokenOverride) {
        super(context);
    }

    public HomeRestHelper(Context context) {
        super(context);
    }

    public void requestHomeInfo(Perfil profile) {
    }
}
