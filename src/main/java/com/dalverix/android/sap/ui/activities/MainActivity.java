/*
 * Hosts the main screen. It lays out one pane, or two panes with the icon menu on the left and
 * pages on the right, fills the icon menu with the visible backends and their tabs, and swaps
 * data, calendar, search, queue and web view fragments in a content container whose back stack
 * entries are named by their fragment tags. Page loads go through loadPage and loadCalendar, which
 * first make sure certificate or user credentials exist and then either queue the request offline
 * or fetch it through the communication service, handing the result to the display fragment on the
 * main thread. On resume it walks the backends with the shared backendIndex to prompt for logins
 * before reloading configs and item lists, and it restarts through SplashActivity after
 * managed-config changes or four hours without use. Fragments call back through
 * OnFragmentInteractionListener, and EventBus events about cached pages, page states and queue
 * changes refresh badges, link icons and the queue counter.
 */
package com.dalverix.android.sap.ui.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.honeywell.decodemanager.DecodeManager;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.barcode.honeywell.ScanSoundManager;
import com.dalverix.android.sap.comm.handler.LoadConfigHandler;
import com.dalverix.android.sap.comm.handler.LoadDataServicesCallback;
import com.dalverix.android.sap.comm.handler.LoadDataServicesConfigCallback;
import com.dalverix.android.sap.comm.handler.LoadDataServicesDataCallback;
import com.dalverix.android.sap.comm.handler.LoadDataServicesItemsCallback;
import com.dalverix.android.sap.comm.handler.TrialRequestHandler;
import com.dalverix.android.sap.event.PageCachedEvent;
import com.dalverix.android.sap.event.PageStateChangedEvent;
import com.dalverix.android.sap.event.QueueItemAddedEvent;
import com.dalverix.android.sap.event.QueueItemRemovedEvent;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.materials.UploadBackgroundData;
import com.dalverix.android.sap.materials.calendar.CalendarItem;
import com.dalverix.android.sap.materials.dataservices.DataServiceAction;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfig;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.android.sap.materials.dataservices.DataServiceError;
import com.dalverix.android.sap.materials.dataservices.DataServiceFile;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.DataServiceTab;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.materials.themes.SapTheme;
import com.dalverix.android.sap.permission.PermissionRequestController;
import com.dalverix.android.sap.security.TrustStoreCallback;
import com.dalverix.android.sap.services.ShareService;
import com.dalverix.android.sap.services.callback.LoadDataServiceFileCallback;
import com.dalverix.android.sap.services.handler.GetImageHandler;
import com.dalverix.android.sap.ui.dialog.AlertDialogWrapper;
import com.dalverix.android.sap.ui.dialog.LoadConfigDialog;
import com.dalverix.android.sap.ui.dialog.LoadItemsDialog;
import com.dalverix.android.sap.ui.fragments.CalendarFragment;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplay;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.ui.fragments.DisplayDataServiceFileCallback;
import com.dalverix.android.sap.ui.fragments.IconCallback;
import com.dalverix.android.sap.ui.fragments.IconMenuFragment;
import com.dalverix.android.sap.ui.fragments.InlineWebViewFragment;
import com.dalverix.android.sap.ui.fragments.LogoFragment;
import com.dalverix.android.sap.ui.fragments.NoBackendsFragment;
import com.dalverix.android.sap.ui.fragments.OnFragmentInteractionListener;
import com.dalverix.android.sap.ui.fragments.QueueFragment;
import com.dalverix.android.sap.ui.fragments.SearchListFragment;
import com.dalverix.android.sap.ui.meta.DateInputView;
import com.dalverix.android.sap.ui.meta.DateTimePickerDialog;
import com.dalverix.android.sap.ui.meta.DualToolbar;
import com.dalverix.android.sap.ui.meta.IndicatorIconDrawable;
import com.dalverix.android.sap.ui.meta.LoginDialog;
import com.dalverix.android.sap.ui.meta.TrialRequestDialog;
import com.dalverix.android.sap.ui.preferences.ChangePasswordDialog;
import com.dalverix.android.sap.ui.preferences.PreferencesMainActivity;
import com.dalverix.android.sap.util.AndroidLicenseUtils;
import com.dalverix.android.sap.util.BackgroundUtils;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.android.sap.util.RGBColorUtils;
import com.dalverix.android.sap.util.ServiceConsumer;
import com.dalverix.android.sap.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the fragment interaction interface, so every hosted fragment reaches navigation,
 * loading and scanner functions through this activity, and the trial dialog callback, so the trial
 * form result lands in trialRequested.
 */
public class MainActivity extends SAPActivity implements OnFragmentInteractionListener, TrialRequestDialog.TrialRequestDialogCallback {

    private static final String LOG_TAG = "MainActivity";
    /** used as Bundle key for the calling backendId */
    public static final String PARAM_BACKEND_ID = "PARAM_BACKEND_ID";
    /** used as Bundle key for the page name */
    public static final String PARAM_PAGE_NAME = "PARAM_PAGE_NAME";
    /** used as Bundle key for the page id */
    public static final String PARAM_PAGE_ID = "PARAM_PAGE_ID";
    /** used as Bundle key for the OutgoingInputs */
    public static final String PARAM_INPUTS = "PARAM_INPUTS";
    /** used as Bundle key for the cache access mode */
    public static final String PARAM_CACHE_ACCESS_MODE = "PARAM_CACHE_ACCESS_MODE";
    /** used as Bundle key for the ParentPageData */
    public static final String PARAM_NAVIGATION_CONTROLLER = "PARAM_NAVIGATION_CONTROLLER";
    /** used as Bundle key for a hashtable containing the input values to be set as inputs of the page with a field name share 
     * with an input on another page, which has this value (field name => input value) */
    public static final String PARAM_UNASSIGED_INPUTVALUES = "PARAM_UNASSIGED_INPUTVALUES";

    /**
     * Ids for the activity's managed dialogs: onCreateDialog builds the dialog for each id, while
     * showDialog and removeDialog show or drop it; DIALOG_TRIAL_REQUEST is the only public one.
     */
    public static final int DIALOG_TRIAL_REQUEST = 1;
    private static final int DIALOG_LOADING_CONFIG = 2;
    private static final int DIALOG_DATE_TIME = 3;
    private static final int DIALOG_SETUP = 4;

    /**
     * Prefix for the tags made by generateNewFragmentTag; the same tag is also used as the back
     * stack entry name, which onRedirectHistoryBack relies on to map entries back to fragments
     * with findFragmentByTag.
     */
    private static final String FRAGMENT_TAG_PREFIX = "FRAGMENT_TAG_";
    
    //honeywell scanner-specific Constants
    private static final int HONEYWELL_SCANCODE1 = 87;
    private static final int HONEYWELL_SCANCODE2 = 88;
    /**
     * Scan codes 148, 87 and 88 are compared with KeyEvent.getScanCode: pressing one of them
     * starts a decode in onKeyDown and releasing it cancels the decode in onKeyUp, but only while
     * honeywellIntegrationEnabled is true.
     */
    private static final int HONEYWELL_SCANKEY = 148;
    /**
     * Passed to DecodeManager.doDecode as the decode timeout in doHoneywellScan.
     */
    private static final int HONEYWELL_SCANTIMEOUT = 5000;
    
    /**
     * License and feature snapshots taken in addFragments; checkForPreferenceChanges compares them
     * with fresh values from AndroidLicenseUtils to decide whether the UI must be rebuilt.
     */
    private boolean validOrQuickstart;
    private boolean demoOrTrial;

    private boolean workflow;

    private boolean dataServices;

    /**
     * Theme read in setTheme; getIconSet answers from it and returns an empty string until it is
     * set.
     */
    private SapTheme activeTheme;

    /**
     * Starts as the tablet check and is forced to true in multi-window mode; it chooses between
     * the right-pane container and the single container for every fragment transaction and enables
     * the collapsible side menu.
     */
    private boolean hasTwoPanes;

    /** is the active orientation */
    private int lastOrientation;
    /** is the active smallest screen width */
    private int lastSmallestScreenWidth;

    /** the date time picker dialog */
    private DateTimePickerDialog dateTimePickerDialog;

    /** the DateInput object to be used with the showed Dateselection Dialog */
    private DateInput dateInputForDialog;

    /** the DateInputView object to be used with the showed Dateselection Dialog */
    private DateInputView dateInputViewForDialog;

    /** set to true once the UI has been built from the preferences */
    private boolean preferencesSet;

    /**
     * Created in addFragments only when backends were found or the layout has two panes, so it
     * stays null in a one-pane layout without any visible backend.
     */
    private IconMenuFragment iconMenuFragment;

    /**
     * Root view of the active layout; its post() is used to run callback work on the main thread,
     * and its background takes the color of the page style.
     */
    private FrameLayout mainContainer;

    /**
     * True while the two-pane menu is collapsed to its 70 dp strip; toggleMenu flips it when the
     * animation starts, not when it ends, and getIconMenuWidth reads it.
     */
    private boolean menuHidden;

    /**
     * Background logo decoded from the theme's background logo URL; addFragments clears it when
     * the selected theme name changes, so a logo from the previous theme is not shown again.
     */
    private Bitmap iconMenuBackgroundLogo;

    /**
     * Created once in onCreate and passed to IconMenuFragment on every build; because the same
     * table object is handed over each time, whatever the fragment stores in it survives a
     * rebuild.
     */
    private Hashtable<String, Drawable[]> iconURL2iconComposition;

    /**
     * Values captured in addFragments and compared in checkForPreferenceChanges; a difference in
     * any of them makes onResume call rebuildUI.
     */
    private String currentlyLoadedTheme;

    private int currentFontSize;

    private String currentMaintenanceText;

    private String currentAlternateAppTitle;

    private long dataServiceConfigsUpdateTime;
    
    /**
     * Counter behind generateNewFragmentTag; it starts at 1 and only grows, so tags within one
     * activity instance do not repeat.
     */
    private int currentFragmentTagId = 1;
    /**
     * Created by enableHoneywellIntegration and set back to null by disableHoneywellIntegration
     * after a successful release.
     */
    private DecodeManager honeywellDecodeManager;
    /**
     * Gates scan key handling in onKeyDown and onKeyUp and symbology changes; it becomes true only
     * after the decode manager and the scan sounds are initialized.
     */
    private boolean honeywellIntegrationEnabled;

    /**
     * Position in the backend list shared by checkAndLoadDataServiceConfigs and
     * checkAndLoadItemService; it is kept while a login or certificate dialog is open so the walk
     * resumes at the same backend, advanced when the user cancels, and reset to 0 when the walk
     * reaches the end.
     */
    private int backendIndex;

    /**
     * Ids of the backends listed in the icon menu, cleared and refilled by addFragments;
     * checkForPreferenceChanges checks the currently visible backends against it.
     */
    private List<String> backendIds = new ArrayList<>();

    /**
     * Time of the last create, resume or pause; restartIfInactive measures the gap from it.
     */
    private long lastActivityTimestamp;

    /**
     * A DualToolbar in two-pane layouts or a plain Toolbar otherwise; setActionBar,
     * updateToolbarState and rebuildToolbar branch on its runtime type.
     */
    private View toolbar;

