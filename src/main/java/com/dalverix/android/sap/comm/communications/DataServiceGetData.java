/*
 * Loads one data-service page for a caller that supplies a DataServiceBase, and converts the SOAP
 * response into the app's page model. doWebServiceRequest checks cancellation, resolves the
 * backend and its auth via buildAuth, and sends the inputs flattened by buildInputValues. It then
 * hands the DataServiceResult from buildResult to the callback, with the first page tagged by the
 * parent page data. The static helpers are package-visible so BackgroundDataService reuses the
 * same auth, input, result and 401 handling. Cancellation is only a flag, checked before the
 * request and again after it returns or fails, so a request already in flight still runs to its
 * end.
 */
package com.dalverix.android.sap.comm.communications;

import android.text.TextUtils;

import com.dalverix.android.sap.comm.exception.KsoapIOException;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.materials.calendar.CalendarItem;
import com.dalverix.android.sap.materials.dataservices.DataServiceAction;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServiceBox;
import com.dalverix.android.sap.materials.dataservices.DataServiceError;
import com.dalverix.android.sap.materials.dataservices.DataServiceFile;
import com.dalverix.android.sap.materials.dataservices.DataServiceImage;
import com.dalverix.android.sap.materials.dataservices.DataServiceInputValue;
import com.dalverix.android.sap.materials.dataservices.DataServiceLine;
import com.dalverix.android.sap.materials.dataservices.DataServiceLineProfile;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.dataservices.DataServicePages;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.dataservices.SapBackendAuth;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.services.DataServiceBase;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.FormatUtils;
import com.dalverix.android.sap.util.XmlParserUtil;

import de.drarivel.sap.ws.callback.BytesLoadedCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import dorlaria.__lmob__bapiret2;
import dorlaria.__lmob__dataServiceResponse;
import dorlaria.__lmob__stInputbase;
import dorlaria.__lmob__stTlAction;
import dorlaria.__lmob__stTlAttributes;
import dorlaria.__lmob__stTlInput;
import dorlaria.__lmob__stTlLine;
import dorlaria.__lmob__stTlObject;
import dorlaria.__lmob__stTlPage;
import dorlaria.__lmob__ttInput;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends one dataService request for a page and hands the returned pages, or the backend's error,
 * to the callback: dataServiceDataAuthNeeded after a 401 or without credentials,
 * dataServiceCanceled once canceled, dataServiceDataFailed on any other failure.
 */
public class DataServiceGetData extends DataServiceCommunication implements WebServiceCommunication {

	private static final String LOG_TAG = "DSGetData";

	/**
	 * Credentials id shared by every "oneforall" backend; buildAuth reads this entry and
	 * invalidateCredentials invalidates it through the same key.
	 */
	private static final String CREDENTIALS_ID_GLOBAL = "com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL";

	private final String backendId;
	private final String pageName;
	private final String pageId;
	private final OutgoingInputs inputs;
	private final String messageId;
	private final ParentPageData parentPageData;
	private final DataServiceGetDataCallback callback;
	private final BytesLoadedCallback bytesLoadedCallback;
	private final PersistenceService persistenceService;

	/**
	 * Written by whichever thread cancels and read by the request thread; volatile makes the
	 * change visible to the request thread without locking.
	 */
	private volatile boolean canceled;

	public DataServiceGetData(String backendId, String pageName, String pageId, OutgoingInputs inputs, String messageId, ParentPageData parentPageData,
			DataServiceGetDataCallback callback, BytesLoadedCallback bytesLoadedCallback, PersistenceService persistenceService) {
		this.backendId = backendId;
		this.pageName = pageName;
		this.pageId = pageId;
		this.inputs = inputs;
		this.messageId = messageId;
		this.parentPageData = parentPageData;
		this.callback = callback;
		this.bytesLoadedCallback = bytesLoadedCallback;
		this.persistenceService = persistenceService;
	}

	@Override
	public void setCanceled() {
		canceled = true;
	}

