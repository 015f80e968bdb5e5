/*
 * Talks to a SAP SOAP backend through ksoap2 with five request methods: a config lookup for a box,
 * a table list, a table schema, item rows keyed by last-change id, and a data call that sends page
 * input values. Each request method follows the same path: build the request object, wrap it in an
 * envelope from DataServiceUtils, register the classes the reply may contain, build a transport,
 * call it, then unwrap the reply, which may come back as a Vector holding the expected object. The
 * single transport field is shared state. Each call stores its transport there while it runs and
 * clears it in finally, and that is what lets disconnect reset a running call from another thread.
 * Request and response XML dumps go to the trace log when trace logging is on.
 */
package com.dalverix.android.sap.services;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.SapBackendAuth;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.DataUtils;

import de.drarivel.sap.ws.callback.BytesLoadedCallback;
import de.drarivel.sap.ws.wrapper.GetItemsWrapper;
import de.drarivel.sap.ws.wrapper.GetSchemaWrapper;
import de.drarivel.sap.ws.wrapper.GetTablesWrapper;
import de.drarivel.sap.ws.wrapper.ZMobileSolutionServiceResponseWrapper;
import de.drarivel.sap.ws.wrapper.ZMssConfigServiceResponseResponseWrapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.Transport;
import org.xmlpull.v1.XmlPullParserException;

import dorlaria.GetItems;
import dorlaria.GetItemsResponse;
import dorlaria.GetSchema;
import dorlaria.GetSchemaResponse;
import dorlaria.GetTables;
import dorlaria.GetTablesResponse;
import dorlaria.__M4S__IS_ITEM_TABLE_COLUMN;
import dorlaria.__M4S__IS_ITEM_TABLE_COLUMN_TAB;
import dorlaria.__lmob__bapiret2;
import dorlaria.__lmob__bapirettab;
import dorlaria.__lmob__configService;
import dorlaria.__lmob__configServiceResponse;
import dorlaria.__lmob__dataService;
import dorlaria.__lmob__dataServiceResponse;
import dorlaria.__lmob__stContact;
import dorlaria.__lmob__stInputbase;
import dorlaria.__lmob__stTlAction;
import dorlaria.__lmob__stTlAttributes;
import dorlaria.__lmob__stTlBox;
import dorlaria.__lmob__stTlInput;
import dorlaria.__lmob__stTlLine;
import dorlaria.__lmob__stTlObject;
import dorlaria.__lmob__stTlPage;
import dorlaria.__lmob__stTlSelect;
import dorlaria.__lmob__stTlTabs;
import dorlaria.__lmob__ttAction;
import dorlaria.__lmob__ttAttributes;
import dorlaria.__lmob__ttBox;
import dorlaria.__lmob__ttInput;
import dorlaria.__lmob__ttInputbase;
import dorlaria.__lmob__ttLines;
import dorlaria.__lmob__ttObjects;
import dorlaria.__lmob__ttPage;
import dorlaria.__lmob__ttSelect;
import dorlaria.__lmob__ttTabs;
import dorlaria.__m4s__isFieldResponce;
import dorlaria.__m4s__isFieldResponceTab;
import dorlaria.__m4s__isItemHeader;
import dorlaria.__m4s__isItemHeaderResponce;
import dorlaria.__m4s__isItemHeaderTab;
import dorlaria.__m4s__isItemResponce;
import dorlaria.__m4s__isItemResponceTab;
import dorlaria.__m4s__isItemTabFieldNameT;
import dorlaria.__m4s__isItemTabIndexes;
import dorlaria.__m4s__isItemTabIndexesTab;
import dorlaria.__m4s__isItemTableNameTab;
import dorlaria.__m4s__isItemTableSchema;
import dorlaria.__m4s__isItemTableSchemaTab;
import dorlaria.__m4s__isRequest;
import dorlaria.__m4s__isResponce;
import dorlaria.__m4s__isResponceTab;

/**
 * Holds no per-call data besides the transport of the call in progress. If two calls run at once
 * on one instance, the later one overwrites the field, and disconnect then reaches only that later
 * transport.
 */
