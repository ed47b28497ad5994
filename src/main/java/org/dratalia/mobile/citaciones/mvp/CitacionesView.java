/*
 * The controller drives the screen through these calls: busy state, an error with retry, and new
 * list data.
 */
package org.dratalia.mobile.citaciones.mvp;

import java.util.List;

import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;

interface CitacionesView extends BaseView {

    void setBusy(boolean busy);

    void showErrorWithRetry(String error);

    void update(List<Citacion> data);
}
