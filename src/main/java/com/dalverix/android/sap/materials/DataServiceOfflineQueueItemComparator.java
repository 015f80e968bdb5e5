/*
 * Orders queue items so that user upload items come before every other kind. Among user uploads, a
 * higher backend order sorts first; with equal order and sortTransactions set, non-transaction
 * pages come before transaction pages. Other items sort by ascending backend order. Remaining ties
 * are broken by offline id, and a null on either side compares as equal.
 */
package com.dalverix.android.sap.materials;

import java.util.Comparator;

public class DataServiceOfflineQueueItemComparator implements Comparator<DataServiceOfflineQueueItem>
{
	private final boolean sortTransactions;

	public DataServiceOfflineQueueItemComparator()
	{
		this( false );
	}

	public DataServiceOfflineQueueItemComparator( boolean sortTransactions )
	{
		this.sortTransactions = sortTransactions;
	}

	@Override
	public int compare( DataServiceOfflineQueueItem entry1, DataServiceOfflineQueueItem entry2 )
	{
		int result = 0;
		if( entry1 != null && entry2 != null ) {
			int comp = -1;
			if( entry1.getType() == DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_USER ) {
				if( entry2.getType() != DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_USER ) {
					return -1;
				} else if( entry1.getBackendOrder() != entry2.getBackendOrder() ) {
					comp = (entry1.getBackendOrder() < entry2.getBackendOrder()) ? 1 : -1;
					return comp;
				} else { // both user posts have the same backend order
					if( sortTransactions && entry1.isTransactionPage() != entry2.isTransactionPage() ) {
						return (entry1.isTransactionPage() ? 1 : -1);
					}
				}
			} else if( entry2.getType() == DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_USER ) {
				return 1;
			} else if( entry1.getBackendOrder() != entry2.getBackendOrder() ) {
				comp = (entry1.getBackendOrder() >= entry2.getBackendOrder()) ? 1 : -1;
				return comp;
			}
			// Reached only when the earlier rules tie; a null offline id here throws.
			result = entry1.getOfflineId().compareTo( entry2.getOfflineId() );
		}
		return result;
	}
}
