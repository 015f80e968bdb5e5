package com.dalverix.android.sap.materials.dataservices;

import java.io.Serializable;

/**
 * A named condition of a formula: compares the current value of one input with a value using an operator
 * such as "=", "!=", "<", "CP" or "IN".
 */
public class DataServiceCondition implements Serializable {

	private static final long serialVersionUID = -2318412797736640135L;

	private String name;
	private String operator;
	private String inputName;
	private String inputValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getInputName() {
		return inputName;
	}

	public void setInputName(String inputName) {
		this.inputName = inputName;
	}

	public String getInputValue() {
		return inputValue;
	}

	public void setInputValue(String inputValue) {
		this.inputValue = inputValue;
	}
}
