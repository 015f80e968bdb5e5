/*
 * Hooks that see an HttpURLConnection before request setup and again after its response arrives.
 */
package com.dalverix.android.sap.comm;

import java.net.HttpURLConnection;

public interface CommInterceptor {
	public void connectionReadyForSetup(HttpURLConnection connection);
	
	public void responseReceived(HttpURLConnection connection);
}
