package com.dalverix.android.sap.util;

import android.os.Build;

import java.util.TimeZone;

/**
 * Time zone names as other systems expect them.
 */
public final class TimeZoneUtils {

    private TimeZoneUtils() {
    }

    /**
     * The Windows name of the device's time zone, e.g. "W. Europe Standard Time" for Europe/Berlin, as mapped
     * by the platform's ICU data. Empty when there is no mapping or the platform (before Android 7) has none.
     */
    public static String getMicrosoftTimezone() {
        String windowsId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            windowsId = android.icu.util.TimeZone.getWindowsID(TimeZone.getDefault().getID());
        }
        return windowsId != null ? windowsId : "";
    }
}
