/*
 * Contract the profile controller uses to update the screen: list data with the card details,
 * visibility of the save action, a busy or idle state, and error dialogs or short messages.
 */
package org.dratalia.mobile.perfil.mvp.view;

import java.util.List;

import org.dratalia.mobile.perfil.mvp.model.ProfileItem;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;

public interface ProfileView extends BaseView {

    void setData(List<ProfileItem> profileItems,
            String username, String profilesDescription, String photoPath);

    void setSendVisibility(boolean visible);

    void setBusy();

    void setIdle();

    void showError(String error);

    void showMessage(String msg);

}
