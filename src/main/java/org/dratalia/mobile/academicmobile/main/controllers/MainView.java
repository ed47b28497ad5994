/*
 * Declares the screen contract the main controller drives: profile and service lists, module
 * switching, dialogs, errors, the user photo, the direct-access shortcut and access to the host
 * activity.
 */
package org.dratalia.mobile.academicmobile.main.controllers;

import android.app.Activity;
import android.widget.ImageView;

import java.util.List;
import java.util.Locale;

import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.model.ident.Perfil;
import org.dratalia.mobile.sigmacore.model.ident.Servicio;
import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;

public interface MainView extends BaseView {
    /**
     * The controller passes true for launchDefaultService on normal startup and on a manual
     * profile change, and false when a push chooses the module.
     */
    void updateServices(List<Servicio> services, String moduleKey, boolean launchDefaultService);
    void updateProfiles(List<Perfil> profiles, Perfil activeProfile);
    void setUsername(String username);
    void startModule(Module module);
    void startModuleWithStack(Module module, SigdroidNotification notification);
    void showLogoutDialog();
    void showConfiguration();
    void showError(String message);
    void restartWithLocale(Locale target);
    void enableUserPicView();
    ImageView getFotoTarget();
    void toLogin();
    void hideDirectAccess();
    void setDirectAccess(int icon);
    Activity getActivity();
}
