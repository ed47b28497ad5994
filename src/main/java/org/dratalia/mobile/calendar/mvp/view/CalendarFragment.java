/*
 * Hosts the calendar screen: a ViewPager of month pages, an options menu for jumping to a listed
 * month or to today, and an action bar subtitle naming the month in view. findViews builds the
 * pager adapter and takes its list of {month, year} pairs, and onCreateOptionsMenu turns that list
 * into submenu items whose ids are list indices. Selecting a page sets the subtitle and refreshes
 * the visible MonthFragment. Menu navigation moves the pager and posts a sticky day selection on
 * the default EventBus. The subtitle is kept in lastTitle, so it can be reapplied once an action
 * bar exists and restored after recreation.
 */
package org.dratalia.mobile.calendar.mvp.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.dratalia.mobile.calendar.R;
import org.dratalia.mobile.calendar.UtilCalendar;
import org.dratalia.mobile.calendar.mvp.controller.CalendarMainViewController;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;
import org.dratalia.mobile.sigmacore.viewcontroller.ControlledFragment;
import org.dratalia.mobile.sigmacore.viewcontroller.ViewController;

public class CalendarFragment extends ControlledFragment<CalendarMainView,
        CalendarMainViewController> implements CalendarMainView, ViewPager.OnPageChangeListener {
    private static final String TAG = "CalendarFragment";

    private int month, year, day;

    private SubMenu subMenu;

    private List<int[]> mDates;

    private MonthPagerAdapter adapter;

    private ViewPager viewpager;

    private String serverTimeZone;

    private String lastTitle;

    private Bundle savedState;

    private ActionBar mActionBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Today's day, month and year are captured once here and reused for the " *" menu mark and
        // the go-to-today action, so they do not change if the fragment lives past midnight.
        Calendar today = Calendar.getInstance();
        month = today.get(Calendar.MONTH);
        year = today.get(Calendar.YEAR);
        day = today.get(Calendar.DATE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_calendar, menu);
        int i = 0, len = mDates.size();
        // The submenu's id is len + 1, above every month item id 0..len-1, so
        // onOptionsItemSelected can tell them apart. mDates must already be filled by findViews.
        subMenu = menu.addSubMenu(Menu.NONE, len + 1, 1000, R.string.calendar_submenu_name);
        subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        subMenu.getItem().setIcon(R.drawable.ic_list_white_24dp);
        for (; i < len; i++) {
            int[] mDate = mDates.get(i);
            String mLabel = UtilCalendar.getShortLabelFor(mDate[0], mDate[1]);
            if (mDate[0] == month && mDate[1] == year) {
                mLabel += " *";
            }
            // Each month item's id is its index in mDates, the value onOptionsItemSelected looks
            // up again, and order i + 1000 keeps the items in list order.
            subMenu.add(Menu.NONE, i, i + 1000, mLabel);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        int id = menuItem.getItemId();
        // Selecting the submenu header only opens the submenu, so it is consumed without
        // navigating.
        if (id == subMenu.getItem().getItemId()) {
            handled = true;
        } else if (id == R.id.opt_go_today) {
            navigateTo(day, month, year);
            handled = true;
        } else if (id >= 0 && id < adapter.getCount()) {
            int[] date = mDates.get(id);
            navigateTo(1, date[0], date[1]);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    void navigateTo(int day, int month, int year) {
        viewpager.setCurrentItem(adapter.pageForDate(month, year), true);
        // The event is posted sticky, so a subscriber that registers after this call still
        // receives the last selection.
        EventBus.getDefault().postSticky(new CalendarMainViewController
                .DaySelectionEvent(day, month, year));
    }

    @Override
    protected Class<? extends BaseViewController<CalendarMainView>> getControllerClass() {
        return CalendarMainViewController.class;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.calendar_main;
    }

    @Override
    protected void findViews(View view) {
        serverTimeZone = UtilFormat.getServerTimeZone(view.getContext()).getDisplayName();
        viewpager = view.findViewById(R.id.vpager);
        // The adapter is built with 12 and supplies {month, year} pairs: index 0 holds the month
        // and index 1 the year.
        adapter = new MonthPagerAdapter(12, getChildFragmentManager());

        mDates = adapter.getAvailableDates();
        viewpager.setAdapter(adapter);
        // An offscreen limit of 1 keeps the pages on each side of the current one alive, so
        // several MonthFragments can be attached at once; updateCurrent uses the visible hint to
        // pick one.
        viewpager.setOffscreenPageLimit(1);
        viewpager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewpager.addOnPageChangeListener(this);
        // Page 1 is selected only when no saved state was recorded; otherwise the pager keeps the
        // page it restored itself.
        if (savedState == null) {
            viewpager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the subtitle is saved; savedInstanceStateAvailable reads it back under the same
        // key.
        outState.putString("last_title", lastTitle);
    }

    @Override
    protected void savedInstanceStateAvailable(Bundle savedInstanceState) {
        savedState = savedInstanceState;
        // A subtitle already set by a page selection wins over the saved one.
        if (lastTitle == null) {
            setSubtitle(savedInstanceState.getString("last_title"));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AppCompatActivity) {
            mActionBar = ((AppCompatActivity) context).getSupportActionBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries getting the action bar when onAttach could not, then reapplies the subtitle that
        // setSubtitle stored in the meantime.
        if (mActionBar == null && getActivity() instanceof AppCompatActivity) {
            mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (lastTitle != null) {
                setSubtitle(lastTitle);
            }
        }
    }

    @Override
    public String getControllerTag() {
        return CalendarMainViewController.CONTROLLER_TAG;
    }

    public void setSubtitle(String text) {
        // The text is kept even when no action bar is available, so onResume can apply it later.
        lastTitle = text;


        if (mActionBar != null) {
            mActionBar.setSubtitle(text);
        }
    }

    @Override
    public ViewController<CalendarMainView> getControllerInstance(Context context) {
        return new CalendarMainViewController(context);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // getDateForPosition returns {month, year}; the subtitle follows the page, and then the
        // newly visible month is refreshed.
        int[] date = adapter.getDateForPosition(position);
        setSubtitle(UtilCalendar.getLongLabelFor(date[0], date[1]));
        updateCurrent();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void updateCurrent() {
        // Refreshes the visible month: the pager marks its page as the one the user sees, while
        // the pager id would name whichever page was added last.
        for (Fragment current : getChildFragmentManager().getFragments()) {
            if (current instanceof MonthFragment && current.getUserVisibleHint()) {
                ((MonthFragment) current).doRefresh();
            }
        }
    }
}
