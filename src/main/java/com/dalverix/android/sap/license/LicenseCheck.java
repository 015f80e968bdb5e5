/*
 * Runs a single license check on its own thread and reports the outcome through a
 * LicenseCheckHandler. Unless the check is forced, a stored valid or time-limited state that was
 * confirmed less than 24 hours ago is reported at once. Otherwise it builds an XML description of
 * the device, encrypts it with AES-GCM, POSTs it to the license server, then decrypts and parses
 * the XML reply into a state, an expiry, allowed modules, a message and a branding URL. If that
 * attempt throws, it is retried once against the fallback address. The results are written to the
 * persistence service and saved before one result is posted to the handler.
 */
package com.dalverix.android.sap.license;

import android.content.Context;
import android.os.Build;

import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.ProxyData;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.AESGCMCryptoUtil;
import com.dalverix.android.sap.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implements a thread to check the license validity.
 * 
 */
public class LicenseCheck extends Thread {
    /**
     * The same key encrypts the request and decrypts the reply, so the server's reply has to be
     * encrypted with it as well.
     */
    private static final String SECRET_KEY = "<LICENSE_AES_SECRET_KEY>";
    private static final String LOG_TAG = "LicenseCheck";
    /**
     * The first attempt goes here; after an exception, url is switched to the fallback for the
     * single retry and is never switched back within this instance.
     */
    private static final String LICENSE_SERVER_URL = "https://license.vendor.example/client/";
    private static final String LICENSE_SERVER_URL_FALLBACK = "http://license.vendor.example/client/";
    /**
     * Sent as the <product> element of every request.
     */
    private static final String PRODUCT = "Mobility for SAP";

    private Context context;

    private String customerId;
    private boolean forceCheck;

    /**
     * The address the next attempt posts to: the primary at construction, then the fallback once
     * fallbackUsed is set.
     */
    private String url;

    /**
     * Formats the request's <timestamp> with a numeric zone offset; the fixed US locale keeps the
     * digits and layout independent of the device locale.
     */
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    private LicenseCheckHandler handler;
    private PersistenceService licensePersistenceService;

    private String softwareVersion;
    private String model;
    private String firmwareVersion;
    /**
     * Becomes true when the retry starts. It blocks a second retry and makes a later exception go
     * to the 28-day grace-period rule instead.
     */
    private boolean fallbackUsed;

    /**
     * Optional keys, each with a list of values, copied into the request; null or an empty table
     * leaves out the whole <requestproperties> block.
     */
    private Hashtable<String, List<String>> licenseRequestProperties;
    /**
     * Cleared at the start of every attempt and set on HTTP 407. While it is true, every reporter
     * method sends the proxy-auth message with a state code instead of its plain callback.
     */
    private boolean proxyAuthNeeded;

    /**
     * Reads the device model, SDK level and app version once here, so every attempt of this
     * instance sends the same values.
     */
    public LicenseCheck(LicenseCheckHandler handler, String customerId, Context context, boolean forceCheck,
            Hashtable<String, List<String>> licenseRequestProperties) {
        this.context = context;
        licensePersistenceService = SAPApplication.getInstance().getPersistenceService();
        this.handler = handler;
        this.customerId = customerId;
        this.forceCheck = forceCheck;
        this.licenseRequestProperties = licenseRequestProperties;
        url = LICENSE_SERVER_URL;
        fallbackUsed = false;
        model = Build.MODEL;
        firmwareVersion = String.valueOf(Build.VERSION.SDK_INT);
        try {
            // If the package lookup throws, softwareVersion stays null and the <version> element
            // is left out of the request.
            softwareVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.e(LOG_TAG, "get software version failed", e);
        }

    }

    @Override
    public void run() {
        checkLicense();
    }

