/*
 * Provides the shared base for preference screens. It bridges the framework PreferenceActivity to
 * AppCompat through a lazily created AppCompatDelegate, to which it forwards lifecycle, menu and
 * content-view calls. For permissions, requestPermission may first show the message dialog, then
 * stores the callback, which onRequestPermissionsResult runs once and clears. For dialogs, the
 * show methods store their inputs in fields and call showDialog with a private id, and
 * onCreateDialog and onPrepareDialog build or refill the dialog from those fields, so the fields
 * must be set before showDialog. Certificate-password callbacks run on new background threads.
 */
package com.dalverix.android.sap.ui.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.permission.PermissionRequestController;
import com.dalverix.android.sap.permission.PermissionRequestController.PermissionRequestCallback;
import com.dalverix.android.sap.ui.activities.SAPActivity.CertficatePasswordDialogCallback;
import com.dalverix.android.sap.ui.meta.AlertMessageDialog;
import com.dalverix.android.sap.ui.meta.LoginDialog;
import com.dalverix.android.sap.ui.meta.LoginDialog.LoginDialogHandler;

/**
 * Base activity for all preferences activities. Handles dialogs (login, certificate password, alert messages) and permission requests.
 */
public abstract class SAPPreferenceActivity extends PreferenceActivity implements PermissionRequestController, OnRequestPermissionsResultCallback {

    private static final String LOG_TAG = "SAPPreferenceActivity";

    /**
     * All permission requests share one request code, and only one callback is held; a second
     * request made before the first result arrives replaces the pending callback.
     */
    private static final int PERMISSIONS_REQUEST = 42;

    /**
     * Ids for the managed-dialog API; onCreateDialog switches on them, and any other id goes to
     * the framework.
     */
    private static final int DIALOG_LOGIN = -12;

    private static final int DIALOG_MESSAGE = -11;

    private static final int DIALOG_CERTIFICATE_PASSWORD = -13;

    /**
     * a {@link LoginDialog} instance that can be handed over when necessary. {@link #showHttpLoginPopupDialog(String, String, LoginDialogHandler)}
     */
    private LoginDialog loginDialog;

    /**
     * an {@link AlertMessageDialog} instance that can be handed over when necessary. {@link #showMessageDialog(String)}
     */
    private AlertMessageDialog alertMessageDialog;

    /**
     * a {@link String} that will be handed over when the {@link AlertMessageDialog} gets prepared. {@link #showMessageDialog(String)}
     */
    private String alertMessageText;

    /**
     * Dismiss listener handed to the message dialog in onPrepareDialog; it is null when the
     * one-argument showMessageDialog is used.
     */
    private OnDismissListener alertMessageOnDismissListener;

    /**
     * Set by showCertificatePasswordDialog and read when a dialog button is clicked;
     * removeCertificatePasswordDialog clears it, after which clicks do nothing.
     */
    private CertficatePasswordDialogCallback certificatePasswordDialogCallback;

    /**
     * Callback of the one outstanding permission request; it is set just before requestPermissions
     * and cleared after it has run once.
     */
    private PermissionRequestCallback permissionsRequestCallback;

