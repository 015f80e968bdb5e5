/*
 * Shows a web page inside the app by wiring a WebView with cookie, header, HTTP-auth, SSL and
 * client-certificate handling. newInstance stores the launch values in fields. onCreate merges
 * them with the InlineWebViewPresenter, which gets them again in onSaveInstanceState. onCreateView
 * builds the view once. After that, every navigation passes through shouldOverrideUrlLoading,
 * which either turns an app deep link into a callback or a maps intent, or calls loadUrl to attach
 * the SSO cookie and the DeviceID header. The host context must implement
 * OnFragmentInteractionListener, which receives menu, dialog, navigation and close requests.
 */
package com.dalverix.android.sap.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.security.KeyChainKeyManager;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.start.URLScheme;
import com.dalverix.android.sap.ui.presenter.BasePresenterFragment;

import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.StringTokenizer;

public class InlineWebViewFragment extends BasePresenterFragment<EmptyPresenterView, InlineWebViewPresenter> {

	private static final String LOG_TAG = "InlineWebViewFragment";
	
	/**
	 * Result code that onBackPressed sends to the target fragment when the user leaves the page.
	 */
	public static final int RESULT_CLOSED_BY_USER = 1;
	
	private WebView inlineWebView;
	private ProgressBar webProgressBar;
	
	private String url;
	private String backendId;
	private boolean sendDeviceId;
	/**
	 * Backend whose stored credentials answer HTTP auth challenges; when empty, every challenge is
	 * cancelled.
	 */
	private String backendIdForAuth;
	/**
	 * SSO cookie name and value; setCookies sets the cookie only when both are non-empty.
	 */
	private String ssoCookieNameForAuth;
	private String ssoCookieValueForAuth;
	private boolean startInFullscreen;
	
	private OnFragmentInteractionListener callback;
	/**
	 * Created lazily by getAdditionalHttpHeaders and reused for every load.
	 */
	private HashMap<String, String> additionalHttpHeaders;
	
	/**
	 * Inflated once and reused when the view is recreated, so the WebView and its history live as
	 * long as this fragment instance.
	 */
	private View mainView = null;
	
	/**
	 * Values of the deep-link uistackmode key. Any value other than append, in any case, clears
	 * the back stack, and clear is used when the link has no uistackmode.
	 */
	public static final String UI_STACK_MODE_CLEAR = "clear";
	public static final String UI_STACK_MODE_APPEND = "append";
	
