/*
 * Drives a preference screen for the app's theme, font size, start backend and start page.
 * onCreate loads the preference XML, registers this activity as the change listener for theme and
 * font_size, fills the theme list, and keeps only the visible persisted backends, selecting the
 * first of them. selectBackend resolves credentials for a backend, loads that backend's data
 * service config for the username, and keeps its tabs in currentTabs. onPreferenceTreeClick then
 * uses selectedBackend and currentTabs to build the backend and start page dialogs, so a start
 * page can be picked only after selectBackend has loaded tabs.
 */
package com.dalverix.android.sap.ui.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfig;
import com.dalverix.android.sap.materials.dataservices.DataServiceTab;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.materials.themes.SapTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for handling display preferences.
 */
public class PreferencesDisplayActivity extends SAPPreferenceActivity implements Preference.OnPreferenceChangeListener {

	private static final String		LOG_TAG		= "PreferencesDisplayActivity";

	/**
	 * Visible backends in persisted order; the backend dialog's item index maps straight into this
	 * list.
	 */
	private ArrayList<DataServiceBackend>	visibleBackends;
	/**
	 * Stays null until selectBackend runs, which happens only when at least one visible backend
	 * exists.
	 */
	private DataServiceBackend	selectedBackend;
	/**
	 * Tabs of the last backend whose config loaded; if a later selection returns early or finds no
	 * config, this still holds the earlier backend's tabs.
	 */
	private List<DataServiceTab> currentTabs;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencesdisplay);

		findPreference("theme").setOnPreferenceChangeListener(this);
		findPreference("font_size").setOnPreferenceChangeListener(this);
		setThemeList();

		// Concatenating with the empty string turns the stored font size into the summary text.
		findPreference("font_size").setSummary("" + SAPApplication.getInstance().getPersistenceService().getFontSize());
		
    // show current start backend in the summary of "start_backend"
    List<DataServiceBackend> allBackends = SAPApplication.getInstance().getPersistenceService().getDataServiceBackends();
    visibleBackends = new ArrayList<>();
    for (DataServiceBackend backend : allBackends) {
      if (backend.isVisible()) {
        visibleBackends.add(backend);
      }
    }

    // With no visible backends, neither the start backend nor the start page summary is set here.
    if (!visibleBackends.isEmpty()) {
      selectBackend(visibleBackends.get(0));
    }
	}

	/**
	 * Set the value of the theme list preference.
	 */
	private void setThemeList() {
		// The persistence service hands back plain Objects, so each element is cast to SapTheme
		// below and any other type would throw ClassCastException.
		final Object[] themes = SAPApplication.getInstance().getPersistenceService().getThemes();
		final String[] themeNames = new String[themes.length];
		final String[] themeDescriptions = new String[themes.length];
		for (int i = 0; i < themes.length; i++) {
			themeNames[i] = ((SapTheme) themes[i]).getName();
			themeDescriptions[i] = ((SapTheme) themes[i]).getDescription();
		}
		final String selectedTheme = SAPApplication.getInstance().getPersistenceService().getSelectedThemeName();
		boolean themeAvailable = false;
		if (selectedTheme != null) {
			for (int i = 0; i < themes.length; i++) {
				if (selectedTheme.equals(((SapTheme) themes[i]).getName())) {
					themeAvailable = true;
					break;
				}
			}
		}
		// A missing stored name, or one that matches no theme, falls back to the current default
		// theme's name instead of being set as the list value.
		final String value = themeAvailable ? selectedTheme : SAPApplication.getInstance().getPersistenceService().getCurrentDefaultTheme().getName();
		final ListPreference themeList = (ListPreference) findPreference("theme");
		themeList.setEntries(themeDescriptions);
		// Names are the stored values and descriptions are what the user sees; both arrays share
		// indices, so entry i describes value i.
		themeList.setEntryValues(themeNames);
		themeList.setValue(value);
		// getEntry returns the description paired with the value set just above.
		themeList.setSummary(themeList.getEntry());
	}

	@Override
	public boolean onPreferenceChange(final Preference p, final Object newValue) {
		if ("theme".equals(p.getKey())) {
			final ListPreference lp = (ListPreference) p;
			// Relies on newValue being one of the theme names set as entry values in setThemeList;
			// its index picks the matching description.
			final int index = lp.findIndexOfValue((String) newValue);
			lp.setSummary(lp.getEntries()[index]);
			SAPApplication.getInstance().getPersistenceService().resetActiveTheme();
		}
		else if ("font_size".equals(p.getKey())) {
			p.setSummary((String) newValue);
		}

		// Returning true lets the preference store the new value for both keys.
		return true;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
    if ("start_backend".equals(preference.getKey())) {
      if (!visibleBackends.isEmpty()) {
        String[] backendDescriptions = new String[visibleBackends.size()];
        // Pre-checks the current backend; for example, if selectedBackend equals the third visible
        // backend this becomes 2, and it stays 0 when nothing matches.
        int currentLetSelectedItem = 0;
        for (int i = 0; i < visibleBackends.size(); i++) {
          backendDescriptions[i] = visibleBackends.get(i).getDescription();

          DataServiceBackend currentStartBackend = visibleBackends.get(i);
          if (currentStartBackend.equals(selectedBackend)) {
            currentLetSelectedItem = i;
          }
        }
        AlertDialog.Builder selectBackend = new AlertDialog.Builder(this)
            .setSingleChoiceItems(backendDescriptions, currentLetSelectedItem, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Picking a backend refreshes both summaries and reloads currentTabs for the later
                // start page dialog.
                selectBackend(visibleBackends.get(which));
              }
            });
        Dialog dialog = selectBackend.create();
        dialog.show();
      }

    }
    else if ("start_page".equals(preference.getKey())) {
      // Without tabs no dialog is built and the click gets the default handling.
      if (currentTabs == null || currentTabs.isEmpty())
        return super.onPreferenceTreeClick(preferenceScreen, preference);

      String[] tabLabels = new String[currentTabs.size()];
      String startPageName =
          SAPApplication.getInstance().getPersistenceService().getStartPageName(selectedBackend.getInternalId());
      // Stays -1 when the stored page matches no tab, so the dialog opens with nothing checked.
      int currentStartBackend = -1;
      // put the tab labels from the current backend config into the dialog
      for (int i = 0; i < currentTabs.size(); i++) {
        tabLabels[i] = currentTabs.get(i).getLabel();
        if (currentTabs.get(i).getPageName().equals(startPageName)) {
          currentStartBackend = i;
        }
      }
      AlertDialog.Builder selectBackend = new AlertDialog.Builder(this)
          .setSingleChoiceItems(
              tabLabels,
              currentStartBackend,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  DataServiceTab selectedTab = currentTabs.get(which);
                  SAPApplication.getInstance().getPersistenceService()
                      .setStartPage(selectedBackend.getInternalId(), selectedTab.getPageName());
                  preference.setSummary(selectedTab.getLabel());
                }
              });
      Dialog dialog = selectBackend.create();
      dialog.show();

    }

		// Both handled keys also reach the default handling after their dialog is shown.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

  private void selectBackend(DataServiceBackend backend) {
    selectedBackend = backend;
    Preference startBackend = findPreference("start_backend");
    startBackend.setSummary(selectedBackend.getDescription());

    // find the credentials of the selected backend
    SapBackendCredentials backendCredentials;
    String backendId = backend.getInternalId();
    // The auth type picks the credential source: "oneforall" uses the global credentials id, "sso"
    // the named SSO configuration, "none" a blank valid set, and any other value the backend's own
    // internal id.
    if ("oneforall".equals(backend.getAuthType())) {
      backendCredentials =
          SAPApplication.getInstance().getPersistenceService()
              .getCredentials("com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
    } else if ("sso".equals(backend.getAuthType())) {
      SSOLoginConfiguration ssoConfig =
          SAPApplication.getInstance().getPersistenceService().getSSOConfigBySystemName(backend.getSSOLoginSystemName());
      if (ssoConfig == null) {
        Logger.e(
            LOG_TAG,
            "Error retrieving config_service. Unexpected error: No SSO system configuration is defined for "
                + backend.getSSOLoginSystemName());
        // Returning here leaves the start backend summary showing the new backend while
        // currentTabs and the start page summary still reflect the earlier one.
        return;
      }
      backendCredentials = SAPApplication.getInstance().getPersistenceService().getSSOCredentials(ssoConfig);
    } else if ("none".equals(backend.getAuthType())){
      backendCredentials = new SapBackendCredentials();
      backendCredentials.setUsername("");
      backendCredentials.setPassword("");
      backendCredentials.setValid(true);
    } else {
      backendCredentials = SAPApplication.getInstance().getPersistenceService().getCredentials(backend.getInternalId());
    }
    // The username is part of the config lookup below, so different credentials can yield
    // different tabs.
    String username = backendCredentials.getUsername();

    // fill available tabs into currentTabs
    DataServiceConfig config = SAPApplication.getInstance().getPersistenceService().getDataServiceConfig(backendId, username);
    if (config != null) {
      currentTabs = config.getTabs();
      String startPageName = SAPApplication.getInstance().getPersistenceService().getStartPageName(backendId);
      Preference startPage = findPreference("start_page");
      // A stored page name that matches no tab leaves the summary unchanged; with no stored name
      // the first tab's label is shown.
      if (!TextUtils.isEmpty(startPageName)) {
        for (DataServiceTab tab : config.getTabs()) {
          if (startPageName.equals(tab.getPageName())) {
            startPage.setSummary(tab.getLabel());
            break;
          }
        }
      } else if (!config.getTabs().isEmpty()) {
        startPage.setSummary(config.getTabs().get(0).getLabel());
      }
    }

  }
}
