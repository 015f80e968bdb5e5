/* Replaces WeekViewEvent of com.github.alamkanak:android-week-view, whose served release (1.2.6) lacks the all-day flag; written for this project from its callers. */
package com.alamkanak.weekview;

import java.util.Calendar;

/**
 * Unlike the library class, this stub has only the no-argument constructor and does not override
 * equals or hashCode, so two events with the same id are not equal here.
 */
public class WeekViewEvent {

    private long id;
    private String name;
    private String location;
    private Calendar startTime;
    private Calendar endTime;
    private int color;
    private boolean allDay;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    /** 0 means the view's default event colour. */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }
}
