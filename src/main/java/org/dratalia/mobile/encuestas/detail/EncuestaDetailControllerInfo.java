/*
 * Tells the controller manager how to find and build the survey detail controller: the fixed tag
 * identifies it, and each getControllerInstance call creates a new controller for the given
 * context.
 */
package org.dratalia.mobile.encuestas.detail;

import android.content.Context;

import org.dratalia.mobile.sigmacore.viewcontroller.ControllerManager;
import org.dratalia.mobile.sigmacore.viewcontroller.ViewController;

class EncuestaDetailControllerInfo implements ControllerManager.ControllerInfo {

    @Override
    public String getControllerTag() {
        return "encuestas.detalle";
    }

    @Override
    public ViewController getControllerInstance(Context context) {
        return new EncuestaDetalleViewController(context);
    }

}