	@Override
	public void doWebServiceRequest(DataServiceBase dataService) {
		// A request canceled before it starts never touches the backend or credentials.
		if (canceled) {
			callback.dataServiceCanceled(backendId);
			return;
		}
		// A missing backend is a plain failure, not an authentication problem.
		DataServiceBackend backend = persistenceService.getDataServiceBackendByInternalId(backendId);
		if (backend == null) {
			Logger.e(LOG_TAG, "no backend for #" + backendId + ", page " + pageName);
			callback.dataServiceDataFailed(backendId, pageName);
			return;
		}
		SapBackendAuth auth = buildAuth(persistenceService, backend);
		if (auth == null) {
			Logger.w(LOG_TAG, "no credentials for backend " + backend.getName());
			callback.dataServiceDataAuthNeeded(backendId);
			return;
		}

		Logger.d(LOG_TAG, "loading page " + pageName + (pageId != null ? ":" + pageId : "") + " from " + backend.getDescription());
		try {
			// getData blocks until the response is parsed or fails, and reports download progress
			// through bytesLoadedCallback.
			__lmob__dataServiceResponse response = dataService.getData(backendId, auth, pageName, pageId, buildInputValues(inputs), bytesLoadedCallback, messageId);
			// A cancel that arrives while the call is running discards the response, even a
			// successful one.
			if (canceled) {
				callback.dataServiceCanceled(backendId);
			} else if (response == null) {
				Logger.w(LOG_TAG, "load data failed (response is null) for page " + pageName);
				callback.dataServiceDataFailed(backendId, pageName);
			} else {
				DataServiceResult result = buildResult(response, backendId, pageName, pageId, inputs);
				// Only the first page receives the parent's name, id and key, and only if the
				// response contains at least one page.
				if (parentPageData != null && result.getDataServicePages().getPageCount() > 0) {
					DataServicePage page = result.getDataServicePages().getPageAt(0);
					page.setParentPageName(parentPageData.getPageName());
					page.setParentPageId(parentPageData.getPageId());
					page.setParentPageKey(parentPageData.getPageKey());
				}
				// Without parent data the input key passed on is 0.
				callback.dataServiceDataReceived(backendId, result.getDataServiceError(), result.getDataServicePages(), result.getLocalDataLineProfiles(), pageName,
						pageId, inputs, parentPageData != null ? parentPageData.getInputKey() : 0, result.getRedirectHistoryBack(), result.getLoadNonCachedChildPages(),
						result.getLoadPageList());
			}
		} catch (KsoapIOException e) {
			Logger.e(LOG_TAG, "load data failed for page " + pageName + ", " + e.getHttpResponseCode() + " (" + e.getHttpResponseMessage() + "), server response: "
					+ e.getHtmlResponse(), e);
			// Cancellation takes precedence, so a request canceled mid-flight reports canceled
			// rather than auth-needed or failed.
			if (canceled) {
				callback.dataServiceCanceled(backendId);
			} else if (e.getHttpResponseCode() == 401) {
				// The credentials are invalidated before the callback asks for login, so a retry
				// cannot reuse the rejected ones.
				invalidateCredentials(persistenceService, backend, auth.getCredentials());
				callback.dataServiceDataAuthNeeded(backendId);
			} else {
				callback.dataServiceDataFailed(backendId, pageName);
			}
		} catch (Exception e) {
			Logger.e(LOG_TAG, "load data failed for page " + pageName, e);
			if (canceled) {
				callback.dataServiceCanceled(backendId);
			} else {
				callback.dataServiceDataFailed(backendId, pageName);
			}
		}
	}

