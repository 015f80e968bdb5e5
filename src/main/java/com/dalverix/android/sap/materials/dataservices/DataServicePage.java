/*
 * Describes one page as a mutable record. It holds the page's identity (name, id, version), an
 * ordered list of boxes, image and file tables keyed by string, a link to a parent page, a
 * cache-loading policy, offline state codes with one icon string per state, workflow and inbox
 * fields, calendar and transaction settings, a notification and an error. The constructor stamps
 * the creation time, marks the page as non-offline with an initial offline state of new, and sets
 * the badge count to -1. Equality and hashing look only at pagename and pageid, so pages with the
 * same pair are interchangeable as keys in hash collections, whatever their boxes or state.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.android.sap.materials.OfflineStateIcons;
import com.dalverix.android.sap.materials.calendar.CalendarItem;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DataServicePage {

    /**
     * Allowed values for loadFromCache. setLoadFromCache does not check its argument against them,
     * and a new page holds null rather than any of these.
     */
    public static final String LOAD_FROM_CACHE_NEVER = "never";
    public static final String LOAD_FROM_CACHE_ALWAYS = "always";
    public static final String LOAD_FROM_CACHE_AUTO = "auto";
    public static final String LOAD_FROM_CACHE_OFFLINE = "offline";
    public static final String LOAD_FROM_CACHE_PREFER_SERVER = "preferserver";
    public static final String LOAD_FROM_CACHE_IGNORE = "ignore";


    /**
     * Codes for state and initialOfflineState, running from 0 to 5; setState and
     * setInitialOfflineState store any int without a range check.
     */
    public static final int STATE_NON_OFFLINE = 0;
    public static final int STATE_NEW = 1;
    public static final int STATE_READ = 2;
    public static final int STATE_CHANGED = 3;
    public static final int STATE_UPLOAD_PENDING = 4;
    public static final int STATE_TRANSACTION_SAVED = 5;

    // Icons for offline tabs
    private String offlineStateIconUnread;
    private String offlineStateIconRead;
    private String offlineStateIconEdited;
    private String offlineStateIconUploadPending;
    private String offlineStateIconTransactionSaved;

    /**
     * Boxes keep the order in which addDsBox was called, and getBoxAt reads them back by that
     * zero-based position.
     */
    private List<DataServiceBox> dsBoxes = new ArrayList();
    private String pagename;
    private String pageid;
    private String pageVersion;
    private long timestamp;
    private String loadFromCache;

    private String parentPageName;
    private String parentPageId;
    /**
     * Defaults to 0 until set; nothing here ties it to parentPageName or parentPageId.
     */
    private int parentPageKey;

    /**
     * Boxed Boolean fields start as null, which gives three values: unset, true and false.
     * Unboxing an unset one into a boolean throws NullPointerException, so callers must test for
     * null first.
     */
    private Boolean isIgnoreInputValuesForCaching;
    private Boolean isForceDisableAllInputs;
    private Boolean allowUIRefreshFromBackground;
    private OutgoingInputs userInputValues;

    /**
     * Holds the current offline code. initialOfflineState is a separate field, so changing one
     * never changes the other.
     */
    private int state;

    /**
     * The constructor starts this at -1, not 0, so a page that never had a badge set can be told
     * apart from one set to zero.
     */
    private int badgeCount;

    private boolean isWorkflowItem;
    private String workflowID;
    private String inboxSender;
    private String inboxSubject;

    private String barcodeFormats;

    private Boolean wizardMode;

    private String timezone;
    private boolean timezoneWarning;

    /**
     * Hashtable rejects null keys and values, so entries put into these tables must be non-null on
     * both sides.
     */
    private Hashtable<String, DataServiceImage> dsImages;
    private Hashtable<String, DataServiceFile> dsFileData;

    private String closeDataChangeTitle;
    private String closeDataChangeText;

    private int initialOfflineState; // 0=non, 1=new, 2=read, 3=changed, 4=upload pending, 5=transaction saved
    private boolean disableRefresh;
    private boolean transaction;
    private String transactionId;
    private boolean calendarPage;
    private int calendarPreferredCachePastDays;
    private int calendarPreferredCacheFutureDays;
    private List<CalendarItem> calendarItems;
    private Notification notification;


    private String sendOfflineStateReadPageName;

    private DataServiceError dataServiceError;

    private boolean closeDataChangeForced;

    private boolean pageReloadConfirmation;

    public DataServicePage() {
        super();
        // Creation time in milliseconds since the epoch; setTimestamp can overwrite it later.
        timestamp = System.currentTimeMillis();
        dsImages = new Hashtable();
        dsFileData = new Hashtable();
        // No cache policy is chosen by default: null, not LOAD_FROM_CACHE_AUTO or any other
        // constant.
        loadFromCache = null;
        state = STATE_NON_OFFLINE;
        // A new page reports STATE_NON_OFFLINE (0) as its current state but STATE_NEW (1) as its
        // initial offline state.
        initialOfflineState = STATE_NEW;
        badgeCount = -1;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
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

    /**
     * Valid indexes for getBoxAt run from 0 to this count minus one.
     */
    public int getBoxCount() {
        return dsBoxes.size();
    }

    public void addDsBox(DataServiceBox dsBox) {
        dsBoxes.add(dsBox);
    }

    /**
     * Throws IndexOutOfBoundsException when i is negative or not less than getBoxCount().
     */
    public DataServiceBox getBoxAt(int i) {
        return dsBoxes.get(i);
    }

    public String getPagename() {
        return pagename;
    }

    public void setPagename(String pagename) {
        this.pagename = pagename;
    }

    public String getPageid() {
        return pageid;
    }

    public void setPageid(final String pageid) {
        this.pageid = pageid;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long d) {
        this.timestamp = d;
    }

    /**
     * Returns the page's own table rather than a copy, so a caller that adds or removes entries
     * changes the page.
     */
    public Hashtable getImages() {
        return this.dsImages;
    }

    /**
     * Replaces the table outright. A null argument is stored too, after which getImages returns
     * null.
     */
    public void setImages(Hashtable dsImages) {
        this.dsImages = dsImages;

    }

    public Hashtable getFileData() {
        return this.dsFileData;
    }

    public void setFileData(Hashtable dsFileData) {
        this.dsFileData = dsFileData;
    }

    public boolean isWorkflowItem() {
        return isWorkflowItem;
    }

    public void setIsWorkflowItem(boolean isWorkflowItem) {
        this.isWorkflowItem = isWorkflowItem;
    }

    public String getWorkflowID() {
        return workflowID;
    }

    public void setWorkflowID(String workflowID) {
        this.workflowID = workflowID;
    }

    public String getInboxSender() {
        return inboxSender;
    }

    public void setInboxSender(String inboxSender) {
        this.inboxSender = inboxSender;
    }

    public String getInboxSubject() {
        return inboxSubject;
    }

    public void setInboxSubject(String inboxSubject) {
        this.inboxSubject = inboxSubject;
    }

    public String getBarcodeFormats() {
        return barcodeFormats;
    }

    public void setBarcodeFormats(String barcodeFormats) {
        this.barcodeFormats = barcodeFormats;
    }

    public OutgoingInputs getUserInputValues() {
        return userInputValues;
    }

    public void setUserInputValues(OutgoingInputs userInputValues) {
        this.userInputValues = userInputValues;
    }

    public String getLoadFromCache() {
        return loadFromCache;
    }

    public void setLoadFromCache(final String loadFromCache) {
        this.loadFromCache = loadFromCache;
    }

    /**
     * May return null when the setter was never called; see the note on the Boolean fields.
     */
    public Boolean isIgnoreInputValuesForCaching() {
        return isIgnoreInputValuesForCaching;
    }

    public void setIgnoreInputValuesForCaching(Boolean isIgnoreInputValuesForCaching) {
        this.isIgnoreInputValuesForCaching = isIgnoreInputValuesForCaching;
    }

    public Boolean isForceDisableAllInputs() {
        return isForceDisableAllInputs;
    }

    public void setForceDisableAllInputs(Boolean isForceDisableAllInputs) {
        this.isForceDisableAllInputs = isForceDisableAllInputs;
    }

    public Boolean isAllowUIRefreshFromBackground() {
        return allowUIRefreshFromBackground;
    }

    public void setAllowUIRefreshFromBackground(Boolean allowUIRefreshFromBackground) {
        this.allowUIRefreshFromBackground = allowUIRefreshFromBackground;
    }

    public Boolean isWizardMode() {
        return wizardMode;
    }

    public void setWizardMode(Boolean wizardMode) {
        this.wizardMode = wizardMode;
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

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public boolean isTimezoneWarning() {
        return timezoneWarning;
    }

    public void setTimezoneWarning(boolean timezoneWarning) {
        this.timezoneWarning = timezoneWarning;
    }

    public boolean isCalendarPage() {
        return calendarPage;
    }

    public void setCalendarPage(boolean calendarPage) {
        this.calendarPage = calendarPage;
    }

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

    public boolean isTransaction() {
        return transaction;
    }

    public void setTransaction(boolean transaction) {
        this.transaction = transaction;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public boolean isDisableRefresh() {
        return disableRefresh;
    }

    public void setDisableRefresh(boolean disableRefresh) {
        this.disableRefresh = disableRefresh;
    }

    public int getInitialOfflineState() {
        return initialOfflineState;
    }

    public void setInitialOfflineState(int initialOfflineState) {
        this.initialOfflineState = initialOfflineState;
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

    /**
     * Builds a new OfflineStateIcons on every call by copying the five icon strings. Changing the
     * page's icon fields afterwards does not update an object returned earlier.
     */
    public OfflineStateIcons getOfflineStateIcons() {
        OfflineStateIcons offlineStateIcons = new OfflineStateIcons();
        offlineStateIcons.setOfflineStateIconUploadPending(offlineStateIconUploadPending);
        offlineStateIcons.setOfflineStateIconEdited(offlineStateIconEdited);
        offlineStateIcons.setOfflineStateIconRead(offlineStateIconRead);
        offlineStateIcons.setOfflineStateIconUnread(offlineStateIconUnread);
        offlineStateIcons.setOfflineStateIconTransactionSaved(offlineStateIconTransactionSaved);
        return offlineStateIcons;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public DataServiceError getDataServiceError() {
        return dataServiceError;
    }

    public void setDataServiceError(DataServiceError dataServiceError) {
        this.dataServiceError = dataServiceError;
    }

    @Override
    public int hashCode() {
        // Mixes the two identity fields, with null counting as 0: result = 31 * (31 * 1 +
        // hash(pagename)) + hash(pageid). When both are null this gives 31 * 31 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((pagename == null) ? 0 : pagename.hashCode());
        result = prime * result + ((pageid == null) ? 0 : pageid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // DataServicePage.
        if (getClass() != obj.getClass())
            return false;
        DataServicePage other = (DataServicePage) obj;
        if (pagename == null) {
            if (other.pagename != null)
                return false;
        } else if (!pagename.equals(other.pagename))
            return false;
        if (pageid == null) {
            if (other.pageid != null)
                return false;
        } else if (!pageid.equals(other.pageid))
            return false;
        return true;
    }

    /**
     * Null until setCalendarItems is called; the constructor creates no list, even for calendar
     * pages.
     */
    public List<CalendarItem> getCalendarItems() {
        return calendarItems;
    }

    public void setCalendarItems(List<CalendarItem> calendarItems) {
        this.calendarItems = calendarItems;
    }

    /**
     * The reminder the page's Notification attribute asks for; null without one.
     */
    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public String getPageVersion() {
        return pageVersion;
    }

    public void setPageVersion(String pageVersion) {
        this.pageVersion = pageVersion;
    }

    public String getSendOfflineStateReadPageName() {
        return sendOfflineStateReadPageName;
    }

    /**
     * Stored as given; nothing in this class reads it or checks that it names an existing page.
     */
    public void setSendOfflineStateReadPageName(String sendOfflineStateReadPageName) {
        this.sendOfflineStateReadPageName = sendOfflineStateReadPageName;
    }

    public boolean isPageReloadConfirmation() {
        return pageReloadConfirmation;
    }

    public void setPageReloadConfirmation(boolean pageReloadConfirmation) {
        this.pageReloadConfirmation = pageReloadConfirmation;
    }

    public boolean isCloseDataChangeForced() {
        return closeDataChangeForced;
    }

    public void setCloseDataChangeForced(boolean closeDataChangeForced) {
        this.closeDataChangeForced = closeDataChangeForced;
    }
}
