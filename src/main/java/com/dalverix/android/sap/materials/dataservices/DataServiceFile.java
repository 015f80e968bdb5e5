/*
 * Mutable bean with a getter and setter per field; it keeps the Base64 text and the decoded bytes
 * in separate fields, and nothing here keeps the two in step.
 */
package com.dalverix.android.sap.materials.dataservices;

/**
 * A file of a data service page. The content arrives in Base64 parts and is kept decoded in data once
 * complete.
 */
public class DataServiceFile {

	private String key;
	private String filename;
	private String filetype;
	/**
	 * A long, so sizes above Integer.MAX_VALUE bytes fit; it is stored as given and never compared
	 * with the data length.
	 */
	private long filesize;
	private boolean saveOnFileSystem;
	private boolean autoLoad;
	private String base64String;
	/**
	 * Null until setData is called; the array is stored and returned by reference, not copied.
	 */
	private byte[] data;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public boolean isSaveOnFileSystem() {
		return saveOnFileSystem;
	}

	public void setSaveOnFileSystem(boolean saveOnFileSystem) {
		this.saveOnFileSystem = saveOnFileSystem;
	}

	public boolean isAutoLoad() {
		return autoLoad;
	}

	public void setAutoLoad(boolean autoLoad) {
		this.autoLoad = autoLoad;
	}

	public String getBase64String() {
		return base64String;
	}

	public void setBase64String(String base64String) {
		this.base64String = base64String;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
