package com.dalverix.android.sap.ui.meta;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemField;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemServiceItem;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.materials.table.CalculatedDataSourceFormula;
import com.dalverix.android.sap.materials.table.CalculatedDataSourceOperand;
import com.dalverix.android.sap.materials.table.DataSource;
import com.dalverix.android.sap.materials.table.InputDataSource;
import com.dalverix.android.sap.materials.table.ItemDataSource;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.handler.GetImageHandler;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.inputfilters.NumericInputFilter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class DataServiceInputLayout extends LinearLayout implements TextView.OnEditorActionListener, TableInputResolver,
        ValidationCallback {

	private static final String LOG_TAG;

	private DataServiceDisplayFragment dataServiceDisplayFragment;
	private PersistenceService persistenceService;

	private String boxName;
	private String boxTitle;

	private DataServicePageData pageInputData;

	private boolean isForceDisableAllInputs;

	/**
	 * implement TableInputResolver interface
	 */

	@Override
	public SapStyle getStyle(String key) {
		return persistenceService.getStyle(key);
	}

	@Override
	public int getColor(String key) {
		return persistenceService.getColor(key).getValue();
	}

	@Override
	public float getFontSize(SapStyle style) {
		return persistenceService.getFontSize(style);
	}

	@Override
	public void initializeOnTableControlEdit(Input input, View view) {
		DataServiceUtils.resetInput(input, view, pageInputData);
	}

	@Override
	public void setInputValue(View view, String value, Input input) {
		DataServiceUtils.setInputvalue(view, value, input, pageInputData);
	}

	@Override
	public void setExtendedChoiceEnabled(ChoiceInput input, boolean enabled) {
		View v = pageInputData.inputname2ExtendedChoiceView(input.getInputNameKey());
		if (v != null) {
			TextInputEditText tieDirectKey = v.findViewById(R.id.choice_extended_direct_key);
			if (tieDirectKey != null) {
				tieDirectKey.setEnabled(enabled);
				// Focusable in touch mode is set regardless of the enabled flag.
				tieDirectKey.setFocusableInTouchMode(true);
			}
			FrameLayout flSearch = v.findViewById(R.id.choice_extended_search);
			if (flSearch != null) {
				flSearch.setEnabled(enabled);
			}
			FrameLayout flBarcode = v.findViewById(R.id.choice_extended_barcode);
			if (flBarcode != null) {
				flBarcode.setEnabled(enabled);
			}
		} else {
			Logger.w(LOG_TAG, "setExtendedChoiceEnabled failed, extended Choice view not found");
		}
	}

	@Override
	public void onImageNeeded(String url, GetImageHandler callback) {

		dataServiceDisplayFragment.getController().onImageNeeded(url, callback);
	}

	@Override
	public String getRawInputValue(String inputName) {

		String inputNameKey = DataServiceUtils.getInputKey(inputName);
		View inputView = pageInputData.inputname2inputView(inputNameKey);
		if (inputView != null) {
			return DataServiceUtils.getInputValue(inputView, pageInputData);
		} else {
			Logger.e(LOG_TAG, "could not find value for input " + inputName);
		}
		// A missing view returns "", the same as an empty input, so formulas treat it as 0.
		return "";
	}

	@Override
	public String formatInputValue(String inputName, String inputValue) {
		return DataServiceUtils.formatInputValue(inputName, inputValue, pageInputData, getContext());
	}

	@Override
	public Input getInput(String inputName) {
		// Names are normalised through getInputKey, because pageInputData is keyed by that form.
		String inputNameKey = DataServiceUtils.getInputKey(inputName);
		return pageInputData.inputname2input(inputNameKey);
	}

	@Override
	public View getView(String inputName) {
		String inputNameKey = DataServiceUtils.getInputKey(inputName);
		return pageInputData.inputname2inputView(inputNameKey);
	}

	@Override
	public View getExtendedChoiceView(String inputName) {
		String inputNameKey = DataServiceUtils.getInputKey(inputName);
		return pageInputData.inputname2ExtendedChoiceText(inputNameKey);
	}

	@Override
	public ItemServiceItem getItemServiceItem(String itemTable, String key) {

		// The user is resolved from the fragment's backend id, so items are read per backend and
		// per user.
		String dbId = dataServiceDisplayFragment.getBackendId();
		String user = persistenceService.getUsernameForBackendId(dbId);
		return persistenceService.getItem(dbId, user, itemTable, key);
	}

	@Override
	public ButtonInput getTableButtonInput(TableInputView tableInputView) {
		return pageInputData.getTableInputButton(tableInputView.getTableInput().getName());
	}

	/**
	 * reset values of given inputs
	 */
	@Override
	public void resetInputs(List<String> inputNames) {

		List<Input> inputs = new ArrayList<>();
		for (String name : inputNames) {
			String inputNameKey = DataServiceUtils.getInputKey(name);
			// Names with no known input are skipped silently.
			Input input = pageInputData.inputname2input(inputNameKey);
			if (input != null) {
				inputs.add(input);
			}
		}

		// Resets run in compareInputs order, not in the order the caller gave.
		Collections.sort(inputs, new Comparator<Input>() {
			@Override
			public int compare(Input input, Input t1) {
				return DataServiceUtils.compareInputs(input, t1);
			}
		});

		for (Input input : inputs) {
			// Inputs flagged as upload-background-persistent keep their values.
			if (!DataServiceUtils.isUploadBackgroundPersistentInput(input, pageInputData)) {
				DataServiceUtils.resetInput(input, pageInputData.inputname2inputView(input.getInputNameKey()), pageInputData);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int boxWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Every measure pass overwrites the application-wide width, so with several boxes the last
		// one measured wins.
		SAPApplication.getInstance().setBoxWidth(boxWidth);
	}

	/**
	 * Numeric filter that allows at most one decimal separator in the field, either '.' or ','.
	 * Returning null keeps the typed text, "" drops it, and otherwise a trimmed copy replaces it.
	 */
	private class SingleCommaOrPointInputFilter extends NumericInputFilter {
		SingleCommaOrPointInputFilter(boolean isNumberPositive) {
			super(isNumberPositive, 1, 1);
		}

		@Override
		public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned destination, int destinationStart,
		        int destinationEnd) {

			int i = sourceStart;
			boolean commaOrPointInput = false;

			for (i = sourceStart; i < sourceEnd; i++) {
				char c = source.charAt(i);
				if (c == '-') // Accept minus
				{
					// A minus is allowed only when `minus` is set and it would land as the very
					// first character of the field.
					if (!minus || (i + destinationStart) > 0) {
						break;
					}
				} else if (c == '.' || c == ',') {
					// The whole current text is checked, including any selected range being
					// replaced. So typing ',' over a selected '.' is still rejected.
					if (destination.toString().indexOf('.') > -1 || destination.toString().indexOf(',') > -1 || commaOrPointInput) {
						break;
					}
					commaOrPointInput = true;
				} else if (!ok(numbers, c)) {
					break;
				}
			}

			// The loop reached the end without a break, so every character passed. Null tells
			// Android to insert the source unchanged.
			if (i == sourceEnd) {
				return null;
			}

			int sourceLength = sourceEnd - sourceStart;

			// A single rejected keystroke is simply discarded.
			if (sourceLength == 1) {
				return "";
			}

			SpannableStringBuilder spanStringBuilder = new SpannableStringBuilder(source, sourceStart, sourceEnd);
			// only count down to the first rejected char, the ones before it were accepted
			i -= sourceStart;
			// Only ok(numbers, ...) is tested here, so a separator or minus at or after the first
			// rejected character is removed as well.
			for (int j = sourceLength - 1; j >= i; j--) {
				if (!ok(numbers, source.charAt(j))) {
					spanStringBuilder.delete(j, j + 1);
				}
			}
			return spanStringBuilder;
		}
	}

	/**
	 * Gets an operand to do the calculation with
	 */
	private double getOperand(CalculatedDataSourceOperand operand, HashMap<String, DataSource> dataSourceMap) {
		// return the calculated sub formula of the operand
		if (operand.getFormula() != null) {
			// A nested formula takes precedence over a data source key, and the key takes
			// precedence over the fixed value.
			return resolveDataSourceFormula(operand.getFormula(), dataSourceMap);
		}

		// return the value of the dataSource which is referred to by the key
		// found in the operand
		if (operand.getDataSourceKey() != null) {
			DataSource dataSource = dataSourceMap.get(operand.getDataSourceKey());
			if (dataSource instanceof InputDataSource) {

				InputDataSource inputDataSource = (InputDataSource) dataSource;
				String inputValue = getRawInputValue(inputDataSource.getInputName());
				Input input = pageInputData.inputname2input(DataServiceUtils.getInputKey(inputDataSource.getInputName()));

				if (TextUtils.isEmpty(inputValue)) {
					// An empty or unresolvable input counts as 0, so a blank field never breaks
					// the calculation.
					return 0;
				}
				// time inputs are parsed as a time of day instead of a double
				else if (input != null && input instanceof DateInput && "W".equals(((DateInput) input).getDateFormat())) {
					// Parsed in GMT, the result is milliseconds since midnight with no offset or
					// daylight shift. For example, "01:30" gives 5400000.
					SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
					dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
					try {
						Date date = dateFormat.parse(inputValue);
						return date.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					try {
						// format, e.g. 3,14 to 3.14, before parsing it to double
						inputValue = inputValue.replace(',', '.');
						return Double.parseDouble(inputValue);
					} catch (NumberFormatException | NullPointerException e) {
						Logger.w(LOG_TAG, "getOperand: failed to parse input value " + inputValue);
					}
				}

			} else if (dataSource instanceof ItemDataSource) {

				ItemDataSource itemDataSource = (ItemDataSource) dataSource;
				String inputName = itemDataSource.getInputName();
				inputName = DataServiceUtils.getInputKey(inputName);

				View view = pageInputData.inputname2inputView(inputName);
				if (view instanceof ChoiceView) {
					ChoiceOption choiceOption = ((ChoiceView) view).getSelectedChoice();
					if (choiceOption != null) {
						String choiceKey = choiceOption.getKey();
						if (choiceKey == null) {
							// A null key is replaced by "" so the stored-item lookup still gets a
							// key.
							choiceKey = "";
						}

						ItemServiceItem item = choiceOption.getItemServiceItem();
						if (item == null) {
							// Falls back to the item stored for this backend and user when the
							// choice option carries none.
							item = getItemServiceItem(itemDataSource.getItemTable(), choiceKey);
						}

						ItemField itemField = item.getFieldByName().get(itemDataSource.getItemTableFieldName());
						if (itemField != null) {
							String itemFieldValue = itemField.getValue();

							try {
								return Double.parseDouble(itemFieldValue);
							} catch (NumberFormatException | NullPointerException e) {
								Logger.w(LOG_TAG, "getOperand: failed to parse ItemServiceItem value " + itemFieldValue);
							}
						} else {
							Logger.w(LOG_TAG, "getOperand: failed to find ItemServiceItem for value " + choiceKey);
						}
					}
				} else {
					Logger.w(LOG_TAG, "getOperand: failed to find input");
				}
			}
			// Every lookup or parse failure above falls through to here. The operand contributes 0
			// instead of aborting the formula.
			Logger.w(LOG_TAG, "getOperand failed to find operand");
			return 0.0;
		}
		// return the given fixed double value of the operand
		return operand.getFixValue();
	}

	/**
	 * Calculates a formula and returns a result with double format
	 */
	@Override
	public double resolveDataSourceFormula(CalculatedDataSourceFormula formula, HashMap<String, DataSource> dataSourceMap) {

		// Both operands are resolved recursively before the operator is examined.
		double operand1 = getOperand(formula.getOperand1(), dataSourceMap);
		double operand2 = getOperand(formula.getOperand2(), dataSourceMap);
		String operator = formula.getOperator();

		switch (operator) {
			case "+":
				return operand1 + operand2;

			case "-":
				return operand1 - operand2;

			case "*":
				return operand1 * operand2;

			case "/":
				// Division by zero yields 0 rather than Infinity or NaN.
				if (operand2 != 0) {
					return operand1 / operand2;
				} else {
					Logger.w(LOG_TAG, "resolveDataSourceFormula: operand2 is null for division, returning 0");
				}
				break;

			default:
				Logger.w(LOG_TAG, "resolveDataSourceFormula: operator not set, returning 0");
		}

		return 0.0;
	}

	/**
	 * Calculates only the specific TIME input type
	 */
	private void setCalculatedTime(String inputName, String startInputName, String endInputName) {
		try {
			DateInputView startDateInputView = (DateInputView) pageInputData.inputname2inputView(startInputName);
			DateInputView endDateInputView = (DateInputView) pageInputData.inputname2inputView(endInputName);
			TextInputLayout textInputLayout = (TextInputLayout) pageInputData.inputname2inputView(inputName);
			TextInput textInput = (TextInput) pageInputData.inputname2input(inputName);

			if (startDateInputView != null && endDateInputView != null) {
				Date startDate = startDateInputView.getSelectedDate();
				Date endDate = endDateInputView.getSelectedDate();

				if (startDate != null && endDate != null) {
					long diff = endDate.getTime() - startDate.getTime();
					// Format values other than 0, 1 and 2 leave the target field unchanged.
					switch (textInput.getCalculateTimeFormat()) {
						// days, hours and minutes
						case 0: {
							// TimeUnit conversion truncates toward zero, so each part keeps the
							// sign of diff. For example, 93900000 ms gives 1 day, 2 hours and 5
							// minutes, and is shown as "1 day, 02:05".
							long diffInDays = TimeUnit.MILLISECONDS.toDays(diff);
							if (diffInDays != 0) {
								diff -= (diffInDays * 86400000L);
							}
							long diffInHours = TimeUnit.MILLISECONDS.toHours(diff);
							if (diffInHours != 0) {
								diff -= (diffInHours * 3600000L);
							}
							long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
							String sDays, sMinutes;
							StringBuilder stringBuilder = new StringBuilder();

							// The day label is singular for ±1, omitted for 0 and plural
							// otherwise.
							if (diffInDays <= 1 && diffInDays >= -1) {
								if (diffInDays == 1 || diffInDays == -1) {
									stringBuilder.append(diffInDays).append(' ').append(getResources().getString(R.string.day)).append(", ");
								}
							} else {
								stringBuilder.append(diffInDays).append(' ').append(getResources().getString(R.string.days)).append(", ");
							}

							if (diffInHours >= 0) {
								sDays = String.format("%02d", diffInHours);
							} else {
								sDays = String.format("%02d", -diffInHours);
							}

							stringBuilder.append(sDays).append(':');
							if (diffInMinutes >= 0) {
								sMinutes = String.format("%02d", diffInMinutes);
							} else {
								sMinutes = String.format("%02d", -diffInMinutes);
							}
							stringBuilder.append(sMinutes);

							DataServiceUtils.setInputvalue(textInputLayout, stringBuilder.toString(), textInput, pageInputData);
							break;
						}
						// hours and minutes
						case 1: {
							if (diff < 0) {
								// DurationFormatUtils rejects negative durations, so the sign is
								// added by hand. HH without a day token carries the total hours,
								// so 26 h 5 min becomes "26:05".
								DataServiceUtils.setInputvalue(textInputLayout, "-" + DurationFormatUtils.formatDuration(diff * -1, "HH:mm"),
								        textInput, pageInputData);
							} else {
								DataServiceUtils.setInputvalue(textInputLayout, DurationFormatUtils.formatDuration(diff, "HH:mm"), textInput,
								        pageInputData);
							}

							break;
						}
						// hours with the minutes as a fraction
						case 2: {
							// For example, 105 min gives 1 + 45/60 = 1.75, shown as "1,75" in a
							// comma locale. 80 min is shown as 1.33, and -105 min gives -1.75.
							long diffInMin = TimeUnit.MILLISECONDS.toMinutes(diff);
							int hours = (int) (diffInMin / 60);
							int min = (int) (diffInMin % 60);
							double minutesFraction = min / 60d;
							double result = hours + minutesFraction;

							NumberFormat format = NumberFormat.getNumberInstance();
							// limitation of 2 digits after point
							format.setMaximumFractionDigits(2);
							DataServiceUtils.setInputvalue(textInputLayout, format.format(result), textInput, pageInputData);
							break;
						}
						default:
							break;
					}
				} else {
					// If either date is unset, the calculated field is cleared.
					DataServiceUtils.setInputvalue(textInputLayout, "", textInput, pageInputData);
				}

			} else if (startDateInputView == null) {
				Logger.w(LOG_TAG, "setCalculatedTime failed for TextInput " + inputName + " as the start dateinput view " + startInputName
				        + " was not found");
			} else {
				Logger.w(LOG_TAG, "setCalculatedTime failed for TextInput " + inputName + " as the end dateinput view " + endInputName
				        + " was not found");
			}

		} catch (ClassCastException | NullPointerException e) {
			Logger.e(LOG_TAG, "setCalculatedTime failed for TextInput " + inputName, e);
		}
	}

	public String getBoxName() {
		return boxName;
	}

	public String getBoxTitle() {
		return boxTitle;
	}

	public boolean isForceDisableAllInputs() {
		return isForceDisableAllInputs;
	}

}
