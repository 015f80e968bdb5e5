package com.dalverix.android.sap.ui;

import static com.dalverix.android.sap.ui.ScreenTestSupport.waitFor;

import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.comm.handler.LoadDataServicesConfigCallback;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.services.PersistenceService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.drarivel.sap.MobilityForSapModule;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An SAP backend on 127.0.0.1 answering the configService with the given configuration and the
 * dataService with the page registered under the requested page name; it serves the config XML
 * naming it too.
 */
public final class SapTestBackend {

    private static final String NS = "urn:sap-com:document:sap:soap:functions:mc-style";
    /** The version of the config XML at /config.xml. */
    public static final String CONFIG_XML_VERSION = "test-1";
    private static final Pattern PAGE_NAME = Pattern.compile("<Pagename>([^<]*)</Pagename>");

    public final HttpServer server;
    public final String base;
    /** Bodies of the dataService requests, in arrival order. */
    public final List<String> dataRequests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Function<String, String>> pages = new ConcurrentHashMap<>();
    /** How many configService requests arrived. */
    public final AtomicInteger configRequests = new AtomicInteger();
    /** The HTTP status the configService answers with; 401 asks for authentication. */
    public volatile int configStatus = 200;

    /**
     * @param configResponse the children of the configService response: Attributes, Box, Tabs, Version; ${base} is
     *            this server's URL
     */
    public SapTestBackend(final String configResponse) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/sap/config", exchange -> {
            read(exchange);
            configRequests.incrementAndGet();
            if (configStatus != 200) {
                send(exchange, configStatus, "Unauthorized");
                return;
            }
            respond(exchange, "<n0:_-lmob_-configServiceResponse xmlns:n0=\"" + NS + "\">" + configResponse.replace("${base}", base)
                    + "</n0:_-lmob_-configServiceResponse>");
        });
        server.createContext("/sap/data", exchange -> {
            String request = read(exchange);
            dataRequests.add(request);
            Matcher matcher = PAGE_NAME.matcher(request);
            String answer = matcher.find() && pages.containsKey(matcher.group(1)) ? pages.get(matcher.group(1)).apply(request) : null;
            respond(exchange, "<n0:_-lmob_-dataServiceResponse xmlns:n0=\"" + NS + "\">" + (answer != null ? answer : "") + "</n0:_-lmob_-dataServiceResponse>");
        });
        // the customer's config XML, naming this server as the backend that install() stores
        server.createContext("/config.xml", exchange -> {
            read(exchange);
            send(exchange, 200, "<Configuration><version>" + CONFIG_XML_VERSION + "</version><license><CustomerID>00C0FFEE</CustomerID></license>"
                    + "<dataServiceConfig><backends><backend authType=\"username\" visibility=\"always\"><name>TEST</name><description>Test system</description>"
                    + "<dataUrl>" + base + "/sap/data</dataUrl><configUrl>" + base + "/sap/config</configUrl></backend></backends></dataServiceConfig></Configuration>");
        });
        server.start();
    }

    /**
     * @param response the children of the dataService response for this page: Error, ErrorDetail, Page
     */
    public void page(String pageName, String response) {
        pages.put(pageName, request -> response);
    }

    /**
     * @param answer the children of the dataService response for this page, computed from the request body
     */
    public void page(String pageName, Function<String, String> answer) {
        pages.put(pageName, answer);
    }

    /**
     * Stores the backend with its user and a valid licence with data services, then loads the
     * backend's configuration through the communication service.
     */
    public DataServiceBackend install(PersistenceService persistence) throws InterruptedException {
        DataServiceBackend backend = new DataServiceBackend(base + "/sap/data", base + "/sap/config", null, "Test system", "username");
        backend.setName("TEST");
        backend.setVisible(true);
        List<DataServiceBackend> backends = new ArrayList<>();
        backends.add(backend);
        persistence.setDataServiceBackends(backends);
        persistence.setCredentials(backend.getInternalId(), "user", "secret");

        persistence.setLicenseState(1);
        persistence.setLastSuccessfulLicenseCheck(System.currentTimeMillis());
        List<String> modules = new ArrayList<>();
        modules.add(MobilityForSapModule.DATA_SERVICES_STRING);
        persistence.setAllowedModules(modules);
        persistence.saveLicense();

        final boolean[] loaded = {false};
        SAPApplication.getInstance().getCommunicationService().loadDataServicesConfig(new LoadDataServicesConfigCallback() {
            @Override
            public void loadDataServicesConfigFinished() {
                loaded[0] = true;
            }

            @Override
            public void loadDataServicesConfigAuthNeeded(String backendId) {
            }
        }, backend.getInternalId());
        waitFor(() -> loaded[0]);
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(HttpExchange exchange) {
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    private static void respond(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "<soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap-env:Body>" + body
                + "</soap-env:Body></soap-env:Envelope>");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
