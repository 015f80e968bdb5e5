/*
 * SOAP transport that posts each envelope over a fresh DataServiceServiceConnection and parses the
 * reply back into the same envelope. call serializes the request first, then getServiceConnection
 * builds the connection with authentication, proxy, cookie, device, hashed-user and language
 * headers, then the body is written and the response or error stream is read. Redirects reported
 * as a KsoapIOException are followed by calling call again on the new URL, and credentials are
 * withheld once a redirect leaves the original origin. The live connection and response stream are
 * kept in fields so reset can release them. With debug set, headers and bodies are captured in
 * requestDump and responseDump.
 */
package com.dalverix.android.sap.comm.ws.transport;

import android.text.TextUtils;

import com.dalverix.android.sap.comm.HttpAuth;
import com.dalverix.android.sap.comm.connection.DataServiceServiceConnection;
import com.dalverix.android.sap.comm.exception.KsoapIOException;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.util.FormatUtils;
import com.dalverix.android.sap.util.IOUtils;
import org.kxml2.io.KXmlSerializer;

import de.drarivel.sap.ws.callback.BytesLoadedCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Custom transport class that sends its requests over a {@link DataServiceServiceConnection}. Introduces support for
 * basic authentication and proxy basic authentication.
 * <p/>
 * Additionally headers with auth cookie, hashed username, device id and accept-language are sent to the backend.
 */
public class BasicAuthProxyHttpTransport extends HttpTransportSE {

    private static final String LOG_TAG = "Transport";

    private String username;

    private String password;

    private String proxyUsername;

    private String proxyPassword;

    private String authCookieName;

    private String authCookieValue;

    private String deviceId;

    private BytesLoadedCallback bytesLoadedCallback;

    private ServiceConnection connection;

    private boolean connected = false;

    /**
     * Response stream of the last call, kept so reset can close it.
     */
    private InputStream is;

    private int redirectionCount = 0;

    /**
     * Raw bytes written before the serialized envelope; empty by default, so nothing is prepended.
     */
    private String xmlVersionTag = "";

    /**
     * Cleared when a redirect targets a different origin; from then on getServiceConnection leaves
     * out the Authorization and Cookie headers.
     */
    private boolean sendCredentials = true;

    public BasicAuthProxyHttpTransport(String url, String username, String password, String proxyUsername,
            String proxyPassword, String authCookieName, String authCookieValue, String deviceId,
            BytesLoadedCallback bytesLoadedCallback) {
        // Any null credential, cookie part or device id here just causes the matching header to be
        // skipped.
        super(url);

        this.username = username;
        this.password = password;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
        this.authCookieName = authCookieName;
        this.authCookieValue = authCookieValue;
        this.deviceId = deviceId;
        this.bytesLoadedCallback = bytesLoadedCallback;
    }

    @Override
    protected ServiceConnection getServiceConnection() throws IOException {
        ServiceConnection connection = new DataServiceServiceConnection(url, bytesLoadedCallback);
        if (sendCredentials) {
            addBasicAuthentication(connection);
        }
        addProxyBasicAuthentication(connection);
        if (sendCredentials) {
            addAuthenticationCookie(connection);
        }
        addDeviceId(connection);
        addUID(connection);
        addAcceptLanguage(connection);
        return connection;
    }

    private void addBasicAuthentication(ServiceConnection connection) throws IOException {
        // Both parts must be non-null, but empty strings still produce a header.
        if (username != null && password != null) {
            String auth = HttpAuth.generateBasicAuth(username, password);
            connection.setRequestProperty("Authorization", auth);
        }
    }

    private void addProxyBasicAuthentication(ServiceConnection connection) throws IOException {
        if (proxyUsername != null && proxyPassword != null) {
            String auth = HttpAuth.generateBasicAuth(proxyUsername, proxyPassword);
            connection.setRequestProperty("Proxy-Authorization", auth);
        }
    }

    private void addAuthenticationCookie(ServiceConnection connection) throws IOException {
        // The cookie is sent only when both name and value are non-empty, as "name=value".
        if (authCookieName != null && !"".equals(authCookieName) && authCookieValue != null
                && !"".equals(authCookieValue)) {
            connection.setRequestProperty("Cookie", authCookieName + "=" + authCookieValue);
        }
    }

