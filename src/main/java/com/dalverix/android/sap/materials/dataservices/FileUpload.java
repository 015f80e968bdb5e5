package com.dalverix.android.sap.materials.dataservices;

import android.text.TextUtils;

/**
 * A file entered in a file input: name, extension without dot and Base64 content.
 */
public class FileUpload {

	private String fileName;
	private String fileExtension;
	private String fileData;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public String getFileData() {
		return fileData;
	}

	public void setFileData(String fileData) {
		this.fileData = fileData;
	}

	/**
	 * The file name with its extension, e.g. "report.pdf".
	 */
	public String getLabel() {
		String label = fileName != null ? fileName : "";
		return TextUtils.isEmpty(fileExtension) ? label : label + "." + fileExtension;
	}
}
