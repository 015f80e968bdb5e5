/*
 * Runs the log actions of the log preference screen: a click on a keyed preference sends, saves,
 * clears or displays the log, or copies the trace-logging flag from persisted settings into the
 * logger. Below Android 10 (Q), sending and saving first check the external-storage write
 * permission. When it is missing they go through the inherited requestPermission, whose callback
 * either continues the action or shows an error dialog. Saving takes two steps: saveLog opens the
 * system document picker, and onActivityResult writes the log to the URI the user picked. A cached
 * log file is deleted when the activity is destroyed.
 */
package com.dalverix.android.sap.ui.preferences;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import androidx.core.content.ContextCompat;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.permission.PermissionRequestController;
import com.dalverix.android.sap.ui.activities.LogsActivity;
import com.dalverix.android.sap.util.CacheUtils;

/**
 * activity for handling log options (send, save, delete, show) provided by preferences
 */
public class PreferencesLogsActivity extends SAPPreferenceActivity {

    private static final String LOG_TAG = "PreferencesLogsActivity";

    /**
     * Request code that links the document-creation result in onActivityResult back to saveLog;
     * results with any other code are ignored there.
     */
    private static final int WRITE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the preference XML whose keys are matched by string in onPreferenceTreeClick.
        this.addPreferencesFromResource(R.xml.preferenceslogs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // log file is no longer needed; we can delete it
        CacheUtils.deleteCachedLogFile(this);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The constant is compared first, so a preference without a key simply matches no branch
        // instead of throwing.
        if ("log_send_email".equals(preference.getKey())) {

            // From Android 10 (Q) on, the permission is not checked and the log is sent at once;
            // below that, a missing grant defers sending to the permission callback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // forceMessage is false, so the message is shown only when the platform reports
                // that a rationale is due; the callback runs later from onRequestPermissionsResult
                // in the base class.
                this.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this.getString(R.string.grant_read_external_storage_permission_for_file), false, new PermissionRequestController.PermissionRequestCallback() {

                    @Override
                    public void onPermissionResult(boolean permissionGranted) {
                        if (permissionGranted) {
                            Logger.d(LOG_TAG, "permission granted for saving log file");
                            Logger.sendLog(PreferencesLogsActivity.this);
                        } else {
                            Logger.w(LOG_TAG, "permission denied for saving log file");
                            // On denial nothing is sent; the user sees an error dialog whose
                            // single OK button only dismisses it.
                            AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesLogsActivity.this);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setTitle(PreferencesLogsActivity.this.getResources().getString(R.string.error));
                            builder.setMessage(R.string.error_file_no_permission);
                            builder.setPositiveButton(android.R.string.ok, null);
                            builder.show();
                        }
                    }
                });
            } else {
                Logger.sendLog(this);
            }
        } else if ("log_save".equals(preference.getKey())) {
            // Same permission gate as for sending, but a grant leads to the document picker
            // through saveLog.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                this.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this.getString(R.string.grant_read_external_storage_permission_for_file), false, new PermissionRequestController.PermissionRequestCallback() {

                    @Override
                    public void onPermissionResult(boolean permissionGranted) {
                        if (permissionGranted) {
                            Logger.d(LOG_TAG, "permission granted for saving log file");
                            PreferencesLogsActivity.this.saveLog();
                        } else {
                            Logger.w(LOG_TAG, "permission denied for saving log file");
                            AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesLogsActivity.this);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setTitle(PreferencesLogsActivity.this.getResources().getString(R.string.error));
                            builder.setMessage(R.string.error_file_no_permission);
                            builder.setPositiveButton(android.R.string.ok, null);
                            builder.show();
                        }
                    }
                });
            } else {
                saveLog();
            }

        } else if ("log_delete".equals(preference.getKey())) {
            // Clears the logs at once, with no confirmation step.
            Logger.clearLogs();
        } else if ("log_show".equals(preference.getKey())) {
            Intent openLogsActivity = new Intent(this, LogsActivity.class);
            startActivity(openLogsActivity);

        } else if ("extended_logging".equals(preference.getKey())) {
            // set new trace logging flag to logger instance
            Logger.traceLogging = SAPApplication.getInstance().getPersistenceService().isTraceLoggingAllowed();
        }

        // Every branch, and every unmatched key, still reaches the superclass handler, whose
        // result is returned.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Opens the storage access framework's create-document picker for a plain-text file with a
     * suggested title; the chosen location comes back in onActivityResult under
     * WRITE_REQUEST_CODE.
     */
    private void saveLog() {

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, "ISEC7 for SAP\u00ae solutions Logs.txt");

        startActivityForResult(intent, WRITE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);

        // Writes only when the picker returned RESULT_OK together with a URI; a cancelled picker
        // gives another result code, and nothing is written.
        if (requestCode == WRITE_REQUEST_CODE && resultCode == Activity.RESULT_OK && resultData != null && resultData.getData() != null) {
            Logger.saveLogInLocation(this, resultData.getData());
        }
    }
}
