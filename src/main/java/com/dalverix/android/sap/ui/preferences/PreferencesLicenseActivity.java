/*
 * Shows and edits the app's license settings: the app name and version, the license state, the
 * last successful check and the last license message. Changing the customer ID or pressing the
 * check button runs checkLicense, which opens a non-cancelable progress dialog and starts an
 * asynchronous LicenseCheck. Its callbacks refresh the screen and then either end with a message
 * dialog or hand the open dialog on to loadConfigAfterLicense and loadBranding. Proxy and HTTP
 * login prompts store the entered credentials and repeat the same request. initialLicenseState and
 * currentLicenseState are shared across these callbacks, and onDestroy compares them to decide
 * whether data service configs must be reloaded.
 */
package com.dalverix.android.sap.ui.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.comm.handler.LoadBrandingHandler;
import com.dalverix.android.sap.comm.handler.LoadConfigHandler;
import com.dalverix.android.sap.license.LicenseCheck;
import com.dalverix.android.sap.license.LicenseCheckHandler;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.security.TrustStoreCallback;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.ui.meta.LoginDialog;
import com.dalverix.android.sap.util.AndroidLicenseUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.LicenseUtils;

import java.text.DateFormat;
import java.util.Date;

public class PreferencesLicenseActivity extends SAPPreferenceActivity implements Preference.OnPreferenceChangeListener {
    private static final String LOG_TAG = "PreferencesLicenseActivity";

    /**
     * License state read from persistence when the activity is created; it is never changed
     * afterwards, so onDestroy can tell whether any check during this visit changed the state.
     */
    private int initialLicenseState;
    /**
     * Last license state seen by a check callback. It is only updated when the persisted state
     * differs from it, and that same moment is when the config update time is reset to 0.
     */
    private int currentLicenseState;

    /**
     * Ids for the managed dialogs built in onCreateDialog; showDialog and removeDialog must use
     * the same ids.
     */
    private static final int DEMO_POPUP_ID = 1;
    private static final int UPDATING_LICENSE_DIALOG = 2;

    // length of the demo period: seven days in milliseconds
    private static final long DEMO_PERIOD = 604800000L;

