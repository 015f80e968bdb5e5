/*
 * Posts the outcome of a trial request to the Looper this Handler is bound to, and handleMessage
 * dispatches it to one of three abstract callbacks. Unlike the branding and config handlers, a
 * failure here carries no reason code.
 */
package com.dalverix.android.sap.comm.handler;

import android.os.Handler;
import android.os.Message;

import com.dalverix.android.sap.logging.Logger;

public abstract class TrialRequestHandler extends Handler {
    private static final String LOG_TAG = "TrialRequestHandler";

    // message types
    private static final int MESSAGE_TYPE_FINISHED = 0;
    private static final int MESSAGE_TYPE_FAILED = 1;
    /**
     * Code 2 is not used here; 3 matches the proxy-auth code of the other handlers.
     */
    private static final int MESSAGE_TYPE_PROXY_AUTH_NEEDED = 3;

    // send messages
    public void sendTrialRequestFinished() {
        sendEmptyMessage(MESSAGE_TYPE_FINISHED);
    }

    public void sendTrialRequestFailed() {
        // The message is empty, so trialRequestFailed receives no detail.
        sendEmptyMessage(MESSAGE_TYPE_FAILED);
    }

    public void sendTrialRequestProxyAuthNeeded() {
        sendEmptyMessage(MESSAGE_TYPE_PROXY_AUTH_NEEDED);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_TYPE_FINISHED:
                trialRequestFinished();
                break;
            case MESSAGE_TYPE_FAILED:
                trialRequestFailed();
                break;
            case MESSAGE_TYPE_PROXY_AUTH_NEEDED:
                trialRequestProxyAuthNeeded();
                break;
            // Unknown codes only log a warning.
            default:
                Logger.w(LOG_TAG, "unknown message type in handler");
        }

    }

    public abstract void trialRequestFinished();

    public abstract void trialRequestFailed();

    public abstract void trialRequestProxyAuthNeeded();
}
