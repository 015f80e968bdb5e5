/*
 * Describes one HTTP exchange: the implementation supplies the URL, headers, request method,
 * interceptors and, for POST, the body. It then receives the connected HttpURLConnection to read
 * the response, or the exception that occurred, or a redirect target with whether it is permanent.
 */
package com.dalverix.android.sap.comm.communications;

import android.content.Context;

import com.dalverix.android.sap.comm.CommInterceptor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.List;

public interface Communication {
	String METHOD_POST = "POST";

	String METHOD_GET = "GET";

	String METHOD_PUT = "PUT";

	String METHOD_DELETE = "DELETE";

	String getURL(Context context);

	Hashtable<String, String> getHeaders(Context context);
	
	List<CommInterceptor> getInterceptors();
	
	void handleConnection(HttpURLConnection connection) throws IOException;
	
	void handleException(Exception exception);
	
	void handleRedirect(String redirectUrl, boolean permanent);

	String getRequestMethod();

	// only for POST:
	void writePostData(
			Context context,
            OutputStream os
    ) throws IOException;
}
