/*
 * Relays an initialization signal to the handler's thread: sendInitialized posts an empty message
 * with code 0, and handleMessage turns it into a call to the subclass's initialized, while other
 * codes are only logged.
 */
package com.dalverix.android.sap.services.handler;

import android.os.Handler;
import android.os.Message;

import com.dalverix.android.sap.logging.Logger;

public abstract class PersistenceServiceListenerHandler extends Handler {
	private static final String LOG_TAG = "PersistenceServiceListenerHandler";

	private static final int TYPE_INITIALIZED = 0;

	public abstract void initialized();

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case TYPE_INITIALIZED: {
			initialized();
			break;
		}
		default: {
			Logger.w(LOG_TAG, "unknown message type in handler");
		}
		}
	}

	public void sendInitialized() {
		sendEmptyMessage(TYPE_INITIALIZED);
	}
}
