package com.dalverix.android.sap.materials.items;

/**
 * A column of an item table: its field name and type.
 */
public class ItemTableColumn {

	private final String name;
	private final String type;

	public ItemTableColumn(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
