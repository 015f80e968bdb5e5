/*
 * Runs as a WorkManager job that queues reload requests for pages the PersistenceService reports
 * as visible and auto-reloading. It walks two lists. The first holds plain auto-reload pages
 * grouped by backend, each queued with no inputs. The second holds calendar pages, each queued
 * with a start-date and end-date input that bound the calendar data to fetch. Each page is first
 * checked against the offline upload queue, so a page already waiting there is not queued again.
 * Without a service, the job fails without retry.
 */
package com.dalverix.android.sap.comm.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.calendar.CalendarReloadPage;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.BackgroundUtils;
import com.dalverix.android.sap.util.DataServiceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ReloadPageWorker extends Worker {
    private static final String LOG_TAG = "ReloadPageWorker";

    public ReloadPageWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Logger.i(LOG_TAG, "Refreshing auto reload pages");
        PersistenceService persistenceService = SAPApplication.getInstance().getPersistenceService();
        if (persistenceService != null) {
            // Maps a backend id to its page names; a null list under a key is skipped.
            HashMap<String, List<String>> backend2autoReloadPages = persistenceService
                    .getVisibleAutoReloadPages();

            for (String backendId : backend2autoReloadPages.keySet()) {
                List<String> pageNames = backend2autoReloadPages.get(backendId);
                if (pageNames != null) {
                    for (int j = 0; j < pageNames.size(); j++) {
                        String pageName = pageNames.get(j);
                        // Skips a page whose upload communication is already queued for this
                        // backend.
                        if (!persistenceService
                                .containsOfflineQueueUploadCommunication(backendId, pageName, null)) {
                            // Each queued entry gets a fresh offline id and a new GUID as its run
                            // id.
                            String runId = DataServiceUtils.createGUID();
                            BackgroundUtils
                                    .addDataServiceOfflineQueueCommunication(BackgroundUtils.nextOfflineId(),
                                            backendId, pageName, null, null, runId, null, 3, null, false, null, "Reload page", null, false);

                        } else {
                            Logger.w(LOG_TAG, "Reload page for " + pageName + " already in queue, skipping");
                        }
                    }
                }
            }
            List<CalendarReloadPage> reloadPages = persistenceService.getVisibleCalendarReloadPages();
            // Logs only when there are calendar pages; an empty list falls through the loop with
            // no work.
            if (!reloadPages.isEmpty()) {
                Logger.d(LOG_TAG, "Checking calendar items for " + reloadPages.size() + " calendar pages");
            }
            // The yyyy-MM-dd pattern with Locale.US keeps the output in ASCII digits whatever the
            // device locale. One formatter is reused for both dates of every page.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            for (CalendarReloadPage reloadPage : reloadPages) {
                if (!persistenceService
                        .containsOfflineQueueUploadCommunication(reloadPage.getBackendId(), reloadPage.getPageName(), null)) {
                    String runId = DataServiceUtils.createGUID();
                    OutgoingInputs outgoingInputs = new OutgoingInputs();
                    TextInput startDateInput = new TextInput();
                    startDateInput.setBoxname("");
                    startDateInput.setName("_CalendarDataStartDate");
                    startDateInput.setType("TextInput");
                    Calendar instance = Calendar.getInstance();
                    // The start date is today minus the page's past-day count; for example, 7
                    // moves back one week, and DAY_OF_YEAR arithmetic rolls over month and year
                    // boundaries.
                    instance.add(Calendar.DAY_OF_YEAR, -reloadPage.getCalendarPreferredCachePastDays());
                    startDateInput.setValue(sdf.format(instance.getTime()));
                    outgoingInputs.addTextInput(startDateInput);

                    TextInput endDateInput = new TextInput();
                    endDateInput.setBoxname("");
                    endDateInput.setName("_CalendarDataEndDate");
                    endDateInput.setType("TextInput");
                    // A fresh Calendar is taken, so the future offset counts from now rather than
                    // from the already shifted start date.
                    instance = Calendar.getInstance();
                    instance.add(Calendar.DAY_OF_YEAR, reloadPage.getCalendarPreferredCacheFutureDays());
                    endDateInput.setValue(sdf.format(instance.getTime()));
                    outgoingInputs.addTextInput(endDateInput);

                    // Unlike plain reloads, calendar entries carry the two date inputs built
                    // above.
                    BackgroundUtils
                            .addDataServiceOfflineQueueCommunication(BackgroundUtils.nextOfflineId(),
                                    reloadPage.getBackendId(), reloadPage.getPageName(), null, outgoingInputs, runId, null, 6, null, false, null, "Reload calendar page", null, false);

                } else {
                    Logger.w(LOG_TAG, "Reload page for " + reloadPage.getPageName() + " already in queue, skipping");
                }
            }
        } else {
            Logger.w(LOG_TAG, "Failed to add ReloadPages, Persistence Service not found");
            // Failure tells WorkManager not to retry this run.
            return Result.failure();
        }
        return Result.success();
    }

}
