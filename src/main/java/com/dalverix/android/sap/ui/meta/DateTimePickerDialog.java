/*
 * Shows a dialog that picks a date, a time or both, choosing which spinner pickers to show from
 * the format code of a DateInput, and reports the outcome through a callback. The constructor
 * builds a scrolling vertical layout and four buttons once, then calls updateDateTime. That method
 * empties the layout, inflates the pickers the format needs, trims unused date columns through
 * setPickers, snaps the minute to the input's increment and adds the buttons back below the
 * pickers. A click dismisses the dialog and then makes one callback; for Set, onClick reads back
 * only the picker fields that the same format code selects.
 */
package com.dalverix.android.sap.ui.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatButton;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;
import com.dalverix.android.sap.util.LayoutUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends AlertDialog implements View.OnClickListener {

	private static final String LOG_TAG = "DateTimePickerDialog";

	/**
	 * The buttons are created once in the constructor and re-added under the pickers by every
	 * updateDateTime call, because that call empties mainLayout first.
	 */
	private Button setButton;
	private Button resetButton;
	private Button clearButton;
	private Button cancelButton;
	private LinearLayout mainLayout;
	/**
	 * Null when the current format shows no date picker, and timePicker is likewise null when no
	 * time picker is shown; onClick and the later checks in updateDateTime rely on this.
	 */
	private DatePicker datePicker;
	private TimePicker timePicker;
	/**
	 * Holds the format code and minute increment that onClick and the minute listener read after
	 * updateDateTime has stored them.
	 */
	private DateInput dateInput;
	private DateTimePickerDialogCallback callback;

	/**
	 * Receives the dialog's result; onClick always dismisses the dialog before calling one of
	 * these methods.
	 */
	public interface DateTimePickerDialogCallback {

		void onDateSet(Date date);

		void onClear();

		void onReset();

		void onCancel();

	}

	public DateTimePickerDialog(final Context context, final Date initialDateTime, final DateInput dateInput, final DateTimePickerDialogCallback callback) {
		super(context);

		mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mainLayout.setGravity(Gravity.CENTER);
		// Wrapping the layout in a ScrollView keeps the pickers and the four stacked buttons
		// reachable when they are taller than the screen.
		final ScrollView scroller = new ScrollView(context);
		scroller.addView(mainLayout);
		setView(scroller);

		setButton = new AppCompatButton(getContext());
		setButton.setId(R.id.date_input_dialog_button_set);
		setButton.setText(context.getText(R.string.set));
		setButton.setOnClickListener(this);

		resetButton = new AppCompatButton(getContext());
		resetButton.setId(R.id.date_input_dialog_button_reset);
		resetButton.setText(context.getText(R.string.reset));
		resetButton.setOnClickListener(this);

		clearButton = new AppCompatButton(getContext());
		clearButton.setId(R.id.date_input_dialog_button_clear);
		clearButton.setText(context.getText(R.string.clear));
		clearButton.setOnClickListener(this);

		cancelButton = new AppCompatButton(getContext());
		cancelButton.setId(R.id.date_input_dialog_button_cancel);
		cancelButton.setText(context.getText(R.string.cancel));
		cancelButton.setOnClickListener(this);

		// Must run after the buttons exist, because updateDateTime adds them to the layout.
		updateDateTime(dateInput, initialDateTime, callback);
	}

	@Override
	public void onClick(final View button) {

		// Cancel, and any id not listed here, falls to the default branch and reports onCancel.
		switch (button.getId()) {
		case R.id.date_input_dialog_button_set:
			// Starts from the current time, so fields the format does not read keep today's
			// values: "Y" keeps the current month and day, "T" and "W" keep today's date, and
			// seconds and milliseconds are never cleared.
			final Calendar cal = Calendar.getInstance();
			if ("DMY".equals(this.dateInput.getDateFormat())) {
				cal.set(Calendar.YEAR, datePicker.getYear());
				cal.set(Calendar.MONTH, datePicker.getMonth());
				cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
			} else if ("MY".equals(this.dateInput.getDateFormat())) {
				cal.set(Calendar.MONTH, datePicker.getMonth());
				cal.set(Calendar.YEAR, datePicker.getYear());
				cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
			} else if ("Y".equals(this.dateInput.getDateFormat())) {
				cal.set(Calendar.YEAR, datePicker.getYear());
			} else if ("T".equals(this.dateInput.getDateFormat())) {
				cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			} else if ("W".equals(this.dateInput.getDateFormat())) {
				cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			} else {
				cal.set(Calendar.YEAR, datePicker.getYear());
				cal.set(Calendar.MONTH, datePicker.getMonth());
				cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
				cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			}
			// Each branch dismisses the dialog before its callback, so the dialog is already
			// closing when the caller reacts.
			dismiss();
			callback.onDateSet(cal.getTime());
			break;
		case R.id.date_input_dialog_button_reset:
			dismiss();
			callback.onReset();
			break;
		case R.id.date_input_dialog_button_clear:
			dismiss();
			callback.onClear();
			break;
		default:
			dismiss();
			callback.onCancel();
		}
	}

	/**
	 * Rebuilds the dialog contents for a new input, value and callback; it can be called again on
	 * a dialog that is already built, because it starts by removing all views and forgetting the
	 * old pickers.
	 */
	public void updateDateTime(final DateInput dateInput, final Date dateTime, final DateTimePickerDialogCallback callback) {
		try {
			this.callback = callback;

			this.dateInput = dateInput;

			this.datePicker = null;
			this.timePicker = null;

			mainLayout.removeAllViews();

			final Calendar cal = Calendar.getInstance();

			// A null dateTime leaves the calendar at the current time, which then seeds the
			// pickers; only format "W" starts from 00:00 instead.
			if (dateTime != null)
				cal.setTime(dateTime);

			final int pickerPadding = getContext().getResources().getDimensionPixelSize(R.dimen.date_input_dialog_datetime_picker_padding);
			final int vMargin = getContext().getResources().getDimensionPixelSize(R.dimen.date_input_dialog_buttons_space);
			final int hMargin = getContext().getResources().getDimensionPixelSize(R.dimen.date_input_dialog_button_hmargin);

			if ("DMY".equals(dateInput.getDateFormat())) {
				datePicker = (DatePicker) getLayoutInflater().inflate(R.layout.datepicker_spinner, null, false);
				datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				mainLayout.addView(datePicker);
			} else if ("MY".equals(dateInput.getDateFormat())) {
				datePicker = (DatePicker) getLayoutInflater().inflate(R.layout.datepicker_spinner, null, false);
				datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				// Only the month and year spinners stay visible for "MY", and "Y" below keeps the
				// year spinner alone.
				setPickers(datePicker, false, true, true);
				mainLayout.addView(datePicker);
			} else if ("Y".equals(dateInput.getDateFormat())) {
				datePicker = (DatePicker) getLayoutInflater().inflate(R.layout.datepicker_spinner, null, false);
				datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				setPickers(datePicker, false, false, true);
				mainLayout.addView(datePicker);
			} else if ("T".equals(dateInput.getDateFormat())) {
				timePicker = (TimePicker) getLayoutInflater().inflate(R.layout.timepicker_spinner, null, false);
				// "T" and the combined default branch follow the device's 12/24-hour setting,
				// while "W" always uses the 24-hour view.
				timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
				timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
				mainLayout.addView(timePicker);
			} else if ("W".equals(dateInput.getDateFormat())) {
				timePicker = (TimePicker) getLayoutInflater().inflate(R.layout.timepicker_spinner, null, false);
				timePicker.setIs24HourView(true);

				if (dateTime != null) {
					timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
					timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
				} else {
					timePicker.setCurrentHour(0);
					timePicker.setCurrentMinute(0);
				}

				mainLayout.addView(timePicker);
			} else {
				datePicker = (DatePicker) getLayoutInflater().inflate(R.layout.datepicker_spinner, null, false);
				datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				mainLayout.addView(datePicker);

				timePicker = (TimePicker) getLayoutInflater().inflate(R.layout.timepicker_spinner, null, false);
				timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
				timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
				mainLayout.addView(timePicker);
			}

			// Snaps the starting minute to the nearest multiple of the increment. With increment
			// 15, minute 38 leaves remainder 8, which is above 7, so it becomes 45; minute 37
			// leaves remainder 7 and drops to 30.
			if (timePicker != null && dateInput.getMinuteIncrement() > 0) {

				int minute = timePicker.getCurrentMinute();
				int minuteIncrement = dateInput.getMinuteIncrement();

				if (minute % minuteIncrement != 0) {
					// round to next or previous increment, nearest wins
					int roundedMinutes = (minute / minuteIncrement) * minuteIncrement;

					if ((minute % minuteIncrement) > (minuteIncrement / 2)) {
						// round up
						roundedMinutes += minuteIncrement;
						// Example: 23:57 with increment 10 rounds to 60, so the hour wraps to 0
						// and the minutes to 0; only the time picker changes, and the date is not
						// advanced.
						if (roundedMinutes >= 60) {
							// time to change the hour
							int hour = timePicker.getCurrentHour() + 1;

							if (hour > 23)
								hour = 0;

							timePicker.setCurrentHour(hour);
							roundedMinutes -= 60;
						}
					}

					timePicker.setCurrentMinute(roundedMinutes);
				}
			}

			LinearLayout.LayoutParams lp;
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			lp.setMargins(hMargin, vMargin, hMargin, 0);
			setButton.setLayoutParams(lp);

			mainLayout.addView(setButton);

			// Reset and Clear share this params object; the Set button gets the top spacing and
			// Cancel the bottom spacing, so the button group is spaced only at its ends.
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			lp.setMargins(hMargin, 0, hMargin, 0);
			resetButton.setLayoutParams(lp);
			mainLayout.addView(resetButton);
			clearButton.setLayoutParams(lp);
			mainLayout.addView(clearButton);

			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			lp.setMargins(hMargin, 0, hMargin, vMargin);
			cancelButton.setLayoutParams(lp);
			mainLayout.addView(cancelButton);

			if (datePicker != null) {
				datePicker.setPadding(pickerPadding, pickerPadding, pickerPadding, pickerPadding);

				// The calendar view is never shown for "MY" and "Y", whose day column is removed;
				// other date formats follow LayoutUtils.isCalendarViewShow().
				if ("MY".equals(dateInput.getDateFormat()) || "Y".equals(dateInput.getDateFormat())) {
					datePicker.setCalendarViewShown(false);
				} else {
					datePicker.setCalendarViewShown(LayoutUtils.isCalendarViewShow());
				}
			}

			if (timePicker != null) {
				timePicker.setPadding(pickerPadding, pickerPadding, pickerPadding, pickerPadding);

				// set minute picker increment

				if (dateInput.getMinuteIncrement() > 0) {
					// Reaches the minute NumberPicker by its position inside the inflated time
					// picker's view tree, so this depends on the nesting of the timepicker_spinner
					// layout.
					final LinearLayout tp1 = (LinearLayout) timePicker.getChildAt(0);
					final LinearLayout tp2 = (LinearLayout) tp1.getChildAt(0);
					final NumberPicker np = (NumberPicker) tp2.getChildAt(2);

					// The spinner still steps one minute at a time; this listener jumps to the
					// next or previous multiple of the increment and moves the hour when the jump
					// crosses an hour boundary.
					np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
						@Override
						public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {

							int minuteIncrement = DateTimePickerDialog.this.dateInput.getMinuteIncrement();
							if (newVal % minuteIncrement == 0)
								return;

							int hour = timePicker.getCurrentHour();

							boolean valueIncreased = false;
							// A step from 59 to 0 counts as an increase; every other change to a
							// non-multiple, including 0 to 59, counts as a decrease.
							if ((oldVal + 1) == newVal || (oldVal == 59 && newVal == 0))
								valueIncreased = true;

							if (valueIncreased) {
								if (oldVal + minuteIncrement >= 60)
									hour++;
								if (hour > 23)
									hour = 0;
							} else { // minutes decreased
								// Example with increment 15: stepping down from 0 lands on 59, the
								// hour drops by one (0 becomes 23) and 59 / 15 * 15 gives minute
								// 45. Stepping up from 15 to 16 gives (1 + 1) * 15 = 30 with the
								// hour unchanged.
								if (oldVal - minuteIncrement < 0)
									hour--;
								if (hour < 0)
									hour = 24 + hour;
							}

							timePicker.setCurrentHour(hour);

							int newValue = newVal / minuteIncrement;

							if (valueIncreased)
								newValue += 1;

							newValue *= minuteIncrement;

							timePicker.setCurrentMinute(newValue);
						}
					});
				}
			}

		} catch (NullPointerException npe) {
			// Null pointers raised while building, such as from a null dateInput, are logged
			// rather than thrown, which can leave the dialog holding only part of its views.
			Logger.w(LOG_TAG, "Failed to updateDateTime", npe);
		}
	}

	/**
	 * Hides the date picker's spinner columns whose flag is false, working out each column's index
	 * from the order of day, month and year in the locale's date pattern.
	 */
	private void setPickers(final DatePicker picker, final boolean day, final boolean month, final boolean year) {
		// When the first short month name starts with "1", the month names are numeric, so the
		// numeric short format is used; otherwise the medium format is used.
		final java.text.DateFormat shortFormat = new DateFormatSymbols().getShortMonths()[0].startsWith("1") ? DateFormat.getDateFormat(getContext())
				: DateFormat.getMediumDateFormat(getContext());
		// Falls back to the order characters from getDateFormatOrder when the format is not a
		// SimpleDateFormat.
		final String pattern = (shortFormat instanceof SimpleDateFormat) ? ((SimpleDateFormat) shortFormat).toPattern() : new String(
				DateFormat.getDateFormatOrder(getContext()));

		boolean quoted = false;
		int position = 0;

		int dayPosition = -1;
		int monthPosition = -1;
		int yearPosition = -1;

		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);

			// Text between single quotes is literal, so letters inside it are not treated as
			// fields.
			if (c == '\'') {
				quoted = !quoted;
			}

			if (!quoted) {
				// Only the first occurrence of each field counts: "dd.MM.yyyy" yields day 0, month
				// 1 and year 2, and "MMM d, y" yields month 0, day 1 and year 2.
				if (c == 'd' && dayPosition < 0) {
					dayPosition = position++;
				} else if ((c == 'M' || c == 'L') && monthPosition < 0) {
					monthPosition = position++;
				} else if (c == 'y' && yearPosition < 0) {
					yearPosition = position++;
				}
			}
		}

		// The spinner columns are taken as the children of the picker's first child's first child,
		// which matches the nesting of the datepicker_spinner layout.
		final LinearLayout lin = (LinearLayout) picker.getChildAt(0);
		final LinearLayout pck = (LinearLayout) lin.getChildAt(0);

		// Each removal shifts the later columns left, so the indexes after the removed one are
		// lowered. For "MY" with day 0, month 1 and year 2, removing the day leaves month 0 and
		// year 1.
		if (!day) {
			pck.removeViewAt(dayPosition);
			if (monthPosition > dayPosition)
				monthPosition--;
			if (yearPosition > dayPosition)
				yearPosition--;
		}
		if (!month) {
			pck.removeViewAt(monthPosition);
			if (yearPosition > monthPosition)
				yearPosition--;
		}
		if (!year) {
			pck.removeViewAt(yearPosition);
		}
	}
}
