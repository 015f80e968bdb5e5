package com.dalverix.android.sap.materials.table;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail grid of a table line: the number of rows, the column widths and the cells.
 */
public class Details {

	private int rows;
	private final List<Integer> columns = new ArrayList<Integer>();
	private final List<DetailCell> cells = new ArrayList<DetailCell>();

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public List<Integer> getColumns() {
		return columns;
	}

	public List<DetailCell> getCells() {
		return cells;
	}
}
