/*
 * Caches calendar data per month key and drives fetching and display for the calendar screen.
 * monthOnScreen hands cached events and holidays to the MonthView, or asks CalendarClient for the
 * month once per key. Results come back as ServerEvents on the EventBus: success fills the caches
 * and reposts a sticky CalendarDataEvent, and error clears the pending flag so a later visit
 * retries. daySelected looks up one day's events and holiday status and sends them to the view
 * with a formatted date.
 */
package org.dratalia.mobile.calendar.mvp.controller;

import android.content.Context;
import android.util.SparseArray;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dratalia.mobile.calendar.UtilCalendar;
import org.dratalia.mobile.calendar.mvp.controller.rest.CalendarClient;
import org.dratalia.mobile.calendar.mvp.model.CalendarModuleEvent;
import org.dratalia.mobile.calendar.mvp.view.CalendarMainView;
import org.dratalia.mobile.calendar.mvp.view.MonthView;
import org.dratalia.mobile.sigmacore.calendar.UtilCoreCalendar;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;

public class CalendarMainViewController extends BaseViewController<CalendarMainView> {

    public static final String CONTROLLER_TAG = "calendar.main";
    private static final String TAG = "CalendarMainViewControl";
    private final CalendarClient client;


    /**
     * All maps and sets use UtilCalendar.getKey. requests holds keys that are pending or already
     * answered, success holds keys that got a response, and mHolidays runs parallel to mEvents.
     */
    private Map<String, SparseArray<List<CalendarModuleEvent>>> mEvents = new HashMap<>();
    private Set<String> requests = new HashSet<>();
    private Set<String> success = new HashSet<>();
    private Map<String, Set<Integer>> mHolidays = new HashMap<>();

    public CalendarMainViewController(Context context) {
        super(context);
        client = new CalendarClient(context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerSuccess(ServerEvents.CalendarSuccessEvent event) {
        // The key is not removed from requests on success. If processed comes back null,
        // monthOnScreen finds no data, sees the key as requested, and does not ask again.
        success.add(event.key);
        mEvents.put(event.key, event.processed);
        mHolidays.put(event.key, event.holidays);
        // The sticky post keeps the latest data for subscribers that register after it was sent.
        EventBus.getDefault().postSticky(new CalendarDataEvent(event.key, event.processed, event.holidays));
    }

    /**
     * With no threadMode, EventBus calls this on the posting thread. Removing the key lets the
     * next monthOnScreen request the month again.
     */
    @Subscribe
    public void onServerError(ServerEvents.CalendarErrorEvent event) {
        requests.remove(event.key);
    }

    @Override
    protected void onViewAvailable() {

    }

    @Override
    protected void onRelease() {
        // Only the events and pending requests are cleared; success and mHolidays keep their
        // entries.
        mEvents.clear();
        requests.clear();
    }

    public void monthOnScreen(MonthView monthView, int month, int year) {
        String dataKey = UtilCalendar.getKey(month, year);
        final SparseArray<List<CalendarModuleEvent>> data = mEvents.get(dataKey);

        // An empty SparseArray counts as missing, so it triggers a request just like null.
        if (data == null || data.size() == 0) {
            if (!requests.contains(dataKey)) {
                requests.add(dataKey);
                client.requestCalendar(getContext(), month, year);
            }
        } else {
            // mHolidays.get can return null here if the holidays were never stored for this key.
            monthView.setData(data, mHolidays.get(dataKey));
        }
    }


    public void daySelected(MonthView monthView, int day, int month, int year) {
        List<CalendarModuleEvent> dayEvents;
        final String key = UtilCalendar.getKey(month, year);
        SparseArray<List<CalendarModuleEvent>> mData = mEvents.get(key);
        if (mData != null) {
            dayEvents = mData.get(day);
        } else {
            dayEvents = null;
        }
        Calendar selected = Calendar.getInstance();
        selected.clear();
        // Clearing first makes the time midnight, so only the date is formatted.
        selected.set(year, month, day);
        final Set<Integer> monthHolidays = mHolidays.get(key);
        // Tells the view whether this month's request succeeded, apart from dayEvents, which is
        // null both before loading and for days without events.
        monthView.showEvents(UtilCalendar.toFullDate(getContext(), selected), dayEvents, success.contains(key), monthHolidays != null && monthHolidays.contains(day));
    }

    public void eventSelected(CalendarModuleEvent selected) {
        UtilCoreCalendar.sendToCalendar(getContext(), UtilCalendar.calendarModuleEventToCalendarEvent(selected, getContext()));
    }

    /**
     * Sticky EventBus payload carrying one month's per-day events and holiday day numbers under
     * its key.
     */
    public static class CalendarDataEvent {
        public final String key;
        public final SparseArray<List<CalendarModuleEvent>> data;
        public final Set<Integer> holidays;

        CalendarDataEvent(String key, SparseArray<List<CalendarModuleEvent>> processed, Set<Integer> holidays) {
            this.key = key;
            this.data = processed;
            this.holidays = holidays;
        }
    }

    public static class DaySelectionEvent {
        public final int day;
        public final int month;
        public final int year;

        public DaySelectionEvent(int day, int month, int year) {
            this.day = day;
            this.month = month;
            this.year = year;
        }
    }


}
