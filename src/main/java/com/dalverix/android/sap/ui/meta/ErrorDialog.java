/*
 * Shows a cancelable alert that lists backend return messages as plain text rows. The constructor
 * builds an empty vertical container, installs it as the dialog's custom view and adds an OK
 * button. setErrorDetails then rebuilds that container from a return table: a header row, then one
 * labelled TextView for every non-null field of every entry. Until setErrorDetails is called the
 * container is empty, and each call replaces the previous rows rather than appending to them.
 */
package com.dalverix.android.sap.ui.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;

import dorlaria.__lmob__bapiret2;
import dorlaria.__lmob__bapirettab;

public class ErrorDialog extends AlertDialog {

    /**
     * Holds all rows built by setErrorDetails. It is created once in the constructor and reused,
     * so the dialog's custom view never changes.
     */
    private LinearLayout contentLayout;

    public ErrorDialog(Context context) {
        super(context);
        setCancelable(true);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Wrap-content in both directions, so the container is only as large as its rows.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(params);

        // The empty listener is enough because AlertDialog dismisses itself after any of its
        // buttons is clicked, so this button just closes the dialog.
        setButton(AlertDialog.BUTTON_NEUTRAL, context.getText(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // NOP
            }
        });

        // The vertical layout goes into the alert's custom view area, below the title and above
        // the button. It stays empty until setErrorDetails fills it.
        setView(contentLayout);
    }

    public void setErrorDetails(__lmob__bapirettab returnTable) {
        // Clearing first means a second call with the same table yields the same rows instead of
        // doubling them.
        contentLayout.removeAllViews();
        // Padding values are read as whole pixels from dimension resources on every call, so they
        // follow the current configuration.
        int vert_padding = getContext().getResources().getDimensionPixelSize(R.dimen.error_dialog_vpadding);
        int horiz_padding = getContext().getResources().getDimensionPixelSize(R.dimen.error_dialog_hpadding);
        TextView textView = new TextView(getContext());
        textView.setText(R.string.error_details);
        textView.setPadding(vert_padding, horiz_padding, vert_padding, horiz_padding);
        contentLayout.addView(textView);

        // A table whose item list is null yields only the header row, and an empty list behaves
        // the same way.
        if (returnTable.getItems() != null) {
            for (int i = 0; i < returnTable.getItems().size(); i++) {
                // Each item is cast to the return-entry type, so an item of another type would
                // throw ClassCastException here.
                __lmob__bapiret2 bapiret2 = (__lmob__bapiret2) returnTable.getItems().get(i);

                // A field gets its own row only when it is non-null, so an entry with just a type
                // and a message yields two rows. Empty strings are not filtered and still produce
                // a row showing only the label. Rows follow this fixed field order within an
                // entry, entries follow one after another, and nothing separates them.
                if (bapiret2.getType() != null) {
                    textView = new TextView(getContext());
                    textView.setText("Type: " + bapiret2.getType());
                    textView.setPadding(horiz_padding, vert_padding, horiz_padding, vert_padding);
                    contentLayout.addView(textView);
                }

                if (bapiret2.getId() != null) {
                    textView = new TextView(getContext());
                    textView.setText("Id: " + bapiret2.getId());
                    textView.setPadding(horiz_padding, vert_padding, horiz_padding, vert_padding);
                    contentLayout.addView(textView);
                }

                if (bapiret2.getNumber() != null) {
                    textView = new TextView(getContext());
                    textView.setText("Number: " + bapiret2.getNumber());
                    textView.setPadding(horiz_padding, vert_padding, horiz_padding, vert_padding);
                    contentLayout.addView(textView);
                }

                if (bapiret2.getMessage() != null) {
                    textView = new TextView(getContext());
                    textView.setText("Message: " + bapiret2.getMessage());
                    textView.setPadding(horiz_padding, vert_padding, horiz_padding, vert_padding);
                    contentLayout.addView(textView);
                }

                if (bapiret2.getLogNo() != null) {
                    textView = new TextView(getContext());
                    textView.setText("LogNo: " + bapiret2.getLogNo());
                    textView.setPadding(horiz_padding, vert_padding, horiz_padding, vert_padding);
                    contentLayout.addView(textView);
                }

                if (bapiret2.getLogMsgNo() != null) {
                    textView = new TextView(getContext());
                    textView.setText("LogMsgNo: " + bapiret2.getLogMsgNo());
                    textView.setPadding(horiz_padding, vert_padding, horiz_padding, vert_padding);
                    contentLayout.addView(textView);
                }

                if (bapiret2.getMessageV1() != null) {
                    textView = new TextView(getContext());
                    textView.setText("Message V1: " + bapiret2.getMessageV1());
                    textView.setPadding(horiz_padding, vert_padding, horiz_padding, vert_padding);
                    contentLayout.addView(textView);
                }

                if (bapiret2.getMessageV2() != null) {
                    textView = new TextView(getContext());
                    textView.setText("Message V2: " + bapiret2.getMessageV2());
                    textView.setPadding(horiz_padding, vert_padding, horiz_padding, vert_padding);
                    contentLayout.addView(textView);
                }

                if (bapiret2.getMessageV3() != null) {
                    textView = new TextView(getContext());
                    textView.setText("Message V3: " + bapiret2.getMessageV3());
                    textView.setPadding(horiz_padding, vert_padding, horiz_padding, vert_padding);
                    contentLayout.addView(textView);
                }

                if (bapiret2.getMessageV4() != null) {
                    textView = new TextView(getContext());
                    textView.setText("Message V4: " + bapiret2.getMessageV4());
                    textView.setPadding(horiz_padding, vert_padding, horiz_padding, vert_padding);
                    contentLayout.addView(textView);
                }

                if (bapiret2.getParameter() != null) {
                    textView = new TextView(getContext());
                    textView.setText("Parameter: " + bapiret2.getParameter());
                    textView.setPadding(horiz_padding, vert_padding, horiz_padding, vert_padding);
                    contentLayout.addView(textView);
                }

                // Row is printed through intValue(), so it appears as a plain integer; for example
                // a row of 3 shows as "Row: 3".
                if (bapiret2.getRow() != null) {
                    textView = new TextView(getContext());
                    textView.setText("Row: " + bapiret2.getRow().intValue());
                    textView.setPadding(horiz_padding, vert_padding, horiz_padding, vert_padding);
                    contentLayout.addView(textView);
                }

                if (bapiret2.getField() != null) {
                    textView = new TextView(getContext());
                    textView.setText("Field: " + bapiret2.getField());
                    textView.setPadding(horiz_padding, vert_padding, horiz_padding, vert_padding);
                    contentLayout.addView(textView);
                }

                if (bapiret2.getSystem() != null) {
                    textView = new TextView(getContext());
                    textView.setText("System: " + bapiret2.getSystem());
                    textView.setPadding(horiz_padding, vert_padding, horiz_padding, vert_padding);
                    contentLayout.addView(textView);
                }
            }
        }
    }

}
