package com.dalverix.android.sap.security;

/**
 * Callback which is notified when work with the TrustStore has finished.
 */
public interface TrustStoreCallback {

	/**
	 * Takes no arguments, so no result or error reaches the callee.
	 */
	void done();

}
