/*
 * Keeps an in-memory list of at most 500 recent log entries alongside the Android log, and turns
 * them into a text report that can be shared, saved to the public Downloads directory or written
 * to a user-chosen location. Each level method appends a LogEntry with a numeric level and then
 * trims the oldest entries. The export methods combine buildInfoText (app, device and app-status
 * details) with buildLogText, which formats the stored entries. They do the file work in an
 * AsyncTask and show a toast when it completes.
 */
package com.dalverix.android.sap.logging;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.materials.LogEntry;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.services.PersistenceService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public final class Logger {

    private static final String TAG = "Examplesoft for SAP® solutions";

    /**
     * When true, d, v and t also record entries in the in-memory list; otherwise those calls only
     * reach the Android log.
     */
    public static boolean traceLogging = false;
    /**
     * A Vector, so individual add and remove calls from different threads are synchronized;
     * getLogs additionally locks it while pruning.
     */
    private static Vector<LogEntry> logs = new Vector<>();

    /**
     * Formats each entry timestamp in buildLogText to millisecond precision, with a fixed US
     * locale so the digits do not vary with device settings.
     */
    private static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private static LogEntry tempLogEntry;

    private static String LOG_TAG = "Logger";

    private Logger() {
    }

    public static LogEntry getTempLogEntry() {
        return tempLogEntry;
    }

    public static void setTempLogEntry(LogEntry tempLogEntry) {
        Logger.tempLogEntry = tempLogEntry;
    }

    /**
     * Prunes entries older than one day (86,400,000 ms before now), walking backwards so removals
     * do not shift indexes still to be visited, then returns the shared vector itself rather than
     * a copy.
     */
    public static List<LogEntry> getLogs() {
        long currentTimeMillis = System.currentTimeMillis();
        long maxAge = currentTimeMillis - (24 * 60 * 60 * 1000); // 1 Day
        synchronized (logs) {
            for (int i = logs.size() - 1; i >= 0; i--) {
                LogEntry currentEntry = logs.get(i);
                if (currentEntry.getTimestamp() < maxAge) {
                    logs.remove(i);
                }
            }
        }
        return logs;
    }

    public static void e(@NonNull String logTag, @NonNull String message, @Nullable Throwable throwable) {
        // Level codes used throughout: 0 verbose, 1 debug, 2 info, 3 warning, 4 error, 5 trace;
        // buildLogText maps them back to labels.
        logs.add(new LogEntry(4, logTag, message, System.currentTimeMillis(), throwable));
        // Caps the list at 500 entries by dropping the oldest first; the same trim follows every
        // add below.
        while (logs.size() > 500) {
            logs.remove(0);
        }
        Log.e(TAG, logTag + " - " + message, throwable);
    }

    public static void w(@NonNull String logTag, @NonNull String message, @Nullable Throwable throwable) {
        logs.add(new LogEntry(3, logTag, message, System.currentTimeMillis(), throwable));
        while (logs.size() > 500) {
            logs.remove(0);
        }
        Log.w(TAG, logTag + " - " + message, throwable);
    }

    public static void w(@NonNull String logTag, @NonNull String message) {
        logs.add(new LogEntry(3, logTag, message, System.currentTimeMillis()));
        while (logs.size() > 500) {
            logs.remove(0);
        }
        Log.w(TAG, logTag + " - " + message);
    }

    public static void e(@NonNull String logTag, @NonNull String message) {
        logs.add(new LogEntry(4, logTag, message, System.currentTimeMillis()));
        while (logs.size() > 500) {
            logs.remove(0);
        }
        Log.e(TAG, logTag + " - " + message);
    }

    public static void d(@NonNull String logTag, @NonNull String message) {
        if (traceLogging) {
            logs.add(new LogEntry(1, logTag, message, System.currentTimeMillis()));
            while (logs.size() > 500) {
                logs.remove(0);
            }
        }
        Log.d(TAG, logTag + " - " + message);
    }

    public static void i(@NonNull String logTag, @NonNull String message) {
        logs.add(new LogEntry(2, logTag, message, System.currentTimeMillis()));
        while (logs.size() > 500) {
            logs.remove(0);
        }
        Log.i(TAG, logTag + " - " + message);
    }

    public static void v(@NonNull String logTag, @NonNull String message) {
        if (traceLogging) {
            logs.add(new LogEntry(0, logTag, message, System.currentTimeMillis()));
            while (logs.size() > 500) {
                logs.remove(0);
            }
        }
        Log.v(TAG, logTag + " - " + message);
    }

    public static void t(@NonNull String logTag, @NonNull String message) {
        if (traceLogging) {
            logs.add(new LogEntry(5, logTag, message, System.currentTimeMillis()));
            while (logs.size() > 500) {
                logs.remove(0);
            }
        }
        // Trace messages go to the Android log at verbose priority, since Log has no trace level.
        Log.v(TAG, logTag + " - " + message);
    }

    public static void clearLogs() {
        logs.clear();
    }

    /**
     * Builds the header used in exported reports: a name line, the app version with an optional
     * variant suffix, then the OS release and the device model, each on its own line.
     */
    public static String getInfoString(Context context) {
        StringBuilder builderInfoString = new StringBuilder();
        builderInfoString.append(TAG).append("\n");
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            builderInfoString.append("Version: ").append(pInfo.versionName);

            // The suffix marks a wrapped build when this system property is "true", or a separate
            // package variant identified by its package name.
            if (Boolean.parseBoolean(System.getProperty("com.mobileiron.wrapped", "false"))) {
                builderInfoString.append(" (MobileIron)");
            } else if ("com.dalverix.android.sap.good".equals(context.getPackageName())) {
                builderInfoString.append(" (Good)");
            }

            builderInfoString.append("\n");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(LOG_TAG, "Failed to retrieve version for getInforString");
        }
        builderInfoString.append("OS Version: ").append(Build.VERSION.RELEASE).append("\n");
        builderInfoString.append("Device: ").append(Build.MODEL).append("\n");

        return builderInfoString.toString();
    }

    public static void sendLog(final Context context) {
        // The info text is built on the calling thread and reused both as the mail body and as the
        // header of the attached file.
        final String mailBody = buildInfoText(context);
        new AsyncTask<Void, Void, File>() {

            @Override
            protected File doInBackground(Void... voids) {
                String logText = buildLogText(mailBody);

                File logFile = null;
                FileWriter logWriter = null;
                try {
                    // With no app-specific external directory, the task returns null and
                    // onPostExecute shows the save-error toast.
                    if (context.getExternalFilesDir(null) == null) {
                        logFile = null;
                    } else {
                        logFile = new File(context.getExternalFilesDir(null), TAG + " Logs.txt");
                        // Opened in append mode, so each send adds a new report to the end of the
                        // same file instead of replacing it.
                        logWriter = new FileWriter(logFile, true);
                        logWriter.write(logText);
                        logWriter.flush();
                    }
                } catch (IOException e) {
                    Logger.e(LOG_TAG, "error sending logs", e);
                    logFile = null;
                } finally {
                    try {
                        if (logWriter != null) logWriter.close();
                    } catch (IOException unused) {
                    }
                }
                return logFile;
            }

            @Override
            protected void onPostExecute(File logFile) {
                if (logFile != null) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("plain/text");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, TAG + " Logs");
                    // The file is exposed through the app's FileProvider authority, and the
                    // read-URI grant lets the chosen mail app open the attachment.
                    sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.dalverix.android.sap.contentproviders.SapFileProvider", logFile));
                    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        context.startActivity(Intent.createChooser(sendIntent, "Send mail..."));
                    } catch (ActivityNotFoundException e) {
                        Logger.e(LOG_TAG, "No application to receive email intent found, install a mail app");
                        Toast.makeText(context, R.string.logging_menu_save_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.logging_menu_save_error, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Writes the full report to a fixed file name in the public Downloads directory and registers
     * it with DownloadManager so it appears in the system's downloads list; returns false when
     * storage is not mounted or the directory is missing.
     */
    public static void saveLog(final Context context) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                String content = buildLogText(buildInfoText(context));

                String state = Environment.getExternalStorageState();
                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                    return false;
                }

                File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (downloads == null || !downloads.exists()) {
                    return false;
                }

                String downloadsDirectoryPath = downloads.getAbsolutePath();
                if (!downloadsDirectoryPath.endsWith(File.separator)) {
                    downloadsDirectoryPath += File.separator;
                }
                File logFile = new File(downloadsDirectoryPath + TAG + " Logs.txt");

                FileWriter logWriter = null;
                try {
                    // Append mode, as in sendLog, so repeated saves accumulate in one file.
                    logWriter = new FileWriter(logFile, true);
                    logWriter.write(content);
                    logWriter.flush();
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // The length is read after the flush, so the registered size matches what was
                    // written.
                    downloadManager.addCompletedDownload(TAG + " Logs.txt", TAG + " log file", true, "text/plain", logFile.toString(), logFile.length(), true);
                    return true;
                } catch (IOException e) {
                    Logger.e(LOG_TAG, "error saving logs", e);
                } finally {
                    try {
                        if (logWriter != null) logWriter.close();
                    } catch (IOException _e) {
                    }
                }

                // Reached only after an IOException, since the success path returns inside the
                // try.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    Toast.makeText(context, R.string.logging_menu_saved, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.logging_menu_save_error, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Writes the report to a location given as a content Uri, replacing any existing content
     * there.
     */
    public static void saveLogInLocation(final Context context, @NonNull final Uri logLocation) {
        final String mailBody = buildInfoText(context);
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                String content = buildLogText(mailBody);
                try {
                    // Mode "wt" opens the chosen location for writing and truncates it. A null
                    // descriptor is reported as a failure.
                    ParcelFileDescriptor pfd = SAPApplication.getInstance().getContentResolver().openFileDescriptor(logLocation, "wt");

                    if (pfd == null) {
                        Logger.e(LOG_TAG, "Write file: Parcel file descriptor missing");
                        return false;
                    } else {
                        FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                        try {
                            // Encoded explicitly as UTF-8 so the bytes do not depend on the
                            // platform default charset.
                            fileOutputStream.write(content.getBytes("UTF-8"));
                        } finally {
                            // The nested finally closes the descriptor even if closing the stream
                            // throws.
                            try {
                                fileOutputStream.close();
                            } finally {
                                pfd.close();
                            }
                        }
                    }
                } catch (IOException e) {
                    Logger.e(LOG_TAG, "error sending logs", e);
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    Toast.makeText(context, R.string.logging_menu_saved_location, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.logging_menu_save_error, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Adds the device GUID, the traceLogging flag and an app-status block listing each visible
     * auto-reload page as "backend name - page", plus the item service table summary from
     * PersistenceService.
     */
    public static String buildInfoText(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(Logger.getInfoString(context));
        builder.append("Device ID: ").append(PersistenceService.getGuid()).append("\n");
        builder.append("\nExtended logging activated: ").append(Logger.traceLogging).append("\n");
        builder.append("APP STATUS START\n");

        // Auto reload pages
        builder.append("    Auto reload pages\n");
        PersistenceService persistenceService = SAPApplication.getInstance().getPersistenceService();
        HashMap<String, List<String>> autoReloadPages = persistenceService.getVisibleAutoReloadPages();
        for (String serviceName : autoReloadPages.keySet()) {
            DataServiceBackend backend = SAPApplication.getInstance().getPersistenceService().getDataServiceBackendByInternalId(serviceName);
            List<String> pages = autoReloadPages.get(serviceName);

            // Services whose page list is null are skipped.
            if (pages == null) continue;
            for (String page : pages) {
                builder.append("      ");
                builder.append(backend.getName()).append(" - ").append(page);
                builder.append('\n');
            }
        }

        // Item Service tables
        builder.append("    ItemService tables\n");
        builder.append(SAPApplication.getInstance().getPersistenceService().getItemServiceInformation());

        builder.append("APP STATUS END\n");

        return builder.toString();
    }

    public static String buildLogText(String mailBody) {

        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(mailBody)) {
            builder.append(mailBody);
        }

        // Snapshot into an ArrayList so entries added while formatting do not change the loop;
        // getLogs also drops entries older than a day first.
        List<LogEntry> logs = new ArrayList<>(Logger.getLogs());
        LogEntry currentEntry;
        for (int i = 0; i < logs.size(); i++) {
            currentEntry = logs.get(i);
            // Each entry becomes one line: timestamp, level label, tag and message separated by "
            // - ". For example, an error with tag "Logger" reads "<timestamp> ERROR   - Logger -
            // error sending logs".
            builder.append(Logger.SDF.format(currentEntry.getTimestamp()));
            builder.append(" ");
            // Unknown level codes add no label, leaving the line with only the separators.
            switch (currentEntry.getType()) {
                case 0:
                    builder.append("VERBOSE");
                    break;
                case 5:
                    builder.append("TRACE  ");
                    break;
                case 1:
                    builder.append("DEBUG  ");
                    break;
                case 2:
                    builder.append("INFO  ");
                    break;
                case 4:
                    builder.append("ERROR  ");
                    break;
                case 3:
                    builder.append("WARNING");
                    break;
            }
            builder.append(" - ").append(currentEntry.getTag());
            builder.append(" - ").append(currentEntry.getMessage());
            builder.append("\n");
            // A throwable adds an indented line with its class name and message, then one indented
            // line per stack frame; causes are not printed.
            if (currentEntry.getThrowable() != null) {
                builder.append("\t\t").append(currentEntry.getThrowable().getClass().getName());
                builder.append(" ").append(currentEntry.getThrowable().getMessage()).append("\n");
                for (int j = 0; j < currentEntry.getThrowable().getStackTrace().length; j++) {
                    builder.append("\t\t").append(currentEntry.getThrowable().getStackTrace()[j].toString()).append("\n");
                }
            }
        }

        return builder.toString();

    }
}
