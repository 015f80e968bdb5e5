/*
 * Decides whether a formula of named conditions holds for the values currently entered in a page's
 * input views. meetsConditions is the entry point; evaluateFormula parses the formula string
 * recursively and joins results with && and ||. Each leaf name is resolved through
 * formula.getCondition and passed to evaluateCondition. evaluateCondition reads the condition's
 * input view from dataPage, may replace the expected value with another input's current value, and
 * dispatches on the operator to the equality, membership, numeric/date or text helpers. Everything
 * is static and stateless, and views are read on every call, so each result reflects the UI as it
 * is at that moment.
 */
package com.dalverix.android.sap.conditional;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;

import com.google.android.material.textfield.TextInputLayout;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceCondition;
import com.dalverix.android.sap.materials.dataservices.DataServiceFormula;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.ui.meta.ChoiceView;
import com.dalverix.android.sap.ui.meta.DateInputView;
import com.dalverix.android.sap.ui.meta.F4Layout;
import com.dalverix.android.sap.ui.meta.FileInputView;
import com.dalverix.android.sap.ui.meta.HtmlView;
import com.dalverix.android.sap.ui.meta.PhotoInputView;
import com.dalverix.android.sap.ui.meta.TableInputView;
import com.dalverix.android.sap.util.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class ConditionCheck {

	private static final String LOG_TAG = "ConditionCheck";

	/**
	 * String operator codes. They share the values 0 to 3 with the number codes below, so a code
	 * only has meaning together with the helper that receives it (compareString here).
	 */
	private static final int COMPARE_STRING_CONTAINS = 0;
	private static final int COMPARE_STRING_NOT_CONTAINS = 1;
	private static final int COMPARE_STRING_STARTS_WITH = 2;
	private static final int COMPARE_STRING_ENDS_WITH = 3;
	/**
	 * Number operator codes, used by compareNumber and also by compareDate for the same four
	 * relations.
	 */
	private static final int COMPARE_NUMBER_GREATER_THAN = 0;
	private static final int COMPARE_NUMBER_LESS_THAN = 1;
	private static final int COMPARE_NUMBER_GREATER_THAN_OR_EQUALS = 2;
	private static final int COMPARE_NUMBER_LESS_THAN_OR_EQUALS = 3;

	/**
	 * Private constructor, so the class is only used through its static methods.
	 */
	private ConditionCheck() {
	};

	/**
	 * An absent or empty formula imposes no restriction and yields true; anything else is parsed
	 * by evaluateFormula.
	 */
	public static boolean meetsConditions(DataServiceFormula formula, DataServicePageData dataPage) {
		if (formula == null || formula.getFormula() == null || "".equals(formula.getFormula())) {
			return true;
		}

		return evaluateFormula(formula.getFormula(), formula, dataPage);
	}

	/**
	 * Grammar: an operand (a condition name or a parenthesized group), then " && " or " || ", then
	 * the rest of the formula parsed recursively. Grouping is therefore right to left with no
	 * precedence: "A && B || C" is evaluated as A && (B || C). Any shape it cannot parse yields
	 * false rather than an exception.
	 */
	private static boolean evaluateFormula(String subFormula, DataServiceFormula formula, DataServicePageData dataPage) {
		subFormula = subFormula.trim();

		if (subFormula.startsWith("(")) { // Anfang gefunden
			final char[] chars = subFormula.toCharArray();

			final int index = findClosingParenthesis(chars);

			if (index != -1) { // Ende jetzt auch gefunden -> "(...)"
				final String a = subFormula.substring(1, index); // Formel ohne Klammern
				final String theRest = subFormula.substring(index + 1).trim(); // "&& Party_14 && Party_545"
				// Non-empty text after the group must be an operator, one space, and the right
				// operand; the right operand is trimmed again by the recursive call.
				if (theRest.length() > 0) {
					final int indexOfOperator = theRest.indexOf(" ");
					if (indexOfOperator != -1) {
						final String operator = theRest.substring(0, indexOfOperator);
						final String b = theRest.substring(indexOfOperator + 1);


						if ("&&".equals(operator)) {
							// Both sides are evaluated before they are combined, so there is no
							// short-circuiting and every referenced view is read.
							final boolean evaluateA = evaluateFormula(a, formula, dataPage);
							final boolean evaluateB = evaluateFormula(b, formula, dataPage);

							if (evaluateA && evaluateB) {
								return true;
							} else {
								return false;
							}
						}

						if ("||".equals(operator)) {
							final boolean evaluateA = evaluateFormula(a, formula, dataPage);
							final boolean evaluateB = evaluateFormula(b, formula, dataPage);

							if (evaluateA || evaluateB) {
								return true;
							} else {
								return false;
							}
						}
					}
					// Reached for an unknown operator or an operator with nothing after it, e.g.
					// "(A) &&" gives theRest "&&" with no space, so the result is false.
					return false;
				} else { // recursive: evaluate the formula inside the parentheses
					// Redundant parentheses are peeled one layer per call, so "((A))" becomes
					// "(A)" and then "A".
					return evaluateFormula(a, formula, dataPage);
				}
			}
			// Unbalanced input such as "(A && B" has no matching ")" and evaluates to false.
			return false;
		} else {
			// Without a leading "(", the left operand runs up to the first space and must be a
			// single condition name.
			final int indexOfOperator = subFormula.indexOf(" ");
			if (indexOfOperator != -1) {
				final String a = subFormula.substring(0, indexOfOperator);
				final String theRest = subFormula.substring(indexOfOperator + 1).trim();
				final int indexOfNextOperator = theRest.indexOf(" ");
				// Needs a space after the operator as well; "A &&" and "A B" both fall through to
				// false.
				if (indexOfNextOperator != -1) {
					final String operator = theRest.substring(0, indexOfNextOperator);
					final String b = theRest.substring(indexOfNextOperator + 1);

					if ("&&".equals(operator)) {
						// Example: "P1 && (P2 || P3)" gives a = "P1", operator "&&", b = "(P2 ||
						// P3)", which re-enters the parenthesized branch.
						final boolean evaluateA = evaluateCondition(formula.getCondition(a), dataPage);
						final boolean evaluateB = evaluateFormula(b, formula, dataPage);

						if (evaluateA && evaluateB) {
							return true;
						} else {
							return false;
						}
					}

					if ("||".equals(operator)) {
						final boolean evaluateA = evaluateCondition(formula.getCondition(a), dataPage);
						final boolean evaluateB = evaluateFormula(b, formula, dataPage);

						if (evaluateA || evaluateB) {
							return true;
						} else {
							return false;
						}
					}
				}
				// Unknown operator, e.g. "A AND B", gives false.
				return false;

			} else { // raw condition without formula
				// No space at all, so the whole trimmed text is one condition name; an unresolved
				// name reaches evaluateCondition as null and gives false.
				return evaluateCondition(formula.getCondition(subFormula), dataPage);
			}
		}
	}

	/**
	 * Expects chars[0] to be "(" and starts the depth count at 1 for it. Example "(a(b))c": depth
	 * goes to 2 at index 2, back to 1 at index 4 and 0 at index 5, so 5 is returned.
	 */
	private static int findClosingParenthesis(char[] chars) {
		int countOpening = 1;
		int i = 0;
		while (countOpening > 0) {
			i++;
			// Running past the end while depth is still above zero means the parentheses are
			// unbalanced.
			if (i >= chars.length) {
				return -1; // no matching closing parenthesis
			}
			char c = chars[i];
			if (c == '(') {
				countOpening++;
			} else if (c == ')') {
				countOpening--;
			}
		}
		return i; // the index of the matching closing parenthesis
	}


	/**
	 * Resolves one condition: the actual value comes from the view of condition.getInputName(),
	 * the expected value from condition.getInputValue() or from another input it references, and
	 * the operator selects the comparison.
	 */
	private static boolean evaluateCondition(DataServiceCondition condition, DataServicePageData dataPage) {
		if (condition == null) {
			return false;
		}
		// If this is null, every instanceof check in the helpers fails, so each helper takes its
		// fallback branch.
		View conditionInputView = dataPage.inputname2inputView(condition.getInputName()); // get Input View to get
																										// current Value
		String conditionValue = condition.getInputValue();

		// the condition value may reference another input ("input:<name>")
		if (conditionValue != null && conditionValue.toLowerCase(Locale.ROOT).startsWith("input:".toLowerCase())) {
			// The prefix test ignores case, so "INPUT:Qty" also works; substring(6) drops the
			// six-character prefix.
			String theRest = conditionValue.substring(6).trim();

			final View inputView = dataPage.inputname2inputView(theRest);

			if (inputView != null) {
				// Each branch turns the referenced view's state into the same string form the
				// comparison helpers test for, e.g. "true"/"false" for check boxes. A choice view
				// with no selection leaves the original "input:..." text as the value.
				if (inputView instanceof ChoiceView) {
					final ChoiceOption selectedChoice = ((ChoiceView) inputView).getSelectedChoice();
					if (selectedChoice != null) {
						conditionValue = selectedChoice.getKey();
					}
				} else if (inputView instanceof DateInputView) {
					final DateInputView dateInputView = (DateInputView) inputView;
					final Input input = dataPage.inputView2input(inputView);
					// For a view whose input is not of date type the value stays unchanged.
					if (input.getInputType() == Input.INPUT_TYPE_DATE) {
						final DateInput dateInput = (DateInput) input;
						conditionValue = FormatUtils.formatDateInputValue(dateInputView.getSelectedDate(), dateInput.getDateFormat());
					}
				} else if (inputView instanceof TextInputLayout) {
					conditionValue = ((TextInputLayout) inputView).getEditText().getText().toString();
				} else if (inputView instanceof F4Layout) {
					conditionValue = ((F4Layout) inputView).getText();
				} else if (inputView instanceof CheckedTextView) {
					conditionValue = (((CheckedTextView) inputView).isChecked()) ? "true" : "false";
				} else if (inputView instanceof CheckBox) {
					conditionValue = (((CheckBox) inputView).isChecked()) ? "true" : "false";
				} else if (inputView instanceof PhotoInputView) {
					conditionValue = ((PhotoInputView) inputView).isContentSet() ? "true" : "";
				} else if (inputView instanceof Button) {
					conditionValue = inputView.isPressed() ? "ButtonClickedTrue" : "";
				} else if (inputView instanceof FileInputView) {
					conditionValue = ((FileInputView) inputView).isContentSet() ? "true" : "";
				} else if (inputView instanceof TableInputView) {
					conditionValue = ((TableInputView) inputView).isContentSet() ? "true" : "";
				} else if (inputView instanceof HtmlView) {
					conditionValue = ((HtmlView) inputView).isContentSet() ? "true" : "";
				} else {
					conditionValue = "";
				}
			} else {
				// An unresolved reference becomes the empty string, so the comparison proceeds
				// against "" instead of the reference text.
				Logger.w(LOG_TAG, "unable to resolve input reference in condition value: " + conditionValue);
				conditionValue = "";
			}
		}

		// Operators match case-insensitively. For the negated forms, a null expected value makes
		// "=" false and therefore "!=" true; likewise a view the helper does not handle makes "="
		// true and "!=" false.
		if ("!=".equalsIgnoreCase(condition.getOperator())) {
			return !equalsValue(conditionValue, conditionInputView, dataPage);
		} else if ("=".equalsIgnoreCase(condition.getOperator())) {
			return equalsValue(conditionValue, conditionInputView, dataPage);
		} else if (">".equalsIgnoreCase(condition.getOperator())) {
			return mathematicalComparison(conditionValue, conditionInputView, dataPage, COMPARE_NUMBER_GREATER_THAN);
		} else if ("<".equalsIgnoreCase(condition.getOperator())) {
			return mathematicalComparison(conditionValue, conditionInputView, dataPage, COMPARE_NUMBER_LESS_THAN);
		} else if (">=".equalsIgnoreCase(condition.getOperator())) {
			return mathematicalComparison(conditionValue, conditionInputView, dataPage, COMPARE_NUMBER_GREATER_THAN_OR_EQUALS);
		} else if ("<=".equalsIgnoreCase(condition.getOperator())) {
			return mathematicalComparison(conditionValue, conditionInputView, dataPage, COMPARE_NUMBER_LESS_THAN_OR_EQUALS);
		} else if ("CP".equalsIgnoreCase(condition.getOperator())) {
			return textComparison(conditionValue, conditionInputView, dataPage, COMPARE_STRING_CONTAINS);
		} else if ("NP".equalsIgnoreCase(condition.getOperator())) {
			return textComparison(conditionValue, conditionInputView, dataPage, COMPARE_STRING_NOT_CONTAINS);
		} else if ("StartsWith".equalsIgnoreCase(condition.getOperator())) {
			return textComparison(conditionValue, conditionInputView, dataPage, COMPARE_STRING_STARTS_WITH);
		} else if ("EndsWith".equalsIgnoreCase(condition.getOperator())) {
			return textComparison(conditionValue, conditionInputView, dataPage, COMPARE_STRING_ENDS_WITH);
		} else if ("NOTIN".equalsIgnoreCase(condition.getOperator())) {
			return !in(conditionValue, conditionInputView, dataPage);
		} else if ("IN".equalsIgnoreCase(condition.getOperator())) {
			return in(conditionValue, conditionInputView, dataPage);
		}

		// Unknown or null operator: equalsIgnoreCase(null) is false in every branch, so the
		// condition fails.
		return false;
	}

	/**
	 * Case-insensitive equality between the expected value and the view's current value,
	 * interpreted per view type. A null expected value is always false.
	 */
	private static boolean equalsValue(String value, View inputView, DataServicePageData dataPage) {
		if (value != null) {
			if (inputView instanceof ChoiceView) {
				final ChoiceOption selectedChoice = ((ChoiceView) inputView).getSelectedChoice();
				// With no selected choice, control drops to the final return false.
				if (selectedChoice != null) {
					String choiceKey = selectedChoice.getKey();
					if (choiceKey == null) {
						choiceKey = "";
					}
					return value.equalsIgnoreCase(choiceKey);
				}
			} else if (inputView instanceof DateInputView) {
				final DateInputView dateInputView = (DateInputView) inputView;
				final Input input = dataPage.inputView2input(inputView);
				// A date view whose input is not of date type also falls through to false.
				if (input.getInputType() == Input.INPUT_TYPE_DATE) {
					final DateInput dateInput = (DateInput) input;
					return value.equalsIgnoreCase(FormatUtils.formatDateInputValue(dateInputView.getSelectedDate(), dateInput.getDateFormat()));
				}
			} else if (inputView instanceof TextInputLayout) {
				return value.equalsIgnoreCase(((TextInputLayout) inputView).getEditText().getText().toString());
			} else if (inputView instanceof F4Layout) {
				return value.equalsIgnoreCase(((F4Layout) inputView).getText());
			} else if (inputView instanceof CheckedTextView) {
				// "true" in any case expects the box checked; any other value, including "",
				// expects it unchecked.
				return "true".equalsIgnoreCase(value) == ((CheckedTextView) inputView).isChecked();
			} else if (inputView instanceof CheckBox) {
				return "true".equalsIgnoreCase(value) == ((CheckBox) inputView).isChecked();
			} else if (inputView instanceof PhotoInputView) {
				// For content-holding views an empty expected value means "no content"; any
				// non-empty value matches whatever the content state is.
				return TextUtils.isEmpty(value) ? !((PhotoInputView) inputView).isContentSet() : true;
			} else if (inputView instanceof Button) {
				// Matches when the pressed state agrees with whether the value is
				// "ButtonClickedTrue".
				return inputView.isPressed() == "ButtonClickedTrue".equalsIgnoreCase(value);
			} else if (inputView instanceof FileInputView) {
				return TextUtils.isEmpty(value) ? !((FileInputView) inputView).isContentSet() : true;
			} else if (inputView instanceof TableInputView) {
				return TextUtils.isEmpty(value) ? !((TableInputView) inputView).isContentSet() : true;
			} else if (inputView instanceof HtmlView) {
				return TextUtils.isEmpty(value) ? !((HtmlView) inputView).isContentSet() : true;
			} else {
				// Any other view type, or a null view, is not checked and counts as equal.
				return true;
			}
		}

		return false;
	}

	/**
	 * Membership test: the expected value is a space-separated list, and the current key or text
	 * must equal one entry, ignoring case. Example: value "A B C" with text "b" gives true. A null
	 * value gives false.
	 */
	private static boolean in(String value, View inputView, DataServicePageData dataPage) {
		if (value != null) {
			if (inputView instanceof ChoiceView) {
				final ChoiceOption selectedChoice = ((ChoiceView) inputView).getSelectedChoice();
				if (selectedChoice != null) {
					// Splitting on a single space means consecutive spaces yield empty entries,
					// which match an empty text.
					final String[] parts = value.split(" ");
					for (String part : parts) {
						if (part.equalsIgnoreCase(selectedChoice.getKey())) {
							return true;
						}
					}
					// A choice view with no selection falls through to the final false.
					return false;
				}
			} else if (inputView instanceof TextInputLayout) {
				final String text = ((TextInputLayout) inputView).getEditText().getText().toString();
				final String[] parts = value.split(" ");
				for (String part : parts) {
					if (part.equalsIgnoreCase(text)) {
						return true;
					}
				}
				return false;
			} else if (inputView instanceof F4Layout) {
				final String text = ((F4Layout) inputView).getText();
				final String[] parts = value.split(" ");
				for (String part : parts) {
					if (part.equalsIgnoreCase(text)) {
						return true;
					}
				}
				return false;
			} else { // other input types are not checked
				// For any other view type NOTIN is therefore always false.
				return true;
			}
		}

		return false;
	}


	/**
	 * Numeric or date ordering check. The view's current value is always the left operand, so ">"
	 * means current > expected. A null expected value gives false.
	 */
	private static boolean mathematicalComparison(String conditionInputValue, View conditionInputView, DataServicePageData dataPage, int type) {
		if (conditionInputValue != null) {
			if (conditionInputView instanceof ChoiceView) {
				final ChoiceOption selectedChoice = ((ChoiceView) conditionInputView).getSelectedChoice();
				if (selectedChoice != null) {
					String choiceKey = selectedChoice.getKey();
					try {
						// A null key or a non-numeric key or value is caught below and yields
						// false.
						return compareNumber(Double.parseDouble(choiceKey), Double.parseDouble(conditionInputValue), type);
					} catch (NumberFormatException | NullPointerException ex) {
						Logger.w(LOG_TAG, "parse double failed", ex);
						return false;
					}
				}
			} else if (conditionInputView instanceof DateInputView) {
				final DateInputView dateInputView = (DateInputView) conditionInputView;
				final Input input = dataPage.inputView2input(conditionInputView);
				if (input.getInputType() == Input.INPUT_TYPE_DATE) {
					final DateInput dateInput = (DateInput) input;
					final Date selectedDate = dateInputView.getSelectedDate();
					// Long.MIN_VALUE stands in for the time when no date has been selected.
					long comparisonMillis = Long.MIN_VALUE;
					if (selectedDate != null) {
						comparisonMillis = selectedDate.getTime();
					}
					// The expected value is parsed with the input's own date format before
					// comparing.
					return compareDate(comparisonMillis, FormatUtils.parseDateInputValueToMillis(conditionInputValue, dateInput.getDateFormat()),
							dateInput.getDateFormat(), type);
				}
			} else if (conditionInputView instanceof TextInputLayout) {
				try {
					// Commas become dots so decimal commas parse, e.g. "3,5" gives 3.5; but
					// "1,234.5" becomes "1.234.5", fails to parse and yields false. Empty text or
					// a lone "-" counts as 0, so partly typed input does not throw.
					String currentValue = ((TextInputLayout) conditionInputView).getEditText().getText().toString().replaceAll(",", ".");
					double currentValueDouble = 0;
					if (currentValue != null && currentValue.length() > 0 && !"-".equals(currentValue)) {
						currentValueDouble = Double.parseDouble(currentValue);
					}
					currentValue = conditionInputValue.replaceAll(",", ".");
					double newValueDouble = 0;
					if (currentValue != null && currentValue.length() > 0 && !"-".equals(currentValue)) {
						newValueDouble = Double.parseDouble(currentValue);
					}
					return compareNumber(currentValueDouble, newValueDouble, type);
				} catch (NumberFormatException | NullPointerException ex) {
					Logger.w(LOG_TAG, "parse double failed", ex);
					return false;
				}
			} else if (conditionInputView instanceof F4Layout) {
				try {
					String currentValue = ((F4Layout) conditionInputView).getText().replaceAll(",", ".");
					double currentValueDouble = 0;
					if (currentValue != null && currentValue.length() > 0 && !"-".equals(currentValue)) {
						currentValueDouble = Double.parseDouble(currentValue);
					}
					currentValue = conditionInputValue.replaceAll(",", ".");
					double newValueDouble = 0;
					if (currentValue != null && currentValue.length() > 0 && !"-".equals(currentValue)) {
						newValueDouble = Double.parseDouble(currentValue);
					}
					return compareNumber(currentValueDouble, newValueDouble, type);
				} catch (NumberFormatException | NullPointerException ex) {
					Logger.w(LOG_TAG, "parse double failed", ex);
					return false;
				}
			} else { // other input types are not checked
				// Other view types, or a null view, are not checked and pass.
				return true;
			}
		}

		return false;
	}


	/**
	 * Compares two instants only down to the granularity implied by dateFormat and returns the
	 * operator's verdict. result is -1, 0 or 1 for earlier, equal or later.
	 */
	private static boolean compareDate(long comparisonMillis, long conditionValueMillis, String dateFormat, int type) {
		int result = 0;

		// Calendar.getInstance uses the device's default time zone, so field values such as hour
		// and day depend on it.
		final Calendar comparisonCalendar = Calendar.getInstance();
		comparisonCalendar.setTimeInMillis(comparisonMillis);

		final Calendar conditionValueCalendar = Calendar.getInstance();
		conditionValueCalendar.setTimeInMillis(conditionValueMillis);

		String typeString = "";
		switch (type) {
			case COMPARE_NUMBER_GREATER_THAN:
				typeString = ">";
				break;
			case COMPARE_NUMBER_LESS_THAN:
				typeString = "<";
				break;
			case COMPARE_NUMBER_GREATER_THAN_OR_EQUALS:
				typeString = ">=";
				break;
			case COMPARE_NUMBER_LESS_THAN_OR_EQUALS:
				typeString = "<=";
				break;
		}

		// Used only to format the debug log line below.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		Logger.d(LOG_TAG, "compareDate with dateFormat " + dateFormat + ", operator " + typeString + ", baseCalendar " + sdf.format(comparisonCalendar.getTime())
				+ " compareCalendar " + sdf.format(conditionValueCalendar.getTime()));

		// dateFormat must not be null: a switch on a null String throws NullPointerException.
		switch (dateFormat) {
			// Time-only formats: the date part is ignored. Example: current 09:30 against 09:45
			// has equal hours and 30 < 45 minutes, so result -1 and "<" is true.
			case "T":
			case "W":
				final int conditionValueHour = conditionValueCalendar.get(Calendar.HOUR_OF_DAY);
				final int comparisonHour = comparisonCalendar.get(Calendar.HOUR_OF_DAY);
				if (comparisonHour < conditionValueHour) {
					result = -1;
				} else if (comparisonHour > conditionValueHour) {
					result = 1;
				} else {
					final int baseMinute = comparisonCalendar.get(Calendar.MINUTE);
					final int compareMinute = conditionValueCalendar.get(Calendar.MINUTE);
					if (baseMinute < compareMinute) {
						result = -1;
					} else if (baseMinute > compareMinute) {
						result = 1;
					}
				}
				break;

			// Year only; month and day are ignored.
			case "Y":
				final int yBaseYear = comparisonCalendar.get(Calendar.YEAR);
				final int yCompareYear = conditionValueCalendar.get(Calendar.YEAR);
				if (yBaseYear < yCompareYear) {
					result = -1;
				} else if (yBaseYear > yCompareYear) {
					result = 1;
				}
				break;

			// Year, then month when the years are equal.
			case "MY":
				final int baseYear = comparisonCalendar.get(Calendar.YEAR);
				final int compareYear = conditionValueCalendar.get(Calendar.YEAR);
				if (baseYear < compareYear) {
					result = -1;
				} else if (baseYear > compareYear) {
					result = 1;
				} else {
					final int baseMonth = comparisonCalendar.get(Calendar.MONTH);
					final int compareMonth = conditionValueCalendar.get(Calendar.MONTH);
					if (baseMonth < compareMonth) {
						result = -1;
					} else if (baseMonth > compareMonth) {
						result = 1;
					}
				}
				break;

			// Within the same year and month, day-of-year order equals day-of-month order, so this
			// compares down to the day and ignores the time.
			case "DMY":
				final int dmyBaseYear = comparisonCalendar.get(Calendar.YEAR);
				final int dmyComparisonYear = conditionValueCalendar.get(Calendar.YEAR);
				if (dmyBaseYear < dmyComparisonYear) {
					result = -1;
				} else if (dmyBaseYear > dmyComparisonYear) {
					result = 1;
				} else {
					final int dmyBaseMonth = comparisonCalendar.get(Calendar.MONTH);
					final int dmyCompareMonth = conditionValueCalendar.get(Calendar.MONTH);
					if (dmyBaseMonth < dmyCompareMonth) {
						result = -1;
					} else if (dmyBaseMonth > dmyCompareMonth) {
						result = 1;
					} else {
						final int baseDayOfYear = comparisonCalendar.get(Calendar.DAY_OF_YEAR);
						final int compareDayOfYear = conditionValueCalendar.get(Calendar.DAY_OF_YEAR);
						if (baseDayOfYear < compareDayOfYear) {
							result = -1;
						} else if (baseDayOfYear > compareDayOfYear) {
							result = 1;
						}
					}
				}
				break;

			// Every other format compares down to the minute; seconds and milliseconds never take
			// part.
			default:
				final int tdmyBaseYear = comparisonCalendar.get(Calendar.YEAR);
				final int tdmyComparisonYear = conditionValueCalendar.get(Calendar.YEAR);
				if (tdmyBaseYear < tdmyComparisonYear) {
					result = -1;
				} else if (tdmyBaseYear > tdmyComparisonYear) {
					result = 1;
				} else {
					final int tdymbaseMonth = comparisonCalendar.get(Calendar.MONTH);
					final int tdmyComparisonMonth = conditionValueCalendar.get(Calendar.MONTH);
					if (tdymbaseMonth < tdmyComparisonMonth) {
						result = -1;
					} else if (tdymbaseMonth > tdmyComparisonMonth) {
						result = 1;
					} else {
						final int baseDayOfYear = comparisonCalendar.get(Calendar.DAY_OF_YEAR);
						final int compareDayOfYear = conditionValueCalendar.get(Calendar.DAY_OF_YEAR);
						if (baseDayOfYear < compareDayOfYear) {
							result = -1;
						} else if (baseDayOfYear > compareDayOfYear) {
							result = 1;
						} else {
							final int tdmyBaseHour = comparisonCalendar.get(Calendar.HOUR_OF_DAY);
							final int tdmyComparisonHour = conditionValueCalendar.get(Calendar.HOUR_OF_DAY);
							if (tdmyBaseHour < tdmyComparisonHour) {
								result = -1;
							} else if (tdmyBaseHour > tdmyComparisonHour) {
								result = 1;
							} else {
								final int tdmybaseMinute = comparisonCalendar.get(Calendar.MINUTE);
								final int tdmycompareMinute = conditionValueCalendar.get(Calendar.MINUTE);
								if (tdmybaseMinute < tdmycompareMinute) {
									result = -1;
								} else if (tdmybaseMinute > tdmycompareMinute) {
									result = 1;
								}
							}
						}
					}
				}
		}

		// An operator code outside the four number codes leaves finalResult false.
		boolean finalResult = false;
		switch (type) {
			case COMPARE_NUMBER_GREATER_THAN:
				finalResult = result > 0;
				break;
			case COMPARE_NUMBER_LESS_THAN:
				finalResult = result < 0;
				break;
			case COMPARE_NUMBER_GREATER_THAN_OR_EQUALS:
				finalResult = result >= 0;
				break;
			case COMPARE_NUMBER_LESS_THAN_OR_EQUALS:
				finalResult = result <= 0;
				break;
		}

		Logger.d(LOG_TAG, "result: " + finalResult);
		return finalResult;
	}

	/**
	 * Case-insensitive text test of the view's current key or text against the expected value. A
	 * null expected value gives false; a choice view without selection or a non-date input falls
	 * through to false.
	 */
	private static boolean textComparison(String conditionInputValue, View conditionInputView, DataServicePageData dataPage, int type) {
		if (conditionInputValue != null) {
			if (conditionInputView instanceof ChoiceView) {
				final ChoiceOption selectedChoice = ((ChoiceView) conditionInputView).getSelectedChoice();
				if (selectedChoice != null) {
					final String choiceKey = selectedChoice.getKey();
					return compareString(choiceKey, conditionInputValue, type);
				}
			} else if (conditionInputView instanceof DateInputView) {
				final DateInputView dateInputView = (DateInputView) conditionInputView;
				final Input input = dataPage.inputView2input(conditionInputView);
				if (input.getInputType() == Input.INPUT_TYPE_DATE) {
					final DateInput dateInput = (DateInput) input;
					return compareString(FormatUtils.formatDateInputValue(dateInputView.getSelectedDate(), dateInput.getDateFormat()), conditionInputValue,
							type);
				}
			} else if (conditionInputView instanceof TextInputLayout) {
				return compareString(((TextInputLayout) conditionInputView).getEditText().getText().toString(), conditionInputValue, type);
			} else if (conditionInputView instanceof F4Layout) {
				return compareString(((F4Layout) conditionInputView).getText(), conditionInputValue, type);
			} else {

				// Other view types, or a null view, are not checked and pass.
				return true;
			}
		}

		return false;
	}

	/**
	 * Case folding uses toLowerCase with the default locale. A null on either side makes the
	 * positive tests false and NP true. Example: "Hamburg" CP "burg" and StartsWith "ham" are both
	 * true.
	 */
	private static boolean compareString(String comparisonValue, String conditionValue, int type) {
		switch (type) {
			case COMPARE_STRING_CONTAINS:
				return comparisonValue != null && conditionValue != null && comparisonValue.toLowerCase().contains(conditionValue.toLowerCase());
			case COMPARE_STRING_NOT_CONTAINS:
				return comparisonValue == null || conditionValue == null || !comparisonValue.toLowerCase().contains(conditionValue.toLowerCase());
			case COMPARE_STRING_STARTS_WITH:
				return comparisonValue != null && conditionValue != null && comparisonValue.toLowerCase().startsWith(conditionValue.toLowerCase());
			case COMPARE_STRING_ENDS_WITH:
				return comparisonValue != null && conditionValue != null && comparisonValue.toLowerCase().endsWith(conditionValue.toLowerCase());
			default:
				return false;
		}
	}

	/**
	 * The left operand is the current value. A NaN on either side, which parseDouble accepts as
	 * "NaN", makes all four relations false; an unknown code also gives false.
	 */
	private static boolean compareNumber(double comparisonValue, double conditionValue, int type) {
		switch (type) {
			case COMPARE_NUMBER_GREATER_THAN:
				return comparisonValue > conditionValue;
			case COMPARE_NUMBER_LESS_THAN:
				return comparisonValue < conditionValue;
			case COMPARE_NUMBER_GREATER_THAN_OR_EQUALS:
				return comparisonValue >= conditionValue;
			case COMPARE_NUMBER_LESS_THAN_OR_EQUALS:
				return comparisonValue <= conditionValue;
			default:
				return false;
		}
	}

}
