/*
 * Builds the same kind of AlertDialog as the appcompat DialogPreference, here for a text-entry
 * preference. It also swaps the superclass's private mEditText field for an AppCompatEditText
 * through reflection. The swap runs in each constructor, after super has created its own EditText
 * and after the context field is set, because the new view is built with that context. Superclass
 * code that reads mEditText then works with the replacement. showDialog, onCreateDialogView,
 * requestInputMethod and onActivityDestroy follow the same order and null guards as the
 * DialogPreference version.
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
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.dalverix.android.sap.logging.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EditTextPreference extends android.preference.EditTextPreference {

    private static final String LOG_TAG = "EditTextPreference";

    private Context context;

    private Dialog dialog;

    public EditTextPreference(Context context) {
        // The delegated constructor already sets the context and replaces the field. The next two
        // lines do both again, so on this path a second AppCompatEditText is created and is the
        // one left in the field.
        this(context, null);
        this.context = context;
        replaceEditText(null);
    }

    public EditTextPreference(Context context, AttributeSet categoryIndex) {
        super(context, categoryIndex);
        this.context = context;
        replaceEditText(categoryIndex);
    }

    public EditTextPreference(Context context, AttributeSet categoryIndex, int themeId) {
        super(context, categoryIndex, themeId);
        this.context = context;
        replaceEditText(categoryIndex);
    }

    private void replaceEditText(AttributeSet attrs) {
        // put an own AppCompatEditText in place of the EditText created by super
        EditText newEdit = new AppCompatEditText(context, attrs);
        // The id keeps the view findable as android.R.id.edit.
        newEdit.setId(android.R.id.edit);
        newEdit.setEnabled(true);
        try {
            // Each failure below is only logged, and the superclass's own EditText stays in place.
            Field editField = android.preference.EditTextPreference.class.getDeclaredField("mEditText");
            editField.setAccessible(true);
            editField.set(this, newEdit);
        } catch (NoSuchFieldException e) {
            Logger.e(LOG_TAG, "EditText for replacement not found", e);
        } catch (IllegalAccessException e) {
            Logger.e(LOG_TAG, "EditText cannot be accessed for replacement", e);
        } catch (IllegalArgumentException e) {
            Logger.e(LOG_TAG, "EditText cannot be replaced", e);
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * The view is bound before create(), and state is restored after it, since the dialog must
     * exist first. The soft-input mode is set before show().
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
        try {
            // If this reflective registration fails, only an error is logged, and
            // onActivityDestroy will not close the dialog.
            Method method = preferenceManager.getClass().getDeclaredMethod("registerOnActivityDestroyListener", OnActivityDestroyListener.class);
            method.setAccessible(true);
            method.invoke(preferenceManager, this);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.e(LOG_TAG, "Failed to register OnActivityDestroyListener");
        }

        dialog = builder.create();
        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }
        requestInputMethod(dialog);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    protected View onCreateDialogView() {
        int resource = getDialogLayoutResource();
        // Zero means no layout is set, so the dialog shows the message text instead.
        if (resource == 0) {
            return null;
        }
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
        // Guards against a dialog that was never created or is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
