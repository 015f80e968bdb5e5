/*
 * Holds the custom URL scheme name, its path prefixes and its query parameter names, and strips
 * the scheme head and path prefixes from incoming internal URLs so callers are left with the query
 * part.
 */
package com.dalverix.android.sap.start;

public final class URLScheme {

	public static final String NAME = "mobilityforsap";
	public static final String HEAD = NAME + "://";

	public static final String START_CONFIG = "config?";
	public static final String START_DATA = "data?";
	public static final String START_ROUTE = "route?";

	public static final String PARAM_BACKEND = "backend";
	public static final String PARAM_CUSTOMERID = "customerid";
	public static final String PARAM_CONFIGXMLURL = "configxmlurl";
	public static final String PARAM_PAGEID = "pageid";
	public static final String PARAM_PAGENAME = "pagename";
	public static final String PARAM_UISTACKMODE = "uistackmode";


	/**
	 * ROUTE
	 */

	//header ROUTE
	public static final String PARAM_ADDRESS = "daddr";
	public static final String PARAM_LATITUDE = "latitude";
	public static final String PARAM_LONGITUDE = "longitude";

	private URLScheme() {
		// prevent instantiation outside of this class -> no instances required
	}

	public static String filterInternalURL(String url) {
		// mobilityForSAP://data?PageName=mfsdemo
		if (url != null) {
			if (url.toLowerCase().startsWith(URLScheme.HEAD.toLowerCase())) {
				url = url.substring(URLScheme.HEAD.length());
			}
			if (url.toLowerCase().startsWith(START_CONFIG.toLowerCase())) {
				url = url.substring(START_CONFIG.length());
			}
			if (url.toLowerCase().startsWith(START_DATA.toLowerCase())) {
				url = url.substring(START_DATA.length());
			}
			if (url.toLowerCase().startsWith(START_ROUTE.toLowerCase())) {
				url = url.substring(START_ROUTE.length());
			}
		}
		return url;
	}
}