	/**
	 * The backend's authentication: the global credentials for "oneforall", the SSO system's for
	 * "sso", empty valid ones for "none", else those stored for the backend. Null when credentials
	 * are missing or, except for certificate and SSO backends, not valid.
	 */
	static SapBackendAuth buildAuth(PersistenceService persistenceService, DataServiceBackend backend) {
		SapBackendCredentials credentials;
		if ("oneforall".equals(backend.getAuthType())) {
			credentials = persistenceService.getCredentials(CREDENTIALS_ID_GLOBAL);
		} else if ("sso".equals(backend.getAuthType())) {
			SSOLoginConfiguration config = persistenceService.getSSOConfigBySystemName(backend.getSSOLoginSystemName());
			credentials = config != null ? persistenceService.getSSOCredentials(config) : null;
		} else if ("none".equals(backend.getAuthType())) {
			// "none" backends get fresh empty credentials marked valid, so they always pass the
			// check below.
			credentials = new SapBackendCredentials();
			credentials.setUsername("");
			credentials.setPassword("");
			credentials.setValid(true);
		} else {
			credentials = persistenceService.getCredentials(backend.getInternalId());
		}
		// Certificate and SSO backends pass even when their credentials are marked invalid. Any
		// other type with invalid stored credentials, or any type with none at all, yields null.
		if (credentials == null
				|| !("certificate".equals(backend.getAuthType()) || "sso".equals(backend.getAuthType()) || credentials.isValid())) {
			return null;
		}
		SapBackendAuth auth = new SapBackendAuth();
		auth.setAuthType(backend.getAuthType());
		auth.setCredentials(credentials);
		auth.setSSOSystemName(backend.getSSOLoginSystemName());
		return auth;
	}

	/**
	 * After a 401, as for the config service: outside demo and non-quickstart trial the stored
	 * credentials are marked invalid; SSO credentials are kept.
	 */
	static void invalidateCredentials(PersistenceService persistenceService, DataServiceBackend backend, SapBackendCredentials credentials) {
		if (!persistenceService.isDemo() && (!persistenceService.isTrial() || persistenceService.isQuickstart())) {
			if ("oneforall".equals(backend.getAuthType())) {
				persistenceService.invalidateCredentials(credentials, CREDENTIALS_ID_GLOBAL);
			} else if (!"sso".equals(backend.getAuthType())) {
				persistenceService.invalidateCredentials(credentials, backend.getInternalId());
			}
		}
	}

	/**
	 * The request's Inputvalues: one item per outgoing input with its box, name, type and value.
	 */
	static __lmob__ttInput buildInputValues(OutgoingInputs inputs) {
		__lmob__ttInput ttInput = new __lmob__ttInput();
		// The list is created even for null inputs, so the request carries an empty, non-null item
		// list.
		ttInput.setItems(new Vector<__lmob__stTlInput>());
		if (inputs != null) {
			// Items are grouped by kind in this fixed order rather than in the order they appear
			// on the page.
			for (int i = 0; i < inputs.getButtonInputSize(); i++) {
				addInputValue(ttInput, inputs.getButtonInputAt(i), "ButtonInput", inputs.getButtonInputAt(i).getValue());
			}
			for (int i = 0; i < inputs.getChoiceInputSize(); i++) {
				addInputValue(ttInput, inputs.getChoiceInputAt(i), "ChoiceInput", inputs.getChoiceInputAt(i).getChoice());
			}
			for (int i = 0; i < inputs.getDateInputSize(); i++) {
				DateInput input = inputs.getDateInputAt(i);
				// Long.MIN_VALUE marks a date input with no date, which is sent as an empty value;
				// any other date is formatted with the input's own pattern.
				String value = input.getDate() == Long.MIN_VALUE ? "" : FormatUtils.formatDateInputValue(new Date(input.getDate()), input.getDateFormat());
				addInputValue(ttInput, input, "DateInput", value);
			}
			for (int i = 0; i < inputs.getTextInputSize(); i++) {
				addInputValue(ttInput, inputs.getTextInputAt(i), "TextInput", inputs.getTextInputAt(i).getValue());
			}
			for (int i = 0; i < inputs.getCheckboxInputSize(); i++) {
				addInputValue(ttInput, inputs.getCheckboxInputAt(i), "CheckboxInput", inputs.getCheckboxInputAt(i).getValue());
			}
			for (int i = 0; i < inputs.getPhotoInputSize(); i++) {
				addInputValue(ttInput, inputs.getPhotoInputAt(i), "PhotoInput", inputs.getPhotoInputAt(i).getValue());
			}
			for (int i = 0; i < inputs.getGPSInputSize(); i++) {
				addInputValue(ttInput, inputs.getGPSInputAt(i), "GPSInput", inputs.getGPSInputAt(i).getValue());
			}
			for (int i = 0; i < inputs.getSummaryInputSize(); i++) {
				addInputValue(ttInput, inputs.getSummaryInputAt(i), "SummaryInput", inputs.getSummaryInputAt(i).getValue());
			}
			for (int i = 0; i < inputs.getFileInputSize(); i++) {
				addInputValue(ttInput, inputs.getFileInputAt(i), "FileInput", inputs.getFileInputAt(i).getValue());
			}
			for (int i = 0; i < inputs.getTableInputSize(); i++) {
				// Table inputs go out with the type "TableControl".
				addInputValue(ttInput, inputs.getTableInputAt(i), "TableControl", inputs.getTableInputAt(i).getValue());
			}
		}
		return ttInput;
	}

