/*
 * Supplies twelve month pages to a pager, starting one month before the current month. Each page
 * is a MonthFragment for the month and year worked out from its position. pageForDate maps a date
 * back to its page, and getAvailableDates lists the date of every page.
 */
package org.dratalia.mobile.calendar.mvp.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class MonthPagerAdapter extends FragmentStatePagerAdapter {
    private final int startMonth, startYear, totalMonths = 12;

    MonthPagerAdapter(int size, FragmentManager fm) {
        super(fm);

        Calendar calendar = Calendar.getInstance();

        // Calendar.add then steps back exactly one month, so January gives start month 11 of the
        // previous year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);

        startMonth = calendar.get(Calendar.MONTH);
        startYear = calendar.get(Calendar.YEAR);
    }

    @SuppressWarnings("SameParameterValue")
    int pageForDate(int month, int year) {
        int mMonth = startMonth;
        int mYear = startYear;

        for(int i = 0; i < totalMonths; i++) {
            if(mMonth == month && mYear == year)
                return i;

            if(++mMonth > 11) {
                mMonth = 0;
                mYear++;
            }
        }

        return 1;
    }

    @Override
    public int getCount() {
        return totalMonths;
    }


    @Override
    public Fragment getItem(int position) {
        int[] date = getDateForPosition(position);

        return MonthFragment.getInstanceFor(date[0], date[1]);
    }

    List<int[]> getAvailableDates() {
        List<int[]> mDates = new ArrayList<>(totalMonths);

        for(int i = 0; i < totalMonths; i++)
            mDates.add(getDateForPosition(i));

        return mDates;
    }

    /**
     * Positions stay below 12 and startMonth is at most 11, so the year can roll over only once.
     * For example, start 11 with position 3 gives 14, which becomes month 2 of the next year.
     */
    int[] getDateForPosition(int position) {
        int month = startMonth + position;
        int year = startYear;

        if(month / 12 > 0) {
            month = month % 12;
            year++;
        }

        return new int[] {month, year};
    }
}
