/*
 * Shows a dialog built in code with a bold message, a username field and a masked password field,
 * and reports the user's choice through a Handler subclass. A button press hides the keyboard,
 * reads the fields and posts a message, so the abstract loginEntered or loginCanceled callback
 * runs when the handler's Looper processes it, not inside the click. setHandler should be called
 * before the user can press a button; without a handler the dialog still closes, but no callback
 * runs. setUsername prepares the fields and focus for each attempt.
 */
package com.dalverix.android.sap.ui.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;

public class LoginDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private static final String LOG_TAG = "AlertDialog";

    private LoginDialogHandler handler;

    private EditText usernameEditText;
    private EditText passwordEditText;
    private LinearLayout mainLayout;
    private TextView titleView;

    public LoginDialog(Context c, float textSize) {
        super(c);
        // Back and outside touches are ignored, so only the two buttons end the dialog, and each
        // sends a handler message.
        setCancelable(false);

        // Pixel sizes from dimension resources, already scaled for the screen density.
        int vpadding = c.getResources().getDimensionPixelSize(R.dimen.login_dialog_vpadding);
        int hpadding = c.getResources().getDimensionPixelSize(R.dimen.login_dialog_hpadding);

        // create the main layout
        mainLayout = new LinearLayout(c);
        mainLayout.setPadding(vpadding, hpadding, vpadding, hpadding);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.setGravity(Gravity.CENTER);
        setView(mainLayout);

        // create the message view
        titleView = new TextView(c);
        titleView.setPadding(vpadding, 0, vpadding, hpadding);
        titleView.setTextSize(textSize);
        // Keeps the current font family and only adds bold.
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        mainLayout.addView(titleView);

        // create the username field
        usernameEditText = new AppCompatEditText(c);
        usernameEditText.setHint(c.getResources().getString(
                R.string.settings_title_credentials_username));
        usernameEditText.setTextSize(textSize);
        // setRawInputType changes the keyboard type without touching the text transformation, so
        // the username stays readable.
        usernameEditText.setRawInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        usernameEditText.setSingleLine();
        mainLayout.addView(usernameEditText);

        // create the password field
        passwordEditText = new AppCompatEditText(c);
        passwordEditText.setHint(c.getResources().getString(
                R.string.settings_title_credentials_password));
        passwordEditText.setTextSize(textSize);
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The transformation is set explicitly so the typed characters are shown masked.
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        mainLayout.addView(passwordEditText);

        // add the ok and cancel buttons
        setButton(DialogInterface.BUTTON_POSITIVE, c.getResources().getString(R.string.ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, c.getResources().getString(R.string.cancel), this);
    }

    public void setHandler(LoginDialogHandler handler) {
        this.handler = handler;
    }

    public void setMessage(String message) {
        titleView.setText(message);
    }

    /**
     * The password is cleared on every call, so a retry never shows the earlier one. Focus goes to
     * the username field when the name is null or empty, and to the password field otherwise.
     */
    public void setUsername(String username) {
        usernameEditText.setText(username);
        passwordEditText.setText("");

        if (username == null || "".equals(username)) {
            // Posting defers the focus request until after this call, on the view's message queue.
            usernameEditText.post(new Runnable() {
                @Override
                public void run() {
                    usernameEditText.requestFocus();
                }
            });
        } else {
            passwordEditText.post(new Runnable() {
                @Override
                public void run() {
                    passwordEditText.requestFocus();
                }
            });
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than the positive one, here only the negative, counts as a cancel.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                hideKeyboard();
                // The values are sent as typed, with no check; a blank field gives an empty
                // string.
                String username = usernameEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                if (handler != null) {
                    handler.sendLoginEntered(username, password);
                }
                break;

            default:
                hideKeyboard();
                if (handler != null) {
                    handler.sendLoginCanceled();
                }
                break;
        }

    }

    /**
     * Uses each field's window token to dismiss the soft keyboard, so it does not stay open after
     * the dialog closes.
     */
    private void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0);
        mgr.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
    }

    /**
     * Subclasses implement the two abstract callbacks. The send methods turn a press into a queued
     * message, so the callbacks run later on this handler's Looper rather than in the caller's
     * stack.
     */
    public static abstract class LoginDialogHandler extends Handler {
        private static final int LOGIN_ENTERED = 1;
        private static final int LOGIN_CANCELED = 2;

        public void sendLoginEntered(String username, String password) {
            // Both strings travel in one holder because Message.obj carries a single object.
            Login login = new Login();
            login.username = username;
            login.password = password;
            Message msg = new Message();
            msg.what = LOGIN_ENTERED;
            msg.obj = login;
            sendMessage(msg);
        }

        public void sendLoginCanceled() {
            // A cancel carries no data, so only the code is sent.
            sendEmptyMessage(LOGIN_CANCELED);
        }

        /**
         * {@inheritDoc}
         *
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            // The codes are private, so only messages from the two send methods normally match;
            // anything else is logged and dropped.
            switch (msg.what) {
                case LOGIN_ENTERED:
                    Login login = (Login) msg.obj;
                    loginEntered(login.username, login.password);
                    break;

                case LOGIN_CANCELED:
                    loginCanceled();
                    break;

                default:
                    Logger.w(LOG_TAG, "unknown message type in handler");
                    break;
            }
        }

        public abstract void loginEntered(String username, String password);

        public abstract void loginCanceled();
    }

    /**
     * Private, so only this class creates and reads it.
     */
    private static class Login {
        private String username;
        private String password;
    }
}
