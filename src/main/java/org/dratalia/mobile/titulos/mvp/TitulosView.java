/*
 * Callbacks through which the controller drives the titles screen: the busy indicator, the list
 * contents and error messages.
 */
package org.dratalia.mobile.titulos.mvp;

import java.util.List;

import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;
import org.dratalia.mobile.titulos.mvp.model.Titulo;

public interface TitulosView extends BaseView {

    void setBusy(boolean busy);

    void setData(List<Titulo> titulos);

    void showError(String error);
}
