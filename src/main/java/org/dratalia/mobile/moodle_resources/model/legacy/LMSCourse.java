/*
 * Carries one course from the server reply: its numeric id, full and short names, a grade and its
 * list of sections. MoodleResResponse holds a list of these courses.
 */
package org.dratalia.mobile.moodle_resources.model.legacy;

import java.util.List;

/**
 * Información de un curso de Moodle, con su calificación
 * y sus secciones.
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class LMSCourse {
    private Integer idCourse;
    private String fullName;
    private String shortName;

    // A single LMSGrade, which may itself hold a tree of subgrades.
    private LMSGrade grade;

    // The accessors hand back and store this list as it is, with no copy.
    private List<LMSSeccion> sections;

    public String getFullName() {
        return fullName;
    }

    public LMSGrade getGrade() {
        return grade;
    }

    public Integer getIdCourse() {
        return idCourse;
    }

    public List<LMSSeccion> getSections() {
        return sections;
    }

    public String getShortName() {
        return shortName;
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

    public void setSections(List<LMSSeccion> sections) {
        this.sections = sections;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