    /**
     * Called when the activity is first created.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findPreference casts below rely on the keys and preference types declared in this
        // resource; a missing key or a different type fails here in onCreate.
        addPreferencesFromResource(R.xml.preferenceslicense);

        String appVersion;
        try {
            // Only the version name is shown; if the package lookup fails the info preference
            // shows the app name followed by an empty line.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(LOG_TAG, "get application version failed", e);
            appVersion = "";
        }

        LicenseInfoPreference pref = (LicenseInfoPreference) findPreference("license_info");
        pref.setAppInfo(getResources().getString(R.string.app_name) + "\n" + appVersion);

        EditTextPreference custIDPref = (EditTextPreference) findPreference("customer_id");

        // single-line text input without suggestions
        custIDPref.getEditText().setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Keeps the customer ID on one line, so pressing Enter cannot put a line break into the
        // value.
        custIDPref.getEditText().setSingleLine();

        // Routes every edit to onPreferenceChange, which checks the format and starts a license
        // check; a rejected value is never stored.
        custIDPref.setOnPreferenceChangeListener(this);

        try {
            // Both fields start with the same value, so onDestroy only flags a reload if a later
            // check changes the persisted state.
            currentLicenseState = initialLicenseState = SAPApplication.getInstance().getPersistenceService().getLicenseState();
            // When no customer ID is stored yet, the summary from the preference XML stays
            // unchanged.
            if (!TextUtils.isEmpty(SAPApplication.getInstance().getPersistenceService().getLicenseCustomerId()))
                findPreference("customer_id").setSummary(R.string.options_change_customer_id);

            updateUI();
        } catch (NullPointerException e) {
            Logger.e(LOG_TAG, "failed to create", e);
        }

        // proxy username
        EditTextPreference proxyUserPref = (EditTextPreference) findPreference("proxy_auth_user");
        proxyUserPref.setOnPreferenceChangeListener(this);
        // Shows the stored proxy user as the summary; onPreferenceChange keeps it in step with
        // later edits.
        proxyUserPref.setSummary(proxyUserPref.getText());

        // proxy port setting
        EditTextPreference proxyPortPref = (EditTextPreference) findPreference("proxy_port");
        // Restricts the port field to digits; no range check is done here.
        proxyPortPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Rebuilds the license info text from persistence alone, so it can run after any check
     * callback. A running demo wins over the stored state: with a trial start t and demo flag set,
     * the text is the demo string plus the date t + DEMO_PERIOD for as long as the current time is
     * before that date. After that the numeric state chooses the text.
     */
    private void updateUI() {
        // load strings to be shown in the UI
        String licenseState;

        // if the demo period is valid, show a demo message with the expiration date
        if (SAPApplication.getInstance().getPersistenceService().isDemo()
                && SAPApplication.getInstance().getPersistenceService().getTrialStart() + DEMO_PERIOD > System.currentTimeMillis()) {
            // Formats the demo end date with the default locale's short date style.
            licenseState = getResources().getString(R.string.options_license_state_demo) + " ("
                    + DateFormat.getDateInstance(DateFormat.SHORT).format(
                            new Date(SAPApplication.getInstance().getPersistenceService().getTrialStart() + DEMO_PERIOD)) + ")";
        } else {
            // otherwise show the license check result
            switch (SAPApplication.getInstance().getPersistenceService().getLicenseState()) {
            // States 0 to 4 each map to one string resource; any other value leaves licenseState
            // null.
            case 0:
                licenseState = getResources().getString(R.string.options_license_state_undefined);
                break;
            case 1:
                licenseState = getResources().getString(R.string.options_license_state_valid);
                break;
            case 2:
                licenseState = getResources().getString(R.string.options_license_state_invalid);
                break;
            case 3:
                licenseState = getResources().getString(R.string.options_license_state_trial);
                break;
            case 4:
                licenseState = getResources().getString(R.string.options_license_state_failed);
                break;
            default:
                licenseState = null;
                break;
            }
        }

        LicenseInfoPreference pref = (LicenseInfoPreference) findPreference("license_info");
        pref.setLicenseState(getResources().getString(R.string.options_license_state) + ": " + licenseState);

        String lastCheck;
        // A stored value of 0 or less means no successful check has happened, and the text shows
        // N/A instead of a date.
        if (SAPApplication.getInstance().getPersistenceService().getLastSuccessfulLicenseCheck() > 0)
            lastCheck = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(
                    new Date(SAPApplication.getInstance().getPersistenceService().getLastSuccessfulLicenseCheck()));
        else
            lastCheck = "N/A";

        pref.setLastCheck(getResources().getString(R.string.options_license_lastcheck) + ": " + lastCheck);

        // The message is passed on exactly as it was stored by the last check.
        pref.setMessage(SAPApplication.getInstance().getPersistenceService().getLicenseMessage());
    }

