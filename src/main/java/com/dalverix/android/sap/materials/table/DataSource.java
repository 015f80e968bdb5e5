package com.dalverix.android.sap.materials.table;

/**
 * A column source of a table input, referenced by its key from the UI definition.
 */
public abstract class DataSource {

	private String dataSourceKey;

	public String getDataSourceKey() {
		return dataSourceKey;
	}

	public void setDataSourceKey(String dataSourceKey) {
		this.dataSourceKey = dataSourceKey;
	}
}