    private void addDeviceId(ServiceConnection connection) throws IOException {
        if (deviceId != null) {
            connection.setRequestProperty("DeviceID", deviceId);
        }
    }

    private void addUID(ServiceConnection connection) throws IOException {
        // The UID header carries a hash of the username from FormatUtils, not the name itself.
        if (username != null && !"".equals(username)){
            connection.setRequestProperty("UID", FormatUtils.getHashedUsername(username));
        }
    }

    private void addAcceptLanguage(ServiceConnection connection) throws IOException {
        // For a default locale of language "de" and country "DE" the value is "de-DE, de"; with no
        // country it is just "de"; with no language no header is set.
        String language = Locale.getDefault().getLanguage();
        if (language != null && !"".equals(language)) {
            String country = Locale.getDefault().getCountry();
            if (country != null && !"".equals(country)) {
                String value = language + "-" + country + ", " + language;
                connection.setRequestProperty("Accept-Language", value);
                Logger.v(LOG_TAG, "setting accept-language: " + value);
            } else {
                connection.setRequestProperty("Accept-Language", language);
                Logger.v(LOG_TAG, "setting accept-language: " + language);
            }
        }
    }

    @Override
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        // A null action is sent as a literal pair of double quotes.
        if (soapAction == null) {
            soapAction = "\"\"";
        }

        // The body is serialized before connecting so its length can go into Content-Length.
        byte[] requestData = createRequestData(envelope);

        requestDump = debug ? new String(requestData) : null;
        responseDump = null;
        connected = true;

        // The field is replaced each call; during a redirect the previous connection is
        // disconnected first.
        connection = getServiceConnection();
        connection.setRequestProperty("User-Agent", "kSOAP/2.0");
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setRequestProperty("Content-Type", "text/xml");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Content-Length", "" + requestData.length);
        connection.setRequestMethod("POST");

        if (debug) {
            // Prepends each request header as "\nkey: [values]" to the dumped body.
            Map<String, List<String>> requestProperties = ((DataServiceServiceConnection) connection).getRequestProperties();
            String prefix = "";
            for (String key : requestProperties.keySet()) {
                List<String> value = requestProperties.get(key);
                prefix += "\n" + key + ": " + value.toString();
            }
            requestDump = prefix + "\n" + requestDump;
        }

        connection.connect();
        // The body is written and the output stream closed before the response is read.
        OutputStream os = connection.openOutputStream();
        os.write(requestData, 0, requestData.length);
        os.flush();
        os.close();

