/*
 * Parses an XML client configuration through SAX callbacks and writes each recognised setting into
 * PersistenceService, telling the callback whenever a stored value differs. startElement opens a
 * text buffer and an attribute snapshot for tags listed in usedTags and sets context flags such as
 * generalConfig, ssoSystem and theme. characters fills that buffer, and endElement reads it,
 * builds backends, SSO configurations, maintenance windows, colors, themes and styles through
 * MaterialFactory, and stores most scalar settings right away. endDocument then, unless the
 * document's version equals the stored hash, compares colors and themes with the stored ones,
 * restores a default for every setting whose *Set flag stayed false, and saves. The four start and
 * end methods log any RuntimeException through the callback and rethrow it, so the parse stops
 * with the original exception.
 */
package com.dalverix.android.sap.xml;

import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.MaintenanceWindow;
import com.dalverix.android.sap.materials.dataservices.MaterialFactory;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.themes.SapColor;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.materials.themes.SapTheme;
import com.dalverix.android.sap.services.PersistenceService;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance holds the parse state across all callbacks of a document. startDocument resets only
 * the TTL strings, the backend strings, colors, sapThemes, customerId and configVersion. Every
 * other field keeps its value from construction or from an earlier parse on the same instance, for
 * example firstThemeName, license and the *Set flags.
 */
public class XMLConfigHandler extends DefaultHandler
{
	/**
	 * Receives log output, setDirty before most writes, configChanged when a stored value differs,
	 * and customerIdSetInXML at document end.
	 */
	private XMLConfigHandlerCallback callback;

	/**
	 * Text of the innermost used tag that is currently open. It is non-null only between the start
	 * and end of a tag in usedTags, so characters drops any text outside such tags.
	 */
	private StringBuffer sb;
	/**
	 * Hex-parsed value of the current CV element. It is reset to 0 when a CS element starts and
	 * keeps its previous value if parsing fails.
	 */
	private int colorValue;
	/**
	 * Position given to the next S style within the current Theme. It is reset to 0 at each Theme
	 * start, so the first style gets 0 and the second gets 1.
	 */
	private int sortOrder;
	/**
	 * Context flags set when their element starts and cleared when it ends; later branches test
	 * them so that, for example, maintenanceWindows is handled only inside generalConfig. license
	 * is set but never cleared.
	 */
	private boolean generalConfig;
	private boolean license;
	private boolean colorSettings;
	private boolean themes;
	private boolean theme;
	private boolean themestyle;
	private boolean themeConfig;
	/**
	 * Raw text of defaultTimeToLive, defaultTimeToLiveInMinutes and maximumTimeInCache, held until
	 * configValues ends and converts them to milliseconds.
	 */
	private String defTTL;
	private String defTTLmin;
	private String maxTIC;
	private String colorName;
	private String colorDescription;
	/**
	 * Colors keyed by their lowercased CN text, collected until endDocument compares them with the
	 * stored ones.
	 */
	private Hashtable colors;
	/**
	 * Themes keyed by their name attribute; when two Theme elements share a name, the last one
	 * wins.
	 */
	private Hashtable sapThemes;
	private SapStyle sapStyle;
	private SapTheme sapTheme;
	/**
	 * Attributes of the current used tag keyed by local name. The tag's end reads them for
	 * showUrlInOptions and for postParameter name and value.
	 */
	private Hashtable attributesMap;
	private String customerId;
	private String configVersion;
	/**
	 * infoText, to and from collect the children of one maintenanceWindow and are reset when it
	 * starts.
	 */
	private String infoText;
	private String to;
	private String from;
	/**
	 * Set only when the maintenanceMode or AlternateAppTitle text is non-empty. Otherwise it stays
	 * as it was, null for a new instance, and endDocument compares and stores whatever is here.
	 */
	private String maintenanceInformationText;
	private String alternateAppTitleText;
	private boolean dataserviceconfig;
	private boolean demohints;
	/**
	 * Set when the matching visibility element was applied; endDocument turns on each visibility
	 * whose flag is still false.
	 */
	private boolean dataServicesVisibilitySet;
	private boolean inventoryVisibilitySet;
	private boolean leadsVisibilitySet;
	private boolean opportunitiesVisibilitySet;
	/**
	 * Read from the Themes forceColors attribute, where only exact "true" sets it; endDocument
	 * always persists it.
	 */
	private boolean forceColor;
	private boolean workflowVisibilitySet;

	/**
	 * Stays null until a backends element starts; a backend end adds to the list only when it is
	 * non-null.
	 */
	private List backends;
	/**
	 * Fields of the backend being parsed. The text fields and the showUrl flags are reset when
	 * each backend ends, while auth type, SSO system, visibility and changePasswordAllowed are
	 * reset when it starts.
	 */
	private String backendName;
	private String backendDescription;
	private String backendAuthType;
	private String backendSSOSystem;
	private String backendVisibility;
	private boolean changePasswordAllowed;
	private String backendDemoUsername;
	private String dataUrl;
	private String itemServiceUrl;
	private String configUrl;
	private boolean showDataUrlInOptions;
	private boolean showConfigUrlInOptions;
	private boolean showItemUrlInOptions;

	/**
	 * Style properties gathered from the children of one S element. They are set to null at S
	 * start, where null means not given, and applied at S end.
	 */
	private String styleBackgroundColor;
	private String styleLabelTextColor;
	private String styleTextColor;
	private String styleTextSize;
	private String styleBackgroundColorGradient;
	private String styleFontStyle;
	private String styleFocusColor;
	private Integer styleBorderWidth;
	private String styleBorderColor;

	/**
	 * defaultThemeName comes from the Themes defaultTheme attribute. firstThemeName is the first
	 * Theme name this instance ever saw, and endDocument uses it as the fallback when forceColors
	 * is on and no default theme was given.
	 */
	private String defaultThemeName;
	private String firstThemeName;

	/**
	 * Fields of the ssoSystem being parsed, reset when it starts inside ssoConfig and turned into
	 * an SSOLoginConfiguration when it ends.
	 */
	private String ssoUserAgent;
	private String ssoCredentialsStorage;
	private String ssoTokenStorage;
	private String ssoLoginUrl;
	private boolean ssoSystem;
	private Hashtable<String, String> ssoAdditionalPostParams;
	private List<SSOLoginConfiguration> ssoSystems;
	private String ssoPostParamUser;
	private String ssoPostParamPassword;
	private String ssoCookieName;
	private String ssoCredentialType;
	private String ssoSystemName;
	private boolean ssoConfig;
	/**
	 * Each flag records that an element wrote its setting; endDocument restores a default value
	 * for every flag still false.
	 */
	private boolean defaultSavePWAllowedSet;
	private boolean defaultToolTipDelaySet;
	private boolean webserviceRetryIntervalSet;
	private boolean fileDownloadMaxResponseSizeSet;
	private boolean clientConfigurationAllowedSet;
	private boolean demohintsDemoWorkflowsSet;
	private boolean maintenanceWindowsSet;
	private boolean autoReloadPageIntervalSet;
	private boolean configValuesSet;
	private boolean backendsSet;
	private boolean ssoConfigSet;
	private List<MaintenanceWindow> maintenanceWindows;
	/**
	 * True between maintenanceWindows start and end inside generalConfig; it guards from, to,
	 * Infotext and maintenanceWindow.
	 */
	private boolean maintenWindows;
	private MaterialFactory materialFactory;
	private PersistenceService persistenceService;
	private boolean configReset;
	/**
	 * Only elements whose local name is listed here get a text buffer and branch handling in
	 * startElement. The match is exact and case-sensitive.
	 */
	private List<String> usedTags;

