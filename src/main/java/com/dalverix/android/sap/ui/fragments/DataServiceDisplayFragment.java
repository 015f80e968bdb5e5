/*
 * Shows one data service page and keeps it working while the user edits it. A fragment built by
 * newInstance, or rebuilt by the system and filled from its presenter, receives the loaded page in
 * dataResultReceived. displayPage then turns the page's boxes, lines, inputs and files into views
 * and records them in pageData, the shared index that formulas, value collection and returned
 * results look up. Focus changes and edited inputs evaluate visibility, read-only and mandatory
 * formulas again through that index. Navigation, dialogs, file loads and the scanner go through
 * the host activity held in callback, while value helps and search lists report back through
 * setResult, and camera, pickers and scanner apps through onActivityResult.
 */
package com.dalverix.android.sap.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.conditional.ConditionCheck;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.FilePickerController;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.materials.PictureController;
import com.dalverix.android.sap.materials.UploadBackgroundData;
import com.dalverix.android.sap.materials.dataservices.DataServiceBox;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfig;
import com.dalverix.android.sap.materials.dataservices.DataServiceError;
import com.dalverix.android.sap.materials.dataservices.DataServiceFile;
import com.dalverix.android.sap.materials.dataservices.DataServiceImage;
import com.dalverix.android.sap.materials.dataservices.DataServiceLine;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.DataServiceTab;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.SortedInputBox;
import com.dalverix.android.sap.materials.dataservices.inputs.SortedInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.permission.PermissionRequestController;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.ShareService;
import com.dalverix.android.sap.ui.activities.FullscreenFileActivity;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.ui.adapters.AccessArrayAdapter;
import com.dalverix.android.sap.ui.meta.BoxDisplay;
import com.dalverix.android.sap.ui.meta.ChoiceView;
import com.dalverix.android.sap.ui.meta.CustomClickSpinner;
import com.dalverix.android.sap.ui.meta.DataServiceInputLayout;
import com.dalverix.android.sap.ui.meta.DataServiceLineView;
import com.dalverix.android.sap.ui.meta.ErrorLabel;
import com.dalverix.android.sap.ui.meta.F4Layout;
import com.dalverix.android.sap.ui.meta.LinearBoxLayout;
import com.dalverix.android.sap.ui.meta.ObjectListBoxLayout;
import com.dalverix.android.sap.ui.meta.PhotoInputView;
import com.dalverix.android.sap.ui.meta.StyleTextView;
import com.dalverix.android.sap.ui.meta.SummaryInputView;
import com.dalverix.android.sap.ui.presenter.BasePresenterFragment;
import com.dalverix.android.sap.util.CacheUtils;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.FileStorageUtils;
import com.dalverix.android.sap.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Shows one data service page: its boxes with their lines and inputs, or the message and error the
 * load ended with. Links, buttons and value helps of the page go through the host activity.
 */
