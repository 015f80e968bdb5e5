/*
 * Carries a single backend description that is set once in the constructor and read only through
 * its getter.
 */
package com.dalverix.android.sap.event;

public class LoadTablesEvent {
    private String backendDescription;

    public LoadTablesEvent(String backendDescription) {
        this.backendDescription = backendDescription;
    }

    public String getBackendDescription() {
        return backendDescription;
    }
}
