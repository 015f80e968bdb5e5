/*
 * Carries out HTTP communications for subclass services and stores the data service pages they
 * return in the cache. handleCommunication drives one request: it opens a connection, asks the
 * Communication for its URL, method, headers and POST body, follows redirects by hand and finally
 * passes the open connection to handleConnection. The connection in flight is kept in a volatile
 * field, so disconnectCurrentCommunication can close it from another thread and make the running
 * request end in handleException. putPagesIntoCache decides page by page what reaches
 * PersistenceService and posts a PageCachedEvent that carries the subclass's isBackgroundService
 * answer.
 */
package com.dalverix.android.sap.services;

import android.app.Service;
import android.text.TextUtils;

import com.dalverix.android.sap.comm.CommInterceptor;
import com.dalverix.android.sap.comm.communications.Communication;
import com.dalverix.android.sap.event.PageCachedEvent;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.ProxyData;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.android.sap.materials.dataservices.DataServiceFile;
import com.dalverix.android.sap.materials.dataservices.DataServiceLineProfile;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.dataservices.DataServicePages;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.util.CacheUtils;
import com.dalverix.android.sap.util.IOUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs plain HTTP communications and writes received data service pages into the cache.
 */
public abstract class CommunicationServiceBase extends Service {

	private static final String LOG_TAG = "CommunicationServiceBase";

	/**
	 * Caps how many redirects are followed; once redirects reaches 10, a further redirect response
	 * is given to handleConnection as it is instead of being followed.
	 */
	private static final int MAX_REDIRECTS = 10;

	/**
	 * Separates a page id into its base id and its version, e.g. "ORD#VERSION#3" into "ORD" and
	 * "3"; PersistenceService.flushPreviousVersionsFromCache writes the same marker literally.
	 */
	private static final String PAGEID_VERSION_INDICATOR = "#VERSION#";

	/**
	 * Volatile so a disconnect on another thread sees the connection opened here; the finally
	 * block of handleCommunication sets it back to null.
	 */
	private volatile HttpURLConnection currentConnection;

	/**
	 * True when pages cached here were loaded without the user waiting for them.
	 */
	protected abstract boolean isBackgroundService();

