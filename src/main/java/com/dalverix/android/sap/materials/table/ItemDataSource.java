/*
 * A data source whose value comes from a field of an item table, naming the table, the field and
 * an input name. LineComparator reads such keys from the line's ItemField map.
 */
package com.dalverix.android.sap.materials.table;

public class ItemDataSource extends DataSource {

	private String itemTable;
	private String itemTableFieldName;
	private String inputName;

	public String getItemTable() {
		return itemTable;
	}

	public void setItemTable(String itemTable) {
		this.itemTable = itemTable;
	}

	public String getItemTableFieldName() {
		return itemTableFieldName;
	}

	public void setItemTableFieldName(String itemTableFieldName) {
		this.itemTableFieldName = itemTableFieldName;
	}

	public String getInputName() {
		return inputName;
	}

	public void setInputName(String inputName) {
		this.inputName = inputName;
	}


}