public class DataServiceBase {
    private static final String LOG_TAG = "DataService";
    /**
     * Volatile so that disconnect, running on another thread, sees the transport a call has just
     * built. A null value means no call is in progress, since every request method sets it to null
     * in its finally block.
     */
    private volatile Transport transport;
    /**
     * Each request method reads the trace-logging permission from here to set transport.debug, and
     * getData also passes it to the device-information step.
     */
    private PersistenceService persistenceService;

    public DataServiceBase(PersistenceService persistenceService) {
        this.persistenceService = persistenceService;
    }

    /**
     * Requests the configuration for one box and version and returns the parsed reply. The reply
     * is null if the envelope had no response body. As a side effect, the hash code of the raw
     * response XML is appended to sb when a dump exists, so the caller gets a cheap fingerprint of
     * what the backend sent.
     */
    public __lmob__configServiceResponse getConfig(String backendUrl, SapBackendAuth auth, String boxName, int version,
                                                   StringBuffer sb, String pageId) throws IOException, XmlPullParserException {
        __lmob__configService configService = new __lmob__configService();
        configService.setBoxname(boxName);
        configService.setVersionIm(version);

        SoapSerializationEnvelope envelope = DataServiceUtils.getEnvelope(configService);

        String soapNameSpace = "urn:sap-com:document:sap:soap:functions:mc-style";

        // Maps the request class to its element name and maps the response element to the wrapper
        // class. With this mapping ksoap2 deserializes the reply body through
        // ZMssConfigServiceResponseResponseWrapper.
        envelope.addMapping(soapNameSpace, "_-lmob_-configService", configService.getClass());
        envelope.addMapping(soapNameSpace, "_-lmob_-configServiceResponse",
                ZMssConfigServiceResponseResponseWrapper.class);

        // Registers each nested reply structure so that ksoap2 knows the class when it builds the
        // object graph. The element names are synthetic; see addAnonymousClassMapping.
        addAnonymousClassMapping(envelope, soapNameSpace, __lmob__configServiceResponse.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __lmob__ttAttributes.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __lmob__stTlAttributes.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __lmob__ttBox.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __lmob__stTlBox.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __lmob__ttInputbase.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __lmob__stInputbase.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __lmob__ttSelect.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __lmob__stTlSelect.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __lmob__ttTabs.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __lmob__stTlTabs.class);

        // The transport must be assigned to the field before the call starts; otherwise disconnect
        // could not reach it. Setting debug from the trace permission makes ksoap2 keep
        // requestDump and responseDump, which the logging below reads. With debug off, those dumps
        // stay null.
        transport = DataServiceUtils.buildDsTransport(backendUrl, auth, DataServiceUtils.DATA_SERVICES_CONFIG_WS, null);
        transport.debug = persistenceService.isTraceLoggingAllowed();

        try {
            long start = System.currentTimeMillis();

            // Blocks until the backend answers or the transport fails. The reply is then read from
            // the envelope, not from a return value.
            transport.call("urn:anonOutInOp", envelope);

            long millis = System.currentTimeMillis() - start;
            Logger.d(LOG_TAG, "call took " + millis + " ms");

            Object responseObject = envelope.getResponse();
            // A null response is only logged here. The cast below then yields null, and the method
            // returns null instead of throwing.
            if (responseObject == null) Logger.e(LOG_TAG, "responseObject is null");
            else if (!(responseObject instanceof __lmob__configServiceResponse)) {
                Logger.w(LOG_TAG, "unexpected response class: " + responseObject.getClass());
                // Some replies arrive as a Vector of parts. The loop picks the first element of
                // the expected type, logs every null or foreign element it passes, and stops at
                // the first match. If no element matches, responseObject stays the Vector, the
                // cast below throws ClassCastException, and the catch block logs it and rethrows
                // it.
                if (responseObject instanceof Vector) {
                    Vector respObjects = (Vector)responseObject;
                    Logger.d(LOG_TAG, "Found Vector of size " + respObjects.size() + " as response object");
                    if (!respObjects.isEmpty()) {
                        for (int i = 0; i < respObjects.size(); i++) {
                            Object respObject = respObjects.get(i);
                            if (respObject instanceof __lmob__configServiceResponse) {
                                Logger.d(LOG_TAG, "Found config service response at " + i);
                                responseObject = respObject;
                                break;
                            } else if (respObject == null) {
                                Logger.w(LOG_TAG, "Object at index " + i + " is null");
                            } else {
                                Logger.w(LOG_TAG, "Object at index " + i + ": " + respObject.getClass());
                            }
                        }
                    }
                }

            }
            __lmob__configServiceResponse configServiceResponse = (__lmob__configServiceResponse) responseObject;
            // Scans the reply attributes for one named pageprocessingtime. The name is trimmed and
            // compared case-insensitively, so " PageProcessingTime " also matches. Only the first
            // match with a non-null value is logged, then the loop breaks. An empty or absent
            // attribute table skips the scan.
            if (configServiceResponse != null && configServiceResponse.getAttributes() != null && configServiceResponse.getAttributes().getItems() != null && configServiceResponse.getAttributes().getItems().size() > 0) {
                for (int i = 0; i < configServiceResponse.getAttributes().getItems().size(); i++) {
                    __lmob__stTlAttributes attributes = (__lmob__stTlAttributes) configServiceResponse.getAttributes().getItems().get(i);
                    if (attributes.getAttributename() != null && "pageprocessingtime".equalsIgnoreCase(attributes.getAttributename().trim())
                            && attributes.getValue() != null) {
                        Logger.d(LOG_TAG, "backend took " + DataServiceUtils.formatPageProcessingTime(attributes.getValue()) + " ms to process");
                        break;
                    }
                }
            }
            // Uses String.hashCode, so identical response XML always gives the same number. For
            // example, the same reply fetched twice appends the same digits.
            if (transport.responseDump != null) {
                sb.append(transport.responseDump.hashCode());
            }
            return configServiceResponse;

        } catch (Exception e) {
            // On failure the raw response is logged once here, but only when trace logging is off.
            // When it is on, the finally block already logs both dumps, so this avoids logging the
            // response twice.
            if (!Logger.traceLogging) {
                Logger.t(LOG_TAG, "Error in reading config_service XML response: " + this.transport.responseDump);
            }
            // Rethrowing the caught Exception still compiles against the declared IOException and
            // XmlPullParserException because of Java's precise rethrow. Any unchecked exception,
            // such as ClassCastException, also passes through unchanged.
            throw e;
        } finally {
            if (Logger.traceLogging) {
                Logger.t(LOG_TAG, "config_service XML request: " + this.transport.requestDump);
                Logger.t(LOG_TAG, "config_service XML response: " + this.transport.responseDump);
            }
            // Clearing the field on every exit, success or failure, tells disconnect that there is
            // nothing left to reset.
            transport = null;
        }
    }

