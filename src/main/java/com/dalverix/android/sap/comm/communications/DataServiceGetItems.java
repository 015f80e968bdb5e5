/*
 * Synchronizes item data from the configured data service backends into local persistence as one
 * WebServiceCommunication request. The constructors decide which backends are covered: either
 * every eligible backend from a start point onward, or only the start backend. doWebServiceRequest
 * walks the backend list and builds a SapBackendAuth from each backend's auth type. It then
 * fetches items through one of two paths, the schema-based item service or the table list, and
 * repeats item calls while the backend reports more entries. Progress is posted as LoadTablesEvent
 * and LoadItemsEvent on the default EventBus, and the callback learns either that authentication
 * is needed or that loading finished.
 */
package com.dalverix.android.sap.comm.communications;

import android.text.TextUtils;

import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.comm.exception.KsoapIOException;
import com.dalverix.android.sap.comm.handler.LoadDataServicesItemsCallback;
import com.dalverix.android.sap.event.LoadItemsEvent;
import com.dalverix.android.sap.event.LoadTablesEvent;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.dataservices.SapBackendAuth;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemField;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemServiceItem;
import com.dalverix.android.sap.materials.items.ItemTable;
import com.dalverix.android.sap.services.DataServiceBase;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.DataServiceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlPullParserException;

import dorlaria.GetItemsResponse;
import dorlaria.GetSchemaResponse;
import dorlaria.GetTablesResponse;
import dorlaria.__m4s__isFieldResponce;
import dorlaria.__m4s__isItemHeaderResponce;
import dorlaria.__m4s__isItemResponce;
import dorlaria.__m4s__isItemResponceTab;
import dorlaria.__m4s__isItemTableSchema;
import dorlaria.__m4s__isResponce;

/**
 * Sends a Web Service request for all {@link DataServiceBackend}s in the current
 * system. Requires the {@link PersistenceService} object in order to retrieve
 * the objects as a callback the LoadDataServicesItemsCallback is needed.
 * 
 */
public class DataServiceGetItems implements WebServiceCommunication {

	/**
	 * Tag used for every log call in this class.
	 */
	private static final String LOG_TAG = "DSGetItems";

	/**
	 * Source of the backend list, credentials and licence flags, and the target of item writes on
	 * the table-list path; the schema path writes through the application's PersistenceService
	 * instead.
	 */
	private PersistenceService persistenceService;
	/**
	 * Told either that a backend needs authentication or that loading has finished.
	 */
	private LoadDataServicesItemsCallback callback;
	/**
	 * Set only by the three-argument constructor; when set, the loop stops as soon as the start
	 * backend has been reached.
	 */
	private boolean singleBackend;
	/**
	 * Read only when startBackendId matches a backend; the three-argument constructor leaves it
	 * false, so the start backend itself is loaded.
	 */
	private boolean startAfter;
	/**
	 * Internal id of the backend where processing begins; null means processing starts at the
	 * first backend.
	 */
	private String startBackendId;

	/**
	 * @param persistenceService
	 *            used to load a list of DataServiceBackends and to load credentials
	 * @param callback
	 *            gets informed about retrieved data
	 * @param startAfter
	 *            if true, the backend with startBackendId itself is skipped and
	 *            loading begins with the following backend
	 */
	public DataServiceGetItems(PersistenceService persistenceService,
							   LoadDataServicesItemsCallback callback, String startBackendId,
							   boolean startAfter) {
		this.persistenceService = persistenceService;
		this.callback = callback;
		this.startBackendId = startBackendId;
		// singleBackend stays false here, so every eligible backend from the start point onward is
		// processed.
		this.startAfter = startAfter;
	}

