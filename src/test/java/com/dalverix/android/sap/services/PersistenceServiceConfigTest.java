/*
 * Tests what PersistenceService writes to its database and reads back after a restart. That covers
 * backend lists, SSO login configurations and the per-backend configuration with its tabs, page
 * attributes, input boxes and user language. Configurations come in through the app's own
 * DataServiceGetConfig call, fed with built config service responses instead of a network answer.
 * Each check that matters is made after restart, which destroys the service and starts a new one,
 * so values must come from storage rather than from objects held in memory.
 */
package com.dalverix.android.sap.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalverix.android.sap.comm.communications.DataServiceGetConfig;
import com.dalverix.android.sap.comm.handler.LoadDataServicesConfigCallback;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfig;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.android.sap.materials.dataservices.IllegalBackendException;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.dataservices.SapBackendAuth;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputBox;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.services.handler.PersistenceServiceListenerHandler;

import de.drarivel.sap.MobilityForSapModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import dorlaria.__lmob__configServiceResponse;
import dorlaria.__lmob__stInputbase;
import dorlaria.__lmob__stTlAttributes;
import dorlaria.__lmob__stTlBox;
import dorlaria.__lmob__stTlSelect;
import dorlaria.__lmob__stTlTabs;
import dorlaria.__lmob__ttAttributes;
import dorlaria.__lmob__ttBox;
import dorlaria.__lmob__ttInputbase;
import dorlaria.__lmob__ttSelect;
import dorlaria.__lmob__ttTabs;

