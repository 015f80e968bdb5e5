/*
 * Describes one column of a title line: the data source key it shows, its header label and label
 * alignment, its width, the alignment of its content, whether it can be sorted and whether its sum
 * is shown. LineTitle keeps these in order and indexes them by data source key.
 */
package com.dalverix.android.sap.materials.table;

public class LineColumn {

	private String dataSourceKey;
	private String label;
	private int labelHorizontalAlignment;
	private int width;
	private int verticalAlignment;
	private int horizontalAlignment;
	private boolean sortable;
	/**
	 * All int fields start at 0 and both flags at false; unlike DetailCell, no Gravity defaults
	 * are set.
	 */
	private boolean showSum;

	public String getDataSourceKey() {
		return this.dataSourceKey;
	}

	public void setDataSourceKey(String dataSourceKey) {
		this.dataSourceKey = dataSourceKey;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getLabelHorizontalAlignment() {
		return this.labelHorizontalAlignment;
	}

	public void setLabelHorizontalAlignment(int labelHorizontalAlignment) {
		this.labelHorizontalAlignment = labelHorizontalAlignment;
	}

	public int getWidth() {
		return this.width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getVerticalAlignment() {
		return this.verticalAlignment;
	}

	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	public int getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public boolean isSortable() {
		return this.sortable;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}
	
	public boolean isShowSum() {
		return showSum;
	}

	public void setShowSum(boolean showSum) {
		this.showSum = showSum;
	}
}
