package com.dalverix.android.sap.security;

/**
 * Outcome of importing a client certificate from the key chain: the alias on success, else the error.
 */
public class ImportCertificateResult {

	private boolean success;
	private String alias;
	private String errorMessage;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
