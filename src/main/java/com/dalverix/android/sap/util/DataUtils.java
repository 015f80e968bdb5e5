package com.dalverix.android.sap.util;

import java.util.regex.Pattern;

/**
 * Helpers for config URLs and for data written to the trace log.
 */
public final class DataUtils {

    private static final String TINY_URL_PREFIX = "https://tinyurl.com/";

    /**
     * A TinyURL id is the alias part of a tinyurl.com address: letters, digits, '-' and '_' only, so a full
     * URL never matches.
     */
    private static final Pattern TINY_URL_ID = Pattern.compile("[A-Za-z0-9_-]+");

    /**
     * Runs of at least 200 Base64 characters, as file, photo and signature content is sent.
     */
    private static final Pattern BASE64_DATA = Pattern.compile("[A-Za-z0-9+/]{200,}={0,2}");

    private DataUtils() {
    }

    public static boolean isTinyURLId(String value) {
        return value != null && TINY_URL_ID.matcher(value.trim()).matches();
    }

    /**
     * Expands a TinyURL id into the URL that redirects to the config, e.g. "abc12" to
     * "https://tinyurl.com/abc12".
     */
    public static String buildTinyURL(String tinyURLId) {
        return TINY_URL_PREFIX + tinyURLId.trim();
    }

    /**
     * Replaces Base64 content in an XML dump by a short note, so the log keeps the
     * structure but not the data. Null stays null.
     */
    public static String filterBase64Data(String data) {
        if (data == null) {
            return null;
        }
        return BASE64_DATA.matcher(data).replaceAll("[base64 data removed]");
    }
}
