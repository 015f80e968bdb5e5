/*
 * Builds the same progress dialog as the config loader, starting with an item-loading label. It
 * subscribes to two event types on the default EventBus: LoadTablesEvent names the backend whose
 * item tables are being processed, and LoadItemsEvent reports a loaded table name with its item
 * count. Whichever event arrived last decides the text shown. Registration in onCreate and
 * unregistration in onDestroy bound the time in which events are received.
 */
package com.dalverix.android.sap.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.event.LoadItemsEvent;
import com.dalverix.android.sap.event.LoadTablesEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoadItemsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_progress, null);

        TextView dialogTextView = (TextView) dialogView.findViewById(R.id.dialogProgressLabel);
        dialogTextView.setText(R.string.splash_loading_data_services_items);

        builder.setView(dialogView);

        // Only the fragment's cancelable flag is set here. DialogFragment copies it onto this
        // dialog when it shows it, which is enough to block back-button dismissal.
        final AlertDialog dialog = builder.create();
        // Disable cancellation (e.g. back button)
        setCancelable(false);

        return dialog;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadTablesEvent loadTablesEvent) {
        // Events can arrive after onCreate but before the dialog exists. In that case getDialog()
        // is null and the update is skipped.
        if (getDialog() != null) {
            TextView dialogTextView = (TextView) getDialog().findViewById(R.id.dialogProgressLabel);
            // Change text to display name of currently processed backend
            String tmpText = String.format(getResources().getString(R.string.splash_loading_data_services_item_tables), loadTablesEvent.getBackendDescription());
            dialogTextView.setText(tmpText);
        }
    }

    /**
     * Both handlers share the name onEvent through overloading. EventBus picks the handler by
     * parameter type, so each event class reaches only its own method, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadItemsEvent loadItemsEvent) {
        if (getDialog() != null) {
            // The label is looked up on the live dialog each time rather than kept from
            // onCreateDialog, so it always targets the view currently shown.
            TextView dialogTextView = (TextView) getDialog().findViewById(R.id.dialogProgressLabel);
            // Change text to display the loaded item table and its number of items
            String tmpText = String.format(getResources().getString(R.string.splash_loaded_data_services_items), loadItemsEvent.getItemTableName(), loadItemsEvent.getNumberOfItems());
            dialogTextView.setText(tmpText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use EventBus to track progress of data download services
        EventBus.getDefault().register(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stop tracking progress of data download services
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }
}
