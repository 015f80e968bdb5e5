/*
 * Builds the same progress dialog with the fixed config-loading label, made non-cancellable at
 * both dialog and fragment level. It has no EventBus subscription, so the label never changes
 * while the dialog is shown.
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

public class LoadXmlConfigDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_progress, null);

        TextView dialogTextView = (TextView) dialogView.findViewById(R.id.dialogProgressLabel);
        dialogTextView.setText(R.string.splash_loading_data_services_config);

        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        // Disable cancellation (e.g. back button)
        setCancelable(false);
        // The dialog flag matches the fragment flag set just above. DialogFragment reapplies the
        // fragment flag when it shows the dialog anyway.
        dialog.setCancelable(false);

        return dialog;
    }
}
