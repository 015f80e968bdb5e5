package com.dalverix.android.sap.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfig;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputBox;
import com.dalverix.android.sap.materials.dataservices.inputs.SortedInputBox;
import com.dalverix.android.sap.services.PersistenceService;

import java.io.File;

/**
 * Utility class with common helper methods used for handling cached data.
 */
@SuppressWarnings("rawtypes")
public class CacheUtils {

    /**
     * deleteCachedLogFile looks up exactly this name, including the registered sign.
     */
    public static final String LOG_FILE_NAME = "ISEC7 for SAP\u00ae solutions Logs.txt";
    /**
     * Log tag.
     */
    private static final String LOG_TAG = "CacheUtils";

    /**
     * Private constructor because it should not be called.
     */
    private CacheUtils() {
        // Empty constructor
    }

    /**
     * Returns the box config found in {@link DataServiceConfig} for the given box name. If none is found, null is returned.
     *
     * @param config config to search box config in
     * @param boxName name of the box, to search for.
     * @return the found box config, converted from its {@link PersistableInputBox}, or null.
     */
    static public SortedInputBox getBoxesConfigFromCache(DataServiceConfig config, String boxName) {
        long start = System.currentTimeMillis();
        if (config != null) {
            SortedInputBox boxGroup = null;
            // Returns null when config is null or has no entry for boxName; otherwise the stored
            // box is converted again on every call.
            if (config.getBoxConfigs().containsKey(boxName)) {
                // found it
                final PersistableInputBox loadedGroup = config.getBoxConfigs().get(boxName);
                boxGroup = DataServiceUtils.convertBox(loadedGroup);
                return boxGroup;
            } else {
                return null;
            }

        }

        return null;

    }

    /**
     * Checks which is the loadFromCache value for a page.
     *
     * @param page		page object wrapper
     * @param pageAttributes page attributes cache item
     * @return loadFromCache value to use
     */
    public static String getLoadFromCacheValue(DataServicePage page, DataServiceConfigPageAttributes pageAttributes) {
        // The page value wins over the attributes, and "auto" is the fallback. An empty string
        // counts as unset at both levels.
        if (page != null && !TextUtils.isEmpty(page.getLoadFromCache())) {
            return page.getLoadFromCache();

        } else if (pageAttributes != null && !TextUtils.isEmpty(pageAttributes.getLoadFromCache())) {
            return pageAttributes.getLoadFromCache();

        } else {
            return "auto";
        }
    }

    /**
     * Checks whether the input value should be ignored for caching the pages.
     *
     * @param page		page object wrapper
     * @param pageAttributes page attributes cache item
     * @return true if the input value can be ignored for caching
     */
    public static boolean isIgnoreInputValuesForCaching(DataServicePage page, DataServiceConfigPageAttributes pageAttributes) {
        // A null Boolean means unset. An explicit false on the page still overrides true in the
        // attributes.
        if (page != null && page.isIgnoreInputValuesForCaching() != null) {
            return page.isIgnoreInputValuesForCaching().booleanValue();

        } else if (pageAttributes != null && pageAttributes.isIgnoreInputValuesForCaching() != null) {
            return pageAttributes.isIgnoreInputValuesForCaching().booleanValue();

        } else {
            return false;
        }
    }

    /**
     * Checks whether child pages should load if there is no cached version.
     * The page setting takes precedence over the page attributes.
     *
     * @param pageLoadNonCachedChildPages page child page download without caching setting
     * @param pageAttributes page attributes cache item
     * @return true if we need to download child pages even if there is no cached version
     */
    public static boolean isLoadNonCachedChildPages(Boolean pageLoadNonCachedChildPages, DataServiceConfigPageAttributes pageAttributes) {

        // Same precedence as above: the explicit page value first, then the attributes, otherwise
        // false.
        if (pageLoadNonCachedChildPages != null) {
            return pageLoadNonCachedChildPages.booleanValue();

        } else if (pageAttributes != null && (pageAttributes.isLoadNonCachedChildPages() != null)) {
            return pageAttributes.isLoadNonCachedChildPages().booleanValue();

        } else {
            return false;
        }
    }

    /**
     * Clears both the configured attachment folder and the internal attachment folder, then logs
     * how many files were removed. attachmentCache must not be null.
     */
    public static void deleteStoredAttachments(Context context, PersistenceService attachmentCache) {
        Logger.d(LOG_TAG, "deleting stored attachment files");

        int deletedFiles = 0;

        // A path on external storage is cleared only while that storage is mounted. Any other path
        // is always cleared.
        if (attachmentCache.getAttachmentStoragePath() != null) {
            // skip paths on external storage while it is not mounted
            if (Environment.getExternalStorageDirectory() == null ||
                    !attachmentCache.getAttachmentStoragePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()) ||
                    Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                deletedFiles += FileStorageUtils.clearFolder(new File(attachmentCache.getAttachmentStoragePath()));
            }
            else {
                // log that we have not been able to delete
                Logger.d(LOG_TAG, "skipping path " + attachmentCache.getAttachmentStoragePath() + " while deleting stored attachment files, external storage not present");
            }
        }

        // also delete attachments that have been downloaded to the internal storage
        deletedFiles += FileStorageUtils.clearFolder(new File(FileStorageUtils.getInternalFilesPath(context) + "Attachments/"));

        Logger.d(LOG_TAG, String.format("deleting stored attachment files completed, %d file(s) deleted", deletedFiles));
    }

    /**
     * Does nothing when the external files directory is unavailable. The delete result is ignored,
     * so a log file that does not exist is not an error.
     */
    public static void deleteCachedLogFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir != null) {
            File cachedLogFile = new File(dir, LOG_FILE_NAME);
            cachedLogFile.delete();
        }
    }
}