	/**
	 * 
	 * @param url not null
	 * @param backendId null if not required
	 * @param sendDeviceId false to disable
	 * @param backendIdForAuth null if not required
	 * @param ssoCookieNameForAuth null if not required
	 * @param ssoCookieValueForAuth null if not required
	 * @param startInFullscreen false to disable
	 */
	public static InlineWebViewFragment newInstance(String url, String backendId, boolean sendDeviceId, 
			String backendIdForAuth, String ssoCookieNameForAuth, String ssoCookieValueForAuth,
			boolean startInFullscreen) {
		// Values go into fields, not an argument Bundle. In an instance created without
		// newInstance they are null or false, and onCreate fills them from the presenter.
		InlineWebViewFragment fragment = new InlineWebViewFragment();

		fragment.url = url;
		fragment.backendId = backendId;
		fragment.sendDeviceId = sendDeviceId;
		fragment.backendIdForAuth = backendIdForAuth;
		fragment.ssoCookieNameForAuth = ssoCookieNameForAuth;
		fragment.ssoCookieValueForAuth = ssoCookieValueForAuth;
		fragment.startInFullscreen = startInFullscreen;
		
		// Without this, the options-menu callbacks below are not called.
		fragment.setHasOptionsMenu(true);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		InlineWebViewPresenter presenter = this.getPresenter();
		
		// For each value, a null or false field takes the presenter's value, and a set field
		// overwrites the presenter's. A boolean that is false in the field is therefore read from
		// the presenter, and the presenter can only turn it true.
		if (url == null) { url = presenter.getUrl(); }
		else { presenter.setUrl(url); }
		
		if (backendId == null) { backendId = presenter.getBackendId(); }
		else { presenter.setBackendId(backendId); }
		
		if (sendDeviceId == false) { sendDeviceId = presenter.isSendDeviceId(); }
		else { presenter.setSendDeviceId(sendDeviceId); }
		
		if (backendIdForAuth == null) { backendIdForAuth = presenter.getBackendIdForAuth(); }
		else { presenter.setBackendIdForAuth(backendIdForAuth); }
		
		if (ssoCookieNameForAuth == null) { ssoCookieNameForAuth = presenter.getSsoCookieNameForAuth(); }
		else { presenter.setSsoCookieNameForAuth(ssoCookieNameForAuth); }
		
		if (ssoCookieValueForAuth == null) { ssoCookieValueForAuth = presenter.getSsoCookieValueForAuth(); }
		else { presenter.setSsoCookieValueForAuth(ssoCookieValueForAuth); }
		
		if (startInFullscreen == false) { startInFullscreen = presenter.isStartInFullscreen(); }
		else { presenter.setStartInFullscreen(startInFullscreen); }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Copies every current value into the presenter so that onCreate can restore them into an
		// instance whose fields are defaults.
		InlineWebViewPresenter presenter = this.getPresenter();
		
		presenter.setUrl(url);
		presenter.setBackendId(backendId);
		presenter.setSendDeviceId(sendDeviceId);
		presenter.setBackendIdForAuth(backendIdForAuth);
		presenter.setSsoCookieNameForAuth(ssoCookieNameForAuth);
		presenter.setSsoCookieValueForAuth(ssoCookieValueForAuth);
		presenter.setStartInFullscreen(startInFullscreen);
	}
	
	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails when the host context does not implement OnFragmentInteractionListener,
        // and it is rethrown with the host's description in the message.
        try {
            callback = (OnFragmentInteractionListener) context;
            
            // onAttach runs before onCreate, so this sees only the value given to newInstance, not
            // one restored from the presenter.
            if (startInFullscreen) {
            	callback.onOpenFullscreen();
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DataServiceDisplayController");
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is built once. Later calls only detach the cached view from its old parent and
		// return it.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.inline_web_view, container, false);
			
			inlineWebView = (WebView) mainView.findViewById(R.id.webview);
			
			// JavaScript and DOM storage are enabled. Pinch zoom works without the on-screen zoom
			// buttons, and mixed content follows the WebView compatibility mode.
			inlineWebView.getSettings().setJavaScriptEnabled(true);
			inlineWebView.getSettings().setDomStorageEnabled(true);
	        inlineWebView.getSettings().setBuiltInZoomControls(true);
	        inlineWebView.getSettings().setDisplayZoomControls(false);
			
	        inlineWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	        
	        webProgressBar = (ProgressBar) mainView.findViewById(R.id.webprogressbar);
	        // Hidden until the first progress report.
	        webProgressBar.setVisibility(View.GONE);
	        
	        inlineWebView.setWebChromeClient(new WebChromeClient() {
	        	@Override
	        	public void onProgressChanged(WebView view, int newProgress) {
	        		Logger.v(LOG_TAG, "onProgressChanged(), progress: " + newProgress);
	        		
	        		if (webProgressBar.getVisibility() != View.VISIBLE) {
	        			Logger.v(LOG_TAG, "setting progress bar to visible");
	        			webProgressBar.setVisibility(View.VISIBLE);
	        		}
	        		
	        		// Multiplying before dividing keeps integer precision: with a max of 1000 and
	        		// progress 45 this gives 1000*45/100 = 450, whereas dividing 45/100 first
	        		// would give 0.
	        		webProgressBar.setProgress(webProgressBar.getMax() * newProgress / 100);
	        		
	        		// At 100 the bar hides and the menu is invalidated, so onPrepareOptionsMenu
	        		// can update back and forward for the new history.
	        		if (newProgress == 100) {
	        			Logger.v(LOG_TAG, "progress reached 100%, setting progess bar to invisible");
	        			webProgressBar.setVisibility(View.GONE);
	        			
	        			callback.invalidateMenu();
	        		}
	        	}
	        });
	        
			// Without a url, neither cookies nor the WebViewClient are set up, and nothing is
			// loaded.
			if (!TextUtils.isEmpty(url)) {
				// Allow cookies, including third-party cookies
				CookieManager cookieManager = CookieManager.getInstance();
				if (cookieManager != null) {
					cookieManager.setAcceptCookie(true);
					// Third-party cookie acceptance is set per WebView, so it is enabled on this
					// instance.
					cookieManager.setAcceptThirdPartyCookies(inlineWebView, true);
				}
				
				inlineWebView.setWebViewClient(new WebViewClient() {
					
					// Set by the first auth challenge of a page and cleared in onPageStarted, so
					// each page load gets one credential attempt.
					private boolean authRequested;
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Logger.v(LOG_TAG, "shouldOverrideUrlLoading(), url: " + url);
						
						// Both the scheme check and the route? check ignore case, and a link
						// containing route? anywhere is handled as a route.
						if (url != null && url.toLowerCase().startsWith("mobilityforsap://".toLowerCase())) {
							// in case of deep link, pass deep link to caller
							
							if (url.toLowerCase().contains("route?".toLowerCase())) {
								// deep link of type "Route"
								
								// open route in Google Maps
								
								String routeLink = URLScheme.filterInternalURL(url);
								// The filtered link is split on & into key=value tokens. Tokens
								// without = are skipped, and the first latitude, longitude and
								// daddr each win over later repeats.
								StringTokenizer tokenizer = new StringTokenizer(routeLink, "&");
								
								String latitude = null;
								String longitude = null;
								String daddr = null;
								String token;
								while (tokenizer.hasMoreTokens()) {
									token = tokenizer.nextToken();
									
									int positionOfSign = token.indexOf("=");
									if (positionOfSign != -1) {
										String tokenKey = token.substring(0, positionOfSign);
										
										if ("latitude".equalsIgnoreCase(tokenKey) && latitude == null) {
											latitude = token.substring(positionOfSign + 1);
										} else if ("longitude".equalsIgnoreCase(tokenKey) && longitude == null) {
											longitude = token.substring(positionOfSign + 1);
										} else if ("daddr".equalsIgnoreCase(tokenKey) && daddr == null) {
											daddr = token.substring(positionOfSign + 1);
										}
									}
								}
								
								Uri gmmIntentUri = null;
								// Coordinates take priority over daddr: latitude=48.1 and
								// longitude=11.5 yield daddr=48.1,11.5. If either coordinate is
								// missing or empty, a daddr value is passed on as given.
								if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
									gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude);
								} else if (!TextUtils.isEmpty(daddr)) {
									gmmIntentUri  = Uri.parse("http://maps.google.com/maps?daddr=" + daddr);
								}
								
								if (gmmIntentUri != null) {
									Intent openGoogleMapsIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
									// The maps app is targeted first by package. If no such
									// activity exists, the same URI goes to any handler, and only
									// when that also fails does the user see a dialog.
									openGoogleMapsIntent.setPackage("com.google.android.apps.maps");
									try {
										startActivity(openGoogleMapsIntent);
									} catch (ActivityNotFoundException e) {
										// if Google Maps is not installed, use fallback
										Intent openFallbackIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
										try {
											startActivity(openFallbackIntent);
										} catch (ActivityNotFoundException e1) {
											Logger.w(LOG_TAG, "unable to open route link: intent can't be resolved");
											
											callback.showMessageDialog(getResources().getString(R.string.error_open_link_intent_unresolved));
										}
									}
								} else {
									Logger.w(LOG_TAG, "unable to open route link: no location information included in link " + url);
									
									callback.showMessageDialog(getResources().getString(R.string.error_open_link_no_location));
								}
							} else {
								// standard deep link
								
								String routeLink = URLScheme.filterInternalURL(url);
								
								// Uses the same key=value splitting as routes, with key names
								// matched ignoring case. pagename and pageid keep their first
								// value and uistackmode keeps its last. backend, configxmlurl and
								// customerid are only logged, and every other key is stored once
								// under its exact spelling.
								StringTokenizer tokenizer = new StringTokenizer(routeLink, "&");
								
								String pageName = null;
								String pageId = null;
								String uiStackMode = UI_STACK_MODE_CLEAR;
								
								HashMap<String, String> parameters = new HashMap<String, String>();
								
								String token;
								while (tokenizer.hasMoreTokens()) {
									token = tokenizer.nextToken();
		
									int positionOfSign = token.indexOf("=");
									if (positionOfSign != -1) {
										String tokenKey = token.substring(0, positionOfSign);
										
										if ("pagename".equalsIgnoreCase(tokenKey) && pageName == null) {
											pageName = token.substring(positionOfSign + 1);
										} else if ("pageid".equalsIgnoreCase(tokenKey) && pageId == null) {
											pageId = token.substring(positionOfSign + 1);
										} else if ("uistackmode".equalsIgnoreCase(tokenKey)) {
											uiStackMode = token.substring(positionOfSign + 1);
										} else if ("backend".equalsIgnoreCase(tokenKey)) {
											Logger.d(LOG_TAG, "backend parameter found in deep link: not supported in web view, using current backend instead");
										} else if ("configxmlurl".equalsIgnoreCase(tokenKey)) {
											Logger.d(LOG_TAG, "ConfigXML parameter found in deep link: not supported in web view");
										} else if ("customerid".equalsIgnoreCase(tokenKey)) {
											Logger.d(LOG_TAG, "CustomerID parameter found in deep link: not supported in web view");
										} else if (!parameters.containsKey(tokenKey)) {
											parameters.put(tokenKey, token.substring(positionOfSign + 1));
										}
									}
								}
								
								// Without a page name nothing opens. Example:
								// pagename=Orders&uistackmode=append opens Orders on top of the
								// current stack, while leaving out uistackmode clears the stack
								// first.
								if (!TextUtils.isEmpty(pageName)) {
									if (!UI_STACK_MODE_APPEND.equalsIgnoreCase(uiStackMode)) {
										callback.onClearBackStack();
									}
									
									// The link always opens against the fragment's own backendId,
									// because a backend key in the link is ignored.
									callback.onLinkSelected(backendId, pageName, pageId, 
											null, null, 0, true, parameters, false, null, null, false);
								} else {
									Logger.w(LOG_TAG, "unable to open deep link: PageName is empty");
									
									callback.showMessageDialog(getResources().getString(R.string.error_open_link_empty_page_name));
								}
							}
						} else {
							// load page in web view
							
							loadUrl(view, url);
						}
						
						return true;
					};
					
					@Override
					public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
						Logger.v(LOG_TAG, "onReceivedHttpAuthRequest(), host: " + host + ", realm: " + realm);
						
						// On the first challenge of a page, the request is cancelled when an auth
						// backend is set but the host differs from the starting url's host. With a
						// matching host, stored credentials are sent only if valid. Without an
						// auth backend, the request is cancelled. A second challenge on the same
						// page is treated as a rejection and cancelled, which stops repeated
						// attempts.
						if (authRequested == false) {
							authRequested = true;
							
							if (!TextUtils.isEmpty(backendIdForAuth) && !isHostOfUrl(host)) {
								Logger.w(LOG_TAG, "page cannot be loaded in inline web view: auth not available for host " + host + " and realm " + realm);
								handler.cancel();
							} else if (!TextUtils.isEmpty(backendIdForAuth)) {
		    					SapBackendCredentials credentials = SAPApplication.getInstance().getPersistenceService().getCredentials(backendIdForAuth);
								if (credentials.isValid()) {
									Logger.v(LOG_TAG, "auth available for inline web view usage with host " + host + " and realm " + realm);
									handler.proceed(credentials.getUsername(), credentials.getPassword());
								} else {
									Logger.w(LOG_TAG, "page cannot be loaded in inline web view: auth is invalid");
									handler.cancel();
								}
							} else {
								Logger.w(LOG_TAG, "page cannot be loaded in inline web view: missing auth for host " + host + " and realm " + realm);
								handler.cancel();
							}
						} else {
							// stop if auth failed for the second time
							Logger.w(LOG_TAG, "page cannot be loaded in inline web view: auth rejected by backend");
							handler.cancel();
						}
					}
	
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						// Resets the one-attempt auth flag for the new page.
						authRequested = false;
						
						super.onPageStarted(view, url, favicon);
					}
					
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						// Replaces the page with a small HTML page holding the app's error title
						// and the WebView's description. If that throws IllegalStateException, a
						// warning is logged instead.
						super.onReceivedError(view, errorCode, description, failingUrl);
						Logger.e(LOG_TAG, "error loading page, error code: " + errorCode + ", description: " + description);
						try {
							String htmlDocument = "<html><body><h3>" + SAPApplication.getInstance().getApplicationContext().getString(R.string.webview_error) + "</h3><p>" + description + "</p></body></html>";
							view.loadDataWithBaseURL(null, htmlDocument, "text/html", "UTF-8", null);
						} catch (IllegalStateException e) {
							Logger.w(LOG_TAG,"Failed to display error message",e);
						}
					}
	
					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						super.onReceivedSslError(view, handler, error);
						// Here url is the fragment field, so the error page appears only when the
						// failing resource is exactly the starting url. Errors for other resources
						// are only logged and left to the superclass call.
						if (error != null) {
							Logger.e(LOG_TAG, "SSL error loading resource: " + error);
							
							// only react to top level resource (not for custom resources!)
							if (!TextUtils.isEmpty(url) && url.equals(error.getUrl())) {
								String htmlDocument = "<html><body><h3>" + InlineWebViewFragment.this.getString(R.string.webview_ssl_error) + "</h3><p>" + error + "</p></body></html>";
								view.loadDataWithBaseURL(null, htmlDocument, "text/html", "UTF-8", null);
							}
						}
					}

					@Override
					public void onReceivedClientCertRequest(WebView view, final ClientCertRequest request) {
						final String alias = SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificateAlias();
						// Without a configured alias, the request is ignored.
						if (alias == null) {
							Logger.w(LOG_TAG, "onReceivedClientCertRequest called, but no client authentication certificate configured");
							request.ignore();
							return;
						}

						// The key material loads on a background thread from the thread pool
						// executor, and the request is answered in onPostExecute on the main
						// thread. A CertificateException yields null, so the request is ignored.
						new AsyncTask<Void, Void, KeyChainKeyManager>() {
							@Override
							protected KeyChainKeyManager doInBackground(Void... params) {
								try {
									return KeyChainKeyManager.fromAlias(SAPApplication.getInstance(), alias);
								} catch (CertificateException e) {
									Logger.e(LOG_TAG, "Failed to load KeyChainKeyManager", e);
									return null;
								}
							}

							@Override
							protected void onPostExecute(KeyChainKeyManager keyManager) {
								if (keyManager != null) {
									request.proceed(keyManager.getPrivateKey(alias), keyManager.getCertificateChain(alias));
								} else {
									Logger.e(LOG_TAG, "Client authentication certificate could not be loaded, cancelling request");
									request.ignore();
								}
							}
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
				
				Logger.v(LOG_TAG, "web view created, loading url: " + url);
				
				// The first load goes through loadUrl like later navigations, so the cookie and
				// headers apply from the start.
				loadUrl(inlineWebView, url);
			} else {
				Logger.w(LOG_TAG, "no url passed to inline web view");
			}
		} else {
			// A View can have only one parent, so the cached view leaves its previous container
			// before it is returned for the new one.
			if (mainView.getParent() != null) {
				((ViewGroup) mainView.getParent()).removeView(mainView);
			}
		}
		
		return mainView;
	}
	
	/**
	 * Sets the SSO cookie for this url first so the request carries it, then passes the extra
	 * headers only when there are any.
	 */
	private void loadUrl(WebView webView, final String url) {
		Logger.v(LOG_TAG, "loading url in inline web view: " + url);
		
		setCookies(url);
		
        HashMap<String, String> additionalHeaders = getAdditionalHttpHeaders();
        if (additionalHeaders.size() > 0) {
			Logger.v(LOG_TAG, "sending additonal headers");
			webView.loadUrl(url, additionalHeaders);
		} else {
			webView.loadUrl(url);
		}
	}
	
	/**
	 * Compares a host with the host of the starting url, ignoring case. Empty input or a starting
	 * url without a host gives false. The auth handler and setCookies use this to confine
	 * credentials and the SSO cookie to that one host.
	 */
	private boolean isHostOfUrl(String host) {
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(url)) {
			return false;
		}
		String urlHost = Uri.parse(url).getHost();
		return urlHost != null && urlHost.equalsIgnoreCase(host);
	}
	
	private void setCookies(final String url) {
		// Both cookie parts must be non-empty, and the target host must equal the starting url's
		// host; links to other hosts get no cookie.
		if (!TextUtils.isEmpty(ssoCookieNameForAuth) && !TextUtils.isEmpty(ssoCookieValueForAuth)
				&& isHostOfUrl(Uri.parse(url).getHost())) {
			CookieManager cookieManager = CookieManager.getInstance();
			if (cookieManager != null) {
				Uri targetUri = Uri.parse(url);
				Logger.v(LOG_TAG, "setting SSO auth cookie for domain: " + targetUri.getHost());
				// Example: name SID, value abc and host h give the cookie string SID=abc;
				// domain=h, stored under the host h.
				cookieManager.setCookie(targetUri.getHost(), ssoCookieNameForAuth + "=" + ssoCookieValueForAuth + "; domain=" + targetUri.getHost());
			}
		}
	}
	
	private HashMap<String, String> getAdditionalHttpHeaders() {
		if (additionalHttpHeaders == null) {
			additionalHttpHeaders = new HashMap<String, String>();
		}
		
		// DeviceID is added to the kept map only once, so after that the header goes with every
		// later load for the fragment's lifetime.
		if (sendDeviceId && !additionalHttpHeaders.containsKey("DeviceID")) {
			String applicationIdentifier = PersistenceService.getGuid();
			additionalHttpHeaders.put("DeviceID", applicationIdentifier);
		}

		return additionalHttpHeaders;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Up navigation is enabled exactly when the host is not a tablet.
		callback.onDisplayHomeAsUpEnabledChanged(!callback.isTablet());
		
		// if backend is not available or not visible anymore, close web view
		if (!TextUtils.isEmpty(backendId)) {
			// A missing backend and a hidden one both close the fragment through onFinished. With
			// an empty backendId this check is skipped.
			DataServiceBackend backend = SAPApplication.getInstance().getPersistenceService().getDataServiceBackendByInternalId(backendId);
			if (backend == null || !backend.isVisible()) {
				callback.onFinished();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// remove all cookies on destroy
		CookieManager cookieManager = CookieManager.getInstance();
		if (cookieManager != null) {
			// CookieManager is shared by the whole process, so this also clears cookies of other
			// WebViews, along with the SSO cookie set here.
			cookieManager.removeAllCookie();
		}
	}

	@Override
	public InlineWebViewPresenter onCreatePresenter() {
		return new InlineWebViewPresenter();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		getActivity().getMenuInflater().inflate(R.menu.menu_inlinewebview, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem canGoBack = menu.findItem(R.id.menu_back);
		// Back and forward are shown only when the WebView history allows them. This reads
		// inlineWebView, so it needs onCreateView to have run.
		canGoBack.setVisible(inlineWebView.canGoBack());
		
		MenuItem canGoForward = menu.findItem(R.id.menu_forward);
		canGoForward.setVisible(inlineWebView.canGoForward());
		
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.menu_back:
				inlineWebView.goBack();
				return true;
			case R.id.menu_forward:
				inlineWebView.goForward();
				return true;
	        // Refresh reloads the current page, and unmatched items go to the superclass.
	        case R.id.menu_refresh:
	        	inlineWebView.reload();
	        	return true;
	        default:
	            return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * This is not a Fragment lifecycle method. It reports RESULT_CLOSED_BY_USER, with the stored
	 * request code and no data, to a target fragment that is a ResultFragment, and does nothing
	 * otherwise.
	 */
	public void onBackPressed() {
		Fragment targetFragment = getTargetFragment();
		if (targetFragment instanceof ResultFragment) {
			((ResultFragment) targetFragment).setResult(getTargetRequestCode(), RESULT_CLOSED_BY_USER, null);
		}
	}
}
