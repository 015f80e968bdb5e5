/*
 * Downloads a configuration XML over HTTP GET and either stores its contents or extracts only its
 * customer ID, reporting the outcome through a LoadConfigHandler. getURL appends device details
 * and the known version hash as query parameters. getHeaders sends If-Modified-Since from the last
 * load time, so a 304 answer finishes without parsing. A 200 body is buffered whole, then
 * SAX-parsed into the PersistenceService, while a parser callback hands back the customer ID.
 * handleRedirect replaces configUrl, which later getURL and getHeaders calls read, so a redirect
 * changes both the target and the credential lookup.
 */
package com.dalverix.android.sap.comm.communications;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.dalverix.android.sap.comm.CommInterceptor;
import com.dalverix.android.sap.comm.HttpAuth;
import com.dalverix.android.sap.comm.handler.LoadConfigHandler;
import com.dalverix.android.sap.license.xmlhandler.XMLCheckConfigHandler;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.MaterialFactory;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.android.sap.xml.XMLConfigHandler;
import com.dalverix.android.sap.xml.XMLConfigHandlerCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Loads the config XML from the url supplied and stores it in the specified
 * storage.
 * 
 */
public class LoadConfigCommunication implements Communication {
	private LoadConfigHandler handler;
	private PersistenceService persistenceService;
	private String configUrl;
	/**
	 * Epoch milliseconds of the last load; a value of zero or less means getHeaders sends no
	 * If-Modified-Since header.
	 */
	private long lastConfigUrlTime;
	/**
	 * Hash of the config version already held; when non-null it is sent as the version query
	 * parameter, except in customer-ID-only mode.
	 */
	private String configUrlVersionHash;
	/**
	 * Filled by the parser callback during handleConnection and passed to the handler afterwards;
	 * stays null when the XML names no customer ID.
	 */
	private String customerIdFromConfigXML;
	private boolean addDeviceInformation;
	/**
	 * When true, the response is only scanned for the customer ID. Nothing is persisted and no
	 * version hash is sent.
	 */
	private boolean customerIDCheckOnly;
	private static final String LOG_TAG = "LoadConfigComm";

	public LoadConfigCommunication(String configUrl, long lastConfigUrlTime, String configUrlVersionHash, PersistenceService persistenceService, LoadConfigHandler handler, boolean addDeviceInformation, boolean customerIDCheckOnly) {
		this.configUrl = configUrl;
		this.lastConfigUrlTime = lastConfigUrlTime;
		this.configUrlVersionHash = configUrlVersionHash;
		this.persistenceService = persistenceService;
		this.handler = handler;
		this.addDeviceInformation = addDeviceInformation;
		this.customerIDCheckOnly = customerIDCheckOnly;
	}

	@Override
	public String getURL(Context context) {
		// A null URL, or a tinyurl.com short link, is returned as given with no parameters
		// appended.
		if (configUrl != null && !configUrl.contains("tinyurl.com")) {
			if (addDeviceInformation) {
				// add information about device type and system to URL
				String url = configUrl;
				// The first parameter opens the query with ? unless the URL already has one, so
				// every later parameter can start with &.
				if (url.contains("?"))
					url += "&OS=Android";
				else
					url += "?OS=Android";
				url += "&OSVersion=" + Build.VERSION.RELEASE;
				boolean isTablet = LayoutUtils.isTablet(context);
				url += "&DeviceType=" + (isTablet ? "Tablet" : "Smartphone");
				// get app version
				try {
					// A missing package only drops AppVersion; the rest of the URL is still built.
					PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					url += "&AppVersion=" + pInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					Logger.w(LOG_TAG, "unable to add app version to ConfigXML URL", e);
				}
				// add screen resolution information
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				// Screen size comes from the default display; without a WindowManager both size
				// parameters are left out and a warning is logged.
				if (wm != null) {
					Display d = wm.getDefaultDisplay();
					url += "&ScreenResolutionWidth=" + d.getWidth();
					url += "&ScreenResolutionHeight=" + d.getHeight();
				} else
					Logger.w(LOG_TAG, "unable to add screen resolution to ConfigXML URL");
				// add hash of current config version if set and we are not to
				// check the customer ID only
				if (!customerIDCheckOnly && configUrlVersionHash != null)
					url += "&version=" + configUrlVersionHash;
				return url;
			} else if (configUrlVersionHash != null && !customerIDCheckOnly) {
				if (configUrl.contains("?"))
					return configUrl + "&version=" + configUrlVersionHash;
				else
					return configUrl + "?version=" + configUrlVersionHash;
			}
		}
		return configUrl;
	}