    /**
     * Runs a license check for the given customer ID. The progress dialog opened here must be
     * removed by each callback, either directly or, when the config is loaded, by the config
     * handler. Proxy retries call this method again, which opens the dialog once more.
     */
    private void checkLicense(final String customerID) {
        // show updating customer id dialog
        showDialog(UPDATING_LICENSE_DIALOG);

        // The handler below receives the check result; the customer ID is passed in directly
        // because the edited preference value is only stored after onPreferenceChange returns.
        LicenseCheck licenseCheck = new LicenseCheck(new LicenseCheckHandler() {
            @Override
            public void licenseCheckValid(Date validUntil) {
                // updateUI runs first in every result callback so the screen shows what the check
                // has just stored.
                updateUI();

                // A changed license state sets the stored config update time to 0 and remembers
                // the new state, so the reset happens once for each change.
                if (currentLicenseState != SAPApplication.getInstance().getPersistenceService().getLicenseState()) {
                    currentLicenseState = SAPApplication.getInstance().getPersistenceService().getLicenseState();
                    SAPApplication.getInstance().getPersistenceService().setConfigUpdateTime(0);
                }

                // always reload config, if demo is not over
                boolean isDemo = (SAPApplication.getInstance().getPersistenceService().isDemo()
                        && SAPApplication.getInstance().getPersistenceService().getTrialStart() + DEMO_PERIOD > System
                                .currentTimeMillis())
                        || (SAPApplication.getInstance().getPersistenceService().isTrial() && !SAPApplication.getInstance().getPersistenceService()
                                .isQuickstart());

                // always reload config in demo mode even if the config url is empty
                if (isDemo || (SAPApplication.getInstance().getPersistenceService().getConfigUrl() != null && SAPApplication.getInstance()
                        .getPersistenceService().getConfigUrl().length() > 0)) {
                    // isDemo is true for a demo still inside its period, or for a trial that is
                    // not a quickstart. With a trial set and quickstart unset, the config load
                    // runs even if the config URL is empty. The progress dialog stays open,
                    // because the config handler closes it.
                    loadConfigAfterLicense();

                    // also load branding XML for valid licence
                    loadBranding();
                } else {
                    // Without demo or config URL nothing else is loaded, so the dialog is closed
                    // here and the check ends with the finished message.
                    removeDialog(UPDATING_LICENSE_DIALOG);

                    // show dialog that the licence check is finished
                    showMessageDialog(getResources().getString(R.string.options_update_license_finished));
                }
            }

            @Override
            public void licenseCheckValid() {
                updateUI();

                if (currentLicenseState != SAPApplication.getInstance().getPersistenceService().getLicenseState()) {
                    currentLicenseState = SAPApplication.getInstance().getPersistenceService().getLicenseState();
                    SAPApplication.getInstance().getPersistenceService().setConfigUpdateTime(0);
                }

                // reload config if a config url exists
                if (SAPApplication.getInstance().getPersistenceService().getConfigUrl() != null && SAPApplication.getInstance().getPersistenceService().getConfigUrl().length() > 0) {
                    // The dialog with this id is already open from checkLicense; showing it again
                    // keeps one progress dialog while the config loads.
                    showDialog(UPDATING_LICENSE_DIALOG);
                    loadConfigAfterLicense();

                    loadBranding();

                } else {
                    removeDialog(UPDATING_LICENSE_DIALOG);

                    // show dialog that the licence check is finished
                    showMessageDialog(getResources().getString(R.string.options_update_license_finished));
                }
            }

            @Override
            public void licenseCheckInvalid() {
                updateUI();

                if (currentLicenseState != SAPApplication.getInstance().getPersistenceService().getLicenseState()) {
                    currentLicenseState = SAPApplication.getInstance().getPersistenceService().getLicenseState();
                    SAPApplication.getInstance().getPersistenceService().setConfigUpdateTime(0);
                }

                // An invalid license never loads the config, so the progress dialog is closed
                // right away.
                removeDialog(UPDATING_LICENSE_DIALOG);

                String configUrl = SAPApplication.getInstance().getPersistenceService().getConfigUrl();

                // when we didn't request a demo yet and have no config url, show the request demo dialog
                if (!SAPApplication.getInstance().getPersistenceService().isTrialRequested() && (configUrl == null || "".equals(configUrl))) {
                    showDialog(DEMO_POPUP_ID);
                } else {
                    // show dialog that the licence check is finished
                    showMessageDialog(getResources().getString(R.string.options_update_license_finished));
                }
            }

            @Override
            public void licenseCheckFailed(int failedCode) {
                updateUI();

                if (currentLicenseState != SAPApplication.getInstance().getPersistenceService().getLicenseState()) {
                    currentLicenseState = SAPApplication.getInstance().getPersistenceService().getLicenseState();
                    SAPApplication.getInstance().getPersistenceService().setConfigUpdateTime(0);
                }

                removeDialog(UPDATING_LICENSE_DIALOG);

                // The failure code is not used; the message only differs by whether a network
                // connection is available.
                if (IOUtils.isConnectivityAvailable(PreferencesLicenseActivity.this)) {
                    showMessageDialog(getResources().getString(R.string.options_update_license_failed));
                } else {
                    // no connectivity: add a hint to the message
                    showMessageDialog(getResources().getString(R.string.options_update_license_failed)
                            + ": \n" + getResources().getString(R.string.error_no_coverage));
                }
            }

            @Override
            public void licenseCheckProxyAuthNeeded(final int currentLicense, final Date currentValidUntil) {
                // The progress dialog is closed before the login popup; entering credentials calls
                // checkLicense again, which shows it anew.
                removeDialog(UPDATING_LICENSE_DIALOG);

                String userName = SAPApplication.getInstance().getPersistenceService().getProxyUsername();
                // A missing proxy user becomes an empty string, so the popup always gets a
                // non-null default name.
                userName = userName == null ? "" : userName;

                showProxyLoginPopupDialog(userName, new LoginDialog.LoginDialogHandler() {
                    @Override
                    public void loginEntered(String user, String pass) {
                        // Credentials are saved before the retry, so the repeated check reads them
                        // from persistence.
                        SAPApplication.getInstance().getPersistenceService().setProxyUsername(user);
                        SAPApplication.getInstance().getPersistenceService().setProxyPassword(pass);
                        SAPApplication.getInstance().getPersistenceService().saveOptions();
                        checkLicense(customerID);
                    }

                    @Override
                    public void loginCanceled() {
                        Logger.d(LOG_TAG, "License check: proxy login canceled by user");

                        // fall back to the license state known before the proxy request
                        switch (currentLicense) {
                        case 0:
                            licenseCheckValid();
                            break;
                        case 1:
                            licenseCheckValid(currentValidUntil);
                            break;
                        case 2:
                            licenseCheckInvalid();
                            // FALLTHROUGH
                        default:
                            // Any other state ends as a failed check; licenseCheckFailed shows the
                            // failed message and ignores the -2.
                            licenseCheckFailed(-2);
                            break;
                        }
                    }
                });
            }
        }, customerID, this, true, AndroidLicenseUtils.getLicenseRequestProperties(this, SAPApplication.getInstance().getPersistenceService()));
        licenseCheck.start();
    }

