/*
 * A serializable settings object for one button element. It holds the button's value, link
 * targets, icon URLs per state, confirmation texts, upload options, table-control labels,
 * offline-state styling and calendar targets, mostly through plain getters and setters. The only
 * logic is the icon lookup with its default fallback, the field-by-field copy in retrieveCopy, and
 * three comparison routines. equals and hashCode start from the superclass result and then fold in
 * this class's fields; equalsServerData runs the same checks as equals except for the value field.
 * The constructor and field initializers create the collections that retrieveCopy later appends
 * into, so each copy gets its own lists and icon map.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.android.sap.materials.dataservices.DataServiceFormula;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Button kind of Input: getInputType reports Input.INPUT_TYPE_BUTTON, and retrieveCopy returns a
 * new ButtonInput filled from this one.
 */
public class ButtonInput extends Input implements Serializable {
	/**
	 * Fixed serial version. Java serialization rejects streams written with a different value, so
	 * changing it stops previously stored instances from being read back.
	 */
	private static final long serialVersionUID = -509912587606526469L;
	
	/**
	 * Text constants for the toolbar shortcut kinds. setToolbarShortcutType accepts any string,
	 * and nothing in this class checks the stored value against these.
	 */
	public static final String TOOLBAR_SHORTCUT_EDIT = "edit";
	public static final String TOOLBAR_SHORTCUT_ADD = "add";
	public static final String TOOLBAR_SHORTCUT_SAVE = "save";
	public static final String TOOLBAR_SHORTCUT_DELETE = "delete";
	public static final String TOOLBAR_SHORTCUT_SEARCH = "search";
	
	/**
	 * Text constants for icon placement. iconPosition starts as "left", the same text as
	 * ICON_POSITON_LEFT, and setIconPosition does not check its argument against any of them.
	 */
	public static final String ICON_POSITON_TOP = "top";
	public static final String ICON_POSITON_LEFT = "left";
	public static final String ICON_POSITON_BOTTOM = "bottom";
	public static final String ICON_POSITON_RIGHT = "right";
	
	private boolean disableInDemoMode;
	
	/**
	 * The one field that equalsServerData leaves out; equals and hashCode both include it.
	 */
	private String value;
	
	/**
	 * Starts as true, so a button that never gets setEnabled counts as enabled. enabledFormula is
	 * stored beside it, but nothing in this class combines the two.
	 */
	private boolean enabled = true;
	/**
	 * Held by reference, so retrieveCopy gives the copy the very same formula object.
	 */
	private DataServiceFormula enabledFormula;	
	private boolean enabledOnChangeData;	
	
	private boolean flushCacheOfThisPage;
	private boolean flushCacheOfParentPage;
	private boolean excludeFromTransaction;	
	
	private boolean onEnterButtonClick;
	private boolean onBarcodeScan;
	
	private boolean linkOnlineOnly;
	
	private String linkPageName;
	private String linkPageId;	
	/**
	 * Stored exactly as passed to setLinkUrlGETParameters. The copy made by retrieveCopy therefore
	 * shares this Hashtable, and a change made through either button is seen by both.
	 */
	private Hashtable<String, String> linkUrlGETParameters;
	private String linkUrl;
	
	/**
	 * No setter replaces this map. It changes only through addIconUrl or through the live table
	 * that getIconUrls returns, and retrieveCopy fills the copy's own map entry by entry.
	 */
	private Hashtable<String, String> iconUrls = new Hashtable<String, String>(); // icon URL per state, "" holds the default
	
	private String confirmationText;
	private String confirmationTitle;
	
	private boolean loadNonCachedChildLink;
	
	//TABLE CONTROL RELATED STUFF
	private String tableControlMapping;
	
	private String tableControlCreateModeIconURL;
	private String tableControlEditModeIconURL;
	
	private String tableControlCreateModeLabel;
	private String tableControlEditModeLabel;
	
	// InAppLink Params
	private String inAppLinkUrl;
	/**
	 * Kept as a String rather than a boolean. It is compared with a null-aware equals and copied
	 * by reference.
	 */
	private String inAppLinkUrlUseAuth;
	private boolean inAppLinkReloadOnBack;
	private boolean inAppLinkSendDeviceId;
	private boolean inAppLinkSendInputValues;
	private boolean inAppLinkOpenFullscreen;
	
	// Upload to Server
	private boolean sendInputs = true;
	private boolean uploadBackground;
	private String uploadBackgroundOriginPage;
	/**
	 * Created together with the instance because retrieveCopy adds to the copy's list through
	 * getUploadBackgroundReloadPages instead of setting a new list. setUploadBackgroundReloadPages
	 * replaces the list by reference.
	 */
	private List<String> uploadBackgroundReloadPages = new ArrayList<String>();
	private boolean uploadBackgroundSendModeMultiple;	
	private boolean uploadBackgroundRestartPage;
	private String uploadBackgroundDescription;
	
	//ICON PARAMS	
	private String iconPosition = "left";	
	/**
	 * Plain int with default 0. hashCode adds it unchanged after multiplying the running result by
	 * 31.
	 */
	private int paddingVertical;
	
	private boolean toolbarShortcutHide;	
	private String toolbarShortcutType;
	
	/**
	 * Formula held by reference, like enabledFormula; retrieveCopy hands the same object to the
	 * copy.
	 */
	private DataServiceFormula offlineStateFormula;
	private String offlineStateStyleName;
	private String offlineStateCharacter;
	
	private boolean initWithCalenderReset;
	
