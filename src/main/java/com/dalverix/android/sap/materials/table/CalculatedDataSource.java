/*
 * A data source whose value is resolved per line from a formula, as LineComparator does when
 * sorting, with a display precision that starts at two decimal places.
 */
package com.dalverix.android.sap.materials.table;

public class CalculatedDataSource extends DataSource {

	// decides how many decimal places are visible in table cell
	private int decimalPlaces = 2;
	private CalculatedDataSourceFormula formula;

	public int getDecimalPlaces() {
		return decimalPlaces;
	}

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public CalculatedDataSourceFormula getFormula() {
		return formula;
	}

	public void setFormula(CalculatedDataSourceFormula formula) {
		this.formula = formula;
	}

}
