/*
 * Holds the settings of a date input field and supports three kinds of comparison. retrieveCopy
 * clones every field onto a new instance after running addInputValues on it. equals and hashCode
 * cover the full state, while equalsServerData checks only the format, minuteIncrement,
 * showDayOfWeek and midnight handling. Defaults are the TDMY format, START_OF_DAY midnight
 * handling, false for all three flags, -1 for all three numeric fields and null for
 * dependingOnDateInput. A new field has to be added to retrieveCopy, equals and hashCode, or
 * copies and comparisons will ignore it.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import java.io.Serializable;

/**
 * Date field settings. equals covers the full state and hashCode all of it but allowDirectEntry,
 * while equalsServerData compares only the smaller subset listed there.
 */
public class DateInput extends Input implements Serializable
{
	public static final String SUMMARY_ATTRIBUTE_DATEFORMAT = "dateFormat";

	/**
	 * Candidate values for dateFormat; setDateFormat does not check them, so any string, null
	 * included, is stored and later compared exactly as given.
	 */
	public static final String T = "T";
	public static final String DMY = "DMY";
	public static final String MY = "MY";
	public static final String TDMY = "TDMY";
	public static final String Y = "Y";
	public static final String W = "W";

	/**
	 * Candidate values for midnightTimeHandling; like the format codes they are plain strings, and
	 * equals compares them case-sensitively.
	 */
	public static final String START_OF_DAY = "StartOfDay";
	public static final String END_OF_DAY = "EndOfDay";

	private static final long serialVersionUID = -8675419393663351227L;

	private String dateFormat = TDMY;
	private int minuteIncrement = -1;
	private boolean showDayOfWeek = false;
	private long date = -1;
	private boolean initWithCalenderDateTime = false;
	private int initWithCalendarOffsetMinutes = -1;
	private String midnightTimeHandling = START_OF_DAY;
	/**
	 * The only field without an initializer, so it starts null; equals treats two nulls as equal,
	 * and hashCode adds 0 for null.
	 */
	private String dependingOnDateInput;
	private boolean allowDirectEntry = false;

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public int getMinuteIncrement() {
		return minuteIncrement;
	}

	public void setMinuteIncrement(int minuteIncrement) {
		this.minuteIncrement = minuteIncrement;
	}

	public boolean isShowDayOfWeek() {
		return showDayOfWeek;
	}