	private String onVisibleAudioSoundURL;
	private boolean deepLinkAutoCommit;
	private boolean beforeBarcodeScan;
	
	private String calendarPageName;
	private String calendarCreatePageName;
	private String calendarCreatePageId;
	private boolean calendarAllowCreateLocal;
	
	/**
	 * Created in the constructor rather than at its declaration. retrieveCopy still relies on this
	 * list existing on a new instance so it can append to it.
	 */
	private List<String> refreshDateInputs;
	
	/**
	 * Builds a button with enabled and sendInputs true, iconPosition "left", an empty icon map and
	 * empty reload-page and refresh-date lists.
	 */
	public ButtonInput() {
		super();
		
		// Each new button starts with setNewLine(true), a call into Input; callers can change it
		// afterwards through the inherited setter.
		setNewLine(true);
		refreshDateInputs = new ArrayList<String>();
	}	

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getLinkUrl() {
		return this.linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}	
	
	public String getInAppLinkUrl() {
		return inAppLinkUrl;
	}
	public void setInAppLinkUrl(String inAppLinkUrl) {
		this.inAppLinkUrl = inAppLinkUrl;
	}
	public String getInAppLinkUrlUseAuth() {
		return inAppLinkUrlUseAuth;
	}
	public void setInAppLinkUrlUseAuth(String inAppLinkUrlUseAuth) {
		this.inAppLinkUrlUseAuth = inAppLinkUrlUseAuth;
	}
	public boolean isInAppLinkReloadOnBack() {
		return inAppLinkReloadOnBack;
	}
	public void setInAppLinkReloadOnBack(boolean inAppLinkReloadOnBack) {
		this.inAppLinkReloadOnBack = inAppLinkReloadOnBack;
	}
	public boolean isInAppLinkSendDeviceId() {
		return inAppLinkSendDeviceId;
	}
	public void setInAppLinkSendDeviceId(boolean inAppLinkSendDeviceId) {
		this.inAppLinkSendDeviceId = inAppLinkSendDeviceId;
	}
	public boolean isInAppLinkSendInputValues() {
		return inAppLinkSendInputValues;
	}
	public void setInAppLinkSendInputValues(boolean inAppLinkSendInputValues) {
		this.inAppLinkSendInputValues = inAppLinkSendInputValues;
	}
	public boolean isInAppLinkOpenFullscreen() {
		return inAppLinkOpenFullscreen;
	}
	public void setInAppLinkOpenFullscreen(boolean inAppLinkOpenFullscreen) {
		this.inAppLinkOpenFullscreen = inAppLinkOpenFullscreen;
	}

	public Hashtable<String, String> getLinkUrlGETParameters() {
		return linkUrlGETParameters;
	}
	/**
	 * Takes a raw Hashtable and keeps that same object. It does no copying and no type check on
	 * keys or values, although the comparisons later read its keys through a String-typed
	 * enumeration.
	 */
	public void setLinkUrlGETParameters(Hashtable GETParameters) {
		this.linkUrlGETParameters = GETParameters;
	}	
	
	public String getLinkPageName() {
		return linkPageName;
	}
	public void setLinkPageName(String linkPageName) {
		this.linkPageName = linkPageName;
	}
	
	public String getLinkPageId() {
		return linkPageId;
	}	
	/**
	 * The parameter named linkInternId is stored as linkPageId.
	 */
	public void setLinkPageId(String linkInternId) {
		this.linkPageId = linkInternId;
	}	
		
	public boolean isLinkOnlineOnly() {
		return linkOnlineOnly;
	}	
	public void setLinkOnlineOnly(boolean linkOnlineOnly) {
		this.linkOnlineOnly = linkOnlineOnly;
	}


	public boolean isFlushCacheOfThisPage() {
		return flushCacheOfThisPage;
	}
	public void setFlushCacheOfThisPage(boolean flushCacheOfThisPage) {
		this.flushCacheOfThisPage = flushCacheOfThisPage;
	}
	public boolean isFlushCacheOfParentPage() {
		return flushCacheOfParentPage;
	}
	public void setFlushCacheOfParentPage(boolean flushCacheOfParentPage) {
		this.flushCacheOfParentPage = flushCacheOfParentPage;
	}


	public boolean isEnabledOnChangeData() {
		return enabledOnChangeData;
	}	
	public void setEnabledOnChangeData(boolean enabledOnChangeData) {
		this.enabledOnChangeData = enabledOnChangeData;
	}
	
	
	
	public boolean isDisableInDemoMode() {
		return disableInDemoMode;
	}
	public void setDisableInDemoMode(boolean disableInDemoMode) {
		this.disableInDemoMode = disableInDemoMode;
	}

	public boolean isOnEnterButtonClick() {
		return onEnterButtonClick;
	}	
	public void setOnEnterButtonClick(boolean onEnterButtonClick) {
		this.onEnterButtonClick = onEnterButtonClick;
	}
	
	public boolean isOnBarcodeScan() {
		return onBarcodeScan;
	}	
	public void setOnBarcodeScan(boolean onBarcodeScan) {
		this.onBarcodeScan = onBarcodeScan;
	}
	
	public boolean isEnabled() {
		return enabled;
	}	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public DataServiceFormula getEnabledFormula() {
		return enabledFormula;
	}
	public void setEnabledFormula(DataServiceFormula enabledFormula) {
		this.enabledFormula = enabledFormula;
	}
	
	
	