/** Backends, SSO systems and the per-backend configuration that PersistenceService keeps in its database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistenceServiceConfigTest {

	/**
	 * Kept between start and restart, so restart can destroy the running service before creating
	 * the next one.
	 */
	private ServiceController<PersistenceService> controller;

	/**
	 * registerListener returns whether the caller must wait for initialization. Only then is the
	 * main looper pumped, up to about 1000 × 10 ms, until the initialized callback sets the flag.
	 */
	private PersistenceService start() throws InterruptedException {
		controller = Robolectric.buildService(PersistenceService.class).create();
		final boolean[] ready = { false };
		boolean waiting = controller.get().registerListener(new PersistenceServiceListenerHandler() {
			@Override
			public void initialized() {
				ready[0] = true;
			}
		});
		for (int i = 0; waiting && !ready[0] && i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("service did not report ready", !waiting || ready[0]);
		return controller.get();
	}

	private PersistenceService restart() throws InterruptedException {
		controller.destroy();
		return start();
	}

	/**
	 * The URLs are built from the description, which the tests keep distinct per backend. The name
	 * is set separately because name lookups use it. The auth type none is the one loadConfigs
	 * relies on never asking for authentication.
	 */
	private static DataServiceBackend backend(String description, String name) {
		DataServiceBackend backend = new DataServiceBackend("https://sap.invalid/data/" + description,
				"https://sap.invalid/config/" + description, "https://sap.invalid/items/" + description, description, "none");
		backend.setName(name);
		return backend;
	}

	/**
	 * The object name ties an attribute to its target. A null object name gives a global attribute
	 * such as UserLanguage; the tab name gives page attributes, SEARCH the box and QUERY the
	 * input. The assertions read them back in exactly those places.
	 */
	private static __lmob__stTlAttributes attribute(String objectName, String name, String value) {
		__lmob__stTlAttributes attribute = new __lmob__stTlAttributes();
		attribute.setObjectname(objectName);
		attribute.setAttributename(name);
		attribute.setValue(value);
		return attribute;
	}

	/**
	 * Each option becomes a select item whose text is the lower-case key; only the first is marked
	 * "X" as default. For example, STATUS with OPEN and DONE gives OPEN as default and DONE not,
	 * as the choice assertions check.
	 */
	private static __lmob__stInputbase input(String type, String name, int sortorder, String... options) {
		__lmob__stInputbase input = new __lmob__stInputbase();
		input.setType(type);
		input.setInputname(name);
		input.setLabel(name.toLowerCase());
		input.setSortorder(sortorder);
		if (options.length > 0) {
			Vector<Object> items = new Vector<Object>();
			for (int i = 0; i < options.length; i++) {
				__lmob__stTlSelect select = new __lmob__stTlSelect();
				select.setKey(options[i]);
				select.setText(options[i].toLowerCase());
				select.setDefault_(i == 0 ? "X" : "");
				items.add(select);
			}
			__lmob__ttSelect select = new __lmob__ttSelect();
			select.setItems(items);
			input.setItems(select);
		}
		return input;
	}

	/** Two tabs, a box with a text and a choice input, page attributes and the user language. */
	private static __lmob__configServiceResponse configResponse(int version, String language, String firstTab) {
		// MandatoryCondition c1=STATUS=OPEN is read back as condition c1 whose input value is
		// OPEN.
		Vector<Object> attributes = new Vector<Object>(Arrays.asList(attribute(null, "UserLanguage", language),
				attribute(firstTab, "LoadFromCache", "PreferServer"), attribute(firstTab, "WizardMode", "true"),
				attribute(firstTab, "CalendarPreferredCachePastDays", "14"), attribute("SEARCH", "StartOpen", "true"),
				attribute("QUERY", "MaxLength", "20"), attribute("QUERY", "MandatoryFormula", "c1"),
				attribute("QUERY", "MandatoryCondition", "c1=STATUS=OPEN")));
		__lmob__ttAttributes attributeTable = new __lmob__ttAttributes();
		attributeTable.setItems(attributes);

		Vector<Object> tabs = new Vector<Object>();
		// The given tab always comes first and CUSTOMERS second, so tab 0 tells the two backends'
		// configs apart.
		for (String pageName : new String[] { firstTab, "CUSTOMERS" }) {
			__lmob__stTlTabs tab = new __lmob__stTlTabs();
			tab.setPagename(pageName);
			tab.setLabel(pageName.toLowerCase());
			tabs.add(tab);
		}
		__lmob__ttTabs tabTable = new __lmob__ttTabs();
		tabTable.setItems(tabs);

		__lmob__ttInputbase inputs = new __lmob__ttInputbase();
		inputs.setItems(new Vector<Object>(Arrays.asList(input("TextInput", "QUERY", 1), input("ChoiceInput", "STATUS", 2, "OPEN", "DONE"))));
		__lmob__stTlBox box = new __lmob__stTlBox();
		box.setBoxname("SEARCH");
		box.setInputs(inputs);
		__lmob__ttBox boxTable = new __lmob__ttBox();
		boxTable.setItems(new Vector<Object>(Collections.singletonList(box)));

		__lmob__configServiceResponse response = new __lmob__configServiceResponse();
		response.setVersion(version);
		response.setAttributes(attributeTable);
		response.setTabs(tabTable);
		response.setBox(boxTable);
		return response;
	}

	/** Runs the config service call of the app against answers given per backend id. */
	private static void loadConfigs(PersistenceService service, final Map<String, __lmob__configServiceResponse> responses) {
		final boolean[] finished = { false };
		// The callback only records success. Any request for authentication fails the test.
		new DataServiceGetConfig(service, new LoadDataServicesConfigCallback() {
			@Override
			public void loadDataServicesConfigFinished() {
				finished[0] = true;
			}

			@Override
			public void loadDataServicesConfigAuthNeeded(String backendId) {
				fail("no authentication is asked for backends of auth type none");
			}
		}, false, null, false).doWebServiceRequest(new DataServiceBase(service) {
			@Override
			public __lmob__configServiceResponse getConfig(String backendId, SapBackendAuth auth, String boxName, int version, StringBuffer sb,
					String pageId) {
				return responses.get(backendId);
			}
		});
		// The finished callback must already have run when doWebServiceRequest returns.
		assertTrue(finished[0]);
	}

	@Test
	public void configServiceResponseIsStoredAndReadBack() throws Exception {
		PersistenceService service = start();
		DataServiceBackend erp = backend("Orders", "ERP");
		service.setDataServiceBackends(new ArrayList<DataServiceBackend>(Collections.singletonList(erp)));
		service.saveDataServiceBackends();
		loadConfigs(service, Collections.singletonMap(erp.getInternalId(), configResponse(3, "DE", "ORDERS")));
		// The config is looked up by backend id and a second key; another second key finds
		// nothing, as eachBackendKeepsItsOwnConfig shows.
		DataServiceConfig loaded = service.getDataServiceConfig(erp.getInternalId(), "");
		assertNotNull(loaded);

		service = restart();
		DataServiceConfig stored = service.getDataServiceConfig(erp.getInternalId(), "");
		// A different instance after restart proves the config was rebuilt from the database.
		assertNotSame(loaded, stored);
		assertEquals(3, stored.getConfigVersion());
		assertEquals("DE", stored.getUserLanguage());
		assertEquals(2, stored.getTabs().size());
		for (int i = 0; i < 2; i++) {
			assertEquals(loaded.getTabs().get(i).getPageName(), stored.getTabs().get(i).getPageName());
			assertEquals(loaded.getTabs().get(i).getLabel(), stored.getTabs().get(i).getLabel());
		}

		DataServiceConfigPageAttributes attributes = service.getDataServicePageAttributesFromCache(erp.getInternalId(), "ORDERS", "4711");
		// The value PreferServer is read back in lower case.
		assertEquals("preferserver", attributes.getLoadFromCache());
		assertEquals(Boolean.TRUE, attributes.isWizardMode());
		// An attribute the response never set stays null rather than getting a default.
		assertNull(attributes.isAllowUIRefreshFromBackground());
		assertEquals(14, attributes.getCalendarPreferredCachePastDays());
		// CUSTOMERS got no page attributes in the response, so null is returned.
		assertNull(service.getDataServicePageAttributesFromCache(erp.getInternalId(), "CUSTOMERS", null));

		PersistableInputBox loadedBox = loaded.getBoxConfigs().get("SEARCH");
		PersistableInputBox storedBox = stored.getBoxConfigs().get("SEARCH");
		assertTrue(storedBox.isStartOpen());
		assertEquals(loadedBox.getInputs().getInputSize(), storedBox.getInputs().getInputSize());
		for (int i = 0; i < loadedBox.getInputs().getInputSize(); i++) {
			Input expected = loadedBox.getInputs().getInputAt(i);
			Input actual = storedBox.getInputs().getInputAt(i);
			// Each input must match under equals and also under equalsServerData.
			assertEquals(expected, actual);
			assertTrue(expected.getName(), expected.equalsServerData(actual));
		}
		TextInput query = (TextInput) storedBox.getInputs().getInputAt(0);
		assertEquals(20, query.getMaxLength());
		assertEquals("c1", query.getMandatoryFormula().getFormula());
		assertEquals("OPEN", query.getMandatoryFormula().getCondition("c1").getInputValue());
		Object[] choices = ((ChoiceInput) storedBox.getInputs().getInputAt(1)).getChoices();
		assertEquals("OPEN", ((ChoiceOption) choices[0]).getKey());
		assertTrue(((ChoiceOption) choices[0]).isDefaultValue());
		assertEquals("DONE", ((ChoiceOption) choices[1]).getKey());
	}

	@Test
	public void configWithANonNumericCalendarCacheDayCountIsStillStored() throws Exception {
		PersistenceService service = start();
		DataServiceBackend erp = backend("Orders", "ERP");
		service.setDataServiceBackends(new ArrayList<DataServiceBackend>(Collections.singletonList(erp)));
		service.saveDataServiceBackends();
		__lmob__configServiceResponse response = configResponse(3, "DE", "ORDERS");
		response.getAttributes().getItems().add(attribute("CUSTOMERS", "CalendarPreferredCachePastDays", "x"));
		loadConfigs(service, Collections.singletonMap(erp.getInternalId(), response));

		DataServiceConfig stored = restart().getDataServiceConfig(erp.getInternalId(), "");
		assertNotNull(stored);
		assertEquals(3, stored.getConfigVersion());
		assertEquals(14, controller.get().getDataServicePageAttributesFromCache(erp.getInternalId(), "ORDERS", null).getCalendarPreferredCachePastDays());
	}

	@Test
	public void eachBackendKeepsItsOwnConfig() throws Exception {
		PersistenceService service = start();
		// test code puts the licence state in place that lets the app load more than one backend
		service.setAllowedModules(Collections.singletonList(MobilityForSapModule.MULTI_DATA_SERVICES_STRING));
		DataServiceBackend erp = backend("Orders", "ERP");
		DataServiceBackend wms = backend("Stock", "WMS");
		service.setDataServiceBackends(new ArrayList<DataServiceBackend>(Arrays.asList(erp, wms)));
		service.saveDataServiceBackends();
		// Two backends with different versions, languages and first tabs, so any mix-up between
		// them shows in the assertions.
		Map<String, __lmob__configServiceResponse> responses = new Hashtable<String, __lmob__configServiceResponse>();
		responses.put(erp.getInternalId(), configResponse(3, "DE", "ORDERS"));
		responses.put(wms.getInternalId(), configResponse(8, "EN", "STOCK"));
		loadConfigs(service, responses);

		service = restart();
		assertEquals("DE", service.getUserLanguageFromCache(erp.getInternalId()));
		assertEquals("EN", service.getUserLanguageFromCache(wms.getInternalId()));
		assertEquals("ORDERS", service.getDataServiceConfig(erp.getInternalId(), "").getTabs().get(0).getPageName());
		assertEquals("STOCK", service.getDataServiceConfig(wms.getInternalId(), "").getTabs().get(0).getPageName());
		// The STOCK page attributes belong to the WMS config, so none are found under the ERP
		// backend.
		assertNull(service.getDataServicePageAttributesFromCache(erp.getInternalId(), "STOCK", null));
		assertNull(service.getDataServiceConfig(erp.getInternalId(), "someone else"));

		// Removing the WMS config leaves the ERP config in storage with its version 3.
		service.removeDataServiceConfig(wms.getInternalId(), "");
		assertNull(restart().getDataServiceConfig(wms.getInternalId(), ""));
		assertEquals(3, controller.get().getDataServiceConfig(erp.getInternalId(), "").getConfigVersion());
	}

	@Test
	public void backendsAndSsoSystemsAreReadBackFromTheDatabase() throws Exception {
		PersistenceService service = start();
		DataServiceBackend erp = backend("Orders", "ERP");
		erp.setShowDataUrlInOptions(true);
		erp.setVisibilityChoice(true);
		erp.setVisible(false);
		DataServiceBackend wms = backend("Stock", "WMS");
		wms.setAuthType("sso");
		wms.setSSOLoginSystemName("IDP");
		service.setDataServiceBackends(new ArrayList<DataServiceBackend>(Arrays.asList(erp, wms)));
		service.saveDataServiceBackends();
		SSOLoginConfiguration idp = new SSOLoginConfiguration("https://idp.invalid/login");
		idp.setName("IDP");
		idp.setCookieName("MYSAPSSO2");
		Hashtable<String, String> postParams = new Hashtable<String, String>();
		postParams.put("client", "100");
		idp.setAdditionalPostParams(postParams);
		service.setSSOConfigurations(new ArrayList<SSOLoginConfiguration>(Collections.singletonList(idp)));
		erp.setReleaseVersions(new ArrayList<String>(Arrays.asList("SAP_BASIS 750", "SAP_APPL 618")));
		erp.setPasswordExpirationDate(new Date(1893456000000L));
		// Release versions and password expiration date are set after the backends were saved, so
		// they reach the database only through updateBackendConfigData.
		service.updateBackendConfigData(erp);

		service = restart();
		List<DataServiceBackend> backends = service.getDataServiceBackends();
		assertEquals(Arrays.asList(erp, wms), backends);
		DataServiceBackend storedErp = backends.get(0);
		assertEquals(erp.getDataUrl(), storedErp.getDataUrl());
		assertEquals(erp.getItemServiceUrl(), storedErp.getItemServiceUrl());
		assertTrue(storedErp.isShowDataUrlInOptions());
		assertTrue(storedErp.isVisibilityChoice());
		assertFalse(storedErp.isVisible());
		// WMS never had visibility set and comes back visible.
		assertTrue(backends.get(1).isVisible());
		assertEquals(erp.getReleaseVersions(), storedErp.getReleaseVersions());
		assertEquals(erp.getPasswordExpirationDate(), storedErp.getPasswordExpirationDate());
		// The lookup by internal id returns the same instance held in the loaded list.
		assertSame(backends.get(1), service.getDataServiceBackendByInternalId(wms.getInternalId()));
		// The sort order of WMS matches its position 1 in the list that was saved.
		assertEquals(1, service.getSortOrder(wms.getInternalId()));
		assertEquals(Collections.singletonList(idp), service.getSSOConfigurations());
		assertEquals("100", service.getSSOConfigBySystemName("IDP").getAdditionalPostParams().get("client"));
	}

	@Test
	public void backendNamesResolveToOneVisibleBackend() throws Exception {
		PersistenceService service = start();
		DataServiceBackend hidden = backend("Old orders", "ERP");
		hidden.setVisible(false);
		DataServiceBackend erp = backend("Orders", "ERP");
		DataServiceBackend wms = backend("Stock", "WMS");
		// The backends are only set, not saved, since name lookup works on the list in memory.
		service.setDataServiceBackends(new ArrayList<DataServiceBackend>(Arrays.asList(hidden, erp, wms)));

		assertNull(service.getDataServiceBackendByName("CRM"));
		// The hidden backend named ERP is skipped, so the visible one is returned; an unknown name
		// gives null.
		assertSame(erp, service.getDataServiceBackendByName("ERP"));

		// Renaming WMS to ERP makes two visible backends with that name, and the lookup throws
		// IllegalBackendException.
		wms.setName("ERP");
		try {
			service.getDataServiceBackendByName("ERP");
			fail("two visible backends named ERP");
		} catch (IllegalBackendException expected) {
		}
	}
}
