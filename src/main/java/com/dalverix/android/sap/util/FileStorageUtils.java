package com.dalverix.android.sap.util;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.dalverix.android.sap.logging.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * A class with static methods to provide various file storage utils.
 */
public final class FileStorageUtils {

    /** The attachments folder name. */
    public static final String ATTACHMENTS_FOLDER = "Attachments/";

    private static final String LOG_TAG = "FileStorageUtils";

    private FileStorageUtils() {
        // this class has static methods only
    }

    /**
     * Cleans up the internal cache path by deleting temporary files.
     *
     * @param context
     *            the application's context
     */
    public static void clearInternalTemporaryFiles(Context context) {
        Logger.d(LOG_TAG, "cleaning up file system, deleting temporary files");
        // The cache folder itself stays; only its contents are removed.
        int deletedFiles = clearFolder(context.getCacheDir());
        Logger.d(LOG_TAG, String.format("cache clean-up completed, %d file(s) deleted", deletedFiles));
    }
    
    /**
     * Deletes everything below dir, depth first, but never dir itself. Returns the number of
     * regular files removed; directories are not counted. A null or non-directory argument yields
     * 0.
     */
    static int clearFolder(File dir) {
        int count = 0;
        if (dir != null && dir.isDirectory()) {
            final File[] files = dir.listFiles();

            for (File file : files) {
                final boolean isDirectory = file.isDirectory();
                // recursive call to remove nested dirs
                if (isDirectory) {
                    // Children must go before their folder, since File.delete fails on a directory
                    // that still has entries.
                    count += clearFolder(file);
                }
                boolean deleted = file.delete();
                // we don't count directories as files to delete
                if (deleted && !isDirectory) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the path of the internal file storage, with trailing slash.
     *
     * @param context
     *            the application's context
     * @return the path of the internal file storage, with trailing slash
     */
    public static String getInternalFilesPath(Context context) {
        return getCompletePath(context.getFilesDir().getAbsolutePath());
    }

    /**
     * Returns the path of the internal cache storage, with trailing slash.
     *
     * @param context
     *            the application's context
     * @return the path of the internal cache storage, with trailing slash
     */
    public static String getInternalTemporaryFilesPath(Context context) {
        return getCompletePath(context.getCacheDir().getAbsolutePath());
    }

    /**
     * @param path
     *            the path
     * @return the same path but always ending with a trailing slash
     */
    private static String getCompletePath(String path) {
        // A null path is passed through unchanged. "/a/b" becomes "/a/b/", and "/a/b/" is kept as
        // is.
        if (path != null && !path.endsWith("/")) {
            return path + "/";
        }
        return path;
    }

    /**
     * @param filePath
     *            path of the file
     * @return mimetype based on the filename extension; null if the path has no extension or no mimetype is known
     *         for it.
     */
    public static String getMimeTypeFromFilePath(String filePath) {
        String mimeType = null;
        int index = filePath != null ? filePath.lastIndexOf(".") : -1;
        if (index != -1) {
            // The extension is lowercased so "PDF" and "pdf" map alike. A trailing dot gives an
            // empty extension.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    filePath.substring(index + 1).toLowerCase(Locale.US));
        }
        return mimeType;
    }

    /**
     * Formats file size data so it is more readable. The formatting is done as follows:
     * <ul>
     * <li>less than 1000 bytes then display bytes</li>
     * <li>less than 1 MB then display KB (rounded to the 2nd decimal point)</li>
     * <li>larger than 1 MB then display MB (rounded to the 2nd decimal point)</li>
     * </ul>
     *
     * @param fileSize
     *            size of the file in bytes
     * @return formatted file size
     */
    public static String getFormattedFileSize(long fileSize) {
        if (fileSize < 1000) {
            return fileSize + " Bytes";
        } else if (fileSize < 1000000) {
            // Decimal units are used, so 1 KB is 1000 bytes. Adding 0.5 before the cast rounds
            // half up to two decimals: 1536 gives 153.6 + 0.5 = 154.1, cast to 154, shown as "1.54
            // KB". Double formatting drops trailing zeros, so 2500000 shows "2.5 MB".
            return ((long) ((fileSize / 1000.0) * 100 + 0.5)) / 100.0 + " KB";
        }

        return ((long) ((fileSize / 1000000.0) * 100 + 0.5)) / 100.0 + " MB";
    }

    /**
     * Retrieves a list of folders located on external storage.
     *
     * @return the file list
     */
    public static File[] getExternalStorageMountPoints() throws IOException {
        // The whole mount table is read before parsing. The stream is closed in finally, and an
        // IOException from opening or reading reaches the caller.
        FileInputStream fis = null;
        byte[] bytes;
        try {
            fis = new FileInputStream(new File("/proc/mounts"));
            bytes = IOUtils.streamToBytes(fis);
        } finally {
            if (fis != null) {
                fis.close();
            }
        }

        String theOutput = new String(bytes);

        // this list of paths removes any duplicates
        List<String> extStoragePath = new ArrayList<String>();

        StringTokenizer st1 = new StringTokenizer(theOutput, "\n");
        while (st1.hasMoreTokens()) {
            String line = st1.nextToken();
            Logger.t(LOG_TAG, "looking for mount points, found a line: " + line);
            StringTokenizer st2 = new StringTokenizer(line);
            // Only the first token of a line that starts with /mnt, /sd or /storage (in any case)
            // is taken, then the line is left, so each line adds at most one path. A path already
            // in the list, as written or in lowercase, is skipped.
            while (st2.hasMoreTokens()) {
                String path = st2.nextToken();
                Logger.t(LOG_TAG, "looking for mount points, found a token in line: " + path);
                if (((path.toLowerCase(Locale.US).startsWith("/mnt")) || (path.toLowerCase(Locale.US).startsWith("/sd")) 
                        || (path.toLowerCase(Locale.US).startsWith("/storage"))) && !extStoragePath.contains(path)
                        && !extStoragePath.contains(path.toLowerCase(Locale.US))) {
                    extStoragePath.add(path);
                    Logger.t(LOG_TAG, "external mount path added: " + path);
                    break;
                }
            }
        }

        // insert the original/standard external storage (if not already there)
        File externalStorage = Environment.getExternalStorageDirectory();
        if (!extStoragePath.contains(externalStorage.toString())
                && !extStoragePath.contains(externalStorage.toString().toLowerCase(Locale.US))) {
            extStoragePath.add(0, externalStorage.toString());
        }

        // insert also the external storage's public Download folder (if not already in the list)
        File secondaryExternalPublicStorage = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!extStoragePath.contains(secondaryExternalPublicStorage.toString())
                && !extStoragePath.contains(secondaryExternalPublicStorage.toString().toLowerCase(Locale.US))) {
            // Both insertions go to index 0, so the Download folder ends up first, then the
            // standard external storage, then the paths found in the mount table.
            extStoragePath.add(0, secondaryExternalPublicStorage.toString());
        }

        // convert the list paths to files
        File[] files = new File[extStoragePath.size()];
        for (int i = 0; i < extStoragePath.size(); i++) {
            files[i] = new File(extStoragePath.get(i));
        }
        return files;
    }

    /**
     * Retrieves a list of files with the given file extension, searching directly in the given folders.
     *
     * @param folders
     *            the list of folders to search in
     * @param fileExtension
     *            to search for
     * @return the file list
     */
    public static File[] findFilesOnExternalStorage(File[] folders, final String fileExtension) {
        // Searches only the direct children of each folder, not subfolders. The name is lowercased
        // before the suffix test, so fileExtension must be lowercase to match anything.
        int totalNumberOfFiles = 0;

        ArrayList<File[]> filesList = new ArrayList<File[]>();

        for (File folder : folders) {
            File[] files;
            try {
                Logger.d(LOG_TAG, "looking for " + fileExtension + " files" + " on mount point: " + folder.toString());
                files = folder.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.getName().toLowerCase(Locale.US).endsWith(fileExtension);
                    }
                });
                // listFiles returns null for a path that is not a readable directory. Such
                // folders, and those that throw, are skipped and the search goes on.
                if (files != null) {
                    filesList.add(files);
                    totalNumberOfFiles += files.length;
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, "error mounting " + folder.toString() + " while looking for " + fileExtension + " files", e);
            }
        }

        // The first pass counts, and the second copies into an array of exact size that keeps the
        // folder order.
        File[] totalFiles = new File[totalNumberOfFiles];
        int fileCounter = 0;

        for (int j = 0; j < filesList.size(); j++) {

            File[] oneFilesList = filesList.get(j);
            System.arraycopy(oneFilesList, 0, totalFiles, fileCounter, oneFilesList.length);
            fileCounter += oneFilesList.length;
        }

        return totalFiles;
    }
}
