/*
 * Extends the week-view event with a link target, caching and link-disable flags, an icon name,
 * optional notification data and a marker for events from a local calendar. Apart from clone,
 * every member is a plain getter or setter, so each field holds whatever was last set, null
 * included.
 */
package com.dalverix.android.sap.materials.calendar;

import com.alamkanak.weekview.WeekViewEvent;

import java.util.Calendar;
import java.util.Date;

public class CalendarItem extends WeekViewEvent {
	
	private String detailLinkPageName;
	private String detailLinkPageId;
	/**
	 * Detail pages load uncached unless a caller turns this off; the other flags start false.
	 */
	private boolean loadNonCachedDetailPage = true;
	private boolean deactivateLink;
	private String iconName;
	/**
	 * Null until set, and clone copies it only when present.
	 */
	private Date notificationTime;
	private String notificationDescription;
	private boolean local;
	private String localCalendarName;

	public String getDetailLinkPageName() {
		return detailLinkPageName;
	}

	public void setDetailLinkPageName(String detailLinkPageName) {
		this.detailLinkPageName = detailLinkPageName;
	}

	public String getDetailLinkPageId() {
		return detailLinkPageId;
	}

	public void setDetailLinkPageId(String detailLinkPageId) {
		this.detailLinkPageId = detailLinkPageId;
	}

	public boolean isLoadNonCachedDetailPage() {
		return loadNonCachedDetailPage;
	}

	public void setLoadNonCachedDetailPage(boolean loadNonCachedDetailPage) {
		this.loadNonCachedDetailPage = loadNonCachedDetailPage;
	}

	public boolean isDeactivateLink() {
		return deactivateLink;
	}

	public void setDeactivateLink(boolean deactivateLink) {
		this.deactivateLink = deactivateLink;
	}
	
	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public Date getNotificationTime() {
		return notificationTime;
	}

	public void setNotificationTime(Date notificationTime) {
		this.notificationTime = notificationTime;
	}
	
	public String getNotificationDescription() {
		return notificationDescription;
	}

	public void setNotificationDescription(String notificationDescription) {
		this.notificationDescription = notificationDescription;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public String getLocalCalendarName() {
		return localCalendarName;
	}

	public void setLocalCalendarName(String localCalendarName) {
		this.localCalendarName = localCalendarName;
	}

	/**
	 * Builds a new CalendarItem field by field rather than calling super.clone, so the copy is
	 * always a plain CalendarItem, even when called on an AllDayCalendarItem. Date and Calendar
	 * values are cloned, so later changes to the copy's times leave the original untouched.
	 * Strings are shared, being immutable.
	 */
	@Override
	public Object clone() {
		CalendarItem clone = new CalendarItem();
		clone.setDetailLinkPageName(detailLinkPageName);
		clone.setDetailLinkPageId(detailLinkPageId);
		clone.setLoadNonCachedDetailPage(loadNonCachedDetailPage);
		clone.setDeactivateLink(deactivateLink);
		clone.setIconName(iconName);
		// These null checks keep clone from throwing when the notification, start or end time was
		// never set.
		if (notificationTime != null) clone.setNotificationTime((Date) notificationTime.clone());
		clone.setNotificationDescription(notificationDescription);
		clone.setName(this.getName());
		clone.setLocation(this.getLocation());
		if (this.getStartTime() != null) clone.setStartTime((Calendar) this.getStartTime().clone());
		if (this.getEndTime() != null) clone.setEndTime((Calendar) this.getEndTime().clone());
		clone.setAllDay(this.isAllDay());
		clone.setLocal(local);
		clone.setLocalCalendarName(localCalendarName);
		return clone;
	}

}
