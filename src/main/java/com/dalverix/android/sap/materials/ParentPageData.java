/*
 * Mutable holder filled through setters with no checks; every field starts at its Java default
 * (null names, zero keys, false flag), so an unset key reads as 0.
 */
package com.dalverix.android.sap.materials;

/**
 * The page a child page was opened or queued from, with its cache keys.
 */
public class ParentPageData {

	private String pageName;
	private String pageId;
	/**
	 * Both keys are plain ints with no reserved value, so callers cannot tell a key that was never
	 * set from one set to 0.
	 */
	private int pageKey;
	private int inputKey;
	private boolean transactionUploadPending;

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public int getPageKey() {
		return pageKey;
	}

	public void setPageKey(int pageKey) {
		this.pageKey = pageKey;
	}

	public int getInputKey() {
		return inputKey;
	}

	public void setInputKey(int inputKey) {
		this.inputKey = inputKey;
	}

	public boolean isTransactionUploadPending() {
		return transactionUploadPending;
	}

	public void setTransactionUploadPending(boolean transactionUploadPending) {
		this.transactionUploadPending = transactionUploadPending;
	}
}