	/**
	 * Fills usedTags with every local name the handler reacts to. A new element must be added here
	 * as well as in the end-tag branches, or its text is never collected.
	 */
	public XMLConfigHandler(XMLConfigHandlerCallback xmlConfigHandlerCallback, MaterialFactory materialFactory,
			PersistenceService persistenceService, boolean configReset)
	{
		callback = xmlConfigHandlerCallback;
		this.materialFactory = materialFactory;
		this.persistenceService = persistenceService;
		this.configReset = configReset;
		this.usedTags = new ArrayList<String>();
		usedTags.add("dataServiceConfig");

		usedTags.add("workflows");
		usedTags.add("inventory");
		usedTags.add("opportunities");
		usedTags.add("leads");
		usedTags.add("dataservices");

		usedTags.add("configValues");
		usedTags.add("defaultTimeToLive");
		usedTags.add("defaultTimeToLiveInMinutes");
		usedTags.add("maximumTimeInCache");

		usedTags.add("backends");
		usedTags.add("backend");
		usedTags.add("name");
		usedTags.add("demoUsername");
		usedTags.add("dataUrl");
		usedTags.add("configUrl");
		usedTags.add("ItemUrl");
		usedTags.add("description");
		usedTags.add("ChangePasswordAllowed");

		usedTags.add("defaultAppIconBadgeEnabled");

		usedTags.add("ssoConfig");
		usedTags.add("ssoSystem");
		usedTags.add("loginUrl");
		usedTags.add("tokenStorage");
		usedTags.add("credentialsStorage");
		usedTags.add("postParameterUser");
		usedTags.add("postParameterPassword");
		usedTags.add("postParameter");
		usedTags.add("cookieName");
		usedTags.add("userAgent");
		usedTags.add("credentialType");

		usedTags.add("generalConfig");
		usedTags.add("AutoReloadPageIntervalMinutes");
		usedTags.add("fileDownloadMaxResponseSize");
		usedTags.add("ClientConfigurationAllowed");
		usedTags.add("webserviceRetryInterval");
		usedTags.add("defaultSavePWAllowed");
		usedTags.add("defaultToolTipDelay");
		usedTags.add("defaultNavigationMode");
		usedTags.add("WorkflowInboxRefreshIntervalMinutes");
		usedTags.add("maintenanceMode");
		usedTags.add("maintenanceWindows");
		usedTags.add("maintenanceWindow");
		usedTags.add("from");
		usedTags.add("to");
		usedTags.add("Infotext");
		usedTags.add("version");
		usedTags.add("AlternateAppTitle");
		usedTags.add("EnableQueueControl");
		usedTags.add("ChangePasswordWarningDays");

		usedTags.add("demohints");
		usedTags.add("senddemoworkflow");

		usedTags.add("license");
		usedTags.add("CustomerID");

		usedTags.add("ThemeConfig");
		usedTags.add("ColorSettings");
		usedTags.add("CS");
		usedTags.add("CN");
		usedTags.add("CD");
		usedTags.add("CV");
		usedTags.add("Themes");
		usedTags.add("Theme");
		usedTags.add("S");
		usedTags.add("BC");
		usedTags.add("TC");
		usedTags.add("BCG");
		usedTags.add("FS");
		usedTags.add("FC");
		usedTags.add("BW");
		usedTags.add("BOC");
		usedTags.add("LTC");
		usedTags.add("TS");
	}

	// --- start document -----------------------------------------------------------------

	@Override
	public void startDocument()
	{
		try
		{
			callback.logDebug("new XML configuration found. starting parsing");

			// Empty strings mean not given: configValues treats an empty TTL or cache value as
			// unset, and a backend end passes them on as default text.
			defTTL = "";
			defTTLmin = "";
			maxTIC = "";

			backendName = "";
			backendDescription = "";
			backendDemoUsername = "";
			dataUrl = "";
			itemServiceUrl = "";
			configUrl = "";

			// Fresh maps on every parse, so endDocument compares only this document's colors and
			// themes with the stored ones.
			colors = new Hashtable();
			sapThemes = new Hashtable();
			customerId = "";
			// Stays null unless a version element ends. A null version never matches the stored
			// hash, so endDocument then always runs the full reconciliation.
			configVersion = null;
		}
		catch (RuntimeException e)
		{
			// Logged and rethrown so the SAX parser aborts with the original exception; the other
			// callbacks follow the same pattern.
			callback.logError("Exception in startDocument", e);
			throw (e);
		}
	}