    /**
     * Registered in onResume and unregistered in onPause, so a managed-config broadcast restarts
     * the activity only while it is in the foreground; changes made while paused are detected by
     * hasAppRestrictionsChanged on the next resume.
     */
    private BroadcastReceiver afwConfigBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            appRestrictionsUpdated(context);
        }
    };

    /**
     * Rebuilt in onCreateOptionsMenu on each menu invalidation, with the current queue item count
     * and error state.
     */
    private IndicatorIconDrawable queueIndicatorIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks the activity as running; onDestroy clears the mark only when the activity is
        // really finishing.
        setMainActivityStarted(true);
        // Seeds the inactivity timer, so the first onResume does not see a gap and restart the
        // activity.
        lastActivityTimestamp = System.currentTimeMillis();

        // Initial value only; the multi-window branch below overrides it to true.
        hasTwoPanes = LayoutUtils.isTablet(this);

        // Remembered so onConfigurationChanged can tell a real orientation or width change from
        // other configuration changes.
        lastOrientation = getResources().getConfiguration().orientation;
        lastSmallestScreenWidth = getResources().getConfiguration().smallestScreenWidthDp;

        //in multi-window mode we want to use a two pane layout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            // isInMultiWindowMode exists from API 24, hence the version check; in multi-window
            // mode the two-pane layout is used whatever the tablet check said.
            hasTwoPanes = true;
            setContentView(R.layout.main_twopanes);

            mainContainer = findViewById(R.id.mainTwoPanesRoot);
        } else {
            // Outside multi-window mode a forced phone layout picks main_onepane explicitly,
            // otherwise the main layout is inflated and hasTwoPanes decides which container id is
            // looked up, so the chosen layout must contain that id.
            if (LayoutUtils.isForcePhoneLayout()) {
                setContentView(R.layout.main_onepane);
            } else {
                setContentView(R.layout.main);
            }

            if (hasTwoPanes) {
                mainContainer = findViewById(R.id.mainTwoPanesRoot);
            } else {
                mainContainer = findViewById(R.id.mainOnePaneFragmentContainer);
            }
        }

        iconURL2iconComposition = new Hashtable<>();

        // All UI building waits for the application services, because the theme, styles, backends
        // and credentials all come from the persistence service; the callback may run after
        // onCreate has already returned.
        SAPApplication.getInstance().waitForServices(new ServiceConsumer() {

            @Override
            public void servicesAvailable() {
                // Guard so the UI is built only once here; later changes go through rebuildUI from
                // onResume.
                if (!preferencesSet) {
                    setTheme();
                    setActionBar();
                    addFragments();

                    if (hasTwoPanes) {
                        setRightPaneTranslation();
                    }

                    preferencesSet = true;
                }

                // A page is opened at launch only for license state 1 or 3 or in demo mode;
                // otherwise the menu or no-backends screen built above stays in front.
                if (SAPApplication.getInstance().getPersistenceService().getLicenseState() == 1
                        || SAPApplication.getInstance().getPersistenceService().getLicenseState() == 3
                        || SAPApplication.getInstance().getPersistenceService().isDemo()) {

                    // Deep link: a launching intent that carries both a backend id and a page name
                    // opens that page; the page id and the unassigned input values are optional
                    // extras and stay null when absent.
                    if (getIntent() != null) {
                        String backendId = null;
                        if (getIntent().hasExtra(PARAM_BACKEND_ID)) {
                            backendId = getIntent().getExtras().getString(PARAM_BACKEND_ID);
                        }

                        String pageName = null;
                        if (getIntent().hasExtra(PARAM_PAGE_NAME)) {
                            pageName = getIntent().getExtras().getString(PARAM_PAGE_NAME);
                        }

                        String pageId = null;
                        if (getIntent().hasExtra(PARAM_PAGE_ID)) {
                            pageId = getIntent().getExtras().getString(PARAM_PAGE_ID);
                        }

                        HashMap<String, String> unassignedInputValues = null;
                        if (getIntent().hasExtra(MainActivity.PARAM_UNASSIGED_INPUTVALUES)) {
                            // The extra is read as a Serializable and cast unchecked, so the
                            // sender must put a HashMap of field name to input value under this
                            // key.
                            unassignedInputValues = (HashMap<String, String>) getIntent().getExtras().get(MainActivity.PARAM_UNASSIGED_INPUTVALUES);
                        }

                        // Both values must be non-empty; for example an intent with a backend id
                        // but an empty page name falls through to the start page search below.
                        if (!TextUtils.isEmpty(backendId) && !TextUtils.isEmpty(pageName)) {
                            Logger.d(LOG_TAG, "Loading page " + pageName + " from link");
                            DataServiceDisplayFragment dataServiceFrag;

                            int fragmentContainerId;
                            if (hasTwoPanes) {
                                fragmentContainerId = R.id.mainRightPaneFragmentContainer;
                            } else {
                                fragmentContainerId = R.id.mainOnePaneFragmentContainer;
                            }

                            // The fragment is shown first with the loading title and loadPage
                            // fills it when the data arrives; the back stack entry gets the same
                            // generated tag as the fragment.
                            dataServiceFrag = DataServiceDisplayFragment.newInstance(backendId, pageName, pageId, null, unassignedInputValues,
                                    getResources().getString(R.string.title_loading), false, null);

                            String fragmentTag = generateNewFragmentTag();
                            getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, dataServiceFrag, fragmentTag).addToBackStack(fragmentTag)
                                    .commit();

                            loadPage(backendId, pageName, pageId, null, null, 0, false, false, null, false, null, null,
                                    null, false, dataServiceFrag);
                        } else {
                            //no page found, load start page if available
                            List<DataServiceBackend> backends = SAPApplication.getInstance().getPersistenceService().getDataServiceBackends();

                            // Without a deep link, the first visible backend with a non-empty
                            // start page name wins and the loop stops after opening it; no
                            // backends, no visible backend or no start page leave the menu
                            // showing.
                            if (backends != null) {
                                for (DataServiceBackend backend : backends) {
                                    if (backend.isVisible()) {
                                        String startPageName = SAPApplication.getInstance().getPersistenceService().getStartPageName(backend.getInternalId());

                                        if (!TextUtils.isEmpty(startPageName)) {
                                            Logger.d(LOG_TAG, "Loading page " + startPageName + " as startpage");
                                            DataServiceDisplayFragment dataServiceFrag;
                                            int fragmentContainerId;
                                            if (!hasTwoPanes) {
                                                fragmentContainerId = R.id.mainOnePaneFragmentContainer;
                                            } else {
                                                fragmentContainerId = R.id.mainRightPaneFragmentContainer;
                                            }

                                            dataServiceFrag = DataServiceDisplayFragment.newInstance(backend.getInternalId(), startPageName, null, null, null, getResources()
                                                    .getString(R.string.title_loading), false, null);

                                            String fragmentTag = generateNewFragmentTag();
                                            getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, dataServiceFrag, fragmentTag).addToBackStack(fragmentTag)
                                                    .commit();

                                            loadPage(backend.getInternalId(), startPageName, null, null, null, 0, false,
                                                    false, null, false, null, null, null, false, dataServiceFrag);

                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The password expiry warning appears at most once per calendar day: the timestamp
                // is saved before the dialog is built, so dismissing the dialog still counts as
                // having warned.
                long lastPasswordExpirationCheck = SAPApplication.getInstance().getPersistenceService().getLastPasswordWarningTimestamp();
                if (!DateUtils.isToday(lastPasswordExpirationCheck)) {
                    // getPasswordWarningBackend chooses the backend to warn about; null means
                    // there is nothing to warn about today.
                    DataServiceBackend backendWithExpirationDateSoonestInThePast = SAPApplication.getInstance().getPersistenceService()
                            .getPasswordWarningBackend();

                    if (backendWithExpirationDateSoonestInThePast != null) {
                        long now = System.currentTimeMillis();
                        SAPApplication.getInstance().getPersistenceService().setLastPasswordWarningTimestamp(now);

                        String dialogMessage;
                        // The same-day check comes first, so an expiry later today still gets the
                        // today message; otherwise the future or past message gets a relative span
                        // such as three days ahead or two days ago, counted in whole days because
                        // of the DAY_IN_MILLIS resolution.
                        if (org.apache.commons.lang3.time.DateUtils.isSameDay(backendWithExpirationDateSoonestInThePast.getPasswordExpirationDate(), new Date(now))) {
                            dialogMessage = String.format(getString(R.string.change_password_today), backendWithExpirationDateSoonestInThePast.getName());

                        } else if (now < backendWithExpirationDateSoonestInThePast.getPasswordExpirationDate().getTime()) {
                            CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(backendWithExpirationDateSoonestInThePast
                                    .getPasswordExpirationDate().getTime(), now, DateUtils.DAY_IN_MILLIS);
                            dialogMessage = String.format(getString(R.string.change_password_future), backendWithExpirationDateSoonestInThePast.getName(),
                                    relativeTimeSpanString.toString());
                        } else {
                            CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(backendWithExpirationDateSoonestInThePast
                                    .getPasswordExpirationDate().getTime(), now, DateUtils.DAY_IN_MILLIS);
                            dialogMessage = String.format(getString(R.string.change_password_past), backendWithExpirationDateSoonestInThePast.getName(),
                                    relativeTimeSpanString.toString());
                        }

                        // OK opens ChangePasswordDialog for that backend with its stored
                        // credentials and the persistence and communication services; Cancel only
                        // closes the dialog.
                        new AlertDialog.Builder(getContext()).setTitle(R.string.change_password_expiration).setMessage(dialogMessage)
                                .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SapBackendCredentials credentials = SAPApplication.getInstance().getPersistenceService()
                                        .getCredentials(backendWithExpirationDateSoonestInThePast.getInternalId());

                                new ChangePasswordDialog(MainActivity.this, backendWithExpirationDateSoonestInThePast, credentials,
                                        SAPApplication.getInstance().getPersistenceService(), SAPApplication.getInstance().getCommunicationService()).show();
                            }
                        }).create().show();
                    }
                }
            }
        });

        // Calendar read access is requested on every create while it is not granted; a denial is
        // only logged and the activity carries on.
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)) {
            requestPermission(Manifest.permission.READ_CALENDAR, getString(R.string.grant_read_calendar_permission), false, granted -> {
                if (!granted) {
                    Logger.w(LOG_TAG, "permission denied for accessing local calendar");
                }
            });
        }

        // Only on a fresh start, not after recreation: the notification prompt comes first, and
        // the exact alarm dialog is shown only when no notification prompt was started, so the two
        // are not raised together.
        if (savedInstanceState == null) {
            if (!isRequestNotificationPermission()) {
                // Check exact alarm permission only if notification permission dialog was not shown
                checkScheduleExactAlarmPermission();
            }
        }
    }

    /**
     * Builds the managed dialogs requested with showDialog; Activity keeps a managed dialog after
     * its first creation, so removeDialog is what makes the next showDialog build a new instance.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_LOADING_CONFIG) {
            ProgressDialog loadingConfigDialog = new ProgressDialog(this);
            loadingConfigDialog.setMessage(getResources().getText(R.string.splash_loading_config));
            loadingConfigDialog.setIndeterminate(true);
            loadingConfigDialog.setCancelable(true);
            loadingConfigDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Removing instead of dismissing drops the kept instance, so the next
                    // showDialog(DIALOG_LOADING_CONFIG) creates a fresh progress dialog.
                    removeDialog(DIALOG_LOADING_CONFIG);
                }
            });

            return loadingConfigDialog;
        } else if (id == DIALOG_DATE_TIME) {
            // Returns the picker prepared by showDateInputDialog, which assigns
            // dateTimePickerDialog before it calls showDialog(DIALOG_DATE_TIME).
            return dateTimePickerDialog;
        } else if (id == DIALOG_SETUP) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Item 0 opens the trial request dialog; any other item opens the preferences screen
            // so an existing configuration can be entered.
            builder.setTitle("Select setup").setItems(new String[] { "Request trial license", "Enter existing configuration" },
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                showDialog(DIALOG_TRIAL_REQUEST);
                            } else {
                                Intent intent = new Intent(MainActivity.this, PreferencesMainActivity.class);
                                startActivity(intent);
                            }
                        }
                    });

            return builder.create();
        }

        if (id == DIALOG_TRIAL_REQUEST) {
            return new TrialRequestDialog(MainActivity.this, MainActivity.this);
        }

        return super.onCreateDialog(id);
    }

    @Override
    protected void onResume() {
        // The whole resume sequence is wrapped so a NullPointerException is logged instead of
        // crashing; super.onResume runs afterwards in either case.
        try {
            // Checked because onResume runs many times while unregister happens only in onDestroy.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            IntentFilter filter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
            // Paired with unregisterReceiver in onPause.
            registerReceiver(afwConfigBroadcastReceiver, filter);

            // When the activity is being restarted for inactivity nothing else runs, and the
            // timestamp keeps its old value.
            if (!restartIfInactive()) {
                lastActivityTimestamp = System.currentTimeMillis();

                // At most one reload path runs per resume, in this priority: a managed-config
                // change restarts, then a pending config reload, then a pending item list reload,
                // and only otherwise the preference check and alarm work.
                if (hasAppRestrictionsChanged()) {
                    appRestrictionsUpdated(getContext());
                } else if (SAPApplication.getInstance().getPersistenceService().isDataServiceConfigsReloadNeeded()) {
                    // The flag is cleared before the backend walk starts, so the next resume does
                    // not start the same walk again.
                    SAPApplication.getInstance().getPersistenceService().setDataServiceConfigsReloadNeeded(false);

                    checkAndLoadDataServiceConfigs();
                } else if (SAPApplication.getInstance().getPersistenceService().isItemServiceReloadNeeded()) {
                    SAPApplication.getInstance().getPersistenceService().setItemServiceReloadNeeded(false);
                    // Unlike the config path, the cleared flag is persisted right away with
                    // saveOptions before the walk.
                    SAPApplication.getInstance().getPersistenceService().saveOptions();

                    checkAndLoadItemService();
                } else {
                    // The UI is rebuilt only when a tracked value differs from the snapshot taken
                    // in the last addFragments.
                    boolean preferenceChanged = checkForPreferenceChanges();
                    if (preferenceChanged) {
                        rebuildUI();
                    }

                    // Checking the auto-reload alarm and refreshing auto-reload pages run in an
                    // AsyncTask, off the main thread.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            if (SAPApplication.getInstance().getPersistenceService().isDataServicesCheckReloadIntervalNeeded()) {
                                checkAndHandleAutoReloadPagesAlarm();
                            }

                            if (SAPApplication.getInstance().getPersistenceService().isDataServiceRefreshAutoReloadPagesNeeded()) {
                                refreshAutoReloadPages();
                            }

                            return null;
                        }
                    }.execute();
                }
            }
        } catch (NullPointerException e) {
            Logger.e(LOG_TAG, "onResume failed", e);
        }

        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Paired with registerReceiver in onResume; the timestamp marks the start of the
        // inactivity period that restartIfInactive measures.
        unregisterReceiver(afwConfigBroadcastReceiver);

        lastActivityTimestamp = System.currentTimeMillis();
    }
    
    @Override
    protected void onDestroy() {
        // A destroy caused by a configuration change keeps the cached passwords and the started
        // flag; only a real finish clears the non-persistent credentials.
        if (isFinishing()) {
            //reset the password cache if activity is finished
            SAPApplication.getInstance().getPersistenceService().clearNonPersistentCredentials();

            setMainActivityStarted(false);
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        
        super.onDestroy();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Only logs: the new intent is not stored with setIntent, so getIntent still returns the
        // intent the activity was started with.
        Logger.d(LOG_TAG, "onNewIntent " + intent.toString());

        super.onNewIntent(intent);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Reacts only to a changed orientation or, in two-pane mode, a changed smallest screen
        // width, such as a resize in multi-window mode; other configuration changes are ignored.
        if (newConfig.orientation != lastOrientation || (hasTwoPanes && newConfig.smallestScreenWidthDp != lastSmallestScreenWidth)) {
            lastOrientation = newConfig.orientation;
            lastSmallestScreenWidth = newConfig.smallestScreenWidthDp;

            // In one pane the icon grid spans the whole screen width and is recomputed for the new
            // width; in two panes the right pane is resized instead.
            if (iconMenuFragment != null && !hasTwoPanes) {
                iconMenuFragment.updateIconGrid(getIconMenuWidth());
            }

            if (hasTwoPanes) {
                setRightPaneTranslation();
            }

            if (getSupportActionBar() != null) {
                getSupportActionBar().invalidateOptionsMenu();
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The current page may hold unsaved input; these three flags decide which confirmation
        // dialog, if any, must be passed before navigating away.
        Fragment currentFrag = getCurrentActiveFragment();

        boolean closeDataChangeDialog = currentFrag instanceof DataServiceDisplayFragment && ((DataServiceDisplayFragment) currentFrag).isShowCloseDataChangeDialog();
        boolean summaryCloseDataChangeDialog = currentFrag instanceof DataServiceDisplayFragment
                && ((DataServiceDisplayFragment) currentFrag).isShowSummaryCloseDataChangeDialog();
        boolean requireEmptyDialog = currentFrag instanceof DataServiceDisplayFragment && ((DataServiceDisplayFragment) currentFrag).isTableControlShowRequireEmptyDialog();

        switch (item.getItemId()) {
            case android.R.id.home:
                // In two panes Up toggles the side menu instead of navigating back.
                if (hasTwoPanes) {
                    toggleMenu();
                } else {
                    // On confirmation one back stack entry is popped, with onStateNotSaved called
                    // first as before every back stack change in this class.
                    ConfirmationDialogCallback onFinishHandler = new ConfirmationDialogCallback() {

                        @Override
                        public void ok() {
                            onStateNotSaved();
                            getSupportFragmentManager().popBackStack();
                        }

                        @Override
                        public void cancel() {}
                    };

                    // For Up the require-empty dialog takes priority, then the summary dialog,
                    // then the close-data-change dialog.
                    if (requireEmptyDialog) {
                        ((DataServiceDisplayFragment) currentFrag).showRequireEmptyDialog(onFinishHandler);
                    } else if (summaryCloseDataChangeDialog) {
                        ((DataServiceDisplayFragment) currentFrag).showSummaryCloseDataChangeDialog(onFinishHandler);
                    } else if (closeDataChangeDialog) {
                        ((DataServiceDisplayFragment) currentFrag).showCloseDataChangeDialog(onFinishHandler);
                    } else {
                        onStateNotSaved();
                        getSupportFragmentManager().popBackStack();
                    }
                }

                break;
            // Home pops the whole back stack, with a null name and POP_BACK_STACK_INCLUSIVE, back
            // to the initial menu or start state.
            case R.id.menu_home:
                ConfirmationDialogCallback onFinishHandler = new ConfirmationDialogCallback() {

                    @Override
                    public void ok() {
                        onStateNotSaved();
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }

                    @Override
                    public void cancel() {}
                };

                // For Home the close-data-change dialog is checked first, then the summary dialog,
                // then the require-empty dialog.
                if (closeDataChangeDialog) {
                    ((DataServiceDisplayFragment) currentFrag).showCloseDataChangeDialog(onFinishHandler);
                } else if (summaryCloseDataChangeDialog) {
                    ((DataServiceDisplayFragment) currentFrag).showSummaryCloseDataChangeDialog(onFinishHandler);
                } else if (requireEmptyDialog) {
                    ((DataServiceDisplayFragment) currentFrag).showRequireEmptyDialog(onFinishHandler);
                } else {
                    onStateNotSaved();
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                break;
            case R.id.menu_queue:
                int fragmentContainerId;

                if (hasTwoPanes) {
                    fragmentContainerId = R.id.mainRightPaneFragmentContainer;
                } else {
                    fragmentContainerId = R.id.mainOnePaneFragmentContainer;
                }

                // The queue screen replaces the current fragment in the content container and is
                // tagged with its class name instead of a generated tag.
                ConfirmationDialogCallback onFinishHandlerQueue = new ConfirmationDialogCallback() {

                    @Override
                    public void ok() {
                        QueueFragment queueFragment = QueueFragment.newInstance();
                        String tag = QueueFragment.class.getName();
                        getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, queueFragment, tag).addToBackStack(tag).commit();
                    }

                    @Override
                    public void cancel() {}
                };

                if (closeDataChangeDialog) {
                    ((DataServiceDisplayFragment) currentFrag).showCloseDataChangeDialog(onFinishHandlerQueue);
                } else if (requireEmptyDialog) {
                    ((DataServiceDisplayFragment) currentFrag).showRequireEmptyDialog(onFinishHandlerQueue);
                } else if (summaryCloseDataChangeDialog) {
                    ((DataServiceDisplayFragment) currentFrag).showSummaryCloseDataChangeDialog(onFinishHandlerQueue);
                } else {
                    QueueFragment queueFragment = QueueFragment.newInstance();
                    String tag = QueueFragment.class.getName();
                    getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, queueFragment, tag).addToBackStack(tag).commit();
                }

                break;
            case R.id.menu_settings:
                // Settings open in a separate activity, after the same confirmation chain as the
                // other items.
                ConfirmationDialogCallback onFinishHandlerSettings = new ConfirmationDialogCallback() {

                    @Override
                    public void ok() {
                        Intent intent = new Intent(MainActivity.this, PreferencesMainActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void cancel() {}
                };

                if (closeDataChangeDialog) {
                    ((DataServiceDisplayFragment) currentFrag).showCloseDataChangeDialog(onFinishHandlerSettings);
                } else if (summaryCloseDataChangeDialog) {
                    ((DataServiceDisplayFragment) currentFrag).showSummaryCloseDataChangeDialog(onFinishHandlerSettings);
                } else if (requireEmptyDialog) {
                    ((DataServiceDisplayFragment) currentFrag).showRequireEmptyDialog(onFinishHandlerSettings);
                } else {
                    startActivity(new Intent(this, PreferencesMainActivity.class));
                }

        }

        // Reached for every item, handled or not, so the base activity also sees the selection.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // A data page with pending input gets a confirmation first, in the same priority as Up:
        // require-empty, summary, close-data-change.
        Fragment currentFrag = getCurrentActiveFragment();

        if (currentFrag instanceof DataServiceDisplayFragment) {
            ConfirmationDialogCallback onFinishHandler = new ConfirmationDialogCallback() {
                @Override
                public void ok() {
                    // The confirmation can arrive from a dialog callback, so the real back press
                    // is posted to the UI thread and uses MainActivity.super to skip this override
                    // and its checks.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.super.onBackPressed();
                        }
                    });
                }

                @Override
                public void cancel() {}
            };

            if (((DataServiceDisplayFragment) currentFrag).isTableControlShowRequireEmptyDialog()) {
                ((DataServiceDisplayFragment) currentFrag).showRequireEmptyDialog(onFinishHandler);
            } else if (((DataServiceDisplayFragment) currentFrag).isShowSummaryCloseDataChangeDialog()) {
                ((DataServiceDisplayFragment) currentFrag).showSummaryCloseDataChangeDialog(onFinishHandler);
            } else if (((DataServiceDisplayFragment) currentFrag).isShowCloseDataChangeDialog()) {
                ((DataServiceDisplayFragment) currentFrag).showCloseDataChangeDialog(onFinishHandler);
            } else {
                // An IllegalStateException from the fragment back stack, for example when the
                // state was already saved, is logged instead of crashing the activity.
                try {
                    super.onBackPressed();
                } catch (IllegalStateException e) {
                    Logger.w(LOG_TAG, "super.onBackPressed() failed ", e);
                }
            }
        } else {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                Logger.w(LOG_TAG, "super.onBackPressed() failed ", e);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Fragment frag = getCurrentActiveFragment();
                // The web view fragment gets a chance to go back in its own history, but the back
                // key is passed to super as well.
                if (frag instanceof InlineWebViewFragment) {
                    ((InlineWebViewFragment) frag).onBackPressed();
                }

                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_UNKNOWN:
                // Scanner keys arrive as KEYCODE_UNKNOWN and are told apart by scan code; while
                // integration is on they start a decode and are consumed, so they do not reach
                // super.
                if (honeywellIntegrationEnabled) {
                    if (event.getScanCode() == HONEYWELL_SCANKEY
                            || event.getScanCode() == HONEYWELL_SCANCODE1
                            || event.getScanCode() == HONEYWELL_SCANCODE2) {
                            try {
                                doHoneywellScan();
                            } catch (Exception e) {
                                Logger.e(LOG_TAG, "error performing Honeywell scan", e);
                            }
                            return true;
                    }
                }
        }

        // Reached by all other keys, and by unknown keys that are not scan keys or arrive while
        // integration is off.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing a scan key cancels the running decode, so scanning lasts while the key is
        // held; a failure is logged and the event is still consumed.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN && honeywellIntegrationEnabled &&
                (event.getScanCode() == HONEYWELL_SCANKEY ||
                        event.getScanCode() == HONEYWELL_SCANCODE1 ||
                        event.getScanCode() == HONEYWELL_SCANCODE2)) {
            try {
                cancelHoneywellScan();
            } catch (Exception e) {
                Logger.e(LOG_TAG, "error canceling Honeywell scan", e);
            }
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Keeps the right pane beside the menu: its width is the screen width minus the menu width and
     * its root is shifted right by the menu width; for example a 1600 px screen with a 500 px menu
     * gives an 1100 px pane shifted by 500 px.
     */
    private void setRightPaneTranslation() {
        findViewById(R.id.mainRightPaneFragmentContainer).setLayoutParams(
                new LinearLayout.LayoutParams(LayoutUtils.getCurrentScreenWidth(getResources()) - getIconMenuWidth(),
                        ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.mainRightPaneRoot).setTranslationX(getIconMenuWidth());
    }

    /**
     * Animates the right pane between the collapsed 70 dp strip and the menu's full label width
     * and resizes both containers when the animation ends; menuHidden flips at once, so width
     * calculations during the animation already see the new state.
     */
    private void toggleMenu() {
        if (menuHidden) {
            findViewById(R.id.content_shadow).setVisibility(View.VISIBLE);
            // Expanding targets the menu's longest label width; for example 320 px makes the left
            // pane 320 px wide and the right pane the screen width minus 320 px.
            findViewById(R.id.mainRightPaneRoot).animate().translationX(iconMenuFragment.getMaxTextWidth())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            iconMenuFragment.setExpanded(true);
                            findViewById(R.id.mainLeftPaneFragmentContainer).setLayoutParams(
                                    new LinearLayout.LayoutParams(iconMenuFragment.getMaxTextWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                            findViewById(R.id.mainRightPaneFragmentContainer).setLayoutParams(
                                    new LinearLayout.LayoutParams(LayoutUtils.getCurrentScreenWidth(getResources()) - iconMenuFragment.getMaxTextWidth(),
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                    });

            menuHidden = false;
        } else {
            // 70 dp, converted to pixels for the current display, is the collapsed strip width;
            // getIconMenuWidth uses the same value while the menu is hidden.
            final int smallTranslation = LayoutUtils.convertDpToPixel(70, getContext());
            findViewById(R.id.mainRightPaneRoot).animate().translationX(smallTranslation).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    iconMenuFragment.setExpanded(false);
                    findViewById(R.id.mainLeftPaneFragmentContainer).setLayoutParams(
                            new LinearLayout.LayoutParams(smallTranslation, ViewGroup.LayoutParams.MATCH_PARENT));
                    findViewById(R.id.mainRightPaneFragmentContainer).setLayoutParams(
                            new LinearLayout.LayoutParams(LayoutUtils.getCurrentScreenWidth(getResources()) - smallTranslation,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                }
            });

            menuHidden = true;
        }
    }

    /**
     * Starts a scan and decoding process.
     */
    private void doHoneywellScan() throws Exception {
        // Only RemoteException is handled here; any other exception goes up to the callers, which
        // log it.
        try {
            honeywellDecodeManager.doDecode(HONEYWELL_SCANTIMEOUT);
        } catch (RemoteException e) {
            Logger.e(LOG_TAG, "error performing Honeywell scan", e);
        }
    }

    /**
     * Cancels the current scan and decoding process.
     */
    private void cancelHoneywellScan() throws Exception
    {
        // Failures are thrown to the caller; onKeyUp catches and logs them.
        honeywellDecodeManager.cancelDecode();
    }

    /**
     * Walks the backends from backendIndex and stops at the first one that still needs user input,
     * such as a certificate password, a keystore setup or a login, resuming by calling itself from
     * the dialog callback; once every backend has been passed it resets backendIndex and calls
     * loadDataServiceConfigs with a null backend id.
     */
    private void checkAndLoadDataServiceConfigs() {
        //check credentials, don't start communication if they are not available
        List<DataServiceBackend> backendList = SAPApplication.getInstance().getPersistenceService().getDataServiceBackends();
        // The loop counter is the field itself, so a return inside the loop leaves the position
        // for the resumed call.
        for (; backendIndex < backendList.size(); backendIndex++) {

            // Without multi-backend permission only index 0 is processed and every later backend
            // is skipped.
            if (backendIndex != 0 && !SAPApplication.getInstance().getPersistenceService().isMultiBackendAllowed()) {
                //not allow multi backends
                continue;
            }

            final DataServiceBackend backend = backendList.get(backendIndex);
            if (!backend.isVisible()) {
                continue;
            }

            // A certificate backend needs either a password for the stored certificate bytes or a
            // one-time keystore setup from the certificate alias before it can be contacted.
            if ("certificate".equals(backend.getAuthType())) {
                if (!SAPApplication.getInstance().getPersistenceService().isClientAuthenticationFromKeyStore()) {
                    final byte[] certificate = SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificate();
                    // Missing or empty certificate bytes skip this backend entirely, without any
                    // credential check.
                    if (certificate != null && certificate.length > 0 && !isCertificatePasswordEntered()) {
                        showCertificatePasswordDialog(new CertficatePasswordDialogCallback() {
                            @Override
                            public void passwordEntered(String password) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // If setting the stores throws, the error is logged,
                                            // the flag stays unset and the recursive call below
                                            // brings the password dialog back for the same
                                            // backend.
                                            IOUtils.setHttpsTrustAndKeyStore(certificate, password);
                                            setCertificatePasswordEntered(true);
                                            removeCertificatePasswordDialog();
                                        } catch (Exception e) {
                                            Logger.e(LOG_TAG, "error setting trust and key store for TLS", e);
                                        }

                                        checkAndLoadDataServiceConfigs();
                                    }
                                });
                            }

                            @Override
                            public void canceled() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Cancel moves past this backend and continues the walk
                                        // without setting up the stores.
                                        backendIndex++;

                                        checkAndLoadDataServiceConfigs();
                                    }
                                });
                            }
                        });

                        return;
                    } else {
                        continue;
                    }
                } else if (!isCertificatePasswordEntered()) {
                    // The keystore setup completes asynchronously, so the walk returns here and
                    // resumes from done() at the same index; the flag is not per backend, so later
                    // certificate backends then skip this step.
                    IOUtils.setHttpsTrustAndKeyStore(SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificateAlias(),
                            new TrustStoreCallback() {
                                @Override
                                public void done() {
                                    setCertificatePasswordEntered(true);
                                    checkAndLoadDataServiceConfigs();
                                }
                            });

                    return;
                }
            }

            String credentialsId;
            SapBackendCredentials credentials = null;

            // Credentials by auth type: 'oneforall' reads one fixed global credentials id, 'sso'
            // only needs an SSO system configuration, 'none' gets empty credentials marked valid,
            // and any other type uses the backend's own internal id.
            if ("oneforall".equals(backend.getAuthType())) {
                credentialsId = "com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL";

                credentials = SAPApplication.getInstance().getPersistenceService().getCredentials(credentialsId);
            } else if ("sso".equals(backend.getAuthType())) {
                SSOLoginConfiguration config = SAPApplication.getInstance().getPersistenceService().getSSOConfigBySystemName(backend.getSSOLoginSystemName());
                if (config != null) {
                    credentialsId = null;
                } else {
                    // A missing SSO configuration is logged and the backend skipped by advancing
                    // the index and recursing; the return ends this call so the loop does not
                    // continue in parallel with the recursive one.
                    Logger.e(LOG_TAG,
                            "SSO Login failed. Config_service can't be loaded. Unexpected error: No SSO system configuration is defined for " + backend
                                    .getSSOLoginSystemName());

                    //continue with the next backend
                    backendIndex++;
                    checkAndLoadDataServiceConfigs();
                    return;
                }
            } else if ("none".equals(backend.getAuthType())) {
                credentialsId = backend.getInternalId();

                credentials = new SapBackendCredentials();
                credentials.setUsername("");
                credentials.setPassword("");
                credentials.setValid(true);
            } else {
                credentialsId = backend.getInternalId();

                credentials = SAPApplication.getInstance().getPersistenceService().getCredentials(credentialsId);
            }

            // A login is requested only for user-credential types whose stored credentials exist
            // but are invalid or have an empty username or password; null credentials pass without
            // a prompt.
            if (!"sso".equals(backend.getAuthType()) &&
                    !"none".equals(backend.getAuthType()) &&
                    !"certificate".equals(backend.getAuthType()) &&
                    credentials != null
                    && (!credentials.isValid() || credentials.getUsername() == null || credentials.getUsername().length() == 0 || credentials.getPassword() == null
                        || credentials.getPassword().length() == 0)) {
                //credentials not available show dialog
                final String credentialsBackendId = credentialsId;
                // The stored username prefills the dialog; entering a login saves it and re-checks
                // the same backend, cancelling skips to the next one.
                showLoginPopupDialog(backend, credentials.getUsername(), new LoginDialog.LoginDialogHandler() {

                    @Override
                    public void loginEntered(String username, String password) {
                        SAPApplication.getInstance().getPersistenceService().setCredentials(credentialsBackendId, username, password);

                        checkAndLoadDataServiceConfigs();
                    }

                    @Override
                    public void loginCanceled() {
                        backendIndex++;

                        checkAndLoadDataServiceConfigs();
                    }
                });

                //dialog shown wait for response
                return;
            }
        }

        // Reset so the next walk, from either method, starts at the first backend.
        backendIndex = 0;

        //credentials available or all backends checked
        loadDataServiceConfigs(null, false, false);
    }

    /**
     * Same backend walk as checkAndLoadDataServiceConfigs, sharing backendIndex with it, but each
     * resumed step calls this method and the finished walk starts loadDataServicesItems instead of
     * a config load.
     */
    private void checkAndLoadItemService() {
        //check credentials, don't start communication if they are not available
        List<DataServiceBackend> backendList = SAPApplication.getInstance().getPersistenceService().getDataServiceBackends();
        for (; backendIndex < backendList.size(); backendIndex++) {

            if (backendIndex != 0 && !SAPApplication.getInstance().getPersistenceService().isMultiBackendAllowed()) {
                //not allow multi backends
                continue;
            }

            final DataServiceBackend backend = backendList.get(backendIndex);
            if (!backend.isVisible()) {
                continue;
            }

            if ("certificate".equals(backend.getAuthType())) {
                if (!SAPApplication.getInstance().getPersistenceService().isClientAuthenticationFromKeyStore()) {
                    final byte[] certificate = SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificate();
                    if (certificate != null && certificate.length > 0 && !isCertificatePasswordEntered()) {
                        showCertificatePasswordDialog(new CertficatePasswordDialogCallback() {
                            @Override
                            public void passwordEntered(String password) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // As in the config walk, a failure here leaves the
                                            // flag unset, so the next pass shows the password
                                            // dialog again for this backend.
                                            IOUtils.setHttpsTrustAndKeyStore(certificate, password);
                                            setCertificatePasswordEntered(true);
                                            removeCertificatePasswordDialog();
                                        } catch (Exception e) {
                                            Logger.e(LOG_TAG, "error setting trust and key store for TLS", e);
                                        }

                                        checkAndLoadItemService();
                                    }
                                });
                            }

                            @Override
                            public void canceled() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        backendIndex++;

                                        checkAndLoadItemService();
                                    }
                                });
                            }
                        });

                        return;
                    } else {
                        continue;
                    }
                } else if (!isCertificatePasswordEntered()) {
                    IOUtils.setHttpsTrustAndKeyStore(SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificateAlias(),
                            new TrustStoreCallback() {
                                @Override
                                public void done() {
                                    setCertificatePasswordEntered(true);
                                    checkAndLoadItemService();
                                }
                            });

                    return;
                }
            }

            String credentialsId;
            SapBackendCredentials credentials = null;

            if ("oneforall".equals(backend.getAuthType())) {
                credentialsId = "com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL";

                credentials = SAPApplication.getInstance().getPersistenceService().getCredentials(credentialsId);
            } else if ("sso".equals(backend.getAuthType())) {
                SSOLoginConfiguration config = SAPApplication.getInstance().getPersistenceService().getSSOConfigBySystemName(backend.getSSOLoginSystemName());
                if (config != null) {
                    credentialsId = null;
                } else {
                    Logger.e(LOG_TAG,
                            "SSO Login failed. Config_service can't be loaded. Unexpected error: No SSO system configuration is defined for " + backend
                                    .getSSOLoginSystemName());

                    //continue with the next backend
                    backendIndex++;
                    checkAndLoadItemService();
                    return;
                }
            } else if ("none".equals(backend.getAuthType())) {
                credentialsId = backend.getInternalId();

                credentials = new SapBackendCredentials();
                credentials.setUsername("");
                credentials.setPassword("");
                credentials.setValid(true);
            } else {
                credentialsId = backend.getInternalId();

                credentials = SAPApplication.getInstance().getPersistenceService().getCredentials(credentialsId);
            }

            if (!"sso".equals(backend.getAuthType()) &&
                    !"none".equals(backend.getAuthType()) &&
                    !"certificate".equals(backend.getAuthType()) &&
                    credentials != null
                    && (!credentials.isValid() || credentials.getUsername() == null || credentials.getUsername().length() == 0 || credentials.getPassword() == null
                        || credentials.getPassword().length() == 0)) {
                //credentials not available show dialog
                final String credentialsBackendId = credentialsId;
                showLoginPopupDialog(backend, credentials.getUsername(), new LoginDialog.LoginDialogHandler() {

                    @Override
                    public void loginEntered(String username, String password) {
                        SAPApplication.getInstance().getPersistenceService().setCredentials(credentialsBackendId, username, password);

                        checkAndLoadItemService();
                    }

                    @Override
                    public void loginCanceled() {
                        backendIndex++;

                        checkAndLoadItemService();
                    }
                });

                //dialog shown wait for response
                return;
            }
        }

        // Reset before the item load starts, so a later walk begins at index 0.
        backendIndex = 0;

        //credentials available or all backends checked
        loadDataServicesItems(null, false, false, null);
    }

    /**
     * Overload that leaves the result to the default callback built in the four-argument version.
     */
    private void loadDataServiceConfigs(final String loadBackendId, final boolean startAfter, final boolean atFrontOfQueue) {
        loadDataServiceConfigs(loadBackendId, startAfter, atFrontOfQueue, null);
    }

    /**
     * Shows LoadConfigDialog and asks the communication service for the configs; a supplied
     * callback, as passed when repeating after authentication, is reused as is, otherwise a
     * default one chains a finished config load into loadDataServicesItems with the same arguments
     * and handles authentication prompts.
     */
    private void loadDataServiceConfigs(final String backendId, final boolean startAfter, final boolean atFrontOfQueue,
            final LoadDataServicesConfigCallback loadDSConfigHandler) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The dialog's transaction is added to the back stack, so the dialog holds a back stack
        // entry while it is shown.
        ft.addToBackStack(null);

        final LoadConfigDialog loadConfigDialog = new LoadConfigDialog();
        loadConfigDialog.show(ft, "Load Config");

        if (loadDSConfigHandler != null) {
            SAPApplication.getInstance().getCommunicationService().loadDataServicesConfigs(loadDSConfigHandler, backendId, startAfter, atFrontOfQueue);
        } else {
            SAPApplication.getInstance().getCommunicationService().loadDataServicesConfigs(new LoadDataServicesConfigCallback() {

                @Override
                public void loadDataServicesConfigFinished() {
                    // Dismissing can fail when the activity can no longer change fragments; the
                    // item load is started anyway.
                    try {
                        loadConfigDialog.dismiss();
                    } catch (NullPointerException | IllegalStateException e) {
                        //activity is not visible or loadConfigDialog is null, ignore exception
                        Logger.e(LOG_TAG, "Failed to dismiss LoadConfigDialog");
                    }

                    loadDataServicesItems(backendId, startAfter, atFrontOfQueue, null);
                }

                @Override
                public void loadDataServicesConfigAuthNeeded(final String authBackendId) {
                    // The progress dialog is closed before any authentication UI appears; the
                    // repeat passes this same callback, so a second authentication request lands
                    // here again.
                    loadConfigDialog.dismiss();

                    LoadDataServicesConfigCallback loadDSConfigCallback = this;

                    handleBackendAuthenticationRequest(authBackendId, loadDSConfigCallback, new AuthenticationCallback() {

                        @Override
                        public void repeatCommunication() {
                            // Posted to mainContainer so the retry runs on the main thread after
                            // the authentication callback has returned.
                            mainContainer.post(new Runnable() {
                                @Override public void run() {
                                    loadDataServiceConfigs(authBackendId, false, true, loadDSConfigCallback);
                                }
                            });
                        }

                        @Override
                        public void authenticationCanceledByUser() {
                            // A cancel by the user is handled exactly like a failed
                            // authentication.
                            authenticationFailed();
                        }

                        @Override
                        public void authenticationFailed() {
                            mainContainer.post(new Runnable() {
                                @Override public void run() {
                                    // After a failed authentication the load is retried for this
                                    // backend with startAfter true and front-of-queue placement,
                                    // using a new default callback.
                                    loadDataServiceConfigs(authBackendId, true, true);
                                }
                            });
                        }

                        @Override
                        public void ssoLoginFailed(final String errorMessage) {
                            // The SSO error message is shown first; the retry starts only when the
                            // user dismisses it.
                            showMessageDialog(errorMessage, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    loadDataServiceConfigs(authBackendId, true, true);
                                }
                            });
                        }

                        @Override
                        public void showSSOLoggingInMessage() {
                            mainContainer.post(new Runnable() {
                                @Override public void run() {
                                    // Paired with removeDialog(DIALOG_PERFORMING_SSO_LOGIN) in hideSSOLoggingInMessage.
                                    // Both calls must use the same id.
                                    showDialog(DIALOG_PERFORMING_SSO_LOGIN);
                                }
                            });
                        }

                        @Override
                        public void hideSSOLoggingInMessage() {
                            mainContainer.post(new Runnable() {
                                @Override public void run() {
                                    removeDialog(DIALOG_PERFORMING_SSO_LOGIN);
                                }
                            });
                        }
                    });
                }
            }, backendId, startAfter, atFrontOfQueue);
        }
    }

    /**
     * Shows LoadItemsDialog and starts the item list load; without a supplied callback a default
     * one rebuilds the UI and checks the auto-reload alarm and pages when loading finishes, and
     * repeats the load after authentication.
     */
    private void loadDataServicesItems(final String backendId, final boolean startAfter, final boolean atFrontOfQueue,
            LoadDataServicesItemsCallback loadDSItemsHandler) {
        try {
            // Marks the fragment state as not saved before the dialog transaction is committed.
            onStateNotSaved();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(null);

            final LoadItemsDialog loadItemsDialog = new LoadItemsDialog();
            loadItemsDialog.show(ft, "Load Items");

            //if no DSItemsCallback is set start the load items dialog
            if (loadDSItemsHandler == null) {
                loadDSItemsHandler = new LoadDataServicesItemsCallback() {

                    @Override
                    public void loadDataServicesItemsFinished() {
                        // The finish callback moves to the UI thread before it touches dialogs and
                        // fragments.
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                if (loadItemsDialog != null) {
                                    loadItemsDialog.dismiss(); //calls onDismiss of LoadItemsDialog
                                }

                                // Rebuilding replaces fragments, so it is skipped while the
                                // activity risks losing fragment state.
                                if (!isInRiskOfStateLoss()) {
                                    rebuildUI();
                                }

                                //check auto reload timer
                                if (SAPApplication.getInstance().getPersistenceService().isDataServicesCheckReloadIntervalNeeded()) {
                                    checkAndHandleAutoReloadPagesAlarm();
                                }

                                if (SAPApplication.getInstance().getPersistenceService().isDataServiceRefreshAutoReloadPagesNeeded()) {
                                    refreshAutoReloadPages();
                                }
                            }
                        });
                    }

                    @Override
                    public void loadDataServicesItemsAuthNeeded(final String backendId) {
                        loadItemsDialog.dismiss();

                        LoadDataServicesItemsCallback loadDSItemsCallback = this;

                        handleBackendAuthenticationRequest(backendId, loadDSItemsCallback, new AuthenticationCallback() {

                            @Override
                            public void repeatCommunication() {
                                mainContainer.post(new Runnable() {
                                    @Override public void run() {
                                        // Retries with the same callback, startAfter false and
                                        // front-of-queue placement.
                                        loadDataServicesItems(backendId, false, true, loadDSItemsCallback);
                                    }
                                });
                            }

                            @Override
                            public void authenticationCanceledByUser() {
                                authenticationFailed();
                            }

                            @Override
                            public void authenticationFailed() {
                                // Unlike the config load, a failed or cancelled authentication
                                // here retries with the same callback and the same arguments as a
                                // successful one.
                                mainContainer.post(new Runnable() {
                                    @Override public void run() {
                                        loadDataServicesItems(backendId, false, true, loadDSItemsCallback);
                                    }
                                });
                            }

                            @Override
                            public void ssoLoginFailed(final String errorMessage) {
                                showMessageDialog(errorMessage, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        loadDataServicesItems(backendId, false, true, loadDSItemsCallback);
                                    }
                                });
                            }

                            @Override
                            public void showSSOLoggingInMessage() {
                                mainContainer.post(new Runnable() {
                                    @Override public void run() {
                                        showDialog(DIALOG_PERFORMING_SSO_LOGIN);
                                    }
                                });
                            }

                            @Override
                            public void hideSSOLoggingInMessage() {
                                mainContainer.post(new Runnable() {
                                    @Override public void run() {
                                        removeDialog(DIALOG_PERFORMING_SSO_LOGIN);
                                    }
                                });
                            }
                        });
                    }
                };
            }
        } catch (IllegalStateException e) {
            // The load below sits outside this try block, so it starts even when the dialog could
            // not be shown; this only logs that failure.
            Logger.e(LOG_TAG, "Failed to display load items dialog", e);
        }

        //start the async loading of dataservice items list
        SAPApplication.getInstance().getCommunicationService().loadDataServicesItems(loadDSItemsHandler, backendId, startAfter, atFrontOfQueue);
    }

    /**
     * Short overload for callers that let loadPage build its own data callback.
     */
    private void loadPage(final String backendId, final String pageName, final String pageId, final OutgoingInputs inputs,
            final ParentPageData parentPageData, final int cacheAccessMode, final boolean doOfflineQueue, final boolean afterAuthentication,
            final String offlineDescription, final boolean offlineFlushCacheAfterSuccess, final List<String> offlineReloadPages,
            final String offlineUserItemTitle, final String transactionId, final boolean offlineQueueLastInTransaction,
            final DataServiceDisplay displayFragment) {
        loadPage(backendId, pageName, pageId, inputs, parentPageData, cacheAccessMode, doOfflineQueue, afterAuthentication, offlineDescription,
                offlineFlushCacheAfterSuccess, offlineReloadPages, offlineUserItemTitle, transactionId, offlineQueueLastInTransaction, displayFragment, null);
    }

    /**
     * loads the DataServicePage as defined by the backendId and pageName parameters
     * 
     * @param backendId
     * @param pageName
     * @param pageId
     * @param inputs
     * @param parentPageData
     * @param cacheAccessMode
     * @param doOfflineQueue
     * @param afterAuthentication
     * @param offlineDescription
     * @param offlineFlushCacheAfterSuccess
     * @param offlineUserItemTitle
     * @param transactionId
     * @param offlineQueueLastInTransaction
     * @param displayFragment
     * @param loadDSDataCallback
     */
    private void loadPage(final String backendId, final String pageName, final String pageId, final OutgoingInputs inputs,
            final ParentPageData parentPageData, final int cacheAccessMode, final boolean doOfflineQueue, final boolean afterAuthentication,
            final String offlineDescription, final boolean offlineFlushCacheAfterSuccess, final List<String> offlineReloadPages,
            final String offlineUserItemTitle, final String transactionId, final boolean offlineQueueLastInTransaction,
            final DataServiceDisplay displayFragment, final LoadDataServicesDataCallback loadDSDataCallback) {
        // Each call ends in one of these outcomes: a message on the display fragment, a credential
        // prompt, an offline queue entry, or an online request whose callback fills
        // displayFragment on the main thread.
        DataServiceBackend backend = SAPApplication.getInstance().getPersistenceService().getDataServiceBackendByInternalId(backendId);

        // An unknown backend id ends here with a message on the fragment, so displayFragment must
        // be non-null for this path.
        if (backend == null) {
            Logger.w(LOG_TAG, "unable to load page, backend not found, backend id #" + backendId + ", PageName: " + pageName + ", PageId: " + pageId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayFragment.setMessageText(getResources().getString(R.string.crm_load_data_failed_backend_not_found));
                }
            });

            return;
        }

        if ("certificate".equals(backend.getAuthType())) {
            if (!SAPApplication.getInstance().getPersistenceService().isClientAuthenticationFromKeyStore()) {
                final byte[] certificate = SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificate();
                // With stored certificate bytes and no password yet, the dialog is shown on the UI
                // thread and this load returns; a successful entry sets up the stores without
                // re-entering loadPage, and cancelling shows the load failure message.
                if (certificate != null && certificate.length > 0 && !isCertificatePasswordEntered()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showCertificatePasswordDialog(new CertficatePasswordDialogCallback() {
                                @Override
                                public void passwordEntered(String password) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                IOUtils.setHttpsTrustAndKeyStore(certificate, password);
                                                setCertificatePasswordEntered(true);
                                                removeCertificatePasswordDialog();
                                            } catch (Exception e) {
                                                Logger.e(LOG_TAG, "error setting trust and key store for TLS", e);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void canceled() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            displayFragment.setMessageText(getResources().getString(R.string.crm_load_data_failed));
                                        }
                                    });
                                }
                            });
                        }
                    });

                    return;
                }
            } else if (!isCertificatePasswordEntered()) {
                // The keystore setup is asynchronous; its completion re-enters loadPage with
                // afterAuthentication true and offlineQueueLastInTransaction false.
                IOUtils.setHttpsTrustAndKeyStore(SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificateAlias(),
                        new TrustStoreCallback() {
                            @Override
                            public void done() {
                                setCertificatePasswordEntered(true);
                                loadPage(backendId, pageName, pageId, inputs, parentPageData, cacheAccessMode, doOfflineQueue, true, offlineDescription,
                                        offlineFlushCacheAfterSuccess, offlineReloadPages, offlineUserItemTitle, transactionId, false, displayFragment, loadDSDataCallback);
                            }
                        });
                return;
            }
        } else if ("username".equals(backend.getAuthType())
                || "oneforall".equals(backend.getAuthType())) {
            // Only 'username' and 'oneforall' backends are checked here; other auth types such as
            // 'sso' and 'none' go straight on, and any later authentication request comes through
            // the data callback.
            String credentialsId = backendId;

            if ("oneforall".equals(backend.getAuthType())) {
                credentialsId = "com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL";
            }

            final SapBackendCredentials credentials = SAPApplication.getInstance().getPersistenceService().getCredentials(credentialsId);

            // An invalid flag or an empty username or password triggers the login dialog;
            // getCredentials has to return non-null credentials for these types.
            if (!credentials.isValid() || credentials.getUsername() == null || credentials.getUsername().length() == 0 || credentials.getPassword() == null
                    || credentials.getPassword().length() == 0) {

                final String credentialsBackendId = credentialsId;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //show dialog
                        showLoginPopupDialog(backend, credentials.getUsername(), new LoginDialog.LoginDialogHandler() {

                            @Override
                            public void loginEntered(String username, String password) {
                                SAPApplication.getInstance().getPersistenceService().setCredentials(credentialsBackendId, username, password);

                                //invoke loadPage afterwards
                                loadPage(backendId, pageName, pageId, inputs, parentPageData, cacheAccessMode, doOfflineQueue, true, offlineDescription,
                                        offlineFlushCacheAfterSuccess, offlineReloadPages, offlineUserItemTitle, transactionId, false, displayFragment, loadDSDataCallback);
                            }

                            @Override
                            public void loginCanceled() {
                                // Cancelling leaves a load failure message on the fragment and no
                                // request is sent.
                                displayFragment.setMessageText(getResources().getString(R.string.crm_load_data_failed));
                            }
                        });
                    }
                });

                return;
            }
        }

        // Offline handling: inside a transaction each page is stored directly and only the last
        // page commits the transaction; outside a transaction the page is queued through
        // BackgroundUtils; only requests with doOfflineQueue false go to the network now.
        if (transactionId != null && doOfflineQueue) {
            if (offlineQueueLastInTransaction) {
                // insert last item into queue
                String correlationGuid = DataServiceUtils.createGUID();
                // The current time in milliseconds, as a decimal string, is the offline id, and
                // the entry is written with communication type 1.
                long offlineId = System.currentTimeMillis();
                SAPApplication.getInstance().getPersistenceService()
                        .addDataServiceOfflineQueueCommunication(Long.toString(offlineId), backendId, pageName, pageId, inputs, correlationGuid, parentPageData,
                                1, offlineDescription, offlineFlushCacheAfterSuccess, offlineReloadPages,
                                offlineUserItemTitle, transactionId, offlineQueueLastInTransaction);

                // commit all items in queue as transaction
                List<DataServiceOfflineQueueItem> committedItems = SAPApplication.getInstance().getPersistenceService()
                        .commitTransaction(transactionId, false);
                // The first commit uses false; when it returns nothing, a second commit with true
                // follows and only its first item is uploaded, otherwise every returned item is
                // uploaded and their number stored as the remaining child page count.
                if (committedItems.isEmpty()) {
                    // commit all items in new transaction
                    committedItems = SAPApplication.getInstance().getPersistenceService().commitTransaction(transactionId, true);

                    if (!committedItems.isEmpty()) {
                        // Background upload starts only with the upload queue enabled and single
                        // step off; in the other cases the items stay committed in the queue and a
                        // debug line is logged.
                        if (SAPApplication.getInstance().getPersistenceService().isUploadQueueEnabled() && !SAPApplication.getInstance().getPersistenceService().isQueueSingleStep()) {
                            // upload these items in background
                            BackgroundUtils.loadQueueItem(committedItems.get(0));
                        } else if (!SAPApplication.getInstance().getPersistenceService().isUploadQueueEnabled()) {
                            Logger.d(LOG_TAG, "Transaction commited, upload deferred as upload queue is not enabled");
                        } else if (SAPApplication.getInstance().getPersistenceService().isQueueSingleStep()) {
                            Logger.d(LOG_TAG, "Transaction commited, upload deferred as single step is set");
                        }
                    } else {
                        Logger.e(LOG_TAG, "transaction main page not found");
                    }
                } else {
                    // For example three returned items store a remaining count of 3 for the
                    // transaction and, with uploading allowed, start three background uploads.
                    SAPApplication.getInstance().getPersistenceService().setTransactionRemainingChildpageCount(transactionId, committedItems.size());

                    if (SAPApplication.getInstance().getPersistenceService().isUploadQueueEnabled() && !SAPApplication.getInstance().getPersistenceService().isQueueSingleStep()) {
                        // upload these items in background
                        for (DataServiceOfflineQueueItem committedItem : committedItems) {
                            BackgroundUtils.loadQueueItem(committedItem);
                        }
                    } else if (!SAPApplication.getInstance().getPersistenceService().isUploadQueueEnabled()) {
                        Logger.d(LOG_TAG, "Child page upload deferred as upload queue is not enabled");
                    } else if (SAPApplication.getInstance().getPersistenceService().isQueueSingleStep()) {
                        Logger.d(LOG_TAG, "Child page  upload deferred as single step is set");
                    }
                }
            } else {
                // insert this item into queue
                String correlationGuid = DataServiceUtils.createGUID();
                long offlineId = System.currentTimeMillis();
                // Pages that are not last in the transaction are only stored; nothing is uploaded
                // until the last page commits.
                SAPApplication.getInstance().getPersistenceService()
                        .addDataServiceOfflineQueueCommunication(Long.toString(offlineId), backendId, pageName, pageId, inputs, correlationGuid, parentPageData,
                                1, offlineDescription, offlineFlushCacheAfterSuccess, offlineReloadPages,
                                offlineUserItemTitle, transactionId, offlineQueueLastInTransaction);
            }
        } else if (doOfflineQueue) {
            //start offline script
            String correlationGuid = DataServiceUtils.createGUID();
            //start writing the transfer object in a background thread
            BackgroundUtils.addDataServiceOfflineQueueCommunication(Long.toString(System.currentTimeMillis()), backendId, pageName, pageId, inputs, correlationGuid,
                    parentPageData, 1, offlineDescription, offlineFlushCacheAfterSuccess, offlineReloadPages,
                    offlineUserItemTitle, null, false);
        } else {
            //check if loading data service pages with an own handler
            if (loadDSDataCallback != null) {
                // A supplied callback receives the result directly; displayFragment only supplies
                // the page GUID for the request.
                SAPApplication.getInstance().getCommunicationService().loadDataServicesData(backendId, pageName, pageId, inputs, displayFragment.getPageGuid(),
                        parentPageData, loadDSDataCallback, null, cacheAccessMode, afterAuthentication);
            } else {
                SAPApplication.getInstance().getCommunicationService()
                        .loadDataServicesData(backendId, pageName, pageId, inputs, displayFragment.getPageGuid(), parentPageData, new LoadDataServicesDataCallback() {
                            @Override
                            public void loadDataServicesConnectionRequested() {
                                // A connection request shows the loading dialog; the received,
                                // failed and auth-needed callbacks remove it again.
                                mainContainer.post(new Runnable() {
                                    @Override public void run() {
                                        showDialog(DIALOG_LOADING_DATA);
                                    }
                                });

                            }

                            @Override
                            public void loadDataServicesDataReceived(final DataServicePage page, final DataServiceError dse, final boolean fromCache,
                                    final boolean loadNonCachedChildPages, final List<String> loadPageList, final String redirectHistoryBack,
                                    final boolean keepLoadingPopupOpen) {
                                mainContainer.post(new Runnable() {
                                    @Override public void run() {
                                        // With keepLoadingPopupOpen the loading dialog stays on
                                        // screen after the result is delivered.
                                        if (!keepLoadingPopupOpen) {
                                            removeDialog(DIALOG_LOADING_DATA);
                                        }

                                        displayFragment.dataResultReceived(page, dse, fromCache, redirectHistoryBack, loadNonCachedChildPages);

                                        //if pages for background processing missing, add them to the offline queue
                                        if (loadPageList != null && loadPageList.size() > 0) {
                                            // Each loadPageList entry is a name or a name and id
                                            // joined by ';'; for example 'Orders;42' queues page
                                            // Orders with id 42 and 'Orders' queues it with a null
                                            // id, each as communication type 2 with its own
                                            // correlation GUID.
                                            for (int i = 0; i < loadPageList.size(); i++) {
                                                String page = loadPageList.get(i);
                                                String pid = null, pname = null;

                                                int pos = page.indexOf(";");
                                                if (pos != -1) {
                                                    pname = page.substring(0, pos);
                                                    pid = page.substring(pos + 1);
                                                } else {
                                                    pname = page;
                                                }

                                                //Correlation GUID must be set (otherwise asynchronous call fails: No connection cache found)
                                                String correlationGuid = DataServiceUtils.createGUID();
                                                //start writing the transfer object in a background thread
                                                BackgroundUtils.addDataServiceOfflineQueueCommunication(Long.toString(System.currentTimeMillis()), backendId, pname,
                                                        pid, null, correlationGuid, null, 2, null, false, null,
                                                        null, null, false);
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void loadDataServicesDataFailed() {
                                mainContainer.post(new Runnable() {
                                    @Override public void run() {
                                        removeDialog(DIALOG_LOADING_DATA);

                                        displayFragment.loadDataFailed();
                                    }
                                });
                            }

                            @Override
                            public void loadDataServicesDataAuthNeeded() {
                                mainContainer.post(new Runnable() {
                                    @Override public void run() {
                                        removeDialog(DIALOG_LOADING_DATA);
                                    }
                                });

                                // Captured so the repeat can reuse this callback; inside the
                                // AuthenticationCallback below, 'this' would mean that other
                                // object.
                                LoadDataServicesDataCallback loadDSDataCallback = this;

                                handleBackendAuthenticationRequest(backendId, loadDSDataCallback, new AuthenticationCallback() {

                                    @Override
                                    public void repeatCommunication() {
                                        // The repeat re-enters loadPage from the top, so the
                                        // credential checks run again, now with
                                        // afterAuthentication true.
                                        loadPage(backendId, pageName, pageId, inputs, parentPageData, cacheAccessMode, doOfflineQueue, true, offlineDescription,
                                                offlineFlushCacheAfterSuccess, offlineReloadPages, offlineUserItemTitle, transactionId, false, displayFragment, loadDSDataCallback);
                                    }

                                    @Override
                                    public void authenticationCanceledByUser() {
                                        authenticationFailed();
                                    }

                                    @Override
                                    public void authenticationFailed() {
                                        mainContainer.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A failed or cancelled authentication leaves a load
                                                // failure message on the fragment.
                                                displayFragment.setMessageText(getResources().getString(R.string.crm_load_data_failed));
                                            }
                                        });
                                    }

                                    @Override
                                    public void ssoLoginFailed(final String errorMessage) {
                                        mainContainer.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // An SSO failure only shows the error; the page is
                                                // not requested again.
                                                showMessageDialog(errorMessage);
                                            }
                                        });
                                    }

                                    @Override
                                    public void showSSOLoggingInMessage() {
                                        mainContainer.post(new Runnable() {
                                            @Override public void run() {
                                                showDialog(DIALOG_PERFORMING_SSO_LOGIN);
                                            }
                                        });
                                    }

                                    @Override
                                    public void hideSSOLoggingInMessage() {
                                        mainContainer.post(new Runnable() {
                                            @Override public void run() {
                                                removeDialog(DIALOG_PERFORMING_SSO_LOGIN);
                                            }
                                        });
                                    }
                                });
                            }
                        }, null, cacheAccessMode, afterAuthentication);
            }
        }
    }

    /**
     * Resolves the theme's Android theme name to a style id, where 0 means no match and
     * DefaultTheme is used; onCreate and rebuildUI both call it before setActionBar and
     * addFragments.
     */
    private void setTheme() {
        this.activeTheme = SAPApplication.getInstance().getPersistenceService().getActiveTheme();

        SapTheme newActiveTheme = SAPApplication.getInstance().getPersistenceService().getActiveTheme();

        int basicTheme = ThemeUtils.getAndroidThemeId(newActiveTheme.getAndroidTheme(), getResources(), getPackageName());
        if (basicTheme != 0) {
            setTheme(basicTheme);
        } else {
            setTheme(R.style.DefaultTheme);
        }
    }

    /**
     * Picks the dual toolbar in two-pane layouts, colors it with the background of the 'titlebar'
     * style, sets the alternate app title or the app name, and installs it as support action bar.
     */
    private void setActionBar() {
        if (hasTwoPanes) {
            toolbar = findViewById(R.id.dualToolbar);
        } else {
            toolbar = findViewById(R.id.toolbar);
        }

        SapStyle backgroundStyle = SAPApplication.getInstance().getPersistenceService().getStyle("titlebar");
        int backgroundColor = SAPApplication.getInstance().getPersistenceService().getColor(backgroundStyle.getBackgroundColor()).getValue();

        if (toolbar instanceof DualToolbar) {
            toolbar.setBackgroundColor(backgroundColor);

            Toolbar leftToolbar = ((DualToolbar) toolbar).getLeftBar();
            String alternateTitle = SAPApplication.getInstance().getPersistenceService().getAlternateAppTitle();

            if (!TextUtils.isEmpty(alternateTitle)) {
                leftToolbar.setTitle(alternateTitle);
            } else {
                leftToolbar.setTitle(R.string.app_name);
            }

            // Only the right bar becomes the support action bar, so titles set through
            // getSupportActionBar, as in onTitleChanged, appear on the right while the left bar
            // keeps the app title.
            setSupportActionBar(((DualToolbar)toolbar).getRightBar());

            updateToolbarState();
        } else if (toolbar instanceof Toolbar) {
            //Toolbar
            toolbar.setBackgroundColor(backgroundColor);

            String title = SAPApplication.getInstance().getPersistenceService().getAlternateAppTitle();
            if (!TextUtils.isEmpty(title)) {
                ((Toolbar) toolbar).setTitle(title);
            } else {
                ((Toolbar) toolbar).setTitle(R.string.app_name);
            }

            setSupportActionBar((Toolbar) toolbar);
        }

        // The status bar takes the title bar color shaded by a factor of -0.25 through
        // RGBColorUtils.
        getWindow().setStatusBarColor(RGBColorUtils.shadeMaterialColor(backgroundColor, -0.25f));
    }

    private void updateToolbarState() {
        if (toolbar instanceof DualToolbar) {
            final Toolbar leftToolbar = ((DualToolbar)toolbar).getLeftBar();
            final Toolbar rightToolbar = ((DualToolbar)toolbar).getRightBar();


            // With the left bar hidden, the right bar's navigation icon is the menu toggle; a
            // click toggles the menu and applies this state again.
            leftToolbar.setVisibility(View.GONE);
            rightToolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);

            rightToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMenu();
                    updateToolbarState();
                }
            });
        }
    }

    /**
     * Replaces the toolbar with a freshly inflated one inside R.id.root, keeping the current title
     * and, for the plain toolbar, the home-as-up flag, then re-adds the shadow and pushes
     * mainContainer below the action bar height.
     */
    @Override
    protected void rebuildToolbar() {
        ViewGroup parent = findViewById(R.id.root);
        // Nothing is rebuilt when the layout has no R.id.root view.
        if (parent == null) {
            return;
        }

        if (toolbar instanceof DualToolbar) {
            parent.removeView(toolbar);

            getLayoutInflater().inflate(R.layout.toolbar_dual, parent);
            toolbar = parent.findViewById(R.id.dualToolbar);

            // The title is read before setActionBar installs the new bar, which starts with the
            // default title, and is put back afterwards.
            CharSequence title = (getSupportActionBar() != null) ? getSupportActionBar().getTitle() : null;

            setActionBar();

            if (title != null) {
                getSupportActionBar().setTitle(title.toString());
            }
        } else if (toolbar instanceof Toolbar) {
            parent.removeView(toolbar);

            getLayoutInflater().inflate(R.layout.toolbar, parent);
            toolbar = parent.findViewById(R.id.toolbar);

            CharSequence title = null;
            Boolean showUp = null;

            if (getSupportActionBar() != null) {
                title = getSupportActionBar().getTitle();
                showUp = (getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
            }

            setActionBar();

            if (title != null) {
                getSupportActionBar().setTitle(title.toString());
            }

            if (showUp != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(showUp);
            }
        }

        parent.removeView(findViewById(R.id.toolbar_shadow));
        getLayoutInflater().inflate(R.layout.toolbar_shadow, parent);

        // The cast requires mainContainer to sit in a RelativeLayout; its top margin becomes the
        // system action bar height so content starts below the toolbar.
        ViewGroup.LayoutParams mainParams = mainContainer.getLayoutParams();
        ((RelativeLayout.LayoutParams) mainParams).setMargins(0, LayoutUtils.getSystemActionBarHeight(this), 0, 0);
        mainContainer.setLayoutParams(mainParams);
        mainContainer.invalidate();
    }

    /**
     * adds the bare navigation fragment to the MainActivity
     */
    private void addFragments() {

        // A different theme name means the cached background logo may belong to the old theme, so
        // it is dropped and fetched again below.
        if (!TextUtils.equals(currentlyLoadedTheme, SAPApplication.getInstance().getPersistenceService().getSelectedThemeName())) {
            //reset background logo, it potentially is changed by loading another theme
            iconMenuBackgroundLogo = null;
        }

        currentlyLoadedTheme = SAPApplication.getInstance().getPersistenceService().getSelectedThemeName();

        // These values become the snapshot that checkForPreferenceChanges compares against on the
        // next resume.
        currentFontSize = (int) SAPApplication.getInstance().getPersistenceService().getFontSize();
        currentMaintenanceText = SAPApplication.getInstance().getPersistenceService().getCurrentMaintenanceText();
        currentAlternateAppTitle = SAPApplication.getInstance().getPersistenceService().getAlternateAppTitle();
        dataServiceConfigsUpdateTime = SAPApplication.getInstance().getPersistenceService().getDataServiceConfigsUpdateTime();

        validOrQuickstart = AndroidLicenseUtils.isValidOrQuickstart(SAPApplication.getInstance().getPersistenceService());
        demoOrTrial = AndroidLicenseUtils.isDemoOrTrial(SAPApplication.getInstance().getPersistenceService());
        workflow = AndroidLicenseUtils.isWorkflowAvailable(SAPApplication.getInstance().getPersistenceService());
        dataServices = AndroidLicenseUtils.isDataServicesAvailable(SAPApplication.getInstance().getPersistenceService());

        //data service backends
        Hashtable<String, String> backendId2Description = new Hashtable<>();
        Hashtable<String, List<DataServiceTab>> backendId2Tabs = new Hashtable<>();

        boolean foundBackends = false;

        // Backends are listed only without maintenance text and with either a demo or trial
        // license, or a valid or quickstart license that includes data services or workflow;
        // otherwise foundBackends stays false and the no-backends screen follows.
        if (currentMaintenanceText == null && (demoOrTrial || (validOrQuickstart && (dataServices || workflow)))) {
            List<DataServiceBackend> backends = SAPApplication.getInstance().getPersistenceService().getDataServiceBackends();

            // Cleared and refilled here, so backendIds matches the menu built by this call.
            backendIds.clear();
            for (int i = 0; i < backends.size(); i++) {

                if (i != 0 && !SAPApplication.getInstance().getPersistenceService().isMultiBackendAllowed()) {
                    //not allow multi backends
                    continue;
                }

                DataServiceBackend backend = backends.get(i);
                if (!backend.isVisible()) {
                    continue;
                }

                // foundBackends and backendIds are set before the SSO check, so a visible SSO
                // backend without configuration is still counted and listed but gets no
                // description and no tabs.
                foundBackends = true;
                String backendId = backend.getInternalId();

                backendIds.add(backendId);

                SapBackendCredentials credentials;

                if ("oneforall".equals(backend.getAuthType())) {
                    credentials = SAPApplication.getInstance().getPersistenceService().getCredentials("com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
                } else if ("sso".equals(backend.getAuthType())) {
                    SSOLoginConfiguration config = SAPApplication.getInstance().getPersistenceService().getSSOConfigBySystemName(backend.getSSOLoginSystemName());
                    if (config != null) {
                        credentials = SAPApplication.getInstance().getPersistenceService().getSSOCredentials(config);
                    } else {
                        Logger.e(LOG_TAG, "Error retrieving config_service. Unexpected error: No SSO system configuration is defined for " + backend
                                .getSSOLoginSystemName());
                        continue;
                    }
                } else if ("none".equals(backend.getAuthType())) {
                    credentials = new SapBackendCredentials();
                    credentials.setUsername("");
                    credentials.setPassword("");

                    credentials.setValid(true);
                } else {
                    credentials = SAPApplication.getInstance().getPersistenceService().getCredentials(backend.getInternalId());
                }

                // The username selects the per-user config; for 'none' backends it is the empty
                // string.
                String username = credentials.getUsername();

                backendId2Description.put(backendId, backend.getDescription());

                //calculate and show pages if config is available
                DataServiceConfig config = SAPApplication.getInstance().getPersistenceService().getDataServiceConfig(backendId, username);
                // Without a stored config the backend is listed without tabs.
                if (config != null) {
                    List<DataServiceTab> tabs = config.getTabs();
                    List<DataServiceTab> visibleTabs = new ArrayList<>();
                    backendId2Tabs.put(backendId, visibleTabs);

                    for (int j = 0; j < tabs.size(); j++) {
                        DataServiceTab tab = tabs.get(j);

                        String label = tab.getLabel();
                        String pageName = tab.getPageName();

                        // In demo or trial mode, tabs labelled 'demo page' or pointing to page
                        // 'pagefordemos' are hidden, both compared trimmed and ignoring case.
                        if (demoOrTrial && ((label != null && "demo page".equalsIgnoreCase(label.trim())) || pageName != null && "pagefordemos".equalsIgnoreCase(
                                pageName.trim()))) {
                            continue;
                        }

                        // With data services but no workflow the workflow inbox tab is hidden; its
                        // page name is compared ignoring case but untrimmed.
                        if (dataServices && !workflow) {
                            if ("PageWorkflowInbox".equalsIgnoreCase(pageName)) {
                                continue;
                            }
                        }

                        visibleTabs.add(tab);
                    }
                }
            }
        }

        // The background color of the 'page' style is applied to the container and, in two panes,
        // also to the right pane.
        SapStyle pageBackgroundStyle = SAPApplication.getInstance().getPersistenceService().getStyle("page");
        int pageBackgroundColor = SAPApplication.getInstance().getPersistenceService().getColor(pageBackgroundStyle.getBackgroundColor()).getValue();

        mainContainer.setBackgroundColor(pageBackgroundColor);

        if (hasTwoPanes) {
            findViewById(R.id.mainRightPaneFragmentContainer).setBackgroundColor(pageBackgroundColor);
        }

        // Whether a menu fragment existed before this call decides between creating and updating
        // it, and later whether it has to be added and the menu collapsed.
        boolean menuFragmentAdded = iconMenuFragment != null;

        // With a cached logo it is passed straight in; with a theme logo URL the fragment is built
        // without a logo and the image is applied when it arrives; with no URL the fragment uses
        // its default logo.
        if (foundBackends || hasTwoPanes) {
            if (iconMenuBackgroundLogo != null) {
                if (!menuFragmentAdded) {
                    iconMenuFragment = IconMenuFragment
                            .newInstance(MainActivity.this, backendIds, backendId2Description, backendId2Tabs, iconURL2iconComposition, iconMenuBackgroundLogo,
                                    getIconMenuWidth());
                } else {
                    iconMenuFragment.setData(backendIds, backendId2Description, backendId2Tabs, iconURL2iconComposition);
                    iconMenuFragment.updateBackgroundLogo(iconMenuBackgroundLogo, MainActivity.this);
                    iconMenuFragment.updateIconGrid(getIconMenuWidth());
                }
            } else {
                String bgURL = SAPApplication.getInstance().getPersistenceService().getActiveTheme().getBackgroundLogoURL();
                if (!TextUtils.isEmpty(bgURL)) {
                    if (!menuFragmentAdded) {
                        iconMenuFragment = IconMenuFragment
                                .newInstance(MainActivity.this, backendIds, backendId2Description, backendId2Tabs, iconURL2iconComposition, null,
                                        getIconMenuWidth());
                    } else {
                        iconMenuFragment.setData(backendIds, backendId2Description, backendId2Tabs, iconURL2iconComposition);
                        iconMenuFragment.updateBackgroundLogo(null, MainActivity.this);
                        iconMenuFragment.updateIconGrid(getIconMenuWidth());
                    }

                    // The received bytes are decoded and kept in iconMenuBackgroundLogo, so the
                    // next rebuild with the same theme takes the first branch instead of
                    // downloading; null data is ignored.
                    SAPApplication.getInstance().getCommunicationService().retrieveImage(bgURL, new GetImageHandler() {

                        @Override
                        public void imageReceived(String url, byte[] imageData) {
                            if (imageData != null) {
                                iconMenuBackgroundLogo = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                                iconMenuFragment.updateBackgroundLogo(iconMenuBackgroundLogo, MainActivity.this);
                            }
                        }
                    });
                } else {
                    if (!menuFragmentAdded) {
                        iconMenuFragment = IconMenuFragment
                                .newInstance(MainActivity.this, backendIds, backendId2Description, backendId2Tabs, iconURL2iconComposition, getIconMenuWidth());
                    } else {
                        iconMenuFragment.setData(backendIds, backendId2Description, backendId2Tabs, iconURL2iconComposition);
                        iconMenuFragment.updateBackgroundLogoWithDefault(MainActivity.this);
                        iconMenuFragment.updateIconGrid(getIconMenuWidth());
                    }
                }
            }
        }

        //add NoBackendsFragment
        NoBackendsFragment noBackendsFragment = null;
        String message = currentMaintenanceText;

        // showBtn stays true only when unlicensed with no trial requested and no customer id,
        // where the setup prompt asks the user to choose.
        boolean showBtn = true;
        // For example a maintenance text is shown as is without button, a valid license with no
        // visible backend shows main_no_backends, and no license but a requested trial shows
        // main_no_license.
        if (!foundBackends) {
            if (message == null) {
                if (validOrQuickstart || demoOrTrial) {
                    message = getResources().getString(R.string.main_no_backends);
                    showBtn = false;
                } else {
                    if (SAPApplication.getInstance().getPersistenceService().isTrialRequested() || !TextUtils.isEmpty(SAPApplication.getInstance().getPersistenceService().getLicenseCustomerId())) {
                        message = getResources().getString(R.string.main_no_license);
                        showBtn = false;
                    } else {
                        message = getResources().getString(R.string.main_select_setup) + ":";
                    }
                }
            } else {
                showBtn = false;
            }

            noBackendsFragment = NoBackendsFragment.newInstance(message, showBtn);
        }

        //replace existing fragments with those created more recently
        if (hasTwoPanes) {
            // Two panes: the menu goes to the left pane once; the right pane gets the logo only
            // when it is empty or shows NoBackendsFragment, so an open page survives a rebuild,
            // while without backends the no-backends fragment replaces whatever is there.
            Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.mainRightPaneFragmentContainer);

            if (!menuFragmentAdded) {
                //add menu fragment
                getSupportFragmentManager().beginTransaction().replace(R.id.mainLeftPaneFragmentContainer, iconMenuFragment).commit();
            }

            if (foundBackends) {
                //backends available: add logo fragment, but only if no page or the no backends fragment is present
                if (mainFragment == null || (mainFragment instanceof NoBackendsFragment)) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.mainRightPaneFragmentContainer, new LogoFragment()).commit();
                }
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.mainRightPaneFragmentContainer, noBackendsFragment).commit();
            }
        } else {
            // One pane: iconMenuFragment is dereferenced only when foundBackends is true, and in
            // that case the block above has created or kept it.
            if (foundBackends && !iconMenuFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().replace(R.id.mainOnePaneFragmentContainer, iconMenuFragment).commit();
            } else if (!foundBackends) {
                getSupportFragmentManager().beginTransaction().replace(R.id.mainOnePaneFragmentContainer, noBackendsFragment).commit();
            }
        }

        // On the first build in two panes the menu starts expanded because menuHidden is false, so
        // this toggle collapses it to the 70 dp strip.
        if (!menuFragmentAdded) {
            if (hasTwoPanes) {
                toggleMenu();
            }
        }
    }

    /**
     * Rebuilds the UI
     */
    private void rebuildUI() {
        // Same order as the first build in onCreate: theme, then action bar, then fragments.
        setTheme();
        setActionBar();

        addFragments();
    }

    /**
     * Checks for relevant preference changes which might affect the screen.
     * 
     * @return true, if preferences changed
     */
    private boolean checkForPreferenceChanges() {

        // Before the first build there is no snapshot to compare, so no change is reported.
        if (preferencesSet) {
            // The config update time is checked first, so a newly downloaded config alone is
            // enough to trigger a rebuild.
            if (dataServiceConfigsUpdateTime != SAPApplication.getInstance().getPersistenceService().getDataServiceConfigsUpdateTime()) {
                return true;
            }

            //check theme
            String theme = SAPApplication.getInstance().getPersistenceService().getSelectedThemeName();
            if (!currentlyLoadedTheme.equals(theme)) {
                return true;
            }

            int fontSize = (int) SAPApplication.getInstance().getPersistenceService().getFontSize();
            if (currentFontSize != fontSize) {
                return true;
            }

            //check maintenance text
            String maintenanceText = SAPApplication.getInstance().getPersistenceService().getCurrentMaintenanceText();
            if (!TextUtils.equals(currentMaintenanceText, maintenanceText)) {
                return true;
            }

            String alternateAppTitle = SAPApplication.getInstance().getPersistenceService().getAlternateAppTitle();
            if (!TextUtils.equals(currentAlternateAppTitle, alternateAppTitle)) {
                return true;
            }

            List<DataServiceBackend> backends = SAPApplication.getInstance().getPersistenceService().getDataServiceBackends();
            int count = 0;
            // Each visible backend must already be in backendIds and the visible count must equal
            // its size; for example backendIds [A, B] with only A still visible gives count 1
            // against 2 and reports a change.
            for (int i = 0; i < backends.size(); i++) {
                DataServiceBackend backend = backends.get(i);
                if (backend.isVisible()) {
                    count++;

                    if (!backendIds.contains(backend.getInternalId())) {
                        return true;
                    }
                }
            }
            //check if the number of visible backends has changed
            if (count != backendIds.size()) {
                return true;
            }

            //check licence state
            if (validOrQuickstart != AndroidLicenseUtils.isValidOrQuickstart(SAPApplication.getInstance().getPersistenceService())) {
                return true;
            }

            //check demo or trial state
            if (demoOrTrial != AndroidLicenseUtils.isDemoOrTrial(SAPApplication.getInstance().getPersistenceService())) {
                return true;
            }

            //check data services
            if (dataServices != AndroidLicenseUtils.isDataServicesAvailable(SAPApplication.getInstance().getPersistenceService())) {
                return true;
            }

            //check workflow
            if (workflow != AndroidLicenseUtils.isWorkflowAvailable(SAPApplication.getInstance().getPersistenceService())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Two panes: 70 dp while collapsed, otherwise the larger of the menu's longest label and 250
     * dp, or 250 dp alone before the fragment exists; one pane: the full screen width. For example
     * a 320 px label width against 250 dp converted to 500 px yields 500 px.
     */
    private int getIconMenuWidth() {
        if (hasTwoPanes) {
            if (menuHidden) {
                return LayoutUtils.convertDpToPixel(70, getContext());
            }

            return iconMenuFragment != null ? Math.max(iconMenuFragment.getMaxTextWidth(), LayoutUtils.convertDpToPixel(250, getContext())) :
                    LayoutUtils.convertDpToPixel(250, getContext());
        } else {
            return LayoutUtils.getCurrentScreenWidth(getResources());
        }
    }

    /**
     * Returns the fragment in the content container, the right pane in two panes or the single
     * container otherwise; in one pane this can be the icon menu itself.
     */
    private Fragment getCurrentActiveFragment() {
        if (hasTwoPanes) {
            return getSupportFragmentManager().findFragmentById(R.id.mainRightPaneFragmentContainer);
        } else {
            return getSupportFragmentManager().findFragmentById(R.id.mainOnePaneFragmentContainer);
        }
    }

    /**
     * Post-increment: the first call returns FRAGMENT_TAG_1 and leaves the counter at 2.
     */
    private String generateNewFragmentTag() {
        return FRAGMENT_TAG_PREFIX + currentFragmentTagId++;
    }

    /**
     * shows date selection dialog
     * 
     * @param dateInput
     * @param dateInputView
     */
    @Override
    public void showDateInputDialog(DateInput dateInput, DateInputView dateInputView) {
        // Both objects are needed by the dialog callbacks, so a call with either one null does
        // nothing.
        if (dateInput == null || dateInputView == null) {
            return;
        }

        //save reference to objects
        this.dateInputForDialog = dateInput;
        this.dateInputViewForDialog = dateInputView;
        Date initialSelectionDate = dateInputView.getSelectedDate();

        // The picker is created once and updated on later calls; each callback applies its result
        // to the stored view and then clears both references.
        if (dateTimePickerDialog != null) {
            dateTimePickerDialog.updateDateTime(dateInput, initialSelectionDate, new DateTimePickerDialog.DateTimePickerDialogCallback() {
                @Override
                public void onDateSet(Date calendar) {
                    //transfer the value back to DateInputView
                    dateInputViewForDialog.setSelectedDate(calendar);
                    dateInputForDialog = null;
                    dateInputViewForDialog = null;
                }

                @Override
                public void onReset() {
                    //reset the date input
                    dateInputViewForDialog.reset();
                    dateInputForDialog = null;
                    dateInputViewForDialog = null;
                }

                @Override
                public void onClear() {
                    //set date input to nothing
                    dateInputViewForDialog.setSelectedDate(null);
                    dateInputForDialog = null;
                    dateInputViewForDialog = null;
                }

                @Override
                public void onCancel() {
                    //unset
                    dateInputForDialog = null;
                    dateInputViewForDialog = null;
                }
            });
        } else {
            dateTimePickerDialog = new DateTimePickerDialog(this, initialSelectionDate, dateInputForDialog, new DateTimePickerDialog.DateTimePickerDialogCallback() {
                @Override
                public void onDateSet(Date calendar) {
                    //transfer the value back to DateInputView
                    dateInputViewForDialog.setSelectedDate(calendar);
                    dateInputForDialog = null;
                    dateInputViewForDialog = null;
                }

                @Override
                public void onReset() {
                    //reset the date input
                    dateInputViewForDialog.reset();
                    dateInputForDialog = null;
                    dateInputViewForDialog = null;
                }

                @Override
                public void onClear() {
                    //set date input to nothing
                    dateInputViewForDialog.setSelectedDate(null);
                    dateInputForDialog = null;
                    dateInputViewForDialog = null;
                }

                @Override
                public void onCancel() {
                    //unset
                    dateInputForDialog = null;
                    dateInputViewForDialog = null;
                }
            });
        }

        if (!TextUtils.isEmpty(dateInput.getLabel())) {
            dateTimePickerDialog.setTitle(dateInput.getLabel());
        } else {
            // An input without a label gets a one-space title, so the reused picker does not keep
            // the previous input's label.
            dateTimePickerDialog.setTitle(" ");
        }

        // The first showDialog makes onCreateDialog return this picker; later calls reuse the
        // managed instance, which updateDateTime has already refreshed.
        showDialog(DIALOG_DATE_TIME);
    }

    @Override
    public void handleGooglePlayServicesConnectionResult(ConnectionResult connectionResult, String tag) {
        // A resolvable failure starts the resolution with request code 1; otherwise the error
        // dialog is shown with the same request code.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 1);
            } catch (IntentSender.SendIntentException e) {
                Logger.e(LOG_TAG, "error during Google Play Services failure resolution request", e);
            }
        } else {
            Logger.e(LOG_TAG, "Google Play Services connection failed without resolution");
            showGooglePlayServicesErrorDialog(connectionResult.getErrorCode(), 1, tag);
        }
    }

    @Override
    public void showGooglePlayServicesErrorDialog(int errorCode, int requestCode, String tag) {
        // getErrorDialog can return null, and then nothing is shown; otherwise the dialog is shown
        // through ErrorDialogFragment under the given tag.
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, requestCode);

        if (dialog != null) {
            ErrorDialogFragment errorFragment = new ErrorDialogFragment();
            errorFragment.setDialog(dialog);

            errorFragment.show(getSupportFragmentManager(), tag);
        }
    }

    @Override
    protected void webServiceAbortedByUser() {
        // Ends the loading state of the current data page by reporting a failed load to it.
        Fragment currentFrag = getCurrentActiveFragment();

        if (currentFrag instanceof DataServiceDisplayFragment) {
            //stop loader
            ((DataServiceDisplayFragment) currentFrag).loadDataFailed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mainactvitity, menu);

        Fragment currentFrag = getCurrentActiveFragment();

        // The queue button is hidden on the queue itself, search lists, web views and the
        // no-backends screen; elsewhere a new badge icon is built with the current queue size and
        // error state.
        if (currentFrag instanceof QueueFragment || currentFrag instanceof SearchListFragment || currentFrag instanceof InlineWebViewFragment
                || currentFrag instanceof NoBackendsFragment) {
            menu.findItem(R.id.menu_queue).setVisible(false);
        } else {
            queueIndicatorIcon = new IndicatorIconDrawable(getResources(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.action_queue_white), Color.WHITE);

            // Without a persistence service the badge is shown without count or error state.
            if (SAPApplication.getInstance().getPersistenceService() != null) {
                queueIndicatorIcon.setIndicatorCount(SAPApplication.getInstance().getPersistenceService().getDataServiceOfflineQueueItemCount());
                queueIndicatorIcon.setErrorState(SAPApplication.getInstance().getPersistenceService().isErrorItemInDataServiceOfflineQueue());
            }

            menu.findItem(R.id.menu_queue).setVisible(true);
            menu.findItem(R.id.menu_queue).setIcon(queueIndicatorIcon);
        }

        // Home appears only in one pane, and only on screens pushed on top of the menu.
        if (!hasTwoPanes && (currentFrag instanceof DataServiceDisplayFragment || currentFrag instanceof InlineWebViewFragment || currentFrag instanceof QueueFragment
                || currentFrag instanceof SearchListFragment)) {
            menu.findItem(R.id.menu_home).setVisible(true);
        } else {
            menu.findItem(R.id.menu_home).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void trialRequested(final String name, final String companyName, final String email, final String duration) {
        Logger.i(LOG_TAG, "sending trial request");
        // Sends the trial form; on success the trial flags are saved and, once the confirmation
        // message is dismissed, the configuration is loaded and then the backend walk for data
        // service configs runs.
        SAPApplication.getInstance().getCommunicationService().sendTrialRequest(name, companyName, email, duration, new TrialRequestHandler() {

            @Override
            public void trialRequestFinished() {
                // Trial requested, demo mode and trial start time are set, and options and license
                // are both saved before the message appears.
                SAPApplication.getInstance().getPersistenceService().setTrialRequested(true);
                SAPApplication.getInstance().getPersistenceService().setDemo(true);
                SAPApplication.getInstance().getPersistenceService().setTrialStart(System.currentTimeMillis());
                SAPApplication.getInstance().getPersistenceService().saveOptions();
                SAPApplication.getInstance().getPersistenceService().saveLicense();
                Logger.i(LOG_TAG, "trial request sent");
                Logger.d(LOG_TAG, "demo license status changed");

                showMessageDialog(getResources().getString(R.string.options_trial_request_sent), new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showDialog(DIALOG_LOADING_CONFIG);

                        // The handler keeps a reference to itself so the login callbacks below can
                        // retry with the same handler; there 'this' would mean the login handler.
                        final LoadConfigHandler configHandler = new LoadConfigHandler() {

                            final LoadConfigHandler loadConfigHandler = this;

                            @Override
                            public void loadConfigFinished() {
                                SAPApplication.getInstance().getPersistenceService().setIsCheckForMaintenanceWindow(false);

                                removeDialog(DIALOG_LOADING_CONFIG);

                                checkAndLoadDataServiceConfigs();
                            }

                            @Override
                            public void loadConfigFailed(int errorCode) {
                                // Success clears and failure sets the maintenance-window check
                                // flag before the loading dialog is removed.
                                SAPApplication.getInstance().getPersistenceService().setIsCheckForMaintenanceWindow(true);

                                removeDialog(DIALOG_LOADING_CONFIG);

                                // only show error message if
                                // maintenance was not set to true, so that
                                // users logging in during maintenance
                                // don't get bothered with error messages
                                if (SAPApplication.getInstance().getPersistenceService().getCurrentMaintenanceText() != null) {
                                    if (!isInRiskOfStateLoss()) {
                                        rebuildUI();
                                    }
                                } else {
                                    showMessageDialog(getResources().getString(R.string.options_load_config_failed), null);
                                }
                            }

                            @Override
                            public void loadConfigAuthNeeded() {
                                removeDialog(DIALOG_LOADING_CONFIG);
                                
                                final String url = SAPApplication.getInstance().getPersistenceService().getConfigUrl();
                                
                                // The stored HTTP username for the config URL prefills the dialog;
                                // null becomes an empty string.
                                String username = SAPApplication.getInstance().getPersistenceService().getHttpUsername(url);
                                if (username == null) {
                                    username = "";
                                }
    
                                showHttpLoginPopupDialog(url, username, new LoginDialog.LoginDialogHandler() {
    
                                    @Override
                                    public void loginEntered(String enteredName, String enteredPassword) {
                                        SAPApplication.getInstance().getPersistenceService().setHttpUsername(url, enteredName);
                                        SAPApplication.getInstance().getPersistenceService().setHttpPassword(url, enteredPassword);
                                        SAPApplication.getInstance().getPersistenceService().saveOptions();
    
                                        // The entered login is saved and used at once: the loading
                                        // dialog is shown again and the same handler retries, so
                                        // repeated auth failures bring this dialog back until the
                                        // user cancels.
                                        showDialog(DIALOG_LOADING_CONFIG);
                                        SAPApplication.getInstance().getCommunicationService().loadConfig(loadConfigHandler, SAPApplication.getInstance()
                                                .getPersistenceService().getConfigUrl());
                                    }
    
                                    @Override
                                    public void loginCanceled() {
                                        // Cancelling only logs; the loading dialog was already
                                        // removed above.
                                        Logger.d(LOG_TAG, "ConfigXML login canceled by user");
                                    }
                                });
                            }

                            @Override
                            public void loadConfigProxyAuthNeeded() {
                                removeDialog(DIALOG_LOADING_CONFIG);

                                String proxyAuthUsername = SAPApplication.getInstance().getPersistenceService().getProxyUsername();
                                if (proxyAuthUsername == null) {
                                    proxyAuthUsername = ""; // show empty if not set by user
                                }

                                showProxyLoginPopupDialog(proxyAuthUsername, new LoginDialog.LoginDialogHandler() {

                                    @Override
                                    public void loginEntered(String enteredName, String enteredPassword) {
                                        SAPApplication.getInstance().getPersistenceService().setProxyUsername(enteredName);
                                        SAPApplication.getInstance().getPersistenceService().setProxyPassword(enteredPassword);
                                        SAPApplication.getInstance().getPersistenceService().saveOptions();

                                        showDialog(DIALOG_LOADING_CONFIG);
                                        SAPApplication.getInstance().getCommunicationService().loadConfig(loadConfigHandler, SAPApplication.getInstance()
                                                .getPersistenceService().getConfigUrl());
                                    }

                                    @Override
                                    public void loginCanceled() {
                                        Logger.d(LOG_TAG, "ConfigXML: proxy login canceled by user");
                                    }
                                });
                            }
                        };

                        SAPApplication.getInstance().getCommunicationService().loadConfig(configHandler, SAPApplication.getInstance().getPersistenceService()
                                .getConfigUrl());
                    }
                });
            }

            @Override
            public void trialRequestFailed() {
                Logger.i(LOG_TAG, "error sending trial request");

                showMessageDialog(getResources().getString(R.string.options_trial_request_not_sent), null);
            }

			@Override
			public void trialRequestProxyAuthNeeded() {
				String proxyAuthUsername = SAPApplication.getInstance().getPersistenceService().getProxyUsername();
				if (proxyAuthUsername == null) {
					proxyAuthUsername = ""; // show empty if not set by user
				}

				// After the proxy login is saved, the whole trial request is sent again with the
				// same form values.
				showProxyLoginPopupDialog(proxyAuthUsername, new LoginDialog.LoginDialogHandler() {

					@Override
					public void loginEntered(String enteredName, String enteredPassword) {
						SAPApplication.getInstance().getPersistenceService().setProxyUsername(enteredName);
						SAPApplication.getInstance().getPersistenceService().setProxyPassword(enteredPassword);
						SAPApplication.getInstance().getPersistenceService().saveOptions();

						// retry
						trialRequested(name, companyName, email, duration);
					}

					@Override
					public void loginCanceled() {
						Logger.d(LOG_TAG, "trial request: proxy login canceled by user");

						// Cancelling the proxy login is reported to the user like a failed trial
						// request.
						showMessageDialog(getResources().getString(R.string.options_trial_request_not_sent), null);
					}
				});
			}
        });
    }

    @Override
    public void trialRequestCancelled() {
        Logger.i(LOG_TAG, "trial request cancelled by user");
    }

    @Override
    public void notAllFieldsFilledOut() {
        showMessageDialog(getResources().getString(R.string.options_trial_request_not_all_fields_filled_out), null);
    }

    @Override
    public void onMenuIconNeeded(final String imageURL, final IconCallback callback) {
        // The icon callback runs only when the bytes decode into a bitmap; missing data or an
        // undecodable image is logged and the request gets no answer.
        SAPApplication.getInstance().getCommunicationService().retrieveImage(imageURL, new GetImageHandler() {

            @Override
            public void imageReceived(String url, byte[] imageData) {

                if (imageData != null) {
                    Bitmap map = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    if (map != null) {
                        BitmapDrawable d = new BitmapDrawable(map);
                        callback.menuIconReceived(url, d);
                    } else {
                        Logger.e(LOG_TAG, "error decoding image of size " + imageData.length + " for URL: " + url);
                    }
                } else {
                    Logger.e(LOG_TAG, "no image received for URL: " + url);
                }
            }
        });
    }

    @Override
    public void onBackendSectionSelected(final String backendId, final DataServiceTab section) {
        // Choosing a section first collapses an expanded two-pane menu.
        if (hasTwoPanes && iconMenuFragment != null && iconMenuFragment.isExpanded()) {
            toggleMenu();
        }

        // Page attributes come from the cache only, with a null third argument; without cached
        // attributes the section opens as a normal data page.
        DataServiceConfigPageAttributes config = SAPApplication.getInstance().getPersistenceService()
                .getDataServicePageAttributesFromCache(backendId, section.getPageName(), null);

        if (config != null && config.isCalendarPage()) {
            //build calendar fragment
            CalendarFragment calendarFrag = CalendarFragment.newInstance(backendId, section.getPageName(), config.getCalendarCreatePageName(),
                    null, config.isCalendarAllowCreateLocal());

            if (hasTwoPanes) {
                String fragmentTag = generateNewFragmentTag();

                // In two panes the back stack is cleared so the calendar becomes the only entry;
                // in one pane it is pushed on top of the menu.
                onStateNotSaved();
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getSupportFragmentManager().beginTransaction().replace(R.id.mainRightPaneFragmentContainer, calendarFrag, fragmentTag)
                        .addToBackStack(fragmentTag).commit();
            } else {
                String fragmentTag = generateNewFragmentTag();
                getSupportFragmentManager().beginTransaction().replace(R.id.mainOnePaneFragmentContainer, calendarFrag, fragmentTag).addToBackStack(fragmentTag)
                        .commit();
            }
        } else if (hasTwoPanes) {
            Fragment rightPane = getSupportFragmentManager().findFragmentById(R.id.mainRightPaneFragmentContainer);
            // A data page in the right pane may hold unsaved input, so it gets the confirmation
            // chain before it is replaced; other fragments are replaced at once.
            if (rightPane instanceof DataServiceDisplayFragment) {
                ConfirmationDialogCallback dialogCallback = new ConfirmationDialogCallback() {

                    @Override
                    public void ok() {
                        showNewPage(backendId, section.getPageName(), R.id.mainRightPaneFragmentContainer);
                    }

                    @Override
                    public void cancel() {}
                };

                if (((DataServiceDisplayFragment) rightPane).isTableControlShowRequireEmptyDialog()) {
                    ((DataServiceDisplayFragment) rightPane).showRequireEmptyDialog(dialogCallback);
                } else if (((DataServiceDisplayFragment) rightPane).isShowSummaryCloseDataChangeDialog()) {
                    ((DataServiceDisplayFragment) rightPane).showSummaryCloseDataChangeDialog(dialogCallback);
                } else if (((DataServiceDisplayFragment) rightPane).isShowCloseDataChangeDialog()) {
                    ((DataServiceDisplayFragment) rightPane).showCloseDataChangeDialog(dialogCallback);
                } else {
                    showNewPage(backendId, section.getPageName(), R.id.mainRightPaneFragmentContainer);
                }
            } else {
                showNewPage(backendId, section.getPageName(), R.id.mainRightPaneFragmentContainer);
            }
        } else {
            showNewPage(backendId, section.getPageName(), R.id.mainOnePaneFragmentContainer);
        }
    }

    /**
     * Loads the page using the provided backendId and pageName and adds the Fragment using the provided fragment container
     * 
     * @param backendId
     * @param pageName
     * @param fragmentContainer
     */
    private void showNewPage(String backendId, String pageName, int fragmentContainer) {
        DataServiceDisplayFragment dataServiceFrag = DataServiceDisplayFragment.newInstance(backendId, pageName, null, null, null, getResources()
                .getString(R.string.title_loading), false, null);

        String fragmentTag = generateNewFragmentTag();
        // commitAllowingStateLoss lets the switch happen from confirmation callbacks even after
        // the state was saved; the new fragment then waits for loadPage to deliver data.
        getSupportFragmentManager().beginTransaction().replace(fragmentContainer, dataServiceFrag, fragmentTag).addToBackStack(fragmentTag).commitAllowingStateLoss();

        loadPage(backendId, pageName, null, null, null, 0, false, false, null, false, null, null, null, false, dataServiceFrag);
    }

    @Override
    public void openCalendarPage(final String backendId, final String calendarPageName, final String calendarCreatePageName, final String inputKey,
            final boolean calendarAllowCreateLocal) {
        //build calendar fragment
        CalendarFragment calendarFrag = CalendarFragment.newInstance(backendId, calendarPageName, calendarCreatePageName, inputKey, calendarAllowCreateLocal);

        if (hasTwoPanes) {
            String fragmentTag = generateNewFragmentTag();

            // In two panes the calendar is pushed onto the right pane without clearing the back
            // stack, unlike onBackendSectionSelected.
            onStateNotSaved();
            getSupportFragmentManager().beginTransaction().replace(R.id.mainRightPaneFragmentContainer, calendarFrag, fragmentTag).addToBackStack(fragmentTag)
                    .commit();
        } else {
            String fragmentTag = generateNewFragmentTag();
            getSupportFragmentManager().beginTransaction().replace(R.id.mainOnePaneFragmentContainer, calendarFrag, fragmentTag).addToBackStack(fragmentTag)
                    .commit();
        }
    }

    /**
     * @see com.dalverix.android.sap.ui.fragments.OnFragmentInteractionListener#onTitleChanged(java.lang.String)
     */
    @Override
    public void onTitleChanged(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * @see com.dalverix.android.sap.ui.fragments.OnFragmentInteractionListener#onDisplayHomeAsUpEnabledChanged(boolean)
     */
    @Override
    public void onDisplayHomeAsUpEnabledChanged(boolean enabled) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }

    @Override
    public void openCalendarDetailPage(String backendId, final String calendarDetailPageName, final String calendarDetailPageId) {
        // The detail page is pushed on top of the current screen and filled by loadPage with
        // default arguments.
        DataServiceDisplayFragment dataServiceFrag = DataServiceDisplayFragment.newInstance(backendId, calendarDetailPageName, calendarDetailPageId, null, null,
                getResources().getString(R.string.title_loading), false, null);

        if (hasTwoPanes) {
            String fragmentTag = generateNewFragmentTag();
            getSupportFragmentManager().beginTransaction().replace(R.id.mainRightPaneFragmentContainer, dataServiceFrag, fragmentTag).addToBackStack(fragmentTag)
                    .commit();
        } else {
            String fragmentTag = generateNewFragmentTag();
            getSupportFragmentManager().beginTransaction().replace(R.id.mainOnePaneFragmentContainer, dataServiceFrag, fragmentTag).addToBackStack(fragmentTag)
                    .commit();
        }

        loadPage(backendId, calendarDetailPageName, calendarDetailPageId, null, null, 0, false, false, null, false, null,
                null, null, false, dataServiceFrag);
    }

    /** used to show the selected date on page load for parameters in create pages */
    public static Date createAppointmentStartDate;

    /**
     * @see com.dalverix.android.sap.ui.fragments.OnFragmentInteractionListener#createAppointment(java.lang.String,
     *      java.lang.String, java.lang.String, java.util.Date)
     */
    @Override
    public void createAppointment(String backendId, final String createAppointmentPageName, final String createAppointmentPageId, Date date) {
        //save selected date for page load
        createAppointmentStartDate = date;

        // The date is stored in the static field before the create page is built and loaded; this
        // class does not clear it afterwards.
        DataServiceDisplayFragment dataServiceFrag = DataServiceDisplayFragment.newInstance(backendId, createAppointmentPageName, createAppointmentPageId, null, null,
                getResources().getString(R.string.title_loading), false, null);

        if (hasTwoPanes) {
            String fragmentTag = generateNewFragmentTag();

            // In two panes the back stack is cleared first, so the create page replaces the
            // calendar entry.
            onStateNotSaved();
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().beginTransaction().replace(R.id.mainRightPaneFragmentContainer, dataServiceFrag, fragmentTag).addToBackStack(fragmentTag)
                    .commit();
        } else {
            String fragmentTag = generateNewFragmentTag();
            getSupportFragmentManager().beginTransaction().replace(R.id.mainOnePaneFragmentContainer, dataServiceFrag, fragmentTag).addToBackStack(fragmentTag)
                    .commit();
        }

        loadPage(backendId, createAppointmentPageName, createAppointmentPageId, null, null, 0, false, false, null, false,
                null, null, null, false, dataServiceFrag);
    }

    @Override
    public void onActionSelected(String backendId, DataServiceAction action, String transactionId) {
        String actionType = action.getType();

        // Action types are matched ignoring case: call, email, url and clipboard use the target,
        // addtocontacts, map and route use the contact, and link opens a page.
        if ("call".equalsIgnoreCase(actionType)) {
            ShareService.call(action.getTarget(), this);
        } else if ("email".equalsIgnoreCase(actionType)) {
            ShareService.sendEmail(action.getTarget(), this);
        } else if ("addtocontacts".equalsIgnoreCase(actionType)) {
            ShareService.addToContacts(action.getContact(), this);
        } else if ("link".equalsIgnoreCase(actionType)) {
            String linkPageName = action.getLinkPageName();
            String linkPageId = action.getLinkPageId();

            if (TextUtils.isEmpty(linkPageName) && TextUtils.isEmpty(linkPageId)) {
                Logger.w(LOG_TAG, "empty link: no LinkPageName or LinkPageId for LINK action");
            } else {
                // Opens the link as a new page view with no inputs, cache mode 0, and the caller's
                // transaction id.
                onLinkSelected(backendId, linkPageName, linkPageId, null, null, 0, true, null, false, null, transactionId,
                        false);
            }
        } else if ("url".equalsIgnoreCase(actionType)) {
            ShareService.openURL(action.getTarget(), this);
        } else if ("map".equalsIgnoreCase(actionType)) {
            ShareService.showOnMap(action.getContact(), this);
        } else if ("route".equalsIgnoreCase(actionType)) {
            ShareService.showRoute(action.getContact(), this);
        } else if ("clipboard".equalsIgnoreCase(actionType)) {
            ShareService.copyToClipboard(action.getTarget(), this);
        } else if (TextUtils.isEmpty(actionType)) {
            Logger.w(LOG_TAG, "action type is empty");
        } else {
            Logger.w(LOG_TAG, "unsupported action type: " + actionType);
        }
    }

    /**
     * shows the search list fragment for a list request
     */
    @Override
    public void onListRequested(Object[] listItems, final int maxListSize, final String callInput, final ChoiceInput choiceInput, String backendId,
            DataServicePageData requestedPage) {
        final int id;
        if (hasTwoPanes) {
            id = R.id.mainRightPaneFragmentContainer;
        } else {
            id = R.id.mainOnePaneFragmentContainer;
        }

        //show fragment to perform search
        SearchListFragment fragment = SearchListFragment.newInstance(listItems, maxListSize, callInput, choiceInput, backendId, requestedPage);
        // The page now in the container becomes the target fragment with request code 4 before the
        // search list replaces it.
        fragment.setTargetFragment(getSupportFragmentManager().findFragmentById(id), 4);

        String fragmentTag = generateNewFragmentTag();
        getSupportFragmentManager().beginTransaction().replace(id, fragment, fragmentTag).addToBackStack(fragmentTag).commit();
    }

    @Override
    public void onLinkSelected(final String backendId, final String linkPageName, final String linkPageId, final OutgoingInputs inputs,
            final ParentPageData parentPageData, final int cacheAccessMode, boolean openPageView, final HashMap<String, String> urlParametersToAdd,
            boolean isInputDialog, UploadBackgroundData uploadData, final String transactionId, boolean lastInTransaction) {
        // Ignored while the activity is finishing.
        if (!isFinishing()) {
            final int fragmentContainerId;

            if (hasTwoPanes) {
                fragmentContainerId = R.id.mainRightPaneFragmentContainer;
            } else {
                fragmentContainerId = R.id.mainOnePaneFragmentContainer;
            }

            // Upload case: the page is queued offline, with the cache flushed after success unless
            // send mode is multiple, and the screen then goes back to the origin page or reloads
            // the current page; the queued request itself shows nothing.
            if (uploadData != null) {
                loadPage(backendId, linkPageName, linkPageId, inputs, parentPageData, cacheAccessMode, true, false, uploadData.getDescription(),
                        !uploadData.isSendModeMultiple(), uploadData.getReloadPages(), uploadData.getUserItemTitle(), transactionId, lastInTransaction, null);

                if (!uploadData.isRestartPage()) {
                    //do rendering history back to origin page
                    onRedirectHistoryBack(backendId, uploadData.getOriginPage(), false);
                } else {
                    ///reload page
                    DataServiceDisplayFragment df = (DataServiceDisplayFragment) getSupportFragmentManager().findFragmentById(fragmentContainerId);
                    // The reload requires the fragment in the container to be a
                    // DataServiceDisplayFragment, and loads it with no inputs and default
                    // arguments.
                    loadPage(backendId, linkPageName, linkPageId, null, null, 0, false, false, null, false, null,
                            null, null, false, df);
                }

                return;
            }

            if (openPageView) {
                // Opening a page outside a transaction clears a pending transaction upload mark on
                // the parent data.
                if (parentPageData != null && parentPageData.isTransactionUploadPending() && transactionId == null) {
                    parentPageData.setTransactionUploadPending(false);
                }

                //new page to be loaded via link entry
                DataServiceDisplayFragment dataServiceFrag = DataServiceDisplayFragment.newInstance(backendId, linkPageName, linkPageId, inputs, urlParametersToAdd,
                        getResources().getString(R.string.title_loading), isInputDialog, transactionId);

                if (isInputDialog) {
                    // An input dialog page gets the page below as target fragment with request
                    // code 3.
                    dataServiceFrag.setTargetFragment(getSupportFragmentManager().findFragmentById(fragmentContainerId), 3);
                }

                String fragmentTag = generateNewFragmentTag();
                // Same commit as in showNewPage; the load starts right after, with the new
                // fragment as display.
                getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, dataServiceFrag, fragmentTag).addToBackStack(fragmentTag)
                        .commitAllowingStateLoss();

                loadPage(backendId, linkPageName, linkPageId, inputs, parentPageData, cacheAccessMode, false, false, null, false, null, null, transactionId, false, dataServiceFrag);
            } else {
                // Without a new view the current fragment is reloaded in place with the link's
                // page and inputs, which requires it to be a DataServiceDisplayFragment.
                DataServiceDisplayFragment df = (DataServiceDisplayFragment) getSupportFragmentManager().findFragmentById(fragmentContainerId);
                loadPage(backendId, linkPageName, linkPageId, inputs, parentPageData, cacheAccessMode, false, false, null, false, null, null, transactionId, false, df);
            }
        }
    }

    @Override
    public void onClearBackStack() {
        onStateNotSaved();
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * switches display to current fragment (if page is current one) or another created by pressing the back button. if nothing found, create a new detail page
     * either find fragment where success text was set or create new one. Without a redirect the current page is closed and the previous one refreshed.
     * 
     * @param backendId
     * @param redirect
     * @param reloadPage
     */
    @Override
    public void onRedirectHistoryBack(String backendId, final String redirect, final boolean reloadPage) {
        try {
            if (!TextUtils.isEmpty(redirect)) {
                // redirect is a name or a name and id joined by ';'; for example 'Orders;42' gives
                // name Orders and id 42, while 'Orders' gives an empty id.
                String pageName = redirect;
                String pageId = "";

                int pos = redirect.indexOf(";");
                if (pos != -1) {
                    pageName = redirect.substring(0, pos);
                    pageId = redirect.substring(pos + 1);
                }

                DataServiceDisplayFragment nextFragment = null;
                int newBackStackEntryId = -1;

                // The current fragment is checked first, then the back stack from the top down;
                // each entry name is the fragment's tag, so findFragmentByTag resolves it.
                Fragment currentFragment = getCurrentActiveFragment();
                if (currentFragment instanceof DataServiceDisplayFragment) {
                    if (isNeededPage((DataServiceDisplayFragment) currentFragment, pageName, pageId)) {
                        nextFragment = (DataServiceDisplayFragment) currentFragment;
                    }
                }

                if (nextFragment == null) {
                    int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();

                    // With 3 entries the loop reads entries 2, 1 and 0 and stops at the first
                    // matching page.
                    for (int i = backStackEntryCount; i > 0; i--) {

                        FragmentManager.BackStackEntry bse = getSupportFragmentManager().getBackStackEntryAt(i - 1);
                        Fragment curDf = getSupportFragmentManager().findFragmentByTag(bse.getName());

                        if (curDf instanceof DataServiceDisplayFragment) {
                            if (isNeededPage((DataServiceDisplayFragment) curDf, pageName, pageId)) {
                                nextFragment = (DataServiceDisplayFragment) curDf;
                                newBackStackEntryId = bse.getId();

                                break;
                            }
                        }
                    }
                }

                // Popping with flag 0 removes every entry above the match and keeps the match
                // itself on top.
                if (newBackStackEntryId != -1) {
                    //the fragment under another fragment (which is currently displayed and should disappear now)
                    //find backStackEntryId of fragment and remove the highest up to this id
                    onStateNotSaved();
                    getSupportFragmentManager().popBackStackImmediate(newBackStackEntryId, 0);
                }

                if (nextFragment != null) {
                    // the needed page
                    if (reloadPage) {
                        // page should be refreshed
                        nextFragment.refreshPage(0);
                    }
                } else {
                    // no fragment found, create a new default detail page fragment
                    onStateNotSaved();
                    // No match anywhere: the stack is cleared and the page is opened as a new link
                    // with default arguments.
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    onLinkSelected(backendId, pageName, pageId, null, null, 0, true, null, false, null, null, false);
                }
            } else if (getCurrentActiveFragment() instanceof DataServiceDisplayFragment) {
                // no redirect: close the current page and refresh the previous one
                onStateNotSaved();
                // The current page is dropped immediately, so getCurrentActiveFragment below
                // already returns the page beneath, which is refreshed when it is a data page.
                getSupportFragmentManager().popBackStackImmediate();

                Fragment currentFragment = getCurrentActiveFragment();
                if (currentFragment instanceof DataServiceDisplayFragment) {
                    ((DataServiceDisplayFragment) currentFragment).refreshPage(0);
                }
            }
        } catch (IllegalStateException e) {
            Logger.e(LOG_TAG, "onRedirectHistoryBack failed", e);
        }
    }

    /**
     * Is page needed, must check all key fields (null possible)
     * 
     * @param fragment
     * @param pageName
     * @param pageId
     * @return
     */
    private boolean isNeededPage(DataServiceDisplayFragment fragment, String pageName, String pageId) {
        // The name must match ignoring case; ids match when equal ignoring case or when both are
        // null or empty. For example id '' against a fragment id null matches, '42' against null
        // does not, and a null name never matches.
        return pageName != null && pageName.equalsIgnoreCase(fragment.getPageName()) &&
                ((pageId != null && pageId.equalsIgnoreCase(fragment.getPageId())) || ((pageId == null || "".equals(pageId)) &&
                        (fragment.getPageId() == null || "".equals(fragment.getPageId()))));
    }

    @Override
    public void onLoadNonCachedChildPage(String backendId, final String pageName, final String pageId, ParentPageData parentPageData,
            boolean isCalendarDetailPage, boolean addToOfflineScript) {
        //check if page is available in cache
        if (SAPApplication.getInstance().getPersistenceService().isRefreshCacheForPage(backendId, pageName, pageId)) {
            //add to offline queue
            String correlationGuid = DataServiceUtils.createGUID();

            // Only pages whose cache needs a refresh are queued; calendar detail pages use
            // communication type 5 and other pages type 4, each with a new correlation GUID and
            // the parent data.
            int communicationType;
            if (isCalendarDetailPage) {
                communicationType = 5;
            } else {
                communicationType = 4;
            }

            BackgroundUtils.addDataServiceOfflineQueueCommunication(Long.toString(System.currentTimeMillis()), backendId, pageName, pageId, null, correlationGuid,
                    parentPageData, communicationType, null, false, null, "Load child page", null, false);
        }
    }

    @Override
    public void onLoadDataServiceFile(String backendId, final String username, final DataServiceFile file,
            final DisplayDataServiceFileCallback displayDSFileHandler) {
        //start loading file async
        SAPApplication.getInstance().getCommunicationService().loadDataServiceFile(backendId, username, file, new LoadDataServiceFileCallback() {

            // Progress, success and failure are passed unchanged to the fragment's handler.
            @Override
            public void percentageLoaded(double percentage) {
                displayDSFileHandler.percentageLoaded(percentage);
            }

            @Override
            public void fileLoaded(DataServiceFile inputFile) {
                displayDSFileHandler.fileLoaded(inputFile);
            }

            @Override
            public void fileLoadFailed() {
                displayDSFileHandler.fileLoadFailed();
            }

            // File authentication goes through the same handler as page loads, using the callbacks
            // supplied by the communication service.
            @Override
            public void fileAuthNeeded(final String backendId, final LoadDataServicesCallback loadDSCallback, final AuthenticationCallback authCallback) {
                //handle authentication request as in load page
                handleBackendAuthenticationRequest(backendId, loadDSCallback, authCallback);
            }

            @Override
            public void showSSOLoggingInMessage() {
                mainContainer.post(new Runnable() {
                    @Override public void run() {
                        showDialog(DIALOG_PERFORMING_SSO_LOGIN);
                    }
                });
            }

            @Override
            public void hideSSOLoggingInMessage() {
                mainContainer.post(new Runnable() {
                    @Override public void run() {
                        removeDialog(DIALOG_PERFORMING_SSO_LOGIN);
                    }
                });
            }

        });
    }

    @Override
    public void onOpenInlineWebView(String url, String title, boolean hasTabs, String backendId, String pageName, String pageId, boolean setTarget, boolean isCalledFromDataServices) {
        final int id;
        if (hasTwoPanes) {
            id = R.id.mainRightPaneFragmentContainer;
        } else {
            id = R.id.mainOnePaneFragmentContainer;
        }

        //show the inline web view
        InlineWebViewFragment fragment = InlineWebViewFragment.newInstance(url, title, hasTabs, backendId, pageName, pageId, isCalledFromDataServices);
        // When setTarget is true the page below becomes the target fragment with request code 2.
        if (setTarget) {
            fragment.setTargetFragment(getSupportFragmentManager().findFragmentById(id), 2);
        }

        String fragmentTag = generateNewFragmentTag();
        getSupportFragmentManager().beginTransaction().replace(id, fragment, fragmentTag).addToBackStack(fragmentTag).commit();
    }

    @Override
    public void onOpenFullscreen() {
        // In two panes fullscreen collapses the menu to its strip and onCloseFullscreen expands it
        // again, each only when the menu is in the opposite state.
        if (hasTwoPanes && !menuHidden) {
            toggleMenu();
        }
    }

    @Override
    public void onCloseFullscreen() {
        if (hasTwoPanes && menuHidden) {
            toggleMenu();
        }
    }

    @Override
    public void onImageNeeded(String imageURL, GetImageHandler getImageHandler) {
        SAPApplication.getInstance().getCommunicationService().retrieveImage(imageURL, getImageHandler);
    }
    
    @Override
    public void invalidateMenu() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().invalidateOptionsMenu();
        }
    }
    
    @Override
    public void onHoneywellScanInvoked() {
            try {
                    // Unlike the key handler, this does not check honeywellIntegrationEnabled; any
                    // failure is logged.
                    doHoneywellScan();
            } catch (Exception e) {
                Logger.e(LOG_TAG, "error invoking Honeywell scan", e);
            }
    }

    @Override
    public boolean isHoneywellIntegrationEnabled() {
            return honeywellIntegrationEnabled;
    }

    @Override
    public boolean isTablet() {
        // Reports the two-pane state, which is also true in multi-window mode whatever the device
        // size.
        return hasTwoPanes;
    }

    @Override
    public void enableHoneywellIntegration(Handler honeywellScan) {

        Logger.d(LOG_TAG, "enabling Honeywell integration");
        try {
            // Instantiate Honeywell Manager Service
            if (honeywellDecodeManager == null) {
                // The decode manager is created only once and keeps the first Handler; later calls
                // reuse it with its original handler.
                honeywellDecodeManager = new DecodeManager(this, honeywellScan);
            }

            // Initialize ScanSoundManager Preprocess
            ScanSoundManager.getInstance();

            // Initialize ScanManager and load sounds
            ScanSoundManager.initSounds(getBaseContext());
            ScanSoundManager.loadSounds();

            // Set only after the manager and sounds are ready; catching Throwable also covers
            // linkage errors when the scanner classes are missing, leaving integration off.
            honeywellIntegrationEnabled = true;
        } catch (Throwable t) {
            //fails if Honeywell integration is not available
            Logger.w(LOG_TAG, "Failed to enable Honeywell integration");
        }
    }

    @Override
    public void disableHoneywellIntegration() {
        Logger.d(LOG_TAG, "disabling Honeywell integration");
            // The flag is cleared first, so scan keys stop being consumed even if the release
            // fails; the manager becomes null only after a successful release.
            honeywellIntegrationEnabled = false;

            if (honeywellDecodeManager != null) {
                try {
                    // release the decoder
                    honeywellDecodeManager.release();
                    honeywellDecodeManager = null;
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "error releasing Honeywell decoder", e);
                }
            }

        // Scan sounds are cleaned up whether or not a decode manager existed.
        ScanSoundManager.cleanup();
    }

    @Override
    public void enableHoneywellSymbology(int symbology) {
            // Does nothing while integration is off; a RemoteException is logged with the
            // symbology id.
            if (honeywellIntegrationEnabled) {
                try {
                    honeywellDecodeManager.enableSymbology(symbology);
                } catch (RemoteException e) {
                    Logger.e(LOG_TAG, "error enabling Honeywell symbology with id " + symbology, e);
                }
            }
    }

    /**
     * Compares the managed config URL, customer id and user certificate name with the stored
     * values. A key missing from the bundle, or with an empty value, is never treated as a change,
     * as SplashActivity ignores it. Without a RestrictionsManager, the result is false.
     */
    private boolean hasAppRestrictionsChanged() {
        boolean valueChanged = false;

        RestrictionsManager rm = (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
        if (rm != null) {
            Bundle bundle = rm.getApplicationRestrictions();

            if (!TextUtils.isEmpty(bundle.getString("configxmlurl"))) {
                String newConfigURL = bundle.getString("configxmlurl");
                if (!TextUtils.equals(newConfigURL, SAPApplication.getInstance().getPersistenceService().getAndroidForWorkConfigUrl())) {
                    valueChanged = true;
                }
            }

            if (!TextUtils.isEmpty(bundle.getString("customerid"))) {
                String newCustomerId = bundle.getString("customerid");
                if (!TextUtils.equals(newCustomerId, SAPApplication.getInstance().getPersistenceService().getAndroidForWorkCustomerId())) {
                    valueChanged = true;
                }
            }

            if (!TextUtils.isEmpty(bundle.getString("usercertname"))) {
                String newUserCertName = bundle.getString("usercertname");
                if (!TextUtils.equals(newUserCertName, SAPApplication.getInstance().getPersistenceService().getAndroidForWorkUsercertname())) {
                    valueChanged = true;
                }
            }
        }

        return valueChanged;
    }

    private boolean restartIfInactive() {
        // The restart threshold is 4 × HOUR_IN_MILLIS = 14,400,000 ms since the last create,
        // resume or pause; for example resuming five hours after onPause restarts, three hours
        // does not.
        if (System.currentTimeMillis() - lastActivityTimestamp >= DateUtils.HOUR_IN_MILLIS * 4) {
            Toast.makeText(this, R.string.restarting_after_inactivity, Toast.LENGTH_LONG).show();
            finish();

            // Started from a runnable posted on the content view, after finish() has been called.
            findViewById(android.R.id.content).post(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MainActivity.this, SplashActivity.class));
                }
            });

            return true;
        }

        return false;
    }

    private void appRestrictionsUpdated(final Context context) {
        // Same restart pattern as restartIfInactive, triggered by the broadcast receiver or from
        // onResume; the toast and the new intent use the supplied context.
        Toast.makeText(context, R.string.app_restrictions_changed, Toast.LENGTH_LONG).show();
        finish();

        findViewById(android.R.id.content).post(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(context, SplashActivity.class));
            }
        });
    }

    @Override
    public String getIconSet() {
        // Empty string until setTheme has read the active theme.
        if (activeTheme != null) {
            return activeTheme.getIconSet();
        } else {
            return "";
        }
    }

    @Override
    public void onFinished() {
        // Pops one entry, like a confirmed Up in one pane.
        onStateNotSaved();
        getSupportFragmentManager().popBackStack();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(PageCachedEvent event) {
        // Only background caching affects the open page: if it shows the same backend, name and id
        // (or both ids empty) and has no call inputs, it is refreshed with mode 4, after a
        // confirmation when the page asks for one; otherwise only its link state icons are
        // updated.
        Fragment frag = getCurrentActiveFragment();

        if (event.isBackground() && frag instanceof DataServiceDisplayFragment) {
            final DataServiceDisplayFragment dataServiceFrag = (DataServiceDisplayFragment) frag;

            if (!TextUtils.isEmpty(event.getPageName()) && dataServiceFrag.isAllowUIRefreshFromBackground()) {
                String backendId = event.getBackendId();
                String pageName = event.getPageName();
                String pageId = event.getPageId();

                //if the receiving page has no page call inputs and the backend, pageName and pageId are the same as the cached page:
                //yes: refresh current page
                //no: update page state icons only
                if (!dataServiceFrag.hasPageCallInputs() && TextUtils.equals(backendId, dataServiceFrag.getBackendId()) &&
                        TextUtils.equals(pageName, dataServiceFrag.getPageName()) &&
                        ((TextUtils.isEmpty(pageId) && TextUtils.isEmpty(dataServiceFrag.getPageId())) || TextUtils.equals(pageId, dataServiceFrag.getPageId())) ) {
                    if (dataServiceFrag.isDisplayPageReloadConfirmation()) {
                        // The confirmation wording depends on whether a value on the page has been
                        // changed.
                        String message = getString(dataServiceFrag.isValueChanged() ? R.string.page_updated_in_background_value_changed : R.string.page_updated_in_background);

                        new AlertDialog.Builder(getContext()).setMessage(message).setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Logger.d(LOG_TAG, "Refreshing displayed page from cache as a newer version was loaded in the background");
                                        dataServiceFrag.refreshPage(4);
                                    }
                                }).create().show();
                    } else {
                        Logger.d(LOG_TAG, "Refreshing displayed page from cache as a newer version was loaded in the background");
                        dataServiceFrag.refreshPage(4);
                    }
                } else {
                    //current page not contained in sync
                    //update link states to show the new icon
                    dataServiceFrag.updateLinkPageStateIcons();
                }
            } else {
                //current page not contained in sync
                //update link states to show the new icon
                dataServiceFrag.updateLinkPageStateIcons();
            }
        }

        int pageKey = event.getPageKey();

        // Badges are updated only for events without page id; in two panes a key shown in the menu
        // cleans up the page cache and updates badges, and key 0 updates badges without clean-up;
        // in one pane this happens only while the menu is the visible fragment and holds the key.
        if (TextUtils.isEmpty(event.getPageId())) {
            if (hasTwoPanes) {
                if (iconMenuFragment != null && iconMenuFragment.containsIcon(pageKey)) {
                    //clean up cache
                    SAPApplication.getInstance().getPersistenceService().cleanUpDataServicePageCache();

                    iconMenuFragment.updateBadgeCounts();
                } else if (iconMenuFragment != null && pageKey == 0) {
                    iconMenuFragment.updateBadgeCounts();
                }
            } else {
                if (frag instanceof IconMenuFragment && iconMenuFragment.containsIcon(pageKey)) {
                    //clean up cache
                    SAPApplication.getInstance().getPersistenceService().cleanUpDataServicePageCache();

                    ((IconMenuFragment) frag).updateBadgeCounts();
                }
            }
        }
    }

    /**
     * Invalidating the menu runs onCreateOptionsMenu again, which rebuilds the queue badge with
     * the current count.
     */
    private void updateQueueCount() {
        invalidateOptionsMenu();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(QueueItemRemovedEvent event) {
        // Update Queue Item Count
        updateQueueCount();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(QueueItemAddedEvent event) {
        // Update Queue Item Count
        updateQueueCount();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(PageStateChangedEvent event) {
        Fragment frag = getCurrentActiveFragment();
        // The parent page key selects which menu badges to refresh, and 0 refreshes them in any
        // case; an open data page always updates its link icons.
        int pageKey = event.getParentPageKey();

        if (hasTwoPanes) {
            if (iconMenuFragment != null && (pageKey == 0 || iconMenuFragment.containsIcon(pageKey))) {
                iconMenuFragment.updateBadgeCounts();
            }
        } else {
            if (frag instanceof IconMenuFragment && (pageKey == 0 || iconMenuFragment.containsIcon(pageKey))) {
                ((IconMenuFragment) frag).updateBadgeCounts();
            }
        }

        if (frag != null && frag instanceof DataServiceDisplayFragment) {
            ((DataServiceDisplayFragment) frag).updateLinkPageStateIcons();
        }
    }

    @Override
    public void loadCalendar(String backendId, final String calendarPageName, OutgoingInputs inputs, final DataServiceDisplay dataServiceDisplay) {
        // Calendar counterpart of loadPage with the same credential checks, except that a
        // successful certificate password entry re-enters loadCalendar; the request always uses
        // cache access mode 3 with afterAuthentication true.
        DataServiceBackend backend = SAPApplication.getInstance().getPersistenceService().getDataServiceBackendByInternalId(backendId);
        if (backend == null) {
            Logger.w(LOG_TAG, "unable to load page, backend not found, backend id #" + backendId + ", calendarPageName: " + calendarPageName);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dataServiceDisplay.setMessageText(getResources().getString(R.string.crm_load_data_failed_backend_not_found));
                }
            });

            return;
        }

        if ("certificate".equals(backend.getAuthType())) {
            if (!SAPApplication.getInstance().getPersistenceService().isClientAuthenticationFromKeyStore()) {
                final byte[] certificate = SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificate();
                if (certificate != null && certificate.length > 0 && !isCertificatePasswordEntered()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showCertificatePasswordDialog(new CertficatePasswordDialogCallback() {
                                @Override
                                public void passwordEntered(String password) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                IOUtils.setHttpsTrustAndKeyStore(certificate, password);
                                                setCertificatePasswordEntered(true);
                                                removeCertificatePasswordDialog();
                                            } catch (Exception e) {
                                                Logger.e(LOG_TAG, "error setting trust and key store for TLS", e);
                                            }

                                            loadCalendar(backendId, calendarPageName, inputs, dataServiceDisplay);
                                        }
                                    });
                                }

                                @Override
                                public void canceled() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dataServiceDisplay.setMessageText(getResources().getString(R.string.crm_load_data_failed));
                                        }
                                    });
                                }
                            });
                        }
                    });

                    return;
                }
            } else if (!isCertificatePasswordEntered()) {
                IOUtils.setHttpsTrustAndKeyStore(SAPApplication.getInstance().getPersistenceService().getClientAuthenticationCertificateAlias(),
                        new TrustStoreCallback() {
                            @Override
                            public void done() {
                                setCertificatePasswordEntered(true);
                                loadCalendar(backendId, calendarPageName, inputs, dataServiceDisplay);
                            }
                        });

                return;
            }
        } else if ("username".equals(backend.getAuthType()) || "oneforall".equals(backend.getAuthType())) {
            String credentialsId = backendId;
            if ("oneforall".equals(backend.getAuthType())) {
                credentialsId = "com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL";
            }

            final SapBackendCredentials credentials = SAPApplication.getInstance().getPersistenceService().getCredentials(credentialsId);
            if (!credentials.isValid() || credentials.getUsername() == null || credentials.getUsername().length() == 0 || credentials.getPassword() == null
                    || credentials.getPassword().length() == 0) {
                final String credentialsBackendId = credentialsId;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //show dialog
                        showLoginPopupDialog(backend, credentials.getUsername(), new LoginDialog.LoginDialogHandler() {

                            @Override
                            public void loginEntered(String username, String password) {
                                SAPApplication.getInstance().getPersistenceService().setCredentials(credentialsBackendId, username, password);

                                //invoke loadCalendar afterwards
                                loadCalendar(backendId, calendarPageName, inputs, dataServiceDisplay);
                            }

                            @Override
                            public void loginCanceled() {
                                dataServiceDisplay.setMessageText(getResources().getString(R.string.crm_load_data_failed));
                            }
                        });
                    }
                });

                return;
            }
        }

        SAPApplication.getInstance().getCommunicationService().loadDataServicesData(backendId, calendarPageName, null, inputs,
                dataServiceDisplay.getPageGuid(), null, new LoadDataServicesDataCallback() {
                    @Override
                    public void loadDataServicesConnectionRequested() {
                        mainContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(DIALOG_LOADING_DATA);
                            }
                        });
                    }

                    @Override
                    public void loadDataServicesDataReceived(final DataServicePage page, final DataServiceError dse, final boolean fromCache,
                            final boolean loadNonCachedChildPages, final List<String> loadPageList, final String redirectHistoryBack,
                            final boolean keepLoadingPopupOpen) {
                        mainContainer.post(new Runnable() {
                            @Override public void run() {
                                // The loading dialog is removed on every result here; there is no
                                // keepLoadingPopupOpen handling.
                                removeDialog(DIALOG_LOADING_DATA);

                                dataServiceDisplay.dataResultReceived(page, dse, fromCache, redirectHistoryBack, loadNonCachedChildPages);

                                //if pages for background processing missing, add them to the offline queue
                                if (loadPageList != null && loadPageList.size() > 0) {
                                    // Missing background pages are parsed as in loadPage and
                                    // queued as type 2 with a calendar description and title.
                                    for (int i = 0; i < loadPageList.size(); i++) {
                                        String p = loadPageList.get(i);

                                        String pid = null, pname = null;

                                        int pos = p.indexOf(";");
                                        if (pos != -1) {
                                            pname = p.substring(0, pos);
                                            pid = p.substring(pos + 1);
                                        } else {
                                            pname = p;
                                        }

                                        //Correlation GUID must be set (otherwise asynchronous call fails: No connection cache found)
                                        String correlationGuid = DataServiceUtils.createGUID();
                                        //start writing the transfer object in a background thread
                                        BackgroundUtils.addDataServiceOfflineQueueCommunication(Long.toString(System.currentTimeMillis()), backendId, pname, pid, null,
                                                correlationGuid, null, 2, "Load calendar page", false, null,
                                                "Load calendar page", null, false);
                                    }
                                }

                                // A calendar item's detail page is queued as type 4 when the item
                                // asks for it and its cache needs a refresh; the parent data names
                                // this calendar page and carries its page key for the backend's
                                // user and the input key computed for null inputs.
                                if (page.isCalendarPage() && page.getCalendarItems() != null) {
                                    //add all calendar page detail items to queue
                                    for (CalendarItem item : page.getCalendarItems()) {
                                        //put item page in the queue
                                        if (item.isLoadNonCachedDetailPage() && SAPApplication.getInstance().getPersistenceService().isRefreshCacheForPage(backendId,
                                                item.getDetailLinkPageName(), item.getDetailLinkPageId())) {
                                            //add to offline queue
                                            String correlationGuid = DataServiceUtils.createGUID();

                                            ParentPageData parentPageData = new ParentPageData();
                                            parentPageData.setPageName(page.getPagename());
                                            parentPageData.setPageId(page.getPageid());
                                            parentPageData.setPageKey(SAPApplication.getInstance().getPersistenceService()
                                                            .getDataServicePageKey(backendId,
                                                                    SAPApplication.getInstance().getPersistenceService().getUsernameForBackendId(backendId),
                                                                    page.getPagename()));
                                            parentPageData
                                                    .setInputKey(SAPApplication.getInstance().getPersistenceService().getDataServiceInputKey(null));

                                            BackgroundUtils.addDataServiceOfflineQueueCommunication(Long.toString(System.currentTimeMillis()), backendId, item.getDetailLinkPageName(),
                                                    item.getDetailLinkPageId(), null, correlationGuid, parentPageData, 4,
                                                    "Load child page", false, null, "Load child page", null, false);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void loadDataServicesDataFailed() {
                        mainContainer.post(new Runnable() {
                            @Override public void run() {
                                removeDialog(DIALOG_LOADING_DATA);

                                dataServiceDisplay.loadDataFailed();
                            }
                        });
                    }

                    @Override
                    public void loadDataServicesDataAuthNeeded() {
                        //hide current loading popup
                        mainContainer.post(new Runnable() {
                            @Override public void run() {
                                removeDialog(DIALOG_LOADING_DATA);
                            }
                        });

                        // Here 'this' is the data callback, since it is passed before the
                        // anonymous AuthenticationCallback is created.
                        handleBackendAuthenticationRequest(backendId, this, new AuthenticationCallback() {

                            @Override
                            public void repeatCommunication() {
                                //invoke loadCalendar afterwards
                                loadCalendar(backendId, calendarPageName, inputs, dataServiceDisplay);
                            }

                            @Override
                            public void authenticationCanceledByUser() {
                                authenticationFailed();
                            }

                            @Override
                            public void authenticationFailed() {
                                mainContainer.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dataServiceDisplay.setMessageText(getResources().getString(R.string.crm_load_data_failed));
                                    }
                                });
                            }

                            @Override
                            public void ssoLoginFailed(final String errorMessage) {
                                mainContainer.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMessageDialog(errorMessage);
                                    }
                                });
                            }

                            @Override
                            public void showSSOLoggingInMessage() {
                                mainContainer.post(new Runnable() {
                                    @Override public void run() {
                                        showDialog(DIALOG_PERFORMING_SSO_LOGIN);
                                    }
                                });
                            }

                            @Override
                            public void hideSSOLoggingInMessage() {
                                mainContainer.post(new Runnable() {
                                    @Override public void run() {
                                        removeDialog(DIALOG_PERFORMING_SSO_LOGIN);
                                    }
                                });
                            }
                        });
                    }
                }, null, 3, true);
    }

    private void checkScheduleExactAlarmPermission() {
        // Exact alarms need explicit permission from API 31; the dialog appears while it is
        // missing and the user has not cancelled this dialog before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) SAPApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null && !alarmManager.canScheduleExactAlarms()) {
                if (!SAPApplication.getInstance().getPersistenceService().wasScheduleExactAlarmDialogShown()) {
                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.permission_required_title)
                            .setMessage(R.string.permission_schedule_exact_alarm_message).setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                                try {
                                    Intent intent = new Intent();
                                    // Opens the system screen for this package; a device without
                                    // that screen only logs the error.
                                    intent.setAction(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Logger.e(LOG_TAG, "Failed to show schedule exact alarm settings", e);
                                }
                            }).setNegativeButton(R.string.cancel,
                                    (dialogInterface, i) -> SAPApplication.getInstance().getPersistenceService().setScheduleExactAlarmDialogShown(true)).create();

                    // Cancel records that the dialog was shown so it does not appear again; OK
                    // does not, so the dialog returns on a later fresh start while the permission
                    // is still missing.
                    AlertDialogWrapper wrapper = new AlertDialogWrapper(dialog, getSupportFragmentManager());
                    wrapper.show();
                }
            }
        }
    }

    /**
     * Registered in a field initializer, so the launcher exists before the activity starts, as the
     * Activity Result API requires; a denial only shows an information dialog.
     */
    private final ActivityResultLauncher<String> requestNotificationsPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    Logger.d(LOG_TAG, "Notification permission granted");
                } else {
                    Logger.d(LOG_TAG, "Notification permission denied");

                    AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.permission_notifications_denied_message)
                            .setPositiveButton(R.string.ok, null).create();

                    AlertDialogWrapper wrapper = new AlertDialogWrapper(dialog, getSupportFragmentManager());
                    wrapper.show();
                }
            });

    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    private boolean isRequestNotificationPermission() {
        // Before API 33 notifications need no runtime permission, so nothing is asked and false is
        // returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;
        }

        if (ActivityCompat.checkSelfPermission(SAPApplication.getInstance(), Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the explanation dialog comes first and its OK launches the
            // request; otherwise the request starts at once. In both cases true tells onCreate
            // that a prompt is on screen.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.permission_required_title)
                        .setMessage(R.string.permission_notifications_message)
                        .setPositiveButton(R.string.ok, (dialogInterface, i) -> requestNotificationsPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS))
                        .setNegativeButton(R.string.cancel, null).create();

                AlertDialogWrapper wrapper = new AlertDialogWrapper(dialog, getSupportFragmentManager());
                wrapper.show();
            } else {
                // You can directly ask for the permission.
                requestNotificationsPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }

            return true;
        }

        return false;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public PermissionRequestController getPermissionRequestController() {
        return this;
    }

    /**
     * Shows a ready-made Dialog through the fragment manager; onCreateDialog returns exactly the
     * instance passed to setDialog.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        private Dialog dialog = null;

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return dialog;
        }
    }
}
