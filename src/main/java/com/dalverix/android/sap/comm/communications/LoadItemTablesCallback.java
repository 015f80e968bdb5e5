package com.dalverix.android.sap.comm.communications;

/**
 * Callback for when item table loading has finished.
 * 
 */
public interface LoadItemTablesCallback {
	/**
	 * Called when item table loading ends; it carries no result.
	 */
	public void finished();
}
