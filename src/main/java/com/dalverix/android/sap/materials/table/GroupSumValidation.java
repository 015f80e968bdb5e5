/*
 * Holds the settings of a grouped-sum check: the keys to group by, the key to sum, a comparison
 * value and operator, a value type, and the title and text of an alert. Nothing here evaluates the
 * check; the class stores the settings and turns the operator code into a symbol.
 */
package com.dalverix.android.sap.materials.table;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class GroupSumValidation {

	/**
	 * With SOURCE retention these annotations only let lint flag setter arguments outside the
	 * listed constants; they are gone at run time, so any int can still be stored.
	 */
	@IntDef(flag = false, value = { NUMBER, TIME })
	@Retention(RetentionPolicy.SOURCE)
	public @interface Type {
	}

	private static final String TYPE_NUMBER = "number";
	public static final int NUMBER = 0;
	private static final String TYPE_TIME = "time";
	public static final int TIME = 1;

	/**
	 * Operator codes 0 to 5, turned into symbols by getValidationOperatorString.
	 */
	public static final int EQUALS = 0;
	public static final int NOT_EQUALS = 1;
	public static final int LESS = 2;
	public static final int LESS_EQUALS = 3;
	public static final int GREATER_EQUALS = 4;
	public static final int GREATER = 5;

	@IntDef(flag = false, value = { EQUALS, NOT_EQUALS, LESS, LESS_EQUALS, GREATER_EQUALS, GREATER })
	@Retention(RetentionPolicy.SOURCE)
	public @interface Operator {
	}

	private String alertTitle;
	private String alertText;
	private List<String> groupByDataSourceKeys;
	private String sumDataSourceKey;
	private int type;
	private String value;
	private int validationOperator;

	public String getAlertTitle() {
		return this.alertTitle;
	}

	public void setAlertTitle(String alertTitle) {
		this.alertTitle = alertTitle;
	}

	public String getAlertText() {
		return this.alertText;
	}

	public void setAlertText(String alertText) {
		this.alertText = alertText;
	}

	public List<String> getGroupByDataSourceKeys() {
		return this.groupByDataSourceKeys;
	}

	public void setGroupByDataSourceKeys(List<String> groupByDataSourceKeys) {
		this.groupByDataSourceKeys = groupByDataSourceKeys;
	}

	public String getSumDataSourceKey() {
		return this.sumDataSourceKey;
	}

	public void setSumDataSourceKey(String sumDataSourceKey) {
		this.sumDataSourceKey = sumDataSourceKey;
	}

	public int getType() {
		return this.type;
	}

	public void setType(@Type int type) {
		this.type = type;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getValidationOperator() {
		return this.validationOperator;
	}

	public void setValidationOperator(@Operator int validationOperator) {
		this.validationOperator = validationOperator;
	}

	/**
	 * Maps the operator code to its symbol, using "<>" for not equal; a code outside 0 to 5 gives
	 * an empty string. Example: LESS_EQUALS (3) gives "<=". Because the field starts at 0, an
	 * operator never set reads as "=".
	 */
	public String getValidationOperatorString() {

		String operatorString = "";

		switch (this.validationOperator) {

		case EQUALS:
			operatorString = "=";
			break;

		case NOT_EQUALS:
			operatorString = "<>";
			break;

		case LESS:
			operatorString = "<";
			break;

		case LESS_EQUALS:
			operatorString = "<=";
			break;

		case GREATER_EQUALS:
			operatorString = ">=";
			break;

		case GREATER:
			operatorString = ">";
			break;

		default:
			operatorString = "";
			break;

		}

		return operatorString;
	}
}