	private static void addInputValue(__lmob__ttInput ttInput, Input input, String type, String value) {
		__lmob__stTlInput item = new __lmob__stTlInput();
		// A missing box name is sent as an empty string; the name itself is passed through
		// unchecked.
		item.setBoxname(input.getBoxname() != null ? input.getBoxname() : "");
		item.setName(input.getName());
		item.setType(type);
		item.setValue(value != null ? value : "");
		ttInput.getItems().add(item);
	}

	/**
	 * Turns the response into pages, line profiles and the error, and reads the response-wide
	 * attributes (objectname empty): redirecthistoryback, loadpage (repeatable) and
	 * loadnoncachedchildpages, which may also name the requested page.
	 */
	static DataServiceResult buildResult(__lmob__dataServiceResponse response, String backendId, String pageName, String pageId, OutgoingInputs inputs) {
		DataServiceResult result = new DataServiceResult();
		result.setBackendId(backendId);
		result.setPageName(pageName);
		result.setPageId(pageId);
		result.setOutgoingInputs(inputs);
		result.setDataServiceError(buildError(response));

		// Attributes not consumed as image, file or line-profile entries, grouped by object name.
		// Pages, boxes, inputs and actions later look up their own entries here by page name,
		// "page;id", box name, input name or action name.
		Hashtable<String, List<__lmob__stTlAttributes>> attributes = new Hashtable<String, List<__lmob__stTlAttributes>>();
		Hashtable<String, DataServiceLineProfile> lineProfiles = new Hashtable<String, DataServiceLineProfile>();
		Hashtable<String, DataServiceImage> images = new Hashtable<String, DataServiceImage>();
		Hashtable<String, DataServiceFile> files = new Hashtable<String, DataServiceFile>();
		List<String> loadPageList = new ArrayList<String>();

		if (response.getAttributes() != null && response.getAttributes().getItems() != null) {
			for (Object item : response.getAttributes().getItems()) {
				__lmob__stTlAttributes att = (__lmob__stTlAttributes) item;
				if (att.getAttributename() == null) {
					continue;
				}
				// The name is lower-cased only for matching; the image branch below uses the
				// original spelling.
				String name = att.getAttributename().toLowerCase().trim();
				String objectName = att.getObjectname() != null ? att.getObjectname().trim() : "";
				// With pageName "ORDERS" and pageId "4711", objectName "", "ORDERS" or
				// "ORDERS;4711" sets the result-wide flag. A box-named entry falls through to
				// attributes, where buildBox reads it.
				if ("loadnoncachedchildpages".equals(name) && (objectName.length() == 0 || objectName.equals(pageName)
						|| objectName.equals(pageName + ";" + pageId))) {
					result.setLoadNonCachedChildPages(isTrue(att.getValue()));
				} else if (objectName.length() == 0) {
					if ("redirecthistoryback".equals(name)) {
						result.setRedirectHistoryBack(att.getValue());
					} else if ("loadpage".equals(name) && !TextUtils.isEmpty(att.getValue())) {
						loadPageList.add(att.getValue().trim());
					}
				} else if (name.startsWith("imageurl") || "imagesize".equals(name)) {
					DataServiceImage image = images.get(objectName);
					if (image == null) {
						image = new DataServiceImage();
						image.setName(objectName);
						images.put(objectName, image);
					}
					if ("imagesize".equals(name)) {
						image.setSize(att.getValue());
					} else {
						// The eight-character prefix is cut from the untrimmed-case name, so
						// "ImageURLlarge" adds the URL under "large".
						image.addURL(att.getAttributename().trim().substring(8), att.getValue());
					}
				} else if (name.matches("file(name|type|size|saveonfilesystem|autoload|data)")) {
					DataServiceFile file = files.get(objectName);
					if (file == null) {
						file = new DataServiceFile();
						file.setKey(objectName);
						files.put(objectName, file);
					}
					String value = att.getValue() != null ? att.getValue().trim() : "";
					if ("filename".equals(name)) {
						file.setFilename(value);
					} else if ("filetype".equals(name)) {
						file.setFiletype(value);
					} else if ("filesize".equals(name)) {
						// Only plain digit strings are parsed; a value like "12a" or "-5" gives
						// size 0.
						file.setFilesize(value.matches("\\d+") ? Long.parseLong(value) : 0);
					} else if ("filesaveonfilesystem".equals(name)) {
						file.setSaveOnFileSystem(isTrue(value));
					} else if ("fileautoload".equals(name)) {
						file.setAutoLoad(isTrue(value));
					} else {
						file.setBase64String(value);
					}
				} else if (!addLineProfileAttribute(lineProfiles, objectName, name, att.getValue())) {
					List<__lmob__stTlAttributes> list = attributes.get(objectName);
					if (list == null) {
						list = new ArrayList<__lmob__stTlAttributes>();
						attributes.put(objectName, list);
					}
					list.add(att);
				}
			}
		}

		// Every page of the response is given the same images and files tables built above.
		DataServicePages pages = new DataServicePages();
		if (response.getPage() != null && response.getPage().getItems() != null) {
			for (Object item : response.getPage().getItems()) {
				DataServicePage page = buildPage((__lmob__stTlPage) item, attributes);
				page.setImages(images);
				page.setFileData(files);
				pages.addPage(page);
			}
		}
		result.setDataServicePages(pages);
		result.setLocalDataLineProfiles(lineProfiles);
		result.setLoadPageList(loadPageList);
		return result;
	}

