package com.dalverix.android.sap.receivers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;

/**
 * Listens for changes of the permission to schedule exact alarms and, once exact alarms
 * can be scheduled, resets the flag of the dialog asking for that permission.
 */
public class ScheduleExactAlarmReceiver extends BroadcastReceiver {

	/**
	 * The log tag.
	 */
	private static final String LOG_TAG = "ScheduleExactAlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action constant and canScheduleExactAlarms exist only from Android 12 (API 31),
		// hence the version check first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
			intent != null &&
			AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED.equals(intent.getAction())) {
			Logger.i(LOG_TAG, "Permission to schedule exact alarms was granted");
			AlarmManager alarmManager
				= (AlarmManager) SAPApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
			// The broadcast reports a state change, so the permission is checked again. The flag
			// is cleared only while exact alarms are actually allowed.
			if (alarmManager != null && alarmManager.canScheduleExactAlarms()) {
				// reset the stored flag of the exact alarm dialog
				SAPApplication.getInstance().getPersistenceService().setScheduleExactAlarmDialogShown(false);
			}
		}
	}
}
