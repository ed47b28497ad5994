/*
 * Turns a server calendar response for one month into per-day lists of CalendarModuleEvent and a
 * set of holiday day numbers. CalendarSuccessEvent.setData runs processResponse, which drops days
 * outside the from..to window and converts each server event with parseCommons and a type-specific
 * parser. It then removes repeated holidays, sorts each day, and files it by day of month in the
 * server time zone. getHolidays then collects the days that contain a holiday. CalendarErrorEvent
 * carries the same month key, so the controller can clear its pending request.
 */
package org.dratalia.mobile.calendar.mvp.controller;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.dratalia.mobile.calendar.UtilCalendar;
import org.dratalia.mobile.calendar.mvp.model.CalendarModuleEvent;
import org.dratalia.mobile.calendar.mvp.model.CalendarResponse;
import org.dratalia.mobile.calendar.mvp.model.DayCalendar;
import org.dratalia.mobile.calendar.mvp.model.ServerEventCalendar;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent;

public class ServerEvents {

    /**
     * A type 2 event whose group equals this code, after trimming and ignoring case, is a holiday.
     */
    public static final String CODIGO_FESTIVO = "-1";
    private static final String TAG = "ServerEvents";

    static Set<Integer> getHolidays(SparseArray<List<CalendarModuleEvent>> processed) {
        Set<Integer> mHolidays = new HashSet<>();
        final int mSize = processed.size();
        for (int i = 0; i < mSize; i++) {
            // Keys are days of the month; the inner loop stops at the first holiday, since one is
            // enough to mark the day.
            int key = processed.keyAt(i);
            List<CalendarModuleEvent> mEvents = processed.get(key);
            if (mEvents != null && !mEvents.isEmpty()) {
                for (CalendarModuleEvent mEvent : mEvents) {
                    if (mEvent.isHoliday()) {
                        mHolidays.add(key);
                        //si hay un evento festivo salto al ciclo de dia siguiente
                        break;
                    }
                }
            }
        }
        return mHolidays;
    }

    /**
     * Only the first holiday in the list is kept, e.g. [holiday, class, holiday] becomes [holiday,
     * class]. Events of an unknown type are logged but still added, with only the common fields
     * filled.
     */
    static List<CalendarModuleEvent> parseEvents(List<ServerEventCalendar> eventos, String holidayTitle) {
        List<CalendarModuleEvent> list = new ArrayList<>();
        boolean hasHolidays = false;

        for (ServerEventCalendar event : eventos) {

            final CalendarModuleEvent mEvent = new CalendarModuleEvent();
            parseCommons(event, mEvent);
            if (event.getType() == 1) {
                parseLMS(event, mEvent);
            } else if (event.getType() == 2) {
                parsePUBHORA(event, mEvent, holidayTitle);
            } else {
                Log.e(TAG, "parseEvents: tipo desconocido = " + event.getType());
            }
            //solo se agrega el primer festivo del día
            boolean skip = mEvent.isHoliday() && hasHolidays;
            if (!skip) list.add(mEvent);
            if (mEvent.isHoliday()) hasHolidays = true;
        }

        return list;
    }

    public static void parsePUBHORA(ServerEventCalendar source, CalendarModuleEvent target, String holidayTitle) {
        // When the group is null the holiday flag is not set here and keeps whatever value it
        // already had.
        if (source.getPUBHORAGrupo() != null)
            target.setHoliday(CODIGO_FESTIVO.equalsIgnoreCase(source.getPUBHORAGrupo().trim()));

        // A holiday becomes a full-day event titled holidayTitle; its group, classroom and
        // subtitle are not copied.
        if (target.isHoliday()) {
            target.setFullDay(true);
            target.setTitle(holidayTitle);
        } else {
            target.setGroup(source.getPUBHORAGrupo());
            target.setClassroom(source.getPUBHORAAula());
            target.setSubjectType(source.getPUBHORATipo());
            target.setTitle(source.getTitle());
            target.setSubtitle(source.getSubtitle());
        }
    }

    public static void parseLMS(ServerEventCalendar source, CalendarModuleEvent target) {
        // For type 1 events the server subtitle becomes the body and the course name becomes the
        // subtitle.
        target.setBody(source.getSubtitle());
        target.setTitle(source.getTitle());
        target.setSubtitle(source.getLMSCourseName());
    }

