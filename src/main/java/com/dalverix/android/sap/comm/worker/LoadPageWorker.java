/*
 * Runs one queued offline data-service request as WorkManager work and turns its outcome into a
 * worker result. doWork rebuilds the queue item from the worker's input data, checks that the
 * persistence service, backend and backend queue are usable, loads the stored request by its
 * offline id and sends it through BackgroundDataService. On success it writes the returned pages
 * into the cache through putPagesIntoCache, collects image URLs, and queues child, button child,
 * calendar detail, load and reload pages as new background queue items. It then deletes the
 * finished item and advances the transaction the item belongs to, if any. QueueItemRemovedEvent
 * and PageCachedEvent are posted on the default EventBus only when a subscriber is registered, and
 * an I/O failure of the service call yields retry while other failures yield failure.
 */
package com.dalverix.android.sap.comm.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.comm.communications.BackgroundDataService;
import com.dalverix.android.sap.comm.communications.DataServiceRequest;
import com.dalverix.android.sap.comm.communications.DataServiceResult;
import com.dalverix.android.sap.event.PageCachedEvent;
import com.dalverix.android.sap.event.QueueItemRemovedEvent;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.materials.calendar.CalendarItem;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServiceBox;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfig;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.android.sap.materials.dataservices.DataServiceFile;
import com.dalverix.android.sap.materials.dataservices.DataServiceImage;
import com.dalverix.android.sap.materials.dataservices.DataServiceLine;
import com.dalverix.android.sap.materials.dataservices.DataServiceLineProfile;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.dataservices.DataServicePages;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInput;
import com.dalverix.android.sap.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.SortedInputBox;
import com.dalverix.android.sap.materials.dataservices.inputs.SortedInputs;
import com.dalverix.android.sap.util.BackgroundUtils;
import com.dalverix.android.sap.util.CacheUtils;
import com.dalverix.android.sap.util.DataServiceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * WorkManager runs doWork synchronously on a background thread. The worker keeps no instance state
 * beyond its input data; it reaches the rest of the app only through the SAPApplication
 * persistence service, BackgroundUtils and the EventBus.
 */
public class LoadPageWorker extends Worker {
    /**
     * Input data keys. doWork reads each value stored under these keys into the matching field of
     * a fresh queue item, so code that enqueues this worker must store its values under these same
     * names.
     */
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_PAGE_NAME = "KEY_PAGE_NAME";
    public static final String KEY_BACKEND_ID = "KEY_BACKEND_ID";
    public static final String KEY_PAGE_ID = "KEY_PAGE_ID";
    public static final String KEY_OFFLINE_ID = "KEY_OFFLINE_ID";
    public static final String KEY_TRANSACTION_PAGE = "KEY_TRANSACTION_PAGE";
    public static final String KEY_RETRY_COUNT = "KEY_RETRY_COUNT";
    public static final String KEY_USER_ITEM_TITLE = "KEY_USER_ITEM_TITLE";
    public static final String KEY_BACKEND_ORDER = "KEY_BACKEND_ORDER";
    public static final String KEY_TRANSACTION_ID = "KEY_TRANSACTION_ID";
    public static final String KEY_ERROR_MESSAGE = "KEY_ERROR_MESSAGE";
    /**
     * When the value under this key is true, doWork only removes the queued item and never calls
     * the service.
     */
    public static final String KEY_SUCCESSFULLY_EXECUTED = "KEY_SUCCESSFULLY_EXECUTED";
    public static final String KEY_DESCRIPTION = "KEY_DESCRIPTION";

    /**
     * Tag for every Logger call in this class.
     */
    private static final String LOG_TAG = LoadPageWorker.class.getSimpleName();

    /**
     * Separator inside a page id between the base id and a version. putPagesIntoCache splits on
     * its first occurrence, so "ORDER#VERSION#3" gives base "ORDER" and version "3".
     */
    private static final String PAGEID_VERSION_INDICATOR = "#VERSION#";