public class DataServiceDisplayFragment extends BasePresenterFragment<EmptyPresenterView, DataServiceDisplayPresenter>
        implements DataServiceDisplay, FilePickerController, PictureController, ResultFragment {

    private static final String LOG_TAG = "DataServiceDisplayFrag";

    /** Extras of the result an F4 page returns to the page that opened it. */
    public static final String PARAM_F4_RETURN_KEY = "PARAM_F4_RETURN_KEY";
    public static final String PARAM_F4_RETURN_TEXT = "PARAM_F4_RETURN_TEXT";

    /** Request codes: 2 in-app web view, 3 F4 page, 4 search list (set by MainActivity). */
    private static final int REQUEST_WEB_VIEW = 2;
    private static final int REQUEST_F4 = 3;
    private static final int REQUEST_LIST = 4;
    /**
     * Request codes of activities this fragment starts itself, answered in onActivityResult; the
     * three codes above arrive through setResult instead.
     */
    private static final int REQUEST_TAKE_PHOTO = 11;
    private static final int REQUEST_SELECT_PICTURE = 12;
    private static final int REQUEST_SELECT_FILE = 13;
    private static final int REQUEST_SCAN_BARCODE = 14;

    /**
     * Must match the authority under which the app declares its file provider; takePhoto hands the
     * camera a content URI for a cache file under it, and getUriForFile throws
     * IllegalArgumentException for a file it cannot serve, which takePhoto catches.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.dalverix.android.sap.contentproviders.SapFileProvider";

    /**
     * Host activity, cast in onAttach; navigation, dialogs, file loads and the hardware scanner
     * all go through it.
     */
    private OnFragmentInteractionListener callback;

    /**
     * Created fresh in newInstance; when it is still null in onCreate, the instance was re-created
     * by the system and all page fields are read back from the presenter.
     */
    private String pageGuid;
    private String backendId;
    private String pageName;
    private String pageId;
    private String pageTitle;
    private boolean isF4Page;
    private String transactionId;
    /**
     * Both start with the inputs from newInstance; followLink replaces pageInputs when it reloads
     * this same view, and refreshPage and buildParentPageData use the replaced value.
     */
    private OutgoingInputs pageInputs;
    /**
     * Stays the inputs of the first call, so hasPageCallInputs still answers after pageInputs
     * changes.
     */
    private OutgoingInputs pageInitialCallInputs;
    /**
     * Values handed in from outside; applyUnassignedInputValues uses them once and then sets this
     * to null.
     */
    private HashMap<String, String> unassignedInputValues;
    /**
     * Made from the handed-in values that matched no input; getCurrentInputValuesForAllBoxes
     * appends them to every set of outgoing values.
     */
    private List<TextInput> dynamicallyCreatedHiddenInputs;

    /**
     * The page and error of the last result that was not a redirect; displayPage builds from these
     * two alone.
     */
    private DataServicePage page;
    private DataServiceError error;
    private boolean fromCache;
    /**
     * Stored with the result and saved to the presenter; dataResultReceived handles the redirect
     * itself before storing.
     */
    private String redirectHistoryBack;
    private boolean loadNonCachedChildPages;

    /**
     * Theme name and font size the views were built with; onResume rebuilds the page when the
     * settings no longer match them.
     */
    private String currentlyLoadedTheme;
    private int currentFontSize;

    /** Name of the input whose F4 page is open, so its result goes back into that input. */
    private String f4InputName;
    /** The barcode field a scan started from. */
    private TextInputLayout barcodeTarget;

    /** Kept while the fragment sits on the back stack, so entered values survive until it returns. */
    private ScrollView rootView;
    /**
     * Created in onCreateView and null before it, which is why setMessageText and displayPage
     * check them.
     */
    private TextView messageLabel;
    private LinearLayout errorLayout;
    private LinearLayout boxesLayout;

    /**
     * Rebuilt by each displayPage and null while no page is shown; it maps inputs, lines and boxes
     * to their views and holds the dependencies between them.
     */
    private DataServicePageData pageData;

    public DataServiceDisplayFragment() {
        // Required empty public constructor
    }

    /**
     * Fields are set directly; onCreate hands them to the presenter, from which a re-created
     * instance reads them back.
     */
    public static DataServiceDisplayFragment newInstance(String backendId, String pageName, String pageId, OutgoingInputs inputs,
                                                         HashMap<String, String> unassignedInputValues, String title, boolean isF4Page,
                                                         String transactionId) {
        DataServiceDisplayFragment fragment = new DataServiceDisplayFragment();
        // A new GUID per page view; getPageGuid returns it and the presenter keeps it across
        // re-creation of the fragment.
        fragment.pageGuid = DataServiceUtils.createGUID();
        fragment.backendId = backendId;
        fragment.pageName = pageName;
        fragment.pageId = pageId;
        fragment.pageInputs = inputs;
        // Same object in both fields; only pageInputs is replaced later.
        fragment.pageInitialCallInputs = inputs;
        fragment.unassignedInputValues = unassignedInputValues;
        fragment.pageTitle = title;
        fragment.isF4Page = isF4Page;
        fragment.transactionId = transactionId;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter outlives this instance, so it is the place the fields survive in when the
        // system re-creates the fragment with the empty constructor.
        DataServiceDisplayPresenter presenter = getPresenter();
        if (pageGuid == null) {
            pageGuid = presenter.getPageGuid();
            backendId = presenter.getBackendId();
            pageName = presenter.getPageName();
            pageId = presenter.getPageId();
            pageTitle = presenter.getPageTitle();
            isF4Page = presenter.isF4Page();
            transactionId = presenter.getTransactionId();
            pageInputs = presenter.getPageInputs();
            pageInitialCallInputs = presenter.getPageInitialCallInputs();
            unassignedInputValues = presenter.getUnassignedInputValues();
            dynamicallyCreatedHiddenInputs = presenter.getDynamicallyCreatedHiddenInputs();
        }
        // Read back only when neither is held, so a result this instance already received is not
        // replaced by the presenter's copy.
        if (page == null && error == null) {
            page = presenter.getPage();
            error = presenter.getError();
            fromCache = presenter.isFromCache();
            redirectHistoryBack = presenter.getRedirectHistoryBack();
            loadNonCachedChildPages = presenter.isLoadNonCachedChildPages();
        }
        // Writes everything back at once, so after the first onCreate the presenter holds what
        // newInstance set.
        savePresenterState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The page state is kept in the presenter rather than in the bundle, so nothing is written
        // to outState here.
        savePresenterState();
    }

    private void savePresenterState() {
        DataServiceDisplayPresenter presenter = getPresenter();
        // With no presenter there is nowhere to store the state, and nothing is saved.
        if (presenter == null) {
            return;
        }
        presenter.setPageGuid(pageGuid);
        presenter.setBackendId(backendId);
        presenter.setPageName(pageName);
        presenter.setPageId(pageId);
        presenter.setPageTitle(pageTitle);
        presenter.setF4Page(isF4Page);
        presenter.setTransactionId(transactionId);
        presenter.setPageInputs(pageInputs);
        presenter.setPageInitialCallInputs(pageInitialCallInputs);
        presenter.setUnassignedInputValues(unassignedInputValues);
        presenter.setDynamicallyCreatedHiddenInputs(dynamicallyCreatedHiddenInputs);
        presenter.setPage(page);
        presenter.setError(error);
        presenter.setFromCache(fromCache);
        presenter.setRedirectHistoryBack(redirectHistoryBack);
        presenter.setLoadNonCachedChildPages(loadNonCachedChildPages);
        presenter.setCurrentlyLoadedTheme(currentlyLoadedTheme);
        presenter.setCurrentFontSize(currentFontSize);
        // Timestamp and state can only be taken from a page, so they stay unchanged while only an
        // error is held.
        if (page != null) {
            presenter.setPageTimestamp(page.getTimestamp());
            presenter.setPageState(page.getState());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host must implement the listener; any other context ends the attach with an
            // exception that names it.
            callback = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is kept across onDestroyView, so a page coming back from the back stack
        // reuses it; it is taken off its old parent first, since a view with a parent cannot be
        // added again.
        if (rootView != null) {
            if (rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }

        Context context = inflater.getContext();
        PersistenceService persistenceService = SAPApplication.getInstance().getPersistenceService();
        // Background, text colour, font and size of the page come from the "page" style of the
        // active theme.
        SapStyle pageStyle = persistenceService.getStyle("page");

        rootView = new ScrollView(context);
        // Stretches a short page to the full height, so the background fills the screen.
        rootView.setFillViewport(true);
        rootView.setBackgroundColor(persistenceService.getColor(pageStyle.getBackgroundColor()).getValue());

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The views themselves are kept, so the state saved when the page goes on the back stack
        // must not overwrite values set while it waited there, such as a value help's result.
        contentLayout.setSaveFromParentEnabled(false);
        rootView.addView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Order of the children: error label on top, then the message, then the boxes.
        errorLayout = new LinearLayout(context);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(errorLayout);

        messageLabel = new StyleTextView(context, persistenceService.getColor(pageStyle.getTextColor()).getValue(), persistenceService.getFontStyle(pageStyle));
        messageLabel.setTextSize(persistenceService.getFontSize(pageStyle));
        int padding = context.getResources().getDimensionPixelSize(R.dimen.box_margin);
        messageLabel.setPadding(padding, padding, padding, padding);
        // Hidden until setMessageText gets non-empty text.
        messageLabel.setVisibility(View.GONE);
        contentLayout.addView(messageLabel);

        boxesLayout = new LinearLayout(context);
        boxesLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(boxesLayout);

        // Formulas may depend on any input, so they are evaluated again whenever focus moves.
        rootView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                // Runs on every focus move anywhere in this view tree, over all inputs, lines and
                // boxes.
                updateDynamicAttributes();
            }
        });

        // Shows a result that came before the views existed, or one restored from the presenter;
        // dataResultReceived skips displayPage while boxesLayout is null.
        if (page != null || error != null) {
            displayPage();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        PersistenceService persistenceService = SAPApplication.getInstance().getPersistenceService();
        try {
            // Set on each resume, so the page coming to the front replaces what another page set;
            // the up arrow shows only on phones.
            callback.onTitleChanged(pageTitle);
            callback.onDisplayHomeAsUpEnabledChanged(!callback.isTablet());

            // A theme or font size changed in the settings is applied by building the page again.
            if (page != null && (!TextUtils.equals(currentlyLoadedTheme, persistenceService.getSelectedThemeName())
                    || currentFontSize != (int) persistenceService.getFontSize())) {
                displayPage();
            }
        } catch (NullPointerException e) {
            // A NullPointerException in these steps is logged, and the scanner setup below still
            // runs.
            Logger.w(LOG_TAG, "Failed in onResume", e);
        }
        enableHoneywellIntegration();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Switches the scanner off under the same condition enableHoneywellIntegration switches it
        // on, so a page without barcode fields leaves it as it is.
        if (pageData != null && !pageData.getBarcodeFields().isEmpty()) {
            callback.disableHoneywellIntegration();
        }
    }

    /**
     * A page with barcode inputs switches the Honeywell scanner on, with the page's symbologies;
     * a decoded barcode goes into the field whose scan was started.
     */
    private void enableHoneywellIntegration() {
        // Returns when no page is built, the page has no barcode fields, or the host already has
        // the scanner on, so one page does not register a second handler.
        if (pageData == null || pageData.getBarcodeFields().isEmpty() || callback.isHoneywellIntegrationEnabled()) {
            return;
        }
        // The handler is bound to the looper of the calling thread; a decoded barcode only lands
        // in a field after scanBarcode has chosen one, and earlier messages are dropped.
        callback.enableHoneywellIntegration(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (barcodeTarget != null && barcodeTarget.getEditText() != null && msg.obj != null) {
                    barcodeTarget.getEditText().setText(msg.obj.toString());
                }
            }
        });
        // The page's formats are a comma-separated list of symbology numbers; "3, 7" enables 3 and
        // then 7, spaces around each number trimmed.
        if (!TextUtils.isEmpty(page.getBarcodeFormats())) {
            for (String symbology : page.getBarcodeFormats().split(",")) {
                callback.enableHoneywellSymbology(Integer.parseInt(symbology.trim()));
            }
        }
    }

    @Override
    public DataServiceDisplayPresenter onCreatePresenter() {
        // Called by the base fragment to get a presenter when none exists yet.
        return new DataServiceDisplayPresenter();
    }

    // region DataServiceDisplay

    @Override
    public String getPageGuid() {
        // Lets the presenter and host tell this page view from others showing the same page.
        return pageGuid;
    }

    @Override
    public void dataResultReceived(DataServicePage dataResult, DataServiceError dataError, boolean cacheResult, String pageRedirectHistoryBack,
                                   boolean loadChildPages) {
        // A result with neither page nor error shows the load failure text and keeps the page on
        // screen.
        if (dataResult == null && dataError == null) {
            setMessageText(getString(R.string.crm_load_data_failed));
            return;
        }

        // Only an error of type "E", in any case, stops the page; with another type, for example a
        // warning, a redirect still happens.
        boolean errorStopsPage = dataError != null && "E".equalsIgnoreCase(dataError.getErrorType());
        // On a redirect the error text, if any, is shown as a dialog and the host goes back to the
        // named page; this view keeps its old page and error.
        if (!TextUtils.isEmpty(pageRedirectHistoryBack) && !errorStopsPage) {
            if (dataError != null && !TextUtils.isEmpty(dataError.getErrorMessage())) {
                callback.showMessageDialog(dataError.getErrorMessage());
            }
            callback.onRedirectHistoryBack(backendId, pageRedirectHistoryBack, true);
            return;
        }

        this.page = dataResult;
        this.error = dataError;
        this.fromCache = cacheResult;
        this.redirectHistoryBack = pageRedirectHistoryBack;
        this.loadNonCachedChildPages = loadChildPages;

        if (dataResult != null) {
            // The server's page name replaces the requested one only when it is set, and the page
            // id is taken with it even when empty.
            if (!TextUtils.isEmpty(dataResult.getPagename())) {
                pageName = dataResult.getPagename();
                pageId = dataResult.getPageid();
            }
            // A transaction page gets its id once; later results keep it, so links and reloads
            // stay in the same transaction.
            if (dataResult.isTransaction() && transactionId == null) {
                transactionId = DataServiceUtils.createGUID();
            }
        }
        // Saved before building the views, so a re-created fragment finds the new result even if
        // building fails.
        savePresenterState();

        // Without views yet, onCreateView shows the page when it builds them.
        if (boxesLayout != null) {
            displayPage();
        }

        // Child pages are requested even while no views exist.
        if (dataResult != null) {
            loadChildPages(dataResult, loadChildPages);
        }
    }

    @Override
    public void setMessageText(String messageText) {
        // Before onCreateView the text is dropped; empty text hides the label.
        if (messageLabel != null) {
            messageLabel.setText(messageText);
            messageLabel.setVisibility(TextUtils.isEmpty(messageText) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void loadDataFailed() {
        // Clears the presenter's progress dialog flag, then tells a missing connection apart from
        // other failures in the message.
        getPresenter().setProgressDialogDisplayed(false);
        String errorMessage = IOUtils.isConnectivityAvailable(getContext()) ? getString(R.string.crm_load_data_failed)
                : getString(R.string.error_no_coverage);
        setMessageText(errorMessage);
    }

    // endregion

    // region building the page

    /**
     * Builds the error, the boxes, their lines and inputs from the page last received.
     */
    private void displayPage() {
        Context context = getContext();
        // Without a context (fragment detached) or views there is nothing to build into.
        if (context == null || boxesLayout == null) {
            return;
        }
        PersistenceService persistenceService = SAPApplication.getInstance().getPersistenceService();
        // Recorded before building, for the comparison in onResume.
        currentlyLoadedTheme = persistenceService.getSelectedThemeName();
        currentFontSize = (int) persistenceService.getFontSize();

        // Everything is cleared first, so calling displayPage again rebuilds the page instead of
        // adding a second copy.
        errorLayout.removeAllViews();
        boxesLayout.removeAllViews();
        setMessageText(null);

        SapStyle pageStyle = persistenceService.getStyle("page");
        // An error shows both as a label and as the message text, and the page below it is still
        // built when both are present.
        if (error != null) {
            errorLayout.addView(new ErrorLabel(context, persistenceService, error, pageStyle));
            setMessageText(error.getErrorMessage());
        }

        if (page == null) {
            // With pageData null, formula updates, change checks and value collection all do
            // nothing.
            pageData = null;
            return;
        }

        String username = persistenceService.getUsernameForBackendId(backendId);
        // Box configuration is kept per backend and user.
        DataServiceConfig config = persistenceService.getDataServiceConfig(backendId, username);
        Hashtable<String, DataServiceImage> images = DataServiceUtils.getImageDataForPage(page.getImages(),
                persistenceService.getDataServiceImageDataFromCache(backendId));

        // A fresh index per build, so views of an earlier build are no longer reachable from it.
        pageData = new DataServicePageData(images, backendId, pageName, pageId);
        pageData.setTransaction(page.isTransaction());
        pageData.setTransactionId(transactionId);

        SapStyle titlebarStyle = persistenceService.getStyle("boxtitlebar");
        int alpha = 255;
        if (persistenceService.getActiveTheme() != null) {
            // Theme transparency as a percentage turns into an alpha value: 30 gives 255 * 70 /
            // 100 = 178 after integer division, and 0 keeps full 255.
            alpha = 255 * (100 - persistenceService.getActiveTheme().getTransparency()) / 100;
        }
        // The page flag may be null, which counts as false.
        boolean forceDisableAllInputs = Boolean.TRUE.equals(page.isForceDisableAllInputs());
        boolean demo = persistenceService.isDemo();
        // Looked up once for all boxes, since each lookup reads the cache.
        Hashtable<String, Integer> linkPageStates = getLinkPageStates();

        for (int i = 0; i < page.getBoxCount(); i++) {
            DataServiceBox box = page.getBoxAt(i);
            // May be null for a box without configuration; then it has no local inputs, the
            // default title style, and starts open.
            SortedInputBox configBox = CacheUtils.getBoxesConfigFromCache(config, box.getName());
            String title = box.getTitle();

            List<DataServiceLine> lines = new ArrayList<>();
            for (DataServiceLine line : box.getLines()) {
                // Lines marked demo-only are left out unless the app is in demo mode; the link
                // state lookup and child page loading still go over all lines.
                if (!line.isShowOnlyInDemo() || demo) {
                    lines.add(line);
                }
            }

            SortedInputs localInputs = configBox != null ? configBox.getInputs() : null;
            if (localInputs == null) {
                localInputs = new SortedInputs();
            }

            BoxDisplay boxDisplay;
            // A box with a title becomes a list box with a title bar that can open and close; one
            // without becomes a plain vertical layout.
            if (!TextUtils.isEmpty(title)) {
                SapStyle boxTitleStyle = titlebarStyle;
                if (configBox != null && persistenceService.getStyle(configBox.getStyle()) != null) {
                    boxTitleStyle = persistenceService.getStyle(configBox.getStyle());
                }
                // Without a configured count the box shows all its lines, at least one: no
                // configuration and 7 lines gives 7, no lines gives 1.
                int entriesPerBox = configBox != null && configBox.getEntriesPerBox() > 0 ? configBox.getEntriesPerBox() : Math.max(1, lines.size());

                ObjectListBoxLayout listBox = new ObjectListBoxLayout(context, persistenceService, this, linkPageStates, images, backendId, title, lines,
                        persistenceService.getColor(boxTitleStyle.getBackgroundColor()).getValue(),
                        persistenceService.getColor(boxTitleStyle.getTextColor()).getValue(), false, entriesPerBox, alpha);
                listBox.setTitleBackgroundStyle(-2, true);

                LinearLayout inputsLayout = listBox.getAdditionalInputsLinearLayout();
                DataServiceInputLayout inputLayout = new DataServiceInputLayout(context, persistenceService, this, localInputs, box.getInputValues(),
                        pageData, config, inputsLayout, box.getName(), title, forceDisableAllInputs);
                // The inputs go on top of the additional inputs area, and only when the box has
                // any.
                if (inputLayout.getChildCount() > 0) {
                    inputsLayout.addView(inputLayout, 0);
                }

                registerLineViews(listBox.getLineViews());
                // A configured box stays closed unless it is set to start open.
                if (configBox == null || configBox.isStartOpen()) {
                    listBox.open();
                }
                boxDisplay = listBox;
            } else {
                LinearBoxLayout linearBox = new LinearBoxLayout(context, title);
                linearBox.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only a bottom margin separates untitled boxes from the next one.
                boxParams.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.box_margin));
                linearBox.setLayoutParams(boxParams);

                LinearLayout lineLayout = new LinearLayout(context);
                lineLayout.setOrientation(LinearLayout.VERTICAL);
                List<DataServiceLineView> lineViews = new ArrayList<>();
                SapStyle boxStyle = persistenceService.getStyle("box");
                for (DataServiceLine line : lines) {
                    // Key in the same "name:id" form as getLinkPageStates; a line missing from the
                    // map, such as one without a link, gets state 0.
                    Integer linkPageState = linkPageStates.get(line.getLinkpagename() + ":" + line.getLinkpageid());
                    final DataServiceLineView lineView = new DataServiceLineView(context, callback, lineLayout, images, line,
                            linkPageState != null ? linkPageState : 0, boxStyle, true, alpha, backendId, transactionId, false, false);
                    lineLayout.addView(lineView);
                    // Only lines with a link get a click action here; on an F4 page all lines get
                    // one further down.
                    if (line.hasLink()) {
                        lineView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                followLink(lineView);
                            }
                        });
                    }
                    lineViews.add(lineView);
                }

                DataServiceInputLayout inputLayout = new DataServiceInputLayout(context, persistenceService, this, localInputs, box.getInputValues(),
                        pageData, config, lineLayout, box.getName(), title, forceDisableAllInputs);
                // Added before the lines, so a box's inputs show above its lines.
                linearBox.addView(inputLayout);
                linearBox.addView(lineLayout);

                // Registered in pageData so formulas can find each line's view.
                registerLineViews(lineViews);
                boxDisplay = linearBox;
            }

            // Lets applyBoxVisibility and the F4 loop below find the box's view.
            pageData.addBoxDisplayData(box, boxDisplay);
            boxesLayout.addView((View) boxDisplay);
        }
        // File labels go under the last box.
        displayFiles(context, persistenceService, pageStyle);

        // Lines of an F4 page return their key whether they link or not.
        if (isF4Page) {
            // Replaces the click actions set above, so every line of an F4 page, with or without
            // link, returns its key.
            for (Enumeration<BoxDisplay> displays = pageData.getBoxDisplays(); displays.hasMoreElements(); ) {
                for (final DataServiceLineView lineView : displays.nextElement().getLineViews()) {
                    lineView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            followLink(lineView);
                        }
                    });
                }
            }
        }

        // Values handed in are set before the formulas run, so the formulas see them.
        applyUnassignedInputValues();
        updateDynamicAttributes();

        // Title comes from the matching tab label, else the first non-empty box title, else the
        // page name.
        String title = getTabLabel(config);
        if (TextUtils.isEmpty(title)) {
            for (int i = 0; i < page.getBoxCount() && TextUtils.isEmpty(title); i++) {
                title = page.getBoxAt(i).getTitle();
            }
        }
        if (TextUtils.isEmpty(title)) {
            title = pageName;
        }
        pageTitle = title;
        savePresenterState();
        // While not resumed, onResume sets the title and the scanner instead.
        if (isResumed()) {
            callback.onTitleChanged(pageTitle);
            enableHoneywellIntegration();
        }
    }

    /**
     * Shows each file of the page under its boxes, by name; a tap, or showing the page for an
     * autoLoad file, loads it.
     */
    private void displayFiles(Context context, PersistenceService persistenceService, SapStyle pageStyle) {
        // The page's file data is a map whose values are cast to DataServiceFile.
        for (Object fileObject : page.getFileData().values()) {
            final DataServiceFile file = (DataServiceFile) fileObject;
            TextView fileLabel = new StyleTextView(context, persistenceService.getColor(pageStyle.getTextColor()).getValue(), persistenceService.getFontStyle(pageStyle));
            fileLabel.setTextSize(persistenceService.getFontSize(pageStyle));
            int padding = context.getResources().getDimensionPixelSize(R.dimen.box_margin);
            fileLabel.setPadding(padding, padding, padding, padding);
            fileLabel.setText(file.getFilename());
            fileLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadFile(file);
                }
            });
            boxesLayout.addView(fileLabel);
            // Auto-loaded files start loading on every build of the page, including a rebuild
            // after a theme change.
            if (file.isAutoLoad()) {
                loadFile(file);
            }
        }
    }

    /**
     * Loads the file in parts behind a progress dialog, then opens it. The callbacks arrive on the
     * communication threads.
     */
    private void loadFile(DataServiceFile file) {
        final Context context = getContext();
        // The dialog shows progress from 0 to 100 and is dismissed by either end callback.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(file.getFilename());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.show();
        // Posts the callbacks to the main thread, since the dialog and views may only be touched
        // there.
        final Handler handler = new Handler(Looper.getMainLooper());
        callback.onLoadDataServiceFile(backendId, pageName, file, new DisplayDataServiceFileCallback() {
            @Override
            public void percentageLoaded(final double percentageLoaded) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The progress comes as a fraction: 0.42 becomes 42 of the dialog's 100.
                        progressDialog.setProgress((int) (percentageLoaded * 100));
                    }
                });
            }

            @Override
            public void fileLoaded(final DataServiceFile loadedFile) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // Opening waits until the dialog is gone.
                        openFile(context, loadedFile);
                    }
                });
            }

            @Override
            public void fileLoadFailed() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        callback.showMessageDialog(context.getString(R.string.crm_load_data_failed));
                    }
                });
            }
        });
    }

    /**
     * Writes the file to the attachments folder when it is to be saved there, else to the cache,
     * and opens images and PDFs in full screen, other types in another app.
     */
    private void openFile(Context context, DataServiceFile file) {
        // Files marked for saving go to the app's attachments folder; the others only to the cache
        // directory.
        File folder = file.isSaveOnFileSystem() ? new File(FileStorageUtils.getInternalFilesPath(context) + FileStorageUtils.ATTACHMENTS_FOLDER)
                : context.getCacheDir();
        File localFile = new File(folder, file.getFilename());
        try {
            // Creates the folder when missing; an existing folder is fine.
            folder.mkdirs();
            // A file of the same name in that folder is overwritten.
            FileOutputStream out = new FileOutputStream(localFile);
            try {
                out.write(file.getData());
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "failed to write file " + file.getFilename(), e);
            callback.showMessageDialog(context.getString(R.string.crm_load_data_failed));
            return;
        }
        // The type comes from the file name first, then from the type the server sent, and falls
        // back to an empty string.
        String mimeType = FileStorageUtils.getMimeTypeFromFilePath(file.getFilename());
        if (mimeType == null) {
            mimeType = file.getFiletype() != null ? file.getFiletype() : "";
        }
        // "image/png" opens as an image and "application/pdf" as a PDF in full screen;
        // "text/plain" goes to another app.
        if (mimeType.startsWith("image/") || mimeType.equals("application/pdf")) {
            context.startActivity(new Intent(context, FullscreenFileActivity.class)
                    .putExtra(FullscreenFileActivity.EXTRA_FILE_TYPE, mimeType.startsWith("image/") ? FullscreenFileActivity.FILE_TYPE_IMAGE
                            : FullscreenFileActivity.FILE_TYPE_PDF)
                    .putExtra(FullscreenFileActivity.EXTRA_FILE_PATH, localFile.getPath()));
        } else {
            ShareService.openLocalFileInApp(file.getFilename(), localFile.getPath(), context);
        }
    }

    private void registerLineViews(List<DataServiceLineView> lineViews) {
        for (DataServiceLineView lineView : lineViews) {
            // Registers each line with its view so the line formulas can switch its visibility.
            pageData.addLineData(lineView.getDataServiceLine(), lineView);
        }
    }

    private String getTabLabel(DataServiceConfig config) {
        // Tab labels apply only to a page without page id; the first tab whose page name matches,
        // in any case, gives the label.
        if (config != null && config.getTabs() != null && TextUtils.isEmpty(pageId)) {
            for (DataServiceTab tab : config.getTabs()) {
                if (pageName != null && pageName.equalsIgnoreCase(tab.getPageName())) {
                    return tab.getLabel();
                }
            }
        }
        return null;
    }

    /**
     * Values handed to the page from outside (a link or notification) go into the inputs whose
     * field name matches; the others are sent as hidden inputs.
     */
    private void applyUnassignedInputValues() {
        if (unassignedInputValues == null || unassignedInputValues.isEmpty()) {
            return;
        }
        // A new list replaces the hidden inputs of an earlier call.
        dynamicallyCreatedHiddenInputs = new ArrayList<>();
        for (Map.Entry<String, String> entry : unassignedInputValues.entrySet()) {
            boolean assigned = false;
            for (Enumeration<Input> inputs = pageData.getInputs(); inputs.hasMoreElements(); ) {
                Input input = inputs.nextElement();
                String name = input.getName();
                // A key matches an input of that name or one ending in "." plus the key, in any
                // case: key "matnr" matches "MATNR" and "box1.matnr" but not "xmatnr"; every match
                // gets the value.
                if (name != null && (name.equalsIgnoreCase(entry.getKey()) || name.toLowerCase().endsWith("." + entry.getKey().toLowerCase()))) {
                    View view = pageData.inputname2inputView(input.getInputNameKey());
                    // Only an input with a view counts as assigned.
                    if (view != null) {
                        DataServiceUtils.setInputvalue(view, entry.getValue(), input, pageData);
                        assigned = true;
                    }
                }
            }
            if (!assigned) {
                // An unmatched value becomes a text input with an empty box name, sent with the
                // page's values.
                TextInput hiddenInput = new TextInput();
                hiddenInput.setBoxname("");
                hiddenInput.setName(entry.getKey());
                hiddenInput.setType("TextInput");
                hiddenInput.setValue(entry.getValue());
                dynamicallyCreatedHiddenInputs.add(hiddenInput);
            }
        }
        // Cleared so a later rebuild, for example after a theme change, neither sets the values
        // again nor makes new hidden inputs.
        unassignedInputValues = null;
    }

    /**
     * Evaluates the visible, read-only and mandatory formulas of every input, and the visibility
     * formulas of lines and boxes, against the current values.
     */
    private void updateDynamicAttributes() {
        if (pageData == null) {
            return;
        }
        // Inputs are evaluated first, then lines, then boxes, each over a list copied from
        // pageData.
        List<Input> inputs = new ArrayList<>();
        for (Enumeration<Input> e = pageData.getInputs(); e.hasMoreElements(); ) {
            inputs.add(e.nextElement());
        }
        for (Input input : inputs) {
            View view = pageData.inputname2inputView(input.getInputNameKey());
            if (view != null) {
                applyInputAttributes(view, input);
            }
        }
        List<DataServiceLine> lines = new ArrayList<>();
        for (Enumeration<DataServiceLine> e = pageData.getLines(); e.hasMoreElements(); ) {
            lines.add(e.nextElement());
        }
        for (DataServiceLine line : lines) {
            applyLineVisibility(line);
        }
        for (DataServiceBox box : pageData.getBoxList()) {
            applyBoxVisibility(box);
        }
    }

    private void applyInputAttributes(View view, Input input) {
        // The input's flag decides the sense of the formula: flag true shows the input when the
        // formula is met, flag false shows it when the formula is not met.
        boolean visible = input.isVisible() == ConditionCheck.meetsConditions(input.getVisibleFormula(), pageData);
        int visibility = visible ? View.VISIBLE : View.GONE;
        // The view and its label change only when the visibility differs, so the label keeps in
        // step with its input.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
            View label = pageData.getLabelView(view);
            if (label != null) {
                label.setVisibility(visibility);
            }
        }
        // Without a read-only formula the enabled state is left as it is; the flag works the same
        // way as for visibility.
        if (input.getReadOnlyFormula() != null) {
            boolean readOnly = input.isReadOnly() == ConditionCheck.meetsConditions(input.getReadOnlyFormula(), pageData);
            view.setEnabled(!readOnly);
        }
        if (input.getMandatoryFormula() != null) {
            // Same rule for mandatory: the flag compared with the formula result decides whether
            // the star shows.
            boolean mandatory = input.isMandatory() == ConditionCheck.meetsConditions(input.getMandatoryFormula(), pageData);
            DataServiceUtils.setMandatoryStar(view, pageData, mandatory);
        }
        // Style is applied again after either formula may have changed the view.
        if (input.getMandatoryFormula() != null || input.getReadOnlyFormula() != null) {
            DataServiceUtils.applyStyle(input, view, pageData);
        }
    }

    private void applyLineVisibility(DataServiceLine line) {
        DataServiceLineView lineView = pageData.line2lineView(line);
        if (lineView != null) {
            // Lines follow the same flag-and-formula rule as inputs.
            boolean visible = line.isVisible() == ConditionCheck.meetsConditions(line.getVisibleFormula(), pageData);
            lineView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void applyBoxVisibility(DataServiceBox box) {
        BoxDisplay boxDisplay = pageData.box2boxdisplay(box);
        if (boxDisplay instanceof View) {
            // A box has no flag: it shows exactly when its formula is met.
            boolean visible = ConditionCheck.meetsConditions(box.getVisibleFormula(), pageData);
            ((View) boxDisplay).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies the input's own formulas to its view, then those of the inputs, lines and boxes that
     * depend on its value.
     */
    public void setDynamicAttributes(View view, Input input) {
        // Without a built page there are no views to change.
        if (pageData == null) {
            return;
        }
        applyInputAttributes(view, input);
        // Dependents are found by input name; each of the three lists may be null when nothing
        // depends on the input.
        List<Input> dependingInputs = pageData.inputname2contingentinputs(input.getName());
        if (dependingInputs != null) {
            for (Input dependingInput : dependingInputs) {
                View dependingView = pageData.inputname2inputView(dependingInput.getInputNameKey());
                if (dependingView != null) {
                    applyInputAttributes(dependingView, dependingInput);
                }
            }
        }
        List<DataServiceLine> dependingLines = pageData.inputname2contingentlines(input.getName());
        if (dependingLines != null) {
            for (DataServiceLine line : dependingLines) {
                applyLineVisibility(line);
            }
        }
        List<DataServiceBox> dependingBoxes = pageData.inputname2contingentboxes(input.getName());
        if (dependingBoxes != null) {
            for (DataServiceBox box : dependingBoxes) {
                applyBoxVisibility(box);
            }
        }
    }

    /**
     * Offline state of the cached pages the lines link to, keyed "linkpagename:linkpageid".
     */
    private Hashtable<String, Integer> getLinkPageStates() {
        Hashtable<String, Integer> linkPageStates = new Hashtable<>();
        PersistenceService persistenceService = SAPApplication.getInstance().getPersistenceService();
        for (int i = 0; i < page.getBoxCount(); i++) {
            for (DataServiceLine line : page.getBoxAt(i).getLines()) {
                // A missing page name or id turns into the text "null" in the key, the same way in
                // every lookup, so keys still match.
                String key = line.getLinkpagename() + ":" + line.getLinkpageid();
                // The first line for a key reads the cache; later lines with the same key reuse
                // that state, and a page not in the cache gives 0.
                if (line.hasLink() && !linkPageStates.containsKey(key)) {
                    DataServicePage linkedPage = persistenceService.getDataServicePageFromCache(backendId, line.getLinkpagename(), line.getLinkpageid(),
                            null, false, true);
                    linkPageStates.put(key, linkedPage != null ? linkedPage.getState() : 0);
                }
            }
        }
        return linkPageStates;
    }

    /**
     * Reads the states again and updates the link icons of the existing line views without
     * rebuilding the page.
     */
    public void updateLinkPageStateIcons() {
        if (pageData == null || page == null) {
            return;
        }
        Hashtable<String, Integer> linkPageStates = getLinkPageStates();
        for (Enumeration<BoxDisplay> displays = pageData.getBoxDisplays(); displays.hasMoreElements(); ) {
            for (DataServiceLineView lineView : displays.nextElement().getLineViews()) {
                DataServiceLine line = lineView.getDataServiceLine();
                Integer state = linkPageStates.get(line.getLinkpagename() + ":" + line.getLinkpageid());
                if (line.hasLink() && state != null) {
                    lineView.updateLinkPageState(state);
                }
            }
        }
    }

    private void loadChildPages(DataServicePage dataResult, boolean loadAll) {
        for (int i = 0; i < dataResult.getBoxCount(); i++) {
            DataServiceBox box = dataResult.getBoxAt(i);
            // With loadAll every box's linked pages load; otherwise only boxes flagged for it.
            if (loadAll || box.isLoadNonCachedChildPages()) {
                for (DataServiceLine line : box.getLines()) {
                    if (line.hasLink()) {
                        // Each linked line of those boxes, demo-only lines included, is requested
                        // with the page as parent and added to the offline script.
                        loadNonCachedChildLink(line.getLinkpagename(), line.getLinkpageid(), true);
                    }
                }
            }
        }
    }

    // endregion

    // region page state

    public String getBackendId() {
        return backendId;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public OnFragmentInteractionListener getController() {
        return callback;
    }

    public PermissionRequestController getPermissionRequestController() {
        return callback.getPermissionRequestController();
    }

    public boolean isGooglePlayServicesAvailable() {
        // True only when the check returns SUCCESS.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS;
    }

    public boolean hasPageCallInputs() {
        // True when the first call brought inputs that have a value set.
        return pageInitialCallInputs != null && pageInitialCallInputs.isValueSet();
    }

    public boolean isAllowUIRefreshFromBackground() {
        // A missing flag counts as false.
        return page != null && Boolean.TRUE.equals(page.isAllowUIRefreshFromBackground());
    }

    public boolean isDisplayPageReloadConfirmation() {
        return page != null && page.isPageReloadConfirmation();
    }

    /**
     * True when a link leads to another page than the one shown; an empty page name means this
     * page.
     */
    public boolean isNewPageLink(String linkPageName, String linkPageId) {
        // An empty page name means this page, so it is never a new page.
        if (TextUtils.isEmpty(linkPageName)) {
            return false;
        }
        // Empty ids count as equal: on page "ORDERS" without id, link ("orders", null) is the same
        // page, ("orders", "4711") a new one.
        boolean samePageId = TextUtils.isEmpty(linkPageId) ? TextUtils.isEmpty(pageId) : linkPageId.equalsIgnoreCase(pageId);
        return !(linkPageName.equalsIgnoreCase(pageName) && samePageId);
    }

    public boolean isValueChanged() {
        if (pageData == null) {
            return false;
        }
        // True as soon as any input view holds a changed value.
        for (Enumeration<View> views = pageData.getInputViews(); views.hasMoreElements(); ) {
            if (pageData.hasValueChanged(views.nextElement())) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowCloseDataChangeDialog() {
        if (page == null) {
            return false;
        }
        // A forced dialog shows always; otherwise it needs a close title or text and a changed
        // value.
        boolean hasCloseText = !TextUtils.isEmpty(page.getCloseDataChangeTitle()) || !TextUtils.isEmpty(page.getCloseDataChangeText());
        return page.isCloseDataChangeForced() || (hasCloseText && isValueChanged());
    }

    public boolean isShowSummaryCloseDataChangeDialog() {
        if (pageData == null) {
            return false;
        }
        // True when any summary field has content.
        for (SummaryInputView summaryInputView : pageData.getSummaryFields()) {
            if (summaryInputView.isContentSet()) {
                return true;
            }
        }
        return false;
    }

    public boolean isTableControlShowRequireEmptyDialog() {
        return !getRequireEmptyInputLabels().isEmpty();
    }

    /**
     * Labels of the visible require-empty inputs that were changed and hold a value.
     */
    private List<String> getRequireEmptyInputLabels() {
        List<String> labels = new ArrayList<>();
        if (pageData == null) {
            return labels;
        }
        for (Input input : pageData.getTableControlRequireEmptyInputs()) {
            View inputView = pageData.inputname2inputView(input.getInputNameKey());
            // An input counts only when visible, changed and holding a non-empty value.
            if (DataServiceUtils.isInputVisible(input, pageData) && pageData.hasValueChanged(inputView)
                    && !TextUtils.isEmpty(DataServiceUtils.getInputValue(inputView, pageData))) {
                labels.add(input.getLabel());
            }
        }
        return labels;
    }

    public void showCloseDataChangeDialog(SAPActivity.ConfirmationDialogCallback confirmationDialogCallback) {
        // The page's close text is used when set, else a generic discard text; the title may be
        // null.
        String text = page != null && !TextUtils.isEmpty(page.getCloseDataChangeText()) ? page.getCloseDataChangeText() : getString(R.string.discard_data);
        callback.showDiscardDialog(page != null ? page.getCloseDataChangeTitle() : null, text, confirmationDialogCallback);
    }

    public void showSummaryCloseDataChangeDialog(SAPActivity.ConfirmationDialogCallback confirmationDialogCallback) {
        // Uses the same dialog as the page's close dialog.
        showCloseDataChangeDialog(confirmationDialogCallback);
    }

    public void showRequireEmptyDialog(final SAPActivity.ConfirmationDialogCallback confirmationDialogCallback) {
        // Each label goes on its own line behind a bullet, for example "…\n• Quantity\n• Batch".
        StringBuilder message = new StringBuilder(getString(R.string.data_services_inputs_require_empty_failed));
        for (String label : getRequireEmptyInputLabels()) {
            message.append("\n\u2022 ").append(label);
        }
        new AlertDialog.Builder(getContext())
                .setMessage(message.toString())
                .setCancelable(true)
                .setNegativeButton(R.string.edit_data, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel keeps the values so the user can edit them.
                        confirmationDialogCallback.cancel();
                    }
                })
                .setPositiveButton(R.string.discard_data, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Discard resets every require-empty input of the page, not only the
                        // listed ones, before confirming.
                        for (Input input : pageData.getTableControlRequireEmptyInputs()) {
                            DataServiceUtils.resetInput(input, pageData.inputname2inputView(input.getInputNameKey()), pageData);
                        }
                        confirmationDialogCallback.ok();
                    }
                })
                .create()
                .show();
    }

    // endregion

    // region links and loading

    /**
     * The current values of the inputs of all boxes, plus the hidden inputs made from values
     * handed to the page.
     */
    public OutgoingInputs getCurrentInputValuesForAllBoxes() {
        // Boxes are taken in the order of pageData's box list, the hidden inputs last.
        OutgoingInputs allInputs = new OutgoingInputs();
        if (pageData != null) {
            for (DataServiceBox box : pageData.getBoxList()) {
                DataServiceInputLayout inputLayout = pageData.boxname2inputlayout(box.getName());
                if (inputLayout != null) {
                    addInputs(allInputs, inputLayout.getCurrentInputValuesForBox());
                }
            }
        }
        if (dynamicallyCreatedHiddenInputs != null) {
            for (TextInput hiddenInput : dynamicallyCreatedHiddenInputs) {
                allInputs.addTextInput(hiddenInput);
            }
        }
        return allInputs;
    }

    /**
     * Copies every kind of input in order; the order inside each kind is kept.
     */
    private static void addInputs(OutgoingInputs to, OutgoingInputs from) {
        for (int i = 0; i < from.getButtonInputSize(); i++) {
            to.addButtonInput(from.getButtonInputAt(i));
        }
        for (int i = 0; i < from.getChoiceInputSize(); i++) {
            to.addChoiceInput(from.getChoiceInputAt(i));
        }
        for (int i = 0; i < from.getDateInputSize(); i++) {
            to.addDateInput(from.getDateInputAt(i));
        }
        for (int i = 0; i < from.getTextInputSize(); i++) {
            to.addTextInput(from.getTextInputAt(i));
        }
        for (int i = 0; i < from.getCheckboxInputSize(); i++) {
            to.addCheckboxInput(from.getCheckboxInputAt(i));
        }
        for (int i = 0; i < from.getPhotoInputSize(); i++) {
            to.addPhotoInput(from.getPhotoInputAt(i));
        }
        for (int i = 0; i < from.getGPSInputSize(); i++) {
            to.addGPSInput(from.getGPSInputAt(i));
        }
        for (int i = 0; i < from.getSummaryInputSize(); i++) {
            to.addSummaryInput(from.getSummaryInputAt(i));
        }
        for (int i = 0; i < from.getFileInputSize(); i++) {
            to.addFileInput(from.getFileInputAt(i));
        }
        for (int i = 0; i < from.getTableInputSize(); i++) {
            to.addTableInput(from.getTableInputAt(i));
        }
        for (int i = 0; i < from.getGridLayoutInputSize(); i++) {
            to.addGridLayoutInput(from.getGridLayoutInputAt(i));
        }
    }

    private ParentPageData buildParentPageData() {
        PersistenceService persistenceService = SAPApplication.getInstance().getPersistenceService();
        ParentPageData parentPageData = new ParentPageData();
        parentPageData.setPageName(pageName);
        parentPageData.setPageId(pageId);
        // The page key is built from backend, user and page name, the input key from the inputs
        // the page was last loaded with.
        parentPageData.setPageKey(persistenceService.getDataServicePageKey(backendId, persistenceService.getUsernameForBackendId(backendId), pageName));
        parentPageData.setInputKey(persistenceService.getDataServiceInputKey(pageInputs));
        // Tells the child page whether this page still waits for a transaction upload.
        parentPageData.setTransactionUploadPending(page != null && page.getState() == DataServicePage.STATE_UPLOAD_PENDING);
        return parentPageData;
    }

    /**
     * A tapped line: on an F4 page it returns its key to the page that opened the F4 page,
     * otherwise it opens its link page.
     */
    public void followLink(DataServiceLineView lineView) {
        DataServiceLine line = lineView.getDataServiceLine();
        if (isF4Page) {
            String text = line.getDisplayData().getLeftText();
            Intent data = new Intent();
            // The key is the line's link page id, or its left text when the id is empty: id "4711"
            // and text "Pump" return key "4711" and text "Pump".
            data.putExtra(PARAM_F4_RETURN_KEY, !TextUtils.isEmpty(line.getLinkpageid()) ? line.getLinkpageid() : text);
            data.putExtra(PARAM_F4_RETURN_TEXT, text);
            // The result goes straight to the page that opened the F4 page, then the host closes
            // this one.
            if (getTargetFragment() instanceof ResultFragment) {
                ((ResultFragment) getTargetFragment()).setResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            } else {
                Logger.w(LOG_TAG, "F4 page without target page");
            }
            callback.onFinished();
        } else if (line.hasLink()) {
            // Inputs go along only when the line asks for them; the linked page is opened with
            // cache access mode 0 and this page as parent.
            followLink(line.getLinkpagename(), line.getLinkpageid(), line.isSendInputs() ? getCurrentInputValuesForAllBoxes() : null, 0, null, true,
                    null, line.isSendInputs(), null, false);
        }
    }

    /**
     * Opens a link page, in a new page view when it is another page than this one. An empty page
     * name loads this page again with the given inputs.
     *
     * @param f4InputName the input an F4 page is opened for, its result goes back into it
     * @param withParentPage whether the linked page is kept as a child of this one
     * @param sendInputs whether the inputs go to the linked page
     */
    public void followLink(String linkPageName, String linkPageId, OutgoingInputs inputs, int cacheAccessMode, String f4InputName,
                           boolean withParentPage, HashMap<String, String> urlParametersToAdd, boolean sendInputs,
                           UploadBackgroundData uploadBackgroundData, boolean excludeFromTransaction) {
        // F4 value helps always open in a new page view, even for this same page.
        boolean openPageView = isNewPageLink(linkPageName, linkPageId) || f4InputName != null;
        String targetPageName = linkPageName;
        String targetPageId = linkPageId;
        OutgoingInputs targetInputs = sendInputs ? inputs : null;
        // An empty link name reloads this page, and the given inputs go along whatever sendInputs
        // says.
        if (TextUtils.isEmpty(linkPageName)) {
            targetPageName = pageName;
            targetPageId = pageId;
            targetInputs = inputs;
        }
        // Only a reload into this view, not a background upload, replaces the remembered inputs,
        // so refreshPage later sends them again.
        if (!openPageView && uploadBackgroundData == null) {
            pageInputs = targetInputs;
        }
        if (f4InputName != null) {
            // Kept until a positive F4 result arrives in setResult.
            this.f4InputName = f4InputName;
        }

        String linkTransactionId = excludeFromTransaction ? null : transactionId;
        // Marks the call as last in the transaction when it carries a transaction id and the shown
        // page is a transaction page.
        boolean lastInTransaction = linkTransactionId != null && page != null && page.isTransaction();

        callback.onLinkSelected(backendId, targetPageName, targetPageId, targetInputs, withParentPage ? buildParentPageData() : null, cacheAccessMode,
                openPageView, urlParametersToAdd, f4InputName != null, uploadBackgroundData, linkTransactionId, lastInTransaction);
    }

    public void loadNonCachedChildLink(String linkPageName, String linkPageId, boolean addToOfflineScript) {
        // Child pages load with this page as parent.
        callback.onLoadNonCachedChildPage(backendId, linkPageName, linkPageId, buildParentPageData(), false, addToOfflineScript);
    }

    /**
     * Loads this page again into this view; cacheAccessMode as in CommunicationService.loadDataServicesData.
     */
    public void refreshPage(int cacheAccessMode) {
        // Reloads the same page and id with the current inputs, without parent data, into this
        // view.
        callback.onLinkSelected(backendId, pageName, pageId, pageInputs, null, cacheAccessMode, false, null, false, null, transactionId, false);
    }

    public void openCalendarPage(String calendarPageName, String calendarCreatePageName, String calendarCreatePageId, boolean calendarAllowCreateLocal) {
        callback.openCalendarPage(backendId, calendarPageName, calendarCreatePageName, calendarCreatePageId, calendarAllowCreateLocal);
    }

    public void openChoicesList(Object[] choices, int selectedIndex, String searchValue, ChoiceInput choiceInput) {
        callback.onListRequested(choices, selectedIndex, searchValue, choiceInput, backendId, pageData);
    }

    /**
     * Positions of the spinner's choices whose text matches, by the choice's search format, at
     * most maxResults of them.
     */
    public List<Integer> getFilterResults(CustomClickSpinner spinner, String wildcardFormat, String searchText, int maxResults) {
        List<Integer> results = new ArrayList<>();
        // A null search becomes empty, which matches every choice under every format except exact
        // match.
        String search = searchText != null ? searchText.toLowerCase() : "";
        // The spinner's adapter must be an AccessArrayAdapter; its objects are compared by their
        // string form in lower case.
        Object[] choices = ((AccessArrayAdapter) spinner.getAdapter()).getObjects();
        // Stops at maxResults hits; maxResults 0 gives an empty list.
        for (int i = 0; i < choices.length && results.size() < maxResults; i++) {
            String text = String.valueOf(choices[i]).toLowerCase();
            if (matches(text, search, wildcardFormat)) {
                results.add(i);
            }
        }
        return results;
    }

    private static boolean matches(String value, String search, String wildcardFormat) {
        // "x" needs equal text, "*x*" containment, "*x" a suffix, "*n*" every space-separated word
        // inside the value, and any other format a prefix; "red bolt" matches "bolt, red, m6"
        // under "*n*" but not under "*x*".
        if ("x".equalsIgnoreCase(wildcardFormat)) {
            return value.equals(search);
        } else if ("*x*".equalsIgnoreCase(wildcardFormat)) {
            return value.contains(search);
        } else if ("*x".equalsIgnoreCase(wildcardFormat)) {
            return value.endsWith(search);
        } else if ("*n*".equalsIgnoreCase(wildcardFormat)) {
            for (String word : search.split(" ")) {
                if (!value.contains(word)) {
                    return false;
                }
            }
            return true;
        }
        return value.startsWith(search);
    }

    // endregion

    // region results

    @Override
    public void setResult(int requestCode, int resultCode, Intent data) {
        // A search list result names the input it belongs to by its input name key.
        if (requestCode == REQUEST_LIST && resultCode == Activity.RESULT_OK && data != null && pageData != null) {
            View view = pageData.inputname2inputView(data.getStringExtra(SearchListFragment.PARAM_LIST_SELECT_INPUTNAMEKEY));
            if (view instanceof ChoiceView) {
                ChoiceView choiceView = (ChoiceView) view;
                ChoiceInput choiceInput = (ChoiceInput) pageData.inputView2input(view);
                ChoiceOption choice = (ChoiceOption) data.getSerializableExtra(SearchListFragment.PARAM_LIST_SELECT_RETURN_CHOICE);
                // A returned choice object becomes the only choice and is selected; otherwise the
                // returned index is selected, 0 when missing.
                if (choice != null) {
                    List<ChoiceOption> choices = new ArrayList<>();
                    choices.add(choice);
                    choiceView.setChoices(choices, choiceInput);
                    choiceView.setSelection(0);
                } else {
                    choiceView.setSelection(data.getIntExtra(SearchListFragment.PARAM_LIST_SELECT_CHOICE_INDEX, 0));
                }
                // An extended text field shows the selected choice in the input's display format.
                TextInputEditText extendedText = pageData.inputname2ExtendedChoiceText(choiceInput.getInputNameKey());
                if (extendedText != null && choiceView.getSelectedChoice() != null) {
                    extendedText.setText(choiceView.getSelectedChoice().getDisplayFormattedValue(choiceInput.getDisplayFormat(), choiceInput.isShowKeys()));
                }
                // The new value can change formulas of this input and of those depending on it.
                setDynamicAttributes(view, choiceInput);
            }
        } else if (requestCode == REQUEST_F4 && resultCode == Activity.RESULT_OK && data != null && pageData != null && f4InputName != null) {
            // f4InputName is turned into the key the views are registered under.
            View view = pageData.inputname2inputView(DataServiceUtils.getInputKey(f4InputName));
            Input input = pageData.inputView2input(view);
            if (view instanceof F4Layout) {
                String key = data.getStringExtra(PARAM_F4_RETURN_KEY);
                // With the key hidden, the key goes into the view's tag and the text is shown;
                // otherwise the key itself is shown.
                if (input instanceof TextInput && ((TextInput) input).isAssignedF4HelpHideKey()) {
                    view.setTag(key);
                    ((F4Layout) view).setText(data.getStringExtra(PARAM_F4_RETURN_TEXT));
                } else {
                    ((F4Layout) view).setText(key);
                }
                setDynamicAttributes(view, input);
            }
            // Cleared only after a positive result; a cancelled F4 page leaves the name set.
            f4InputName = null;
        } else if (requestCode == REQUEST_WEB_VIEW && resultCode == InlineWebViewFragment.RESULT_CLOSED_BY_USER) {
            // A web view the user closed reloads this page with cache access mode 0.
            refreshPage(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DataServiceDisplayPresenter presenter = getPresenter();

        // Any other result is ignored, and the pending callbacks stay in the presenter.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            // The camera writes to the URI kept in the presenter, so that URI is read instead of
            // the result data.
            if (requestCode == REQUEST_TAKE_PHOTO && presenter.getCurrentPictureCallback() != null) {
                Uri uri = presenter.getCurrentPictureUri();
                presenter.getCurrentPictureCallback().onPhotoTaken(decodeBitmap(uri), uri);
            } else if (requestCode == REQUEST_SELECT_PICTURE && presenter.getCurrentPictureCallback() != null && data != null) {
                presenter.getCurrentPictureCallback().onPictureSelected(decodeBitmap(data.getData()), data.getData());
            } else if (requestCode == REQUEST_SELECT_FILE && presenter.getCurrentFilePickerCallback() != null && data != null) {
                // The picked content is copied to a cache file named by the time, and its length
                // is handed on with the original URI.
                File cacheFile = new File(getContext().getCacheDir(), "picked_" + System.currentTimeMillis());
                InputStream in = getContext().getContentResolver().openInputStream(data.getData());
                FileOutputStream out = new FileOutputStream(cacheFile);
                try {
                    IOUtils.copy(in, out);
                } finally {
                    in.close();
                    out.close();
                }
                // The last path segment is the name until the provider returns a display name.
                String displayName = data.getData().getLastPathSegment();
                Cursor cursor = getContext().getContentResolver().query(data.getData(), new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        displayName = cursor.getString(0);
                    }
                    cursor.close();
                }
                presenter.getCurrentFilePickerCallback().onFileSelected(data.getData(), displayName, cacheFile.length());
            } else if (requestCode == REQUEST_SCAN_BARCODE && barcodeTarget != null && data != null) {
                EditText editText = barcodeTarget.getEditText();
                if (editText != null) {
                    editText.setText(data.getStringExtra("SCAN_RESULT"));
                }
            }
        } catch (Exception e) {
            // Any failure while taking over a result is logged and shown as a generic failure.
            Logger.e(LOG_TAG, "failed to take over the result of request " + requestCode, e);
            callback.showMessageDialog(getString(R.string.crm_load_data_failed));
        }
    }

    private Bitmap decodeBitmap(Uri uri) throws Exception {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            // decodeStream returns null for content it cannot decode, and that null is handed on.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    // endregion

    // region controllers of the input views

    @Override
    public void takePhoto(PhotoInputView photoInputView) {
        try {
            // A time-named file in the cache directory that the camera writes the photo into.
            File photoFile = new File(getContext().getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            Uri photoUri = FileProvider.getUriForFile(getContext(), FILE_PROVIDER_AUTHORITY, photoFile);
            // Callback and URI are stored in the presenter before the camera starts, so they
            // survive a re-creation of the fragment meanwhile.
            getPresenter().setCurrentPictureCallback(photoInputView);
            getPresenter().setCurrentPictureUri(photoUri);

            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri);
            // Lets the camera app write to and read from the content URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Logger.e(LOG_TAG, "unable to start the camera", e);
            callback.showMessageDialog(getString(R.string.error_open_link_intent_unresolved));
        }
    }

    @Override
    public void selectPicture(PhotoInputView photoInputView) {
        // The presenter keeps the waiting view until the picker returns.
        getPresenter().setCurrentPictureCallback(photoInputView);
        startPicker(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_SELECT_PICTURE);
    }

    @Override
    public void selectFile(FilePickerCallback filePickerCallback) {
        getPresenter().setCurrentFilePickerCallback(filePickerCallback);
        // Only openable content is offered, so onActivityResult can read it as a stream.
        startPicker(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_SELECT_FILE);
    }

    private void startPicker(Intent intent, int requestCode) {
        try {
            // Without an app for the intent a message is shown instead.
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Logger.e(LOG_TAG, "no app to pick from", e);
            callback.showMessageDialog(getString(R.string.error_open_link_intent_unresolved));
        }
    }

    /**
     * Scans with the Honeywell scanner when its integration is on, else with a barcode scanner
     * app; the result goes into the given field.
     */
    public void scanBarcode(TextInputLayout inputLayout) {
        // The target is set before either path, since both results go into it.
        barcodeTarget = inputLayout;
        if (callback.isHoneywellIntegrationEnabled()) {
            callback.onHoneywellScanInvoked();
        } else {
            // Without the hardware scanner, an external scanner app is started through its scan
            // action.
            startPicker(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN_BARCODE);
        }
    }

    // endregion
}
