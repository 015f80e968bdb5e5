/*
 * Callback that adds request properties to an HttpURLConnection before use.
 */
package com.dalverix.android.sap.comm.ws.transport;

import java.net.HttpURLConnection;

public interface TransportPropertyHandler {

    void addRequestProperties(HttpURLConnection connection);

}
