/*
 * Builds and runs the settings screen for data service backends: cache time-to-live and
 * auto-reload choice lists, the configuration URL, the password storage switch, per-backend
 * credential fields and visibility checkboxes, and a cache-clearing action. onCreate calls
 * updatePage, which inflates the static preferences, fills the two list preferences and, when the
 * license allows, adds one category per backend or per shared credential group. Every edit goes
 * through onPreferenceChange, which writes into the persistence service or rejects the change. A
 * new configuration URL starts the chain loadConfig, then customer id check, then checkLicense,
 * then startConfigCommunication, and ends in updateBackends, which rebuilds the whole screen.
 * Fields record the state at page build and what was edited, and onPause and onDestroy compare
 * them to set reload-needed flags.
 */
package com.dalverix.android.sap.ui.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.WorkManager;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.comm.handler.LoadBrandingHandler;
import com.dalverix.android.sap.comm.handler.LoadConfigHandler;
import com.dalverix.android.sap.event.PageCachedEvent;
import com.dalverix.android.sap.license.LicenseCheck;
import com.dalverix.android.sap.license.LicenseCheckFinishedCallback;
import com.dalverix.android.sap.license.LicenseCheckHandler;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.security.TrustStoreCallback;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.ui.meta.LoginDialog;
import com.dalverix.android.sap.util.AndroidLicenseUtils;
import com.dalverix.android.sap.util.CacheUtils;
import com.dalverix.android.sap.util.DataUtils;
import com.dalverix.android.sap.util.IOUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;

