/*
 * Wraps an already built AlertDialog in a DialogFragment so the fragment manager shows it and
 * keeps it across lifecycle changes. show() adds the fragment in a transaction, and onCreateDialog
 * then hands back the wrapped dialog. A copy rebuilt through the no-argument constructor has no
 * dialog and dismisses itself. Cancellation goes through the base handling first and then to an
 * optional listener.
 */
package com.dalverix.android.sap.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class AlertDialogWrapper extends DialogFragment {

    private AlertDialog alertDialog;

    private FragmentManager fragmentManager;

    private DialogInterface.OnCancelListener onCancelListener;

    public AlertDialogWrapper() {
    }

    public AlertDialogWrapper(AlertDialog alertDialog, FragmentManager fragmentManager) {
        this.alertDialog = alertDialog;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is only set by the two-argument constructor, so a fragment the framework
        // recreates arrives here with null. It returns the default dialog and dismisses itself at
        // once.
        if (alertDialog == null) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dismiss();
            return dialog;
        } else {
            return alertDialog;
        }
    }

    public void show() {
        if (null != fragmentManager) {
            // With no fragment manager this does nothing. commitAllowingStateLoss lets the add go
            // through even after the host has saved its state.
            fragmentManager.beginTransaction().add(this, null).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }
}
