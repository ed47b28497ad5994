/*
 * The calls the controller makes on a month page: setData loads a month's events and holidays, and
 * showEvents shows one day.
 */
package org.dratalia.mobile.calendar.mvp.view;

import android.util.SparseArray;

import java.util.List;
import java.util.Set;

import org.dratalia.mobile.calendar.mvp.model.CalendarModuleEvent;

public interface MonthView {
    void setData(SparseArray<List<CalendarModuleEvent>> dayArray, Set<Integer> holidays);
    void showEvents(String date, List<CalendarModuleEvent> events, boolean isDataFinal, boolean isholiday);
}
