/*
 * Header line of a table: keeps its columns in insertion order in a list and also indexes them by
 * data source key, with a height that starts at 1.
 */
package com.dalverix.android.sap.materials.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LineTitle implements Line {

	private int height = 1;

	private List<LineColumn> lineColumns;
	private HashMap<String, LineColumn> lineColumnsByDataSourceKey;

	public LineTitle() {
		this.lineColumns = new ArrayList<LineColumn>();
		this.lineColumnsByDataSourceKey = new HashMap<String, LineColumn>();
	}

	public int getHeight() {
		return this.height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public List<LineColumn> getLineColumns() {
		return this.lineColumns;
	}

	/**
	 * Every column stays in the list, but for a repeated key the lookup keeps only the last one
	 * added.
	 */
	public void addLineColumn(LineColumn lineColumn) {
		this.lineColumns.add(lineColumn);
		this.lineColumnsByDataSourceKey.put(lineColumn.getDataSourceKey(), lineColumn);
	}

	public LineColumn getLineColumn(String dataSourceKey) {
		return this.lineColumnsByDataSourceKey.get(dataSourceKey);
	}

}