	/**
	 * The Error element carries the type (E, W, I or S); a longer text is taken as the message. The
	 * ErrorDetail messages are the lines of the message, and the first detail gives the type when
	 * Error has none. Null when the response holds neither.
	 */
	static DataServiceError buildError(__lmob__dataServiceResponse response) {
		// Error "E" gives type E with no message. "Order locked" gives no type and becomes the
		// message's first line.
		String error = response.getError() != null ? response.getError().trim() : "";
		String type = error.length() == 1 ? error.toUpperCase() : null;
		StringBuilder message = new StringBuilder(error.length() > 1 ? error : "");
		if (response.getErrorDetail() != null && response.getErrorDetail().getItems() != null) {
			for (Object item : response.getErrorDetail().getItems()) {
				__lmob__bapiret2 detail = (__lmob__bapiret2) item;
				// Only the first detail with a non-empty type sets the type, and only when Error
				// did not.
				if (type == null && !TextUtils.isEmpty(detail.getType())) {
					type = detail.getType().trim().toUpperCase();
				}
				if (!TextUtils.isEmpty(detail.getMessage())) {
					if (message.length() > 0) {
						message.append('\n');
					}
					message.append(detail.getMessage());
				}
			}
		}
		// The backend sent neither a type nor any text, so the result carries no error.
		if (type == null && message.length() == 0) {
			return null;
		}
		DataServiceError dsError = new DataServiceError();
		// Text without any type defaults to "E". For example, an empty Error plus a detail
		// "Material missing" with no type gives E with that message.
		dsError.setErrorType(type != null ? type : "E");
		dsError.setErrorMessage(message.toString());
		return dsError;
	}