    /**
     * Asks the items service for the list of item tables. Unlike getConfig, a null response is
     * returned silently, with no error log. The same Vector fallback applies.
     */
    public GetTablesResponse getTables(String backendUrl, SapBackendAuth auth) throws IOException, XmlPullParserException {
        GetTables getTables = new GetTables();

        SoapSerializationEnvelope envelope = DataServiceUtils.getEnvelope(getTables);

        String soapNameSpace = "urn:sap-com:document:sap:soap:functions:mc-style";

        envelope.addMapping(soapNameSpace, "GetTables", getTables.getClass());
        envelope.addMapping(soapNameSpace, "GetTablesResponse", GetTablesWrapper.class);
        addAnonymousClassMapping(envelope, soapNameSpace, GetTablesResponse.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __m4s__isItemTableNameTab.class);

        // getTables, getSchema and getItems all use the same DATA_SERVICES_ITEMS_WS endpoint.
        // getConfig and getData each use their own endpoint.
        transport = DataServiceUtils.buildDsTransport(backendUrl, auth, DataServiceUtils.DATA_SERVICES_ITEMS_WS, null);
        transport.debug = persistenceService.isTraceLoggingAllowed();

        try {
            long start = System.currentTimeMillis();
            transport.call("urn:anonOutInOp", envelope);
            long end = System.currentTimeMillis();

            // The byte count comes from String.getBytes with the platform default charset, so it
            // is only an estimate of the wire size. It is available only when debug kept a dump;
            // otherwise only the duration is logged.
            if (transport.responseDump != null) {
                int bytes = transport.responseDump.getBytes().length;
                Logger.d(LOG_TAG, "loading " + bytes + " bytes took " + (end - start) + " ms");
            } else {
                Logger.d(LOG_TAG, "call took " + (end - start) + " ms");
            }
            Object responseObject = envelope.getResponse();
            // Null and the expected type both skip the fallback. Anything else goes through the
            // Vector scan. A non-Vector of the wrong type makes the cast below throw.
            if (!(responseObject == null || responseObject instanceof GetTablesResponse)) {
                Logger.w(LOG_TAG, "unexpected response class: " + responseObject.getClass());
                if (responseObject instanceof Vector) {
                    Vector respObjects = (Vector) responseObject;
                    Logger.d(LOG_TAG, "Found Vector of size " + respObjects.size() + " as response object");
                    if (!respObjects.isEmpty()) {
                        for (int i = 0; i < respObjects.size(); i++) {
                            Object respObject = respObjects.get(i);
                            if (respObject instanceof GetTablesResponse) {
                                Logger.d(LOG_TAG, "Found table service response at " + i);
                                responseObject = respObject;
                                break;
                            } else if (respObject == null) {
                                Logger.w(LOG_TAG, "Object at index " + i + " is null");
                            } else {
                                Logger.w(LOG_TAG, "Object at index " + i + ": " + respObject.getClass());
                            }
                        }
                    }
                }
            }
            return (GetTablesResponse) responseObject;

        } catch (Exception e) {
            if (!Logger.traceLogging) {
                Logger.t(LOG_TAG, "Error in reading getTables XML response: " + this.transport.responseDump);
            }
            throw e;
        } finally {
            if (Logger.traceLogging) {
                Logger.t("DsServiceImpl", "getTables XML request: " + this.transport.requestDump);
                Logger.t("DsServiceImpl", "getTables XML response: " + this.transport.responseDump);
            }
            transport = null;
        }
    }