    public static void parseCommons(ServerEventCalendar source, CalendarModuleEvent target) {
        // A missing or zero start time marks the server object itself as full-day, and that flag
        // is then copied to the target.
        if (source.getTimeStart() == null || source.getTimeStart() == 0) {
            source.setFullDayEvent(true);
        }
        target.setFullDay(source.isFullDayEvent());
        target.setStartTime(source.getTimeStart());
        target.setEndTime(source.getTimeFinish());
        target.setType(source.getType());
    }

    /**
     * Returns null when the response is null, carries an error code, or has no day list. from and
     * to are inclusive millisecond bounds; days outside them are logged and skipped.
     */
    public static SparseArray<List<CalendarModuleEvent>> processResponse(CalendarResponse response, TimeZone serverTimeZone, int month, int year, long from, long to, String holidayTitle) {
        SparseArray<List<CalendarModuleEvent>> events = null;


        if (response != null && response.getError() == SigdroidResponse.ERROR_CODE_NO_ERROR && response.getDias() != null) {
            events = new SparseArray<>(response.getDias().size());
            // Using the server time zone makes the day of month match the server's day rather than
            // the device's.
            final Calendar when = Calendar.getInstance(serverTimeZone);
            for (DayCalendar day : response.getDias()) {
                long dayDate = day.getDate();
                if (dayDate < from || dayDate > to) {
                    Log.w(TAG, "processResponse: bad date " + dayDate + ". Expected between " + from + " : " + to);
                    continue;
                }
                when.clear();
                when.setTimeInMillis(dayDate);

                //es un listado
                List<CalendarModuleEvent> extracted = parseEvents(day.getEventos(), holidayTitle);

                // Days without events get no entry, so lookups for them return null.
                if (extracted != null && !extracted.isEmpty()) {
                    Collections.sort(extracted, new Comparator<CalendarModuleEvent>() {
                        @Override
                        public int compare(CalendarModuleEvent t0, CalendarModuleEvent t1) {
                            //los eventos de todo el día y festivos van primero
                            boolean first0 = t0.isFullDay() || t0.isHoliday();
                            boolean first1 = t1.isFullDay() || t1.isHoliday();
                            // If either event is full-day or a holiday, true sorts first, e.g. a
                            // timed t0 against a full-day t1 gives compare(true, false) = 1, so t0
                            // goes after t1. Two such events compare equal, and since
                            // Collections.sort is stable they keep their order. Otherwise events
                            // are ordered by start time.
                            return first0 || first1 ? Boolean.compare(first1, first0)
                                    : Long.compare(t0.getStartTime(), t1.getStartTime());
                        }
                    });
                    // If two server days fall on the same day of month, the later one replaces the
                    // earlier.
                    events.put(when.get(Calendar.DAY_OF_MONTH), extracted);

                }
            }
        }

        return events;
    }

    /**
     * Built before the request with its month and window. setData then derives processed and
     * holidays from the response, so both are empty until it runs.
     */
    public static class CalendarSuccessEvent extends ServerSuccessEvent<CalendarResponse> {
        public final int month;
        public final int year;
        public final String key;
        public SparseArray<List<CalendarModuleEvent>> processed;
        public Set<Integer> holidays;
        private final long from;
        private final long to;
        private final TimeZone serverTimeZone;
        private final String holidayTitle;

        public CalendarSuccessEvent(TimeZone serverTimeZone, int month, int year, long from, long to, String holidayTitle) {
            this.month = month;
            this.year = year;
            this.from = from;
            this.to = to;
            this.key = UtilCalendar.getKey(month, year);
            this.serverTimeZone = serverTimeZone;
            this.holidayTitle = holidayTitle;
        }

        @Override
        public void setData(CalendarResponse calendarResponse) {
            super.setData(calendarResponse);
            processed = ServerEvents.processResponse(calendarResponse, serverTimeZone, month, year, from, to, holidayTitle);
            holidays = ServerEvents.getHolidays(processed);
        }
    }

    /**
     * Carries only the month, year and key, so the controller can forget the pending request for
     * that month.
     */
    public static class CalendarErrorEvent extends ServerErrorEvent {

        public final String key;
        public final int month;
        public final int year;

        public CalendarErrorEvent(int month, int year) {
            this.month = month;
            this.year = year;
            this.key = UtilCalendar.getKey(month, year);
        }
    }
}
