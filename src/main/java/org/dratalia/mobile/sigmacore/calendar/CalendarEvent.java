/*
 * Plain data holder for an event to be added to the device calendar.
 * UtilCoreCalendar.sendToCalendar reads its fields to fill an insert intent. It rejects the event
 * unless startTime is positive and, for timed events, endTime is not earlier than startTime.
 */
package org.dratalia.mobile.sigmacore.calendar;

public class CalendarEvent {

    private String title;
    private String subtitle;
    /**
     * Appended after the subtitle and a newline to form the calendar description.
     */
    private String body;
    /**
     * Milliseconds since the epoch, passed as EXTRA_EVENT_BEGIN_TIME. It must be above 0 for
     * sendToCalendar to accept the event.
     */
    private long startTime;
    /**
     * Ignored for full-day events. For timed events, a value equal to startTime gives a
     * zero-length event.
     */
    private long endTime;
    private boolean fullDay;
    private int type;
    private String location;
    private boolean holiday;

    public CalendarEvent() {
    }

    public String getBody() {
        return body;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getLocation() {
        return location;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isFullDay() {
        return fullDay;
    }

    public boolean isHoliday() {
        return holiday;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFullDay(boolean fullDay) {
        this.fullDay = fullDay;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Printed by sendToCalendar's debug warning to show which event was rejected.
     */
    @Override
    public String toString() {
        return "CalendarEvent{" +
                "title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", body='" + body + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", fullDay=" + fullDay +
                ", type=" + type +
                ", location='" + location + '\'' +
                ", holiday=" + holiday +
                '}';
    }
}
