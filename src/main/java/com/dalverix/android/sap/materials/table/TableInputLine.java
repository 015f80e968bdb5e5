package com.dalverix.android.sap.materials.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableInputLine {

	/**
	 * List of TableInputValue for this Line.
	 */
	private List<TableInputValue> tableInputValues = new ArrayList<TableInputValue>();

	private HashMap<String, TableInputValue> tableInputValueMap = new HashMap<String, TableInputValue>();

	/**
	 * Is this line deletable from the table. Only for editable / addable tables.
	 */
	private boolean allowDelete = true;

	/**
	 * Can this line be editted. Only for editable tables.
	 */
	private boolean allowEdit = true;

	public List<TableInputValue> getTableInputValues() {
		return this.tableInputValues;
	}

	/**
	 * Keeps the passed list itself and indexes each value by input name; with duplicate names the
	 * later value wins the lookup.
	 */
	public void setTableInputValues(List<TableInputValue> tableInputValues) {
		this.tableInputValues = tableInputValues;
		this.tableInputValueMap.clear();
		for (TableInputValue tableInputValue : tableInputValues) {
			this.tableInputValueMap.put(tableInputValue.getInputName(), tableInputValue);
		}
	}

	/**
	 * Null for unknown names; values added straight to the returned list are not indexed.
	 */
	public TableInputValue getTableInputValue(String inputName) {
		return this.tableInputValueMap.get(inputName);
	}

	public boolean isAllowDelete() {
		return this.allowDelete;
	}

	public void setAllowDelete(boolean allowDelete) {
		this.allowDelete = allowDelete;
	}

	public boolean isAllowEdit() {
		return this.allowEdit;
	}

	public void setAllowEdit(boolean allowEdit) {
		this.allowEdit = allowEdit;
	}

}
