package org.dratalia.mobile.sigmacore.integration;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

/**
 * A module with its own banner and colour, used to decorate its card on the home screen.
 */
public interface DecoratedModule extends Module {

    /**
     * @return the banner image, or 0 if the module has none
     */
    @DrawableRes
    int getBannerImage();

    /**
     * A colour resource id, not an ARGB value. Resolve it through the resources before drawing.
     */
    @ColorRes
    int getColor();
}
