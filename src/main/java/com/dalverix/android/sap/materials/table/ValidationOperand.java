package com.dalverix.android.sap.materials.table;

/**
 * Refers to an input, a table entry column or a nested formula through three separate fields;
 * nothing here stops more than one from being set.
 */
public class ValidationOperand {

	private String inputsDataSourceKey;

	private String tableEntryDataSourceKey;

	private ValidationFormula validationFormula;

	/**
	 * DataSourceKey for the TableInput this operand is associated with.
	 */
	public String getInputsDataSourceKey() {
		return this.inputsDataSourceKey;
	}

	public void setInputsDataSourceKey(String inputsDataSourceKey) {
		this.inputsDataSourceKey = inputsDataSourceKey;
	}

	/**
	 * DataSourceKey for a column in a TableEntry this operand is associated with.
	 */
	public String getTableEntryDataSourceKey() {
		return this.tableEntryDataSourceKey;
	}

	public void setTableEntryDataSourceKey(String tableEntryDataSourceKey) {
		this.tableEntryDataSourceKey = tableEntryDataSourceKey;
	}

	public ValidationFormula getValidationFormula() {
		return this.validationFormula;
	}

	public void setValidationFormula(ValidationFormula validationFormula) {
		this.validationFormula = validationFormula;
	}

}