	// --- start element -----------------------------------------------------------------

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attr)
	{
		try
		{
			String attrNameTmp;

			// Elements not in usedTags leave sb untouched, so their text is appended to the
			// enclosing used tag's buffer. A used child replaces sb, which discards the parent's
			// text collected so far.
			if (usedTags.contains(localName))
			{
				sb = new StringBuffer();
				attributesMap = new Hashtable();
				// Snapshot of all attributes, keyed by local name; endElement reads it for the
				// same element's showUrlInOptions or postParameter attributes.
				for (int i = 0; i < attr.getLength(); i++)
				{
					attributesMap.put(attr.getLocalName(i), attr.getValue(i));
				}
				if ("workflows".equals(localName))
				{
					// Only the first attribute is checked, so visible must be written first, and
					// any value other than exact "true" hides the section. setDirty is called
					// before every write, while configChanged fires only when the stored value
					// actually differs.
					if ("visible".equals(attr.getLocalName(0)))
					{
						boolean oldVisibilityValue = persistenceService.isWorkflowsVisible();
						boolean newVisibilityValue = "true".equals(attr.getValue(0));
						callback.setDirty();
						persistenceService.setWorkflowsVisible(newVisibilityValue);
						if (oldVisibilityValue != newVisibilityValue)
						{
							callback.configChanged();
							callback.logDebug("workflow visibility changed");
						}
						callback.logDebug("parsed workflow visibility status: " + newVisibilityValue);
						workflowVisibilitySet = true;
					}
				}
				else if ("inventory".equals(localName))
				{
					// license is never reset, so once a license element has started, every later
					// inventory element is skipped and inventoryVisibilitySet stays false unless
					// an earlier one set it.
					if (!license)
					{
						if ("visible".equals(attr.getLocalName(0)))
						{
							boolean oldVisibilityValue = persistenceService.isInventoryVisible();
							boolean newVisibilityValue = "true".equals(attr.getValue(0));
							callback.setDirty();
							persistenceService.setInventoryVisible(newVisibilityValue);
							if (oldVisibilityValue != newVisibilityValue)
							{
								callback.configChanged();
								callback.logDebug("inventory visibility changed");
							}
							callback.logDebug("parsed inventory visibility status: " + newVisibilityValue);
							inventoryVisibilitySet = true;
						}
					}
				}
				else if ("opportunities".equals(localName))
				{
					if ("visible".equals(attr.getLocalName(0)))
					{
						boolean oldVisibilityValue = persistenceService.isOpportunitiesVisible();
						boolean newVisibilityValue = "true".equals(attr.getValue(0));
						callback.setDirty();
						persistenceService.setOpportunitiesVisible(newVisibilityValue);
						if (oldVisibilityValue != newVisibilityValue)
						{
							callback.configChanged();
							callback.logDebug("opportunities visibility changed");
						}
						callback.logDebug("parsed opportunities visibility status: " + newVisibilityValue);
						opportunitiesVisibilitySet = true;
					}
				}
				else if ("leads".equals(localName))
				{
					if ("visible".equals(attr.getLocalName(0)))
					{
						boolean oldVisibilityValue = persistenceService.isLeadsVisible();
						boolean newVisibilityValue = "true".equals(attr.getValue(0));
						callback.setDirty();
						persistenceService.setLeadsVisible(newVisibilityValue);
						if (oldVisibilityValue != newVisibilityValue)
						{
							callback.configChanged();
							callback.logDebug("leads visibility changed");
						}
						callback.logDebug("parsed leads visibility status: " + newVisibilityValue);
						leadsVisibilitySet = true;
					}
				}
				else if ("dataservices".equals(localName))
				{
					if ("visible".equals(attr.getLocalName(0)))
					{
						boolean oldVisibilityValue = persistenceService.isDataServicesVisible();
						boolean newVisibilityValue = "true".equals(attr.getValue(0));
						callback.setDirty();
						persistenceService.setDataServicesVisible(newVisibilityValue);
						if (oldVisibilityValue != newVisibilityValue)
						{
							callback.configChanged();
							callback.logDebug("data services visibility changed");
						}
						callback.logDebug("parsed data services visibility status: " + newVisibilityValue);
						dataServicesVisibilitySet = true;
					}
				}

				else if ("dataServiceConfig".equals(localName))
				{
					dataserviceconfig = true;

				}
				else if ("backends".equals(localName))
				{
					// A new list replaces any earlier one, so only the backends inside the last
					// backends element are stored.
					backends = new ArrayList();
				}
				else if ("backend".equals(localName))
				{
					// Defaults for each backend are username auth, no SSO system, always visible
					// and no password change. Attributes override them, and changepasswordallowed
					// is matched ignoring case in both its name and its value.
					backendAuthType = "username";
					backendSSOSystem = "";
					backendVisibility = "always";
					changePasswordAllowed = false;
					for (int i = 0; i < attr.getLength(); i++)
					{
						attrNameTmp = attr.getLocalName(i);
						if ("authType".equals(attrNameTmp))
						{
							backendAuthType = attr.getValue(i);
						}
						else if ("ssoSystem".equals(attrNameTmp))
						{
							backendSSOSystem = attr.getValue(i);
						}
						else if ("visibility".equals(attrNameTmp))
						{
							backendVisibility = attr.getValue(i);
						}
						else if ("changepasswordallowed".equalsIgnoreCase(attrNameTmp))
						{
							changePasswordAllowed = "true".equalsIgnoreCase(attr.getValue(i));
						}
					}
				}
				else if ("ssoConfig".equals(localName))
				{
					// ssoSystems exists only after ssoConfig has started and is stored when it
					// ends.
					ssoConfig = true;
					ssoSystems = new ArrayList<SSOLoginConfiguration>();
				}
				else if ("ssoSystem".equals(localName))
				{
					// An ssoSystem outside ssoConfig leaves ssoSystem false, so its name child is
					// taken as a backend name instead.
					if (ssoConfig)
					{
						ssoSystem = true;
						ssoSystemName = "";
						ssoLoginUrl = "";
						ssoTokenStorage = "";
						ssoCredentialsStorage = "";
						ssoPostParamUser = "";
						ssoPostParamPassword = "";
						ssoAdditionalPostParams = new Hashtable<String, String>();
						ssoCookieName = "";
						// userAgent stays null unless its element is given, while the other SSO
						// strings default to empty and the credential type to username.
						ssoUserAgent = null;
						ssoCredentialType = "username";
					}
				}

				else if ("license".equals(localName))
				{
					license = true;
				}

				else if ("generalConfig".equals(localName))
				{
					generalConfig = true;
				}
				else if ("maintenanceWindows".equals(localName) && generalConfig)
				{
					// Created only inside generalConfig; a maintenanceWindows element elsewhere
					// matches no branch, and its windows are not collected.
					maintenanceWindows = new ArrayList<MaintenanceWindow>();
					maintenWindows = true;
				}
				else if ("maintenanceWindow".equals(localName) && generalConfig && maintenWindows)
				{
					from = "";
					to = "";
					infoText = "";
				}

				else if ("demohints".equals(localName))
				{
					demohints = true;
				}
				else if ("ThemeConfig".equals(localName))
				{
					themeConfig = true;
				}
				else if ("ColorSettings".equals(localName))
				{
					colorSettings = true;
				}
				else if ("CS".equals(localName))
				{
					// Each CS starts with no name, no description and value 0, so a color without
					// CV is stored with value 0.
					colorName = null;
					colorDescription = null;
					colorValue = 0;
				}
				else if ("Themes".equals(localName) && themeConfig)
				{
					// Only inside ThemeConfig. Recreating sapThemes keeps only the themes of the
					// last Themes element.
					themes = true;
					sapThemes = new Hashtable();
					for (int i = 0; i < attr.getLength(); i++)
					{
						attrNameTmp = attr.getLocalName(i);
						if ("forceColors".equals(attrNameTmp))
						{
							forceColor = "true".equals(attr.getValue(i));
							callback.logDebug("parsed force colors status");
						}
						else if ("defaultTheme".equals(attrNameTmp))
						{
							defaultThemeName = attr.getValue(i).trim();
							callback.logDebug("parsed default theme name");
						}
					}
				}
				else if ("Theme".equals(localName) && themes)
				{
					// Only inside an open Themes. The theme comes from materialFactory and is
					// filled from attributes, and firstThemeName takes the first named Theme this
					// instance ever sees.
					theme = true;
					sortOrder = 0;
					sapTheme = materialFactory.createSapTheme();
					for (int i = 0; i < attr.getLength(); i++)
					{
						attrNameTmp = attr.getLocalName(i);
						if ("name".equals(attrNameTmp))
						{
							sapTheme.setName(attr.getValue(i).trim());
							if (firstThemeName == null)
							{
								firstThemeName = attr.getValue(i).trim();
							}
						}
						else if ("description".equals(attrNameTmp))
						{
							sapTheme.setDescription(attr.getValue(i));
						}
						else if ("splashScreenCustomerLogo".equals(attrNameTmp))
						{
							sapTheme.setSplashScreenLogoURL(attr.getValue(i));
							callback.logDebug("parsed splash screen customer logo url");
						}
						else if ("backgroundCustomerLogo".equals(attrNameTmp))
						{
							sapTheme.setBackgroundLogoURL(attr.getValue(i));
							callback.logDebug("parsed background customer logo url");
						}
						else if ("smartphoneBackgroundCustomerLogo".equals(attrNameTmp))
						{
							sapTheme.setSmartphoneBackgroundLogoURL(attr.getValue(i));
							callback.logDebug("parsed smartphone background customer logo url");
						}
						else if ("tabletBackgroundCustomerLogo".equals(attrNameTmp))
						{
							sapTheme.setTabletBackgroundLogoURL(attr.getValue(i));
							callback.logDebug("parsed tablet background customer logo url");
						}
						else if ("transparency".equals(attrNameTmp))
						{
							// The value is trimmed before parsing, so " 50 " gives 50. Non-numeric
							// text is logged and leaves the theme's transparency unset.
							try
							{
								int percent = Integer.parseInt(attr.getValue(i).trim());
								sapTheme.setTransparency(percent);
								callback.logDebug("parsed global transparency value");
							}
							catch (NumberFormatException e)
							{
								callback.logError("error parsing global transparency value", e);
							}
							catch (NullPointerException e)
							{
								callback.logError("error parsing global transparency value", e);
							}
						}
						else if ("IconSet".equals(attrNameTmp))
						{
							sapTheme.setIconSet(attr.getValue(i));
						}
						else if ("AndroidTheme".equals(attrNameTmp))
						{
							sapTheme.setAndroidTheme(attr.getValue(i));
						}
					}
					// Themes read from this XML get level 2, and their styles get theme level 2 as
					// well.
					sapTheme.setLevel(2);
				}
				else if ("S".equals(localName) && theme)
				{
					themestyle = true;
					sapStyle = materialFactory.createSapStyle();
					for (int i = 0; i < attr.getLength(); i++)
					{
						attrNameTmp = attr.getLocalName(i);
						if ("name".equals(attrNameTmp))
						{
							// Style names are lowercased and trimmed, so "TitleBar " becomes
							// "titlebar", which is the form the titlebar check at S end compares.
							sapStyle.setName(attr.getValue(i).toLowerCase().trim());
						}
						else if ("description".equals(attrNameTmp))
						{
							sapStyle.setDescription(attr.getValue(i));
						}
					}
					sapStyle.setThemeLevel(2);
					// The style takes the current counter and then increments it, so styles keep
					// their document order within the theme.
					sapStyle.setSortOrder(sortOrder);
					sortOrder++;
					styleBackgroundColor = null;
					styleTextColor = null;
					styleTextSize = null;
					styleBackgroundColorGradient = null;
					styleFontStyle = null;
					styleFocusColor = null;
					styleBorderWidth = null;
					styleBorderColor = null;
					styleLabelTextColor = null;
				}
			}
		}
		catch (RuntimeException e)
		{
			callback.logError("Exception in startElement: " + localName, e);
			throw (e);
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// A parser may deliver one element's text in several calls, so the chunks are appended;
		// nothing is kept while no used tag is open.
		if (sb != null)
			sb.append(ch, start, length);
	}

	// --- end element -------------------------------------------------------------------

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		try
		{
			boolean visible;
			boolean visibilityChoice;

			// This else-if chain ends after defaultToolTipDelay. AlternateAppTitle and
			// EnableQueueControl are separate ifs, and a second chain starts at
			// ChangePasswordWarningDays, so every end tag is tested against each group.
			if ("dataServiceConfig".equals(localName))
			{
				dataserviceconfig = false;
				callback.logDebug("parsed data service config");
			}
			else if ("configValues".equals(localName))
			{
				// Runs after its children have ended, so defTTL, defTTLmin and maxTIC already hold
				// their text. A missing child keeps the value from an earlier configValues in the
				// same parse, or the empty string.
				callback.logDebug("parsed data service config values");
				long oldMaxTIC = persistenceService.getMaximumTimeInCache();
				long oldDefTTL = persistenceService.getDefaultTimeToLive();

				long maximumTimeInCache = 0;
				// maxTIC "7" gives 7 * 86400000 = 604800000 ms. Empty text, a missing element or
				// unparsable text gives Long.MAX_VALUE.
				if (maxTIC != null && !"".equals(maxTIC))
				{
					try
					{
						maximumTimeInCache = (Long.parseLong(maxTIC)) * 86400000;
					}
					catch (NumberFormatException e)
					{
						callback.logError("error parsing maximum time in cache", e);
						maximumTimeInCache = Long.MAX_VALUE;
					}
					catch (NullPointerException e)
					{
						callback.logError("error parsing maximum time in cache", e);
						maximumTimeInCache = Long.MAX_VALUE;
					}
				}
				else if (maximumTimeInCache == 0)
					maximumTimeInCache = Long.MAX_VALUE;

				callback.setDirty();
				persistenceService.setMaximumTimeInCache(maximumTimeInCache);

				// A stored user TTL larger than the new cap is replaced by -2L.
				long curUserTTL = persistenceService.getUserTimeToLive();
				if (curUserTTL > maximumTimeInCache)
				{
					callback.setDirty();
					persistenceService.setUserTimeToLive(-2L);
				}

				if (oldMaxTIC != maximumTimeInCache)
				{
					callback.configChanged();
					callback.logDebug("maximum time in cache changed");
				}

				long defaultTimeToLive = 0;

				// Minutes take precedence over days: defTTLmin "90" gives 90 * 60000 = 5400000 ms
				// even when defTTL is also set. With neither value, the result is Long.MAX_VALUE.
				if (defTTLmin != null && !"".equals(defTTLmin))
				{
					try
					{
						defaultTimeToLive = (Long.parseLong(defTTLmin)) * 60000;
					}
					catch (NumberFormatException e)
					{
						callback.logError("error parsing default time to live in minutes", e);
						defaultTimeToLive = Long.MAX_VALUE;
					}
					catch (NullPointerException e)
					{
						callback.logError("error parsing default time to live in minutes", e);
						defaultTimeToLive = Long.MAX_VALUE;
					}
				}
				else if (defTTL != null && !"".equals(defTTL))
				{
					try
					{
						defaultTimeToLive = (Long.parseLong(defTTL)) * 86400000;
					}
					catch (NumberFormatException e)
					{
						callback.logError("error parsing default time to live", e);
						defaultTimeToLive = Long.MAX_VALUE;
					}
					catch (NullPointerException e)
					{
						callback.logError("error parsing default time to live", e);
						defaultTimeToLive = Long.MAX_VALUE;
					}
				}
				else if (defaultTimeToLive == 0)
					defaultTimeToLive = Long.MAX_VALUE;

				// The default TTL never exceeds the cap: defTTL "3" (259200000 ms) with maxTIC "1"
				// (86400000 ms) stores 86400000.
				defaultTimeToLive = Math.min(defaultTimeToLive, maximumTimeInCache);

				callback.setDirty();
				persistenceService.setDefaultTimeToLive(defaultTimeToLive);

				if (oldDefTTL != defaultTimeToLive)
				{
					callback.configChanged();
					callback.logDebug("default time to live changed");
				}

				configValuesSet = true;

			}
			else if ("defaultTimeToLive".equals(localName))
			{
				defTTL = sb.toString().trim();
			}

			else if ("defaultTimeToLiveInMinutes".equals(localName))
			{
				defTTLmin = sb.toString().trim();

			}

			else if ("maximumTimeInCache".equals(localName))
			{
				maxTIC = sb.toString().trim();

			}

			else if ("backends".equals(localName))
			{
				// Runs after every child backend has ended and been added, so the list is complete
				// here.
				callback.logInfo("parsed " + (backends != null ? backends.size() : 0) + " data services backend systems");
				if (backends != null)
				{
					for (int i = 0; i < backends.size(); i++)
					{
						callback.logDebug("backend " + (i + 1) + ": " + ((DataServiceBackend) backends.get(i)).getDescription());
						callback.logDebug("backend " + (i + 1) + ": config webservice URL: " + ((DataServiceBackend) backends.get(i)).getConfigUrl());
						callback.logDebug("backend " + (i + 1) + ": data webservice URL: " + ((DataServiceBackend) backends.get(i)).getDataUrl());
						callback.logDebug("backend " + (i + 1) + ": data itemservice URL: " + ((DataServiceBackend) backends.get(i)).getItemServiceUrl());
					}
				}

				// A change is reported when exactly one list is null, the sizes differ, or any
				// position differs by equals, so reordering the same backends also counts as a
				// change.
				List curDSBackends = persistenceService.getDataServiceBackends();
				if (((backends == null) && (curDSBackends != null)) || ((curDSBackends == null) && (backends != null)))
				{
					callback.configChanged();
					callback.logDebug("data service backends changed");
				}
				else if ((backends != null) && (curDSBackends != null))
				{
					if (backends.size() != curDSBackends.size())
					{
						callback.configChanged();
						callback.logDebug("data service backends changed");
					}
					else
					{
						for (int i = 0; i < curDSBackends.size(); i++)
						{
							if (((curDSBackends.get(i) == null) && (backends.get(i) != null)) || ((curDSBackends.get(i) != null) && (!curDSBackends.get(i).equals((DataServiceBackend) backends.get(i)))))
							{
								callback.configChanged();
								callback.logDebug("data service backends changed");
								break;
							}
						}
					}
				}
				// Stored and saved even when nothing changed; backendsSet stops endDocument from
				// replacing the list with an empty one.
				callback.setDirty();
				persistenceService.setDataServiceBackends(backends);
				persistenceService.saveDataServiceBackends();
				backendsSet = true;
			}

			else if ("backend".equals(localName))
			{
				// A backend outside a backends element is not built, but its fields are still
				// reset below.
				if (backends != null)
				{
					DataServiceBackend backend = materialFactory.createDataServiceBackendInstance(dataUrl, configUrl, itemServiceUrl, backendDescription,
							backendAuthType);
					// "never" makes the backend not visible with no user choice; "user" or
					// "optional" leaves the choice to the user; "always" or any other value makes
					// it visible.
					visible = !"never".equals(backendVisibility);
					visibilityChoice = "user".equals(backendVisibility) || "optional".equals(backendVisibility);
					// A stored backend with the same internal id is reused in place of the new
					// instance, so its user-set state survives. It is compared field by field
					// first to decide configChanged.
					DataServiceBackend oldBackendTmp = persistenceService.getDataServiceBackendByInternalId(backend.getInternalId());
					if (oldBackendTmp != null)
					{
						boolean demoUsernameChanged = ((backendDemoUsername == null) && (oldBackendTmp.getDemoUsername() != null)) || ((backendDemoUsername != null)
								&& (!backendDemoUsername.equals(oldBackendTmp.getDemoUsername())));
						// When the user has the choice, a different visible flag is not a change,
						// because the user's selection on the stored backend is kept.
						boolean visibilityChanged = (oldBackendTmp.isVisibilityChoice() != visibilityChoice)
								|| (!visibilityChoice && (oldBackendTmp.isVisible() != visible));
						if (!oldBackendTmp.getName().equals(backendName) || !oldBackendTmp.getDescription().equals(backendDescription)
								|| !oldBackendTmp.getAuthType().equals(backendAuthType) || demoUsernameChanged || visibilityChanged
								|| (oldBackendTmp.isShowDataUrlInOptions() != showDataUrlInOptions) || (oldBackendTmp.isShowConfigUrlInOptions() != showConfigUrlInOptions)
								|| (oldBackendTmp.isShowItemUrlInOptions() != showItemUrlInOptions) || (oldBackendTmp.isChangePasswordAllowed() != changePasswordAllowed))
						{
							callback.configChanged();
							callback.logDebug("data service backend changed");
						}
						backend = oldBackendTmp;
					}
					backend.setName(backendName);
					backend.setDemoUsername(backendDemoUsername);
					backend.setSSOLoginSystemName(backendSSOSystem);
					backend.setVisibilityChoice(visibilityChoice);
					// A new optional backend starts hidden. A stored backend with a user choice
					// keeps its visible flag, and without a choice the XML decides. For example,
					// "optional" on a backend seen before leaves its visibility as the user set
					// it.
					if ((oldBackendTmp == null) && "optional".equals(backendVisibility))
					{
						backend.setVisible(false);
					}
					else if (!visibilityChoice)
					{
						backend.setVisible(visible);
					}
					backend.setShowDataUrlInOptions(showDataUrlInOptions);
					backend.setShowConfigUrlInOptions(showConfigUrlInOptions);
					backend.setShowItemUrlInOptions(showItemUrlInOptions);
					backend.setChangePasswordAllowed(changePasswordAllowed);

					// Appended in document order, which is the order the list comparison at
					// backends end relies on.
					backends.add(backend);
				}
				backendName = "";
				backendDescription = "";
				backendDemoUsername = "";
				dataUrl = "";
				itemServiceUrl = "";
				configUrl = "";
				showDataUrlInOptions = false;
				showConfigUrlInOptions = false;
				showItemUrlInOptions = false;
			}

			else if ("name".equals(localName) && !ssoSystem)
			{
				// Applies only outside an ssoSystem; inside one, a later branch stores the text as
				// the SSO system name.
				backendName = sb.toString();
			}
			else if ("description".equals(localName) && dataserviceconfig)
			{
				// Only inside dataServiceConfig, so description elements elsewhere do not become a
				// backend description.
				backendDescription = sb.toString();

			}
			else if ("demoUsername".equals(localName))
			{
				backendDemoUsername = sb.toString();

			}
			else if ("dataUrl".equals(localName))
			{
				dataUrl = sb.toString();
				// showUrlInOptions comes from the attributes captured when this element started.
				// Only exact "true" shows the URL, and the flag resets at backend end; configUrl
				// and ItemUrl work the same way.
				Enumeration enu = attributesMap.keys();
				String tmp;
				while (enu.hasMoreElements())
				{
					tmp = (String) enu.nextElement();
					if ("showUrlInOptions".equals(tmp))
					{
						showDataUrlInOptions = "true".equals(attributesMap.get(tmp));
					}
				}
			}
			else if ("configUrl".equals(localName))
			{
				configUrl = sb.toString();
				Enumeration enu = attributesMap.keys();
				String tmp;
				while (enu.hasMoreElements())
				{
					tmp = (String) enu.nextElement();
					if ("showUrlInOptions".equals(tmp))
					{
						showConfigUrlInOptions = "true".equals(attributesMap.get(tmp));
					}
				}
			}
			else if ("ItemUrl".equals(localName))
			{
				itemServiceUrl = sb.toString();
				Enumeration enu = attributesMap.keys();
				String tmp;
				while (enu.hasMoreElements())
				{
					tmp = (String) enu.nextElement();
					if ("showUrlInOptions".equals(tmp))
					{
						showItemUrlInOptions = "true".equals(attributesMap.get(tmp));
					}
				}

			}

			else if ("ssoConfig".equals(localName))
			{
				// Cleared first so that later ssoSystem elements outside a new ssoConfig are not
				// started.
				ssoConfig = false;
				callback.logInfo("parsed " + (ssoSystems != null ? ssoSystems.size() : 0) + " SSO system configurations");
				if (ssoSystems != null)
				{
					for (int i = 0; i < ssoSystems.size(); i++)
					{
						callback.logDebug("SSO system " + (i + 1) + ": " + ssoSystems.get(i).getName());
						callback.logDebug("SSO system " + (i + 1) + ": login URL: " + ssoSystems.get(i).getLoginURL());
					}
				}

				// A change is reported when exactly one list is null, the sizes differ, or any
				// position differs by equals.
				List curSSOConfigs = persistenceService.getSSOConfigurations();
				if (((ssoSystems == null) && (curSSOConfigs != null)) || ((curSSOConfigs == null) && (ssoSystems != null)))
				{
					callback.configChanged();
					callback.logDebug("SSO system configurations changed");
				}
				else if ((ssoSystems != null) && (curSSOConfigs != null))
				{
					if (ssoSystems.size() != curSSOConfigs.size())
					{
						callback.configChanged();
						callback.logDebug("SSO system configurations changed");
					}
					else
					{
						for (int i = 0; i < curSSOConfigs.size(); i++)
						{
							if (((curSSOConfigs.get(i) == null) && (ssoSystems.get(i) != null)) || ((curSSOConfigs.get(i) != null) && (!curSSOConfigs.get(i)
									.equals(ssoSystems.get(i)))))
							{
								callback.configChanged();
								callback.logDebug("SSO system configurations changed");
								break;
							}
						}
					}
				}
				// Stored even when unchanged; ssoConfigSet stops endDocument from replacing the
				// list with an empty one.
				callback.setDirty();
				persistenceService.setSSOConfigurations(ssoSystems);
				ssoConfigSet = true;
			}
			else if ("ssoSystem".equals(localName))
			{
				// Cleared first, so a following name element is treated as a backend name again.
				ssoSystem = false;
				if (ssoSystems != null)
				{
					// Only inside ssoConfig. The token and credential storage texts are matched
					// ignoring case and stored with a fixed spelling, so "persistent" becomes
					// "Persistent". An unknown or empty value leaves that method unset on the
					// config.
					SSOLoginConfiguration config = materialFactory.createSSOLoginConfigurationInstance(ssoLoginUrl);
					config.setName(ssoSystemName);
					config.setPostParamUser(ssoPostParamUser);
					config.setPostParamPassword(ssoPostParamPassword);
					config.setAdditionalPostParams(ssoAdditionalPostParams);
					config.setCookieName(ssoCookieName);
					config.setUserAgent(ssoUserAgent);
					config.setCredentialType(ssoCredentialType);
					// tokenStorageMethod
					if ("Persistent".equalsIgnoreCase(ssoTokenStorage))
					{
						config.setTokenStorageMethod("Persistent");
					}
					else if ("Transient".equalsIgnoreCase(ssoTokenStorage))
					{
						config.setTokenStorageMethod("Transient");
					}
					// credentialsStorageMethod
					if ("UsePasswortStorageOption".equalsIgnoreCase(ssoCredentialsStorage))
					{
						config.setCredentialsStorageMethod("UsePasswortStorageOption");
					}
					else if ("Persistent".equalsIgnoreCase(ssoCredentialsStorage))
					{
						config.setCredentialsStorageMethod("Persistent");
					}
					else if ("Transient".equalsIgnoreCase(ssoCredentialsStorage))
					{
						config.setCredentialsStorageMethod("Transient");
					}
					else if ("None".equalsIgnoreCase(ssoCredentialsStorage))
					{
						config.setCredentialsStorageMethod("None");
					}
					ssoSystems.add(config);

					// Compared by system name with the stored config. A system with no stored
					// counterpart is not reported here; the list comparison at ssoConfig end
					// covers it.
					SSOLoginConfiguration oldConfig = persistenceService.getSSOConfigBySystemName(ssoSystemName);
					if ((oldConfig != null) && !config.equals(oldConfig))
					{
						callback.configChanged();
						callback.logDebug("SSO system changed");
					}
				}
			}
			else if (("name".equals(localName) && ssoSystem))
			{
				ssoSystemName = sb.toString();
			}
			else if (("loginUrl".equals(localName) && ssoSystem))
			{
				ssoLoginUrl = sb.toString();
			}
			else if (("tokenStorage".equals(localName) && ssoSystem))
			{
				ssoTokenStorage = sb.toString();
			}
			else if (("credentialsStorage".equals(localName) && ssoSystem))
			{
				ssoCredentialsStorage = sb.toString();
			}
			else if (("postParameterUser".equals(localName) && ssoSystem))
			{
				ssoPostParamUser = sb.toString();
			}
			else if (("postParameterPassword".equals(localName) && ssoSystem))
			{
				ssoPostParamPassword = sb.toString();
			}
			else if (("postParameter".equals(localName) && ssoSystem))
			{
				// name and value come from the element's attributes; a missing one becomes an
				// empty string.
				Enumeration enu = attributesMap.keys();
				String tmp;
				String paramName = "";
				String paramValue = "";
				while (enu.hasMoreElements())
				{
					tmp = (String) enu.nextElement();
					if ("name".equals(tmp))
					{
						paramName = (String) attributesMap.get(tmp);
					}
					else if ("value".equals(tmp))
					{
						paramValue = (String) attributesMap.get(tmp);
					}
				}
				// A repeated parameter name replaces the earlier value in the map.
				ssoAdditionalPostParams.put(paramName, paramValue);
			}
			else if (("cookieName".equals(localName) && ssoSystem))
			{
				ssoCookieName = sb.toString();
			}
			else if (("userAgent".equals(localName) && ssoSystem))
			{
				ssoUserAgent = sb.toString();
			}
			else if (("credentialType".equals(localName) && ssoSystem))
			{
				ssoCredentialType = sb.toString();
			}

			else if ("generalConfig".equals(localName))
			{
				generalConfig = false;
			}

			else if ("AutoReloadPageIntervalMinutes".equals(localName))
			{
				if (generalConfig)
				{
					// -1 marks unparsed text, so unparsable content or a literal -1 writes nothing
					// and leaves autoReloadPageIntervalSet false, and endDocument then restores
					// 30. fileDownloadMaxResponseSize, webserviceRetryInterval and
					// defaultToolTipDelay use the same -1 rule.
					int newAutoReloadPageIntervalMinutes = -1;
					try
					{
						newAutoReloadPageIntervalMinutes = Integer.parseInt(sb.toString().trim());
						callback.logDebug("parsed auto reload page interval minutes");
					}
					catch (NumberFormatException e)
					{
						callback.logError("error parsing auto reload page interval minutes", e);
					}
					catch (NullPointerException e)
					{
						callback.logError("error parsing auto reload page interval minutes", e);
					}
					if (newAutoReloadPageIntervalMinutes != -1)
					{
						long oldAutoReloadPageIntervalMinutes = persistenceService.getDefaultAutoReloadPageIntervalMinutes();
						autoReloadPageIntervalSet = true;
						if (oldAutoReloadPageIntervalMinutes != newAutoReloadPageIntervalMinutes)
						{
							callback.setDirty();
							persistenceService.setDefaultAutoReloadPageIntervalMinutes(newAutoReloadPageIntervalMinutes);
							callback.configChanged();
							callback.logDebug("auto reload page interval changed");
						}
					}
				}

			}
			else if ("fileDownloadMaxResponseSize".equals(localName))
			{
				if (generalConfig)
				{
					long newFileDownloadMaxResponseSize = -1;
					try
					{
						newFileDownloadMaxResponseSize = Long.parseLong(sb.toString().trim());
						callback.logDebug("parsed file download max reponse size");
					}
					catch (NumberFormatException e)
					{
						callback.logError("error parsing file download max response size", e);
					}
					catch (NullPointerException e)
					{
						callback.logError("error parsing file download max response size", e);
					}
					if (newFileDownloadMaxResponseSize != -1)
					{
						long oldFileDownloadMaxResponseSize = persistenceService.getFileDownloadMaxResponseSize();
						fileDownloadMaxResponseSizeSet = true;
						if (oldFileDownloadMaxResponseSize != newFileDownloadMaxResponseSize)
						{
							callback.setDirty();
							persistenceService.setFileDownloadMaxResponseSize(newFileDownloadMaxResponseSize);
							callback.configChanged();
							callback.logDebug("file download max response size changed");
						}
					}
				}
			}

			else if ("webserviceRetryInterval".equals(localName))
			{
				if (generalConfig)
				{
					long newWebserviceRetryInterval = -1;
					try
					{
						// The parsed number is multiplied by 1000, so "5" is stored as 5000;
						// endDocument's default of 6666 is in that same stored unit.
						newWebserviceRetryInterval = Long.parseLong(sb.toString().trim()) * 1000;
						callback.logDebug("parsed web service retry interval");
					}
					catch (NumberFormatException e)
					{
						callback.logError("error parsing web service retry interval", e);
					}
					catch (NullPointerException e)
					{
						callback.logError("error parsing web service retry interval", e);
					}
					if (newWebserviceRetryInterval != -1)
					{
						long oldWebserviceRetryInterval = persistenceService.getWebserviceRetryInterval();
						webserviceRetryIntervalSet = true;
						if (oldWebserviceRetryInterval != newWebserviceRetryInterval)
						{
							callback.setDirty();
							persistenceService.setWebserviceRetryInterval(newWebserviceRetryInterval);
							callback.configChanged();
							callback.logDebug("web service retry interval changed");
						}
					}
				}
			}
			else if ("defaultSavePWAllowed".equals(localName))
			{
				if (generalConfig)
				{
					// Anything but exact "false" after trimming allows saving, so "FALSE" or an
					// empty element count as true.
					boolean newDefaultSavePWAllowed = !"false".equals(sb.toString().trim());
					boolean oldDefaultSavePWAllowed = persistenceService.isPasswordStorageAllowedDefault();
					defaultSavePWAllowedSet = true;
					if (oldDefaultSavePWAllowed != newDefaultSavePWAllowed)
					{
						callback.setDirty();
						persistenceService.setPasswordStorageAllowedDefault(newDefaultSavePWAllowed);
						callback.configChanged();
						callback.logDebug("default password storage allowed setting changed to " + newDefaultSavePWAllowed);
					}
				}
			}
			else if ("defaultToolTipDelay".equals(localName))
			{
				if (generalConfig)
				{
					long newDefaultToolTipDelay = -1;
					try
					{
						newDefaultToolTipDelay = Long.parseLong(sb.toString().trim());
						callback.logDebug("parsed default tool tip delay");
					}
					catch (NumberFormatException e)
					{
						callback.logError("error parsing default tool tip delay", e);
					}
					catch (NullPointerException e)
					{
						callback.logError("error parsing default tool tip delay", e);
					}
					if (newDefaultToolTipDelay != -1)
					{
						long oldDefaultToolTipDelay = persistenceService.getDefaultToolTipDelay();
						defaultToolTipDelaySet = true;
						if (oldDefaultToolTipDelay != newDefaultToolTipDelay)
						{
							callback.setDirty();
							persistenceService.setDefaultToolTipDelay(newDefaultToolTipDelay);
							callback.configChanged();
							callback.logDebug("default tool tip delay changed");
						}
					}
				}
			}

			// A separate if, so it is tested even when an earlier branch in the chain above
			// already matched this end tag.
			if (("AlternateAppTitle".equals(localName)) && generalConfig)
			{
				String alternateAppTitleTmp = sb.toString().trim();
				if (!"".equals(alternateAppTitleTmp))
				{
					alternateAppTitleText = alternateAppTitleTmp;
				}
				callback.logDebug("parsed alternate app title");
			}

			if (("EnableQueueControl".equalsIgnoreCase(localName)) && generalConfig)
			{
				// Empty text leaves the stored setting alone; otherwise only exact "true" enables
				// it. The tag name is matched ignoring case.
				if (!"".equals(sb.toString().trim()))
				{
					boolean newEnableQueueControl = "true".equals(sb.toString().trim());
					if (newEnableQueueControl != persistenceService.isEnableQueueControl())
					{
						callback.setDirty();
						persistenceService.setEnableQueueControl(newEnableQueueControl);
						callback.configChanged();
						callback.logDebug("EnableQueueControl setting changed to " + newEnableQueueControl);
					}
				}
				callback.logDebug("parsed EnableQueueControl");
			}

			if (("ChangePasswordWarningDays".equalsIgnoreCase(localName)) && generalConfig)
			{
				try
				{
					// Parsed as hexadecimal, so "14" is stored as 20 and "1e" as 30. Unparsable
					// text is logged and changes nothing.
					int newChangePasswordWarningDays = Integer.parseInt(sb.toString().trim(), 16);

					if (newChangePasswordWarningDays != persistenceService.getChangePasswordWarningDays())
					{
						callback.setDirty();
						persistenceService.setChangePasswordWarningDays(newChangePasswordWarningDays);
						callback.configChanged();
						callback.logDebug("ChangePasswordWarningDays setting changed to " + newChangePasswordWarningDays);
					}
				}
				catch (NumberFormatException e)
				{
					callback.logError("failed to parse ChangePasswordWarningDays", e);
				}
				catch (NullPointerException e)
				{
					callback.logError("failed to parse ChangePasswordWarningDays", e);
				}
				callback.logDebug("parsed ChangePasswordWarningDays");
			}

			else if ("maintenanceMode".equals(localName))
			{
				if (generalConfig)
				{
					// Empty text keeps any earlier value, so a blank maintenanceMode element does
					// not clear the text stored by endDocument.
					String maintenanceInformationTextTmp = sb.toString().trim();
					if (!"".equals(maintenanceInformationTextTmp))
					{
						maintenanceInformationText = maintenanceInformationTextTmp;
					}
					callback.logDebug("parsed maintenance information text");
				}
			}
			else if ("from".equals(localName))
			{
				if (generalConfig && maintenWindows)
				{
					from = sb.toString().trim();
				}
			}

			else if ("to".equals(localName))
			{
				if (generalConfig && maintenWindows)
				{
					to = sb.toString().trim();
				}
			}
			else if ("Infotext".equals(localName))
			{
				if (generalConfig && maintenWindows)
				{
					infoText = sb.toString().trim();
				}
			}

			else if ("maintenanceWindow".equals(localName))
			{
				if (generalConfig)
				{
					if (maintenWindows)
					{
						// Built from the from, to and Infotext texts of this window; a missing
						// child leaves the empty string set at the window's start.
						MaintenanceWindow mWindow = materialFactory.createMaintenanceWindowInstance(from, to, infoText);
						maintenanceWindows.add(mWindow);
						callback.logDebug("parsed maintenance window from " + from + " to " + to);
					}
				}
			}
			else if ("maintenanceWindows".equals(localName))
			{
				if (generalConfig)
				{
					maintenWindows = false;

					// Written before the comparison. A change is reported on a null mismatch, a
					// size difference, or any position that differs by equals.
					List<MaintenanceWindow> oldMaintenanceWindows = persistenceService.getMaintenanceWindows();
					callback.setDirty();
					persistenceService.setMaintenanceWindows(maintenanceWindows);
					maintenanceWindowsSet = true;
					if (((maintenanceWindows == null) && (oldMaintenanceWindows != null)) || ((oldMaintenanceWindows == null) && (maintenanceWindows != null)))
					{
						callback.configChanged();
						callback.logDebug("maintenance windows changed");
					}
					else if ((maintenanceWindows != null) && (oldMaintenanceWindows != null))
					{
						if (maintenanceWindows.size() != oldMaintenanceWindows.size())
						{
							callback.configChanged();
							callback.logDebug("maintenance windows changed");
						}
						else
						{
							for (int w = 0; w < oldMaintenanceWindows.size(); w++)
							{
								if (((oldMaintenanceWindows.get(w) == null) && (maintenanceWindows.get(w) != null)) || ((oldMaintenanceWindows.get(w) != null) && (!oldMaintenanceWindows
										.get(w).equals(maintenanceWindows.get(w)))))
								{
									callback.configChanged();
									callback.logDebug("maintenance windows changed");
									break;
								}
							}
						}
					}

				}
			}

			else if ("ClientConfigurationAllowed".equals(localName))
			{
				if (generalConfig)
				{
					// Any text except exact "false" allows client configuration. The flag lets
					// endDocument skip its default of true.
					boolean newClientConfigurationAllowed = !"false".equals(sb.toString().trim());
					boolean oldClientConfigurationAllowed = persistenceService.isClientConfigurationAllowed();
					clientConfigurationAllowedSet = true;
					if (oldClientConfigurationAllowed != newClientConfigurationAllowed)
					{
						callback.setDirty();
						persistenceService.setClientConfigurationAllowed(newClientConfigurationAllowed);
						callback.configChanged();
						callback.logDebug("client configuration allowed setting changed to " + newClientConfigurationAllowed);
					}
				}
			}
			else if ("defaultAppIconBadgeEnabled".equalsIgnoreCase(localName))
			{
				if (generalConfig)
				{
					// No Set flag exists for this setting, so an absent element leaves the stored
					// value untouched at document end. The tag name is matched ignoring case.
					String sBadgeEnabled = sb.toString().trim();
					boolean newDefaultAppIconBadgeEnabled = "false".equals(sBadgeEnabled) ? false : true;
					boolean oldDefaultAppIconBadgeEnabled = persistenceService.isDefaultAppIconBadgeEnabled();
					if (newDefaultAppIconBadgeEnabled != oldDefaultAppIconBadgeEnabled)
					{
						callback.setDirty();
						persistenceService.setDefaultAppIconBadgeEnabled(newDefaultAppIconBadgeEnabled);
						callback.configChanged();
						callback.logDebug("client defaultAppIconBadgeEnabled setting changed to " + newDefaultAppIconBadgeEnabled);
					}
				}
			}

			else if ("demohints".equals(localName))
			{
				demohints = false;
			}

			else if (demohints && "senddemoworkflow".equals(localName))
			{
				boolean oldOfflineDemohintsDemoWorkflows = persistenceService.isDemoHintDemoWorkflows();
				// Compared without trimming, so "true" surrounded by whitespace counts as false.
				boolean newOfflineDemohintsDemoWorkflows = "true".equals(sb.toString());
				callback.setDirty();
				persistenceService.setDemoHintDemoWorkflows(newOfflineDemohintsDemoWorkflows);
				if (oldOfflineDemohintsDemoWorkflows != newOfflineDemohintsDemoWorkflows)
				{
					callback.configChanged();
					callback.logDebug("demo hint senddemoworkflows changed");
				}
				callback.logDebug("parsed demo hint senddemoworkflows: " + newOfflineDemohintsDemoWorkflows);
				demohintsDemoWorkflowsSet = true;
			}

			else if ("ThemeConfig".equals(localName))
			{
				themeConfig = false;
				callback.logDebug("parsed theme config");
			}
			else if ("Themes".equals(localName) && themes)
			{
				themes = false;
			}
			else if ("Theme".equals(localName) && theme)
			{
				theme = false;
				// A nameless theme is dropped with a warning, along with the styles added to it.
				if (sapTheme.getName() != null)
				{
					sapThemes.put(sapTheme.getName(), sapTheme);
				}
				else
				{
					callback.logWarn("error parsing theme, name is missing");
				}
			}
			else if ("S".equals(localName) && themestyle)
			{
				themestyle = false;
				// Only properties given in the XML override the style's values, except fontStyle
				// and borderWidth, which are always set and are null when absent.
				if (styleBackgroundColor != null)
				{
					sapStyle.setBackgroundColor(styleBackgroundColor);
				}
				if (styleTextColor != null)
				{
					sapStyle.setTextColor(styleTextColor);
				}
				if (styleTextSize != null)
				{
					try
					{
						// A size of 0 is ignored, and non-numeric text is logged as a warning.
						int textSize = Integer.parseInt(styleTextSize);
						if (textSize != 0)
						{
							sapStyle.setTextSize(textSize);
						}
					}
					catch (NumberFormatException e)
					{
						callback.logWarn("error parsing styleTextSize " + styleTextSize);
					}
					catch (NullPointerException e)
					{
						callback.logWarn("error parsing styleTextSize " + styleTextSize);
					}
				}

				// For titlebar and boxtitlebar, a gradient equal to the background stores a marker
				// string instead. Otherwise a given gradient is used, and without one the
				// background fills in, so a style with only BC text x gets gradient x.
				if (("titlebar".equalsIgnoreCase(sapStyle.getName()) || "boxtitlebar".equalsIgnoreCase(sapStyle.getName())) && (styleBackgroundColorGradient != null)
						&& styleBackgroundColorGradient.equalsIgnoreCase(styleBackgroundColor))
				{
					sapStyle.setBackgroundColorGradient("com.dalverix.android.sap.materials.themes.NO_AUTO_GRADIENT");
				}
				else if (styleBackgroundColorGradient != null)
				{
					sapStyle.setBackgroundColorGradient(styleBackgroundColorGradient);
				}
				else if (styleBackgroundColorGradient == null)
				{
					if (styleBackgroundColor != null)
					{
						sapStyle.setBackgroundColorGradient(styleBackgroundColor);
					}
				}

				sapStyle.setFontStyle(styleFontStyle);
				if (styleFocusColor != null)
				{
					sapStyle.setFocusColor(styleFocusColor);
				}
				sapStyle.setBorderWidth(styleBorderWidth);
				if (styleBorderColor != null)
				{
					sapStyle.setBorderColor(styleBorderColor);
				}
				if (styleLabelTextColor != null)
				{
					sapStyle.setLabelTextColor(styleLabelTextColor);
				}

				// The style is added to the theme currently open; a style without a name is not
				// added.
				if (sapStyle.getName() != null)
				{
					sapTheme.addStyle(sapStyle);
				}
				else
				{
					callback.logWarn("error parsing style, name is missing");
				}
			}
			else if ("BC".equals(localName) && themestyle)
			{
				// Color, size and font texts are lowercased and trimmed. Empty text keeps the
				// earlier value, which is null unless it was set earlier in this style.
				String contentTmp = sb.toString().toLowerCase().trim();
				if (!"".equals(contentTmp))
				{
					styleBackgroundColor = contentTmp;
				}
			}
			else if ("TC".equals(localName) && themestyle)
			{
				String contentTmp = sb.toString().toLowerCase().trim();
				if (!"".equals(contentTmp))
				{
					styleTextColor = contentTmp;
				}
			}
			else if ("TS".equals(localName) && themestyle)
			{
				String contentTmp = sb.toString().toLowerCase().trim();
				if (!"".equals(contentTmp))
				{
					styleTextSize = contentTmp;
				}
			}
			else if ("BCG".equals(localName) && themestyle)
			{
				String contentTmp = sb.toString().toLowerCase().trim();
				if (!"".equals(contentTmp))
				{
					styleBackgroundColorGradient = contentTmp;
				}
			}
			else if ("FS".equals(localName) && themestyle)
			{
				String contentTmp = sb.toString().toLowerCase().trim();
				if (!"".equals(contentTmp))
				{
					styleFontStyle = contentTmp;
				}
			}
			else if ("FC".equals(localName) && themestyle)
			{
				String contentTmp = sb.toString().toLowerCase().trim();
				if (!"".equals(contentTmp))
				{
					styleFocusColor = contentTmp;
				}
			}
			else if ("BW".equals(localName) && themestyle)
			{
				String contentTmp = sb.toString().trim();
				if (!"".equals(contentTmp))
				{
					try
					{
						styleBorderWidth = new Integer(Integer.parseInt(contentTmp));
					}
					catch (NumberFormatException e)
					{
						// This local buffer shadows the field, so the element's text is read
						// through this.sb; the width stays null after the error.
						StringBuffer sb = new StringBuffer();
						sb.append("error parsing border width \"");
						sb.append(this.sb.toString().trim());
						sb.append("\" for style");
						callback.logError(sb.toString(), e);
					}
				}
			}
			else if ("BOC".equals(localName) && themestyle)
			{
				String contentTmp = sb.toString().toLowerCase().trim();
				if (!"".equals(contentTmp))
				{
					styleBorderColor = contentTmp;
				}
			}
			else if ("LTC".equals(localName) && themestyle)
			{
				String contentTmp = sb.toString().toLowerCase().trim();
				if (!"".equals(contentTmp))
				{
					styleLabelTextColor = contentTmp;
				}
			}
			else if ("ColorSettings".equals(localName))
			{
				colorSettings = false;
				callback.logDebug("parsed color settings");
			}
			else if ("CS".equals(localName) && colorSettings)
			{
				// colors is keyed by name, so a later CS with the same CN replaces an earlier one.
				// Hashtable rejects a null key, so a CS without a CN throws here, and the
				// exception is logged and rethrown.
				SapColor color = materialFactory.createSapColor();
				color.setName(colorName);
				color.setDescription(colorDescription);
				color.setValue(colorValue);
				colors.put(color.getName(), color);
			}
			else if ("CN".equals(localName) && colorSettings)
			{
				colorName = sb.toString().toLowerCase().trim();
			}
			else if ("CD".equals(localName) && colorSettings)
			{
				colorDescription = sb.toString().trim();
			}
			else if ("CV".equals(localName) && colorSettings)
			{
				try
				{
					// Parsed as hexadecimal, so "ff0000" gives 16711680. On failure colorValue
					// keeps its previous value.
					colorValue = Integer.parseInt(sb.toString().trim(), 16);
				}
				catch (NumberFormatException e)
				{
					if (!"zzz".equals(colorName))
					{
						StringBuffer sbTmp = new StringBuffer();
						sbTmp.append("error parsing color value \"");
						sbTmp.append(sb.toString().trim());
						sbTmp.append("\" for color name \"");
						sbTmp.append(colorName);
						sbTmp.append("\" with description \"");
						sbTmp.append(colorDescription);
						sbTmp.append("\"");
						callback.logError(sbTmp.toString(), e);
					}
				}
			}
			else if ("version".equals(localName))
			{
				configVersion = sb.toString().trim();
			}
			else if ("CustomerID".equals(localName))
			{
				customerId = sb.toString().trim();
			}

			// Cleared for every used tag, containers included, so text that follows a nested
			// element's end is not collected for the parent.
			if (usedTags.contains(localName))
			{
				sb = null;
				attributesMap = null;
			}

		}
		catch (RuntimeException e)
		{
			callback.logError("Exception in endElement: " + localName, e);
			throw (e);
		}
	}

	@Override
	public void endDocument()
	{
		try
		{
			// Reported before the version check, so the customer id reaches the callback even when
			// the rest is skipped.
			if ((customerId != null) && !"".equals(customerId))
			{
				callback.customerIdSetInXML(customerId);
			}

			// Settings written in endElement have already been applied either way; a matching
			// version skips only the reconciliation and default handling below.
			if (configVersion != null && configVersion.equals(persistenceService.getConfigUrlVersionHash()))
			{
				// do nothing as config URL version is unchanged
			}
			else
			{
				// colors changed?
				boolean bColorsChanged = false;
				boolean bThemesChanged = false;
				// Compared with the stored flag before it is overwritten, so the change can be
				// reported below.
				boolean forceColorsChanged = persistenceService.isForceXmlColors() != forceColor;
				if (forceColorsChanged)
				{
					callback.logDebug("force colors status changed to " + forceColor);
				}
				callback.setDirty();
				persistenceService.setForceXmlColors(forceColor);
				// Without an explicit default theme, forceColors falls back to the first theme
				// name: forceColors "true" with themes A then B makes A the default.
				if ((defaultThemeName == null || "".equals(defaultThemeName)) && forceColor)
				{
					defaultThemeName = firstThemeName;
				}
				String oldDefaultThemeName = persistenceService.getXmlDefaultThemeName();
				boolean defaultThemeNameChanged = ((defaultThemeName == null) && (oldDefaultThemeName != null)) || ((defaultThemeName != null) && !defaultThemeName.equals(oldDefaultThemeName));
				if (defaultThemeNameChanged)
				{
					callback.logDebug("default XML theme name changed to " + defaultThemeName);
				}
				persistenceService.setXmlDefaultThemeName(defaultThemeName);
				Hashtable oldColors = persistenceService.getXmlColors();

				// No stored map counts as a change. Otherwise each new color is looked up by name
				// and every match is removed from the map that getXmlColors returned, so any entry
				// left over was dropped from the XML and also counts as a change.
				if ((oldColors != null) || (colors == null))
				{
					if (oldColors != null)
					{
						SapColor oldColor;
						SapColor newColor;
						Enumeration enumeration = colors.elements();
						while (enumeration.hasMoreElements())
						{
							newColor = (SapColor) enumeration.nextElement();
							oldColor = (SapColor) oldColors.get(newColor.getName());
							if (((oldColor == null) && (newColor != null)) || ((oldColor != null) && (!oldColor.equals(newColor))))
							{
								bColorsChanged = true;
							}
							if (oldColor != null)
							{
								oldColors.remove(oldColor.getName());
							}
						}

						if (oldColors.size() > 0)
						{
							bColorsChanged = true;
						}
					}
				}
				else
				{
					bColorsChanged = true;
				}
				if (bColorsChanged)
				{
					callback.logDebug("colors changed");
				}
				// The new colors are stored whether or not they changed; themes below are handled
				// the same way.
				persistenceService.setXmlColors(colors);

				Hashtable oldSapThemes = persistenceService.getXmlThemes();
				if ((oldSapThemes != null) || (sapThemes == null))
				{
					if (oldSapThemes != null)
					{
						SapTheme oldSapTheme;
						SapTheme newSapTheme;
						Enumeration enumeration = sapThemes.elements();
						while (enumeration.hasMoreElements())
						{
							newSapTheme = (SapTheme) enumeration.nextElement();
							oldSapTheme = (SapTheme) oldSapThemes.get(newSapTheme.getName());
							if (((oldSapTheme == null) && (newSapTheme != null)) || ((oldSapTheme != null) && (!oldSapTheme.equals(newSapTheme))))
							{
								bThemesChanged = true;
							}
							if (oldSapTheme != null)
							{
								oldSapThemes.remove(oldSapTheme.getName());
							}
						}

						if (oldSapThemes.size() > 0)
						{
							bThemesChanged = true;
						}
					}
				}
				else
				{
					bThemesChanged = true;
				}
				// Theme and default-name differences are only logged; configChanged is raised here
				// only for color or forceColors changes.
				if (bThemesChanged || defaultThemeNameChanged)
				{
					callback.logDebug("themes changed");
				}
				persistenceService.setXmlThemes(sapThemes);

				if (bColorsChanged || forceColorsChanged)
				{
					callback.logDebug("color options changed");
					callback.configChanged();
				}

				callback.logDebug("parsing of client config done.");

				// Defaults for settings this document did not supply: every visibility is turned
				// on and demo workflows off, written without configChanged.
				if (!inventoryVisibilitySet)
				{
					persistenceService.setInventoryVisible(true);
				}
				if (!workflowVisibilitySet)
				{
					persistenceService.setWorkflowsVisible(true);
				}
				if (!opportunitiesVisibilitySet)
				{
					persistenceService.setOpportunitiesVisible(true);
				}
				if (!leadsVisibilitySet)
				{
					persistenceService.setLeadsVisible(true);
				}
				if (!dataServicesVisibilitySet)
				{
					persistenceService.setDataServicesVisible(true);
				}
				if (!demohintsDemoWorkflowsSet)
				{
					persistenceService.setDemoHintDemoWorkflows(false);
				}
				// Each remaining default is written only when the stored value differs, and each
				// write fires configChanged. The defaults are client configuration allowed true,
				// auto reload 30, max response size 200000, retry interval 6666, password storage
				// true and tooltip delay 500.
				if (!clientConfigurationAllowedSet && !persistenceService.isClientConfigurationAllowed())
				{
					persistenceService.setClientConfigurationAllowed(true);
					callback.configChanged();
					callback.logDebug("client configuration allowed setting changed to true");
				}
				if (!autoReloadPageIntervalSet && (persistenceService.getDefaultAutoReloadPageIntervalMinutes() != 30))
				{
					persistenceService.setDefaultAutoReloadPageIntervalMinutes(30);
					callback.configChanged();
					callback.logDebug("auto reload page interval changed");
				}
				if (!fileDownloadMaxResponseSizeSet && (persistenceService.getFileDownloadMaxResponseSize() != 200000L))
				{
					persistenceService.setFileDownloadMaxResponseSize(200000L);
					callback.configChanged();
					callback.logDebug("file download max response size changed");
				}
				if (!webserviceRetryIntervalSet && (persistenceService.getWebserviceRetryInterval() != 6666L))
				{
					persistenceService.setWebserviceRetryInterval(6666L);
					callback.configChanged();
					callback.logDebug("web service retry interval changed");
				}
				if (!defaultSavePWAllowedSet && (!persistenceService.isPasswordStorageAllowedDefault()))
				{
					persistenceService.setPasswordStorageAllowedDefault(true);
					callback.configChanged();
					callback.logDebug("default password storage allowed setting changed to true");
				}

				if (!defaultToolTipDelaySet && (persistenceService.getDefaultToolTipDelay() != 500L))
				{
					persistenceService.setDefaultToolTipDelay(500L);
					callback.configChanged();
					callback.logDebug("default tool tip delay changed");
				}

				// Stored maintenance windows are cleared when no maintenanceWindows element inside
				// generalConfig was processed.
				if (!maintenanceWindowsSet && (persistenceService.getMaintenanceWindows() != null) && (persistenceService.getMaintenanceWindows().size() > 0))
				{
					persistenceService.setMaintenanceWindows(null);
					callback.configChanged();
					callback.logDebug("maintenance windows changed");
				}

				// Null here, because no non-empty maintenanceMode text was seen, clears a stored
				// text; unlike the title below, this write has no setDirty before it.
				String oldMaintenanceInformationText = persistenceService.getMaintenanceInformationText();
				if (((maintenanceInformationText == null) && (oldMaintenanceInformationText != null)) || ((maintenanceInformationText != null) && !maintenanceInformationText
						.equals(oldMaintenanceInformationText)))
				{
					persistenceService.setMaintenanceInformationText(maintenanceInformationText);
					callback.configChanged();
					callback.logDebug("maintenance information text changed");
				}

				String oldAlternateAppTitleText = persistenceService.getAlternateAppTitle();

				if (((alternateAppTitleText == null) && (oldAlternateAppTitleText != null)) || ((alternateAppTitleText != null) && !alternateAppTitleText
						.equals(oldAlternateAppTitleText)))
				{
					callback.setDirty();
					persistenceService.setAlternateAppTitle(alternateAppTitleText);
					callback.configChanged();
					callback.logDebug("alternate app title changed");
				}

				// Without configValues only the default TTL is reset, to Long.MAX_VALUE; the
				// stored cache cap stays as it was.
				if (!configValuesSet)
				{
					persistenceService.setDefaultTimeToLive(Long.MAX_VALUE);
				}

				// Without a backends or ssoConfig element, the stored lists are replaced by empty
				// ones, and the backends are saved at once.
				if (!backendsSet)
				{
					persistenceService.setDataServiceBackends(new ArrayList());
					persistenceService.saveDataServiceBackends();
				}
				if (!ssoConfigSet)
				{
					persistenceService.setSSOConfigurations(new ArrayList<SSOLoginConfiguration>());
				}

				persistenceService.cleanUpStoredCredentials();

				// Stored after all other writes, so a later document with the same version skips
				// this whole block.
				persistenceService.setConfigUrlVersionHash(configVersion);
				persistenceService.saveXmlThemeOptions();
				persistenceService.saveOptions();
			}
		}
		catch (RuntimeException e)
		{
			callback.logError("Exception in endDocument", e);
			throw (e);
		}
	}
}
