/*
 * Serves as the hub of the settings: a click on a keyed preference starts the matching
 * sub-preference activity. The about entry instead opens an info dialog, and whether that dialog
 * shows a license section depends on the demo, trial and quickstart flags held by the persistence
 * service. A caller can start this screen with the show_backends extra to go straight on to the
 * backends screen once creation finishes.
 */
package com.dalverix.android.sap.ui.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.ui.meta.InfoDialog;

/**
 * Activity for the main preference screen
 */
public class PreferencesMainActivity extends SAPPreferenceActivity {

    /**
     * Only the presence of this extra is checked; its value is never read.
     */
    public static final String EXTRA_SHOW_BACKENDS = "show_backends";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.addPreferencesFromResource(R.xml.preferencesmain);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Checked on every onPostCreate, so a recreated activity whose intent still carries the
        // extra opens the backends screen again.
        Intent intent = this.getIntent();

        // if intent has EXTRA_SHOW_BACKENDS show backends preferences immediately
        if (intent.hasExtra(EXTRA_SHOW_BACKENDS)) {
            Intent openBackendsActivity = new Intent(this, PreferencesBackendsActivity.class);
            this.startActivity(openBackendsActivity);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        if ("menu_backends".equals(preference.getKey())) {
            Intent i = new Intent(this, PreferencesBackendsActivity.class);
            startActivity(i);

        } else if ("menu_display".equals(preference.getKey())) {
            Intent i = new Intent(this, PreferencesDisplayActivity.class);
            startActivity(i);

        } else if ("menu_calendar".equals(preference.getKey())) {
            Intent i = new Intent(this, PreferencesCalendarActivity.class);
            startActivity(i);

        } else if ("menu_privacy".equals(preference.getKey())) {
            Intent i = new Intent(this, PreferencesPrivacyActivity.class);
            startActivity(i);

        } else if ("menu_logs".equals(preference.getKey())) {
            Intent i = new Intent(this, PreferencesLogsActivity.class);
            startActivity(i);

        } else if ("menu_license".equals(preference.getKey())) {
            Intent i = new Intent(this, PreferencesLicenseActivity.class);
            startActivity(i);

        } else if ("menu_certificates".equals(preference.getKey())) {
            Intent i = new Intent(this, PreferencesCertificatesActivity.class);
            startActivity(i);

        } else if ("menu_about".equals(preference.getKey())) {
            // The license is shown in two cases: a demo whose trial start is less than seven days
            // ago, or a trial that is not a quickstart. Seven days is 7 × 24 × 60 × 60 × 1000 =
            // 604,800,000 ms, added to the stored start and compared with the current time.
            // Example: a demo started six days ago gives start plus seven days, which is still in
            // the future, so the result is true; after day seven the demo part is false.
            boolean showLicense = (SAPApplication.getInstance().getPersistenceService().isDemo()
                    && (SAPApplication.getInstance().getPersistenceService().getTrialStart() + 7L * 24 * 60 * 60 * 1000) > System.currentTimeMillis())
                    || (SAPApplication.getInstance().getPersistenceService().isTrial() && !SAPApplication.getInstance().getPersistenceService().isQuickstart());

            InfoDialog infoDialog = new InfoDialog(this, SAPApplication.getInstance().getPersistenceService().getFontSize(), showLicense);
            infoDialog.show();
        }

        // Matched and unmatched keys alike still reach the superclass handler.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
