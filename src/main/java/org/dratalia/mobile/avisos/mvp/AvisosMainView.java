/*
 * Defines the contract the controller drives on the list screen: busy and idle states, errors and
 * messages, replacing the list, repainting one row and opening a notice's detail.
 */
package org.dratalia.mobile.avisos.mvp;

import android.support.annotation.StringRes;

import java.util.List;

import org.dratalia.mobile.avisos.model.Aviso;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;

interface AvisosMainView extends BaseView {

    void setBusy();

    void setIdle();

    void showError(String friendlyMessage);

    void update(List<Aviso> data);

    void repaint(int position);

    void showMessage(@StringRes int message);

    void openDetail(Aviso aviso);
}
