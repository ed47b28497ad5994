/*
 * Server answer for the grades call: the shared response type plus a list of courses.
 */
package org.dratalia.mobile.moodle_grades.mvp.model.legacy;

import java.util.List;

import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

public class CoursesResponse extends SigdroidResponse {

    /**
     * May be null; the view controller then uses an empty list, meaning a user with no courses.
     */
    private List<LMSCourse> courses;

    public CoursesResponse() {
    }

    public List<LMSCourse> getCourses() {
        return courses;
    }

    public void setCourses(List<LMSCourse> courses) {
        this.courses = courses;
    }
}
