/*
 * Carries the outcome of a config load to the Looper this Handler is bound to. Each send method
 * posts a message tagged with a what code, and handleMessage, run later on that Looper, dispatches
 * it to one of four abstract callbacks. The codes cover finished, failed, auth needed and proxy
 * auth needed, and a failure reason rides in arg1. The handler also holds a customer id as a plain
 * property, which is set and read directly rather than passed through the message queue.
 */
package com.dalverix.android.sap.comm.handler;

import android.os.Handler;
import android.os.Message;

import com.dalverix.android.sap.logging.Logger;

public abstract class LoadConfigHandler extends Handler {
    private static final String LOG_TAG = "LoadConfigHandler";

    /**
     * Reasons passed to sendLoadConfigFailed and returned unchanged to loadConfigFailed through
     * arg1.
     */
    public static final int FAILED_REASON_URL_EMPTY = -1;
    public static final int FAILED_REASON_FILE_RETRIEVAL_ERROR = -2;
    public static final int FAILED_REASON_PARSING_ERROR = -3;

    // message types
    private static final int MESSAGE_TYPE_FINISHED = 0;
    private static final int MESSAGE_TYPE_FAILED = 1;
    private static final int MESSAGE_TYPE_AUTH_NEEDED = 2;
    private static final int MESSAGE_TYPE_PROXY_AUTH_NEEDED = 3;

    /**
     * Held on the handler itself; no message carries it, so it is read by whoever holds this
     * handler.
     */
    private String customerIdFromConfig;

    public String getCustomerIdFromConfig() {
        return customerIdFromConfig;
    }

    public void setCustomerIdFromConfig(String customerIdFromConfig) {
        this.customerIdFromConfig = customerIdFromConfig;
    }

    // send messages
    public void sendLoadConfigFinished() {
        sendEmptyMessage(MESSAGE_TYPE_FINISHED);
    }

    public void sendLoadConfigFailed(int failedReason) {
        Message msg = new Message();
        msg.what = MESSAGE_TYPE_FAILED;
        // The reason goes in arg1, so a failure needs no object payload.
        msg.arg1 = failedReason;
        sendMessage(msg);
    }

    public void sendLoadConfigAuthNeeded() {
        sendEmptyMessage(MESSAGE_TYPE_AUTH_NEEDED);
    }

    public void sendLoadConfigProxyAuthNeeded() {
        sendEmptyMessage(MESSAGE_TYPE_PROXY_AUTH_NEEDED);
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_TYPE_FINISHED:
                loadConfigFinished();
                break;
            case MESSAGE_TYPE_FAILED:
                int failedReason = msg.arg1;
                loadConfigFailed(failedReason);
                break;
            case MESSAGE_TYPE_AUTH_NEEDED:
                loadConfigAuthNeeded();
                break;
            case MESSAGE_TYPE_PROXY_AUTH_NEEDED:
                loadConfigProxyAuthNeeded();
                break;
            // An unrecognised code only logs a warning, and no callback runs.
            default:
                Logger.w(LOG_TAG, "unknown message type in handler");

        }

    }

    public abstract void loadConfigFinished();

    public abstract void loadConfigFailed(int failedReason);

    public abstract void loadConfigAuthNeeded();

    public abstract void loadConfigProxyAuthNeeded();
}