	private static DataServicePage buildPage(__lmob__stTlPage tlPage, Hashtable<String, List<__lmob__stTlAttributes>> attributes) {
		DataServicePage page = new DataServicePage();
		page.setPagename(tlPage.getPagename());
		page.setPageid(tlPage.getPageid());
		// The timestamp records when the page was parsed on the device, not a time sent by the
		// server.
		page.setTimestamp(System.currentTimeMillis());

		// Attributes for the bare page name come first, then those for "name;id". For page ORDERS
		// with id 4711, entries under "ORDERS" and "ORDERS;4711" are both applied, and the later
		// one wins for the same setting.
		List<__lmob__stTlAttributes> pageAttributes = new ArrayList<__lmob__stTlAttributes>();
		if (attributes.get(tlPage.getPagename()) != null) {
			pageAttributes.addAll(attributes.get(tlPage.getPagename()));
		}
		if (!TextUtils.isEmpty(tlPage.getPageid()) && attributes.get(tlPage.getPagename() + ";" + tlPage.getPageid()) != null) {
			pageAttributes.addAll(attributes.get(tlPage.getPagename() + ";" + tlPage.getPageid()));
		}
		for (__lmob__stTlAttributes att : pageAttributes) {
			// The name cannot be null here because buildResult skips attributes without a name
			// before grouping them.
			String name = att.getAttributename().toLowerCase().trim();
			String value = att.getValue() != null ? att.getValue().trim() : "";
			if ("loadfromcache".equals(name)) {
				page.setLoadFromCache(value.toLowerCase());
			} else if ("ignoreinputvaluesforcaching".equals(name)) {
				page.setIgnoreInputValuesForCaching(isTrue(value));
			} else if ("forcedisableallinputs".equals(name)) {
				page.setForceDisableAllInputs(isTrue(value));
			} else if ("allowuirefreshfrombackground".equals(name)) {
				page.setAllowUIRefreshFromBackground(isTrue(value));
			} else if ("wizardmode".equals(name)) {
				page.setWizardMode(isTrue(value));
			} else if ("closedatachangetitle".equals(name)) {
				// The title and text keep the raw value, untrimmed and possibly null, unlike the
				// flags above.
				page.setCloseDataChangeTitle(att.getValue());
			} else if ("closedatachangetext".equals(name)) {
				page.setCloseDataChangeText(att.getValue());
			} else if ("iscalendarpage".equals(name)) {
				page.setCalendarPage(isTrue(value));
			} else if ("transaction".equals(name)) {
				page.setTransaction(isTrue(value));
			} else if ("pageversion".equals(name)) {
				page.setPageVersion(value);
			} else if ("calendardata".equals(name)) {
				try {
					// Unparsable calendar or notification XML is logged and skipped, and the page
					// still loads.
					page.setCalendarItems(XmlParserUtil.parseCalendarData(value));
				} catch (XmlPullParserException | IOException e) {
					Logger.e(LOG_TAG, "invalid CalendarData for page " + tlPage.getPagename(), e);
				}
			} else if ("notification".equals(name)) {
				try {
					page.setNotification(XmlParserUtil.parseNotification(value));
				} catch (XmlPullParserException | IOException e) {
					Logger.e(LOG_TAG, "invalid Notification for page " + tlPage.getPagename(), e);
				}
			}
		}
		// A calendar page always ends with a non-null item list, even when calendardata is missing
		// or invalid.
		if (page.isCalendarPage() && page.getCalendarItems() == null) {
			page.setCalendarItems(new ArrayList<CalendarItem>());
		}

		if (tlPage.getBox() != null && tlPage.getBox().getItems() != null) {
			for (Object item : tlPage.getBox().getItems()) {
				page.addDsBox(buildBox((__lmob__stTlObject) item, tlPage.getPagename(), attributes));
			}
		}
		return page;
	}

