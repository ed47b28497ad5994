/*
 * Lists the screen operations the login controller calls: toggling busy, info and login controls,
 * showing errors, retry and version alerts, and opening main.
 */
package org.dratalia.mobile.academicmobile.login.controllers;

import org.dratalia.mobile.academicmobile.login.MinimalDataAlert;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;

public interface LoginView extends BaseView {
    void showError(String errorMsg);

    void hideBusy();

    void showBusy();

    void hideInfoLogin();

    void showLoginControls();

    void hideLoginControls();

    void showInfoLogin();

    void showAlert(MinimalDataAlert alert);

    void launchMain();

    void invalidateController();

    void showInfoLoginDialog(String message);

    void showRetry();
}
