/*
 * Models one grade item of a course as a node in a tree. Each LMSGrade holds its score, its
 * minimum and maximum bounds, a pass flag, a consulted flag and a list of child grades of the same
 * type. Every member is a plain accessor pair, so values are kept exactly as they are set.
 */
package org.dratalia.mobile.moodle_resources.model.legacy;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class LMSGrade implements Serializable {

    /**
     * Primitive booleans, so consulted and pass read false until set, unlike the nullable wrapper
     * fields below.
     */
    private boolean consulted;
    /**
     * A nullable Integer, so "no value" is a state distinct from zero.
     */
    private Integer nextLevelNoConsulted;
    private Integer courseId;
    private Integer gradeId;
    private Integer order;
    private String name;
    private Long lastModif;
    /**
     * These Double wrappers may be null, and unboxing a null into a double throws
     * NullPointerException.
     */
    private Double grade;
    private Double min;
    private Double max;

    private boolean pass;

    /**
     * Of the same type as this class, which makes the grades a tree of any depth.
     */
    private List<LMSGrade> subgrades;

    public Integer getCourseId() {
        return courseId;
    }

    public Double getGrade() {
        return grade;
    }

    public Integer getGradeId() {
        return gradeId;
    }

    public Long getLastModif() {
        return lastModif;
    }

    public Double getMax() {
        return max;
    }

    public Double getMin() {
        return min;
    }

    public String getName() {
        return name;
    }

    public Integer getNextLevelNoConsulted() {
        return nextLevelNoConsulted;
    }

    public Integer getOrder() {
        return order;
    }

    public List<LMSGrade> getSubgrades() {
        return subgrades;
    }

    public boolean isConsulted() {
        return consulted;
    }

    public boolean isPass() {
        return pass;
    }

    public void setConsulted(boolean consulted) {
        this.consulted = consulted;
    }

    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    public void setGrade(Double grade) {
        this.grade = grade;
    }

    public void setGradeId(Integer gradeId) {
        this.gradeId = gradeId;
    }

    public void setLastModif(Long lastModif) {
        this.lastModif = lastModif;
    }

    public void setMax(Double max) {
        this.max = max;
    }

    public void setMin(Double min) {
        this.min = min;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNextLevelNoConsulted(Integer nextLevelNoConsulted) {
        this.nextLevelNoConsulted = nextLevelNoConsulted;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public void setSubgrades(List<LMSGrade> subgrades) {
        this.subgrades = subgrades;
    }
}
