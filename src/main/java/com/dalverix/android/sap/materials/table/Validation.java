package com.dalverix.android.sap.materials.table;

/**
 * A validation of a table input: the formula that must hold and the alert shown when it does not.
 */
public class Validation {

	private ValidationFormula validationFormula;
	private String alertTitle;
	private String alertText;

	public ValidationFormula getValidationFormula() {
		return validationFormula;
	}

	public void setValidationFormula(ValidationFormula validationFormula) {
		this.validationFormula = validationFormula;
	}

	public String getAlertTitle() {
		return alertTitle;
	}

	public void setAlertTitle(String alertTitle) {
		this.alertTitle = alertTitle;
	}

	public String getAlertText() {
		return alertText;
	}

	public void setAlertText(String alertText) {
		this.alertText = alertText;
	}
}
