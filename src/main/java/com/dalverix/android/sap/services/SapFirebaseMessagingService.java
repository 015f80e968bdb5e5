/*
 * Turns incoming Firebase push messages into tappable system notifications and keeps the device's
 * push token stored. onMessageReceived accepts a message only if it carries both a data payload
 * and a notification part. sendNotification then looks up the named backend and, only when that
 * backend is visible, posts a notification whose tap opens SplashActivity with the backend id,
 * page name and page id, with MainActivity behind it on the back stack. onNewToken writes each new
 * token to the default shared preferences. initTokenIfRequired asks Firebase for the current token
 * when the persistence service has none, and hands the result to that service.
 */
package com.dalverix.android.sap.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.IllegalBackendException;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.activities.SplashActivity;

import java.util.Map;

/**
 * Handles incoming push notifications and fetches initial registration token.
 */
public class SapFirebaseMessagingService extends FirebaseMessagingService {

    private static final String LOG_TAG = "SapFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Logger.d(LOG_TAG, "Received notifcation from: " + message.getFrom());
        // Both checks are needed because a data-only message has no title or body to show and a
        // notification without data names no backend or page to open; either case is logged and
        // dropped.
        if (message.getData().size() > 0 && message.getNotification() != null) {
            Logger.d(LOG_TAG, "Message data payload: " + message.getData());
            Logger.d(LOG_TAG, "Message Notification Body: " + message.getNotification().getBody());
            sendNotification(message);
        } else {
            Logger.e(LOG_TAG, "Received invalid notification, no payload data received");
        }
    }

    /**
     * Absent data keys come back from the map as null, so a message without "pagename" still goes
     * on, and the text null ends up in the id and the extras.
     */
    private void sendNotification(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String backendName = data.get("backend");
        String pagename = data.get("pagename");
        String pageId = data.get("pageId");
        RemoteMessage.Notification notification = message.getNotification();
        String messageTitle = notification.getTitle();
        String messageBody = notification.getBody();

        try {
            // A lookup ends in one of three ways: a backend, null when none has this name, or an
            // IllegalBackendException that the catch below logs as no unique match. Only the first
            // can produce a notification.
            DataServiceBackend backend = SAPApplication.getInstance().getPersistenceService()
                    .getDataServiceBackendByName(backendName);
            if (backend != null) {
                if (backend.isVisible()) {
                    String internalBackendId = backend.getInternalId();
                    // the unique id is used as part of the intent action and as notification tag,
                    // so there's only a single notification per unique page.
                    String id = internalBackendId + ":" + pagename + ":" + pageId;
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    // Putting the id into the action keeps intents for different pages unequal, so
                    // a PendingIntent for one page is not reused for another despite the shared
                    // request code 0. For backend id "b1", page "orders" and page id "42" the
                    // action is show_pageb1:orders:42.
                    intent.setAction("show_page" + id);
                    intent.putExtra("PARAM_BACKEND_ID", internalBackendId);
                    intent.putExtra("PARAM_PAGE_NAME", pagename);
                    intent.putExtra("PARAM_PAGE_ID", pageId);
                    // create stack from on main activity so the back button navigates back there.
                    TaskStackBuilder taskStackBuilder = TaskStackBuilder
                            .create(getApplicationContext());
                    taskStackBuilder.addParentStack(MainActivity.class);
                    taskStackBuilder.addNextIntent(intent);
                    PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                    String channelId = getString(R.string.default_notification_channel_id);
                    Uri defaultSoundUri = RingtoneManager
                            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                            this, channelId)
                            .setSmallIcon(R.drawable.logo_notification)
                            .setContentTitle(messageTitle)
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

                    NotificationManager notificationManager = (NotificationManager)
                            getSystemService(Context.NOTIFICATION_SERVICE);

                    // Since android Oreo notification channel is needed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Creating a channel that already exists with this id adds no duplicate,
                        // so doing it on every message is harmless; on API 26 and later a
                        // notification posted to a channel that was never created is not shown.
                        NotificationChannel channel = new NotificationChannel(channelId,
                                getString(R.string.app_name),
                                NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(channel);
                    }

                    // The id string is the tag, with the fixed id 0, so a second push for the same
                    // backend, page name and page id replaces the earlier notification instead of
                    // stacking.
                    notificationManager.notify(id, 0, notificationBuilder.build());
                } else {
                    Logger.w(LOG_TAG, "Referenced backend " + backendName
                            + " is not visible, discarding push notification");
                }
            } else {
                Logger.w(LOG_TAG, "Could not find backend for name " + backendName);
            }
        } catch (IllegalBackendException e) {
            Logger.e(LOG_TAG, "Could not find unique backend for name " + backendName);
        }

    }

    /**
     * Firebase calls this whenever it issues a new token; apply() stores the value with an
     * asynchronous write to disk.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // sets the Firebase push token. Enables push functionality.
        PreferenceManager.getDefaultSharedPreferences(SAPApplication.getInstance()).edit()
                .putString("PREF_PUSH_TOKEN", token)
                .apply();
    }

    /**
     * Safe to call at each start, since it does nothing while a token is known. A failed fetch is
     * only logged, so the token stays null and the next call tries again. The listener runs later,
     * so the token is not yet stored when this method returns.
     */
    public static void initTokenIfRequired() {
        if (SAPApplication.getInstance().getPersistenceService().getPushToken() == null) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Logger.e(LOG_TAG, "Fetching Firebase registration token failed",
                                    task.getException());
                            return;
                        }
                        SAPApplication.getInstance().getPersistenceService()
                                .setPushToken(task.getResult());
                    });
        }
    }
}
