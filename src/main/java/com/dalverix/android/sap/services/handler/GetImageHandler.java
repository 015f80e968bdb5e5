/*
 * Hands image data from any thread over to the thread this handler's looper runs on.
 * sendImageReceived wraps the URL and bytes in a Data holder under one message code. handleMessage
 * later unpacks it there and calls the subclass's imageReceived. Any other message code is only
 * logged.
 */
package com.dalverix.android.sap.services.handler;

import android.os.Handler;
import android.os.Message;

import com.dalverix.android.sap.logging.Logger;

/**
 * Handler that passes received image data on to {@link #imageReceived(String, byte[])}
 * on the thread of this handler.
 */
public abstract class GetImageHandler extends Handler {
	private static final String LOG_TAG = "GetImageHandler";

	private static final int TYPE_IMAGE_RECEIVED = 1;

	public abstract void imageReceived(final String url, final byte[] imageData);

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case TYPE_IMAGE_RECEIVED: {
			// sendImageReceived posts this code with a Data object, which is what lets the cast
			// hold.
			Data data = (Data) msg.obj;
			imageReceived(data.url, data.image);
			break;
		}
		default: {
			Logger.w(LOG_TAG, "unknown message type in handler");
		}
		}
	}

	public void sendImageReceived(final String url, final byte[] imageData) {
		Message msg = new Message();
		msg.what = TYPE_IMAGE_RECEIVED;
		msg.obj = new Data(url, imageData);
		sendMessage(msg);
	}

	private class Data {
		private String url;
		private byte[] image;

		private Data(String url, byte[] image) {
			this.url = url;
			this.image = image;
		}

	}
}
