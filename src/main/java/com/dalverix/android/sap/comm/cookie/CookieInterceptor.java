package com.dalverix.android.sap.comm.cookie;

import com.dalverix.android.sap.comm.CommInterceptor;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Adds stored cookies as a Cookie header before each request and takes Set-Cookie headers from
 * each response. Session cookies live in memory only; persistent ones are written back through the
 * PersistenceService after each change.
 */
public class CookieInterceptor implements CommInterceptor {

	private static final String SET_COOKIE = "Set-Cookie";

	// Cookie attributes
	private static final String COOKIE_ATTRIBUTE_DOMAIN = "domain";
	private static final String COOKIE_ATTRIBUTE_PATH = "path";
	private static final String COOKIE_ATTRIBUTE_SECURE = "secure";
	private static final String COOKIE_ATTRIBUTE_EXPIRES = "expires";
	private static final String COOKIE_ATTRIBUTE_MAX_AGE = "max-age";

	private static final String LOG_TAG = "CookieManager";

	/*
	 * service, which is used to persist the cookies in between restarts
	 */
	private PersistenceService persistenceService;

	/*
	 * storage of the cookies for the session 
	 */
	private List<Cookie> storedSessionCookies;
	
	private List<Cookie> storedPersistentCookies;

	public CookieInterceptor(PersistenceService service) {
		this.persistenceService = service;
		this.storedSessionCookies = new ArrayList<Cookie>();
		this.storedPersistentCookies = service.getCookies();
	}

	/**
	 * Determines, whether the domain, which is to be connected to, is valid or not.
	 * 
	 * @param receivedHost Address of the host
	 * @param authorizedDomain Address of the subdomain
	 * @return Validation result, true if the domain is correct, otherwise false
	 */
	private static boolean domainMatch(String receivedHost, String authorizedDomain) {
		// A leading dot covers subdomains and the bare domain: ".example.com" matches
		// "a.example.com" and "example.com"; without a dot only the exact host matches, ignoring
		// case.
		if ( authorizedDomain.startsWith(".")) {
			return (receivedHost.toLowerCase()).endsWith(authorizedDomain.toLowerCase()) || receivedHost.toLowerCase().equalsIgnoreCase(authorizedDomain.substring(1).toLowerCase());
		} else {
			return receivedHost.equalsIgnoreCase(authorizedDomain);
		}
	}

	/**
	 * Determines, whether the path, which is to be connected to, is valid or not.
	 * 
	 * @param receivedPath Address of the path
	 * @param authorizedPath Address of the sub-path
	 * @return Validation result, true if the path is correct, otherwise false
	 */
	private static boolean matchPath(String receivedPath, String authorizedPath) {
		// Plain case-insensitive prefix: "/sap" also matches "/sapx".
		return receivedPath.toLowerCase().startsWith(authorizedPath.toLowerCase());
	}

	/**
	 * Determines, whether a Domain attribute sent by a host covers that host.
	 * 
	 * @param host Address of the host which sent the cookie
	 * @param domainAttribute Value of the Domain attribute
	 * @return true if the host equals the domain or is a subdomain of it, otherwise false
	 */
	private static boolean domainAttributeMatchesHost(String host, String domainAttribute) {
		// Requires a dot boundary: host "a.example.com" matches "example.com" and ".example.com",
		// "badexample.com" does not. A null host or empty domain never matches.
		String domain = domainAttribute.startsWith(".") ? domainAttribute.substring(1) : domainAttribute;
		if (host == null || domain.length() == 0) {
			return false;
		}
		String h = host.toLowerCase();
		String d = domain.toLowerCase();
		return h.equals(d) || h.endsWith("." + d);
	}

	/**
	 * Splits the cookies, which were transfered from the webserver, into single cookie strings. <br>
	 * <br>
	 * Format to be analyzed: <br>
	 * name1=value1; domain=mydomain1,name2=value2; name3=value3; domain=mydomain2; path=/myapp
	 * 
	 * @param ksoapCookieString Transfered String, containing the cookies
	 * @return Separated cookie strings
	 */
	private static List<String> separateCookieStrings(String ksoapCookieString) {
		// Header values arrive joined by commas, but Expires dates also contain one. A piece whose
		// text before the first ';' has no '=' is glued onto the previous cookie without its
		// comma, e.g. "a=1; expires=Day" + " DD Mon YYYY ..." gives "a=1; expires=Day DD Mon YYYY
		// ...". The first piece is always taken as is.
		List<String> cookieStrings = new ArrayList<String>();
		StringTokenizer commaTokenizer = new StringTokenizer(ksoapCookieString, ",");
		while (commaTokenizer.hasMoreTokens()) {
			String s = commaTokenizer.nextToken();
			if (cookieStrings.size() == 0) {
				cookieStrings.add(s);
			} else {
				int indexOfSemiColon = s.indexOf(";");
				String first;
				if (indexOfSemiColon != -1) {
					first = s.substring(0, indexOfSemiColon);
				} else {
					first = s;
				}
				if (first.contains("=")) {
					cookieStrings.add(s);
				} else {
					cookieStrings.set(cookieStrings.size() - 1, cookieStrings.get(cookieStrings.size() - 1) + s);
				}
			}
		}
		return cookieStrings;
	}

