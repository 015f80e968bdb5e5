/*
 * Keeps the per-page state of a data-service display. This covers page identity (guid, backend,
 * name, id, title), the inputs sent with the first call and the current ones, and the last
 * received page with its error, cache flag and redirect history. It also keeps the pending picture
 * and file-picker callbacks and the theme and font size last used. The class has no logic beyond
 * plain accessors, except that two getters fall back to a new empty collection when nothing was
 * set. Every setter stores the caller's reference as is, so later changes to a passed collection
 * show here too.
 */
package com.dalverix.android.sap.ui.fragments;

import android.net.Uri;

import com.dalverix.android.sap.materials.FilePickerController;
import com.dalverix.android.sap.materials.PictureController;
import com.dalverix.android.sap.materials.dataservices.DataServiceError;
import com.dalverix.android.sap.materials.dataservices.DataServiceLastHit;
import com.dalverix.android.sap.materials.dataservices.DataServiceLine;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.ui.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

class DataServiceDisplayPresenter extends BasePresenter<EmptyPresenterView> {

    private String pageGuid;

    private String backendId;

    private String pageName;

    private String pageId;

    private String pageTitle;

    private boolean isF4Page;

    private OutgoingInputs pageInputs;

    /**
     * This getter returns null when nothing was set, unlike getUpdatedPageInputs and
     * getLine2LastHit. Callers must check for null.
     */
    private HashMap<String, String> unassignedInputValues;

    private List<TextInput> dynamicallyCreatedHiddenInputs;

    /**
     * Also returned as the stored reference or null. Adding to the returned list changes this
     * presenter's state directly.
     */
    private List<String> startedDownloads;

    private PictureController.PictureCallback currentPictureCallback;

    private Uri currentPictureUri;

    private FilePickerController.FilePickerCallback currentFilePickerCallback;

    private String currentlyLoadedTheme;

    /**
     * The font size is 0 until setCurrentFontSize is called, and there is no range check.
     */
    private int currentFontSize;

    private OutgoingInputs pageInitialCallInputs;

    private long pageTimestamp;

    private List<OutgoingInputs> updatedPageInputs;

    /**
     * Lookups rely on DataServiceLine's equals and hashCode. As a Hashtable it throws
     * NullPointerException on a null key or value.
     */
    private Hashtable<DataServiceLine, DataServiceLastHit> line2LastHit;

    private String transactionId;

    /**
     * A plain int with no range check. It starts at 0 until setPageState is called.
     */
    private int pageState;

    /**
     * These four fields match the first four parameters of DataServiceDisplay.dataResultReceived
     * (page, error, cache flag, redirect history), so a result of that shape can be held here.
     */
    private DataServicePage page;

    private DataServiceError error;

    private boolean fromCache;

    private String redirectHistoryBack;

    private boolean loadNonCachedChildPages;

    private boolean reloadRequired;

    public String getPageGuid() {
        return pageGuid;
    }

    public void setPageGuid(String pageGuid) {
        this.pageGuid = pageGuid;
    }

    public int getPageState() {
        return pageState;
    }

