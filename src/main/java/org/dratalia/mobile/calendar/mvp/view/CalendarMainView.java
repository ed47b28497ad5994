/*
 * Contract for the calendar screen, adding to the base view only a way to refresh the month in
 * view.
 */
package org.dratalia.mobile.calendar.mvp.view;

import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;

public interface CalendarMainView extends BaseView {
    void updateCurrent();
}
