/*
 * Holds the description of one item table: its name, a hash, a change marker and the lists of its
 * columns and indexes, all set through the constructor. Only the change marker can be replaced
 * afterwards, and the getters hand back the same list objects that were passed in.
 */
package com.dalverix.android.sap.materials.items;

import java.util.List;

public class ItemTable {

	private String name;
	private String tableHash;
	private String lastChangeId;
	private List<ItemTableColumn> itemTableColumns;
	private List<ItemTableIndex> itemTableIndexes;

	public ItemTable(String name, String tableHash, String lastChangeId, List<ItemTableColumn> itemTableColumns, List<ItemTableIndex> itemTableIndexes) {
		this.name = name;
		this.tableHash = tableHash;
		this.lastChangeId = lastChangeId;
		this.itemTableColumns = itemTableColumns;
		this.itemTableIndexes = itemTableIndexes;
	}

	public String getName() {
		return name;
	}

	public String getTableHash() {
		return tableHash;
	}

	public String getLastChangeId() {
		return lastChangeId;
	}

	public void setLastChangeId(String lastChangeId) {
		this.lastChangeId = lastChangeId;
	}

	public List<ItemTableColumn> getItemTableColumns() {
		return itemTableColumns;
	}

	public List<ItemTableIndex> getItemTableIndexes() {
		return itemTableIndexes;
	}
}
