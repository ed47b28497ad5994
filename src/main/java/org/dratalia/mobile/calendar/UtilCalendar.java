/*
 * Builds month grids on a GridLayout and formats labels and dates for the calendar screen. The
 * month/year overload of inflateMonth works out a Monday-first offset and delegates to the
 * low-level overload, which adds weekday headers, blank filler cells and one clickable DayHolder
 * per day, keyed by day number. MonthContainer wraps one such grid and remembers its month, the
 * selected day and today's date. Its setData repaints event marks, holiday colors and today's
 * background, and changeSelectedDay moves the highlight and notifies a Callback. The remaining
 * helpers build "month.year" keys and turn module events into core CalendarEvent objects.
 */
package org.dratalia.mobile.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.GridLayout;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.text.WordUtils;
import org.dratalia.mobile.calendar.mvp.model.CalendarModuleEvent;
import org.dratalia.mobile.calendar.mvp.view.DayHolder;
import org.dratalia.mobile.sigmacore.calendar.CalendarEvent;

public class UtilCalendar {

    /**
     * Weekdays in Monday-first order; loadDayNames turns them into header labels, so the headers
     * and the offset in inflateMonth both assume weeks start on Monday.
     */
    private static final int[] DAY_FIELDS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    /**
     * Agrega al grid los nombres de los días, las celdas vacías del offset y una vista por cada día del mes
     *
     * @return vistas de los días indexadas por número de día
     */
    public static SparseArray<DayHolder> inflateMonth(@NonNull String[] days, int numDays, int offset, @NonNull GridLayout parent, @Nullable View.OnClickListener dayListener) {

        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Keys are day numbers from 1 to numDays, not 0-based indexes; numDays is only a capacity
        // hint.
        final SparseArray<DayHolder> list = new SparseArray<>(numDays);

        GridLayout.LayoutParams baseParam = new GridLayout.LayoutParams();
        // UNDEFINED lets the grid put each child in the next free cell, so add order alone sets
        // the position: the headers first, then the blanks, then the days. The weight of 1.0
        // shares the width evenly between columns.
        baseParam.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
        baseParam.setGravity(Gravity.CENTER_HORIZONTAL);


        for (String day : days) {
            TextView tv = new TextView(context);
            GridLayout.LayoutParams param = new GridLayout.LayoutParams(baseParam);
            tv.setText(day);
            tv.setLayoutParams(param);
            param = new GridLayout.LayoutParams(param);
            parent.addView(tv);
        }

        int i;
        // Blank cells push day 1 into its weekday column; an offset of 0 means the month starts on
        // Monday.
        for (i = 0; i < offset; i++) {
            View v = new FrameLayout(context);
            GridLayout.LayoutParams param = new GridLayout.LayoutParams(baseParam);
            v.setLayoutParams(param);
            parent.addView(v);
        }

        final int defaultColor = ContextCompat.getColor(context, R.color.calendar_default_day);

        for (i = 1; i <= numDays; i++) {
            GridLayout.LayoutParams param = new GridLayout.LayoutParams(baseParam);
            View v = inflater.inflate(R.layout.day, parent, false);
            //dayListener para cada día
            v.setId(i);
            v.setOnClickListener(dayListener);
            DayHolder holder = new DayHolder(v);
            // textColor holds the day's normal color, which changeSelectedDay restores when the
            // selection moves away.
            holder.textColor = defaultColor;
            v.setLayoutParams(param);
            parent.addView(v);
            holder.text.setText(String.valueOf(i));
            list.put(i, holder);
        }
        return list;
    }


    /**
     * month is 0-based as in Calendar; the grid must receive the headers, offset and days in this
     * order for the columns to line up.
     */
    public static SparseArray<DayHolder> inflateMonth(int month, int year, @NonNull GridLayout parent, @Nullable View.OnClickListener dayListener) {
        final Calendar reference = Calendar.getInstance();
        // Clearing drops the current time fields, so only the year, month and day set below count.
        reference.clear();
        reference.setFirstDayOfWeek(Calendar.MONDAY);
        reference.set(year, month, 1);

        //deberia estar entre el rango 1 y 7. 1=domingo 7=sabado
        int wDay = reference.get(Calendar.DAY_OF_WEEK);
        //i indica el offset a partir del cual debemos comenzar a poner los días del mes
        int i = (wDay == Calendar.SUNDAY) ? 6 : wDay - 2;
        // getActualMaximum gives the real length of this month, e.g. 29 for February in a leap
        // year, so leap years are handled.
        return inflateMonth(loadDayNames(), reference.getActualMaximum(Calendar.DAY_OF_MONTH), i, parent, dayListener);
    }


