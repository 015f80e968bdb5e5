/*
 * Shows the app's runtime-permission state as switches and sends the user to the system
 * app-details page to change it. onCreate wires the click listeners and hides the rows that do not
 * apply to the running Android version: storage only below 10, exact alarms from 12, notifications
 * from 13. onResume reads the permissions again, so the switches reflect changes made in settings
 * once the user returns. A click never changes a permission itself: onClick reverts the switch's
 * own toggle and then opens the settings page.
 */
package com.dalverix.android.sap.ui.preferences;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.ui.activities.SAPActivity;

/**
 * Activity for PrivacyDetails
 */
public class PreferencesPrivacyActivity extends SAPActivity implements View.OnClickListener {

    /**
     * Looked up in onCreate; it is null if the layout has no view with that id, and setActionBar
     * then does nothing.
     */
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.preferences_privacy);

        this.toolbar = this.findViewById(R.id.toolbar);

        this.findViewById(R.id.privacy_calendar).setOnClickListener(this);
        this.findViewById(R.id.privacy_location).setOnClickListener(this);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            this.findViewById(R.id.privacy_storage).setOnClickListener(this);
        } else {
            this.findViewById(R.id.privacy_storage_layout).setVisibility(View.GONE);
        }

        // SCHEDULE_EXACT_ALARM exists only from Android 12 (S), so the row is shown only from that
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            this.findViewById(R.id.privacy_exact_alarm).setOnClickListener(this);
        } else {
            this.findViewById(R.id.privacy_exact_alarm_layout).setVisibility(View.GONE);
        }

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.findViewById(R.id.privacy_notification).setOnClickListener(this);
        } else {
            this.findViewById(R.id.privacy_notification_layout).setVisibility(View.GONE);
        }

        // The permission row also opens the settings page; if that view is not a Switch, onClick
        // skips the revert and only starts settings.
        this.findViewById(R.id.privacy_permission_layout).setOnClickListener(this);

        this.setActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Switch calendarPermission = this.findViewById(R.id.privacy_calendar);
        calendarPermission.setChecked(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED);

        Switch locationPermission = this.findViewById(R.id.privacy_location);
        locationPermission.setChecked(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        // The storage switch is updated on every version, but from Android 10 its row is hidden,
        // so the value is not visible there.
        Switch filePermission = this.findViewById(R.id.privacy_storage);
        filePermission.setChecked(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        // The exact-alarm and notification switches are always looked up but set only on versions
        // where the permission exists; on older versions their rows were hidden in onCreate.
        Switch exactAlarmPermission = this.findViewById(R.id.privacy_exact_alarm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            exactAlarmPermission.setChecked(ContextCompat.checkSelfPermission(this, Manifest.permission.SCHEDULE_EXACT_ALARM) == PackageManager.PERMISSION_GRANTED);
        }

        Switch notificationPermission = this.findViewById(R.id.privacy_notification);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermission.setChecked(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
        } else {
            this.findViewById(R.id.privacy_notification_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Left empty: this screen does nothing when a web-service call is aborted.
     */
    @Override
    protected void webServiceAbortedByUser() {

    }

    /**
     * Uses the {@link Toolbar} as action bar
     */
    private void setActionBar() {
        // The up arrow is enabled only from Android 8 (O), and tapping it just finishes the
        // activity. The toolbar colour comes from the persisted titlebar style and is skipped when
        // no persistence service is available.
        if (this.toolbar != null) {
            this.setSupportActionBar(this.toolbar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PreferencesPrivacyActivity.this.finish();
                    }
                });
            }

            if (SAPApplication.getInstance().getPersistenceService() != null) {
                SapStyle sapStyle = SAPApplication.getInstance().getPersistenceService().getStyle("titlebar");
                int backgroundColor = SAPApplication.getInstance().getPersistenceService().getColor(sapStyle.getBackgroundColor()).getValue();

                this.toolbar.setBackgroundColor(backgroundColor);
            }
        }
    }

    /**
     * Left empty; the toolbar is set up once in setActionBar.
     */
    @Override
    protected void rebuildToolbar() {

    }

    @Override
    public void onClick(View view) {
        // undo the toggle; the switch only reflects the actual permission state
        if (view instanceof Switch) {
            Switch privacySwitch = (Switch) view;
            privacySwitch.setChecked(!privacySwitch.isChecked());
        }

        // Opens this app's details page in system settings. The package: URI selects the app, and
        // NO_HISTORY together with EXCLUDE_FROM_RECENTS keep that settings screen out of the back
        // stack and the recent-apps list once the user leaves it.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        this.startActivity(intent);
    }
}
