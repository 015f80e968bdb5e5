/*
 * Creates backend, SSO login configuration, color, style, theme and maintenance-window objects.
 * Every method except one just passes its arguments to a constructor.
 * createMaintenanceWindowInstance also parses its two date strings into milliseconds with one
 * formatter that all calls on the factory share.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.themes.SapColor;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.materials.themes.SapTheme;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Instantiates new objects.
 */
public class MaterialFactory {

    private static final String TAG = "MaterialFactory";

    /**
     * Pattern with minute precision and a numeric zone offset such as +0100. The US locale keeps
     * parsing independent of the device locale. SimpleDateFormat keeps internal state, and this
     * one instance is reused by every call.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US);

    public MaterialFactory() {
    }

    public DataServiceBackend createDataServiceBackendInstance(String AppPackageName, String ServiceRoot, String User, String Password, String Language) {
        return new DataServiceBackend(AppPackageName, ServiceRoot, User, Password, Language);
    }

    public SSOLoginConfiguration createSSOLoginConfigurationInstance(String serviceName) {
        return new SSOLoginConfiguration(serviceName);
    }

    public SapColor createSapColor() {
        return new SapColor();
    }

    public SapStyle createSapStyle() {
        return new SapStyle();
    }

    public SapTheme createSapTheme() {
        return new SapTheme();
    }

    public MaintenanceWindow createMaintenanceWindowInstance(String from, String to, String infoText) {
        MaintenanceWindow maintenanceWindow = new MaintenanceWindow();
        // Each bound is parsed in its own try block, so a bad from string is only logged and the
        // to string is still parsed. The failed field keeps whatever value MaintenanceWindow's
        // constructor gave it.
        try {
            maintenanceWindow.setFrom(sdf.parse(from).getTime());
        } catch (ParseException e) {
            Logger.e(TAG, "parse from date failed: " + from, e);
        }
        try {
            maintenanceWindow.setTo(sdf.parse(to).getTime());
        } catch (ParseException e) {
            Logger.e(TAG, "parse to date failed: " + to, e);
        }
        // The info text is set even when one or both dates failed to parse, so the window is
        // always returned.
        maintenanceWindow.setInfoText(infoText);
        return maintenanceWindow;
    }
}
