/*
 * One data row of a table, keyed by data source key: it keeps display values, raw values, input
 * types, item fields and per-key attribute maps in separate maps, plus row flags for style,
 * details, editing, deleting and summary filtering. LineComparator reads values, raw values, input
 * types, item fields and attributes from it to sort rows. hasSameValues matches rows by raw values
 * only. getAdditionalAttributesMap writes each key's input type into that key's attribute map
 * before returning it.
 */
package com.dalverix.android.sap.materials.table;

import android.text.TextUtils;

import com.dalverix.android.sap.materials.dataservices.inputs.ItemField;
import com.dalverix.android.sap.materials.themes.SapStyle;

import java.util.HashMap;
import java.util.Set;

public class DataLine implements LineValue {

	/**
	 * Display values per data source key; getValue returns these for LineValue.
	 */
	private HashMap<String, String> valueMap = new HashMap<String, String>();
	/**
	 * Raw values per key, kept apart from the display values; hasSameValues and date sorting read
	 * these.
	 */
	private HashMap<String, String> rawValueMap = new HashMap<String, String>();
	private HashMap<String, Integer> inputTypeMap = new HashMap<String, Integer>();
	private HashMap<String, ItemField> itemFieldMap = new HashMap<String, ItemField>();

	private HashMap<String, HashMap<String, String>> additionalAttributesMap = new HashMap<String, HashMap<String, String>>();

	private SapStyle style;
	private boolean showDetails;
	private boolean allowDelete = true;
	private boolean allowEdit = true;
	private boolean filteredInSummary = false;

	public DataLine() {
	}

	@Override
	public String getValue(String dataSourceKey) {
		return this.valueMap.get(dataSourceKey);
	}

	public void addValue(String dataSourceKey, String value) {
		this.valueMap.put(dataSourceKey, value);
	}

	public HashMap<String, String> getValueMap() {
		return valueMap;
	}

	public void addRawValue(String dataSourceKey, String rawValue) {
		this.rawValueMap.put(dataSourceKey, rawValue);
	}

	public String getRawValue(String dataSourceKey) {
		return this.rawValueMap.get(dataSourceKey);
	}

	public void addInputType(String dataSourceKey, int inputType) {
		this.inputTypeMap.put(dataSourceKey, inputType);
	}

	/**
	 * A key with no recorded input type reads as 2, so this never has to return null.
	 */
	public int getInputType(String dataSourceKey) {

		Integer inputType = this.inputTypeMap.get(dataSourceKey);
		if (inputType == null) {
			return 2;
		}
		else {
			return inputType;
		}
		
	}

	public SapStyle getStyle() {
		return style;
	}

	public void setStyle(SapStyle style) {
		this.style = style;
	}

	public boolean isShowDetails() {
		return showDetails;
	}

	public void setShowDetails(boolean showDetails) {
		this.showDetails = showDetails;
	}

	public void addItemField(String dataSourceKey, ItemField field) {
		this.itemFieldMap.put(dataSourceKey, field);
	}

	public ItemField getItemField(String dataSourceKey) {
		return this.itemFieldMap.get(dataSourceKey);
	}

	public boolean isAllowDelete() {
		return allowDelete;
	}

	public void setAllowDelete(boolean allowDelete) {
		this.allowDelete = allowDelete;
	}

	public boolean isAllowEdit() {
		return allowEdit;
	}

	public void setAllowEdit(boolean allowEdit) {
		this.allowEdit = allowEdit;
	}

	public void addAdditionalAttributes(String dataSourceKey, HashMap<String, String> additionalAttributes) {
		this.additionalAttributesMap.put(dataSourceKey, additionalAttributes);
	}

	/**
	 * A key with no attributes yields a fresh empty map, so callers never get null; anything
	 * written to that map is not stored in the line.
	 */
	public HashMap<String, String> getAdditionalAttributes(String dataSourceKey) {

		HashMap<String, String> additionalAttributes = this.additionalAttributesMap.get(dataSourceKey);
		return additionalAttributes == null ? new HashMap<String, String>() : additionalAttributes;
	}

	/**
	 * Before returning, puts each key's input type as a decimal string under "InputType" in that
	 * key's attribute map, with "2" for keys that have no input type. The stored maps are changed
	 * in place, including maps the caller passed to addAdditionalAttributes, and the live outer
	 * map is returned.
	 */
	public HashMap<String, HashMap<String, String>> getAdditionalAttributesMap() {

		for (String dataSourceKey : this.additionalAttributesMap.keySet()) {
			HashMap<String, String> additionalAttributes = this.additionalAttributesMap.get(dataSourceKey);
			if (additionalAttributes != null) {
				int inputType = getInputType(dataSourceKey);
				additionalAttributes.put("InputType", String.valueOf(inputType));
			}
		}

		return additionalAttributesMap;
	}

	public boolean isFilteredInSummary() {
		return filteredInSummary;
	}

	public void setFilteredInSummary(boolean filteredInSummary) {
		this.filteredInSummary = filteredInSummary;
	}

	/**
	 * With equal map sizes the raw value maps must match exactly. Otherwise every non-empty raw
	 * value of this line must equal the other line's value for that key, and empty values here and
	 * extra keys there are ignored. Example: {a=1} against {a=1, b=2} gives true, {a=1, b=""}
	 * against {a=1} gives true, {a=3} against {a=1, b=2} gives false.
	 */
	public boolean hasSameValues(DataLine dataLine) {

		boolean result = false;

		if (this.rawValueMap.size() == dataLine.getRawValueMap().size()) {
			// simple Hash Map Comparator if keys are same
			result = rawValueMap.equals(dataLine.getRawValueMap());
		} else {
			// check if all set raw values of this line (it could be less than all values) have the same values of the given line
			Set<String> dataSourceKeys = this.rawValueMap.keySet();
			for (String dataSourceKey : dataSourceKeys) {
				String thisRawValue = this.rawValueMap.get(dataSourceKey);
				if (!TextUtils.isEmpty(thisRawValue) && !thisRawValue.equals(dataLine.getRawValue(dataSourceKey))) {
					return false;
				}
			}
			result = true;
		}

		return result;
	}

	/**
	 * Private, yet hasSameValues can call it on the other line because Java access is checked per
	 * class.
	 */
	private HashMap<String, String> getRawValueMap() {
		return this.rawValueMap;
	}
}
