/*
 * Fetches each backend's configuration over a DataServiceBase connection and turns the response
 * into a DataServiceConfig kept by PersistenceService. doWebServiceRequest walks the stored
 * backend list, picks credentials by auth type, requests the config while sending the locally held
 * version, and passes each response to processConfig. processConfig sorts the flat attribute list
 * into page attributes, line profiles, images, tab decorations and backend data, builds the tabs,
 * and gets the input boxes from processConfigServiceResponse. It then decides whether the new
 * config replaces the stored one and queues reloads for pages whose version expired, while the
 * callback learns of the end or of a 401.
 */
package com.dalverix.android.sap.comm.communications;

import android.os.Build;
import android.view.Gravity;

import com.dalverix.android.sap.comm.exception.KsoapIOException;
import com.dalverix.android.sap.comm.handler.LoadDataServicesConfigCallback;
import com.dalverix.android.sap.event.LoadConfigServiceEvent;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServiceCondition;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfig;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.android.sap.materials.dataservices.DataServiceFormula;
import com.dalverix.android.sap.materials.dataservices.DataServiceImage;
import com.dalverix.android.sap.materials.dataservices.DataServiceLineProfile;
import com.dalverix.android.sap.materials.dataservices.DataServiceTab;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.dataservices.SapBackendAuth;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInput;
import com.dalverix.android.sap.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;
import com.dalverix.android.sap.materials.dataservices.inputs.FileInput;
import com.dalverix.android.sap.materials.dataservices.inputs.GridLayoutInput;
import com.dalverix.android.sap.materials.dataservices.inputs.HtmlViewInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputBox;
import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.PhotoInput;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TableInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.services.DataServiceBase;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.BackgroundUtils;
import com.dalverix.android.sap.util.DataServiceUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlPullParserException;

import dorlaria.__lmob__configServiceResponse;
import dorlaria.__lmob__stInputbase;
import dorlaria.__lmob__stTlAttributes;
import dorlaria.__lmob__stTlBox;
import dorlaria.__lmob__stTlTabs;

/**
 * One instance carries the parameters of one loading run, set by its constructor.
 * doWebServiceRequest is the entry point and receives the connection to use. The instance keeps no
 * result of its own: everything it produces is written to PersistenceService or reported to the
 * callback.
 */
public class DataServiceGetConfig extends DataServiceCommunication implements WebServiceCommunication {

	private static final String LOG_TAG = "DSGetConfig";

	/**
	 * Source of backends, credentials, stored configs and flags, and the place every result of a
	 * run is written to; all reads and writes of a run go through it.
	 */
	private PersistenceService persistenceService;

	/**
	 * Told how the run ends: loadDataServicesConfigFinished when the loop completes, or
	 * loadDataServicesConfigAuthNeeded with the backend id on an HTTP 401, in which case the
	 * finished call does not follow.
	 */
	private LoadDataServicesConfigCallback callback;
	/**
	 * Set only by the backend-id constructor. When true, the loop breaks once a request has been
	 * attempted for a backend, and the reload-needed flag and update time are left untouched at
	 * the end, so a single-backend load does not mark all configs as refreshed.
	 */
	private boolean singleBackend;
	/**
	 * Chooses the last element of the client info string sent with the request: T when true, P
	 * when false.
	 */
	private boolean isTablet;
	/**
	 * Internal id of the backend where loading begins; null means loading begins with the first
	 * backend in the list.
	 */
	private String startBackendId;
	/**
	 * When true, the backend matching startBackendId is itself skipped and loading begins with the
	 * next one. It stays false for the single-backend constructor, so there the named backend is
	 * the one loaded.
	 */
	private boolean startAfter;

	/**
	 * Sets up a run over several backends. Passing null as startLoadingAfterBackendId loads from
	 * the first backend; passing an id with startAfter false resumes at that backend, and with
	 * startAfter true resumes right after it.
	 */
	public DataServiceGetConfig(PersistenceService persistenceService, LoadDataServicesConfigCallback callback,
			boolean isTablet,
			String startLoadingAfterBackendId, boolean startAfter) {
		this.persistenceService = persistenceService;
		this.callback = callback;
		this.isTablet = isTablet;
		this.startBackendId = startLoadingAfterBackendId;
		this.startAfter = startAfter;
	}

	/**
	 * Sets up a run for the backend named by backendId. startAfter keeps its default false, so
	 * that backend itself is loaded, and singleBackend makes the loop stop once a request for a
	 * backend has been attempted.
	 */
	public DataServiceGetConfig(String backendId, LoadDataServicesConfigCallback callback,
			PersistenceService persistenceService, boolean isTablet) {
		this.persistenceService = persistenceService;
		this.callback = callback;
		this.isTablet = isTablet;
		this.startBackendId = backendId;
		singleBackend = true;
	}

