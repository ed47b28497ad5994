/*
 * Plain holder for one course: its full and short names, numeric id and the grade that
 * CourseAdapter shows as the course's row. That grade's subgrades are what the detail screen
 * lists.
 */
package org.dratalia.mobile.moodle_grades.mvp.model.legacy;

import org.dratalia.mobile.moodle_resources.model.legacy.LMSGrade;

public class LMSCourse {
    private String fullName;
    /**
     * The course's overall grade; if it has subgrades, the row becomes tappable.
     */
    private LMSGrade grade;
    private Integer idCourse;
    private String shortName;

    public String getFullName() {
        return this.fullName;
    }

    public LMSGrade getGrade() {
        return this.grade;
    }

    public Integer getIdCourse() {
        return this.idCourse;
    }

    public String getShortName() {
        return this.shortName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setGrade(LMSGrade grade) {
        this.grade = grade;
    }

    public void setIdCourse(Integer idCourse) {
        this.idCourse = idCourse;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