    /**
     * Created on first use by getDelegate, which onCreate calls before anything else.
     */
    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the delegate is set up before super.onCreate() to combine PreferenceActivity with AppCompat
        this.getDelegate().installViewFactory();
        this.getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        // From Android 8 (O), the framework action bar, if there is one, shows an up arrow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (this.getActionBar() != null) {
                this.getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.getDelegate().onPostCreate(savedInstanceState);
    }

    // ---START --- Delegation to {@link AppCompatDelegate} ---
    public MenuInflater getMenuInflater() {
        // Menu inflation and all content-view calls go through the delegate instead of the
        // framework activity, so subclasses that call setContentView get the delegate's AppCompat
        // handling.
        return this.getDelegate().getMenuInflater();
    }

    public void setContentView(@LayoutRes int layoutResID) {
        this.getDelegate().setContentView(layoutResID);
    }

    public void setContentView(View view) {
        this.getDelegate().setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        this.getDelegate().setContentView(view, params);
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        this.getDelegate().addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        this.getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the delegate's title in step with every change of the activity title.
        this.getDelegate().setTitle(title);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.getDelegate().onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.getDelegate().onConfigurationChanged(newConfig);
    }

    /**
     * @see com.dalverix.android.sap.ui.activities.SAPActivity#invalidateOptionsMenu()
     */
    public void invalidateOptionsMenu() {
        // Menu invalidation also goes through the delegate.
        this.getDelegate().invalidateOptionsMenu();
    }
    // ---END_ --- Delegation to {@link AppCompatDelegate} ---

    @Override
    public void requestPermission(final String permission, final String message, final boolean forceMessage, final PermissionRequestCallback callback) {

        // only show a message if message is not empty and
        // * force is demanded
        // OR
        // * shouldShowRequestPermissionRationale returns true
        if (!TextUtils.isEmpty(message) && (forceMessage || ActivityCompat.shouldShowRequestPermissionRationale(this, permission))) {
            // Posted with runOnUiThread so the method can be called from any thread. The real
            // request waits until the message dialog is dismissed, by any means, and the callback
            // is stored only at that point.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // inform the user about the necessity of the application
                    showMessageDialog(message, new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // after clicking OK: actually request the permission
                            permissionsRequestCallback = callback;
                            ActivityCompat.requestPermissions(SAPPreferenceActivity.this, new String[]{permission}, PERMISSIONS_REQUEST);
                        }
                    });
                }
            });
        } else {
            // actually request the permission
            this.permissionsRequestCallback = callback;
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST) {
            // Only the first grant result is read, matching the single-permission array that was
            // sent; an empty array, as with an interrupted request, counts as denied.
            boolean result = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // The callback is nulled after its one call, so a late or repeated result cannot fire
            // it again.
            if (this.permissionsRequestCallback != null) {
                this.permissionsRequestCallback.onPermissionResult(result);
                this.permissionsRequestCallback = null;
            }
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus; does nothing when no view is focused.
     */
    private void hideKeyboard() {
        View focusedView = this.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Passing null also clears any listener left over from an earlier call, because
     * onPrepareDialog copies the field every time.
     */
    public void showMessageDialog(String alertMessageText) {
        this.showMessageDialog(alertMessageText, null);
    }

    /**
     * Shows an {@link AlertMessageDialog} containing a specified text to be displayed.
     *
     * @param alertMessageText
     *         {@link String} to alert the user about something.
     */
    public void showMessageDialog(String alertMessageText, OnDismissListener alertMessageOnDismissListener) {
        // Only fields are set here; the text reaches the dialog in onPrepareDialog, which the
        // managed-dialog API runs before each showing.
        this.alertMessageText = alertMessageText;
        this.alertMessageOnDismissListener = alertMessageOnDismissListener;
        this.showDialog(DIALOG_MESSAGE);
    }

    /**
     * Asks the user for a username and a password.
     *
     * @param username
     *         {@link String} to be set as default username
     */
    public void showHttpLoginPopupDialog(String host, String username, LoginDialogHandler loginDialogHandler) {

        // One login dialog is created and reused for both HTTP and proxy logins; each call resets
        // handler, message and username before showing, so the handler from the latest call is the
        // one used.
        if (this.loginDialog == null) {
            // initialize login dialog
            this.loginDialog = new LoginDialog(this, SAPApplication.getInstance().getPersistenceService().getFontSize());
        }

        this.loginDialog.setHandler(loginDialogHandler);
        this.loginDialog.setMessage("ConfigXML: " + this.getResources().getString(R.string.login_title));
        this.loginDialog.setUsername(username);
        this.showDialog(DIALOG_LOGIN);
    }

    /**
     * Asks the user for a username and a password.
     *
     * @param username
     *         {@link String} to be set as default username
     */
    public void showProxyLoginPopupDialog(String username, LoginDialogHandler loginDialogHandler) {

        if (this.loginDialog == null) {
            // initialize login dialog
            this.loginDialog = new LoginDialog(this, SAPApplication.getInstance().getPersistenceService().getFontSize());
        }

        this.loginDialog.setHandler(loginDialogHandler);
        this.loginDialog.setMessage("Proxy: " + this.getResources().getString(R.string.login_title));
        this.loginDialog.setUsername(username);
        this.showDialog(DIALOG_LOGIN);
    }

    /**
     * Asks the user for his password for the certificate
     */
    public void showCertificatePasswordDialog(CertficatePasswordDialogCallback certificatePasswordDialogCallback) {
        // Stored before showDialog so that the button listener built in onCreateDialog reads the
        // current callback.
        this.certificatePasswordDialogCallback = certificatePasswordDialogCallback;
        this.showDialog(DIALOG_CERTIFICATE_PASSWORD);
    }

    public void removeCertificatePasswordDialog() {
        // removeDialog discards the cached dialog, so the next showCertificatePasswordDialog
        // builds a new one with an empty password field; clearing the callback makes any later
        // clicks do nothing.
        this.removeDialog(DIALOG_CERTIFICATE_PASSWORD);
        this.certificatePasswordDialogCallback = null;
    }

    /**
     * The framework calls this only the first time an id is shown, or again after removeDialog;
     * the returned instance is cached and reused after that.
     */
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        switch (id) {
            case DIALOG_MESSAGE:
                // Font size falls back to 20 when no persistence service is available; the dialog
                // is created with empty text, which onPrepareDialog fills in.
                if (this.alertMessageDialog == null) {
                    // initialize fontSize
                    float fontSize = 20;
                    if (SAPApplication.getInstance().getPersistenceService() != null) {
                        fontSize = SAPApplication.getInstance().getPersistenceService().getFontSize();
                    }

                    this.alertMessageDialog = new AlertMessageDialog(this, fontSize, "");
                }

                dialog = this.alertMessageDialog;
                break;
            case DIALOG_CERTIFICATE_PASSWORD:
                // open password dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(this.getResources().getString(R.string.dialog_cert_password));
                builder.setMessage(this.getResources().getString(R.string.dialog_cert_enter_password));

                // The password field is padded with the same dimensions the login dialog uses.
                int vPadding = this.getResources().getDimensionPixelSize(R.dimen.login_dialog_vpadding);
                int hPadding = this.getResources().getDimensionPixelSize(R.dimen.login_dialog_hpadding);

                LinearLayout dialogLayout = new LinearLayout(this);
                dialogLayout.setOrientation(LinearLayout.VERTICAL);
                dialogLayout.setPadding(hPadding, vPadding, hPadding, vPadding);

                final EditText input = new EditText(this);
                input.setTextSize(SAPApplication.getInstance().getPersistenceService().getFontSize());
                // The text class with the password variation, together with the password
                // transformation method, masks the typed characters.
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                dialogLayout.addView(input);
                builder.setView(dialogLayout);

                OnClickListener onClickListener = new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback is read from the field at click time instead of being
                        // captured when the dialog is built, because the dialog instance is cached
                        // and outlives earlier callbacks.
                        final CertficatePasswordDialogCallback callback = SAPPreferenceActivity.this.certificatePasswordDialogCallback;
                        // -1 is the value of DialogInterface.BUTTON_POSITIVE, the OK button; the
                        // cancel button takes the else branch.
                        if (which == -1) {
                            if (callback != null) {
                                hideKeyboard();
                                // The password is read from the field on the UI thread, before
                                // the callback thread starts.
                                final String password = input.getText().toString();
                                // run the callback off the UI thread
                                Thread certificatePasswordCallBackThread = new Thread() {
                                    @Override
                                    public void run() {
                                        callback.passwordEntered(password);
                                    }
                                };

                                // Each click starts a new thread, so the callback must not touch
                                // views directly.
                                certificatePasswordCallBackThread.start();
                            }
                        } else {
                            if (callback != null) {
                                hideKeyboard();
                                // run the callback off the UI thread
                                Thread certificatePasswordCallBackThread = new Thread() {
                                    @Override
                                    public void run() {
                                        callback.canceled();
                                    }
                                };

                                // Cancellation is also reported on its own new thread.
                                certificatePasswordCallBackThread.start();
                            }
                        }
                    }
                };

                builder.setPositiveButton(android.R.string.ok, onClickListener);
                builder.setNegativeButton(android.R.string.cancel, onClickListener);

                dialog = builder.create();
                break;
            case DIALOG_LOGIN:
                // The login dialog must already exist, created by showHttpLoginPopupDialog or
                // showProxyLoginPopupDialog, before this id is shown; otherwise null is returned.
                dialog = this.loginDialog;
                break;
            default:
                // Ids not handled here are passed to the framework default.
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Runs before every showing of a managed dialog, so the message dialog always shows the latest
     * text and listener, whereas onCreateDialog runs only once per id.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_MESSAGE:
                // pass text message
                this.alertMessageDialog.setMessage(this.alertMessageText);
                this.alertMessageDialog.setOnDismissListener(this.alertMessageOnDismissListener);
                break;
            default:
                super.onPrepareDialog(id, dialog);
        }
    }

    private AppCompatDelegate getDelegate() {
        if (this.delegate == null) {
            // Created lazily with a null callback, so onCreate can use the delegate before
            // super.onCreate runs.
            this.delegate = AppCompatDelegate.create(this, null);
        }

        return this.delegate;
    }
}
