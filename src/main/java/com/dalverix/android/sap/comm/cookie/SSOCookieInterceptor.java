/*
 * Watches responses for a Set-Cookie header carrying a configured single-sign-on cookie. When it
 * is found, its value is stored under the configured system name through the persistence service
 * and the options are saved. Only responseReceived does any work; request setup is left untouched.
 * The ssoCookieFound flag turns true on the first match and is never reset by this class.
 */
package com.dalverix.android.sap.comm.cookie;

import com.dalverix.android.sap.comm.CommInterceptor;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;

import java.net.HttpURLConnection;
import java.util.StringTokenizer;

public class SSOCookieInterceptor implements CommInterceptor {

	private static final String LOG_TAG = "SSOCookieInterceptor";
	
	private static final String SET_COOKIE = "Set-Cookie";
	
	private String ssoSystemName;
	private String ssoCookieName;
	private PersistenceService persistenceService;
	private boolean ssoCookieFound;
	
	public SSOCookieInterceptor(String ssoSystemName, String ssoCookieName, PersistenceService persistenceService) {
		this.ssoSystemName = ssoSystemName;
		this.ssoCookieName = ssoCookieName;
		this.persistenceService = persistenceService;
		ssoCookieFound = false;
	}
	
	@Override
	public void connectionReadyForSetup(HttpURLConnection connection) {
		// not used
	}

	@Override
	public void responseReceived(HttpURLConnection connection) {
		String ssoCookieValue = null;
		int index = 0;
		
		boolean headerName = true;
		
		// stops at the first SSO cookie found
		while (headerName && ssoCookieValue == null) {
			String headerKey = connection.getHeaderFieldKey(index);
			// Index 0 can have a null key for the status line, so a null key ends the scan only
			// after the first position.
			if (headerKey == null && index > 0) {
				headerName = false;
				continue;
			}
			if ((headerKey != null) && (SET_COOKIE.equalsIgnoreCase(headerKey))) {
            	String fullCookieString = connection.getHeaderField(index);
					
				// One header may hold several cookies separated by commas. Each piece is cut at
				// its first ';' and split at '='; for example, "MYSSO=abc; path=/" gives the name
				// MYSSO and the value abc. A piece with '=' at position 0 has no name and is
				// skipped.
				StringTokenizer commaTokenizer = new StringTokenizer(fullCookieString, ",");
				while (ssoCookieValue == null && commaTokenizer.hasMoreTokens()) {
					String s = commaTokenizer.nextToken();
					if ( s.indexOf(";") > 0 ) {
						s = s.substring(0, s.indexOf(";"));
					} 
					if ( s.indexOf("=") > 0 ) {
						String cookieName = s.substring(0, s.indexOf("=")).trim();
						if ( cookieName.equalsIgnoreCase(ssoCookieName) ) {
							ssoCookieValue = s.substring(s.indexOf("=") + 1).trim();
							ssoCookieFound = true;
						}
					}
				}
			}
			index++;
		}
		
		// A response without the cookie leaves any previously stored value unchanged.
		if (ssoCookieValue != null) {
			persistenceService.setSSOLoginCookie(ssoSystemName, ssoCookieValue);
			persistenceService.saveOptions();
			Logger.d(LOG_TAG, "successfully stored SSO cookie");
		}
	}

	public boolean isSSOCookieFound() {
		return ssoCookieFound;
	}
	
}
