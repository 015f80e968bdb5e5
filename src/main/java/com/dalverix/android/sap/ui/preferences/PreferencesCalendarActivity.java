/*
 * Lets the user switch on the device's calendars and pick which ones count as active. When the
 * switch is on and READ_CALENDAR is granted, one checkbox per calendar from the calendar provider
 * is appended to the screen. Each checkbox carries the calendar's _ID in its extras and is tinted
 * with the calendar's color. Turning the switch off removes the checkboxes again. On pause, the
 * checked IDs are collected as strings and written to the PREF_ACTIVE_CALENDARS set when they
 * differ from the set read when the checkboxes were built. If permission is denied, the user can
 * open the app's system settings, and onResume re-checks the permission on return.
 */
package com.dalverix.android.sap.ui.preferences;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.CalendarContract;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.permission.PermissionRequestController;

import java.util.HashSet;
import java.util.Set;

/**
 * Preference screen for choosing the local calendars to show
 */
public class PreferencesCalendarActivity extends SAPPreferenceActivity {
	private static final String LOG_TAG = PreferencesCalendarActivity.class.getSimpleName();

	/**
	 * The active ID set that addLocalCalendars read from preferences; onPause compares the current
	 * selection against it to skip writes when nothing changed.
	 */
	private Set<String> activeCalendars;

	/**
	 * Set when the user is sent to the app's system settings; onResume then re-checks the
	 * permission and clears this only once it is granted.
	 */
	private boolean reCheckPermission;
	/**
	 * Key in each calendar checkbox's extras bundle that holds the calendar _ID.
	 */
	private static final String CALENDAR_ID = "calendarId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencescalendar);

		// only show the local calendars if the switch is on and the permission is granted
		SwitchPreference lcp = (SwitchPreference) findPreference("local_calendar_enabled");
		// With readAgain false, defaults from the XML are written only if they have not been
		// applied before.
		PreferenceManager.setDefaultValues(this, R.xml.preferencescalendar, false);

