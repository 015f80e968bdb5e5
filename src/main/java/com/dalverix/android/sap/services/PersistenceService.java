/*
 * Holds the app's stored and session state and serves it as a bound service. Options and licence
 * values sit in Hashtables mirrored to key/value tables, user settings and encrypted credentials
 * in the default shared preferences, and the rest in SQLite through DatabaseOpenHelper: themes,
 * backend and SSO setups, per-user configurations mapped by reflection, the page cache keyed by
 * hashes, calendar items, the offline queue with transaction summaries, and item tables. onCreate
 * loads options, licence, windows, cookies and themes on a worker thread; callers register a
 * listener and wait for sendInitialized before reading them. Option and licence setters change
 * memory until saveOptions or saveLicense.
 */
package com.dalverix.android.sap.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alamkanak.weekview.WeekViewEvent;
import com.dalverix.android.sap.comm.communications.DataServiceRequest;
import com.dalverix.android.sap.comm.cookie.Cookie;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.event.QueueItemAddedEvent;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItemComparator;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.materials.ProxyData;
import com.dalverix.android.sap.materials.calendar.CalendarItem;
import com.dalverix.android.sap.materials.calendar.CalendarReloadPage;
import com.dalverix.android.sap.materials.dataservices.DataServiceAction;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServiceBox;
import com.dalverix.android.sap.materials.dataservices.DataServiceCondition;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfig;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.android.sap.materials.dataservices.DataServiceContact;
import com.dalverix.android.sap.materials.dataservices.DataServiceError;
import com.dalverix.android.sap.materials.dataservices.DataServiceFile;
import com.dalverix.android.sap.materials.dataservices.DataServiceFormula;
import com.dalverix.android.sap.materials.dataservices.DataServiceImage;
import com.dalverix.android.sap.materials.dataservices.DataServiceInputValue;
import com.dalverix.android.sap.materials.dataservices.DataServiceLine;
import com.dalverix.android.sap.materials.dataservices.DataServiceLineProfile;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.dataservices.DataServiceTab;
import com.dalverix.android.sap.materials.dataservices.IllegalBackendException;
import com.dalverix.android.sap.materials.dataservices.MaintenanceWindow;
import com.dalverix.android.sap.materials.dataservices.MaterialFactory;
import com.dalverix.android.sap.materials.dataservices.Notification;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.materials.dataservices.TransactionPage;
import com.dalverix.android.sap.materials.dataservices.TransactionSummaryBox;
import com.dalverix.android.sap.materials.dataservices.TransactionSummaryInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInput;
import com.dalverix.android.sap.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;
import com.dalverix.android.sap.materials.dataservices.inputs.FileInput;
import com.dalverix.android.sap.materials.dataservices.inputs.GPSInput;
import com.dalverix.android.sap.materials.dataservices.inputs.GridLayoutInput;
import com.dalverix.android.sap.materials.dataservices.inputs.HtmlViewInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemField;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemServiceItem;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputBox;
import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.PhotoInput;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TableInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.materials.items.ItemTable;
import com.dalverix.android.sap.materials.items.ItemTableColumn;
import com.dalverix.android.sap.materials.items.ItemTableIndex;
import com.dalverix.android.sap.materials.table.DataLine;
import com.dalverix.android.sap.materials.themes.SapColor;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.materials.themes.SapTheme;
import com.dalverix.android.sap.services.binder.LocalBinder;
import com.dalverix.android.sap.services.handler.PersistenceServiceListenerHandler;
import com.dalverix.android.sap.util.BackgroundUtils;
import com.dalverix.android.sap.util.CacheUtils;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.android.sap.util.SharedPrefsUtils;
import com.dalverix.android.sap.xml.XMLInternalThemeHandler;
import com.dalverix.android.sap.xml.XMLInternalThemeHandlerCallback;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.SAXParserFactory;

import org.greenrobot.eventbus.EventBus;
import org.xml.sax.InputSource;

import de.drarivel.sap.MobilityForSapModule;

/**
 * The app's store: options, licence state, credentials, themes and the SQLite database. Bound
 * through LocalBinder; registered listeners are told once the stored state has been loaded.
 */
public class PersistenceService extends Service {

	private static final String LOG_TAG = "PersistenceService";

	/**
	 * Credentials id shared by every backend whose auth type is oneforall; getUsernameForBackendId
	 * reads the user name from it for such backends.
	 */
	public static final String CREDENTIALS_ID_GLOBAL = "com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL";

	/**
	 * Shared preferences key of the installation id that onCreate creates once and reuses on every
	 * later start.
	 */
	private static final String PREF_KEY_GUID = "guid";

	/**
	 * Keys of the options table. Values are stored as text and parsed by getLong and getBoolean,
	 * so a missing key means the getter's default.
	 */
	private static final String OPT_WORKFLOWS_VISIBLE = "workflowsVisible";
	private static final String OPT_INVENTORY_VISIBLE = "inventoryVisible";
	private static final String OPT_OPPORTUNITIES_VISIBLE = "opportunitiesVisible";
	private static final String OPT_LEADS_VISIBLE = "leadsVisible";
	private static final String OPT_DATA_SERVICES_VISIBLE = "dataServicesVisible";
	private static final String OPT_MAXIMUM_TIME_IN_CACHE = "maximumTimeInCache";
	private static final String OPT_DEFAULT_TIME_TO_LIVE = "defaultTimeToLive";
	private static final String OPT_AUTO_RELOAD_INTERVAL = "defaultAutoReloadPageIntervalMinutes";
	private static final String OPT_FILE_DOWNLOAD_MAX_SIZE = "fileDownloadMaxResponseSize";
	private static final String OPT_WEBSERVICE_RETRY_INTERVAL = "webserviceRetryInterval";
	private static final String OPT_PASSWORD_STORAGE_DEFAULT = "passwordStorageAllowedDefault";
	private static final String OPT_TOOL_TIP_DELAY = "defaultToolTipDelay";
	private static final String OPT_QUEUE_CONTROL = "enableQueueControl";
	private static final String OPT_PASSWORD_WARNING_DAYS = "changePasswordWarningDays";
	private static final String OPT_CLIENT_CONFIGURATION_ALLOWED = "clientConfigurationAllowed";
	private static final String OPT_ICON_BADGE_DEFAULT = "defaultAppIconBadgeEnabled";
	private static final String OPT_DEMO_HINT_WORKFLOWS = "demoHintDemoWorkflows";
	private static final String OPT_MAINTENANCE_TEXT = "maintenanceInformationText";
	private static final String OPT_FORCE_XML_COLORS = "forceXmlColors";
	private static final String OPT_XML_DEFAULT_THEME = "xmlDefaultThemeName";
	private static final String OPT_FORCE_BRANDING_COLORS = "forceBrandingColors";
	private static final String OPT_BRANDING_DEFAULT_THEME = "brandingDefaultThemeName";
	private static final String OPT_CARRIER_LOGO_URL = "carrierBrandingLogoURL";
	private static final String OPT_FORCE_INTERNAL_COLORS = "forceInternalColors";
	private static final String OPT_INTERNAL_DEFAULT_THEME = "internalDefaultThemeName";
	private static final String OPT_CONFIG_UPDATE_TIME = "configUpdateTime";
	/**
	 * Prefixes that are followed by a URL or an SSO system name, giving one options entry per
	 * server or system.
	 */
	private static final String OPT_HTTP_USERNAME_PREFIX = "httpUsername_";
	private static final String OPT_HTTP_PASSWORD_PREFIX = "httpPassword_";
	private static final String OPT_SSO_COOKIE_PREFIX = "ssoLoginCookie_";

	/**
	 * The options the config XML sets; resetXMLConfigValues removes them, so their defaults apply.
	 */
	private static final List<String> XML_CONFIG_OPTIONS = Arrays.asList(OPT_WORKFLOWS_VISIBLE, OPT_INVENTORY_VISIBLE,
			OPT_OPPORTUNITIES_VISIBLE, OPT_LEADS_VISIBLE, OPT_DATA_SERVICES_VISIBLE, OPT_MAXIMUM_TIME_IN_CACHE,
			OPT_DEFAULT_TIME_TO_LIVE, OPT_AUTO_RELOAD_INTERVAL, OPT_FILE_DOWNLOAD_MAX_SIZE, OPT_WEBSERVICE_RETRY_INTERVAL,
			OPT_PASSWORD_STORAGE_DEFAULT, OPT_TOOL_TIP_DELAY, OPT_QUEUE_CONTROL, OPT_PASSWORD_WARNING_DAYS,
			OPT_CLIENT_CONFIGURATION_ALLOWED, OPT_ICON_BADGE_DEFAULT, OPT_DEMO_HINT_WORKFLOWS, OPT_MAINTENANCE_TEXT,
			OPT_FORCE_XML_COLORS, OPT_XML_DEFAULT_THEME, OPT_CONFIG_UPDATE_TIME);

	/**
	 * Keys of the licence table, held in the license Hashtable and written only by saveLicense.
	 */
	private static final String LIC_STATE = "state";
	private static final String LIC_VALID_UNTIL = "validUntil";
	private static final String LIC_LAST_CHECK = "lastSuccessfulCheck";
	private static final String LIC_MESSAGE = "message";
	private static final String LIC_DEMO = "demo";
	private static final String LIC_TRIAL_START = "trialStart";
	private static final String LIC_ALLOWED_MODULES = "allowedModules";
	private static final String LIC_BRANDING_URL = "brandingConfigUrl";

	/**
	 * The built-in theme, read through XMLInternalThemeHandler at every start.
	 */
	private static final String INTERNAL_THEME_XML = "<ThemeConfig><ColorSettings>"
			+ "<CS><CN>white</CN><CD>White</CD><CV>FFFFFF</CV></CS>"
			+ "<CS><CN>black</CN><CD>Black</CD><CV>000000</CV></CS>"
			+ "<CS><CN>gray</CN><CD>Gray</CD><CV>757575</CV></CS>"
			+ "<CS><CN>lightgray</CN><CD>Light gray</CD><CV>EEEEEE</CV></CS>"
			+ "<CS><CN>blue</CN><CD>Blue</CD><CV>1F5A96</CV></CS>"
			+ "<CS><CN>green</CN><CD>Green</CD><CV>2E7D32</CV></CS>"
			+ "<CS><CN>orange</CN><CD>Orange</CD><CV>E65100</CV></CS>"
			+ "<CS><CN>red</CN><CD>Red</CD><CV>C62828</CV></CS>"
			+ "</ColorSettings><Themes defaultTheme=\"default\"><Theme name=\"default\" description=\"Default\">"
			+ "<S name=\"page\"><BC>white</BC><TC>black</TC></S>"
			+ "<S name=\"titlebar\"><BC>blue</BC><TC>white</TC></S>"
			+ "<S name=\"boxtitlebar\"><BC>blue</BC><TC>white</TC></S>"
			+ "<S name=\"box\"><BC>lightgray</BC><TC>black</TC></S>"
			+ "<S name=\"pageinput\"><BC>white</BC><TC>black</TC><LTC>gray</LTC><FC>blue</FC><BOC>gray</BOC></S>"
			+ "<S name=\"pageinputreadonly\"><BC>lightgray</BC><TC>gray</TC><LTC>gray</LTC><FC>blue</FC></S>"
			+ "<S name=\"pageinputmandatory\"><BC>white</BC><TC>black</TC><LTC>red</LTC><FC>blue</FC><BOC>red</BOC></S>"
			+ "<S name=\"button\"><BC>blue</BC><TC>white</TC></S>"
			+ "<S name=\"offlinelinknew\"><BC>white</BC><TC>blue</TC></S>"
			+ "<S name=\"offlinelinksav\"><BC>white</BC><TC>green</TC></S>"
			+ "<S name=\"offlinelinkqueu\"><BC>white</BC><TC>orange</TC></S>"
			+ "<S name=\"offlinelinkedit\"><BC>white</BC><TC>red</TC></S>"
			+ "</Theme></Themes></ThemeConfig>";

	/**
	 * Static so getGuid works without a bound instance; volatile so threads other than the one
	 * running onCreate see the value once it is set.
	 */
	private static volatile String guid;

	private DatabaseOpenHelper dbHelper;
	private SharedPreferences prefs;

	private final LocalBinder<PersistenceService> binder = new LocalBinder<PersistenceService>(this);
	/**
	 * Listeners waiting for the stored state; its monitor also guards initialized, so registration
	 * and notification cannot interleave.
	 */
	private final List<PersistenceServiceListenerHandler> listeners = new ArrayList<PersistenceServiceListenerHandler>();
	private boolean initialized;

	/**
	 * Memory copies of the options and licence tables; Hashtable methods are synchronized on the
	 * table, and saveKeyValues copies each table under that same monitor.
	 */
	private final Hashtable<String, String> options = new Hashtable<String, String>();
	private final Hashtable<String, String> license = new Hashtable<String, String>();
	/**
	 * Credentials kept only for this session, by credentials id; getCredentials prefers them over
	 * stored ones.
	 */
	private final Hashtable<String, SapBackendCredentials> transientCredentials = new Hashtable<String, SapBackendCredentials>();
	/**
	 * Null when no windows are known; loadStoredState creates the list only when the table has
	 * rows.
	 */
	private List<MaintenanceWindow> maintenanceWindows;
	/**
	 * Replaced as a whole by setCookies rather than changed in place, so getCookies copies a
	 * complete list.
	 */
	private List<Cookie> cookies = new ArrayList<Cookie>();

	/**
	 * Themes and colours per source (config XML, branding, built-in), keyed by name; the setters
	 * store a copy of the table they are given.
	 */
	private Hashtable<String, SapTheme> xmlThemes = new Hashtable<String, SapTheme>();
	private Hashtable<String, SapColor> xmlColors = new Hashtable<String, SapColor>();
	private Hashtable<String, SapTheme> brandingThemes = new Hashtable<String, SapTheme>();
	private Hashtable<String, SapColor> brandingColors = new Hashtable<String, SapColor>();
	private Hashtable<String, SapTheme> internalThemes = new Hashtable<String, SapTheme>();
	private Hashtable<String, SapColor> internalColors = new Hashtable<String, SapColor>();
	/**
	 * Result of the last getActiveTheme; null makes the next call choose again. Every setter that
	 * can change the choice calls resetActiveTheme.
	 */
	private SapTheme activeTheme;

	/**
	 * Set by callers for this session only and not stored; see getCurrentMaintenanceText.
	 */
	private boolean checkForMaintenanceWindow;
	/**
	 * Kept for this session only; not written to preferences or the database.
	 */
	private long dataServiceConfigsUpdateTime;

