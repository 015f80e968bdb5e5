/*
 * Logs in to an SSO portal by posting form-encoded credentials from an SSOLoginConfiguration. The
 * login counts as successful only if the configured SSO cookie comes back. Two interceptors run on
 * the connection: the passed-in CookieInterceptor and an SSOCookieInterceptor built here, which
 * records whether the named cookie was seen. handleRedirect can switch the request from POST to
 * GET, which changes getRequestMethod and drops the Content-Type header. Each outcome goes to the
 * SSOLoginCommunicationCallback as succeeded, invalid credentials, or failed with a message.
 */
package com.dalverix.android.sap.comm.communications;

import android.content.Context;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.comm.CommInterceptor;
import com.dalverix.android.sap.comm.cookie.CookieInterceptor;
import com.dalverix.android.sap.comm.cookie.SSOCookieInterceptor;
import com.dalverix.android.sap.comm.handler.SSOLoginCommunicationCallback;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.IOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class SSOLoginCommunication implements Communication {
	private static final String LOG_TAG = "SSOLoginCommunication";
	private SSOLoginConfiguration ssoLoginConfig;
	/**
	 * Set by handleRedirect; false until a redirect asks for GET.
	 */
	private boolean changeRequestToGETAfterRedirect;

	private SSOLoginCommunicationCallback callback;
	private String ssoPortalUrl;
	private String ssoUser;
	private String ssoPassword;
	private CookieInterceptor cookieInterceptor;
	private SSOCookieInterceptor ssoCookieInterceptor;

	/**
	 * Used to resolve the error message strings passed to the failure callback.
	 */
	private Context context;

	public SSOLoginCommunication(SSOLoginConfiguration ssoLoginConfig, String ssoUser, String ssoPassword, SSOLoginCommunicationCallback callback, CookieInterceptor cookieInterceptor,
			PersistenceService persistenceService, Context context) {

		this.ssoLoginConfig = ssoLoginConfig;
		this.ssoPortalUrl = ssoLoginConfig.getLoginURL();
		this.changeRequestToGETAfterRedirect = false;
		this.ssoUser = ssoUser;
		this.ssoPassword = ssoPassword;
		this.callback = callback;
		this.cookieInterceptor = cookieInterceptor;

		this.context = context;

		// A new interceptor is made for each communication, named after the login config and
		// watching for its cookie name.
		ssoCookieInterceptor = new SSOCookieInterceptor(ssoLoginConfig.getName(), ssoLoginConfig.getCookieName(), persistenceService);
	}

	@Override
	public String getURL(Context context) {
		return ssoPortalUrl;
	}

	@Override
	public String getRequestMethod() {
		if (this.changeRequestToGETAfterRedirect)
			return "GET";
		else
			return "POST";
	}

	@Override
	public Hashtable<String, String> getHeaders(Context context) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// User-Agent is sent only when the config defines one.
		if (ssoLoginConfig.getUserAgent() != null)
			headers.put("User-Agent", ssoLoginConfig.getUserAgent());

		// The form Content-Type is sent only while the request is still a POST.
		if (!this.changeRequestToGETAfterRedirect)
			headers.put("Content-Type", "application/x-www-form-urlencoded");

		return headers;
	}

	@Override
	public List<CommInterceptor> getInterceptors() {
		List<CommInterceptor> interceptors = new ArrayList<CommInterceptor>();
		// The passed-in cookie interceptor is listed before the SSO one.
		interceptors.add(cookieInterceptor);
		interceptors.add(ssoCookieInterceptor);
		return interceptors;
	}

	@Override
	public void writePostData(Context context, OutputStream out) throws IOException {
		byte[] postData = null;
		try {
			StringBuilder sb = new StringBuilder();

			// add user and password unless the login config uses no credentials
			if (!"none".equals(ssoLoginConfig.getCredentialType())) {
				sb.append(ssoLoginConfig.getPostParamUser());
				sb.append("=");
				sb.append(URLEncoder.encode(ssoUser, "UTF-8"));

				// add password
				sb.append("&");
				sb.append(ssoLoginConfig.getPostParamPassword());
				sb.append("=");
				sb.append(URLEncoder.encode(ssoPassword, "UTF-8"));
			}
			// add additional parameters
			Hashtable<String, String> params = ssoLoginConfig.getAdditionalPostParams();
			Enumeration<String> keys = params.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(key);
				sb.append("=");
				sb.append(URLEncoder.encode(params.get(key), "UTF-8"));
			}
			postData = sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.e(LOG_TAG, "creating POST data for SSO portal login failed", e);
		}
		out.write(postData);
		out.flush();
	}

	@Override
	public void handleConnection(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		// Any non-200 status fails. 401 is reported as invalid credentials; every other status
		// becomes a failure message ending with the status code.
		if (code != HttpURLConnection.HTTP_OK) {
			if (code != HttpURLConnection.HTTP_UNAUTHORIZED) {
				Logger.e(LOG_TAG, "SSO login failed. HTTP response: " + code);
				// The error body is read only for the debug log, so any failure there is logged
				// and the callback still fires.
				try {
					byte[] response = IOUtils.streamToBytes(connection.getInputStream());
					Logger.d(LOG_TAG, "server response for failed SSO login: " + new String(response, "UTF-8"));
				} catch (Exception e) {
					Logger.e(LOG_TAG, "error reading server response after response code " + code, e);
				}
				callback.ssoLoginFailed(context.getString(R.string.sso_error_with_http_response) + " " + code);
			} else {
				Logger.w(LOG_TAG, "SSO login failed. HTTP response: " + HttpURLConnection.HTTP_UNAUTHORIZED + ". User credentials invalid.");
				try {
					byte[] response = IOUtils.streamToBytes(connection.getInputStream());
					Logger.d(LOG_TAG, "server response for failed " + HttpURLConnection.HTTP_UNAUTHORIZED + " SSO login: " + new String(response, "UTF-8"));
				} catch (Exception e) {
					Logger.e(LOG_TAG, "error reading server response after response code " + HttpURLConnection.HTTP_UNAUTHORIZED, e);
				}
				callback.ssoLoginInvalidAuth();
			}
		} else {
			try {
				// The body is drained only for logging; the cookie check below does not depend on
				// it being readable.
				byte[] response = IOUtils.streamToBytes(connection.getInputStream());
				Logger.d(LOG_TAG, "login server response: " + new String(response, "UTF-8"));
			} catch (IOException e) {
				Logger.e(LOG_TAG, "error reading http response for SSO Cookie", e);
			}
			// A 200 alone is not success. The SSO cookie must have been seen by its interceptor;
			// otherwise the login counts as invalid credentials.
			if (ssoCookieInterceptor.isSSOCookieFound()) {
				Logger.d(LOG_TAG, "successfully received SSO cookie");
				callback.ssoLoginSucceeded();
			} else {
				Logger.e(LOG_TAG, "SSO login failed, cookie " + ssoLoginConfig.getCookieName() + " not found in server response.");
				callback.ssoLoginInvalidAuth();
			}
		}
	}

	@Override
	public void handleRedirect(String url, boolean changeRequestToGETAfterRedirect) {
		// The next request goes to the redirect target, and the flag decides whether it is re-sent
		// as GET without the form Content-Type.
		ssoPortalUrl = url;
		this.changeRequestToGETAfterRedirect = changeRequestToGETAfterRedirect;
	}

	@Override
	public void handleException(Exception e) {
		// Unexpected errors produce a generic failure message rather than the invalid-credentials
		// callback.
		Logger.e(LOG_TAG, "SSO login failed. Unexpected error.", e);
		callback.ssoLoginFailed(context.getString(R.string.sso_error_unexpected_error));
	}

}
