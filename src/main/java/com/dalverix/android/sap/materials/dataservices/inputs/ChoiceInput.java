/*
 * Models a choice input: an ordered list of ChoiceOption entries plus display, search, barcode,
 * item-table and radio-button settings, with defaults set in the constructor. Options go in
 * through addChoice and come back as an array from getChoices; the list itself is never handed
 * out. retrieveCopy builds a new input through the setters, sharing the option objects but filling
 * its own parent filter list. equals and hashCode cover base-class state, choice, dependingOn, the
 * search and list flags, copyInputFrom and the options. equalsServerData compares only base-class
 * state and the options.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChoiceInput extends Input implements Serializable {

	private static final long serialVersionUID = -4068604705911350053L;

	public static final String TYPE_SCROLLER_SPINNER = "scroller";
	public static final String TYPE_CONTROLLER_LIST = "controller";
	public static final String TYPE_RADIO_BUTTONS = "radiobuttons";
	public static final String TYPE_AUTO = "auto";

	public static final String SUMMARY_ATTRIBUTE_KEY = "key";
	public static final String SUMMARY_ATTRIBUTE_ITEM_TABLE_NAME = "ItemTableName";
	public static final String SUMMARY_ATTRIBUTE_ITEM_KEY_FIELD_NAME = "ItemKeyFieldName";
	public static final String SUMMARY_ATTRIBUTE_PARENT_FILTER_FORMULA = "ParentFilterFormula";
	public static final String SUMMARY_ATTRIBUTE_PARENT_FILTER_FORMULA_ITEMS = "ParentFilterFormulaItems";

	public static final String ORDERED = "ORDERED";

	// used to specify items of a choice input
	public static final String INPUT_VALUE = "InputVal";
	public static final String FIXED_VALUE = "FixVal";
	public static final String CHOICE_INPUT_FROM_ITEM_SERVICE = "ChInputIS";

	public static final String AND = "AND";
	public static final String OR = "OR";

	public static final String SEARCH_BAR_WILDCARD_FORMAT_EXACT_MATCH = "x";
	public static final String SEARCH_BAR_WILDCARD_FORMAT_STARTS_WITH = "x*";
	public static final String SEARCH_BAR_WILDCARD_FORMAT_ENDS_WITH = "*x";
	public static final String SEARCH_BAR_WILDCARD_FORMAT_CONTAINS = "*x*";
	public static final String SEARCH_BAR_WILDCARD_FORMAT_CONTAINS_ALL = "*n*";
	public static final String SEARCH_BAR_WILDCARD_FORMAT_STARTS_WITH_FIRST_THEN_STARTS_WITH_SECOND = "x* y*";
	public static final String SEARCH_BAR_WILDCARD_FORMAT_CONTAINS_FIRST_THEN_STARTS_WITH_SECOND = "*x* y*";

	public static final String RADIO_BUTTON_ORIENTATION_HORIZONTAL = "horizontal";
	public static final String RADIO_BUTTON_ORIENTATION_VERTICAL = "vertical";

	/**
	 * Order matters here: both equality methods compare options position by position.
	 */
	private ArrayList<ChoiceOption> options;
	private String dependingOn;
	private String type;
	private boolean startWithEmptyList;
	private boolean showKeys;
	private boolean showSearchBar;
	private String showSearchBarWildcardFormat;
	private boolean showIndex;

	private String itemTableName;
	private String itemKeyFieldName;
	private String itemTextFieldname;
	private String nullFilterFieldName;

	private String copyInputFrom;
	private boolean barcodeField;

	private String parentFilterFormula;
	private boolean allowDirectKeyEntry;
	private String keyNotFoundWarningTitle;
	private String keyNotFoundWarningText;
	private List<String> parentFilterFormulaItems;
	private boolean barcodeAssumeGS1;
	private String displayFormat;
	private int limitSearchResults;
	private String choice;
	private boolean radioButtonHideDefault;
	private boolean itemUseDatabase;
	private String radioButtonOrientation;

	public ChoiceInput() {
		this(-1);
	}

	public ChoiceInput(int capacity) {
		super();
		// A negative capacity, such as the -1 passed by the no-argument constructor, falls back to
		// ArrayList's default size, because new ArrayList(int) throws IllegalArgumentException for
		// negative values.
		if (capacity >= 0) {
			options = new ArrayList<ChoiceOption>(capacity);
		} else {
			options = new ArrayList<ChoiceOption>();
		}
		// These are the values a fresh input starts with: TYPE_AUTO, the CONTAINS wildcard format,
		// an empty parent filter list, horizontal radio buttons and a limitSearchResults of -1.
		type = TYPE_AUTO;
		showSearchBarWildcardFormat = SEARCH_BAR_WILDCARD_FORMAT_CONTAINS;
		parentFilterFormulaItems = new ArrayList<String>();

		radioButtonOrientation = RADIO_BUTTON_ORIENTATION_HORIZONTAL;

		limitSearchResults = -1;
	}

	/**
	 * Returns a new array on each call, so writing into it leaves the stored options unchanged; an
	 * input with no options returns an empty array, not null.
	 */
	public ChoiceOption[] getChoices() {
		return options.toArray(new ChoiceOption[0]);
	}

	/**
	 * Appends without checking for null or duplicate keys; a repeated key is stored again and
	 * appears twice in getChoices.
	 */
	public void addChoice(ChoiceOption choice) {
		options.add(choice);
	}

	public String getChoice() {
		return choice;
	}

	public void setChoice(String choice) {
		this.choice = choice;
	}

	/**
	 * Empties this input's list in place; copies made earlier by retrieveCopy have their own lists
	 * and are unaffected.
	 */
	public void removeChoices() {
		options.clear();
	}

	public String getDependingOn() {
		return dependingOn;
	}

	public void setDependingOn(String dependingOn) {
		this.dependingOn = dependingOn;
	}

	public String getType() {
		return type;
	}

	/**
	 * Accepts any string; nothing here checks it against the TYPE_ constants.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public boolean isShowKeys() {
		return showKeys;
	}

	public void setShowKeys(boolean showKeys) {
		this.showKeys = showKeys;
	}

	public boolean isShowSearchBar() {
		return showSearchBar;
	}

	public void setShowSearchBar(boolean showSearchBar) {
		this.showSearchBar = showSearchBar;
	}

	public String getShowSearchBarWildcardFormat() {
		return showSearchBarWildcardFormat;
	}

	/**
	 * Any string is stored; the SEARCH_BAR_WILDCARD_FORMAT_ constants are not enforced.
	 */
	public void setShowSearchBarWildcardFormat(String showSearchBarWildcardFormat) {
		this.showSearchBarWildcardFormat = showSearchBarWildcardFormat;
	}

	public boolean isShowIndex() {
		return showIndex;
	}

	public void setShowIndex(boolean showIndex) {
		this.showIndex = showIndex;
	}

	public boolean isStartWithEmptyList() {
		return startWithEmptyList;
	}

	public void setStartWithEmptyList(boolean startWithEmptyList) {
		this.startWithEmptyList = startWithEmptyList;
	}

	public String getCopyInputFrom() {
		return copyInputFrom;
	}

	public void setCopyInputFrom(String copyInputFrom) {
		this.copyInputFrom = copyInputFrom;
	}

	public boolean isRadioButtonHideDefault() {
		return radioButtonHideDefault;
	}

	public void setRadioButtonHideDefault(boolean radioButtonHideDefault) {
		this.radioButtonHideDefault = radioButtonHideDefault;
	}

	public boolean isItemUseDatabase() { return itemUseDatabase; }

	public void setItemUseDatabase(boolean itemUseDatabase) { this.itemUseDatabase = itemUseDatabase; }

	@Override
	public int getInputType() {
		return Input.INPUT_TYPE_CHOICE;
	}

	@Override
	public Input retrieveCopy() {
		// The copy starts from the no-argument constructor's defaults, and each of them is then
		// overwritten; addInputValues from the base class is applied before the subclass fields
		// are set.
		ChoiceInput copy = new ChoiceInput();
		addInputValues(copy);
		copy.setChoice(choice);
		copy.setDependingOn(dependingOn);
		copy.setType(type);
		copy.setShowKeys(showKeys);
		copy.setShowSearchBar(showSearchBar);
		copy.setShowSearchBarWildcardFormat(showSearchBarWildcardFormat);
		copy.setShowIndex(showIndex);
		copy.setStartWithEmptyList(startWithEmptyList);
		copy.setCopyInputFrom(copyInputFrom);

		copy.setItemTableName(itemTableName);
		copy.setItemKeyFieldName(itemKeyFieldName);
		copy.setItemTextFieldname(itemTextFieldname);
		copy.setNullFilterFieldName(nullFilterFieldName);
		copy.setParentFilterFormula(parentFilterFormula);

		copy.setBarcodeField(barcodeField);
		copy.setAllowDirectKeyEntry(allowDirectKeyEntry);
		copy.setKeyNotFoundWarningTitle(keyNotFoundWarningTitle);
		copy.setKeyNotFoundWarningText(keyNotFoundWarningText);
		copy.setBarcodeAssumeGS1(barcodeAssumeGS1);
		copy.setDisplayFormat(displayFormat);

		// Adds the same ChoiceOption instances rather than clones, so a setter called on an option
		// through either input changes what both inputs hold.
		for (int i = 0; i < options.size(); i++) {
			copy.addChoice(options.get(i));
		}

		// Adds into the list the copy's constructor created, so the two inputs end up with
		// separate lists that hold the same strings.
		copy.getParentFilterFormulaItems().addAll(parentFilterFormulaItems);
		copy.setRadioButtonOrientation(radioButtonOrientation);
		copy.setRadioButtonHideDefault(radioButtonHideDefault);
		copy.setItemUseDatabase(itemUseDatabase);

		copy.setLimitSearchResults(limitSearchResults);

		return copy;
	}

	public String getKeyNotFoundWarningText() {
		return keyNotFoundWarningText;
	}

	public void setKeyNotFoundWarningText(String keyNotFoundWaringText) {
		this.keyNotFoundWarningText = keyNotFoundWaringText;
	}

	public String getItemTableName() {
		return itemTableName;
	}

	public void setItemTableName(String itemTableName) {
		this.itemTableName = itemTableName;
	}

	public String getItemKeyFieldName() {
		return itemKeyFieldName;
	}

	public void setItemKeyFieldName(String itemKeyFieldname) {
		this.itemKeyFieldName = itemKeyFieldname;
	}

	public String getItemTextFieldname() {
		return itemTextFieldname;
	}

	public void setItemTextFieldname(String itemTextFieldname) {
		this.itemTextFieldname = itemTextFieldname;
	}

	public String getNullFilterFieldName() {
		return nullFilterFieldName;
	}

	public void setNullFilterFieldName(String nullFilterFieldName) {
		this.nullFilterFieldName = nullFilterFieldName;
	}

	public String getParentFilterFormula() {
		return parentFilterFormula;
	}

	public void setParentFilterFormula(String parentFilterFormula) {
		this.parentFilterFormula = parentFilterFormula;
	}

	public boolean isBarcodeField() {
		return barcodeField;
	}

	public void setBarcodeField(boolean barcodeField) {
		this.barcodeField = barcodeField;
	}

	public boolean isAllowDirectKeyEntry() {
		return allowDirectKeyEntry;
	}

	public void setAllowDirectKeyEntry(boolean allowDirectKeyEntry) {
		this.allowDirectKeyEntry = allowDirectKeyEntry;
	}

	public String getDisplayFormat() {
		return displayFormat;
	}

	public void setDisplayFormat(String displayFormat) {
		this.displayFormat = displayFormat;
	}

	public String getKeyNotFoundWarningTitle() {
		return keyNotFoundWarningTitle;
	}

	public void setKeyNotFoundWarningTitle(String keyNotFoundWarningTitle) {
		this.keyNotFoundWarningTitle = keyNotFoundWarningTitle;
	}

	/**
	 * Returns the live list, not a copy; retrieveCopy relies on this to fill the copy's list with
	 * addAll.
	 */
	public List<String> getParentFilterFormulaItems() {
		return parentFilterFormulaItems;
	}

	/**
	 * Stores the given reference as is, so the caller and this input share one list afterwards;
	 * null is accepted.
	 */
	public void setParentFilterFormulaItems(List<String> parentFilterFormulaItems) {
		this.parentFilterFormulaItems = parentFilterFormulaItems;
	}

	public boolean isBarcodeAssumeGS1() {
		return barcodeAssumeGS1;
	}

	public void setBarcodeAssumeGS1(boolean barcodeAssumeGS1) {
		this.barcodeAssumeGS1 = barcodeAssumeGS1;
	}

	public String getRadioButtonOrientation() {
		return radioButtonOrientation;
	}

	public void setRadioButtonOrientation(String radioButtonOrientation) {
		this.radioButtonOrientation = radioButtonOrientation;
	}

	public int getLimitSearchResults() {
		return limitSearchResults;
	}

	/**
	 * Stored without checks; the constructor starts it at -1, and retrieveCopy carries the value
	 * over unchanged.
	 */
	public void setLimitSearchResults(int limitSearchResults) {
		this.limitSearchResults = limitSearchResults;
	}

	/**
	 * Compares base-class state and then the options in order, ignoring choice, dependingOn and
	 * every other setting; super.equals runs before the class check, so the base comparison
	 * happens first even for an object of another class.
	 */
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

		ChoiceInput other = (ChoiceInput) obj;

		if (options == null) {
			if (other.options != null) {
				return false;
			}
		} else if (options.size() != other.options.size()) {
			return false;
		} else {
			for (int i = 0; i < options.size(); i++) {
				if (!options.get(i).equals(other.options.get(i))) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Mixes the same fields that equals compares, multiplying by 31 before each addition, so equal
	 * inputs hash alike. Booleans add 1231 for true and 1237 for false, as Boolean.hashCode does,
	 * and options.hashCode follows ChoiceOption.hashCode, which depends on key alone.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((choice == null) ? 0 : choice.hashCode());
		result = prime * result + ((dependingOn == null) ? 0 : dependingOn.hashCode());
		result = prime * result + (showKeys ? 1231 : 1237);
		result = prime * result + (showSearchBar ? 1231 : 1237);
		result = prime * result + ((showSearchBarWildcardFormat == null) ? 0 : showSearchBarWildcardFormat.hashCode());
		result = prime * result + (showIndex ? 1231 : 1237);
		result = prime * result + (startWithEmptyList ? 1231 : 1237);
		result = prime * result + ((copyInputFrom == null) ? 0 : copyInputFrom.hashCode());
		result = prime * result + ((options == null) ? 0 : options.hashCode());
		return result;
	}

	/**
	 * Compares, in order, base-class state, choice, dependingOn, the four boolean display flags,
	 * the wildcard format, copyInputFrom and the options list. Fields such as type, the item table
	 * names, the barcode settings and limitSearchResults are not compared, so inputs that differ
	 * only there are equal.
	 */
	@Override
	public boolean equals(Object obj) {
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

		ChoiceInput other = (ChoiceInput) obj;

		if (choice == null) {
			if (other.choice != null)
				return false;
		} else if (!choice.equals(other.choice))
			return false;

		if (dependingOn == null) {
			if (other.dependingOn != null)
				return false;
		} else if (!dependingOn.equals(other.dependingOn))
			return false;

		if (showKeys != other.showKeys) {
			return false;
		}

		if (showSearchBar != other.showSearchBar) {
			return false;
		}

		if (showSearchBarWildcardFormat == null) {
			if (other.showSearchBarWildcardFormat != null)
				return false;
		} else if (!showSearchBarWildcardFormat.equals(other.showSearchBarWildcardFormat))
			return false;

		if (showIndex != other.showIndex) {
			return false;
		}

		if (startWithEmptyList != other.startWithEmptyList) {
			return false;
		}

		if (copyInputFrom == null) {
			if (other.copyInputFrom != null)
				return false;
		} else if (!copyInputFrom.equals(other.copyInputFrom))
			return false;

		if (options == null) {
			if (other.options != null) {
				return false;
			}
		} else if (!options.equals(other.options)) {
			return false;
		}

		return true;
	}

}