public class PreferencesBackendsActivity extends SAPPreferenceActivity
		implements Preference.OnPreferenceChangeListener, ActionPreference.OnActionInvokedListener {

	/**
	 * Tag passed to every Logger call in this activity.
	 */
	private static final String LOG_TAG = "PreferencesBackendsActivity";
	/**
	 * Id used with showDialog and removeDialog; onCreateDialog builds the progress dialog for it,
	 * and every config and license callback that ends the flow removes it by the same id.
	 */
	private static final int LOADING_CONFIG_DIALOG = 2;

	/**
	 * Internal ids of the backends that were visible when the page was built; onDestroy compares
	 * current visibility against this list. updateBackends runs updatePage again, which appends
	 * ids without clearing, but the list is only read through contains(), so repeated ids change
	 * no result.
	 */
	private List<String> initialBackendIds = new ArrayList<>();
	/**
	 * License state read from the persistence service in updatePage; onPause compares it with
	 * currentLicenseState to decide whether configs must be reloaded.
	 */
	private int initialLicenseState;
	/**
	 * Copied from initialLicenseState in updatePage and refreshed by each checkLicense outcome
	 * whenever the persisted state differs; loadConfig and its onFinished callback treat the value
	 * 2 as the case that shows the no-license message.
	 */
	private int currentLicenseState;
	/**
	 * Set once a username edit is accepted; onDestroy then sets all three reload flags instead of
	 * comparing backend visibility.
	 */
	private boolean usernameChanged = false;
	/**
	 * Set in onPreferenceChange when the entered (or expanded) configuration URL differs from the
	 * stored one; onPause then asks for a config reload if any backend is visible.
	 */
	private boolean configXMLURLChanged = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base activity must be created before preferences can be inflated into it.
		super.onCreate(savedInstanceState);

		// All screen content comes from updatePage, which updateBackends also reuses after a
		// successful config load.
		updatePage();
	}

	/**
	 * Fills the screen from scratch and must only run on an empty preference screen, which
	 * updateBackends guarantees by calling removeAll first. Order matters: the XML preferences
	 * must exist before listeners, list values and the password storage replacement can look them
	 * up by key, and addBackendPreferences relies on the "backends_general" category and the
	 * "allow_password_storage" key already being present.
	 */
	private void updatePage() {
		// Adds the static preferences; a second call without removeAll would add every entry
		// twice.
		addPreferencesFromResource(R.xml.preferencesbackends);

		// Registers this activity so onPreferenceChange can update summaries and persistence flags
		// for these keys; the other static keys are not routed through it.
		findPreference("user_time_to_live").setOnPreferenceChangeListener(this);
		findPreference("user_reload_interval").setOnPreferenceChangeListener(this);
		findPreference("allow_password_storage").setOnPreferenceChangeListener(this);
		findPreference("app_icon_badge").setOnPreferenceChangeListener(this);

		// The configuration URL field is a single-line URI input; its change listener starts
		// loadConfig with the new URL.
		EditTextPreference configurationPreference = (EditTextPreference) findPreference("configxml");
		configurationPreference.getEditText().setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		configurationPreference.getEditText().setSingleLine();
		configurationPreference.setOnPreferenceChangeListener(this);

		((ActionPreference) findPreference("clear_cache")).setOnActionInvokedListener(this);

		// Must run before any visibility checkbox can change a backend, so the snapshot reflects
		// the state at page build.
		storeInitiallyVisibleBackends();
		// Builds the cache duration choices; values there are milliseconds, while the reload
		// interval list below uses minutes.
		setUserTimeToLiveValues();
		setUserReloadIntervalValues();

		// When the client may not configure these settings, the time-to-live list is disabled and
		// the password storage checkbox is swapped for a disabled copy that shows the value from
		// the persistence service. The original is removed, so no credential field can depend on
		// its key in this case; addUserPassPreferences only sets that dependency when client
		// configuration is allowed.
		if (!SAPApplication.getInstance().getPersistenceService().isClientConfigurationAllowed()) {
			findPreference("user_time_to_live").setEnabled(false);
			PreferenceCategory category = (PreferenceCategory) findPreference("backends_general");
			Preference original = findPreference("allow_password_storage");
			// The copy has no key and is not persistent, so its checked state never reaches shared
			// preferences and cannot override the configured value.
			CheckBoxPreference replacement = new CheckBoxPreference(this);
			replacement.setTitle(original.getTitle());
			replacement.setSummary(original.getSummary());
			replacement.setPersistent(false);
			replacement.setEnabled(false);
			replacement.setChecked(SAPApplication.getInstance().getPersistenceService().isPasswordStorageAllowed());
			category.removePreference(original);
			category.addPreference(replacement);
		}

		// Backend categories are only added in demo or trial mode, or with a valid or quickstart
		// license that includes data services or workflow; otherwise only the static settings are
		// shown.
		if (AndroidLicenseUtils.isDemoOrTrial(SAPApplication.getInstance().getPersistenceService()) ||
				(AndroidLicenseUtils.isValidOrQuickstart(SAPApplication.getInstance().getPersistenceService()) &&
						(AndroidLicenseUtils.isDataServicesAvailable(SAPApplication.getInstance().getPersistenceService()) || AndroidLicenseUtils.isWorkflowAvailable(SAPApplication.getInstance().getPersistenceService())))) {
			addBackendPreferences();
		}

		// Captures the license state for the comparison in onPause; both fields are reset here
		// each time the page is rebuilt. An empty stored URL keeps the summary given in the XML.
		if (SAPApplication.getInstance().getPersistenceService() != null) {
			initialLicenseState = SAPApplication.getInstance().getPersistenceService().getLicenseState();
			currentLicenseState = initialLicenseState;
			String configURL = SAPApplication.getInstance().getPersistenceService().getConfigUrl();
			if (!TextUtils.isEmpty(configURL)) {
				findPreference("configxml").setSummary(configURL);
			}
		}
	}

	/**
	 * Records the ids of backends visible right now, in list order; backends hidden at this point
	 * are left out even if they offer a visibility choice.
	 */
	private void storeInitiallyVisibleBackends() {
		List<DataServiceBackend> backends = SAPApplication.getInstance().getPersistenceService().getDataServiceBackends();
		for (int i = 0; i < backends.size(); i++) {
			DataServiceBackend backend = backends.get(i);
			if (backend.isVisible()) {
				initialBackendIds.add(backend.getInternalId());
			}
		}
	}

	/**
	 * Builds the time-to-live list in milliseconds and selects the entry matching the stored
	 * value. With a non-zero maximum cache time there are 11 entries: index 0 always online, 1 to
	 * 8 fixed durations from 5 minutes to 1 day, 9 Default (-1) and 10 Maximum (-2). With a zero
	 * maximum there are 3: always online, Default, Maximum. Example: a stored value of 3600000
	 * selects index 5, the one-hour entry.
	 */
	private void setUserTimeToLiveValues() {
		long userTimeToLive = SAPApplication.getInstance().getPersistenceService().getUserTimeToLive();
		if (!SAPApplication.getInstance().getPersistenceService().isClientConfigurationAllowed()) {
			// Without client configuration the stored user value is ignored and the Default entry
			// (-1) is shown as selected.
			userTimeToLive = -1;
		}
		String defaultTimeToLiveDescription = generateDefaultTimeToLiveDescription(SAPApplication.getInstance()
				.getPersistenceService().getDefaultTimeToLive());
		long maximumTimeInCache = SAPApplication.getInstance().getPersistenceService().getMaximumTimeInCache();
		String maximumTimeInCacheDescription = generateMaximumTimeInCacheDescription(maximumTimeInCache);

		// Max time in cache = 0 --> no cache durations are offered besides default and maximum
		int numberOfEntries = maximumTimeInCache == 0 ? 3 : 11;
		// Entries hold the visible labels and values the strings stored by the ListPreference,
		// paired by index.
		String[] timeToLiveEntries = new String[numberOfEntries];
		String[] timeToLiveValues = new String[numberOfEntries];

		int timeToLiveIndex = 0;

		timeToLiveEntries[timeToLiveIndex] = getResources().getString(R.string.options_data_services_ttl_always_online);
		// Concatenation with an empty string turns the number into the stored string value "0".
		timeToLiveValues[timeToLiveIndex++] = 0 + "";

		if (numberOfEntries > 3) {
			timeToLiveEntries[timeToLiveIndex] = 5 + " " + getResources().getString(R.string.minute_abbr);
			// 5 * 60 * 1000 = 300000; every product in this block stays within int range, the
			// largest being 24 * 60 * 60 * 1000 = 86400000.
			timeToLiveValues[timeToLiveIndex++] = 5 * 60 * 1000 + "";

			timeToLiveEntries[timeToLiveIndex] = 10 + " " + getResources().getString(R.string.minute_abbr);
			timeToLiveValues[timeToLiveIndex++] = 10 * 60 * 1000 + "";

			timeToLiveEntries[timeToLiveIndex] = 15 + " " + getResources().getString(R.string.minute_abbr);
			timeToLiveValues[timeToLiveIndex++] = 15 * 60 * 1000 + "";

			timeToLiveEntries[timeToLiveIndex] = 30 + " " + getResources().getString(R.string.minute_abbr);
			timeToLiveValues[timeToLiveIndex++] = 30 * 60 * 1000 + "";

			timeToLiveEntries[timeToLiveIndex] = 1 + " " + getResources().getString(R.string.hour_abbr);
			timeToLiveValues[timeToLiveIndex++] = 1 * 60 * 60 * 1000 + "";

			timeToLiveEntries[timeToLiveIndex] = 2 + " " + getResources().getString(R.string.hours_abbr);
			timeToLiveValues[timeToLiveIndex++] = 2 * 60 * 60 * 1000 + "";

			timeToLiveEntries[timeToLiveIndex] = 6 + " " + getResources().getString(R.string.hours_abbr);
			timeToLiveValues[timeToLiveIndex++] = 6 * 60 * 60 * 1000 + "";

			// The 1-day entry fills index 8 without incrementing, since the remaining two slots
			// are addressed as numberOfEntries - 2 and - 1 (9 and 10).
			timeToLiveEntries[timeToLiveIndex] = 1 + " " + getResources().getString(R.string.day);
			timeToLiveValues[timeToLiveIndex] = 24 * 60 * 60 * 1000 + "";
			// Maps the stored milliseconds back to an index. Values that match no fixed entry,
			// such as 20 minutes (1200000), fall back to index 0, always online, unless they are
			// -1 or -2, which are handled after the Default and Maximum slots exist.
			if (5 * 60 * 1000 == userTimeToLive) {
				timeToLiveIndex = 1;
			} else if (10 * 60 * 1000 == userTimeToLive) {
				timeToLiveIndex = 2;
			} else if (15 * 60 * 1000 == userTimeToLive) {
				timeToLiveIndex = 3;
			} else if (30 * 60 * 1000 == userTimeToLive) {
				timeToLiveIndex = 4;
			} else if (1 * 60 * 60 * 1000 == userTimeToLive) {
				timeToLiveIndex = 5;
			} else if (2 * 60 * 60 * 1000 == userTimeToLive) {
				timeToLiveIndex = 6;
			} else if (6 * 60 * 60 * 1000 == userTimeToLive) {
				timeToLiveIndex = 7;
			} else if (24 * 60 * 60 * 1000 == userTimeToLive) {
				timeToLiveIndex = 8;
			} else {
				timeToLiveIndex = 0;
			}
		} else {
			// In the 3-entry list only always online, Default and Maximum exist, so index 0 is the
			// start and -1 or -2 is resolved below.
			timeToLiveIndex = 0;
		}
		// The Default and Maximum entries are always the last two, whichever list size was chosen;
		// their values are the markers -1 and -2.
		timeToLiveEntries[numberOfEntries - 2] = "Default (" + defaultTimeToLiveDescription + ")";
		timeToLiveValues[numberOfEntries - 2] = -1 + "";
		timeToLiveEntries[numberOfEntries - 1] = "Maximum (" + maximumTimeInCacheDescription + ")";
		timeToLiveValues[numberOfEntries - 1] = -2 + "";

		// In the 11-entry list -1 selects index 9 and -2 index 10; in the 3-entry list they select
		// 1 and 2.
		if (-1 == userTimeToLive) {
			timeToLiveIndex = numberOfEntries - 2;
		} else if (-2 == userTimeToLive) {
			timeToLiveIndex = numberOfEntries - 1;
		}

		ListPreference timeToLivePrefs = (ListPreference) findPreference("user_time_to_live");
		timeToLivePrefs.setEntries(timeToLiveEntries);
		timeToLivePrefs.setEntryValues(timeToLiveValues);

		// ListPreference.setValueIndex stores the chosen value, so it is only called when the user
		// may configure; otherwise the forced Default selection would be written over the stored
		// value.
		if (SAPApplication.getInstance().getPersistenceService().isClientConfigurationAllowed()) {
			timeToLivePrefs.setValueIndex(timeToLiveIndex);
		}
		// The summary uses the computed index even when no value was stored, so a disabled list
		// still shows the effective choice.
		timeToLivePrefs.setSummary(getResources().getString(R.string.options_use_cache_when_online) + ": "
				+ timeToLiveEntries[timeToLiveIndex]);
		timeToLivePrefs.setEnabled(SAPApplication.getInstance().getPersistenceService().isClientConfigurationAllowed());
	}

	/**
	 * Builds the auto-reload list with values in minutes: 0 never, 15, 30, 60, 120, 360, 1440 and
	 * -1 for Default, eight entries in that order, and selects the one matching the stored
	 * interval.
	 */
	private void setUserReloadIntervalValues() {
		int reloadInterval = SAPApplication.getInstance().getPersistenceService().getUserAutoReloadPageInterval();
		int defaultReloadInterval = SAPApplication.getInstance().getPersistenceService()
				.getDefaultAutoReloadPageIntervalMinutes();
		// A default below 15 minutes is shown as 15 minutes in the Default label. Example: a
		// configured default of 5 gives "Default (15 min)"; a default of 0 is also shown as 15
		// minutes.
		if (defaultReloadInterval * 60 * 1000 < 15 * 60 * 1000) {
			defaultReloadInterval = 15;
		}

		String[] reloadIntervalEntries = new String[8];
		String defaultReloadIntervalDescription = generateDefaultReloadIntervalDescription(defaultReloadInterval);
		String[] reloadIntervalValues = new String[8];
		int reloadIntervalIndex = 0;

		reloadIntervalEntries[reloadIntervalIndex] = getResources().getString(
				R.string.options_data_services_reload_interval_never);
		reloadIntervalValues[reloadIntervalIndex++] = 0 + "";

		reloadIntervalEntries[reloadIntervalIndex] = 15 + " " + getResources().getString(R.string.minute_abbr);
		reloadIntervalValues[reloadIntervalIndex++] = 15 + "";

		reloadIntervalEntries[reloadIntervalIndex] = 30 + " " + getResources().getString(R.string.minute_abbr);
		reloadIntervalValues[reloadIntervalIndex++] = 30 + "";

		reloadIntervalEntries[reloadIntervalIndex] = 1 + " " + getResources().getString(R.string.hour_abbr);
		reloadIntervalValues[reloadIntervalIndex++] = 1 * 60 + "";

		reloadIntervalEntries[reloadIntervalIndex] = 2 + " " + getResources().getString(R.string.hours_abbr);
		reloadIntervalValues[reloadIntervalIndex++] = 2 * 60 + "";

		reloadIntervalEntries[reloadIntervalIndex] = 6 + " " + getResources().getString(R.string.hours_abbr);
		reloadIntervalValues[reloadIntervalIndex++] = 6 * 60 + "";

		reloadIntervalEntries[reloadIntervalIndex] = 1 + " " + getResources().getString(R.string.day);
		reloadIntervalValues[reloadIntervalIndex++] = 24 * 60 + "";

		reloadIntervalEntries[reloadIntervalIndex] = "Default (" + defaultReloadIntervalDescription + ")";
		// The Default entry takes the last slot, index 7, so the counter is not incremented.
		reloadIntervalValues[reloadIntervalIndex] = -1 + "";

		// Stored values from 1 to 15 all select the 15-minute entry; any value matching no entry,
		// for example 45, selects index 0, never. Because setValueIndex below stores the value of
		// the chosen entry, a stored 10 is written back as "15" under this key when the page
		// opens.
		if ((reloadInterval > 0 && reloadInterval < 15) || 15 == reloadInterval) {
			reloadIntervalIndex = 1;
		} else if (30 == reloadInterval) {
			reloadIntervalIndex = 2;
		} else if (60 == reloadInterval) {
			reloadIntervalIndex = 3;
		} else if (120 == reloadInterval) {
			reloadIntervalIndex = 4;
		} else if (360 == reloadInterval) {
			reloadIntervalIndex = 5;
		} else if (1440 == reloadInterval) {
			reloadIntervalIndex = 6;
		} else if (-1 == reloadInterval) {
			reloadIntervalIndex = 7;
		} else {
			reloadIntervalIndex = 0;
		}

		ListPreference userReloadIntervalPrefs = (ListPreference) findPreference("user_reload_interval");
		userReloadIntervalPrefs.setEntries(reloadIntervalEntries);
		userReloadIntervalPrefs.setEntryValues(reloadIntervalValues);
		// Unlike the time-to-live list, this one is always set and enabled, regardless of whether
		// client configuration is allowed.
		userReloadIntervalPrefs.setValueIndex(reloadIntervalIndex);
		userReloadIntervalPrefs.setSummary(getResources().getString(R.string.options_for_auto_reload_pages) + ": "
				+ reloadIntervalEntries[reloadIntervalIndex]);
	}

	/**
	 * Adds the backend categories in two passes over the backend list. The first pass counts
	 * backends that are visible or offer a visibility choice and notes which auth types occur. The
	 * second builds one category per backend, but only one for all "oneforall" backends and one
	 * per SSO login system name, with credential fields, optional URL rows, visibility checkboxes
	 * and a change-password entry. Unless multiple backends are allowed, only the first backend in
	 * the list is considered in either pass.
	 */
	private void addBackendPreferences() {
		PreferenceScreen prefsScreen = getPreferenceScreen();

		List<DataServiceBackend> backends = SAPApplication.getInstance().getPersistenceService()
				.getDataServiceBackends();

		boolean demoMode = SAPApplication.getInstance().getPersistenceService().isDemo();

		boolean trialMode = SAPApplication.getInstance().getPersistenceService().isTrial()
				&& !SAPApplication.getInstance().getPersistenceService().isQuickstart();

		// A trial that is not quickstart is treated like demo mode: a notice is shown and
		// credential fields are disabled.
		demoMode = demoMode || trialMode;

		boolean multi = SAPApplication.getInstance().getPersistenceService().isMultiBackendAllowed();

		boolean foundNotSSOBackends = false;
		boolean foundOneForAll = false;
		boolean foundCertRelatedBackends = false;
		boolean foundNoAuthBackends = false;
		boolean foundSSO = false;
		int foundVisibleBackends = 0;

		for (int i = 0; i < backends.size(); i++) {
			// With multi false only index 0 is examined, so later backends never produce
			// categories.
			if (i == 0 || multi) {
				DataServiceBackend backend = backends.get(i);
				if (backend != null && (backend.isVisible() || backend.isVisibilityChoice())) {
					foundVisibleBackends++;
					// The continue statements only skip the remaining auth type checks; the
					// visible count has already been incremented for every qualifying backend.
					if ("username".equals(backend.getAuthType())) {
						foundNotSSOBackends = true;
					}
					if ("oneforall".equals(backend.getAuthType())) {
						foundOneForAll = true;
						continue;
					}
					if ("sso".equals(backend.getAuthType())) {
						foundSSO = true;
						continue;
					}
					if ("certificate".equals(backend.getAuthType())) {
						foundCertRelatedBackends = true;
						continue;
					}
					if ("none".equals(backend.getAuthType())) {
						foundNoAuthBackends = true;
					}
				}
			}
		}

		// True when at least one qualifying backend has one of the five known auth types.
		boolean foundAnyAuthType = foundNotSSOBackends || foundOneForAll || foundSSO || foundCertRelatedBackends || foundNoAuthBackends;

		// Nothing is added when qualifying backends exist but none has a known auth type. Example:
		// a single visible backend with an unknown auth type gives foundVisibleBackends 1 and
		// foundAnyAuthType false, so the screen keeps only the static settings.
		if (foundAnyAuthType || foundVisibleBackends == 0) {
			// The demo notice goes into the general category and is only shown when some backend
			// would otherwise ask for username and password.
			if (demoMode && (foundNotSSOBackends || foundOneForAll)) {
				PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("backends_general");

				Preference noBackendsText = new Preference(this);
				noBackendsText.setTitle(R.string.options_data_services_demo_mode);
				noBackendsText.setSummary(R.string.options_data_services_login_data_demo);
				noBackendsText.setPersistent(false);
				noBackendsText.setSelectable(false);
				preferenceCategory.addPreference(noBackendsText);
			}
			// With no qualifying backend a placeholder category is shown; the second loop below
			// then adds nothing, since every backend fails the visibility check.
			if (foundVisibleBackends == 0) {
				PreferenceCategory backendCategory = new PreferenceCategory(this);
				backendCategory.setTitle(R.string.options_data_services_backends);
				prefsScreen.addPreference(backendCategory);

				Preference preference = new Preference(this);
				preference.setTitle(R.string.options_data_services_no_backends);
				preference.setPersistent(false);
				preference.setSelectable(false);
				backendCategory.addPreference(preference);
			}
			// These two trackers make sure a shared credential group gets exactly one category,
			// belonging to the first backend of the group in list order.
			boolean oneForAllCredentialsPreferenceAdded = false;
			List<String> ssoLoginSystemNames = new ArrayList<>();
			for (int i = 0; i < backends.size(); i++) {
				if (i == 0 || multi) {
					DataServiceBackend backend = backends.get(i);
					// A "oneforall" backend passes only while no oneforall category exists yet; an
					// "sso" backend passes only if its login system name is not yet listed. An SSO
					// backend whose system name is null is never added to the list, so each such
					// backend gets its own category.
					if ((backend.isVisible() || backend.isVisibilityChoice())
							&& (!"oneforall".equals(backend.getAuthType())
									|| (!oneForAllCredentialsPreferenceAdded && foundOneForAll))
							&& (!"sso".equals(backend.getAuthType())
									|| !ssoLoginSystemNames.contains(backend.getSSOLoginSystemName()) && foundSSO)) {
						if ("oneforall".equals(backend.getAuthType())) {
							oneForAllCredentialsPreferenceAdded = true;
						} else if ("sso".equals(backend.getAuthType())
								&& backend.getSSOLoginSystemName() != null) {
							ssoLoginSystemNames.add(backend.getSSOLoginSystemName());
						}
						// Filled by checkForAdditionalBackends with ", description" for each later
						// backend in the same group, and with those of them that offer a
						// visibility choice.
						StringBuffer multiBackendBuffer = new StringBuffer();
						List<DataServiceBackend> additionalVisibilityChoiceBackends = new ArrayList<>();

						// Grouping is only looked for when multiple backends are allowed. Example:
						// backends A and B, both oneforall, give a category titled "A, B" with one
						// set of credential fields.
						boolean addedOrSSOBackends = multi && checkForAdditionalBackends(backend, backends, i + 1,
								multiBackendBuffer, additionalVisibilityChoiceBackends);

						// Category whose title view is forced to one ellipsized line, so a long
						// merged title does not wrap; this only applies when the bound view is
						// itself a TextView.
						PreferenceCategory backendCategory = new PreferenceCategory(this) {
							@Override
							protected void onBindView(View view) {
								super.onBindView(view);

								if (view instanceof TextView) {
									TextView myView = (TextView) view;
									myView.setEllipsize(TextUtils.TruncateAt.END);
									myView.setLines(1);
									myView.setSingleLine();
								}
							}
						};
						if (!addedOrSSOBackends) {
							backendCategory.setTitle(backend.getDescription());
						} else {
							backendCategory.setTitle(backend.getDescription() + multiBackendBuffer.toString());
						}
						// The category must be attached to the screen before preferences are added
						// to it, so they pick up the screen's preference manager.
						prefsScreen.addPreference(backendCategory);

						// Each of these three optional rows is a read-only display of a URL, shown
						// only when the backend allows it.
						if (backend.isShowDataUrlInOptions()) {
							Preference preference = new Preference(this);
							preference.setTitle(R.string.options_data_services_data);
							preference.setSummary(backend.getDataUrl());
							preference.setPersistent(false);
							preference.setSelectable(false);
							backendCategory.addPreference(preference);
						}
						if (backend.isShowConfigUrlInOptions()) {
							Preference preference = new Preference(this);
							preference.setTitle(R.string.options_data_services_config);
							preference.setSummary(backend.getConfigUrl());
							preference.setPersistent(false);
							preference.setSelectable(false);
							backendCategory.addPreference(preference);
						}
						if (backend.isShowItemUrlInOptions()) {
							Preference preference = new Preference(this);
							preference.setTitle(R.string.options_data_services_items);
							preference.setSummary(backend.getItemServiceUrl());
							preference.setPersistent(false);
							preference.setSelectable(false);
							backendCategory.addPreference(preference);
						}
						// Credential fields are keyed by the id that owns the stored credentials:
						// the backend's own id for "username", one shared fixed id for all
						// "oneforall" backends, and the SSO configuration's id for "sso", so every
						// backend in a merged category edits the same stored pair.
						if ("username".equals(backend.getAuthType())) {
							addUserPassPreferences(backendCategory, backend.getInternalId(), demoMode, null);
						} else if ("oneforall".equals(backend.getAuthType())) {
							addUserPassPreferences(backendCategory,
									"com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL", demoMode, null);
						} else if ("sso".equals(backend.getAuthType())) {
							// The SSO configuration is looked up by the backend's login system
							// name; a missing name or an unknown system leads to an informational
							// row instead of credential fields.
							SSOLoginConfiguration ssoLoginConfiguration = null;
							if (backend.getSSOLoginSystemName() != null) {
								ssoLoginConfiguration = SAPApplication.getInstance().getPersistenceService()
										.getSSOConfigBySystemName(backend.getSSOLoginSystemName());
							}
							if (ssoLoginConfiguration != null) {
								addUserPassPreferences(backendCategory, ssoLoginConfiguration.getInternalId(),
										demoMode, ssoLoginConfiguration);
							} else {
								Preference preference = new Preference(this);
								preference.setTitle(R.string.options_backend_authentication_sso);
								preference
										.setSummary(R.string.options_backend_authentication_sso_but_no_sso_system_found);
								preference.setPersistent(false);
								preference.setSelectable(false);
								if (demoMode) {
									preference.setEnabled(false);
								}
								backendCategory.addPreference(preference);
							}
						} else if ("certificate".equals(backend.getAuthType())) {
							// Certificate authentication needs no input, so only a non-selectable
							// label is shown.
							Preference preference = new Preference(this);
							preference.setTitle(R.string.options_backend_authentication_by_certificate);
							preference.setPersistent(false);
							preference.setSelectable(false);
							if (demoMode) {
								preference.setEnabled(false);
							}
							backendCategory.addPreference(preference);
						}
						// Visibility checkboxes are keyed "backend_visible_<internal id>" and
						// persist their state; onPreferenceChange applies it to the backend. A
						// single backend gets a generic title, a merged category one checkbox per
						// backend prefixed with that backend's description.
						if (!addedOrSSOBackends) {
							if (backend.isVisibilityChoice()) {
								CheckBoxPreference preference = new CheckBoxPreference(this);
								preference.setTitle(R.string.options_data_services_visible);
								preference.setKey("backend_visible_" + backend.getInternalId());
								preference.setOnPreferenceChangeListener(this);
								backendCategory.addPreference(preference);
							}
						} else {
							if (backend.isVisibilityChoice()) {
								CheckBoxPreference preference = new CheckBoxPreference(this);
								preference.setTitle(backend.getDescription() + " "
										+ getResources().getString(R.string.options_data_services_visible));
								preference.setKey("backend_visible_" + backend.getInternalId());
								preference.setOnPreferenceChangeListener(this);
								backendCategory.addPreference(preference);
							}
							// Later group members were collected by checkForAdditionalBackends
							// without a visibility check, so their checkboxes appear here whether
							// or not they were visible before.
							for (int t = 0; t < additionalVisibilityChoiceBackends.size(); t++) {
								DataServiceBackend additionalBackend = additionalVisibilityChoiceBackends.get(t);
								if (additionalBackend.isVisibilityChoice()) {
									CheckBoxPreference preference = new CheckBoxPreference(this);
									preference.setTitle(additionalBackend.getDescription() + " "
											+ getResources().getString(R.string.options_data_services_visible));
									preference.setKey(
											"backend_visible_" + additionalBackend.getInternalId());
									preference.setOnPreferenceChangeListener(this);
									backendCategory.addPreference(preference);
								}
							}
						}

						// Offered only for visible username backends whose stored credentials
						// contain a non-empty password, which the dialog receives as it was when
						// the page was built.
						if (backend.isChangePasswordAllowed()
								&& "username".equals(backend.getAuthType())
								&& backend.isVisible()) {
							SapBackendCredentials credentials = SAPApplication.getInstance().getPersistenceService()
									.getCredentials(backend.getInternalId());
							if (credentials != null && !TextUtils.isEmpty(credentials.getPassword())) {
								Preference preference = new Preference(this);
								preference.setTitle(R.string.options_change_password);
								preference.setSummary(R.string.options_change_password_message);
								preference.setPersistent(false);
								// Final copy so the anonymous click listener can capture the
								// current loop backend.
								final DataServiceBackend fbackend = backend;
								preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
									@Override
									public boolean onPreferenceClick(Preference preference) {
										ChangePasswordDialog dialog = new ChangePasswordDialog(
												PreferencesBackendsActivity.this, fbackend, credentials, SAPApplication
														.getInstance().getPersistenceService(), SAPApplication
														.getInstance().getCommunicationService());
										dialog.show();
										return true;
									}
								});
								backendCategory.addPreference(preference);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds a username and a password field, both EncryptedEditTextPreference instances keyed
	 * "backend_username_<id>" and "backend_password_<id>", and decides whether they are editable.
	 * Demo mode disables them. For SSO the configuration's storage method decides: Persistent
	 * enables, Transient or None disables, anything else falls through to the password storage
	 * rule. Without SSO the password storage rule always applies.
	 */
	private void addUserPassPreferences(PreferenceCategory backendCategory, String internalId, boolean demoMode,
			SSOLoginConfiguration sSOLoginConfiguration) {
		EditTextPreference edit;
		edit = new EncryptedEditTextPreference(this);
		edit.setTitle(R.string.options_data_services_username);
		// The visible-password variation with no suggestions keeps the keyboard from
		// autocorrecting or suggesting words in the username.
		edit.getEditText()
				.setRawInputType(
						InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		edit.getEditText().setSingleLine();
		edit.setKey("backend_username_" + internalId);
		// The summary shows the stored username except in demo mode; getPersistentCredentials is
		// expected to return an object for any id passed here.
		if (!demoMode) {
			edit.setSummary(SAPApplication.getInstance().getPersistenceService()
					.getPersistentCredentials(internalId).getUsername());
		}
		edit.setOnPreferenceChangeListener(this);
		backendCategory.addPreference(edit);
		EditTextPreference passwordEdit = new EncryptedEditTextPreference(this);
		passwordEdit.setTitle(R.string.options_data_services_password);
		passwordEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Masks the typed password characters in the edit dialog.
		passwordEdit.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordEdit.setKey("backend_password_" + internalId);
		passwordEdit.setOnPreferenceChangeListener(this);
		backendCategory.addPreference(passwordEdit);

		boolean enableDependentOnPasswordStorage = false;
		if (demoMode) {
			edit.setEnabled(false);
			passwordEdit.setEnabled(false);
		} else if (sSOLoginConfiguration != null) {
			if ("Persistent".equalsIgnoreCase(sSOLoginConfiguration
					.getCredentialsStorageMethod())) {
				edit.setEnabled(true);
				passwordEdit.setEnabled(true);
			} else if ("Transient".equalsIgnoreCase(sSOLoginConfiguration
					.getCredentialsStorageMethod())
					|| "None".equalsIgnoreCase(sSOLoginConfiguration
							.getCredentialsStorageMethod())) {
				edit.setEnabled(false);
				passwordEdit.setEnabled(false);
			} else {
				enableDependentOnPasswordStorage = true;
			}
		} else {
			enableDependentOnPasswordStorage = true;
		}

		if (enableDependentOnPasswordStorage) {
			if (SAPApplication.getInstance().getPersistenceService().isClientConfigurationAllowed()) {
				// The fields follow the "allow_password_storage" checkbox and are disabled while
				// it is unchecked; this key exists on the screen in this branch because updatePage
				// only replaces that checkbox when client configuration is not allowed.
				edit.setDependency("allow_password_storage");
				passwordEdit.setDependency("allow_password_storage");
			} else {
				// With the checkbox replaced, there is nothing to depend on, so the configured
				// value sets the enabled state once.
				boolean allowPasswordStorage = SAPApplication.getInstance().getPersistenceService()
						.isPasswordStorageAllowed();
				edit.setEnabled(allowPasswordStorage);
				passwordEdit.setEnabled(allowPasswordStorage);
			}
		}
	}

	/**
	 * Reloads text and summary of every credential field from the persistent credentials, for use
	 * after stored credentials were cleaned up. It walks all backends, without the multi-backend
	 * restriction, handling username backends directly, the shared oneforall pair once after the
	 * loop, and each distinct SSO system name once. Fields that are not on the screen are skipped
	 * through the null checks on findPreference.
	 */
	private void updateBackendPreferences() {
		List<DataServiceBackend> backends = SAPApplication.getInstance().getPersistenceService()
				.getDataServiceBackends();

		List<String> ssoLoginSystemNames = new ArrayList<>();
		boolean oneForAllCredentialsPreferenceAdded = false;
		for (int i = 0; i < backends.size(); i++) {
			DataServiceBackend backend = backends.get(i);
			if ("username".equals(backend.getAuthType())) {
				SapBackendCredentials credentials = SAPApplication.getInstance().getPersistenceService()
						.getPersistentCredentials(backend.getInternalId());
				EditTextPreference edit = (EditTextPreference) findPreference("backend_username_"
						+ backend.getInternalId());
				if (edit != null) {
					// setText stores the value under the field's key as well as updating the edit
					// dialog; the summary is set separately because it does not follow the text.
					edit.setText(credentials.getUsername());
					edit.setSummary(credentials.getUsername());
				}
				edit = (EditTextPreference) findPreference("backend_password_"
						+ backend.getInternalId());
				if (edit != null) {
					edit.setText(credentials.getPassword());
				}
			} else if ("oneforall".equals(backend.getAuthType())) {
				oneForAllCredentialsPreferenceAdded = true;
			} else if ("sso".equals(backend.getAuthType())
					&& backend.getSSOLoginSystemName() != null
					&& !ssoLoginSystemNames.contains(backend.getSSOLoginSystemName())) {
				ssoLoginSystemNames.add(backend.getSSOLoginSystemName());
			}
		}

		// The shared pair is refreshed once, no matter how many oneforall backends exist.
		if (oneForAllCredentialsPreferenceAdded) {
			SapBackendCredentials credentials = SAPApplication
					.getInstance()
					.getPersistenceService()
					.getPersistentCredentials("com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
			EditTextPreference edit = (EditTextPreference) findPreference("backend_username_"
					+ "com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
			if (edit != null) {
				edit.setText(credentials.getUsername());
				edit.setSummary(credentials.getUsername());
			}
			edit = (EditTextPreference) findPreference("backend_password_"
					+ "com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
			if (edit != null) {
				edit.setText(credentials.getPassword());
			}
		}

		// SSO system names without a configuration are skipped, matching addBackendPreferences,
		// which shows no fields for them.
		for (int i = 0; i < ssoLoginSystemNames.size(); i++) {
			SSOLoginConfiguration ssoLoginConfiguration = SAPApplication.getInstance().getPersistenceService()
					.getSSOConfigBySystemName(ssoLoginSystemNames.get(i));
			if (ssoLoginConfiguration != null) {
				SapBackendCredentials credentials = SAPApplication.getInstance().getPersistenceService()
						.getPersistentCredentials(ssoLoginConfiguration.getInternalId());
				EditTextPreference edit;
				edit = (EditTextPreference) findPreference("backend_username_"
						+ ssoLoginConfiguration.getInternalId());
				if (edit != null) {
					edit.setText(credentials.getUsername());
					edit.setSummary(credentials.getUsername());
				}
				edit = (EditTextPreference) findPreference("backend_password_"
						+ ssoLoginConfiguration.getInternalId());
				if (edit != null) {
					edit.setText(credentials.getPassword());
				}
			}
		}
	}

	/**
	 * Scans the backends after currentPos for members of the same credential group as backend: any
	 * other "oneforall" backend, or "sso" backends with an equal, non-null login system name. Each
	 * match appends ", description" to buffer and, if it offers a visibility choice, is added to
	 * the list; visibility is not checked. Returns whether any match was found and false for other
	 * auth types. Example: [A sso "X", B username, C sso "X"] from position 1 yields ", C" and
	 * true.
	 */
	private boolean checkForAdditionalBackends(DataServiceBackend backend, List<DataServiceBackend> backends,
			int currentPos, StringBuffer buffer, List<DataServiceBackend> additionalVisibilityChoiceBackends) {
		if ("oneforall".equals(backend.getAuthType())) {
			boolean found = false;
			if (backends.size() > currentPos) {
				for (int i = currentPos; i < backends.size(); i++) {
					DataServiceBackend otherBackend = backends.get(i);
					if ("oneforall".equals(otherBackend.getAuthType())) {
						buffer.append(", ").append(otherBackend.getDescription());
						if (otherBackend.isVisibilityChoice()) {
							additionalVisibilityChoiceBackends.add(otherBackend);
						}
						found = true;
					}
				}
			}
			return found;
		} else if ("sso".equals(backend.getAuthType())
				&& backend.getSSOLoginSystemName() != null && backends.size() > currentPos) {
			boolean found = false;
			for (int i = currentPos; i < backends.size(); i++) {
				DataServiceBackend otherBackend = backends.get(i);
				if ("sso".equals(otherBackend.getAuthType())
						&& backend.getSSOLoginSystemName().equals(otherBackend.getSSOLoginSystemName())) {
					buffer.append(", ").append(otherBackend.getDescription());
					if (otherBackend.isVisibilityChoice()) {
						additionalVisibilityChoiceBackends.add(otherBackend);
					}
					found = true;
				}
			}
			return found;
		}
		return false;
	}

	/**
	 * Formats the default time-to-live for the Default label. Long.MAX_VALUE and 0 map to fixed
	 * words; below one hour the unit is minutes, below one day hours, otherwise days. Whole units
	 * print as integers with singular units for exactly 1 hour or 1 day; fractions are rounded to
	 * one decimal by (int) (x * 10 + 0.5) / 10.0. Example: 90000 ms gives 1.5 minutes and 5400000
	 * ms gives 1.5 hours.
	 */
	private String generateDefaultTimeToLiveDescription(long millis) {
		if (millis == Long.MAX_VALUE) {
			return getResources().getString(R.string.options_data_services_ttl_max).toLowerCase();
		}
		if (millis == 0) {
			return getResources().getString(R.string.options_data_services_ttl_always_online).toLowerCase();
		} else if (millis < 60 * 60 * 1000) {
			double minutes = millis / (60.0 * 1000.0);
			if (millis % (60 * 1000) == 0) {
				return (int) minutes + " " + getResources().getString(R.string.minute_abbr);
			} else {
				return (int) (minutes * 10 + 0.5) / 10.0 + " " + getResources().getString(R.string.minute_abbr);
			}
		} else if (millis < 60 * 60 * 24 * 1000) {
			double hours = millis / (1000.0 * 60.0 * 60.0);
			if (millis % (1000 * 60 * 60) == 0) {
				return (int) hours
						+ " "
						+ (((int) hours) == 1 ? getResources().getString(R.string.hour_abbr) : getResources()
								.getString(R.string.hours_abbr));
			} else {
				// Fractional values always take the plural unit, so 1.5 hours reads with the
				// plural abbreviation.
				return (int) (hours * 10 + 0.5) / 10.0 + " " + getResources().getString(R.string.hours_abbr);
			}
		} else {
			double days = millis / (1000.0 * 60.0 * 60.0 * 24.0);
			if (millis % (1000 * 60 * 60 * 24) == 0) {
				return (int) days
						+ " "
						+ (((int) days) == 1 ? getResources().getString(R.string.day) : getResources().getString(
								R.string.days));
			} else {
				return (int) (days * 10 + 0.5) / 10.0 + " " + getResources().getString(R.string.days);
			}
		}
	}

	/**
	 * Formats the maximum cache time as whole days, truncating any remainder. Example: 129600000
	 * ms (1.5 days) gives 1 day, and any value under a day gives 0 days; Long.MAX_VALUE and 0 map
	 * to fixed words as in the default description.
	 */
	private String generateMaximumTimeInCacheDescription(long millis) {
		if (millis == Long.MAX_VALUE) {
			return getResources().getString(R.string.options_data_services_ttl_max).toLowerCase();
		}
		if (millis == 0) {
			return getResources().getString(R.string.options_data_services_ttl_always_online).toLowerCase();
		}

		int days = (int) (millis / (1000 * 60 * 60 * 24));

		return days + " " + (days == 1 ? getResources().getString(R.string.day) : getResources().getString(R.string.days));
	}

	/**
	 * Formats the default reload interval from minutes: under 60 as minutes, under 1440 as hours,
	 * otherwise days, rounding fractions to one decimal. Example: 90 gives 1.5 hours and 2160
	 * gives 1.5 days; exactly 60 gives 1 hour with the singular abbreviation.
	 */
	private String generateDefaultReloadIntervalDescription(int minutes) {
		if (minutes == 0) {
			return getResources().getString(R.string.options_data_services_reload_interval_never).toLowerCase();
		} else if (minutes < 60) {
			return minutes + " " + getResources().getString(R.string.minute_abbr);
		} else if (minutes < 60 * 24) {
			double hours = minutes / 60.0;

			if (minutes % 60 == 0) {
				return (int) hours
						+ " "
						+ (((int) hours) == 1 ? getResources().getString(R.string.hour_abbr) : getResources()
								.getString(R.string.hours_abbr));
			} else {
				return (int) (hours * 10 + 0.5) / 10.0 + " " + getResources().getString(R.string.hours_abbr);
			}
		} else {
			double days = minutes / (60.0 * 24.0);
			if (minutes % (60 * 24) == 0) {
				return (int) days
						+ " "
						+ (((int) days) == 1 ? getResources().getString(R.string.day) : getResources().getString(
								R.string.days));
			} else {
				return (int) (days * 10 + 0.5) / 10.0 + " " + getResources().getString(R.string.days);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange
	 * (android.preference.Preference, java.lang.Object)
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets the preference store newValue; returning false keeps the old value.
		// The two list cases only refresh their summaries, looking up the label whose value equals
		// newValue; the values always come from the entries built earlier, so the lookup finds an
		// index.
		if ("user_time_to_live".equals(preference.getKey())) {
			ListPreference timeToLivePrefs = (ListPreference) preference;
			timeToLivePrefs.setSummary(getResources().getString(R.string.options_use_cache_when_online)
					+ ": "
					+ timeToLivePrefs
							.getEntries()[timeToLivePrefs.findIndexOfValue((String) newValue)]);
		} else if ("user_reload_interval".equals(preference.getKey())) {
			ListPreference userReloadIntervalPrefs = (ListPreference) preference;
			userReloadIntervalPrefs.setSummary(getResources().getString(R.string.options_for_auto_reload_pages)
					+ ": "
					+ userReloadIntervalPrefs.getEntries()[userReloadIntervalPrefs
							.findIndexOfValue((String) newValue)]);

			// A changed reload interval only sets a flag here; the persistence service acts on it
			// elsewhere. The catch blocks log a value that is not a number and let the change
			// through.
			try {
				int newAutoReloadPageInterval = Integer.parseInt((String) newValue);
				if (newAutoReloadPageInterval != SAPApplication.getInstance().getPersistenceService()
						.getUserAutoReloadPageInterval()) {
					SAPApplication.getInstance().getPersistenceService().setDataServicesCheckReloadIntervalNeeded(true);
				}
			} catch (NumberFormatException e) {
				Logger.e(LOG_TAG, "error applying changed user reload interval value, parsing error", e);
			} catch (NullPointerException e) {
				Logger.e(LOG_TAG, "error applying changed user reload interval value, parsing error", e);
			}
		} else if ("allow_password_storage".equals(preference.getKey())) {
			// Switching password storage moves existing credentials between transient and
			// persistent storage inside the persistence service.
			if ((Boolean) newValue) {
				SAPApplication.getInstance().getPersistenceService().makeTransientCredentialsPersistent();
			} else {
				SAPApplication.getInstance().getPersistenceService().makePersistentCredentialsTransient();
			}
		} else if (preference.getKey().startsWith("backend_username_")) {
			String backendID = preference.getKey().substring("backend_username_".length());
			if (SAPApplication.getInstance().getPersistenceService()
					.isValidUserCommunicationInQueue(backendID)) {
				showMessageDialog(
						getResources().getString(R.string.options_change_username_not_allowed), null);
				return false;
			} else {
				preference.setSummary((String) newValue);

				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				sharedPreferences.edit().putBoolean("backend_valid_" + backendID, true).apply();

				// getText still returns the previous username here, since the listener runs before
				// the new value is stored.
				String oldUsername = ((EditTextPreference) preference).getText();
				SAPApplication.getInstance().getPersistenceService()
						.removeDataServiceConfig(backendID, oldUsername);

				// Makes onDestroy set all reload flags, since configurations for the new user must
				// be fetched.
				usernameChanged = true;
			}
		} else if (preference.getKey().startsWith("backend_password_")) {
			// A password edit only resets the validity flag; the new value itself is stored by the
			// preference.
			String backendID = preference.getKey().substring("backend_password_".length());
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			sharedPreferences.edit().putBoolean("backend_valid_" + backendID, true).apply();
		} else if (preference.getKey().startsWith("backend_visible_")) {
			// Visibility changes act on the backend object from the persistence service. Hiding is
			// refused while communication for this backend is queued, and an accepted hide also
			// removes its client transactions and cleans up the offline queue.
			String backendID = preference.getKey().substring("backend_visible_".length());

			DataServiceBackend backend = SAPApplication.getInstance().getPersistenceService()
					.getDataServiceBackendByInternalId(backendID);
			boolean visible = (Boolean) newValue;
			if (backend != null) {
				if (!visible
						&& SAPApplication.getInstance().getPersistenceService()
								.isValidUserCommunicationInQueue(backendID)) {
					showMessageDialog(
							getResources().getString(R.string.options_deactivate_backend_not_allowed),
							null);
					return false;
				}
				backend.setVisible(visible);
				if (!visible) {
					SAPApplication.getInstance().getPersistenceService().removeClientTransactions(backendID);
					SAPApplication.getInstance().getPersistenceService().cleanUpOfflineQueue();
				}
			}
		} else if (preference.getKey().startsWith("app_icon_badge")) {
			// Turning the badge on posts an empty PageCachedEvent, only if a subscriber exists, so
			// the badge is recomputed; turning it off removes the count from the launcher icon.
			if ((boolean) newValue) {
				// Update shortcut badger
				if (EventBus.getDefault().hasSubscriberForEvent(PageCachedEvent.class)) {
					EventBus.getDefault().post(new PageCachedEvent(null, 0, null, null, false));
				}
			} else {
				ShortcutBadger.removeCount(this);
			}
		} else if ("configxml".equals(preference.getKey())) {
			// A null id asks whether any valid user communication is queued; changing the URL is
			// refused in that case. Otherwise the offline queue is cleaned, every WorkManager job
			// is cancelled and the config update time is reset to 0 before loading.
			if (SAPApplication.getInstance().getPersistenceService().isValidUserCommunicationInQueue(null)) {
				showMessageDialog(getResources().getString(R.string.options_load_config_not_allowed), null);
				return false;
			}

			SAPApplication.getInstance().getPersistenceService().cleanUpOfflineQueue();
			WorkManager.getInstance(SAPApplication.getInstance()).cancelAllWork();

			SAPApplication.getInstance().getPersistenceService().setConfigUpdateTime(0);
			SAPApplication.getInstance().getPersistenceService().saveOptions();
			String configURL = (String) newValue;
			// An empty input shows the prompt text as the summary instead of a blank line.
			if (!TextUtils.isEmpty(configURL)) {
				findPreference("configxml").setSummary(configURL);
			} else {
				findPreference("configxml").setSummary(R.string.options_enter_config_url);
			}
			// When DataUtils.isTinyURLId accepts the input, it is expanded with buildTinyURL;
			// setText stores the expanded URL and false is returned so the typed id is not stored
			// over it.
			if (DataUtils.isTinyURLId(configURL)) {
				configURL = DataUtils.buildTinyURL(configURL);
				if (!configURL.equals(SAPApplication.getInstance().getPersistenceService().getConfigUrl())) {
					configXMLURLChanged = true;
				}
				((EditTextPreference) findPreference("configxml")).setText(configURL);
				loadConfig(configURL);
				return false;
			} else {
				// Both null checks are needed because either the entered or the stored URL may be
				// null; only a real difference marks the URL as changed.
				String configURLFromPreferences = SAPApplication.getInstance().getPersistenceService().getConfigUrl();
				if ((configURL == null && configURLFromPreferences != null) ||
						(configURL != null && !configURL.equals(configURLFromPreferences))) {
					configXMLURLChanged = true;
				}
				loadConfig(configURL);
			}
		}
		// Keys not matched above are accepted unchanged.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.preference.PreferenceActivity#onPreferenceTreeClick(android.preference
	 * .PreferenceScreen, android.preference.Preference)
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Android's Preference.performClick runs the checkbox toggle, and with it
		// onPreferenceChange, before this callback, so stored credentials are cleaned after they
		// were moved, and the credential fields are then refreshed from what remains.
		if ("allow_password_storage".equals(preference.getKey())) {
			SAPApplication.getInstance().getPersistenceService().cleanUpStoredCredentials();
			updateBackendPreferences();
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// When no username changed, backends are compared with the snapshot from page build. The
		// first backend that became visible sets all three reload flags and ends the loop; a
		// backend that became hidden only asks for the reload interval check.
		if (!usernameChanged) {
			List<DataServiceBackend> backends = SAPApplication.getInstance().getPersistenceService()
					.getDataServiceBackends();
			for (int i = 0; i < backends.size(); i++) {
				DataServiceBackend backend = backends.get(i);
				if (backend.isVisible() && !initialBackendIds.contains(backend.getInternalId())) {
					SAPApplication.getInstance().getPersistenceService().setDataServiceConfigsReloadNeeded(true);
					SAPApplication.getInstance().getPersistenceService()
							.setDataServicesRefreshAutoReloadPagesNeeded(true);
					SAPApplication.getInstance().getPersistenceService().setDataServicesCheckReloadIntervalNeeded(true);
					break;
				}
				if (!backend.isVisible() && initialBackendIds.contains(backend.getInternalId())) {
					SAPApplication.getInstance().getPersistenceService().setDataServicesCheckReloadIntervalNeeded(true);
				}
			}
		} else {
			// A changed username always needs new configurations, so every flag is set without
			// comparing visibility.
			SAPApplication.getInstance().getPersistenceService().setDataServiceConfigsReloadNeeded(true);
			SAPApplication.getInstance().getPersistenceService().setDataServicesRefreshAutoReloadPagesNeeded(true);
			SAPApplication.getInstance().getPersistenceService().setDataServicesCheckReloadIntervalNeeded(true);
		}

		// Flags are set before the base class tears down the activity.
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalverix.android.sap.ui.preferences.SAPPreferenceActivity#onBindDialogView(android.view.View)
	 */
	@Override
	public void onBindDialogView(View view) {
		// Links the clear-cache checkboxes: checking the config XML box checks and locks the
		// config service box, and checking the config service box checks and locks the item
		// service, data service and last hits boxes. Example: checking the config XML box changes
		// the config service box, whose own listener then checks the other three. Unchecking
		// re-enables the dependent boxes; for the config XML box it also unchecks config service,
		// while the three lower boxes stay checked.
		final CheckBox configXMLCheckbox = (CheckBox) view.findViewById(R.id.clear_configxml);
		final CheckBox configServiceCheckbox = (CheckBox) view.findViewById(R.id.clear_config_service);
		final CheckBox itemServiceCheckbox = (CheckBox) view.findViewById(R.id.clear_item_service);
		final CheckBox dataServiceCheckbox = (CheckBox) view.findViewById(R.id.clear_data_service);
		final CheckBox lastHitsCheckbox = (CheckBox) view.findViewById(R.id.clear_last_hits);

		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged
			 * (android.widget.CompoundButton, boolean)
			 */
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both checkboxes share one listener, so the source button decides which rule
				// applies; absent checkboxes in the layout make the flag false.
				boolean configXMLChecked = (configXMLCheckbox != null)
						&& configXMLCheckbox.equals(buttonView);
				boolean configServiceChecked = (configServiceCheckbox != null)
						&& configServiceCheckbox.equals(buttonView);
				if (configXMLChecked) {
					if (configServiceCheckbox != null) {
						configServiceCheckbox.setEnabled(!isChecked);
						configServiceCheckbox.setChecked(isChecked);
					}
				}
				if (configServiceChecked) {
					if (itemServiceCheckbox != null) {
						itemServiceCheckbox.setEnabled(!isChecked);
						if (isChecked) {
							itemServiceCheckbox.setChecked(true);
						}
					}
					if (dataServiceCheckbox != null) {
						dataServiceCheckbox.setEnabled(!isChecked);
						if (isChecked) {
							dataServiceCheckbox.setChecked(true);
						}
					}
					if (lastHitsCheckbox != null) {
						lastHitsCheckbox.setEnabled(!isChecked);
						if (isChecked) {
							lastHitsCheckbox.setChecked(true);
						}
					}
				}
			}
		};

		// Only the two boxes that control others get the listener.
		if (configXMLCheckbox != null) {
			configXMLCheckbox.setOnCheckedChangeListener(listener);
		}
		if (configServiceCheckbox != null) {
			configServiceCheckbox.setOnCheckedChangeListener(listener);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalverix.android.sap.ui.preferences.ActionPreference.OnActionInvokedListener#onActionInvoked(com.dalverix.android.sap.ui.preferences.ActionPreference, android.view.View)
	 */
	@Override
	public void onActionInvoked(ActionPreference preference, View rootView) {
		// Handles the clear-cache action: each checked box in the dialog clears its part of the
		// persistence service, and a toast reports whether any box was checked. The config XML box
		// runs first, resetting the XML config values and the active theme, saving options and
		// backends, cleaning the offline queue and starting a new config load for the stored URL.
		// That load continues asynchronously while the remaining clears run.
		boolean cleared = false;
		if ("clear_cache".equals(preference.getKey())) {

			CheckBox configXMLCheckbox = (CheckBox) rootView.findViewById(R.id.clear_configxml);

			if (configXMLCheckbox != null && configXMLCheckbox.isChecked()) {
				// Pending background work is cancelled before configuration data it may use is
				// reset.
				WorkManager.getInstance(SAPApplication.getInstance()).cancelAllWork();

				SAPApplication.getInstance().getPersistenceService().resetXMLConfigValues();
				SAPApplication.getInstance().getPersistenceService().resetActiveTheme();
				SAPApplication.getInstance().getPersistenceService().saveOptions();
				SAPApplication.getInstance().getPersistenceService().saveDataServiceBackends();
				SAPApplication.getInstance().getPersistenceService().cleanUpOfflineQueue();
				loadConfig(SAPApplication.getInstance().getPersistenceService().getConfigUrl());

				cleared = true;
			}

			CheckBox configServiceCheckbox = (CheckBox) rootView.findViewById(R.id.clear_config_service);

			// Clearing data service configs also cancels background work and cleans the offline
			// queue, the same as the config XML reset.
			if (configServiceCheckbox != null && configServiceCheckbox.isChecked()) {
				WorkManager.getInstance(SAPApplication.getInstance()).cancelAllWork();
				SAPApplication.getInstance().getPersistenceService().clearDataServiceConfigs();
				SAPApplication.getInstance().getPersistenceService().cleanUpOfflineQueue();

				cleared = true;
			}

			CheckBox itemServiceCheckbox = (CheckBox) rootView.findViewById(R.id.clear_item_service);

			if (itemServiceCheckbox != null && itemServiceCheckbox.isChecked()) {
				SAPApplication.getInstance().getPersistenceService().clearItemService();

				cleared = true;
			}

			CheckBox dataServiceCheckbox = (CheckBox) rootView.findViewById(R.id.clear_data_service);

			if (dataServiceCheckbox != null && dataServiceCheckbox.isChecked()) {
				SAPApplication.getInstance().getPersistenceService().clearDataServiceCache();

				cleared = true;
			}

			CheckBox lastHitsCheckbox = (CheckBox) rootView.findViewById(R.id.clear_last_hits);

			if (lastHitsCheckbox != null && lastHitsCheckbox.isChecked()) {
				SAPApplication.getInstance().getPersistenceService().clearDataServiceLastHits();

				cleared = true;
			}

			CheckBox imageCacheCheckbox = rootView.findViewById(R.id.clear_images);

			if (imageCacheCheckbox != null && imageCacheCheckbox.isChecked()) {
				SAPApplication.getInstance().getPersistenceService().clearImageCache();

				cleared = true;
			}

			CheckBox soundCacheCheckbox = rootView.findViewById(R.id.clear_sounds);

			// This box only counts towards the toast message.
			if (soundCacheCheckbox != null && soundCacheCheckbox.isChecked()) {
				cleared = true;
			}

			CheckBox attachmentsCacheCheckbox = rootView.findViewById(R.id.clear_attachments);

			if (attachmentsCacheCheckbox != null && attachmentsCacheCheckbox.isChecked()) {
				CacheUtils.deleteStoredAttachments(this, SAPApplication.getInstance().getPersistenceService());

				cleared = true;
			}

			// The toast says whether anything was cleared, not whether each clear succeeded.
			if (cleared) {
				Toast.makeText(this, getResources().getString(R.string.settings_menu_cache_cleared),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getResources().getString(R.string.settings_menu_cache_not_cleared),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Creates managed dialogs for showDialog. The loading dialog shows a progress layout with
		// the loading text and cannot be cancelled, so it only goes away when a callback calls
		// removeDialog, which also discards it so the next showDialog builds a fresh one.
		switch (id) {
			case LOADING_CONFIG_DIALOG: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.dialog_progress,
						(ViewGroup) findViewById(R.id.dialogProgressRoot));
				TextView text = (TextView) layout.findViewById(R.id.dialogProgressLabel);
				text.setText(R.string.splash_loading_config);
				builder.setView(layout);
				AlertDialog alert = builder.create();
				alert.setCancelable(false);

				return alert;
			}
			default:
				return super.onCreateDialog(id);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// check if the auto reload interval differs from the active alarm and has not been flagged for checking yet
		if (SAPApplication.getInstance().getPersistenceService().getAutoReloadPagesAlarmActive() != SAPApplication
				.getInstance().getPersistenceService().getAutoReloadPageInterval()
				&& !SAPApplication.getInstance().getPersistenceService().isDataServicesCheckReloadIntervalNeeded()) {
			// The alarm's active interval and the configured interval differ, and no check was
			// requested yet.
			Logger.v(LOG_TAG, "detected changed auto-reload page interval");
			SAPApplication.getInstance().getPersistenceService().setDataServicesCheckReloadIntervalNeeded(true);
		}
		// A new configuration URL or a changed license state means configurations must be fetched
		// again, but only when at least one backend is visible.
		if (configXMLURLChanged || currentLicenseState != initialLicenseState) {
			List<DataServiceBackend> backends = SAPApplication.getInstance().getPersistenceService()
					.getDataServiceBackends();
			for (int i = 0; i < backends.size(); i++) {
				if (backends.get(i).isVisible()) {
					SAPApplication.getInstance().getPersistenceService().setDataServiceConfigsReloadNeeded(true);
					break;
				}
			}
		}
		super.onPause();
	}

	/**
	 * Starts a configuration load for configURL, preparing client authentication first. An HTTPS
	 * URL with a stored client certificate and no password entered yet prompts for the password; a
	 * key store based client certificate is set up by alias. Both paths call loadConfig again once
	 * done, and because they mark the password as entered, the next call reaches the final branch,
	 * which shows the loading dialog and checks the configuration's customer id before loading it.
	 */
	private void loadConfig(final String configURL) {
		final byte[] certificate = SAPApplication.getInstance().getPersistenceService()
				.getClientAuthenticationCertificate();
		if (configURL != null && configURL.toLowerCase(Locale.US).startsWith("https://") && certificate != null
				&& certificate.length > 0 && !SAPActivity.isCertificatePasswordEntered()) {
			showCertificatePasswordDialog(new SAPActivity.CertficatePasswordDialogCallback() {

				@Override
				public void passwordEntered(String certificatePassword) {
					// UI work is posted to the UI thread, since the callback is not assumed to run
					// on it.
					PreferencesBackendsActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								// If setting the key store throws, the entered flag stays false,
								// so the retry below shows the password prompt again; only a
								// successful setup removes the prompt.
								IOUtils.setHttpsTrustAndKeyStore(certificate, certificatePassword);
								SAPActivity.setCertificatePasswordEntered(true);
								removeCertificatePasswordDialog();
							} catch (Exception e) {
								Logger.e(LOG_TAG, "error setting trust and key store for TLS", e);
							}
							loadConfig(configURL);
						}
					});
				}

				@Override
				public void canceled() {
					PreferencesBackendsActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Logger.d(LOG_TAG, "ConfigXML: certificate password canceled by user");
						}
					});
				}
			});
		} else if (SAPApplication.getInstance().getPersistenceService().isClientAuthenticationFromKeyStore()
				&& !SAPActivity.isCertificatePasswordEntered()) {
			// The alias variant reports completion through done(), which sets the entered flag so
			// the retry takes the loading branch.
			IOUtils.setHttpsTrustAndKeyStore(SAPApplication.getInstance().getPersistenceService()
					.getClientAuthenticationCertificateAlias(), new TrustStoreCallback() {

				@Override
				public void done() {
					SAPActivity.setCertificatePasswordEntered(true);
					loadConfig(configURL);
				}
			});
		} else {
			showDialog(LOADING_CONFIG_DIALOG);
			Logger.v(LOG_TAG, "checking ConfigXML for customer ID");

			// Fetches the configuration's customer id. An empty id stops with an error message. A
			// new id, or a current license state of 2, stores the id, checks the license and then
			// either shows the no-license message or loads the configuration; an unchanged id
			// loads it directly. A failed check still goes on to load the configuration.
			SAPApplication.getInstance().getCommunicationService().checkConfigForCustomerID(new LoadConfigHandler() {
				@Override
				public void loadConfigFinished() {
					if (TextUtils.isEmpty(getCustomerIdFromConfig())) {
						removeDialog(LOADING_CONFIG_DIALOG);
						showMessageDialog(getResources().getString(R.string.error_no_customer_id_in_config), null);
					} else if (!getCustomerIdFromConfig().equals(
							SAPApplication.getInstance().getPersistenceService().getLicenseCustomerId())
							|| PreferencesBackendsActivity.this.currentLicenseState == 2) {
						SAPApplication.getInstance().getPersistenceService()
								.setLicenseCustomerId(getCustomerIdFromConfig());
						SAPApplication.getInstance().getPersistenceService().saveOptions();

						checkLicense(getCustomerIdFromConfig(), new LicenseCheckFinishedCallback() {
							@Override
							public void onFinished() {
								// Reads the state that checkLicense has just refreshed.
								if (currentLicenseState == 2) {
									PreferencesBackendsActivity.this.removeDialog(LOADING_CONFIG_DIALOG);
									showMessageDialog(
											getResources().getString(R.string.error_no_license_in_config), null);
								} else {
									startConfigCommunication(configURL);
								}
							}
						});

					} else {
						startConfigCommunication(configURL);
					}
				}

				@Override
				public void loadConfigFailed(int reason) {
					Logger.w(LOG_TAG, "checking ConfigXML for customer ID failed (reason: " + reason + ")");
					startConfigCommunication(configURL);
				}

				@Override
				public void loadConfigAuthNeeded() {
					// HTTP login credentials are stored per URL, and the whole loadConfig sequence
					// is restarted, including the client certificate checks.
					removeDialog(LOADING_CONFIG_DIALOG);
					String configXMLUsername = SAPApplication.getInstance().getPersistenceService()
							.getHttpUsername(configURL);
					if (configXMLUsername == null) {
						configXMLUsername = "";
					}
					showHttpLoginPopupDialog(configURL, configXMLUsername, new LoginDialog.LoginDialogHandler() {
						@Override
						public void loginEntered(String username, String password) {
							SAPApplication.getInstance().getPersistenceService().setHttpUsername(configURL, username);
							SAPApplication.getInstance().getPersistenceService().setHttpPassword(configURL, password);
							SAPApplication.getInstance().getPersistenceService().saveOptions();
							loadConfig(configURL);
						}

						@Override
						public void loginCanceled() {
							Logger.d(LOG_TAG, "ConfigXML login canceled by user");
						}
					});
				}

				@Override
				public void loadConfigProxyAuthNeeded() {
					removeDialog(LOADING_CONFIG_DIALOG);
					String proxyUsername = SAPApplication.getInstance().getPersistenceService().getProxyUsername();
					if (proxyUsername == null) {
						proxyUsername = "";
					}
					// The same handler is passed to the repeated customer id check, so its
					// callbacks apply to the retry as well.
					final LoadConfigHandler loadConfigHandler = this;
					showProxyLoginPopupDialog(proxyUsername, new LoginDialog.LoginDialogHandler() {
						@Override
						public void loginEntered(String username, String password) {
							SAPApplication.getInstance().getPersistenceService().setProxyUsername(username);
							SAPApplication.getInstance().getPersistenceService().setProxyPassword(password);
							SAPApplication.getInstance().getPersistenceService().saveOptions();
							// The loading dialog was removed before the prompt, so it is shown
							// again for the retry.
							showDialog(LOADING_CONFIG_DIALOG);
							SAPApplication.getInstance().getCommunicationService()
									.checkConfigForCustomerID(loadConfigHandler, configURL);
						}

						@Override
						public void loginCanceled() {
							Logger.d(LOG_TAG, "ConfigXML: proxy login canceled by user");
						}
					});
				}

			}, configURL);
		}
	}

	/**
	 * Loads the configuration itself. On success the maintenance window check is switched off; if
	 * the loaded customer id is empty or matches the stored one, the screen is rebuilt with
	 * updateBackends, otherwise the new id is stored and checkLicense runs without a callback,
	 * leaving its outcome handlers to finish. Failure switches the maintenance window check on and
	 * shows an error.
	 */
	private void startConfigCommunication(final String configURL) {
		Logger.v(LOG_TAG, "loading ConfigXML");

		SAPApplication.getInstance().getCommunicationService().loadConfig(new LoadConfigHandler() {

			@Override
			public void loadConfigFinished() {
				SAPApplication.getInstance().getPersistenceService().setIsCheckForMaintenanceWindow(false);

				if (TextUtils.isEmpty(getCustomerIdFromConfig())
						|| getCustomerIdFromConfig().equals(
								SAPApplication.getInstance().getPersistenceService().getLicenseCustomerId())) {
					removeDialog(LOADING_CONFIG_DIALOG);
					showMessageDialog(getResources().getString(R.string.options_load_config_success), null);
					updateBackends();
				} else {
					SAPApplication.getInstance().getPersistenceService().setLicenseCustomerId(getCustomerIdFromConfig());
					SAPApplication.getInstance().getPersistenceService().saveOptions();
					// Without a callback, each checkLicense outcome removes the dialog itself and
					// reports the result, or reloads the configuration for branding.
					checkLicense(getCustomerIdFromConfig(), null);
				}
			}

			@Override
			public void loadConfigFailed(int reason) {
				SAPApplication.getInstance().getPersistenceService().setIsCheckForMaintenanceWindow(true);

				removeDialog(LOADING_CONFIG_DIALOG);
				showMessageDialog(getResources().getString(R.string.options_load_config_failed), null);

				Logger.w(LOG_TAG, "load config failed (reason: " + reason + ")");
			}

			@Override
			public void loadConfigAuthNeeded() {
				// A login prompt restarts the full loadConfig, so the customer id is checked again
				// with the new credentials.
				removeDialog(LOADING_CONFIG_DIALOG);
				String configXMLUsername = SAPApplication.getInstance().getPersistenceService()
						.getHttpUsername(configURL);
				if (configXMLUsername == null) {
					configXMLUsername = "";
				}
				showHttpLoginPopupDialog(configURL, configXMLUsername, new LoginDialog.LoginDialogHandler() {
					@Override
					public void loginEntered(String username, String password) {
						SAPApplication.getInstance().getPersistenceService().setHttpUsername(configURL, username);
						SAPApplication.getInstance().getPersistenceService().setHttpPassword(configURL, password);
						SAPApplication.getInstance().getPersistenceService().saveOptions();
						loadConfig(configURL);
					}

					@Override
					public void loginCanceled() {
						Logger.d(LOG_TAG, "ConfigXML login canceled by user");
					}
				});
			}

			@Override
			public void loadConfigProxyAuthNeeded() {
				removeDialog(LOADING_CONFIG_DIALOG);
				String proxyUsername = SAPApplication.getInstance().getPersistenceService().getProxyUsername();
				if (proxyUsername == null) {
					proxyUsername = "";
				}
				// The proxy retry calls the communication service directly with this handler,
				// skipping the customer id check.
				final LoadConfigHandler loadConfigHandler = this;
				showProxyLoginPopupDialog(proxyUsername, new LoginDialog.LoginDialogHandler() {
					@Override
					public void loginEntered(String username, String password) {
						SAPApplication.getInstance().getPersistenceService().setProxyUsername(username);
						SAPApplication.getInstance().getPersistenceService().setProxyPassword(password);
						SAPApplication.getInstance().getPersistenceService().saveOptions();
						showDialog(LOADING_CONFIG_DIALOG);
						SAPApplication.getInstance().getCommunicationService()
								.loadConfig(loadConfigHandler, configURL);
					}

					@Override
					public void loginCanceled() {
						Logger.d(LOG_TAG, "ConfigXML: proxy login canceled by user");
					}
				});
			}

		}, configURL);
	}

	/**
	 * Runs a license check for customerID. Every outcome first refreshes currentLicenseState from
	 * the persistence service and, if it changed, resets the config update time to 0 so the
	 * configuration is fetched again. With a finishedCallback, each outcome just calls it; without
	 * one, the outcome finishes the flow itself by removing the dialog, showing a message and
	 * rebuilding the screen where the load succeeded.
	 */
	private void checkLicense(final String customerID, final LicenseCheckFinishedCallback finishedCallback) {
		LicenseCheck licenseCheck = new LicenseCheck(new LicenseCheckHandler() {
			@Override
			public void licenseCheckValid(Date validUntil) {
				if (currentLicenseState != SAPApplication.getInstance().getPersistenceService().getLicenseState()) {
					currentLicenseState = SAPApplication.getInstance().getPersistenceService().getLicenseState();
					SAPApplication.getInstance().getPersistenceService().setConfigUpdateTime(0);
				}
				// Branding is reloaded in demo mode within 7 days of the trial start (7 * 86400000
				// = 604800000 ms) and in a trial that is not quickstart.
				boolean needsToLoadBranding = (SAPApplication.getInstance().getPersistenceService().isDemo() && (SAPApplication
						.getInstance().getPersistenceService().getTrialStart() + 7 * (24 * 60 * 60 * 1000) > System
						.currentTimeMillis()))
						|| (SAPApplication.getInstance().getPersistenceService().isTrial() && !SAPApplication
								.getInstance().getPersistenceService().isQuickstart());
				if (finishedCallback != null) {
					finishedCallback.onFinished();
				} else if (needsToLoadBranding) {
					// Loads the configuration again; the customer id is already stored, so this
					// pass goes straight to startConfigCommunication and ends in updateBackends.
					// Branding is loaded in parallel and only logs its result.
					loadConfig(SAPApplication.getInstance().getPersistenceService().getConfigUrl());
					SAPApplication.getInstance().getCommunicationService().loadBranding(new LoadBrandingHandler() {

						@Override
						public void loadBrandingFailed(int reason) {
							Logger.e(LOG_TAG, "load branding failed - reason: " + reason);
						}

						@Override
						public void loadBrandingFinished() {
							Logger.d(LOG_TAG, "load branding successful");
						}

						@Override
						public void loadBrandingProxyAuthNeeded() {
							String proxyUsername = SAPApplication.getInstance().getPersistenceService()
									.getProxyUsername();
							if (proxyUsername == null) {
								proxyUsername = "";
							}
							final LoadBrandingHandler loadBrandingHandler = this;
							// After proxy credentials are stored, branding is requested again with
							// the same handler.
							showProxyLoginPopupDialog(proxyUsername, new LoginDialog.LoginDialogHandler() {
								@Override
								public void loginEntered(String username, String password) {
									SAPApplication.getInstance().getPersistenceService().setProxyUsername(username);
									SAPApplication.getInstance().getPersistenceService().setProxyPassword(password);
									SAPApplication.getInstance().getPersistenceService().saveOptions();
									SAPApplication.getInstance().getCommunicationService()
											.loadBranding(loadBrandingHandler);
								}

								@Override
								public void loginCanceled() {
									Logger.d(LOG_TAG, "Branding xml: proxy login canceled by user");
								}
							});
						}
					});
				} else {
					removeDialog(LOADING_CONFIG_DIALOG);
					showMessageDialog(getResources().getString(R.string.options_load_config_success), null);
					updateBackends();
				}
			}

			@Override
			public void licenseCheckValid() {
				if (currentLicenseState != SAPApplication.getInstance().getPersistenceService().getLicenseState()) {
					currentLicenseState = SAPApplication.getInstance().getPersistenceService().getLicenseState();
					SAPApplication.getInstance().getPersistenceService().setConfigUpdateTime(0);
				}
				if (finishedCallback != null) {
					finishedCallback.onFinished();
				} else {
					removeDialog(LOADING_CONFIG_DIALOG);
					showMessageDialog(getResources().getString(R.string.options_load_config_success), null);
					updateBackends();
				}
			}

			@Override
			public void licenseCheckInvalid() {
				if (currentLicenseState != SAPApplication.getInstance().getPersistenceService().getLicenseState()) {
					currentLicenseState = SAPApplication.getInstance().getPersistenceService().getLicenseState();
					SAPApplication.getInstance().getPersistenceService().setConfigUpdateTime(0);
				}
				if (finishedCallback != null) {
					finishedCallback.onFinished();
				} else {
					removeDialog(LOADING_CONFIG_DIALOG);
					showMessageDialog(getResources().getString(R.string.error_no_license_in_config), null);
				}
			}

			@Override
			public void licenseCheckFailed(int reason) {
				if (currentLicenseState != SAPApplication.getInstance().getPersistenceService().getLicenseState()) {
					currentLicenseState = SAPApplication.getInstance().getPersistenceService().getLicenseState();
					SAPApplication.getInstance().getPersistenceService().setConfigUpdateTime(0);
				}
				if (finishedCallback != null) {
					finishedCallback.onFinished();
				} else {
					removeDialog(LOADING_CONFIG_DIALOG);
					showMessageDialog(getResources().getString(R.string.options_load_config_success), null);
					updateBackends();
				}
			}

			@Override
			public void licenseCheckProxyAuthNeeded(final int currentLicense, final Date currentValidUntil) {
				// The dialog is removed while the proxy prompt is open and shown again if a retry
				// starts.
				removeDialog(LOADING_CONFIG_DIALOG);
				String proxyUsername = SAPApplication.getInstance().getPersistenceService().getProxyUsername();
				if (proxyUsername == null) {
					proxyUsername = "";
				}
				showProxyLoginPopupDialog(proxyUsername, new LoginDialog.LoginDialogHandler() {
					@Override
					public void loginEntered(String username, String password) {
						SAPApplication.getInstance().getPersistenceService().setProxyUsername(username);
						SAPApplication.getInstance().getPersistenceService().setProxyPassword(password);
						SAPApplication.getInstance().getPersistenceService().saveOptions();
						showDialog(LOADING_CONFIG_DIALOG);
						// The retry keeps the same callback, so the caller is told about the
						// eventual outcome.
						checkLicense(customerID, finishedCallback);
					}

					@Override
					public void loginCanceled() {
						Logger.d(LOG_TAG, "License check: proxy login canceled by user");
						// fall back to the license state known before the check
						switch (currentLicense) {
						case 0:
							licenseCheckValid();
							break;
						case 1:
							licenseCheckValid(currentValidUntil);
							break;
						case 2:
							licenseCheckInvalid();
							break;
						default:
							licenseCheckFailed(-2);
						}
					}
				});
			}
		}, customerID, this, true, AndroidLicenseUtils.getLicenseRequestProperties(this,
				SAPApplication.getInstance().getPersistenceService()));
		// The check runs asynchronously; the handler above receives its single outcome.
		licenseCheck.start();
	}

	/**
	 * Rebuilds the whole screen after a configuration load: removeAll clears every preference so
	 * updatePage can inflate the XML again without duplicates, which also resets both license
	 * state fields and recomputes the backend categories from the new configuration.
	 */
	private void updateBackends() {
		getPreferenceScreen().removeAll();
		updatePage();
	}

}
