/*
 * Shows one month as a grid of days plus the event list for the selected day, for the month and
 * year passed to getInstanceFor. findViews builds the grid container from those arguments and from
 * the day saved in onSaveInstanceState. onResume and doRefresh look up the shared controller and
 * tell it which month is on screen and which day is selected. Month data and day clicks arrive as
 * sticky EventBus events, and the controller answers through setData and showEvents. The
 * subscription opened in onCreate stays until onDestroy.
 */
package org.dratalia.mobile.calendar.mvp.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.util.TimingLogger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.dratalia.mobile.calendar.R;
import org.dratalia.mobile.calendar.UtilCalendar;
import org.dratalia.mobile.calendar.mvp.controller.CalendarMainViewController;
import org.dratalia.mobile.calendar.mvp.model.CalendarModuleEvent;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;
import org.dratalia.mobile.sigmacore.viewcontroller.ControllerManager;

public class MonthFragment extends Fragment implements MonthView,
        UtilCalendar.MonthContainer.Callback, EventAdapter.EventSelectionCallback {
    private static final String
            TAG = "MonthFragment",
            ARG_YEAR = "year",
            ARG_MONTH = "month";

    private TextView dateView;
    private EventAdapter adapter;
    private RecyclerView eventList;
    private View freeLayout;
    private Bundle args;
    private Bundle savedInstanceState;
    private int dayTitleHolidayColor;
    private int dayTitleDefaultColor;
    private Animation mAnimation;
    private UtilCalendar.MonthContainer mContainer;
    private CalendarMainViewController controller;

    public MonthFragment() {
        //No-op
    }

    /**
     * The month is compared with Calendar.MONTH in findViews, so it is zero-based. Building the
     * fragment any other way leaves it without arguments, and onCreate then throws.
     */
    public static MonthFragment getInstanceFor(int month, int year) {
        MonthFragment fragment = new MonthFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_YEAR, year);
        fragment.setArguments(args);

        return fragment;
    }

    //region Life cycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments are checked before super.onCreate, so a fragment without them fails at once.
        args = getArguments();
        // Kept for findViews, which runs later from onCreateView and picks the day to select from
        // it.
        this.savedInstanceState = savedInstanceState;

        if(args == null)
            throw new IllegalArgumentException("needs configuration");

        super.onCreate(savedInstanceState);
        mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.calendar_small_pulse);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the key that findViews reads back, so a recreated page keeps its selected
        // day.
        outState.putInt("previousSelection", mContainer.getCurrentSelection());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so a destroyed page stops receiving sticky
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutResId(), container, false);
        findViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The controller is looked up again on every resume.
        controller = ControllerManager.getInstance(getContext())
                .searchStandardController(CalendarMainViewController.CONTROLLER_TAG, CalendarMainViewController.class);

        doRefresh();
    }

    /**
     * Needs mContainer, so findViews must have run first. If no controller can be found, nothing
     * is sent.
     */
    public void doRefresh() {
        if(controller == null)
            controller = ControllerManager.getInstance(getContext())
                    .searchStandardController(CalendarMainViewController.CONTROLLER_TAG,
                            CalendarMainViewController.class);

        if(controller != null) {
            controller.monthOnScreen(this, mContainer.getMonth(), mContainer.getYear());
            controller.daySelected(this, mContainer.getCurrentSelection(),
                    mContainer.getMonth(), mContainer.getYear());
        }
    }
    //endregion

    @SuppressWarnings("ConstantConditions")
    protected int getLayoutResId() { return R.layout.month_layout; }

    protected void findViews(View view) {
        TimingLogger mLogger = new TimingLogger(TAG, "findViews");

        Calendar today = Calendar.getInstance();

        int todayMonth = today.get(Calendar.MONTH),
                todayDay = today.get(Calendar.DAY_OF_MONTH),
                todayYear = today.get(Calendar.YEAR);

        int pageMonth = args.getInt(ARG_MONTH);
        int pageYear = args.getInt(ARG_YEAR);

        int previousSelection;

        if(savedInstanceState == null) {
            // On a fresh start, the page for today's month and year selects today's day, and any
            // other page selects day 1. For example, when today is the 15th, the current month
            // selects 15 and the next month selects 1.
            previousSelection =(pageMonth == todayMonth && pageYear == todayYear) ? todayDay : 1;
        } else {
            previousSelection = savedInstanceState.getInt("previousSelection", 1);
        }
        mLogger.addSplit("setup args");

        ((TextView) view.findViewById(R.id.timezone_info))
                .setText(StringUtils.capitalize(
                        UtilFormat.getServerTimeZone(view.getContext()).getDisplayName()));

        GridLayout gridLayout = view.findViewById(R.id.grid_view);
        eventList = view.findViewById(R.id.list_view);
        eventList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        freeLayout = view.findViewById(R.id.no_events_layout);
        adapter = new EventAdapter(view.getContext(), this);
        eventList.setAdapter(adapter);
        dateView = view.findViewById(R.id.date_view);

        mLogger.addSplit("find/setup views");

        // The grid takes the selection, the page's month and year, and a click listener.
        mContainer = new UtilCalendar.MonthContainer(previousSelection, pageMonth, pageYear,
                gridLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view's id is sent as the day. The sticky event reaches
                        // onDaySelectedEvent of every subscribed page.
                        EventBus.getDefault().postSticky(new CalendarMainViewController.DaySelectionEvent(v.getId(),
                                mContainer.getMonth(), mContainer.getYear()));
                    }
                });
        mLogger.addSplit("inflate month");

        dayTitleDefaultColor = ContextCompat.getColor(getContext(), R.color.default_day_title_color);
        dayTitleHolidayColor = ContextCompat.getColor(getContext(), R.color.calendar_holiday_day);
        mLogger.addSplit("set colors");

        // Both stay hidden until showEvents decides which one applies.
        eventList.setVisibility(View.INVISIBLE);
        freeLayout.setVisibility(View.INVISIBLE);
        mLogger.addSplit("set visibility");

        mLogger.dumpToLog();
    }

    @Subscribe(sticky = true)
    public void onDataAvailable(CalendarMainViewController.CalendarDataEvent event) {
        // Only the page whose container key matches the event takes the data. The event is removed
        // only then, so it stays for pages that are created later.
        if(mContainer != null && mContainer.getKey().equals(event.key)) {
            setData(event.data, event.holidays);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true)
    public void onDaySelectedEvent(CalendarMainViewController.DaySelectionEvent event) {
        // The sticky event is removed only when this page's container accepts the change.
        // Otherwise it stays for other pages.
        if(mContainer != null && mContainer.changeSelectedDay(event.day, event.month, event.year, MonthFragment.this)) {
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    public void setData(SparseArray<List<CalendarModuleEvent>> dayArray, Set<Integer> holidays) {
        Log.d(TAG, "setData: "+holidays);

        mContainer.setData(dayArray, holidays);
        // Applies the current selection again to the new data, with this fragment as the callback.
        mContainer.initSelectedDay(this);
    }

    @Override
    public void showEvents(String date, List<CalendarModuleEvent> events, boolean isDataFinal, boolean isholiday) {
        boolean hasData = events != null && !events.isEmpty();

        // The empty layout shows only when the data is final and there are no events. The list
        // shows whenever there are events. For example, null events with isDataFinal false hide
        // both, and an empty final list shows only the empty layout.
        freeLayout.setVisibility(hasData || !isDataFinal ? View.INVISIBLE : View.VISIBLE);
        eventList.setVisibility(!hasData ? View.INVISIBLE : View.VISIBLE);

        // The holiday colour is used only on final data, so a day still loading never looks like a
        // holiday.
        dateView.setTextColor((isDataFinal && isholiday) ? dayTitleHolidayColor : dayTitleDefaultColor);
        dateView.setText(date);
        adapter.setData(events);

        // Pulses the date only once the data is final.
        if(isDataFinal)
            dateView.startAnimation(mAnimation);
    }

    @Override
    public void daySelectionChanged(int newDay, int month, int year) {
        // Called by the month container. The change is forwarded only if a controller was found.
        if(controller != null)
            controller.daySelected(MonthFragment.this, newDay, month, year);
    }

    @Override
    public void itemSelected(CalendarModuleEvent selected) {
        if(controller != null)
            controller.eventSelected(selected);
    }

    @Override
    public void itemAlmostSelected(CalendarModuleEvent notFullySelected) {
        // Shows a hint only. The controller is not told.
        Toast.makeText(getContext(),
                getContext().getString(R.string.citaciones_export_hint), Toast.LENGTH_SHORT).show();
    }


}
