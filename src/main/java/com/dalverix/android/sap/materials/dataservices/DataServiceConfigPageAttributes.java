/*
 * Mutable bean of per-page settings from the config service with a getter and setter per field and
 * no validation. Settings that need a third, unset state use Boolean wrappers; the rest are
 * primitives or strings. Primitive fields cannot show whether they were set: a boolean reads false
 * and an int reads 0 until its setter runs, so these cannot be told apart from values explicitly
 * sent as false or 0.
 */
package com.dalverix.android.sap.materials.dataservices;

/**
 * Page attributes from the config service, applied to a page unless the page sets them itself. The
 * Boolean attributes are null while unset.
 */
public class DataServiceConfigPageAttributes {

	/**
	 * A String, not a Boolean, and not interpreted here; it reads null until set.
	 */
	private String loadFromCache;
	/**
	 * These five Boolean attributes are the nullable ones; their is* getters return the wrapper
	 * unchanged.
	 */
	private Boolean allowUIRefreshFromBackground;
	private Boolean wizardMode;
	private Boolean forceDisableAllInputs;
	private Boolean loadNonCachedChildPages;
	private Boolean ignoreInputValuesForCaching;
	private String closeDataChangeTitle;
	private String closeDataChangeText;
	/**
	 * From here on the flags are primitive and default to false.
	 */
	private boolean calendarPage;
	/**
	 * Day counts are stored as given: no check keeps them non-negative or bounded, and both read 0
	 * until set.
	 */
	private int calendarPreferredCachePastDays;
	private int calendarPreferredCacheFutureDays;
	private String calendarCreatePageName;
	private boolean calendarAllowCreateLocal;
	private boolean transaction;
	private boolean disablePageRefresh;
	private boolean pageReloadConfirmation;
	/**
	 * The offline state icons are plain strings, null until set; nothing here checks that they
	 * name an existing image.
	 */
	private String offlineStateIconUnread;
	private String offlineStateIconRead;
	private String offlineStateIconEdited;
	private String offlineStateIconUploadPending;
	private String offlineStateIconTransactionSaved;
	private String sendOfflineStateReadPageName;

	public String getLoadFromCache() {
		return loadFromCache;
	}

	public void setLoadFromCache(String loadFromCache) {
		this.loadFromCache = loadFromCache;
	}

	/**
	 * Returns the Boolean itself; assigning it to a boolean while unset unboxes null and throws
	 * NullPointerException, so compare against Boolean.TRUE or check for null first.
	 */
	public Boolean isAllowUIRefreshFromBackground() {
		return allowUIRefreshFromBackground;
	}

	/**
	 * Passing null returns the attribute to its unset state.
	 */
	public void setAllowUIRefreshFromBackground(Boolean allowUIRefreshFromBackground) {
		this.allowUIRefreshFromBackground = allowUIRefreshFromBackground;
	}

	/**
	 * Same null rule as the other Boolean getters: null means the attribute was never set.
	 */
	public Boolean isWizardMode() {
		return wizardMode;
	}

	public void setWizardMode(Boolean wizardMode) {
		this.wizardMode = wizardMode;
	}

	public Boolean isForceDisableAllInputs() {
		return forceDisableAllInputs;
	}

	public void setForceDisableAllInputs(Boolean forceDisableAllInputs) {
		this.forceDisableAllInputs = forceDisableAllInputs;
	}

	public Boolean isLoadNonCachedChildPages() {
		return loadNonCachedChildPages;
	}

	public void setLoadNonCachedChildPages(Boolean loadNonCachedChildPages) {
		this.loadNonCachedChildPages = loadNonCachedChildPages;
	}

	public Boolean isIgnoreInputValuesForCaching() {
		return ignoreInputValuesForCaching;
	}

	public void setIgnoreInputValuesForCaching(Boolean ignoreInputValuesForCaching) {
		this.ignoreInputValuesForCaching = ignoreInputValuesForCaching;
	}

	public String getCloseDataChangeTitle() {
		return closeDataChangeTitle;
	}

