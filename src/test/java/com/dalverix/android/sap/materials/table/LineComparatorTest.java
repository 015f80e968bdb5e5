/*
 * Builds a TableInput from data-source and UI-definition XML with two sort criteria, city
 * ascending and then qty descending, and sorts DataLines with a LineComparator made from it. It
 * then reverses the city criterion on the table's parsed UI definition and sorts again with a new
 * comparator.
 */
package com.dalverix.android.sap.materials.table;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalverix.android.sap.materials.dataservices.inputs.TableInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Table lines are ordered by the sorting criteria of the table's UI definition, in their order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LineComparatorTest {

	/**
	 * Ties the keys city and qty to the inputs CITY and QTY.
	 */
	private static final String DATA_SOURCES = "<DataSource>"
			+ "<InputDataSource><DataSourceKey>city</DataSourceKey><Inputname>CITY</Inputname></InputDataSource>"
			+ "<InputDataSource><DataSourceKey>qty</DataSourceKey><Inputname>QTY</Inputname></InputDataSource>"
			+ "</DataSource>";

	/**
	 * The sort criteria are listed by priority: city first, qty only to break ties.
	 */
	private static final String UI_DEFINITION = "<UIDefinition>"
			+ "<TableLine><LineColumn><DataSourceKey>city</DataSourceKey><Label>City</Label></LineColumn>"
			+ "<LineColumn><DataSourceKey>qty</DataSourceKey><Label>Quantity</Label></LineColumn></TableLine>"
			+ "<Details><Rows>1</Rows></Details>"
			+ "<Sorting>"
			+ "<SortCriteria><DataSourceKey>city</DataSourceKey><Direction>ascending</Direction></SortCriteria>"
			+ "<SortCriteria><DataSourceKey>qty</DataSourceKey><Direction>descending</Direction></SortCriteria>"
			+ "</Sorting></UIDefinition>";

	/**
	 * The qty value is marked as type Number, which is why 12 sorts above 5 here; as text "5"
	 * would come after "12".
	 */
	private static DataLine line(String city, String quantity) {
		DataLine line = new DataLine();
		line.addValue("city", city);
		line.addValue("qty", quantity);
		HashMap<String, String> number = new HashMap<>();
		number.put("type", "Number");
		line.addAdditionalAttributes("qty", number);
		return line;
	}

	/**
	 * Each line becomes city, a space and qty, so the empty city gives " 40".
	 */
	private static List<String> order(List<Line> lines) {
		List<String> order = new ArrayList<>();
		for (Line line : lines) {
			DataLine dataLine = (DataLine) line;
			order.add(dataLine.getValue("city") + " " + dataLine.getValue("qty"));
		}
		return order;
	}

	@Test
	public void sortsByTheFirstCriterionThenTheSecond() {
		TableInput table = new TableInput();
		table.setDataSourceValue(DATA_SOURCES);
		table.setUiDefinitionValue(UI_DEFINITION);

		List<Line> lines = new ArrayList<>(Arrays.asList(line("Berlin", "5"), line("Aachen", "1"), line("Berlin", "12"), line("", "40")));
		// Collections.sort is stable, so lines the comparator calls equal keep their input order.
		Collections.sort(lines, new LineComparator(table));

		// an empty city sorts first; quantities compare as numbers, highest first
		assertEquals(Arrays.asList(" 40", "Aachen 1", "Berlin 12", "Berlin 5"), order(lines));

		// the user turns the city direction around
		table.getUiDefinition().getSortingCriteria("city").setAscending(false);
		// A new comparator is made after the criterion was changed on the table.
		Collections.sort(lines, new LineComparator(table));
		// With city descending, the Berlin lines come first, still by quantity highest first, then
		// Aachen, and the empty city moves to the end.
		assertEquals(Arrays.asList("Berlin 12", "Berlin 5", "Aachen 1", " 40"), order(lines));
	}
}
