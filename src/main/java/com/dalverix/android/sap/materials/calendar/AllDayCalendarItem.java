/*
 * Collapses a day's week-view events into one all-day item. A single event lends most of its
 * fields, and several are summarized by a count label. The grouped events stay reachable through
 * getCalendarItemsForDay, and the start and end times are set from the given day.
 */
package com.dalverix.android.sap.materials.calendar;

import com.alamkanak.weekview.WeekViewEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AllDayCalendarItem extends CalendarItem {
	
	private List<WeekViewEvent> calendarItemsForDay  = new ArrayList<>();

	public AllDayCalendarItem(ArrayList<WeekViewEvent> calendarItemsForDay, Calendar dayAsCalendar) {
		this.calendarItemsForDay = calendarItemsForDay;
		
		// Three events, for example, give the name "+3", and an empty list falls to the else
		// branch and gives "+0".
		if (calendarItemsForDay.size() == 1) {
			// The one event must be a CalendarItem, or this cast throws ClassCastException.
			CalendarItem item = (CalendarItem) calendarItemsForDay.get(0);
			
			setDetailLinkPageName(item.getDetailLinkPageName());
			setDetailLinkPageId(item.getDetailLinkPageId());
			setLoadNonCachedDetailPage(item.isLoadNonCachedDetailPage());
			setDeactivateLink(item.isDeactivateLink());
			setIconName(item.getIconName());
			setName(item.getName());
			setLocation(item.getLocation());
			setAllDay(true);
			setLocal(item.isLocal());
			setLocalCalendarName(item.getLocalCalendarName());
			setColor(item.getColor());
		} else {
			setAllDay(true);
			setName("+" + calendarItemsForDay.size());
		}
		
		setStartTime(dayAsCalendar);
		
		// the item spans the whole day, ending one minute before midnight
		Calendar endTime = (Calendar) dayAsCalendar.clone();
		// Working on a clone keeps dayAsCalendar, already passed as the start time, from being
		// shifted; from 00:00 on one day this gives 23:59 on that same day.
		endTime.add(Calendar.DAY_OF_MONTH, 1);
		endTime.add(Calendar.MINUTE, -1);
		setEndTime(endTime);
	}

	public List<WeekViewEvent> getCalendarItemsForDay() {
		return calendarItemsForDay;
	}

}