	public void setCloseDataChangeTitle(String closeDataChangeTitle) {
		this.closeDataChangeTitle = closeDataChangeTitle;
	}

	public String getCloseDataChangeText() {
		return closeDataChangeText;
	}

	public void setCloseDataChangeText(String closeDataChangeText) {
		this.closeDataChangeText = closeDataChangeText;
	}

	/**
	 * Primitive getter: never null, false when never set.
	 */
	public boolean isCalendarPage() {
		return calendarPage;
	}

	public void setCalendarPage(boolean calendarPage) {
		this.calendarPage = calendarPage;
	}

	/**
	 * Returns 0 when never set, which looks the same as an explicit zero-day window.
	 */
	public int getCalendarPreferredCachePastDays() {
		return calendarPreferredCachePastDays;
	}

	public void setCalendarPreferredCachePastDays(int calendarPreferredCachePastDays) {
		this.calendarPreferredCachePastDays = calendarPreferredCachePastDays;
	}

	public int getCalendarPreferredCacheFutureDays() {
		return calendarPreferredCacheFutureDays;
	}

	public void setCalendarPreferredCacheFutureDays(int calendarPreferredCacheFutureDays) {
		this.calendarPreferredCacheFutureDays = calendarPreferredCacheFutureDays;
	}

	/**
	 * Null until set; the name is not checked against any known page.
	 */
	public String getCalendarCreatePageName() {
		return calendarCreatePageName;
	}

	public void setCalendarCreatePageName(String calendarCreatePageName) {
		this.calendarCreatePageName = calendarCreatePageName;
	}

	public boolean isCalendarAllowCreateLocal() {
		return calendarAllowCreateLocal;
	}

	public void setCalendarAllowCreateLocal(boolean calendarAllowCreateLocal) {
		this.calendarAllowCreateLocal = calendarAllowCreateLocal;
	}

	/**
	 * False when never set; no wrapper here separates unset from false.
	 */
	public boolean isTransaction() {
		return transaction;
	}

	public void setTransaction(boolean transaction) {
		this.transaction = transaction;
	}

	public boolean isDisablePageRefresh() {
		return disablePageRefresh;
	}

	public void setDisablePageRefresh(boolean disablePageRefresh) {
		this.disablePageRefresh = disablePageRefresh;
	}

	/**
	 * Defaults to false; changed only through setPageReloadConfirmation.
	 */
	public boolean isPageReloadConfirmation() {
		return pageReloadConfirmation;
	}

	public void setPageReloadConfirmation(boolean pageReloadConfirmation) {
		this.pageReloadConfirmation = pageReloadConfirmation;
	}

	public String getOfflineStateIconUnread() {
		return offlineStateIconUnread;
	}

	public void setOfflineStateIconUnread(String offlineStateIconUnread) {
		this.offlineStateIconUnread = offlineStateIconUnread;
	}

	public String getOfflineStateIconRead() {
		return offlineStateIconRead;
	}

	public void setOfflineStateIconRead(String offlineStateIconRead) {
		this.offlineStateIconRead = offlineStateIconRead;
	}

	public String getOfflineStateIconEdited() {
		return offlineStateIconEdited;
	}

	public void setOfflineStateIconEdited(String offlineStateIconEdited) {
		this.offlineStateIconEdited = offlineStateIconEdited;
	}

	public String getOfflineStateIconUploadPending() {
		return offlineStateIconUploadPending;
	}

	public void setOfflineStateIconUploadPending(String offlineStateIconUploadPending) {
		this.offlineStateIconUploadPending = offlineStateIconUploadPending;
	}

	public String getOfflineStateIconTransactionSaved() {
		return offlineStateIconTransactionSaved;
	}

	public void setOfflineStateIconTransactionSaved(String offlineStateIconTransactionSaved) {
		this.offlineStateIconTransactionSaved = offlineStateIconTransactionSaved;
	}

	public String getSendOfflineStateReadPageName() {
		return sendOfflineStateReadPageName;
	}

	public void setSendOfflineStateReadPageName(String sendOfflineStateReadPageName) {
		this.sendOfflineStateReadPageName = sendOfflineStateReadPageName;
	}
}
