/*
 * One side of a formula, with three independent fields: a data source key, a fixed number and a
 * nested formula. Nothing here chooses which of them applies.
 */
package com.dalverix.android.sap.materials.table;

public class CalculatedDataSourceOperand {

	private String dataSourceKey;
	private double fixValue;
	private CalculatedDataSourceFormula formula;

	public String getDataSourceKey() {
		return dataSourceKey;
	}

	public void setDataSourceKey(String dataSourceKey) {
		this.dataSourceKey = dataSourceKey;
	}

	public double getFixValue() {
		return fixValue;
	}

	public void setFixValue(double fixValue) {
		this.fixValue = fixValue;
	}

	public CalculatedDataSourceFormula getFormula() {
		return formula;
	}

	public void setFormula(CalculatedDataSourceFormula formula) {
		this.formula = formula;
	}

}