		if (lcp.isChecked()) {
			// A stored "on" state without the permission, for example after it was revoked in
			// system settings, turns the switch off instead of listing calendars.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED)
				addLocalCalendars(false);
			else
				lcp.setChecked(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Back from system settings with the permission granted, the switch is checked and
		// calendars are listed with every checkbox selected, because on is true.
		if (reCheckPermission) {
			SwitchPreference lcp = (SwitchPreference) findPreference("local_calendar_enabled");
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
				lcp.setChecked(true);
				addLocalCalendars(true);
				reCheckPermission = false;
			}
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if ("local_calendar_enabled".equals(preference.getKey())) {
			final SwitchPreference lcp = (SwitchPreference) preference;

			// When this runs, the switch already holds the state the click gave it.
			if (lcp.isChecked()) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
					// The request answers through the callback: on grant the calendars are added;
					// on denial the switch is unchecked and a dialog offers the app's system
					// settings.
					requestPermission(Manifest.permission.READ_CALENDAR, getString(R.string.grant_read_calendar_permission), false, new PermissionRequestController.PermissionRequestCallback() {
						@Override
						public void onPermissionResult(boolean granted) {
							if (!granted) {
								Logger.w(LOG_TAG, "permission denied for accessing local calendar");
								// uncheck the "use local calendar"
								lcp.setChecked(false);

								// offer access to the app info settings
								new AlertDialog.Builder(PreferencesCalendarActivity.this)
										.setMessage(R.string.grant_read_calendar_permission)
										.setPositiveButton(R.string.main_menu_settings, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Set before leaving so that onResume knows to
												// re-check the permission when the user comes back.
												reCheckPermission = true;

												Intent appInfoIntent = new Intent();
												appInfoIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
												appInfoIntent.addCategory(Intent.CATEGORY_DEFAULT);
												appInfoIntent.setData(Uri.parse("package:" + getPackageName()));
												appInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												appInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
												appInfoIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
												startActivity(appInfoIntent);
											}
										}).setNegativeButton(R.string.cancel, null).show();
							} else {
								addLocalCalendars(true);
							}
						}
					});
					// Returns without calling super while the permission result is still pending.
					return true;
				} else {
					addLocalCalendars(true);
				}
			} else {
				// remove all added local calendars, if switched off
				for (int i = preferenceScreen.getPreferenceCount() - 1; i >= 0; i--) {
					Preference p = preferenceScreen.getPreference(i);
					if (p instanceof CheckBoxPreference) {
						preferenceScreen.removePreference(p);
					}
				}
			}
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Appends one checkbox per calendar row. A checkbox starts checked when no active set is
	 * stored yet, when its ID is in the stored set, or when on is true. For example, with stored
	 * set {"3"}, on false, and calendars 3 and 5, calendar 3 is checked and calendar 5 unchecked.
	 */
	private void addLocalCalendars(boolean on) {
		activeCalendars = getPreferenceManager().getSharedPreferences().getStringSet("PREF_ACTIVE_CALENDARS", null);
		Cursor calendarCursor = createLoadedCursor();
		// If the provider returns a null cursor, no rows are added and activeCalendars keeps the
		// value just read.
		if (calendarCursor == null)
			return;

		for (int i = 0; i < calendarCursor.getCount(); i++) {
			calendarCursor.moveToPosition(i);
			CheckBoxPreference cbp = new CheckBoxPreference(this);
			// Column indexes follow PROJECTION: 0 is _ID, 1 is the display name and 2 is the
			// color.
			cbp.setTitle(calendarCursor.getString(1)); // NAME ID
			Drawable drawable = createDrawable(calendarCursor.getInt(2)); // COLOR ID
			// set the calendar color as icon
			cbp.setIcon(drawable);
			// set the id of the calendar to use
			int id = calendarCursor.getInt(0);
			cbp.getExtras().putInt(CALENDAR_ID, id); // ID
			// if the calendar id is stored as active set it as checked.
			cbp.setChecked(activeCalendars == null || activeCalendars.contains(String.valueOf(id)) || on);
			getPreferenceScreen().addPreference(cbp);
		}
		calendarCursor.close();
	}

	/**
	 * The column order here fixes the indexes that addLocalCalendars reads.
	 */
	private static final String[] PROJECTION = new String[]{
			CalendarContract.Calendars._ID,
			CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
			CalendarContract.Calendars.CALENDAR_COLOR
	};

	private Cursor createLoadedCursor() {
		// retrieve all local calendars that are stored in the local database.
		Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
		// No selection and no sort order are given, so every calendar the provider exposes is
		// returned in its default order.
		return getContentResolver().query(builder.build(), PROJECTION, null, null, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause. HashSet.equals compares contents, so an unchanged selection is not
		// rewritten, while a null stored set never compares equal and always leads to a write.
		HashSet<String> selectedCalenders = getSelectedCalenders();
		//Check if the added calendars are different from the persisted values
		if (!selectedCalenders.equals(activeCalendars)) {
			//Only if they are different you need to persist the selected calendars.
			persistSelectedCalendars(selectedCalenders);
		}
	}

	private void persistSelectedCalendars(HashSet<String> selectedCalendars) {
		// store the selected calendars
		SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// apply commits the set in memory at once and writes it to disk in the background.
		editor.putStringSet("PREF_ACTIVE_CALENDARS", selectedCalendars);
		editor.apply();
	}

	//Method to get a list of all checked/selected calendars
	private HashSet<String> getSelectedCalenders() {
		// add the selected calendars
		PreferenceScreen preferenceScreen = this.getPreferenceScreen();
		int count = preferenceScreen.getPreferenceCount();
		// Starts empty, so with no checked calendars an empty set is returned and can be stored.
		final HashSet<String> selectedCalendars = new HashSet<>();
		for (int i = 0; i < count; i++) {
			Preference p = preferenceScreen.getPreference(i);
			if (p instanceof CheckBoxPreference) {
				CheckBoxPreference cbp = (CheckBoxPreference) p;
				if (cbp.isChecked()) {
					// IDs are stored as strings to match the string set in preferences and the
					// contains lookup in addLocalCalendars.
					selectedCalendars.add(String.valueOf(cbp.getExtras().getInt(CALENDAR_ID)));
				}
			}
		}
		return selectedCalendars;
	}

	private Drawable createDrawable(int color) {
		// use tinted calendar icon as checkbox icon
		Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.cat_calendar_36dp).mutate());
		DrawableCompat.setTint(drawable, color);
		return drawable;
	}
}