    /**
     * Fetches the table schema, meaning columns, field names and indexes, from the items service.
     * Its reply handling matches getTables, but it logs timing at info level.
     */
    public GetSchemaResponse getSchema(String backendUrl, SapBackendAuth auth) throws IOException, XmlPullParserException {
        GetSchema getSchema = new GetSchema();

        SoapSerializationEnvelope envelope = DataServiceUtils.getEnvelope(getSchema);

        String soapNameSpace = "urn:sap-com:document:sap:soap:functions:mc-style";

        envelope.addMapping(soapNameSpace, "GetSchema", getSchema.getClass());
        envelope.addMapping(soapNameSpace, "GetSchemaResponse", GetSchemaWrapper.class);
        addAnonymousClassMapping(envelope, soapNameSpace, GetSchemaResponse.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __M4S__IS_ITEM_TABLE_COLUMN.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __M4S__IS_ITEM_TABLE_COLUMN_TAB.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __m4s__isItemTabFieldNameT.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __m4s__isItemTabIndexes.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __m4s__isItemTabIndexesTab.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __m4s__isItemTableSchema.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __m4s__isItemTableSchemaTab.class);

        transport = DataServiceUtils.buildDsTransport(backendUrl, auth, DataServiceUtils.DATA_SERVICES_ITEMS_WS, null);
        transport.debug = persistenceService.isTraceLoggingAllowed();

        try {
            long start = System.currentTimeMillis();
            transport.call("urn:anonOutInOp", envelope);
            long end = System.currentTimeMillis();

            if (transport.responseDump != null) {
                int bytes = transport.responseDump.getBytes().length;
                Logger.i(LOG_TAG, "loading " + bytes + " bytes took " + (end - start) + " ms");
            } else {
                Logger.i(LOG_TAG, "call took " + (end - start) + " ms");
            }
            Object responseObject = envelope.getResponse();
            if (!(responseObject == null || responseObject instanceof GetSchemaResponse)) {
                Logger.w(LOG_TAG, "unexpected response class: " + responseObject.getClass());
                if (responseObject instanceof Vector) {
                    Vector respObjects = (Vector) responseObject;
                    Logger.d(LOG_TAG, "Found Vector of size " + respObjects.size() + " as response object");
                    if (!respObjects.isEmpty()) {
                        for (int i = 0; i < respObjects.size(); i++) {
                            Object respObject = respObjects.get(i);
                            if (respObject instanceof GetSchemaResponse) {
                                Logger.d(LOG_TAG, "Found table service response at " + i);
                                responseObject = respObject;
                                break;
                            } else if (respObject == null) {
                                Logger.w(LOG_TAG, "Object at index " + i + " is null");
                            } else {
                                Logger.w(LOG_TAG, "Object at index " + i + ": " + respObject.getClass());
                            }
                        }
                    }
                }
            }
            return (GetSchemaResponse) responseObject;

        } catch (Exception e) {
            // This method decides on dump logging from persistenceService.isTraceLoggingAllowed
            // rather than from Logger.traceLogging. This is the same flag that set
            // transport.debug, so dumps are logged exactly when they were captured.
            if (!persistenceService.isTraceLoggingAllowed()) {
                Logger.t(LOG_TAG, "Error in reading getSchema XML response: " + this.transport.responseDump);
            }
            throw e;
        } finally {
            if (persistenceService.isTraceLoggingAllowed()) {
                Logger.t("DsServiceImpl", "getSchema XML request: " + this.transport.requestDump);
                Logger.t("DsServiceImpl", "getSchema XML response: " + this.transport.responseDump);
            }
            transport = null;
        }
    }

