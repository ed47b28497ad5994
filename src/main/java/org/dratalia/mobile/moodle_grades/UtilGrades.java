/*
 * Removes every course with a null grade in place through the iterator and returns the same list,
 * so the caller must pass a modifiable list.
 */
package org.dratalia.mobile.moodle_grades;

import java.util.Iterator;
import java.util.List;

import org.dratalia.mobile.moodle_grades.mvp.model.legacy.LMSCourse;

public class UtilGrades {

    public static List<LMSCourse> clean(List<LMSCourse> list) {
        for (Iterator<LMSCourse> iterator = list.iterator(); iterator.hasNext(); ) {
            LMSCourse course = iterator.next();
            if (course.getGrade() == null) iterator.remove();
        }
        return list;
    }

}
