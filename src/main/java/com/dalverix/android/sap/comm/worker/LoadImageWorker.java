/*
 * Downloads one image over HTTP in a WorkManager job and hands the bytes to the app's image cache
 * and event bus. The job first binds PersistenceService and waits up to five seconds, because both
 * the connection's proxy settings and the cache come from that service. Redirects are not followed
 * inline: the worker resolves the Location header and enqueues a new LoadImageWorker with the same
 * flags. The first URL is carried along so the final bytes are cached and posted under the URL the
 * caller asked for. A missing URL or a non-redirect, non-200 response ends in failure, while I/O
 * errors and an unavailable service end in retry.
 */
package com.dalverix.android.sap.comm.worker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.ConditionVariable;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.event.ImageLoadEvent;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.binder.LocalBinder;
import com.dalverix.android.sap.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class LoadImageWorker extends Worker {
    /**
     * KEY_URL is required. Both boolean flags default to false, and this worker sets
     * KEY_ORIGINAL_URL when it follows a redirect.
     */
    public static final String KEY_URL = "KEY_URL";
    /**
     * When true, the image is cached but no ImageLoadEvent is posted.
     */
    public static final String KEY_CACHE_ONLY = "KEY_CACHE_ONLY";
    /**
     * When true, the image is posted but not cached.
     */
    public static final String KEY_LOAD_ONLY = "KEY_LOAD_ONLY";
    public static final String KEY_ORIGINAL_URL = "KEY_ORIGINAL_URL";
    private static final String LOG_TAG = "LoadImageWorker";
    /**
     * Set in the binder callback on the main thread and read by doWork on the worker thread after
     * the condition opens.
     */
    private PersistenceService persistenceService;

    public LoadImageWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String urlString = getInputData().getString(KEY_URL);
        final boolean cacheOnly = getInputData().getBoolean(KEY_CACHE_ONLY, false);
        final boolean loadOnly = getInputData().getBoolean(KEY_LOAD_ONLY, false);
        String originalUrl = getInputData().getString(KEY_ORIGINAL_URL);
        // Null on the first request, so the requested URL becomes the key under which the result
        // is cached and posted.
        if (originalUrl == null) {
            originalUrl = urlString;
        }

        // A missing URL ends the job with failure, so WorkManager does not retry it.
        if (urlString == null) {
            Logger.e(LOG_TAG, "called without url");
            return Result.failure();
        }
        ServiceConnection local = null;
        try {
            //we need to connect our PersistenceService
            final ConditionVariable persistenceServiceConnectedCondition = new ConditionVariable();
            // The connection opens the condition once the binder arrives, which wakes the block
            // call below; the cast assumes the service returns a LocalBinder.
            local = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    persistenceService = ((LocalBinder<PersistenceService>) binder).getService();
                    persistenceServiceConnectedCondition.open();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // leave empty
                }
            };

            Intent intent = new Intent(getApplicationContext(), PersistenceService.class);

            getApplicationContext().bindService(intent, local, Context.BIND_AUTO_CREATE);
            // block returns after 5000 ms even if the service never connects. In that case
            // persistenceService is still null and the job asks to be retried.
            persistenceServiceConnectedCondition.block(5000);
            if (persistenceService == null) {
                Logger.w(LOG_TAG, "PersistenceService not available in Job");
                return Result.retry();
            }
            Logger.d(LOG_TAG, "Loading image from " + urlString);
            final URL url = new URL(urlString);
            HttpURLConnection connection = IOUtils.openConnectionProxiedIfNecessary(url,
                    persistenceService.getProxyData(), persistenceService);
            // Redirects are handled by hand below, so HttpURLConnection must not follow them
            // itself.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();
            // 307 has no named constant in HttpURLConnection and is compared literally; 301, 302
            // and 303 use the constants.
            if (responseCode == 307 ||
                    responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                    responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                String redirectUrl = connection.getHeaderField("location").trim();
                if (redirectUrl.startsWith("/")) {
                    // relative redirect url
                    StringBuilder builder = new StringBuilder();
                    String remainingUrl = urlString;
                    if (urlString.contains("://")) {
                        builder.append(urlString, 0, urlString.indexOf("://") + 3);
                        remainingUrl = urlString.substring(urlString.indexOf("://") + 3);
                    }
                    // With no slash after the host, the whole remainder is taken as the host.
                    if (remainingUrl.contains("/")) {
                        builder.append(remainingUrl, 0, remainingUrl.indexOf("/"));
                    } else {
                        builder.append(remainingUrl);
                    }
                    builder.append(redirectUrl);
                    redirectUrl = builder.toString();
                }
                Logger.d(LOG_TAG, "HTTP Redirect (" + responseCode + ") to " + redirectUrl);
                // The flags and the first URL are copied, so the follow-up job caches and posts
                // under the same key. This job then returns success, because the download is
                // handed off.
                Data image = new Data.Builder()
                        .putString(KEY_URL, redirectUrl)
                        .putBoolean(KEY_LOAD_ONLY, loadOnly)
                        .putBoolean(KEY_CACHE_ONLY, cacheOnly)
                        .putString(KEY_ORIGINAL_URL, originalUrl)
                        .build();
                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LoadImageWorker.class)
                        .setInputData(image)
                        .build();
                WorkManager.getInstance(SAPApplication.getInstance()).enqueue(request);
            } else if (responseCode != HttpURLConnection.HTTP_OK) {
                Logger.w(LOG_TAG, "Loading image from " + urlString + " failed, response code "
                        + responseCode);
                return Result.failure();
            } else {
                InputStream inputStream = null;
                try {
                    // The body is read in 1024-byte chunks and held in memory as one array.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    inputStream = connection.getInputStream();
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, bytesRead);
                    }
                    byte[] imageBytes = baos.toByteArray();
                    // The cache key is originalUrl, not the URL this hop fetched.
                    if (!loadOnly) {
                        persistenceService.cacheImage(originalUrl, imageBytes);
                    }
                    // cache-only loads post no event
                    if (!cacheOnly) {
                        ImageLoadEvent imageLoad = new ImageLoadEvent(originalUrl, imageBytes);
                        // Posting is skipped when no subscriber is registered for ImageLoadEvent.
                        if (EventBus.getDefault().hasSubscriberForEvent(ImageLoadEvent.class)) {
                            EventBus.getDefault().post(imageLoad);
                        }
                    }
                } finally {
                    // A close error is only logged, so it does not turn a finished download into a
                    // retry.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Logger.w(LOG_TAG, "close inputstream failed", e);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Any IOException, including a malformed URL or a failed connect, asks for a retry.
            Logger.e(LOG_TAG, "Loading image from " + urlString + " failed", e);
            return Result.retry();
        } finally {
            // local is assigned before bindService, so unbinding runs on every path after that
            // point, including the retry taken when the service did not connect in time.
            if (local != null) {
                getApplicationContext().unbindService(local);
            }
        }
        return Result.success();
    }

}