        try {
            connection.connect();
            is = connection.openInputStream();
            if (debug) {
                Map<String, List<String>> headers = ((DataServiceServiceConnection) connection).getHeaderFields();
                Iterator<String> iterator = headers.keySet().iterator();
                String prefix = "";
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    List<String> value = headers.get(key);
                    prefix += "\n" + key + ": " + value.toString();
                }
                responseDump = prefix + "\n" + responseDump;
            }
        } catch (KsoapIOException e) {
            // The exception carries the HTTP status that decides whether this is a followable
            // redirect.
            int responseCode = e.getHttpResponseCode();
            // At most 10 redirects are followed per call; the counter is reset once the chain ends.
            if (redirectionCount < 10 && (responseCode == 302 || responseCode == 301 || responseCode == 303
                    || responseCode == 307 || responseCode == 308)) {

                String location = ((DataServiceServiceConnection) connection).getHeaderField("Location");
                if (TextUtils.isEmpty(location)) {
                    Logger.v(LOG_TAG, "redirect with responseCode " + responseCode + " but Location header is not set, aborting");
                } else {
                    if (location.startsWith("/")) {
                        // we remove the path from the url and add the location
                        String target = url;
                        StringBuilder baseUrl = new StringBuilder();
                        if (target.contains("://")) {
                            baseUrl.append(target.substring(0, (target.indexOf("://")) + 3));
                            target = target.substring((target.indexOf("://")) + 3);
                        }
                        if (target.contains("/")) {
                            baseUrl.append(target.substring(0, target.indexOf("/")));
                        } else {
                            baseUrl.append(target);
                        }
                        baseUrl.append(location);
                        location = baseUrl.toString();
                    }
                    Logger.v(LOG_TAG, "redirect with responseCode " + responseCode + " to " + location);
                    // Compares against url before it is replaced, so the check covers only this
                    // hop.
                    if (!isSameOrigin(url, location)) {
                        sendCredentials = false;
                    }
                    connection.disconnect();
                    // The new location stays the transport's url for later calls too.
                    super.setUrl(location);
                    try {
                        redirectionCount++;
                        // The nested call repeats the whole request and parses into the same
                        // envelope, so this level returns without parsing.
                        call(soapAction, envelope);
                    } finally {
                        redirectionCount = 0;
                    }
                    return;
                }
            }
            is = connection.getErrorStream();
            if (is == null) {
                connection.disconnect();
                throw e;
            }
        } catch (IOException e) {
            is = connection.getErrorStream();
            if (is == null) {
                connection.disconnect();
                throw e;
            }
        }

        if (debug) {
            // The body is buffered so it can be dumped and then parsed again from memory.
            byte[] dataBuf = IOUtils.streamToBytes(is);
            is.close();
            responseDump = new String(dataBuf);
            is = new ByteArrayInputStream(dataBuf);

            Map<String, List<String>> headers = ((DataServiceServiceConnection) connection).getHeaderFields();
            String prefix = "";
            for (String key : headers.keySet()) {
                List<String> value = headers.get(key);
                prefix += "\n" + key + ": " + value.toString();
            }
            responseDump = prefix + "\n" + responseDump;
        }

        try {
            parseResponse(envelope, is);
        } catch (Exception e) {
            // The original exception is always rethrown after logging.
            Logger.e(LOG_TAG, "Failed to parse service response, debug is set to " + debug);

            if (!debug) {
                // Outside debug the body was not buffered, so for non-IO failures it is read from
                // the stream now and logged with the response headers.
                if (!(e instanceof IOException)) {
                    responseDump = new String(IOUtils.streamToBytes(is));
                    is.close();
                    Map<String, List<String>> headers = ((DataServiceServiceConnection) connection).getHeaderFields();
                    String prefix = "";
                    for (String key : headers.keySet()) {
                        List<String> value = headers.get(key);
                        prefix += "\n" + key + ": " + value.toString();
                    }
                    responseDump = prefix + "\n" + responseDump;
                    Logger.e(LOG_TAG, "Response: " + responseDump);
                }
            } else {
                Logger.e(LOG_TAG, "Response: " + responseDump);
            }

            throw e;
        }
    }

    private static boolean isSameOrigin(String from, String to) {
        try {
            URL source = new URL(from);
            URL target = new URL(to);
            if (!source.getHost().equalsIgnoreCase(target.getHost())) {
                return false;
            }
            if (source.getProtocol().equalsIgnoreCase(target.getProtocol())) {
                int sourcePort = source.getPort() == -1 ? source.getDefaultPort() : source.getPort();
                int targetPort = target.getPort() == -1 ? target.getDefaultPort() : target.getPort();
                return sourcePort == targetPort;
            }
            return "http".equalsIgnoreCase(source.getProtocol()) && "https".equalsIgnoreCase(target.getProtocol());
        } catch (MalformedURLException e) {
            return false;
        }
    }

    @Override
    protected byte[] createRequestData(SoapEnvelope envelope) throws IOException {
        // The tag bytes use the platform default charset, the envelope is UTF-8 and a CRLF closes
        // the body.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(xmlVersionTag.getBytes());

        KXmlSerializer xw = new KXmlSerializer();
        xw.setOutput(bos, "utf-8");
        envelope.write(xw);
        xw.flush();
        bos.write('\r');
        bos.write('\n');
        bos.flush();
        return bos.toByteArray();
    }

    @Override public void setXmlVersionTag(String xmlVersionTag) {
        this.xmlVersionTag = xmlVersionTag;
    }

    @Override
    public void reset() {
        connected = false;

        if (is != null) {
            try {
                is.close();
            } catch (IOException ex) {
                Logger.e(LOG_TAG, "failed to close connection", ex);
            }
            is = null;
        }

        if (connection != null) {
            try {
                connection.disconnect();
            } catch (IOException ex) {
                Logger.e(LOG_TAG, "failed to disconnect connection", ex);
            }
            connection = null;
        }
    }

}
