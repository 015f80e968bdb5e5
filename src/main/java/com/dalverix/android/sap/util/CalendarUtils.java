package com.dalverix.android.sap.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import com.alamkanak.weekview.WeekViewEvent;
import com.dalverix.android.sap.materials.calendar.AllDayCalendarItem;
import com.dalverix.android.sap.materials.calendar.CalendarItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Reads the device calendars and prepares all-day events for the week view.
 */
public final class CalendarUtils {

    /**
     * The calendars chosen in the calendar settings, by id; unset means all.
     */
    private static final String PREF_ACTIVE_CALENDARS = "PREF_ACTIVE_CALENDARS";

    private static final String[] INSTANCE_PROJECTION = new String[]{
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.DISPLAY_COLOR,
            CalendarContract.Instances.CALENDAR_ID,
            CalendarContract.Instances.CALENDAR_DISPLAY_NAME
    };

    private CalendarUtils() {
    }

    /**
     * The events of the chosen device calendars between the two times, as local CalendarItems. Needs the
     * READ_CALENDAR permission.
     */
    public static List<WeekViewEvent> readCalendar(long startMillis, long endMillis, Context context) {
        List<WeekViewEvent> events = new ArrayList<>();
        Set<String> activeCalendars = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(PREF_ACTIVE_CALENDARS, null);

        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, startMillis);
        ContentUris.appendId(builder, endMillis);
        Cursor cursor = context.getContentResolver().query(builder.build(), INSTANCE_PROJECTION, null, null,
                CalendarContract.Instances.BEGIN + " ASC");
        if (cursor == null) {
            return events;
        }
        try {
            while (cursor.moveToNext()) {
                if (activeCalendars != null && !activeCalendars.contains(String.valueOf(cursor.getLong(7)))) {
                    continue;
                }
                boolean allDay = cursor.getInt(5) != 0;
                CalendarItem item = new CalendarItem();
                item.setId(cursor.getLong(0));
                item.setName(cursor.isNull(1) ? "" : cursor.getString(1));
                item.setLocation(cursor.getString(2));
                item.setStartTime(toCalendar(cursor.getLong(3), allDay));
                item.setEndTime(toCalendar(cursor.getLong(4), allDay));
                item.setAllDay(allDay);
                item.setColor(cursor.getInt(6));
                item.setLocal(true);
                item.setLocalCalendarName(cursor.getString(8));
                events.add(item);
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /**
     * Takes the all-day events out of the given list and returns one AllDayCalendarItem for each day from
     * start up to end on which at least one of them takes place.
     */
    public static List<WeekViewEvent> getAllDayEvents(Context context, List<WeekViewEvent> events, Calendar start, Calendar end) {
        List<WeekViewEvent> allDayEvents = new ArrayList<>();
        List<WeekViewEvent> allDayItems = new ArrayList<>();
        for (Iterator<WeekViewEvent> iterator = events.iterator(); iterator.hasNext(); ) {
            WeekViewEvent event = iterator.next();
            if (event.isAllDay()) {
                allDayItems.add(event);
                iterator.remove();
            }
        }
        if (allDayItems.isEmpty()) {
            return allDayEvents;
        }

        Calendar day = (Calendar) start.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        while (day.before(end)) {
            Calendar nextDay = (Calendar) day.clone();
            nextDay.add(Calendar.DAY_OF_MONTH, 1);
            ArrayList<WeekViewEvent> itemsForDay = new ArrayList<>();
            for (WeekViewEvent event : allDayItems) {
                // an event ending at midnight does not reach into the next day, one without duration still counts
                boolean startsOnDay = !event.getStartTime().before(day) && event.getStartTime().before(nextDay);
                boolean runsIntoDay = event.getStartTime().before(day) && event.getEndTime().after(day);
                if (startsOnDay || runsIntoDay) {
                    itemsForDay.add(event);
                }
            }
            if (!itemsForDay.isEmpty()) {
                allDayEvents.add(new AllDayCalendarItem(itemsForDay, (Calendar) day.clone()));
            }
            day = nextDay;
        }
        return allDayEvents;
    }

    /**
     * All-day instances are stored at UTC midnight; they are moved to midnight of the same date in the
     * device's time zone.
     */
    private static Calendar toCalendar(long millis, boolean allDay) {
        Calendar calendar = Calendar.getInstance();
        if (allDay) {
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.setTimeInMillis(millis);
            calendar.clear();
            calendar.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        } else {
            calendar.setTimeInMillis(millis);
        }
        return calendar;
    }
}
