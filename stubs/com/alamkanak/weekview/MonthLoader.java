/* Replaces MonthLoader of com.github.alamkanak:android-week-view; written for this project from its callers. */
package com.alamkanak.weekview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Asks the listener for the events of each month once and keeps them until cleared. */
public class MonthLoader {

    public interface MonthChangeListener {
        /** newMonth is 1-based (1 = January). */
        List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }

    private final MonthChangeListener listener;
    private final Map<Integer, List<WeekViewEvent>> months = new HashMap<>();

    MonthLoader(MonthChangeListener listener) {
        this.listener = listener;
    }

    /** The events the listener gave for the month of the given day. */
    List<WeekViewEvent> getEvents(Calendar day) {
        int key = day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH);
        List<WeekViewEvent> events = months.get(key);
        if (events == null) {
            events = new ArrayList<>();
            List<? extends WeekViewEvent> loaded = listener.onMonthChange(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1);
            if (loaded != null) {
                for (WeekViewEvent event : loaded) {
                    if (event.getStartTime() != null && event.getEndTime() != null) {
                        events.add(event);
                    }
                }
            }
            months.put(key, events);
        }
        return events;
    }

    void clear() {
        months.clear();
    }
}
