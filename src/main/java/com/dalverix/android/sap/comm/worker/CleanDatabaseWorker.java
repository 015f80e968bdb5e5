/*
 * Runs as a WorkManager job that asks the application's PersistenceService to remove old pages. If
 * the application holds no service at that moment, the job logs a warning and reports failure, so
 * WorkManager does not retry that run. Otherwise it reports success once cleanOldPages returns.
 */
package com.dalverix.android.sap.comm.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;

public class CleanDatabaseWorker extends Worker {
    private static final String LOG_TAG = "CleanDatabaseWorker";

    public CleanDatabaseWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The service is taken from the application object, not bound here, so it is null whenever
        // the app has not connected it.
        PersistenceService persistenceService = SAPApplication.getInstance().getPersistenceService();
        if (persistenceService != null) {
            persistenceService.cleanOldPages();
        } else {
            Logger.w(LOG_TAG, "Failed to clean database, Persistence Service not found");
            return Result.failure();
        }
        return Result.success();
    }
}
