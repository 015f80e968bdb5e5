package com.dalverix.android.sap.ui.meta;

import static org.junit.Assert.assertEquals;

import com.dalverix.android.sap.materials.table.SortingCriterion;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A table's sort criteria, reordered as TableLineAdapter does on a header tap and on the sort dialog's OK. */
public class SortingCriteriaComparatorTest {

	private static SortingCriterion criterion(String dataSourceKey) {
		SortingCriterion criterion = new SortingCriterion();
		criterion.setDataSourceKey(dataSourceKey);
		return criterion;
	}

	@Test
	public void aTappedColumnGoesFirstAndTheDraggedOrderStays() {
		SortingCriterion city = criterion("city");
		SortingCriterion qty = criterion("qty");
		SortingCriterion date = criterion("date");
		List<SortingCriterion> criteria = new ArrayList<>(Arrays.asList(city, qty, date));

		// a tap on the quantity header prioritizes it; the others keep their order behind it
		qty.setPrioritized(true);
		Collections.sort(criteria, new SortingCriteriaComparator());
		assertEquals(Arrays.asList(qty, city, date), criteria);

		// the dialog numbered the rows [qty, city, date, separator], then date was dragged to the
		// top and qty below the separator, so qty went inactive; OK clears the priority and sorts
		qty.setPosition(0);
		city.setPosition(1);
		date.setPosition(2);
		qty.setActive(false);
		List<SortingCriterion> dialogRows = new ArrayList<>(Arrays.asList(date, city, qty));
		for (SortingCriterion criterion : dialogRows) {
			criterion.setPrioritized(false);
		}
		Collections.sort(dialogRows, new SortingCriteriaComparator());
		assertEquals(Arrays.asList(date, city, qty), dialogRows);

		// an inactive criterion never stays ahead of an active one
		List<SortingCriterion> mixed = new ArrayList<>(Arrays.asList(qty, date, city));
		Collections.sort(mixed, new SortingCriteriaComparator());
		assertEquals(Arrays.asList(date, city, qty), mixed);
	}
}
