/*
 * Reports a Honeywell scanner device by trying to construct HoneywellIOCTL, treating any
 * Throwable, including missing-class errors, as not Honeywell.
 */
package com.dalverix.android.sap.barcode.honeywell;

import com.honeywell.ioctl.HoneywellIOCTL;

public final class ScanDeviceInfo {
    private static final String LOG_TAG = "ScanDeviceInfo";

    private ScanDeviceInfo() {
    }

    public static boolean isHoneywellDevice() {
        try {
            new HoneywellIOCTL();
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }
}
