package com.dalverix.android.sap.util;

/**
 * Interface for persistence related actions.
 * 
 */
public interface PersistenceServiceAction
{
    /**
     * Called when the persistence service is available.
     */
    void serviceAvailable();
}
