/*
 * Tests that PersistenceService keeps options, backend credentials and config-XML values, using a
 * fresh Robolectric service per phase so that anything surviving a restart must have gone through
 * SharedPreferences. Each test calls start(), which builds a service and idles the main looper
 * until the service reports it is initialized. Restarting a service replaces controller, and
 * tearDown destroys whichever instance is current. The XML tests feed values into the service
 * through a real XMLConfigHandler driven by a namespace-aware SAX parser.
 */
package com.dalverix.android.sap.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.dalverix.android.sap.materials.dataservices.MaintenanceWindow;
import com.dalverix.android.sap.materials.dataservices.MaterialFactory;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.services.handler.PersistenceServiceListenerHandler;
import com.dalverix.android.sap.xml.XMLConfigHandler;
import com.dalverix.android.sap.xml.XMLConfigHandlerCallback;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

/** Options, credentials and config-XML values kept by the persistence service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistenceServiceSettingsTest {

	/**
	 * Config XML giving non-default values: 90 minutes of time to live, 7 days in cache, a 5
	 * second retry interval, one maintenance window and a Corporate theme whose TitleBar style
	 * uses the colour named Brand.
	 */
	private static final String CONFIG_XML = "<config><version>v7</version>"
			+ "<dataServiceConfig><configValues><defaultTimeToLiveInMinutes>90</defaultTimeToLiveInMinutes>"
			+ "<maximumTimeInCache>7</maximumTimeInCache></configValues></dataServiceConfig>"
			+ "<generalConfig><AutoReloadPageIntervalMinutes>45</AutoReloadPageIntervalMinutes>"
			+ "<webserviceRetryInterval>5</webserviceRetryInterval><defaultSavePWAllowed>false</defaultSavePWAllowed>"
			+ "<ChangePasswordWarningDays>A</ChangePasswordWarningDays><maintenanceMode>Down tonight</maintenanceMode>"
			+ "<AlternateAppTitle>Field App</AlternateAppTitle><maintenanceWindows><maintenanceWindow>"
			+ "<from>2030-01-01T20:00+0000</from><to>2030-01-01T22:00+0000</to><Infotext>Update</Infotext>"
			+ "</maintenanceWindow></maintenanceWindows></generalConfig>"
			+ "<ThemeConfig><ColorSettings><CS><CN>Brand</CN><CD>Brand</CD><CV>112233</CV></CS></ColorSettings>"
			+ "<Themes forceColors=\"true\" defaultTheme=\"Corporate\"><Theme name=\"Corporate\" description=\"Corporate\">"
			+ "<S name=\"TitleBar\"><BC>brand</BC><TC>brand</TC></S></Theme></Themes></ThemeConfig></config>";

	/**
	 * Always the most recently started service, because start() reassigns it.
	 */
	private ServiceController<PersistenceService> controller;

	@Before
	public void setUp() {
		// Fixes the secure device id before any service starts, so every instance in a test sees
		// the same id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
	}

	@After
	public void tearDown() {
		// Destroys only the current instance; services destroyed inside a test were already
		// replaced by start().
		controller.destroy();
	}

	private PersistenceService start() throws InterruptedException {
		controller = Robolectric.buildService(PersistenceService.class).create();
		final boolean[] ready = { false };
		// registerListener returns false when no initialized() call is pending, in which case the
		// wait loop is skipped.
		boolean waiting = controller.get().registerListener(new PersistenceServiceListenerHandler() {
			@Override
			public void initialized() {
				ready[0] = true;
			}
		});
		// Up to 1000 rounds of idling the main looper plus 10 ms sleep, about ten seconds, before
		// the assertion below fails.
		for (int i = 0; waiting && !ready[0] && i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("service did not report ready", !waiting || ready[0]);
		return controller.get();
	}

	@Test
	public void savedOptionsSurviveANewServiceInstance() throws Exception {
		PersistenceService service = start();
		MaintenanceWindow window = new MaterialFactory().createMaintenanceWindowInstance("2030-01-01T20:00+0000", "2030-01-01T22:00+0000", "Update");
		// 5400000 ms is the 90 minutes that CONFIG_XML also sets.
		service.setDefaultTimeToLive(5400000L);
		service.setMaintenanceWindows(Collections.singletonList(window));
		// HTTP credentials are keyed by the config URL, so the same URL must be used to read them
		// back.
		service.setHttpUsername("https://config.test/app.xml", "cfg");
		service.setHttpPassword("https://config.test/app.xml", "cfgpass");
		service.saveOptions();
		service.setWebserviceRetryInterval(1000L);
		controller.destroy();

		// A new service instance can only see what saveOptions wrote to preferences.
		service = start();
		assertEquals(5400000L, service.getDefaultTimeToLive());
		assertEquals(Collections.singletonList(window), service.getMaintenanceWindows());
		assertEquals("cfg", service.getHttpUsername("https://config.test/app.xml"));
		assertEquals("cfgpass", service.getHttpPassword("https://config.test/app.xml"));
		// set after saveOptions, so not kept
		assertEquals(6666L, service.getWebserviceRetryInterval());
	}

	@Test
	public void storedCredentialsComeBackDecryptedOnlyThroughTheService() throws Exception {
		start().setCredentials("backend1", "alice", "s3cret");
		controller.destroy();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Reads the raw preference directly to show the password is stored but not as the plain
		// text.
		String stored = prefs.getString("backend_password_backend1", "");
		assertFalse(stored.isEmpty());
		assertNotEquals("s3cret", stored);

		// A second instance returns the plain password, so decryption happens inside
		// getCredentials.
		SapBackendCredentials credentials = start().getCredentials("backend1");
		assertEquals("alice", credentials.getUsername());
		assertEquals("s3cret", credentials.getPassword());
		assertTrue(credentials.isValid());
	}

	@Test
	public void withoutPasswordStorageCredentialsLastOnlyThisSession() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Turns off password storage before the service starts, so the service reads the setting
		// at creation.
		prefs.edit().putBoolean("allow_password_storage", false).apply();
		PersistenceService service = start();
		service.setCredentials("backend1", "alice", "s3cret");
		assertEquals("s3cret", service.getCredentials("backend1").getPassword());
		// The password is held in memory only, with nothing written under the backend key.
		assertFalse(prefs.contains("backend_password_backend1"));

		service.invalidateCredentials(service.getCredentials("backend1"), "backend1");
		assertFalse(service.getCredentials("backend1").isValid());
		controller.destroy();

		// After a restart nothing is left, and the password comes back as an empty string rather
		// than null.
		assertEquals("", start().getCredentials("backend1").getPassword());
	}

	@Test
	public void configXmlSetsTheValuesAndResetClearsThem() throws Exception {
		PersistenceService service = start();
		// A proxy callback whose every method returns null, so handler notifications have no
		// effect on the test.
		XMLConfigHandlerCallback callback = (XMLConfigHandlerCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { XMLConfigHandlerCallback.class }, (proxy, method, args) -> null);
		// elements are matched by local name, as Android's SAX parser reports them
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// The handler writes the parsed values straight into the running service.
		factory.newSAXParser().parse(new InputSource(new StringReader(CONFIG_XML)),
				new XMLConfigHandler(callback, new MaterialFactory(), service, false));

		// 90 minutes times 60000 ms gives 5400000.
		assertEquals(5400000L, service.getDefaultTimeToLive());
		// 7 days in cache becomes 7 × 86400000 ms.
		assertEquals(7 * 86400000L, service.getMaximumTimeInCache());
		assertEquals(45, service.getDefaultAutoReloadPageIntervalMinutes());
		// The retry interval of 5 is read as seconds: 5 × 1000 = 5000 ms.
		assertEquals(5000L, service.getWebserviceRetryInterval());
		assertFalse(service.isPasswordStorageAllowedDefault());
		// The non-decimal value A is read as 10 warning days.
		assertEquals(10, service.getChangePasswordWarningDays());
		assertEquals("Down tonight", service.getCurrentMaintenanceText());
		assertEquals("Field App", service.getAlternateAppTitle());
		assertEquals(1, service.getMaintenanceWindows().size());
		assertEquals("v7", service.getConfigUrlVersionHash());
		assertEquals("Corporate", service.getActiveTheme().getName());
		// The style is looked up as titlebar although the XML names it TitleBar; the Brand colour
		// value 112233 comes back with full alpha as 0xFF112233.
		assertEquals(0xFF112233, service.getColor(service.getStyle("titlebar").getBackgroundColor()).getValue());

		// Every value must return to its default; lists and texts go back to null, not to empty.
		service.resetXMLConfigValues();

		assertEquals(Long.MAX_VALUE, service.getDefaultTimeToLive());
		assertEquals(30, service.getDefaultAutoReloadPageIntervalMinutes());
		assertEquals(6666L, service.getWebserviceRetryInterval());
		assertTrue(service.isPasswordStorageAllowedDefault());
		assertNull(service.getCurrentMaintenanceText());
		assertNull(service.getAlternateAppTitle());
		assertNull(service.getMaintenanceWindows());
		assertNull(service.getConfigUrlVersionHash());
		// The built-in theme replaces Corporate, and with it the default title bar colour.
		assertEquals("default", service.getActiveTheme().getName());
		assertEquals(0xFF1F5A96, service.getColor(service.getStyle("titlebar").getBackgroundColor()).getValue());
	}

	@Test
	public void configXmlHidingDataServicesKeepsThemHiddenAfterParsing() throws Exception {
		PersistenceService service = start();
		XMLConfigHandlerCallback callback = (XMLConfigHandlerCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { XMLConfigHandlerCallback.class }, (proxy, method, args) -> null);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// A config whose only area setting is the visible="false" attribute on dataservices.
		factory.newSAXParser().parse(new InputSource(new StringReader("<config><version>v8</version><dataservices visible=\"false\"/></config>")),
				new XMLConfigHandler(callback, new MaterialFactory(), service, false));

		assertFalse(service.isDataServicesVisible());
		// areas the config does not mention stay visible
		assertTrue(service.isWorkflowsVisible());
	}
}
