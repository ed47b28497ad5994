/*
 * Plain holder for one element of the calendar reply: a long date value and its list of
 * ServerEventCalendar entries, with getters and setters so it can be filled from the response.
 */
package org.dratalia.mobile.calendar.mvp.model;

import java.util.List;

public class DayCalendar {
    private long date;

    private List<ServerEventCalendar> eventos;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public List<ServerEventCalendar> getEventos() {
        return eventos;
    }

    public void setEventos(List<ServerEventCalendar> eventos) {
        this.eventos = eventos;
    }
}
