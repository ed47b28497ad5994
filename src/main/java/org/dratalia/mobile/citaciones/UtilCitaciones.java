/*
 * Turns a Citacion into a CalendarEvent.
 */
package org.dratalia.mobile.citaciones;

import org.dratalia.mobile.citaciones.mvp.Citacion;
import org.dratalia.mobile.sigmacore.calendar.CalendarEvent;

public final class UtilCitaciones {

    private UtilCitaciones() {/*Not instantiable*/}

    public static CalendarEvent asCalendarEvent(Citacion citacion) {
        CalendarEvent event = new CalendarEvent();

        // The start time, end time and location are copied only when they are not null, so those
        // fields keep the CalendarEvent defaults otherwise.
        if(citacion.getFechaInicio() != null)
            event.setStartTime(citacion.getFechaInicio());

        if(citacion.getFechaFin() != null)
            event.setEndTime(citacion.getFechaFin());

        if(citacion.getCentro() != null)
            event.setLocation(citacion.getCentro());

        // The title is always set, even when the plan is null.
        event.setTitle(citacion.getPlan());

        return event;
    }
}
