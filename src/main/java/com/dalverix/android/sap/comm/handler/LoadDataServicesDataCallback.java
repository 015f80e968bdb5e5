/*
 * Forwards data-service results to abstract callbacks, which run directly on the caller's thread
 * rather than through a message queue. A canceled flag, set through setCanceled, suppresses the
 * received, failed and auth-needed callbacks. The connection-requested callback is forwarded
 * regardless of that flag. Cancellation can be undone by setting the flag back to false.
 */
package com.dalverix.android.sap.comm.handler;

import com.dalverix.android.sap.materials.dataservices.DataServiceError;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;

import java.util.List;

public abstract class LoadDataServicesDataCallback extends LoadDataServicesCallback {
    /**
     * Defaults to false, so callbacks are delivered until this is set.
     */
    private boolean canceled;

    public void sendDataServicesConnectionRequested() {
        // Not gated by canceled, unlike the other send methods.
        loadDataServicesConnectionRequested();
    }

    public void sendDataServicesDataReceived(DataServicePage dataServicePage, DataServiceError dataServiceError,
                                             boolean success, boolean offlineMode, List<String> errors, String backendId, boolean isOfflineData) {
        // When canceled, the result is dropped silently and nothing is queued for later delivery.
        if (!canceled) {
            loadDataServicesDataReceived(dataServicePage, dataServiceError, success, offlineMode, errors, backendId,
                    isOfflineData);
        }
    }

    public void sendDataServicesDataFailed() {
        if (!canceled) {
            loadDataServicesDataFailed();
        }
    }

    public void sendDataServicesDataAuthNeeded() {
        if (!canceled) {
            loadDataServicesDataAuthNeeded();
        }
    }

    protected abstract void loadDataServicesConnectionRequested();

    protected abstract void loadDataServicesDataReceived(DataServicePage dataServicePage,
                                                         DataServiceError dataServiceError, boolean success, boolean offlineMode, List<String> errors,
                                                         String backendId, boolean isOfflineData);

    protected abstract void loadDataServicesDataFailed();

    protected abstract void loadDataServicesDataAuthNeeded();

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
