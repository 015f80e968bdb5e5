/*
 * Sends a trial request as a form-encoded POST to a fixed server URL and reports the result
 * through a TrialRequestHandler. The constructor captures the form values and the device GUID.
 * writePostData encodes them together with the device name, and handleConnection maps the response
 * status to finished, proxy authentication needed, or failed. Redirects are ignored, so every
 * attempt targets the same URL with the same body.
 */
package com.dalverix.android.sap.comm.communications;

import android.content.Context;
import android.os.Build;

import com.dalverix.android.sap.comm.CommInterceptor;
import com.dalverix.android.sap.comm.handler.TrialRequestHandler;
import com.dalverix.android.sap.logging.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Sends a trial request to the server.
 * 
 */
public class TrialRequestCommunication implements Communication {
	private static final String LOG_TAG = "TrialRequestCommunication";
	private String fullName;
	private String customerName;
	private String customerEmail;
	private String trialDays;
	private TrialRequestHandler handler;

	/**
	 * Fixed target; handleRedirect ignores redirects, so getURL returns this on every attempt.
	 */
	private static final String TRIAL_REQUEST_URL = "http://requests.example/trialRequest.php";

	public TrialRequestCommunication(String fullName, String customerName, String customerEmail, String trialDays, TrialRequestHandler handler, String guid) {
		super();
		this.fullName = fullName;
		this.customerName = customerName;
		this.customerEmail = customerEmail;
		this.trialDays = trialDays;
		this.handler = handler;
		this.guid = guid;
	}

	@Override
	public String getURL(Context context) {
		return TRIAL_REQUEST_URL;
	}

	@Override
	public Hashtable<String, String> getHeaders(Context context) {
		return new Hashtable<String, String>();
	}

	@Override
	public String getRequestMethod() {
		return "POST";
	}

	/**
	 * Device GUID from the constructor, sent as deviceid.
	 */
	private final String guid;

	@Override
	public void writePostData(Context context, OutputStream out) throws IOException {
		// Every value is URL-encoded as UTF-8, so a space becomes + and @ becomes %40. The email
		// is sent as maildomain in that encoded form.
		String fullNameEncoded = URLEncoder.encode(this.fullName, "UTF-8");
		String customerNameEncoded = URLEncoder.encode(this.customerName, "UTF-8");
		String customerEmailEncoded = URLEncoder.encode(this.customerEmail, "UTF-8");
		String trialDaysEncoded = URLEncoder.encode(this.trialDays, "UTF-8");
		// The device type is the Build.DEVICE name with an AND_ prefix.
		String deviceTypeEncoded = URLEncoder.encode("AND_" + Build.DEVICE, "UTF-8");
		String guidEncoded = URLEncoder.encode(this.guid, "UTF-8");

		// The field order is fixed; for example, trialDays 30 is sent as nofdays=30.
		String data = "fullname=" + fullNameEncoded + "&" + "customername=" + customerNameEncoded + "&" + "maildomain=" + customerEmailEncoded + "&" + "nofdays=" + trialDaysEncoded + "&"
				+ "devicetype=" + deviceTypeEncoded + "&" + "deviceid=" + guidEncoded;

		Logger.i(LOG_TAG, "sending trial request to server");

		byte[] postData = data.getBytes("UTF-8");
		out.write(postData);
		out.flush();
	}

	@Override
	public List<CommInterceptor> getInterceptors() {
		return new ArrayList<CommInterceptor>();
	}

	@Override
	public void handleConnection(HttpURLConnection connection) throws IOException {
		int responseCode = connection.getResponseCode();
		// Only 200 counts as finished. 407 asks for proxy credentials, and any other code,
		// including 401, reports failure.
		if (responseCode == HttpURLConnection.HTTP_OK) {
			// everything fine, finish
			this.handler.sendTrialRequestFinished();
		} else if (responseCode == HttpURLConnection.HTTP_PROXY_AUTH) {
			// proxy authentication needed
			Logger.w(LOG_TAG, "proxy authentication missing.");
			this.handler.sendTrialRequestProxyAuthNeeded();
		} else {
			Logger.w(LOG_TAG, "Send trial request failed with response code: " + responseCode);
			this.handler.sendTrialRequestFailed();
		}

	}

	@Override
	public void handleException(Exception e) {
		// if anything (connection, message handling, etc goes wrong,
		// update error message)
		Logger.e(LOG_TAG, "Send trial request failed with exception", e);
		this.handler.sendTrialRequestFailed();
	}

	@Override
	public void handleRedirect(String redirectUrl, boolean changeRequestToGETAfterRedirect) {
		// nothing to do here
	}

}
