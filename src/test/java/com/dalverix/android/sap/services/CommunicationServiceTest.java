/*
 * Tests CommunicationService calls against a local HttpServer on a free port that plays the
 * backend. setUp binds real PersistenceService and CommunicationService instances into the app
 * through Robolectric and waits until the app reports both ready. Each test adds server contexts
 * for the paths it needs, records every request as method, URI and body in requests, starts one
 * CommunicationService operation and idles the main looper until its callback fires. The calls
 * covered are config XML loading with conditional requests, the config service, data-service pages
 * with cache and error, and the SSO cookie login.
 */
package com.dalverix.android.sap.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.comm.handler.LoadConfigHandler;
import com.dalverix.android.sap.comm.handler.LoadDataServicesConfigCallback;
import com.dalverix.android.sap.comm.handler.LoadDataServicesDataCallback;
import com.dalverix.android.sap.comm.handler.SSOLoginCommunicationCallback;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfig;
import com.dalverix.android.sap.materials.dataservices.DataServiceError;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.util.SharedPrefsUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calls CommunicationService runs against a backend on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationServiceTest {

	private static final String NS = "urn:sap-com:document:sap:soap:functions:mc-style";

	private HttpServer server;
	private String base;
	private PersistenceService persistence;
	private CommunicationService communication;
	/**
	 * Synchronized because server handlers add to it on the server's threads.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		SAPApplication app = (SAPApplication) RuntimeEnvironment.getApplication();
		// A fixed device id is put into secure settings before the services start.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		persistence = Robolectric.buildService(PersistenceService.class).create().get();
		Intent persistenceIntent = new Intent(app, PersistenceService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(persistenceIntent, new ComponentName(app, PersistenceService.class),
				persistence.onBind(persistenceIntent));
		communication = Robolectric.buildService(CommunicationService.class).create().get();
		Intent communicationIntent = new Intent(app, CommunicationService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(communicationIntent, new ComponentName(app, CommunicationService.class),
				communication.onBind(communicationIntent));
		// onCreate runs after both bindings are registered so the app binds to these instances.
		app.onCreate();
		final boolean[] ready = { false };
		app.waitForServices(() -> ready[0] = true);
		waitFor(() -> ready[0]);

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Started without contexts; each test adds its own afterwards.
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		communication.onDestroy();
	}

	/**
	 * Idles the main looper up to 1000 times with 10 ms pauses, then asserts, so a callback that
	 * never comes fails with "timed out" instead of hanging.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean() && i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Records method, URI and body as one entry and returns the body for handlers that inspect it.
	 */
	private String readRequest(HttpExchange exchange) {
		Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
		String body = scanner.hasNext() ? scanner.next() : "";
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
		return body;
	}

	private static void respond(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// For HttpServer a length of -1 means no body, while 0 would mean a chunked body, so an
		// empty answer is sent as -1.
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(bytes);
			}
		}
		exchange.close();
	}

	private static String soap(String body) {
		return "<soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap-env:Body>" + body + "</soap-env:Body></soap-env:Envelope>";
	}

	/**
	 * Registers backend B1 with its data, config and items URLs on the local server and stores the
	 * credentials the Authorization header is built from.
	 */
	private void addBackend() {
		DataServiceBackend backend = new DataServiceBackend(base + "/sap/data", base + "/sap/config", base + "/sap/items", "Test", "username");
		backend.setInternalId("B1");
		backend.setName("TEST");
		backend.setVisible(true);
		List<DataServiceBackend> backends = new ArrayList<>();
		backends.add(backend);
		persistence.setDataServiceBackends(backends);
		persistence.setCredentials("B1", "user", "secret");
	}

	@Test
	public void configXmlFromTheSettingIsStoredThenUnchangedThenAsksForCredentials() throws Exception {
		// Switched by the test between the three loads.
		final AtomicInteger status = new AtomicInteger(200);
		final List<String> ifModifiedSince = Collections.synchronizedList(new ArrayList<String>());
		server.createContext("/config.xml", exchange -> {
			readRequest(exchange);
			// String.valueOf turns a missing header into the text "null", which the first
			// assertion checks for.
			ifModifiedSince.add(String.valueOf(exchange.getRequestHeaders().getFirst("If-Modified-Since")));
			// Only a 200 answer carries the config XML; 304 and 401 get an empty body.
			respond(exchange, status.get(), status.get() != 200 ? "" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Configuration><version>1</version>"
					+ "<dataServiceConfig><backends><backend authType=\"username\" visibility=\"always\"><name>TEST</name><description>Test system</description>"
					+ "<dataUrl>" + base + "/sap/data</dataUrl><configUrl>" + base + "/sap/config</configUrl></backend></backends></dataServiceConfig>"
					+ "</Configuration>");
		});
		PreferenceManager.getDefaultSharedPreferences(persistence).edit().putString(SharedPrefsUtils.PREF_KEY_URL_CONFIG_XML, base + "/config.xml").commit();
		final AtomicReference<String> outcome = new AtomicReference<>();
		LoadConfigHandler handler = new LoadConfigHandler() {
			@Override
			public void loadConfigFinished() {
				outcome.set("finished");
			}

			@Override
			public void loadConfigFailed(int failedReason) {
				outcome.set("failed " + failedReason);
			}

			@Override
			public void loadConfigAuthNeeded() {
				outcome.set("auth");
			}

			@Override
			public void loadConfigProxyAuthNeeded() {
				outcome.set("proxy");
			}
		};

		// persistence.getConfigUrl() is expected to give the URL just stored, since the request
		// must reach /config.xml.
		communication.loadConfig(handler, persistence.getConfigUrl());
		waitFor(() -> outcome.get() != null);
		assertEquals("finished", outcome.get());
		// The request adds an OS query parameter to the configured URL.
		assertTrue(requests.get(0), requests.get(0).startsWith("GET /config.xml?OS=Android"));
		// The first load has nothing stored yet, so it sends no If-Modified-Since header.
		assertEquals("null", ifModifiedSince.get(0));
		assertEquals(1, persistence.getDataServiceBackends().size());
		assertEquals(base + "/sap/data", persistence.getDataServiceBackends().get(0).getDataUrl());

		// A 304 answer still ends as finished, and this second request carries a date in GMT.
		status.set(304);
		outcome.set(null);
		communication.loadConfig(handler, persistence.getConfigUrl());
		waitFor(() -> outcome.get() != null);
		assertEquals("finished", outcome.get());
		assertTrue(ifModifiedSince.get(1), ifModifiedSince.get(1).endsWith(" GMT"));

		// A 401 answer is reported through loadConfigAuthNeeded.
		status.set(401);
		outcome.set(null);
		communication.loadConfig(handler, persistence.getConfigUrl());
		waitFor(() -> outcome.get() != null);
		assertEquals("auth", outcome.get());
	}

	@Test
	public void configServiceAnswerIsStoredAsTheBackendsConfiguration() throws Exception {
		addBackend();
		server.createContext("/sap/config", exchange -> {
			readRequest(exchange);
			// Added after readRequest, so entry 0 is the request and entry 1 its Authorization
			// header.
			requests.add(exchange.getRequestHeaders().getFirst("Authorization"));
			respond(exchange, 200, soap("<n0:_-lmob_-configServiceResponse xmlns:n0=\"" + NS + "\">"
					+ "<Attributes><item><Objectname></Objectname><Attributename>UserLanguage</Attributename><Value>EN</Value></item></Attributes>"
					+ "<Box><item><Boxname>PageHome.BoxMain</Boxname><Inputs><item><Inputname>PageHome.BoxMain.Matnr</Inputname><Label>Material</Label>"
					+ "<Sortorder>1</Sortorder><Type>TextInput</Type></item></Inputs></item></Box>"
					+ "<Tabs><item><Pagename>PageHome</Pagename><Label>Home</Label></item></Tabs><Version>3</Version>"
					+ "</n0:_-lmob_-configServiceResponse>"));
		});
		final AtomicReference<String> outcome = new AtomicReference<>();
		communication.loadDataServicesConfig(new LoadDataServicesConfigCallback() {
			@Override
			public void loadDataServicesConfigFinished() {
				outcome.set("finished");
			}

			@Override
			public void loadDataServicesConfigAuthNeeded(String message) {
				outcome.set("auth");
			}
		}, "B1");
		waitFor(() -> outcome.get() != null);

		assertEquals("finished", outcome.get());
		// The request sends version 0 because no config is stored for B1 yet.
		assertTrue(requests.get(0), requests.get(0).contains("<VersionIm>0</VersionIm>"));
		assertEquals("Basic dXNlcjpzZWNyZXQ=", requests.get(1));
		// The config is stored under the backend id and the user whose credentials were sent.
		DataServiceConfig config = persistence.getDataServiceConfig("B1", "user");
		assertNotNull(config);
		assertEquals(3, config.getConfigVersion());
		assertEquals("PageHome", config.getTabs().get(0).getPageName());
	}

	@Test
	public void dataServicePageIsBuiltFromTheInputsAndAnErrorPageIsNotCached() throws Exception {
		addBackend();
		// Captures the Matnr value from the request body; the handler echoes it in the line text
		// and input values.
		final Pattern matnr = Pattern.compile("<Name>PageHome.BoxMain.Matnr</Name><Type>TextInput</Type><Value>([^<]*)</Value>");
		server.createContext("/sap/data", exchange -> {
			Matcher m = matnr.matcher(readRequest(exchange));
			String value = m.find() ? m.group(1) : "";
			// A Matnr of "0" adds an error of type E to an otherwise normal page.
			String error = value.equals("0") ? "<Error>E</Error><ErrorDetail><item><Type>E</Type><Message>Material 0 unknown</Message></item></ErrorDetail>" : "";
			respond(exchange, 200, soap("<n0:_-lmob_-dataServiceResponse xmlns:n0=\"" + NS + "\">" + error
					+ "<Page><item><Pagename>PageHome</Pagename><Box><item><Title>Main</Title><Name>PageHome.BoxMain</Name>"
					+ "<Lines><item><Linkpagename>PageDetail</Linkpagename><Text>Material|" + value + "</Text>"
					+ "<Actions><item><Actionname>A1</Actionname><Title>Call</Title><Type>call</Type><Target>+49 1</Target></item></Actions></item></Lines>"
					+ "<Inputvalues><item><Boxname>PageHome.BoxMain</Boxname><Name>PageHome.BoxMain.Matnr</Name><Type>TextInput</Type><Value>" + value
					+ "</Value></item></Inputvalues></item></Box></item></Page></n0:_-lmob_-dataServiceResponse>"));
		});

		OutgoingInputs inputs = inputs("4711");
		Object[] received = load(inputs);
		DataServicePage page = (DataServicePage) received[0];
		assertNull(received[1]);
		assertEquals("Material|4711", page.getBoxAt(0).getLineAt(0).getText());
		assertEquals("PageDetail", page.getBoxAt(0).getLineAt(0).getLinkpagename());
		assertEquals("call", page.getBoxAt(0).getLineAt(0).getActionAt(0).getType());
		assertEquals("+49 1", page.getBoxAt(0).getLineAt(0).getActionAt(0).getTarget());
		assertEquals("4711", page.getBoxAt(0).getInputValues().get("PageHome.BoxMain.Matnr").getValue());
		// Besides the page's inputs, the request carries an _OS input with value Android.
		assertTrue(requests.get(0), requests.get(0).contains("<Name>_OS</Name><Type>TextInput</Type><Value>Android</Value>"));
		// A successful page is cached and found again with the same inputs.
		assertNotNull(persistence.getDataServicePageFromCache("B1", "PageHome", null, inputs, false, false));

		OutgoingInputs unknown = inputs("0");
		received = load(unknown);
		DataServiceError error = (DataServiceError) received[1];
		assertEquals("E", error.getErrorType());
		assertEquals("Material 0 unknown", error.getErrorMessage());
		// The answer with an error is delivered but not cached.
		assertNull(persistence.getDataServicePageFromCache("B1", "PageHome", null, unknown, false, false));
	}

	private static OutgoingInputs inputs(String matnr) {
		TextInput input = new TextInput();
		input.setBoxname("PageHome.BoxMain");
		input.setName("PageHome.BoxMain.Matnr");
		input.setValue(matnr);
		OutgoingInputs inputs = new OutgoingInputs();
		inputs.addTextInput(input);
		return inputs;
	}

	private Object[] load(OutgoingInputs inputs) throws InterruptedException {
		final AtomicReference<Object[]> received = new AtomicReference<>();
		// The message id is made from the inputs' hash code.
		communication.loadDataServicesData("B1", "PageHome", null, inputs, "M-" + inputs.hashCode(), null, new LoadDataServicesDataCallback() {
			@Override
			protected void loadDataServicesConnectionRequested() {
			}

			@Override
			protected void loadDataServicesDataReceived(DataServicePage page, DataServiceError error, boolean fromCache, boolean loadChildPages, List<String> pages,
					String redirect, boolean keepOpen) {
				received.set(new Object[] { page, error });
			}

			@Override
			protected void loadDataServicesDataFailed() {
				received.set(new Object[] { "failed", null });
			}

			@Override
			protected void loadDataServicesDataAuthNeeded() {
				received.set(new Object[] { "auth", null });
			}
		}, null, 1, false);
		waitFor(() -> received.get() != null);
		return received.get();
	}

	@Test
	public void ssoLoginSucceedsOnlyWhenTheAnswerSetsTheConfiguredCookie() throws Exception {
		// The first login answer sets only another cookie; the second sets the configured cookie
		// and redirects to /sso/done.
		final AtomicInteger logins = new AtomicInteger();
		server.createContext("/sso/login", exchange -> {
			readRequest(exchange);
			if (logins.getAndIncrement() == 0) {
				exchange.getResponseHeaders().add("Set-Cookie", "OTHER=1; path=/");
				respond(exchange, 200, "welcome");
			} else {
				exchange.getResponseHeaders().add("Set-Cookie", "MYSAPSSO2=token42; path=/");
				exchange.getResponseHeaders().add("Location", "/sso/done");
				respond(exchange, 302, "");
			}
		});
		server.createContext("/sso/done", exchange -> {
			readRequest(exchange);
			respond(exchange, 200, "done");
		});
		SSOLoginConfiguration config = new SSOLoginConfiguration(base + "/sso/login");
		config.setName("PORTAL");
		config.setPostParamUser("j_username");
		config.setPostParamPassword("j_password");
		config.setCookieName("MYSAPSSO2");
		config.setCredentialType("username");
		List<SSOLoginConfiguration> configs = new ArrayList<>();
		configs.add(config);
		persistence.setSSOConfigurations(configs);
		// Credentials are stored under the SSO config's internal id; the space in the password is
		// sent form-encoded as "+".
		persistence.setCredentials(config.getInternalId(), "user", "p w");

		// Without the configured cookie the login is reported invalid and no cookie is stored.
		assertEquals("invalid", ssoLogin());
		assertNull(persistence.getSSOLoginCookie("PORTAL"));
		assertEquals("succeeded", ssoLogin());
		assertEquals("token42", persistence.getSSOLoginCookie("PORTAL"));
		// Entry 0 is the first POST, entry 1 the second POST with the form body, entry 2 the
		// followed redirect.
		assertTrue(requests.get(1), requests.get(1).startsWith("POST /sso/login j_username=user&j_password=p+w"));
		assertTrue(requests.get(2), requests.get(2).startsWith("GET /sso/done"));
	}

	private String ssoLogin() throws InterruptedException {
		final AtomicReference<String> outcome = new AtomicReference<>();
		communication.doSSOCookieLogin("PORTAL", new SSOLoginCommunicationCallback() {
			@Override
			public void ssoLoginSucceeded() {
				outcome.set("succeeded");
			}

			@Override
			public void ssoLoginInvalidAuth() {
				outcome.set("invalid");
			}

			@Override
			public void ssoLoginFailed(String message) {
				outcome.set("failed " + message);
			}
		});
		waitFor(() -> outcome.get() != null);
		return outcome.get();
	}
}
