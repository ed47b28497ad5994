/*
 * Supplies the survey pager with one page per question plus a final finish page, asking the
 * controller for the count and for each question page. Example: 5 questions give 6 pages,
 * positions 0 to 4 are questions and position 5 is FinalizarFragment.
 */
package org.dratalia.mobile.encuestas.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class EncuestasPagerAdapter extends FragmentStatePagerAdapter {

    private EncuestaDetalleViewController controller;

    EncuestasPagerAdapter(FragmentManager fm, EncuestaDetalleViewController controller) {
        super(fm);
        this.controller = controller;
    }

    @Override
    public Fragment getItem(int position) {
        return position == controller.getPageCount() ? new FinalizarFragment() :
                controller.buildFragment(position);
    }

    @Override
    public int getCount() {
        // The extra one is the finish page; with no questions loaded the pager shows only that
        // page.
        return controller.getPageCount() + 1;
    }
}
