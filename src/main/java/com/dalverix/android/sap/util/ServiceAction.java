package com.dalverix.android.sap.util;

/**
 * Interface for service related actions.
 * 
 */
public interface ServiceAction
{
    /**
     * Called when the service is available.
     */
    void serviceAvailable();
}