	/**
	 * Sets the service, which is used to persist the cookies.
	 */
	public void setPersistenceService(PersistenceService persistenceService) {
		this.persistenceService = persistenceService;
	}

	@Override
	public synchronized void connectionReadyForSetup(HttpURLConnection connection) {

		String toStringResultURL = connection.getURL().toString();
		String resultDomainCookie = connection.getURL().getHost();

		String resultPathCookie = connection.getURL().getPath();
		if (!resultPathCookie.startsWith("/")) {
			resultPathCookie = "/" + resultPathCookie;
		}

		StringBuffer cookieField = null;
		// Session cookies are matched on domain and path, with no expiry check. Secure cookies are
		// sent only over https.
		for (int i=0; i < storedSessionCookies.size(); i++) {
			Cookie currentCookie = storedSessionCookies.get(i);
			if (currentCookie.isSecure() && !toStringResultURL.toLowerCase().startsWith("https")) {
				continue;
			}
			String currentCookieDomain = currentCookie.getDomain();
			String currentCookiePath = currentCookie.getPath();

			if (domainMatch(resultDomainCookie, currentCookieDomain) && matchPath(resultPathCookie, currentCookiePath)) {
				if ( cookieField == null ) {
					cookieField = new StringBuffer();
				} else {
					cookieField.append(";");
				}
				cookieField.append(currentCookie.getName()).append("=").append(currentCookie.getValue());    	            	                
   			}	   					
		}
		
		
		// Expired or undated persistent cookies are dropped in place (i-- keeps the index on the
		// next element), and the list is persisted on every request. Secure cookies are sent only
		// over https.
		long currDate = System.currentTimeMillis();
		for (int i=0; i < storedPersistentCookies.size(); i++) {
			Cookie currentCookie = storedPersistentCookies.get(i);
			if (currentCookie.getExpires() == null || currentCookie.getExpires().getTime() < currDate) {
				storedPersistentCookies.remove(i);
				i--;
				continue;
			}
			if (currentCookie.isSecure() && !toStringResultURL.toLowerCase().startsWith("https")) {
				continue;
			}
			
			String currentCookieDomain = currentCookie.getDomain();
			String currentCookiePath = currentCookie.getPath();

			if (domainMatch(resultDomainCookie, currentCookieDomain) && matchPath(resultPathCookie, currentCookiePath)) {
				if ( cookieField == null ) {
					cookieField = new StringBuffer();
				} else {
					cookieField.append(";");
				}
				cookieField.append(currentCookie.getName()).append("=").append(currentCookie.getValue());    	            	                
   			}	   					
		}
		
		persistenceService.setCookies(storedPersistentCookies);
		
		if ( cookieField != null ) {
			connection.setRequestProperty("Cookie", cookieField.toString());
		}
	}

