/*
 * Checks that DataServiceGetItems fills a backend's item table from paged item answers and keeps
 * the table's last change id between loads. The backend calls are replaced by an anonymous
 * DataServiceBase subclass that returns a fixed schema and takes item pages from a queue. A real
 * PersistenceService from ScreenTestSupport stores the result. The first test runs two loads in a
 * row and checks the stored items, the search results and the change ids sent with each request.
 * The second checks that a load stops after one request when the answer has no items and no
 * more-entries flag.
 */
package com.dalverix.android.sap.comm.communications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalverix.android.sap.comm.handler.LoadDataServicesItemsCallback;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfig;
import com.dalverix.android.sap.materials.dataservices.SapBackendAuth;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemServiceItem;
import com.dalverix.android.sap.services.DataServiceBase;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.ScreenTestSupport;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dorlaria.GetItemsResponse;
import dorlaria.GetSchemaResponse;
import dorlaria.__M4S__IS_ITEM_TABLE_COLUMN;
import dorlaria.__M4S__IS_ITEM_TABLE_COLUMN_TAB;
import dorlaria.__m4s__isFieldResponce;
import dorlaria.__m4s__isFieldResponceTab;
import dorlaria.__m4s__isItemHeaderResponce;
import dorlaria.__m4s__isItemResponce;
import dorlaria.__m4s__isItemResponceTab;
import dorlaria.__m4s__isItemTableSchema;
import dorlaria.__m4s__isItemTableSchemaTab;
import dorlaria.__m4s__isResponce;
import dorlaria.__m4s__isResponceTab;

