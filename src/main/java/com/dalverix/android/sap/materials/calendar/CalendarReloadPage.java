/*
 * Holds the settings for reloading one calendar page: a backend id, a page name, and how many days
 * ahead and behind to keep cached. Every member is a plain accessor with no checks.
 */
package com.dalverix.android.sap.materials.calendar;

public class CalendarReloadPage {
	
	private String backendId;
	/**
	 * Both day counts start at 0 and accept any int, negative included.
	 */
	private int calendarPreferredCacheFutureDays;
	private int calendarPreferredCachePastDays;
	private String pageName;

	public String getBackendId() {
		return backendId;
	}

	public void setBackendId(String backendId) {
		this.backendId = backendId;
	}

	public int getCalendarPreferredCacheFutureDays() {
		return calendarPreferredCacheFutureDays;
	}

	public void setCalendarPreferredCacheFutureDays(
			int calendarPreferredCacheFutureDays) {
		this.calendarPreferredCacheFutureDays = calendarPreferredCacheFutureDays;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public int getCalendarPreferredCachePastDays() {
		return calendarPreferredCachePastDays;
	}

	public void setCalendarPreferredCachePastDays(
			int calendarPreferredCachePastDays) {
		this.calendarPreferredCachePastDays = calendarPreferredCachePastDays;
	}

}
