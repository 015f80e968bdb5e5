/*
 * Carries license results from the checking thread to the thread whose Looper this Handler is
 * bound to. The package-private send methods wrap each outcome in a Message, and handleMessage
 * unpacks it into one of the abstract callbacks that subclasses implement. Expiry times travel as
 * Date objects in msg.obj, and status or failure codes travel in msg.arg1.
 */
package com.dalverix.android.sap.license;

import android.os.Handler;
import android.os.Message;

import com.dalverix.android.sap.logging.Logger;

import java.util.Date;

public abstract class LicenseCheckHandler extends Handler {

    private static final String TAG = "LicenseCheckHandler";

    /**
     * Reason codes passed to licenseCheckFailed; LicenseCheck reports -1.
     */
    public static final int FAILED_REASON_EXCEPTION = -1;
    public static final int FAILED_REASON_PROXY_AUTH_MISSING = -2;

    /**
     * The message "what" codes are internal; they are separate from the public LICENSE_* codes,
     * which go in arg1 of the proxy-auth message.
     */
    private static final int MESSAGE_TYPE_LICENSE_VALID = 0;
    private static final int MESSAGE_TYPE_LICENSE_VALID_UNTIL = 1;
    private static final int MESSAGE_TYPE_LICENSE_INVALID = 2;
    private static final int MESSAGE_TYPE_LICENSE_FAILED = 3;
    private static final int MESSAGE_TYPE_LICENSE_PROXY_AUTH_NEEDED = 4;

    public static final int LICENSE_VALID = 0;
    public static final int LICENSE_VALID_UNTIL = 1;
    public static final int LICENSE_INVALID = 2;
    public static final int LICENSE_FAILED = 3;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
        case MESSAGE_TYPE_LICENSE_VALID:
            licenseCheckValid();
            break;
        case MESSAGE_TYPE_LICENSE_VALID_UNTIL:
            // The cast relies on sendLicenseCheckValid(long) having stored a Date in obj.
            Date retVal = (Date) msg.obj;
            licenseCheckValid(retVal);
            break;
        case MESSAGE_TYPE_LICENSE_INVALID:
            licenseCheckInvalid();
            break;
        case MESSAGE_TYPE_LICENSE_FAILED:
            licenseCheckFailed(msg.arg1);
            break;
        case MESSAGE_TYPE_LICENSE_PROXY_AUTH_NEEDED:
            // For LICENSE_VALID, LICENSE_INVALID and LICENSE_FAILED the sender passes -1, so this
            // Date is one millisecond before the epoch rather than null.
            Date licenseValidUntilDate = (Date) msg.obj;
            licenseCheckProxyAuthNeeded(msg.arg1, licenseValidUntilDate);
            break;
        default:
            Logger.w(TAG, "unknown message type in handler");
        }
    }

    void sendLicenseCheckFailed(int reason) {
        Message message = new Message();
        message.what = MESSAGE_TYPE_LICENSE_FAILED;
        message.arg1 = reason;
        sendMessage(message);
    }

    void sendLicenseCheckProxyAuthNeeded(int arg1, long licenseValidUntilDate) {
        Message message = new Message();
        message.what = MESSAGE_TYPE_LICENSE_PROXY_AUTH_NEEDED;
        message.arg1 = arg1;
        // A Date is always created here, even from -1, so the receiver never gets a null obj.
        message.obj = new Date(licenseValidUntilDate);
        sendMessage(message);
    }

    void sendLicenseCheckInvalid() {
        sendEmptyMessage(MESSAGE_TYPE_LICENSE_INVALID);
    }

    void sendLicenseCheckValid() {
        sendEmptyMessage(MESSAGE_TYPE_LICENSE_VALID);
    }

    void sendLicenseCheckValid(long licenseValidUntilDate) {
        Message message = new Message();
        message.what = MESSAGE_TYPE_LICENSE_VALID_UNTIL;
        message.obj = new Date(licenseValidUntilDate);
        sendMessage(message);
    }

    public abstract void licenseCheckValid(Date licenseValidUntilDate);

    public abstract void licenseCheckValid();

    public abstract void licenseCheckInvalid();

    public abstract void licenseCheckFailed(int reason);

    public abstract void licenseCheckProxyAuthNeeded(int arg1, Date licenseValidUntilDate);

}
