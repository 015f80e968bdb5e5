/*
 * Carries one backend description for a config-service load; there is no setter, though the
 * package-private field stays writable from this package.
 */
package com.dalverix.android.sap.event;

public class LoadConfigServiceEvent {
    String backendDescription;

    public LoadConfigServiceEvent(String backendDescription) {
        this.backendDescription = backendDescription;
    }

    public String getBackendDescription() {
        return backendDescription;
    }
}
