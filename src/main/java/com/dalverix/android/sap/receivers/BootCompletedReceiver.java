package com.dalverix.android.sap.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.util.BackgroundUtils;

/**
 * An receiver which is called after boot completed and starts the background alarms
 */
public class BootCompletedReceiver extends BroadcastReceiver {

	/** The log tag. */
	private static final String LOG_TAG = "BootCompletedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d(LOG_TAG, "reboot detected");

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// AlarmManager alarms do not survive a reboot, so the stored interval is the only record
		// used to set the alarm again. 0 or absent means off.
		int alarmInterval = preferences.getInt("auto_reload_pages_alarm_active", 0);
		if (alarmInterval > 0) {
			Logger.d(LOG_TAG, "restoring alarm for auto reload pages");
			BackgroundUtils.setReloadPagesBackgroundAlarm(alarmInterval);
		}

		// Also refresh the clean database WorkerJob
		BackgroundUtils.startCleanDatabaseWorker();
	}
}
