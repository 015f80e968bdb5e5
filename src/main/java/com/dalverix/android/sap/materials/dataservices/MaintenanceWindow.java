/*
 * Mutable bean with value equality over from, to and infoText; nothing checks that from is not
 * after to.
 */
package com.dalverix.android.sap.materials.dataservices;

/**
 * A period in which the backend is under maintenance, in epoch milliseconds, with the text to show.
 */
public class MaintenanceWindow {

	private long from;
	private long to;
	private String infoText;

	public long getFrom() {
		return from;
	}

	public void setFrom(long from) {
		this.from = from;
	}

	public long getTo() {
		return to;
	}

	public void setTo(long to) {
		this.to = to;
	}

	public String getInfoText() {
		return infoText;
	}

	public void setInfoText(String infoText) {
		this.infoText = infoText;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		MaintenanceWindow that = (MaintenanceWindow) o;
		// The longs compare with ==, and infoText is compared null-safely, so two windows with
		// null text and the same bounds are equal.
		return from == that.from && to == that.to && (infoText == null ? that.infoText == null : infoText.equals(that.infoText));
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit value into an int by XOR of its high and low halves, as Long.hashCode
		// does; e.g. from = 1 gives 1.
		int result = (int) (from ^ (from >>> 32));
		result = 31 * result + (int) (to ^ (to >>> 32));
		result = 31 * result + (infoText != null ? infoText.hashCode() : 0);
		return result;
	}
}
