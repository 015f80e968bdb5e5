package com.dalverix.android.sap.util;

/**
 * Static checks on strings.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for a non-empty string of the digits 0-9 and the letters a-f in either case.
     */
    public static boolean isHexString(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'))) {
                return false;
            }
        }
        return true;
    }
}
