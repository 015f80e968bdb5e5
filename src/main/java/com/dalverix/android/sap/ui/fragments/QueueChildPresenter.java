/*
 * Holds the queue adapter and queue type for QueueChildFragment, which writes them in onCreate and
 * onSaveInstanceState and reads them back after recreation.
 */
package com.dalverix.android.sap.ui.fragments;

import com.dalverix.android.sap.ui.adapters.DataServiceOfflineQueueAdapter;
import com.dalverix.android.sap.ui.presenter.BasePresenter;

public class QueueChildPresenter extends BasePresenter<EmptyPresenterView> {

	private DataServiceOfflineQueueAdapter queueAdapter;
	private int queueType;

	public DataServiceOfflineQueueAdapter getQueueAdapter() {
		return queueAdapter;
	}

	public void setQueueAdapter(DataServiceOfflineQueueAdapter queueAdapter) {
		this.queueAdapter = queueAdapter;
	}

	public int getQueueType() {
		return queueType;
	}

	public void setQueueType(int queueType) {
		this.queueType = queueType;
	}
}