	@Override
	public Hashtable<String, String> getHeaders(Context context) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// If-Modified-Since
		if (this.lastConfigUrlTime > 0) {
			Date lastUpdateDate = new Date(lastConfigUrlTime);
			String timeString = timeToGMTString(lastUpdateDate);
			System.out.println(timeString);
			headers.put("If-Modified-Since", timeString);
		}
		// upload the GUID of the device
		headers.put("DeviceID", PersistenceService.getGuid());

		// Basic Auth
		String username = this.persistenceService.getHttpUsername(this.configUrl);
		String password = this.persistenceService.getHttpPassword(this.configUrl);

		if (username != null && !"".equals(username) && password != null && !"".equals(password)) {
			String basicAuth = HttpAuth.generateBasicAuth(username, password);

			if (basicAuth != null) {
				headers.put("Authorization", basicAuth);
				Logger.d(LOG_TAG, "setting http basic authentication for ConfigXML: " + username + ", password length: " + password.length());
			} else
				Logger.w(LOG_TAG, "unable to set http basic authentication data");

		}

		return headers;
	}

	@Override
	public String getRequestMethod() {
		return "GET";
	}

	@Override
	public void writePostData(Context context, OutputStream out) throws IOException {
		// nothing to write, GET does not require data
	}

	@Override
	public List<CommInterceptor> getInterceptors() {
		return new ArrayList<CommInterceptor>();
	}

	@Override
	public void handleConnection(HttpURLConnection connection) throws IOException {
		int response = connection.getResponseCode();
		// 304 means the stored config is current. It reports finished without reading the body or
		// changing the stored update time.
		if (response == HttpURLConnection.HTTP_NOT_MODIFIED) {
			Logger.d(LOG_TAG, "no changes in ConfigXML");
			this.handler.sendLoadConfigFinished();
		} else if (response == HttpURLConnection.HTTP_OK) {
			BufferedReader br = null;
			// time stamp to store in configuration
			long loadConfigTime = System.currentTimeMillis();
			StringBuffer stringBuffer = new StringBuffer();
			try {
				String charset = "UTF-8";
				if (connection.getContentEncoding() == null || connection.getContentEncoding().length() == 0) {
					// default to UTF-8 when the server names no content encoding
					charset = "UTF-8";
				}
				br = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
				String line = null;
				// readLine strips line endings, so each line is re-joined with a newline. The
				// whole body is held in memory before parsing.
				while ((line = br.readLine()) != null) {
					stringBuffer.append(line).append("\n");
				}
				// Reset before parsing so that a customer ID from an earlier run is not reported
				// when this XML has none.
				customerIdFromConfigXML = null;
				MaterialFactory materialFactory = new MaterialFactory();
				// Shared by both SAX handlers: it routes parser messages to Logger at the matching
				// level and captures the customer ID. Dirty and config-changed notices are ignored
				// here.
				XMLConfigHandlerCallback xmlCallback = new XMLConfigHandlerCallback() {
					@Override
					public void setDirty() {
						// not needed
					}

					@Override
					public void logWarn(String message, Throwable t) {
						Logger.w(LOG_TAG, message, t);
					}

					@Override
					public void logWarn(String message) {
						Logger.w(LOG_TAG, message);
					}

					@Override
					public void logInfo(String message) {
						Logger.i(LOG_TAG, message);
					}

					@Override
					public void logError(String message, Throwable t) {
						Logger.e(LOG_TAG, message, t);
					}

					@Override
					public void logError(String message) {
						Logger.e(LOG_TAG, message);
					}

					@Override
					public void logDebug(String message) {
						Logger.d(LOG_TAG, message);
					}

					@Override
					public void customerIdSetInXML(String customerIdFromConfigXML) {
						LoadConfigCommunication.this.customerIdFromConfigXML = customerIdFromConfigXML;
					}

					@Override
					public void configChanged() {
						// not needed
					}
				};
				// Check-only mode parses with XMLCheckConfigHandler and persists nothing, so the
				// stored update time and options stay as they were.
				if (this.customerIDCheckOnly) {
					// parse xml and only get the customer id from the xml
					SAXParserFactory factory = newParserFactory();
					SAXParser saxParser = factory.newSAXParser();
					InputSource is = new InputSource(new StringReader(stringBuffer.toString()));
					XMLCheckConfigHandler handler = new XMLCheckConfigHandler(xmlCallback);
					saxParser.parse(is, handler);
				} else {
					// parse xml and write into the persistence service
					SAXParserFactory factory = newParserFactory();
					SAXParser saxParser = factory.newSAXParser();
					InputSource is = new InputSource(new StringReader(stringBuffer.toString()));
					XMLConfigHandler handler = new XMLConfigHandler(xmlCallback, materialFactory, persistenceService, false);
					saxParser.parse(is, handler);

					// save latest config update time in persistence service
					this.persistenceService.setConfigUpdateTime(loadConfigTime);
					// persist options
					this.persistenceService.saveOptions();
				}
				// In both modes the handler receives the customer ID, possibly null, before the
				// finished signal.
				this.handler.setCustomerIdFromConfig(this.customerIdFromConfigXML);
				// if we got here everything went fine. send
				// loadConfigFinished
				this.handler.sendLoadConfigFinished();

			} catch (IOException ex) {
				// Read failures report -2. Parser setup, parse and other errors below report -3
				// and also log the raw response at trace level.
				Logger.e(LOG_TAG, "error handling response while loading ConfigXML", ex);
				this.handler.sendLoadConfigFailed(-2);
			} catch (ParserConfigurationException ex) {
				Logger.e(LOG_TAG, "parsing error while loading ConfigXML", ex);
				Logger.t(LOG_TAG, "server response: " + stringBuffer.toString());
				this.handler.sendLoadConfigFailed(-3);
			} catch (SAXException ex) {
				Logger.e(LOG_TAG, "parsing error while loading ConfigXML", ex);
				Logger.t(LOG_TAG, "server response: " + stringBuffer.toString());
				this.handler.sendLoadConfigFailed(-3);
			} catch (Exception ex) {
				Logger.e(LOG_TAG, "unknown parsing error while loading ConfigXML", ex);
				Logger.t(LOG_TAG, "server response: " + stringBuffer.toString());
				this.handler.sendLoadConfigFailed(-3);
			} finally {
				// The reader is closed on every path through the 200 branch; a failed close is
				// only logged.
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						Logger.w(LOG_TAG, "closing reader failed", e);
					}
				}
			}
		} else if (response == HttpURLConnection.HTTP_UNAUTHORIZED) {
			// http authentication needed
			Logger.w(LOG_TAG, "http authentication missing.");
			this.handler.sendLoadConfigAuthNeeded();
		} else if (response == HttpURLConnection.HTTP_PROXY_AUTH) {
			// proxy authentication needed
			Logger.w(LOG_TAG, "proxy authentication missing.");
			this.handler.sendLoadConfigProxyAuthNeeded();
		} else {
			// Any other status, such as 404 or 500, reports -2, the same value as a read failure.
			Logger.w(LOG_TAG, "Load config failed (ResponseCode: " + response + ")");
			this.handler.sendLoadConfigFailed(-2);
		}
	}

	/**
	 * Builds a namespace-aware factory with external general and parameter entities switched off.
	 * If the parser rejects those features, it logs a warning and returns the factory anyway.
	 */
	private static SAXParserFactory newParserFactory() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// keep external entities out of the downloaded config where the parser allows it
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException | SAXException e) {
			Logger.w(LOG_TAG, "unable to disable external entities for ConfigXML parsing", e);
		}
		return factory;
	}

	@Override
	public void handleException(Exception e) {
		// Errors raised outside handleConnection, for example while connecting, also report -2.
		Logger.e(LOG_TAG, "error loading ConfigXML", e);
		this.handler.sendLoadConfigFailed(-2);
	}

	/**
	 * Formats a time as an HTTP date in GMT. The calendar is fixed to a zero-offset zone, and
	 * Locale.US keeps day and month names in English whatever the device locale.
	 */
	private String timeToGMTString(Date d) {
		// RFC 2616 date format, e.g. Sun, 04 Apr 2004 20:16:28 GMT
		SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
		df.setCalendar(Calendar.getInstance(new SimpleTimeZone(0, "GMT")));
		return df.format(d) + " GMT";
	}

	@Override
	public void handleRedirect(String redirectUrl, boolean changeRequestToGETAfterRedirect) {
		// Later getURL and getHeaders calls use the redirect target, so parameters and stored
		// credentials are taken for that URL.
		this.configUrl = redirectUrl;
	}

}
