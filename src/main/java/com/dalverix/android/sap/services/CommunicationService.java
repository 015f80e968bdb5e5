/*
 * Runs the app's network work for bound clients: configuration, branding, SSO login, trial
 * requests, data-service configs, items and pages, chunked file downloads and images. Every
 * Communication and WebServiceCommunication is posted to one handler on a single background
 * thread, so they run one at a time in queue order, with some requests pushed to the front. The
 * handler and the data-service object exist only after the PersistenceService binding connects, so
 * most public methods need that connection first. Page loads combine the persistence cache with
 * server results and fill missing page attributes and line profiles from cache. File downloads
 * loop through page requests chunk by chunk, tracked per file key, and image requests for the same
 * URL share one load that is answered when an ImageLoadEvent arrives.
 */
package com.dalverix.android.sap.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.comm.communications.Communication;
import com.dalverix.android.sap.comm.communications.DataServiceGetConfig;
import com.dalverix.android.sap.comm.communications.DataServiceGetData;
import com.dalverix.android.sap.comm.communications.DataServiceGetDataCallback;
import com.dalverix.android.sap.comm.communications.DataServiceGetItems;
import com.dalverix.android.sap.comm.communications.LoadBrandingCommunication;
import com.dalverix.android.sap.comm.communications.LoadConfigCommunication;
import com.dalverix.android.sap.comm.communications.SSOLoginCommunication;
import com.dalverix.android.sap.comm.communications.TrialRequestCommunication;
import com.dalverix.android.sap.comm.communications.WebServiceCommunication;
import com.dalverix.android.sap.comm.cookie.CookieInterceptor;
import com.dalverix.android.sap.comm.handler.LoadBrandingHandler;
import com.dalverix.android.sap.comm.handler.LoadConfigHandler;
import com.dalverix.android.sap.comm.handler.LoadDataServicesConfigCallback;
import com.dalverix.android.sap.comm.handler.LoadDataServicesDataCallback;
import com.dalverix.android.sap.comm.handler.LoadDataServicesItemsCallback;
import com.dalverix.android.sap.comm.handler.SSOLoginCommunicationCallback;
import com.dalverix.android.sap.comm.handler.TrialRequestHandler;
import com.dalverix.android.sap.event.ImageLoadEvent;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.Base64Data;
import com.dalverix.android.sap.materials.FileLoadRequest;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.materials.dataservices.DataServiceBox;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.android.sap.materials.dataservices.DataServiceError;
import com.dalverix.android.sap.materials.dataservices.DataServiceFile;
import com.dalverix.android.sap.materials.dataservices.DataServiceLine;
import com.dalverix.android.sap.materials.dataservices.DataServiceLineProfile;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.dataservices.DataServicePages;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.services.binder.LocalBinder;
import com.dalverix.android.sap.services.callback.LoadDataServiceFileCallback;
import com.dalverix.android.sap.services.handler.GetImageHandler;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.util.BackgroundUtils;
import com.dalverix.android.sap.util.CacheUtils;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.LayoutUtils;