	@Override
	public void onCreate() {
		super.onCreate();
		// The helper and the preferences are created on the calling thread, so both exist before
		// any loader or binder call uses them.
		dbHelper = new DatabaseOpenHelper(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The installation id is read or made synchronously, so getGuid returns it as soon as
		// onCreate has returned, before loading finishes.
		guid = prefs.getString(PREF_KEY_GUID, null);
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			prefs.edit().putString(PREF_KEY_GUID, guid).apply();
		}

		// The database is opened and read off the main thread; listeners hear when it is done.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadStoredState();
				// initialized is set and listeners notified under the same lock registerListener
				// takes, so a listener either joins before this loop or is told not to wait.
				synchronized (listeners) {
					initialized = true;
					for (PersistenceServiceListenerHandler listener : listeners) {
						// Listeners stay in the list after being notified; only deregisterListener
						// removes them.
						listener.sendInitialized();
					}
				}
			}
		}, LOG_TAG).start();
	}

	@Override
	public void onDestroy() {
		// Closes the database opened through the helper when the service ends.
		dbHelper.close();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Returns false when the service is already initialized, so the caller does not wait.
	 */
	public boolean registerListener(PersistenceServiceListenerHandler listener) {
		// A true result means the listener is added and will get sendInitialized from the loader
		// thread; false means loading is already done.
		synchronized (listeners) {
			if (initialized) {
				return false;
			}
			listeners.add(listener);
			return true;
		}
	}

	public void deregisterListener(PersistenceServiceListenerHandler listener) {
		synchronized (listeners) {
			// Removing a listener that was never added, or was already removed, changes nothing.
			listeners.remove(listener);
		}
	}

	/**
	 * The id of this installation, made on the first start; null before the service was created.
	 */
	public static String getGuid() {
		return guid;
	}

	/**
	 * Runs once on the loader thread; it fills options and licence, then windows and cookies, then
	 * the three theme sources, and parses the built-in theme XML last.
	 */
	private void loadStoredState() {
		loadKeyValues(DatabaseOpenHelper.OPTIONS_TABLE_NAME, options);
		loadKeyValues(DatabaseOpenHelper.LICENSE_TABLE_NAME, license);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(DatabaseOpenHelper.MAINTENANCE_WINDOW_TABLE_NAME, new String[] { "fromTime", "toTime", "infoText" }, null, null, null, null, null);
		try {
			// Leaves maintenanceWindows null when the table is empty; getCurrentMaintenanceText
			// and saveOptions both accept null.
			if (c.getCount() > 0) {
				maintenanceWindows = new ArrayList<MaintenanceWindow>();
			}
			while (c.moveToNext()) {
				MaintenanceWindow window = new MaintenanceWindow();
				window.setFrom(c.getLong(0));
				window.setTo(c.getLong(1));
				window.setInfoText(c.getString(2));
				maintenanceWindows.add(window);
			}
		} finally {
			c.close();
		}
		c = db.query(DatabaseOpenHelper.COOKIES_TABLE_NAME, new String[] { "name", "value", "domain", "path", "expires", "secure" }, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				Cookie cookie = new Cookie();
				cookie.setName(c.getString(0));
				cookie.setValue(c.getString(1));
				cookie.setDomain(c.getString(2));
				cookie.setPath(c.getString(3));
				// A NULL expires column gives a cookie without expiry; secure is stored as 0 or 1.
				cookie.setExpires(c.isNull(4) ? null : new Date(c.getLong(4)));
				cookie.setSecure(c.getInt(5) == 1);
				cookies.add(cookie);
			}
		} finally {
			c.close();
		}
		// Each source is read as its own table of themes and colours, selected by its type value.
		xmlThemes = loadThemes(db, SapTheme.TYPE_XML);
		xmlColors = loadColors(db, SapColor.TYPE_XML);
		brandingThemes = loadThemes(db, SapTheme.TYPE_BRANDING);
		brandingColors = loadColors(db, SapColor.TYPE_BRANDING);
		internalThemes = loadThemes(db, SapTheme.TYPE_INTERNAL);
		internalColors = loadColors(db, SapColor.TYPE_INTERNAL);
		// The built-in XML is parsed after the stored internal themes are read, with this service
		// handed to the handler.
		loadInternalThemes();
	}

	private void loadInternalThemes() {
		// Routes the theme parser's log calls to Logger under this service's tag.
		XMLInternalThemeHandlerCallback callback = new XMLInternalThemeHandlerCallback() {
			@Override
			public void logError(String message, Throwable t) {
				Logger.e(LOG_TAG, message, t);
			}

			@Override
			public void logError(String message) {
				Logger.e(LOG_TAG, message);
			}

			@Override
			public void logWarn(String message, Throwable t) {
				Logger.w(LOG_TAG, message, t);
			}

			@Override
			public void logWarn(String message) {
				Logger.w(LOG_TAG, message);
			}

			@Override
			public void logInfo(String message) {
				Logger.i(LOG_TAG, message);
			}

			@Override
			public void logDebug(String message) {
				Logger.d(LOG_TAG, message);
			}
		};
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The parser is namespace aware before the built-in theme XML is parsed.
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(INTERNAL_THEME_XML)),
					new XMLInternalThemeHandler(callback, new MaterialFactory(), this));
		} catch (Exception e) {
			// A parse failure is logged and leaves the internal themes as loaded from the
			// database.
			Logger.e(LOG_TAG, "parsing the internal themes failed", e);
		}
	}

	// --- key/value tables -----------------------------------------------------------------

	private void loadKeyValues(String table, Map<String, String> values) {
		// Reads every key/value row of a table into the given map.
		Cursor c = dbHelper.getReadableDatabase().query(table, new String[] { "theKey", "theValue" }, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				// Rows with a NULL key or value are skipped, because a Hashtable rejects null.
				if (c.getString(0) != null && c.getString(1) != null) {
					values.put(c.getString(0), c.getString(1));
				}
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Copies the table under its own monitor so iterating cannot meet a concurrent change, then
	 * replaces every row; the caller owns the transaction.
	 */
	private void saveKeyValues(SQLiteDatabase db, String table, Hashtable<String, String> values) {
		Hashtable<String, String> snapshot;
		synchronized (values) {
			snapshot = new Hashtable<String, String>(values);
		}
		db.delete(table, null, null);
		for (Map.Entry<String, String> entry : snapshot.entrySet()) {
			ContentValues row = new ContentValues();
			row.put("theKey", entry.getKey());
			row.put("theValue", entry.getValue());
			db.insert(table, null, row);
		}
	}

	/**
	 * Null removes the key, since a Hashtable refuses null values; anything else is stored as its
	 * String.valueOf text, e.g. true as "true" and a long 1800000 as "1800000".
	 */
	private static void put(Map<String, String> values, String key, Object value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, String.valueOf(value));
		}
	}

	private static long getLong(Map<String, String> values, String key, long defaultValue) {
		String value = values.get(key);
		// A missing key gives the default; stored text that is not a number throws
		// NumberFormatException.
		return value == null ? defaultValue : Long.parseLong(value);
	}

	private static boolean getBoolean(Map<String, String> values, String key, boolean defaultValue) {
		String value = values.get(key);
		// Boolean.parseBoolean is true only for "true" in any case, so any other stored text reads
		// as false.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	/**
	 * Writes the options and the maintenance windows.
	 */
	public void saveOptions() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// One transaction, so options and windows are replaced together or, on failure, both stay
		// as they were.
		db.beginTransaction();
		try {
			saveKeyValues(db, DatabaseOpenHelper.OPTIONS_TABLE_NAME, options);
			// Windows are rewritten from memory; with a null list the table ends up empty.
			db.delete(DatabaseOpenHelper.MAINTENANCE_WINDOW_TABLE_NAME, null, null);
			// A local copy is taken because setMaintenanceWindows or resetXMLConfigValues may
			// replace the field during the write.
			List<MaintenanceWindow> windows = maintenanceWindows;
			if (windows != null) {
				for (MaintenanceWindow window : windows) {
					ContentValues row = new ContentValues();
					row.put("fromTime", window.getFrom());
					row.put("toTime", window.getTo());
					row.put("infoText", window.getInfoText());
					db.insert(DatabaseOpenHelper.MAINTENANCE_WINDOW_TABLE_NAME, null, row);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void saveLicense() {
		// Replaces the licence table with the memory copy in one transaction.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			saveKeyValues(db, DatabaseOpenHelper.LICENSE_TABLE_NAME, license);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// --- settings kept in the shared preferences -------------------------------------------

	private String getDecrypted(String key) {
		String value = prefs.getString(key, null);
		// A missing or empty value gives "" rather than null, so credentials and proxy password
		// are never null from this path.
		return TextUtils.isEmpty(value) ? "" : SharedPrefsUtils.decrypt(value, this);
	}

	private String encrypt(String value) {
		// Null stays null instead of being encrypted.
		return value == null ? null : SharedPrefsUtils.encrypt(value, this);
	}

	public String getConfigUrl() {
		return prefs.getString(SharedPrefsUtils.PREF_KEY_URL_CONFIG_XML, null);
	}

	public void setConfigUrl(String configUrl) {
		prefs.edit().putString(SharedPrefsUtils.PREF_KEY_URL_CONFIG_XML, configUrl).apply();
	}

	public String getConfigUrlVersionHash() {
		return prefs.getString(SharedPrefsUtils.PREF_KEY_URL_CONFIG_VERSION_HASH, null);
	}

	public void setConfigUrlVersionHash(String hash) {
		prefs.edit().putString(SharedPrefsUtils.PREF_KEY_URL_CONFIG_VERSION_HASH, hash).apply();
	}

	public String getLicenseCustomerId() {
		return prefs.getString(SharedPrefsUtils.PREF_KEY_CUSTOMER_ID, null);
	}

	public void setLicenseCustomerId(String customerId) {
		prefs.edit().putString(SharedPrefsUtils.PREF_KEY_CUSTOMER_ID, customerId).apply();
	}

	public String getAndroidForWorkConfigUrl() {
		return prefs.getString(SharedPrefsUtils.PREF_KEY_APP_RESTRICTIONS_URL_CONFIG_XML, null);
	}

	public void setAndroidForWorkConfigUrl(String url) {
		prefs.edit().putString(SharedPrefsUtils.PREF_KEY_APP_RESTRICTIONS_URL_CONFIG_XML, url).apply();
	}

	public String getAndroidForWorkCustomerId() {
		return prefs.getString(SharedPrefsUtils.PREF_KEY_APP_RESTRICTIONS_CUSTOMER_ID, null);
	}

	public void setAndroidForWorkCustomerId(String customerId) {
		prefs.edit().putString(SharedPrefsUtils.PREF_KEY_APP_RESTRICTIONS_CUSTOMER_ID, customerId).apply();
	}

	public String getAndroidForWorkUsercertname() {
		return prefs.getString(SharedPrefsUtils.PREF_KEY_APP_RESTRICTIONS_CERTNAME, null);
	}

	public void setAndroidForWorkUsercertname(String certname) {
		prefs.edit().putString(SharedPrefsUtils.PREF_KEY_APP_RESTRICTIONS_CERTNAME, certname).apply();
	}

	public boolean isTrialRequested() {
		return prefs.getBoolean(SharedPrefsUtils.PREF_KEY_USER_HAS_REQUESTED_TRIAL, false);
	}

	public void setTrialRequested(boolean trialRequested) {
		prefs.edit().putBoolean(SharedPrefsUtils.PREF_KEY_USER_HAS_REQUESTED_TRIAL, trialRequested).apply();
	}

	public boolean isUploadQueueEnabled() {
		// Uploads and downloads are enabled until the user turns them off.
		return prefs.getBoolean(SharedPrefsUtils.PREF_KEY_ENABLE_UPLOAD, true);
	}

	public void setEnableUpload(boolean enable) {
		prefs.edit().putBoolean(SharedPrefsUtils.PREF_KEY_ENABLE_UPLOAD, enable).apply();
	}

	public boolean isDownloadQueueEnabled() {
		return prefs.getBoolean(SharedPrefsUtils.PREF_KEY_ENABLE_DOWNLOAD, true);
	}

	public void setEnableDownload(boolean enable) {
		prefs.edit().putBoolean(SharedPrefsUtils.PREF_KEY_ENABLE_DOWNLOAD, enable).apply();
	}

	public boolean isQueueSingleStep() {
		return prefs.getBoolean(SharedPrefsUtils.PREF_KEY_QUEUE_SINGLE_STEP, false);
	}

	public boolean isTraceLoggingAllowed() {
		return prefs.getBoolean(SharedPrefsUtils.PREF_KEY_EXTENDED_LOGGING, false);
	}

	public boolean isLocalCalendarEnabled() {
		return prefs.getBoolean(SharedPrefsUtils.PREF_KEY_LOCAL_CALENDAR_ENABLED, false);
	}

	public void setLocalCalendarEnabled(boolean enabled) {
		prefs.edit().putBoolean(SharedPrefsUtils.PREF_KEY_LOCAL_CALENDAR_ENABLED, enabled).apply();
	}

	public boolean isFilterDuplicateAppointments() {
		return prefs.getBoolean(SharedPrefsUtils.PREF_KEY_FILTER_DUPLICATE_APPOINTMENTS, false);
	}

	public String getPushToken() {
		return prefs.getString(SharedPrefsUtils.PREF_PUSH_TOKEN, null);
	}

	public void setPushToken(String token) {
		prefs.edit().putString(SharedPrefsUtils.PREF_PUSH_TOKEN, token).apply();
	}

	public boolean wasScheduleExactAlarmDialogShown() {
		return prefs.getBoolean(SharedPrefsUtils.KEY_SCHEDULE_EXACT_ALARM_DIALOG_SHOWN, false);
	}

	public void setScheduleExactAlarmDialogShown(boolean shown) {
		prefs.edit().putBoolean(SharedPrefsUtils.KEY_SCHEDULE_EXACT_ALARM_DIALOG_SHOWN, shown).apply();
	}

	public long getLastPasswordWarningTimestamp() {
		return prefs.getLong(SharedPrefsUtils.PREF_KEY_LAST_PASSWORD_WARNING, 0);
	}

	public void setLastPasswordWarningTimestamp(long timestamp) {
		prefs.edit().putLong(SharedPrefsUtils.PREF_KEY_LAST_PASSWORD_WARNING, timestamp).apply();
	}

	/**
	 * The user's font size in sp, 0 until one is set.
	 */
	public float getFontSize() {
		String fontSize = prefs.getString(SharedPrefsUtils.PREF_KEY_FONT_SIZE, null);
		// Stored as text; setFontSize writes an int's text, e.g. "16" reads back as 16.0; an empty
		// value gives 0.
		return TextUtils.isEmpty(fontSize) ? 0 : Float.parseFloat(fontSize);
	}

	public void setFontSize(int fontSize) {
		prefs.edit().putString(SharedPrefsUtils.PREF_KEY_FONT_SIZE, String.valueOf(fontSize)).apply();
	}

	/**
	 * The user's font size scaled by the style's text size in percent.
	 */
	public float getFontSize(SapStyle style) {
		// The style's text size is a percentage, e.g. user size 16 and style text size 125 give
		// 20; without a style the user's size is returned as it is.
		return style == null ? getFontSize() : getFontSize() * style.getTextSize() / 100f;
	}

	public String getFontStyle(SapStyle style) {
		return style == null ? null : style.getFontStyle();
	}

	/**
	 * Milliseconds; -1 uses the default time to live, -2 the maximum time in cache.
	 */
	public long getUserTimeToLive() {
		// The default text "-1" applies when nothing is stored; text that is not a number throws.
		return Long.parseLong(prefs.getString(SharedPrefsUtils.PREF_KEY_USER_TIME_TO_LIVE, "-1"));
	}

	public void setUserTimeToLive(long timeToLive) {
		prefs.edit().putString(SharedPrefsUtils.PREF_KEY_USER_TIME_TO_LIVE, String.valueOf(timeToLive)).apply();
	}

	/**
	 * Minutes; -1 uses the interval of the config XML.
	 */
	public int getUserAutoReloadPageInterval() {
		// Nothing stored gives -1, so the config XML interval is used.
		return Integer.parseInt(prefs.getString(SharedPrefsUtils.PREF_KEY_USER_RELOAD_INTERVAL, "-1"));
	}

	public String getAlternateAppTitle() {
		return prefs.getString(SharedPrefsUtils.PREF_KEY_ALTERNATE_APP_TITLE, null);
	}

	public void setAlternateAppTitle(String title) {
		prefs.edit().putString(SharedPrefsUtils.PREF_KEY_ALTERNATE_APP_TITLE, title).apply();
	}

	/**
	 * The user's choice where the client may configure it, else the config XML's default.
	 */
	public boolean isPasswordStorageAllowed() {
		// The config XML default also applies when the user never chose, because it is the
		// fallback of the preference read.
		return isClientConfigurationAllowed()
				? prefs.getBoolean(SharedPrefsUtils.PREF_KEY_ALLOW_PSW_STORAGE, isPasswordStorageAllowedDefault())
				: isPasswordStorageAllowedDefault();
	}

	// --- proxy and client certificate -------------------------------------------------------

	public ProxyData getProxyData() {
		// Built fresh from the preferences on every call, so changed settings take effect on the
		// next communication.
		ProxyData proxyData = new ProxyData();
		proxyData.setUseSystemSettings(prefs.getBoolean(SharedPrefsUtils.PREF_KEY_PROXY_USE_SYSTEM_SETTINGS, false));
		proxyData.setHost(prefs.getString(SharedPrefsUtils.PREF_KEY_PROXY_HOST, null));
		try {
			// The port is stored as text; blank or non-numeric text gives -1, the same as no port.
			proxyData.setPort(Integer.parseInt(prefs.getString(SharedPrefsUtils.PREF_KEY_PROXY_PORT, "-1").trim()));
		} catch (NumberFormatException e) {
			proxyData.setPort(-1);
		}
		proxyData.setUsername(getProxyUsername());
		// The password is stored encrypted; when none is stored getDecrypted yields "".
		proxyData.setPassword(getDecrypted(SharedPrefsUtils.PREF_KEY_PROXY_AUTH_PSW));
		return proxyData;
	}

	public String getProxyUsername() {
		return prefs.getString(SharedPrefsUtils.PREF_KEY_PROXY_AUTH_USER, null);
	}

	public void setProxyUsername(String username) {
		prefs.edit().putString(SharedPrefsUtils.PREF_KEY_PROXY_AUTH_USER, username).apply();
	}

	public void setProxyPassword(String password) {
		// The value is encrypted before it is written; null is written as null.
		prefs.edit().putString(SharedPrefsUtils.PREF_KEY_PROXY_AUTH_PSW, encrypt(password)).apply();
	}

	public String getClientAuthenticationCertificateAlias() {
		return prefs.getString(SharedPrefsUtils.PREF_CLIENT_AUTH_CERTIFICATE_ALIAS, null);
	}

	public void setClientAuthenticationCertificateAlias(String alias) {
		prefs.edit().putString(SharedPrefsUtils.PREF_CLIENT_AUTH_CERTIFICATE_ALIAS, alias).apply();
	}

	/**
	 * The subject names of the installed certificate's chain; empty when none is installed.
	 */
	public List<String> getClientAuthenticationCertificateChain() {
		String chain = prefs.getString(SharedPrefsUtils.PREF_CLIENT_AUTH_CERTIFICATE_CHAIN, null);
		// Stored as one string of names joined by line breaks, the form
		// setClientAuthenticationCertificateChain writes.
		return TextUtils.isEmpty(chain) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(chain.split("\n")));
	}

	public void setClientAuthenticationCertificateChain(List<String> chain) {
		// A null chain is written as null, which reads back as an empty list.
		prefs.edit().putString(SharedPrefsUtils.PREF_CLIENT_AUTH_CERTIFICATE_CHAIN, chain == null ? null : TextUtils.join("\n", chain)).apply();
	}

	public boolean isClientAuthenticationFromKeyStore() {
		return prefs.getBoolean(SharedPrefsUtils.PREF_KEY_CERTIFICATE_FROM_KEYSTORE, false);
	}

	public void setClientAuthenticationFromKeyStore(boolean fromKeyStore) {
		prefs.edit().putBoolean(SharedPrefsUtils.PREF_KEY_CERTIFICATE_FROM_KEYSTORE, fromKeyStore).apply();
	}

	/**
	 * The PKCS#12 data of the client certificate, or null.
	 */
	public byte[] getClientAuthenticationCertificate() {
		// At most one row exists, because setClientAuthenticationCertificate deletes before it
		// inserts; the first row's blob is returned.
		Cursor c = dbHelper.getReadableDatabase().query(DatabaseOpenHelper.CLIENT_AUTH_CERTIFICATE_TABLE_NAME, new String[] { "data" }, null, null, null, null, null);
		try {
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
		}
	}

	public void setClientAuthenticationCertificate(byte[] certificate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The old certificate is always removed; null stores nothing in its place.
		db.delete(DatabaseOpenHelper.CLIENT_AUTH_CERTIFICATE_TABLE_NAME, null, null);
		if (certificate != null) {
			ContentValues row = new ContentValues();
			row.put("data", certificate);
			db.insert(DatabaseOpenHelper.CLIENT_AUTH_CERTIFICATE_TABLE_NAME, null, row);
		}
	}

	/**
	 * No folder outside the app's files is configured for attachments.
	 */
	public String getAttachmentStoragePath() {
		return null;
	}

	// --- credentials ----------------------------------------------------------------------

	/**
	 * The credentials kept for this session, else the stored ones.
	 */
	public SapBackendCredentials getCredentials(String id) {
		// Session credentials win; only without them are the stored ones read.
		SapBackendCredentials credentials = transientCredentials.get(id);
		return credentials != null ? credentials : getPersistentCredentials(id);
	}

	/**
	 * The stored credentials, decrypted; empty strings when none are stored.
	 */
	public SapBackendCredentials getPersistentCredentials(String id) {
		// A new object on every call, so changing it does not change what is stored; a missing
		// valid flag reads as false.
		SapBackendCredentials credentials = new SapBackendCredentials();
		credentials.setUsername(getDecrypted(SharedPrefsUtils.PREF_KEY_BACKEND_USERNAME_PREFIX + id));
		credentials.setPassword(getDecrypted(SharedPrefsUtils.PREF_KEY_BACKEND_PSW_PREFIX + id));
		credentials.setValid(prefs.getBoolean(SharedPrefsUtils.PREF_KEY_BACKEND_VALID_PREFIX + id, false));
		return credentials;
	}

	/**
	 * Stored when passwords may be stored, else kept for this session only.
	 */
	public void setCredentials(String id, String username, String password) {
		storeCredentials(id, username, password, isPasswordStorageAllowed());
	}

	private void storeCredentials(String id, String username, String password, boolean persistent) {
		// Persistent storage removes any session copy first, so getCredentials reads the stored
		// values; both branches mark the credentials valid.
		if (persistent) {
			transientCredentials.remove(id);
			// Username, password and valid flag go through one editor, so they are applied
			// together.
			prefs.edit().putString(SharedPrefsUtils.PREF_KEY_BACKEND_USERNAME_PREFIX + id, encrypt(username))
					.putString(SharedPrefsUtils.PREF_KEY_BACKEND_PSW_PREFIX + id, encrypt(password))
					.putBoolean(SharedPrefsUtils.PREF_KEY_BACKEND_VALID_PREFIX + id, true).apply();
		} else {
			// The session copy is held in memory only and lost when the process ends or
			// clearNonPersistentCredentials runs.
			SapBackendCredentials credentials = new SapBackendCredentials();
			credentials.setUsername(username);
			credentials.setPassword(password);
			credentials.setValid(true);
			transientCredentials.put(id, credentials);
		}
	}

	public void invalidateCredentials(SapBackendCredentials credentials, String id) {
		// Marks the passed object, the session copy and the stored flag invalid; user name and
		// password are left in place.
		credentials.setValid(false);
		SapBackendCredentials kept = transientCredentials.get(id);
		if (kept != null) {
			kept.setValid(false);
		}
		// The contains check keeps a valid flag from being created for credentials that were never
		// stored.
		if (prefs.contains(SharedPrefsUtils.PREF_KEY_BACKEND_VALID_PREFIX + id)) {
			prefs.edit().putBoolean(SharedPrefsUtils.PREF_KEY_BACKEND_VALID_PREFIX + id, false).apply();
		}
	}

	public SapBackendCredentials getSSOCredentials(SSOLoginConfiguration config) {
		return getCredentials(config.getInternalId());
	}

	/**
	 * The SSO configuration's credentials storage method decides where they are kept.
	 */
	public void setSSOCredentials(SSOLoginConfiguration config, String username, String password) {
		// Persistent when the method is the persistent one, or when it is none of the three known
		// values and password storage is allowed; transient and none keep the credentials in
		// memory for this session.
		String storage = config.getCredentialsStorageMethod();
		boolean persistent = SSOLoginConfiguration.CREDENTIALS_STORAGE_PERSISTENT.equalsIgnoreCase(storage)
				|| (!SSOLoginConfiguration.CREDENTIALS_STORAGE_TRANSIENT.equalsIgnoreCase(storage)
						&& !SSOLoginConfiguration.CREDENTIALS_STORAGE_NONE.equalsIgnoreCase(storage) && isPasswordStorageAllowed());
		storeCredentials(config.getInternalId(), username, password, persistent);
	}

	public void invalidateSSOCredentials(SapBackendCredentials credentials, SSOLoginConfiguration config) {
		invalidateCredentials(credentials, config.getInternalId());
	}

	public void clearNonPersistentCredentials() {
		// Drops every session credential; stored ones remain.
		transientCredentials.clear();
	}

	public void makeTransientCredentialsPersistent() {
		// Iterates a copy of the entries, because storeCredentials removes each entry from the
		// table being read.
		for (Map.Entry<String, SapBackendCredentials> entry : new ArrayList<Map.Entry<String, SapBackendCredentials>>(transientCredentials.entrySet())) {
			storeCredentials(entry.getKey(), entry.getValue().getUsername(), entry.getValue().getPassword(), true);
		}
	}

	/**
	 * Moves every stored credential into this session and removes it from the preferences.
	 */
	public void makePersistentCredentialsTransient() {
		// Scans every preference key for the username prefix; the id is the rest of the key. A
		// session copy that already exists is kept, otherwise the stored one is read before the
		// keys are removed.
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith(SharedPrefsUtils.PREF_KEY_BACKEND_USERNAME_PREFIX)) {
				String id = key.substring(SharedPrefsUtils.PREF_KEY_BACKEND_USERNAME_PREFIX.length());
				if (!transientCredentials.containsKey(id)) {
					transientCredentials.put(id, getPersistentCredentials(id));
				}
				editor.remove(key).remove(SharedPrefsUtils.PREF_KEY_BACKEND_PSW_PREFIX + id)
						.remove(SharedPrefsUtils.PREF_KEY_BACKEND_VALID_PREFIX + id);
			}
		}
		// One apply after the loop removes username, password and valid flag of every id together.
		editor.apply();
	}

	/**
	 * Keeps no stored credentials where the password storage is not allowed.
	 */
	public void cleanUpStoredCredentials() {
		if (!isPasswordStorageAllowed()) {
			// With storage allowed nothing changes; otherwise every stored credential moves into
			// the session.
			makePersistentCredentialsTransient();
		}
	}

	public String getHttpUsername(String url) {
		// Kept in options, so a new value is only written to the database by saveOptions.
		return options.get(OPT_HTTP_USERNAME_PREFIX + url);
	}

	public void setHttpUsername(String url, String username) {
		put(options, OPT_HTTP_USERNAME_PREFIX + url, username);
	}

	public String getHttpPassword(String url) {
		String password = options.get(OPT_HTTP_PASSWORD_PREFIX + url);
		// Stored encrypted; unlike getDecrypted, a missing value gives null, not "".
		return password == null ? null : SharedPrefsUtils.decrypt(password, this);
	}

	public void setHttpPassword(String url, String password) {
		put(options, OPT_HTTP_PASSWORD_PREFIX + url, encrypt(password));
	}

	// --- cookies --------------------------------------------------------------------------

	public List<Cookie> getCookies() {
		// Returns a copy so callers cannot change the list that setCookies replaces.
		return new ArrayList<Cookie>(cookies);
	}

	/**
	 * Synchronized so two writers cannot interleave their delete and inserts; the given list is
	 * copied before it is kept.
	 */
	public synchronized void setCookies(List<Cookie> newCookies) {
		cookies = new ArrayList<Cookie>(newCookies);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(DatabaseOpenHelper.COOKIES_TABLE_NAME, null, null);
			for (Cookie cookie : cookies) {
				ContentValues row = new ContentValues();
				row.put("name", cookie.getName());
				row.put("value", cookie.getValue());
				row.put("domain", cookie.getDomain());
				row.put("path", cookie.getPath());
				// A cookie without expiry is stored with a NULL expires column, which
				// loadStoredState reads back as null.
				row.put("expires", cookie.getExpires() == null ? null : cookie.getExpires().getTime());
				row.put("secure", cookie.isSecure());
				db.insert(DatabaseOpenHelper.COOKIES_TABLE_NAME, null, row);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public String getSSOLoginCookie(String ssoSystemName) {
		// Kept in options, one entry per SSO system name; saveOptions stores it.
		return options.get(OPT_SSO_COOKIE_PREFIX + ssoSystemName);
	}

	public void setSSOLoginCookie(String ssoSystemName, String value) {
		put(options, OPT_SSO_COOKIE_PREFIX + ssoSystemName, value);
	}

	// --- licence --------------------------------------------------------------------------

	/**
	 * 0 none, 1 valid, 2 invalid, 3 valid until a date, 4 lost; only a licence check sets it.
	 */
	public int getLicenseState() {
		// Stored as text; a missing value gives 0.
		return (int) getLong(license, LIC_STATE, 0);
	}

	public void setLicenseState(int state) {
		// The int is stored as its decimal text through put.
		put(license, LIC_STATE, state);
	}

	public long getLicenseValidUntilDate() {
		return getLong(license, LIC_VALID_UNTIL, 0);
	}

	public void setLicenseValidUntilDate(long date) {
		put(license, LIC_VALID_UNTIL, date);
	}

	public long getLastSuccessfulLicenseCheck() {
		return getLong(license, LIC_LAST_CHECK, 0);
	}

	public void setLastSuccessfulLicenseCheck(long time) {
		put(license, LIC_LAST_CHECK, time);
	}

	public String getLicenseMessage() {
		return license.get(LIC_MESSAGE);
	}

	public void setLicenseMessage(String message) {
		put(license, LIC_MESSAGE, message);
	}

	public boolean isDemo() {
		return getBoolean(license, LIC_DEMO, false);
	}

	public void setDemo(boolean demo) {
		put(license, LIC_DEMO, demo);
	}

	public long getTrialStart() {
		return getLong(license, LIC_TRIAL_START, 0);
	}

	public void setTrialStart(long trialStart) {
		put(license, LIC_TRIAL_START, trialStart);
	}

	public String getBrandingConfigUrl() {
		return license.get(LIC_BRANDING_URL);
	}

	public void setBrandingConfigUrl(String url) {
		put(license, LIC_BRANDING_URL, url);
	}

	public List<String> getAllowedModules() {
		String modules = license.get(LIC_ALLOWED_MODULES);
		// Stored as one string with a line break between module names; empty or missing gives an
		// empty list.
		return TextUtils.isEmpty(modules) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(modules.split("\n")));
	}

	public void setAllowedModules(List<String> modules) {
		// A null list removes the entry.
		put(license, LIC_ALLOWED_MODULES, modules == null ? null : TextUtils.join("\n", modules));
	}

	/**
	 * A licence limited to a date counts as a trial.
	 */
	public boolean isTrial() {
		return getLicenseState() == 3;
	}

	public boolean isQuickstart() {
		// Each call splits the stored module list again.
		return getAllowedModules().contains(MobilityForSapModule.QUICKSTART_STRING);
	}

	public boolean isDataServicesAllowed() {
		List<String> modules = getAllowedModules();
		// The multi data services module also allows data services.
		return modules.contains(MobilityForSapModule.DATA_SERVICES_STRING) || modules.contains(MobilityForSapModule.MULTI_DATA_SERVICES_STRING);
	}

	public boolean isMultiBackendAllowed() {
		return getAllowedModules().contains(MobilityForSapModule.MULTI_DATA_SERVICES_STRING);
	}

	public boolean isWorkflowAllowed() {
		return getAllowedModules().contains(MobilityForSapModule.WORKFLOW_STRING);
	}

	// --- values of the config XML -----------------------------------------------------------

	/**
	 * Removes every value the config XML set, so the next config is applied in full.
	 */
	public void resetXMLConfigValues() {
		// Removes the config XML options from memory only; saveOptions must follow for the removal
		// to reach the database.
		for (String key : XML_CONFIG_OPTIONS) {
			options.remove(key);
		}
		maintenanceWindows = null;
		// Alternate title and version hash are cleared in the preferences at once.
		setAlternateAppTitle(null);
		setConfigUrlVersionHash(null);
		xmlThemes = new Hashtable<String, SapTheme>();
		xmlColors = new Hashtable<String, SapColor>();
		// The emptied XML themes and colours are written at once, replacing the stored ones.
		saveXmlThemeOptions();
		resetActiveTheme();
	}

	public long getConfigUpdateTime() {
		return getLong(options, OPT_CONFIG_UPDATE_TIME, 0);
	}

	public void setConfigUpdateTime(long time) {
		put(options, OPT_CONFIG_UPDATE_TIME, time);
	}

	public boolean isWorkflowsVisible() {
		return getBoolean(options, OPT_WORKFLOWS_VISIBLE, true);
	}

	public void setWorkflowsVisible(boolean visible) {
		put(options, OPT_WORKFLOWS_VISIBLE, visible);
	}

	public boolean isInventoryVisible() {
		return getBoolean(options, OPT_INVENTORY_VISIBLE, true);
	}

	public void setInventoryVisible(boolean visible) {
		put(options, OPT_INVENTORY_VISIBLE, visible);
	}

	public boolean isOpportunitiesVisible() {
		return getBoolean(options, OPT_OPPORTUNITIES_VISIBLE, true);
	}

	public void setOpportunitiesVisible(boolean visible) {
		put(options, OPT_OPPORTUNITIES_VISIBLE, visible);
	}

	public boolean isLeadsVisible() {
		return getBoolean(options, OPT_LEADS_VISIBLE, true);
	}

	public void setLeadsVisible(boolean visible) {
		put(options, OPT_LEADS_VISIBLE, visible);
	}

	public boolean isDataServicesVisible() {
		return getBoolean(options, OPT_DATA_SERVICES_VISIBLE, true);
	}

	public void setDataServicesVisible(boolean visible) {
		put(options, OPT_DATA_SERVICES_VISIBLE, visible);
	}

	public long getMaximumTimeInCache() {
		// Long.MAX_VALUE means no limit; cleanOldPages does nothing in that case.
		return getLong(options, OPT_MAXIMUM_TIME_IN_CACHE, Long.MAX_VALUE);
	}

	public void setMaximumTimeInCache(long time) {
		put(options, OPT_MAXIMUM_TIME_IN_CACHE, time);
	}

	public long getDefaultTimeToLive() {
		// Long.MAX_VALUE when the config sets none, so getCacheTimeToLive is then bounded only by
		// the maximum time in cache.
		return getLong(options, OPT_DEFAULT_TIME_TO_LIVE, Long.MAX_VALUE);
	}

	public void setDefaultTimeToLive(long time) {
		put(options, OPT_DEFAULT_TIME_TO_LIVE, time);
	}

	public int getDefaultAutoReloadPageIntervalMinutes() {
		// 30 when the config sets none; getAutoReloadPageInterval uses it when the user left -1.
		return (int) getLong(options, OPT_AUTO_RELOAD_INTERVAL, 30);
	}

	public void setDefaultAutoReloadPageIntervalMinutes(int minutes) {
		put(options, OPT_AUTO_RELOAD_INTERVAL, minutes);
	}

	public long getFileDownloadMaxResponseSize() {
		// 200000 when the config sets none.
		return getLong(options, OPT_FILE_DOWNLOAD_MAX_SIZE, 200000L);
	}

	public void setFileDownloadMaxResponseSize(long size) {
		put(options, OPT_FILE_DOWNLOAD_MAX_SIZE, size);
	}

	public long getWebserviceRetryInterval() {
		// 6666 when the config sets none.
		return getLong(options, OPT_WEBSERVICE_RETRY_INTERVAL, 6666L);
	}

	public void setWebserviceRetryInterval(long interval) {
		put(options, OPT_WEBSERVICE_RETRY_INTERVAL, interval);
	}

	public boolean isPasswordStorageAllowedDefault() {
		return getBoolean(options, OPT_PASSWORD_STORAGE_DEFAULT, true);
	}

	public void setPasswordStorageAllowedDefault(boolean allowed) {
		put(options, OPT_PASSWORD_STORAGE_DEFAULT, allowed);
	}

	public long getDefaultToolTipDelay() {
		// 500 when the config sets none.
		return getLong(options, OPT_TOOL_TIP_DELAY, 500L);
	}

	public void setDefaultToolTipDelay(long delay) {
		put(options, OPT_TOOL_TIP_DELAY, delay);
	}

	public boolean isEnableQueueControl() {
		return getBoolean(options, OPT_QUEUE_CONTROL, false);
	}

	public void setEnableQueueControl(boolean enable) {
		put(options, OPT_QUEUE_CONTROL, enable);
	}

	public int getChangePasswordWarningDays() {
		// 0 when the config sets none, which makes getPasswordWarningBackend pick only passwords
		// whose expiration time has already come.
		return (int) getLong(options, OPT_PASSWORD_WARNING_DAYS, 0);
	}

	public void setChangePasswordWarningDays(int days) {
		put(options, OPT_PASSWORD_WARNING_DAYS, days);
	}

	public boolean isClientConfigurationAllowed() {
		// Default true; false makes isPasswordStorageAllowed and getCacheTimeToLive ignore the
		// user's own choices.
		return getBoolean(options, OPT_CLIENT_CONFIGURATION_ALLOWED, true);
	}

	public void setClientConfigurationAllowed(boolean allowed) {
		put(options, OPT_CLIENT_CONFIGURATION_ALLOWED, allowed);
	}

	public boolean isDefaultAppIconBadgeEnabled() {
		return getBoolean(options, OPT_ICON_BADGE_DEFAULT, true);
	}

	public void setDefaultAppIconBadgeEnabled(boolean enabled) {
		put(options, OPT_ICON_BADGE_DEFAULT, enabled);
	}

	public boolean isDemoHintDemoWorkflows() {
		return getBoolean(options, OPT_DEMO_HINT_WORKFLOWS, false);
	}

	public void setDemoHintDemoWorkflows(boolean demoWorkflows) {
		put(options, OPT_DEMO_HINT_WORKFLOWS, demoWorkflows);
	}

	public String getMaintenanceInformationText() {
		return options.get(OPT_MAINTENANCE_TEXT);
	}

	public void setMaintenanceInformationText(String text) {
		put(options, OPT_MAINTENANCE_TEXT, text);
	}

	public List<MaintenanceWindow> getMaintenanceWindows() {
		return maintenanceWindows;
	}

	public void setMaintenanceWindows(List<MaintenanceWindow> windows) {
		// Memory only; saveOptions writes the list.
		maintenanceWindows = windows;
	}

	public void setIsCheckForMaintenanceWindow(boolean check) {
		checkForMaintenanceWindow = check;
	}

	/**
	 * The maintenance text of the config XML; after a failed config load also the text of a
	 * maintenance window that covers now. Null when there is none.
	 */
	public String getCurrentMaintenanceText() {
		// The first window in list order that covers now wins; both ends count, e.g. a window from
		// 1000 to 2000 covers 2000.
		String text = getMaintenanceInformationText();
		// A local copy, because another thread may replace the list while it is scanned.
		List<MaintenanceWindow> windows = maintenanceWindows;
		if (text == null && checkForMaintenanceWindow && windows != null) {
			long now = System.currentTimeMillis();
			for (MaintenanceWindow window : windows) {
				if (window.getFrom() <= now && now <= window.getTo()) {
					return window.getInfoText();
				}
			}
		}
		return text;
	}

	// --- kept for this session ---------------------------------------------------------------

	public long getDataServiceConfigsUpdateTime() {
		return dataServiceConfigsUpdateTime;
	}

	public void setDataServiceConfigsUpdateTime(long time) {
		dataServiceConfigsUpdateTime = time;
	}

	// --- themes and colours -----------------------------------------------------------------

	private Hashtable<String, SapTheme> loadThemes(SQLiteDatabase db, int type) {
		// Reads the themes of one source, then attaches styles through the theme row id, which is
		// why a second map by id is kept; styles whose theme row is missing are dropped.
		Hashtable<String, SapTheme> themes = new Hashtable<String, SapTheme>();
		Hashtable<Long, SapTheme> themesById = new Hashtable<Long, SapTheme>();
		String[] selection = { String.valueOf(type) };
		Cursor c = db.query(DatabaseOpenHelper.SAP_THEME_TABLE_NAME, new String[] { "id", "name", "description", "level", "splashScreenLogoUrl",
				"backgroundLogoUrl", "smartphoneBackgroundLogoURL", "tabletBackgroundLogoURL", "transparency", "iconSet", "androidTheme" },
				"type = ?", selection, null, null, null);
		try {
			while (c.moveToNext()) {
				SapTheme theme = new SapTheme();
				theme.setName(c.getString(1));
				theme.setDescription(c.getString(2));
				theme.setLevel(c.getInt(3));
				theme.setSplashScreenLogoURL(c.getString(4));
				theme.setBackgroundLogoURL(c.getString(5));
				theme.setSmartphoneBackgroundLogoURL(c.getString(6));
				theme.setTabletBackgroundLogoURL(c.getString(7));
				theme.setTransparency(c.getInt(8));
				theme.setIconSet(c.getString(9));
				theme.setAndroidTheme(c.getString(10));
				// Keyed by name, so a later row with the same name replaces the earlier one.
				themes.put(theme.getName(), theme);
				themesById.put(c.getLong(0), theme);
			}
		} finally {
			c.close();
		}
		c = db.query(DatabaseOpenHelper.SAP_STYLE_TABLE_NAME, new String[] { "themeId", "name", "description", "level", "backgroundColor",
				"backgroundColorGradient", "borderColor", "borderWidth", "focusColor", "fontStyle", "labelTextColor", "textColor", "sortOrder",
				"textSize" }, "themeType = ?", selection, null, null, null);
		try {
			while (c.moveToNext()) {
				SapTheme theme = themesById.get(c.getLong(0));
				if (theme != null) {
					SapStyle style = new SapStyle();
					style.setName(c.getString(1));
					style.setDescription(c.getString(2));
					style.setThemeLevel(c.getInt(3));
					style.setBackgroundColor(c.getString(4));
					style.setBackgroundColorGradient(c.getString(5));
					style.setBorderColor(c.getString(6));
					// A NULL border width stays null, unlike the other numeric columns, which read
					// as 0.
					style.setBorderWidth(c.isNull(7) ? null : c.getInt(7));
					style.setFocusColor(c.getString(8));
					style.setFontStyle(c.getString(9));
					style.setLabelTextColor(c.getString(10));
					style.setTextColor(c.getString(11));
					style.setSortOrder(c.getInt(12));
					style.setTextSize(c.getInt(13));
					theme.addStyle(style);
				}
			}
		} finally {
			c.close();
		}
		return themes;
	}

	private Hashtable<String, SapColor> loadColors(SQLiteDatabase db, int type) {
		Hashtable<String, SapColor> colors = new Hashtable<String, SapColor>();
		Cursor c = db.query(DatabaseOpenHelper.SAP_COLOR_TABLE_NAME, new String[] { "name", "description", "value" }, "type = ?",
				new String[] { String.valueOf(type) }, null, null, null);
		try {
			while (c.moveToNext()) {
				// Keyed by name; the value column is read as an int.
				colors.put(c.getString(0), new SapColor(c.getString(0), c.getString(1), c.getInt(2)));
			}
		} finally {
			c.close();
		}
		return colors;
	}

	/**
	 * Replaces all rows of one source in one transaction: its themes, styles and colours are
	 * deleted, then the given tables are written, so a failure keeps the old set.
	 */
	private void saveThemes(int type, Hashtable<String, SapTheme> themes, Hashtable<String, SapColor> colors) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			String[] selection = { String.valueOf(type) };
			db.delete(DatabaseOpenHelper.SAP_THEME_TABLE_NAME, "type = ?", selection);
			db.delete(DatabaseOpenHelper.SAP_STYLE_TABLE_NAME, "themeType = ?", selection);
			db.delete(DatabaseOpenHelper.SAP_COLOR_TABLE_NAME, "type = ?", selection);
			for (SapTheme theme : themes.values()) {
				ContentValues row = new ContentValues();
				row.put("type", type);
				row.put("name", theme.getName());
				row.put("description", theme.getDescription());
				row.put("level", theme.getLevel());
				row.put("splashScreenLogoUrl", theme.getSplashScreenLogoURL());
				row.put("backgroundLogoUrl", theme.getBackgroundLogoURL());
				row.put("smartphoneBackgroundLogoURL", theme.getSmartphoneBackgroundLogoURL());
				row.put("tabletBackgroundLogoURL", theme.getTabletBackgroundLogoURL());
				row.put("transparency", theme.getTransparency());
				row.put("iconSet", theme.getIconSet());
				row.put("androidTheme", theme.getAndroidTheme());
				// The new theme row id ties each style row to it, as loadThemes expects.
				long themeId = db.insert(DatabaseOpenHelper.SAP_THEME_TABLE_NAME, null, row);
				for (SapStyle style : theme.getStyles().values()) {
					row = new ContentValues();
					row.put("themeId", themeId);
					row.put("themeType", type);
					row.put("name", style.getName());
					row.put("description", style.getDescription());
					row.put("level", style.getThemeLevel());
					row.put("backgroundColor", style.getBackgroundColor());
					row.put("backgroundColorGradient", style.getBackgroundColorGradient());
					row.put("borderColor", style.getBorderColor());
					row.put("borderWidth", style.getBorderWidth());
					row.put("focusColor", style.getFocusColor());
					row.put("fontStyle", style.getFontStyle());
					row.put("labelTextColor", style.getLabelTextColor());
					row.put("textColor", style.getTextColor());
					row.put("sortOrder", style.getSortOrder());
					row.put("textSize", style.getTextSize());
					db.insert(DatabaseOpenHelper.SAP_STYLE_TABLE_NAME, null, row);
				}
			}
			for (SapColor color : colors.values()) {
				ContentValues row = new ContentValues();
				row.put("type", type);
				row.put("name", color.getName());
				row.put("description", color.getDescription());
				// getValue adds the alpha bits, this takes them off again
				row.put("value", color.getValue() + 16777216);
				db.insert(DatabaseOpenHelper.SAP_COLOR_TABLE_NAME, null, row);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static <T> Hashtable<String, T> copy(Hashtable<String, T> table) {
		// A null table becomes an empty one, so a setter given null leaves an empty table.
		return table == null ? new Hashtable<String, T>() : new Hashtable<String, T>(table);
	}

	public Hashtable getXmlThemes() {
		// A copy, so callers cannot change the stored set.
		return copy(xmlThemes);
	}

	public void setXmlThemes(Hashtable<String, SapTheme> themes) {
		xmlThemes = copy(themes);
		// The active theme may come from this source, so it is chosen again on next use.
		resetActiveTheme();
	}

	public Hashtable getXmlColors() {
		return copy(xmlColors);
	}

	public void setXmlColors(Hashtable<String, SapColor> colors) {
		// No resetActiveTheme: the choice of theme does not depend on colours.
		xmlColors = copy(colors);
	}

	public String getXmlDefaultThemeName() {
		return options.get(OPT_XML_DEFAULT_THEME);
	}

	public void setXmlDefaultThemeName(String name) {
		put(options, OPT_XML_DEFAULT_THEME, name);
		resetActiveTheme();
	}

	public boolean isForceXmlColors() {
		return getBoolean(options, OPT_FORCE_XML_COLORS, false);
	}

	public void setForceXmlColors(boolean force) {
		put(options, OPT_FORCE_XML_COLORS, force);
		resetActiveTheme();
	}

	public void saveXmlThemeOptions() {
		// Writes the XML themes and colours as they are in memory.
		saveThemes(SapTheme.TYPE_XML, xmlThemes, xmlColors);
	}

	public Hashtable getBrandingThemes() {
		return copy(brandingThemes);
	}

	public void setBrandingThemes(Hashtable<String, SapTheme> themes) {
		brandingThemes = copy(themes);
		resetActiveTheme();
	}

	public Hashtable getBrandingColors() {
		return copy(brandingColors);
	}

	public void setBrandingColors(Hashtable<String, SapColor> colors) {
		brandingColors = copy(colors);
	}

	public String getBrandingDefaultThemeName() {
		return options.get(OPT_BRANDING_DEFAULT_THEME);
	}

	public void setBrandingDefaultThemeName(String name) {
		put(options, OPT_BRANDING_DEFAULT_THEME, name);
		resetActiveTheme();
	}

	public boolean isForceBrandingColors() {
		return getBoolean(options, OPT_FORCE_BRANDING_COLORS, false);
	}

	public void setForceBrandingColors(boolean force) {
		put(options, OPT_FORCE_BRANDING_COLORS, force);
		resetActiveTheme();
	}

	public String getCarrierBrandingLogoURL() {
		return options.get(OPT_CARRIER_LOGO_URL);
	}

	public void setCarrierBrandingLogoURL(String url) {
		put(options, OPT_CARRIER_LOGO_URL, url);
	}

	public void saveBrandingThemeOptions() {
		saveThemes(SapTheme.TYPE_BRANDING, brandingThemes, brandingColors);
	}

	public void saveBrandingOptions() {
		// Branding settings are options entries, so this writes all options and maintenance
		// windows.
		saveOptions();
	}

	public Hashtable getInternalThemes() {
		return copy(internalThemes);
	}

	public void setInternalThemes(Hashtable<String, SapTheme> themes) {
		internalThemes = copy(themes);
		resetActiveTheme();
	}

	public Hashtable getInternalColors() {
		return copy(internalColors);
	}

	public void setInternalColors(Hashtable<String, SapColor> colors) {
		internalColors = copy(colors);
	}

	public String getInternalDefaultThemeName() {
		return options.get(OPT_INTERNAL_DEFAULT_THEME);
	}

	public void setInternalDefaultThemeName(String name) {
		put(options, OPT_INTERNAL_DEFAULT_THEME, name);
		resetActiveTheme();
	}

	public boolean isForceInternalColors() {
		return getBoolean(options, OPT_FORCE_INTERNAL_COLORS, false);
	}

	public void setForceInternalColors(boolean force) {
		put(options, OPT_FORCE_INTERNAL_COLORS, force);
		resetActiveTheme();
	}

	public void saveInternalThemeOptions() {
		// Writes the internal themes, then all options, which include the internal default theme
		// name and force flag.
		saveThemes(SapTheme.TYPE_INTERNAL, internalThemes, internalColors);
		saveOptions();
	}

	/**
	 * The stored theme name, else the current default theme's name.
	 */
	public String getSelectedThemeName() {
		// The default theme is looked up only when no name is stored; a stored name is returned
		// even if no theme has it, and getActiveTheme then falls back.
		String name = prefs.getString(SharedPrefsUtils.PREF_KEY_THEME, null);
		SapTheme theme = name == null ? getCurrentDefaultTheme() : null;
		return theme != null ? theme.getName() : name;
	}

	public void setSelectedThemeName(String name) {
		prefs.edit().putString(SharedPrefsUtils.PREF_KEY_THEME, name).apply();
		resetActiveTheme();
	}

	/**
	 * Makes the next getActiveTheme choose again, e.g. after the theme setting changed.
	 */
	public synchronized void resetActiveTheme() {
		// Synchronized with getActiveTheme, so a reset cannot be lost while a choice is being
		// made.
		activeTheme = null;
	}

	private static SapTheme getTheme(Hashtable<String, SapTheme> themes, String name) {
		return name == null ? null : themes.get(name);
	}

	/**
	 * The default theme of the first source that forces its colours, or null.
	 */
	private SapTheme getForcedTheme() {
		// Checked in the order config XML, branding, internal; a source that forces colours but
		// has no theme of its default name is passed over.
		SapTheme theme = isForceXmlColors() ? getTheme(xmlThemes, getXmlDefaultThemeName()) : null;
		if (theme == null && isForceBrandingColors()) {
			theme = getTheme(brandingThemes, getBrandingDefaultThemeName());
		}
		if (theme == null && isForceInternalColors()) {
			theme = getTheme(internalThemes, getInternalDefaultThemeName());
		}
		return theme;
	}

	/**
	 * The default theme of the config XML, else of the branding, else the internal one.
	 */
	public SapTheme getCurrentDefaultTheme() {
		// Falls back to any internal theme when no source names one that exists; Hashtable
		// enumeration order is unspecified, so which one comes first is not defined.
		SapTheme theme = getTheme(xmlThemes, getXmlDefaultThemeName());
		if (theme == null) {
			theme = getTheme(brandingThemes, getBrandingDefaultThemeName());
		}
		if (theme == null) {
			theme = getTheme(internalThemes, getInternalDefaultThemeName());
		}
		if (theme == null && !internalThemes.isEmpty()) {
			theme = internalThemes.elements().nextElement();
		}
		return theme;
	}

	/**
	 * The themes the user may choose from: only the forced theme when colours are forced.
	 */
	public Object[] getThemes() {
		// With forced colours the user gets only the forced theme; otherwise all sources are
		// listed in the order XML, branding, internal, and a name present in two sources appears
		// twice.
		SapTheme forced = getForcedTheme();
		if (forced != null) {
			return new Object[] { forced };
		}
		List<SapTheme> themes = new ArrayList<SapTheme>(xmlThemes.values());
		themes.addAll(brandingThemes.values());
		themes.addAll(internalThemes.values());
		return themes.toArray();
	}

	/**
	 * The forced theme, else the selected one if it exists, else the current default theme.
	 */
	public synchronized SapTheme getActiveTheme() {
		// e.g. no forced colours and a selected name found only among branding themes gives that
		// branding theme; a name found nowhere gives the current default theme.
		if (activeTheme == null) {
			activeTheme = getForcedTheme();
			String selected = getSelectedThemeName();
			if (activeTheme == null && selected != null) {
				// The config XML wins when two sources have a theme of the selected name.
				activeTheme = xmlThemes.containsKey(selected) ? xmlThemes.get(selected)
						: brandingThemes.containsKey(selected) ? brandingThemes.get(selected) : internalThemes.get(selected);
			}
			if (activeTheme == null) {
				activeTheme = getCurrentDefaultTheme();
			}
		}
		return activeTheme;
	}

	/**
	 * The style of the active theme, else of the internal default theme; null for an unknown
	 * name.
	 */
	public SapStyle getStyle(String name) {
		if (name == null) {
			return null;
		}
		SapTheme theme = getActiveTheme();
		SapStyle style = theme == null ? null : theme.getStyle(name);
		if (style == null) {
			// A style missing from the active theme is taken from the internal default theme, so
			// themes that define fewer styles still get every built-in one.
			theme = getTheme(internalThemes, getInternalDefaultThemeName());
			style = theme == null ? null : theme.getStyle(name);
		}
		return style;
	}

	/**
	 * Never null: an unknown colour is named ErrorColorDefinitionMissing, a gradient marker keeps
	 * its name.
	 */
	public SapColor getColor(String name) {
		SapColor color = null;
		if (name != null) {
			// The config XML colours are searched first, so they override branding and built-in
			// colours of the same name.
			color = xmlColors.get(name);
			if (color == null) {
				color = brandingColors.get(name);
			}
			if (color == null) {
				color = internalColors.get(name);
			}
		}
		if (color == null) {
			boolean marker = SapColor.NO_AUTO_GRADIENT.equals(name) || SapColor.NO_AUTO_GRADIENT_SHARED.equals(name);
			// The returned colour has value 0 and no description; it is not added to any table.
			color = new SapColor(marker ? name : SapColor.ERROR_COLOR_DEFINITION_MISSING, null, 0);
		}
		return color;
	}
	/**
	 * Input template tables of the configuration, indexed by Input.getInputType().
	 */
	private static final String[] CONFIG_INPUT_TABLES = { null,
			DatabaseOpenHelper.DATA_SERVICES_BUTTON_INPUT_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_TEXT_INPUT_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_CHECKBOX_INPUT_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_CHOICE_INPUT_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_DATE_INPUT_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_PHOTO_INPUT_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_GPS_INPUT_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_FILE_INPUT_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_SUMMARY_INPUT_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_TABLE_INPUT_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_GRIDLAYOUT_INPUT_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_HTMLVIEW_INPUT_TABLE_NAME };

	/**
	 * Every table that holds rows of a configuration in a configId column.
	 */
	private static final String[] CONFIG_CHILD_TABLES = {
			DatabaseOpenHelper.DATA_SERVICES_CONFIG_PAGE_ATTRIBUTES_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_CONFIG_AUTO_RELOAD_PAGES_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_PROFILE_LINE_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_FORMULA_PROFILE_LINE_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_CONDITION_PROFILE_LINE_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_CONFIG_IMAGE_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_PERSISTABLE_INPUT_BOX_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_PERSISTABLE_INPUT_BOX_FORMULA_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_PERSISTABLE_INPUT_BOX_CONDITION_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_PERSISTABLE_INPUTS_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_BUTTON_INPUT_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_TEXT_INPUT_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_CHECKBOX_INPUT_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_CHOICE_INPUT_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_DATE_INPUT_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_PHOTO_INPUT_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_GPS_INPUT_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_FILE_INPUT_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_SUMMARY_INPUT_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_TABLE_INPUT_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_GRIDLAYOUT_INPUT_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_HTMLVIEW_INPUT_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_BUTTON_INPUT_ICON_URL_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_BUTTON_INPUT_UPLOAD_BACKGROUND_RELOAD_PAGE_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_BUTTON_INPUT_REFRESH_DATE_INPUTS_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_CHECKBOX_INPUT_ICON_URL_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_CHOICE_OPTION_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_CHOICE_INPUT_PARENT_FILTER_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_LINK_URL_GET_PARAMETER_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_FORMULA_INPUT_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_CONDITION_INPUT_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_TAB_TABLE_NAME,
			DatabaseOpenHelper.DATA_SERVICES_TAB_ICON_URL_TABLE_NAME, DatabaseOpenHelper.DATA_SERVICES_TAB_MOUSE_OVER_ICON_URL_TABLE_NAME };

	/**
	 * Read from the database on the first call of getDataServiceBackends; guarded by this
	 * service's monitor in the synchronized accessors.
	 */
	private List<DataServiceBackend> dataServiceBackends;

	/**
	 * Read lazily like the backends and guarded by the same monitor.
	 */
	private List<SSOLoginConfiguration> ssoConfigurations;

	/**
	 * Configurations read or written during this session, by config id; updateConfigChoiceOptions
	 * clears it so the next read comes from the database.
	 */
	private final Hashtable<Integer, DataServiceConfig> dataServiceConfigs = new Hashtable<Integer, DataServiceConfig>();

	/**
	 * Column names per table, read once by an empty query and then reused when beans are mapped to
	 * rows.
	 */
	private final Hashtable<String, String[]> configTableColumns = new Hashtable<String, String[]>();

	/**
	 * Getter and setter lookups by class, direction and column; misses are stored as null, so a
	 * lookup that found nothing is not repeated.
	 */
	private final HashMap<String, Method> configBeanMethods = new HashMap<String, Method>();

	/**
	 * The backends in the order the config XML gives them, read from the database on first use.
	 */
	public synchronized List<DataServiceBackend> getDataServiceBackends() {
		if (dataServiceBackends == null) {
			dataServiceBackends = new ArrayList<DataServiceBackend>();
			// Ordered by rowid, which keeps the order saveDataServiceBackends inserted them in.
			Cursor cursor = dbHelper.getReadableDatabase().query(DatabaseOpenHelper.DATA_SERVICES_BACKEND_TABLE_NAME, null, null, null, null,
					null, "rowid");
			while (cursor.moveToNext()) {
				// The nulls given to the constructor are overwritten by setConfigColumnValues
				// wherever a column matches a setter.
				DataServiceBackend backend = new DataServiceBackend(null, null, null, null, null);
				setConfigColumnValues(cursor, backend);
				backend.setInternalId(getConfigString(cursor, "internalId"));
				// Visibility is kept in the preferences, not in the table; a backend is visible
				// until set otherwise.
				backend.setVisible(prefs.getBoolean(SharedPrefsUtils.PREF_KEY_BACKEND_VISIBLE_PREFIX + backend.getInternalId(), true));
				dataServiceBackends.add(backend);
			}
			cursor.close();
		}
		return dataServiceBackends;
	}

	/**
	 * Replaces the backends in memory; saveDataServiceBackends writes them.
	 */
	public synchronized void setDataServiceBackends(List<DataServiceBackend> backends) {
		// Memory only; saveDataServiceBackends writes the list, and null becomes an empty list.
		dataServiceBackends = (backends != null) ? backends : new ArrayList<DataServiceBackend>();
	}

	public synchronized void saveDataServiceBackends() {
		// Reads the list first, which loads it from the database if it was never loaded, so saving
		// without a prior set writes back what was stored.
		List<DataServiceBackend> backends = getDataServiceBackends();
		SharedPreferences.Editor editor = prefs.edit();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// All rows are rewritten in list order, which getDataServiceBackends reads back by
			// rowid.
			db.delete(DatabaseOpenHelper.DATA_SERVICES_BACKEND_TABLE_NAME, null, null);
			for (DataServiceBackend backend : backends) {
				db.insert(DatabaseOpenHelper.DATA_SERVICES_BACKEND_TABLE_NAME, null,
						getConfigColumnValues(db, DatabaseOpenHelper.DATA_SERVICES_BACKEND_TABLE_NAME, backend));
				editor.putBoolean(SharedPrefsUtils.PREF_KEY_BACKEND_VISIBLE_PREFIX + backend.getInternalId(), backend.isVisible());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// The visibility flags are applied only after the transaction block completed without
		// throwing.
		editor.apply();
	}

	public DataServiceBackend getDataServiceBackendByInternalId(String internalId) {
		for (DataServiceBackend backend : getDataServiceBackends()) {
			// Compares with equals on the backend's id, so every loaded backend needs a non-null
			// internal id.
			if (backend.getInternalId().equals(internalId)) {
				return backend;
			}
		}
		return null;
	}

	/**
	 * The visible backend with this name, else a hidden one, else null.
	 *
	 * @throws IllegalBackendException if more than one visible backend has the name
	 */
	public DataServiceBackend getDataServiceBackendByName(String name) throws IllegalBackendException {
		// e.g. a hidden A followed by a visible A returns the visible one; a visible A followed by
		// a hidden A keeps the first; two visible A throw; of two hidden A the first is kept.
		DataServiceBackend found = null;
		for (DataServiceBackend backend : getDataServiceBackends()) {
			if (backend.getName() != null && backend.getName().equals(name)) {
				if (found != null && found.isVisible() && backend.isVisible()) {
					throw new IllegalBackendException("more than one visible backend is named " + name);
				}
				if (found == null || (!found.isVisible() && backend.isVisible())) {
					found = backend;
				}
			}
		}
		return found;
	}

	/**
	 * Stores the release versions and the password expiration date that a config service call set
	 * on the backend.
	 */
	public void updateBackendConfigData(DataServiceBackend backend) {
		// Updates the two columns in place rather than rewriting the backend rows; a null list
		// stores "".
		ContentValues values = new ContentValues();
		values.put("releaseVersions", TextUtils.join(";", backend.getReleaseVersions() != null ? backend.getReleaseVersions()
				: new ArrayList<String>()));
		// A null expiration date stores NULL.
		values.put("passwordExpirationDate",
				backend.getPasswordExpirationDate() != null ? backend.getPasswordExpirationDate().getTime() : null);
		dbHelper.getWritableDatabase().update(DatabaseOpenHelper.DATA_SERVICES_BACKEND_TABLE_NAME, values, "internalId = ?",
				new String[] { backend.getInternalId() });
	}

	public void setQueueStopped(DataServiceBackend backend) {
		ContentValues values = new ContentValues();
		// Only this column of the backend's row changes.
		values.put("offlineQueueStopped", backend.isOfflineQueueStopped());
		dbHelper.getWritableDatabase().update(DatabaseOpenHelper.DATA_SERVICES_BACKEND_TABLE_NAME, values, "internalId = ?",
				new String[] { backend.getInternalId() });
	}

	/**
	 * The user name the backend's data is kept under: that of its credentials by auth type, "" for
	 * none.
	 */
	public String getUsernameForBackendId(String backendId) {
		DataServiceBackend backend = getDataServiceBackendByInternalId(backendId);
		SapBackendCredentials credentials = null;
		// This name is part of every page key and config id, so after a user change the data of
		// the previous user is no longer found, though it stays stored; an unknown backend gives
		// "".
		if (backend == null || "none".equals(backend.getAuthType())) {
			return "";
		} else if ("oneforall".equals(backend.getAuthType())) {
			credentials = getCredentials(CREDENTIALS_ID_GLOBAL);
		} else if ("sso".equals(backend.getAuthType())) {
			SSOLoginConfiguration config = getSSOConfigBySystemName(backend.getSSOLoginSystemName());
			if (config != null) {
				credentials = getSSOCredentials(config);
			}
		} else {
			credentials = getCredentials(backendId);
		}
		// Missing credentials or a null user name also give "".
		return (credentials != null && credentials.getUsername() != null) ? credentials.getUsername() : "";
	}

	/**
	 * The visible backend whose password expires first, if that is within the warning days.
	 */
	public DataServiceBackend getPasswordWarningBackend() {
		// The 24L makes the product a long, so large day counts do not overflow int; e.g. 7
		// warning days pick a password expiring in 3 days but not one expiring in 10.
		long warningFrom = System.currentTimeMillis() + getChangePasswordWarningDays() * 24L * 60 * 60 * 1000;
		DataServiceBackend warningBackend = null;
		for (DataServiceBackend backend : getDataServiceBackends()) {
			Date expiration = backend.getPasswordExpirationDate();
			// Hidden backends and those where changing the password is not allowed are ignored; of
			// the rest, the earliest expiration wins.
			if (backend.isVisible() && backend.isChangePasswordAllowed() && expiration != null && expiration.getTime() <= warningFrom
					&& (warningBackend == null || expiration.before(warningBackend.getPasswordExpirationDate()))) {
				warningBackend = backend;
			}
		}
		return warningBackend;
	}

	/**
	 * The position of the backend in the backend list, -1 if unknown.
	 */
	public int getSortOrder(String backendId) {
		List<DataServiceBackend> backends = getDataServiceBackends();
		// The index in the list as loaded, which is the stored order.
		for (int i = 0; i < backends.size(); i++) {
			if (backends.get(i).getInternalId().equals(backendId)) {
				return i;
			}
		}
		return -1;
	}

	public String getStartPageName(String backendId) {
		// The first row for the backend, or null when none is stored.
		Cursor cursor = dbHelper.getReadableDatabase().query(DatabaseOpenHelper.START_PAGES, new String[] { "pageName" }, "backendId = ?",
				new String[] { backendId }, null, null, null);
		String pageName = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return pageName;
	}

	public void setStartPage(String backendId, String pageName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// One start page per backend: the old row is deleted before the new one is inserted,
			// in one transaction.
			db.delete(DatabaseOpenHelper.START_PAGES, "backendId = ?", new String[] { backendId });
			insertConfigRow(db, DatabaseOpenHelper.START_PAGES, "backendId", backendId, "pageName", pageName);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized List<SSOLoginConfiguration> getSSOConfigurations() {
		// Read once per session; later calls return the same list until setSSOConfigurations
		// replaces it.
		if (ssoConfigurations == null) {
			ssoConfigurations = new ArrayList<SSOLoginConfiguration>();
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query(DatabaseOpenHelper.SSO_CONFIGURATIONS_TABLE_NAME, null, null, null, null, null, "rowid");
			while (cursor.moveToNext()) {
				// loginURL is read first because the constructor takes it; the remaining columns
				// follow by reflection.
				SSOLoginConfiguration config = new SSOLoginConfiguration(getConfigString(cursor, "loginURL"));
				setConfigColumnValues(cursor, config);
				Hashtable<String, String> postParams = new Hashtable<String, String>();
				// Extra POST parameters are tied to the configuration by its name, not by a row
				// id.
				Cursor params = db.query(DatabaseOpenHelper.SSO_CONFIGURATIONS_ADDITIONAL_POST_PARAMS_TABLE_NAME,
						new String[] { "theKey", "theValue" }, "name = ?", new String[] { config.getName() }, null, null, null);
				while (params.moveToNext()) {
					postParams.put(params.getString(0), params.getString(1));
				}
				params.close();
				config.setAdditionalPostParams(postParams);
				ssoConfigurations.add(config);
			}
			cursor.close();
		}
		return ssoConfigurations;
	}

	/**
	 * Replaces the SSO systems in memory and in the database.
	 */
	public synchronized void setSSOConfigurations(List<SSOLoginConfiguration> configurations) {
		// Replaces the list in memory and rewrites both tables in one transaction; null becomes an
		// empty list.
		ssoConfigurations = (configurations != null) ? configurations : new ArrayList<SSOLoginConfiguration>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(DatabaseOpenHelper.SSO_CONFIGURATIONS_TABLE_NAME, null, null);
			db.delete(DatabaseOpenHelper.SSO_CONFIGURATIONS_ADDITIONAL_POST_PARAMS_TABLE_NAME, null, null);
			for (SSOLoginConfiguration config : ssoConfigurations) {
				db.insert(DatabaseOpenHelper.SSO_CONFIGURATIONS_TABLE_NAME, null,
						getConfigColumnValues(db, DatabaseOpenHelper.SSO_CONFIGURATIONS_TABLE_NAME, config));
				if (config.getAdditionalPostParams() != null) {
					for (Map.Entry<String, String> param : config.getAdditionalPostParams().entrySet()) {
						// Each parameter row carries the configuration's name, which is how
						// getSSOConfigurations finds it again.
						insertConfigRow(db, DatabaseOpenHelper.SSO_CONFIGURATIONS_ADDITIONAL_POST_PARAMS_TABLE_NAME, "name", config.getName(),
								"theKey", param.getKey(), "theValue", param.getValue());
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public SSOLoginConfiguration getSSOConfigBySystemName(String systemName) {
		// The first configuration with the given system name, in stored order.
		for (SSOLoginConfiguration config : getSSOConfigurations()) {
			if (config.getName() != null && config.getName().equals(systemName)) {
				return config;
			}
		}
		return null;
	}

	/**
	 * The stored configuration of the backend for this user, or null.
	 */
	public DataServiceConfig getDataServiceConfig(String backendId, String username) {
		int configId = getDataServiceConfigId(backendId, username);
		// Memory first, then the database; a configuration found there is kept in memory for later
		// calls.
		DataServiceConfig config = dataServiceConfigs.get(configId);
		if (config == null) {
			config = readDataServiceConfig(dbHelper.getReadableDatabase(), configId);
			if (config != null) {
				dataServiceConfigs.put(configId, config);
			}
		}
		return config;
	}

	/**
	 * Stores the configuration of the backend for this user in place of the one stored before.
	 */
	public void putDataServiceConfig(String backendId, String username, DataServiceConfig config) {
		// Deletes every row of this config id from the config table and each child table, then
		// writes the configuration and all its parts in one transaction.
		int configId = getDataServiceConfigId(backendId, username);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			deleteDataServiceConfigRows(db, configId);
			// The one config row holds version, language, icon base URL and the item schema flag;
			// the flag is stored as 0 or 1.
			insertConfigRow(db, DatabaseOpenHelper.DATA_SERVICES_CONFIG_TABLE_NAME, "id", configId, "version", config.getConfigVersion(),
					"userLanguage", config.getUserLanguage(), "iconBaseUrl", config.getIconBaseURL(), "itemDatabaseSchemaSupported",
					config.isItemDatabaseSchemaSupported());
			if (config.getPageAttributes() != null) {
				for (Map.Entry<String, DataServiceConfigPageAttributes> entry : config.getPageAttributes().entrySet()) {
					// Columns are filled by reflection from the attributes bean; the map key, of
					// the form "pageName;pageId", is stored as objectName.
					ContentValues values = getConfigColumnValues(db, DatabaseOpenHelper.DATA_SERVICES_CONFIG_PAGE_ATTRIBUTES_TABLE_NAME,
							entry.getValue());
					values.put("configId", configId);
					values.put("objectName", entry.getKey());
					db.insert(DatabaseOpenHelper.DATA_SERVICES_CONFIG_PAGE_ATTRIBUTES_TABLE_NAME, null, values);
				}
			}
			if (config.getAutoReloadPages() != null) {
				for (String pageName : config.getAutoReloadPages()) {
					insertConfigRow(db, DatabaseOpenHelper.DATA_SERVICES_CONFIG_AUTO_RELOAD_PAGES_TABLE_NAME, "configId", configId, "pageName",
							pageName);
				}
			}
			if (config.getLineProfiles() != null) {
				for (DataServiceLineProfile profile : config.getLineProfiles().values()) {
					ContentValues values = getConfigColumnValues(db, DatabaseOpenHelper.DATA_SERVICES_PROFILE_LINE_TABLE_NAME, profile);
					values.put("configId", configId);
					// The profile row id links its visible formula, which readDataServiceConfig
					// finds again by this id.
					long profileId = db.insert(DatabaseOpenHelper.DATA_SERVICES_PROFILE_LINE_TABLE_NAME, null, values);
					insertConfigFormula(db, DatabaseOpenHelper.DATA_SERVICES_FORMULA_PROFILE_LINE_TABLE_NAME,
							DatabaseOpenHelper.DATA_SERVICES_CONDITION_PROFILE_LINE_TABLE_NAME, getConfigFormulaOwner(configId, "profileId", profileId),
							DataServiceFormula.FORMULA_TYPE_VISIBLE, profile.getLineVisibleFormula());
				}
			}
			if (config.getImageData() != null) {
				for (DataServiceImage image : config.getImageData().values()) {
					Hashtable<String, String> urls = image.getURLs();
					// One row per icon set of each image; readDataServiceConfig regroups them by
					// image name.
					for (Map.Entry<String, String> url : urls.entrySet()) {
						insertConfigRow(db, DatabaseOpenHelper.DATA_SERVICES_CONFIG_IMAGE_TABLE_NAME, "configId", configId, "name", image.getName(),
								"url", url.getValue(), "size", image.getSize(), "iconSet", url.getKey());
					}
				}
			}
			if (config.getTabs() != null) {
				for (DataServiceTab tab : config.getTabs()) {
					ContentValues values = getConfigColumnValues(db, DatabaseOpenHelper.DATA_SERVICES_TAB_TABLE_NAME, tab);
					values.put("configId", configId);
					db.insert(DatabaseOpenHelper.DATA_SERVICES_TAB_TABLE_NAME, null, values);
					Hashtable<String, String> iconUrls = tab.getIconURLs();
					for (Map.Entry<String, String> url : iconUrls.entrySet()) {
						// Tab icon rows are linked by page name, not by a row id, so
						// readDataServiceConfig adds them to every tab with that page name.
						insertConfigRow(db, DatabaseOpenHelper.DATA_SERVICES_TAB_ICON_URL_TABLE_NAME, "configId", configId, "pageName",
								tab.getPageName(), "iconUrl", url.getValue(), "iconSet", url.getKey());
					}
					Hashtable<String, String> mouseOverIconUrls = tab.getMouseOverIconURLs();
					for (Map.Entry<String, String> url : mouseOverIconUrls.entrySet()) {
						insertConfigRow(db, DatabaseOpenHelper.DATA_SERVICES_TAB_MOUSE_OVER_ICON_URL_TABLE_NAME, "configId", configId, "pageName",
								tab.getPageName(), "mouseOverIconUrl", url.getValue(), "iconSet", url.getKey());
					}
				}
			}
			if (config.getBoxConfigs() != null) {
				for (PersistableInputBox box : config.getBoxConfigs().values()) {
					ContentValues values = getConfigColumnValues(db, DatabaseOpenHelper.DATA_SERVICES_PERSISTABLE_INPUT_BOX_TABLE_NAME, box);
					values.put("configId", configId);
					// The box row id links the box's visible formula and its inputs row.
					long boxId = db.insert(DatabaseOpenHelper.DATA_SERVICES_PERSISTABLE_INPUT_BOX_TABLE_NAME, null, values);
					insertConfigFormula(db, DatabaseOpenHelper.DATA_SERVICES_PERSISTABLE_INPUT_BOX_FORMULA_TABLE_NAME,
							DatabaseOpenHelper.DATA_SERVICES_PERSISTABLE_INPUT_BOX_CONDITION_TABLE_NAME, getConfigFormulaOwner(configId, "boxId", boxId),
							DataServiceFormula.FORMULA_TYPE_VISIBLE, box.getVisibleFormula());
					PersistableInputs inputs = box.getInputs();
					if (inputs != null) {
						// The inputs row ties the box to its inputs; each input row carries this
						// row id as persistableInputsId.
						long inputsId = insertConfigRow(db, DatabaseOpenHelper.DATA_SERVICES_PERSISTABLE_INPUTS_TABLE_NAME, "boxId", boxId,
								"configId", configId, "categoryName", inputs.getCategoryName());
						for (int i = 0; i < inputs.getInputSize(); i++) {
							insertConfigInput(db, configId, inputsId, inputs.getInputAt(i));
						}
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Memory is updated only after the transaction finished without throwing.
		dataServiceConfigs.put(configId, config);
	}

	public void removeDataServiceConfig(String backendId, String username) {
		int configId = getDataServiceConfigId(backendId, username);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Removes every row of the configuration from the config table and the child tables in
			// one transaction.
			deleteDataServiceConfigRows(db, configId);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Dropped from memory too, so the next read finds no configuration.
		dataServiceConfigs.remove(configId);
	}

	public void clearDataServiceConfigs() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Removes the configurations of every backend and user, in the database and in memory.
			db.delete(DatabaseOpenHelper.DATA_SERVICES_CONFIG_TABLE_NAME, null, null);
			for (String table : CONFIG_CHILD_TABLES) {
				db.delete(table, null, null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		dataServiceConfigs.clear();
	}

	public boolean isDataServiceConfigsReloadNeeded() {
		Cursor cursor = dbHelper.getReadableDatabase().query(DatabaseOpenHelper.DATA_SERVICES_RELOAD_CONFIG_TABLE_NAME,
				new String[] { "reloadNeeded" }, null, null, null, null, null);
		// One row holds the flag; no row reads as false.
		boolean reloadNeeded = cursor.moveToFirst() && cursor.getInt(0) != 0;
		cursor.close();
		return reloadNeeded;
	}

	public void setDataServiceConfigsReloadNeeded(boolean reloadNeeded) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The table keeps at most the single row with id 1, replaced on every set.
			db.delete(DatabaseOpenHelper.DATA_SERVICES_RELOAD_CONFIG_TABLE_NAME, null, null);
			insertConfigRow(db, DatabaseOpenHelper.DATA_SERVICES_RELOAD_CONFIG_TABLE_NAME, "id", 1, "reloadNeeded", reloadNeeded);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The page attributes the configuration gives for "pageName;pageId", else for "pageName;".
	 */
	public DataServiceConfigPageAttributes getDataServicePageAttributesFromCache(String backendId, String pageName, String pageId) {
		// e.g. page ORDER with id 42 tries "ORDER;42", then "ORDER;"; a null or empty id goes
		// straight to "ORDER;".
		DataServiceConfig config = getDataServiceConfig(backendId, getUsernameForBackendId(backendId));
		if (config == null || config.getPageAttributes() == null || pageName == null) {
			return null;
		}
		DataServiceConfigPageAttributes attributes = null;
		if (!TextUtils.isEmpty(pageId)) {
			attributes = config.getPageAttributes().get(pageName + ";" + pageId);
		}
		if (attributes == null) {
			attributes = config.getPageAttributes().get(pageName + ";");
		}
		return attributes;
	}

	public DataServiceLineProfile getDataServiceLineProfileFromCache(String backendId, String profileName) {
		DataServiceConfig config = getDataServiceConfig(backendId, getUsernameForBackendId(backendId));
		if (config == null || config.getLineProfiles() == null || profileName == null) {
			return null;
		}
		return config.getLineProfiles().get(profileName);
	}

	/**
	 * The line profiles cached with the page for these inputs, else with any cached version of it.
	 */
	public Hashtable<String, DataServiceLineProfile> getDataServiceLineProfilesForPage(String backendId, String pageName, String pageId,
			OutgoingInputs inputs) {
		// Tries the entry cached for these exact inputs first; only when that gives no rows does
		// it take rows stored with any inputs for the same page and id.
		Hashtable<String, DataServiceLineProfile> lineProfiles = new Hashtable<String, DataServiceLineProfile>();
		String[] keyArgs = cachedPageArgs(getDataServicePageKey(backendId, getUsernameForBackendId(backendId), pageName),
				getDataServicePageIdKey(pageId), getDataServiceInputKey(inputs));
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DatabaseOpenHelper.DATA_SERVICES_PAGE_PROFILE_LINE_TABLE_NAME, null, PAGE_KEY_SELECTION, keyArgs, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			cursor = db.query(DatabaseOpenHelper.DATA_SERVICES_PAGE_PROFILE_LINE_TABLE_NAME, null, "pageKey = ? AND pageIdKey = ?",
					new String[] { keyArgs[0], keyArgs[1] }, null, null, null);
		}
		while (cursor.moveToNext()) {
			DataServiceLineProfile profile = new DataServiceLineProfile(getConfigString(cursor, "name"));
			// Of several profiles with one name the first row read wins.
			if (!lineProfiles.containsKey(profile.getName())) {
				setConfigColumnValues(cursor, profile);
				// The formula is read with the row's own inputs key, because in the fallback it
				// can differ from the one requested.
				profile.setLineVisibleFormula(readCachedFormula(db, DatabaseOpenHelper.DATA_SERVICES_FORMULA_PAGE_PROFILE_LINE_TABLE_NAME,
						DatabaseOpenHelper.DATA_SERVICES_CONDITION_PAGE_PROFILE_LINE_TABLE_NAME, "profileId",
						new String[] { keyArgs[0], keyArgs[1], getConfigString(cursor, "inputsKey") }, cursor.getLong(cursor.getColumnIndexOrThrow("id"))));
				lineProfiles.put(profile.getName(), profile);
			}
		}
		cursor.close();
		return lineProfiles;
	}

	public Hashtable<String, DataServiceImage> getDataServiceImageDataFromCache(String backendId) {
		DataServiceConfig config = getDataServiceConfig(backendId, getUsernameForBackendId(backendId));
		// An empty table rather than null when the backend has no configuration or no image data.
		if (config == null || config.getImageData() == null) {
			return new Hashtable<String, DataServiceImage>();
		}
		return config.getImageData();
	}

	public String getUserLanguageFromCache(String backendId) {
		DataServiceConfig config = getDataServiceConfig(backendId, getUsernameForBackendId(backendId));
		// "" when there is no configuration or it has no language.
		return (config != null && config.getUserLanguage() != null) ? config.getUserLanguage() : "";
	}

	/**
	 * Replaces the stored options of every configured choice input with this box and input name.
	 */
	public void updateConfigChoiceOptions(String pageName, String boxname, String inputName, Object[] choices) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Matches choice inputs by box and input name across every stored configuration,
			// whatever the backend or user.
			Cursor cursor = db.query(DatabaseOpenHelper.DATA_SERVICES_CHOICE_INPUT_TABLE_NAME, new String[] { "id", "configId" },
					"boxname = ? AND name = ?", new String[] { boxname, inputName }, null, null, null);
			while (cursor.moveToNext()) {
				db.delete(DatabaseOpenHelper.DATA_SERVICES_CHOICE_OPTION_TABLE_NAME, "choiceInputId = ?", new String[] { cursor.getString(0) });
				for (Object choice : choices) {
					ChoiceOption option = (ChoiceOption) choice;
					// The configId is copied from the input's row, so deleting that configuration
					// later also deletes these options.
					insertConfigRow(db, DatabaseOpenHelper.DATA_SERVICES_CHOICE_OPTION_TABLE_NAME, "choiceInputId", cursor.getLong(0), "configId",
							cursor.getInt(1), "theKey", option.getKey(), "theValue", option.getValue(), "defaultValue", option.isDefaultValue());
				}
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Every configuration held in memory is dropped, so the next getDataServiceConfig reads
		// the new options from the database.
		dataServiceConfigs.clear();
	}

	/**
	 * The stored options of the newest configured choice input with this box and input name that
	 * has any.
	 */
	public List<ChoiceOption> getCopyInputChoices(String boxname, String inputName) {
		List<ChoiceOption> choices = new ArrayList<ChoiceOption>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Newest first by id; the loop stops at the first input that has options, e.g. inputs 7
		// with none and 5 with three give those three.
		Cursor inputs = db.query(DatabaseOpenHelper.DATA_SERVICES_CHOICE_INPUT_TABLE_NAME, new String[] { "id" }, "boxname = ? AND name = ?",
				new String[] { boxname, inputName }, null, null, "id DESC");
		while (choices.isEmpty() && inputs.moveToNext()) {
			Cursor options = db.query(DatabaseOpenHelper.DATA_SERVICES_CHOICE_OPTION_TABLE_NAME, new String[] { "theKey", "theValue", "defaultValue" },
					"choiceInputId = ?", new String[] { inputs.getString(0) }, null, null, "rowid");
			while (options.moveToNext()) {
				choices.add(readConfigChoiceOption(options));
			}
			options.close();
		}
		inputs.close();
		return choices;
	}

	public void cacheImage(String url, byte[] data) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// One row per URL: an existing image of the URL is deleted before the new data is
			// inserted.
			db.delete(DatabaseOpenHelper.IMAGE_CACHE_TABLE_NAME, "url = ?", new String[] { url });
			insertConfigRow(db, DatabaseOpenHelper.IMAGE_CACHE_TABLE_NAME, "url", url, "data", data);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public byte[] getImageFromCache(String url) {
		// A null URL gives null without a query.
		if (url == null) {
			return null;
		}
		Cursor cursor = dbHelper.getReadableDatabase().query(DatabaseOpenHelper.IMAGE_CACHE_TABLE_NAME, new String[] { "data" }, "url = ?",
				new String[] { url }, null, null, null);
		byte[] data = cursor.moveToFirst() ? cursor.getBlob(0) : null;
		cursor.close();
		return data;
	}

	public void clearImageCache() {
		dbHelper.getWritableDatabase().delete(DatabaseOpenHelper.IMAGE_CACHE_TABLE_NAME, null, null);
	}

	/**
	 * The id under which a backend's configuration for one user is kept.
	 */
	private int getDataServiceConfigId(String backendId, String username) {
		// The hash of "backend;user" with a null user taken as "", so the same backend has one
		// configuration per user.
		return (backendId + ";" + (username != null ? username : "")).hashCode();
	}

	private void deleteDataServiceConfigRows(SQLiteDatabase db, int configId) {
		String[] args = { Integer.toString(configId) };
		// Every child table has a configId column, so one delete per table removes the whole
		// configuration.
		db.delete(DatabaseOpenHelper.DATA_SERVICES_CONFIG_TABLE_NAME, "id = ?", args);
		for (String table : CONFIG_CHILD_TABLES) {
			db.delete(table, "configId = ?", args);
		}
	}

	private void insertConfigInput(SQLiteDatabase db, int configId, long inputsId, Input input) {
		// The table is picked by getInputType, which must be 1 to 12; index 0 has no table.
		String table = CONFIG_INPUT_TABLES[input.getInputType()];
		ContentValues values = getConfigColumnValues(db, table, input);
		values.put("configId", configId);
		values.put("persistableInputsId", inputsId);
		long inputId = db.insert(table, null, values);
		String formulaTable = DatabaseOpenHelper.DATA_SERVICES_FORMULA_INPUT_TABLE_NAME;
		String conditionTable = DatabaseOpenHelper.DATA_SERVICES_CONDITION_INPUT_TABLE_NAME;
		// The owner also carries inputType, because ids of different input tables can be equal;
		// readConfigBoxes keys formulas by "type:id".
		ContentValues owner = getConfigFormulaOwner(configId, "inputId", inputId);
		owner.put("inputType", input.getInputType());
		// Each formula kind is stored with its own formula type, and a missing formula stores
		// nothing.
		insertConfigFormula(db, formulaTable, conditionTable, owner, DataServiceFormula.FORMULA_TYPE_VISIBLE, input.getVisibleFormula());
		insertConfigFormula(db, formulaTable, conditionTable, owner, DataServiceFormula.FORMULA_TYPE_READONLY, input.getReadOnlyFormula());
		insertConfigFormula(db, formulaTable, conditionTable, owner, DataServiceFormula.FORMULA_TYPE_MANDATORY, input.getMandatoryFormula());
		insertConfigFormula(db, formulaTable, conditionTable, owner, DataServiceFormula.FORMULA_TYPE_VALIDATION, input.getValidationFormula());
		// Type-specific children follow, each row linked by the new input's row id.
		if (input instanceof ButtonInput) {
			ButtonInput button = (ButtonInput) input;
			insertConfigFormula(db, formulaTable, conditionTable, owner, DataServiceFormula.FORMULA_TYPE_ENABLED, button.getEnabledFormula());
			insertConfigFormula(db, formulaTable, conditionTable, owner, DataServiceFormula.FORMULA_TYPE_OFFLINE_STATE, button.getOfflineStateFormula());
			Hashtable<String, String> iconUrls = button.getIconUrls();
			for (Map.Entry<String, String> url : iconUrls.entrySet()) {
				insertConfigRow(db, DatabaseOpenHelper.DATA_SERVICES_BUTTON_INPUT_ICON_URL_TABLE_NAME, "configId", configId, "buttonInputId",
						inputId, "iconURL", url.getValue(), "iconSet", url.getKey());
			}
			for (String pageName : button.getUploadBackgroundReloadPages()) {
				insertConfigRow(db, DatabaseOpenHelper.DATA_SERVICES_BUTTON_INPUT_UPLOAD_BACKGROUND_RELOAD_PAGE_TABLE_NAME, "configId", configId,
						"buttonInputId", inputId, "pageName", pageName);
			}
			for (String inputName : button.getRefreshDateInputs()) {
				insertConfigRow(db, DatabaseOpenHelper.DATA_SERVICES_BUTTON_INPUT_REFRESH_DATE_INPUTS_TABLE_NAME, "configId", configId,
						"buttonInputId", inputId, "inputName", inputName);
			}
			if (button.getLinkUrlGETParameters() != null) {
				for (Map.Entry<String, String> param : button.getLinkUrlGETParameters().entrySet()) {
					insertConfigRow(db, DatabaseOpenHelper.DATA_SERVICES_LINK_URL_GET_PARAMETER_TABLE_NAME, "configId", configId, "inputId",
							inputId, "theKey", param.getKey(), "theValue", param.getValue());
				}
			}
		} else if (input instanceof CheckboxInput) {
			Hashtable<String, String> iconUrls = ((CheckboxInput) input).getIconUrls();
			for (Map.Entry<String, String> url : iconUrls.entrySet()) {
				insertConfigRow(db, DatabaseOpenHelper.DATA_SERVICES_CHECKBOX_INPUT_ICON_URL_TABLE_NAME, "configId", configId, "checkboxInputId",
						inputId, "iconURL", url.getValue(), "iconSet", url.getKey());
			}
		} else if (input instanceof ChoiceInput) {
			ChoiceInput choiceInput = (ChoiceInput) input;
			// Options are stored in the order the input lists them, which rowid order later
			// preserves.
			for (Object choice : choiceInput.getChoices()) {
				ChoiceOption option = (ChoiceOption) choice;
				insertConfigRow(db, DatabaseOpenHelper.DATA_SERVICES_CHOICE_OPTION_TABLE_NAME, "choiceInputId", inputId, "configId", configId,
						"theKey", option.getKey(), "theValue", option.getValue(), "defaultValue", option.isDefaultValue());
			}
			for (String item : choiceInput.getParentFilterFormulaItems()) {
				insertConfigRow(db, DatabaseOpenHelper.DATA_SERVICES_CHOICE_INPUT_PARENT_FILTER_TABLE_NAME, "choiceInputId", inputId,
						"parentFilterFormulaItem", item, "configId", configId);
			}
		}
	}

	/**
	 * Writes a formula with its conditions; owner holds the configId and the columns that tie it to
	 * its box, line profile or input.
	 */
	private void insertConfigFormula(SQLiteDatabase db, String formulaTable, String conditionTable, ContentValues owner, int formulaType,
			DataServiceFormula formula) {
		// A missing formula writes neither a formula row nor conditions.
		if (formula == null) {
			return;
		}
		// A copy of the owner, so the same owner values can be reused for the next formula of the
		// input.
		ContentValues values = new ContentValues(owner);
		values.put("formulaType", formulaType);
		values.put("formula", formula.getFormula());
		long formulaId = db.insert(formulaTable, null, values);
		for (DataServiceCondition condition : formula.getConditions().values()) {
			ContentValues conditionValues = getConfigColumnValues(db, conditionTable, condition);
			// Conditions carry the configId, so deleting the configuration removes them as well.
			conditionValues.put("configId", owner.getAsInteger("configId"));
			conditionValues.put("formulaId", formulaId);
			db.insert(conditionTable, null, conditionValues);
		}
	}

	private ContentValues getConfigFormulaOwner(int configId, String ownerColumn, long ownerId) {
		ContentValues owner = new ContentValues();
		owner.put("configId", configId);
		owner.put(ownerColumn, ownerId);
		return owner;
	}

	/**
	 * The formulas of one formula table for a configuration, by owner and formula type
	 * ("owner/type").
	 */
	private Hashtable<String, DataServiceFormula> readConfigFormulas(SQLiteDatabase db, String formulaTable, String conditionTable,
			String ownerColumn, String[] args) {
		// ownerColumn may be an SQL expression; its text becomes the key, e.g. an input of type 4
		// with id 17 gives "4:17/" followed by the formula type.
		Hashtable<Long, DataServiceFormula> formulasById = new Hashtable<Long, DataServiceFormula>();
		Hashtable<String, DataServiceFormula> formulas = new Hashtable<String, DataServiceFormula>();
		Cursor cursor = db.query(formulaTable, new String[] { "id", ownerColumn, "formulaType", "formula" }, "configId = ?", args, null, null,
				null);
		while (cursor.moveToNext()) {
			DataServiceFormula formula = new DataServiceFormula();
			formula.setFormula(cursor.getString(3));
			formulasById.put(cursor.getLong(0), formula);
			formulas.put(cursor.getString(1) + "/" + cursor.getInt(2), formula);
		}
		cursor.close();
		// Conditions are attached by formulaId; rows whose formula was not read are skipped.
		cursor = queryConfigRows(db, conditionTable, args);
		while (cursor.moveToNext()) {
			DataServiceFormula formula = formulasById.get(cursor.getLong(cursor.getColumnIndexOrThrow("formulaId")));
			if (formula != null) {
				DataServiceCondition condition = new DataServiceCondition();
				setConfigColumnValues(cursor, condition);
				formula.addCondition(condition.getName(), condition);
			}
		}
		cursor.close();
		return formulas;
	}

	private DataServiceConfig readDataServiceConfig(SQLiteDatabase db, int configId) {
		String[] args = { Integer.toString(configId) };
		Cursor cursor = db.query(DatabaseOpenHelper.DATA_SERVICES_CONFIG_TABLE_NAME,
				new String[] { "version", "userLanguage", "iconBaseUrl", "itemDatabaseSchemaSupported" }, "id = ?", args, null, null, null);
		// No config row means nothing is stored for this id, and null is returned.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		DataServiceConfig config = new DataServiceConfig();
		config.setConfigVersion(cursor.getInt(0));
		config.setUserLanguage(cursor.getString(1));
		config.setIconBaseURL(cursor.getString(2));
		// Stored as 0 or 1, so any non-zero value reads as true.
		config.setItemDatabaseSchemaSupported(cursor.getInt(3) != 0);
		cursor.close();

		Hashtable<String, DataServiceConfigPageAttributes> pageAttributes = new Hashtable<String, DataServiceConfigPageAttributes>();
		cursor = queryConfigRows(db, DatabaseOpenHelper.DATA_SERVICES_CONFIG_PAGE_ATTRIBUTES_TABLE_NAME, args);
		while (cursor.moveToNext()) {
			DataServiceConfigPageAttributes attributes = new DataServiceConfigPageAttributes();
			setConfigColumnValues(cursor, attributes);
			// The stored objectName, of the form "pageName;pageId", becomes the map key again.
			pageAttributes.put(getConfigString(cursor, "objectName"), attributes);
		}
		cursor.close();
		config.setPageAttributes(pageAttributes);

		List<String> autoReloadPages = new ArrayList<String>();
		// rowid order returns the auto reload pages in the order they were stored.
		cursor = db.query(DatabaseOpenHelper.DATA_SERVICES_CONFIG_AUTO_RELOAD_PAGES_TABLE_NAME, new String[] { "pageName" }, "configId = ?", args,
				null, null, "rowid");
		while (cursor.moveToNext()) {
			autoReloadPages.add(cursor.getString(0));
		}
		cursor.close();
		config.setAutoReloadPages(autoReloadPages);

		Hashtable<String, DataServiceFormula> formulas = readConfigFormulas(db, DatabaseOpenHelper.DATA_SERVICES_FORMULA_PROFILE_LINE_TABLE_NAME,
				DatabaseOpenHelper.DATA_SERVICES_CONDITION_PROFILE_LINE_TABLE_NAME, "profileId", args);
		Hashtable<String, DataServiceLineProfile> lineProfiles = new Hashtable<String, DataServiceLineProfile>();
		// rowid is selected first so column 0 gives the row id used in the formula keys; "*" adds
		// the bean columns.
		cursor = db.query(DatabaseOpenHelper.DATA_SERVICES_PROFILE_LINE_TABLE_NAME, new String[] { "rowid", "*" }, "configId = ?", args, null,
				null, null);
		while (cursor.moveToNext()) {
			DataServiceLineProfile profile = new DataServiceLineProfile(getConfigString(cursor, "name"));
			setConfigColumnValues(cursor, profile);
			profile.setLineVisibleFormula(formulas.get(cursor.getLong(0) + "/" + DataServiceFormula.FORMULA_TYPE_VISIBLE));
			lineProfiles.put(profile.getName(), profile);
		}
		cursor.close();
		config.setLineProfiles(lineProfiles);

		Hashtable<String, DataServiceImage> imageData = new Hashtable<String, DataServiceImage>();
		cursor = db.query(DatabaseOpenHelper.DATA_SERVICES_CONFIG_IMAGE_TABLE_NAME, new String[] { "name", "url", "size", "iconSet" },
				"configId = ?", args, null, null, null);
		while (cursor.moveToNext()) {
			// Rows are grouped by image name; each row adds one URL under its icon set.
			DataServiceImage image = imageData.get(cursor.getString(0));
			if (image == null) {
				image = new DataServiceImage();
				image.setName(cursor.getString(0));
				image.setSize(cursor.getString(2));
				imageData.put(image.getName(), image);
			}
			image.addURL(cursor.getString(3), cursor.getString(1));
		}
		cursor.close();
		config.setImageData(imageData);

		List<DataServiceTab> tabs = new ArrayList<DataServiceTab>();
		cursor = queryConfigRows(db, DatabaseOpenHelper.DATA_SERVICES_TAB_TABLE_NAME, args);
		while (cursor.moveToNext()) {
			DataServiceTab tab = new DataServiceTab();
			setConfigColumnValues(cursor, tab);
			tabs.add(tab);
		}
		cursor.close();
		cursor = queryConfigRows(db, DatabaseOpenHelper.DATA_SERVICES_TAB_ICON_URL_TABLE_NAME, args);
		while (cursor.moveToNext()) {
			// Each icon row goes to every tab whose page name equals the row's, null names
			// matching each other.
			for (DataServiceTab tab : tabs) {
				if (TextUtils.equals(tab.getPageName(), getConfigString(cursor, "pageName"))) {
					tab.addIconURL(getConfigString(cursor, "iconSet"), getConfigString(cursor, "iconUrl"));
				}
			}
		}
		cursor.close();
		cursor = queryConfigRows(db, DatabaseOpenHelper.DATA_SERVICES_TAB_MOUSE_OVER_ICON_URL_TABLE_NAME, args);
		while (cursor.moveToNext()) {
			for (DataServiceTab tab : tabs) {
				if (TextUtils.equals(tab.getPageName(), getConfigString(cursor, "pageName"))) {
					tab.addMouseOverIconURL(getConfigString(cursor, "iconSet"), getConfigString(cursor, "mouseOverIconUrl"));
				}
			}
		}
		cursor.close();
		config.setTabs(tabs);

		config.setBoxConfigs(readConfigBoxes(db, args));
		return config;
	}

	private Hashtable<String, PersistableInputBox> readConfigBoxes(SQLiteDatabase db, String[] args) {
		// Builds every input of the configuration from the twelve input tables, attaches child
		// rows through "type:id" keys, then builds the boxes and gives each its inputs sorted by
		// sortorder.
		Hashtable<String, DataServiceFormula> formulas = readConfigFormulas(db, DatabaseOpenHelper.DATA_SERVICES_FORMULA_INPUT_TABLE_NAME,
				DatabaseOpenHelper.DATA_SERVICES_CONDITION_INPUT_TABLE_NAME, "inputType || ':' || inputId", args);
		Hashtable<String, Input> inputsById = new Hashtable<String, Input>();
		Hashtable<Long, List<Input>> inputsByList = new Hashtable<Long, List<Input>>();
		for (int type = 1; type < CONFIG_INPUT_TABLES.length; type++) {
			// Rows come in id order, the order they were inserted in.
			Cursor cursor = db.query(CONFIG_INPUT_TABLES[type], null, "configId = ?", args, null, null, "id");
			while (cursor.moveToNext()) {
				Input input = createConfigInput(type);
				setConfigColumnValues(cursor, input);
				String key = type + ":" + cursor.getLong(cursor.getColumnIndexOrThrow("id"));
				input.setVisibleFormula(formulas.get(key + "/" + DataServiceFormula.FORMULA_TYPE_VISIBLE));
				input.setReadOnlyFormula(formulas.get(key + "/" + DataServiceFormula.FORMULA_TYPE_READONLY));
				input.setMandatoryFormula(formulas.get(key + "/" + DataServiceFormula.FORMULA_TYPE_MANDATORY));
				input.setValidationFormula(formulas.get(key + "/" + DataServiceFormula.FORMULA_TYPE_VALIDATION));
				if (input instanceof ButtonInput) {
					((ButtonInput) input).setEnabledFormula(formulas.get(key + "/" + DataServiceFormula.FORMULA_TYPE_ENABLED));
					((ButtonInput) input).setOfflineStateFormula(formulas.get(key + "/" + DataServiceFormula.FORMULA_TYPE_OFFLINE_STATE));
				} else if (input instanceof FileInput) {
					String fileTypes = getConfigString(cursor, "fileTypes");
					((FileInput) input).getFileTypes().addAll(Arrays.asList(TextUtils.split(fileTypes != null ? fileTypes : "", ";")));
				}
				inputsById.put(key, input);
				// Inputs are grouped by the inputs row they belong to, which is matched to its box
				// further down.
				long inputsId = cursor.getLong(cursor.getColumnIndexOrThrow("persistableInputsId"));
				if (!inputsByList.containsKey(inputsId)) {
					inputsByList.put(inputsId, new ArrayList<Input>());
				}
				inputsByList.get(inputsId).add(input);
			}
			cursor.close();
		}

		Cursor cursor = queryConfigRows(db, DatabaseOpenHelper.DATA_SERVICES_BUTTON_INPUT_ICON_URL_TABLE_NAME, args);
		while (cursor.moveToNext()) {
			// The fixed input type in the lookup key keeps ids from other input tables from
			// matching.
			ButtonInput button = (ButtonInput) getConfigChildInput(cursor, inputsById, Input.INPUT_TYPE_BUTTON, "buttonInputId");
			if (button != null) {
				button.addIconUrl(getConfigString(cursor, "iconSet"), getConfigString(cursor, "iconURL"));
			}
		}
		cursor.close();
		cursor = queryConfigRows(db, DatabaseOpenHelper.DATA_SERVICES_BUTTON_INPUT_UPLOAD_BACKGROUND_RELOAD_PAGE_TABLE_NAME, args);
		while (cursor.moveToNext()) {
			ButtonInput button = (ButtonInput) getConfigChildInput(cursor, inputsById, Input.INPUT_TYPE_BUTTON, "buttonInputId");
			if (button != null) {
				button.getUploadBackgroundReloadPages().add(getConfigString(cursor, "pageName"));
			}
		}
		cursor.close();
		cursor = queryConfigRows(db, DatabaseOpenHelper.DATA_SERVICES_BUTTON_INPUT_REFRESH_DATE_INPUTS_TABLE_NAME, args);
		while (cursor.moveToNext()) {
			ButtonInput button = (ButtonInput) getConfigChildInput(cursor, inputsById, Input.INPUT_TYPE_BUTTON, "buttonInputId");
			if (button != null) {
				button.getRefreshDateInputs().add(getConfigString(cursor, "inputName"));
			}
		}
		cursor.close();
		cursor = queryConfigRows(db, DatabaseOpenHelper.DATA_SERVICES_LINK_URL_GET_PARAMETER_TABLE_NAME, args);
		while (cursor.moveToNext()) {
			ButtonInput button = (ButtonInput) getConfigChildInput(cursor, inputsById, Input.INPUT_TYPE_BUTTON, "inputId");
			if (button != null) {
				// The parameter map is created on the first parameter found.
				if (button.getLinkUrlGETParameters() == null) {
					button.setLinkUrlGETParameters(new Hashtable<String, String>());
				}
				button.getLinkUrlGETParameters().put(getConfigString(cursor, "theKey"), getConfigString(cursor, "theValue"));
			}
		}
		cursor.close();
		cursor = queryConfigRows(db, DatabaseOpenHelper.DATA_SERVICES_CHECKBOX_INPUT_ICON_URL_TABLE_NAME, args);
		while (cursor.moveToNext()) {
			CheckboxInput checkbox = (CheckboxInput) getConfigChildInput(cursor, inputsById, Input.INPUT_TYPE_CHECKBOX, "checkboxInputId");
			if (checkbox != null) {
				checkbox.addIconUrl(getConfigString(cursor, "iconSet"), getConfigString(cursor, "iconURL"));
			}
		}
		cursor.close();
		cursor = queryConfigRows(db, DatabaseOpenHelper.DATA_SERVICES_CHOICE_OPTION_TABLE_NAME, args);
		while (cursor.moveToNext()) {
			ChoiceInput choiceInput = (ChoiceInput) getConfigChildInput(cursor, inputsById, Input.INPUT_TYPE_CHOICE, "choiceInputId");
			if (choiceInput != null) {
				choiceInput.addChoice(readConfigChoiceOption(cursor));
			}
		}
		cursor.close();
		cursor = queryConfigRows(db, DatabaseOpenHelper.DATA_SERVICES_CHOICE_INPUT_PARENT_FILTER_TABLE_NAME, args);
		while (cursor.moveToNext()) {
			ChoiceInput choiceInput = (ChoiceInput) getConfigChildInput(cursor, inputsById, Input.INPUT_TYPE_CHOICE, "choiceInputId");
			if (choiceInput != null) {
				choiceInput.getParentFilterFormulaItems().add(getConfigString(cursor, "parentFilterFormulaItem"));
			}
		}
		cursor.close();

		// Box formulas are keyed by the box row id.
		formulas = readConfigFormulas(db, DatabaseOpenHelper.DATA_SERVICES_PERSISTABLE_INPUT_BOX_FORMULA_TABLE_NAME,
				DatabaseOpenHelper.DATA_SERVICES_PERSISTABLE_INPUT_BOX_CONDITION_TABLE_NAME, "boxId", args);
		Hashtable<String, PersistableInputBox> boxes = new Hashtable<String, PersistableInputBox>();
		Hashtable<Long, PersistableInputBox> boxesById = new Hashtable<Long, PersistableInputBox>();
		cursor = queryConfigRows(db, DatabaseOpenHelper.DATA_SERVICES_PERSISTABLE_INPUT_BOX_TABLE_NAME, args);
		while (cursor.moveToNext()) {
			PersistableInputBox box = new PersistableInputBox();
			setConfigColumnValues(cursor, box);
			long boxId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
			box.setVisibleFormula(formulas.get(boxId + "/" + DataServiceFormula.FORMULA_TYPE_VISIBLE));
			boxes.put(box.getName(), box);
			boxesById.put(boxId, box);
		}
		cursor.close();
		cursor = db.query(DatabaseOpenHelper.DATA_SERVICES_PERSISTABLE_INPUTS_TABLE_NAME, new String[] { "id", "boxId", "categoryName" },
				"configId = ?", args, null, null, null);
		while (cursor.moveToNext()) {
			PersistableInputs inputs = new PersistableInputs();
			inputs.setCategoryName(cursor.getString(2));
			List<Input> list = inputsByList.get(cursor.getLong(0));
			if (list != null) {
				// Collections.sort is stable, so inputs with equal sortorder keep their id order.
				Collections.sort(list, new Comparator<Input>() {
					@Override
					public int compare(Input first, Input second) {
						return Integer.compare(first.getSortorder(), second.getSortorder());
					}
				});
				for (Input input : list) {
					inputs.addInput(input);
				}
			}
			// Inputs whose box row is missing are dropped with it.
			PersistableInputBox box = boxesById.get(cursor.getLong(1));
			if (box != null) {
				box.setInputs(inputs);
			}
		}
		cursor.close();
		return boxes;
	}

	private Input createConfigInput(int inputType) {
		// Any type not listed above, including the HTML view type, gives an HtmlViewInput.
		switch (inputType) {
			case Input.INPUT_TYPE_BUTTON:
				return new ButtonInput();
			case Input.INPUT_TYPE_TEXT:
				return new TextInput();
			case Input.INPUT_TYPE_CHECKBOX:
				return new CheckboxInput();
			case Input.INPUT_TYPE_CHOICE:
				return new ChoiceInput();
			case Input.INPUT_TYPE_DATE:
				return new DateInput();
			case Input.INPUT_TYPE_PHOTO:
				return new PhotoInput();
			case Input.INPUT_TYPE_GPS:
				return new GPSInput();
			case Input.INPUT_TYPE_FILE:
				return new FileInput();
			case Input.INPUT_TYPE_SUMMARY:
				return new SummaryInput();
			case Input.INPUT_TYPE_TABLE:
				return new TableInput();
			case Input.INPUT_TYPE_GRID:
				return new GridLayoutInput();
			default:
				return new HtmlViewInput();
		}
	}

	private ChoiceOption readConfigChoiceOption(Cursor cursor) {
		ChoiceOption option = new ChoiceOption();
		option.setKey(getConfigString(cursor, "theKey"));
		option.setValue(getConfigString(cursor, "theValue"));
		// Stored as 0 or 1; any non-zero value reads as a default option.
		option.setDefaultValue(cursor.getInt(cursor.getColumnIndexOrThrow("defaultValue")) != 0);
		return option;
	}

	private Cursor queryConfigRows(SQLiteDatabase db, String table, String[] args) {
		// rowid order keeps child rows in the order they were inserted.
		return db.query(table, null, "configId = ?", args, null, null, "rowid");
	}

	private String getConfigString(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	private Input getConfigChildInput(Cursor cursor, Hashtable<String, Input> inputsById, int inputType, String inputIdColumn) {
		// The key has the same "type:id" form readConfigBoxes stores inputs under.
		return inputsById.get(inputType + ":" + cursor.getLong(cursor.getColumnIndexOrThrow(inputIdColumn)));
	}

	/**
	 * Inserts a row from column and value pairs and returns its rowid.
	 */
	private long insertConfigRow(SQLiteDatabase db, String table, Object... columnsAndValues) {
		// The arguments must alternate column name and value, e.g. ("url", url, "data", bytes); an
		// odd count throws ArrayIndexOutOfBoundsException and a non-String name
		// ClassCastException.
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			putConfigColumnValue(values, (String) columnsAndValues[i], columnsAndValues[i + 1]);
		}
		return db.insert(table, null, values);
	}

	/**
	 * Dates are stored as epoch milliseconds and lists as one ";"-joined string, e.g. [a, b] as
	 * "a;b", the forms setConfigColumnValues reads back; any other type is stored as its toString
	 * text.
	 */
	private void putConfigColumnValue(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Boolean) {
			values.put(column, (Boolean) value);
		} else if (value instanceof Integer) {
			values.put(column, (Integer) value);
		} else if (value instanceof Long) {
			values.put(column, (Long) value);
		} else if (value instanceof byte[]) {
			values.put(column, (byte[]) value);
		} else if (value instanceof Date) {
			values.put(column, ((Date) value).getTime());
		} else if (value instanceof List) {
			values.put(column, TextUtils.join(";", (List<?>) value));
		} else {
			values.put(column, value.toString());
		}
	}

	/**
	 * The values of the table's columns that the bean has a property for, matched by name.
	 */
	private ContentValues getConfigColumnValues(SQLiteDatabase db, String table, Object bean) {
		// Only getters found for the table's own columns are read, so bean properties without a
		// column are ignored; a getter that throws is logged and its column left out.
		String[] columns = configTableColumns.get(table);
		if (columns == null) {
			// A limit of "0" returns no rows but still the column names.
			Cursor cursor = db.query(table, null, null, null, null, null, null, "0");
			columns = cursor.getColumnNames();
			cursor.close();
			configTableColumns.put(table, columns);
		}
		ContentValues values = new ContentValues();
		for (String column : columns) {
			Method getter = findConfigBeanMethod(bean.getClass(), column, true);
			if (getter != null) {
				try {
					putConfigColumnValue(values, column, getter.invoke(bean));
				} catch (ReflectiveOperationException e) {
					Logger.e(LOG_TAG, "reading " + column + " of " + bean.getClass().getSimpleName() + " failed", e);
				}
			}
		}
		return values;
	}

	/**
	 * Sets each column of the cursor's row on the bean property of that name.
	 */
	private void setConfigColumnValues(Cursor cursor, Object bean) {
		// Columns without a matching setter are skipped, as are NULL columns for primitive
		// setters, which keep the bean's default.
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			Method setter = findConfigBeanMethod(bean.getClass(), cursor.getColumnName(i), false);
			if (setter == null) {
				continue;
			}
			Class<?> type = setter.getParameterTypes()[0];
			Object value;
			if (cursor.isNull(i)) {
				if (type.isPrimitive()) {
					continue;
				}
				value = null;
			} else if (type == boolean.class || type == Boolean.class) {
				// Booleans are stored as integers, so any non-zero value gives true.
				value = cursor.getInt(i) != 0;
			} else if (type == int.class || type == Integer.class) {
				value = cursor.getInt(i);
			} else if (type == long.class || type == Long.class) {
				value = cursor.getLong(i);
			} else if (type == Date.class) {
				value = new Date(cursor.getLong(i));
			} else if (type == List.class) {
				// The stored text is split on ";", e.g. "a;b" gives [a, b]; an empty string gives
				// an empty list.
				value = new ArrayList<String>(Arrays.asList(TextUtils.split(cursor.getString(i), ";")));
			} else {
				value = cursor.getString(i);
			}
			try {
				// A failing setter is logged and the remaining columns are still set.
				setter.invoke(bean, value);
			} catch (ReflectiveOperationException e) {
				Logger.e(LOG_TAG, "setting " + cursor.getColumnName(i) + " of " + bean.getClass().getSimpleName() + " failed", e);
			}
		}
	}

	/**
	 * The getter or setter for a column: get/is/set plus the column name, the column name itself
	 * for "is" columns, or the name with "Value" added or removed.
	 */
	private Method findConfigBeanMethod(Class<?> beanClass, String column, boolean getter) {
		// e.g. setter lookup for column isActive tries setisactive, setactive and setisactivevalue
		// in that order; a getter lookup for fooValue tries getfoovalue, isfoovalue,
		// getfoovaluevalue and getfoo. Names are compared ignoring case.
		String key = beanClass.getName() + (getter ? "#get#" : "#set#") + column;
		if (configBeanMethods.containsKey(key)) {
			return configBeanMethods.get(key);
		}
		// the schema spells enabledOnChangeData as enabendOnChangeData
		String property = column.toLowerCase(Locale.US).replace("enabend", "enabled");
		String prefix = getter ? "get" : "set";
		List<String> names = new ArrayList<String>();
		names.add(prefix + property);
		if (getter) {
			names.add("is" + property);
		}
		if (property.startsWith("is")) {
			names.add(getter ? property : prefix + property.substring(2));
		}
		names.add(prefix + property + "value");
		if (property.endsWith("value") && property.length() > 5) {
			names.add(prefix + property.substring(0, property.length() - 5));
		}
		// Only methods whose value type is in this list qualify, the types putConfigColumnValue
		// and setConfigColumnValues can convert.
		List<Class<?>> types = Arrays.<Class<?>>asList(boolean.class, Boolean.class, int.class, Integer.class, long.class, Long.class,
				String.class, Date.class, List.class);
		Method found = null;
		for (int i = 0; i < names.size() && found == null; i++) {
			for (Method method : beanClass.getMethods()) {
				if (method.getName().equalsIgnoreCase(names.get(i)) && method.getParameterTypes().length == (getter ? 0 : 1)
						&& types.contains(getter ? method.getReturnType() : method.getParameterTypes()[0])) {
					found = method;
					break;
				}
			}
		}
		// A null result is cached as well, so a column without a property costs only one search
		// per class.
		configBeanMethods.put(key, found);
		return found;
	}
	/**
	 * Tables holding one cached page, each keyed by pageKey, pageIdKey and inputsKey.
	 */
	private static final String[] PAGE_CACHE_TABLES = { "data_services_page", "data_services_box", "data_services_line", "data_services_action",
			"data_services_contact", "data_services_input_value", "data_services_input_value_attributes", "data_services_input_value_multi_attributes",
			"data_services_input_value_conditions", "data_services_image", "data_services_file_data", "data_services_user_input_value",
			"data_services_formula_box", "data_services_condition_box", "data_services_page_profile_line_table_name",
			"data_services_formula_page_profile_line", "data_services_condition_page_profile_line", "data_services_page_errors" };

	/**
	 * Every page cache table is selected by these three keys, in this argument order.
	 */
	private static final String PAGE_KEY_SELECTION = "pageKey = ? AND pageIdKey = ? AND inputsKey = ?";

	/**
	 * Preference keys for flags kept across restarts; each is false until set.
	 */
	private static final String PREF_KEY_CHECK_RELOAD_INTERVAL_NEEDED = "data_services_check_reload_interval_needed";
	private static final String PREF_KEY_REFRESH_AUTO_RELOAD_PAGES_NEEDED = "data_services_refresh_auto_reload_pages_needed";
	private static final String PREF_KEY_ITEM_SERVICE_RELOAD_NEEDED = "item_service_reload_needed";

	/**
	 * The hash of "backend:user:page" with null parts as "", so the same page of two users gets
	 * two keys.
	 */
	public int getDataServicePageKey(String backendId, String username, String pageName) {
		return (backendId + ":" + (username == null ? "" : username) + ":" + (pageName == null ? "" : pageName)).hashCode();
	}

	/**
	 * Relies on OutgoingInputs.hashCode; null inputs give 0, the key pages stored without inputs
	 * carry.
	 */
	public int getDataServiceInputKey(OutgoingInputs inputs) {
		return inputs == null ? 0 : inputs.hashCode();
	}

	private int getDataServicePageIdKey(String pageId) {
		// A null page id gives 0.
		return pageId == null ? 0 : pageId.hashCode();
	}

	private String[] cachedPageArgs(int pageKey, int pageIdKey, int inputsKey) {
		return new String[] { String.valueOf(pageKey), String.valueOf(pageIdKey), String.valueOf(inputsKey) };
	}

	/**
	 * The time a page may be shown from the cache while online: the user's choice (-1 default,
	 * -2 maximum), never more than the maximum time in cache.
	 */
	private long getCacheTimeToLive() {
		// e.g. user choice -2 with a maximum of one day gives one day; a user choice of two hours
		// with a maximum of one hour gives one hour; with client configuration off the default
		// applies whatever the user chose.
		long timeToLive = getUserTimeToLive();
		if (!isClientConfigurationAllowed() || timeToLive == -1) {
			timeToLive = getDefaultTimeToLive();
		} else if (timeToLive == -2) {
			timeToLive = getMaximumTimeInCache();
		}
		return Math.min(timeToLive, getMaximumTimeInCache());
	}

	/**
	 * Replaces the entry for this page, page id and inputs: all cache rows of the key are deleted,
	 * then page, boxes, images, file metadata, request inputs, line profiles and error are written
	 * in one transaction.
	 */
	public void addDataServicePageToCache(String backendId, DataServicePage page, OutgoingInputs inputs, Hashtable<String, DataServiceLineProfile> lineProfiles) {
		// The backend's current user is part of the key, so entries of another user are left
		// alone.
		String username = getUsernameForBackendId(backendId);
		int pageKey = getDataServicePageKey(backendId, username, page.getPagename());
		int pageIdKey = getDataServicePageIdKey(page.getPageid());
		int inputsKey = getDataServiceInputKey(inputs);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			deleteCachedPage(db, cachedPageArgs(pageKey, pageIdKey, inputsKey));

			ContentValues values = cachedPageKeyValues(pageKey, pageIdKey, inputsKey);
			values.put("pageName", page.getPagename());
			values.put("pageId", page.getPageid());
			values.put("timestamp", page.getTimestamp());
			values.put("loadFromCache", page.getLoadFromCache());
			values.put("isWorkflowItem", page.isWorkflowItem());
			values.put("workflowId", page.getWorkflowID());
			values.put("inboxSender", page.getInboxSender());
			values.put("inboxSubject", page.getInboxSubject());
			values.put("barcodeFormats", page.getBarcodeFormats());
			values.put("forceDisableAllInputs", page.isForceDisableAllInputs());
			values.put("ignoreInputValuesForCaching", page.isIgnoreInputValuesForCaching());
			values.put("allowUIRefreshFromBackground", page.isAllowUIRefreshFromBackground());
			values.put("wizardMode", page.isWizardMode());
			values.put("closeDataChangeTitle", page.getCloseDataChangeTitle());
			values.put("closeDataChangeText", page.getCloseDataChangeText());
			values.put("timezone", page.getTimezone());
			values.put("timezoneWarning", page.isTimezoneWarning());
			values.put("state", page.getState());
			values.put("parentPageName", page.getParentPageName());
			values.put("parentPageId", page.getParentPageId());
			values.put("parentPageKey", page.getParentPageKey());
			values.put("isCalendarPage", page.isCalendarPage());
			values.put("calendarPreferredCachePastDays", page.getCalendarPreferredCachePastDays());
			values.put("calendarPreferredCacheFutureDays", page.getCalendarPreferredCacheFutureDays());
			values.put("isTransaction", page.isTransaction());
			values.put("disablePageRefresh", page.isDisableRefresh());
			values.put("initialOfflineState", page.getInitialOfflineState());
			values.put("offlineStateIconUnread", page.getOfflineStateIconUnread());
			values.put("offlineStateIconRead", page.getOfflineStateIconRead());
			values.put("offlineStateIconEdited", page.getOfflineStateIconEdited());
			values.put("offlineStateIconUploadPending", page.getOfflineStateIconUploadPending());
			values.put("offlineStateIconTransactionSaved", page.getOfflineStateIconTransactionSaved());
			values.put("badgeCount", page.getBadgeCount());
			values.put("pageVersion", page.getPageVersion());
			values.put("sendOfflineStateReadPageName", page.getSendOfflineStateReadPageName());
			values.put("pageReloadConfirmation", page.isPageReloadConfirmation());
			values.put("closeDataChangeForced", page.isCloseDataChangeForced());
			// The page row goes first; the child tables carry the same three keys rather than the
			// page row's id.
			db.insert("data_services_page", null, values);

			for (int i = 0; i < page.getBoxCount(); i++) {
				insertCachedBox(db, pageKey, pageIdKey, inputsKey, page.getBoxAt(i));
			}

			if (page.getImages() != null) {
				for (Object imageObject : page.getImages().values()) {
					DataServiceImage image = (DataServiceImage) imageObject;
					// One row per icon set, regrouped by name in readCachedPage.
					for (Object displayState : image.getURLs().keySet()) {
						values = cachedPageKeyValues(pageKey, pageIdKey, inputsKey);
						values.put("name", image.getName());
						values.put("url", (String) image.getURLs().get(displayState));
						values.put("size", image.getSize());
						values.put("iconSet", (String) displayState);
						values.put("imagePageCache", image.isImagePageCache());
						db.insert("data_services_image", null, values);
					}
				}
			}

			// Only file metadata is stored here, not file content.
			if (page.getFileData() != null) {
				for (Object fileObject : page.getFileData().values()) {
					DataServiceFile file = (DataServiceFile) fileObject;
					values = cachedPageKeyValues(pageKey, pageIdKey, inputsKey);
					values.put("fileKey", file.getKey());
					values.put("filename", file.getFilename());
					values.put("filetype", file.getFiletype());
					values.put("filesize", file.getFilesize());
					values.put("saveOnFileSystem", file.isSaveOnFileSystem());
					values.put("autoLoad", file.isAutoLoad());
					db.insert("data_services_file_data", null, values);
				}
			}

			// The request inputs are stored so readCachedPage can give them back as the page's
			// user input values.
			for (String[] row : getOutgoingInputRows(inputs)) {
				values = cachedPageKeyValues(pageKey, pageIdKey, inputsKey);
				values.put("type", row[0]);
				values.put("boxname", row[1]);
				values.put("name", row[2]);
				values.put("value", row[3]);
				values.put("dateFormat", row[4]);
				db.insert("data_services_user_input_value", null, values);
			}

			if (lineProfiles != null) {
				for (DataServiceLineProfile profile : lineProfiles.values()) {
					values = cachedPageKeyValues(pageKey, pageIdKey, inputsKey);
					values.put("name", profile.getName());
					values.put("textWrap", profile.isTextWrap());
					values.put("drawBorderMode", profile.getDrawBorderMode());
					values.put("isShowOnlyInDemo", profile.isShowOnlyInDemo());
					values.put("isSendInputs", profile.isSendInputs());
					values.put("lineVisible", profile.isLineVisible());
					values.put("lineIndentCount", profile.getLineIndentCount());
					values.put("lineMarginTop", profile.getLineMarginTop());
					values.put("lineMarginBottom", profile.getLineMarginBottom());
					values.put("lineHorizontalRuler", profile.isLineHorizontalRuler());
					values.put("lineColumnSeparator", profile.getLineColumnSeparator());
					values.put("lineColumnFormat", profile.getLineColumnFormat());
					values.put("ignoreLineForCounting", profile.isIgnoreLineForCounting());
					// The profile row id links its visible formula.
					long profileId = db.insert("data_services_page_profile_line_table_name", null, values);
					insertCachedFormula(db, "data_services_formula_page_profile_line", "data_services_condition_page_profile_line", "profileId", pageKey, pageIdKey,
							inputsKey, profileId, profile.getLineVisibleFormula());
				}
			}

			// One error row, stored with isDetail false, which readCachedPage selects.
			if (page.getDataServiceError() != null) {
				values = cachedPageKeyValues(pageKey, pageIdKey, inputsKey);
				values.put("message", page.getDataServiceError().getErrorMessage());
				values.put("type", page.getDataServiceError().getErrorType());
				values.put("isDetail", false);
				db.insert("data_services_page_errors", null, values);
			}

			if (page.isCalendarPage() && page.getCalendarItems() != null) {
				// Calendar items are written inside the same transaction as the page.
				insertCalendarItems(db, backendId, page.getPagename(), page.getCalendarItems(), inputs);
			}
			if (page.getNotification() != null) {
				// The notification is tagged with the backend before it is passed on.
				page.getNotification().setBackendId(backendId);
				BackgroundUtils.addOrUpdateNotification(this, page.getNotification());
			}

			// Only a run that reached this line commits; any exception above rolls back the delete
			// as well.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private ContentValues cachedPageKeyValues(int pageKey, int pageIdKey, int inputsKey) {
		ContentValues values = new ContentValues();
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		return values;
	}

	/**
	 * Lines, actions and contacts are linked by the row ids their inserts return, in addition to
	 * the page keys.
	 */
	private void insertCachedBox(SQLiteDatabase db, int pageKey, int pageIdKey, int inputsKey, DataServiceBox box) {
		ContentValues values = cachedPageKeyValues(pageKey, pageIdKey, inputsKey);
		values.put("name", box.getName());
		values.put("title", box.getTitle());
		values.put("loadNonCachedChildPages", box.isLoadNonCachedChildPages());
		long boxId = db.insert("data_services_box", null, values);

		// The box row id links the box's visible formula.
		insertCachedFormula(db, "data_services_formula_box", "data_services_condition_box", "boxId", pageKey, pageIdKey, inputsKey, boxId, box.getVisibleFormula());

		for (int i = 0; i < box.getLineCount(); i++) {
			DataServiceLine line = box.getLineAt(i);
			values = cachedPageKeyValues(pageKey, pageIdKey, inputsKey);
			values.put("boxId", boxId);
			values.put("linkpagename", line.getLinkpagename());
			values.put("linkpageid", line.getLinkpageid());
			values.put("text", line.getText());
			values.put("style", line.getStyle());
			values.put("sortOrder", line.getSortOrder());
			values.put("isNewEntry", line.isNewEntry());
			values.put("textWrap", line.isTextWrap());
			values.put("drawBorderMode", line.getDrawBorderMode());
			values.put("isShowOnlyInDemo", line.isShowOnlyInDemo());
			values.put("isSendInputs", line.isSendInputs());
			values.put("lineProfileName", line.getLineProfileName());
			values.put("ignoreLineForCounting", line.isIgnoreLineForCounting());
			// The line row id links its actions.
			long lineId = db.insert("data_services_line", null, values);

			for (int j = 0; j < line.actionCount(); j++) {
				DataServiceAction action = line.getActionAt(j);
				values = cachedPageKeyValues(pageKey, pageIdKey, inputsKey);
				values.put("lineId", lineId);
				values.put("boxId", boxId);
				values.put("target", action.getTarget());
				values.put("type", action.getType());
				values.put("title", action.getTitle());
				values.put("linkPageName", action.getLinkPageName());
				values.put("linkPageId", action.getLinkPageId());
				// The action row id links its contact, if there is one.
				long actionId = db.insert("data_services_action", null, values);

				DataServiceContact contact = action.getContact();
				if (contact != null) {
					values = cachedPageKeyValues(pageKey, pageIdKey, inputsKey);
					values.put("actionId", actionId);
					values.put("label", contact.getLabel());
					values.put("lastname", contact.getLastname());
					values.put("firstname", contact.getFirstname());
					values.put("companyname", contact.getCompanyname());
					values.put("contactId", contact.getContactId());
					values.put("accountName", contact.getAccountName());
					values.put("accountId", contact.getAccountId());
					values.put("street", contact.getStreet());
					values.put("postalCode", contact.getPostalCode());
					values.put("city", contact.getCity());
					values.put("region", contact.getRegion());
					values.put("country", contact.getCountry());
					values.put("phone", contact.getPhone());
					values.put("mobile", contact.getMobile());
					values.put("mail", contact.getMail());
					values.put("employeeId", contact.getEmployeeId());
					values.put("privateStreet", contact.getPrivateStreet());
					values.put("privatePostalCode", contact.getPrivatePostalCode());
					values.put("privateCity", contact.getPrivateCity());
					values.put("privateRegion", contact.getPrivateRegion());
					values.put("privateCountry", contact.getPrivateCountry());
					values.put("privatePhone", contact.getPrivatePhone());
					values.put("privateMail", contact.getPrivateMail());
					db.insert("data_services_contact", null, values);
				}
			}
		}

		if (box.getInputValues() != null) {
			for (DataServiceInputValue inputValue : box.getInputValues().values()) {
				values = cachedPageKeyValues(pageKey, pageIdKey, inputsKey);
				values.put("boxId", boxId);
				values.put("name", inputValue.getName());
				values.put("value", inputValue.getValue());
				values.put("secondValue", inputValue.getSecondValue());
				// The input value row id links its attributes, multi-attributes and conditions.
				long inputValueId = db.insert("data_services_input_value", null, values);

				for (Map.Entry<String, String> attribute : inputValue.getAttributes().entrySet()) {
					values = cachedPageKeyValues(pageKey, pageIdKey, inputsKey);
					values.put("inputValueId", inputValueId);
					values.put("theKey", attribute.getKey());
					values.put("theValue", attribute.getValue());
					db.insert("data_services_input_value_attributes", null, values);
				}
				// One row per value of each multi-valued attribute.
				for (Map.Entry<String, List<String>> attribute : inputValue.getMultiAttributes().entrySet()) {
					for (String attributeValue : attribute.getValue()) {
						values = cachedPageKeyValues(pageKey, pageIdKey, inputsKey);
						values.put("inputValueId", inputValueId);
						values.put("attributeName", attribute.getKey());
						values.put("attributeValue", attributeValue);
						db.insert("data_services_input_value_multi_attributes", null, values);
					}
				}
				for (Map.Entry<String, List<DataServiceCondition>> attribute : inputValue.getConditions().entrySet()) {
					for (DataServiceCondition condition : attribute.getValue()) {
						values = cachedPageKeyValues(pageKey, pageIdKey, inputsKey);
						values.put("inputValueId", inputValueId);
						values.put("attributeName", attribute.getKey());
						values.put("operator", condition.getOperator());
						values.put("name", condition.getName());
						values.put("inputName", condition.getInputName());
						values.put("inputValue", condition.getInputValue());
						db.insert("data_services_input_value_conditions", null, values);
					}
				}
			}
		}
	}

	/**
	 * Stores a visible formula with its conditions, linked to its owner row through ownerColumn.
	 */
	private void insertCachedFormula(SQLiteDatabase db, String formulaTable, String conditionTable, String ownerColumn, int pageKey, int pageIdKey, int inputsKey,
			long ownerId, DataServiceFormula formula) {
		// A null formula stores nothing; formulas are always written with the visible formula
		// type.
		if (formula != null) {
			ContentValues values = cachedPageKeyValues(pageKey, pageIdKey, inputsKey);
			values.put(ownerColumn, ownerId);
			values.put("formulaType", DataServiceFormula.FORMULA_TYPE_VISIBLE);
			values.put("formula", formula.getFormula());
			long formulaId = db.insert(formulaTable, null, values);
			for (DataServiceCondition condition : formula.getConditions().values()) {
				values = cachedPageKeyValues(pageKey, pageIdKey, inputsKey);
				values.put("formulaId", formulaId);
				values.put("operator", condition.getOperator());
				values.put("name", condition.getName());
				values.put("inputName", condition.getInputName());
				values.put("inputValue", condition.getInputValue());
				db.insert(conditionTable, null, values);
			}
		}
	}

	/**
	 * Takes the first formula row of the owner with its conditions; null when the owner has none.
	 */
	private DataServiceFormula readCachedFormula(SQLiteDatabase db, String formulaTable, String conditionTable, String ownerColumn, String[] keyArgs, long ownerId) {
		DataServiceFormula formula = null;
		Cursor cursor = db.query(formulaTable, new String[] { "id", "formula" }, PAGE_KEY_SELECTION + " AND " + ownerColumn + " = ?",
				new String[] { keyArgs[0], keyArgs[1], keyArgs[2], String.valueOf(ownerId) }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				formula = new DataServiceFormula();
				formula.setFormula(cursor.getString(1));
				Cursor conditions = db.query(conditionTable, new String[] { "operator", "name", "inputName", "inputValue" }, PAGE_KEY_SELECTION + " AND formulaId = ?",
						new String[] { keyArgs[0], keyArgs[1], keyArgs[2], String.valueOf(cursor.getLong(0)) }, null, null, null);
				try {
					while (conditions.moveToNext()) {
						DataServiceCondition condition = new DataServiceCondition();
						condition.setOperator(conditions.getString(0));
						condition.setName(conditions.getString(1));
						condition.setInputName(conditions.getString(2));
						condition.setInputValue(conditions.getString(3));
						formula.addCondition(condition.getName(), condition);
					}
				} finally {
					conditions.close();
				}
			}
		} finally {
			cursor.close();
		}
		return formula;
	}

	/**
	 * Deletes one entry from every page cache table; calendar items are kept.
	 */
	private void deleteCachedPage(SQLiteDatabase db, String[] keyArgs) {
		for (String table : PAGE_CACHE_TABLES) {
			db.delete(table, PAGE_KEY_SELECTION, keyArgs);
		}
	}

	/**
	 * Deletes every cached entry of the pages the selection finds in data_services_page.
	 */
	private void deleteCachedPages(String selection, String[] selectionArgs) {
		// Collects the keys of the matching page rows and deletes each entry from every cache
		// table, all in one transaction.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query("data_services_page", new String[] { "pageKey", "pageIdKey", "inputsKey" }, selection, selectionArgs, null, null, null);
			try {
				while (cursor.moveToNext()) {
					deleteCachedPage(db, cachedPageArgs(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)));
				}
			} finally {
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * @param checkCacheRules
	 *         true while online: the page's loadFromCache value and the time to live decide; false gives any cached page (offline fallback)
	 * @param anyInputs
	 *         true returns the newest cached entry of the page whatever inputs it was stored with
	 */
	public DataServicePage getDataServicePageFromCache(String backendId, String pageName, String pageId, OutgoingInputs inputs, boolean checkCacheRules,
			boolean anyInputs) {
		// Scans entries of the page and id newest first and takes the first whose inputs fit; when
		// the cache rules reject that entry the result is null and older entries are not tried.
		int pageKey = getDataServicePageKey(backendId, getUsernameForBackendId(backendId), pageName);
		int inputsKey = getDataServiceInputKey(inputs);
		DataServiceConfigPageAttributes pageAttributes = getDataServicePageAttributesFromCache(backendId, pageName, pageId);
		// Boolean.TRUE.equals accepts a null attribute value, which counts as not ignoring inputs.
		boolean attributesIgnoreInputs = pageAttributes != null && Boolean.TRUE.equals(pageAttributes.isIgnoreInputValuesForCaching());

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("data_services_page", null, "pageKey = ? AND pageIdKey = ?",
				new String[] { String.valueOf(pageKey), String.valueOf(getDataServicePageIdKey(pageId)) }, null, null, "timestamp DESC");
		try {
			while (cursor.moveToNext()) {
				int rowInputsKey = cursor.getInt(cursor.getColumnIndexOrThrow("inputsKey"));
				boolean rowIgnoresInputs = attributesIgnoreInputs || cursor.getInt(cursor.getColumnIndexOrThrow("ignoreInputValuesForCaching")) == 1;
				// e.g. a request with inputs key 55 takes a row with key 55, or a row with key 0
				// whose inputs are ignored, whichever is newer.
				if (anyInputs || rowInputsKey == inputsKey || (rowInputsKey == 0 && rowIgnoresInputs)) {
					DataServicePage page = readCachedPage(db, cursor);
					if (checkCacheRules && !isCachedPageUsable(page, pageAttributes)) {
						return null;
					}
					return page;
				}
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Always and prefer-server are bounded by the maximum time in cache, auto by the time to live;
	 * any other value is not usable from the cache while online. E.g. with auto and a 30 minute
	 * time to live, an entry 40 minutes old is not usable.
	 */
	private boolean isCachedPageUsable(DataServicePage page, DataServiceConfigPageAttributes pageAttributes) {
		String loadFromCache = CacheUtils.getLoadFromCacheValue(page, pageAttributes);
		long age = System.currentTimeMillis() - page.getTimestamp();
		if (DataServicePage.LOAD_FROM_CACHE_ALWAYS.equals(loadFromCache) || DataServicePage.LOAD_FROM_CACHE_PREFER_SERVER.equals(loadFromCache)) {
			return age <= getMaximumTimeInCache();
		} else if (DataServicePage.LOAD_FROM_CACHE_AUTO.equals(loadFromCache)) {
			return age <= getCacheTimeToLive();
		}
		return false;
	}

	/**
	 * Rebuilds the page from the row under the cursor and from every child table with the same
	 * three keys, in insertion order by id.
	 */
	private DataServicePage readCachedPage(SQLiteDatabase db, Cursor cursor) {
		DataServicePage page = new DataServicePage();
		page.setPagename(getCursorString(cursor, "pageName"));
		page.setPageid(getCursorString(cursor, "pageId"));
		page.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
		page.setLoadFromCache(getCursorString(cursor, "loadFromCache"));
		page.setIsWorkflowItem(getCursorBoolean(cursor, "isWorkflowItem"));
		page.setWorkflowID(getCursorString(cursor, "workflowId"));
		page.setInboxSender(getCursorString(cursor, "inboxSender"));
		page.setInboxSubject(getCursorString(cursor, "inboxSubject"));
		page.setBarcodeFormats(getCursorString(cursor, "barcodeFormats"));
		// Nullable flags are read as Boolean, so "not set" survives the round trip.
		page.setForceDisableAllInputs(getCursorBooleanObject(cursor, "forceDisableAllInputs"));
		page.setIgnoreInputValuesForCaching(getCursorBooleanObject(cursor, "ignoreInputValuesForCaching"));
		page.setAllowUIRefreshFromBackground(getCursorBooleanObject(cursor, "allowUIRefreshFromBackground"));
		page.setWizardMode(getCursorBooleanObject(cursor, "wizardMode"));
		page.setCloseDataChangeTitle(getCursorString(cursor, "closeDataChangeTitle"));
		page.setCloseDataChangeText(getCursorString(cursor, "closeDataChangeText"));
		page.setTimezone(getCursorString(cursor, "timezone"));
		page.setTimezoneWarning(getCursorBoolean(cursor, "timezoneWarning"));
		page.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
		page.setParentPageName(getCursorString(cursor, "parentPageName"));
		page.setParentPageId(getCursorString(cursor, "parentPageId"));
		page.setParentPageKey(cursor.getInt(cursor.getColumnIndexOrThrow("parentPageKey")));
		page.setCalendarPage(getCursorBoolean(cursor, "isCalendarPage"));
		page.setCalendarPreferredCachePastDays(cursor.getInt(cursor.getColumnIndexOrThrow("calendarPreferredCachePastDays")));
		page.setCalendarPreferredCacheFutureDays(cursor.getInt(cursor.getColumnIndexOrThrow("calendarPreferredCacheFutureDays")));
		page.setTransaction(getCursorBoolean(cursor, "isTransaction"));
		page.setDisableRefresh(getCursorBoolean(cursor, "disablePageRefresh"));
		page.setInitialOfflineState(cursor.getInt(cursor.getColumnIndexOrThrow("initialOfflineState")));
		page.setOfflineStateIconUnread(getCursorString(cursor, "offlineStateIconUnread"));
		page.setOfflineStateIconRead(getCursorString(cursor, "offlineStateIconRead"));
		page.setOfflineStateIconEdited(getCursorString(cursor, "offlineStateIconEdited"));
		page.setOfflineStateIconUploadPending(getCursorString(cursor, "offlineStateIconUploadPending"));
		page.setOfflineStateIconTransactionSaved(getCursorString(cursor, "offlineStateIconTransactionSaved"));
		page.setBadgeCount(cursor.getInt(cursor.getColumnIndexOrThrow("badgeCount")));
		page.setPageVersion(getCursorString(cursor, "pageVersion"));
		page.setSendOfflineStateReadPageName(getCursorString(cursor, "sendOfflineStateReadPageName"));
		page.setPageReloadConfirmation(getCursorBoolean(cursor, "pageReloadConfirmation"));
		page.setCloseDataChangeForced(getCursorBoolean(cursor, "closeDataChangeForced"));

		// The keys come from the row, not the request, so with anyInputs the children of the
		// matched entry are read.
		String[] keyArgs = cachedPageArgs(cursor.getInt(cursor.getColumnIndexOrThrow("pageKey")), cursor.getInt(cursor.getColumnIndexOrThrow("pageIdKey")),
				cursor.getInt(cursor.getColumnIndexOrThrow("inputsKey")));

		Cursor boxes = db.query("data_services_box", new String[] { "id", "name", "loadNonCachedChildPages", "title" }, PAGE_KEY_SELECTION, keyArgs, null, null, "id");
		try {
			while (boxes.moveToNext()) {
				DataServiceBox box = new DataServiceBox();
				long boxId = boxes.getLong(0);
				box.setName(boxes.getString(1));
				box.setLoadNonCachedChildPages(boxes.getInt(2) == 1);
				box.setTitle(boxes.getString(3));
				box.setVisibleFormula(readCachedFormula(db, "data_services_formula_box", "data_services_condition_box", "boxId", keyArgs, boxId));
				readCachedLines(db, keyArgs, boxId, box);
				readCachedInputValues(db, keyArgs, boxId, box);
				page.addDsBox(box);
			}
		} finally {
			boxes.close();
		}

		Cursor images = db.query("data_services_image", new String[] { "name", "url", "size", "iconSet", "imagePageCache" }, PAGE_KEY_SELECTION, keyArgs, null, null, "id");
		try {
			while (images.moveToNext()) {
				// Rows are grouped by image name; each adds one URL under its icon set.
				DataServiceImage image = (DataServiceImage) page.getImages().get(images.getString(0));
				if (image == null) {
					image = new DataServiceImage();
					image.setName(images.getString(0));
					image.setSize(images.getString(2));
					image.setImagePageCache(images.getInt(4) == 1);
					page.getImages().put(image.getName(), image);
				}
				image.addURL(images.getString(3), images.getString(1));
			}
		} finally {
			images.close();
		}

		Cursor files = db.query("data_services_file_data", new String[] { "fileKey", "filename", "filetype", "filesize", "saveOnFileSystem", "autoLoad" }, PAGE_KEY_SELECTION,
				keyArgs, null, null, "id");
		try {
			while (files.moveToNext()) {
				DataServiceFile file = new DataServiceFile();
				file.setKey(files.getString(0));
				file.setFilename(files.getString(1));
				file.setFiletype(files.getString(2));
				file.setFilesize(files.getLong(3));
				file.setSaveOnFileSystem(files.getInt(4) == 1);
				file.setAutoLoad(files.getInt(5) == 1);
				page.getFileData().put(file.getKey(), file);
			}
		} finally {
			files.close();
		}

		// The inputs the page was requested with; null when none were stored.
		page.setUserInputValues(readOutgoingInputs(db.query("data_services_user_input_value", new String[] { "type", "boxname", "name", "value", "dateFormat" },
				PAGE_KEY_SELECTION, keyArgs, null, null, "id")));

		// Only the first error row that is not a detail is used.
		Cursor errors = db.query("data_services_page_errors", new String[] { "message", "type" }, PAGE_KEY_SELECTION + " AND isDetail = 0", keyArgs, null, null, null);
		try {
			if (errors.moveToFirst()) {
				DataServiceError error = new DataServiceError();
				error.setErrorMessage(errors.getString(0));
				error.setErrorType(errors.getString(1));
				page.setDataServiceError(error);
			}
		} finally {
			errors.close();
		}
		return page;
	}

	private void readCachedLines(SQLiteDatabase db, String[] keyArgs, long boxId, DataServiceBox box) {
		String[] boxArgs = { keyArgs[0], keyArgs[1], keyArgs[2], String.valueOf(boxId) };
		Cursor lines = db.query("data_services_line", null, PAGE_KEY_SELECTION + " AND boxId = ?", boxArgs, null, null, "id");
		try {
			while (lines.moveToNext()) {
				String text = getCursorString(lines, "text");
				// A NULL text becomes ""; the box name comes from the box being read.
				DataServiceLine line = new DataServiceLine(box.getName(), getCursorString(lines, "linkpagename"), getCursorString(lines, "linkpageid"),
						text == null ? "" : text, getCursorString(lines, "style"));
				line.setSortOrder(lines.getInt(lines.getColumnIndexOrThrow("sortOrder")));
				line.setIsNewEntry(getCursorBoolean(lines, "isNewEntry"));
				line.setTextWrap(getCursorBoolean(lines, "textWrap"));
				line.setDrawBorderMode(getCursorString(lines, "drawBorderMode"));
				line.setIsShowOnlyInDemo(getCursorBoolean(lines, "isShowOnlyInDemo"));
				line.setIsSendInputs(getCursorBoolean(lines, "isSendInputs"));
				line.setLineProfileName(getCursorString(lines, "lineProfileName"));
				line.setIgnoreLineForCounting(getCursorBoolean(lines, "ignoreLineForCounting"));

				Cursor actions = db.query("data_services_action", new String[] { "id", "target", "type", "title", "linkPageName", "linkPageId" },
						PAGE_KEY_SELECTION + " AND lineId = ?", new String[] { keyArgs[0], keyArgs[1], keyArgs[2], String.valueOf(lines.getLong(lines.getColumnIndexOrThrow("id"))) },
						null, null, "id");
				try {
					while (actions.moveToNext()) {
						// Arguments follow the constructor's order, which takes title (column 3)
						// before type (column 2).
						DataServiceAction action = new DataServiceAction(readCachedContact(db, keyArgs, actions.getLong(0)), actions.getString(1), actions.getString(3),
								actions.getString(2), actions.getString(4), actions.getString(5));
						line.addAction(action);
					}
				} finally {
					actions.close();
				}
				box.getLines().add(line);
			}
		} finally {
			lines.close();
		}
	}

	/**
	 * Null when the action has no contact row.
	 */
	private DataServiceContact readCachedContact(SQLiteDatabase db, String[] keyArgs, long actionId) {
		DataServiceContact contact = null;
		Cursor cursor = db.query("data_services_contact", null, PAGE_KEY_SELECTION + " AND actionId = ?",
				new String[] { keyArgs[0], keyArgs[1], keyArgs[2], String.valueOf(actionId) }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				contact = new DataServiceContact();
				contact.setLabel(getCursorString(cursor, "label"));
				contact.setLastname(getCursorString(cursor, "lastname"));
				contact.setFirstname(getCursorString(cursor, "firstname"));
				contact.setCompanyname(getCursorString(cursor, "companyname"));
				contact.setContactId(getCursorString(cursor, "contactId"));
				contact.setAccountName(getCursorString(cursor, "accountName"));
				contact.setAccountId(getCursorString(cursor, "accountId"));
				contact.setStreet(getCursorString(cursor, "street"));
				contact.setPostalCode(getCursorString(cursor, "postalCode"));
				contact.setCity(getCursorString(cursor, "city"));
				contact.setRegion(getCursorString(cursor, "region"));
				contact.setCountry(getCursorString(cursor, "country"));
				contact.setPhone(getCursorString(cursor, "phone"));
				contact.setMobile(getCursorString(cursor, "mobile"));
				contact.setMail(getCursorString(cursor, "mail"));
				contact.setEmployeeId(getCursorString(cursor, "employeeId"));
				contact.setPrivateStreet(getCursorString(cursor, "privateStreet"));
				contact.setPrivatePostalCode(getCursorString(cursor, "privatePostalCode"));
				contact.setPrivateCity(getCursorString(cursor, "privateCity"));
				contact.setPrivateRegion(getCursorString(cursor, "privateRegion"));
				contact.setPrivateCountry(getCursorString(cursor, "privateCountry"));
				contact.setPrivatePhone(getCursorString(cursor, "privatePhone"));
				contact.setPrivateMail(getCursorString(cursor, "privateMail"));
			}
		} finally {
			cursor.close();
		}
		return contact;
	}

	private void readCachedInputValues(SQLiteDatabase db, String[] keyArgs, long boxId, DataServiceBox box) {
		Cursor cursor = db.query("data_services_input_value", new String[] { "id", "name", "value", "secondValue" }, PAGE_KEY_SELECTION + " AND boxId = ?",
				new String[] { keyArgs[0], keyArgs[1], keyArgs[2], String.valueOf(boxId) }, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				DataServiceInputValue inputValue = new DataServiceInputValue();
				inputValue.setName(cursor.getString(1));
				inputValue.setValue(cursor.getString(2));
				inputValue.setSecondValue(cursor.getString(3));
				String[] valueArgs = { keyArgs[0], keyArgs[1], keyArgs[2], String.valueOf(cursor.getLong(0)) };

				Cursor attributes = db.query("data_services_input_value_attributes", new String[] { "theKey", "theValue" }, PAGE_KEY_SELECTION + " AND inputValueId = ?",
						valueArgs, null, null, null);
				try {
					while (attributes.moveToNext()) {
						inputValue.addAttribute(attributes.getString(0), attributes.getString(1));
					}
				} finally {
					attributes.close();
				}
				Cursor multiAttributes = db.query("data_services_input_value_multi_attributes", new String[] { "attributeName", "attributeValue" },
						PAGE_KEY_SELECTION + " AND inputValueId = ?", valueArgs, null, null, null);
				try {
					while (multiAttributes.moveToNext()) {
						inputValue.addMultiAttribute(multiAttributes.getString(0), multiAttributes.getString(1));
					}
				} finally {
					multiAttributes.close();
				}
				Cursor conditions = db.query("data_services_input_value_conditions", new String[] { "attributeName", "operator", "name", "inputName", "inputValue" },
						PAGE_KEY_SELECTION + " AND inputValueId = ?", valueArgs, null, null, null);
				try {
					while (conditions.moveToNext()) {
						// One condition list per attribute name, created on the first condition
						// for it.
						List<DataServiceCondition> list = inputValue.getConditions().get(conditions.getString(0));
						if (list == null) {
							list = new ArrayList<>();
							inputValue.addConditions(conditions.getString(0), list);
						}
						DataServiceCondition condition = new DataServiceCondition();
						condition.setOperator(conditions.getString(1));
						condition.setName(conditions.getString(2));
						condition.setInputName(conditions.getString(3));
						condition.setInputValue(conditions.getString(4));
						list.add(condition);
					}
				} finally {
					conditions.close();
				}
				// Keyed by name, so a later value of the same name replaces an earlier one.
				box.getInputValues().put(inputValue.getName(), inputValue);
			}
		} finally {
			cursor.close();
		}
	}

	private static String getCursorString(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	private static boolean getCursorBoolean(Cursor cursor, String column) {
		// Only 1 reads as true; NULL reads as 0 and so as false.
		return cursor.getInt(cursor.getColumnIndexOrThrow(column)) == 1;
	}

	private static Boolean getCursorBooleanObject(Cursor cursor, String column) {
		int index = cursor.getColumnIndexOrThrow(column);
		// NULL stays null instead of becoming false.
		return cursor.isNull(index) ? null : cursor.getInt(index) == 1;
	}

	public void flushSingleEntryFromCache(String backendId, String pageName, String pageId, OutgoingInputs inputs) {
		// The inputs are turned into their key the same way addDataServicePageToCache does.
		flushSingleEntryFromCache(backendId, pageName, pageId, getDataServiceInputKey(inputs));
	}

	public void flushSingleEntryFromCache(String backendId, String pageName, String pageId, int inputsKey) {
		// Deletes exactly one entry, from every page cache table, in one transaction.
		int pageKey = getDataServicePageKey(backendId, getUsernameForBackendId(backendId), pageName);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			deleteCachedPage(db, cachedPageArgs(pageKey, getDataServicePageIdKey(pageId), inputsKey));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes the cached entries of a page whose id carries another version than the given one,
	 * e.g. "ORD#VERSION#2" when "ORD#VERSION#3" arrives.
	 */
	public void flushPreviousVersionsFromCache(String backendId, String pageName, String pageIdWithoutVersion, String version) {
		// substr compares the first prefix.length() characters, e.g. "ORD#VERSION#" has 12, so
		// every cached id of that base except the current full id is removed.
		int pageKey = getDataServicePageKey(backendId, getUsernameForBackendId(backendId), pageName);
		String prefix = pageIdWithoutVersion + "#VERSION#";
		deleteCachedPages("pageKey = ? AND substr(pageId, 1, ?) = ? AND pageId <> ?",
				new String[] { String.valueOf(pageKey), String.valueOf(prefix.length()), prefix, prefix + version });
	}

	public void clearDataServiceCache() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Removes every cached page of every backend and user, and all calendar items.
			for (String table : PAGE_CACHE_TABLES) {
				db.delete(table, null, null);
			}
			db.delete("calendar_items", null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes cache rows whose page entry no longer exists.
	 */
	public void cleanUpDataServicePageCache() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Starts at 1 to skip data_services_page itself, whose rows decide what stays.
			for (int i = 1; i < PAGE_CACHE_TABLES.length; i++) {
				db.execSQL("DELETE FROM " + PAGE_CACHE_TABLES[i] + " WHERE NOT EXISTS (SELECT 1 FROM data_services_page p WHERE p.pageKey = " + PAGE_CACHE_TABLES[i]
						+ ".pageKey AND p.pageIdKey = " + PAGE_CACHE_TABLES[i] + ".pageIdKey AND p.inputsKey = " + PAGE_CACHE_TABLES[i] + ".inputsKey)");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes pages and calendar items kept longer than the maximum time in cache.
	 */
	public void cleanOldPages() {
		long maximumTimeInCache = getMaximumTimeInCache();
		// No limit means nothing is old enough to remove.
		if (maximumTimeInCache == Long.MAX_VALUE) {
			return;
		}
		long limit = System.currentTimeMillis() - maximumTimeInCache;
		deleteCachedPages("timestamp < ?", new String[] { String.valueOf(limit) });
		// Calendar items go by their end time, pages by their stored timestamp.
		dbHelper.getWritableDatabase().delete("calendar_items", "end < ?", new String[] { String.valueOf(limit) });
		Logger.d("PersistenceService", "cleaned pages older than " + new Date(limit));
	}

	/**
	 * Ids of cached instances of a page whose version differs from the backend's current one.
	 */
	public List<String> getExpiredPageIds(String backendId, String pageName, String pageVersion) {
		List<String> pageIds = new ArrayList<>();
		int pageKey = getDataServicePageKey(backendId, getUsernameForBackendId(backendId), pageName);
		// Version compared ignoring case; a null current version is compared with "", so stored
		// instances with any non-empty version, or with none, count as expired.
		Cursor cursor = dbHelper.getReadableDatabase().query(true, "data_services_page", new String[] { "pageId" },
				"pageKey = ? AND pageId IS NOT NULL AND pageId <> '' AND (pageVersion IS NULL OR lower(pageVersion) <> ?)",
				new String[] { String.valueOf(pageKey), pageVersion == null ? "" : pageVersion.toLowerCase() }, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				pageIds.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return pageIds;
	}

	/**
	 * True when no entry of the page is cached, or the newest one is past its time to live.
	 */
	public boolean isRefreshCacheForPage(String backendId, String pageName, String pageId) {
		// anyInputs lets the newest entry of any inputs decide, and the cache rules make its age
		// and loadfromcache value count.
		return getDataServicePageFromCache(backendId, pageName, pageId, null, true, true) == null;
	}

	/**
	 * Sets the offline state of the cached entries of a page; null inputs or parent select every
	 * entry.
	 */
	public void updatePageStateInCache(String backendId, String pageName, String pageId, OutgoingInputs inputs, ParentPageData parentPageData, int state) {
		int pageKey = getDataServicePageKey(backendId, getUsernameForBackendId(backendId), pageName);
		StringBuilder selection = new StringBuilder("pageKey = ? AND pageIdKey = ?");
		List<String> args = new ArrayList<>();
		args.add(String.valueOf(pageKey));
		args.add(String.valueOf(getDataServicePageIdKey(pageId)));
		// With null inputs the inputs key is left out of the selection, so entries of all inputs
		// change.
		if (inputs != null) {
			selection.append(" AND inputsKey = ?");
			args.add(String.valueOf(getDataServiceInputKey(inputs)));
		}
		if (parentPageData != null) {
			selection.append(" AND parentPageKey = ?");
			args.add(String.valueOf(parentPageData.getPageKey()));
		}
		ContentValues values = new ContentValues();
		values.put("state", state);
		// Only the state column of the matching page rows is updated.
		dbHelper.getWritableDatabase().update("data_services_page", values, selection.toString(), args.toArray(new String[0]));
	}


	public HashMap<String, List<String>> getVisibleAutoReloadPages() {
		HashMap<String, List<String>> pages = new HashMap<>();
		for (DataServiceBackend backend : getDataServiceBackends()) {
			if (backend.isVisible()) {
				// Hidden backends and backends without a non-empty list are left out; each list is
				// a copy.
				DataServiceConfig config = getDataServiceConfig(backend.getInternalId(), getUsernameForBackendId(backend.getInternalId()));
				if (config != null && config.getAutoReloadPages() != null && !config.getAutoReloadPages().isEmpty()) {
					pages.put(backend.getInternalId(), new ArrayList<>(config.getAutoReloadPages()));
				}
			}
		}
		return pages;
	}

	public List<CalendarReloadPage> getVisibleCalendarReloadPages() {
		List<CalendarReloadPage> pages = new ArrayList<>();
		for (DataServiceBackend backend : getDataServiceBackends()) {
			if (backend.isVisible()) {
				DataServiceConfig config = getDataServiceConfig(backend.getInternalId(), getUsernameForBackendId(backend.getInternalId()));
				if (config != null && config.getPageAttributes() != null) {
					for (Map.Entry<String, DataServiceConfigPageAttributes> entry : config.getPageAttributes().entrySet()) {
						// attributes are kept per "pageName;pageId"; a calendar is reloaded without a page id
						if (entry.getValue().isCalendarPage() && entry.getKey().endsWith(";")) {
							CalendarReloadPage page = new CalendarReloadPage();
							page.setBackendId(backend.getInternalId());
							// The trailing ";" is stripped to get the page name.
							page.setPageName(entry.getKey().substring(0, entry.getKey().length() - 1));
							page.setCalendarPreferredCachePastDays(entry.getValue().getCalendarPreferredCachePastDays());
							page.setCalendarPreferredCacheFutureDays(entry.getValue().getCalendarPreferredCacheFutureDays());
							pages.add(page);
						}
					}
				}
			}
		}
		return pages;
	}

	public boolean autoReloadPagesAvailable() {
		// True when any visible backend has an auto reload page or a calendar page.
		return !getVisibleAutoReloadPages().isEmpty() || !getVisibleCalendarReloadPages().isEmpty();
	}

	/**
	 * The reload interval in minutes: the user's choice, or the config's default for -1; 0 means
	 * never, any other value is at least 15.
	 */
	public int getAutoReloadPageInterval() {
		int interval = getUserAutoReloadPageInterval();
		if (interval == -1) {
			interval = getDefaultAutoReloadPageIntervalMinutes();
		}
		// e.g. 5 gives 15, 30 stays 30, 0 gives 0; a negative value other than -1 also gives 0.
		return interval > 0 ? Math.max(interval, 15) : 0;
	}

	public int getAutoReloadPagesAlarmActive() {
		// 0 when nothing is stored.
		return prefs.getInt(SharedPrefsUtils.PREF_KEY_AUTO_RELOAD_PAGES_ALARM_ACTIVE, 0);
	}

	public void setAutoReloadPagesAlarmActive(int interval) {
		prefs.edit().putInt(SharedPrefsUtils.PREF_KEY_AUTO_RELOAD_PAGES_ALARM_ACTIVE, interval).apply();
	}

	public boolean isDataServicesCheckReloadIntervalNeeded() {
		return prefs.getBoolean(PREF_KEY_CHECK_RELOAD_INTERVAL_NEEDED, false);
	}

	public void setDataServicesCheckReloadIntervalNeeded(boolean needed) {
		prefs.edit().putBoolean(PREF_KEY_CHECK_RELOAD_INTERVAL_NEEDED, needed).apply();
	}

	public boolean isDataServiceRefreshAutoReloadPagesNeeded() {
		return prefs.getBoolean(PREF_KEY_REFRESH_AUTO_RELOAD_PAGES_NEEDED, false);
	}

	public void setDataServicesRefreshAutoReloadPagesNeeded(boolean needed) {
		prefs.edit().putBoolean(PREF_KEY_REFRESH_AUTO_RELOAD_PAGES_NEEDED, needed).apply();
	}


	public void clearDataServiceLastHits() {
		// Clears the four last-hit tables together in one transaction.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("data_services_lasthit_line", null, null);
			db.delete("data_services_lasthit_action", null, null);
			db.delete("data_services_lasthit_image", null, null);
			db.delete("data_services_lasthit_contact", null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}


	private int getCalendarConfigKey(String backendId) {
		// The page key with no page name, so one key covers all calendar pages of a backend and
		// user; the page name column tells them apart.
		return getDataServicePageKey(backendId, getUsernameForBackendId(backendId), null);
	}

	/**
	 * Replaces the stored items of a calendar page within the date range its request asked for
	 * (_CalendarDataStartDate to _CalendarDataEndDate), or all of them without such a range, and
	 * schedules the reminder of each item with a notification time for its detail page.
	 */
	private void insertCalendarItems(SQLiteDatabase db, String backendId, String calendarPageName, List<CalendarItem> items, OutgoingInputs inputs) {
		String configKey = String.valueOf(getCalendarConfigKey(backendId));
		String startDate = null;
		String endDate = null;
		// The range comes from the request's text inputs; a request without both inputs replaces
		// all items of the page.
		if (inputs != null) {
			for (int i = 0; i < inputs.getTextInputSize(); i++) {
				if ("_CalendarDataStartDate".equals(inputs.getTextInputAt(i).getName())) {
					startDate = inputs.getTextInputAt(i).getValue();
				} else if ("_CalendarDataEndDate".equals(inputs.getTextInputAt(i).getName())) {
					endDate = inputs.getTextInputAt(i).getValue();
				}
			}
		}
		boolean deleted = false;
		if (startDate != null && endDate != null) {
			try {
				// Parsed as yyyy-MM-dd in the default time zone; the end is moved to the next
				// midnight, so items that start on the end day are also replaced.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				Calendar end = Calendar.getInstance();
				end.setTime(format.parse(endDate));
				end.add(Calendar.DAY_OF_YEAR, 1);
				db.delete("calendar_items", "configKey = ? AND calendarPageName = ? AND start >= ? AND start < ?",
						new String[] { configKey, calendarPageName, String.valueOf(format.parse(startDate).getTime()), String.valueOf(end.getTimeInMillis()) });
				deleted = true;
			} catch (ParseException e) {
				// An unparsable range falls back to replacing all items of the page.
				Logger.w("PersistenceService", "unparsable calendar range " + startDate + " - " + endDate);
			}
		}
		if (!deleted) {
			db.delete("calendar_items", "configKey = ? AND calendarPageName = ?", new String[] { configKey, calendarPageName });
		}
		for (CalendarItem item : items) {
			// Items without a start time are not stored.
			if (item.getStartTime() == null) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("configKey", configKey);
			values.put("calendarPageName", calendarPageName);
			values.put("start", item.getStartTime().getTimeInMillis());
			// An item without an end is stored as ending at its start.
			values.put("end", item.getEndTime() == null ? item.getStartTime().getTimeInMillis() : item.getEndTime().getTimeInMillis());
			values.put("allDay", item.isAllDay());
			values.put("title", item.getName());
			values.put("location", item.getLocation());
			values.put("detailLinkPageName", item.getDetailLinkPageName());
			values.put("detailLinkPageId", item.getDetailLinkPageId());
			values.put("iconName", item.getIconName());
			values.put("loadNonCachedDetailPage", item.isLoadNonCachedDetailPage());
			values.put("deactivateLink", item.isDeactivateLink());
			values.put("notificationDescription", item.getNotificationDescription());
			// Items with a notification time also schedule a notification for their detail page.
			if (item.getNotificationTime() != null) {
				values.put("notificationDateTime", item.getNotificationTime().getTime());
				Notification notification = new Notification();
				notification.setBackendId(backendId);
				notification.setPageName(item.getDetailLinkPageName());
				notification.setPageId(item.getDetailLinkPageId());
				notification.setTimestamp(item.getNotificationTime().getTime());
				notification.setDescription(item.getNotificationDescription());
				BackgroundUtils.addOrUpdateNotification(this, notification);
			}
			db.insert("calendar_items", null, values);
		}
	}

	/**
	 * The stored items of a calendar page that overlap the time from start to end.
	 */
	public List<WeekViewEvent> getCalendarItems(String backendId, String calendarPageName, Calendar start, Calendar end) {
		// Items overlap when they start at or before the end and end at or after the start, so an
		// item ending exactly at the start is included.
		List<WeekViewEvent> events = new ArrayList<>();
		Cursor cursor = dbHelper.getReadableDatabase().query("calendar_items", null, "configKey = ? AND calendarPageName = ? AND start <= ? AND end >= ?",
				new String[] { String.valueOf(getCalendarConfigKey(backendId)), calendarPageName, String.valueOf(end.getTimeInMillis()),
						String.valueOf(start.getTimeInMillis()) }, null, null, "start");
		try {
			while (cursor.moveToNext()) {
				CalendarItem item = new CalendarItem();
				Calendar startTime = Calendar.getInstance();
				startTime.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("start")));
				item.setStartTime(startTime);
				Calendar endTime = Calendar.getInstance();
				endTime.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("end")));
				item.setEndTime(endTime);
				item.setAllDay(getCursorBoolean(cursor, "allDay"));
				item.setName(getCursorString(cursor, "title"));
				item.setLocation(getCursorString(cursor, "location"));
				item.setDetailLinkPageName(getCursorString(cursor, "detailLinkPageName"));
				item.setDetailLinkPageId(getCursorString(cursor, "detailLinkPageId"));
				item.setIconName(getCursorString(cursor, "iconName"));
				item.setLoadNonCachedDetailPage(getCursorBoolean(cursor, "loadNonCachedDetailPage"));
				item.setDeactivateLink(getCursorBoolean(cursor, "deactivateLink"));
				item.setNotificationDescription(getCursorString(cursor, "notificationDescription"));
				int notificationIndex = cursor.getColumnIndexOrThrow("notificationDateTime");
				if (!cursor.isNull(notificationIndex)) {
					item.setNotificationTime(new Date(cursor.getLong(notificationIndex)));
				}
				events.add(item);
			}
		} finally {
			cursor.close();
		}
		return events;
	}


	/**
	 * The inputs as request rows: type, boxname, name, value and date format.
	 */
	private List<String[]> getOutgoingInputRows(OutgoingInputs inputs) {
		// Rows come in a fixed order of input types; insertTransactionSummary relies on this order
		// to pair each input with its row.
		List<String[]> rows = new ArrayList<>();
		if (inputs != null) {
			for (int i = 0; i < inputs.getButtonInputSize(); i++) {
				ButtonInput input = inputs.getButtonInputAt(i);
				rows.add(new String[] { "ButtonInput", input.getBoxname(), input.getName(), input.getValue(), null });
			}
			for (int i = 0; i < inputs.getChoiceInputSize(); i++) {
				ChoiceInput input = inputs.getChoiceInputAt(i);
				rows.add(new String[] { "ChoiceInput", input.getBoxname(), input.getName(), input.getChoice(), null });
			}
			for (int i = 0; i < inputs.getDateInputSize(); i++) {
				DateInput input = inputs.getDateInputAt(i);
				// The date goes in as its millisecond text; Long.MIN_VALUE text is taken by
				// insertTransactionSummary as no value.
				rows.add(new String[] { "DateInput", input.getBoxname(), input.getName(), String.valueOf(input.getDate()), input.getDateFormat() });
			}
			for (int i = 0; i < inputs.getTextInputSize(); i++) {
				TextInput input = inputs.getTextInputAt(i);
				rows.add(new String[] { "TextInput", input.getBoxname(), input.getName(), input.getValue(), input.getType() });
			}
			for (int i = 0; i < inputs.getCheckboxInputSize(); i++) {
				CheckboxInput input = inputs.getCheckboxInputAt(i);
				rows.add(new String[] { "CheckboxInput", input.getBoxname(), input.getName(), input.getValue(), null });
			}
			for (int i = 0; i < inputs.getPhotoInputSize(); i++) {
				PhotoInput input = inputs.getPhotoInputAt(i);
				rows.add(new String[] { "PhotoInput", input.getBoxname(), input.getName(), input.getValue(), null });
			}
			for (int i = 0; i < inputs.getGPSInputSize(); i++) {
				GPSInput input = inputs.getGPSInputAt(i);
				rows.add(new String[] { "GPSInput", input.getBoxname(), input.getName(), input.getValue(), null });
			}
			for (int i = 0; i < inputs.getSummaryInputSize(); i++) {
				SummaryInput input = inputs.getSummaryInputAt(i);
				rows.add(new String[] { "SummaryInput", input.getBoxname(), input.getName(), input.getValue(), null });
			}
			for (int i = 0; i < inputs.getFileInputSize(); i++) {
				FileInput input = inputs.getFileInputAt(i);
				rows.add(new String[] { "FileInput", input.getBoxname(), input.getName(), input.getValue(), null });
			}
			for (int i = 0; i < inputs.getTableInputSize(); i++) {
				TableInput input = inputs.getTableInputAt(i);
				rows.add(new String[] { "TableInput", input.getBoxname(), input.getName(), input.getValue(), null });
			}
			for (int i = 0; i < inputs.getGridLayoutInputSize(); i++) {
				GridLayoutInput input = inputs.getGridLayoutInputAt(i);
				// Grid layout inputs are stored without value or date format.
				rows.add(new String[] { "GridLayoutInput", input.getBoxname(), input.getName(), null, null });
			}
		}
		return rows;
	}

	/**
	 * Rebuilds inputs from rows of type, boxname, name, value and date format; closes the cursor.
	 * Gives null when there are none.
	 */
	private OutgoingInputs readOutgoingInputs(Cursor cursor) {
		// Null when the cursor has no rows; a type not named below gives a GridLayoutInput.
		OutgoingInputs inputs = null;
		try {
			while (cursor.moveToNext()) {
				if (inputs == null) {
					inputs = new OutgoingInputs();
				}
				String type = cursor.getString(0);
				String value = cursor.getString(3);
				Input input;
				if ("ButtonInput".equals(type)) {
					ButtonInput buttonInput = new ButtonInput();
					buttonInput.setValue(value);
					input = buttonInput;
				} else if ("ChoiceInput".equals(type)) {
					ChoiceInput choiceInput = new ChoiceInput();
					choiceInput.setChoice(value);
					input = choiceInput;
				} else if ("DateInput".equals(type)) {
					DateInput dateInput = new DateInput();
					// A NULL date value is read back as Long.MIN_VALUE.
					dateInput.setDate(value == null ? Long.MIN_VALUE : Long.parseLong(value));
					if (cursor.getString(4) != null) {
						dateInput.setDateFormat(cursor.getString(4));
					}
					input = dateInput;
				} else if ("TextInput".equals(type)) {
					TextInput textInput = new TextInput();
					textInput.setValue(value);
					textInput.setType(cursor.getString(4));
					input = textInput;
				} else if ("CheckboxInput".equals(type)) {
					CheckboxInput checkboxInput = new CheckboxInput();
					checkboxInput.setValue(value);
					input = checkboxInput;
				} else if ("PhotoInput".equals(type)) {
					PhotoInput photoInput = new PhotoInput();
					photoInput.setValue(value);
					input = photoInput;
				} else if ("GPSInput".equals(type)) {
					GPSInput gpsInput = new GPSInput();
					gpsInput.setValue(value);
					input = gpsInput;
				} else if ("SummaryInput".equals(type)) {
					SummaryInput summaryInput = new SummaryInput();
					summaryInput.setValue(value);
					input = summaryInput;
				} else if ("FileInput".equals(type)) {
					FileInput fileInput = new FileInput();
					fileInput.setValue(value);
					input = fileInput;
				} else if ("TableInput".equals(type)) {
					TableInput tableInput = new TableInput();
					tableInput.setValue(value);
					input = tableInput;
				} else {
					input = new GridLayoutInput();
				}
				input.setBoxname(cursor.getString(1));
				input.setName(cursor.getString(2));
				if (input instanceof ButtonInput) {
					inputs.addButtonInput((ButtonInput) input);
				} else if (input instanceof ChoiceInput) {
					inputs.addChoiceInput((ChoiceInput) input);
				} else if (input instanceof DateInput) {
					inputs.addDateInput((DateInput) input);
				} else if (input instanceof TextInput) {
					inputs.addTextInput((TextInput) input);
				} else if (input instanceof CheckboxInput) {
					inputs.addCheckboxInput((CheckboxInput) input);
				} else if (input instanceof PhotoInput) {
					inputs.addPhotoInput((PhotoInput) input);
				} else if (input instanceof GPSInput) {
					inputs.addGPSInput((GPSInput) input);
				} else if (input instanceof SummaryInput) {
					inputs.addSummaryInput((SummaryInput) input);
				} else if (input instanceof FileInput) {
					inputs.addFileInput((FileInput) input);
				} else if (input instanceof TableInput) {
					inputs.addTableInput((TableInput) input);
				} else {
					inputs.addGridLayoutInput((GridLayoutInput) input);
				}
			}
		} finally {
			cursor.close();
		}
		return inputs;
	}

	/**
	 * Stores a request for the background queue with its inputs and reload pages; inputs of a
	 * transaction are also kept for the transaction summary.
	 */
	public void addDataServiceOfflineQueueCommunication(String offlineId, String backendId, String pageName, String pageId, OutgoingInputs inputs, String messageId,
			ParentPageData parentData, int type, String description, boolean flushCacheAfterSuccess, List<String> reloadPages, String userItemTitle,
			String transactionId, boolean transactionPage) {
		// An offline id that parses as a long becomes the item's timestamp; any other id gets the
		// current time.
		long timestamp;
		try {
			timestamp = Long.parseLong(offlineId);
		} catch (NumberFormatException e) {
			timestamp = System.currentTimeMillis();
		}
		ContentValues values = new ContentValues();
		values.put("offlineId", offlineId);
		values.put("backendId", backendId);
		values.put("pageName", pageName);
		values.put("pageKey", getDataServicePageKey(backendId, getUsernameForBackendId(backendId), pageName));
		values.put("pageId", pageId);
		values.put("pageIdKey", getDataServicePageIdKey(pageId));
		values.put("inputsKey", getDataServiceInputKey(inputs));
		values.put("messageId", messageId);
		// Parent columns are filled only when there is parent data; otherwise they stay NULL.
		if (parentData != null) {
			values.put("parentPageName", parentData.getPageName());
			values.put("parentPageId", parentData.getPageId());
			values.put("parentPageKey", parentData.getPageKey());
			values.put("parentPageIdKey", getDataServicePageIdKey(parentData.getPageId()));
			values.put("parentInputsKey", parentData.getInputKey());
		}
		values.put("timestamp", timestamp);
		values.put("type", type);
		values.put("description", description);
		values.put("userItemTitle", userItemTitle);
		values.put("flushCacheAfterSuccess", flushCacheAfterSuccess);
		// A new item starts as not executed with no retries.
		values.put("successfullyExecuted", false);
		values.put("transactionId", transactionId);
		values.put("transactionPage", transactionPage);
		values.put("retryCount", 0);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.insert("offline_queue_communication", null, values);
			for (String[] row : getOutgoingInputRows(inputs)) {
				values = new ContentValues();
				values.put("offlineId", offlineId);
				values.put("type", row[0]);
				values.put("boxname", row[1]);
				values.put("name", row[2]);
				values.put("value", row[3]);
				values.put("dateFormat", row[4]);
				values.put("transactionId", transactionId);
				db.insert("offline_queue_communication_user_input_values", null, values);
			}
			if (reloadPages != null) {
				for (String reloadPage : reloadPages) {
					values = new ContentValues();
					values.put("offlineId", offlineId);
					values.put("pageName", reloadPage);
					db.insert("offline_queue_communication_reload_pages", null, values);
				}
			}
			if (!TextUtils.isEmpty(transactionId) && inputs != null) {
				// With parent data the summary is filed under the parent page, otherwise under the
				// page itself.
				insertTransactionSummary(db, transactionId, parentData != null ? parentData.getPageName() : pageName, parentData != null ? parentData.getPageId() : pageId,
						inputs);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// The row is read back after the commit, so the event carries the item as stored.
		if (EventBus.getDefault().hasSubscriberForEvent(QueueItemAddedEvent.class)) {
			Cursor cursor = db.query("offline_queue_communication", null, "offlineId = ?", new String[] { offlineId }, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					EventBus.getDefault().post(new QueueItemAddedEvent(readQueueItem(cursor)));
				}
			} finally {
				cursor.close();
			}
		}
	}

	private void insertTransactionSummary(SQLiteDatabase db, String transactionId, String pageName, String pageId, OutgoingInputs inputs) {
		// Collects inputs in the same order as getOutgoingInputRows, which lists grid layout
		// inputs last, so index i pairs each input here with its row.
		List<Input> all = new ArrayList<>();
		for (int i = 0; i < inputs.getButtonInputSize(); i++) all.add(inputs.getButtonInputAt(i));
		for (int i = 0; i < inputs.getChoiceInputSize(); i++) all.add(inputs.getChoiceInputAt(i));
		for (int i = 0; i < inputs.getDateInputSize(); i++) all.add(inputs.getDateInputAt(i));
		for (int i = 0; i < inputs.getTextInputSize(); i++) all.add(inputs.getTextInputAt(i));
		for (int i = 0; i < inputs.getCheckboxInputSize(); i++) all.add(inputs.getCheckboxInputAt(i));
		for (int i = 0; i < inputs.getPhotoInputSize(); i++) all.add(inputs.getPhotoInputAt(i));
		for (int i = 0; i < inputs.getGPSInputSize(); i++) all.add(inputs.getGPSInputAt(i));
		for (int i = 0; i < inputs.getSummaryInputSize(); i++) all.add(inputs.getSummaryInputAt(i));
		for (int i = 0; i < inputs.getFileInputSize(); i++) all.add(inputs.getFileInputAt(i));
		for (int i = 0; i < inputs.getTableInputSize(); i++) all.add(inputs.getTableInputAt(i));
		List<String[]> rows = getOutgoingInputRows(inputs);

		// ifnull lets a NULL page id match "".
		String[] pageArgs = { transactionId, pageName, pageId == null ? "" : pageId };
		// The page's previous summary rows are removed before the new ones are written.
		db.delete("transaction_summary_inputs", "transactionId = ? AND pageName = ? AND ifnull(pageId, '') = ?", pageArgs);
		db.delete("transaction_summary_attributes", "transactionId = ? AND pageName = ? AND ifnull(pageId, '') = ?", pageArgs);
		db.delete("transaction_summary_table_input_lines", "transactionId = ? AND pageName = ? AND ifnull(pageId, '') = ?", pageArgs);
		for (int i = 0; i < all.size(); i++) {
			Input input = all.get(i);
			ContentValues values = new ContentValues();
			values.put("transactionId", transactionId);
			values.put("pageName", pageName);
			values.put("pageId", pageId);
			values.put("inputName", input.getName());
			values.put("inputLabel", input.getLabel());
			values.put("inputType", input.getInputType());
			values.put("visible", input.isVisibleForSummary());
			// A value counts as set when non-empty and not the Long.MIN_VALUE text of an unset
			// date.
			values.put("valueSet", !TextUtils.isEmpty(rows.get(i)[3]) && !String.valueOf(Long.MIN_VALUE).equals(rows.get(i)[3]));
			values.put("valueDescription", input.getInputValueDescription());
			db.insert("transaction_summary_inputs", null, values);

			if (input instanceof TableInput) {
				TableInput tableInput = (TableInput) input;
				// Merges the additional attributes with the summary labels, each label stored as a
				// "label" attribute of its data source key; inner maps are copied, so the input's
				// own maps stay unchanged.
				Map<String, HashMap<String, String>> attributes = new HashMap<>();
				if (tableInput.getAdditionalAttributesMap() != null) {
					attributes.putAll(tableInput.getAdditionalAttributesMap());
				}
				if (tableInput.getLabelsForSummary() != null) {
					for (Map.Entry<String, String> label : tableInput.getLabelsForSummary().entrySet()) {
						HashMap<String, String> map = attributes.get(label.getKey()) == null ? new HashMap<String, String>() : new HashMap<>(attributes.get(label.getKey()));
						map.put("label", label.getValue());
						attributes.put(label.getKey(), map);
					}
				}
				for (Map.Entry<String, HashMap<String, String>> entry : attributes.entrySet()) {
					for (Map.Entry<String, String> attribute : entry.getValue().entrySet()) {
						values = new ContentValues();
						values.put("transactionId", transactionId);
						values.put("pageName", pageName);
						values.put("pageId", pageId);
						values.put("inputName", input.getName());
						values.put("dataSourceKey", entry.getKey());
						values.put("attributeName", attribute.getKey());
						values.put("attributeValue", attribute.getValue());
						db.insert("transaction_summary_attributes", null, values);
					}
				}
				if (tableInput.getDataLinesForSummary() != null) {
					// Line numbers start at 0 in list order; getTransactionPages reads them back
					// in that order.
					for (int line = 0; line < tableInput.getDataLinesForSummary().size(); line++) {
						DataLine dataLine = tableInput.getDataLinesForSummary().get(line);
						for (Map.Entry<String, String> value : dataLine.getValueMap().entrySet()) {
							values = new ContentValues();
							values.put("transactionId", transactionId);
							values.put("pageName", pageName);
							values.put("pageId", pageId);
							values.put("inputName", input.getName());
							values.put("lineNumber", line);
							values.put("dataSourceKey", value.getKey());
							values.put("rawValue", dataLine.getRawValue(value.getKey()));
							values.put("value", value.getValue());
							values.put("inputType", dataLine.getInputType(value.getKey()));
							db.insert("transaction_summary_table_input_lines", null, values);
						}
					}
				}
			}
		}
	}

	private DataServiceOfflineQueueItem readQueueItem(Cursor cursor) {
		DataServiceOfflineQueueItem item = new DataServiceOfflineQueueItem();
		item.setOfflineId(getCursorString(cursor, "offlineId"));
		item.setBackendId(getCursorString(cursor, "backendId"));
		item.setPageName(getCursorString(cursor, "pageName"));
		item.setPageId(getCursorString(cursor, "pageId"));
		item.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
		item.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
		item.setDescription(getCursorString(cursor, "description"));
		item.setUserItemTitle(getCursorString(cursor, "userItemTitle"));
		item.setErrorMessage(getCursorString(cursor, "errorMessage"));
		item.setSuccessfullyExecuted(getCursorBoolean(cursor, "successfullyExecuted"));
		item.setTransactionId(getCursorString(cursor, "transactionId"));
		item.setTransactionPage(getCursorBoolean(cursor, "transactionPage"));
		item.setRetryCount(cursor.getInt(cursor.getColumnIndexOrThrow("retryCount")));
		// The backend order comes from the current backend list, not from the stored row.
		item.setBackendOrder(getSortOrder(item.getBackendId()));
		return item;
	}

	private List<DataServiceOfflineQueueItem> queryQueueItems(String selection, String[] selectionArgs) {
		List<DataServiceOfflineQueueItem> items = new ArrayList<>();
		// Ordered by timestamp; the alias q is used by the subqueries of getUploadQueue.
		Cursor cursor = dbHelper.getReadableDatabase().query("offline_queue_communication q", null, selection, selectionArgs, null, null, "timestamp");
		try {
			while (cursor.moveToNext()) {
				items.add(readQueueItem(cursor));
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	/**
	 * Uploads waiting to run. Items of a transaction wait until its main page is queued; the main
	 * page itself waits for its child pages.
	 */
	public List<DataServiceOfflineQueueItem> getUploadQueue() {
		// Lists items without transaction, child pages whose transaction already has a main page
		// row, and main pages whose transaction has no unfinished child; e.g. a main page with one
		// done and one open child lists only the open child.
		List<DataServiceOfflineQueueItem> items = queryQueueItems("type IN (1, 8) AND successfullyExecuted = 0 AND (transactionId IS NULL OR transactionId = ''"
				+ " OR (transactionPage = 0 AND EXISTS (SELECT 1 FROM offline_queue_communication m WHERE m.transactionId = q.transactionId AND m.transactionPage = 1))"
				+ " OR (transactionPage = 1 AND NOT EXISTS (SELECT 1 FROM offline_queue_communication c WHERE c.transactionId = q.transactionId AND c.transactionPage = 0 AND c.successfullyExecuted = 0)))",
				null);
		// The comparator reorders the list from timestamp order.
		Collections.sort(items, new DataServiceOfflineQueueItemComparator(true));
		return items;
	}

	public List<DataServiceOfflineQueueItem> getDownloadQueue() {
		// Every unfinished item of any other type counts as a download.
		List<DataServiceOfflineQueueItem> items = queryQueueItems("type NOT IN (1, 8) AND successfullyExecuted = 0", null);
		Collections.sort(items, new DataServiceOfflineQueueItemComparator());
		return items;
	}

	public int getDataServiceOfflineQueueItemCount() {
		// Counts unfinished items of any type.
		return (int) DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "offline_queue_communication", "successfullyExecuted = 0");
	}

	public boolean isErrorItemInDataServiceOfflineQueue() {
		return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "offline_queue_communication",
				"successfullyExecuted = 0 AND errorMessage IS NOT NULL AND errorMessage <> ''") > 0;
	}

	public void setDataServiceOfflineQueueItemToFinished(String offlineId) {
		ContentValues values = new ContentValues();
		values.put("successfullyExecuted", true);
		// Marks the item done; it stays in the table.
		dbHelper.getWritableDatabase().update("offline_queue_communication", values, "offlineId = ?", new String[] { offlineId });
	}

	public void setDataServiceOfflineQueueItemErrorMessage(String offlineId, String errorMessage) {
		ContentValues values = new ContentValues();
		values.put("errorMessage", errorMessage);
		dbHelper.getWritableDatabase().update("offline_queue_communication", values, "offlineId = ?", new String[] { offlineId });
	}

	/**
	 * Removes a queue item; removing a transaction's main page also removes that transaction's
	 * summary and child page count.
	 */
	public void deleteDataServiceOfflineQueueCommunication(String offlineId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Only a main page row leads to its transaction data being deleted.
			Cursor cursor = db.query("offline_queue_communication", new String[] { "transactionId" }, "offlineId = ? AND transactionPage = 1", new String[] { offlineId },
					null, null, null);
			try {
				while (cursor.moveToNext()) {
					if (!cursor.isNull(0)) {
						deleteTransactionData(db, cursor.getString(0));
					}
				}
			} finally {
				cursor.close();
			}
			deleteQueueItems(db, "offlineId = ?", new String[] { offlineId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void deleteQueueItems(SQLiteDatabase db, String selection, String[] selectionArgs) {
		// Child rows are deleted first, because the subselect needs the queue rows that the last
		// delete removes.
		String subSelect = "offlineId IN (SELECT offlineId FROM offline_queue_communication WHERE " + selection + ")";
		db.delete("offline_queue_communication_user_input_values", subSelect, selectionArgs);
		db.delete("offline_queue_communication_reload_pages", subSelect, selectionArgs);
		db.delete("offline_queue_communication", selection, selectionArgs);
	}

	private void deleteTransactionData(SQLiteDatabase db, String transactionId) {
		String[] args = { transactionId };
		// Removes every summary table and the child page count of the transaction.
		db.delete("transaction_summary_boxes", "transactionId = ?", args);
		db.delete("transaction_summary_inputs", "transactionId = ?", args);
		db.delete("transaction_summary_attributes", "transactionId = ?", args);
		db.delete("transaction_summary_table_input_lines", "transactionId = ?", args);
		db.delete("transaction_remaining_childpage_count", "transactionId = ?", args);
	}

	/**
	 * True when an upload for the page is waiting; without a page id any upload for the page name
	 * counts.
	 */
	public boolean containsOfflineQueueUploadCommunication(String backendId, String pageName, String pageId) {
		String selection = "type IN (1, 8) AND successfullyExecuted = 0 AND backendId = ? AND pageName = ?";
		String[] args = { backendId, pageName };
		// Without a page id any waiting upload for the page name counts.
		if (!TextUtils.isEmpty(pageId)) {
			selection += " AND pageId = ?";
			args = new String[] { backendId, pageName, pageId };
		}
		return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "offline_queue_communication", selection, args) > 0;
	}

	/**
	 * True when data the user entered waits in the queue, for the backend or, with null, for any.
	 */
	public boolean isValidUserCommunicationInQueue(String backendId) {
		if (backendId == null) {
			return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "offline_queue_communication",
					"type = 1 AND successfullyExecuted = 0") > 0;
		}
		return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "offline_queue_communication",
				"type = 1 AND successfullyExecuted = 0 AND backendId = ?", new String[] { backendId }) > 0;
	}

	/**
	 * Keeps only the user's uploads for backends that are still there and visible; every other
	 * queue item is dropped.
	 */
	public void cleanUpOfflineQueue() {
		List<String> visibleBackendIds = new ArrayList<>();
		// One placeholder per visible backend id, e.g. "?, ?" for two.
		StringBuilder placeholders = new StringBuilder();
		for (DataServiceBackend backend : getDataServiceBackends()) {
			if (backend.isVisible()) {
				visibleBackendIds.add(backend.getInternalId());
				placeholders.append(placeholders.length() == 0 ? "?" : ", ?");
			}
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			if (visibleBackendIds.isEmpty()) {
				// With no visible backend every queue item is dropped.
				deleteQueueItems(db, "1 = 1", null);
			} else {
				// What is kept are unfinished type 1 items of visible backends.
				deleteQueueItems(db, "type <> 1 OR successfullyExecuted = 1 OR backendId IS NULL OR backendId NOT IN (" + placeholders + ")",
						visibleBackendIds.toArray(new String[0]));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public DataServiceRequest loadOfflineDataServiceRequest(String offlineId) {
		DataServiceRequest request = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("offline_queue_communication", null, "offlineId = ?", new String[] { offlineId }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				request = new DataServiceRequest();
				request.setOfflineId(offlineId);
				request.setBackendId(getCursorString(cursor, "backendId"));
				request.setPageName(getCursorString(cursor, "pageName"));
				request.setPageId(getCursorString(cursor, "pageId"));
				request.setMessageID(getCursorString(cursor, "messageId"));
				request.setParentPageName(getCursorString(cursor, "parentPageName"));
				request.setParentPageId(getCursorString(cursor, "parentPageId"));
				request.setParentPageKey(cursor.getInt(cursor.getColumnIndexOrThrow("parentPageKey")));
				request.setParentInputsKey(cursor.getInt(cursor.getColumnIndexOrThrow("parentInputsKey")));
				request.setOfflineSaveTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
				request.setOfflineDescription(getCursorString(cursor, "description"));
				request.setOfflineFlushCacheAfterSuccess(getCursorBoolean(cursor, "flushCacheAfterSuccess"));
				request.setTransactionId(getCursorString(cursor, "transactionId"));
				request.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
				// The tablet flag comes from the current device, not from the stored item.
				request.setTablet(LayoutUtils.isTablet(this));
			}
		} finally {
			cursor.close();
		}
		if (request != null) {
			// The inputs are read back in insertion order; null when the item had none.
			request.setInputs(readOutgoingInputs(db.query("offline_queue_communication_user_input_values", new String[] { "type", "boxname", "name", "value", "dateFormat" },
					"offlineId = ?", new String[] { offlineId }, null, null, "rowid")));
			Cursor reloadPages = db.query("offline_queue_communication_reload_pages", new String[] { "pageName" }, "offlineId = ?", new String[] { offlineId }, null, null,
					"rowid");
			try {
				while (reloadPages.moveToNext()) {
					request.getOfflineReloadPages().add(reloadPages.getString(0));
				}
			} finally {
				reloadPages.close();
			}
		}
		return request;
	}

	/**
	 * The waiting items of a transaction: its child pages, or with mainPage its main page.
	 */
	public List<DataServiceOfflineQueueItem> commitTransaction(String transactionId, boolean mainPage) {
		// Unfinished items of the transaction, in timestamp order.
		return queryQueueItems("transactionId = ? AND transactionPage = ? AND successfullyExecuted = 0", new String[] { transactionId, mainPage ? "1" : "0" });
	}

	/**
	 * Drops the queued transactions of a backend with their summaries.
	 */
	public void removeClientTransactions(String backendId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Each transaction id is taken once, so its data is deleted once.
			Cursor cursor = db.query(true, "offline_queue_communication", new String[] { "transactionId" },
					"backendId = ? AND transactionId IS NOT NULL AND transactionId <> ''", new String[] { backendId }, null, null, null, null);
			try {
				while (cursor.moveToNext()) {
					deleteTransactionData(db, cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
			deleteQueueItems(db, "backendId = ? AND transactionId IS NOT NULL AND transactionId <> ''", new String[] { backendId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public int getTransactionRemainingChildpageCount(String transactionId) {
		Cursor cursor = dbHelper.getReadableDatabase().query("transaction_remaining_childpage_count", new String[] { "remainingChildPageCount" }, "transactionId = ?",
				new String[] { transactionId }, null, null, null);
		try {
			// 0 when no count is stored.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public void setTransactionRemainingChildpageCount(String transactionId, int count) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("remainingChildPageCount", count);
		// Updates the row if there is one, else inserts it.
		if (db.update("transaction_remaining_childpage_count", values, "transactionId = ?", new String[] { transactionId }) == 0) {
			values.put("transactionId", transactionId);
			db.insert("transaction_remaining_childpage_count", null, values);
		}
	}

	/**
	 * The summary data of a transaction per page, keyed "pageName:pageId".
	 */
	public Hashtable<String, TransactionPage> getTransactionPages(String transactionId) {
		Hashtable<String, TransactionPage> pages = new Hashtable<>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] args = { transactionId };
		Cursor cursor = db.query("transaction_summary_boxes", new String[] { "pageName", "pageId", "boxName", "boxTitle", "visible", "valueSet" }, "transactionId = ?", args,
				null, null, null);
		try {
			while (cursor.moveToNext()) {
				TransactionSummaryBox box = new TransactionSummaryBox();
				box.setTitle(cursor.getString(3));
				box.setVisible(cursor.getInt(4) == 1);
				box.setValueSet(cursor.getInt(5) == 1);
				getTransactionPage(pages, cursor.getString(0), cursor.getString(1)).addBox(cursor.getString(2), box);
			}
		} finally {
			cursor.close();
		}
		cursor = db.query("transaction_summary_inputs", new String[] { "pageName", "pageId", "inputName", "inputLabel", "inputType", "visible", "valueSet", "valueDescription" },
				"transactionId = ?", args, null, null, null);
		try {
			while (cursor.moveToNext()) {
				TransactionSummaryInput input = new TransactionSummaryInput();
				input.setLabel(cursor.getString(3));
				input.setInputType(cursor.getInt(4));
				input.setVisible(cursor.getInt(5) == 1);
				input.setValueSet(cursor.getInt(6) == 1);
				input.setInputValueDescription(cursor.getString(7));
				getTransactionPage(pages, cursor.getString(0), cursor.getString(1)).addInput(cursor.getString(2), input);
			}
		} finally {
			cursor.close();
		}
		cursor = db.query("transaction_summary_attributes", new String[] { "pageName", "pageId", "inputName", "dataSourceKey", "attributeName", "attributeValue" },
				"transactionId = ?", args, null, null, null);
		try {
			while (cursor.moveToNext()) {
				TransactionPage page = getTransactionPage(pages, cursor.getString(0), cursor.getString(1));
				// A row without a data source key is an attribute of the input itself.
				if (cursor.isNull(3)) {
					page.addAdditionalAttribute(cursor.getString(2), cursor.getString(4), cursor.getString(5));
				} else {
					page.addAdditionalAttribute(cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
				}
			}
		} finally {
			cursor.close();
		}
		cursor = db.query("transaction_summary_table_input_lines", new String[] { "pageName", "pageId", "inputName", "lineNumber", "dataSourceKey", "rawValue", "value", "inputType" },
				"transactionId = ?", args, null, null, "lineNumber");
		try {
			while (cursor.moveToNext()) {
				getTransactionPage(pages, cursor.getString(0), cursor.getString(1)).addTableInputDataLineValues(cursor.getString(2), cursor.getInt(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6), cursor.getInt(7));
			}
		} finally {
			cursor.close();
		}
		return pages;
	}

	private TransactionPage getTransactionPage(Hashtable<String, TransactionPage> pages, String pageName, String pageId) {
		// Pages are keyed "pageName:pageId" with a null id as "".
		String key = pageName + ":" + (pageId == null ? "" : pageId);
		TransactionPage page = pages.get(key);
		if (page == null) {
			page = new TransactionPage();
			pages.put(key, page);
		}
		return page;
	}

	public boolean hasTransactionPage(String pageName, String pageId, String transactionId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] args = { transactionId, pageName, pageId == null ? "" : pageId };
		// A page counts when it has input or box summary rows in the transaction.
		return DatabaseUtils.queryNumEntries(db, "transaction_summary_inputs", "transactionId = ? AND pageName = ? AND ifnull(pageId, '') = ?", args) > 0
				|| DatabaseUtils.queryNumEntries(db, "transaction_summary_boxes", "transactionId = ? AND pageName = ? AND ifnull(pageId, '') = ?", args) > 0;
	}


	public boolean isItemServiceReloadNeeded() {
		return prefs.getBoolean(PREF_KEY_ITEM_SERVICE_RELOAD_NEEDED, false);
	}

	public void setItemServiceReloadNeeded(boolean needed) {
		prefs.edit().putBoolean(PREF_KEY_ITEM_SERVICE_RELOAD_NEEDED, needed).apply();
	}

	public boolean isItemDatabaseSchemaSupported(String backendId) {
		// False when the backend has no stored configuration.
		DataServiceConfig config = getDataServiceConfig(backendId, getUsernameForBackendId(backendId));
		return config != null && config.isItemDatabaseSchemaSupported();
	}

	/**
	 * Item tables of the table protocol belong to a backend and its user.
	 */
	private String getItemServiceId(String backendId, String username) {
		// Item tables belong to a backend and its user, e.g. "b1:" when the user name is null.
		return backendId + ":" + (username == null ? "" : username);
	}

	/**
	 * The SQL table of a schema item table, quoted; its names come from the backend.
	 */
	private String getItemSqlTableName(String backendId, String itemTableName) {
		// e.g. backend b1 and table ORDERS give the quoted name "items_b1_ORDERS".
		return quoteItemIdentifier("items_" + backendId + "_" + itemTableName);
	}

	private static String quoteItemIdentifier(String name) {
		// Inner double quotes are doubled, e.g. a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private boolean hasItemTableSchema(SQLiteDatabase db, String backendId, String itemTableName) {
		// True when a schema row exists for the backend and table.
		return DatabaseUtils.queryNumEntries(db, "itemTableSchema", "internalId = ? AND itemTableName = ?", new String[] { backendId, itemTableName }) > 0;
	}

	/**
	 * Creates or rebuilds the SQL table of each schema table whose hash changed and drops the
	 * tables the backend no longer has; a table kept as it was gets its stored change id back.
	 */
	public void updateItemTableSchema(List<ItemTable> itemTables, String backendId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			List<String> names = new ArrayList<>();
			for (ItemTable itemTable : itemTables) {
				names.add(itemTable.getName());
				String[] tableArgs = { backendId, itemTable.getName() };
				String storedHash = null;
				String storedChangeId = null;
				boolean stored = false;
				Cursor cursor = db.query("itemTableSchema", new String[] { "schemaHash", "lastChangeId" }, "internalId = ? AND itemTableName = ?", tableArgs, null, null, null);
				try {
					if (cursor.moveToFirst()) {
						stored = true;
						storedHash = cursor.getString(0);
						storedChangeId = cursor.getString(1);
					}
				} finally {
					cursor.close();
				}
				String sqlTableName = getItemSqlTableName(backendId, itemTable.getName());
				// An unchanged hash keeps the table and its items and gives back the stored change
				// id.
				if (stored && storedHash != null && storedHash.equals(itemTable.getTableHash())) {
					itemTable.setLastChangeId(storedChangeId);
				} else {
					Logger.d("PersistenceService", "creating item table " + itemTable.getName() + " for #" + backendId);
					// Any old table and its schema rows are dropped before the new table is
					// created with TEXT columns.
					dropItemTable(db, backendId, itemTable.getName());
					StringBuilder create = new StringBuilder("CREATE TABLE ").append(sqlTableName).append(" (itemId TEXT PRIMARY KEY");
					for (ItemTableColumn column : itemTable.getItemTableColumns()) {
						create.append(", ").append(quoteItemIdentifier("col_" + column.getName())).append(" TEXT");
						ContentValues values = new ContentValues();
						values.put("internalId", backendId);
						values.put("itemTableName", itemTable.getName());
						values.put("columnName", column.getName());
						values.put("columnType", column.getType());
						db.insert("itemTableSchemaColumns", null, values);
					}
					db.execSQL(create.append(")").toString());
					ContentValues values = new ContentValues();
					values.put("internalId", backendId);
					values.put("itemTableName", itemTable.getName());
					values.put("schemaHash", itemTable.getTableHash());
					// The new schema row has no change id.
					db.insert("itemTableSchema", null, values);
				}
				// Indexes are checked for every table, whether kept or rebuilt.
				updateItemTableIndexes(db, backendId, itemTable, sqlTableName);
			}

			// Tables of this backend that are missing from the new list are dropped.
			List<String> dropped = new ArrayList<>();
			Cursor cursor = db.query("itemTableSchema", new String[] { "itemTableName" }, "internalId = ?", new String[] { backendId }, null, null, null);
			try {
				while (cursor.moveToNext()) {
					if (!names.contains(cursor.getString(0))) {
						dropped.add(cursor.getString(0));
					}
				}
			} finally {
				cursor.close();
			}
			for (String name : dropped) {
				dropItemTable(db, backendId, name);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void updateItemTableIndexes(SQLiteDatabase db, String backendId, ItemTable itemTable, String sqlTableName) {
		Map<String, String> storedIndexes = new HashMap<>();
		Cursor cursor = db.query("itemTableSchemaIndexes", new String[] { "indexName", "indexesHash" }, "internalId = ? AND itemTableName = ?",
				new String[] { backendId, itemTable.getName() }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				storedIndexes.put(cursor.getString(0), cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		List<String> indexNames = new ArrayList<>();
		if (itemTable.getItemTableIndexes() != null) {
			for (ItemTableIndex index : itemTable.getItemTableIndexes()) {
				indexNames.add(index.getName());
				// An index with an unchanged hash is left as it is.
				if (storedIndexes.containsKey(index.getName()) && TextUtils.equals(storedIndexes.get(index.getName()), index.getIndexHash())) {
					continue;
				}
				// A changed or new index is dropped and created again.
				dropItemTableIndex(db, backendId, itemTable.getName(), index.getName());
				StringBuilder create = new StringBuilder("CREATE INDEX ").append(quoteItemIdentifier("index_" + backendId + "_" + itemTable.getName() + "_" + index.getName()))
						.append(" ON ").append(sqlTableName).append(" (");
				for (int i = 0; i < index.getColumns().size(); i++) {
					create.append(i == 0 ? "" : ", ").append(quoteItemIdentifier("col_" + index.getColumns().get(i)));
					ContentValues values = new ContentValues();
					values.put("internalId", backendId);
					values.put("itemTableName", itemTable.getName());
					values.put("indexName", index.getName());
					values.put("columnName", index.getColumns().get(i));
					db.insert("itemTableSchemaIndexesColumns", null, values);
				}
				db.execSQL(create.append(")").toString());
				ContentValues values = new ContentValues();
				values.put("internalId", backendId);
				values.put("itemTableName", itemTable.getName());
				values.put("indexName", index.getName());
				values.put("indexesHash", index.getIndexHash());
				db.insert("itemTableSchemaIndexes", null, values);
			}
		}
		// Stored indexes missing from the new list are dropped.
		for (String storedIndex : storedIndexes.keySet()) {
			if (!indexNames.contains(storedIndex)) {
				dropItemTableIndex(db, backendId, itemTable.getName(), storedIndex);
			}
		}
	}

	private void dropItemTableIndex(SQLiteDatabase db, String backendId, String itemTableName, String indexName) {
		// Drops the index and removes its schema rows.
		db.execSQL("DROP INDEX IF EXISTS " + quoteItemIdentifier("index_" + backendId + "_" + itemTableName + "_" + indexName));
		String[] args = { backendId, itemTableName, indexName };
		db.delete("itemTableSchemaIndexes", "internalId = ? AND itemTableName = ? AND indexName = ?", args);
		db.delete("itemTableSchemaIndexesColumns", "internalId = ? AND itemTableName = ? AND indexName = ?", args);
	}

	private void dropItemTable(SQLiteDatabase db, String backendId, String itemTableName) {
		// Drops the SQL table and every schema row of it.
		db.execSQL("DROP TABLE IF EXISTS " + getItemSqlTableName(backendId, itemTableName));
		String[] args = { backendId, itemTableName };
		db.delete("itemTableSchema", "internalId = ? AND itemTableName = ?", args);
		db.delete("itemTableSchemaColumns", "internalId = ? AND itemTableName = ?", args);
		db.delete("itemTableSchemaIndexes", "internalId = ? AND itemTableName = ?", args);
		db.delete("itemTableSchemaIndexesColumns", "internalId = ? AND itemTableName = ?", args);
	}

	public void updateItems(List<ItemServiceItem> items, ItemTable itemTable, String backendId) {
		List<String> columns = new ArrayList<>();
		for (ItemTableColumn column : itemTable.getItemTableColumns()) {
			columns.add(column.getName());
		}
		String sqlTableName = getItemSqlTableName(backendId, itemTable.getName());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (ItemServiceItem item : items) {
				ContentValues values = new ContentValues();
				values.put("itemId", item.getItemId());
				for (ItemField field : item.getFieldByName().values()) {
					// Only fields with a column are stored; others are ignored.
					if (columns.contains(field.getFieldName())) {
						values.put("col_" + field.getFieldName(), field.getValue());
					}
				}
				// An existing row with the same item id is replaced.
				db.insertWithOnConflict(sqlTableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void deleteItems(List<String> itemIds, ItemTable itemTable, String backendId) {
		String sqlTableName = getItemSqlTableName(backendId, itemTable.getName());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (String itemId : itemIds) {
				// Deletes the listed items in one transaction.
				db.delete(sqlTableName, "itemId = ?", new String[] { itemId });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void clearItemsForItemTable(ItemTable itemTable, String backendId) {
		// Empties the table, keeping its schema.
		dbHelper.getWritableDatabase().delete(getItemSqlTableName(backendId, itemTable.getName()), null, null);
	}

	public void updateLastChangeId(ItemTable itemTable, String backendId) {
		ContentValues values = new ContentValues();
		values.put("lastChangeId", itemTable.getLastChangeId());
		// Stores the table's change id in its schema row.
		dbHelper.getWritableDatabase().update("itemTableSchema", values, "internalId = ? AND itemTableName = ?", new String[] { backendId, itemTable.getName() });
	}

	/**
	 * Drops every stored item, of both protocols.
	 */
	public void clearItemService() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Table names are collected first and dropped after the cursor is closed.
			List<String[]> tables = new ArrayList<>();
			Cursor cursor = db.query("itemTableSchema", new String[] { "internalId", "itemTableName" }, null, null, null, null, null);
			try {
				while (cursor.moveToNext()) {
					tables.add(new String[] { cursor.getString(0), cursor.getString(1) });
				}
			} finally {
				cursor.close();
			}
			for (String[] table : tables) {
				dropItemTable(db, table[0], table[1]);
			}
			// Table protocol data is deleted too.
			db.delete("itemTables", null, null);
			db.delete("items", null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The key of an item table of the table protocol, or -1 if it has none yet.
	 */
	public int getItemTableKey(String backendId, String username, String itemTableName) {
		Cursor cursor = dbHelper.getReadableDatabase().query("itemTables", new String[] { "itemTableKey" }, "internalId = ? AND itemTableName = ?",
				new String[] { getItemServiceId(backendId, username), itemTableName }, null, null, null);
		try {
			// -1 when no row exists for the table.
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
		}
	}

	private int getOrCreateItemTableKey(SQLiteDatabase db, String backendId, String username, String itemTableName) {
		int itemTableKey = getItemTableKey(backendId, username, itemTableName);
		if (itemTableKey == -1) {
			ContentValues values = new ContentValues();
			values.put("internalId", getItemServiceId(backendId, username));
			values.put("itemTableName", itemTableName);
			// The new rowid becomes the table key.
			itemTableKey = (int) db.insert("itemTables", null, values);
		}
		return itemTableKey;
	}

	/**
	 * The change id the item service gave last for a table, "0" before the first load.
	 */
	public String getLastChangedId(String backendId, String username, String itemTableName) {
		Cursor cursor = dbHelper.getReadableDatabase().query("itemTables", new String[] { "lastChangeId" }, "internalId = ? AND itemTableName = ?",
				new String[] { getItemServiceId(backendId, username), itemTableName }, null, null, null);
		try {
			// "0" when no row or no change id is stored.
			return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "0";
		} finally {
			cursor.close();
		}
	}

	public void updateItemTableChangeId(String backendId, String username, String lastChangeId, String itemTableName, boolean clearCache) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			int itemTableKey = getOrCreateItemTableKey(db, backendId, username, itemTableName);
			ContentValues values = new ContentValues();
			values.put("lastChangeId", lastChangeId);
			db.update("itemTables", values, "itemTableKey = ?", new String[] { String.valueOf(itemTableKey) });
			if (clearCache) {
				// With clearCache all items of the table are removed.
				db.delete("items", "itemTableKey = ?", new String[] { String.valueOf(itemTableKey) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores items of the table protocol, one row per field, and removes the given item ids.
	 */
	public void updateItems(String backendId, String username, String itemTableName, List<ItemServiceItem> items, List<String> removedIds) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			String itemTableKey = String.valueOf(getOrCreateItemTableKey(db, backendId, username, itemTableName));
			String itemServiceId = getItemServiceId(backendId, username);
			for (ItemServiceItem item : items) {
				// An item's old rows are deleted before its fields are written, so a field missing
				// from the new item disappears.
				db.delete("items", "itemTableKey = ? AND itemId = ?", new String[] { itemTableKey, item.getItemId() });
				for (ItemField field : item.getFieldByName().values()) {
					ContentValues values = new ContentValues();
					// A null item id gives item key 0.
					values.put("itemKey", item.getItemId() == null ? 0 : item.getItemId().hashCode());
					values.put("internalId", itemServiceId);
					values.put("itemTableKey", itemTableKey);
					values.put("itemId", item.getItemId());
					values.put("fieldName", field.getFieldName());
					values.put("value", field.getValue());
					values.put("type", field.getType());
					db.insert("items", null, values);
				}
			}
			if (removedIds != null) {
				for (String itemId : removedIds) {
					db.delete("items", "itemTableKey = ? AND itemId = ?", new String[] { itemTableKey, itemId });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<ItemServiceItem> getItems(String backendId, String username, String itemTableName) {
		// No selection and no limit.
		return getFilteredItems(backendId, username, itemTableName, null, null, -1);
	}

	public ItemServiceItem getItem(String backendId, String username, String itemTableName, String itemId) {
		// The first matching item, or null.
		List<ItemServiceItem> items = getFilteredItems(backendId, username, itemTableName, "itemId = ?", new String[] { itemId }, 1);
		return items.isEmpty() ? null : items.get(0);
	}

	/**
	 * Items of a table that match the selection, at most limit of them (all for -1). With a schema
	 * table the selection names columns as col_&lt;field&gt; and the table as sqlTableName;
	 * otherwise it applies to the rows of the items table.
	 */
	public List<ItemServiceItem> getFilteredItems(String backendId, String username, String itemTableName, String selection, String[] selectionArgs, int limit) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<ItemServiceItem> result = new ArrayList<>();
		if (hasItemTableSchema(db, backendId, itemTableName)) {
			String sqlTableName = getItemSqlTableName(backendId, itemTableName);
			Map<String, String> columnTypes = new HashMap<>();
			Cursor columns = db.query("itemTableSchemaColumns", new String[] { "columnName", "columnType" }, "internalId = ? AND itemTableName = ?",
					new String[] { backendId, itemTableName }, null, null, null);
			try {
				while (columns.moveToNext()) {
					columnTypes.put(columns.getString(0), columns.getString(1));
				}
			} finally {
				columns.close();
			}
			// The token sqlTableName in the selection is replaced by the quoted table name.
			Cursor cursor = db.query(sqlTableName, null, TextUtils.isEmpty(selection) ? null : selection.replace("sqlTableName", sqlTableName), selectionArgs, null, null,
					null, limit > 0 ? String.valueOf(limit) : null);
			try {
				while (cursor.moveToNext()) {
					ItemServiceItem item = new ItemServiceItem();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						String column = cursor.getColumnName(i);
						if ("itemId".equals(column)) {
							item.setItemId(cursor.getString(i));
						} else if (column.startsWith("col_") && !cursor.isNull(i)) {
							ItemField field = new ItemField();
							field.setFieldName(column.substring(4));
							field.setValue(cursor.getString(i));
							field.setType(columnTypes.get(field.getFieldName()));
							item.getFieldByName().put(field.getFieldName(), field);
						}
					}
					result.add(item);
				}
			} finally {
				cursor.close();
			}
		} else {
			int itemTableKey = getItemTableKey(backendId, username, itemTableName);
			// No table key means no items.
			if (itemTableKey == -1) {
				return result;
			}
			List<String> args = new ArrayList<>();
			args.add(String.valueOf(itemTableKey));
			if (selectionArgs != null) {
				Collections.addAll(args, selectionArgs);
			}
			Map<String, ItemServiceItem> items = new LinkedHashMap<>();
			Cursor cursor = db.query("items", new String[] { "itemId", "fieldName", "value", "type" },
					"itemTableKey = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), args.toArray(new String[0]), null, null, "rowid");
			try {
				while (cursor.moveToNext()) {
					String itemId = cursor.getString(0);
					ItemServiceItem item = items.get(itemId);
					if (item == null) {
						// Once limit items exist, rows of further items are skipped.
						if (limit > 0 && items.size() >= limit) {
							continue;
						}
						item = new ItemServiceItem();
						item.setItemId(itemId);
						items.put(itemId, item);
					}
					ItemField field = new ItemField();
					field.setFieldName(cursor.getString(1));
					field.setValue(cursor.getString(2));
					field.setType(cursor.getString(3));
					item.getFieldByName().put(field.getFieldName(), field);
				}
			} finally {
				cursor.close();
			}
			// Items in the order their first row was read.
			result.addAll(items.values());
		}
		return result;
	}

	/**
	 * One line per item table for the log: name, number of items and last change id.
	 */
	public String getItemServiceInformation() {
		StringBuilder builder = new StringBuilder();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("itemTableSchema", new String[] { "internalId", "itemTableName", "lastChangeId" }, null, null, null, null, "internalId, itemTableName");
		try {
			while (cursor.moveToNext()) {
				// Counts rows of each schema table.
				builder.append("      ").append(cursor.getString(1)).append(": ")
						.append(DatabaseUtils.queryNumEntries(db, getItemSqlTableName(cursor.getString(0), cursor.getString(1))))
						.append(" items, last change id ").append(cursor.getString(2)).append('\n');
			}
		} finally {
			cursor.close();
		}
		// Counts distinct item ids of each table protocol table.
		cursor = db.rawQuery("SELECT t.itemTableName, COUNT(DISTINCT i.itemId), t.lastChangeId FROM itemTables t LEFT JOIN items i ON i.itemTableKey = t.itemTableKey"
				+ " GROUP BY t.itemTableKey ORDER BY t.itemTableName", null);
		try {
			while (cursor.moveToNext()) {
				builder.append("      ").append(cursor.getString(0)).append(": ").append(cursor.getInt(1)).append(" items, last change id ").append(cursor.getString(2))
						.append('\n');
			}
		} finally {
			cursor.close();
		}
		return builder.toString();
	}
}
