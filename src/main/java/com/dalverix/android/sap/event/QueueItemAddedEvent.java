/*
 * Wraps one offline queue item that was added. The reference is stored as given, with no null
 * check and no copy, so receivers see the same object the sender holds.
 */
package com.dalverix.android.sap.event;

import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;

public class QueueItemAddedEvent {
    private DataServiceOfflineQueueItem dataServiceOfflineQueueItem;

    public QueueItemAddedEvent(DataServiceOfflineQueueItem dataServiceOfflineQueueItem) {
        this.dataServiceOfflineQueueItem = dataServiceOfflineQueueItem;
    }

    public DataServiceOfflineQueueItem getDataServiceOfflineQueueItem() {
        return dataServiceOfflineQueueItem;
    }
}
