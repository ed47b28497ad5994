/*
 * Calls the controller makes on the list screen: spinner state, the course list, a grade's detail
 * and an error message, all implemented by MoodleGradesFragment.
 */
package org.dratalia.mobile.moodle_grades.mvp.view;

import java.util.List;

import org.dratalia.mobile.moodle_grades.mvp.model.legacy.LMSCourse;
import org.dratalia.mobile.moodle_resources.model.legacy.LMSGrade;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;

public interface MoodleGradesView extends BaseView {
    void setBusy(boolean isBusy);
    void setData(List<LMSCourse> courses);
    void showDetail(LMSGrade group);
    void showError(String message);
}
