/*
 * Answers license questions by combining flags from PersistenceService, and builds the property
 * map for a license request. The builder makes one pass over the data-service backends, collecting
 * release versions, one tab entry per visible backend, and hashed names for username-auth
 * backends. During the pass it records which one-for-all, certificate and SSO sources occur, and
 * adds their identifiers after the loop, so each source adds its identifier once. Identifiers are
 * kept unique within the username list, and that list is always present in the result.
 */
package com.dalverix.android.sap.util;

import android.content.Context;
import android.text.TextUtils;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfig;
import com.dalverix.android.sap.materials.dataservices.DataServiceTab;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.services.PersistenceService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class AndroidLicenseUtils {
    private static final String LOG_TAG = "AndroidLicenseUtils";

    private AndroidLicenseUtils() {
    }

    /**
     * Prueft, ob eine gueltige Lizenz vorliegt oder eine Trial-Lizenz im Quickstart-Modus.
     *
     * @param persistenceService PersistenceService
     * @return true, wenn die Lizenz gueltig ist oder Trial und Quickstart aktiv sind, sonst false
     */
    public static boolean isValidOrQuickstart(PersistenceService persistenceService) {
        // A license state of exactly 1 is enough on its own; otherwise trial and quickstart must
        // both be set.
        return persistenceService.getLicenseState() == 1
                || (persistenceService.isTrial() && persistenceService.isQuickstart());
    }

    /**
     * Prueft ob die App entweder eine Trial-Lizenz (ohne Quickstart) besitzt oder eine Demo-Lizenz, welche noch nicht
     * abgelaufen ist.
     *
     * @param persistenceService PersistenceService.
     * @return True, wenn Demo sich noch nicht länger als 1 Woche im Einsatz befindet oder eine Trial-Lizenz ohne
     * Quickstart vorliegt, false wenn sich die Demo-Version schon mehr als 1 Woche im Einsatz befindet und keine
     * solche Trial-Lizenz vorliegt.
     */
    public static boolean isDemoOrTrial(PersistenceService persistenceService) {
        // 604800000 ms = 1 Woche
        return (persistenceService.isTrial() && !persistenceService.isQuickstart())
                || (persistenceService.isDemo() && persistenceService.getTrialStart()
                + 604800000L > System.currentTimeMillis());
    }

    /**
     * Prüft, ob Workflows schon freigeschaltet sind
     */
    public static boolean isWorkflowAvailable(PersistenceService persistenceService) {
        // Both flags must hold; being visible without being allowed returns false.
        return persistenceService.isWorkflowsVisible() && persistenceService.isWorkflowAllowed();
    }

    /**
     * Prüft, ob Data-Services schon freigeschaltet sind
     */
    public static boolean isDataServicesAvailable(PersistenceService persistenceService) {
        return persistenceService.isDataServicesVisible() && persistenceService.isDataServicesAllowed();
    }

    /**
     * Liefert die Lizenz-Anfrage-Properties (Plattform, Container, Formfaktor, SAP Backends, Tabs und gehashte
     * Benutzernamen) für die konfigurierten Daten-Dienste.
     */
    public static Hashtable<String, List<String>> getLicenseRequestProperties(Context context, PersistenceService persistenceService) {
        // Each key maps to a list of strings; Hashtable rejects null keys and values, so every put
        // stores a new non-null list.
        Hashtable<String, List<String>> properties = new Hashtable<>();

        List<String> list = new ArrayList<>();
        list.add("Android");
        properties.put("platform", list);

        // Container anhand von MobileIron-Wrapping bzw. Paketnamen ermitteln
        if (Boolean.parseBoolean(System.getProperty("com.mobileiron.wrapped", "false"))) {
            // The MobileIron system property is checked before the package names; if none of them
            // matches, no container key is added at all.
            list = new ArrayList<>();
            list.add("mobileironappconnect");
            properties.put("container", list);
        } else if ("com.dalverix.android.sap.SEC_APP".equals(context.getPackageName())) {
            list = new ArrayList<>();
            list.add("sector");
            properties.put("container", list);
        } else if ("com.dalverix.android.sap.good".equals(context.getPackageName())) {
            list = new ArrayList<>();
            list.add("gooddynamics");
            properties.put("container", list);
        } else if ("com.dalverix.android.sap.smint".equals(context.getPackageName())) {
            list = new ArrayList<>();
            list.add("smint");
            properties.put("container", list);
        }

        // The formfactor key is always present, with exactly one value, tablet or phone.
        if (LayoutUtils.isTablet(context)) {
            list = new ArrayList<>();
            list.add("tablet");
            properties.put("formfactor", list);
        } else {
            list = new ArrayList<>();
            list.add("phone");
            properties.put("formfactor", list);
        }

        List<DataServiceBackend> dataServiceBackends = persistenceService.getDataServiceBackends();
        // These flags hold the one-for-all and certificate cases until after the loop, so each
        // adds its identifier once, however many backends use it.
        boolean bOneForAll = false;
        boolean bCertificate = false;

        // Collects distinct SSO system names; it both keeps the loop from handling an SSO system
        // twice and drives the pass after the loop.
        List<String> ssoSystems = new ArrayList<>();
        // Reused across branches: the value left here by the auth type is the one passed to
        // getDataServiceConfig further down.
        String username;
        for (int i = 0; i < dataServiceBackends.size(); i++) {
            DataServiceBackend dataServiceBackend = dataServiceBackends.get(i);

            // System-Typen ermitteln
            List<?> versions = dataServiceBackend.getReleaseVersions();
            if (versions != null) {
                for (int j = 0; j < versions.size(); j++) {
                    // The sapbackend key is created only once a version appears, and duplicates
                    // are kept; for example, two backends each reporting one identical version
                    // give two equal entries.
                    if (!properties.containsKey("sapbackend")) {
                        properties.put("sapbackend", new ArrayList<String>());
                    }
                    list = properties.get("sapbackend");
                    list.add(versions.get(j).toString());
                }
            }

            // Daten-Dienst sichtbar?
            if (dataServiceBackend.isVisible()) {
                // Daten-Dienst Benutzernamen ermitteln
                username = "";
                // The name is lowercased and trimmed before hashing, so " User " and "user" give
                // the same entry; invalid credentials leave username empty for the config lookup.
                if ("username".equals(dataServiceBackend.getAuthType())) {
                    SapBackendCredentials credentials = persistenceService.getPersistentCredentials(dataServiceBackend.getInternalId());
                    if (credentials.isValid()) {
                        username = credentials.getUsername();
                        if (!android.text.TextUtils.isEmpty(username)) {
                            if (!properties.containsKey("username")) {
                                properties.put("username", new ArrayList<String>());
                            }
                            // Username hashen
                            String hashedUsername = hashUsername(username.toLowerCase().trim());
                            list = properties.get("username");
                            if (!list.contains(hashedUsername)) {
                                list.add(hashedUsername);
                            }
                        }
                    }
                } else if ("oneforall".equals(dataServiceBackend.getAuthType())) {
                    // Here the global name serves only the config lookup; whether it is valid and
                    // gets hashed is decided after the loop.
                    bOneForAll = true;
                    SapBackendCredentials credentials = persistenceService.getPersistentCredentials("com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
                    username = credentials.getUsername();
                } else if ("sso".equals(dataServiceBackend.getAuthType()) && dataServiceBackend.getSSOLoginSystemName() != null
                        && !ssoSystems.contains(dataServiceBackend.getSSOLoginSystemName())) {
                    // A second SSO backend naming the same system, or one with a null system name,
                    // fails this condition and falls to the else branch, so its config is looked
                    // up with an empty username.
                    ssoSystems.add(dataServiceBackend.getSSOLoginSystemName());
                    SSOLoginConfiguration ssoConfig = persistenceService.getSSOConfigBySystemName(dataServiceBackend
                            .getSSOLoginSystemName());
                    // Without an SSO configuration the username stays empty.
                    if (ssoConfig != null) {
                        SapBackendCredentials credentials = persistenceService.getPersistentCredentials(ssoConfig.getInternalId());
                        username = credentials.getUsername();
                    }
                } else {
                    // Covers every other auth type as well as the SSO cases excluded above; only
                    // "certificate" sets a flag.
                    username = "";
                    if ("certificate".equals(dataServiceBackend.getAuthType())) {
                        bCertificate = true;
                    }
                }

                // Tabpage erzeugen
                StringBuilder tabpage = new StringBuilder(dataServiceBackend.getName());
                // Entry format is name, colon, then tab page names joined by semicolons; a backend
                // "ERP" with tabs "Orders" and "Stock" gives "ERP:Orders;Stock", and without a
                // config just "ERP:".
                tabpage.append(":");

                // Daten-Dienst Konfiguration ermitteln
                DataServiceConfig config = persistenceService.getDataServiceConfig(dataServiceBackend.getInternalId(), username);
                // A missing config still yields a tab entry, holding only the name and colon.
                if (config != null) {
                    List<DataServiceTab> tabs = config.getTabs();
                    for (int j = 0; j < tabs.size(); j++) {
                        if (j > 0) {
                            tabpage.append(";");
                        }
                        tabpage.append(tabs.get(j).getPageName());
                    }
                }

                // Liste tabnames füllen
                if (!properties.containsKey("tabnames")) {
                    // Gets exactly one entry per visible backend, in backend order; invisible
                    // backends add none.
                    properties.put("tabnames", new ArrayList<String>());
                }
                list = properties.get("tabnames");
                list.add(tabpage.toString());
            }
        }

        // Global credentials are added only when valid and non-empty, and only if the hash is not
        // already listed from a username-auth backend.
        if (bOneForAll) {
            SapBackendCredentials credentials = persistenceService.getPersistentCredentials("com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
            if (credentials.isValid()) {
                username = credentials.getUsername();
                if (!android.text.TextUtils.isEmpty(username)) {
                    if (!properties.containsKey("username")) {
                        properties.put("username", new ArrayList<String>());
                    }
                    // Username hashen
                    String hashedUsername = hashUsername(username.toLowerCase().trim());
                    list = properties.get("username");
                    if (!list.contains(hashedUsername)) {
                        list.add(hashedUsername);
                    }
                }
            }
        }

        // A certificate identity uses the last alias in the chain, prefixed "C:" and unhashed,
        // unlike the "U:" hashed names; an empty or null chain adds nothing.
        if (bCertificate) {
            List<String> aliases = persistenceService.getClientAuthenticationCertificateChain();
            if (aliases != null && aliases.size() > 0) {
                if (!properties.containsKey("username")) {
                    properties.put("username", new ArrayList<String>());
                }
                username = "C:" + aliases.get(aliases.size() - 1);
                list = properties.get("username");
                if (!list.contains(username)) {
                    list.add(username);
                }
            }
        }

        // Each distinct SSO system is resolved again, and its valid, non-empty user name is hashed
        // the same way as in the username branch.
        for (int i = 0; i < ssoSystems.size(); i++) {
            SSOLoginConfiguration ssoConfig = persistenceService.getSSOConfigBySystemName(ssoSystems.get(i));
            if (ssoConfig != null) {
                SapBackendCredentials credentials = persistenceService.getPersistentCredentials(ssoConfig.getInternalId());
                if (credentials.isValid()) {
                    username = credentials.getUsername();
                    if (!android.text.TextUtils.isEmpty(username)) {
                        if (!properties.containsKey("username")) {
                            properties.put("username", new ArrayList<String>());
                        }
                        // Username hashen
                        String hashedUsername = hashUsername(username.toLowerCase().trim());
                        list = properties.get("username");
                        if (!list.contains(hashedUsername)) {
                            list.add(hashedUsername);
                        }
                    }
                }
            }
        }

        // Guarantees the username key; with no identifier found, it holds a single empty string
        // rather than an empty list.
        if (!properties.containsKey("username")) {
            properties.put("username", new ArrayList<String>());
            list = properties.get("username");
            list.add("");
        }

        return properties;
    }

    /**
     * Builds "U:" plus the lowercase hex SHA-256 of the name's bytes in the platform default
     * charset, 66 characters in all; if SHA-256 is unavailable, it logs and returns an empty
     * string, which callers still add.
     */
    private static String hashUsername(String username) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(username.getBytes());
            byte byteData[] = md.digest();

            //convert the byte to hex format
            StringBuilder sb = new StringBuilder();
            for (byte bytedata : byteData) {
                // Masking turns the signed byte into 0 to 255, so byte -1 becomes "ff"; the loop
                // below pads single digits, so 10 becomes "0a".
                String hexString = Integer.toHexString(bytedata & 0xFF);
                while (hexString.length() < 2) {
                    hexString = "0" + hexString;
                }
                sb.append(hexString);
            }

            return "U:" + sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.e(LOG_TAG, "error generating hash", e);
            return "";
        }
    }
}
