/*
 * Turns a SamovFilter code into a chip with a localized label, so the main screen can show the
 * active filters and map a clicked chip back to the code that removeFilter clears.
 */
package org.dratalia.mobile.samov.model;

import android.content.Context;

import com.plumillonforge.android.chipview.Chip;

import org.dratalia.mobile.samov.R;

/**
 * Pojo implementing the chip for different filter values
 */

public class FilterTag implements Chip {
    private String filterCode;
    private String viewName;

    /**
     * The label is resolved once here; an unknown code throws IllegalArgumentException, and a null
     * code throws NullPointerException from the String switch.
     */
    public FilterTag(Context context, String code) {
        this.filterCode = code;
        this.viewName = context.getString(getStringResource(code));
    }

    private int getStringResource(String code) {
        int id;
        switch (code) {
            case SamovFilter.FILTER_CODE_YEAR:
                id = R.string.samov_titulo_ano_academico;
                break;
            case SamovFilter.FILTER_CODE_FINAL:
                id = R.string.samov_incluir_definitivas;
                break;
            case SamovFilter.FILTER_CODE_NOT_PASSED:
                id = R.string.samov_incluir_no_superadas;
                break;
            case SamovFilter.FILTER_CODE_PASSED:
                id = R.string.samov_incluir_superadas;
                break;
            case SamovFilter.FILTER_CODE_PROVISIONAL:
                id = R.string.samov_incluir_provisionales;
                break;
            default:
                throw new IllegalArgumentException("invalid filter code: " + code);
        }
        return id;
    }

    public String getFilterCode() {
        return filterCode;
    }

    @Override
    public String getText() {
        return viewName;
    }

    public String getViewName() {
        return viewName;
    }

    /**
     * Does not refresh viewName, so the code and label can disagree after this call.
     */
    public void setFilterCode(String filterCode) {
        this.filterCode = filterCode;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }
}
