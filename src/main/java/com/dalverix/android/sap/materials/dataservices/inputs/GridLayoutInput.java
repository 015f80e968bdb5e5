/*
 * Holds grid layout settings: a column-widths string and a row count. retrieveCopy clones both,
 * and equals and hashCode cover both on top of the base class. Because equals and hashCode use the
 * same two fields, inputs that compare equal also hash equally.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

public class GridLayoutInput extends Input
{
	/**
	 * Stored as one string that this class neither parses nor checks; equals compares it exactly,
	 * with null equal only to null.
	 */
	private String gridLayoutColumnWidths;
	private int gridLayoutRowCount;

	public String getGridLayoutColumnWidths() {
		return gridLayoutColumnWidths;
	}

	public void setGridLayoutColumnWidths(String gridLayoutColumnWidths) {
		this.gridLayoutColumnWidths = gridLayoutColumnWidths;
	}

	public int getGridLayoutRowCount() {
		return gridLayoutRowCount;
	}

	public void setGridLayoutRowCount(int gridLayoutRowCount) {
		this.gridLayoutRowCount = gridLayoutRowCount;
	}

	@Override
	public Input retrieveCopy() {
		GridLayoutInput copy = new GridLayoutInput();
		addInputValues(copy);
		copy.setGridLayoutColumnWidths(gridLayoutColumnWidths);
		copy.setGridLayoutRowCount(gridLayoutRowCount);
		return copy;
	}

	@Override
	public int getInputType() {
		return Input.INPUT_TYPE_GRID;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Requiring an exact class match means a subclass instance never equals a GridLayoutInput.
		if ((o == null) || (getClass() != o.getClass()))
			return false;
		if (!super.equals(o))
			return false;

		GridLayoutInput that = (GridLayoutInput) o;

		if (gridLayoutRowCount != that.gridLayoutRowCount)
			return false;
		return gridLayoutColumnWidths != null ? gridLayoutColumnWidths.equals(that.gridLayoutColumnWidths) : that.gridLayoutColumnWidths == null;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// With base hash h, null widths and a row count of 4, the result is 31*(31*h+0)+4 =
		// 961h+4.
		result = 31 * result + (gridLayoutColumnWidths != null ? gridLayoutColumnWidths.hashCode() : 0);
		result = 31 * result + gridLayoutRowCount;
		return result;
	}
}