	public void setShowDayOfWeek(boolean showDayOfWeek) {
		this.showDayOfWeek = showDayOfWeek;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean isInitWithCalenderDateTime() {
		return initWithCalenderDateTime;
	}

	public void setInitWithCalenderDateTime(boolean initWithCalenderDateTime) {
		this.initWithCalenderDateTime = initWithCalenderDateTime;
	}

	public int getInitWithCalendarOffsetMinutes() {
		return initWithCalendarOffsetMinutes;
	}

	public void setInitWithCalendarOffsetMinutes(int initWithCalendarOffsetMinutes) {
		this.initWithCalendarOffsetMinutes = initWithCalendarOffsetMinutes;
	}

	public String getMidnightTimeHandling() {
		return midnightTimeHandling;
	}

	public void setMidnightTimeHandling(String midnightTimeHandling) {
		this.midnightTimeHandling = midnightTimeHandling;
	}

	public String getDependingOnDateInput() {
		return dependingOnDateInput;
	}

	public void setDependingOnDateInput(String dependingOnDateInput) {
		this.dependingOnDateInput = dependingOnDateInput;
	}

	public boolean isAllowDirectEntry() {
		return allowDirectEntry;
	}

	public void setAllowDirectEntry(boolean allowDirectEntry) {
		this.allowDirectEntry = allowDirectEntry;
	}

	@Override
	public int getInputType() {
		return Input.INPUT_TYPE_DATE;
	}

	@Override
	public Input retrieveCopy() {
		// Builds a fresh instance and copies each field through its setter; the strings are shared
		// by reference, but since String is immutable neither object can change the other's value.
		DateInput copy = new DateInput();
		addInputValues(copy);
		copy.setDateFormat(dateFormat);
		copy.setMinuteIncrement(minuteIncrement);
		copy.setShowDayOfWeek(showDayOfWeek);
		copy.setDate(date);
		copy.setInitWithCalenderDateTime(initWithCalenderDateTime);
		copy.setInitWithCalendarOffsetMinutes(initWithCalendarOffsetMinutes);
		copy.setMidnightTimeHandling(midnightTimeHandling);
		copy.setDependingOnDateInput(dependingOnDateInput);
		copy.setAllowDirectEntry(allowDirectEntry);
		return copy;
	}

	@Override
	public boolean equalsServerData(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The base class's equals must return true before any date field is looked at.
		if (!super.equals(obj))
			return false;
		// An exact class match makes the cast below succeed and keeps subclass instances from
		// matching.
		if (getClass() != obj.getClass())
			return false;
		DateInput other = (DateInput) obj;
		// Null-safe check: two null formats match, while a null on only one side fails.
		if (dateFormat == null) {
			if (other.dateFormat != null)
				return false;
		}
		else if (!dateFormat.equals(other.dateFormat))
			return false;
		if (minuteIncrement != other.minuteIncrement)
			return false;
		if (showDayOfWeek != other.showDayOfWeek)
			return false;
		if (midnightTimeHandling == null) {
			if (other.midnightTimeHandling != null)
				return false;
		}
		else if (!midnightTimeHandling.equals(other.midnightTimeHandling))
			return false;
		// Reaching here means the four server-relevant fields agree, even if date, the
		// calendar-init fields, dependingOnDateInput or allowDirectEntry differ.
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// getClass rather than instanceof, so a subclass never equals a DateInput and the relation
		// stays symmetric.
		if ((o == null) || (getClass() != o.getClass()))
			return false;
		if (!super.equals(o))
			return false;

		DateInput dateInputs = (DateInput) o;
		// Primitives are compared before the strings; the order only changes how soon a mismatch
		// returns false, not the result.
		if (minuteIncrement != dateInputs.minuteIncrement)
			return false;
		if (showDayOfWeek != dateInputs.showDayOfWeek)
			return false;
		if (date != dateInputs.date)
			return false;
		if (initWithCalenderDateTime != dateInputs.initWithCalenderDateTime)
			return false;
		if (initWithCalendarOffsetMinutes != dateInputs.initWithCalendarOffsetMinutes)
			return false;
		if (allowDirectEntry != dateInputs.allowDirectEntry)
			return false;
		if (dateFormat != null ? !dateFormat.equals(dateInputs.dateFormat) : dateInputs.dateFormat != null)
			return false;
		if (midnightTimeHandling != null ? !midnightTimeHandling.equals(dateInputs.midnightTimeHandling)
				: dateInputs.midnightTimeHandling != null)
			return false;
		// True when both are null or both hold equal text.
		return dependingOnDateInput != null ? dependingOnDateInput.equals(dateInputs.dependingOnDateInput) : dateInputs.dependingOnDateInput == null;

	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals except allowDirectEntry, so equal inputs hash equally and
		// the stored inputsKey of a cached page keeps its value.
		int result = super.hashCode();
		result = 31 * result + (dateFormat != null ? dateFormat.hashCode() : 0);
		result = 31 * result + minuteIncrement;
		result = 31 * result + (showDayOfWeek ? 1 : 0);
		// Folds the 64-bit date into 32 bits by XORing its halves: the default -1 becomes
		// 0xFFFFFFFF00000000, whose int cast is 0, and 0x100000002 gives 3.
		result = 31 * result + (int) (date ^ (date >>> 32));
		result = 31 * result + (initWithCalenderDateTime ? 1 : 0);
		result = 31 * result + initWithCalendarOffsetMinutes;
		result = 31 * result + (midnightTimeHandling != null ? midnightTimeHandling.hashCode() : 0);
		result = 31 * result + (dependingOnDateInput != null ? dependingOnDateInput.hashCode() : 0);
		return result;
	}
}