    @NonNull
    public static String[] loadDayNames() {
        final Calendar reference = Calendar.getInstance();
        final String[] days = new String[DAY_FIELDS.length];
        final Locale locale = Locale.getDefault();
        reference.clear();
        reference.setFirstDayOfWeek(Calendar.MONDAY);

        for (int i = 0; i < DAY_FIELDS.length; i++) {
            // On a cleared calendar only DAY_OF_WEEK changes between passes, and getDisplayName
            // reads that field.
            reference.set(Calendar.DAY_OF_WEEK, DAY_FIELDS[i]);
            days[i] = reference.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale);
        }
        return days;
    }


    /**
     * Uses the FULL date style of the default locale, so the weekday and month are spelled out and
     * no time of day is shown.
     */
    public static String toFullDate(Context context, Calendar date) {
        return DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(date.getTime());
    }

    /**
     * Obtiene la etiqueta corta para una fecha
     *
     * @param month 0 índice del mes
     * @param year  4 digitos de año
     * @return etiqueta
     */
    public static String getShortLabelFor(int month, int year) {
        return getLabelFor(month, year, Calendar.SHORT);
    }

    public static String getLongLabelFor(int month, int year) {
        return getLabelFor(month, year, Calendar.LONG);
    }

    /**
     * Day 1 is set so the month cannot roll over: without it, on the 31st, asking for a 30-day
     * month would move to the next month.
     */
    private static String getLabelFor(int month, int year, int style) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, 1);
        String mName = c.getDisplayName(Calendar.MONTH, style, Locale.getDefault());
        //pone la primera en mayúscula de luego a minúsculas
        mName = WordUtils.capitalizeFully(mName);
        return String.format(Locale.getDefault(), "%s %d", mName, year);
    }

    public static String getKey(int month, int year) {
        // Joins the 0-based month and the year with a dot, e.g. month 0 gives "0." followed by the
        // year. The controller and the server events use this same key to find a month's data.
        return month + "." + year;
    }


    /**
     * Gives the group label from buildGroupName, then a separator from resources, then the
     * classroom.
     */
    public static String buildBodyEvent(CalendarModuleEvent source, Context context){

        return UtilCalendar.buildGroupName(source, context) + context.getResources().getString(R.string.calendar_group_and_class_separator) + source.getClassroom();

    }

    /**
     * Type 1 events keep their own body; every other type puts the group label in the body. In
     * both cases the location is the classroom.
     */
    public static CalendarEvent calendarModuleEventToCalendarEvent(CalendarModuleEvent event, Context context) {
        CalendarEvent resultado = new CalendarEvent();
        resultado.setTitle(event.getTitle());
        resultado.setSubtitle(event.getSubtitle());
        //es lms
        if (event.getType() == 1) {
            resultado.setBody(event.getBody());
            resultado.setLocation(event.getClassroom());
        } else {
            //es pubhora
            //se muestra en el body el grupo y en location el aula
            resultado.setBody(buildGroupName(event, context));
            resultado.setLocation(event.getClassroom());
        }
        resultado.setStartTime(event.getStartTime());
        resultado.setEndTime(event.getEndTime());
        resultado.setFullDay(event.isFullDay());
        resultado.setType(event.getType());
        resultado.setHoliday(event.isHoliday());
        return resultado;
    }

    /**
     * Gives "<group string> <group>", and appends " (<subject type>) " when the resource flag is
     * on, trailing space included.
     */
    public static String buildGroupName(CalendarModuleEvent source, Context context) {
        StringBuilder strBuilder = new StringBuilder();
        final boolean includeSubjectType = context.getResources().getBoolean(R.bool.calendar_include_subject_type);
        strBuilder.append(context.getString(R.string.group)).append(" ").append(source.getGroup());
        if (includeSubjectType) strBuilder.append(" (").append(source.getSubjectType()).append(") ");
        return strBuilder.toString();
    }


    /**
     * Binds one inflated month grid to its state. It tracks which day is selected and which is
     * today, and maps per-day event data onto the DayHolder views.
     */
    public static class MonthContainer {
        private static final String TAG = "MonthContainer";
        private int month;
        private int year;
        private int currentSelection;
        /**
         * This is the number of day holders, i.e. the days in the month, and it is the loop bound
         * in setData.
         */
        private int mSize;
        private final int todayMonth;
        private final int todayDay;
        private final int todayYear;
        private final int selectionColor;
        private final Drawable todayBackground;
        private final Animation selectAnimation;
        private final int defaultColor;
        private final int holidayColor;
        /**
         * Only the first setData call stores the array; later calls do not replace it. Here it is
         * read only by toString.
         */
        private SparseArray<List<CalendarModuleEvent>> currentData;
        private SparseArray<DayHolder> mViews;

        /**
         * The grid is inflated at once. initialSelectedDay is only stored, and it is not
         * highlighted until initSelectedDay runs. Today's date is read once here and stays fixed
         * for the life of the container.
         */
        public MonthContainer(int initialSelectedDay, int month, int year, @NonNull GridLayout parent,
                              @Nullable View.OnClickListener dayListener) {
            final Context context = parent.getContext();
            this.mViews = inflateMonth(month, year, parent, dayListener);
            this.month = month;
            this.year = year;
            this.mSize = mViews.size();
            this.currentSelection = initialSelectedDay;

            final Calendar today = Calendar.getInstance();
            todayMonth = today.get(Calendar.MONTH);
            todayDay = today.get(Calendar.DAY_OF_MONTH);
            todayYear = today.get(Calendar.YEAR);

            selectionColor = ContextCompat.getColor(context, R.color.colorAccent);
            todayBackground = ContextCompat.getDrawable(context, R.drawable.day_circle);

            selectAnimation = AnimationUtils.loadAnimation(context, R.anim.calendar_pulse);
            defaultColor = ContextCompat.getColor(context, R.color.calendar_default_day);
            holidayColor = ContextCompat.getColor(context, R.color.calendar_holiday_day);
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }

        public String getKey() {
            return UtilCalendar.getKey(month, year);
        }

        /**
         * Both dayArray and holidays are keyed by day number. A day that is absent or has an empty
         * list gets no mark, and every day's text color is reset to its holiday or default color.
         */
        public void setData(@NonNull SparseArray<List<CalendarModuleEvent>> dayArray, @NonNull Set<Integer> holidays) {
            if (currentData == null) {
                //esto pasa la primera vez que se creo el mes
                currentData = dayArray;
            }


            for (int numDay = 1; numDay <= mSize; numDay++) {
                List<CalendarModuleEvent> current = dayArray.get(numDay);
                DayHolder dayHolder = mViews.get(numDay);
                //poner marquita abajo
                dayHolder.setMark(current != null && !current.isEmpty());
                //color de festivo si numDay esta en el set, si no el color por defecto
                dayHolder.textColor = (holidays.contains(numDay)) ? holidayColor : defaultColor;
                dayHolder.text.setTextColor(dayHolder.textColor);

                // Today's background goes only on the matching day, and only when this container
                // shows today's month and year; all other days get their background cleared.
                if (todayMonth == month && todayYear == year && todayDay == numDay) {
                    dayHolder.setDayBackground(todayBackground);
                } else {
                    dayHolder.setDayBackground(null);
                }
            }
        }

        /**
         * Highlights the stored selection again and fires the callback, as if the user had picked
         * that day.
         */
        public boolean initSelectedDay(@Nullable Callback callback) {
            return changeSelectedDay(currentSelection, month, year, callback);
        }

        //seleccionado valido, emite que se cambio
        public boolean changeSelectedDay(int day, int month, int year, @Nullable Callback callback) {
            // A day from another month or year is ignored and false is returned, with no view
            // changes and no callback.
            boolean ok = month == this.month && year == this.year;
            if (ok) {
                // old can be null when the stored selection is not a day of this month. The new
                // day must exist in mViews, because current is used without a null check.
                DayHolder old = mViews.get(currentSelection);
                currentSelection = day;
                DayHolder current = mViews.get(currentSelection);
                if (old != null) {
                    old.text.setTextColor(old.textColor);
                    //si habia un anim le saco el anim
                    old.text.clearAnimation();
                }

                current.text.setTextColor(selectionColor);
                // One Animation instance is shared by all days, so the old day's animation is
                // cleared before it starts on the new day.
                current.text.startAnimation(selectAnimation);

                if (callback != null) {
                    callback.daySelectionChanged(currentSelection, this.month, this.year);
                }
            }
            return ok;
        }

        public int getCurrentSelection() {
            return currentSelection;
        }

        @Override
        public String toString() {
            return "MonthContainer{" +
                    "month=" + month +
                    ", year=" + year +
                    ", currentSelection=" + currentSelection +
                    ", mSize=" + mSize +
                    ", currentData=" + (currentData != null ? currentData.size() : "null") +
                    '}';
        }

        /**
         * Called after a selection is applied, with the 0-based month.
         */
        public interface Callback {
            void daySelectionChanged(int day, int month, int year);
        }
    }
}
