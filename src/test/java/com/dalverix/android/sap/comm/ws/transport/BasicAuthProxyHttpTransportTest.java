/*
 * Runs BasicAuthProxyHttpTransport calls against a local HttpServer that records the request
 * headers and answers with a fixed status and body. One test checks the headers the transport
 * sends and that the SOAP answer is parsed into GetTablesResponse through the envelope's mappings;
 * the other checks that statuses 401 and 500 surface as KsoapIOException carrying the code and
 * body. Each start() replaces the server, so received holds the headers of the most recent
 * request.
 */
package com.dalverix.android.sap.comm.ws.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dalverix.android.sap.comm.exception.KsoapIOException;

import android.app.Application;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import de.drarivel.sap.ws.wrapper.GetTablesWrapper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dorlaria.GetTables;
import dorlaria.GetTablesResponse;

/** SOAP calls against a local HTTP server, set up as DataServiceBase and DataServiceUtils.buildDsTransport do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasicAuthProxyHttpTransportTest {

    private static final String NS = "urn:sap-com:document:sap:soap:functions:mc-style";

    private HttpServer server;

    /**
     * Written by the server thread during a call and read by the test after call() returns.
     */
    private Headers received;

    /**
     * Stops any earlier server first so the status loop does not leave servers running; the "/"
     * context matches any path, including the returned one.
     */
    private String start(int status, String body) throws Exception {
        stop();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = exchange.getRequestHeaders();
            // The request body is drained before the answer is sent.
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sap/bc/srt/item";
    }

    /**
     * Also called from start(), so it must cope with no server yet.
     */
    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static SoapSerializationEnvelope envelope() {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(new GetTables());
        // Maps the request and answer elements in the namespace NS; the test later casts the
        // parsed answer to GetTablesResponse.
        envelope.addMapping(NS, "GetTables", GetTables.class);
        envelope.addMapping(NS, "GetTablesResponse", GetTablesWrapper.class);
        return envelope;
    }

    private static BasicAuthProxyHttpTransport transport(String url) {
        // The user, password and "conv-1" are the values the headers are checked against; "conv-1"
        // comes back as the DeviceID header.
        return new BasicAuthProxyHttpTransport(url, "user", "secret", null, null, null, null, "conv-1", null);
    }

    @Test
    public void callSendsCredentialsAndReadsTheResponse() throws Exception {
        String url = start(200, "<soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap-env:Body>"
                + "<n0:GetTablesResponse xmlns:n0=\"" + NS + "\"><ItemTables><item>MARA</item><item>KNA1</item></ItemTables>"
                + "</n0:GetTablesResponse></soap-env:Body></soap-env:Envelope>");
        SoapSerializationEnvelope envelope = envelope();

        transport(url).call("urn:anonOutInOp", envelope);

        // The expected value is the Basic scheme with the Base64 of the user and password given in
        // transport(), joined by a colon.
        assertEquals("Basic dXNlcjpzZWNyZXQ=", received.getFirst("Authorization"));
        assertEquals("urn:anonOutInOp", received.getFirst("SOAPAction"));
        assertEquals("conv-1", received.getFirst("DeviceID"));
        GetTablesResponse response = (GetTablesResponse) envelope.getResponse();
        // Items keep their order, so index 1 is the second item of the answer.
        assertEquals("KNA1", response.getItemTables().getItems().get(1));
    }

    @Test
    public void otherStatusThan200IsAKsoapIOExceptionWithCodeAndBody() throws Exception {
        // Each status gets its own freshly started server.
        for (int status : new int[] {401, 500}) {
            String url = start(status, "<html>status " + status + "</html>");
            try {
                transport(url).call("urn:anonOutInOp", envelope());
                // Reached only if call() returned without throwing.
                fail();
            } catch (KsoapIOException e) {
                assertEquals(status, e.getHttpResponseCode());
                assertEquals("<html>status " + status + "</html>", e.getHtmlResponse());
            }
        }
    }
}
