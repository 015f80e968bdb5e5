/*
 * Mutable holder for the outcome of a data service request: a result code, backend and offline
 * IDs, a structured service error or free-text message, and the returned pages and local line
 * profiles. It also records the page and inputs key the outcome relates to, plus hints on what to
 * load or reload next. Many fields match parameters of
 * DataServiceGetDataCallback.dataServiceDataReceived, and several echo DataServiceRequest,
 * including type, offline reload pages and the cache flush flag. Setters store references as given
 * and do no checks.
 */
package com.dalverix.android.sap.comm.communications;

import com.dalverix.android.sap.materials.dataservices.DataServiceError;
import com.dalverix.android.sap.materials.dataservices.DataServiceLineProfile;
import com.dalverix.android.sap.materials.dataservices.DataServicePages;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;

import java.util.Hashtable;
import java.util.List;

public class DataServiceResult {

	/**
	 * Values for resultCode; because an int field starts at 0, a result whose code was never set
	 * reads as RESULT_SUCCESS.
	 */
	public static final int RESULT_SUCCESS = 0;

	public static final int RESULT_FAILURE = 1;

	public static final int RESULT_FAILURE_IO = 2;

	public static final int RESULT_AUTHENTICATION_REQUIRED = 3;

	private int resultCode;

	private String backendId;

	private String offlineId;

	/**
	 * Set independently of resultCode, so this class does not keep the two in step.
	 */
	private DataServiceError dataServiceError;

	private DataServicePages dataServicePages;

	/**
	 * Hashtable rejects null keys and values, so every profile stored here must be non-null under
	 * a non-null key.
	 */
	private Hashtable<String, DataServiceLineProfile> localDataLineProfiles;

	private String pageName;

	private String pageId;

	private OutgoingInputs outgoingInputs;

	private int parentInputsKey;

	private String redirectHistoryBack;

	/**
	 * Boxed so it can stay null when never set, a third state beside true and false.
	 */
	private Boolean loadNonCachedChildPages;

	private List<String> loadPageList;

	/**
	 * Unlike the list in DataServiceRequest, this one has no default and starts null.
	 */
	private List<String> offlineReloadPages;

	private boolean offlineFlushCacheAfterSuccess;

	private int type;

	/**
	 * Plain message text, kept apart from the structured dataServiceError.
	 */
	private String errorMessage;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getBackendId() {
		return backendId;
	}

	public void setBackendId(String backendId) {
		this.backendId = backendId;
	}

	public DataServiceError getDataServiceError() {
		return dataServiceError;
	}

	public void setDataServiceError(DataServiceError dataServiceError) {
		this.dataServiceError = dataServiceError;
	}

	public DataServicePages getDataServicePages() {
		return dataServicePages;
	}

	public void setDataServicePages(DataServicePages dataServicePages) {
		this.dataServicePages = dataServicePages;
	}

	public Hashtable<String, DataServiceLineProfile> getLocalDataLineProfiles() {
		return localDataLineProfiles;
	}

	public void setLocalDataLineProfiles(
			Hashtable<String, DataServiceLineProfile> localDataLineProfiles) {
		this.localDataLineProfiles = localDataLineProfiles;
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

	public OutgoingInputs getOutgoingInputs() {
		return outgoingInputs;
	}

	public void setOutgoingInputs(OutgoingInputs outgoingInputs) {
		this.outgoingInputs = outgoingInputs;
	}

	public int getParentInputsKey() {
		return parentInputsKey;
	}

	public void setParentInputsKey(int parentInputsKey) {
		this.parentInputsKey = parentInputsKey;
	}

	public String getRedirectHistoryBack() {
		return redirectHistoryBack;
	}

	public void setRedirectHistoryBack(String redirectHistoryBack) {
		this.redirectHistoryBack = redirectHistoryBack;
	}

	public Boolean getLoadNonCachedChildPages() {
		return loadNonCachedChildPages;
	}

	public void setLoadNonCachedChildPages(Boolean loadNonCachedChildPages) {
		this.loadNonCachedChildPages = loadNonCachedChildPages;
	}

	public List<String> getLoadPageList() {
		return loadPageList;
	}

	public void setLoadPageList(List<String> loadPageList) {
		this.loadPageList = loadPageList;
	}

	public List<String> getOfflineReloadPages() {
		return offlineReloadPages;
	}

	public void setOfflineReloadPages(List<String> offlineReloadPages) {
		this.offlineReloadPages = offlineReloadPages;
	}

	public boolean isOfflineFlushCacheAfterSuccess() {
		return offlineFlushCacheAfterSuccess;
	}

	public void setOfflineFlushCacheAfterSuccess(boolean offlineFlushCacheAfterSuccess) {
		this.offlineFlushCacheAfterSuccess = offlineFlushCacheAfterSuccess;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getOfflineId() {
		return offlineId;
	}

	public void setOfflineId(String offlineId) {
		this.offlineId = offlineId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
