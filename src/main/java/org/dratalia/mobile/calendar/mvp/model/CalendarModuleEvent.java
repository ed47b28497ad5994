/*
 * Holds one calendar event ready for display in plain fields with getters and setters. The start
 * and end setters take a boxed Long from the server data and store a missing value as 0, so the
 * getters always return a primitive. toString prints only the title, type, flags and times.
 */
package org.dratalia.mobile.calendar.mvp.model;

/**
 * An event as the calendar screen shows it, built from a {@link ServerEventCalendar}: type 1 are
 * course (LMS) events, type 2 timetable events, holidays among them. Times are epoch
 * milliseconds; 0 means none.
 */
public class CalendarModuleEvent {

    /**
     * The text fields are stored exactly as given; null stays null.
     */
    private String title;
    private String subtitle;
    private String body;
    private String group;
    private String classroom;
    private String subjectType;
    /**
     * Set by whoever builds the event; nothing here derives it from group or type.
     */
    private boolean holiday;
    private boolean fullDay;
    private int type;
    private long startTime;
    private long endTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getClassroom() {
        return classroom;
    }

    public void setClassroom(String classroom) {
        this.classroom = classroom;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public boolean isHoliday() {
        return holiday;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    public boolean isFullDay() {
        return fullDay;
    }

    public void setFullDay(boolean fullDay) {
        this.fullDay = fullDay;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The server's value may be missing: null is stored as 0.
     */
    public void setStartTime(Long startTime) {
        // Example: setStartTime(null) stores 0 and setStartTime(5000L) stores 5000; without the
        // check, unboxing a null Long would throw a NullPointerException.
        this.startTime = startTime != null ? startTime : 0;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * The server's value may be missing: null is stored as 0.
     */
    public void setEndTime(Long endTime) {
        this.endTime = endTime != null ? endTime : 0;
    }

    @Override
    public String toString() {
        // Subtitle, body, group, classroom and subject type are left out of this text.
        return "CalendarModuleEvent{" +
                "title='" + title + '\'' +
                ", type=" + type +
                ", holiday=" + holiday +
                ", fullDay=" + fullDay +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