	/**
	 * Works through the backends one after another, making one getConfig call per selected backend
	 * and using its result right away. A backend is passed over when it comes before the start
	 * backend, is hidden, is not the first one while multi-backend use is off, has no credentials,
	 * lacks an SSO configuration, or has user credentials not marked valid. Failures of one
	 * backend are logged and the loop goes on, except for an HTTP 401, which ends the run.
	 */
	@Override
	public void doWebServiceRequest(DataServiceBase dsBase) {

		// Without a start id every backend counts as found from the beginning; with one, nothing
		// is loaded until the loop reaches the backend with that internal id. Example in a
		// multi-backend run: backends A, B, C with start id B and startAfter false load B and C;
		// with startAfter true only C.
		boolean backendFound = (startBackendId == null);

		// iterate all backends
		List<DataServiceBackend> dataServiceBackends = persistenceService.getDataServiceBackends();
		// The loop indexes through the whole list even when multi-backend use is off; the check
		// below then lets only index 0 through, so later backends are passed over without a
		// request.
		for (int backendIndex = 0; backendIndex < dataServiceBackends.size(); backendIndex++) {

			// check if multi backend is permitted
			if (backendIndex == 0 || persistenceService.isMultiBackendAllowed()) {

				// get current backend
				DataServiceBackend backend = dataServiceBackends.get(backendIndex);

				// check if loading starts with (or right after) this backend
				if (startBackendId != null && startBackendId.equals(backend.getInternalId())) {
					// Once set, backendFound stays true for the rest of the loop, so every later
					// visible backend is loaded too, subject to the single-backend break.
					backendFound = true;
					// Skips only the matching backend; backendFound is already true, so the next
					// iteration loads the following backend.
					if (startAfter) {
						continue;
					}
				}

				// ignore all backends before the start backend
				// and ignore hidden backends
				if (backendFound && backend.isVisible()) {

					// get backend id
					String serviceID = backend.getInternalId();

					// load credentials
					SapBackendCredentials sapBackendCredentials = null;
					// All backends with this auth type share one credentials entry stored under
					// the global id, so changing or invalidating it affects each of them.
					if ("oneforall".equals(backend.getAuthType())) {
						sapBackendCredentials = persistenceService
								.getCredentials("com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
					} else if ("sso".equals(backend.getAuthType())) {
						// SSO credentials come from the system configuration named by the backend.
						// Without such a configuration nothing can be sent, so the backend is
						// logged and skipped.
						SSOLoginConfiguration config =
								persistenceService.getSSOConfigBySystemName(backend.getSSOLoginSystemName());
						if (config == null) {
							Logger.e(
									LOG_TAG,
									"SSO Login failed. Config_service can't be loaded. Unexpected error: No SSO system configuration is defined for "
											+ backend.getSSOLoginSystemName());
							// Moves to the next backend without a request, so the break for
							// single-backend runs further down is not reached from here.
							continue;
						} else {
							sapBackendCredentials = persistenceService.getSSOCredentials(config);
						}
					} else if ("none".equals(backend.getAuthType())) {
						// no authentication required
						sapBackendCredentials = new SapBackendCredentials();
						// Empty user name and password marked valid let a backend without
						// authentication pass the validity check below; the stored config for such
						// a backend is then looked up and stored under this user name.
						sapBackendCredentials.setUsername("");
						sapBackendCredentials.setPassword("");
						sapBackendCredentials.setValid(true);
					} else {
						// Every other auth type, certificate among them, reads the credentials
						// stored under the backend's own internal id.
						sapBackendCredentials = persistenceService.getCredentials(backend.getInternalId());
					}
					// Missing credentials only produce a log entry; no request is made and the
					// single-backend break is not reached.
					if (sapBackendCredentials == null) {

						// no backend credentials
						Logger.e(LOG_TAG, "No credentials for backend " + backend.getName());
					} else {

						// The auth object handed to getConfig carries the type, the credentials
						// and the SSO system name together; processConfig later reads the user
						// name back from it as the key for storing the config.
						SapBackendAuth sapBackendAuth = new SapBackendAuth();
						sapBackendAuth.setAuthType(backend.getAuthType());
						sapBackendAuth.setCredentials(sapBackendCredentials);
						sapBackendAuth.setSSOSystemName(backend.getSSOLoginSystemName());

						// check if valid
						if ("certificate".equals(backend.getAuthType()) || "sso".equals(backend.getAuthType()) ||
								sapBackendCredentials.isValid()) {

							// Reached only when the credentials are marked valid, or for
							// certificate and SSO backends, whose credentials are used without
							// that flag being checked.
							Logger.d(LOG_TAG, "retrieving config service for " + backend.getDescription());
							Logger.v(LOG_TAG, "internal service id #" + serviceID);

							// Posting only when a subscriber is registered for
							// LoadConfigServiceEvent means no event object is built when nothing
							// listens. The event carries the backend description.
							if (EventBus.getDefault().hasSubscriberForEvent(LoadConfigServiceEvent.class)) {
								LoadConfigServiceEvent event = new LoadConfigServiceEvent(backend.getDescription());
								EventBus.getDefault().post(event);
							}

							// Everything from reading the stored config to processConfig runs in
							// this try, so an exception from any of them, including a runtime
							// exception while attribute values are parsed, is caught below and
							// only this backend's result is lost.
							try {

								// get current config service
								DataServiceConfig currentConfig = persistenceService.getDataServiceConfig(serviceID,
										sapBackendCredentials.getUsername());
								// Version 0 is sent when nothing is stored yet for this backend
								// and user name; otherwise the stored version is sent, and
								// processConfig compares the received version against the same
								// stored config.
								int currentVersion = 0;
								if (currentConfig != null) {
									currentVersion = currentConfig.getConfigVersion();
								}

								StringBuffer requestErrors = new StringBuffer();
								// Client info has the form Android;<release>;<T or P>, using the
								// OS release string from Build.VERSION.RELEASE. With a release
								// string R on a tablet this gives Android;R;T, on a phone
								// Android;R;P.
								String clientInfo =
										"Android;" + Build.VERSION.RELEASE + (isTablet ? ";T" : ";P");

								// The stored version lets the request name which config the device
								// already has. The result is checked for null below, and transport
								// and parse failures are handled as exceptions in the catch
								// blocks.
								__lmob__configServiceResponse configResponse = dsBase.getConfig(serviceID,
										sapBackendAuth,
										clientInfo, currentVersion, requestErrors, "");

								// A null response stores nothing and leaves the current config in
								// place; the loop then continues, or ends in single-backend mode.
								if (configResponse == null) {
									Logger.w(LOG_TAG, "load config failed (response is null) for backend " +
											backend.getDescription());
								} else {
									Logger.v(LOG_TAG, "processing response");
									// currentConfig and sapBackendAuth are passed along so
									// processConfig can decide whether to replace the stored
									// config and under which user name to store it.
									processConfig(backend, configResponse, currentConfig, sapBackendAuth);
								}
							} catch (KsoapIOException e) {
								// Logs the HTTP code, the message and the server response body
								// carried by the exception before the 401 check.
								Logger.e(LOG_TAG,
										"load config failed for backend " + backend.getDescription() + ", " +
												e.getHttpResponseCode() + " (" + e.getHttpResponseMessage() +
												"), server response: " + e.getHtmlResponse(), e);

								// HTTP 401 is the only failure that ends the whole run: later
								// backends are not tried, and since the method returns here, the
								// reload flags at the end are not saved and
								// loadDataServicesConfigFinished is not called.
								if (e.getHttpResponseCode() == 401) {

									//update credentials to invalid
									if (!persistenceService.isDemo() &&
											(!persistenceService.isTrial() || persistenceService.isQuickstart())) {
										// Credentials are marked invalid only outside demo mode
										// and, in trial mode, only when quickstart is on. Worked
										// cases: demo on gives no change; trial on with quickstart
										// off gives no change; trial on with quickstart on, or
										// neither demo nor trial, invalidates. Global credentials
										// are invalidated under the global id, SSO credentials are
										// never invalidated here, and every other type under the
										// backend id.
										if ("oneforall".equals(backend.getAuthType())) {
											persistenceService.invalidateCredentials(sapBackendCredentials,
													"com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
										} else if (!"sso".equals(backend.getAuthType())) {
											persistenceService.invalidateCredentials(sapBackendCredentials,
													backend.getInternalId());
										}
									}

									//inform about 401
									callback.loadDataServicesConfigAuthNeeded(backend.getInternalId());
									// Returning inside the loop means the callback gets only the
									// auth notification for this backend's internal id.
									return;
								}
							} catch (IOException e) {
								// Network I/O failures are logged and the loop moves on to the
								// next backend; the stored config stays as it was.
								Logger.e(LOG_TAG, "load config failed with I/O error for backend " +
										backend.getDescription(), e);
							} catch (XmlPullParserException e) {
								// A malformed response is logged like an I/O failure and does not
								// stop the run.
								Logger.e(LOG_TAG, "load config failed for backend " + backend.getDescription() +
										" while parsing backend response", e);
							} catch (Exception e) {
								// Catches everything else, including runtime exceptions thrown
								// while processConfig reads attribute values, so one bad response
								// does not stop the other backends.
								Logger.e(LOG_TAG, "load config failed for backend " + backend.getDescription(), e);
							}

							// Reached only after a request was attempted for a backend, whatever
							// its outcome other than 401; in single-backend mode this ends the
							// loop.
							if (singleBackend) {
								break;
							}
						}
					}
				}
			}
		}

		// Only a run over all backends clears the reload-needed flag and records the current time
		// as the update time, then persists both with saveOptions. This happens even when every
		// backend failed.
		if (!singleBackend) {
			persistenceService.setDataServiceConfigsReloadNeeded(false);
			persistenceService.setDataServiceConfigsUpdateTime(System.currentTimeMillis());
			persistenceService.saveOptions();
		}

		// end service
		callback.loadDataServicesConfigFinished();
	}

	/**
	 * Turns one config response into a DataServiceConfig in three steps: a single pass over the
	 * attribute list fills local tables, the tab list is built from the tab tables, and the boxes
	 * come from processConfigServiceResponse. The tables are attached to the config and the store
	 * decision is made only afterwards, so a runtime exception before that point stores no config.
	 */
	private void processConfig(DataServiceBackend backend, __lmob__configServiceResponse configResponse,
			DataServiceConfig currentConfig, SapBackendAuth auth) {
		DataServiceConfig config = new DataServiceConfig();
		// Without a version in the response the config keeps the default version of a new
		// DataServiceConfig, and that default is what the store decision below compares.
		if (configResponse.getVersion() != null) {
			config.setConfigVersion(configResponse.getVersion());
		}

		// Stays null unless a non-empty userlanguage attribute arrives; a null here makes the
		// config count as incomplete.
		String userLanguage = null;
		// Tables filled during the attribute pass: page attributes keyed by page name normalized
		// to contain a semicolon, auto-reload pages, page versions, images and line profiles keyed
		// by raw object name, and tab tooltips and icon tables keyed by lowercased, trimmed object
		// name.
		Hashtable<String, DataServiceConfigPageAttributes> pageAttributes = new Hashtable<String, DataServiceConfigPageAttributes>();
		List<String> autoPages = new ArrayList<String>();
		Hashtable<String, String> pageVersions = new Hashtable<String, String>();
		Hashtable<String, DataServiceLineProfile> lineProfiles = new Hashtable<String, DataServiceLineProfile>();
		Hashtable<String, DataServiceImage> imageData = new Hashtable<String, DataServiceImage>();
		Hashtable<String, String> tabTooltips = new Hashtable<String, String>();
		Hashtable<String, Hashtable<String, String>> tabIcons = new Hashtable<String, Hashtable<String, String>>();
		Hashtable<String, Hashtable<String, String>> tabMouseIcons = new Hashtable<String, Hashtable<String, String>>();
		List<String> backendVersions = new ArrayList<String>();

		// server metadata
		if (configResponse.getAttributes() != null && configResponse.getAttributes().getItems() != null &&
				configResponse.getAttributes().getItems().size() > 0) {
			// Branches are tried in order and each attribute lands in at most one of them, matched
			// by its trimmed attribute name regardless of case. Many branches call trim or
			// toLowerCase on the value without a null check, so a null value for those attributes
			// throws and, through the catch-all in doWebServiceRequest, discards this whole
			// response. Names no branch knows are ignored here; box and input attributes are read
			// again in processConfigServiceResponse.
			for (int i = 0; i < configResponse.getAttributes().getItems().size(); i++) {

				// Items are read with elementAt and cast; an item of another type would throw a
				// ClassCastException, caught in doWebServiceRequest.
				__lmob__stTlAttributes data = (__lmob__stTlAttributes) configResponse.getAttributes().getItems().elementAt(i);
				// Sets both the local userLanguage used for the validity check and the config's
				// language. An empty value is ignored, so a response with only an empty
				// userlanguage counts as incomplete.
				if (data.getAttributename() != null &&
						"userlanguage".equals(data.getAttributename().toLowerCase().trim())) {
					if (!"".equals(data.getValue())) {
						userLanguage = data.getValue();
						config.setUserLanguage(data.getValue());
					}
				} else if (data.getAttributename() != null && "iconbaseurl".equals(data.getAttributename().toLowerCase().trim())) {
					// The base URL is stored as sent, null included, since this branch does not
					// touch the value.
					config.setIconBaseURL(data.getValue());
				} else if (data.getAttributename() != null &&
						"itemdatabaseschemasupported".equals(data.getAttributename().toLowerCase().trim())) {
					// Only the text true in any case enables the schema flag; any other value,
					// null included, disables it.
					config.setItemDatabaseSchemaSupported("true".equalsIgnoreCase(data.getValue()));
				} else if (data.getAttributename() != null &&
						"textwrap".equalsIgnoreCase(data.getAttributename().trim()) && data.getObjectname() != null) {
					// Each line profile attribute fetches the profile by its exact object name and
					// creates it on first use, so attributes for one profile may arrive in any
					// order and all end up on the same object.
					DataServiceLineProfile lineProfile = lineProfiles.get(data.getObjectname());
					if (lineProfile == null) {
						lineProfile = new DataServiceLineProfile(data.getObjectname());
						lineProfiles.put(lineProfile.getName(), lineProfile);
					}
					// True in any case enables wrapping; every other text disables it.
					lineProfile.setTextWrap("true".equalsIgnoreCase(data.getValue().trim()));
				} else if (data.getAttributename() != null &&
						"drawborder".equalsIgnoreCase(data.getAttributename().trim()) &&
						data.getObjectname() != null) {
					DataServiceLineProfile lineProfile = lineProfiles.get(data.getObjectname());
					if (lineProfile == null) {
						lineProfile = new DataServiceLineProfile(data.getObjectname());
						lineProfiles.put(lineProfile.getName(), lineProfile);
					}
					if (data.getValue() != null) {
						// A null value leaves the previous mode; otherwise the mode is stored
						// lowercased and trimmed.
						lineProfile.setDrawBorderMode(data.getValue().toLowerCase().trim());
					}
				} else if (data.getAttributename() != null &&
						"showonlyindemo".equalsIgnoreCase(data.getAttributename().trim()) &&
						data.getObjectname() != null) {
					DataServiceLineProfile lineProfile = lineProfiles.get(data.getObjectname());
					if (lineProfile == null) {
						lineProfile = new DataServiceLineProfile(data.getObjectname());
						lineProfiles.put(lineProfile.getName(), lineProfile);
					}
					lineProfile.setIsShowOnlyInDemo("true".equalsIgnoreCase(data.getValue().trim()));
				} else if (data.getAttributename() != null &&
						"sendinputs".equalsIgnoreCase(data.getAttributename().trim()) &&
						data.getObjectname() != null) {
					DataServiceLineProfile lineProfile = lineProfiles.get(data.getObjectname());
					if (lineProfile == null) {
						lineProfile = new DataServiceLineProfile(data.getObjectname());
						lineProfiles.put(lineProfile.getName(), lineProfile);
					}
					lineProfile.setIsSendInputs("true".equalsIgnoreCase(data.getValue().trim()));
				} else if (data.getAttributename() != null &&
						"linevisible".equalsIgnoreCase(data.getAttributename().trim()) &&
						data.getObjectname() != null) {
					DataServiceLineProfile lineProfile = lineProfiles.get(data.getObjectname());
					if (lineProfile == null) {
						lineProfile = new DataServiceLineProfile(data.getObjectname());
						lineProfiles.put(lineProfile.getName(), lineProfile);
					}
					lineProfile.setLineVisible("true".equalsIgnoreCase(data.getValue().trim()));

				} else if (data.getAttributename() != null &&
						"linevisibleformula".equalsIgnoreCase(data.getAttributename().trim()) &&
						data.getObjectname() != null) {
					DataServiceLineProfile lineProfile = lineProfiles.get(data.getObjectname());
					if (lineProfile == null) {
						lineProfile = new DataServiceLineProfile(data.getObjectname());
						lineProfiles.put(lineProfile.getName(), lineProfile);
					}
					// LineVisibleFormula and LineVisibleCondition share one DataServiceFormula per
					// profile, created by whichever arrives first; the formula text is stored
					// lowercased, and every condition is added to the same object.
					DataServiceFormula formula = lineProfile.getLineVisibleFormula();
					if (formula == null) {
						formula = new DataServiceFormula();
						lineProfile.setLineVisibleFormula(formula);
					}
					formula.setFormula(data.getValue().toLowerCase().trim());

				} else if (data.getAttributename() != null &&
						"linevisiblecondition".equalsIgnoreCase(data.getAttributename().trim()) &&
						data.getObjectname() != null) {
					DataServiceLineProfile lineProfile = lineProfiles.get(data.getObjectname());
					if (lineProfile == null) {
						lineProfile = new DataServiceLineProfile(data.getObjectname());
						lineProfiles.put(lineProfile.getName(), lineProfile);
					}
					DataServiceFormula formula = lineProfile.getLineVisibleFormula();
					if (formula == null) {
						formula = new DataServiceFormula();
						lineProfile.setLineVisibleFormula(formula);
					}
					String conditiontext = data.getValue().trim();
					// buildCondition turns the trimmed text into a named condition; on a null
					// result the condition is dropped with an error log, while the formula object
					// stays attached to the profile.
					DataServiceCondition condition = DataServiceUtils.buildCondition(conditiontext);
					if (condition != null) {
						formula.addCondition(condition.getName(), condition);
					} else {
						Logger.e(LOG_TAG,
								"wrong condition format for line profile " + lineProfile.getName() + ": " + conditiontext);
					}
				} else if (data.getAttributename() != null &&
						"lineindentcount".equalsIgnoreCase(data.getAttributename().trim()) &&
						data.getObjectname() != null) {
					DataServiceLineProfile lineProfile = lineProfiles.get(data.getObjectname());
					if (lineProfile == null) {
						lineProfile = new DataServiceLineProfile(data.getObjectname());
						lineProfiles.put(lineProfile.getName(), lineProfile);
					}
					// value is only used when the parse succeeds; on a non-numeric value the
					// profile keeps its previous indent count. Example: " 3 " is trimmed and sets
					// 3, while "three" is logged and changes nothing.
					int value = 0;
					try {
						value = Integer.parseInt(data.getValue().trim());
						lineProfile.setLineIndentCount(value);
					} catch (NumberFormatException e) {
						Logger.e(LOG_TAG, "error parsing config attribute LineIndentCount for line profile " +
								lineProfile.getName() + ": " + data.getValue(), e);
					} catch (NullPointerException e) {
						Logger.e(LOG_TAG, "error parsing config attribute LineIndentCount for line profile " +
								lineProfile.getName() + ": " + data.getValue(), e);
					}
				} else if (data.getAttributename() != null &&
						"linemargintop".equalsIgnoreCase(data.getAttributename().trim()) &&
						data.getObjectname() != null) {
					DataServiceLineProfile lineProfile = lineProfiles.get(data.getObjectname());
					if (lineProfile == null) {
						lineProfile = new DataServiceLineProfile(data.getObjectname());
						lineProfiles.put(lineProfile.getName(), lineProfile);
					}
					int value = 0;
					try {
						value = Integer.parseInt(data.getValue().trim());
						lineProfile.setLineMarginTop(value);
					} catch (NumberFormatException e) {
						Logger.e(LOG_TAG, "error parsing config attribute LineMarginTop for line profile " +
								lineProfile.getName() + ": " + data.getValue(), e);
					} catch (NullPointerException e) {
						Logger.e(LOG_TAG, "error parsing config attribute LineMarginTop for line profile " +
								lineProfile.getName() + ": " + data.getValue(), e);
					}
				} else if (data.getAttributename() != null &&
						"linemarginbottom".equalsIgnoreCase(data.getAttributename().trim()) &&
						data.getObjectname() != null) {
					DataServiceLineProfile lineProfile = lineProfiles.get(data.getObjectname());
					if (lineProfile == null) {
						lineProfile = new DataServiceLineProfile(data.getObjectname());
						lineProfiles.put(lineProfile.getName(), lineProfile);
					}
					int value = 0;
					try {
						value = Integer.parseInt(data.getValue().trim());
						lineProfile.setLineMarginBottom(value);
					} catch (NumberFormatException e) {
						Logger.e(LOG_TAG, "error parsing config attribute LineMarginBottom for line profile " +
								lineProfile.getName() + ": " + data.getValue(), e);
					} catch (NullPointerException e) {
						Logger.e(LOG_TAG, "error parsing config attribute LineMarginBottom for line profile " +
								lineProfile.getName() + ": " + data.getValue(), e);
					}
				} else if (data.getAttributename() != null &&
						"lineishorizontalruler".equalsIgnoreCase(data.getAttributename().trim()) &&
						data.getObjectname() != null) {
					DataServiceLineProfile lineProfile = lineProfiles.get(data.getObjectname());
					if (lineProfile == null) {
						lineProfile = new DataServiceLineProfile(data.getObjectname());
						lineProfiles.put(lineProfile.getName(), lineProfile);
					}
					lineProfile.setLineHorizontalRuler("true".equalsIgnoreCase(data.getValue().trim()));
				} else if (data.getAttributename() != null &&
						"linecolumnseparator".equalsIgnoreCase(data.getAttributename().trim()) &&
						data.getObjectname() != null) {
					DataServiceLineProfile lineProfile = lineProfiles.get(data.getObjectname());
					if (lineProfile == null) {
						lineProfile = new DataServiceLineProfile(data.getObjectname());
						lineProfiles.put(lineProfile.getName(), lineProfile);
					}
					// The separator is stored trimmed but otherwise as sent, keeping its case.
					lineProfile.setLineColumnSeparator(data.getValue().trim());
				} else if (data.getAttributename() != null &&
						"linecolumnformat".equalsIgnoreCase(data.getAttributename().trim()) &&
						data.getObjectname() != null) {
					DataServiceLineProfile lineProfile = lineProfiles.get(data.getObjectname());
					if (lineProfile == null) {
						lineProfile = new DataServiceLineProfile(data.getObjectname());
						lineProfiles.put(lineProfile.getName(), lineProfile);
					}
					lineProfile.setLineColumnFormat(data.getValue().trim());
				} else if (data.getAttributename() != null &&
						"tabtooltip".equalsIgnoreCase(data.getAttributename().trim()) &&
						data.getObjectname() != null) {
					if (data.getValue() != null) {
						// Tooltips are keyed by the lowercased, trimmed object name and later
						// matched against each tab's lowercased label; a null value adds nothing.
						tabTooltips.put(data.getObjectname().toLowerCase().trim(), data.getValue());
					}
				} else if (data.getAttributename() != null &&
						data.getAttributename().toLowerCase().trim().startsWith("tabiconurl") &&
						data.getObjectname() != null) {
					if (data.getValue() != null) {
						// Per-tab tables of icon URLs, created on first use and keyed like
						// tooltips by the lowercased object name.
						Hashtable<String, String> iconURLData =
								tabIcons.get(data.getObjectname().toLowerCase().trim());
						if (iconURLData == null) {
							iconURLData = new Hashtable<String, String>();
							tabIcons.put(data.getObjectname().toLowerCase().trim(), iconURLData);
						}
						// The key is whatever follows the ten-character prefix tabiconurl in the
						// trimmed attribute name, in its original case; TabIconURLLarge gives the
						// key Large.
						iconURLData.put(data.getAttributename().trim().substring(10), data.getValue());
					}
				} else if (data.getAttributename() != null &&
						data.getAttributename().toLowerCase().trim().startsWith("tabmouseovericonurl") &&
						data.getObjectname() != null) {
					if (data.getValue() != null) {
						Hashtable<String, String> iconURLData =
								tabMouseIcons.get(data.getObjectname().toLowerCase().trim());
						if (iconURLData == null) {
							iconURLData = new Hashtable<String, String>();
							tabMouseIcons.put(data.getObjectname().toLowerCase().trim(), iconURLData);
						}
						// Same scheme with the 19-character prefix tabmouseovericonurl. This
						// prefix does not begin with tabiconurl, so these attributes never fall
						// into the branch above. Example: TabMouseOverIconURLLarge gives Large.
						iconURLData.put(data.getAttributename().trim().substring(19), data.getValue());
					}
				} else if (data.getAttributename() != null &&
						"loadfromcache".equalsIgnoreCase(data.getAttributename().trim())) {
					String pageName = data.getObjectname();
					if (pageName != null && !"".equals(pageName)) {
						// Page attribute keys always contain a semicolon: a bare page name gets
						// one appended, a name that already has one stays as is. Example: orders
						// becomes orders; while orders;42 keeps its key. Every page attribute
						// branch below applies the same rule.
						if (pageName.indexOf(";") == -1) {
							pageName = pageName + ";";
						}
						DataServiceConfigPageAttributes attributes = pageAttributes.get(pageName);
						if (attributes == null) {
							attributes = new DataServiceConfigPageAttributes();
							pageAttributes.put(pageName, attributes);
						}
						// Stored lowercased and trimmed as text rather than as a boolean.
						attributes.setLoadFromCache(data.getValue().toLowerCase().trim());
					}
				} else if (data.getAttributename() != null &&
						"closedatachangetitle".equalsIgnoreCase(data.getAttributename().trim())) {
					String pageName = data.getObjectname();
					if (pageName != null && !"".equals(pageName)) {
						if (pageName.indexOf(";") == -1) {
							pageName = pageName + ";";
						}
						DataServiceConfigPageAttributes attributes = pageAttributes.get(pageName);
						if (attributes == null) {
							attributes = new DataServiceConfigPageAttributes();
							pageAttributes.put(pageName, attributes);
						}
						attributes.setCloseDataChangeTitle(data.getValue());
					}
				} else if (data.getAttributename() != null &&
						"closedatachangetext".equalsIgnoreCase(data.getAttributename().trim())) {
					String pageName = data.getObjectname();
					if (pageName != null && !"".equals(pageName)) {
						if (pageName.indexOf(";") == -1) {
							pageName = pageName + ";";
						}
						DataServiceConfigPageAttributes attributes = pageAttributes.get(pageName);
						if (attributes == null) {
							attributes = new DataServiceConfigPageAttributes();
							pageAttributes.put(pageName, attributes);
						}
						attributes.setCloseDataChangeText(data.getValue());
					}
				} else if (data.getAttributename() != null &&
						"forcedisableallinputs".equalsIgnoreCase(data.getAttributename().trim())) {
					String pageName = data.getObjectname();
					if (pageName != null && !"".equals(pageName)) {
						if (pageName.indexOf(";") == -1) {
							pageName = pageName + ";";
						}
						DataServiceConfigPageAttributes attributes = pageAttributes.get(pageName);
						if (attributes == null) {
							attributes = new DataServiceConfigPageAttributes();
							pageAttributes.put(pageName, attributes);
						}
						// The value is lowercased before the comparison, so TRUE and true both
						// enable the flag.
						attributes.setForceDisableAllInputs("true".equals(data.getValue().toLowerCase().trim()));
					}
				} else if (data.getAttributename() != null &&
						"allowuirefreshfrombackground".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						attr.setAllowUIRefreshFromBackground("true".equals(data.getValue().toLowerCase().trim()));
					}
				} else if (data.getAttributename() != null &&
						"wizardmode".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						attr.setWizardMode("true".equals(data.getValue().toLowerCase().trim()));
					}
				} else if (data.getAttributename() != null &&
						"loadnoncachedchildpages".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						attr.setLoadNonCachedChildPages("true".equals(data.getValue().toLowerCase().trim()));
					}

				} else if (data.getAttributename() != null &&
						"ignoreinputvaluesforcaching".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						attr.setIgnoreInputValuesForCaching("true".equals(data.getValue().toLowerCase().trim()));
					}
				} else if (data.getAttributename() != null &&
						"autoreloadpage".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname) &&
							"true".equals(data.getValue().toLowerCase().trim())) {
						// Auto-reload pages are collected under the raw object name, without the
						// semicolon rule, and only when the value is true; a page sent twice
						// appears twice in the list.
						autoPages.add(objectname);
					}
				} else if (data.getAttributename() != null &&
						"PageVersion".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						// Page versions are keyed by raw object name, and a later version for the
						// same page replaces an earlier one. They are checked against stored pages
						// at the end of this method.
						pageVersions.put(objectname, data.getValue().trim());
					}
				} else if (data.getAttributename() != null &&
						data.getAttributename().toLowerCase().trim().startsWith("imageurl") &&
						data.getObjectname() != null) {
					DataServiceImage image = imageData.get(data.getObjectname());
					if (image == null) {
						image = new DataServiceImage();
						image.setName(data.getObjectname());
						imageData.put(image.getName(), image);
					}
					// The key follows the eight-character prefix imageurl in the trimmed attribute
					// name, in original case; ImageURLLarge adds a URL under Large. Images, like
					// line profiles, are created on first use per exact object name.
					image.addURL(data.getAttributename().trim().substring(8), data.getValue());
				} else if (data.getAttributename() != null &&
						"imagesize".equalsIgnoreCase(data.getAttributename().trim())
						&& data.getObjectname() != null) {
					DataServiceImage image = imageData.get(data.getObjectname());
					if (image == null) {
						image = new DataServiceImage();
						image.setName(data.getObjectname());
						imageData.put(image.getName(), image);
					}
					// The size value is stored as text without trimming or parsing.
					image.setSize(data.getValue());
				} else if (data.getObjectname() != null &&
						"application".equalsIgnoreCase(data.getObjectname().trim()) &&
						data.getAttributename() != null &&
						"backendrelease".equalsIgnoreCase(data.getAttributename().trim()) &&
						data.getValue() != null) {
					// Only attributes on the object named application, in any case, count as
					// backend releases, and each such value is appended in arrival order.
					backendVersions.add(data.getValue());
				} else if (data.getAttributename() != null &&
						"IsCalendarPage".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						attr.setCalendarPage("true".equals(data.getValue().toLowerCase().trim()));
					}
				} else if (data.getAttributename() != null &&
						"CalendarPreferredCachePastDays".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						// As for lineindentcount, a non-numeric day count is logged and skipped.
						try {
							attr.setCalendarPreferredCachePastDays(Integer.parseInt(data.getValue().toLowerCase().trim()));
						} catch (NumberFormatException e) {
							Logger.e(LOG_TAG, "error parsing config attribute CalendarPreferredCachePastDays for page " +
									objectname + ": " + data.getValue(), e);
						}
					}
				} else if (data.getAttributename() != null &&
						"CalendarPreferredCacheFutureDays".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						try {
							attr.setCalendarPreferredCacheFutureDays(
									Integer.parseInt(data.getValue().toLowerCase().trim()));
						} catch (NumberFormatException e) {
							Logger.e(LOG_TAG, "error parsing config attribute CalendarPreferredCacheFutureDays for page " +
									objectname + ": " + data.getValue(), e);
						}
					}
				} else if (data.getAttributename() != null &&
						"CalendarCreatePageName".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						attr.setCalendarCreatePageName(data.getValue().trim());
					}
				} else if (data.getAttributename() != null &&
						"transaction".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						attr.setTransaction("true".equals(data.getValue().toLowerCase().trim()));
					}
				} else if (data.getAttributename() != null &&
						"PasswordExpirationDate".equalsIgnoreCase(data.getAttributename().trim())) {
					// Expects a year-month-day date separated by dashes, parsed with US locale
					// rules; a value that does not parse is logged and any earlier date on the
					// backend stays. The date is set on the backend object, not on the config, and
					// is persisted below.
					String dateString = data.getValue().trim();
					SimpleDateFormat expirationFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					try {
						Date date = expirationFormat.parse(dateString);
						backend.setPasswordExpirationDate(date);
					} catch (ParseException e) {
						Logger.e(LOG_TAG, "failed to parse passwordExpirationDate", e);
					}
				} else if (data.getAttributename() != null &&
						"CalendarAllowCreateLocal".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						// Defaults to allowed: only the word false, in any case, disables local
						// creation; any other text enables it.
						attr.setCalendarAllowCreateLocal(!"false".equalsIgnoreCase(data.getValue().trim()));
					}
				} else if (data.getAttributename() != null &&
						"OfflineStateIconUnread".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						attr.setOfflineStateIconUnread(data.getValue().toLowerCase().trim());
					}
				} else if (data.getAttributename() != null &&
						"OfflineStateIconRead".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						attr.setOfflineStateIconRead(data.getValue().toLowerCase().trim());
					}
				} else if (data.getAttributename() != null &&
						"OfflineStateIconEdited".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						attr.setOfflineStateIconEdited(data.getValue().toLowerCase().trim());
					}
				} else if (data.getAttributename() != null &&
						"OfflineStateIconUploadPending".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						attr.setOfflineStateIconUploadPending(data.getValue().toLowerCase().trim());
					}
				} else if (data.getAttributename() != null &&
						"OfflineStateIconTransactionSaved".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						// Unlike the other offline state icons, this value keeps its case and is
						// only trimmed.
						attr.setOfflineStateIconTransactionSaved(data.getValue().trim());
					}
				} else if (data.getAttributename() != null &&
						"SendOfflineStateReadPageName".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						attr.setSendOfflineStateReadPageName(data.getValue().trim());
					}
				} else if (data.getAttributename() != null &&
						"PageReloadConfirmation".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						attr.setPageReloadConfirmation("true".equalsIgnoreCase(data.getValue().trim()));
					}
				} else if (data.getAttributename() != null &&
						"DisablePageRefresh".equalsIgnoreCase(data.getAttributename().trim())) {
					String objectname = data.getObjectname();
					if (objectname != null && !"".equals(objectname)) {
						if (objectname.indexOf(";") == -1) {
							objectname = objectname + ";";
						}
						DataServiceConfigPageAttributes attr = pageAttributes.get(objectname);
						if (attr == null) {
							attr = new DataServiceConfigPageAttributes();
							pageAttributes.put(objectname, attr);
						}
						attr.setDisablePageRefresh("true".equalsIgnoreCase(data.getValue().trim()));
					}
				} else if (data.getAttributename() != null &&
						"ignoreLineForCounting".equalsIgnoreCase(data.getAttributename().trim()) &&
						data.getObjectname() != null) {
					DataServiceLineProfile lineProfile = lineProfiles.get(data.getObjectname());
					if (lineProfile == null) {
						lineProfile = new DataServiceLineProfile(data.getObjectname());
						lineProfiles.put(lineProfile.getName(), lineProfile);
					}
					lineProfile.setIgnoreLineForCounting("true".equalsIgnoreCase(data.getValue().trim()));
				}
			}
		}

		// The tables are attached only after the whole attribute pass, so they hold every
		// attribute of the response; tab tooltips and icons are not put into the config directly
		// but copied onto the tabs below.
		config.setPageAttributes(pageAttributes);
		config.setAutoReloadPages(autoPages);
		config.setLineProfiles(lineProfiles);
		config.setImageData(imageData);

		// Release versions are always set, an empty list included, but the backend record is
		// written back only when there are versions or a password expiration date, the two values
		// this pass can add to it.
		backend.setReleaseVersions(backendVersions);
		if (!backendVersions.isEmpty() || backend.getPasswordExpirationDate() != null) {
			persistenceService.updateBackendConfigData(backend);
		}

		List<DataServiceTab> tabs = new ArrayList<DataServiceTab>();
		if (configResponse.getTabs() != null && configResponse.getTabs().getItems() != null) {
			// Each tab takes its label and page name from the response. Tooltip and mouse-over
			// icons are looked up by the lowercased label, icons by the lowercased page name, and
			// a tab with no match gets null for that field. A tab with a null label or page name
			// throws here and, through doWebServiceRequest, discards the response.
			for (int i = 0; i < configResponse.getTabs().getItems().size(); i++) {

				__lmob__stTlTabs tabResponse = (__lmob__stTlTabs) configResponse.getTabs().getItems()
						.elementAt(i);
				DataServiceTab tab = new DataServiceTab();
				tab.setLabel(tabResponse.getLabel());
				tab.setPageName(tabResponse.getPagename());
				tab.setTooltip(tabTooltips.get(tabResponse.getLabel().toLowerCase().trim()));
				tab.setIconURLs(tabIcons.get(tabResponse.getPagename().toLowerCase().trim()));
				tab.setMouseOverIconURLs(tabMouseIcons.get(tabResponse.getLabel().toLowerCase().trim()));
				tabs.add(tab);
			}
		}
		config.setTabs(tabs);

		// boxConfig ends in one of three states: a table of boxes, null when conversion threw, or
		// null when the response has no boxes. Only the second sets boxConversionFailed, and both
		// null cases are replaced by an empty table before being stored.
		Hashtable<String, PersistableInputBox> boxConfig = null;
		boolean boxConversionFailed = false;
		if (configResponse.getBox() != null && configResponse.getBox().getItems() != null) {
			boxConfig = processConfigServiceResponse(configResponse);
			boxConversionFailed = (boxConfig == null);
		}
		if (boxConfig == null) {
			boxConfig = new Hashtable<String, PersistableInputBox>();
		}
		config.setBoxConfigs(boxConfig);

		// check if config service is valid
		boolean valid = true;
		// A config is valid only with at least one tab, at least one box and a user language. If
		// its version differs from the stored one, an incomplete config is still stored below and
		// replaces the local one, unless the box conversion failed.
		if (tabs.size() > 0 && boxConfig.size() > 0 && userLanguage != null) {
		} else {
			valid = false;
		}

		// store the received config unless the local one has the same version and the new one is incomplete,
		// or the box conversion failed and a local config exists
		if (currentConfig == null || (!boxConversionFailed &&
				(currentConfig.getConfigVersion() != config.getConfigVersion() || valid))) {

			// update backend service
			persistenceService
					.putDataServiceConfig(backend.getInternalId(), auth.getCredentials().getUsername(), config);
			// Both flags are raised with every stored config, incomplete ones included; they are
			// not raised when the local config is kept.
			persistenceService.setDataServicesRefreshAutoReloadPagesNeeded(true);
			persistenceService.setDataServicesCheckReloadIntervalNeeded(true);
			Logger.i(LOG_TAG, "new config_service v" + config.getConfigVersion() + " received for " +
					backend.getDescription());

			// check if valid
			if (!valid) {
				// Example message for version 6 with no tabs and no language: config_service v6 is
				// incomplete followed by the backend description, then ", no tabs in config, no
				// user language in config."
				StringBuilder errors = new StringBuilder();
				errors.append("config_service v").append(config.getConfigVersion()).append(" is incomplete ");
				errors.append(backend.getDescription());
				if (tabs.size() == 0) {
					errors.append(", no tabs in config");
				}
				if (boxConfig.size() == 0) {
					errors.append(", no boxes in config");
				}
				if (userLanguage == null) {
					errors.append(", no user language in config");
				}
				errors.append(".");
				Logger.w(LOG_TAG, errors.toString());
			}
			Logger.d(LOG_TAG, "internal service id #" + backend.getInternalId());
		} else {

			// no new config is available
			Logger.i(LOG_TAG, "local config_service v" + currentConfig.getConfigVersion() + " for " +
					backend.getDescription() + " is up to date");
			Logger.d(LOG_TAG, "internal service id #" + backend.getInternalId());
		}

		// check page versions
		if (!pageVersions.isEmpty()) {
			// Runs whether or not the config was stored. For each page name with a version,
			// getExpiredPageIds returns the stored page ids of this backend that it treats as
			// expired for that version, and each one gets a reload entry in the background offline
			// queue.
			String id = backend.getInternalId();
			Set<String> pageNames = pageVersions.keySet();
			for (String pageName : pageNames) {
				// The version is lowercased before the lookup, while the page name stays as sent.
				String pageVersion = pageVersions.get(pageName).toLowerCase();
				List<String> old = persistenceService.getExpiredPageIds(backend.getInternalId(), pageName,
						pageVersion);
				for (String pageId : old) {
					// Each queue entry gets its own GUID and the current time in milliseconds, as
					// text, as its first argument; entries created within the same millisecond
					// share that time value.
					String guid = DataServiceUtils.createGUID();
					// The entry names the backend, page name and page id and carries the
					// description Reload page version; apart from the constant 7, the remaining
					// arguments are null or false.
					BackgroundUtils.addDataServiceOfflineQueueCommunication(
							Long.toString(System.currentTimeMillis()), id, pageName, pageId,
							null, guid, null, 7,
							null, false, null, "Reload page version", null, false);
				}
			}
		}
	}

	/**
	 * Builds the input boxes of a response in two passes and reports failure as null: the first
	 * pass creates every box with its inputs, the second applies attributes whose object name
	 * matches a box name or an input name. processConfig treats null as a failed conversion.
	 */
	private Hashtable<String, PersistableInputBox> processConfigServiceResponse(
			__lmob__configServiceResponse configResponse) {
		try {
			if (configResponse.getBox() != null &&
					configResponse.getBox().getItems() != null) {
				// All inputs of all boxes share this one table keyed by input name, so when two
				// boxes hold inputs with the same name, attributes reach only the one added last.
				Hashtable<String, Input> hashInputs = new Hashtable<String, Input>();
				Hashtable<String, PersistableInputBox> hashBoxes = new Hashtable<String, PersistableInputBox>();
				// Boxes are processed in response order; a box without inputs is still created,
				// with an empty input list.
				for (int box = 0; box < configResponse.getBox().getItems().size(); box++) {

					__lmob__stTlBox boxResponse = (__lmob__stTlBox) configResponse.getBox().getItems()
							.elementAt(box);
					PersistableInputs inputs = new PersistableInputs();
					if (boxResponse.getInputs() != null && boxResponse.getInputs().getItems() != null) {
						for (int i = 0; i < boxResponse.getInputs().getItems().size(); i++) {

							__lmob__stInputbase inputResponse = (__lmob__stInputbase) boxResponse.getInputs().getItems().elementAt(i);
							// buildInput gets the box name along with the raw input; a null result
							// skips that input, leaving it out of both the box and the name table.
							Input in = DataServiceUtils.buildInput(inputResponse, boxResponse.getBoxname());
							if (in != null) {
								inputs.addInput(in);
								hashInputs.put(in.getName(), in);
							}
						}
					}
					PersistableInputBox iBox = new PersistableInputBox();
					iBox.setName(boxResponse.getBoxname());
					iBox.setInputs(inputs);
					// Boxes are keyed by name, so a later box with the same name takes the place
					// of the earlier one in the table.
					hashBoxes.put(iBox.getName(), iBox);
				}

				// Box and input attributes are applied only after every box and input exists, so
				// attribute order in the response does not matter for lookups, and copyinputfrom
				// can read choices from any box.
				if (configResponse.getAttributes() != null &&
						configResponse.getAttributes().getItems() != null &&
						configResponse.getAttributes().getItems().size() > 0) {
					for (int i = 0; i < configResponse.getAttributes().getItems().size(); i++) {

						__lmob__stTlAttributes data = (__lmob__stTlAttributes) configResponse.getAttributes().getItems().elementAt(i);
						// An object name is checked against boxes and against inputs
						// independently, so when a box and an input share a name the attribute is
						// applied to both.
						if (data.getObjectname() != null) {
							PersistableInputBox dataBox = hashBoxes.get(data.getObjectname());
							if (dataBox != null) {
								if (data.getValue() != null) {
									// The value is checked first, then the attribute name is
									// lowercased without a null check, so an attribute with a
									// value and a matching box but no attribute name throws, and
									// the outer catch turns the whole conversion into null.
									if ("lasthitslabel".equals(data.getAttributename().toLowerCase().trim())) {
										dataBox.setLastHitsLabel(data.getValue());
									} else if ("favoriteslabel".equals(data.getAttributename().toLowerCase().trim())) {
										dataBox.setFavoritesLabel(data.getValue());
									} else if ("style".equals(data.getAttributename().toLowerCase().trim())) {
										dataBox.setStyle(data.getValue());
									} else if ("followlinkifonlyoneline".equals(data.getAttributename().toLowerCase().trim())) {
										// Box flags are set only by the text true in any case;
										// visible further down works the other way round and stays
										// true unless the value is false.
										dataBox.setFollowLinkIfOnlyOneLine("true".equals(data.getValue().toLowerCase().trim()));
									} else if ("startopen".equals(data.getAttributename().toLowerCase().trim())) {
										dataBox.setStartOpen("true".equals(data.getValue().toLowerCase().trim()));
									} else if ("setfocus".equals(data.getAttributename().toLowerCase().trim())) {
										dataBox.setSetFocus("true".equals(data.getValue().toLowerCase().trim()));
									} else if ("visible".equals(data.getAttributename().toLowerCase().trim())) {
										dataBox.setVisible(!"false".equals(data.getValue().toLowerCase().trim()));
									} else if ("linesperentry".equals(data.getAttributename().toLowerCase().trim())) {
										// Like the counts below, a non-numeric value is logged
										// and leaves the box's previous value.
										try {
											dataBox.setLinesPerEntry(Integer.parseInt(data.getValue().trim()));
										} catch (NumberFormatException e) {
											Logger.e(LOG_TAG, "error reading linesPerEntry", e);
										}
									} else if ("entriesperbox".equals(data.getAttributename().toLowerCase().trim())) {
										try {
											dataBox.setEntriesPerBox(Integer.parseInt(data.getValue().trim()));
										} catch (NumberFormatException e) {
											Logger.e(LOG_TAG, "error reading entriesPerBox", e);
										}
									} else if ("lasthitscount".equals(data.getAttributename().toLowerCase().trim())) {
										try {
											dataBox.setLastHitsCount(Integer.parseInt(data.getValue().trim()));
										} catch (NumberFormatException e) {
											Logger.e(LOG_TAG, "error reading lastHitsCount", e);
										}
									} else if ("lasthitslinecount".equals(data.getAttributename().toLowerCase().trim())) {
										try {
											dataBox.setLastHitsLineCount(Integer.parseInt(data.getValue().trim()));
										} catch (NumberFormatException e) {
											Logger.e(LOG_TAG, "error reading lastHitsLineCount", e);
										}
									} else if ("favoritescount".equals(data.getAttributename().toLowerCase().trim())) {
										try {
											dataBox.setFavoritesCount(Integer.parseInt(data.getValue().trim()));
										} catch (NumberFormatException e) {
											Logger.e(LOG_TAG, "error reading favoritesCount", e);
										}
									} else if ("entriesvisible".equals(data.getAttributename().toLowerCase().trim())) {
										try {
											dataBox.setEntriesVisible(Integer.parseInt(data.getValue().trim()));
										} catch (NumberFormatException e) {
											Logger.e(LOG_TAG, "error reading entriesVisible", e);
										}
									} else if ("countertext".equals(data.getAttributename().toLowerCase().trim())) {
										dataBox.setCountertext(data.getValue());
									} else if ("loadnoncachedchildpages".equals(data.getAttributename().toLowerCase().trim())) {
										dataBox.setLoadNonCachedChildPages("true".equals(data.getValue().toLowerCase().trim()));
									} else if ("visibleformula".equals(data.getAttributename().toLowerCase().trim())) {
										// A box has one visibility formula shared by
										// visibleformula and visiblecondition: the formula
										// attribute sets its lowercased text, each condition
										// attribute adds a parsed condition, and whichever comes
										// first creates the object.
										DataServiceFormula formula = dataBox.getVisibleFormula();
										if (formula == null) {
											formula = new DataServiceFormula();
											dataBox.setVisibleFormula(formula);
										}
										formula.setFormula(data.getValue().toLowerCase().trim());
									} else if ("visiblecondition".equals(data.getAttributename().toLowerCase().trim())) {
										DataServiceFormula formula = dataBox.getVisibleFormula();
										if (formula == null) {
											formula = new DataServiceFormula();
											dataBox.setVisibleFormula(formula);
										}
										String conditionText = data.getValue().trim();
										DataServiceCondition condition = DataServiceUtils.buildCondition(conditionText);
										if (condition != null) {
											formula.addCondition(condition.getName(), condition);
										} else {
											Logger.e(LOG_TAG,
													"error reading box visibleCondition, wrong condition format for box " +
															dataBox.getName() + ": " + conditionText);
										}
									} else if ("boxentrycompletelink".equals(data.getAttributename().toLowerCase().trim())) {
										dataBox.setBoxEntryCompleteLink("true".equals(data.getValue().toLowerCase().trim()));
									}
								} else {
									// A matching box with a null value only logs a warning;
									// nothing on the box changes.
									Logger.w(LOG_TAG, data.getObjectname() + " has no value");
								}
							}

							// Runs even when the object name already matched a box.
							Input dataInput = hashInputs.get(data.getObjectname());
							if (dataInput != null) {
								if (data.getValue() != null) {
									if ("copyinputfrom".equals(data.getAttributename().toLowerCase().trim())) {
										// Only choice inputs accept copyinputfrom. The value has
										// the form box:input, split at the first colon, and the
										// source is the first choice input of that name in that
										// box.
										if (dataInput.getInputType() == Input.INPUT_TYPE_CHOICE) {
											String fixedString = data.getValue().trim();
											((ChoiceInput) dataInput).setCopyInputFrom(fixedString);
											// Example: Header:Plant looks in box Header for a
											// choice input named Plant; a value without a colon is
											// stored on the input but copies nothing.
											int idx = fixedString.indexOf(":");
											if (idx != -1) {
												String boxName = fixedString.substring(0, idx);
												PersistableInputBox box = hashBoxes.get(boxName);
												if (box != null) {
													PersistableInputs inputs = box.getInputs();
													if (inputs != null) {
														String iName = fixedString.substring(idx + 1);
														// Walks the source box's inputs by index, comparing
														// names exactly and requiring the choice type.
														for (int j = 0; j < inputs.getInputSize(); j++) {
															Input in = inputs.getInputAt(j);
															if (iName.equals(in.getName()) &&
																	in.getInputType() == Input.INPUT_TYPE_CHOICE) {
																// The target's existing choices are removed and the
																// source's choices are added in order; a source with
																// no choice array leaves the target unchanged.
																Object[] choices = ((ChoiceInput) in).getChoices();
																if (choices != null) {
																	((ChoiceInput) dataInput).removeChoices();
																	for (Object choice : choices) {
																		((ChoiceInput) dataInput).addChoice((ChoiceOption) choice);
																	}
																}
																// The search ends at the first matching input, even
																// when its choices were null.
																break;
															}
														}
													}
												}
											}
										}
									} else if ("inputdisplay".equals(data.getAttributename().toLowerCase().trim())) {
										dataInput.setInputDisplay(data.getValue());
									} else if ("maxlength".equals(data.getAttributename().toLowerCase().trim())) {
										try {
											dataInput.setMaxLength(Integer.parseInt(data.getValue().trim()));
										} catch (NumberFormatException e) {
											Logger.e(LOG_TAG, "error reading MaxLength", e);
										}
									} else if ("reloadonchange".equals(data.getAttributename().toLowerCase().trim())) {
										dataInput.setReloadOnChange("true".equals(data.getValue().toLowerCase().trim()));
									} else if ("visible".equals(data.getAttributename().toLowerCase())) {
										dataInput.setVisible(!"false".equals(data.getValue().toLowerCase()));
									} else if ("size".equals(data.getAttributename().toLowerCase().trim())) {
										try {
											dataInput.setSize(Integer.parseInt(data.getValue().trim()));
										} catch (NumberFormatException e) {
											Logger.e(LOG_TAG, "error reading Size", e);
										}
									} else if ("newline".equals(data.getAttributename().toLowerCase().trim())) {
										dataInput.setNewLine("true".equalsIgnoreCase(data.getValue().trim()));
									} else if ("mandatory".equals(data.getAttributename().toLowerCase().trim())) {
										dataInput.setMandatory("true".equals(data.getValue().toLowerCase().trim()));
									} else if ("passwordchar".equals(data.getAttributename().toLowerCase().trim())) {
										dataInput.setPasswordChar("true".equals(data.getValue().toLowerCase().trim()));
									} else if ("readonly".equals(data.getAttributename().toLowerCase().trim())) {
										dataInput.setReadOnly("true".equals(data.getValue().toLowerCase().trim()));
									} else if ("numericonly".equals(data.getAttributename().toLowerCase().trim())) {
										dataInput.setNumericOnly("true".equals(data.getValue().toLowerCase().trim()));
									} else if ("style".equals(data.getAttributename().toLowerCase().trim())) {
										dataInput.setStyle(data.getValue());
									} else if ("stylemandatory".equals(data.getAttributename().toLowerCase().trim())) {
										dataInput.setStyleMandatory(data.getValue());
									} else if ("stylereadonly".equals(data.getAttributename().toLowerCase().trim())) {
										dataInput.setStyleReadOnly(data.getValue());
									} else if ("assignedf4pagename".equals(data.getAttributename().toLowerCase().trim())) {
										dataInput.setAssignedF4PageName(data.getValue());
									} else if ("assignedf4pageid".equals(data.getAttributename().toLowerCase().trim())) {
										dataInput.setAssignedF4PageId(data.getValue());
									} else if ("assignedf4generatepageid".equals(data.getAttributename().toLowerCase().trim())) {
										// Both assigned F4 flags default to true: only false, in
										// any case, turns them off.
										dataInput.setAssignedF4GeneratePageId(!"false".equals(data.getValue().toLowerCase().trim()));
									} else if ("assignedf4sendinputs".equals(data.getAttributename().toLowerCase().trim())) {
										dataInput.setAssignedF4SendInputs(!"false".equals(data.getValue().toLowerCase().trim()));
									} else if ("assignedf4iconurl".equals(data.getAttributename().toLowerCase().trim())) {
										dataInput.setAssignedF4IconURL(data.getValue());
									} else if ("mandatoryformula".equals(data.getAttributename().toLowerCase().trim())) {
										// Mandatory, validation, read-only and visible each have
										// their own formula on the input, built like the box
										// formula: formula text lowercased, conditions parsed and
										// added, and the object created by whichever attribute
										// comes first.
										DataServiceFormula formula = dataInput.getMandatoryFormula();
										if (formula == null) {
											formula = new DataServiceFormula();
											dataInput.setMandatoryFormula(formula);
										}
										formula.setFormula(data.getValue().toLowerCase().trim());
									} else if ("mandatorycondition".equals(data.getAttributename().toLowerCase().trim())) {
										DataServiceFormula formula = dataInput.getMandatoryFormula();
										if (formula == null) {
											formula = new DataServiceFormula();
											dataInput.setMandatoryFormula(formula);
										}
										String conditionText = data.getValue().trim();
										DataServiceCondition condition = DataServiceUtils.buildCondition(conditionText);
										if (condition != null) {
											formula.addCondition(condition.getName(), condition);
										} else {
											Logger.e(LOG_TAG,
													"wrong condition format for input " + dataInput.getName() + ": " + conditionText);
										}
									} else if ("validationformula".equals(data.getAttributename().toLowerCase().trim())) {
										DataServiceFormula formula = dataInput.getValidationFormula();
										if (formula == null) {
											formula = new DataServiceFormula();
											dataInput.setValidationFormula(formula);
										}
										formula.setFormula(data.getValue().toLowerCase().trim());
									} else if ("validationcondition".equals(data.getAttributename().toLowerCase().trim())) {
										DataServiceFormula formula = dataInput.getValidationFormula();
										if (formula == null) {
											formula = new DataServiceFormula();
											dataInput.setValidationFormula(formula);
										}
										String conditionText = data.getValue().trim();
										DataServiceCondition condition = DataServiceUtils.buildCondition(conditionText);
										if (condition != null) {
											formula.addCondition(condition.getName(), condition);
										} else {
											Logger.e(LOG_TAG,
													"wrong condition format for input " + dataInput.getName() + ": " + conditionText);
										}
									} else if ("validationerrortext".equals(data.getAttributename().toLowerCase().trim())) {
										// The validation error text is stored lowercased and
										// trimmed.
										dataInput.setValidationErrorText(data.getValue().toLowerCase().trim());
									} else if ("readonlyformula".equals(data.getAttributename().toLowerCase().trim())) {
										DataServiceFormula formula = dataInput.getReadOnlyFormula();
										if (formula == null) {
											formula = new DataServiceFormula();
											dataInput.setReadOnlyFormula(formula);
										}
										formula.setFormula(data.getValue().toLowerCase().trim());
									} else if ("readonlycondition".equals(data.getAttributename().toLowerCase().trim())) {
										DataServiceFormula formula = dataInput.getReadOnlyFormula();
										if (formula == null) {
											formula = new DataServiceFormula();
											dataInput.setReadOnlyFormula(formula);
										}
										String conditionText = data.getValue().trim();
										DataServiceCondition condition = DataServiceUtils.buildCondition(conditionText);
										if (condition != null) {
											formula.addCondition(condition.getName(), condition);
										} else {
											Logger.e(LOG_TAG,
													"wrong condition format for input " + dataInput.getName() + ": " + conditionText);
										}
									} else if ("visibleformula".equals(data.getAttributename().toLowerCase().trim())) {
										DataServiceFormula formula = dataInput.getVisibleFormula();
										if (formula == null) {
											formula = new DataServiceFormula();
											dataInput.setVisibleFormula(formula);
										}
										formula.setFormula(data.getValue().toLowerCase().trim());
									} else if ("visiblecondition".equals(data.getAttributename().toLowerCase().trim())) {
										DataServiceFormula formula = dataInput.getVisibleFormula();
										if (formula == null) {
											formula = new DataServiceFormula();
											dataInput.setVisibleFormula(formula);
										}
										String conditionText = data.getValue().trim();
										DataServiceCondition condition = DataServiceUtils.buildCondition(conditionText);
										if (condition != null) {
											formula.addCondition(condition.getName(), condition);
										} else {
											Logger.e(LOG_TAG,
													"wrong condition format for input " + dataInput.getName() + ": " + conditionText);
										}
									} else if ("margintop".equalsIgnoreCase(data.getAttributename().trim())) {
										try {
											dataInput.setMarginTop(Integer.parseInt(data.getValue().trim()));
										} catch (NumberFormatException e) {
											Logger.e(LOG_TAG, "error reading MarginTop", e);
										}
									} else if ("marginbottom".equalsIgnoreCase(data.getAttributename().trim())) {
										try {
											dataInput.setMarginBottom(Integer.parseInt(data.getValue().trim()));
										} catch (NumberFormatException e) {
											Logger.e(LOG_TAG, "error reading MarginBottom", e);
										}
									} else if ("resetValueOnInvisible".equalsIgnoreCase(data.getAttributename().trim())) {
										dataInput.setResetValueOnInvisible("true".equals(data.getValue().toLowerCase().trim()));
									} else if ("initializeOnTableControlEdit".equalsIgnoreCase(data.getAttributename().trim())) {
										dataInput.setInitializeOnTableControlEdit("true".equals(data.getValue().toLowerCase().trim()));
									} else if ("gridLayoutColumn".equalsIgnoreCase(data.getAttributename().trim())) {
										try {
											dataInput.setGridLayoutColumn(Integer.parseInt(data.getValue().trim()));
										} catch (NumberFormatException e) {
											Logger.e(LOG_TAG, "error reading gridLayoutColumn", e);
										}
									} else if ("gridLayoutColumnSpan".equalsIgnoreCase(data.getAttributename().trim())) {
										try {
											dataInput.setGridLayoutColumnSpan(Integer.parseInt(data.getValue().trim()));
										} catch (NumberFormatException e) {
											Logger.e(LOG_TAG, "error reading gridLayoutColumnSpan", e);
										}
									} else if ("gridLayoutRow".equalsIgnoreCase(data.getAttributename().trim())) {
										try {
											dataInput.setGridLayoutRow(Integer.parseInt(data.getValue().trim()));
										} catch (NumberFormatException e) {
											Logger.e(LOG_TAG, "error reading gridLayoutRow", e);
										}
									} else if ("gridLayoutRowSpan".equalsIgnoreCase(data.getAttributename().trim())) {
										try {
											dataInput.setGridLayoutRowSpan(Integer.parseInt(data.getValue().trim()));
										} catch (NumberFormatException e) {
											Logger.e(LOG_TAG, "error reading gridLayoutRowSpan", e);
										}
									} else if ("gridLayoutInputMapping".equalsIgnoreCase(data.getAttributename().trim())) {
										dataInput.setGridLayoutInputMapping(data.getValue().trim());
									} else if ("gridLayoutHorizontalAlignment".equalsIgnoreCase(data.getAttributename().trim())) {
										// left maps to Gravity.START and right to Gravity.END, so
										// the sides follow the layout direction; center maps to
										// CENTER_HORIZONTAL, and any other value leaves the
										// alignment unchanged.
										switch (data.getValue().toLowerCase().trim()) {
											case "left":
												dataInput.setGridLayoutHorizontalAlignment(
														Gravity.START);
												break;
											case "center":
												dataInput.setGridLayoutHorizontalAlignment(Gravity.CENTER_HORIZONTAL);
												break;
											case "right":
												dataInput.setGridLayoutHorizontalAlignment(Gravity.END);
												break;
										}
									} else if ("gridLayoutVerticalAlignment".equalsIgnoreCase(data.getAttributename().trim())) {
										// center, bottom and stretch map to CENTER_VERTICAL,
										// BOTTOM and FILL_VERTICAL; any other value, top among
										// them, leaves the alignment unchanged.
										switch (data.getValue().toLowerCase().trim()) {
											case "center":
												dataInput.setGridLayoutVerticalAlignment(Gravity.CENTER_VERTICAL);
												break;
											case "bottom":
												dataInput.setGridLayoutVerticalAlignment(Gravity.BOTTOM);
												break;
											case "stretch":
												dataInput.setGridLayoutVerticalAlignment(Gravity.FILL_VERTICAL);
												break;
										}
									} else if ("ValueFromItemInputName".equalsIgnoreCase(data.getAttributename().trim())) {
										dataInput.setValueFromItemInputName(data.getValue().trim());
									} else if ("ValueFromItemFieldName".equalsIgnoreCase(data.getAttributename().trim())) {
										dataInput.setValueFromItemFieldName(data.getValue().trim());
									} else if ("UploadBackgroundPersistentInput".equalsIgnoreCase(data.getAttributename().trim())) {
										dataInput.setUploadBackgroundPersistentInput("true".equalsIgnoreCase(data.getValue().trim()));
									} else if ("OnEnterNextInput".equalsIgnoreCase(data.getAttributename().trim())) {
										dataInput.setOnEnterNextInput(data.getValue().trim());
									} else if ("OfflineStoreEditValue".equalsIgnoreCase(data.getAttributename().trim())) {
										dataInput.setOfflineStoreEditValue("true".equalsIgnoreCase(data.getValue().trim()));
									} else if ("valueconnectedto".equals(data.getAttributename().toLowerCase().trim())) {
										dataInput.setValueConnectedTo(data.getValue().trim());
									}

									// text input only
									if (dataInput.getInputType() == Input.INPUT_TYPE_TEXT) {
										TextInput textInput = (TextInput) dataInput;
										if ("textfilterregex".equals(data.getAttributename().toLowerCase().trim())) {
											textInput.setTextFilterRegex(data.getValue().trim());
										} else if ("textfilter".equals(data.getAttributename().toLowerCase().trim())) {
											textInput.setTextFilter(data.getValue().toLowerCase().trim());
										} else if ("autocapitalization".equals(data.getAttributename().toLowerCase().trim())) {
											textInput.setAutoCapitaliztion("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("autocorrection".equals(data.getAttributename().toLowerCase().trim())) {
											textInput.setAutoCorrection("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("multiline".equals(data.getAttributename().toLowerCase().trim())) {
											try {
												textInput.setMultiline(Integer.parseInt(data.getValue().trim()));
											} catch (NumberFormatException e) {
												Logger.e(LOG_TAG, "error reading Multiline", e);
											}
										} else if ("isbarcodefield".equals(data.getAttributename().toLowerCase().trim())) {
											textInput.setIsBarcodeField("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("barcodeassumegs1".equals(data.getAttributename().toLowerCase().trim())) {
											textInput.setBarcodeAssumeGS1("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("setfocus".equals(data.getAttributename().toLowerCase().trim())) {
											textInput.setSetFocus("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("alwaysshowlabel".equals(data.getAttributename().toLowerCase().trim())) {
											textInput.setAlwaysShowLabel("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("type".equals(data.getAttributename().toLowerCase().trim())) {
											textInput.setType(data.getValue());
										} else if ("numberdecimalplaces".equals(data.getAttributename().toLowerCase().trim())) {
											try {
												textInput.setNumberDecimalPlaces(Integer.parseInt(data.getValue().trim()));
											} catch (NumberFormatException e) {
												Logger.e(LOG_TAG, "error reading NumberDecimalPlaces", e);
											}
										} else if ("numbermaxplaces".equals(data.getAttributename().toLowerCase().trim())) {
											try {
												textInput.setNumberMaxPlaces(Integer.parseInt(data.getValue().trim()));
											} catch (NumberFormatException e) {
												Logger.e(LOG_TAG, "error reading NumberMaxPlaces", e);
											}
										} else if ("numbersigned".equals(data.getAttributename().toLowerCase().trim())) {
											textInput.setNumberSigned("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("InitializeWithUniqueIdentifier".equalsIgnoreCase(data.getAttributename().trim())) {
											textInput.setInitializeWithUniqueIdentifier(
													"true".equals(data.getValue().toLowerCase().trim()));
										} else if ("AssignedF4HelpHideKey".equalsIgnoreCase(data.getAttributename().trim())) {
											textInput.setAssignedF4HelpHideKey("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("calculateTimeStart".equalsIgnoreCase(data.getAttributename().trim())) {
											textInput.setCalculateTimeStart(data.getValue().trim());
										} else if ("calculateTimeEnd".equalsIgnoreCase(data.getAttributename().trim())) {
											textInput.setCalculateTimeEnd(data.getValue().trim());
										} else if ("calculateTimeFormat".equalsIgnoreCase(data.getAttributename().trim())) {
											String format = data.getValue().trim();
											int iFormat = 0;
											// HourMinute gives 1 and Decimal gives 2, compared in
											// any case; every other value gives 0.
											if ("HourMinute".equalsIgnoreCase(format)) {
												iFormat = 1;
											} else if ("Decimal".equalsIgnoreCase(format)) {
												iFormat = 2;
											}
											textInput.setCalculateTimeFormat(iFormat);
										} else if ("isEmail".equalsIgnoreCase(data.getAttributename().trim())) {
											textInput.setEmail("true".equals(data.getValue().toLowerCase().trim()));
										}
									} else if (dataInput.getInputType() == Input.INPUT_TYPE_CHOICE) {
										// radio button and list only
										ChoiceInput choiceInput = (ChoiceInput) dataInput;

										// list (and maybe radio button) only
										if ("dependingon".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setDependingOn(data.getValue().trim());
										}

										// radio button and list only
										if ("type".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setType(data.getValue().trim());
										}
										// This and the other choice attributes are matched by
										// separate if statements rather than one chain; since
										// every name appears once, at most one of them applies.
										if ("showkeys".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setShowKeys("true".equals(data.getValue().toLowerCase().trim()));
										}
										if ("showsearchbar".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput
													.setShowSearchBar("true".equals(data.getValue().toLowerCase().trim()));
										}
										if ("showsearchbarwildcardformat".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setShowSearchBarWildcardFormat(data.getValue().trim());
										}
										if ("showindex".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setShowIndex("true".equals(data.getValue().toLowerCase().trim()));
										}
										if ("startwithemptylist".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setStartWithEmptyList("true".equals(data.getValue().toLowerCase().trim()));
										}
										if ("itemtablename".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setItemTableName(data.getValue().trim());
										}
										if ("itemkeyfieldname".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setItemKeyFieldName(data.getValue().trim());
										}
										if ("itemtextfieldname".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setItemTextFieldname(data.getValue().trim());
										}
										if ("nullfilterfieldname".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setNullFilterFieldName(data.getValue().trim());
										}
										if ("parentfilterformula".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setParentFilterFormula(data.getValue().trim());
										}
										if ("isbarcodefield".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setBarcodeField("true".equals(data.getValue().toLowerCase().trim()));
										}
										if ("allowdirectkeyentry".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setAllowDirectKeyEntry("true".equals(data.getValue().toLowerCase().trim()));
										}
										if ("displayformat".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setDisplayFormat(data.getValue().trim());
										}
										if ("keynotfoundwarningtitle".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setKeyNotFoundWarningTitle(data.getValue().trim());
										}
										if ("keynotfoundwarningtext".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setKeyNotFoundWarningText(data.getValue().trim());
										}
										if ("parentfilterformulaitem".equals(data.getAttributename().toLowerCase().trim())) {
											// Each parentfilterformulaitem attribute appends to
											// the input's list, so several items build up in
											// response order.
											choiceInput.getParentFilterFormulaItems().add(data.getValue().trim());
										}
										if ("barcodeassumegs1".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setBarcodeAssumeGS1("true".equals(data.getValue().toLowerCase().trim()));
										}

										// radio button only
										if ("radiobuttonorientation".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setRadioButtonOrientation(data.getValue().trim());
										}
										if ("radiobuttonhidedefault".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setRadioButtonHideDefault("true".equals(data.getValue().toLowerCase().trim()));
										}

										// single values only
										if ("itemusedatabase".equals(data.getAttributename().toLowerCase().trim())) {
											choiceInput.setItemUseDatabase("true".equals(data.getValue().toLowerCase().trim()));
										}
										if ("limitsearchresults".equals(data.getAttributename().toLowerCase().trim())) {
											try {
												choiceInput.setLimitSearchResults(Integer.parseInt(data.getValue().trim()));
											} catch (NumberFormatException e) {
												Logger.e(LOG_TAG, "error reading LimitSearchResults", e);
											}
										}
									} else if (dataInput.getInputType() == Input.INPUT_TYPE_CHECKBOX) {
										CheckboxInput checkboxInput = (CheckboxInput) dataInput;
										// The key is what follows the 15-character prefix
										// checkboxiconurl in the trimmed name, in its original
										// case; the URL is trimmed.
										if (data.getAttributename().toLowerCase().trim().startsWith("checkboxiconurl")) {
											checkboxInput.addIconUrl(data.getAttributename().trim().substring(15),
													data.getValue().trim());
										}
										if ("uialignment".equals(data.getAttributename().toLowerCase().trim())) {
											checkboxInput.setUiAlignment(data.getValue().trim());
										}
									} else if (dataInput.getInputType() == Input.INPUT_TYPE_DATE) {
										DateInput dateInput = (DateInput) dataInput;
										if ("dateformat".equals(data.getAttributename().toLowerCase().trim())) {
											// The date format is stored exactly as sent, without
											// trimming.
											dateInput.setDateFormat(data.getValue());
										} else if ("minuteincrement".equals(data.getAttributename().toLowerCase().trim())) {
											try {
												dateInput.setMinuteIncrement(Integer.parseInt(data.getValue().trim()));
											} catch (NumberFormatException e) {
												Logger.e(LOG_TAG, "error reading MinuteIncrement", e);
											}
										} else if ("showdayofweek".equals(data.getAttributename().toLowerCase().trim())) {
											dateInput.setShowDayOfWeek("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("InitWithCalenderDateTime".equalsIgnoreCase(data.getAttributename().trim())) {
											dateInput.setInitWithCalenderDateTime("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("InitWithCalendarOffsetMinutes".equalsIgnoreCase(data.getAttributename().trim())) {
											try {
												dateInput.setInitWithCalendarOffsetMinutes(Integer.parseInt(data.getValue().trim()));
											} catch (NumberFormatException e) {
												Logger.e(LOG_TAG, "error reading InitWithCalendarOffsetMinutes", e);
											}
										} else if ("MidnightTimeHandling".equalsIgnoreCase(data.getAttributename().toLowerCase().trim())) {
											dateInput.setMidnightTimeHandling(data.getValue());
										} else if ("DependingOnDateInput".equalsIgnoreCase(data.getAttributename().toLowerCase().trim())) {
											dateInput.setDependingOnDateInput(data.getValue());
										} else if ("AllowDirectEntry".equalsIgnoreCase(data.getAttributename().trim())) {
											dateInput.setAllowDirectEntry("true".equalsIgnoreCase(data.getValue().trim()));
										}
									} else if (dataInput.getInputType() == Input.INPUT_TYPE_PHOTO) {
										PhotoInput photoInput = (PhotoInput) dataInput;
										// Photo size and compression are parsed as integers; a
										// non-numeric value is logged and leaves the earlier
										// value.
										if ("photomaxsize".equals(data.getAttributename().toLowerCase().trim())) {
											try {
												photoInput.setPhotoMaxSize(Integer.parseInt(data.getValue().trim()));
											} catch (NumberFormatException e) {
												Logger.e(LOG_TAG, "error reading PhotoMaxSize", e);
											}
										} else if ("photoenablecamera".equals(data.getAttributename().toLowerCase().trim())) {
											photoInput.setPhotoEnableCamera("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("photoenablealbum".equals(data.getAttributename().toLowerCase().trim())) {
											photoInput.setPhotoEnableAlbum("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("photoformat".equals(data.getAttributename().toLowerCase().trim())) {
											photoInput.setPhotoFormat(data.getValue());
										} else if ("photojpegcompression".equals(data.getAttributename().toLowerCase().trim())) {
											try {
												photoInput.setPhotoJpegCompression(Integer.parseInt(data.getValue().trim()));
											} catch (NumberFormatException e) {
												Logger.e(LOG_TAG, "error reading PhotoJpegCompression", e);
											}
										}
									} else if (dataInput.getInputType() == Input.INPUT_TYPE_SUMMARY) {
										SummaryInput summaryInput = (SummaryInput) dataInput;
										// Summary attribute names are compared ignoring case after
										// trimming; templates, styles and formats are stored as
										// sent, while sizes and compressions are parsed with
										// failures logged.
										if ("summaryhtmlbodytemplate".equalsIgnoreCase(data.getAttributename().trim())) {
											summaryInput.setSummaryHTMLBodyTemplate(data.getValue());
										} else if ("summaryhtmlstyle".equalsIgnoreCase(data.getAttributename().trim())) {
											summaryInput.setSummaryHTMLStyle(data.getValue());
										} else if ("summaryformat".equalsIgnoreCase(data.getAttributename().trim())) {
											summaryInput.setSummaryFormat(data.getValue());
										} else if ("summaryimageformat".equalsIgnoreCase(data.getAttributename().trim())) {
											summaryInput.setSummaryImageFormat(data.getValue());
										} else if ("summaryimagemaxsize".equalsIgnoreCase(data.getAttributename().trim())) {
											try {
												summaryInput.setSummaryImageMaxSize(Integer.parseInt(data.getValue().trim()));
											} catch (NumberFormatException e) {
												Logger.e(LOG_TAG, "error reading SummaryImageMaxSize", e);
											}
										} else if ("summaryimagejpegcompression".equalsIgnoreCase(data.getAttributename().trim())) {
											try {
												summaryInput
														.setSummaryImageJpegCompression(Integer.parseInt(data.getValue().trim()));
											} catch (NumberFormatException e) {
												Logger.e(LOG_TAG, "error reading SummaryImageJpegCompression", e);
											}
										} else if ("summarysignatureformat".equalsIgnoreCase(data.getAttributename().trim())) {
											summaryInput.setSummarySignatureFormat(data.getValue());
										} else if ("summarysignaturemaxsize".equalsIgnoreCase(data.getAttributename().trim())) {
											try {
												summaryInput
														.setSummarySignatureMaxSize(Integer.parseInt(data.getValue().trim()));
											} catch (NumberFormatException e) {
												Logger.e(LOG_TAG, "error reading SummarySignatureMaxSize", e);
											}
										} else if ("summarysignaturejpegcompression".equalsIgnoreCase(data.getAttributename().trim())) {
											try {
												summaryInput
														.setSummarySignatureJpegCompression(Integer.parseInt(data.getValue().trim()));
											} catch (NumberFormatException e) {
												Logger.e(LOG_TAG,
														"error reading SummarySignatureJpegCompression", e);
											}
										} else if ("SummaryCheckPage".equalsIgnoreCase(data.getAttributename().trim())) {
											summaryInput.setSummaryCheckPage("true".equalsIgnoreCase(data.getValue().trim()));
										} else if ("SummaryCloseDataChangeTitle".equalsIgnoreCase(data.getAttributename().trim())) {
											summaryInput.setSummaryCloseDataChangeTitle(data.getValue());
										} else if ("SummaryCloseDataChangeText".equalsIgnoreCase(data.getAttributename().trim())) {
											summaryInput.setSummaryCloseDataChangeText(data.getValue());
										} else if ("SummaryXMLValue".equalsIgnoreCase(data.getAttributename().trim())) {
											summaryInput.setSummaryXMLValue("true".equalsIgnoreCase(data.getValue().trim()));
										}
									} else if (dataInput.getInputType() == Input.INPUT_TYPE_BUTTON) {
										ButtonInput buttonInput = (ButtonInput) dataInput;
										// Button attributes form one chain, so each name is
										// applied by the first branch that matches it.
										if ("linkurl".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setLinkUrl(data.getValue());
										} else if ("inapplinkurl".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setInAppLinkUrl(data.getValue());
										} else if ("inapplinkurluseauth".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setInAppLinkUrlUseAuth(data.getValue());
										} else if ("inapplinkreloadonback".equals(data.getAttributename().toLowerCase().trim())) {
											// Boolean.valueOf treats only true, in any case, as
											// true; the value is trimmed first.
											buttonInput.setInAppLinkReloadOnBack(Boolean.valueOf(data.getValue().trim()));
										} else if ("inapplinksenddeviceid".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setInAppLinkSendDeviceId(Boolean.valueOf(data.getValue().trim()));
										} else if ("inapplinksendinputvalues".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setInAppLinkSendInputValues(Boolean.valueOf(data.getValue().trim()));
										} else if ("inapplinkopenfullscreen".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setInAppLinkOpenFullscreen(Boolean.valueOf(data.getValue().trim()));
										} else if ("buttonsendinputs".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setSendInputs(Boolean.valueOf(data.getValue().trim()));
										} else if ("uploadbackground".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setUploadBackground(Boolean.valueOf(data.getValue().trim()));
										} else if ("uploadbackgroundoriginpage".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setUploadBackgroundOriginPage(data.getValue().trim());
										} else if ("uploadbackgroundreloadpage".equals(data.getAttributename().toLowerCase().trim())) {
											// Each uploadbackgroundreloadpage attribute adds one
											// page to the list instead of replacing it.
											buttonInput.getUploadBackgroundReloadPages().add(data.getValue().trim());
										} else if ("uploadbackgrounddescription".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setUploadBackgroundDescription(data.getValue().trim());
										} else if ("uploadbackgroundsendmodemultiple".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setUploadBackgroundSendModeMultiple(Boolean.valueOf(data.getValue().trim()));
										} else if ("loadnoncachedchildlink".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setLoadNonCachedChildLink(Boolean.valueOf(data.getValue().trim()));
										} else if ("iconposition".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setIconPosition(data.getValue().trim());
										} else if ("paddingvertical".equals(data.getAttributename().toLowerCase().trim())) {
											try {
												buttonInput.setPaddingVertical(Integer.parseInt(data.getValue().trim()));
											} catch (NumberFormatException e) {
												Logger.e(LOG_TAG, "error reading PaddingVertical", e);
											}
										} else if ("excludefromtransaction".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setExcludeFromTransaction(Boolean.valueOf(data.getValue().trim()));
										} else if ("linkurlgetparameter".equals(data.getAttributename().toLowerCase().trim())) {
											// Each value is one name;value pair split at the first
											// semicolon and added to the button's GET parameter
											// table, created on first use. Example: mode;edit adds
											// mode with value edit, and a;b;c adds a with value
											// b;c; a value without a semicolon is logged.
											String fixedString = null;
											int p = -1;
											if (data.getValue() != null) {
												fixedString = data.getValue().trim();
												p = fixedString.indexOf(";");
											}
											if (p != -1) {
												Hashtable<String, String> params = buttonInput.getLinkUrlGETParameters();
												if (params == null) {
													params = new Hashtable<String, String>();
													buttonInput.setLinkUrlGETParameters(params);
												}
												// A second pair with the same name replaces the
												// first.
												params.put(fixedString.substring(0, p), fixedString.substring(p + 1));
											} else {
												Logger.e(LOG_TAG,
														"wrong link url GET parameter format for " + buttonInput.getName() + ": " + fixedString);
											}
										} else if ("linkpagename".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setLinkPageName(data.getValue());
										} else if ("linkpageid".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setLinkPageId(data.getValue());
										} else if ("linkonlineonly".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setLinkOnlineOnly("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("flushcacheofthispage".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setFlushCacheOfThisPage("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("flushcacheofparentpage".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setFlushCacheOfParentPage("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("enabled".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setEnabled("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("enabledonchangeddata".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setEnabledOnChangeData("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("disableindemomode".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setDisableInDemoMode("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("onenterbuttonclick".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setOnEnterButtonClick("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("onbarcodescan".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setOnBarcodeScan("true".equals(data.getValue().toLowerCase().trim()));
										} else if (data.getAttributename().toLowerCase().trim().startsWith("buttoniconurl")) {
											buttonInput.addIconUrl(data.getAttributename().trim().substring(13),
													data.getValue().trim());
										} else if ("confirmationtext".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setConfirmationText(data.getValue());
										} else if ("confirmationtitle".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setConfirmationTitle(data.getValue());
										} else if ("enabledformula".equals(data.getAttributename().toLowerCase().trim())) {
											DataServiceFormula formula = buttonInput.getEnabledFormula();
											if (formula == null) {
												formula = new DataServiceFormula();
												buttonInput.setEnabledFormula(formula);
											}
											formula.setFormula(data.getValue().toLowerCase().trim());
										} else if ("enabledcondition".equals(data.getAttributename().toLowerCase().trim())) {
											DataServiceFormula formula = buttonInput.getEnabledFormula();
											if (formula == null) {
												formula = new DataServiceFormula();
												buttonInput.setEnabledFormula(formula);
											}
											String conditionText = data.getValue().trim();
											DataServiceCondition condition = DataServiceUtils.buildCondition(conditionText);
											if (condition != null) {
												formula.addCondition(condition.getName(), condition);
											} else {
												Logger.e(LOG_TAG,
														"wrong condition format for input " + buttonInput.getName() + ": " + conditionText);
											}
										} else if ("toolbarshortcuttype".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setToolbarShortcutType(data.getValue().trim());
										} else if ("toolbarshortcuthide".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setToolbarShortcutHide(Boolean.valueOf(data.getValue().trim()));
										} else if ("tablecontrolmapping".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setTableControlMapping(data.getValue().trim());
										} else if ("tablecontrolcreatemodelabel".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setTableControlCreateModeLabel(data.getValue().trim());
										} else if ("tablecontrolcreatemodeiconurl".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setTableControlCreateModeIconURL(data.getValue().trim());
										} else if ("tablecontroleditmodelabel".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setTableControlEditModeLabel(data.getValue().trim());
										} else if ("tablecontroleditmodeiconurl".equals(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setTableControlEditModeIconURL(data.getValue().trim());
										} else if ("UploadBackgroundRestartPage".equalsIgnoreCase(data.getAttributename().trim())) {
											buttonInput.setUploadBackgroundRestartPage("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("OfflineStateFormula".equalsIgnoreCase(data.getAttributename().trim())) {
											DataServiceFormula formula = buttonInput.getOfflineStateFormula();
											if (formula == null) {
												formula = new DataServiceFormula();
												buttonInput.setOfflineStateFormula(formula);
											}
											formula.setFormula(data.getValue().toLowerCase().trim());
										} else if ("OfflineStateCondition".equalsIgnoreCase(data.getAttributename().trim())) {
											DataServiceFormula formula = buttonInput.getOfflineStateFormula();
											if (formula == null) {
												formula = new DataServiceFormula();
												buttonInput.setOfflineStateFormula(formula);
											}
											String conditionText = data.getValue().trim();
											DataServiceCondition condition = DataServiceUtils.buildCondition(conditionText);
											if (condition != null) {
												formula.addCondition(condition.getName(), condition);
											} else {
												Logger.e(LOG_TAG,
														"wrong condition format for input " + buttonInput.getName() + ": " + conditionText);
											}
										} else if ("OfflineStateStyleName".equalsIgnoreCase(data.getAttributename().trim())) {
											buttonInput.setOfflineStateStyleName(data.getValue().trim());
										} else if ("OfflineStateCharacter".equalsIgnoreCase(data.getAttributename().trim())) {
											buttonInput.setOfflineStateCharacter(data.getValue().trim());
										} else if ("InitWithCalenderReset".equalsIgnoreCase(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setInitWithCalenderReset("true".equalsIgnoreCase(data.getValue().trim()));
										} else if ("OnVisibleAudioSoundURL".equalsIgnoreCase(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setOnVisibleAudioSoundURL(data.getValue().trim());
										} else if ("DeepLinkAutoCommit".equalsIgnoreCase(data.getAttributename().toLowerCase().trim())) {
											buttonInput.setDeepLinkAutoCommit("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("beforeBarcodeScan".equalsIgnoreCase(data.getAttributename())) {
											buttonInput.setBeforeBarcodeScan("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("CalendarPageName".equalsIgnoreCase(data.getAttributename())) {
											buttonInput.setCalendarPageName(data.getValue().trim());
										} else if ("CalendarCreatePageName".equalsIgnoreCase(data.getAttributename())) {
											buttonInput.setCalendarCreatePageName(data.getValue().trim());
										} else if ("CalendarCreatePageId".equalsIgnoreCase(data.getAttributename())) {
											buttonInput.setCalendarCreatePageId(data.getValue().trim());
										} else if ("CalendarAllowCreateLocal".equalsIgnoreCase(data.getAttributename())) {
											buttonInput.setCalendarAllowCreateLocal("true".equals(data.getValue().toLowerCase().trim()));
										} else if ("refreshdateinput".equals(data.getAttributename().toLowerCase().trim())) {
											// Each refreshdateinput attribute appends one date
											// input name.
											buttonInput.getRefreshDateInputs().add(data.getValue().trim());
										}
									} else if (dataInput.getInputType() == Input.INPUT_TYPE_FILE) {
										FileInput fileInput = (FileInput) dataInput;
										if ("filemaxsizewarning".equals(data.getAttributename().toLowerCase().trim())) {
											// These two size limits are parsed without a local
											// catch, so a non-numeric value throws, reaches the
											// outer catch and makes the whole box conversion
											// return null, which keeps any stored config.
											fileInput.setFileMaxSizeWarning(Integer.parseInt(data.getValue().trim()));
										} else if ("filemaxsizelimit".equals(data.getAttributename().toLowerCase().trim())) {
											fileInput.setFileMaxSizeLimit(Integer.parseInt(data.getValue().trim()));
										} else if ("filetype".equals(data.getAttributename().toLowerCase().trim())) {
											// Each filetype attribute adds one allowed type.
											fileInput.getFileTypes().add(data.getValue().trim());
										}
									} else if (dataInput.getInputType() == Input.INPUT_TYPE_TABLE) {
										TableInput tableInput = (TableInput) dataInput;
										if ("uidefinition".equals(data.getAttributename().toLowerCase().trim())) {
											tableInput.setUiDefinitionValue(data.getValue().trim());
										} else if ("datasource".equals(data.getAttributename().toLowerCase().trim())) {
											tableInput.setDataSourceValue(data.getValue().trim());
										} else if ("allowcreate".equals(data.getAttributename().toLowerCase().trim())) {
											tableInput.setAllowCreate("true".equalsIgnoreCase(data.getValue().trim()));
										} else if ("allowdelete".equals(data.getAttributename().toLowerCase().trim())) {
											tableInput.setAllowDelete("true".equalsIgnoreCase(data.getValue().trim()));
										} else if ("allowedit".equals(data.getAttributename().toLowerCase().trim())) {
											tableInput.setAllowEdit("true".equalsIgnoreCase(data.getValue().trim()));
										} else if ("allowsort".equals(data.getAttributename().toLowerCase().trim())) {
											tableInput.setAllowSort("true".equalsIgnoreCase(data.getValue().trim()));
										} else if ("maxlines".equals(data.getAttributename().toLowerCase().trim())) {
											// As with the file size limits, a non-numeric maxlines
											// value is not caught here and fails the whole box
											// conversion.
											tableInput.setMaxLines(Integer.parseInt(data.getValue().trim()));
										} else if ("deleteconfirmationtext".equals(data.getAttributename().toLowerCase().trim())) {
											tableInput.setDeleteConfirmationText(data.getValue().trim());
										} else if ("deleteconfirmationtitle".equals(data.getAttributename().toLowerCase().trim())) {
											tableInput.setDeleteConfirmationTitle(data.getValue().trim());
										} else if ("headerstyle".equals(data.getAttributename().toLowerCase().trim())) {
											tableInput.setHeaderStyle(data.getValue().trim());
										} else if ("line1style".equals(data.getAttributename().toLowerCase().trim())) {
											tableInput.setLine1Style(data.getValue().trim());
										} else if ("line2style".equals(data.getAttributename().toLowerCase().trim())) {
											tableInput.setLine2Style(data.getValue().trim());
										} else if ("DetailHeaderStyle".equalsIgnoreCase(data.getAttributename().trim())) {
											tableInput.setDetailHeaderStyle(data.getValue().trim());
										} else if ("ExpandDetails".equalsIgnoreCase(data.getAttributename().trim())) {
											tableInput.setExpandDetails("true".equalsIgnoreCase(data.getValue().trim()));
										} else if ("AllowExpandCollapseAll"
												.equalsIgnoreCase(data.getAttributename().trim())) {
											tableInput.setAllowExpandCollapseAll(
													"true".equalsIgnoreCase(data.getValue().trim()));
										} else if ("TablecontrolReeditMode".equalsIgnoreCase(data.getAttributename().trim())) {
											// The re-edit mode is stored trimmed and lowercased.
											tableInput.setReEditMode(data.getValue().trim().toLowerCase());
										} else if ("TableControlValidations".equalsIgnoreCase(data.getAttributename().trim())) {
											tableInput.setTableControlValidations(data.getValue().trim());
										} else if ("TableControlGroupSumValidations"
												.equalsIgnoreCase(data.getAttributename().trim())) {
											tableInput.setTableControlGroupSumValidations(data.getValue().trim());
										} else if ("TableControlRequireEmpty".equalsIgnoreCase(data.getAttributename().trim())) {
											tableInput.setTableControlRequireEmpty("true".equalsIgnoreCase(data.getValue().trim()));
										} else if ("TableControlFocusInput".equalsIgnoreCase(data.getAttributename().trim())) {
											tableInput.setTableControlFocusInput(data.getValue().trim());
										}
									} else if (dataInput.getInputType() == Input.INPUT_TYPE_GRID) {
										GridLayoutInput gridLayoutInput = (GridLayoutInput) dataInput;
										if ("gridLayoutColumnWidths".equalsIgnoreCase(data.getAttributename().trim())) {
											gridLayoutInput.setGridLayoutColumnWidths(data.getValue().trim());
										} else if ("gridLayoutRowCount".equalsIgnoreCase(data.getAttributename().trim())) {
											// The row count is parsed without a local catch, like
											// maxlines.
											gridLayoutInput.setGridLayoutRowCount(Integer.parseInt(data.getValue().trim()));
										}
									} else if (dataInput.getInputType() == Input.INPUT_TYPE_HTML) {
										HtmlViewInput htmlViewInput = (HtmlViewInput) dataInput;
										if ("HTMLViewHeight".equalsIgnoreCase(data.getAttributename().trim())) {
											try {
												htmlViewInput.setHtmlViewHeight(Integer.parseInt(data.getValue().trim()));
											} catch (NumberFormatException | NullPointerException e) {
												Logger.e(LOG_TAG, "error reading HTMLViewHeight ", e);
											}
										}
									}
								} else {
									// A matching input with a null value only logs a warning.
									Logger.w(LOG_TAG, data.getObjectname() + " has no value");
								}
							}
						}
					}
				}
				// Returned even when no attribute matched; the boxes then carry only their inputs.
				return hashBoxes;
			}
			return new Hashtable<String, PersistableInputBox>();
		} catch (Exception e) {
			// Any exception in either pass, including the number parsing left uncaught above, ends
			// here and the method returns null.
			Logger.e(LOG_TAG, "CommunicationController: error converting config service response", e);
		}
		return null;
	}

	/**
	 * Has no effect: a run already inside doWebServiceRequest continues to its end.
	 */
	@Override
	public void setCanceled() {
	}
}