    /**
     * WorkManager creates the worker with these arguments; the constructor only hands them to
     * Worker.
     */
    public LoadPageWorker(final Context context, final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Every path through the nested checks assigns the final result exactly once. Guard failures
     * return failure, a successful call or an already executed item returns success, and only an
     * I/O failure of the service call returns retry.
     */
    @Override
    public Result doWork() {

        // load params for this workerRequest
        final DataServiceOfflineQueueItem queueItem = new DataServiceOfflineQueueItem();
        // The backend id is the internal id that is looked up further down; an empty value ends
        // the work with failure.
        queueItem.setBackendId(getInputData().getString(KEY_BACKEND_ID));
        // The offline id is the key under which the stored request, the error message, the
        // finished flag and the queue row are read, updated and deleted.
        queueItem.setOfflineId(getInputData().getString(KEY_OFFLINE_ID));
        queueItem.setPageName(getInputData().getString(KEY_PAGE_NAME));
        queueItem.setPageId(getInputData().getString(KEY_PAGE_ID));
        // The offline id doubles as a timestamp when it is numeric, as it is for items queued by
        // this worker, whose ids come from Long.toString(System.currentTimeMillis()); any other id
        // leaves the timestamp unset.
        try {
            queueItem.setTimestamp(Long.parseLong(getInputData().getString(KEY_OFFLINE_ID)));
        } catch (NullPointerException | NumberFormatException e) {
            // offline id is not a timestamp, leave timestamp unset
        }
        // Type and backend order fall back to 0 when the input data lacks them; the type only
        // feeds the log text through getTypeText.
        queueItem.setType(getInputData().getInt(KEY_TYPE, 0));
        queueItem.setBackendOrder(getInputData().getInt(KEY_BACKEND_ORDER, 0));
        queueItem.setUserItemTitle(getInputData().getString(KEY_USER_ITEM_TITLE));
        queueItem.setTransactionId(getInputData().getString(KEY_TRANSACTION_ID));
        // This flag tells the transaction main page apart from its child pages when the
        // transaction is advanced after a successful call.
        queueItem.setTransactionPage(getInputData().getBoolean(KEY_TRANSACTION_PAGE, false));
        queueItem.setErrorMessage(getInputData().getString(KEY_ERROR_MESSAGE));
        // An item can still be queued after a run that already succeeded; this flag lets such a
        // run skip the service call.
        queueItem.setSuccessfullyExecuted(getInputData().getBoolean(KEY_SUCCESSFULLY_EXECUTED, false));

        // Declared final without an initializer, so the compiler checks that each branch below
        // sets it once.
        final ListenableWorker.Result result;

        // A worker stopped before it starts returns failure without reading or changing the queue.
        if (!isStopped()) {
            // The persistence service can be null; then nothing can be loaded and the work fails
            // after logging.
            if (SAPApplication.getInstance().getPersistenceService() != null) {
                if (!TextUtils.isEmpty(queueItem.getBackendId())) {
                    // A null backend means the id no longer matches a stored backend, which leads
                    // to the cleanup branch at the end of doWork.
                    final DataServiceBackend backend = SAPApplication.getInstance().getPersistenceService().getDataServiceBackendByInternalId(queueItem.getBackendId());
                    if (backend != null) {

                        // While the backend's offline queue is stopped the item is left in
                        // persistence unchanged and the worker reports failure.
                        if (!backend.isOfflineQueueStopped()) {

                            // Held in a local because the same id is used for deleting, clearing
                            // the error, loading and finishing the item.
                            final String offlineId = queueItem.getOfflineId();
                            // An item already marked executed is only deleted and announced, so
                            // its request is not sent a second time.
                            if (queueItem.isSuccessfullyExecuted()) {

                                // clean up queueItems that were already executed successfully but are still queued
                                Logger.d(LOG_TAG, "found previously executed item in queue, removing item");
                                // The row is deleted before the event is posted, so subscribers
                                // see the queue without this item.
                                SAPApplication.getInstance().getPersistenceService().deleteDataServiceOfflineQueueCommunication(offlineId);

                                // send broadcast that queueItem has been removed
                                if (EventBus.getDefault().hasSubscriberForEvent(QueueItemRemovedEvent.class))
                                    EventBus.getDefault().post(new QueueItemRemovedEvent(queueItem));

                                // Success here ends the work without contacting the backend.
                                result = ListenableWorker.Result.success();
                            } else {

                                // Checked again because earlier persistence calls may have taken
                                // time during which the work was stopped.
                                if (!isStopped()) {

                                    // delete errorMessage, as queueItem is executed again anyway
                                    if (!TextUtils.isEmpty(queueItem.getErrorMessage()))
                                        SAPApplication.getInstance().getPersistenceService().setDataServiceOfflineQueueItemErrorMessage(offlineId, "");

                                    // load request
                                    final DataServiceRequest request = SAPApplication.getInstance().getPersistenceService().loadOfflineDataServiceRequest(offlineId);

                                    // A third stop check, between loading the request and sending
                                    // it; stopping here yields failure without calling the
                                    // service.
                                    if (!isStopped()) {
                                        // A null request means no stored request exists for this
                                        // offline id; the else branch logs this and returns
                                        // failure.
                                        if (request != null) {

                                            // The four log variants differ only in whether a user
                                            // title and a page id are present, for example
                                            // "Processing ORDERS:42" when there is no title but an
                                            // id 42.
                                            if (TextUtils.isEmpty(queueItem.getUserItemTitle())) {
                                                if (TextUtils.isEmpty(queueItem.getPageId()))
                                                    Logger.d(LOG_TAG, "Processing " + queueItem.getPageName() + queueItem.getTypeText());
                                                else
                                                    Logger.d(LOG_TAG, "Processing " + queueItem.getPageName() + ":" + queueItem.getPageId() + queueItem.getTypeText());
                                            } else {
                                                if (TextUtils.isEmpty(queueItem.getPageId()))
                                                    Logger.d(LOG_TAG, "Processing " + queueItem.getUserItemTitle() + " for page " + queueItem.getPageName() + queueItem.getTypeText());
                                                else
                                                    Logger.d(LOG_TAG, "Processing " + queueItem.getUserItemTitle() + " for page " + queueItem.getPageName() + ":" + queueItem.getPageId() + queueItem.getTypeText());
                                            }

                                            // Perform the actual web service call
                                            final DataServiceResult dataServiceResult = BackgroundDataService.processDataService(request);

                                            // Everything up to the matching else runs only for
                                            // RESULT_SUCCESS; other codes lead to retry or
                                            // failure, and the queue row is then neither finished
                                            // nor deleted.
                                            if (dataServiceResult.getResultCode() == DataServiceResult.RESULT_SUCCESS) {

                                                // The item is marked finished before any caching or
                                                // follow-up queuing; the row itself is deleted only
                                                // after all of that.
                                                SAPApplication.getInstance().getPersistenceService().setDataServiceOfflineQueueItemToFinished(offlineId);

                                                // check caching options
                                                DataServiceConfigPageAttributes pageAttributes = SAPApplication.getInstance().getPersistenceService().getDataServicePageAttributesFromCache(
                                                        dataServiceResult.getBackendId(), dataServiceResult.getPageName(), dataServiceResult.getPageId());
                                                // The flag combines the result's own setting with
                                                // the cached attributes of the requested page. When
                                                // true, every linked line in every box below queues
                                                // its child page; otherwise only boxes or box
                                                // configs with their own flag do.
                                                boolean cacheNonCachedChildPages = CacheUtils.isLoadNonCachedChildPages(dataServiceResult.getLoadNonCachedChildPages(), pageAttributes);

                                                // URLs here are fetched only if absent from the
                                                // image cache. Both lists check new URLs only
                                                // against this list, so a URL already here is never
                                                // added again.
                                                final List<String> imageCacheUrls = new ArrayList<>();
                                                // URLs here are fetched on every run, with the
                                                // loadImage flags reversed compared to the cached
                                                // list.
                                                final List<String> imageUrls = new ArrayList<>();
                                                // Pages are cached when pages exist and there is no
                                                // error, or the result is not a foreground one, or
                                                // the error has a type other than "E". Because &&
                                                // binds tighter than ||, the last two checks form
                                                // one alternative: a foreground result with error
                                                // type "E" or a null type skips caching, while a
                                                // background result with "E" is still cached.
                                                if ((dataServiceResult.getDataServicePages() != null) &&
                                                        (dataServiceResult.getDataServiceError() == null ||
                                                                dataServiceResult.getType() != DataServiceOfflineQueueItem.TYPE_FOREGROUND ||
                                                                dataServiceResult.getDataServiceError().getErrorType() != null &&
                                                                !dataServiceResult.getDataServiceError().getErrorType().equalsIgnoreCase("E"))) {

                                                    // put error message from result into first page
                                                    if (dataServiceResult.getDataServicePages().getPageCount() > 0)
                                                        dataServiceResult.getDataServicePages().getPageAt(0).setDataServiceError(dataServiceResult.getDataServiceError());

                                                    // put pages into DB
                                                    boolean runtimeTransaction = dataServiceResult.getType() == DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_USER;
                                                    // Page 0 now carries the result's error, so that
                                                    // error is cached with it. For
                                                    // TYPE_BACKGROUND_QUEUE_USER results the flag is
                                                    // passed as skipCachingFirstPage, so the requested
                                                    // page itself is not cached while any further pages
                                                    // are.
                                                    putPagesIntoCache(dataServiceResult.getBackendId(), dataServiceResult.getDataServicePages(), dataServiceResult.getLocalDataLineProfiles(), dataServiceResult.getPageName(), dataServiceResult.getPageId(), dataServiceResult.getOutgoingInputs(), pageAttributes, runtimeTransaction);

                                                    // The scan for images and linked pages runs over
                                                    // every returned page, including pages that
                                                    // putPagesIntoCache skipped.
                                                    for (int pageIndex = 0; pageIndex < dataServiceResult.getDataServicePages().getPageCount(); pageIndex++) {

                                                        DataServicePage page = dataServiceResult.getDataServicePages().getPageAt(pageIndex);

                                                        // resolve image data for the images of this page
                                                        Hashtable<String, DataServiceImage> imageData = DataServiceUtils.getImageDataForPage(SAPApplication.getInstance().getPersistenceService().getDataServiceImageDataFromCache(dataServiceResult.getBackendId()), page.getImages());

                                                        // Page images are sorted by isImagePageCache. The
                                                        // URL depends on the active theme's icon set, so a
                                                        // theme change can yield different URLs for the same
                                                        // image.
                                                        for (DataServiceImage image : (Collection<DataServiceImage>) page.getImages().values()) {
                                                            String url = image.getURL(SAPApplication.getInstance().getPersistenceService().getActiveTheme().getIconSet());
                                                            if (!TextUtils.isEmpty(url) && !imageCacheUrls.contains(url)) {
                                                                if (image.isImagePageCache())
                                                                    imageCacheUrls.add(url);
                                                                else
                                                                    imageUrls.add(url);
                                                            }
                                                        }

                                                        // The config lookup depends only on the backend and
                                                        // its user, not on the page, so each page fetches
                                                        // the same config. It provides box configs and the
                                                        // input list below.
                                                        DataServiceConfig config = SAPApplication.getInstance().getPersistenceService().getDataServiceConfig(dataServiceResult.getBackendId(), SAPApplication.getInstance().getPersistenceService().getUsernameForBackendId(dataServiceResult.getBackendId()));

                                                        for (int i = 0; i < page.getBoxCount(); i++) {
                                                            DataServiceBox box = page.getBoxAt(i);

                                                            // boxConfig is null when the config has no entry for
                                                            // this box name; each use below checks for null
                                                            // first.
                                                            SortedInputBox boxConfig = CacheUtils.getBoxesConfigFromCache(config, box.getName());

                                                            // check for images and linked childpages
                                                            List<DataServiceLine> lines = box.getLines();
                                                            // Each line of the box is scanned for its left and
                                                            // right images and for a link to a child page.
                                                            for (int j = 0; j < lines.size(); j++) {
                                                                DataServiceLine line = lines.get(j);

                                                                // Without resolved image data the line images are
                                                                // skipped. Images named by lines always go to the
                                                                // cached list, whatever their isImagePageCache flag.
                                                                if (imageData != null) {
                                                                    String leftImageName = line.getDisplayData().getLeftImageName();
                                                                    if (leftImageName != null) {
                                                                        DataServiceImage image = imageData.get(leftImageName);
                                                                        if (image != null) {
                                                                            String url = image.getURL(SAPApplication.getInstance().getPersistenceService().getActiveTheme().getIconSet());
                                                                            if (!TextUtils.isEmpty(url) && !imageCacheUrls.contains(url))
                                                                                imageCacheUrls.add(url);
                                                                        }
                                                                    }

                                                                    // Handled the same way as the left image; the dedup
                                                                    // check keeps a URL used on both sides from being
                                                                    // added twice.
                                                                    String rightImageName = line.getDisplayData().getRightImageName();
                                                                    if (rightImageName != null) {
                                                                        DataServiceImage image = imageData.get(rightImageName);
                                                                        if (image != null) {
                                                                            String url = image.getURL(SAPApplication.getInstance().getPersistenceService().getActiveTheme().getIconSet());
                                                                            if (!TextUtils.isEmpty(url) && !imageCacheUrls.contains(url))
                                                                                imageCacheUrls.add(url);
                                                                        }
                                                                    }
                                                                }

                                                                // A child page is queued only if one of three flags
                                                                // allows it, the page is not already part of this
                                                                // result, and the persistence service reports that
                                                                // its cache needs a refresh.
                                                                if (line.hasLink()) {
                                                                    if ((cacheNonCachedChildPages || box.isLoadNonCachedChildPages() || (boxConfig != null && boxConfig.isLoadNonCachedChildPages()))
                                                                            && !DataServiceUtils.containsPage(dataServiceResult.getDataServicePages(), line.getLinkpagename(), line.getLinkpageid())) {
                                                                        // This check keeps a child page whose cached copy
                                                                        // does not need a refresh from being queued again.
                                                                        if (SAPApplication.getInstance().getPersistenceService().isRefreshCacheForPage(dataServiceResult.getBackendId(), line.getLinkpagename(), line.getLinkpageid())) {

                                                                            // Each queued child gets its own new transaction id
                                                                            // and the current time as its offline id.
                                                                            String linkPageTransactionId = DataServiceUtils.createGUID();

                                                                            // The parent data names the returned page that holds
                                                                            // the link, which for pages after the first is not
                                                                            // the requested page.
                                                                            ParentPageData parentPageData = new ParentPageData();
                                                                            parentPageData.setPageName(page.getPagename());
                                                                            parentPageData.setPageId(page.getPageid());

                                                                            // The key comes from backend, user and parent page
                                                                            // name only, so pages that share a name share the
                                                                            // key.
                                                                            parentPageData.setPageKey(SAPApplication.getInstance().getPersistenceService().getDataServicePageKey(
                                                                                    dataServiceResult.getBackendId(), SAPApplication.getInstance().getPersistenceService().getUsernameForBackendId(dataServiceResult.getBackendId()), page.getPagename()));
                                                                            // The input key is requested for null inputs; the
                                                                            // same call is made for button and calendar
                                                                            // children.
                                                                            parentPageData.setInputKey(SAPApplication.getInstance().getPersistenceService().getDataServiceInputKey(null));

                                                                            // queue child page
                                                                            BackgroundUtils.addDataServiceOfflineQueueCommunication(
                                                                                    Long.toString(System.currentTimeMillis()),
                                                                                    dataServiceResult.getBackendId(), line.getLinkpagename(), line.getLinkpageid(), null, linkPageTransactionId, parentPageData,
                                                                                    DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_CHILD, null, false, null,
                                                                                    "Load Childpage", null, false);
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            // if more than zero inputs or if there are corresponding configInputs, search for inputChildpages
                                                            if ((boxConfig != null && boxConfig.getInputs() != null && boxConfig.getInputs().getInputSize() > 0)
                                                                    || (box.getInputValues() != null && !box.getInputValues().isEmpty())) {

                                                                // This block runs when the box config defines inputs
                                                                // or the returned box carries input values, and the
                                                                // input list is built from both sources.
                                                                final SortedInputs configInputs = boxConfig != null ? boxConfig.getInputs() : null;
                                                                final SortedInputs sortedInputs = DataServiceUtils.buildInputListFromConfigAndData(dataServiceResult.getBackendId(), configInputs, box.getInputValues(), config, SAPApplication.getInstance().getPersistenceService());
                                                                // Only inputs with a box name whose display setting
                                                                // is "always", compared without case, are examined.
                                                                for (int j = 0; j < sortedInputs.getInputSize(); j++) {

                                                                    Input input = sortedInputs.getInputAt(j);

                                                                    // Buttons contribute an icon and maybe a child page,
                                                                    // checkboxes contribute only an icon, and all other
                                                                    // input types are ignored.
                                                                    if (!TextUtils.isEmpty(input.getBoxname()) && ("always".equalsIgnoreCase(input.getInputDisplay()))) {
                                                                        // input type 1: button
                                                                        if (input.getInputType() == Input.INPUT_TYPE_BUTTON) {
                                                                            // The cast depends on getInputType matching the
                                                                            // concrete class; a ButtonInput is expected for
                                                                            // INPUT_TYPE_BUTTON.
                                                                            final ButtonInput btnInput = (ButtonInput) input;

                                                                            // add images to download
                                                                            String iconUrl = btnInput.getIconUrl(SAPApplication.getInstance().getPersistenceService().getActiveTheme().getIconSet());
                                                                            // Button icons always go to the cached list and are
                                                                            // deduplicated against it.
                                                                            if (!TextUtils.isEmpty(iconUrl) && !imageCacheUrls.contains(iconUrl))
                                                                                imageCacheUrls.add(iconUrl);

                                                                            // if configured, load inputButton detail pages
                                                                            if (btnInput.isLoadNonCachedChildLink() && !TextUtils.isEmpty(btnInput.getLinkPageName())) {
                                                                                // Button children are queued only if the button asks
                                                                                // for it, names a link page, the page is not in this
                                                                                // result, and its cache needs a refresh; no
                                                                                // box-level or result-level flag applies here.
                                                                                if (!DataServiceUtils.containsPage(dataServiceResult.getDataServicePages(), btnInput.getLinkPageName(), btnInput.getLinkPageId())) {
                                                                                    // Same refresh gate as for line links, applied to
                                                                                    // the button's link page name and id.
                                                                                    if (SAPApplication.getInstance().getPersistenceService().isRefreshCacheForPage(dataServiceResult.getBackendId(), btnInput.getLinkPageName(), btnInput.getLinkPageId())) {

                                                                                        // Built like a line child, but queued with
                                                                                        // TYPE_BACKGROUND_QUEUE_BUTTON_CHILD and its own
                                                                                        // title.
                                                                                        String linkPageTransactionId = DataServiceUtils.createGUID();

                                                                                        ParentPageData parentPageData = new ParentPageData();
                                                                                        parentPageData.setPageName(page.getPagename());
                                                                                        parentPageData.setPageId(page.getPageid());

                                                                                        parentPageData.setPageKey(SAPApplication.getInstance().getPersistenceService().getDataServicePageKey(dataServiceResult.getBackendId(), SAPApplication.getInstance().getPersistenceService().getUsernameForBackendId(dataServiceResult.getBackendId()), page.getPagename()));
                                                                                        parentPageData.setInputKey(SAPApplication.getInstance().getPersistenceService().getDataServiceInputKey(null));

                                                                                        // queue button child page
                                                                                        BackgroundUtils.addDataServiceOfflineQueueCommunication(
                                                                                                Long.toString(System.currentTimeMillis()), dataServiceResult.getBackendId(), btnInput.getLinkPageName(), btnInput.getLinkPageId(), null, linkPageTransactionId, parentPageData,
                                                                                                DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_BUTTON_CHILD, null, false, null, "Load button childpage",
                                                                                                null, false);
                                                                                    }
                                                                                }
                                                                            }
                                                                        } else if (input.getInputType() == Input.INPUT_TYPE_CHECKBOX) {
                                                                            // input type 3: checkbox
                                                                            final CheckboxInput checkInput = (CheckboxInput) input;
                                                                            // Checkbox icons go to the cached list; checkboxes
                                                                            // never queue child pages.
                                                                            String iconUrl = checkInput.getIconUrl(SAPApplication.getInstance().getPersistenceService().getActiveTheme().getIconSet());
                                                                            if (!TextUtils.isEmpty(iconUrl) && !imageCacheUrls.contains(iconUrl))
                                                                                imageCacheUrls.add(iconUrl);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        // if page has calendarItems, search for detailpage entries
                                                        if (page.isCalendarPage()) {

                                                            // Calendar pages queue the detail page of each item
                                                            // that asks for it, using the same containment and
                                                            // refresh checks as linked lines.
                                                            List<CalendarItem> calendarItems = page.getCalendarItems();
                                                            for (CalendarItem calendarItem : calendarItems) {
                                                                // Only items flagged to load a non-cached detail
                                                                // page are considered; box and result flags do not
                                                                // apply here.
                                                                if (calendarItem.isLoadNonCachedDetailPage()) {
                                                                    // A detail page already returned in this result is
                                                                    // not queued again.
                                                                    if (!DataServiceUtils.containsPage(dataServiceResult.getDataServicePages(), calendarItem.getDetailLinkPageName(), calendarItem.getDetailLinkPageId())) {
                                                                        // The detail page is queued only when its cache
                                                                        // needs a refresh.
                                                                        if (SAPApplication.getInstance().getPersistenceService().isRefreshCacheForPage(dataServiceResult.getBackendId(), calendarItem.getDetailLinkPageName(), calendarItem.getDetailLinkPageId())) {

                                                                            // Queued with TYPE_BACKGROUND_QUEUE_CHILD like a
                                                                            // line child, differing only in its title.
                                                                            String linkPageTransactionId = DataServiceUtils.createGUID();

                                                                            // The parent data again names the calendar page that
                                                                            // lists the item.
                                                                            ParentPageData parentPageData = new ParentPageData();
                                                                            parentPageData.setPageName(page.getPagename());
                                                                            parentPageData.setPageId(page.getPageid());

                                                                            parentPageData.setPageKey(SAPApplication.getInstance().getPersistenceService().getDataServicePageKey(
                                                                                    dataServiceResult.getBackendId(), SAPApplication.getInstance().getPersistenceService().getUsernameForBackendId(dataServiceResult.getBackendId()), page.getPagename()));
                                                                            parentPageData.setInputKey(SAPApplication.getInstance().getPersistenceService().getDataServiceInputKey(null));

                                                                            // queue calendar child page
                                                                            BackgroundUtils.addDataServiceOfflineQueueCommunication(
                                                                                    Long.toString(System.currentTimeMillis()),
                                                                                    dataServiceResult.getBackendId(), calendarItem.getDetailLinkPageName(), calendarItem.getDetailLinkPageId(), null, linkPageTransactionId, parentPageData,
                                                                                    DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_CHILD, null, false, null,
                                                                                    "Load calendar childpage", null, false);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // The log line includes the page id only when one is
                                                    // set.
                                                    if (TextUtils.isEmpty(dataServiceResult.getPageId()))
                                                        Logger.w(LOG_TAG, "web service execution in background successful, but returned page contains error, not caching page " + dataServiceResult.getPageName());
                                                    else
                                                        Logger.w(LOG_TAG, "web service execution in background successful, but returned page contains error, not caching page " + dataServiceResult.getPageName() + ", " + dataServiceResult.getPageId());
                                                }

                                                // Each entry is "name" or "name;id", split at the
                                                // first semicolon. "ORDERS;42" gives name ORDERS and
                                                // id 42, "ORDERS" gives a null id, and "ORDERS;"
                                                // gives an empty id. An entry is queued as
                                                // TYPE_BACKGROUND_QUEUE_LOAD unless this result
                                                // already holds that page; no refresh check is made
                                                // here.
                                                if (dataServiceResult.getLoadPageList() != null) {
                                                    for (int i = 0; i < dataServiceResult.getLoadPageList().size(); i++) {
                                                        // Entries are treated as strings.
                                                        String value = dataServiceResult.getLoadPageList().get(i);
                                                        String pageName = value;
                                                        String pageId = null;
                                                        int pos = value.indexOf(";");
                                                        if (pos != -1) {
                                                            pageName = value.substring(0, pos);
                                                            pageId = value.substring(pos + 1);
                                                        }
                                                        // Pages already returned in this result are skipped;
                                                        // no other check applies.
                                                        if (!DataServiceUtils.containsPage(dataServiceResult.getDataServicePages(), pageName, pageId)) {
                                                            // queue DataService request
                                                            String loadPageTransactionId = DataServiceUtils.createGUID();
                                                            BackgroundUtils.addDataServiceOfflineQueueCommunication(
                                                                    Long.toString(System.currentTimeMillis()),
                                                                    dataServiceResult.getBackendId(), pageName, pageId, null, loadPageTransactionId, null,
                                                                    DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_LOAD, null, false, null, "Load page", null, false
                                                            );
                                                        }
                                                    }
                                                }

                                                // Parsed like the load list, but queued as
                                                // TYPE_BACKGROUND_QUEUE_RELOAD and skipped when an
                                                // upload communication for the same backend, name
                                                // and id is already queued.
                                                if (dataServiceResult.getOfflineReloadPages() != null) {
                                                    for (int i = 0; i < dataServiceResult.getOfflineReloadPages().size(); i++) {
                                                        String value = dataServiceResult.getOfflineReloadPages().get(i);
                                                        String pageName = value;
                                                        String pageId = null;
                                                        int pos = value.indexOf(";");
                                                        if (pos != -1) {
                                                            pageName = value.substring(0, pos);
                                                            pageId = value.substring(pos + 1);
                                                        }
                                                        if (!DataServiceUtils.containsPage(dataServiceResult.getDataServicePages(), pageName, pageId)) {
                                                            // This check keeps a page that already has a pending
                                                            // upload from being queued again for reload.
                                                            if (!SAPApplication.getInstance().getPersistenceService().containsOfflineQueueUploadCommunication(dataServiceResult.getBackendId(), pageName, pageId)) {
                                                                // queue DataService request
                                                                String reloadPageTransactionId = DataServiceUtils.createGUID();
                                                                BackgroundUtils.addDataServiceOfflineQueueCommunication(
                                                                        Long.toString(System.currentTimeMillis()),
                                                                        dataServiceResult.getBackendId(), pageName, pageId, null, reloadPageTransactionId, null,
                                                                        DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_RELOAD, null, false, null, "Reload page", null, false
                                                                );
                                                            }
                                                        }
                                                    }
                                                }

                                                // Runs after the caching step above and flushes the
                                                // entry for the requested name, id and parent inputs
                                                // key.
                                                if (dataServiceResult.isOfflineFlushCacheAfterSuccess()) {
                                                    SAPApplication.getInstance().getPersistenceService().flushSingleEntryFromCache(dataServiceResult.getBackendId(), dataServiceResult.getPageName(), dataServiceResult.getPageId(), dataServiceResult.getParentInputsKey());
                                                }

                                                // take care of images that are not stored in cache, so a web service call can be executed to fetch them.
                                                for (int i = 0; i < imageCacheUrls.size(); i++) {
                                                    // Cached-list URLs trigger a load only when the
                                                    // image cache has no entry for them.
                                                    String url = imageCacheUrls.get(i);
                                                    if (SAPApplication.getInstance().getPersistenceService().getImageFromCache(url) == null)
                                                        BackgroundUtils.loadImage(url, true, false);
                                                }
                                                // These URLs are loaded every time, without a cache
                                                // lookup.
                                                for (int i = 0; i < imageUrls.size(); i++) {
                                                    BackgroundUtils.loadImage(imageUrls.get(i), false, true);
                                                }

                                                // delete item
                                                SAPApplication.getInstance().getPersistenceService().deleteDataServiceOfflineQueueCommunication(offlineId);

                                                // if processed item was part of a transaction
                                                if (!TextUtils.isEmpty(queueItem.getTransactionId()) && !queueItem.isTransactionPage()) {
                                                    // count executed transaction child pages and queue the main page once the last child page was executed
                                                    int remChildpageCount = SAPApplication.getInstance()
                                                            .getPersistenceService().getTransactionRemainingChildpageCount(queueItem.getTransactionId()) - 1;

                                                    // The remaining count is read, reduced by one and
                                                    // written back. A count of 3 becomes 2 and logs "2
                                                    // remaining"; a count of 1 becomes 0 and commits the
                                                    // transaction.
                                                    SAPApplication.getInstance().getPersistenceService().setTransactionRemainingChildpageCount(queueItem.getTransactionId(), remChildpageCount);

                                                    // The <= comparison also commits when the stored
                                                    // count was already 0 and drops to -1.
                                                    if (remChildpageCount <= 0) {
                                                        Logger.d(LOG_TAG, "executed last transaction childpage, queing transaction main page");

                                                        // queue mainPage of transaction
                                                        List<DataServiceOfflineQueueItem> transactionTriggerItems = SAPApplication.getInstance().getPersistenceService().commitTransaction(queueItem.getTransactionId(), true);
                                                        // One main page item is expected; any other number
                                                        // is logged, and every returned item is still
                                                        // loaded.
                                                        if (transactionTriggerItems.size() != 1) {
                                                            Logger.w(LOG_TAG, "found " + transactionTriggerItems.size() + " queue items for main page, should have only been one");
                                                        }
                                                        // Each item returned by the commit is handed to
                                                        // loadQueueItem, which processes it the way this
                                                        // item was processed.
                                                        for (DataServiceOfflineQueueItem transactionTriggerItem : transactionTriggerItems) {
                                                            BackgroundUtils.loadQueueItem(transactionTriggerItem);
                                                        }
                                                    } else {
                                                        // Child pages that are not the last one only update
                                                        // the count.
                                                        Logger.d(LOG_TAG, "executed transaction childpage, " + remChildpageCount + " remaining");
                                                    }
                                                } else if (!TextUtils.isEmpty(queueItem.getTransactionId()) && queueItem.isTransactionPage()) {
                                                    // The main page of a transaction only updates its
                                                    // cached page state, with state value 1 and null for
                                                    // the two middle arguments.
                                                    Logger.d(LOG_TAG, "executed transaction mainpage");

                                                    // update state of the transaction main page in cache
                                                    SAPApplication.getInstance().getPersistenceService().updatePageStateInCache(dataServiceResult.getBackendId(), dataServiceResult.getPageName(), dataServiceResult.getPageId(), null, null, 1);
                                                }

                                                // Logged after deletion and transaction handling,
                                                // before the removal event.
                                                Logger.d(LOG_TAG, "Successfully executed queue item for page " + queueItem.getPageName());

                                                // send broadcast that queueItem has been removed
                                                if (EventBus.getDefault().hasSubscriberForEvent(QueueItemRemovedEvent.class))
                                                    EventBus.getDefault().post(new QueueItemRemovedEvent(queueItem));

                                                // The removal event is posted only after the queue
                                                // row is gone and the transaction is updated.
                                                result = ListenableWorker.Result.success();
                                            } else {
                                                // result code 2 is retried later, everything else fails
                                                if (dataServiceResult.getResultCode() == DataServiceResult.RESULT_FAILURE_IO) {
                                                    // RESULT_FAILURE_IO returns retry, so WorkManager
                                                    // schedules the same work again under its backoff
                                                    // policy with the same input data.
                                                    result = ListenableWorker.Result.retry();
                                                } else {
                                                    // Every other non-success code ends the work for
                                                    // good; the row stays queued with its error message
                                                    // already cleared.
                                                    result = ListenableWorker.Result.failure();
                                                }
                                            }
                                        } else {
                                            // Reached when no stored request exists for the
                                            // offline id; the log includes the page id only when
                                            // it is not null.
                                            if (queueItem.getPageId() == null)
                                                Logger.e(LOG_TAG, "DataServiceOfflineQueueCommunication could not be retrieved for " + queueItem.getPageName());
                                            else
                                                Logger.e(LOG_TAG, "DataServiceOfflineQueueCommunication could not be retrieved for " + queueItem.getPageName() + ":" + queueItem.getPageId());

                                            // The item stays in the queue; the worker does not
                                            // remove it here.
                                            result = ListenableWorker.Result.failure();
                                        }
                                    } else
                                        result = ListenableWorker.Result.failure();
                                } else
                                    result = ListenableWorker.Result.success();
                            }
                        } else
                            result = ListenableWorker.Result.failure();
                    } else {
                        // With no backend for the id, the log names the user title when one
                        // exists.
                        if (TextUtils.isEmpty(queueItem.getUserItemTitle()))
                            Logger.w(LOG_TAG, "No backend found for page " + queueItem.getPageName());
                        else
                            Logger.w(LOG_TAG, "No backend found for queueItem " + queueItem.getUserItemTitle() + " for page " + queueItem.getPageName());

                        // clean up items that belong to deleted backend
                        SAPApplication.getInstance().getPersistenceService().removeClientTransactions(queueItem.getBackendId());

                        // The client transactions for this backend id have been removed, and the
                        // worker reports failure.
                        result = ListenableWorker.Result.failure();
                    }
                } else {
                    // Without a backend id no lookup is possible, so the work fails at once.
                    Logger.e(LOG_TAG, "No backendId set on queueItem " + queueItem.getUserItemTitle() + " for page " + queueItem.getPageName());
                    result = ListenableWorker.Result.failure();
                }

            } else {
                // Logged as an error because no queue data can be read without the service.
                Logger.e(LOG_TAG, "PersistenceService not available");
                result = ListenableWorker.Result.failure();
            }
        } else
            result = ListenableWorker.Result.failure();

        // Indicate whether the work finished successfully with the Result
        return result;
    }

    /**
     * Writes the returned pages into the persistent cache, one at a time. Page 0 uses the
     * attributes passed in for the requested page, while later pages look up their own. A
     * versioned page id first flushes older versions of that page, and a load-from-cache value of
     * "never" flushes an existing entry instead of storing one; "ignore", or page 0 when
     * skipCachingFirstPage is set, changes nothing. Pages with any non-empty base64 file are left
     * out, and the outgoing inputs are kept only for the page that matches the requested name and
     * id, unless the page ignores input values. Each stored page gets its new state replaced by
     * its initial offline state, and a PageCachedEvent is posted for it when a subscriber exists.
     */
    private void putPagesIntoCache(String backendId, DataServicePages dataServicePages, Hashtable<String, DataServiceLineProfile> localDataLineProfiles, String pageName, String pageId, OutgoingInputs outgoingInputs, DataServiceConfigPageAttributes parentPageAttributes, boolean skipCachingFirstPage) {
        // If the backend is gone nothing is cached and only a warning is logged.
        if (SAPApplication.getInstance().getPersistenceService().getDataServiceBackendByInternalId(backendId) == null) {
            Logger.w(LOG_TAG, "unable to cache data - no backend for #" + backendId);
        } else {
            // The order matters: index 0 is the requested page and the only one that can take the
            // passed attributes or be skipped.
            for (int i = 0; i < dataServicePages.getPageCount(); i++) {
                String tempPageName = dataServicePages.getPageAt(i).getPagename();
                String tempPageId = dataServicePages.getPageAt(i).getPageid();

                DataServiceConfigPageAttributes pageAttributes;
                // The caller already looked up the attributes of the requested page, so page 0
                // reuses them.
                if (i == 0)
                    pageAttributes = parentPageAttributes;
                else
                    pageAttributes = SAPApplication.getInstance().getPersistenceService().getDataServicePageAttributesFromCache(backendId, tempPageName, tempPageId);

                // Only ids with the marker are split. For "ORDER#VERSION#3" versions other than
                // "3" of page id "ORDER" are flushed before the page is considered for caching.
                if (dataServicePages.getPageAt(i).getPageid() != null && dataServicePages.getPageAt(i).getPageid().contains(PAGEID_VERSION_INDICATOR)) {
                    String pageIdWithoutVersion = dataServicePages.getPageAt(i).getPageid().substring(0, dataServicePages.getPageAt(i).getPageid().indexOf(PAGEID_VERSION_INDICATOR));
                    String version = dataServicePages.getPageAt(i).getPageid().substring(dataServicePages.getPageAt(i).getPageid().indexOf(PAGEID_VERSION_INDICATOR) + PAGEID_VERSION_INDICATOR.length());
                    SAPApplication.getInstance().getPersistenceService().flushPreviousVersionsFromCache(backendId, dataServicePages.getPageAt(i).getPagename(), pageIdWithoutVersion, version);
                }

                // The value comes from the page together with its attributes; "never" and "ignore"
                // are the two values tested here.
                String loadFromCache = CacheUtils.getLoadFromCacheValue(dataServicePages.getPageAt(i), pageAttributes);

                // do not put into cache if attributes say so or the first page is to be skipped
                if ("never".equals(loadFromCache) || "ignore".equals(loadFromCache) || (i == 0 && skipCachingFirstPage)) {
                    // Only "never" flushes; "ignore" and a skipped first page leave any existing
                    // entry as it is.
                    if ("never".equals(loadFromCache)) {
                        // A page matches the request when both names are empty or null, or are
                        // equal, and the same holds for the ids. Request ORDERS with a null id
                        // matches page ORDERS with id "". Only the matching page is flushed under
                        // the outgoing inputs; every other page is flushed with null inputs.
                        if ((TextUtils.isEmpty(pageName) && TextUtils.isEmpty(tempPageName)) || (pageName != null && pageName.equals(tempPageName))) {
                            if ((TextUtils.isEmpty(pageId) && TextUtils.isEmpty(tempPageId)) || (pageId != null && pageId.equals(tempPageId))) {
                                // The requested page is flushed under the inputs it was requested
                                // with.
                                SAPApplication.getInstance().getPersistenceService().flushSingleEntryFromCache(backendId, dataServicePages.getPageAt(i).getPagename(), dataServicePages.getPageAt(i).getPageid(), outgoingInputs);
                            } else {
                                // The name matches but the id does not, so the entry without
                                // inputs is flushed.
                                SAPApplication.getInstance().getPersistenceService().flushSingleEntryFromCache(backendId, dataServicePages.getPageAt(i).getPagename(), dataServicePages.getPageAt(i).getPageid(), null);
                            }
                        } else {
                            // A page with a different name is flushed without inputs.
                            SAPApplication.getInstance().getPersistenceService().flushSingleEntryFromCache(backendId, dataServicePages.getPageAt(i).getPagename(), dataServicePages.getPageAt(i).getPageid(), null);
                        }
                    }
                } else {
                    // The scan stops at the first file with a non-empty base64 string, so one such
                    // file is enough to keep the whole page out of the cache.
                    boolean isBinaryFileData = false;
                    Enumeration<DataServiceFile> enumeration = dataServicePages.getPageAt(i).getFileData().elements();
                    while (enumeration.hasMoreElements() && !isBinaryFileData) {
                        DataServiceFile file = enumeration.nextElement();
                        if (file.getBase64String() != null && !"".equals(file.getBase64String()))
                            isBinaryFileData = true;
                    }

                    // Pages holding binary file data are not stored; no event is posted for them.
                    if (!isBinaryFileData) {
                        // don't put pages into DB that contain binary data
                        DataServicePage cachePage = dataServicePages.getPageAt(i);
                        // Starts from the outgoing inputs; the branches below clear them for every
                        // page except the matching requested one.
                        OutgoingInputs cacheInputs = outgoingInputs;

                        // A page that ignores input values is stored without inputs, even when it
                        // is the requested page.
                        if (CacheUtils.isIgnoreInputValuesForCaching(dataServicePages.getPageAt(i), pageAttributes)) {
                            cachePage = dataServicePages.getPageAt(i);
                            cacheInputs = null;
                        } else if ((TextUtils.isEmpty(pageName) && TextUtils.isEmpty(tempPageName)) || (pageName != null && pageName.equals(tempPageName))) {
                            // Same name and id test as in the flush branch, so only the requested
                            // page keeps the outgoing inputs.
                            if ((TextUtils.isEmpty(pageId) && TextUtils.isEmpty(tempPageId)) || (pageId != null && pageId.equals(tempPageId))) {
                                cachePage = dataServicePages.getPageAt(i);
                            } else {
                                cacheInputs = null;
                            }
                        } else {
                            cachePage = dataServicePages.getPageAt(i);
                            cacheInputs = null;
                        }

                        // Setting the state changes the page object inside the result, so later
                        // readers of the result see the initial offline state instead of the new
                        // state.
                        if (cachePage.getState() == DataServicePage.STATE_NEW)
                            cachePage.setState(cachePage.getInitialOfflineState());

                        // The line profiles from the result are stored along with the page and its
                        // inputs.
                        SAPApplication.getInstance().getPersistenceService().addDataServicePageToCache(backendId, cachePage, cacheInputs, localDataLineProfiles);

                        // The page key is derived from the cached page's name, for the
                        // backend's user.
                        int dataServicePageKey = SAPApplication.getInstance().getPersistenceService().getDataServicePageKey(backendId, SAPApplication.getInstance().getPersistenceService().getUsernameForBackendId(backendId), cachePage.getPagename());
                        // The event carries the page key, name and id with a flag of true, and is
                        // only built when someone subscribes.
                        if (EventBus.getDefault().hasSubscriberForEvent(PageCachedEvent.class))
                            EventBus.getDefault().post(new PageCachedEvent(backendId, dataServicePageKey, cachePage.getPagename(), cachePage.getPageid(), true));
                    }
                }
            }
        }
    }
}
