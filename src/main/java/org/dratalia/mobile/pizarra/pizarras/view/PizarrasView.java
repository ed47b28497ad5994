/*
 * Contract that PizarrasViewController uses to drive the pizarras screen: it pushes data, busy
 * state, errors with retry, navigation, compose and block dialogs, and messages. PizarrasFragment
 * implements every method.
 */
package org.dratalia.mobile.pizarra.pizarras.view;

import java.util.List;

import org.dratalia.mobile.pizarra.entity.Pizarra;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;

public interface PizarrasView extends BaseView {
    void setData(List<Pizarra> data);

    void setBusy(boolean busy);

    void transitionTo(Pizarra pizarra);

    void errorWithRetry(String errorMessage);

    void showMultiPostControl(boolean show);

    void refreshCurrentView();

    void refreshItem(int position);

    void showCompose(String[] ids);

    void showSuccessNotification(String message);

    void block(String message);

    void unblock();

    void errorSendInfoWithRetry(String error);

    void showMsg(String msg);

    void setSubtitle(String descripcion);
}