	/**
	 * Looks up the URL for a state key and falls back to the entry under the empty-string key.
	 * Example: with entries "" to a.png and "pressed" to b.png, "pressed" gives b.png, while
	 * "disabled" or null gives a.png. With no "" entry, those last two give null.
	 */
	public String getIconUrl(String iconUrlIndicator) {
		String value = null;
		
		// Hashtable.get throws NullPointerException on a null key, so the lookup is skipped for a
		// null indicator and control goes straight to the default.
		if(iconUrlIndicator != null) {
			value = iconUrls.get(iconUrlIndicator);
		}
		
		// Covers both a null indicator and a state that has no entry of its own.
		if(value == null) {
			value = iconUrls.get("");
		}
		
		return value;
	}	
	
	/**
	 * Returns the live table, not a copy. Changes made through it alter this button and show up in
	 * equals and hashCode.
	 */
	public Hashtable getIconUrls() {
		return iconUrls;
	}
	/**
	 * A null indicator is ignored, and a null URL removes that state's entry, so getIconUrl then
	 * falls back to the default. This keeps nulls out of the table, which Hashtable would reject
	 * with an exception anyway.
	 */
	public void addIconUrl(String iconUrlIndicator, String iconUrl) {
		if (iconUrlIndicator != null) {
			if (iconUrl != null) {
				iconUrls.put(iconUrlIndicator, iconUrl);
			} else {
				iconUrls.remove(iconUrlIndicator);
			}
		}
	}
	
	
	public String getConfirmationText() {
		return confirmationText;
	}
	public void setConfirmationText(String confirmationText) {
		this.confirmationText = confirmationText;
	}
	
	public String getConfirmationTitle() {
		return confirmationTitle;
	}
	public void setConfirmationTitle(String confirmationTitle) {
		this.confirmationTitle = confirmationTitle;
	}
	

	public boolean isSendInputs() {
		return sendInputs;
	}
	public void setSendInputs(boolean sendInputs) {
		this.sendInputs = sendInputs;
	}
	
	public boolean isUploadBackground() {
		return uploadBackground;
	}
	public void setUploadBackground(boolean uploadBackground) {
		this.uploadBackground = uploadBackground;
	}
	public String getUploadBackgroundOriginPage() {
		return uploadBackgroundOriginPage;
	}
	public void setUploadBackgroundOriginPage(String uploadBackgroundOriginPage) {
		this.uploadBackgroundOriginPage = uploadBackgroundOriginPage;
	}
	/**
	 * Returns the live list; retrieveCopy uses this getter on the copy to append entries.
	 */
	public List<String> getUploadBackgroundReloadPages() {
		return uploadBackgroundReloadPages;
	}
	public void setUploadBackgroundReloadPages(List<String> uploadBackgroundReloadPages) {
		this.uploadBackgroundReloadPages = uploadBackgroundReloadPages;
	}
	public String getUploadBackgroundDescription() {
		return uploadBackgroundDescription;
	}
	public void setUploadBackgroundDescription(String uploadBackgroundDescription) {
		this.uploadBackgroundDescription = uploadBackgroundDescription;
	}
	public boolean isUploadBackgroundSendModeMultiple() {
		return uploadBackgroundSendModeMultiple;
	}
	/**
	 * The parameter named uploadBackgroundSendModeInHouse feeds uploadBackgroundSendModeMultiple.
	 */
	public void setUploadBackgroundSendModeMultiple(boolean uploadBackgroundSendModeInHouse) {
		this.uploadBackgroundSendModeMultiple = uploadBackgroundSendModeInHouse;
	}	
	
	public boolean isLoadNonCachedChildLink() {
		return this.loadNonCachedChildLink;
	}	
	public void setLoadNonCachedChildLink(boolean loadNonCachedChildLink) {
		this.loadNonCachedChildLink = loadNonCachedChildLink;
	
	}
	
	

	public String getIconPosition() {
		return iconPosition;
	}
	/**
	 * Stores the argument unchecked. Passing null would make equals and equalsServerData throw
	 * when they reach this field.
	 */
	public void setIconPosition(String iconPosition) {
		this.iconPosition = iconPosition;
	}
	
	
	/**
	 * Fixed type code identifying this Input as a button, whatever its settings.
	 */
	@Override
	public int getInputType() {
		return Input.INPUT_TYPE_BUTTON;
	}

	public int getPaddingVertical() {
		return paddingVertical;
	}

	public void setPaddingVertical(int paddingVertical) {
		this.paddingVertical = paddingVertical;
	}
	

	public boolean isExcludeFromTransaction() {
		return excludeFromTransaction;
	}

	public void setExcludeFromTransaction(boolean excludeFromTransaction) {
		this.excludeFromTransaction = excludeFromTransaction;
	}
	

	public boolean isToolbarShortcutHide() {
		return toolbarShortcutHide;
	}

	public void setToolbarShortcutHide(boolean toolbarShortcutHide) {
		this.toolbarShortcutHide = toolbarShortcutHide;
	}

	public String getToolbarShortcutType() {
		return toolbarShortcutType;
	}

	public void setToolbarShortcutType(String toolbarShortcutType) {
		this.toolbarShortcutType = toolbarShortcutType;
	}

	public String getTableControlEditModeLabel() {
		return tableControlEditModeLabel;
	}

	public void setTableControlEditModeLabel(String tableControlEditModeLabel) {
		this.tableControlEditModeLabel = tableControlEditModeLabel;
	}

	public String getTableControlMapping() {
		return tableControlMapping;
	}


	public void setTableControlMapping(String tableControlMapping) {
		this.tableControlMapping = tableControlMapping;
	}


	public String getTableControlCreateModeIconURL() {
		return tableControlCreateModeIconURL;
	}


