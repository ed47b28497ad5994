/*
 * Operations that HomeViewController calls on the home screen: full data and edit-mode changes,
 * and per-item change notices.
 */
package org.dratalia.mobile.home.view;

import java.util.List;

import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;

public interface HomeView extends BaseView {
    void setData(List<HomeWidget> widgets);
    void update();
    void setEditMode(boolean editMode);
    void updateEditMenu(boolean editMode);
    void itemUpdated(int position);
    void itemMoved(int fromPosition, int toPosition);
    void itemDeleted(int position);
}
