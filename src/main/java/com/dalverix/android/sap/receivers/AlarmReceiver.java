/*
 * Turns an alarm broadcast into a high-priority appointment notification that opens the referenced
 * page when tapped. onReceive joins the backend, page name and page ID extras into one tag. It
 * posts the notification on the appointment channel with an intent that starts SplashActivity
 * above MainActivity's parent stack. The tag keys both the notification and the start intent's
 * action, so alarms for different pages stay apart and a repeat for the same page replaces the
 * earlier one.
 */
package com.dalverix.android.sap.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.activities.SplashActivity;

/**
 * The Class AlarmReceiver.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * On Android 8.0 and later a notification is only shown if a channel with this ID has been
	 * registered.
	 */
	public static final String NOTIFICATION_CHANNEL_ID_APPOINTMENT = "ISEC7_SAP_NOTIFICATION_CHANNEL_APPOINTMENT";

	public static final String ACTION_POST_NOTIFICATION = "postNotification";

	public static final String EXTRA_BACKEND_ID = "backendId";
	public static final String EXTRA_PAGE_NAME = "pageName";
	public static final String EXTRA_PAGE_ID = "pageId";
	public static final String EXTRA_DESCRIPTION = "description";

	/** The log tag. */
	private static final String LOG_TAG = "BackgroundCommunicationAlarmReceiver";

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Matching by prefix also accepts actions that carry a suffix after "postNotification";
		// intents without an action are ignored.
		if (intent.getAction() != null && intent.getAction().startsWith(ACTION_POST_NOTIFICATION)) {
			final String backendId = intent.getStringExtra(EXTRA_BACKEND_ID);
			final String pageName = intent.getStringExtra(EXTRA_PAGE_NAME);
			final String pageId = intent.getStringExtra(EXTRA_PAGE_ID);
			final String description = intent.getStringExtra(EXTRA_DESCRIPTION);
			// Missing extras appear as "null" in the tag, e.g. only a backend "b1" gives
			// "b1:null:null".
			String tag = (backendId + ":" + pageName + ":" + pageId);

			Logger.d(LOG_TAG, "post notification with tag " + tag);

			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context.getApplicationContext(), NOTIFICATION_CHANNEL_ID_APPOINTMENT)
					.setSmallIcon(R.drawable.logo_notification)
					.setContentTitle(SAPApplication.getInstance().getString(R.string.appointment))
					.setContentText(description)
					.setTicker(SAPApplication.getInstance().getString(R.string.appointment) + ": " + description)
					.setCategory(NotificationCompat.CATEGORY_EVENT)
					.setAutoCancel(true)
					.setVibrate(new long[] { 0, 500 })
					.setSound(alarmSound)
					.setPriority(Notification.PRIORITY_HIGH);

			Intent startIntent = new Intent(context.getApplicationContext(), SplashActivity.class);
			// Pending intents are matched by action and not by extras, so appending the tag keeps
			// one page's request-code-0 pending intent from being reused for another page.
			startIntent.setAction("show_page" + tag);
			startIntent.putExtra("PARAM_BACKEND_ID", backendId);
			startIntent.putExtra("PARAM_PAGE_NAME", pageName);
			startIntent.putExtra("PARAM_PAGE_ID", pageId);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
			stackBuilder.addParentStack(MainActivity.class);
			stackBuilder.addNextIntent(startIntent);
			// FLAG_ONE_SHOT lets the pending intent fire only once, and FLAG_IMMUTABLE keeps it
			// from being altered when it is sent.
			mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));

			NotificationManager mNotificationManager =
				(NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// With the ID fixed at 0, the tag alone decides whether this replaces an earlier
			// notification.
			mNotificationManager.notify(tag, 0, mBuilder.build());
		}
	}

}
