/*
 * Describes one cell in a line's detail area: the data source key it shows, its label and label
 * alignment, a style name, its position and span on a grid, the alignment of its content and
 * whether it may be sorted. DetailCellComparator orders these cells by grid column.
 */
package com.dalverix.android.sap.materials.table;

import android.view.Gravity;

public class DetailCell {

	private String dataSourceKey;
	private String label;
	/**
	 * The style is kept as a name string here, unlike DataLine and SumLine, which hold a SapStyle
	 * object.
	 */
	private String style;
	private int labelHorizontalAlignment;
	private int gridColumn;
	private int gridColumnSpan;
	private int gridRow;
	private int gridRowSpan;
	/**
	 * Content starts vertically centred and start-aligned using Android Gravity flags; label
	 * alignment, grid position and both spans start at 0 until set.
	 */
	private int verticalAlignment = Gravity.CENTER_VERTICAL;
	private int horizontalAlignment = Gravity.START;
	private boolean sortable;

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

	public int getGridColumn() {
		return this.gridColumn;
	}

	public void setGridColumn(int gridColumn) {
		this.gridColumn = gridColumn;
	}

	public int getGridColumnSpan() {
		return this.gridColumnSpan;
	}

	public void setGridColumnSpan(int gridColumnSpan) {
		this.gridColumnSpan = gridColumnSpan;
	}

	public int getGridRow() {
		return this.gridRow;
	}

	public void setGridRow(int gridRow) {
		this.gridRow = gridRow;
	}

	public int getGridRowSpan() {
		return this.gridRowSpan;
	}

	public void setGridRowSpan(int gridRowSpan) {
		this.gridRowSpan = gridRowSpan;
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

	public String getStyle() {
		return this.style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public boolean isSortable() {
		return this.sortable;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

}