/** Loading the item service of a backend with a database schema into its item table. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceGetItemsTest {

	/**
	 * Builds one item answer with the given id and action; fieldValues is read as name/value
	 * pairs, so "MATNR", "100", "MAKTX", "Screw" gives two fields, and it must hold an even number
	 * of strings because the loop reads fieldValues[i + 1].
	 */
	private static __m4s__isItemResponce item(String id, String action, String... fieldValues) {
		__m4s__isItemResponce item = new __m4s__isItemResponce();
		item.setItemId(id);
		item.setAction(action);
		Vector<Object> fields = new Vector<>();
		for (int i = 0; i < fieldValues.length; i += 2) {
			__m4s__isFieldResponce field = new __m4s__isFieldResponce();
			field.setFieldName(fieldValues[i]);
			field.setValue(fieldValues[i + 1]);
			// Every field is typed "string", the same type getSchema gives both columns.
			field.setType("string");
			fields.add(field);
		}
		__m4s__isFieldResponceTab fieldTab = new __m4s__isFieldResponceTab();
		fieldTab.setItems(fields);
		item.setFields(fieldTab);
		return item;
	}

	/**
	 * Wraps the items in the nested answer the load reads: GetItemsResponse, then a response tab
	 * with a single response, then a header for table MAT plus the item tab; hasMore is passed as
	 * text ("true", "false" or null).
	 */
	private static GetItemsResponse page(String changeId, String hasMore, __m4s__isItemResponce... items) {
		__m4s__isItemHeaderResponce header = new __m4s__isItemHeaderResponce();
		// The table name has to match the schema's table "MAT" and the name used in the lookups
		// and in the change-id map.
		header.setItemTable("MAT");
		header.setLastChangedId(changeId);
		header.setHasMoreEntries(hasMore);
		__m4s__isItemResponceTab itemTab = new __m4s__isItemResponceTab();
		Vector<Object> vector = new Vector<>();
		// With no items the vector stays empty, which gives the header-only pages used as the
		// fallback answer and in the second test.
		Collections.addAll(vector, items);
		itemTab.setItems(vector);
		__m4s__isResponce response = new __m4s__isResponce();
		response.setItemHeader(header);
		response.setItems(itemTab);
		__m4s__isResponceTab responseTab = new __m4s__isResponceTab();
		Vector<Object> responses = new Vector<>();
		responses.add(response);
		responseTab.setItems(responses);
		GetItemsResponse getItems = new GetItemsResponse();
		getItems.setResponce(responseTab);
		return getItems;
	}

	@Test
	public void storesUpdatesAndDeletesAndFindsItemsBySearchTerm() throws Exception {
		PersistenceService service = ScreenTestSupport.startServices();

		DataServiceBackend backend = new DataServiceBackend("http://127.0.0.1/data", "http://127.0.0.1/config", "http://127.0.0.1/items", "Test", "none");
		backend.setInternalId("B1");
		backend.setVisible(true);
		List<DataServiceBackend> backends = new ArrayList<>();
		backends.add(backend);
		service.setDataServiceBackends(backends);
		String user = service.getUsernameForBackendId("B1");
		DataServiceConfig config = new DataServiceConfig();
		// Marks the stored config as supporting the item database schema; it is stored under the
		// backend id and the user the service resolves for B1.
		config.setItemDatabaseSchemaSupported(true);
		service.putDataServiceConfig("B1", user, config);

		// The queue is consumed in order: page 1 has more entries and stores 100 and 200, page 2
		// has no more entries, renames 100 to "Screw M6" and sends 200 with action D and no
		// fields.
		final Deque<GetItemsResponse> pages = new ArrayDeque<>();
		pages.add(page("1", "true", item("100", "M", "MATNR", "100", "MAKTX", "Screw"), item("200", "M", "MATNR", "200", "MAKTX", "Bolt")));
		pages.add(page("2", "false", item("100", "M", "MATNR", "100", "MAKTX", "Screw M6"), item("200", "D")));
		// Holds the change id for MAT that each getItems call is given, one entry per call, in
		// call order.
		final List<String> sentChangeIds = new ArrayList<>();
		DataServiceBase backendCalls = new DataServiceBase(service) {
			@Override
			public GetSchemaResponse getSchema(String backendUrl, SapBackendAuth auth) {
				Vector<Object> columns = new Vector<>();
				for (String name : new String[] { "MATNR", "MAKTX" }) {
					__M4S__IS_ITEM_TABLE_COLUMN column = new __M4S__IS_ITEM_TABLE_COLUMN();
					column.setNAME(name);
					column.setTYPE("string");
					columns.add(column);
				}
				__M4S__IS_ITEM_TABLE_COLUMN_TAB columnTab = new __M4S__IS_ITEM_TABLE_COLUMN_TAB();
				columnTab.setItems(columns);
				__m4s__isItemTableSchema table = new __m4s__isItemTableSchema();
				table.setTablename("MAT");
				// The hash stays "h1" for both loads, so the second load sees an unchanged schema.
				table.setTableColumnsSchemaHash("h1");
				table.setTableColumns(columnTab);
				__m4s__isItemTableSchemaTab tables = new __m4s__isItemTableSchemaTab();
				Vector<Object> tableVector = new Vector<>();
				tableVector.add(table);
				tables.setItems(tableVector);
				GetSchemaResponse schema = new GetSchemaResponse();
				schema.setTables(tables);
				return schema;
			}

			@Override
			public GetItemsResponse getItems(String backendUrl, SapBackendAuth auth, HashMap<String, String> tables) {
				sentChangeIds.add(tables.get("MAT"));
				// Once the queue is empty every call gets a page with change id 2, no items and no
				// more entries, so the second load adds nothing.
				return pages.isEmpty() ? page("2", "false") : pages.poll();
			}
		};
		LoadDataServicesItemsCallback callback = new LoadDataServicesItemsCallback() {
			@Override
			public void loadDataServicesItemsFinished() {
			}

			@Override
			public void loadDataServicesItemsAuthNeeded(String errorMessage) {
			}
		};
		// The assertions right after this rely on the items being stored by the time
		// doWebServiceRequest returns.
		new DataServiceGetItems(service, callback, null, false).doWebServiceRequest(backendCalls);

		// Searches the MAKTX column, stored as col_MAKTX, with a lower-case pattern; exactly one
		// hit, item 100 with its updated text, is expected.
		List<ItemServiceItem> found = service.getFilteredItems("B1", user, "MAT", "col_MAKTX LIKE ?", new String[] { "%%%scr%%" }, -1);
		assertEquals(1, found.size());
		assertEquals("Screw M6", found.get(0).getFieldByName().get("MAKTX").getValue());
		// Nothing matches "bolt" because item 200 was removed by its D action on page 2.
		assertEquals(0, service.getFilteredItems("B1", user, "MAT", "col_MAKTX LIKE ?", new String[] { "%%%bolt%%" }, -1).size());
		// The deleted item cannot be fetched by id either.
		assertNull(service.getItem("B1", user, "MAT", "200"));

		// the next load of the unchanged schema goes on from the last change id
		new DataServiceGetItems(service, callback, null, false).doWebServiceRequest(backendCalls);
		// Trace: the first load sends 0 with no stored change id, gets page 1 with more entries
		// and sends 1, gets page 2 without more entries; the second load sends the stored 2 and
		// gets the fallback page.
		assertEquals(java.util.Arrays.asList("0", "1", "2"), sentChangeIds);
		// After both loads only item 100 is left in the table.
		assertEquals(1, service.getItems("B1", user, "MAT").size());
	}

	@Test
	public void loadEndsAfterOneCallWhenTheServerSendsNoItemsAndNoMoreEntriesFlag() throws Exception {
		PersistenceService service = ScreenTestSupport.startServices();
		DataServiceBackend backend = new DataServiceBackend("http://127.0.0.1/data", "http://127.0.0.1/config", "http://127.0.0.1/items", "Test", "none");
		backend.setInternalId("B1");
		backend.setVisible(true);
		service.setDataServiceBackends(new ArrayList<>(Collections.singletonList(backend)));
		DataServiceConfig config = new DataServiceConfig();
		config.setItemDatabaseSchemaSupported(true);
		service.putDataServiceConfig("B1", service.getUsernameForBackendId("B1"), config);

		// A one-element array lets the anonymous subclass count its calls.
		final int[] calls = { 0 };
		DataServiceBase backendCalls = new DataServiceBase(service) {
			@Override
			public GetSchemaResponse getSchema(String backendUrl, SapBackendAuth auth) {
				__M4S__IS_ITEM_TABLE_COLUMN_TAB columnTab = new __M4S__IS_ITEM_TABLE_COLUMN_TAB();
				// The table has no columns; only its name matters for this test.
				columnTab.setItems(new Vector<>());
				__m4s__isItemTableSchema table = new __m4s__isItemTableSchema();
				table.setTablename("MAT");
				table.setTableColumns(columnTab);
				__m4s__isItemTableSchemaTab tables = new __m4s__isItemTableSchemaTab();
				tables.setItems(new Vector<Object>(Collections.singletonList(table)));
				GetSchemaResponse schema = new GetSchemaResponse();
				schema.setTables(tables);
				return schema;
			}

			@Override
			public GetItemsResponse getItems(String backendUrl, SapBackendAuth auth, HashMap<String, String> tables) {
				// the header of MAT without items and without a more-entries flag; after five calls
				// the guard answers nothing so that a load that keeps asking ends instead of hanging
				return ++calls[0] < 5 ? page("1", null) : null;
			}
		};
		new DataServiceGetItems(service, null, null, false).doWebServiceRequest(backendCalls);

		// A single call shows that a header without items and with a null more-entries flag ends
		// the load.
		assertEquals(1, calls[0]);
	}
}
