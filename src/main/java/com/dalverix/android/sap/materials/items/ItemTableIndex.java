/*
 * Holds one index of an item table: its name, a hash and the names of the columns it covers, set
 * once through the constructor.
 */
package com.dalverix.android.sap.materials.items;

import java.util.List;

public class ItemTableIndex {

	private String name;
	private String indexHash;
	private List<String> columns;

	public ItemTableIndex(String name, String indexHash, List<String> columns) {
		this.name = name;
		this.indexHash = indexHash;
		this.columns = columns;
	}

	public String getName() {
		return name;
	}

	public String getIndexHash() {
		return indexHash;
	}

	public List<String> getColumns() {
		return columns;
	}

}
