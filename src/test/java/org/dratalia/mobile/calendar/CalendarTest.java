/*
 * Checks the calendar module: the month grid and its marks, paging across months, the day's event
 * cards, the menu jumps and exporting an event to the device calendar. Dates derive from today's
 * month, so helpers such as weekday and freeSunday pick days clear of the seeded holiday and event
 * days. openCalendar signs in, opens the calendar from the drawer and waits until three month
 * requests were made and the grid is marked; page, day and cards then reach into the pager's
 * current page, and idle runs the main looper after each change.
 */
package org.dratalia.mobile.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.sigmacore.integration.ConnectionConfig;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.CalendarEndpoints;

/**
 * Calendar against the stand-in server, whose seed dates follow the current month: mgarcia has
 * classes on Monday and Wednesday 09:00-11:00 (Cálculo I), Tuesday and Thursday (Programación I)
 * and Friday (Física); holidays on the 6th and 24th; a deadline on the 20th at 23:55 and a full-day
 * event on the 27th; next month, a holiday on the 3rd.
 */
public class CalendarTest extends ShellTestBase {
    /**
     * Spanish locale, used to build the expected month labels and full dates.
     */
    private static final Locale ES = new Locale("es", "ES");
    /**
     * Expected event times are built as instants in this zone.
     */
    private static final ZoneId MADRID = ZoneId.of("Europe/Madrid");
    /**
     * Taken once per test instance; the expected days, labels and dates all derive from today and
     * month.
     */
    private final LocalDate today = LocalDate.now();
    private final YearMonth month = YearMonth.from(today);
    private MainActivity main;

