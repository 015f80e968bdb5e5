package com.dalverix.android.sap.materials.dataservices;

/**
 * The message the backend returned with a page. The type is "E" (error), "W" (warning) or "I" (info).
 */
public class DataServiceError {

	private String errorType;
	private String errorMessage;

	public String getErrorType() {
		return errorType;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