	public void setTableControlCreateModeIconURL(
			String tableControlCreateModeIconURL) {
		this.tableControlCreateModeIconURL = tableControlCreateModeIconURL;
	}


	public String getTableControlEditModeIconURL() {
		return tableControlEditModeIconURL;
	}


	public void setTableControlEditModeIconURL(
			String tableControlEditModeIconURL) {
		this.tableControlEditModeIconURL = tableControlEditModeIconURL;
	}


	public String getTableControlCreateModeLabel() {
		return tableControlCreateModeLabel;
	}


	public void setTableControlCreateModeLabel(String tableControlCreateModeLabel) {
		this.tableControlCreateModeLabel = tableControlCreateModeLabel;
	}


	public boolean isUploadBackgroundRestartPage() {
		return uploadBackgroundRestartPage;
	}


	public void setUploadBackgroundRestartPage(boolean uploadBackgroundRestartPage) {
		this.uploadBackgroundRestartPage = uploadBackgroundRestartPage;
	}


	public DataServiceFormula getOfflineStateFormula() {
		return offlineStateFormula;
	}


	public void setOfflineStateFormula(DataServiceFormula offlineStateFormula) {
		this.offlineStateFormula = offlineStateFormula;
	}


	public String getOfflineStateStyleName() {
		return offlineStateStyleName;
	}


	public void setOfflineStateStyleName(String offlineStateStyleName) {
		this.offlineStateStyleName = offlineStateStyleName;
	}


	public String getOfflineStateCharacter() {
		return offlineStateCharacter;
	}


	public void setOfflineStateCharacter(String offlineStateCharacter) {
		this.offlineStateCharacter = offlineStateCharacter;
	}


	public boolean isInitWithCalenderReset() {
		return initWithCalenderReset;
	}


	public void setInitWithCalenderReset(boolean initWithCalenderReset) {
		this.initWithCalenderReset = initWithCalenderReset;
	}


	public String getOnVisibleAudioSoundURL() {
		return onVisibleAudioSoundURL;
	}


	public void setOnVisibleAudioSoundURL(String onVisibleAudioSoundURL) {
		this.onVisibleAudioSoundURL = onVisibleAudioSoundURL;
	}


	public boolean isDeepLinkAutoCommit() {
		return deepLinkAutoCommit;
	}

	public void setDeepLinkAutoCommit(boolean deepLinkAutoCommit) {
		this.deepLinkAutoCommit = deepLinkAutoCommit;
	}

	public boolean isBeforeBarcodeScan() {
		return beforeBarcodeScan;
	}

	public void setBeforeBarcodeScan(boolean beforeBarcodeScan) {
		this.beforeBarcodeScan = beforeBarcodeScan;
	}

	public String getCalendarPageName() {
		return calendarPageName;
	}


	public void setCalendarPageName(String calendarPageName) {
		this.calendarPageName = calendarPageName;
	}


	public String getCalendarCreatePageName() {
		return calendarCreatePageName;
	}

	public void setCalendarCreatePageName(String calendarCreatePageName) {
		this.calendarCreatePageName = calendarCreatePageName;
	}

	public String getCalendarCreatePageId() {
		return calendarCreatePageId;
	}

	public void setCalendarCreatePageId(String calendarCreatePageId) {
		this.calendarCreatePageId = calendarCreatePageId;
	}

	public boolean isCalendarAllowCreateLocal() {
		return calendarAllowCreateLocal;
	}

	public void setCalendarAllowCreateLocal(boolean calendarAllowLocal) {
		this.calendarAllowCreateLocal = calendarAllowLocal;
	}

	public List<String> getRefreshDateInputs() {
		return refreshDateInputs;
	}

	/**
	 * Stores the list by reference. retrieveCopy still gives its copy a separate list with the
	 * same elements.
	 */
	public void setRefreshDateInputs(List<String> refreshDateInputs) {
		this.refreshDateInputs = refreshDateInputs;
	}

