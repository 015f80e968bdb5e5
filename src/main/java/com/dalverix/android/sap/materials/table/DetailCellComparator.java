/*
 * Orders detail cells by ascending grid column; cells in the same column, or any null argument,
 * compare as equal.
 */
package com.dalverix.android.sap.materials.table;

import java.util.Comparator;

public class DetailCellComparator implements Comparator<DetailCell> {

	@Override
	public int compare(DetailCell currentDetailCell, DetailCell nextDetailCell) {
		if (currentDetailCell == null || nextDetailCell == null) {
			return 0;
		}
		else {
			return currentDetailCell.getGridColumn() > nextDetailCell.getGridColumn() ? 1
					: (currentDetailCell.getGridColumn() < nextDetailCell.getGridColumn() ? -1 : 0);
		}
	}
}
