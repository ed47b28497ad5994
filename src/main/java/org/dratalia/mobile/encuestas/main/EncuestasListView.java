/*
 * Lets the list controller drive the screen: show headers grouped by type, report success or
 * error, toggle the busy state and open one survey.
 */
package org.dratalia.mobile.encuestas.main;

import java.util.List;
import java.util.Map;

import org.dratalia.mobile.encuestas.model.EncuestaCabecera;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;

interface EncuestasListView extends BaseView {

    void update(Map<String, List<EncuestaCabecera>> listMap, boolean animate);

    void showSuccess(String message);

    void showError(String message);

    void setBusy(boolean busy);

    void transitionTo(EncuestaCabecera cabecera);

}