	private static DataServiceBox buildBox(__lmob__stTlObject tlObject, String pageName, Hashtable<String, List<__lmob__stTlAttributes>> attributes) {
		DataServiceBox box = new DataServiceBox();
		box.setName(tlObject.getName());
		box.setTitle(tlObject.getTitle());
		// A box without a name gets no attributes.
		List<__lmob__stTlAttributes> boxAttributes = tlObject.getName() != null ? attributes.get(tlObject.getName()) : null;
		if (boxAttributes != null) {
			for (__lmob__stTlAttributes att : boxAttributes) {
				// Only this flag is read from box attributes here; the box's other attributes are
				// not applied in this method.
				if ("loadnoncachedchildpages".equalsIgnoreCase(att.getAttributename().trim())) {
					box.setLoadNonCachedChildPages(isTrue(att.getValue()));
				}
			}
		}

		if (tlObject.getLines() != null && tlObject.getLines().getItems() != null) {
			// Sort order follows the order of lines in the response, starting at 0.
			int sortOrder = 0;
			for (Object item : tlObject.getLines().getItems()) {
				__lmob__stTlLine tlLine = (__lmob__stTlLine) item;
				DataServiceLine line = new DataServiceLine(tlObject.getName(), tlLine.getLinkpagename(), tlLine.getLinkpageid(),
						tlLine.getText() != null ? tlLine.getText() : "", tlLine.getStyle());
				line.setSortOrder(sortOrder++);
				line.setIsNewEntry(isTrue(tlLine.getLineisnewentry()));
				if (!TextUtils.isEmpty(tlLine.getLineprofilename())) {
					line.setLineProfileName(tlLine.getLineprofilename());
				}
				if (tlLine.getActions() != null && tlLine.getActions().getItems() != null) {
					for (Object actionItem : tlLine.getActions().getItems()) {
						__lmob__stTlAction tlAction = (__lmob__stTlAction) actionItem;
						DataServiceAction action = DataServiceUtils.buildAction(tlAction.getTitle(), tlAction.getType(), tlAction.getTarget(), tlAction.getContact(),
								tlAction.getActionname() != null ? attributes.get(tlAction.getActionname()) : null);
						line.addAction(action);
					}
				}
				box.getLines().add(line);
			}
		}

		if (tlObject.getInputs() != null && tlObject.getInputs().getItems() != null) {
			for (Object item : tlObject.getInputs().getItems()) {
				__lmob__stInputbase inputbase = (__lmob__stInputbase) item;
				Input input = DataServiceUtils.buildInput(inputbase, tlObject.getName());
				// Input definitions and values are merged by name through getInputValue. A value
				// without a definition still creates an entry, and a name defined twice keeps the
				// last definition.
				if (input != null && input.getName() != null) {
					getInputValue(box, input.getName()).setInput(input);
				}
			}
		}
		if (tlObject.getInputvalues() != null && tlObject.getInputvalues().getItems() != null) {
			for (Object item : tlObject.getInputvalues().getItems()) {
				__lmob__stTlInput tlInput = (__lmob__stTlInput) item;
				if (tlInput.getName() != null) {
					getInputValue(box, tlInput.getName()).setValue(tlInput.getValue());
				}
			}
		}
		// Input attributes are looked up by input name across the whole response, not per box, so
		// two boxes with same-named inputs receive the same attributes.
		for (DataServiceInputValue inputValue : box.getInputValues().values()) {
			List<__lmob__stTlAttributes> inputAttributes = attributes.get(inputValue.getName());
			if (inputAttributes != null) {
				DataServiceUtils.addAttributesToInputValue(inputValue, inputAttributes, pageName);
			}
		}
		return box;
	}

