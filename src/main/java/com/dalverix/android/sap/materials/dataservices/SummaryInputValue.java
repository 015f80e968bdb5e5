package com.dalverix.android.sap.materials.dataservices;

/**
 * The value of a summary input: its type (e.g. "html", "jpeg", "png") and the data, Base64 for images.
 */
public class SummaryInputValue {

	private String type;
	private String data;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
