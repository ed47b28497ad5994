/*
 * Holds the grade list's filter and sort settings: the selected academic year, a passed or
 * not-passed choice, a provisional or final status choice, the order and direction, and the years
 * that can be chosen. It is Serializable and carries an id, and the controller loads it as a
 * stored default and writes it back. The FILTER_CODE strings name the filters that chips display
 * and removeFilter clears.
 */
package org.dratalia.mobile.samov.model;

import java.io.Serializable;
import java.util.List;

/**
 * Filter settings for the main screen.
 */
public class SamovFilter implements Serializable {
    public static final boolean ASCENDING = true;
    public static final boolean DESCENDING = false;
    public static final String FILTER_CODE_FINAL = "filter.final";
    public static final String FILTER_CODE_NOT_PASSED = "filter.not.passed";
    public static final String FILTER_CODE_PASSED = "filter.passed";
    public static final String FILTER_CODE_PROVISIONAL = "filter.provisional";
    public static final String FILTER_CODE_YEAR = "filter.academic_year";
    /**
     * Zero means no year is selected; hasRelevantOptions and removeFilter both rely on this value.
     */
    public static final int NO_ACADEMIC_YEAR = 0;
    public static final int ORDER_DATE = 0;
    public static final int ORDER_NAME = 1;
    /**
     * The PASSED and STATUS groups both use zero for "all", and ORDER_DATE and DESCENDING match
     * the field defaults, so a new instance already has the settings that reset sets.
     */
    public static final int PASSED_ALL = 0;
    public static final int PASSED_NO = 2;
    public static final int PASSED_YES = 1;
    public static final int STATUS_ALL = 0;
    public static final int STATUS_FINAL = 2;
    public static final int STATUS_PROVISIONAL = 1;
    private boolean ascending;
    /**
     * Not printed by toString; the controller fills it just before the filter view is shown.
     */
    private List<Integer> availableAcademicYears;
    private Long         id;
    private int                selectedAcademicYear;
    private int                order;
    private int                passed;
    private int                status;

    /**
     * Gets the list of all available academic years.
     */
    public List<Integer> getAvailableAcademicYears() {
        return availableAcademicYears;
    }

    public Long getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public int getPassed() {
        return passed;
    }

    public int getSelectedAcademicYear() {
        return selectedAcademicYear;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Indicates if this filter has relevant options enabled or not.
     */
    public boolean hasRelevantOptions() {
        // Order and direction are not counted, so a filter that only changes sorting returns
        // false; year 0, passed 0 and status 2 returns true.
        return (selectedAcademicYear != NO_ACADEMIC_YEAR) || (passed != PASSED_ALL) ||
               (status != STATUS_ALL);
    }

    public boolean isAscending() {
        return ascending;
    }

    /**
     * Removes the filter indicated by the filter code.
     *
     * @param filterCode code of the filter to be removed
     */
    public void removeFilter(String filterCode) {
        // Final and provisional both clear status, and passed and not passed both clear passed,
        // because each pair shares one field; an unknown code throws IllegalArgumentException, and
        // a null code throws NullPointerException.
        switch (filterCode) {
            case FILTER_CODE_YEAR:
                selectedAcademicYear = NO_ACADEMIC_YEAR;
                break;
            case FILTER_CODE_FINAL:
            case FILTER_CODE_PROVISIONAL:
                status = STATUS_ALL;
                break;
            case FILTER_CODE_NOT_PASSED:
            case FILTER_CODE_PASSED:
                passed = PASSED_ALL;
                break;
            default:
                throw new IllegalArgumentException("invalid filter code: " + filterCode);
        }
    }

    /**
     * Resets all filters.
     */
    public void reset() {
        // Unlike removeFilter, this also resets order and direction; the available years and the
        // id are left unchanged.
        selectedAcademicYear = NO_ACADEMIC_YEAR;
        status = STATUS_ALL;
        passed = PASSED_ALL;
        order = ORDER_DATE;
        ascending = DESCENDING;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * Sets the list of all available academic years.
     */
    public void setAvailableAcademicYears(List<Integer> list) {
        this.availableAcademicYears = list;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPassed(int passed) {
        this.passed = passed;
    }

    public void setSelectedAcademicYear(int selectedAcademicYear) {
        this.selectedAcademicYear = selectedAcademicYear;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "SamovFilter{" +
               "id='" + id + '\'' +
               ", selectedAcademicYear=" + selectedAcademicYear +
               ", order=" + order +
               ", ascending=" + ascending +
               ", passed=" + passed +
               ", status=" + status +
               '}';
    }
}