	@Override
	public synchronized void responseReceived(HttpURLConnection connection) {
		int index = 0;

		boolean headerName = true;

		while (headerName) {
			String headerKey = connection.getHeaderFieldKey(index);
			// Index 0 may carry a null key for the status line, so a null key ends the loop only
			// after index 0.
			if (headerKey == null && index > 0) {
				headerName = false;
				continue;
			}
			if ((headerKey != null) && (SET_COOKIE.equalsIgnoreCase(headerKey))) {
				String fullCookieString = connection.getHeaderField(index);
				List<String> cookieStrings = separateCookieStrings(fullCookieString);
				for ( int i=0; i < cookieStrings.size(); i++ ) {
					Cookie newCookie = parseCookie(cookieStrings.get(i), connection.getURL().getHost());
					processCookie(newCookie);	            	            		
				}
			} else if (headerKey != null) {
				connection.getHeaderField(index);
			}
			index++;
		}
	}
	/**
	 * The first name=value that is not a known attribute becomes the cookie name and value; later
	 * unknown pairs are ignored. A Domain attribute not covering the host rejects the whole cookie
	 * with null.
	 */
	private Cookie parseCookie(String cookie, String defaultDomain){
		Cookie c = new Cookie();
		long currentTime = System.currentTimeMillis();

		StringTokenizer semicolonTokenizer = new StringTokenizer(cookie, ";");
		while ( semicolonTokenizer.hasMoreTokens() ) {
			String nameValueString = semicolonTokenizer.nextToken();
			int index = nameValueString.indexOf("=");
			if ( index != -1 ) {
				String name = nameValueString.substring(0, index).trim();
				String value = nameValueString.substring(index + 1).trim();
				if (COOKIE_ATTRIBUTE_DOMAIN.equalsIgnoreCase(name)) {
					if (!domainAttributeMatchesHost(defaultDomain, value)) {
						Logger.w(LOG_TAG, "domain '" + value + "' does not match host '" + defaultDomain + "' when parsing: " + cookie);
						return null;
					}
					c.setDomain(value.startsWith(".") ? value : "." + value);
				} else if (COOKIE_ATTRIBUTE_PATH.equalsIgnoreCase(name)) {
					c.setPath(value);
				} else if (COOKIE_ATTRIBUTE_SECURE.equalsIgnoreCase(name)) {
					c.setSecure(true);
				} else if (COOKIE_ATTRIBUTE_EXPIRES.equalsIgnoreCase(name)) {
					try {
						// Puts back the comma that separateCookieStrings dropped after the
						// weekday. A failed parse is only logged, so the cookie stays without
						// expiry.
						int commaIndex = value.indexOf(" ");
						if ( commaIndex != -1 ) {
							String part1 = value.substring(0, commaIndex);
							String part2 = value.substring(commaIndex);
							
							if ( !part1.endsWith(",") ) {
								value = part1 + "," + part2;
							}
						}
						Date d = DateUtils.parseDate(value, Locale.US, "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd-MMM-yyyy HH:mm:ss zzz");
						c.setExpires(d);
					} catch ( Exception e ) {
						Logger.e(LOG_TAG, "error parsing Expires attribute from: " + cookie);
					}
				} else if (COOKIE_ATTRIBUTE_MAX_AGE.equalsIgnoreCase(name)) {
					try {
						int maxAge = Integer.parseInt(value);
						// Max-Age 0 sets the epoch, so processCookie only deletes stored copies;
						// e.g. 3600 gives now plus 3,600,000 ms. The last Expires or Max-Age in
						// the string wins.
						if ( maxAge == 0 ) {
							c.setExpires(new Date(0));
						} else {
							c.setExpires(new Date(maxAge*1000L + currentTime));
						}
					} catch ( NumberFormatException | NullPointerException e ) {
						Logger.e(LOG_TAG, "error parsing Max-Age attribute from: " + cookie);
					}
				} else {
					if ( c.getName() == null ) {
						c.setName(name);
						c.setValue(value);
					} else {
						Logger.w(LOG_TAG, "unsupported attribute '" + name + "' when parsing: " + cookie);
					}
				}
			} else {
				Logger.w(LOG_TAG, "unsupported flag '" + nameValueString + "' when parsing: " + cookie);
			}
		}
		
		if ( c.getDomain() == null ) {
			c.setDomain(defaultDomain);
		}
		if ( c.getPath() == null ) {
			c.setPath("/");
		}
		
		return c;
	}

	/**
	 * Name, domain and path together are the key, compared case-sensitively, so ".example.com" and
	 * "example.com" are separate cookies. An existing copy is removed from both lists; a future
	 * expiry stores it persistently, no expiry for the session, a past one leaves only the
	 * deletion.
	 */
	private void processCookie(Cookie c) {
		if ( c == null || c.getName() == null || c.getDomain() == null || c.getPath() == null ) {
			StringBuilder msg = new StringBuilder();
			msg.append("unable to process and store cookie, ");
			if ( c != null ) {
				msg.append(c.toString());
			} else {
				msg.append("cookie == null");
			}
			Logger.w(LOG_TAG, msg.toString());
			return;
		}
		long currDate = System.currentTimeMillis();
		for ( int i=0; i < storedPersistentCookies.size(); i++ ) {
			Cookie currCookie = storedPersistentCookies.get(i);
			if ( c.getName().equals(currCookie.getName()) &&
					c.getDomain().equals(currCookie.getDomain()) &&
					c.getPath().equals(currCookie.getPath()) ) {
				storedPersistentCookies.remove(i);
				i--;
			}
		}
		persistenceService.setCookies(storedPersistentCookies);

		for ( int i=0; i < storedSessionCookies.size(); i++ ) {
			Cookie currCookie = storedSessionCookies.get(i);
			if ( c.getName().equals(currCookie.getName()) &&
					c.getDomain().equals(currCookie.getDomain()) &&
					c.getPath().equals(currCookie.getPath()) ) {
				storedSessionCookies.remove(i);
				i--;
			}
		}
		
		if ( c.getExpires() != null ) {
			if ( c.getExpires().getTime() >= currDate )
				storePersistentCookie(c);
		} else {
			storeSessionCookie(c);
		}
	}

	/**
	 * Keeps the cookie for the next connections of the current session.
	 * 
	 * @param cookie The cookie to be saved
	 */
	private void storeSessionCookie(Cookie cookie) {
		storedSessionCookies.add(cookie);
	}

	/**
	 * Persists the cookie in between sessions.
	 * 
	 * @param cookie The cookie to be stored between sessions
	 */
	private void storePersistentCookie(Cookie cookie) {
		storedPersistentCookies.add(cookie);
		persistenceService.setCookies(storedPersistentCookies);
	}

	/**
	 * Deletes the {@link Cookie} from the current session.
	 */
	public synchronized void clearSessionCookies() {
		storedSessionCookies.clear();
	}

	/**
	 * Deletes the persisted {@link Cookie} lists of the current and the next session.
	 */
	private void clearPersistentCookies() {
		storedPersistentCookies.clear();
		persistenceService.setCookies(storedPersistentCookies);
	}

	/**
	 * Deletes the cookies from the current and the next sesssion.
	 */
	public synchronized void clearAllCookies() {
		clearSessionCookies();
		clearPersistentCookies();
	}
}