    public void setPageState(int pageState) {
        this.pageState = pageState;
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

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public long getPageTimestamp() {
        return pageTimestamp;
    }

    public void setPageTimestamp(long pageTimestamp) {
        this.pageTimestamp = pageTimestamp;
    }

    public boolean isF4Page() {
        return isF4Page;
    }

    public void setF4Page(boolean f4Page) {
        isF4Page = f4Page;
    }

    public OutgoingInputs getPageInitialCallInputs() {
        return pageInitialCallInputs;
    }

    public void setPageInitialCallInputs(OutgoingInputs pageInitialCallInputs) {
        this.pageInitialCallInputs = pageInitialCallInputs;
    }

    public OutgoingInputs getPageInputs() {
        return pageInputs;
    }

    public void setPageInputs(OutgoingInputs pageInputs) {
        this.pageInputs = pageInputs;
    }

    public HashMap<String, String> getUnassignedInputValues() {
        return this.unassignedInputValues;
    }

    public void setUnassignedInputValues(HashMap<String, String> unassignedInputValues) {
        this.unassignedInputValues = unassignedInputValues;
    }

    public List<TextInput> getDynamicallyCreatedHiddenInputs() {
        return dynamicallyCreatedHiddenInputs;
    }

    public void setDynamicallyCreatedHiddenInputs(List<TextInput> dynamicallyCreatedHiddenInputs) {
        this.dynamicallyCreatedHiddenInputs = dynamicallyCreatedHiddenInputs;
    }

    public List<OutgoingInputs> getUpdatedPageInputs() {
        // When unset, this returns a new empty list on every call and does not store it. Anything
        // added to that list is lost unless it is passed back through setUpdatedPageInputs.
        return updatedPageInputs == null ? new ArrayList<OutgoingInputs>() : updatedPageInputs;
    }

    /**
     * Whatever the parameter name says, the list is stored as updatedPageInputs and returned as is
     * by the getter.
     */
    public void setUpdatedPageInputs(List<OutgoingInputs> previousPageInputs) {
        this.updatedPageInputs = previousPageInputs;
    }

    public Hashtable<DataServiceLine, DataServiceLastHit> getLine2LastHit() {
        // Like getUpdatedPageInputs, an unset table yields a fresh, unstored Hashtable each call.
        // Entries put into it only persist after setLine2LastHit.
        return this.line2LastHit == null ? new Hashtable<DataServiceLine, DataServiceLastHit>() : this.line2LastHit;
    }

    public void setLine2LastHit(Hashtable<DataServiceLine, DataServiceLastHit> line2LastHit) {
        this.line2LastHit = line2LastHit;
    }

    public List<String> getStartedDownloads() {
        return this.startedDownloads;
    }

    public void setStartedDownloads(List<String> startedDownloads) {
        this.startedDownloads = startedDownloads;
    }

    /**
     * The callback is kept here only until something reads or replaces it. Setting a new one drops
     * the previous callback.
     */
    public PictureController.PictureCallback getCurrentPictureCallback() {
        return this.currentPictureCallback;
    }

    public void setCurrentPictureCallback(PictureController.PictureCallback currentPictureCallback) {
        this.currentPictureCallback = currentPictureCallback;
    }

    public Uri getCurrentPictureUri() {
        return this.currentPictureUri;
    }

    public void setCurrentPictureUri(Uri currentPictureUri) {
        this.currentPictureUri = currentPictureUri;
    }

    public FilePickerController.FilePickerCallback getCurrentFilePickerCallback() {
        return this.currentFilePickerCallback;
    }

    public void setCurrentFilePickerCallback(FilePickerController.FilePickerCallback currentFilePickerCallback) {
        this.currentFilePickerCallback = currentFilePickerCallback;
    }

    public String getCurrentlyLoadedTheme() {
        return this.currentlyLoadedTheme;
    }

    public void setCurrentlyLoadedTheme(String currentlyLoadedTheme) {
        this.currentlyLoadedTheme = currentlyLoadedTheme;
    }

    public int getCurrentFontSize() {
        return this.currentFontSize;
    }

    public void setCurrentFontSize(int currentFontSize) {
        this.currentFontSize = currentFontSize;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public DataServicePage getPage() {
        return page;
    }

    public void setPage(DataServicePage page) {
        this.page = page;
    }

    public DataServiceError getError() {
        return error;
    }

    public void setError(DataServiceError error) {
        this.error = error;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public String getRedirectHistoryBack() {
        return redirectHistoryBack;
    }

    public void setRedirectHistoryBack(String redirectHistoryBack) {
        this.redirectHistoryBack = redirectHistoryBack;
    }

    public boolean isLoadNonCachedChildPages() {
        return loadNonCachedChildPages;
    }

    public void setLoadNonCachedChildPages(boolean loadNonCachedChildPages) {
        this.loadNonCachedChildPages = loadNonCachedChildPages;
    }

    /**
     * False until set, like loadNonCachedChildPages and fromCache, because boolean fields default
     * to false.
     */
    public boolean isReloadRequired() {
        return reloadRequired;
    }

    public void setReloadRequired(boolean reloadRequired) {
        this.reloadRequired = reloadRequired;
    }
}