	/**
	 * Creates a new ButtonInput, runs addInputValues on it, and then copies this class's fields
	 * one by one. Strings, booleans, both formulas and the GET-parameter table are passed across
	 * as the same references. The icon map and the two string lists are rebuilt entry by entry, so
	 * adding or removing entries on one button never touches the other.
	 */
	@Override
	public Input retrieveCopy() {
		ButtonInput newInput = new ButtonInput();		
		// Called on the new instance first; the setters below then assign this class's own fields.
		addInputValues(newInput);
		
		newInput.setValue(value);
		newInput.setLinkUrl(linkUrl);
		newInput.setInAppLinkUrl(inAppLinkUrl);
		newInput.setInAppLinkUrlUseAuth(inAppLinkUrlUseAuth);
		newInput.setInAppLinkReloadOnBack(inAppLinkReloadOnBack);
		newInput.setInAppLinkSendDeviceId(inAppLinkSendDeviceId);
		newInput.setInAppLinkSendInputValues(inAppLinkSendInputValues);
		newInput.setInAppLinkOpenFullscreen(inAppLinkOpenFullscreen);
		newInput.setLinkUrlGETParameters(linkUrlGETParameters);
		
		newInput.setLinkPageName(linkPageName);
		newInput.setLinkPageId(linkPageId);
		newInput.setLinkOnlineOnly(linkOnlineOnly);
		
		newInput.setFlushCacheOfThisPage(flushCacheOfThisPage);
		newInput.setFlushCacheOfParentPage(flushCacheOfParentPage);
		
		newInput.setEnabled(enabled);
		newInput.setEnabledFormula(enabledFormula);
		newInput.setEnabledOnChangeData(enabledOnChangeData);
		newInput.setDisableInDemoMode(disableInDemoMode);
		newInput.setOnEnterButtonClick(onEnterButtonClick);	
		newInput.setOnBarcodeScan(onBarcodeScan);	

		// Goes through addIconUrl rather than sharing the table, so the copy owns its own
		// Hashtable with the same keys and URL strings.
		Enumeration<String> iconKeys = iconUrls.keys();
		while(iconKeys.hasMoreElements()) {
			String iconKey = iconKeys.nextElement();
			newInput.addIconUrl(iconKey, iconUrls.get(iconKey));
		}		
		
		newInput.setConfirmationText(confirmationText);
		newInput.setConfirmationTitle(confirmationTitle);
		
		newInput.setSendInputs(sendInputs);
		newInput.setUploadBackground(uploadBackground);
		newInput.setUploadBackgroundOriginPage(uploadBackgroundOriginPage);
		// Appends into the list created by the copy's field initializer, keeping the two lists
		// separate while sharing the page strings. Example: ["A","B"] here gives a new list
		// ["A","B"] on the copy.
		for (int i = 0; i < uploadBackgroundReloadPages.size(); i++) {
			newInput.getUploadBackgroundReloadPages().add(uploadBackgroundReloadPages.get(i));
		}
		newInput.setUploadBackgroundDescription(uploadBackgroundDescription);	
		newInput.setUploadBackgroundSendModeMultiple(this.uploadBackgroundSendModeMultiple);
		newInput.setLoadNonCachedChildLink(loadNonCachedChildLink);
		
		newInput.setIconPosition(iconPosition);

		newInput.setPaddingVertical(paddingVertical);
		newInput.setExcludeFromTransaction(excludeFromTransaction);	
		
		newInput.setToolbarShortcutType(toolbarShortcutType);
		newInput.setToolbarShortcutHide(toolbarShortcutHide);
		
		newInput.setTableControlMapping(this.tableControlMapping);
		newInput.setTableControlCreateModeIconURL(this.tableControlCreateModeIconURL);
		newInput.setTableControlCreateModeLabel(this.tableControlCreateModeLabel);
		newInput.setTableControlEditModeIconURL(this.tableControlEditModeIconURL);
		newInput.setTableControlEditModeLabel(this.tableControlEditModeLabel);
		
		newInput.setUploadBackgroundRestartPage(uploadBackgroundRestartPage);
		
		newInput.setOfflineStateFormula(offlineStateFormula);
		newInput.setOfflineStateCharacter(offlineStateCharacter);
		newInput.setOfflineStateStyleName(offlineStateStyleName);
		newInput.setInitWithCalenderReset(initWithCalenderReset);

		newInput.setOnVisibleAudioSoundURL(onVisibleAudioSoundURL);
		newInput.setDeepLinkAutoCommit(deepLinkAutoCommit);
		newInput.setBeforeBarcodeScan(beforeBarcodeScan);
		
		newInput.setCalendarPageName(calendarPageName);
		newInput.setCalendarCreatePageName(calendarCreatePageName);
		newInput.setCalendarCreatePageId(calendarCreatePageId);
		newInput.setCalendarAllowCreateLocal(calendarAllowCreateLocal);
		
		// Same append pattern, into the list made by the copy's constructor.
		for (int i = 0; i < refreshDateInputs.size(); i++) {
			newInput.getRefreshDateInputs().add(refreshDateInputs.get(i));
		}
		
		return newInput;
	}

