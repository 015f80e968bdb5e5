/*
 * Sorts table lines so a sum line goes last, title lines come first and data lines follow the
 * table's active sorting criteria. For two data lines it walks the criteria in list order and
 * returns at the first one that separates them. How a criterion compares depends on the kind of
 * data source behind its key: input, item or calculated. Any other pair of lines, and data lines
 * that tie on every criterion, compare as 0.
 */
package com.dalverix.android.sap.materials.table;

import android.text.TextUtils;

import com.dalverix.android.sap.materials.dataservices.inputs.ItemField;
import com.dalverix.android.sap.materials.dataservices.inputs.TableInput;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.FormatUtils;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

public class LineComparator implements Comparator<Line> {

	private final TableInput tableInput;

	public LineComparator(TableInput tableInput) {
		this.tableInput = tableInput;
	}

	@Override
	public int compare(Line currentLine, Line nextLine) {

		// show sum line as last line
		if (currentLine instanceof SumLine) {
			// Tested before the title check, so a sum line ranks after title lines as well as data
			// lines.
			return 1;
		}
		else if (nextLine instanceof SumLine) {
			return -1;
		}

		// show title lines first
		if (currentLine instanceof LineTitle) {
			// A title line on either side ranks before the other line, which by now is not a sum
			// line.
			return -1;
		}
		else if (nextLine instanceof LineTitle) {
			return 1;
		}

		// sort data lines
		if (currentLine instanceof DataLine && nextLine instanceof DataLine) {

			DataLine currentDataLine = (DataLine) currentLine;
			DataLine nextDataLine = (DataLine) nextLine;

			// Inactive criteria are skipped, and a criterion on which both lines tie falls through
			// to the next one.
			for (SortingCriterion sortingCriterion : this.tableInput.getUiDefinition().getSortingCriteria()) {

				if (sortingCriterion.isActive()) {

					// A key whose source is none of the three handled kinds, or has no source,
					// adds no ordering.
					DataSource dataSource = this.tableInput.getDataSource(sortingCriterion.getDataSourceKey());

					if (dataSource instanceof InputDataSource) {

						String currentValue = currentDataLine.getValue(sortingCriterion.getDataSourceKey());
						String nextValue = nextDataLine.getValue(sortingCriterion.getDataSourceKey());

						// if one value is null sort that smaller
						if (!TextUtils.isEmpty(currentValue) && !TextUtils.isEmpty(nextValue)) {

							// Missing attributes come back as an empty map, so the lookups below
							// give null instead of throwing.
							HashMap<String, String> currentAdditionalAttributes = currentDataLine.getAdditionalAttributes(sortingCriterion.getDataSourceKey());
							HashMap<String, String> nextAdditionalAttributes = nextDataLine.getAdditionalAttributes(sortingCriterion.getDataSourceKey());

							// the date must be parsed to the correct format before sorting
							if (currentDataLine.getInputType(sortingCriterion.getDataSourceKey()) == 5
									&& nextDataLine.getInputType(sortingCriterion.getDataSourceKey()) == 5) {

								// Only when both lines have input type 5 are the raw values
								// parsed, each with its own line's "dateFormat" attribute, and
								// compared as milliseconds; equal times fall through to the next
								// criterion.
								String currentRawValue = currentDataLine.getRawValue(sortingCriterion.getDataSourceKey());
								String nextRawValue = nextDataLine.getRawValue(sortingCriterion.getDataSourceKey());

								String currentUiDateFormat = currentAdditionalAttributes.get("dateFormat");
								String nextUiDateFormat = nextAdditionalAttributes.get("dateFormat");

								long currentDateInMillis = FormatUtils.parseDateInputValueToMillis(currentRawValue, currentUiDateFormat);
								long nextDateInMillis = FormatUtils.parseDateInputValueToMillis(nextRawValue, nextUiDateFormat);

								// Example: 1000 ms against 2000 ms gives -1 ascending and 1
								// descending.
								if (currentDateInMillis < nextDateInMillis) {
									return sortingCriterion.isAscending() ? -1 : 1;
								}
								else if (currentDateInMillis > nextDateInMillis) {
									return sortingCriterion.isAscending() ? 1 : -1;
								}
							}
							else if ("Number".equalsIgnoreCase(currentAdditionalAttributes.get("type"))
									&& "Number".equalsIgnoreCase(nextAdditionalAttributes.get("type"))) {
								// Values are trimmed and compared as decimal numbers, a comma read
								// as the decimal point. A value that is not a number throws and
								// falls back to collator order.
								currentValue = currentValue.trim();
								nextValue = nextValue.trim();
								try {
									// Example: "1,5" and " 10" become 1.5 and 10, so ascending
									// gives -1. compareTo ignores scale, so "2,0" and "2" tie and
									// fall through to the next criterion.
									BigDecimal currentNumberValue = new BigDecimal(currentValue.replace(',', '.'));
									BigDecimal nextNumberValue = new BigDecimal(nextValue.replace(',', '.'));
									int numberCompare = currentNumberValue.compareTo(nextNumberValue);
									if (numberCompare < 0) {
										return sortingCriterion.isAscending() ? -1 : 1;
									}
									else if (numberCompare > 0) {
										return sortingCriterion.isAscending() ? 1 : -1;
									}
								}
								catch (NumberFormatException | NullPointerException e) {
									int compare = Collator.getInstance().compare(currentValue, nextValue);
									if (compare != 0) {
										return sortingCriterion.isAscending() ? compare : -compare;
									}
								}
							}
							else {
								// Collator.getInstance uses the default locale, so text order
								// follows the device locale.
								int compare = Collator.getInstance().compare(currentValue, nextValue);
								if (compare != 0) {
									return sortingCriterion.isAscending() ? compare : -compare;
								}
							}
						}
						else if (!TextUtils.isEmpty(currentValue)) {
							// Only this line has a value: ascending puts it after the empty one,
							// so empty input values lead in ascending order and trail in
							// descending.
							return sortingCriterion.isAscending() ? 1 : -1;
						}
						else if (!TextUtils.isEmpty(nextValue)) {
							return sortingCriterion.isAscending() ? -1 : 1;
						}
					}
					else if (dataSource instanceof ItemDataSource) {

						// Item fields are looked up by the data source's own key.
						ItemField currentItemField = currentDataLine.getItemField(dataSource.getDataSourceKey());
						ItemField nextItemField = nextDataLine.getItemField(dataSource.getDataSourceKey());

						if (currentItemField != null && nextItemField != null) {
							String currentItemFieldValue = currentItemField.getValue();
							String nextItemFieldValue = nextItemField.getValue();

							// if one value is empty sort that greater
							if (!TextUtils.isEmpty(currentItemFieldValue) && !TextUtils.isEmpty(nextItemFieldValue)) {

								int compare = Collator.getInstance().compare(currentItemFieldValue, nextItemFieldValue);

								if (compare != 0) {
									return sortingCriterion.isAscending() ? compare : -compare;
								}
							}
							else if (!TextUtils.isEmpty(currentItemFieldValue)) {
								// Here the non-empty value ranks first when ascending, the reverse
								// of the input branch, so empty item values trail in ascending
								// order.
								return sortingCriterion.isAscending() ? -1 : 1;
							}
							else if (!TextUtils.isEmpty(nextItemFieldValue)) {
								return sortingCriterion.isAscending() ? 1 : -1;
							}
						}
						else if (currentItemField != null) {
							// A line lacking the item field altogether is placed like one with an
							// empty value: after the other line in ascending order.
							return sortingCriterion.isAscending() ? -1 : 1;
						}
						else if (nextItemField != null) {
							return sortingCriterion.isAscending() ? 1 : -1;
						}
					}
					else if (dataSource instanceof CalculatedDataSource) {

						CalculatedDataSource calculatedDataSource = (CalculatedDataSource) dataSource;

						// The same formula is resolved against each line's own values.
						double currentCalculatedValue = DataServiceUtils.resolveDataSourceFormulaForLine(calculatedDataSource.getFormula(), currentDataLine);
						double nextCalculatedValue = DataServiceUtils.resolveDataSourceFormulaForLine(calculatedDataSource.getFormula(), nextDataLine);

						if (currentCalculatedValue != nextCalculatedValue) {
							// Example: 3.0 against 7.5 gives -1 ascending and 1 descending;
							// exactly equal values fall through to the next criterion.
							return sortingCriterion.isAscending() ? (currentCalculatedValue > nextCalculatedValue ? 1 : -1) : (currentCalculatedValue > nextCalculatedValue ? -1 : 1);
						}
					}
				}
			}
		}
		// Reached for ties on all criteria and for any pair that is not two data lines.
		return 0;
	}
}
