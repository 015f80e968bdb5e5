package com.dalverix.android.sap.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.util.BackgroundUtils;

/**
 * An receiver which is called after an app update and starts the background alarms
 */
public class AppUpdatedReceiver extends BroadcastReceiver {

	/** The log tag. */
	private static final String LOG_TAG = "AppUpdatedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// only react to updates of this app's own package
		if (intent != null && intent.getData() != null
				&& intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {
			Logger.d(LOG_TAG, "app update detected");

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// The stored value is the reload interval. 0 or absent means the alarm is off, so
			// nothing is restored.
			int alarmInterval = preferences.getInt("auto_reload_pages_alarm_active", 0);
			if (alarmInterval > 0) {
				Logger.d(LOG_TAG, "restoring alarm for auto reload pages");
				BackgroundUtils.setReloadPagesBackgroundAlarm(alarmInterval);
			}

			// Also refresh the clean database WorkerJob
			BackgroundUtils.startCleanDatabaseWorker();
		}
	}
}
