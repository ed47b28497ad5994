/*
 * Body of the calendar reply: the shared server response fields, including the error code
 * CalendarClient checks, plus the list of DayCalendar entries.
 */
package org.dratalia.mobile.calendar.mvp.model;

import java.util.List;

import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

public class CalendarResponse extends SigdroidResponse {
    private List<DayCalendar> dias;

    public List<DayCalendar> getDias() {
        return dias;
    }

    public void setDias(List<DayCalendar> dias) {
        this.dias = dias;
    }
}
