/*
 * One binary node of a calculation: an operator applied to two operands, where each operand may
 * carry another formula, so formulas nest into a tree.
 */
package com.dalverix.android.sap.materials.table;

public class CalculatedDataSourceFormula {

	/**
	 * The expected operator symbols; setOperator stores any string without checking it against
	 * these constants.
	 */
	public static final String OPERATOR_PLUS = "+";
	public static final String OPERATOR_MINUS = "-";
	public static final String OPERATOR_DIVIDE = "/";
	public static final String OPERATOR_MULTIPLY = "*";

	private String operator;
	private CalculatedDataSourceOperand operand1;
	private CalculatedDataSourceOperand operand2;

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public CalculatedDataSourceOperand getOperand1() {
		return operand1;
	}

	public void setOperand1(CalculatedDataSourceOperand operand1) {
		this.operand1 = operand1;
	}

	public CalculatedDataSourceOperand getOperand2() {
		return operand2;
	}

	public void setOperand2(CalculatedDataSourceOperand operand2) {
		this.operand2 = operand2;
	}

}