    /**
     * Loads the config after a license check. The first two branches set up the HTTPS key material
     * and then call this method again. The flag set by SAPActivity.setCertificatePasswordEntered
     * ends the repeats, because once it is true both branches are skipped and the last branch
     * loads the config.
     */
    private void loadConfigAfterLicense() {
        // ask for the client certificate password before loading the config over https
        final byte[] certificate = SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificate();
        // The password is only asked for with an https config URL (checked case-insensitively), a
        // non-empty stored certificate and no password entered yet.
        if (SAPApplication.getInstance().getPersistenceService().getConfigUrl() != null
                && SAPApplication.getInstance().getPersistenceService().getConfigUrl().toLowerCase().startsWith("https://")
                && certificate != null && certificate.length > 0 && !SAPActivity.isCertificatePasswordEntered()) {
            showCertificatePasswordDialog(new SAPActivity.CertficatePasswordDialogCallback() {
                @Override
                public void passwordEntered(final String certificatePassword) {
                    // Both callbacks post their work with runOnUiThread, so removing the dialog
                    // and calling this method again happen on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Enter certificate password
                            try {
                                IOUtils.setHttpsTrustAndKeyStore(certificate, certificatePassword);
                                // The flag is only set once the stores were set without an
                                // exception; if setting them throws, the flag stays false and the
                                // repeated call asks for the password again.
                                SAPActivity.setCertificatePasswordEntered(true);
                                removeCertificatePasswordDialog();
                            } catch (Exception e) {
                                Logger.e(LOG_TAG, "error setting trust and key store for TLS", e);
                            }
                            loadConfigAfterLicense();
                        }
                    });
                }

                @Override
                public void canceled() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancelling does not set the flag, so the repeated call checks the
                            // same conditions again.
                            loadConfigAfterLicense();
                        }
                    });
                }
            });
        } else if (SAPApplication.getInstance().getPersistenceService().isClientAuthenticationFromKeyStore() && !SAPActivity.isCertificatePasswordEntered()) {
            // With a key store alias, the stores are set from the stored alias and the callback
            // sets the flag before loading again.
            IOUtils.setHttpsTrustAndKeyStore(SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificateAlias(),
                    new TrustStoreCallback() {
                @Override
                public void done() {
                    SAPActivity.setCertificatePasswordEntered(true);
                    loadConfigAfterLicense();
                }
            });
        } else {
            // Each outcome of the config load closes the progress dialog, apart from a successful
            // login retry after a proxy prompt, which opens it again.
            LoadConfigHandler configHandler = new LoadConfigHandler() {
                @Override
                public void loadConfigFailed(int failedReason) {
                    // if the config download has failed it is important to set isCheckForMaintenenceWindow=true
                    // otherwise we can not resume operation!
                    SAPApplication.getInstance().getPersistenceService().setIsCheckForMaintenanceWindow(true);

                    removeDialog(UPDATING_LICENSE_DIALOG);

                    if (IOUtils.isConnectivityAvailable(PreferencesLicenseActivity.this)) {
                        showMessageDialog(getResources().getString(R.string.options_load_config_after_license_failed));
                    } else {
                        // no connectivity
                        showMessageDialog(getResources().getString(R.string.error_no_coverage));
                    }
                }

                @Override
                public void loadConfigAuthNeeded() {
                    removeDialog(UPDATING_LICENSE_DIALOG);

                    // The URL is kept so the credentials are stored under the same URL they were
                    // asked for.
                    final String url = SAPApplication.getInstance().getPersistenceService().getConfigUrl();

                    String userName = SAPApplication.getInstance().getPersistenceService().getHttpUsername(url);
                    userName = userName == null ? "" : userName;

                    // this is the anonymous handler itself, so the retry reports to the same
                    // callbacks, and a second auth failure prompts again.
                    final LoadConfigHandler loadConfigHandler = this;

                    showHttpLoginPopupDialog(url, userName, new LoginDialog.LoginDialogHandler() {
                        @Override
                        public void loginEntered(String user, String pass) {
                            SAPApplication.getInstance().getPersistenceService().setHttpUsername(url, user);
                            SAPApplication.getInstance().getPersistenceService().setHttpPassword(url, pass);
                            SAPApplication.getInstance().getPersistenceService().saveOptions();
                            // Unlike the proxy retry below, this retry does not show the progress
                            // dialog again.
                            SAPApplication.getInstance().getCommunicationService().loadConfig(loadConfigHandler, SAPApplication.getInstance().getPersistenceService().getConfigUrl());
                        }

                        @Override
                        public void loginCanceled() {
                            // After cancelling, the progress dialog is already closed and no
                            // result message is shown.
                            Logger.d(LOG_TAG, "ConfigXML login canceled by user");
                        }
                    });
                }

                @Override
                public void loadConfigProxyAuthNeeded() {
                    removeDialog(UPDATING_LICENSE_DIALOG);

                    String userName = SAPApplication.getInstance().getPersistenceService().getProxyUsername();
                    userName = userName == null ? "" : userName;

                    final LoadConfigHandler loadConfigHandler = this;

                    showProxyLoginPopupDialog(userName, new LoginDialog.LoginDialogHandler() {
                        @Override
                        public void loginEntered(String user, String pass) {
                            SAPApplication.getInstance().getPersistenceService().setProxyUsername(user);
                            SAPApplication.getInstance().getPersistenceService().setProxyPassword(pass);
                            SAPApplication.getInstance().getPersistenceService().saveOptions();
                            // The dialog was closed before the popup, so it is opened again for
                            // the retried load.
                            showDialog(UPDATING_LICENSE_DIALOG);
                            SAPApplication.getInstance().getCommunicationService().loadConfig(loadConfigHandler, SAPApplication.getInstance().getPersistenceService().getConfigUrl());
                        }

                        @Override
                        public void loginCanceled() {
                            Logger.d(LOG_TAG, "ConfigXML: proxy login canceled by user");
                        }
                    });
                }

                @Override
                public void loadConfigFinished() {
                    // if the config download was successful the status must be reset
                    SAPApplication.getInstance().getPersistenceService().setIsCheckForMaintenanceWindow(false);

                    removeDialog(UPDATING_LICENSE_DIALOG);

                    // show dialog that the licence check is finished
                    showMessageDialog(getResources().getString(R.string.options_update_license_finished));
                }
            };
            SAPApplication.getInstance().getCommunicationService().loadConfig(configHandler, SAPApplication.getInstance().getPersistenceService().getConfigUrl());
        }
    }

    /**
     * Loads the branding XML. Its failure is only logged, and success only changes the selected
     * theme when the branding gives a non-empty default theme name.
     */
    private void loadBranding() {
        LoadBrandingHandler brandingHandler = new LoadBrandingHandler() {
            @Override
            public void loadBrandingFailed(int reason) {
                Logger.e(LOG_TAG, "load branding failed - reason: " + reason);
            }

            @Override
            public void loadBrandingFinished() {
                Logger.d(LOG_TAG, "load branding successful");

                // if the branding xml contains a default theme, select it
                if (SAPApplication.getInstance().getPersistenceService().getBrandingDefaultThemeName() != null
                        && SAPApplication.getInstance().getPersistenceService().getBrandingDefaultThemeName().length() > 0) {

                    // set the theme and save the options
                    SAPApplication.getInstance().getPersistenceService().setSelectedThemeName(SAPApplication.getInstance().getPersistenceService()
                            .getBrandingDefaultThemeName());
                    // Saves the options so the chosen theme stays stored.
                    SAPApplication.getInstance().getPersistenceService().saveOptions();
                }
            }

            @Override
            public void loadBrandingProxyAuthNeeded() {
                String proxyUserName = SAPApplication.getInstance().getPersistenceService().getProxyUsername();
                proxyUserName = proxyUserName == null ? "" : proxyUserName;

                // The same handler is passed to the retry, so a further proxy request prompts
                // again.
                final LoadBrandingHandler loadBrandingHandler = this;

                showProxyLoginPopupDialog(proxyUserName, new LoginDialog.LoginDialogHandler() {
                    @Override
                    public void loginEntered(String user, String pass) {
                        SAPApplication.getInstance().getPersistenceService().setProxyUsername(user);
                        SAPApplication.getInstance().getPersistenceService().setProxyPassword(pass);
                        SAPApplication.getInstance().getPersistenceService().saveOptions();

                        // No progress dialog is involved in branding loads, so none is shown for
                        // this retry.
                        SAPApplication.getInstance().getCommunicationService().loadBranding(loadBrandingHandler);
                    }

                    @Override
                    public void loginCanceled() {
                        Logger.d(LOG_TAG, "Branding xml: proxy login canceled by user");
                    }
                });
            }
        };
        SAPApplication.getInstance().getCommunicationService().loadBranding(brandingHandler);
    }

    /**
     * Returning false rejects the new value and keeps the old one; returning true lets the
     * preference store it.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Filter depending on the current field, should be unique
        final String key = preference.getKey();

        if ("customer_id".equals(key)) {
            // An EditTextPreference delivers its new value as a String, so this cast holds for the
            // customer ID key.
            final String newCustomerID = (String) newValue;

            // Check the format of the new customer ID
            if (!LicenseUtils.checkCustomerIdFormat(newCustomerID)) {
                showMessageDialog(getString(R.string.customer_id_wrong_format));
                return false;
            }

            // An empty ID that passes the format check is accepted: the summary switches to the
            // enter text and the check still runs with the empty ID.
            if (!TextUtils.isEmpty(newCustomerID)) {
                findPreference("customer_id").setSummary(R.string.options_change_customer_id);
            } else {
                findPreference("customer_id").setSummary(R.string.options_enter_customer_id);
            }

            // check the license with the new customer ID
            checkLicense(newCustomerID);
        } else if ("proxy_auth_user".equals(key)) {
            preference.setSummary((String) newValue);
        }

        return true;
    }

    /**
     * Click handler with the View signature that layout onClick attributes need; it checks again
     * with the customer ID already stored.
     */
    public void licenseCheckClicked(@SuppressWarnings("unused") View v) {
        checkLicense(SAPApplication.getInstance().getPersistenceService().getLicenseCustomerId());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        // The demo popup id yields no dialog here.
        case DEMO_POPUP_ID:
            return null;
        // Builds the progress dialog from the progress layout with the updating-license text.
        case UPDATING_LICENSE_DIALOG:
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_progress,
                    (ViewGroup) findViewById(R.id.dialogProgressRoot));
            final TextView message = (TextView) layout.findViewById(R.id.dialogProgressLabel);
            message.setText(R.string.updating_license);
            builder.setView(layout);

            AlertDialog updatingCustomerIDDialog = builder.create();
            // Not cancelable, so the user cannot close it; only removeDialog in the callbacks
            // closes it, and because removeDialog discards the dialog, the next showDialog builds
            // it again.
            updatingCustomerIDDialog.setCancelable(false);

            return updatingCustomerIDDialog;
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onDestroy() {
        // States differ only when some check changed the persisted license state during this
        // visit.
        if (currentLicenseState != initialLicenseState) {
            // if state has changed mark to reload all ConfigXMLs on reopening the main activity
            SAPApplication.getInstance().getPersistenceService().setDataServiceConfigsReloadNeeded(true);
        }

        super.onDestroy();
    }
}