	/**
	 * @param persistenceService
	 *            used to load a list of DataServiceBackends and to load credentials
	 * @param callback
	 *            gets informed about retrieved data
	 */
	public DataServiceGetItems(PersistenceService persistenceService,
							   LoadDataServicesItemsCallback callback, String startBackendId) {
		this.persistenceService = persistenceService;
		this.callback = callback;
		this.startBackendId = startBackendId;
		// Only the backend with startBackendId is meant to be loaded; if no backend matches that
		// id, the loop makes no request and only the finished callback follows.
		singleBackend = true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.dalverix.android.sap.comm.communications.WebServiceCommunication#setCanceled
	 * ()
	 */
	@Override
	public void setCanceled() {
	}

	/**
	 * Loads items for each eligible backend. It ends in one of two ways:
	 * loadDataServicesItemsAuthNeeded on a 401, or loadDataServicesItemsFinished after the loop.
	 */
	@Override
	public void doWebServiceRequest(DataServiceBase dataServiceBase) {

		GetTablesResponse getTables;
		GetSchemaResponse getSchema;
		GetItemsResponse getItems = null;
		List<DataServiceBackend> dsBackends;
		boolean retrieveItems;
		// Becomes true once the start backend is seen; backends before it are passed over without
		// any request.
		boolean startFound = false;

		// With no start id there is no start point, so the first backend is already eligible.
		if (startBackendId == null) {
			startFound = true;
		}

		// get data service backends
		dsBackends = persistenceService.getDataServiceBackends();

		// Example: with backends A, B and C, startBackendId B and startAfter true, A is passed
		// over, B matches and is skipped, and only C is loaded; with startAfter false, both B and
		// C are loaded.
		for (int i = 0; i < dsBackends.size(); i++) {
			// This check runs before the start id match, so when multiple backends are disallowed
			// and the start id names a later backend, nothing is loaded.
			if ((i != 0) && !persistenceService.isMultiBackendAllowed()) {
				// only first backend is processed if multiple backends are
				// not allowed
				continue;
			}
			DataServiceBackend dataServiceBackend = dsBackends.get(i);
			if (startBackendId != null) {
				if (startBackendId.equals(dataServiceBackend.getInternalId())) {
					startFound = true;
					if (startAfter) {
						continue;
					}
				}
			}
			// Invisible backends get no request, but they still count as reached for the
			// single-backend break at the end of the loop body.
			if (startFound && dataServiceBackend.isVisible()) {
				SapBackendAuth auth = null;
				String systemId = dataServiceBackend.getInternalId();
				SapBackendCredentials credentials;

				// The auth type selects where credentials come from: the shared global entry, the
				// SSO configuration named by the backend, empty credentials marked valid, or the
				// backend's own entry for any other type.
				if ("oneforall".equals(dataServiceBackend.getAuthType())) { // oneforall
					credentials = persistenceService
							.getCredentials("com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
				} else if ("sso".equals(dataServiceBackend.getAuthType())) { // single
					// sign-on
					SSOLoginConfiguration cfg = persistenceService
							.getSSOConfigBySystemName(dataServiceBackend
									.getSSOLoginSystemName());
					if (cfg == null) {
						Logger.e(LOG_TAG,
								"SSO Login failed. Config_service can't be loaded. "
										+ "Unexpected error: No SSO system configuration is defined for "
										+ dataServiceBackend.getSSOLoginSystemName());
						// This continue also bypasses the single-backend break at the end of the
						// loop body.
						continue;
					}
					credentials = persistenceService.getSSOCredentials(cfg);
				} else if ("none".equals(dataServiceBackend.getAuthType())) { // none
					// Auth type none gets an empty username and password marked valid, so the
					// validity check below lets the backend through.
					credentials = new SapBackendCredentials();
					credentials.setUsername("");
					credentials.setPassword("");
					credentials.setValid(true);
				} else { // individual
					credentials = persistenceService.getCredentials(dataServiceBackend.getInternalId());
				}

				// build authorization object with credentials
				auth = new SapBackendAuth();
				// The auth object carries the type, credentials and SSO system name into every
				// getSchema, getTables and getItems call for this backend.
				auth.setAuthType(dataServiceBackend.getAuthType());
				auth.setCredentials(credentials);
				auth.setSSOSystemName(dataServiceBackend.getSSOLoginSystemName());

				// Certificate and SSO backends proceed whatever the credential validity is; other
				// types need valid stored credentials, or the backend is skipped without a
				// request.
				if ("certificate".equals(dataServiceBackend.getAuthType())
						|| "sso".equals(dataServiceBackend.getAuthType())
						|| credentials.isValid()) {
					// A missing item service URL skips only this backend.
					if (TextUtils.isEmpty(dataServiceBackend.getItemServiceUrl())) {
						Logger.w(LOG_TAG, "cannot load item service for " + dataServiceBackend.getDescription() + ", no itemServiceUrl found");
						// In single-backend mode a missing URL ends the whole loop; otherwise the
						// next backend is tried.
						if (singleBackend) {
							break;
						}
						continue;
					}

					// Backends with schema support sync per table, using change ids held on the
					// ItemTable objects; all others take the table-list path in the else branch.
					if (SAPApplication.getInstance().getPersistenceService().isItemDatabaseSchemaSupported(systemId)) {
						try {
							Logger.d(LOG_TAG, "retrieving table schema for " + dataServiceBackend.getDescription());
							Logger.v(LOG_TAG, "internal service id #" + systemId);

							// The table-loading event is posted only when a subscriber exists.
							if (EventBus.getDefault().hasSubscriberForEvent(LoadTablesEvent.class)) {
								LoadTablesEvent event = new LoadTablesEvent(dataServiceBackend.getDescription());
								EventBus.getDefault().post(event);
							}

							getSchema = dataServiceBase.getSchema(systemId, auth);

							// A response that lacks tables at any level logs an error and loads
							// nothing for this backend.
							if (getSchema != null && getSchema.getTables() != null && getSchema.getTables().getItems() != null) {
								Vector<Object> tables = getSchema.getTables().getItems();
								List<ItemTable> itemTables = new ArrayList<>();
								HashMap<String, ItemTable> itemTablesMap = new HashMap<>();

								for (Object tableSchemaObject : tables) {
									// Entries of any other type are logged and dropped, so they
									// get no item calls.
									if (tableSchemaObject instanceof __m4s__isItemTableSchema) {
										ItemTable itemTable
												= DataServiceUtils.convertItemTableSchema((__m4s__isItemTableSchema) tableSchemaObject);
										itemTables.add(itemTable);
										// itemTablesMap holds the tables still waiting for more
										// entries; a later table with the same name replaces the
										// earlier one here, while both stay in itemTables.
										itemTablesMap.put(itemTable.getName(), itemTable);
									} else {
										Logger.e(LOG_TAG, "tableSchemaObject cannot be resolved");
									}
								}

								// The converted schema is stored for this systemId before the
								// first items call.
								SAPApplication.getInstance().getPersistenceService().updateItemTableSchema(itemTables, systemId);

								int callNo = 1;
								// Each table's last change id is sent with every items call; a
								// table without one sends "0".
								HashMap<String, String> tableLastChangeIds = new HashMap<>();
								for (ItemTable it : itemTables) {
									if (it.getLastChangeId() != null) {
										tableLastChangeIds.put(it.getName(), it.getLastChangeId());
									} else {
										tableLastChangeIds.put(it.getName(), "0");
									}
								}
								// Running total of items received per table name across calls,
								// used for the progress events.
								HashMap<String, Integer> count = new HashMap<>();

								// Items calls repeat until every table has reported no more
								// entries, or until a call makes no progress.
								while (!itemTablesMap.isEmpty()) {
									Logger.t(LOG_TAG, "Calling ItemService, call # " + callNo++);
									// This size, taken before the call, lets the code detect a
									// call that neither delivers items nor completes a table.
									int tablesBefore = itemTablesMap.size();
									boolean itemsReceived = false;

									getItems = dataServiceBase.getItems(systemId, auth, tableLastChangeIds);

									// A response without an item list ends the loop for this
									// backend.
									if (getItems != null && getItems.getResponce() != null && getItems.getResponce().getItems() != null) {

										for (__m4s__isResponce response : (Vector<__m4s__isResponce>) getItems.getResponce().getItems()) {

											__m4s__isItemHeaderResponce isItemHeaderResponce = response.getItemHeader();
											__m4s__isItemResponceTab isItemResponceTab = response.getItems();

											List<ItemServiceItem> items = new ArrayList<>();
											List<String> deleted = new ArrayList<>();

											if (isItemResponceTab != null && isItemResponceTab.getItems() != null) {
												for (__m4s__isItemResponce isItemResponce : (Vector<__m4s__isItemResponce>) isItemResponceTab.getItems()) {

													// Schema path: the action d, in any case, marks a
													// deletion; every other action is stored as an added
													// or changed item.
													if ("d".equalsIgnoreCase(isItemResponce.getAction())) {
														deleted.add(isItemResponce.getItemId());
													} else {
														ItemServiceItem item = new ItemServiceItem();

														item.setItemId(isItemResponce.getItemId());
														HashMap<String, ItemField> fieldByName = new HashMap<>();

														if (isItemResponce.getFields() != null && isItemResponce.getFields().getItems() != null) {
															for (__m4s__isFieldResponce isFieldResponce : (Vector<__m4s__isFieldResponce>) isItemResponce.getFields().getItems()) {
																ItemField field = new ItemField();

																field.setValue(isFieldResponce.getValue());
																field.setType(isFieldResponce.getType());
																field.setFieldName(isFieldResponce.getFieldName());

																// If a field name repeats within one item, only the
																// last field is kept.
																fieldByName.put(isFieldResponce.getFieldName(), field);
															}
														}

														item.setFieldByName(fieldByName);
														items.add(item);
													}
												}
											}

											// Deletions also count as progress for the stop check
											// after the response list.
											if (!items.isEmpty() || !deleted.isEmpty()) {
												itemsReceived = true;
											}

											// Example: a table that delivers 50 items in the first
											// call and 30 in the second reports 80 in its second
											// LoadItemsEvent; deletions are not counted.
											int loaded = items.size();

											Integer old = count.get(isItemHeaderResponce.getItemTable());

											if (old != null) {
												loaded += old;
											}

											count.put(isItemHeaderResponce.getItemTable(), loaded);

											if (!items.isEmpty() && EventBus.getDefault().hasSubscriberForEvent(LoadItemsEvent.class)) {
												LoadItemsEvent event = new LoadItemsEvent(isItemHeaderResponce.getItemTable(), loaded);
												EventBus.getDefault().post(event);
											}

											// Responses for table names not in itemTablesMap,
											// including tables already completed, are counted but
											// not stored.
											ItemTable itemTable = itemTablesMap.get(isItemHeaderResponce.getItemTable());

											if (itemTable != null) {
												// The new change id goes into the next call, so the
												// server continues from there.
												itemTable.setLastChangeId(isItemHeaderResponce.getLastChangedId());
												tableLastChangeIds.put(itemTable.getName(), itemTable.getLastChangeId());

												// Only the literal false, in any case, completes a
												// table; a missing or different value keeps it in
												// the next request.
												if ("false".equalsIgnoreCase(isItemHeaderResponce.getHasMoreEntries())) {
													itemTablesMap.remove(isItemHeaderResponce.getItemTable());
												}

												// The table is cleared before the new items are
												// written, so a clear-cache response replaces the
												// table's stored items.
												if ("true".equalsIgnoreCase(response.getClearCache())) {
													SAPApplication.getInstance().getPersistenceService().clearItemsForItemTable(itemTable, systemId);
												}

												SAPApplication.getInstance().getPersistenceService().updateLastChangeId(itemTable, systemId);

												if (!items.isEmpty()) {
													SAPApplication.getInstance().getPersistenceService().updateItems(items, itemTable, systemId);
												}

												if (!deleted.isEmpty()) {
													SAPApplication.getInstance().getPersistenceService().deleteItems(deleted, itemTable, systemId);
												}
											}

										}
										// Example: three tables are pending and a call returns
										// only empty responses that still have more entries; the
										// size stays at three and nothing arrived, so the loop
										// stops instead of calling again without end.
										if (!itemsReceived && itemTablesMap.size() == tablesBefore) {
											Logger.e(LOG_TAG, "Items response does not contain any items");
											break;
										}
									} else {
										Logger.e(LOG_TAG, "Items response does not contain any items");
										break;
									}
								}

							} else {
								Logger.e(LOG_TAG, "Schema response does not contain any tables");
							}
						} catch (KsoapIOException e) {
							Logger.e(LOG_TAG, "load items by schema failed for backend "
									+ dataServiceBackend.getDescription() + ", " + e.getHttpResponseCode() + " (" + e.getHttpResponseMessage()
									+ "), server response: " + e.getHtmlResponse(), e);

							// On a 401 outside demo mode, and outside trial mode unless quickstart
							// is set, the stored credentials are invalidated, except for SSO. The
							// callback is told in every 401 case, and the request ends without the
							// finished callback.
							if (e.getHttpResponseCode() == 401) {
								if (!persistenceService.isDemo()
										&& (!persistenceService.isTrial() || persistenceService.isQuickstart())) {
									if ("oneforall".equals(dataServiceBackend.getAuthType())) { // onforall
										persistenceService.invalidateCredentials(credentials,
												"com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
									} else if (!"sso".equals(dataServiceBackend.getAuthType())) { // individual
										persistenceService.invalidateCredentials(credentials,
												dataServiceBackend.getInternalId());
									}
								}
								callback.loadDataServicesItemsAuthNeeded(dataServiceBackend
										.getInternalId());
								return;
							}
						} catch (IOException e) {
							// Other HTTP codes, I/O and parse failures and any other exception are
							// only logged; the loop then moves on, and the single-backend break
							// still applies.
							Logger.e(LOG_TAG, "load items by schema failed with I/O error for backend "
									+ dataServiceBackend.getDescription() + " itemServiceUrl "
									+ dataServiceBackend.getItemServiceUrl(), e);
						} catch (XmlPullParserException e) {
							Logger.e(LOG_TAG, "load items by schema failed for backend "
									+ dataServiceBackend.getDescription() + " while parsing backend response", e);
						} catch (Exception e) {
							Logger.e(LOG_TAG, "load items by schema failed for backend "
									+ dataServiceBackend.getDescription(), e);
						}
					} else {
						// Table-list path: change ids are kept per system, user and table in
						// PersistenceService instead of on ItemTable objects.
						Logger.d(LOG_TAG, "retrieving tables for " + dataServiceBackend.getDescription());
						Logger.v(LOG_TAG, "internal service id #" + systemId);

						try {
							if (EventBus.getDefault()
									.hasSubscriberForEvent(LoadTablesEvent.class)) {
								LoadTablesEvent event = new LoadTablesEvent(
										dataServiceBackend.getDescription());
								EventBus.getDefault().post(event);
							}

							getTables = dataServiceBase.getTables(systemId, auth);

							if (getTables == null) {
								Logger.w(LOG_TAG, "load tables failed (response is null) for backend " + dataServiceBackend.getDescription());
							} else if (getTables.getItemTables() == null || getTables.getItemTables().getItems() == null) {
								Logger.w(LOG_TAG, "load tables failed (no items) for backend " + dataServiceBackend.getDescription());
							} else {

								// save local backup of change IDs
								HashMap<String, String> changeIds = new HashMap<>();
								// Each listed table's stored change id is read and written back
								// with clear set to false, and it is also kept in changeIds for
								// the first items call.
								for (int j = 0; j < getTables.getItemTables().getItems()
										.size(); j++) {
									String tableName = (String) getTables.getItemTables().getItems().get(j);

									// back up last change ID
									String lastChangedId = persistenceService.getLastChangedId(systemId, auth.getCredentials().getUsername(), tableName);

									persistenceService.updateItemTableChangeId(systemId, auth.getCredentials().getUsername(), lastChangedId, tableName, false);

									changeIds.put(tableName, lastChangedId);
								}

								// load items for each table at least once if
								// hasMoreEntries is returned this call is
								// repeated
								HashMap<String, Integer> count = new HashMap<>();
								// Each call covers all tables; if any header reports more entries,
								// the call repeats with the updated change ids.
								retrieveItems = true;
								int callNo = 1;
								while (retrieveItems) {
									retrieveItems = false;

									Logger.t(LOG_TAG, "Calling ItemService, call # " + callNo++);

									getItems = dataServiceBase.getItems(systemId, auth, changeIds);

									// A null response stops this backend's loop without an error
									// callback.
									if (getItems == null) {
										Logger.w(LOG_TAG, "load items failed (response is null) for backend "
												+ dataServiceBackend.getDescription());
										break;
									}

									for (int y = 0; y < getItems.getResponce().getItems().size(); y++) {

										boolean clearCache;
										__m4s__isResponce responce = (__m4s__isResponce) getItems.getResponce().getItems().get(y);
										__m4s__isItemHeaderResponce itemHeader = null;
										// A response without a header is counted and stored under
										// this empty table name.
										String tableName = "";

										if (responce.getItemHeader() != null) {
											itemHeader = responce.getItemHeader();

											if (!retrieveItems) {
												// Boolean.parseBoolean accepts only true in any
												// case; once a header asks for more, later headers
												// in the same call cannot reset the flag.
												retrieveItems = Boolean.parseBoolean(itemHeader.getHasMoreEntries());
											}
											tableName = itemHeader.getItemTable();
											clearCache = Boolean.parseBoolean(responce.getClearCache());

											// update local backup of change IDs
											if ((itemHeader.getItemTable() != null)
													&& (itemHeader.getLastChangedId() != null)) {
												// The new change id and clear-cache flag are saved
												// for the table, and changeIds carries the id into
												// the next call; a header missing the table name or
												// the id changes neither.
												persistenceService.updateItemTableChangeId(systemId, auth.getCredentials().getUsername(),
														itemHeader.getLastChangedId(), itemHeader.getItemTable(), clearCache);
												changeIds.put(tableName, itemHeader.getLastChangedId());
											}
										}

										// A response without an item list skips counting, the
										// progress event and the update call.
										if ((responce.getItems() == null) || (responce.getItems().getItems() == null)) {
											continue;
										}

										List<ItemServiceItem> items = new ArrayList<>();
										List<String> removedIds = new ArrayList<>();
										for (int x = 0; x < responce.getItems().getItems().size(); x++) {
											__m4s__isItemResponce itemContainer;

											itemContainer = (__m4s__isItemResponce) responce.getItems().getItems().get(x);

											// Table-list path: the action M, in any case, is a
											// modification and D a deletion; any other action is
											// ignored.
											if ("M".equalsIgnoreCase(itemContainer.getAction())) {
												ItemServiceItem item = new ItemServiceItem();
												item.setItemId(itemContainer.getItemId());
												if (itemContainer.getFields() != null
														&& itemContainer.getFields().getItems() != null) {
													for (int z = 0; z < itemContainer.getFields()
															.getItems().size(); z++) {
														__m4s__isFieldResponce outputField = (__m4s__isFieldResponce) itemContainer
																.getFields().getItems().get(z);
														ItemField inputField = new ItemField();

														inputField.setFieldName(outputField
																.getFieldName());
														inputField.setType(outputField.getType());
														inputField.setValue(outputField.getValue());

														// Fields go into the item's own map keyed by name,
														// so a repeated name overwrites the earlier field.
														item.getFieldByName().put(
																inputField.getFieldName(), inputField);
													}
												}

												items.add(item);
											} else {
												if ("D".equalsIgnoreCase(itemContainer.getAction())) {
													removedIds.add(itemContainer.getItemId());
												}
											}
										}

										int loaded = items.size();
										Integer old = count.get(tableName);
										if (old != null) {
											loaded += old;
										}
										count.put(tableName, loaded);

										// Unlike the schema path, this event is posted even when
										// the response brought no items.
										if (EventBus.getDefault()
												.hasSubscriberForEvent(LoadItemsEvent.class)) {
											LoadItemsEvent event = new LoadItemsEvent(tableName,
													loaded);
											EventBus.getDefault().post(event);
										}

										// The changes and deletions of one response are written in
										// a single call, keyed by system, user and table name.
										persistenceService.updateItems(systemId,
												auth.getCredentials().getUsername(), tableName,
												items, removedIds);
									}
								}
							}
						} catch (KsoapIOException e) {
							Logger.e(LOG_TAG, "load items failed for backend " + dataServiceBackend.getDescription()
									+ ", " + e.getHttpResponseCode() + " (" + e.getHttpResponseMessage()
									+ "), server response: " + e.getHtmlResponse(), e);
							if (e.getHttpResponseCode() == 401) {
								if (!persistenceService.isDemo()
										&& (!persistenceService.isTrial() || persistenceService.isQuickstart())) {
									if ("oneforall".equals(dataServiceBackend.getAuthType())) { // oneforall
										persistenceService.invalidateCredentials(credentials,
												"com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
									} else if (!"sso".equals(dataServiceBackend
											.getAuthType())) { // individual
										persistenceService.invalidateCredentials(credentials,
												dataServiceBackend.getInternalId());
									}
								}
								callback.loadDataServicesItemsAuthNeeded(dataServiceBackend
										.getInternalId());
								return;
							}
						} catch (IOException e) {
							Logger.e(LOG_TAG, "load items failed with I/O error for backend "
									+ dataServiceBackend.getDescription() + " itemServiceUrl "
									+ dataServiceBackend.getItemServiceUrl(), e);
						} catch (XmlPullParserException e) {
							Logger.e(LOG_TAG, "load items failed for backend "
									+ dataServiceBackend.getDescription() + " while parsing backend response", e);
						} catch (Exception e) {
							Logger.e(LOG_TAG, "load items failed for backend "
									+ dataServiceBackend.getDescription(), e);
						}
					}
				} else {
					// credentials are not valid, skip this backend
					continue;
				}
			}
			// This break applies once the start backend has been reached, even if that backend was
			// invisible. Iterations that leave by continue never reach it.
			if (singleBackend && startFound) {
				break;
			}
		}

		// This point is reached once the loop completes or breaks; a 401 return skips it.
		if (this.callback != null) {
			this.callback.loadDataServicesItemsFinished();
		} else {
			Logger.w(LOG_TAG, "Failed to deliver result, callback is null");
		}
	}
}