    // license states: 0 = none, 1 = valid, 2 = invalid, 3 = valid until date, 4 = lost
    private void checkLicense() {
        // Set only when the first attempt throws; it is checked after the finally block to choose
        // between a retry and storing the results.
        boolean retryCheck = false;
        // Starts from the stored values. Any value that a branch below does not overwrite is
        // written back unchanged.
        long lastSuccessfulLicenseCheck = licensePersistenceService.getLastSuccessfulLicenseCheck();
        int licenseState = licensePersistenceService.getLicenseState();
        long licenseValidUntilDate = licensePersistenceService.getLicenseValidUntilDate();
        boolean demo = licensePersistenceService.isDemo();
        long trialStart = licensePersistenceService.getTrialStart();
        // When a valid reply arrives, this list is cleared and refilled in place, then handed back
        // to setAllowedModules.
        List<String> allowedModules = licensePersistenceService.getAllowedModules();
        // Both start as null, and the store step always writes them, so any check whose reply does
        // not supply them clears the earlier stored values.
        String brandingUrl = null;
        String licenseMessage = null;

        long currentTime = System.currentTimeMillis();

        proxyAuthNeeded = false;

        // Example: state 1, expiry 0, last success 10 hours ago reports permanently valid at once.
        // The same state 30 hours ago, or a state 1 whose expiry has already passed, falls through
        // to the server.
        if (!forceCheck) {
            // only check the license server, if 24h since last request passed
            if (licenseState == 1
                    && (lastSuccessfulLicenseCheck + TimeUnit.DAYS.toMillis(1) > currentTime)) {

                // license valid and no license check needed
                if (licenseValidUntilDate == 0) {
                    // licensed permanent
                    handler.sendLicenseCheckValid();
                    return;
                } else if (licenseValidUntilDate > currentTime) {
                    // licensed for a longer time
                    handler.sendLicenseCheckValid(licenseValidUntilDate);
                    return;
                }
            } else if (licenseState == 3
                    && (lastSuccessfulLicenseCheck + TimeUnit.DAYS.toMillis(1) > currentTime)
                    && licenseValidUntilDate > currentTime) {
                // Time license still valid and no (up2date) new license check needed
                handler.sendLicenseCheckValid(licenseValidUntilDate);
                return;
            }
        }

        // Now: either no license yet, the 24h time has passed or the check is forced: so check the
        // license server
        StringBuilder xmlReqString = new StringBuilder();
        xmlReqString.append("<licenseinfo>");
        xmlReqString.append("<imei>").append(PersistenceService.getGuid()).append("</imei>");
        xmlReqString.append("<devicetype>").append(model).append("</devicetype>");
        xmlReqString.append("<firmware>").append(firmwareVersion).append("</firmware>");
        // The version and customerID elements are left out when their values are null; the other
        // elements are always sent in this fixed order.
        if (softwareVersion != null) {
            xmlReqString.append("<version>").append(softwareVersion).append("</version>");
        }
        xmlReqString.append("<timestamp>").append(timestampFormat.format(new Date())).append("</timestamp>");
        xmlReqString.append("<product>").append(PRODUCT).append("</product>");
        if (customerId != null) {
            xmlReqString.append("<customerID>").append(customerId).append("</customerID>");
        }
        // Each value becomes its own <property>, so a key with two values gives two entries with
        // the same <key>. A key mapped to null is skipped, and the order follows the Hashtable's
        // enumeration.
        if (licenseRequestProperties != null && licenseRequestProperties.size() > 0) {
            xmlReqString.append("<requestproperties>");
            Enumeration<String> requestPropertyKeys = licenseRequestProperties.keys();
            while (requestPropertyKeys.hasMoreElements()) {
                String key = requestPropertyKeys.nextElement();
                List<String> values = licenseRequestProperties.get(key);
                if (values != null) {
                    for (int i = 0; i < values.size(); i++) {
                        xmlReqString.append("<property>");
                        xmlReqString.append("<key>").append(key).append("</key>");
                        xmlReqString.append("<value>").append(values.get(i)).append("</value>");
                        xmlReqString.append("</property>");
                    }
                }
            }
            xmlReqString.append("</requestproperties>");
        }
        xmlReqString.append("</licenseinfo>");

        // The network type is only logged; it does not change how the request is sent.
        boolean wifi = IOUtils.isWiFiConnected(context);
        Logger.d(LOG_TAG, "current network type: " + (wifi ? "WiFi" : "No WiFi"));

        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            /**
             * ************************************************
             * setup request
             * ************************************************
             */
            AESGCMCryptoUtil aesCrypt = new AESGCMCryptoUtil(SECRET_KEY);
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] request = aesCrypt.encrypt(xmlReqString.toString().getBytes());
            URL urlObj = new URL(url);

