package com.dalverix.android.sap.materials.table;

/**
 * Sorts table lines by the values of one data source. Criteria apply in list order while active; a
 * prioritized criterion is moved to the front. The inactive separator only marks, in the sort dialog,
 * where the inactive criteria begin.
 */
public class SortingCriterion {

	private String dataSourceKey;
	private boolean ascending = true;
	private boolean active = true;
	private boolean prioritized;
	private int position;
	private String title;
	private boolean inactiveSeparator;

	public String getDataSourceKey() {
		return dataSourceKey;
	}

	public void setDataSourceKey(String dataSourceKey) {
		this.dataSourceKey = dataSourceKey;
	}

	public boolean isAscending() {
		return ascending;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isPrioritized() {
		return prioritized;
	}

	public void setPrioritized(boolean prioritized) {
		this.prioritized = prioritized;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isInactiveSeparator() {
		return inactiveSeparator;
	}

	public void setInactiveSeparator(boolean inactiveSeparator) {
		this.inactiveSeparator = inactiveSeparator;
	}
}
