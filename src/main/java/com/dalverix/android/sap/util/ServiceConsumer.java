package com.dalverix.android.sap.util;

/**
 * Interface for consumers of the application's services.
 *
 */
public interface ServiceConsumer
{
    /**
     * Called when the services are available.
     */
    void servicesAvailable();
}