            ProxyData proxyData = licensePersistenceService.getProxyData();
            connection = IOUtils.openConnectionProxiedIfNecessary(urlObj, proxyData, context);
            connection.setAllowUserInteraction(false);
            // With redirects turned off, a 3xx answer reaches the non-OK branch instead of being
            // followed.
            connection.setInstanceFollowRedirects(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.write(request);
            outputStream.flush();
            /**
             * ************************************************
             * output request
             * ************************************************
             */
            int respcode = connection.getResponseCode();
            Logger.v(LOG_TAG, "ResponseCode: " + respcode);
            // evaluate response code
            if (respcode != HttpURLConnection.HTTP_OK) {
                switch (respcode) {
                case HttpURLConnection.HTTP_PROXY_AUTH:
                    Logger.w(LOG_TAG, "License check failed, proxy authorization is needed");
                    proxyAuthNeeded = true;
                    break;
                default:
                    Logger.e(LOG_TAG, "License check failed with response code " + respcode);
                    break;
                }
                // For error statuses getInputStream throws IOException. This inner catch keeps
                // that from reaching the outer handler, which would start a retry.
                try {
                    inputStream = connection.getErrorStream();
                    if (inputStream == null) {
                        inputStream = connection.getInputStream();
                    }
                    Logger.w(LOG_TAG, "server response: " + new String(IOUtils.streamToBytes(inputStream)));
                } catch (IOException e) {
                    Logger.e(LOG_TAG, "error trying to read server response", e);
                }
                // Example: a last success 20 days ago is within the grace period, so the loaded
                // state is stored again unchanged. At 30 days the state becomes 4, which the final
                // switch reports as failed(-1).
                if (lastSuccessfulLicenseCheck + TimeUnit.DAYS.toMillis(28) > currentTime) {
                    Logger.d(LOG_TAG, "still in grace period");
                } else {
                    // deactivate
                    licenseState = 4;
                    licenseValidUntilDate = 0;
                }
            } else {
                /**
                 * ************************************************
                 * get server response
                 * ************************************************
                 */
                inputStream = connection.getInputStream();
                // accumulate response
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int n;
                byte[] buf = new byte[1024];
                // Bytes are collected until read returns -1 (or 0); the whole body is needed
                // before decrypting.
                while ((n = inputStream.read(buf)) > 0) {
                    baos.write(buf, 0, n);
                }
                // decrypt response
                byte[] response = aesCrypt.decrypt(baos.toByteArray());
                String responseString = new String(response);
                InputSource input = new InputSource(new StringReader(responseString));
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // refuse DOCTYPE declarations so no external entities are resolved
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // feature not supported by this parser
                }
                DocumentBuilder parser = factory.newDocumentBuilder();
                Document document = parser.parse(input);
                // extract the required info
                NodeList validList = document.getElementsByTagName("valid");

                if (validList.getLength() > 0) {
                    Node valid = validList.item(0);

                    NodeList validChildren = valid.getChildNodes();
                    // If <valid> exists but is empty, none of these branches runs, so the loaded
                    // state, expiry and last-success time stay as they were.
                    if (validChildren.getLength() > 0) {
                        String isValid = validChildren.item(0).getNodeValue();
                        if ("true".equals(isValid)) {

                            // determine date
                            NodeList validuntilList = document.getElementsByTagName("validuntil");
                            // A non-empty <validuntil> gives state 3, with its trimmed text as the
                            // expiry in epoch milliseconds. A missing or empty one gives state 1
                            // with expiry 0 (permanent).
                            if (validuntilList.getLength() > 0) {
                                Node validuntil = validuntilList.item(0);

                                NodeList validuntilchilds = validuntil.getChildNodes();
                                if (validuntilchilds.getLength() > 0) {
                                    licenseValidUntilDate = Long.parseLong(validuntilchilds.item(0).getNodeValue()
                                            .trim());
                                    licenseState = 3;
                                    lastSuccessfulLicenseCheck = System.currentTimeMillis();
                                } else {
                                    licenseState = 1;
                                    lastSuccessfulLicenseCheck = System.currentTimeMillis();
                                    licenseValidUntilDate = 0;
                                }
                            } else {
                                licenseState = 1;
                                lastSuccessfulLicenseCheck = System.currentTimeMillis();
                                licenseValidUntilDate = 0;
                            }
                        } else {
                            // A definite "not valid" answer still counts as a successful check, so
                            // it restarts the 28-day grace window.
                            licenseState = 2;
                            lastSuccessfulLicenseCheck = System.currentTimeMillis();
                            licenseValidUntilDate = 0;
                        }
                    }
                } else {
                    licenseState = 2;
                    lastSuccessfulLicenseCheck = System.currentTimeMillis();
                    licenseValidUntilDate = 0;
                }

                // check if server delivered time is near current local (device) time
                NodeList timestampList = document.getElementsByTagName("timestamp");
                if (timestampList.getLength() > 0) {
                    Node timestampNode = timestampList.item(0);

                    NodeList timestampchildren = timestampNode.getChildNodes();
                    if (timestampchildren.getLength() > 0) {
                        String timestampString = timestampchildren.item(0).getNodeValue();
                        try {
                            long parsedTimestamp = Long.parseLong(timestampString);
                            Date date = new Date();
                            // reject answers whose timestamp differs by more than 12 hours
                            if (Math.abs(date.getTime() - parsedTimestamp) > TimeUnit.HOURS.toMillis(12)) {
                                Logger.e(LOG_TAG, "License server response is too old.");
                                licenseState = 2;
                            }
                        } catch (NumberFormatException e) {
                            Logger.e(LOG_TAG, "License server response time invalid.");
                            licenseState = 2;
                        } catch (NullPointerException e) {
                            Logger.e(LOG_TAG, "License server response time invalid.");
                            licenseState = 2;
                        }
                    } else {
                        licenseState = 2;
                    }
                }

                // get license message
                NodeList messageList = document.getElementsByTagName("message");
                if (messageList.getLength() > 0) {
                    Node messageNode = messageList.item(0);

                    NodeList messageChildren = messageNode.getChildNodes();
                    if (messageChildren.getLength() > 0) {
                        licenseMessage = messageChildren.item(0).getNodeValue();
                        // The message is read whatever the license state, and empty text is turned
                        // into null.
                        if (licenseMessage == null || "".equals(licenseMessage)) {
                            licenseMessage = null;
                        }
                    }
                }

                // if valid, get module ids and other settings
                if (licenseState == 1 || licenseState == 3) {
                    demo = false;
                    trialStart = -1;

                    allowedModules.clear();
                    NodeList modulesList = document.getElementsByTagName("allowedmodules");
                    if (modulesList.getLength() > 0) {
                        Node modulesNode = modulesList.item(0);
                        NodeList modules = modulesNode.getChildNodes();
                        for (int i = 0; i < modules.getLength(); i++) {
                            Node module = modules.item(i);
                            // Only direct <module> children that have text are collected; other
                            // child nodes, such as whitespace text, are skipped.
                            if ("module".equals(module.getNodeName())) {
                                if (module.getChildNodes().getLength() > 0) {
                                    String val = module.getChildNodes().item(0).getNodeValue();
                                    allowedModules.add(val);
                                }
                            }
                        }
                    }

                    // Each <configuration> pairs its last <key> with its last <value>. Only the
                    // key BrandingUrl is used, and if several match, the last one wins.
                    NodeList configurations = document.getElementsByTagName("configuration");
                    for (int i = 0; i < configurations.getLength(); i++) {
                        Node configuration = configurations.item(i);
                        NodeList children = configuration.getChildNodes();

                        String value = null;
                        String key = null;
                        for (int j = 0; j < children.getLength(); j++) {
                            Node child = children.item(j);
                            if ("key".equals(child.getNodeName())) {
                                if (child.getChildNodes().getLength() > 0) {
                                    key = child.getChildNodes().item(0).getNodeValue();
                                }
                            } else if ("value".equals(child.getNodeName())) {
                                if (child.getChildNodes().getLength() > 0) {
                                    value = child.getChildNodes().item(0).getNodeValue();
                                }
                            }
                        }
                        if (value != null) {
                            if ("BrandingUrl".equals(key)) {
                                brandingUrl = value;
                            }
                        }
                    }
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            // Any exception from the try block lands here. On the first attempt it only flags a
            // retry and nothing is stored. On the fallback attempt the same 28-day grace rule as
            // for a non-OK status applies.
            Logger.e(LOG_TAG, "License check failed", e);

            if (fallbackUsed) {
                // if still in grace period, keep the state
                if (lastSuccessfulLicenseCheck + TimeUnit.DAYS.toMillis(28) > currentTime) {
                    Logger.d(LOG_TAG, "still in grace period");
                } else {
                    // deactivate
                    licenseState = 4;
                    licenseValidUntilDate = 0;
                }
            } else {
                retryCheck = true;
            }
        } finally {
            // Closing is attempted for both streams, and close failures are only logged, so they
            // cannot change the result.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.w(LOG_TAG, "close ouputstream failed", e);
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.w(LOG_TAG, "close inputstream failed", e);
                }
            }
        }

        // The recursive call reloads the stored values, which are unchanged because nothing was
        // stored, and it stores and reports the results itself. This frame then just returns, and
        // fallbackUsed limits the recursion to one level.
        if (retryCheck && !fallbackUsed) {
            Logger.d(LOG_TAG, "retry after license check error");
            fallbackUsed = true;
            url = LICENSE_SERVER_URL_FALLBACK;
            checkLicense();
        } else {
            /**
             * ************************************************
             * store in persistence service
             * ************************************************
             */
            licensePersistenceService.setLastSuccessfulLicenseCheck(lastSuccessfulLicenseCheck);
            licensePersistenceService.setLicenseState(licenseState);
            licensePersistenceService.setLicenseValidUntilDate(licenseValidUntilDate);
            licensePersistenceService.setAllowedModules(allowedModules);
            licensePersistenceService.setDemo(demo);
            licensePersistenceService.setTrialStart(trialStart);
            licensePersistenceService.setLicenseMessage(licenseMessage);
            licensePersistenceService.setBrandingConfigUrl(brandingUrl);
            licensePersistenceService.saveLicense();
            /**
             * ************************************************
             * Send handler messages
             * ************************************************
             */
            switch (licenseState) {
            case 1:
                if (licenseValidUntilDate == 0) {
                    valid();
                } else {
                    validUntil(licenseValidUntilDate);
                }
                break;
            case 0:
            case 2:
                invalid();
                break;
            case 3:
                validUntil(licenseValidUntilDate);
                break;
            default:
                failed(-1);
                break;
            }
        }
    }

    /**
     * This and the three reporters below switch to the proxy-auth callback after a 407, passing a
     * LICENSE_* code and -1 as the expiry unless there is a real expiry to pass.
     */
    private void valid() {
        if (proxyAuthNeeded) {
            handler.sendLicenseCheckProxyAuthNeeded(LicenseCheckHandler.LICENSE_VALID, -1);
        } else {
            handler.sendLicenseCheckValid();
        }
    }

    /**
     * The expiry is passed on in both paths.
     */
    private void validUntil(long licenseValidUntilDate) {
        if (proxyAuthNeeded) {
            handler.sendLicenseCheckProxyAuthNeeded(LicenseCheckHandler.LICENSE_VALID_UNTIL, licenseValidUntilDate);
        } else {
            handler.sendLicenseCheckValid(licenseValidUntilDate);
        }
    }

    private void invalid() {
        if (proxyAuthNeeded) {
            handler.sendLicenseCheckProxyAuthNeeded(LicenseCheckHandler.LICENSE_INVALID, -1);
        } else {
            handler.sendLicenseCheckInvalid();
        }
    }

    /**
     * In the proxy-auth path the reason is dropped; only LICENSE_FAILED is sent.
     */
    private void failed(int reason) {
        if (proxyAuthNeeded) {
            handler.sendLicenseCheckProxyAuthNeeded(LicenseCheckHandler.LICENSE_FAILED, -1);
        } else {
            handler.sendLicenseCheckFailed(reason);
        }
    }

}