	/**
	 * Gets or creates the box's entry for a name, so definitions and values arriving in either
	 * order end up on one object.
	 */
	private static DataServiceInputValue getInputValue(DataServiceBox box, String name) {
		DataServiceInputValue inputValue = box.getInputValues().get(name);
		if (inputValue == null) {
			inputValue = new DataServiceInputValue();
			inputValue.setName(name);
			box.getInputValues().put(name, inputValue);
		}
		return inputValue;
	}

	/**
	 * Line-profile attributes, as the config service sends them, keyed by the profile name.
	 */
	private static boolean addLineProfileAttribute(Hashtable<String, DataServiceLineProfile> lineProfiles, String profileName, String name, String value) {
		// Returns false for any other name, so the caller keeps that attribute as a general one.
		if (!name.equals("textwrap") && !name.equals("drawborder") && !name.equals("showonlyindemo") && !name.equals("sendinputs") && !name.equals("linevisible")
				&& !name.equals("lineindentcount") && !name.equals("linemargintop") && !name.equals("linemarginbottom") && !name.equals("lineishorizontalruler")
				&& !name.equals("linecolumnseparator") && !name.equals("linecolumnformat") && !name.equals("ignorelineforcounting")) {
			return false;
		}
		// A profile is created on its first attribute and filled in by later ones with the same
		// object name.
		DataServiceLineProfile lineProfile = lineProfiles.get(profileName);
		if (lineProfile == null) {
			lineProfile = new DataServiceLineProfile(profileName);
			lineProfiles.put(profileName, lineProfile);
		}
		String trimmed = value != null ? value.trim() : "";
		// A non-numeric count or margin such as "abc" is logged and that setting is left
		// unchanged. The method still returns true, so the attribute is not treated as a general
		// one.
		try {
			if ("textwrap".equals(name)) {
				lineProfile.setTextWrap(isTrue(trimmed));
			} else if ("drawborder".equals(name)) {
				lineProfile.setDrawBorderMode(trimmed.toLowerCase());
			} else if ("showonlyindemo".equals(name)) {
				lineProfile.setIsShowOnlyInDemo(isTrue(trimmed));
			} else if ("sendinputs".equals(name)) {
				lineProfile.setIsSendInputs(isTrue(trimmed));
			} else if ("linevisible".equals(name)) {
				lineProfile.setLineVisible(isTrue(trimmed));
			} else if ("lineindentcount".equals(name)) {
				lineProfile.setLineIndentCount(Integer.parseInt(trimmed));
			} else if ("linemargintop".equals(name)) {
				lineProfile.setLineMarginTop(Integer.parseInt(trimmed));
			} else if ("linemarginbottom".equals(name)) {
				lineProfile.setLineMarginBottom(Integer.parseInt(trimmed));
			} else if ("lineishorizontalruler".equals(name)) {
				lineProfile.setLineHorizontalRuler(isTrue(trimmed));
			} else if ("linecolumnseparator".equals(name)) {
				// Separator and format keep the raw value, because whitespace may be meaningful
				// there.
				lineProfile.setLineColumnSeparator(value);
			} else if ("linecolumnformat".equals(name)) {
				lineProfile.setLineColumnFormat(value);
			} else {
				lineProfile.setIgnoreLineForCounting(isTrue(trimmed));
			}
		} catch (NumberFormatException e) {
			Logger.w(LOG_TAG, "invalid value '" + value + "' of " + name + " for line profile " + profileName);
		}
		return true;
	}

	/**
	 * SAP flags are "X"; "true" is accepted as well.
	 */
	private static boolean isTrue(String value) {
		// " x " and "TRUE" give true; null, "1" and "yes" give false.
		return value != null && ("x".equalsIgnoreCase(value.trim()) || "true".equalsIgnoreCase(value.trim()));
	}
}
