/*
 * Bundles a list of backends with three maps of queue items for upload, download and transaction
 * queues. Each map is keyed by a string and holds a list of items. The class only stores
 * references: setters keep the map or list they are given, and getters return it, so callers share
 * any changes.
 */
package com.dalverix.android.sap.materials;

import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;

import java.util.HashMap;
import java.util.List;

public class QueueData
{
	private List<DataServiceBackend> backends;
	/**
	 * All three maps stay null until their setters are called.
	 */
	private HashMap<String, List<DataServiceOfflineQueueItem>> uploadOfflineQueueMap;
	private HashMap<String, List<DataServiceOfflineQueueItem>> downloadOfflineQueueMap;
	private HashMap<String, List<DataServiceOfflineQueueItem>> transactionQueueMap;

	public List<DataServiceBackend> getBackends()
	{
		return backends;
	}

	public void setBackends( List<DataServiceBackend> backends )
	{
		this.backends = backends;
	}

	public HashMap<String, List<DataServiceOfflineQueueItem>> getUploadOfflineQueueMap()
	{
		return uploadOfflineQueueMap;
	}

	public void setUploadOfflineQueueMap( HashMap<String, List<DataServiceOfflineQueueItem>> uploadOfflineQueueMap )
	{
		this.uploadOfflineQueueMap = uploadOfflineQueueMap;
	}

	public HashMap<String, List<DataServiceOfflineQueueItem>> getDownloadOfflineQueueMap()
	{
		return downloadOfflineQueueMap;
	}

	public void setDownloadOfflineQueueMap( HashMap<String, List<DataServiceOfflineQueueItem>> downloadOfflineQueueMap )
	{
		this.downloadOfflineQueueMap = downloadOfflineQueueMap;
	}

	public HashMap<String, List<DataServiceOfflineQueueItem>> getTransactionQueueMap()
	{
		return transactionQueueMap;
	}

	public void setTransactionQueueMap( HashMap<String, List<DataServiceOfflineQueueItem>> transactionQueueMap )
	{
		this.transactionQueueMap = transactionQueueMap;
	}
}
