/*
 * Carries the outcome of a branding load from whichever thread finishes the work to the Looper
 * this Handler is bound to. The send methods post a message whose what code names the outcome, and
 * handleMessage later runs on that Looper and maps the code back to one of three abstract
 * callbacks that a subclass implements. A failure reason travels in arg1 and is handed to the
 * failure callback unchanged.
 */
package com.dalverix.android.sap.comm.handler;

import android.os.Handler;
import android.os.Message;

import com.dalverix.android.sap.logging.Logger;

public abstract class LoadBrandingHandler extends Handler {
    private static final String LOG_TAG = "LoadBrandingHandler";

    /**
     * Failure reasons passed to sendLoadBrandingFailed; they come back unchanged in
     * loadBrandingFailed through arg1.
     */
    public static final int FAILED_REASON_URL_EMPTY = -1;
    public static final int FAILED_REASON_FILE_RETRIEVAL_ERROR = -2;
    public static final int FAILED_REASON_PARSING_ERROR = -3;

    // message types
    private static final int MESSAGE_TYPE_FINISHED = 0;
    /**
     * The codes match LoadConfigHandler, where 2 means auth needed; this class never sends 2.
     */
    private static final int MESSAGE_TYPE_FAILED = 1;
    private static final int MESSAGE_TYPE_PROXY_AUTH_NEEDED = 3;

    // send messages
    public void sendLoadBrandingFinished() {
        sendEmptyMessage(MESSAGE_TYPE_FINISHED);
    }

    public void sendLoadBrandingFailed(int failedReason) {
        Message msg = new Message();
        msg.what = MESSAGE_TYPE_FAILED;
        // arg1 holds the reason as a plain int, so the message needs no object payload.
        msg.arg1 = failedReason;
        sendMessage(msg);
    }

    public void sendLoadBrandingProxyAuthNeeded() {
        sendEmptyMessage(MESSAGE_TYPE_PROXY_AUTH_NEEDED);
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_TYPE_FINISHED:
                loadBrandingFinished();
                break;
            case MESSAGE_TYPE_FAILED:
                int failedReason = msg.arg1;
                loadBrandingFailed(failedReason);
                break;
            case MESSAGE_TYPE_PROXY_AUTH_NEEDED:
                loadBrandingProxyAuthNeeded();
                break;
            // Any other what value only logs a warning, and no callback runs.
            default:
                Logger.w(LOG_TAG, "unknown message type in handler");
        }

    }

    public abstract void loadBrandingFinished();

    public abstract void loadBrandingFailed(int failedReason);

    public abstract void loadBrandingProxyAuthNeeded();
}
