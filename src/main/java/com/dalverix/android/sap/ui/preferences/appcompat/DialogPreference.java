/*
 * Replaces the framework's dialog with its own AlertDialog and keeps it in a field that callers
 * reach through getDialog. The dialog is built from the preference's title, icon and button texts,
 * and holds either an inflated layout or the plain message. showDialog inflates and binds the
 * view, registers this preference with the PreferenceManager through reflection, restores any
 * saved state and shows the dialog. The preference itself listens for the button clicks and the
 * dismiss, and onActivityDestroy closes the dialog if it is still open.
 */
package com.dalverix.android.sap.ui.preferences.appcompat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceManager.OnActivityDestroyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalverix.android.sap.logging.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Builds and shows the preference dialog itself and requests the soft keyboard right away when it is shown.
 */
public class DialogPreference extends android.preference.DialogPreference {

    private static final String LOG_TAG = "DialogPreference";

    /**
     * Kept from the constructor because the dialog builder and the layout inflater both need it.
     */
    private Context context;

    /**
     * Null until showDialog first runs; each later call replaces it with a newly built dialog.
     */
    private Dialog dialog;

    public DialogPreference(Context context, AttributeSet categoryIndex) {
        super(context, categoryIndex);
        this.context = context;
    }

    public DialogPreference(Context context, AttributeSet categoryIndex, int themeId) {
        super(context, categoryIndex, themeId);
        this.context = context;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * The view is bound before create(), and saved state is restored only after create(), because
     * the dialog must exist to take it.
     */
    protected void showDialog(Bundle state) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(getDialogTitle()).setIcon(getDialogIcon()).setPositiveButton(getPositiveButtonText(), this)
                .setNegativeButton(getNegativeButtonText(), this);

        View contentView = onCreateDialogView();
        if (contentView != null) {
            onBindDialogView(contentView);
            builder.setView(contentView);
        } else {
            builder.setMessage(getDialogMessage());
        }

        // register to get onActivityDestroy
        PreferenceManager preferenceManager = getPreferenceManager();
        // The listener method is looked up on the manager's runtime class through reflection. If
        // the lookup or the call fails, only an error is logged and the dialog still shows, but
        // onActivityDestroy will not close it.
        try {
            Method method = preferenceManager.getClass().getDeclaredMethod("registerOnActivityDestroyListener", OnActivityDestroyListener.class);
            method.setAccessible(true);
            method.invoke(preferenceManager, this);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.e(LOG_TAG, "failed to register OnActivityDestroyListener");
        }

        dialog = builder.create();
        // Null when the dialog is first opened; non-null when it is rebuilt from saved instance
        // state.
        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }
        requestInputMethod(dialog);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    protected View onCreateDialogView() {
        int resource = getDialogLayoutResource();
        // Zero means no layout resource is set, so showDialog falls back to the plain dialog
        // message.
        if (resource == 0) {
            return null;
        }
        // Inflating with a null root means the layout's root layout parameters are not applied.
        return LayoutInflater.from(context).inflate(resource, null);
    }

    private void requestInputMethod(Dialog dialog) {
        Window window = dialog.getWindow();
        int mode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        window.setSoftInputMode(mode);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // The dialog is null if it was never shown; the isShowing check skips a dialog that is
        // already gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
