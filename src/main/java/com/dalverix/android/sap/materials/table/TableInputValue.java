package com.dalverix.android.sap.materials.table;

/**
 * The value of one input in a table line, with the text shown for a choice.
 */
public class TableInputValue {

	private String boxName;
	private String inputName;
	private String value;
	private String choiceText;

	public String getBoxName() {
		return boxName;
	}

	public void setBoxName(String boxName) {
		this.boxName = boxName;
	}

	public String getInputName() {
		return inputName;
	}

	public void setInputName(String inputName) {
		this.inputName = inputName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getChoiceText() {
		return choiceText;
	}

	public void setChoiceText(String choiceText) {
		this.choiceText = choiceText;
	}
}
