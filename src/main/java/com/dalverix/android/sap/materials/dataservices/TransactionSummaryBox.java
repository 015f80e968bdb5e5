package com.dalverix.android.sap.materials.dataservices;

/**
 * A box of a transaction page as listed in the transaction summary.
 */
public class TransactionSummaryBox {

	private String title;
	private boolean visible;
	private boolean valueSet;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isValueSet() {
		return valueSet;
	}

	public void setValueSet(boolean valueSet) {
		this.valueSet = valueSet;
	}
}