    /**
     * Requests item rows for each table in the map. The key is the item table name and the value
     * is the last-changed id already held, which the backend can use to send only what changed
     * since then.
     */
    public GetItemsResponse getItems(String backendUrl, SapBackendAuth auth,
                                     HashMap<String, String> tables) throws IOException, XmlPullParserException {
        GetItems getItems = new GetItems();

        __m4s__isRequest request = new __m4s__isRequest();

        __m4s__isItemHeaderTab itemHeaderTab = new __m4s__isItemHeaderTab();

        Vector<__m4s__isItemHeader> items = new Vector<__m4s__isItemHeader>();
        // Builds one item header per map entry, in HashMap iteration order, which is unspecified.
        // An empty map sends a request with an empty header table. A null map throws
        // NullPointerException before any network call.
        for (Map.Entry<String, String> entry : tables.entrySet()) {
            __m4s__isItemHeader itemHeader = new __m4s__isItemHeader();
            itemHeader.setItemTable(entry.getKey());
            itemHeader.setLastChangedId(entry.getValue());
            items.add(itemHeader);
        }
        // The nesting must match the request structure: the headers go into the header table, the
        // table into the request, and the request into GetItems. The envelope is created from
        // getItems only after this step.
        itemHeaderTab.setItems(items);
        request.setItemHeader(itemHeaderTab);
        getItems.setRequest(request);

        SoapSerializationEnvelope envelope = DataServiceUtils.getEnvelope(getItems);

        String soapNameSpace = "urn:sap-com:document:sap:soap:functions:mc-style";

        envelope.addMapping(soapNameSpace, "GetItems", getItems.getClass());
        envelope.addMapping(soapNameSpace, "GetItemsResponse", GetItemsWrapper.class);
        // Both the request-side and the response-side structures are registered, because the
        // envelope uses these mappings to write the request as well as to read the reply.
        addAnonymousClassMapping(envelope, soapNameSpace, __m4s__isRequest.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __m4s__isItemHeaderTab.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __m4s__isItemHeader.class);
        addAnonymousClassMapping(envelope, soapNameSpace, GetItemsResponse.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __m4s__isResponceTab.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __m4s__isResponce.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __m4s__isItemHeaderResponce.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __m4s__isItemResponceTab.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __m4s__isItemResponce.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __m4s__isFieldResponceTab.class);
        addAnonymousClassMapping(envelope, soapNameSpace, __m4s__isFieldResponce.class);

        transport = DataServiceUtils.buildDsTransport(backendUrl, auth, DataServiceUtils.DATA_SERVICES_ITEMS_WS, null);
        transport.debug = persistenceService.isTraceLoggingAllowed();

        try {
            long start = System.currentTimeMillis();
            transport.call("urn:anonOutInOp", envelope);
            long end = System.currentTimeMillis();

            if (transport.responseDump != null) {
                int bytes = transport.responseDump.getBytes().length;
                Logger.d(LOG_TAG, "loading " + bytes + " bytes took " + (end - start) + " ms");
            } else {
                Logger.d(LOG_TAG, "call took " + (end - start) + " ms");
            }

            Object responseObject = envelope.getResponse();
            if (!(responseObject == null || responseObject instanceof GetItemsResponse)) {
                Logger.w(LOG_TAG, "unexpected response class: " + responseObject.getClass());
                if (responseObject instanceof Vector) {
                    Vector respObjects = (Vector) responseObject;
                    Logger.d(LOG_TAG, "Found Vector of size " + respObjects.size() + " as response object");
                    if (!respObjects.isEmpty()) {
                        for (int i = 0; i < respObjects.size(); i++) {
                            Object respObject = respObjects.get(i);
                            if (respObject instanceof GetItemsResponse) {
                                Logger.d(LOG_TAG, "Found item service response at " + i);
                                responseObject = respObject;
                                break;
                            } else if (respObject == null) {
                                Logger.w(LOG_TAG, "Object at index " + i + " is null");
                            } else {
                                Logger.w(LOG_TAG, "Object at index " + i + ": " + respObject.getClass());
                            }
                        }
                    }
                }
            }
            return (GetItemsResponse) responseObject;

        } catch (Exception e) {
            if (!Logger.traceLogging) {
                Logger.t(LOG_TAG, "Error in reading getItems XML response: " + this.transport.responseDump);
            }
            throw e;
        } finally {
            if (Logger.traceLogging) {
                Logger.t("DsServiceImpl", "getItems XML request: " + this.transport.requestDump);
                Logger.t("DsServiceImpl", "getItems XML response: " + this.transport.responseDump);
            }
            transport = null;
        }
    }

