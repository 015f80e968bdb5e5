package com.dalverix.android.sap.security;

/**
 * Outcome of setting up the trust and key store for TLS connections.
 */
public class TrustStoreResult {

	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
