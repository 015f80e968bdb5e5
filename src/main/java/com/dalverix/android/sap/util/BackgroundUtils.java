/*
 * Schedules the app's background work on WorkManager and AlarmManager: periodic page reloads and
 * database cleaning, one-time page and image loads, and timed notification alarms sent to
 * AlarmReceiver. Queue items are written to the PersistenceService first and only then turned into
 * LoadPageWorker requests. That happens at once when the queue settings allow, from the stored
 * queue via loadBackgroundQueue, or one head item at a time via the single-step methods. Each
 * request carries its page data as string and int keys, needs a connected network and retries with
 * exponential backoff. Unique work names keep duplicates out, and nextOfflineId supplies
 * time-based offline ids from the only mutable static field.
 */
package com.dalverix.android.sap.util;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.comm.worker.CleanDatabaseWorker;
import com.dalverix.android.sap.comm.worker.LoadImageWorker;
import com.dalverix.android.sap.comm.worker.LoadPageWorker;
import com.dalverix.android.sap.comm.worker.ReloadPageWorker;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.materials.calendar.CalendarReloadPage;
import com.dalverix.android.sap.materials.dataservices.Notification;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.receivers.AlarmReceiver;
import com.dalverix.android.sap.services.PersistenceService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BackgroundUtils {

    private static final String LOG_TAG = "BackgroundUtils";
    /**
     * Serves both as the unique periodic work name and as its tag, so
     * cancelReloadPagesBackgroundAlarm can cancel by tag what setReloadPagesBackgroundAlarm
     * enqueued by name.
     */
    private static final String RELOAD_PAGES_WORKER_TAG = "ReloadPagesWorker";
    /**
     * Unique name and tag of the daily clean-database work; enqueuing again under this name
     * replaces the previous schedule.
     */
    private static final String CLEAN_DATABASE_TAG = "CleanDatabase";
    /**
     * Public tag that loadQueueItem adds to reload and calendar requests, letting WorkManager
     * query or cancel that group of jobs by tag.
     */
    public static final String RELOAD_PAGE_TAG = "ReloadPage";

    /**
     * Last id handed out by nextOfflineId; it is read and written only inside that synchronized
     * method, so concurrent callers share one sequence. It starts at zero in each process, so the
     * first id is simply the current time.
     */
    private static long lastOfflineId = 0L;

    /**
     * Private constructor; every member is static.
     */
    private BackgroundUtils() {
    }

    /**
     * Returns the current time in milliseconds as a decimal string, bumped to one more than the
     * previous id whenever the clock has not moved past it. Three calls within millisecond 1000
     * give "1000", "1001" and "1002", so ids stay strictly increasing within the process even if
     * the clock steps back.
     */
    public static synchronized String nextOfflineId() {
        long now = System.currentTimeMillis();
        if (now <= lastOfflineId) {
            now = lastOfflineId + 1;
        }
        lastOfflineId = now;
        return Long.toString(now);
    }

    /**
     * Setup the background alarm used to reload pages automatically
     * @param minutes how often to run the background retrieve
     */
    public static void setReloadPagesBackgroundAlarm(int minutes) {
        Logger.d(LOG_TAG, "setting repeating alarm for auto-reload pages every " + minutes + " minutes");

        // WorkManager does not allow periodic work shorter than 15 minutes
        if (TimeUnit.MINUTES.toMillis(minutes) < 900000L) {
            // Any shorter interval, including zero or a negative value, is raised to the 15-minute
            // floor: 5 minutes is 300000 ms, below 900000, so it becomes 15, while 20 minutes
            // stays as given.
            minutes = 15;
        }

        // Runs need a connected network; without one WorkManager defers the period's run until
        // connectivity returns.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // Runs that ask for a retry are delayed exponentially starting at 10 seconds (10 s, 20 s,
        // 40 s and so on, up to WorkManager's cap).
        PeriodicWorkRequest periodicWorkRequest =
                new PeriodicWorkRequest.Builder(ReloadPageWorker.class, minutes, TimeUnit.MINUTES)
                        .setConstraints(constraints)
                        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
                        .addTag(RELOAD_PAGES_WORKER_TAG)
                        .build();
        // REPLACE cancels any schedule already held under this unique name and starts the new one,
        // so calling again with another interval changes the period instead of adding a second
        // job.
        WorkManager.getInstance(SAPApplication.getInstance())
                .enqueueUniquePeriodicWork(RELOAD_PAGES_WORKER_TAG, ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest);
    }

    /**
     * Setup the background service to start regular maintenance tasks like clean database
     */
    public static void startCleanDatabaseWorker() {
        Logger.d(LOG_TAG, "starting clean database worker (once a day)");

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // One run per day with the same network and backoff rules as the reload work; because of
        // REPLACE, each call restarts the daily period.
        PeriodicWorkRequest periodicWorkRequest =
                new PeriodicWorkRequest.Builder(CleanDatabaseWorker.class, 1, TimeUnit.DAYS)
                        .setConstraints(constraints)
                        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
                        .addTag(CLEAN_DATABASE_TAG)
                        .build();
        WorkManager.getInstance(SAPApplication.getInstance())
                .enqueueUniquePeriodicWork(CLEAN_DATABASE_TAG, ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest);
    }

    /**
     * Stop the background alarm for reload pages as there are no reload pages available anymore
     */
    public static void cancelReloadPagesBackgroundAlarm() {
        Logger.d(LOG_TAG, "stopping repeating alarm for auto-reload pages");
        // Cancelling by tag matches the periodic reload request, since it was built with
        // RELOAD_PAGES_WORKER_TAG as its tag.
        WorkManager.getInstance(SAPApplication.getInstance()).cancelAllWorkByTag(RELOAD_PAGES_WORKER_TAG);
    }

    /**
     * Setup background call to display notification on appropriate page requires notification to be in future
     * @param context used to create the intent
     * @param notification used to set intent parameters
     */
    public static void addOrUpdateNotification(Context context, Notification notification) {
        // Only notifications whose timestamp lies in the future are scheduled; a null notification
        // takes the same warning branch as a past one.
        if (notification != null && notification.getTimestamp() > System.currentTimeMillis()) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            // Backend id, page name and page id form the key, and putting it into the action makes
            // each page's intent distinct for PendingIntent matching, which ignores extras.
            // Example: backend "b1", page "Tasks" and id "7" give the action
            // "postNotificationb1:Tasks:7".
            String notificationKey = notification.getBackendId() + ":" + notification.getPageName() + ":" + notification.getPageId();
            intent.setAction("postNotification" + notificationKey);
            intent.putExtra("backendId", notification.getBackendId());
            intent.putExtra("pageName", notification.getPageName());
            intent.putExtra("pageId", notification.getPageId());
            intent.putExtra("description", notification.getDescription());

            // Request code 0 is shared by every notification, so distinctness rests on the action
            // alone. FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, and
            // setting an alarm for an equal PendingIntent replaces the earlier alarm, so this call
            // both adds and updates.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // From Android 12, exact alarms need a permission the user can withhold; without
                // it the alarm is set inexact and may fire later than the timestamp. Both variants
                // are still allowed to fire while the device is idle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                    Logger.w(LOG_TAG, "Exact alarm not allowed, fallback to inexact alarm");
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notification.getTimestamp(), pendingIntent);
                } else {
                    // RTC_WAKEUP reads the timestamp as wall-clock epoch milliseconds and wakes
                    // the device to deliver the broadcast.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notification.getTimestamp(), pendingIntent);
                }
            }
        }
        else {
            Logger.w(LOG_TAG, "addOrUpdateNotification called for time in the past, ignoring");
        }
    }

    /**
     * Remove pending call for notification
     * @param context used to create the intent
     * @param notification used to set intent parameters
     */
    public static void removeNotification(Context context, Notification notification) {
        // The intent is rebuilt with the same component and action as in addOrUpdateNotification
        // so the lookup below finds the scheduled PendingIntent. The notification must not be
        // null, because its getters are called directly.
        Intent intent = new Intent(context, AlarmReceiver.class);
        String notificationKey = notification.getBackendId() + ":" + notification.getPageName() + ":" + notification.getPageId();
        intent.setAction("postNotification" + notificationKey);
        intent.putExtra("backendId", notification.getBackendId());
        intent.putExtra("pageName", notification.getPageName());
        intent.putExtra("pageId", notification.getPageId());
        intent.putExtra("description", notification.getDescription());

        // FLAG_NO_CREATE only looks up an existing PendingIntent and yields null when none
        // matches, so removing a notification that was never scheduled does nothing.
        int flags =  PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * If queue processing is setup, load any queue items into WorkManager.
     * @param fService used to get queue
     */
    public static void loadBackgroundQueue(final PersistenceService fService) {
        // A null service only logs an error and nothing is queued.
        if (fService != null) {
            // Queue reads run on an AsyncTask background thread, so this method returns before any
            // work has been enqueued.
            AsyncTask<Void, Void, Void> backgroundTask = new AsyncTask<Void, Void, Void>() {
                /**
                 * Called on the background thread
                 *
                 * @param params ignored
                 * @return null
                 */
                @Override
                protected Void doInBackground(Void... params) {

                    // The three flags are read once per run, so later changes only take effect on
                    // the next call.
                    boolean singleStep = fService.isQueueSingleStep();
                    boolean uploadQueueEnabled = fService.isUploadQueueEnabled();
                    boolean downloadQueueEnabled = fService.isDownloadQueueEnabled();

                    List<DataServiceOfflineQueueItem> items = fService.getUploadQueue();
                    // In single-step mode this method enqueues nothing; uploadSingleStep and
                    // downloadSingleStep feed the work one item at a time instead.
                    if (!singleStep) {
                        if (uploadQueueEnabled) {
                            // Uploads are enqueued before downloads. Items already pending in
                            // WorkManager are not duplicated, because loadQueueItem uses unique
                            // work names with KEEP.
                            for (DataServiceOfflineQueueItem item : items) {
                                loadQueueItem(item);
                            }
                            if (!items.isEmpty()) {
                                Logger.d(LOG_TAG, "loadBackgroundQueue loaded " + items.size() + " uploads");
                            }
                        }
                        if (downloadQueueEnabled) {
                            items = fService.getDownloadQueue();
                            for (DataServiceOfflineQueueItem item : items) {
                                loadQueueItem(item);
                            }
                            if (!items.isEmpty()) {
                                Logger.d(LOG_TAG, "loadBackgroundQueue loaded " + items.size() + " downloads");
                            }
                        }
                    }

                    return null;
                }
            };
            // By default AsyncTask.execute runs tasks one after another on a shared serial
            // background thread, so this task waits behind any other AsyncTask already queued.
            backgroundTask.execute();
        }
        else {
            Logger.e(LOG_TAG, "loadBackgroundQueue called without persistence service");
        }
    }

    /**
     * If single step upload queue processing is setup, load one item a time into WorkManager.
     * @param fService used to get queue
     */
    public static void uploadSingleStep(final PersistenceService fService) {
        if (fService != null) {
            AsyncTask<Void, Void, Void> backgroundTask = new AsyncTask<Void, Void, Void>() {
                /**
                 * Called on the background thread
                 *
                 * @param params ignored
                 * @return null
                 */
                @Override
                protected Void doInBackground(Void... params) {

                    // Only the head of the upload queue is enqueued, and an empty queue just logs
                    // a size of 0. Calling again while that item is still pending reaches the same
                    // unique work name under KEEP and adds nothing.
                    List<DataServiceOfflineQueueItem> items = fService.getUploadQueue();
                    Logger.d(LOG_TAG, "uploadSingleStep: Queue size " + items.size());
                    if (!items.isEmpty()) {
                        DataServiceOfflineQueueItem item = items.get(0);
                        Logger.d(LOG_TAG, "downloadSingleStep: Calling queue item for page " + item.getPageName() + " title " + item.getUserItemTitle());
                        loadQueueItem(item);
                    }

                    return null;
                }
            };
            backgroundTask.execute();
        }
        else {
            Logger.e(LOG_TAG, "uploadSingleStep called without persistence service");
        }
    }

    /**
     * If single step download queue processing is setup, load one item a time into WorkManager.
     * @param fService used to get queue
     */
    public static void downloadSingleStep(final PersistenceService fService) {
        if (fService != null) {
            AsyncTask<Void, Void, Void> backgroundTask = new AsyncTask<Void, Void, Void>() {
                /**
                 * Called on the background thread
                 *
                 * @param params ignored
                 * @return null
                 */
                @Override
                protected Void doInBackground(Void... params) {

                    // Mirrors uploadSingleStep for the download queue: each call enqueues only the
                    // first item.
                    List<DataServiceOfflineQueueItem> items = fService.getDownloadQueue();
                    Logger.d(LOG_TAG, "downloadSingleStep: Queue size " + items.size());
                    if (!items.isEmpty()) {
                        DataServiceOfflineQueueItem item = items.get(0);
                        Logger.d(LOG_TAG, "downloadSingleStep: Calling queue item for page " + item.getPageName() + " title " + item.getUserItemTitle());
                        loadQueueItem(item);
                    }

                    return null;
                }
            };
            backgroundTask.execute();
        }
        else {
            Logger.e(LOG_TAG, "downloadSingleStep called without persistence service");
        }
    }

    /**
     * Call doCommunication for all pages flagged to be reloaded automatically
     */
    public static void refreshReloadPages() {
        // The work happens in this callback once the application reports its services ready, so it
        // may run after this method has returned.
        SAPApplication.getInstance().waitForServices(new ServiceConsumer() {
            @Override
            public void servicesAvailable() {
                PersistenceService fService = SAPApplication.getInstance().getPersistenceService();
                if (fService != null) {
                    // Maps each backend id to its visible auto-reload page names; pages are queued
                    // per backend in list order, and a null list is skipped.
                    HashMap<String, List<String>> pageMap = fService.getVisibleAutoReloadPages();
                    for (String backendId : pageMap.keySet()) {
                        List<String> pageNames = pageMap.get(backendId);
                        if (pageNames != null) {
                            for (int pageNum = 0; pageNum < pageNames.size(); pageNum++) {
                                String pageName = pageNames.get(pageNum);

                                // A page is skipped when the persistence service reports an upload
                                // communication for this backend and page; the page id is passed
                                // as null.
                                if (!fService.containsOfflineQueueUploadCommunication(backendId, pageName, null)) {
                                    String loadId = DataServiceUtils.createGUID();
                                    // A unique value based on the current time in milliseconds
                                    // serves as the offline id.
                                    // Type 3 is treated as a reload item by the unique-work naming
                                    // below.
                                    addDataServiceOfflineQueueCommunication(nextOfflineId(), backendId, pageName, null, null, loadId, null, DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_RELOAD, null, false, null, "Reload page", null, false);
                                }
                            }
                        }
                    }

                    // calendar pages (they must always be extra treated, because input values are relevant)
                    List<CalendarReloadPage> calendarPageMap = fService.getVisibleCalendarReloadPages();
                    if (!calendarPageMap.isEmpty()) {
                        Logger.d(LOG_TAG, "Checking calendar items for " + calendarPageMap.size() + " calendar pages");
                    }
                    // Locale.US keeps the yyyy-MM-dd output in ASCII digits whatever the device
                    // locale; one formatter is reused for every calendar page within this call.
                    SimpleDateFormat dateFormatCalendarInputs = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    for (CalendarReloadPage calendarWrap : calendarPageMap) {

                        // Uses the same upload check as the plain reload pages above.
                        if (!fService.containsOfflineQueueUploadCommunication(calendarWrap.getBackendId(), calendarWrap.getPageName(), null)) {
                            String loadId = DataServiceUtils.createGUID();

                            // calculate starting and end date based on the preferred cache values
                            OutgoingInputs inputsCalendar = new OutgoingInputs();
                            TextInput startDateInput = new TextInput();
                            startDateInput.setBoxname("");
                            startDateInput.setName("_CalendarDataStartDate");
                            startDateInput.setType("TextInput");
                            Calendar tmpCalendar = Calendar.getInstance();
                            // Start date is today minus the page's preferred past days;
                            // Calendar.add on DAY_OF_YEAR carries across month and year ends, so 7
                            // past days always gives the date seven days back.
                            tmpCalendar.add(Calendar.DAY_OF_YEAR, -calendarWrap.getCalendarPreferredCachePastDays());
                            startDateInput.setValue(dateFormatCalendarInputs.format(tmpCalendar.getTime()));
                            inputsCalendar.addTextInput(startDateInput);

                            TextInput endDateInput = new TextInput();
                            endDateInput.setBoxname("");
                            endDateInput.setName("_CalendarDataEndDate");
                            endDateInput.setType("TextInput");
                            Calendar tmpCalendar2 = Calendar.getInstance();
                            // End date is today plus the preferred future days; with 7 past and 30
                            // future days the window runs from a week ago to thirty days ahead, 38
                            // dates counting today.
                            tmpCalendar2.add(Calendar.DAY_OF_YEAR, calendarWrap.getCalendarPreferredCacheFutureDays());
                            endDateInput.setValue(dateFormatCalendarInputs.format(tmpCalendar2.getTime()));
                            inputsCalendar.addTextInput(endDateInput);

                            // Calendar reloads pass the two date inputs where plain reloads pass
                            // null, and use the calendar queue type, which loadQueueItem tags and
                            // names the same way as reloads.
                            addDataServiceOfflineQueueCommunication(nextOfflineId(), calendarWrap.getBackendId(), calendarWrap.getPageName(), null, inputsCalendar, loadId, null, DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_CALENDAR, null, false, null, "Reload calendar page", null, false);
                        }
                    }

                }
                else {
                    // Reached when the services are ready but no persistence service is returned;
                    // nothing is queued.
                    Logger.w(LOG_TAG, "Failed to add ReloadPages, Persistence Service not found");
                }
            }
        });
    }

    /**
     * Loads a page by adding a DataServiceOfflineQueueItem to the database.
     *
     * @param offlineId identifies the queue item
     * @param backendId identifies the backend to which we are communicating
     * @param pageName is the pageName of the page being loaded
     * @param pageId	 is the optional identifier of the page instance
     * @param inputs is the collection of inputs to add to the outgoing request
     * @param loadId uniquely identifies the page load communication job
     * @param parentData used by child pages to reference any required data from a parent page
     * @param type is the type of page (reload, download, upload)
     * @param description is the title of the notification of the page load which will appear in list view
     * @param important show an importance icon
     * @param chartInputValues the charts which are displayed on the screen
     * @param userItemTitle the title of a user defined favorite, or data analysis item
     * @param transactionId String can be used to reference a transaction
     * @param transactionPage boolean is true if it is a transaction page
     */
    public static void addDataServiceOfflineQueueCommunication(String offlineId, String backendId, String pageName, String pageId, OutgoingInputs inputs, String loadId, ParentPageData parentData, int type, String description, boolean important, List<String> chartInputValues, String userItemTitle, String transactionId, boolean transactionPage) {
        // add queue item to database
        SAPApplication.getInstance().getPersistenceService().addDataServiceOfflineQueueCommunication(offlineId, backendId, pageName, pageId, inputs, loadId, parentData, type, description, important, chartInputValues, userItemTitle, transactionId, transactionPage);

        // now check if we should load page
        boolean isUpload = false;
        // Types 1 and 8 count as uploads and every other type as a download; that choice picks the
        // queue-enabled flag checked below and the upload or download tag.
        if (type == 1 || type == 8) {
            isUpload = true;
        }
        // The item is persisted before this check, so when single-step mode is on or this
        // direction's queue is disabled it stays in the database for the other loaders in this
        // class to pick up.
        boolean singleStep = SAPApplication.getInstance().getPersistenceService().isQueueSingleStep();
        boolean uploadQueueEnabled = SAPApplication.getInstance().getPersistenceService().isUploadQueueEnabled();
        boolean downloadQueueEnabled = SAPApplication.getInstance().getPersistenceService().isDownloadQueueEnabled();

        // Work is enqueued immediately only when single-step mode is off and the queue for this
        // direction is enabled.
        if (!singleStep && ((isUpload && uploadQueueEnabled) || (!isUpload && downloadQueueEnabled))) {
            // The keys hold the same values that loadQueueItem sends, except that the backend
            // order is looked up from the persistence service here; the retry count starts at 0
            // for every new request.
            Data input = new Data.Builder()
                    .putString("KEY_BACKEND_ID", backendId)
                    .putString("KEY_OFFLINE_ID", offlineId)
                    .putString("KEY_PAGE_NAME", pageName)
                    .putString("KEY_PAGE_ID", pageId)
                    .putInt("KEY_TYPE", type)
                    .putInt("KEY_BACKEND_ORDER", SAPApplication.getInstance().getPersistenceService().getSortOrder(backendId))
                    .putString("KEY_USER_ITEM_TITLE", userItemTitle)
                    .putString("KEY_DESCRIPTION", description)
                    .putString("KEY_TRANSACTION_ID", transactionId)
                    .putBoolean("KEY_TRANSACTION_PAGE", transactionPage)
                    .putInt("KEY_RETRY_COUNT", 0)
                    .build();

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            OneTimeWorkRequest.Builder requestBuilder =
                    new OneTimeWorkRequest.Builder(LoadPageWorker.class)
                            .setInputData(input)
                            .setConstraints(constraints)
                            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS);

            // Tags are the backend id, the page name and either "upload" or "download", so
            // WorkManager can query or cancel jobs by any of them.
            List<String> tagList = new ArrayList<>();
            tagList.add(backendId);
            tagList.add(pageName);
            if (isUpload) {
                tagList.add("upload");
            }
            else {
                tagList.add("download");
            }
            for (String tag : tagList) {
                requestBuilder.addTag(tag);
            }
            OneTimeWorkRequest oneTimeWorkRequest = requestBuilder.build();

            // reload pages are unique per page and backend
            if (type == 3 || type == 6) {
                // With KEEP, a request under a name that is already pending or running is dropped.
                // The name joins page name and backend id directly, so page "Orders" on backend
                // "b1" gives "Ordersb1".
                WorkManager.getInstance(SAPApplication.getInstance()).beginUniqueWork(pageName + backendId, ExistingWorkPolicy.KEEP, oneTimeWorkRequest).enqueue();
            }
            else {
                // Other types are named by their offline id, so each distinct id becomes its own
                // job, and re-adding the same id while it is pending is ignored.
                WorkManager.getInstance(SAPApplication.getInstance()).beginUniqueWork(offlineId, ExistingWorkPolicy.KEEP, oneTimeWorkRequest).enqueue();
            }
        }
    }

    /**
     * Load an image on a background worker thread
     * @param imageUrl is the url of the image to load
     * @param cacheOnly is true if the image in queued to be cached (pre-loaded)
     * @param loadOnly is true if it should only be loaded but not sent to the listener
     */
    public static void loadImage(String imageUrl, boolean cacheOnly, boolean loadOnly) {
        // Unique work is named by the URL, so repeated calls for the same image while one load is
        // pending or running are dropped under KEEP, flags included.
        Data input = new Data.Builder()
                .putString("KEY_URL", imageUrl)
                .putBoolean("KEY_CACHE_ONLY", cacheOnly)
                .putBoolean("KEY_LOAD_ONLY", loadOnly)
                .build();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest oneTimeWorkRequest =
                new OneTimeWorkRequest.Builder(LoadImageWorker.class)
                        .setInputData(input)
                        .setConstraints(constraints)
                        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
                        .build();
        WorkManager.getInstance(SAPApplication.getInstance()).beginUniqueWork(imageUrl, ExistingWorkPolicy.KEEP, oneTimeWorkRequest).enqueue();
    }

    /**
     * Rebuilds a LoadPageWorker request from a stored queue item, taking the backend order from
     * the item. The retry count is reset to 0, so a re-enqueued item starts counting again.
     */
    public static void loadQueueItem(DataServiceOfflineQueueItem item) {
        Data input = new Data.Builder()
                .putString("KEY_BACKEND_ID", item.getBackendId())
                .putString("KEY_OFFLINE_ID", item.getOfflineId())
                .putString("KEY_PAGE_NAME", item.getPageName())
                .putString("KEY_PAGE_ID", item.getPageId())
                .putInt("KEY_TYPE", item.getType())
                .putInt("KEY_BACKEND_ORDER", item.getBackendOrder())
                .putString("KEY_USER_ITEM_TITLE", item.getUserItemTitle())
                .putString("KEY_DESCRIPTION", item.getDescription())
                .putString("KEY_TRANSACTION_ID", item.getTransactionId())
                .putBoolean("KEY_TRANSACTION_PAGE", item.isTransactionPage())
                .putInt("KEY_RETRY_COUNT", 0)
                .build();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest.Builder requestBuilder =
                new OneTimeWorkRequest.Builder(LoadPageWorker.class)
                        .setInputData(input)
                        .setConstraints(constraints)
                        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS);

        // Tags are the backend id plus a direction: user and send-state items are uploads, reload
        // and calendar items get RELOAD_PAGE_TAG and "download", and all others are downloads.
        List<String> tagList = new ArrayList<>();
        tagList.add(item.getBackendId());
        if (item.getType() == DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_USER || item.getType() == DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_SEND_STATE) {
            tagList.add("upload");
        }
        else if (item.getType() == DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_RELOAD || item.getType() == DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_CALENDAR) {
            tagList.add(RELOAD_PAGE_TAG);
            tagList.add("download");
        }
        else {
            tagList.add("download");
        }
        for (String tag : tagList) {
            requestBuilder.addTag(tag);
        }
        OneTimeWorkRequest oneTimeWorkRequest = requestBuilder.build();

        // Reload and calendar items share one unique name per page and backend, so under KEEP a
        // pending reload blocks a second one for the same page; other items are keyed by offline
        // id.
        if (item.getType() == DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_RELOAD || item.getType() == DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_CALENDAR) {
            WorkManager.getInstance(SAPApplication.getInstance()).beginUniqueWork(item.getPageName() + item.getBackendId(), ExistingWorkPolicy.KEEP, oneTimeWorkRequest).enqueue();
        }
        else {
            WorkManager.getInstance(SAPApplication.getInstance()).beginUniqueWork(item.getOfflineId(), ExistingWorkPolicy.KEEP, oneTimeWorkRequest).enqueue();
        }
    }

    /**
     * On newer Android OS versions the notifications have to be pre-created
     */
    public static void createNotificationChannel() {
        // Notification channels exist from Android 8.0; on older versions nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            // Creating a channel with an id that already exists does not change its sound, lights,
            // vibration or importance; the platform keeps the settings it already has.
            String id = "ISEC7_SAP_NOTIFICATION_CHANNEL_APPOINTMENT";
            String name = SAPApplication.getInstance().getString(R.string.appointments);
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.enableLights(true);
            channel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds: no initial delay, then
            // 500 ms of vibration.
            channel.setVibrationPattern(new long[] { 0, 500 });
            channel.setLightColor(Color.GREEN);
            channel.setSound(alarmSound, audioAttributes);
            // VISIBILITY_PRIVATE shows the notification on a secure lock screen but hides its
            // content.
            channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PRIVATE);

            NotificationManager notificationManager = (NotificationManager) SAPApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