    /**
     * Sends the user's input values for one page and action and returns the data-service reply.
     * The reply may be null, and the same Vector fallback applies. boxName becomes the page name,
     * action becomes the page id, and messageId is sent as given.
     */
    public __lmob__dataServiceResponse getData(String backendUrl, SapBackendAuth auth, String boxName, String action, __lmob__ttInput ttInput,
                                               BytesLoadedCallback progressCallback, String messageId) throws IOException, XmlPullParserException {

        __lmob__dataService dataService = new __lmob__dataService();
        // Runs on ttInput before it is attached to the request, so whatever the utility adds from
        // persistenceService and backendUrl is sent with the caller's inputs. The caller's ttInput
        // object is the one sent.
        DataServiceUtils.addDeviceInformationInputs(ttInput, persistenceService, backendUrl);
        dataService.setInputvalues(ttInput);

        dataService.setPagename(boxName);
        dataService.setPageid(action);
        dataService.setMessageId(messageId);

        SoapSerializationEnvelope envelope = DataServiceUtils.getEnvelope(dataService);

        String soapNameSpace = "urn:sap-com:document:sap:soap:functions:mc-style";

        // Unlike the other methods, every structure here is mapped under its real element name,
        // with no synthetic anonymous name.
        envelope.addMapping(soapNameSpace, "_-lmob_-dataService", dataService.getClass());
        envelope.addMapping(soapNameSpace, "_-lmob_-dataServiceResponse", ZMobileSolutionServiceResponseWrapper.class);

        envelope.addMapping(soapNameSpace, "_-lmob_-ttInput", __lmob__ttInput.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-stTlInput", __lmob__stTlInput.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-ttAttributes", __lmob__ttAttributes.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-stTlAttributes", __lmob__stTlAttributes.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-bapirettab", __lmob__bapirettab.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-bapiret2", __lmob__bapiret2.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-ttPage", __lmob__ttPage.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-stTlPage", __lmob__stTlPage.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-ttObjects", __lmob__ttObjects.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-stTlObject", __lmob__stTlObject.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-ttLines", __lmob__ttLines.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-stTlLine", __lmob__stTlLine.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-ttAction", __lmob__ttAction.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-stTlAction", __lmob__stTlAction.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-stContact", __lmob__stContact.class);

        envelope.addMapping(soapNameSpace, "_-lmob_-stTlInput", __lmob__stTlInput.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-ttInput", __lmob__ttInput.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-ttInputbase", __lmob__ttInputbase.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-stInputbase", __lmob__stInputbase.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-ttSelect", __lmob__ttSelect.class);
        envelope.addMapping(soapNameSpace, "_-lmob_-stTlSelect", __lmob__stTlSelect.class);

        // Only this call passes a progress callback to the transport builder, because the
        // data-service reply is the one whose loaded bytes are reported to the caller.
        transport = DataServiceUtils.buildDsTransport(backendUrl, auth, DataServiceUtils.DATA_SERVICES_DATA_WS, progressCallback);
        transport.debug = persistenceService.isTraceLoggingAllowed();

        // Set only in the catch block. It keeps the finally block from logging the response dump a
        // second time after the catch has already logged it at error level.
        boolean error = false;

        try {
            long start = System.currentTimeMillis();
            transport.call("urn:anonOutInOp", envelope);
            long millis = System.currentTimeMillis() - start;
            Logger.d(LOG_TAG, "call took " + millis + " ms");

            Object responseObject = envelope.getResponse();
            // A null response skips the scan and is returned as null. A non-null response of the
            // wrong type goes through the Vector fallback, the same as in the other methods.
            if (responseObject != null && !(responseObject instanceof __lmob__dataServiceResponse)) {
                Logger.w(LOG_TAG, "unexpected response class: " + responseObject.getClass());
                if (responseObject instanceof Vector) {
                    Vector respObjects = (Vector)responseObject;
                    Logger.d(LOG_TAG, "Found Vector of size " + respObjects.size() + " as response object");
                    if (!respObjects.isEmpty()) {
                        for (int i = 0; i < respObjects.size(); i++) {
                            Object respObject = respObjects.get(i);
                            if (respObject instanceof __lmob__dataServiceResponse) {
                                Logger.d(LOG_TAG, "Found data service response at " + i);
                                responseObject = respObject;
                                break;
                            } else if (respObject == null) {
                                Logger.w(LOG_TAG, "Object at index " + i + " is null");
                            } else {
                                Logger.w(LOG_TAG, "Object at index " + i + ": " + respObject.getClass());
                            }
                        }
                    }
                }
            }

            // Same pageprocessingtime scan as in getConfig: first trimmed, case-insensitive match
            // with a value, logged once, then the loop breaks.
            __lmob__dataServiceResponse resp = (__lmob__dataServiceResponse) responseObject;
            if (resp != null && resp.getAttributes() != null && resp.getAttributes().getItems() != null && resp.getAttributes().getItems().size() > 0) {
                for (int i = 0; i < resp.getAttributes().getItems().size(); i++) {
                    __lmob__stTlAttributes attributes = (__lmob__stTlAttributes) resp.getAttributes().getItems().get(i);
                    if (attributes.getAttributename() != null && "pageprocessingtime".equalsIgnoreCase(attributes.getAttributename().trim())
                            && attributes.getValue() != null) {
                        Logger.d(LOG_TAG, "backend took " + DataServiceUtils.formatPageProcessingTime(attributes.getValue()) + " ms to process");
                        break;
                    }

                }
            }

            return resp;
        } catch (Exception e) {
            error = true;
            // Unlike the other methods, this one always logs the response dump at error level on
            // failure, whatever the trace setting. The dump is null when debug was off.
            Logger.e(LOG_TAG, "Error in reading data_service XML response: " + this.transport.responseDump);
            throw e;
        } finally {
            // The dumps are passed through DataUtils.filterBase64Data before logging. On the error
            // path only the request is logged here, because the response was already logged in the
            // catch block.
            if (Logger.traceLogging) {
                Logger.t(LOG_TAG, "data_service XML request: " + DataUtils.filterBase64Data(this.transport.requestDump));
                if (!error) {
                    Logger.t(LOG_TAG, "data_service XML response: " + DataUtils.filterBase64Data(this.transport.responseDump));
                }
            }
            transport = null;
        }
    }

    /**
     * Aborts a call in progress by resetting its transport. It is meant to be called from a thread
     * other than the one blocked in a request method. It does nothing when no call is running.
     */
    public void disconnect() {
        // Copying the volatile field once matters because the request thread may set it to null
        // between the check and the reset. Using the local copy prevents a NullPointerException
        // from that race.
        Transport currentTransport = this.transport;
        if (currentTransport != null) {
            try {
                // Failures from reset are swallowed, so disconnect never throws, even if the call
                // has just finished or the transport is already closed.
                currentTransport.reset();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Registers the class under a synthetic element name built from its hash code, for example
     * "anonymous@12345678". Because Class uses identity hashing, each class gets a name that is
     * distinct within one process but may differ between runs. No reply element should be expected
     * to carry that name.
     */
    private void addAnonymousClassMapping(SoapSerializationEnvelope envelope, String soapNameSpace, Class clazz) {
        envelope.addMapping(soapNameSpace, "anonymous@" + clazz.hashCode(), clazz);
    }
}
