package com.dalverix.android.sap.materials.dataservices;

/**
 * One detail message of a backend error, listed as a line of a box.
 */
public class DataServiceErrorDetail implements ListBoxItem {

	private String type;
	private String message;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
