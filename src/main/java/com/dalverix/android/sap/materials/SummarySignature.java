/*
 * Mutable bean with one getter and setter per field and no checks: it holds two ids, display data,
 * encoding settings and the drawn image bytes.
 */
package com.dalverix.android.sap.materials;

/**
 * One signature field of a summary input, with the image drawn for it.
 */
public class SummarySignature {

	private String internalId;
	private String externalId;
	private String description;
	private boolean visible;
	private String format;
	/**
	 * maxSize and jpegQuality are stored as given without range checks; both read 0 until set.
	 */
	private int maxSize;
	private int jpegQuality;
	/**
	 * The setter keeps the caller's array and the getter returns that same array, so a write
	 * through either reference changes the stored image.
	 */
	private byte[] signatureImage;

	public String getInternalId() {
		return internalId;
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public int getJpegQuality() {
		return jpegQuality;
	}

	public void setJpegQuality(int jpegQuality) {
		this.jpegQuality = jpegQuality;
	}

	public byte[] getSignatureImage() {
		return signatureImage;
	}

	public void setSignatureImage(byte[] signatureImage) {
		this.signatureImage = signatureImage;
	}
}
