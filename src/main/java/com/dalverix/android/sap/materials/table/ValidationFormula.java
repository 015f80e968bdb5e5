/*
 * Describes one binary validation step: two operands joined by an operator code, where an operand
 * may itself hold a nested formula, so formulas can form a tree. getOperatorString turns the code
 * into its symbol text.
 */
package com.dalverix.android.sap.materials.table;

public class ValidationFormula {

	private static final String LOG_TAG = "ValidationFormula";

	public static final int AND = 0;
	public static final int OR = 1;
	public static final int EQUALS = 2;
	public static final int NOT_EQUALS = 3;
	public static final int LESS = 4;
	public static final int LESS_EQUALS = 5;
	public static final int GREATER_EQUALS = 6;
	public static final int GREATER = 7;

	public @interface Operator {
	}

	private ValidationOperand operand1;

	private ValidationOperand operand2;

	/**
	 * Defaults to 0, which is AND, until setOperator is called.
	 */
	private int operator;

	public ValidationOperand getOperand1() {
		return this.operand1;
	}

	public void setOperand1(ValidationOperand operand1) {
		this.operand1 = operand1;
	}

	public ValidationOperand getOperand2() {
		return this.operand2;
	}

	public void setOperand2(ValidationOperand operand2) {
		this.operand2 = operand2;
	}

	public int getOperator() {
		return this.operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	/**
	 * For example GREATER_EQUALS (6) gives ">="; any code outside 0 to 7 gives an empty string.
	 */
	public String getOperatorString() {
		switch (this.operator) {
		case AND:
			return "&&";
		case OR:
			return "||";
		case EQUALS:
			return "==";
		case NOT_EQUALS:
			return "!=";
		case LESS:
			return "<";
		case LESS_EQUALS:
			return "<=";
		case GREATER_EQUALS:
			return ">=";
		case GREATER:
			return ">";
		default:
			return "";
		}
	}

}