	/**
	 * Compares like equals but skips value, so two buttons that differ only in value count as
	 * equal here. It starts from super.equals, so whatever that compares counts too.
	 */
	@Override
	public boolean equalsServerData(Object obj) {
		// same as equals, except that value is not compared
		
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Requires an exact class match, so a subclass instance is never equal to a plain
		// ButtonInput.
		if (getClass() != obj.getClass())
			return false;
		ButtonInput other = (ButtonInput) obj;
		if (disableInDemoMode != other.disableInDemoMode)
			return false;
		if (enabledOnChangeData != other.enabledOnChangeData)
			return false;
		if (flushCacheOfParentPage != other.flushCacheOfParentPage)
			return false;
		if (flushCacheOfThisPage != other.flushCacheOfThisPage)
			return false;
		if (linkOnlineOnly != other.linkOnlineOnly)
			return false;
		if (onEnterButtonClick != other.onEnterButtonClick)
			return false;
		if (onBarcodeScan != other.onBarcodeScan)
			return false;		
		// The size check comes first. With equal sizes, finding an equal value in the other table
		// for each key proves the maps match. A key missing from the other table gives null from
		// get, and equals(null) is false.
		if (iconUrls.size() != other.iconUrls.size()) 
			return false;
		Enumeration<String> iconKeys = iconUrls.keys();
		while(iconKeys.hasMoreElements()) {
			String iconKey = iconKeys.nextElement();
			if (!(iconUrls.get(iconKey).equals((other.iconUrls.get(iconKey)))))
				return false;
		}
		if (confirmationText == null) {
			if (other.confirmationText != null)
				return false;
		} else if (!confirmationText.equals(other.confirmationText))
			return false;
		if (confirmationTitle == null) {
			if (other.confirmationTitle != null)
				return false;
		} else if (!confirmationTitle.equals(other.confirmationTitle))
			return false;		
		if (linkPageId == null) {
			if (other.linkPageId != null)
				return false;
		} else if (!linkPageId.equals(other.linkPageId))
			return false;
		if (linkPageName == null) {
			if (other.linkPageName != null)
				return false;
		} else if (!linkPageName.equals(other.linkPageName))
			return false;		
		// A null table differs from a non-null one. Two present tables must have the same size and
		// equal values per key, in any order.
		if (linkUrlGETParameters == null) {
			if (other.linkUrlGETParameters != null) {
				return false;
			}
		} else {
			if (other.linkUrlGETParameters == null) {
				return false;
			} else {
				if (linkUrlGETParameters.size() != other.linkUrlGETParameters.size()) 
					return false;
				Enumeration<String> keys = linkUrlGETParameters.keys();
				while(keys.hasMoreElements()) {
					Object key = keys.nextElement();
					if (!(linkUrlGETParameters.get(key).equals((other.linkUrlGETParameters.get(key)))))
						return false;
				}		
			}
		}
		if (linkUrl == null) {
			if (other.linkUrl != null)
				return false;
		} else if (!linkUrl.equals(other.linkUrl))
			return false;
		if (inAppLinkUrl == null) {
			if (other.inAppLinkUrl != null)
				return false;
		} else if (!inAppLinkUrl.equals(other.inAppLinkUrl))
			return false;
		if (inAppLinkUrlUseAuth == null) {
			if (other.inAppLinkUrlUseAuth != null)
				return false;
		} else if (!inAppLinkUrlUseAuth.equals(other.inAppLinkUrlUseAuth))
			return false;
		if (inAppLinkReloadOnBack != other.inAppLinkReloadOnBack)
			return false;
		if (inAppLinkSendDeviceId != other.inAppLinkSendDeviceId)
			return false;
		if (inAppLinkSendInputValues != other.inAppLinkSendInputValues)
			return false;
		if (inAppLinkOpenFullscreen != other.inAppLinkOpenFullscreen)
			return false;
		if (sendInputs != other.sendInputs)
			return false;
		if (uploadBackground != other.uploadBackground)
			return false;
		if (uploadBackgroundOriginPage == null) {
			if (other.uploadBackgroundOriginPage != null)
				return false;
		} else if (!uploadBackgroundOriginPage.equals(other.uploadBackgroundOriginPage))
			return false;
		// Compared in order: ["A","B"] and ["B","A"] are different.
		if (uploadBackgroundReloadPages == null) {
			if (other.uploadBackgroundReloadPages != null)
				return false;
		} else {
			if (uploadBackgroundReloadPages.size() != other.uploadBackgroundReloadPages.size()) {
				return false;
			}
			for (int i = 0; i < this.uploadBackgroundReloadPages.size(); i++) {
				if (!this.uploadBackgroundReloadPages.get(i).equals(other.uploadBackgroundReloadPages.get(i)))	{
					return false;
				}
			}
		}
		if (uploadBackgroundDescription == null) {
			if (other.uploadBackgroundDescription != null)
				return false;
		} else if (!uploadBackgroundDescription.equals(other.uploadBackgroundDescription))
			return false;		
		if (uploadBackgroundSendModeMultiple != other.uploadBackgroundSendModeMultiple)
			return false;
		if (loadNonCachedChildLink != other.loadNonCachedChildLink)
			return false;
		// Compared with no null check, which relies on iconPosition staying non-null.
		if (!iconPosition.equals(other.iconPosition))
			return false;
		if (paddingVertical != other.paddingVertical)
			return false;
		if (toolbarShortcutType == null) {
			if (other.toolbarShortcutType != null)
				return false;
		} else if (!toolbarShortcutType.equals(other.toolbarShortcutType))
			return false;
		
		if (toolbarShortcutHide != other.toolbarShortcutHide)
			return false;
		
		if (this.tableControlMapping == null) {
			if (other.tableControlMapping != null)
				return false;
		}
		else if (!this.tableControlMapping.equals(other.tableControlMapping))
			return false;
		
		if (this.tableControlCreateModeIconURL == null) {
			if (other.tableControlCreateModeIconURL != null)
				return false;
		}
		else if (!this.tableControlCreateModeIconURL.equals(other.tableControlCreateModeIconURL))
			return false;
		
		if (this.tableControlCreateModeLabel == null) {
			if (other.tableControlCreateModeLabel != null)
				return false;
		}
		else if (!this.tableControlCreateModeLabel.equals(other.tableControlCreateModeLabel))
			return false;
		
		if (this.tableControlEditModeIconURL == null) {
			if (other.tableControlEditModeIconURL != null)
				return false;
		}
		else if (!this.tableControlEditModeIconURL.equals(other.tableControlEditModeIconURL))
			return false;
		
		if (this.tableControlEditModeLabel == null) {
			if (other.tableControlEditModeLabel != null)
				return false;
		}
		else if (!this.tableControlEditModeLabel.equals(other.tableControlEditModeLabel))
			return false;
		if (uploadBackgroundRestartPage != other.uploadBackgroundRestartPage)
			return false;
		return true;
	}
		

