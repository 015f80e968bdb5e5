/*
 * Fetches branding XML with a conditional GET and parses it. getHeaders turns the last fetch time
 * into an If-Modified-Since header. handleConnection then reports no change on 304, asks for proxy
 * credentials on 407, or reads the body, parses it with XMLBrandingHandler given the
 * PersistenceService, and reports success. Failures reach the LoadBrandingHandler as -2 for I/O
 * errors and -3 for parsing or other errors. A redirect replaces brandingUrl for later getURL
 * calls.
 */
package com.dalverix.android.sap.comm.communications;

import android.content.Context;

import com.dalverix.android.sap.comm.CommInterceptor;
import com.dalverix.android.sap.comm.handler.LoadBrandingHandler;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.MaterialFactory;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.xml.XMLBrandingHandler;
import com.dalverix.android.sap.xml.XMLBrandingHandlerCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LoadBrandingCommunication implements Communication {

	private static final String LOG_TAG = "LoadBrandingComm";

	private String brandingUrl;
	
	private long lastBrandingUrlTime;
	
	/**
	 * HTTP date pattern; Locale.US keeps day and month names in English on any device.
	 * SimpleDateFormat is not thread-safe, so this instance's formatter should not be used from
	 * several threads.
	 */
	private SimpleDateFormat SDF = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z",
			Locale.US);

	private LoadBrandingHandler handler;
	
	private PersistenceService persistenceService;

	public LoadBrandingCommunication(String brandingUrl,
									 long lastBrandingUrlTime, PersistenceService persistenceService,
									 LoadBrandingHandler handler) {
		super();
		this.brandingUrl = brandingUrl;
		this.lastBrandingUrlTime = lastBrandingUrlTime;
		this.persistenceService = persistenceService;
		this.handler = handler;
	}

	@Override
	public String getURL(Context context) {
		return brandingUrl;
	}

	@Override
	public Hashtable<String, String> getHeaders(Context context) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// GMT is set before formatting because HTTP dates are in GMT; e.g. a lastBrandingUrlTime
		// of 0 gives Thu, 01 Jan 1970 00:00:00 GMT.
		SDF.setTimeZone(TimeZone.getTimeZone("GMT"));
		headers.put("If-Modified-Since", SDF.format(new Date(lastBrandingUrlTime)));
		// The device ID comes from a static PersistenceService method, not from the injected
		// instance.
		headers.put("DeviceID", PersistenceService.getGuid());
		
		return headers;
	}

	@Override
	public List<CommInterceptor> getInterceptors() {
		return new ArrayList<CommInterceptor>();
	}

	@Override
	public void handleConnection(HttpURLConnection connection)
			throws IOException {
		
		// getResponseCode sends the request if needed; an IOException here escapes to the caller
		// rather than reaching the catches below.
		int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
			// nothing changed

        	Logger.d(LOG_TAG, "no changes in branding");
        	
        	handler.sendLoadBrandingFinished();
			
		} else if (responseCode == 407) {
        	// Status 407 means Proxy Authentication Required; the body is not read.
        	Logger.w(LOG_TAG, "proxy authentication missing.");
        	
        	handler.sendLoadBrandingProxyAuthNeeded();
        	
        } else {
        	
			// Declared outside the try so finally can close it; stays null if getInputStream
			// throws.
			BufferedReader reader = null;
			try {
				try {
					try {
						// Both branches give UTF-8, so the body is always decoded as UTF-8.
						String charSet = "UTF-8";
						if (connection.getContentEncoding() == null
								|| connection.getContentEncoding().length() == 0) {
							charSet = "UTF-8";
						}

						// For status codes of 400 and above getInputStream throws IOException,
						// which reports failure code -2.
						reader = new BufferedReader(new InputStreamReader(connection
								.getInputStream(), charSet));

						StringBuilder sb = new StringBuilder();

						String line;
						while ((line = reader.readLine()) != null) {
							// readLine drops line endings, so each line is re-ended with \n; CRLF
							// bodies arrive as LF only.
							sb.append(line + "\n");
						}

						MaterialFactory mFactory = new MaterialFactory();
						XMLBrandingHandlerCallback callback = new XMLBrandingHandlerCallback() {

							@Override
							public void logWarn(String logMessage, Throwable t) {
								Logger.w(LOG_TAG, logMessage, t);
							}

							@Override
							public void logWarn(String logMessage) {
								Logger.w(LOG_TAG, logMessage);
							}

							@Override
							public void logInfo(String logMessage) {
								Logger.i(LOG_TAG, logMessage);
							}

							@Override
							public void logError(String logMessage, Throwable t) {
								Logger.e(LOG_TAG, logMessage, t);
							}

							@Override
							public void logError(String logMessage) {
								Logger.e(LOG_TAG, logMessage);
							}

							@Override
							public void logDebug(String logMessage) {
								Logger.d(LOG_TAG, logMessage);
							}

							@Override
							public void brandingChanged() {
								// silently change branding
							}
						};
						
						String returnValue = sb.toString();
						SAXParserFactory spf = SAXParserFactory.newInstance();
						// Factory settings apply only to parsers created afterwards, so this
						// precedes newSAXParser.
						spf.setNamespaceAware(true);
						XMLBrandingHandler xmlBrandingHandler = new XMLBrandingHandler(
								callback,
								mFactory,
								persistenceService
                        );
						
						spf.newSAXParser().parse(new InputSource(new StringReader(returnValue)), xmlBrandingHandler);

						// Reached only when reading and parsing both finished without exception.
						handler.sendLoadBrandingFinished();

					} catch (IOException e) {
						Logger.e(LOG_TAG,
								"error handling response while loading branding", e);
						handler.sendLoadBrandingFailed(-2);

					} catch (SAXException e) {
						Logger.e(LOG_TAG,
								"parsing error while loading branding", e);
						handler.sendLoadBrandingFailed(-3);

					} catch (ParserConfigurationException e) {
						Logger.e(LOG_TAG,
								"parsing error while loading branding", e);
						handler.sendLoadBrandingFailed(-3);
					}

				} catch (Exception e) {
					// Any other exception from reading or parsing, such as a runtime error, also
					// reports -3.
					Logger.e(LOG_TAG,
							"unknown parsing error while loading branding", e);
					handler.sendLoadBrandingFailed(-3);
				}
				
				
			} finally {
				if (reader != null) {
					try {
						// A close failure is only logged; the outcome was already reported.
						reader.close();
					} catch (IOException e) {
						Logger.w(LOG_TAG, "closing reader failed", e);
					}
				}
			}	
        }
	}

	@Override
	public void handleException(Exception e) {
		Logger.e(LOG_TAG, "error loading branding", e);

		// Uses the same -2 code as read failures in handleConnection.
		handler.sendLoadBrandingFailed(-2);
	}

	@Override
	public void handleRedirect(String redirectUrl, boolean secure) {
		brandingUrl = redirectUrl;
	}

	@Override
	public String getRequestMethod() {
		return METHOD_GET;
	}

	@Override
	public void writePostData(Context context, OutputStream os) throws IOException {
		// nothing, it is GET
	}

}
