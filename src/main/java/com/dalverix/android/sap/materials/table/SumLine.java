/*
 * Sum line of a table: keeps a running double total and a format pattern per data source key, plus
 * a style. LineComparator always places it last.
 */
package com.dalverix.android.sap.materials.table;

import com.dalverix.android.sap.materials.themes.SapStyle;

import java.util.HashMap;

public class SumLine implements Line {

	private HashMap<String, Double> sumTable;
	private HashMap<String, String> formatPatternTable;
	private SapStyle style;

	public SumLine() {
		this.sumTable = new HashMap<String, Double>();
		this.formatPatternTable = new HashMap<String, String>();
	}

	/**
	 * A key starts from 0.0, so a first addValue of 5 leaves 5, and a first removeValue of 5
	 * leaves -5.
	 */
	public void addValue(double value, String dataSource) {

		Double sum = this.sumTable.get(dataSource);
		if (sum == null) {
			sum = 0.0;
		}
		sum += value;
		this.sumTable.put(dataSource, sum);

	}

	public void removeValue(double value, String dataSource) {

		Double sum = this.sumTable.get(dataSource);
		if (sum == null) {
			sum = 0.0;
		}
		sum -= value;
		this.sumTable.put(dataSource, sum);

	}

	/**
	 * A key never summed returns Double.MIN_VALUE, the smallest positive double, which differs
	 * from a real sum of 0.0.
	 */
	public double getValue(String dataSource) {

		Double sum = this.sumTable.get(dataSource);
		if (sum == null) {
			return Double.MIN_VALUE;
		}
		else {
			return sum;
		}
	}

	public void addFormatPattern(String dataSource, String formatPattern) {
		this.formatPatternTable.put(dataSource, formatPattern);
	}

	public String getFormatPattern(String dataSource) {
		return this.formatPatternTable.get(dataSource);
	}

	public SapStyle getStyle() {
		return style;
	}

	public void setStyle(SapStyle style) {
		this.style = style;
	}

}