    @Test
    public void openCalendar_marksEventsHolidaysAndToday_pagingLoadsTheNextMonths() throws Exception {
        openCalendar();
        assertEquals(label(month), main.getSupportActionBar().getSubtitle());
        assertTrue(marked(weekday(month, DayOfWeek.MONDAY)));
        assertFalse(marked(freeSunday(month)));
        // Today's cell is drawn its own way, so the holiday checked is the 6th, or the 24th when
        // today is the 6th.
        int holiday = today.getDayOfMonth() == 6 ? 24 : 6;
        int red = ContextCompat.getColor(main, R.color.calendar_holiday_day);
        assertEquals(red, dayNumber(holiday).getCurrentTextColor());
        assertFalse(red == dayNumber(freeSunday(month)).getCurrentTextColor());
        assertNotNull(day(today.getDayOfMonth()).findViewById(R.id.day_container).getBackground());
        // Only today's cell has a background; day 1 is checked for none, or day 2 when today is
        // the 1st.
        assertNull(day(today.getDayOfMonth() == 1 ? 2 : 1).findViewById(R.id.day_container).getBackground());

        // Item 1 is the current month, as the go-to-today check shows, so item 2 is the next;
        // paging there loads one month further, giving a fourth request.
        pager().setCurrentItem(2, false);
        idle();
        YearMonth next = month.plusMonths(1);
        assertEquals(label(next), main.getSupportActionBar().getSubtitle());
        waitFor(() -> server.state().callCount(CalendarEndpoints.RETRIEVE) == 4
                && marked(weekday(next, DayOfWeek.WEDNESDAY)) && red == dayNumber(3).getCurrentTextColor());
        // The fourth request starts at the first instant of the month after next, in the system
        // zone. E.g. from the current month, paging one on asks for the month two ahead from its
        // day 1 at 00:00.
        assertEquals(String.valueOf(next.plusMonths(1).atDay(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()),
                server.state().lastParams(CalendarEndpoints.RETRIEVE).get("timeFrom"));
    }

    @Test
    public void monthsThatFailedToLoad_theShownOneIsAskedAgainWhenPagedTo() throws Exception {
        main = login("mgarcia", "mgarcia123").get();
        String token = ConnectionConfig.getInstance().getUserToken();
        // With an unknown token all three first month requests fail; the real token is restored
        // only once all three were sent.
        ConnectionConfig.getInstance().updateToken("caducado");
        openFromDrawer(main, 10);
        waitFor(() -> server.state().callCount(CalendarEndpoints.RETRIEVE) == 3);
        ConnectionConfig.getInstance().updateToken(token);
        // The user pages back and on to the next month until it comes.
        YearMonth next = month.plusMonths(1);
        // Paging away and back must ask again for the month shown; the loop ends when next month's
        // free Wednesday is marked.
        waitFor(() -> {
            pager().setCurrentItem(1, false);
            idle();
            pager().setCurrentItem(2, false);
            idle();
            return marked(weekday(next, DayOfWeek.WEDNESDAY));
        });
    }

    @Test
    public void tapDay_showsDateAndEventCards_orNoEvents() throws Exception {
        openCalendar();
        int monday = weekday(month, DayOfWeek.MONDAY);
        tap(monday);
        // The date header is lower-cased before comparing with the Spanish full date.
        assertEquals(fullDate(month.atDay(monday)), text(page().getView(), R.id.date_view).toLowerCase(ES));
        View card = card("Cálculo I");
        assertEquals("Teoría", text(card, R.id.event_subtitle));
        assertEquals("09:00", text(card, R.id.event_start));
        assertEquals("11:00", text(card, R.id.event_end));
        assertEquals("Grupo 1 (Teoría) - Aula A-1.02", text(card, R.id.event_body));
        // With events present, the empty-day layout stays invisible.
        assertEquals(View.INVISIBLE, page().getView().findViewById(R.id.no_events_layout).getVisibility());

        tap(freeSunday(month));
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.no_events_layout).getVisibility());
        assertEquals(View.INVISIBLE, page().getView().findViewById(R.id.list_view).getVisibility());
    }

    @Test
    public void eventKinds_holidayAlone_deadlineWithCourse_fullDayCard() throws Exception {
        openCalendar();
        tap(6);
        // A holiday gives one card with the holiday label alone, and the date header takes the
        // holiday colour.
        assertEquals(Arrays.asList(main.getString(R.string.calendar_holiday)), cardTitles());
        assertEquals(ContextCompat.getColor(main, R.color.calendar_holiday_day),
                ((TextView) page().getView().findViewById(R.id.date_view)).getCurrentTextColor());

        tap(20);
        View deadline = card("Entrega de la práctica 2");
        assertEquals("Programación I", text(deadline, R.id.event_subtitle));
        assertEquals("Subir el código al campus virtual", text(deadline, R.id.event_body));
        assertEquals("23:55", text(deadline, R.id.event_start));
        // A deadline shows its start time but no end.
        assertEquals(View.GONE, deadline.findViewById(R.id.event_end).getVisibility());

        tap(27);
        // Full-day events come first, on their own card.
        assertEquals("Jornada de puertas abiertas", cardTitles().get(0));
        View fullDay = card("Jornada de puertas abiertas");
        // The full-day card layout has no start view at all, so findViewById gives null.
        assertNull(fullDay.findViewById(R.id.event_start));
        assertEquals("Sin clases por la tarde", text(fullDay, R.id.event_body));
        assertEquals(View.GONE, fullDay.findViewById(R.id.event_subtitle).getVisibility());
    }

    @Test
    public void goToToday_andJumpToMonthFromMenu() throws Exception {
        openCalendar();
        // Menu item 5 moves the pager to item 5, four months after the current one, with that
        // month's first day selected.
        shadowOf(main).clickMenuItem(5);
        idle();
        YearMonth jumped = month.plusMonths(4);
        assertEquals(5, pager().getCurrentItem());
        assertEquals(label(jumped), main.getSupportActionBar().getSubtitle());
        assertEquals(fullDate(jumped.atDay(1)), text(page().getView(), R.id.date_view).toLowerCase(ES));

        // Going to today brings the pager back to item 1 with today selected.
        shadowOf(main).clickMenuItem(R.id.opt_go_today);
        idle();
        assertEquals(1, pager().getCurrentItem());
        assertEquals(label(month), main.getSupportActionBar().getSubtitle());
        assertEquals(fullDate(today), text(page().getView(), R.id.date_view).toLowerCase(ES));
    }

    @Test
    public void longPressEvent_insertsItInTheCalendar() throws Exception {
        openCalendar();
        LocalDate monday = month.atDay(weekday(month, DayOfWeek.MONDAY));
        tap(monday.getDayOfMonth());
        View card = card("Cálculo I");
        card.performClick();
        // A plain tap only shows the export hint toast.
        assertEquals(main.getString(R.string.citaciones_export_hint), ShadowToast.getTextOfLatestToast());

        card.performLongClick();
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Cálculo I", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("A-1.02", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // Begin and end are that Monday at 09:00 and 11:00 Madrid time, as epoch millis.
        assertEquals(millis(monday, "09:00"), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(millis(monday, "11:00"), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    // ---- helpers ----

    /** Signs in as mgarcia from the launcher, opens Calendar from the drawer and waits for the month. */
    private void openCalendar() throws Exception {
        main = login("mgarcia", "mgarcia123").get();
        openFromDrawer(main, 10);
        // The shown month and its neighbours are asked for.
        waitFor(() -> server.state().callCount(CalendarEndpoints.RETRIEVE) == 3
                && marked(weekday(month, DayOfWeek.MONDAY)));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewPager pager() {
        return main.findViewById(R.id.vpager);
    }

    private Fragment page() {
        // Asks the pager's adapter for the fragment at the current position, to reach the page on
        // screen.
        return (Fragment) pager().getAdapter().instantiateItem(pager(), pager().getCurrentItem());
    }

    private View day(int number) {
        // Day cells in the grid carry their day number as view id.
        return page().getView().findViewById(R.id.grid_view).findViewById(number);
    }

    private TextView dayNumber(int number) {
        return day(number).findViewById(R.id.text);
    }

    private boolean marked(int number) {
        return day(number).findViewById(R.id.mark).getVisibility() == View.VISIBLE;
    }

    private void tap(int number) {
        day(number).performClick();
        idle();
    }

    /** The first given weekday of the month that is not a seed holiday or event day. */
    private static int weekday(YearMonth month, DayOfWeek dayOfWeek) {
        // Scans from day 2, skipping the seeded days 3, 6, 20, 24 and 27; it always ends, since
        // each weekday recurs every seven days and only five days are skipped. E.g. a Sunday
        // falling on the 6th is passed over for the following Sunday, the 13th.
        for (int d = 2; ; d++) {
            if (month.atDay(d).getDayOfWeek() == dayOfWeek && !Arrays.asList(3, 6, 20, 24, 27).contains(d)) {
                return d;
            }
        }
    }

    private static int freeSunday(YearMonth month) {
        return weekday(month, DayOfWeek.SUNDAY);
    }

    private static String label(YearMonth month) {
        String name = month.getMonth().getDisplayName(TextStyle.FULL_STANDALONE, ES);
        // Upper-cases the first letter of the standalone Spanish month name and appends a space
        // and the year, e.g. marzo becomes Marzo followed by the year.
        return Character.toUpperCase(name.charAt(0)) + name.substring(1) + " " + month.getYear();
    }

    private static String fullDate(LocalDate date) {
        // Spanish weekday, day, month name and year, joined by the literal de as the date header
        // shows them.
        return date.format(DateTimeFormatter.ofPattern("EEEE, d 'de' MMMM 'de' yyyy", ES));
    }

    private static long millis(LocalDate date, String time) {
        return date.atTime(LocalTime.parse(time)).atZone(MADRID).toInstant().toEpochMilli();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private List<View> cards() {
        RecyclerView list = page().getView().findViewById(R.id.list_view);
        // The list only creates child rows once measured and laid out, so it is given 1080 by 4000
        // pixels, room for the cards these tests look at.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            cards.add(list.getChildAt(i));
        }
        return cards;
    }

    private List<String> cardTitles() {
        List<String> titles = new ArrayList<>();
        for (View card : cards()) {
            titles.add(text(card, R.id.event_title));
        }
        return titles;
    }

    private View card(String title) {
        for (View card : cards()) {
            if (text(card, R.id.event_title).equals(title)) {
                return card;
            }
        }
        // Fails listing the titles that are present.
        throw new AssertionError("no card " + title + " in " + cardTitles());
    }
}
