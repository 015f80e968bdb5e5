/*
 * This is the removal counterpart of the added-item event. It holds one offline queue item in a
 * final field with no null check, so receivers get the sender's object itself, not a copy.
 */
package com.dalverix.android.sap.event;

import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;

public class QueueItemRemovedEvent {
    private final DataServiceOfflineQueueItem dataServiceOfflineQueueItem;

    public QueueItemRemovedEvent(DataServiceOfflineQueueItem dataServiceOfflineQueueItem) {
        this.dataServiceOfflineQueueItem = dataServiceOfflineQueueItem;
    }

    public DataServiceOfflineQueueItem getDataServiceOfflineQueueItem() {
        return dataServiceOfflineQueueItem;
    }
}