	/**
	 * Opens the connection through the proxy, sets the communication's headers, lets its
	 * interceptors see request and response, writes POST data and follows redirects by asking the
	 * communication for URL, method and headers again. The final response goes to
	 * handleConnection, any failure to handleException.
	 */
	protected void handleCommunication(Communication communication, ProxyData proxyData) {
		HttpURLConnection connection = null;
		try {
			// Each pass asks the communication again for URL, method and headers, which is how the
			// changes handleRedirect makes reach the next hop.
			for (int redirects = 0; ; redirects++) {
				String url = communication.getURL(this);
				String method = communication.getRequestMethod();
				connection = IOUtils.openConnectionProxiedIfNecessary(new URL(url), proxyData, this);
				currentConnection = connection;
				// Redirects are followed by this loop rather than by HttpURLConnection, so
				// interceptors see every hop and the communication can change method and URL
				// between hops.
				connection.setInstanceFollowRedirects(false);
				connection.setRequestMethod(method);

				Hashtable<String, String> headers = communication.getHeaders(this);
				if (headers != null) {
					for (Map.Entry<String, String> header : headers.entrySet()) {
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
				}

				List<CommInterceptor> interceptors = communication.getInterceptors();
				// getInterceptors is iterated without a null check, so it must return a list,
				// empty when there are none; interceptors run after the headers are set and before
				// anything is sent.
				for (CommInterceptor interceptor : interceptors) {
					interceptor.connectionReadyForSetup(connection);
				}

				if (Communication.METHOD_POST.equals(method)) {
					connection.setDoOutput(true);
					// getOutputStream connects, after which request properties can no longer be
					// set, so headers and interceptor setup have to come first.
					OutputStream os = connection.getOutputStream();
					try {
						communication.writePostData(this, os);
					} finally {
						os.close();
					}
				}

				// For a GET this call sends the request; for a POST it reads the response to the
				// body already written. Interceptors see every response, including redirects that
				// are then followed.
				int responseCode = connection.getResponseCode();
				for (CommInterceptor interceptor : interceptors) {
					interceptor.responseReceived(connection);
				}

				String location = connection.getHeaderField("Location");
				// 307 and 308 are compared as plain numbers because HttpURLConnection has no
				// constants for them.
				boolean redirect = responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
						|| responseCode == HttpURLConnection.HTTP_SEE_OTHER || responseCode == 307 || responseCode == 308;
				if (redirect && location != null && redirects < MAX_REDIRECTS) {
					// A relative Location header is resolved against the URL of the current hop,
					// and surrounding blanks are trimmed first.
					String redirectUrl = new URL(new URL(url), location.trim()).toString();
					// 303 always, and 301/302 after a POST, continue with GET as browsers do.
					boolean changeToGet = responseCode == HttpURLConnection.HTTP_SEE_OTHER
							|| (responseCode != 307 && responseCode != 308 && Communication.METHOD_POST.equals(method));
					Logger.d(LOG_TAG, "HTTP redirect (" + responseCode + ") to " + redirectUrl);
					// Closed before the next hop opens its own connection; the finally block only
					// ever closes the last connection assigned.
					connection.disconnect();
					// The communication takes the new URL and whether to switch to GET; the next
					// pass reads them back through getURL and getRequestMethod.
					communication.handleRedirect(redirectUrl, changeToGet);
					continue;
				}

				communication.handleConnection(connection);
				// handleConnection runs while the connection is still open; the finally block
				// disconnects it once handleConnection returns, so the response has to be consumed
				// inside that call.
				break;
			}
		} catch (Exception e) {
			// Every failure ends here, including an IOException caused by
			// disconnectCurrentCommunication; no hop is retried.
			communication.handleException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			currentConnection = null;
		}
	}

	/**
	 * Closes the connection of the communication that is running, if any; the communication then
	 * ends through its handleException.
	 */
	protected void disconnectCurrentCommunication() {
		HttpURLConnection connection = currentConnection;
		if (connection != null) {
			// The field is read once into a local, so a concurrent reset to null in
			// handleCommunication's finally cannot happen between the check and the call.
			connection.disconnect();
		}
	}

	/**
	 * Caches each page as its loadfromcache value allows. The requested page is stored with the
	 * request's inputs (unless it ignores input values), every other page without; pages carrying
	 * file data are not cached. A PageCachedEvent is posted for every page stored.
	 */
	protected void putPagesIntoCache(PersistenceService persistenceService, String backendId, DataServicePages dataServicePages,
			Hashtable<String, DataServiceLineProfile> lineProfiles, String pageName, String pageId, OutgoingInputs outgoingInputs,
			DataServiceConfigPageAttributes requestPageAttributes, boolean skipCachingFirstPage) {
		// Without a known backend no page key or user can be derived, so nothing is cached and
		// nothing is posted.
		if (persistenceService.getDataServiceBackendByInternalId(backendId) == null) {
			Logger.w(LOG_TAG, "unable to cache data - no backend for #" + backendId);
			return;
		}
		for (int i = 0; i < dataServicePages.getPageCount(); i++) {
			DataServicePage page = dataServicePages.getPageAt(i);
			String tempPageName = page.getPagename();
			String tempPageId = page.getPageid();

			// The first page is the one the request asked for, so it uses the attributes supplied
			// with the request; every other page looks up its attributes in the stored
			// configuration by name and id.
			DataServiceConfigPageAttributes pageAttributes = i == 0 ? requestPageAttributes
					: persistenceService.getDataServicePageAttributesFromCache(backendId, tempPageName, tempPageId);

			// The flush runs before the loadfromcache checks, so older versions are removed even
			// when this version itself is then not cached.
			if (tempPageId != null && tempPageId.contains(PAGEID_VERSION_INDICATOR)) {
				int pos = tempPageId.indexOf(PAGEID_VERSION_INDICATOR);
				persistenceService.flushPreviousVersionsFromCache(backendId, tempPageName, tempPageId.substring(0, pos),
						tempPageId.substring(pos + PAGEID_VERSION_INDICATOR.length()));
			}

			// Null and empty count as equal on both sides, e.g. a request with page id null
			// matches a page whose id is ""; both name and id must match.
			boolean requestedPage = ((TextUtils.isEmpty(pageName) && TextUtils.isEmpty(tempPageName)) || (pageName != null && pageName.equals(tempPageName)))
					&& ((TextUtils.isEmpty(pageId) && TextUtils.isEmpty(tempPageId)) || (pageId != null && pageId.equals(tempPageId)));

			String loadFromCache = CacheUtils.getLoadFromCacheValue(page, pageAttributes);
			if ("never".equals(loadFromCache) || "ignore".equals(loadFromCache) || (i == 0 && skipCachingFirstPage)) {
				// A never page also loses any entry cached earlier for the same key, so a stale
				// copy cannot be shown later; ignore and the skipped first page leave what is
				// stored.
				if ("never".equals(loadFromCache)) {
					persistenceService.flushSingleEntryFromCache(backendId, tempPageName, tempPageId, requestedPage ? outgoingInputs : null);
				}
				continue;
			}

			boolean binaryFileData = false;
			// The loop ends at the first file that carries base64 content.
			for (Enumeration<?> e = page.getFileData().elements(); e.hasMoreElements() && !binaryFileData; ) {
				DataServiceFile file = (DataServiceFile) e.nextElement();
				binaryFileData = !TextUtils.isEmpty(file.getBase64String());
			}
			if (binaryFileData) {
				continue;
			}

			// Pages other than the requested one are stored without inputs, which gives inputs key
			// 0 in PersistenceService.
			OutgoingInputs cacheInputs = requestedPage && !CacheUtils.isIgnoreInputValuesForCaching(page, pageAttributes) ? outgoingInputs : null;
			if (page.getState() == DataServicePage.STATE_NEW) {
				// New pages are stored with their initial offline state rather than the new state.
				page.setState(page.getInitialOfflineState());
			}
			persistenceService.addDataServicePageToCache(backendId, page, cacheInputs, lineProfiles);

			// Computed with the backend's current user, the same way addDataServicePageToCache
			// keyed the entry.
			int pageKey = persistenceService.getDataServicePageKey(backendId, persistenceService.getUsernameForBackendId(backendId), tempPageName);
			if (EventBus.getDefault().hasSubscriberForEvent(PageCachedEvent.class)) {
				EventBus.getDefault().post(new PageCachedEvent(backendId, pageKey, tempPageName, tempPageId, isBackgroundService()));
			}
		}
	}
}