import de.drarivel.sap.ws.callback.BytesLoadedCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunicationService extends CommunicationServiceBase {

	public static final String HTTP_HEADER_DEVICE_ID = "DeviceID";
	public static final String HTTP_HEADER_UID = "UID";

	private static final String LOG_TAG = "CommunicationServiceImpl";
	
	/* Lokaler Binder fuer die Verbindung mit der CommunncationService-Instanz */
	private final IBinder communicationServiceBinder = new LocalBinder<CommunicationService>(this);

	/**
	 * Lock object handed out by getSyncLock so that callers can coordinate on one shared monitor
	 * of this service instance.
	 */
	private final Object syncLock = new Object();

	/* Daten fuer Netzwerkkommunikation */

	/* Main-DataService */
	private DataServiceBase mainDsService;

	/* Handler fuer Netzwerkkommunikation.
	 * Pro Kommunikationsservice ist nur sicher ein Kommunikationshandler aktiv, d.h. es gibt nur ein DS-Objekt.
	 */
	private CommunicationServiceHandler mainCommunicationHandler;

	/* Main-Communication-Handler-Thread und Looper der ComServiceImpl */
	private HandlerThread mainCommunicationHandlerThread;
	/**
	 * Looper of mainCommunicationHandlerThread, taken once the PersistenceService connects;
	 * onDestroy quits it.
	 */
	private Looper serviceMainCommunicationLooper;

	/* Handler-Thread für die Offline-Queue */
	private HandlerThread offlineQueueHandlerThread;

	/**
	 * Set in onServiceConnected and replaced on each reconnect; it is null until the first
	 * connection, so methods that read it must not run before then.
	 */
	private PersistenceService persistenceService;
	private ServiceConnection persistenceServiceConnection;

	/**
	 * Created on the first connection and kept afterwards; on a reconnect only its persistence
	 * service is swapped, so the same interceptor instance is reused for the life of this service.
	 */
	private CookieInterceptor cookieInterceptor;

	// laufende Anfragen nach Bildern/Dateien, je URL bzw. Datei-Key
	private final Hashtable<String, List<GetImageHandler>> imageRequests = new Hashtable<String, List<GetImageHandler>>();
	/**
	 * Holds at most one FileLoadRequest per file key: loadDataServiceFile refuses a key already
	 * present, and the entry is removed when the file completes or handleIncompleteDownload gives
	 * up on it. Check-and-put and removals run while holding this map's monitor.
	 */
	private final Hashtable<String, FileLoadRequest> fileRequests = new Hashtable<String, FileLoadRequest>();

	/**
	 * Handler fuer Kommunikation ohne UI-Beteiligung
	 */

	private class CommunicationServiceHandler extends Handler {
		/**
		 * Data-service object passed to every web-service request run on this handler.
		 */
		private DataServiceBase dsService;
		/**
		 * Web-service call now running on the handler thread, or null between calls;
		 * disconnectWebService reads it under this handler's monitor.
		 */
		private WebServiceCommunication currentWebServiceCommunication;

		CommunicationServiceHandler(Looper looper, DataServiceBase dsService) {
			super(looper);
			this.dsService = dsService;
		}

		/**
		 * Runs on the looper thread, one message at a time: code 1 carries a Communication and
		 * code 2 a WebServiceCommunication, as posted by runCommunication and runWebService.
		 * Messages with any other code are ignored.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				Logger.v(LOG_TAG, "starting communication");
				Logger.d(LOG_TAG, "current network type: " + (IOUtils.isWiFiConnected(CommunicationService.this) ? "WiFi" : "No WiFi"));
				Communication currentCOM = (Communication) msg.obj;
				// Proxy data is read from the persistence service when the message runs, so each
				// communication uses the setting current at its start rather than at the time it
				// was queued.
				handleCommunication(currentCOM, persistenceService.getProxyData());

			} else if (msg.what == 2) {
				Logger.v(LOG_TAG, "starting web service call");
				Logger.d(LOG_TAG, "current network type: " + (IOUtils.isWiFiConnected(CommunicationService.this) ? "WiFi" : "No WiFi"));
				// The running call is kept here so that disconnectWebService can mark it canceled
				// from another thread. It is set and cleared under this handler's monitor, the same one
				// disconnectWebService takes, so that method sees either the running call or null.
				synchronized (this) {
					currentWebServiceCommunication = (WebServiceCommunication) msg.obj;
				}
				// The field is cleared only after this call returns, so for the whole call
				// disconnectWebService can reach it and mark it canceled.
				currentWebServiceCommunication.doWebServiceRequest(dsService);
				synchronized (this) {
					currentWebServiceCommunication = null;
				}
			}
		}

		/**
		 * Unsynchronized read; disconnectWebService calls it inside synchronized on this handler,
		 * which pairs with the synchronized writes in handleMessage.
		 */
		WebServiceCommunication getCurrentWebServiceCommunication() {
			return currentWebServiceCommunication;
		}
	}

	@Override
	protected boolean isBackgroundService() {
		return false;
	}

	/**
	 * Every binder client gets the same LocalBinder, which wraps this service instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Logger.v(LOG_TAG, "binding with action: " + intent.getAction());
		return communicationServiceBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.v(LOG_TAG, "unbinding from action: " + intent.getAction());
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		// Both threads are started before binding to PersistenceService, because
		// onServiceConnected reads this thread's looper; HandlerThread.getLooper waits until the
		// looper is ready.
		mainCommunicationHandlerThread = new HandlerThread("MainCommunicationHandlerThread", 10);
		mainCommunicationHandlerThread.start();

		offlineQueueHandlerThread = new HandlerThread("OfflineQueueHandlerThread", 10);
		offlineQueueHandlerThread.start();

		persistenceServiceConnection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				Logger.v(LOG_TAG, "PersistenceService disconnected");
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				Logger.v(LOG_TAG, "PersistenceService connected");

				// The cast relies on PersistenceService returning a LocalBinder from its onBind,
				// which lets this service call it directly.
				LocalBinder<PersistenceService> persistenceServiceBinder = (LocalBinder<PersistenceService>) service;
				persistenceService = persistenceServiceBinder.getService();

				if (cookieInterceptor == null) {
					cookieInterceptor = new CookieInterceptor(persistenceService);
					Logger.d(LOG_TAG, "new CookieInterceptor created");
				} else {
					cookieInterceptor.setPersistenceService(persistenceService);
				}

				// A new DataServiceBase and handler are made on each connection, both on the same
				// looper thread. Until the first connection mainCommunicationHandler is null, so
				// runCommunication and runWebService need the binding in place.
				serviceMainCommunicationLooper = mainCommunicationHandlerThread.getLooper();
				mainDsService = new DataServiceBase(persistenceService);
				mainCommunicationHandler = new CommunicationServiceHandler(serviceMainCommunicationLooper, mainDsService);
				Logger.v(LOG_TAG, "main DsService created, handler initialized");
			}
		};

		// BIND_AUTO_CREATE starts PersistenceService if needed; the connection callback arrives
		// later on the main thread, so persistenceService is still null when onCreate returns.
		bindService(new Intent(this, PersistenceService.class), persistenceServiceConnection, Context.BIND_AUTO_CREATE);
		
		// Registers onEvent for ImageLoadEvent delivery; onDestroy unregisters it first, so
		// onEvent is not called during teardown.
		EventBus.getDefault().register(this);

		Logger.v(LOG_TAG, "created");
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);

		if (serviceMainCommunicationLooper != null) {
			// This looper belongs to mainCommunicationHandlerThread, so this quit and the thread's
			// quit act on the same looper; queued messages that have not run yet are dropped.
			serviceMainCommunicationLooper.quit();
		}

		if (mainCommunicationHandlerThread != null) {
			mainCommunicationHandlerThread.quit();
		}

		if (offlineQueueHandlerThread != null) {
			offlineQueueHandlerThread.quit();
		}

		// bindService is called in onCreate, so the connection is released even if
		// onServiceConnected never ran.
		if (persistenceServiceConnection != null) {
			unbindService(persistenceServiceConnection);
		}

		Logger.v(LOG_TAG, "destroyed");
	}

	/**
	 * Wraps a Communication as message code 1. With addAtFront the message jumps ahead of
	 * everything queued, but it still waits for the call already running, since the handler thread
	 * runs one message at a time.
	 */
	private void runCommunication(Communication com, boolean addAtFront) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = com;

		if (addAtFront) {
			mainCommunicationHandler.sendMessageAtFrontOfQueue(msg);
		} else {
			mainCommunicationHandler.sendMessage(msg);
		}
	}

	/**
	 * Same as runCommunication for web-service calls, using message code 2. Both kinds share one
	 * queue, so a configuration load and a page load never overlap on this handler.
	 */
	private void runWebService(WebServiceCommunication webserviceCommunication, boolean addAtFront) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = webserviceCommunication;

		if (addAtFront) {
			mainCommunicationHandler.sendMessageAtFrontOfQueue(msg);
		} else {
			mainCommunicationHandler.sendMessage(msg);
		}
	}

	public Object getSyncLock() {
		return syncLock;
	}
	
	/**
	 * Does nothing until the first PersistenceService connection has created the interceptor.
	 */
	public void resetCookieSession() {
		if (cookieInterceptor != null) {
			cookieInterceptor.clearSessionCookies();
			Logger.d(LOG_TAG,  "CookieInterceptor: new session started, all session cookies have been cleared");
		}
	}

	/**
	 * Builds an SSO login from the configuration stored for the route and queues it at the front,
	 * ahead of waiting work. An absent or incomplete configuration fails at once through the
	 * callback, without any network request.
	 */
	public void doSSOCookieLogin(String route, SSOLoginCommunicationCallback callback) {
		SSOLoginConfiguration config = persistenceService.getSSOConfigBySystemName(route);

		if (config != null && config.isComplete()) {
			String username = "";
			String password = "";

			// Credential type none sends an empty username and password; any other type reads the
			// stored credentials, and a null username or password there also becomes an empty
			// string.
			if ("none".equals(config.getCredentialType())) {
				Logger.d(LOG_TAG, "performing SSO login with credential type 'none'");
			} else {
				SapBackendCredentials credentials = persistenceService.getSSOCredentials(config);

				if (credentials.getUsername() != null) {
					username = credentials.getUsername();
				}
				if (credentials.getPassword() != null) {
					password = credentials.getPassword();
				}
			}

			SSOLoginCommunication ssoCookieLogin = new SSOLoginCommunication(config, username, password, callback, cookieInterceptor, persistenceService, this);
			// Placed at the front of the queue so the login runs before the requests already
			// waiting.
			runCommunication(ssoCookieLogin, true);
		} else {
			StringBuilder logMsg = new StringBuilder();

			// The user message is the specific error text followed by the contact-administrator
			// text, while the log lists each field found null or empty; for example, a config
			// lacking login URL and cookie name logs " Login URL is missing. Cookie name is
			// missing."
			String detailedMessage = getString(R.string.global_please_contact_your_administrator);
			if (config == null) {
				logMsg.append("SSO login failed. No SSO configuration found for ").append(route).append(".");
				detailedMessage = getString(R.string.sso_error_no_configuration_found) + " " + detailedMessage;
			} else {
				logMsg.append("SSO login failed. SSO configuration incomplete for ").append(route).append(".");
				detailedMessage = getString(R.string.sso_error_configuration_incomplete) + " " + detailedMessage;

				if (config.getName() == null || "".equals(config.getName())) {
					logMsg.append(" Name is missing.");
				}
				if (config.getLoginURL() == null || "".equals(config.getLoginURL())) {
					logMsg.append(" Login URL is missing.");
				}
				if (config.getPostParamUser() == null || "".equals(config.getPostParamUser())) {
					logMsg.append(" Post Parameter User is missing.");
				}
				if (config.getPostParamPassword() == null || "".equals(config.getPostParamPassword())) {
					logMsg.append(" Post Parameter Password is missing.");
				}
				if (config.getCookieName() == null || "".equals(config.getCookieName())) {
					logMsg.append(" Cookie name is missing.");
				}
			}

			Logger.e(LOG_TAG, logMsg.toString());
			callback.ssoLoginFailed(detailedMessage);
		}
	}

	/**
	 * Queues a config load for the given customer id with update time 0L and both trailing flags
	 * true, which loadConfig's argument order shows to be useCustomerId and
	 * sendAuthorizationHeader. A null id fails at once with code -1.
	 */
	public void checkConfigForCustomerID(LoadConfigHandler handler, String customerId) {
		String encryptedHash1 = persistenceService.getConfigUrlVersionHash();
		if (customerId != null) {
			runCommunication(new LoadConfigCommunication(customerId, 0L, encryptedHash1, persistenceService, handler, true, true), false);
		} else {
			handler.sendLoadConfigFailed(-1);
		}
	}

	public void loadConfig(LoadConfigHandler handler, String customerId) {
		String customerID = "";
		boolean useCustomerId = false;
		boolean sendAuthorizationHeader = false;

		// If the package lookup fails, the client version stays empty and is still appended to the
		// fixed URL as an empty value.
		String clientVersion = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			clientVersion = pInfo.versionName;
		} catch (Exception e) {
			Logger.w(LOG_TAG, "get application version failed");
		}

		// The customer id is used when not in demo mode and either the license state is anything
		// other than 3 or quickstart is on. Otherwise (demo, or state 3 without quickstart) the
		// request goes to the fixed https configuration URL, which carries the device type and the
		// installed versionName.
		if (!persistenceService.isDemo() &&
				(persistenceService.getLicenseState() != 3 || persistenceService.isQuickstart())) {
			customerID = customerId;
			useCustomerId = true;
		} else {
			customerID = "https://" + "config.vendor.example" + "/MobilityForSAPConfig.php?devicetype=android" + "&clientversion=" + clientVersion;
			useCustomerId = false;
		}

		// Unlike checkConfigForCustomerID, this passes the stored last update time, and
		// sendAuthorizationHeader stays false.
		long lastConfigUpdate = persistenceService.getConfigUpdateTime();
		String encryptedHash = persistenceService.getConfigUrlVersionHash();

		// customerID is null here only when the customer-id branch was taken with a null
		// customerId; the fixed URL branch never yields null.
		if (customerID != null) {
			LoadConfigCommunication loadConfigCommunication = new LoadConfigCommunication(customerID, lastConfigUpdate, encryptedHash, persistenceService, handler, useCustomerId,
					sendAuthorizationHeader);
			runCommunication(loadConfigCommunication, false);
		} else {
			handler.sendLoadConfigFailed(-1);
		}
	}

	public void loadBranding(LoadBrandingHandler handler) {
		// A stored branding URL is loaded with update time 0L; without one, the handler gets
		// failure code -1 directly.
		String newURL = persistenceService.getBrandingConfigUrl();

		if (newURL != null) {
			LoadBrandingCommunication loadBrandingCommunication = new LoadBrandingCommunication(newURL, 0L, persistenceService, handler);
			runCommunication(loadBrandingCommunication, false);
		} else {
			handler.sendLoadBrandingFailed(-1);
		}
	}

	/**
	 * Fiori-triggered config loads go to the front of the queue, others to the back; the
	 * single-config variant below always goes to the front.
	 */
	public void loadDataServicesConfigs(LoadDataServicesConfigCallback dataServicesCallback, String requestKey, boolean updateAll, boolean triggeredByFiori) {
		DataServiceGetConfig getDsConfig = new DataServiceGetConfig(persistenceService, dataServicesCallback, LayoutUtils.isTablet(this), requestKey, updateAll);
		runWebService(getDsConfig, triggeredByFiori);
	}

	public void loadDataServicesConfig(LoadDataServicesConfigCallback dataServicesCallback, String requestKey) {
		DataServiceGetConfig getDsConfig = new DataServiceGetConfig(requestKey, dataServicesCallback, persistenceService, LayoutUtils.isTablet(this));
		runWebService(getDsConfig, true);
	}

	/**
	 * @param accessMode
	 *         0 use cache, load from server only if the cached page prefers the server / 1 dont use cache / 2 use cache only, dont load from server /
	 *         3 dont use cache, no cache fallback on failure / 4 like 0, with a different cache lookup
	 */
	public void loadDataServicesData(String requestBackendId, String requestPageName, String requestPageId, OutgoingInputs inputValues, String requestKey, ParentPageData parentPageData,
									 final LoadDataServicesDataCallback loadDataCallback, BytesLoadedCallback bytesLoadedCallback, final int accessMode, boolean fromActionIconPress) {

		// Inputs that exist but have no value set count as no inputs, so the cache lookup and the
		// server request both use null.
		final OutgoingInputs inputs = (inputValues != null && !inputValues.isValueSet()) ? null : inputValues;

		// Modes 0, 2 and 4 try the cache first, mode 4 passing true as the last lookup flag. A
		// cached page gets attributes and line profiles applied and is delivered with
		// cacheAvailable true. Unless its loadFromCache is exactly preferserver the method ends
		// there; with preferserver the callback is told preferServer true and the code below still
		// runs.
		if (accessMode == 0 || accessMode == 2 || accessMode == 4) {
			DataServicePage cachedPage = persistenceService.getDataServicePageFromCache(requestBackendId, requestPageName, requestPageId, inputs, true,
					accessMode == 4);

			if (cachedPage != null) {
				Hashtable<String, DataServiceLineProfile> lineProfiles = persistenceService.getDataServiceLineProfilesForPage(requestBackendId, requestPageName, requestPageId, inputs);
				applyPageAttributes(cachedPage, requestBackendId);
				applyLineProfiles(cachedPage, lineProfiles, requestBackendId);

				// treat loaded cached page for a transaction similar to a saved transaction during upload 					
				if (parentPageData != null && parentPageData.isTransactionUploadPending()) {
					cachedPage.setState(DataServicePage.STATE_UPLOAD_PENDING);
				}

				final boolean preferServer = "preferserver".equals(cachedPage.getLoadFromCache());

				if (loadDataCallback != null) {
					loadDataCallback.sendDataServicesDataReceived(cachedPage, cachedPage.getDataServiceError(), true, false, null, null, preferServer);
				}

				if (!preferServer) {
					return;
				}
			}
		}
		// Modes 1 and 3 always reach the server, and modes 0 and 4 reach it on a cache miss or a
		// preferserver page. Mode 2 that has not returned above (cache miss or preferserver page)
		// ends in the else branch, which reports a null page with cacheAvailable true.
		if (accessMode != 2) {
			final OutgoingInputs requestInputs = inputs;

			// Writes accepted server pages to the cache and then hands the first page to
			// loadDataCallback; on failure it falls back to the cache depending on the access
			// mode.
			DataServiceGetDataCallback dataServicesGetDataCallback = new DataServiceGetDataCallback() {
				@Override
				public void dataServiceDataReceived(String backendId, DataServiceError dsError, DataServicePages dsPages, Hashtable<String, DataServiceLineProfile> lineProfiles,
													String requestPageName, String requestPageId,
													OutgoingInputs requestInputs, int statusCode, String loadFromCache, Boolean loadChildPages,
													List<String> childPageNames) {
					// The cached attributes decide, together with the response's loadChildPages
					// flag, whether non-cached child pages are loaded, and they are passed along
					// when the pages are cached.
					DataServiceConfigPageAttributes pageAttributes = persistenceService.getDataServicePageAttributesFromCache(backendId, requestPageName, requestPageId);
					boolean confLoadChildPages = CacheUtils.isLoadNonCachedChildPages(loadChildPages, pageAttributes);

					// Pages are cached when there is no error, or when the error has a type other
					// than E (case-insensitive). An error of type E, or one with no type, keeps
					// the response out of the cache, but the first page is still shown below. The
					// error is attached to the first page before caching.
					if (dsPages != null && (dsError == null || (dsError.getErrorType() != null && !dsError.getErrorType().equalsIgnoreCase("E")))) {
						DataServicePage firstPage = null;

						if (dsPages.getPageCount() > 0) {
							firstPage = dsPages.getPageAt(0);
							firstPage.setDataServiceError(dsError);
							if (parentPageData != null && parentPageData.isTransactionUploadPending()) {
								dsPages.getPageAt(0).setState(DataServicePage.STATE_UPLOAD_PENDING);
							}
						}
						putPagesIntoCache(persistenceService, backendId, dsPages, lineProfiles, requestPageName, requestPageId, requestInputs, pageAttributes, false);
					}

					// Only the first page is shown, with cacheAvailable false; a response without
					// pages sends nothing to the callback on this path.
					if (loadDataCallback != null) {
						DataServicePage dispPage = null;
						if (dsPages != null && dsPages.getPageCount() > 0) {
							dispPage = dsPages.getPageAt(0);
							applyPageAttributes(dispPage, backendId);
							applyLineProfiles(dispPage, lineProfiles, backendId);
						}
						if (dispPage != null) {
							loadDataCallback.sendDataServicesDataReceived(dispPage, dsError, false, confLoadChildPages, childPageNames, loadFromCache, false);
						}
					}
				}

				@Override
				public void dataServiceDataFailed(String backendId, String pageName) {
					if (loadDataCallback != null) {
						if (accessMode != 3) {
							DataServicePage cachedPage = persistenceService.getDataServicePageFromCache(requestBackendId, requestPageName, requestPageId, requestInputs, false, false);

							if (cachedPage != null) {
								Hashtable<String, DataServiceLineProfile> lineProfiles = persistenceService.getDataServiceLineProfilesForPage(requestBackendId, requestPageName, requestPageId,
										requestInputs);
								applyPageAttributes(cachedPage, requestBackendId);
								applyLineProfiles(cachedPage, lineProfiles, requestBackendId);
								loadDataCallback.sendDataServicesDataReceived(cachedPage, cachedPage.getDataServiceError(), true, false, null, null, false);

								if ("preferserver".equals(cachedPage.getLoadFromCache())) {
									return;
								}
							}
						}

						loadDataCallback.sendDataServicesDataFailed();
					}
				}

				// loadDataCallback must be non-null on the server path: these two callbacks and
				// sendDataServicesConnectionRequested use it without a null check.
				@Override
				public void dataServiceDataAuthNeeded(String backendId) {
					loadDataCallback.sendDataServicesDataAuthNeeded();
				}

				@Override
				public void dataServiceCanceled(String backendId) {
					loadDataCallback.setCanceled(true);
				}
			};

			DataServiceGetData getDsData = new DataServiceGetData(requestBackendId, requestPageName, requestPageId, requestInputs, requestKey, parentPageData, dataServicesGetDataCallback,
					bytesLoadedCallback, persistenceService);
			
			// fromActionIconPress moves the request to the front of the queue; the caller is told
			// a connection was requested as soon as the request is queued, before it runs.
			runWebService(getDsData, fromActionIconPress);

			loadDataCallback.sendDataServicesConnectionRequested();
		} else {
			loadDataCallback.sendDataServicesDataReceived(null, null, true, false, null, null, false);
		}
	}

	/**
	 * Copies layout settings from a named line profile onto each line. A profile sent with the
	 * current response wins, and a name missing from lineProfiles falls back to the cached profile
	 * for the backend. Lines without a profile name, or whose profile is found nowhere, keep their
	 * own values. lineProfiles must be non-null whenever a line has a profile name.
	 */
	private void applyLineProfiles(DataServicePage page, Hashtable<String, DataServiceLineProfile> lineProfiles, String backendId) {
		if (page != null) {
			for (int i = 0; i < page.getBoxCount(); i++) {
				DataServiceBox dsBox = page.getBoxAt(i);
				for (int j = 0; j < dsBox.getLineCount(); j++) {
					DataServiceLine dsLine = dsBox.getLineAt(j);

					if (dsLine.getLineProfileName() != null) {
						// apply LineProfile from current response
						DataServiceLineProfile lineProfile = lineProfiles.get(dsLine.getLineProfileName());

						if (lineProfile == null) {
							// if no LineProfile has been sent, check for cached LineProfile
							lineProfile = persistenceService.getDataServiceLineProfileFromCache(backendId, dsLine.getLineProfileName());
						}

						if (lineProfile != null) {
							dsLine.setTextWrap(lineProfile.isTextWrap());
							dsLine.setDrawBorderMode(lineProfile.getDrawBorderMode());
							dsLine.setIsShowOnlyInDemo(lineProfile.isShowOnlyInDemo());
							dsLine.setIsSendInputs(lineProfile.isSendInputs());
							dsLine.setVisible(lineProfile.isLineVisible());
							dsLine.setVisibleFormula(lineProfile.getLineVisibleFormula());
							dsLine.setIndentCount(lineProfile.getLineIndentCount());
							dsLine.setMarginTop(lineProfile.getLineMarginTop());
							dsLine.setMarginBottom(lineProfile.getLineMarginBottom());
							dsLine.setHorizontalRuler(lineProfile.isLineHorizontalRuler());
							dsLine.setLineColumnFormat(lineProfile.getLineColumnFormat());
							dsLine.setLineColumnSeparator(lineProfile.getLineColumnSeparator());
							dsLine.setIgnoreLineForCounting(lineProfile.isIgnoreLineForCounting());
						}
					}
				}
			}
		}
	}

	/**
	 * Fills only the fields the page left unset from the cached attributes for its backend, page
	 * name and page id: null for object fields, false for booleans, 0 for the calendar day counts.
	 * The response wins whenever it set a value, but a response false or 0 cannot override a
	 * cached true or non-zero value; for example, past days 0 in the page and 14 in the cache
	 * yield 14.
	 */
	private void applyPageAttributes(DataServicePage dataServicePage, String backendId) {
		if (dataServicePage != null) {

			// apply PageAttributes from cache, unless they are set in the current response
			DataServiceConfigPageAttributes pageAttributes = persistenceService.getDataServicePageAttributesFromCache(backendId, dataServicePage.getPagename(), dataServicePage.getPageid());
			if (pageAttributes != null) {
				if (dataServicePage.getLoadFromCache() == null && pageAttributes.getLoadFromCache() != null) {
					dataServicePage.setLoadFromCache(pageAttributes.getLoadFromCache());
				}
				if (dataServicePage.isAllowUIRefreshFromBackground() == null && pageAttributes.isAllowUIRefreshFromBackground() != null) {
					dataServicePage.setAllowUIRefreshFromBackground(pageAttributes.isAllowUIRefreshFromBackground());
				}
				if (dataServicePage.isWizardMode() == null && pageAttributes.isWizardMode() != null) {
					dataServicePage.setWizardMode(pageAttributes.isWizardMode());
				}
				if (dataServicePage.isForceDisableAllInputs() == null && pageAttributes.isForceDisableAllInputs() != null) {
					dataServicePage.setForceDisableAllInputs(pageAttributes.isForceDisableAllInputs());
				}
				if (dataServicePage.getCloseDataChangeTitle() == null && pageAttributes.getCloseDataChangeTitle() != null) {
					dataServicePage.setCloseDataChangeTitle(pageAttributes.getCloseDataChangeTitle());
				}
				if (dataServicePage.getCloseDataChangeText() == null && pageAttributes.getCloseDataChangeText() != null) {
					dataServicePage.setCloseDataChangeText(pageAttributes.getCloseDataChangeText());
				}
				if (dataServicePage.isIgnoreInputValuesForCaching() == null && pageAttributes.isIgnoreInputValuesForCaching() != null) {
					dataServicePage.setIgnoreInputValuesForCaching(pageAttributes.isIgnoreInputValuesForCaching());
				}
				if (!dataServicePage.isCalendarPage() && pageAttributes.isCalendarPage()) {
					dataServicePage.setCalendarPage(pageAttributes.isCalendarPage());
				}
				if (dataServicePage.getCalendarPreferredCachePastDays() == 0 && pageAttributes.getCalendarPreferredCachePastDays() != 0) {
					dataServicePage.setCalendarPreferredCachePastDays(pageAttributes.getCalendarPreferredCachePastDays());
				}
				if (dataServicePage.getCalendarPreferredCacheFutureDays() == 0 && pageAttributes.getCalendarPreferredCacheFutureDays() != 0) {
					dataServicePage.setCalendarPreferredCacheFutureDays(pageAttributes.getCalendarPreferredCacheFutureDays());
				}
				if (!dataServicePage.isTransaction() && pageAttributes.isTransaction()) {
					dataServicePage.setTransaction(pageAttributes.isTransaction());
				}
				if (!dataServicePage.isDisableRefresh() && pageAttributes.isDisablePageRefresh()) {
					dataServicePage.setDisableRefresh(pageAttributes.isDisablePageRefresh());
				}
				if (!dataServicePage.isPageReloadConfirmation() && pageAttributes.isPageReloadConfirmation()) {
					dataServicePage.setPageReloadConfirmation(pageAttributes.isPageReloadConfirmation());
				}
				if (dataServicePage.getOfflineStateIconUnread() == null && pageAttributes.getOfflineStateIconUnread() != null) {
					dataServicePage.setOfflineStateIconUnread(pageAttributes.getOfflineStateIconUnread());
				}
				if (dataServicePage.getOfflineStateIconRead() == null && pageAttributes.getOfflineStateIconRead() != null) {
					dataServicePage.setOfflineStateIconRead(pageAttributes.getOfflineStateIconRead());
				}
				if (dataServicePage.getOfflineStateIconEdited() == null && pageAttributes.getOfflineStateIconEdited() != null) {
					dataServicePage.setOfflineStateIconEdited(pageAttributes.getOfflineStateIconEdited());
				}
				if (dataServicePage.getOfflineStateIconUploadPending() == null && pageAttributes.getOfflineStateIconUploadPending() != null) {
					dataServicePage.setOfflineStateIconUploadPending(pageAttributes.getOfflineStateIconUploadPending());
				}
				if (dataServicePage.getOfflineStateIconTransactionSaved() == null && pageAttributes.getOfflineStateIconTransactionSaved() != null) {
					dataServicePage.setOfflineStateIconTransactionSaved(pageAttributes.getOfflineStateIconTransactionSaved());
				}
				if (dataServicePage.getSendOfflineStateReadPageName() == null && pageAttributes.getSendOfflineStateReadPageName() != null) {
					dataServicePage.setSendOfflineStateReadPageName(pageAttributes.getSendOfflineStateReadPageName());
				}
			}
		}
	}

	public void cancelDataServiceFileDownload(String fileKey) {
	}

	/**
	 * Lädt eine Datei (per Chunk Download).
	 */
	public void loadDataServiceFile(String requestBackendId, final String requestPageName, final DataServiceFile dsFile, final LoadDataServiceFileCallback callback) {
		// Missing arguments end the call silently, and an empty key is logged. Otherwise the first
		// request for a key registers a FileLoadRequest and loads its first chunk; later requests
		// for the same key are dropped until that one completes or fails.
		if (requestBackendId == null || requestPageName == null || dsFile == null || callback == null) {
			return;
		}

		final String fileKey = dsFile.getKey();

		if (fileKey == null || "".equals(fileKey)) {
			Logger.e(LOG_TAG, "Unable to process file load request with PageName " + requestPageName + ", file key is empty");

			return;
		}

		synchronized (fileRequests) {
			if (fileRequests.containsKey(fileKey)) {
				Logger.d(LOG_TAG, "A file request for key " + fileKey + " is currently being processed. " + "New requests are ignored until processing of the previous request has finished.");

				return;
			}

			// The request keeps a copy of the file metadata without any data, so the caller's
			// object is not changed by the download; on completion the data is set on the copy
			// passed to fileLoaded.
			final FileLoadRequest request = new FileLoadRequest(requestBackendId, requestPageName, createCopy(dsFile), callback);
			fileRequests.put(fileKey, request);

			// The chunk size is read again for each chunk and added to the offset after each
			// received part, so it must stay the same during a download.
			long maxFilePartSize = persistenceService.getFileDownloadMaxResponseSize();
			loadFileChunk(request, maxFilePartSize, false);
		}
	}

	/**
	 * Copies key, name, type, size and the two flags, but no data or Base64 content; returns null
	 * for null.
	 */
	private static DataServiceFile createCopy(DataServiceFile file) {
		DataServiceFile retFile = null;

		if (file != null) {
			retFile = new DataServiceFile();

			retFile.setKey(file.getKey());
			retFile.setFilename(file.getFilename());
			retFile.setFiletype(file.getFiletype());
			retFile.setFilesize(file.getFilesize());
			retFile.setSaveOnFileSystem(file.isSaveOnFileSystem());
			retFile.setAutoLoad(file.isAutoLoad());
		}
		return retFile;
	}

	/**
	 * Lädt einen einzelnen Chunk einer Datei.
	 */
	private void loadFileChunk(final FileLoadRequest fileRequest, final long maxFilePartSize, boolean fromAction) {
		// The request is validated again because this is also reached from the auth-retry path;
		// each failed check only logs and returns, without calling the callback.
		if (fileRequest.getPageName() == null || "".equals(fileRequest.getPageName())) {
			StringBuilder builder = new StringBuilder("Unable to load file part");
			if (fileRequest.getDsFile() != null) {
				builder.append(" with key ").append(fileRequest.getDsFile().getKey());
			}
			builder.append(", PageName is empty");

			Logger.e(LOG_TAG, builder.toString());
			return;
		}

		if (fileRequest.getDsFile() == null) {
			Logger.e(LOG_TAG, "Unable to load file part with PageName " + fileRequest.getPageName() + ", file data is null");
			return;
		}

		if (fileRequest.getDsFile().getKey() == null || "".equals(fileRequest.getDsFile().getKey())) {
			Logger.e(LOG_TAG, "Unable to load file part with PageName " + fileRequest.getPageName() + ", file key is empty");
			return;
		}

		// The page id sent for a chunk encodes key, chunk size and offset; for example, key abc,
		// size 65536 and offset 131072 give abc;65536;131072. handleIncompleteDownload recovers
		// the key as the text before the first semicolon.
		String requestId = fileRequest.getDsFile().getKey() + ";" + maxFilePartSize + ";" + fileRequest.getCurrentOffset();

		final LoadDataServiceFileCallback dsFileCallback = fileRequest.getCallback();
		final long sizeInBytes = fileRequest.getDsFile().getFilesize();
		final long currentOffset = fileRequest.getCurrentOffset();

		BytesLoadedCallback bytesLoadedCallback = null;

		// Progress starts from the chunk's offset, so it covers the whole file rather than this
		// chunk alone, and it is capped at 1.0. With 200000 bytes, offset 131072 and 100000 bytes
		// reported, 231072/200000 is clamped to 1.0. No progress callback is made when the size is
		// not positive.
		if (dsFileCallback != null && sizeInBytes > 0) {
			bytesLoadedCallback = new BytesLoadedCallback() {
				private long bytesLoaded = currentOffset;

				@Override
				public void bytesLoaded(int loaded) {
					bytesLoaded += loaded;
					double percentage = Math.min(1.0, bytesLoaded / (double) sizeInBytes);
					dsFileCallback.percentageLoaded(percentage);
				}
			};
		}

		// Mode 3 skips the cache and any cache fallback; inputs are null, each chunk gets a fresh
		// GUID as request key, and fromAction puts the chunk at the front of the queue.
		loadDataServicesData(fileRequest.getBackendId(), fileRequest.getPageName(), requestId, null, DataServiceUtils.createGUID(),
				null, getLoadFileChunkCallback(fileRequest.getBackendId(), fileRequest.getDsFile().getKey(), requestId), bytesLoadedCallback, 3, fromAction);
	}

	/**
	 * Builds the callback for one chunk request; requestId identifies the chunk and is used to
	 * find the FileLoadRequest when something goes wrong.
	 */
	private LoadDataServicesDataCallback getLoadFileChunkCallback(final String backendId, final String fileKey, final String requestId) {

		return new LoadDataServicesDataCallback() {

			@Override
			protected void loadDataServicesDataReceived(DataServicePage dsPage, DataServiceError dsError, boolean cacheAvailable, boolean loadChildPages, List<String> childPageNames,
														String loadFromCache, boolean preferServer) {
				if (dsPage == null) {
					StringBuffer errorMsg = new StringBuffer("received empty page on file part request, file cannot be loaded");
					handleIncompleteDownload(errorMsg, requestId, false);
					return;
				}

				// Each received file entry is checked in turn. The first entry with Base64 data
				// and a key ends the method by requesting the next chunk, completing the file or
				// failing, so at most one part is appended per page. Entries without Base64 data
				// are reported through handleIncompleteDownload and skipped.
				for (Enumeration<?> e = dsPage.getFileData().elements(); e.hasMoreElements(); ) {
					DataServiceFile newDsFile = (DataServiceFile) e.nextElement();

					if (newDsFile.getBase64String() == null || "".equals(newDsFile.getBase64String())) {
						StringBuffer errorMsg = new StringBuffer("received page without Base64 data on file part request, " + "file cannot be loaded, PageName: " + dsPage.getPagename());
						handleIncompleteDownload(errorMsg, requestId, false);
						continue;
					}

					String fileKey = newDsFile.getKey();
					if (fileKey == null || "".equals(fileKey)) {
						StringBuffer errorMsg = new StringBuffer("received a file part without a key, " + "PageName: " + dsPage.getPagename());
						handleIncompleteDownload(errorMsg, requestId, false);
						return;
					}

					// The request is looked up by the key inside the received part; this local
					// fileKey shadows the captured one.
					FileLoadRequest fileRequest = fileRequests.get(fileKey);
					if (fileRequest == null) {
						StringBuffer errorMsg = new StringBuffer("received a file part with key " + fileKey + " and PageName " + dsPage.getPagename() + ", " + "no request found for that key");
						handleIncompleteDownload(errorMsg, requestId, false);
						return;
					}

					if (fileRequest.isCanceled()) {
						StringBuffer errorMsg = new StringBuffer(
								"file download for key " + fileKey + " and PageName " + dsPage.getPagename() + " has been canceled");
						handleIncompleteDownload(errorMsg, requestId, true);
						return;
					}

					Base64Data base64Data = fileRequest.getBase64Data();

					if (base64Data == null) {
						base64Data = new Base64Data();
						fileRequest.setBase64Data(base64Data);
					}

					try {
						base64Data.append(newDsFile.getBase64String());
					} catch (IOException e1) {
						StringBuffer errorMsg = new StringBuffer("error decoding file part with key " + fileKey + " and PageName " + dsPage.getPagename());
						handleIncompleteDownload(errorMsg, requestId, false);

						return;
					}

					// The offset grows by the configured chunk size, not by the bytes received.
					// With filesize 200000 and chunk size 65536, the offsets after each part are
					// 65536, 131072, 196608 and 262144; the fourth part ends the loop because
					// 262144 is not below 200000.
					long currentOffset = fileRequest.getCurrentOffset();
					currentOffset += persistenceService.getFileDownloadMaxResponseSize();
					fileRequest.setCurrentOffset(currentOffset);

					DataServiceFile dsFile = fileRequest.getDsFile();

					if (fileRequest.getCurrentOffset() < dsFile.getFilesize()) {
						Logger.d(LOG_TAG, "file part received, requesting next file part");

						long maxFilePartSize = persistenceService.getFileDownloadMaxResponseSize();

						loadFileChunk(fileRequest, maxFilePartSize, false);
						return;
					} else {
						Logger.d(LOG_TAG, "file part received, file completely loaded");

						// Decodes the accumulated Base64 into the copied file object. The entry is
						// removed and fileLoaded is called under the map's monitor, so a new
						// request for the same key cannot be registered in between.
						dsFile.setData(base64Data.retrieveDecodedData());

						synchronized (CommunicationService.this.fileRequests) {
							CommunicationService.this.fileRequests.remove(fileRequest.getDsFile().getKey());
							fileRequest.getCallback().fileLoaded(dsFile);
						}
						return;
					}
				}
			}

			// Chunk requests need no notice when they are queued.
			@Override
			public void loadDataServicesConnectionRequested() {
			}

			@Override
			public void loadDataServicesDataAuthNeeded() {
				// Auth handling uses the captured file key, unlike the data path, which uses the
				// key in the response. The owner's callback performs the authentication, and
				// repeatCommunication requests the same chunk again at the request's current
				// offset, at the front of the queue.
				final FileLoadRequest fileRequest = fileRequests.get(fileKey);

				if (fileRequest == null) {
					StringBuffer errorMsg = new StringBuffer("auth needed, but not possible: no request found, file cannot be loaded");
					handleIncompleteDownload(errorMsg, requestId, false);
					return;
				}
				if (fileRequest.isCanceled()) {
					StringBuffer errorMsg = new StringBuffer("file download for key ");
					errorMsg.append(fileKey).append(" has been canceled");
					handleIncompleteDownload(errorMsg, requestId, true);
					return;
				}

				fileRequest.getCallback().fileAuthNeeded(backendId, this, new SAPActivity.AuthenticationCallback() {

					@Override
					public void authenticationCanceledByUser() {
						// A user cancel passes wasCanceled true, so the entry is dropped without
						// fileLoadFailed; an auth or SSO failure reports fileLoadFailed.
						StringBuffer errorMsg = new StringBuffer("authentication needed, but canceled by user, file cannot be loaded");
						handleIncompleteDownload(errorMsg, requestId, true);
					}

					@Override
					public void authenticationFailed() {
						StringBuffer errorMsg = new StringBuffer("file cannot be loaded, authentication is missing");
						handleIncompleteDownload(errorMsg, requestId, false);
					}

					@Override
					public void repeatCommunication() {
						long maxFilePartSize = persistenceService.getFileDownloadMaxResponseSize();
						loadFileChunk(fileRequest, maxFilePartSize, true);
					}

					@Override
					public void ssoLoginFailed(String detailedMessage) {
						StringBuffer errorMsg = new StringBuffer("file cannot be loaded, SSO login failed");
						handleIncompleteDownload(errorMsg, requestId, false);
					}

					@Override
					public void showSSOLoggingInMessage() {
						fileRequest.getCallback().showSSOLoggingInMessage();
					}

					@Override
					public void hideSSOLoggingInMessage() {
						fileRequest.getCallback().hideSSOLoggingInMessage();
					}

				});
			}

			@Override
			public void loadDataServicesDataFailed() {
				StringBuffer errorMsg = new StringBuffer("error loading file chunk, file cannot be loaded");
				handleIncompleteDownload(errorMsg, requestId, false);
			}
		};
	}

	/**
	 * Logs the error with the request id and cuts the id down to the file key, so abc;65536;0
	 * becomes abc. If a request for that key is still registered, its partial Base64 data is
	 * destroyed and the entry removed. fileLoadFailed is called only when wasCanceled is false;
	 * for an unknown key only the log line remains.
	 */
	private void handleIncompleteDownload(StringBuffer errorMsg, String requestId, boolean wasCanceled) {
		if (requestId != null) {
			errorMsg.append(", request id: ").append(requestId);
			int semicolonPos = requestId.indexOf(";");
			if (semicolonPos != -1) {
				requestId = requestId.substring(0, semicolonPos);
			}
		} else {
			requestId = null;
		}

		Logger.e(LOG_TAG, errorMsg.toString());

		if (requestId != null) {
			FileLoadRequest fileRequest = fileRequests.get(requestId);

			if (fileRequest != null) {
				if (fileRequest.getBase64Data() != null) {
					fileRequest.getBase64Data().destroy();
				}

				synchronized (fileRequests) {
					fileRequests.remove(fileRequest.getDsFile().getKey());
					if (!wasCanceled) {
						fileRequest.getCallback().fileLoadFailed();
					}
				}
			}
		}
	}

	/**
	 * Removes queued work of both kinds and stops the work now running.
	 */
	public void disconnectAll() {
		disconnectCommunication();
		disconnectWebService();
	}

	/**
	 * disconnectCurrentCommunication handles the running Communication, then removeMessages(1)
	 * drops every queued one, including those added at the front.
	 */
	public void disconnectCommunication() {
		disconnectCurrentCommunication();
		mainCommunicationHandler.removeMessages(1);
	}

	/**
	 * Disconnects the shared DataServiceBase, drops queued web-service messages, then marks the
	 * running call canceled. mainCommunicationHandler must exist, so this needs the
	 * PersistenceService connection.
	 */
	public void disconnectWebService() {
		if (mainDsService != null) {
			mainDsService.disconnect();
		}

		mainCommunicationHandler.removeMessages(2);

		synchronized (mainCommunicationHandler) {
			WebServiceCommunication com = mainCommunicationHandler.getCurrentWebServiceCommunication();

			if (com != null) {
				com.setCanceled();
			}
		}
	}

	/**
	 * A cached image is served straight from a background task. On a miss, handlers are grouped
	 * per URL and wait for onEvent; a handler registered twice for one URL is answered twice.
	 */
	public void retrieveImage(final String url, final GetImageHandler fromHandler) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				byte[] imageFromCache = persistenceService.getImageFromCache(url);

				// A cache hit is answered on the AsyncTask worker thread, while loaded images are
				// answered on the main thread by onEvent.
				if (imageFromCache != null) {
					fromHandler.sendImageReceived(url, imageFromCache);
				} else {
					synchronized (imageRequests) {
						List<GetImageHandler> currentHandlerList = imageRequests.get(url);

						if (currentHandlerList != null) {
							currentHandlerList.add(fromHandler);
						} else {
							List<GetImageHandler> newHandlerList = new ArrayList<GetImageHandler>();
							newHandlerList.add(fromHandler);

							imageRequests.put(url, newHandlerList);

							// erste Anfrage fuer diese URL startet das Laden, weitere warten auf das ImageLoadEvent
							BackgroundUtils.loadImage(url, false, false);
						}
					}
				}

				return null;
			}
		}.execute();
	}

	/**
	 * Answers every handler waiting on the event's URL with the loaded bytes, in registration
	 * order, then drops the entry so the next request for that URL checks the cache or loads
	 * again. Events for a URL with no waiting handlers are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ImageLoadEvent event) {
		synchronized (imageRequests) {
			List<GetImageHandler> currentHandlerList = imageRequests.get(event.getUrl());

			if (currentHandlerList != null) {
				for (int i = 0; i < currentHandlerList.size(); i++) {
					currentHandlerList.get(i).sendImageReceived(event.getUrl(), event.getImageData());
				}

				imageRequests.remove(event.getUrl());
			}
		}
	}

	/**
	 * Same queue placement as loadDataServicesConfigs: Fiori-triggered item loads go to the front,
	 * others to the back.
	 */
	public void loadDataServicesItems(LoadDataServicesItemsCallback dataServicesCallback, String requestKey, boolean updateAll, boolean triggeredByFiori) {
		DataServiceGetItems getDsItems = new DataServiceGetItems(persistenceService, dataServicesCallback, requestKey, updateAll);
		runWebService(getDsItems, triggeredByFiori);
	}

	/**
	 * Single-request variant, always placed at the front of the queue.
	 */
	public void loadDataServicesItems(LoadDataServicesItemsCallback dataServicesCallback, String requestKey) {
		DataServiceGetItems getDsItems = new DataServiceGetItems(persistenceService, dataServicesCallback, requestKey);
		runWebService(getDsItems, true);
	}

	/**
	 * The trial request carries the contact fields and the GUID from PersistenceService, and it is
	 * queued at the back.
	 */
	public void sendTrialRequest(String firstName, String lastName, String company, String phone, TrialRequestHandler fromHandler) {
		TrialRequestCommunication com = new TrialRequestCommunication(firstName, lastName, company, phone, fromHandler, PersistenceService.getGuid());
		runCommunication(com, false);
	}
}
