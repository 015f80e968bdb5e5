/*
 * Holds a table's display setup: a line title, details, sorting criteria and a flag saying whether
 * any column shows a sum. Sorting criteria are kept both as an ordered list and as a map keyed by
 * data source key, and every setter or adder updates both so lookups match the list.
 */
package com.dalverix.android.sap.materials.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UiDefinition {

	private LineTitle lineTitle;

	private Details details;

	private List<SortingCriterion> sortingCriteria = new ArrayList<SortingCriterion>();

	private HashMap<String, SortingCriterion> sortingCriteriaMap = new HashMap<String, SortingCriterion>();

	private boolean showSum;

	public LineTitle getLineTitle() {
		return this.lineTitle;
	}

	/**
	 * Scans the title's columns and sets showSum at the first one with a sum; the flag is only
	 * ever set to true here. A null title throws NullPointerException.
	 */
	public void setLineTitle(LineTitle lineTitle) {
		this.lineTitle = lineTitle;
		for (LineColumn lineColumn : lineTitle.getLineColumns()) {
			if (lineColumn.isShowSum()) {
				this.showSum = true;
				break;
			}
		}
	}

	public Details getDetails() {
		return this.details;
	}

	public void setDetails(Details details) {
		this.details = details;
	}

	public List<SortingCriterion> getSortingCriteria() {
		return this.sortingCriteria;
	}

	/**
	 * The given list becomes the field itself, so addSortingCriterion later appends to the
	 * caller's list; criteria sharing a key leave the later one in the map and both in the list.
	 */
	public void setSortingCriteria(List<SortingCriterion> sortingCriteria) {
		this.sortingCriteria = sortingCriteria;
		this.sortingCriteriaMap.clear();
		for (SortingCriterion sortingCriterion : sortingCriteria) {
			this.sortingCriteriaMap.put(sortingCriterion.getDataSourceKey(), sortingCriterion);
		}
	}

	public SortingCriterion getSortingCriteria(String id) {
		return this.sortingCriteriaMap.get(id);
	}

	public void addSortingCriterion(SortingCriterion sortingCriterion) {
		this.sortingCriteria.add(sortingCriterion);
		this.sortingCriteriaMap.put(sortingCriterion.getDataSourceKey(), sortingCriterion);
	}

	public boolean isShowSum() {
		return this.showSum;
	}

	/**
	 * Returns false when there is no title or no column of that name.
	 */
	public boolean isShowSum(String columnName) {
		return lineTitle != null && lineTitle.getLineColumn(columnName) != null && lineTitle.getLineColumn(columnName).isShowSum();
	}

}
