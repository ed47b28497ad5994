package org.dratalia.mobile.calendar.mvp.model;

/**
 * One event of a day as the server sends it. Type 1 is a course (LMS) event, with the course's
 * name; type 2 a timetable (PUBHORA) event, with group, classroom and subject type, where group
 * "-1" marks a holiday. A missing or 0 start time means a full-day event.
 */
public class ServerEventCalendar {

    private int type;
    private String title;
    private String subtitle;
    private String LMSCourseName;
    private String PUBHORAGrupo;
    private String PUBHORAAula;
    private String PUBHORATipo;
    /**
     * Boxed, so an absent time stays null instead of reading as 0.
     */
    private Long timeStart;
    private Long timeFinish;
    /**
     * The only field with a setter, so the flag can be set after parsing. A missing or 0 start
     * also counts as a full day.
     */
    private boolean fullDayEvent;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLMSCourseName() {
        return LMSCourseName;
    }

    public String getPUBHORAGrupo() {
        return PUBHORAGrupo;
    }

    public String getPUBHORAAula() {
        return PUBHORAAula;
    }

    public String getPUBHORATipo() {
        return PUBHORATipo;
    }

    /**
     * Epoch milliseconds, or null.
     */
    public Long getTimeStart() {
        return timeStart;
    }

    /**
     * Epoch milliseconds, or null.
     */
    public Long getTimeFinish() {
        return timeFinish;
    }

    public boolean isFullDayEvent() {
        return fullDayEvent;
    }

    public void setFullDayEvent(boolean fullDayEvent) {
        this.fullDayEvent = fullDayEvent;
    }
}
