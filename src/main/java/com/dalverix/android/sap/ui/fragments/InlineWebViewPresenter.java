/*
 * Holds the seven launch values of InlineWebViewFragment as plain fields with getters and setters
 * and no other logic. The fragment writes them in onSaveInstanceState and onCreate, and reads them
 * back in onCreate for any field it holds as null or false.
 */
package com.dalverix.android.sap.ui.fragments;

import com.dalverix.android.sap.ui.presenter.BasePresenter;

class InlineWebViewPresenter extends BasePresenter<EmptyPresenterView> {

	private String url;
	private String backendId;
	/**
	 * Defaults to false, which the fragment treats as unset and so reads from here.
	 */
	private boolean sendDeviceId;
	
	private String backendIdForAuth;
	private String ssoCookieNameForAuth;
	private String ssoCookieValueForAuth;
	
	/**
	 * Follows the same false-means-unset rule as sendDeviceId.
	 */
	private boolean startInFullscreen;
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBackendId() {
		return backendId;
	}

	public void setBackendId(String backendId) {
		this.backendId = backendId;
	}

	public boolean isSendDeviceId() {
		return sendDeviceId;
	}

	public void setSendDeviceId(boolean sendDeviceId) {
		this.sendDeviceId = sendDeviceId;
	}
	
	public String getBackendIdForAuth() {
		return backendIdForAuth;
	}

	public void setBackendIdForAuth(String backendIdForAuth) {
		this.backendIdForAuth = backendIdForAuth;
	}

	public String getSsoCookieNameForAuth() {
		return ssoCookieNameForAuth;
	}

	public void setSsoCookieNameForAuth(String ssoCookieNameForAuth) {
		this.ssoCookieNameForAuth = ssoCookieNameForAuth;
	}

	public String getSsoCookieValueForAuth() {
		return ssoCookieValueForAuth;
	}

	public void setSsoCookieValueForAuth(String ssoCookieValueForAuth) {
		this.ssoCookieValueForAuth = ssoCookieValueForAuth;
	}

	public boolean isStartInFullscreen() {
		return startInFullscreen;
	}

	public void setStartInFullscreen(boolean startInFullscreen) {
		this.startInFullscreen = startInFullscreen;
	}
}
