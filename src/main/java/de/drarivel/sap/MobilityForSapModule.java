/*
 * Defines a closed set of module markers for the Business Configurator: the private constructor
 * means only the instances declared here can exist, so they can be compared by identity. Some
 * instances have a matching display string and some do not.
 */
package de.drarivel.sap;

/**
 * Module description for Business Configurator.
 */
public final class MobilityForSapModule {

    public static final String DATA_SERVICES_STRING = "single backend";
    public static final MobilityForSapModule DATA_SERVICES = new MobilityForSapModule();
    public static final String ERP_STRING = "ERP";
    public static final MobilityForSapModule ERP = new MobilityForSapModule();
    public static final String INVENTORY_STRING = "inventory";
    public static final MobilityForSapModule INVENTORY = new MobilityForSapModule();
    /**
     * QUICKSTART_STRING has no matching instance, and LEADS and OPPORTUNITIES have no matching
     * string.
     */
    public static final String QUICKSTART_STRING = "quickstart";
    public static final String MULTI_DATA_SERVICES_STRING = "multi backend";
    public static final MobilityForSapModule MULTI_DATA_SERVICES = new MobilityForSapModule();
    public static final MobilityForSapModule LEADS = new MobilityForSapModule();
    public static final MobilityForSapModule OPPORTUNITIES = new MobilityForSapModule();
    public static final String WORKFLOW_STRING = "workflow";
    public static final MobilityForSapModule WORKFLOW = new MobilityForSapModule();

    /**
     * Constructor
     */
    private MobilityForSapModule() {
    }
}
