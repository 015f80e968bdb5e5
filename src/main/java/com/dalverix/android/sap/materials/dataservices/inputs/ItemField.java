/*
 * Serializable bean of three strings with one getter and setter each; type and value are kept as
 * text and not checked against each other.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import java.io.Serializable;

/**
 * One field of an item-service item: its name, type and value.
 */
public class ItemField implements Serializable {

	/**
	 * Fixed id, so Java serialization does not derive one from the class shape.
	 */
	private static final long serialVersionUID = 7310917496407521783L;

	private String fieldName;
	private String type;
	private String value;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