	/**
	 * Starts from super.hashCode and, for each field, multiplies the running result by 31 and adds
	 * that field's hash. Booleans give 1231 or 1237, the same as Boolean.hashCode, and null
	 * references give 0. Example: running result r with a true flag becomes 31*r+1231. int
	 * arithmetic wraps silently on overflow.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (disableInDemoMode ? 1231 : 1237);
		result = prime * result + (enabledOnChangeData ? 1231 : 1237);
		result = prime * result + (flushCacheOfParentPage ? 1231 : 1237);
		result = prime * result + (flushCacheOfThisPage ? 1231 : 1237);
		result = prime * result + (linkOnlineOnly ? 1231 : 1237);
		result = prime * result + (onEnterButtonClick ? 1231 : 1237);
		result = prime * result + (onBarcodeScan ? 1231 : 1237);
		// The icon entries are added straight onto the running result, without the multiply by 31.
		// The next field's step then multiplies the whole total.
		Enumeration<String> iconKeys = iconUrls.keys();
		while(iconKeys.hasMoreElements()) {
			String iconKey = iconKeys.nextElement();
			// Each entry adds its key hash plus its value hash, so the walk order does not matter.
			// Neither can be null, because of addIconUrl.
			result += (iconKey).hashCode() + (iconUrls.get(iconKey)).hashCode();
		}
		result = prime * result + ((confirmationText == null) ? 0 : confirmationText.hashCode());
		result = prime * result + ((confirmationTitle == null) ? 0 : confirmationTitle.hashCode());
		// value is hashed here, matching equals, which compares it.
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		result = prime * result + ((linkPageId == null) ? 0 : linkPageId.hashCode());
		result = prime * result + ((linkPageName == null) ? 0 : linkPageName.hashCode());
		// An absent table only multiplies by 31, while a present one adds a key-plus-value hash
		// for each entry without multiplying. Example: running result r becomes 31*r when the
		// table is null but stays r when it is empty.
		if (linkUrlGETParameters == null) {
			result = prime * result;
		} else {
			Enumeration<String> keys = linkUrlGETParameters.keys();
			while(keys.hasMoreElements()) {
				Object key = keys.nextElement();
				// This local hides the value field for the rest of the loop body.
				Object value = this.linkUrlGETParameters.get(key);
				result += key.hashCode() + value.hashCode();
			}					
		}
		result = prime * result + ((linkUrl == null) ? 0 : linkUrl.hashCode());
		result = prime * result + ((inAppLinkUrl == null) ? 0 : inAppLinkUrl.hashCode());
		result = prime * result + ((inAppLinkUrlUseAuth == null) ? 0 : inAppLinkUrlUseAuth.hashCode());
		result = prime * result + (inAppLinkReloadOnBack ? 1231 : 1237);
		result = prime * result + (inAppLinkSendDeviceId ? 1231 : 1237);
		result = prime * result + (inAppLinkSendInputValues ? 1231 : 1237);	
		result = prime * result + (inAppLinkOpenFullscreen ? 1231 : 1237);		
		result = prime * result + (sendInputs ? 1231 : 1237);
		result = prime * result + (uploadBackground ? 1231 : 1237);
		result = prime * result + ((uploadBackgroundOriginPage == null) ? 0 : uploadBackgroundOriginPage.hashCode());
		// Uses List.hashCode, which depends on element order, matching the ordered comparison in
		// equals.
		result = prime * result + ((uploadBackgroundReloadPages == null) ? 0 : uploadBackgroundReloadPages.hashCode());
		result = prime * result + ((uploadBackgroundDescription == null) ? 0 : uploadBackgroundDescription.hashCode());
		result = prime * result + (uploadBackgroundSendModeMultiple ? 1231 : 1237);
		result = prime * result + (loadNonCachedChildLink ? 1231 : 1237);
		// Null-aware here, although both equality methods expect iconPosition to be non-null.
		result = prime * result + ((iconPosition == null) ? 0 : iconPosition.hashCode());
		result = prime * result + paddingVertical;
		result = prime * result + ((toolbarShortcutType == null) ? 0 : toolbarShortcutType.hashCode());
		result = prime * result + (toolbarShortcutHide ? 1231 : 1237);
		result = prime * result + ((tableControlMapping == null) ? 0 : tableControlMapping.hashCode());
		result = prime * result + ((tableControlCreateModeIconURL == null) ? 0 : tableControlCreateModeIconURL.hashCode());
		result = prime * result + ((tableControlCreateModeLabel == null) ? 0 : tableControlCreateModeLabel.hashCode());
		result = prime * result + ((tableControlEditModeIconURL == null) ? 0 : tableControlEditModeIconURL.hashCode());
		result = prime * result + ((tableControlEditModeLabel == null) ? 0 : tableControlEditModeLabel.hashCode());
		result = prime * result + (uploadBackgroundRestartPage ? 1231 : 1237);
		return result;
	}		

	/**
	 * Full comparison: super.equals, then exact class, then the fields of this class checked
	 * below. It differs from equalsServerData only by also comparing value.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ButtonInput other = (ButtonInput) obj;
		if (disableInDemoMode != other.disableInDemoMode)
			return false;
		if (enabledOnChangeData != other.enabledOnChangeData)
			return false;
		if (flushCacheOfParentPage != other.flushCacheOfParentPage)
			return false;
		if (flushCacheOfThisPage != other.flushCacheOfThisPage)
			return false;
		if (linkOnlineOnly != other.linkOnlineOnly)
			return false;
		if (onEnterButtonClick != other.onEnterButtonClick)
			return false;
		if (onBarcodeScan != other.onBarcodeScan)
			return false;		
		// Same size-then-per-key check as in equalsServerData; the order in which the two tables
		// were filled does not matter.
		if (iconUrls.size() != other.iconUrls.size()) 
			return false;
		Enumeration<String> iconKeys = iconUrls.keys();
		while(iconKeys.hasMoreElements()) {
			String iconKey = iconKeys.nextElement();
			if (!(iconUrls.get(iconKey).equals((other.iconUrls.get(iconKey)))))
				return false;
		}
		if (confirmationText == null) {
			if (other.confirmationText != null)
				return false;
		} else if (!confirmationText.equals(other.confirmationText))
			return false;
		if (confirmationTitle == null) {
			if (other.confirmationTitle != null)
				return false;
		} else if (!confirmationTitle.equals(other.confirmationTitle))
			return false;
		// The value check that equalsServerData lacks: null equals only null, otherwise
		// String.equals decides.
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		if (linkPageId == null) {
			if (other.linkPageId != null)
				return false;
		} else if (!linkPageId.equals(other.linkPageId))
			return false;
		if (linkPageName == null) {
			if (other.linkPageName != null)
				return false;
		} else if (!linkPageName.equals(other.linkPageName))
			return false;		
		// Order-independent table comparison: null matches only null, and present tables must
		// agree in size and in each key's value.
		if (linkUrlGETParameters == null) {
			if (other.linkUrlGETParameters != null) {
				return false;
			}
		} else {
			if (other.linkUrlGETParameters == null) {
				return false;
			} else {
				if (linkUrlGETParameters.size() != other.linkUrlGETParameters.size()) 
					return false;
				Enumeration<String> keys = linkUrlGETParameters.keys();
				while(keys.hasMoreElements()) {
					Object key = keys.nextElement();
					if (!(linkUrlGETParameters.get(key).equals((other.linkUrlGETParameters.get(key)))))
						return false;
				}		
			}
		}
		if (linkUrl == null) {
			if (other.linkUrl != null)
				return false;
		} else if (!linkUrl.equals(other.linkUrl))
			return false;
		if (inAppLinkUrl == null) {
			if (other.inAppLinkUrl != null)
				return false;
		} else if (!inAppLinkUrl.equals(other.inAppLinkUrl))
			return false;
		if (inAppLinkUrlUseAuth == null) {
			if (other.inAppLinkUrlUseAuth != null)
				return false;
		} else if (!inAppLinkUrlUseAuth.equals(other.inAppLinkUrlUseAuth))
			return false;
		if (inAppLinkReloadOnBack != other.inAppLinkReloadOnBack)
			return false;
		if (inAppLinkSendDeviceId != other.inAppLinkSendDeviceId)
			return false;
		if (inAppLinkSendInputValues != other.inAppLinkSendInputValues)
			return false;
		if (inAppLinkOpenFullscreen != other.inAppLinkOpenFullscreen)
			return false;
		if (sendInputs != other.sendInputs)
			return false;
		if (uploadBackground != other.uploadBackground)
			return false;
		if (uploadBackgroundOriginPage == null) {
			if (other.uploadBackgroundOriginPage != null)
				return false;
		} else if (!uploadBackgroundOriginPage.equals(other.uploadBackgroundOriginPage))
			return false;
		// Element-by-element check in list order, consistent with the order-sensitive
		// List.hashCode used in hashCode.
		if (uploadBackgroundReloadPages == null) {
			if (other.uploadBackgroundReloadPages != null)
				return false;
		} else {
			if (uploadBackgroundReloadPages.size() != other.uploadBackgroundReloadPages.size()) {
				return false;
			}
			for (int i = 0; i < this.uploadBackgroundReloadPages.size(); i++) {
				if (!this.uploadBackgroundReloadPages.get(i).equals(other.uploadBackgroundReloadPages.get(i)))	{
					return false;
				}
			}
		}
		if (uploadBackgroundDescription == null) {
			if (other.uploadBackgroundDescription != null)
				return false;
		} else if (!uploadBackgroundDescription.equals(other.uploadBackgroundDescription))
			return false;	
		if (uploadBackgroundSendModeMultiple != other.uploadBackgroundSendModeMultiple)
			return false;
		if (loadNonCachedChildLink != other.loadNonCachedChildLink)
			return false;
		// Calls equals on iconPosition directly, so a null iconPosition would throw here rather
		// than return false.
		if (!iconPosition.equals(other.iconPosition))
			return false;
		if (paddingVertical != other.paddingVertical)
			return false;
		if (toolbarShortcutType == null) {
			if (other.toolbarShortcutType != null)
				return false;
		} else if (!toolbarShortcutType.equals(other.toolbarShortcutType))
			return false;
		
		if (toolbarShortcutHide != other.toolbarShortcutHide)
			return false;
		
		if (this.tableControlMapping == null) {
			if (other.tableControlMapping != null)
				return false;
		}
		else if (!this.tableControlMapping.equals(other.tableControlMapping))
			return false;
		
		if (this.tableControlCreateModeIconURL == null) {
			if (other.tableControlCreateModeIconURL != null)
				return false;
		}
		else if (!this.tableControlCreateModeIconURL.equals(other.tableControlCreateModeIconURL))
			return false;
		
		if (this.tableControlCreateModeLabel == null) {
			if (other.tableControlCreateModeLabel != null)
				return false;
		}
		else if (!this.tableControlCreateModeLabel.equals(other.tableControlCreateModeLabel))
			return false;
		
		if (this.tableControlEditModeIconURL == null) {
			if (other.tableControlEditModeIconURL != null)
				return false;
		}
		else if (!this.tableControlEditModeIconURL.equals(other.tableControlEditModeIconURL))
			return false;
		
		if (this.tableControlEditModeLabel == null) {
			if (other.tableControlEditModeLabel != null)
				return false;
		}
		else if (!this.tableControlEditModeLabel.equals(other.tableControlEditModeLabel))
			return false;
		if (uploadBackgroundRestartPage != other.uploadBackgroundRestartPage)
			return false;
		return true;
	}		
}
