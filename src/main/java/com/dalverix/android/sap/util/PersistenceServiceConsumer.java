package com.dalverix.android.sap.util;

import com.dalverix.android.sap.services.PersistenceService;

/**
 * Interface for consumers of the persistence service.
 * 
 */
public interface PersistenceServiceConsumer
{
    /**
     * Called when the persistence service is available.
     *
     * @param persistenceService the persistence service to use
     */
    void persistenceServiceAvailable( PersistenceService persistenceService );
}
