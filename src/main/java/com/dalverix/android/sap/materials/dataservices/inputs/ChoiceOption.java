/*
 * Holds one selectable entry of a choice input: a key, a value, a default flag, an optional
 * ItemServiceItem and an optional display text. Equality and hashing use the key alone, so options
 * with the same key count as equal.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import android.text.TextUtils;

import java.io.Serializable;

public class ChoiceOption implements Serializable {

	private static final long serialVersionUID = 1225095407567414911L;

	private String key;
	private String value;
	private boolean defaultValue;
	private ItemServiceItem itemServiceItem;
	private String displayValue;

	public ChoiceOption() {

	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public String toString() {

		// TextUtils.isEmpty is true for null and for the empty string, so either one falls back to
		// value, which may itself be null.
		if (!TextUtils.isEmpty(displayValue)) {
			return displayValue;
		} else {
			return value;
		}
	}

	public ItemServiceItem getItemServiceItem() {
		return itemServiceItem;
	}

	public void setItemServiceItem(ItemServiceItem itemServiceItem) {
		this.itemServiceItem = itemServiceItem;
	}

	/**
	 * Format names match case-insensitively. With key "A1" and value "Bolt", TextKey gives "Bolt
	 * (A1)", KeyText gives "A1 (Bolt)" and Key gives "A1". Any other format, including null, goes
	 * by useKeys: with a non-blank key it gives "Bolt (A1)", or just "A1" if value is blank.
	 * Otherwise it gives value, or the key when value is null or empty. A null key always yields
	 * the empty string.
	 */
	public String getDisplayFormattedValue(String displayFormat, boolean useKeys) {
		String retVal = "";

		if (key == null) {
			return retVal;
		} else if ("TextKey".equalsIgnoreCase(displayFormat)) {
			retVal = value + " (" + key + ")";
		} else if ("KeyText".equalsIgnoreCase(displayFormat)) {
			retVal = key + " (" + value + ")";
		} else if ("Key".equalsIgnoreCase(displayFormat)) {
			retVal = key;
		} else if (useKeys && !"".equals(key.trim())) {
			if (value == null || "".equals(value.trim())) {
				retVal = key;
			} else {
				retVal = value + " (" + key + ")";
			}
		} else if (value == null || "".equals(value)) {
			retVal = key;
		} else {
			retVal = value;
		}

		return retVal;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChoiceOption other = (ChoiceOption) obj;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		return true;
	}

}
