/*
 * Models a checkbox input: a string value, a layout choice that starts as
 * TEXT_LEFT_CHECKBOX_RIGHT, and icon URLs keyed by string with a fallback under the empty key.
 * retrieveCopy rebuilds every field into a new object that gets its own icon table. equals and
 * hashCode cover base-class state, value, icons and alignment. equalsServerData makes the same
 * checks except value, so two inputs that differ only in value still match.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class CheckboxInput extends Input implements Serializable {

	private static final long serialVersionUID = 6465670348929648272L;

	public static final String TEXT_LEFT_CHECKBOX_RIGHT = "TextLeftCheckboxRight";
	public static final String CHECKBOX_LEFT_TEXT_LEFT = "CheckboxLeftTextLeft";

	/**
	 * setValue does not restrict value to these two strings; any string or null is stored as
	 * given.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";

	private String value;
	private String uiAlignment = TEXT_LEFT_CHECKBOX_RIGHT;

	/**
	 * Holds no null keys or values: Hashtable rejects both, and addIconUrl skips null keys and
	 * turns a null URL into a removal.
	 */
	@SuppressWarnings("unchecked")
	private Hashtable<String, String> iconUrls = new Hashtable<String, String>();

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Falls back to the empty-key entry when key is null or has no mapping; if neither is present
	 * it returns null.
	 */
	public String getIconUrl(String key) {
		String iconUrl = null;
		if (key != null) {
			iconUrl = iconUrls.get(key);
		}
		if (iconUrl == null) {
			iconUrl = iconUrls.get("");
		}
		return iconUrl;
	}

	/**
	 * Returns the live table, so changes made through it alter this input's icons, its equality
	 * and its hash.
	 */
	@SuppressWarnings("unchecked")
	public Hashtable getIconUrls() {
		return iconUrls;
	}

	public void addIconUrl(String key, String url) {
		if (key != null) {
			if (url != null) {
				iconUrls.put(key, url);
			} else {
				iconUrls.remove(key);
			}
		}
	}

	public String getUiAlignment() {
		return uiAlignment;
	}

	public void setUiAlignment(String uiAlignment) {
		this.uiAlignment = uiAlignment;
	}

	@Override
	public int getInputType() {
		return Input.INPUT_TYPE_CHECKBOX;
	}

	@Override
	public Input retrieveCopy() {
		CheckboxInput copy = new CheckboxInput();
		addInputValues(copy);
		copy.setValue(value);
		// Re-adding each entry gives the copy its own table, so later icon changes on one object
		// do not reach the other.
		Enumeration<String> keys = iconUrls.keys();
		String key;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			copy.addIconUrl(key, iconUrls.get(key));
		}
		copy.setUiAlignment(uiAlignment);
		return copy;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean equalsServerData(Object obj) {
		// self check
		if (this == obj)
			return true;
		// null check
		if (obj == null)
			return false;
		// super call
		if (!super.equals(obj))
			return false;
		// type check
		if (getClass() != obj.getClass())
			return false;

		CheckboxInput other = (CheckboxInput) obj;

		// Equal sizes plus every entry here matching in other means the two tables hold identical
		// mappings; a key missing in other yields null there and fails the check.
		if (other.iconUrls.size() != iconUrls.size()) {
			return false;
		}
		Enumeration<String> keys = iconUrls.keys();
		String key;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			if (!iconUrls.get(key).equals(other.iconUrls.get(key))) {
				return false;
			}
		}

		if (uiAlignment == null) {
			if (other.uiAlignment != null)
				return false;
		} else if (!uiAlignment.equals(other.uiAlignment)) {
			return false;
		}

		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		// self check
		if (this == obj)
			return true;
		// null check
		if (obj == null)
			return false;
		// type check
		if (getClass() != obj.getClass())
			return false;
		// super call
		if (!super.equals(obj))
			return false;

		CheckboxInput other = (CheckboxInput) obj;

		if (value != null ? !value.equals(other.value) : other.value != null)
			return false;

		if (other.iconUrls.size() != iconUrls.size()) {
			return false;
		}
		Enumeration<String> keys = iconUrls.keys();
		String key;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			if (!iconUrls.get(key).equals(other.iconUrls.get(key))) {
				return false;
			}
		}

		if (uiAlignment == null) {
			if (other.uiAlignment != null)
				return false;
		} else if (!uiAlignment.equals(other.uiAlignment)) {
			return false;
		}

		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		// Hashtable.hashCode sums the entry hashes, so this term ignores iteration order, just as
		// the comparison in equals does.
		result = prime * result + ((iconUrls == null) ? 0 : iconUrls.hashCode());
		result = prime * result + ((uiAlignment == null) ? 0 : uiAlignment.hashCode());
		return result;
	}

}
