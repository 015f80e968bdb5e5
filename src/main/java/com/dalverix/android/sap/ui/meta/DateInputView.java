/*
 * A non-focusable text field that shows a date formatted by its DateInput or, when there is no
 * date, the format pattern with its date and time letters replaced by dashes. It keeps three
 * dates: the one given at construction for reset, the current one, and the last non-null one that
 * setSelectedDate replaced. setSelectedDate may move a midnight time forward one day, then redraws
 * the text and notifies every listener; reset restores the construction date and redraws without
 * notifying anyone or changing the previous date.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;

import androidx.appcompat.widget.AppCompatEditText;

import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;
import com.dalverix.android.sap.util.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateInputView extends AppCompatEditText {

    private Date selectedDate; //lo que se va mostrando
    private Date previouslySelectedDate; //lo que se tuvo almacenado antes
    private Date initialDate; //lo que se estableció inicialmente
    private DateInput dateInput;
    /**
     * Each setOnDateChangeListener call adds another entry, so a listener registered twice is
     * called twice.
     */
    private List<OnDateChangeListener> onDateChangeListeners = new ArrayList<OnDateChangeListener>();

    public DateInputView(Context context, Date initialDate, DateInput dateInput) {
        super(context);
        this.selectedDate = initialDate;
        this.initialDate = initialDate;
        this.previouslySelectedDate = initialDate;
        this.dateInput = dateInput;

        // The format is fetched again from the DateInput and the context on every redraw instead
        // of being stored in a field.
        SimpleDateFormat dateFormat = FormatUtils.getSimpleDateFormat(dateInput, getContext());

        String result;
        if (this.selectedDate != null) {
            result = dateFormat.format(selectedDate);
        } else {
            // show the pattern with its date/time letters masked as placeholders
            result = dateFormat.toPattern().replaceAll("[MdyhmaEH]", "-");
        }

        this.setText(result);

        // The view cannot take focus, so typing cannot change the text; the date changes only
        // through setSelectedDate or reset.
        this.setFocusable(false);
    }

    public void reset() {
        this.selectedDate = this.initialDate;
        SimpleDateFormat dateFormat = FormatUtils.getSimpleDateFormat(dateInput, getContext());

        String result;
        if (this.selectedDate != null) {
            result = dateFormat.format(selectedDate);
        } else {
            result = dateFormat.toPattern().replaceAll("[MdyhmaEH]", "-");
        }
        this.setText(result);
    }

    public Date getSelectedDate() {
        return this.selectedDate;
    }

    /**
     * @param date new date to be assigned to selectedDate
     */
    public void setSelectedDate(Date date) {

        // Only a non-null current date becomes the previous one, so clearing the date twice still
        // keeps the last real date.
        if (selectedDate != null) {
            previouslySelectedDate = selectedDate;
        }

        if (date != null) {
            // With format T and EndOfDay handling, a time whose hour and minute are both zero
            // moves to the next day, for example 00:00 on one day becomes 00:00 on the following
            // day; seconds are not checked, and any other time stays as it is.
            if ("T".equals(dateInput.getDateFormat()) && "EndOfDay".equals(dateInput.getMidnightTimeHandling())) {
                Calendar original = Calendar.getInstance();
                original.setTime(date);
                if (original.get(Calendar.MINUTE) == 0 && original.get(Calendar.HOUR_OF_DAY) == 0) {
                    original.add(Calendar.DAY_OF_MONTH, 1);
                    date = original.getTime();
                }
            }
        }
        this.selectedDate = date;

        SimpleDateFormat dateFormat = FormatUtils.getSimpleDateFormat(dateInput, getContext());

        String result;
        if (selectedDate != null) {
            result = dateFormat.format(selectedDate);
        } else {
            result = dateFormat.toPattern().replaceAll("[MdyhmaEH]", "-");
        }
        this.setText(result);

        // Listeners are called in registration order and get the adjusted value, which may be
        // null.
        for (OnDateChangeListener onDateChangeListener : onDateChangeListeners) {
            onDateChangeListener.dateChanged(this, selectedDate);
        }

    }

    public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        onDateChangeListeners.add(onDateChangeListener);
    }

    public interface OnDateChangeListener {
        public void dateChanged(DateInputView dateInputView, Date selectedDate);
    }

    public DateInput getDateInput() {
        return dateInput;
    }

    /**
     * This is the construction date until setSelectedDate replaces a non-null date.
     */
    public Date getPreviouslySelectedDate() {
        return previouslySelectedDate;
    }
}
