package com.dalverix.android.sap.materials.table;

/**
 * A data source that takes its values from an input of the table line; key marks the inputs that
 * identify a line.
 */
public class InputDataSource extends DataSource {

	private String inputName;
	private boolean key;

	public String getInputName() {
		return inputName;
	}

	public void setInputName(String inputName) {
		this.inputName = inputName;
	}

	public boolean isKey() {
		return key;
	}

	public void setKey(boolean key) {
		this.key = key;
	}
}
