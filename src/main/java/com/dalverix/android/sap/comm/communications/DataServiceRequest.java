/*
 * Mutable holder for one data service request: backend and page, outgoing inputs, message and
 * transaction IDs, tablet flag, parent page and inputs keys, and backend auth. It also holds
 * offline data such as a save timestamp, description, cache flush flag and pages to reload.
 * Setters do no checks, every reference field starts null except offlineReloadPages, and numbers
 * and flags start at zero or false.
 */
package com.dalverix.android.sap.comm.communications;

import com.dalverix.android.sap.materials.dataservices.SapBackendAuth;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;

import java.util.ArrayList;
import java.util.List;

public class DataServiceRequest {

	/**
	 * Backend identifier; DataServiceResult has its own backendId field for the reply.
	 */
	private String backendId;
	
	private String pageName;
	
	private String pageId;

	private OutgoingInputs inputs;

	private String messageID;

	private boolean isTablet;

	private String parentPageName;

	private String parentPageId;

	/**
	 * DataServiceResult carries parentInputsKey back but has no parentPageKey field.
	 */
	private int parentPageKey;

	private int parentInputsKey;

	private SapBackendAuth auth;

    private String offlineId;

    /**
     * Stays 0 until setOfflineSaveTimestamp is called; the unit is whatever the caller stores.
     */
    private long offlineSaveTimestamp;

    private String offlineDescription;

    private boolean offlineFlushCacheAfterSuccess;

    /**
     * Starts as an empty list, so the getter returns non-null until a caller sets another list.
     * The setter keeps the caller's list itself, so later changes to it show here.
     */
    private List<String> offlineReloadPages = new ArrayList<String>();

    private String transactionId;

	/**
	 * Plain int kind code with no constants defined here; DataServiceResult has a matching type
	 * field.
	 */
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getBackendId() {
		return backendId;
	}

	public void setBackendId(String backendId) {
		this.backendId = backendId;
	}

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

	public OutgoingInputs getInputs() {
		return inputs;
	}

	public void setInputs(OutgoingInputs inputs) {
		this.inputs = inputs;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public boolean isTablet() {
		return isTablet;
	}

	public void setTablet(boolean isTablet) {
		this.isTablet = isTablet;
	}

	public String getParentPageName() {
		return parentPageName;
	}

	public void setParentPageName(String parentPageName) {
		this.parentPageName = parentPageName;
	}

	public String getParentPageId() {
		return parentPageId;
	}

	public void setParentPageId(String parentPageId) {
		this.parentPageId = parentPageId;
	}

	public int getParentPageKey() {
		return parentPageKey;
	}

	public void setParentPageKey(int parentPageKey) {
		this.parentPageKey = parentPageKey;
	}

	public int getParentInputsKey() {
		return parentInputsKey;
	}

	public void setParentInputsKey(int parentInputsKey) {
		this.parentInputsKey = parentInputsKey;
	}

	public SapBackendAuth getAuth() {
		return auth;
	}

	public void setAuth(SapBackendAuth auth) {
		this.auth = auth;
	}

	public String getOfflineId() {
		return offlineId;
	}

	public void setOfflineId(String offlineId) {
		this.offlineId = offlineId;
	}

	public long getOfflineSaveTimestamp() {
		return offlineSaveTimestamp;
	}

	public void setOfflineSaveTimestamp(long offlineSaveTimestamp) {
		this.offlineSaveTimestamp = offlineSaveTimestamp;
	}

	public String getOfflineDescription() {
		return offlineDescription;
	}

	public void setOfflineDescription(String offlineDescription) {
		this.offlineDescription = offlineDescription;
	}

	public boolean isOfflineFlushCacheAfterSuccess() {
		return offlineFlushCacheAfterSuccess;
	}

	public void setOfflineFlushCacheAfterSuccess(boolean offlineFlushCacheAfterSuccess) {
		this.offlineFlushCacheAfterSuccess = offlineFlushCacheAfterSuccess;
	}

	public List<String> getOfflineReloadPages() {
		return offlineReloadPages;
	}

	public void setOfflineReloadPages(List<String> offlineReloadPages) {
		this.offlineReloadPages = offlineReloadPages;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
