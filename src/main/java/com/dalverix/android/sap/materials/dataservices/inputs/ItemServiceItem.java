/*
 * Serializable item holding its id and a HashMap of fields, which starts empty so lookups work
 * before any fields are set.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An item of an item-service table with its fields by field name.
 */
public class ItemServiceItem implements Serializable {

	private static final long serialVersionUID = -4457032655218310236L;

	private String itemId;
	/**
	 * Keys are not checked against each ItemField's own fieldName, so the two can differ; a later
	 * put with the same key replaces the earlier field.
	 */
	private HashMap<String, ItemField> fieldByName = new HashMap<String, ItemField>();

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public HashMap<String, ItemField> getFieldByName() {
		return fieldByName;
	}

	public void setFieldByName(HashMap<String, ItemField> fieldByName) {
		this.fieldByName = fieldByName;
	}
}
