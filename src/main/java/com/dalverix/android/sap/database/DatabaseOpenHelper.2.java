package com.dalverix.android.sap.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalverix.android.sap.logging.Logger;

/**
 * Creates the local SQLite schema: runtime configuration per backend, page definitions and input
 * templates per configId, cached page data per page key, last hits, themes and styles, SSO and
 * cookies, the offline queue, item tables, calendar items and transaction summaries.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper calls this only when the database file has no schema yet, inside a
	 * transaction it opens and commits itself. Every statement uses IF NOT EXISTS, so a table that
	 * already exists is left as it is. Adding a column to a CREATE statement here does not add it
	 * to a table that already exists.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Wall-clock start time, used only for the duration logged at the end of the method.
		long startTime = System.currentTimeMillis();

		// Verbose log marking that a fresh schema is being built. The matching finish line reports
		// the elapsed milliseconds.
		Logger.v("DatabaseOpenHelper", "onCreate()");

		// All statements share one try block. If one of them throws, the statements after it do
		// not run. The column types are SQLite affinities and are not enforced. BOOLEAN columns
		// get NUMERIC affinity, so callers store and read them as integers, normally 0 and 1.
		try {

			// tables persisting configuration during runtime

			// data_services_backend

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_backend (internalId TEXT, name TEXT, description TEXT, authType TEXT, dataUrl TEXT, configUrl TEXT, ssoLoginSystemName TEXT, isVisibilityChoice BOOLEAN, showDataUrlInOptions BOOLEAN, showConfigUrlInOptions BOOLEAN, visibilityStatusSetByUser BOOLEAN, releaseVersions TEXT, demoUsername TEXT, offlineQueueStopped BOOLEAN, itemServiceUrl TEXT, showItemUrlInOptions BOOLEAN, changePasswordAllowed BOOLEAN, passwordExpirationDate INTEGER)");

			// data_services_config

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_config (id INTEGER, version INTEGER, userLanguage TEXT, iconBaseUrl TEXT, itemDatabaseSchemaSupported BOOLEAN)");

			// data_services_reload_config (indicates if complete reload should be executed)

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_reload_config (id INTEGER PRIMARY KEY, reloadNeeded BOOLEAN)");

			// data_services_config_page_attributes (general configuration attributes per object)

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_config_page_attributes (configId INTEGER, objectName TEXT, loadFromCacheValue TEXT, allowUIRefreshFromBackground BOOLEAN, wizardMode BOOLEAN, forceDisableAllInputs BOOLEAN, loadNonCachedChildPages BOOLEAN, ignoreInputValuesForCaching BOOLEAN, closeDataChangeTitle TEXT, closeDataChangeText TEXT, isCalendarPage BOOLEAN, calendarPreferredCachePastDays INTEGER, calendarPreferredCacheFutureDays INTEGER, calendarCreatePageName TEXT, isTransaction BOOLEAN, disablePageRefresh BOOLEAN, calendarAllowCreateLocal BOOLEAN, offlineStateIconUnread TEXT, offlineStateIconRead TEXT, offlineStateIconEdited TEXT, offlineStateIconUploadPending TEXT, offlineStateIconTransactionSaved TEXT, badgeCount INTEGER, sendOfflineStateReadPageName TEXT, pageReloadConfirmation BOOLEAN)");

			// data_services_config_auto_reload_pages (automatically executed page reloads)

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_config_auto_reload_pages (configId INTEGER, pageName TEXT)");

			// data_services_profile_line

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_profile_line (configId INTEGER, name TEXT, textWrap BOOLEAN, drawBorderMode TEXT, isShowOnlyInDemo BOOLEAN, isSendInputs BOOLEAN, lineVisible BOOLEAN, lineIndentCount INTEGER, lineMarginTop INTEGER, lineMarginBottom INTEGER, lineHorizontalRuler BOOLEAN, lineColumnSeparator TEXT, lineColumnFormat TEXT, ignoreLineForCounting BOOLEAN)");

			// data_services_formula_profile_line

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_formula_profile_line (id INTEGER PRIMARY KEY, configId INTEGER,profileId INTEGER,formulaType INTEGER,formula TEXT)");

			// data_services_condition_profile_line

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_condition_profile_line (configId INTEGER,formulaId INTEGER, operator TEXT, name TEXT, inputName TEXT, inputValue TEXT)");

			// data_services_config_image

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_config_image (configId INTEGER, name TEXT, url TEXT, size TEXT, iconSet TEXT)");

			// box properties

			// data_services_persitable_input_box

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_persitable_input_box (id INTEGER PRIMARY KEY, configId INTEGER, title TEXT, name TEXT, startOpen BOOLEAN, setfocus BOOLEAN, followLinkIfOnlyOneLine BOOLEAN, lastHitsLabel TEXT, favoritesLabel TEXT, style TEXT, visible BOOLEAN, linesPerEntry INTEGER, entriesPerBox INTEGER, lastHitsCount INTEGER, lastHitsLineCount INTEGER, favoritesCount INTEGER, entriesVisible INTEGER, countertext TEXT, loadNonCachedChildPages BOOLEAN, boxEntryCompleteLink BOOLEAN)");

			// data_services_persitable_input_box_formula

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_persitable_input_box_formula (id INTEGER PRIMARY KEY, configId INTEGER, boxId INTEGER,formulaType INTEGER,formula TEXT)");

			// data_services_persitable_input_box_condition

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_persitable_input_box_condition (configId INTEGER, formulaId INTEGER, operator TEXT, name TEXT, inputName TEXT, inputValue TEXT)");

			// data_services_persitable_inputs

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_persitable_inputs (id INTEGER PRIMARY KEY, boxId INTEGER, configId INTEGER, categoryName TEXT)");

			// data required to construct input fields (first level (type))

			// data_services_button_input

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, value TEXT, linkUrl TEXT, inAppLinkUrl TEXT, linkPageName TEXT, linkPageId TEXT, linkOnlineOnly BOOLEAN, flushCacheOfThisPage BOOLEAN, flushCacheOfParentPage BOOLEAN, enabendOnChangeData BOOLEAN, disableInDemoMode BOOLEAN, onEnterButtonClick BOOLEAN, enabled BOOLEAN, onBarcodeScan BOOLEAN, inAppLinkUrlUseAuth TEXT, inAppLinkReloadOnBack BOOLEAN, confirmationText TEXT, confirmationTitle TEXT, inAppLinkSendDeviceId BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, inAppLinkSendInputValues BOOLEAN, sendInputs BOOLEAN, validationErrorText TEXT, uploadBackground BOOLEAN, uploadBackgroundOriginPage TEXT, uploadBackgroundDescription TEXT, uploadBackgroundSendModeMultiple BOOLEAN, loadNonCachedChildLink BOOLEAN, inAppLinkOpenFullscreen BOOLEAN, iconPosition TEXT, marginTop INTEGER, marginBottom INTEGER, paddingVertical INTEGER, excludeFromTransaction BOOLEAN, toolbarShortcutType TEXT, toolbarShortcutHide BOOLEAN, tableControlMapping TEXT, tableControlCreateModeIconURL TEXT, tableControlEditModeIconURL TEXT, tableControlCreateModeLabel TEXT, tableControlEditModeLabel TEXT, resetValueOnInvisible TEXT, initializeOnTableControlEdit TEXT, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundRestartPage BOOLEAN, uploadBackgroundPersistentInput BOOLEAN, offlineStateCharacter TEXT, offlineStateStyleName TEXT, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, initWithCalenderReset BOOLEAN, onVisibleAudioSoundURL TEXT, deepLinkAutoCommit BOOLEAN, beforeBarcodeScan BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT, calendarPageName TEXT, calendarCreatePageName TEXT, calendarCreatePageId TEXT, calendarAllowCreateLocal BOOLEAN)");
			// Child rows of data_services_button_input, linked through buttonInputId to that
			// table's id. No FOREIGN KEY is declared, so deleting a button row leaves these rows
			// in place unless the caller deletes them too. id is INTEGER PRIMARY KEY, an alias for
			// rowid, so an insert without id gets a new value assigned.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_icon_url_input (id INTEGER PRIMARY KEY, configId INTEGER, buttonInputId INTEGER, iconURL TEXT, iconSet TEXT)");
			// Same parent link as the icon table above: one row per page name tied to a button
			// through buttonInputId. Nothing removes these rows when the parent row is removed.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_upload_background_reload_page_input (id INTEGER PRIMARY KEY, configId INTEGER, buttonInputId INTEGER, pageName TEXT)");

			// data_services_checkbox_input

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_checkbox_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, value TEXT, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, uiAlignment TEXT, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			// Icon rows for a checkbox input, linked through checkboxInputId to
			// data_services_checkbox_input.id, with no declared constraint.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_checkbox_input_icon_url (id INTEGER PRIMARY KEY, configId INTEGER, checkboxInputId INTEGER, iconURL TEXT, iconSet TEXT)");

			// data_services_choice_input

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_choice_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, choice TEXT, dependingOn TEXT, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, type TEXT, showKeys BOOLEAN, showSearchBar BOOLEAN, showSearchBarWildcardFormat TEXT, showIndex BOOLEAN, startWithEmptyList BOOLEAN, valueConnectedTo TEXT, validationErrorText TEXT, copyInputFrom TEXT, marginTop INTEGER, marginBottom INTEGER, itemTableName TEXT, itemKeyFieldName TEXT, itemTextFieldname TEXT, nullFilterFieldName TEXT, parentFilterFormula TEXT, barcodeField BOOLEAN, allowDirectKeyEntry BOOLEAN, displayFormat TEXT, keyNotFoundWarningTitle TEXT, keyNotFoundWarningText TEXT, barcodeAssumeGS1 BOOLEAN, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, radioButtonOrientation TEXT, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, radioButtonHideDefault BOOLEAN, itemUseDatabase BOOLEAN, limitSearchResults INTEGER)");
			// Options of a choice input, linked through choiceInputId. There is no primary key or
			// UNIQUE constraint, so the same theKey can be stored twice for one choice. Only the
			// hidden rowid tells such rows apart. Several rows may also carry defaultValue set.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_choice_option (choiceInputId INTEGER, configId INTEGER, theKey TEXT, theValue TEXT, defaultValue BOOLEAN)");

			// data_services_date_input

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_date_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, dateFormat TEXT, minuteIncrement INTEGER, showDayOfWeek BOOLEAN, date INTEGER, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, initWithCalenderDateTime BOOLEAN, InitWithCalendarOffsetMinutes INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, midnightTimeHandling TEXT, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, dependingOnDateInput TEXT, allowDirectEntry BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");

			// data_services_text_input

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_text_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, value TEXT, textFilter TEXT, multiline INTEGER, isBarcodeField BOOLEAN, alwaysShowLabel BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, type TEXT, numberDecimalPlaces INTEGER, numberMaxPlaces INTEGER, numberSigned BOOLEAN, textFilterRegex TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, barcodeAssumeGS1 BOOLEAN, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, initializeWithUniqueIdentifier BOOLEAN, assignedF4HelpHideKey BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, calculateTimeStart TEXT, calculateTimeEnd TEXT, calculateTimeFormat INTEGER, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, isEmail BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");

			// data_services_photo_input

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_photo_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, photoMaxSize INTEGER, photoEnableCamera BOOLEAN, photoEnableAlbum BOOLEAN, photoFormat TEXT, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");

			// data_services_gps_input

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_gps_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue TEXT, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");

			// data_services_summary_input

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_summary_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, summaryHTMLBodyTemplate TEXT, summaryHTMLStyle TEXT, summaryFormat TEXT, summaryImageFormat TEXT, summaryImageMaxSize INTEGER, summaryImageJpegCompression INTEGER, summarySignatureFormat TEXT, summarySignatureMaxSize INTEGER, summarySignatureJpegCompression INTEGER, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, summaryCheckPage BOOLEAN, summaryCloseDataChangeTitle TEXT, summaryCloseDataChangeText TEXT, summaryXMLValue BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");

			// further level (depending on type)

			// data_services_link_url_get_parameter

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_link_url_get_parameter (id INTEGER PRIMARY KEY, configId INTEGER, inputId INTEGER,theKey TEXT,theValue TEXT)");

			// data_services_formula

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_formula (id INTEGER PRIMARY KEY, configId INTEGER,inputId INTEGER,inputType INTEGER,formulaType INTEGER,formula TEXT)");

			// data_services_condition

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_condition (configId INTEGER,formulaId INTEGER, operator TEXT, name TEXT, inputName TEXT, inputValue TEXT)");

			// data_services_tab

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_tab (configId INTEGER, pageName TEXT, label TEXT, tooltip TEXT)");
			// Tab icons are keyed by configId and pageName, not by a tab row id. Two tabs in one
			// config with the same pageName therefore share their icon rows.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_tab_icon_url (configId INTEGER, pageName TEXT, iconUrl TEXT, iconSet TEXT)");
			// Same keying by configId and pageName as the plain icon table above. It holds the
			// separate icon used for the mouse-over state.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_tab_mouse_over_icon_url (configId INTEGER, pageName TEXT, mouseOverIconUrl TEXT, iconSet TEXT)");

			// data required to construct page

			// data_services_page

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_page (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, pageName TEXT, pageId TEXT, timestamp INTEGER, loadFromCache TEXT, isWorkflowItem BOOLEAN, workflowId TEXT, inboxSender TEXT, inboxSubject TEXT, barcodeFormats TEXT, forceDisableAllInputs BOOLEAN, ignoreInputValuesForCaching BOOLEAN, allowUIRefreshFromBackground BOOLEAN, wizardMode BOOLEAN, closeDataChangeTitle TEXT, closeDataChangeText TEXT, timezone TEXT, timezoneWarning BOOLEAN, state INTEGER, parentPageName TEXT, parentPageId TEXT, parentPageKey INTEGER, isCalendarPage BOOLEAN, calendarPreferredCachePastDays INTEGER, calendarPreferredCacheFutureDays INTEGER, calendarCreatePageName TEXT, isTransaction BOOLEAN, disablePageRefresh BOOLEAN, initialOfflineState INTEGER, offlineStateCharacter TEXT, offlineStateStyleName TEXT, offlineStateIconUnread TEXT, offlineStateIconRead TEXT, offlineStateIconEdited TEXT, offlineStateIconUploadPending TEXT, offlineStateIconTransactionSaved TEXT, badgeCount INTEGER, pageVersion TEXT, sendOfflineStateReadPageName TEXT, pageReloadConfirmation BOOLEAN, closeDataChangeForced BOOLEAN)");
			// (pageKey, pageIdKey, inputsKey) is the triple that identifies one cached page across
			// all the page-data tables below. Because SQLite uses the leftmost columns of a
			// composite index, this index serves lookups by pageKey, by pageKey and pageIdKey, or
			// by all three. A filter on pageIdKey or inputsKey alone cannot use it.
			db.execSQL("CREATE INDEX IF NOT EXISTS pageIndex ON data_services_page (pageKey, pageIdKey, inputsKey)");

			// data_services_image

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_image (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, name TEXT, url TEXT, size INTEGER, iconSet TEXT, imagePageCache BOOLEAN)");
			// Same page triple as pageIndex. It lets the images of one cached page be found or
			// deleted without a full table scan.
			db.execSQL("CREATE INDEX IF NOT EXISTS imageIndex ON data_services_image (pageKey, pageIdKey, inputsKey)");

			// data_services_file_data

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_file_data (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, fileKey TEXT, filename TEXT, filetype TEXT, filesize INTEGER, saveOnFileSystem BOOLEAN, autoLoad BOOLEAN)");
			// Same page triple, for the file entries attached to one cached page.
			db.execSQL("CREATE INDEX IF NOT EXISTS fileDataIndex ON data_services_file_data (pageKey, pageIdKey, inputsKey)");

			// data_services_box

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_box (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, name TEXT, title TEXT, maxLinesPerPage INTEGER, style TEXT, visible BOOLEAN, favoritesCount INTEGER, entriesVisible INTEGER, lastHitsLabel TEXT, lastHitsCount INTEGER, lastHitsLineCount INTEGER, favoritesLabel TEXT, followLinkIfOnlyOneLine BOOLEAN, startOpen BOOLEAN, setFocus BOOLEAN, countertext TEXT, loadNonCachedChildPages BOOLEAN, boxEntryCompleteLink BOOLEAN, visibleSet BOOLEAN)");
			// Same page triple, for the boxes of one cached page.
			db.execSQL("CREATE INDEX IF NOT EXISTS boxIndex ON data_services_box (pageKey, pageIdKey, inputsKey)");

			// data_services_user_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_user_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, type TEXT, boxname TEXT, name TEXT, value TEXT, dateFormat TEXT)");

			// data_services_formula_box

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_formula_box (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, boxId INTEGER,formulaType INTEGER,formula TEXT)");
			// Box formulas are looked up by box and formula type. Lookups by boxId alone can use
			// this index too, but lookups by formulaType alone cannot.
			db.execSQL("CREATE INDEX IF NOT EXISTS boxFormulaIndex ON data_services_formula_box (boxId, formulaType)");

			// data_services_condition_box

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_condition_box (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, formulaId INTEGER, operator TEXT, name TEXT, inputName TEXT, inputValue TEXT)");
			// Conditions are reached through their formula's id, so this index has only formulaId
			// and no page key columns.
			db.execSQL("CREATE INDEX IF NOT EXISTS boxConditionIndex ON data_services_condition_box (formulaId)");

			// data_services_line

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_line (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, boxId INTEGER, linkpagename TEXT, linkpageid TEXT, text TEXT, style TEXT, sortOrder INTEGER, isNewEntry BOOLEAN, textWrap BOOLEAN, drawBorderMode TEXT, isShowOnlyInDemo BOOLEAN, isSendInputs BOOLEAN, lineProfileName TEXT, ignoreLineForCounting BOOLEAN)");
			// Lines are read per box of a page, so boxId is the fourth column after the page
			// triple. It is indexed in that order so a query on the triple plus boxId matches all
			// four columns.
			db.execSQL("CREATE INDEX IF NOT EXISTS lineIndex ON data_services_line (pageKey, pageIdKey, inputsKey, boxId)");

			// data_services_page_profile_line_table_name

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_page_profile_line_table_name (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, name TEXT, textWrap BOOLEAN, drawBorderMode TEXT, isShowOnlyInDemo BOOLEAN, isSendInputs BOOLEAN, lineVisible BOOLEAN, lineIndentCount INTEGER, lineMarginTop INTEGER, lineMarginBottom INTEGER, lineHorizontalRuler BOOLEAN, lineColumnSeparator TEXT, lineColumnFormat TEXT, ignoreLineForCounting BOOLEAN)");

			// data_services_formula_page_profile_line

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_formula_page_profile_line (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, profileId INTEGER,formulaType INTEGER,formula TEXT)");

			// data_services_condition_page_profile_line

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_condition_page_profile_line (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, formulaId INTEGER, operator TEXT, name TEXT, inputName TEXT, inputValue TEXT)");

			// data_services_action

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_action (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, lineId INTEGER, boxId INTEGER, target TEXT, type TEXT, title TEXT, linkPageName TEXT, linkPageId TEXT)");
			// Actions attached to a box: the page triple followed by boxId.
			db.execSQL("CREATE INDEX IF NOT EXISTS actionIndex ON data_services_action (pageKey, pageIdKey, inputsKey, boxId)");
			// A second index on the same table for actions attached to a line: the page triple
			// followed by lineId. Each index only helps queries that fix the page triple first.
			db.execSQL("CREATE INDEX IF NOT EXISTS lineActionIndex ON data_services_action (pageKey, pageIdKey, inputsKey, lineId)");

			// data_services_contact

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_contact (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, actionId INTEGER, label TEXT, lastname TEXT, firstname TEXT, companyname TEXT, contactId TEXT, accountName TEXT, accountId TEXT, street TEXT, postalCode TEXT, city TEXT, region TEXT, country TEXT, phone TEXT, mobile TEXT, mail TEXT, employeeId TEXT, privateStreet TEXT, privatePostalCode TEXT, privateCity TEXT, privateRegion TEXT, privateCountry TEXT, privatePhone TEXT, privateMail TEXT)");

			// data_services_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, boxId INTEGER, name TEXT, value TEXT, secondValue TEXT)");
			// Input values are grouped per box inside a cached page, hence the page triple plus
			// boxId.
			db.execSQL("CREATE INDEX IF NOT EXISTS inputValueIndex ON data_services_input_value (pageKey, pageIdKey, inputsKey, boxId)");

			// data_services_input_value_attributes

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_input_value_attributes (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, theKey TEXT, theValue TEXT)");
			// Key/value attributes of one input value, found by the page triple plus inputValueId.
			db.execSQL("CREATE INDEX IF NOT EXISTS inputValueAttributeIndex ON data_services_input_value_attributes (pageKey, pageIdKey, inputsKey, inputValueId)");

			// data_services_input_value_multi_attributes

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_input_value_multi_attributes (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, attributeName TEXT, attributeValue TEXT)");
			// Multi-valued attributes of one input value, indexed the same way as the single
			// attributes.
			db.execSQL("CREATE INDEX IF NOT EXISTS inputValueMultiAttributesIndex ON data_services_input_value_multi_attributes (pageKey, pageIdKey, inputsKey, inputValueId)");

			// data_services_input_value_conditions

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_input_value_conditions (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, attributeName TEXT, operator TEXT, name TEXT, inputName TEXT, inputValue TEXT)");
			// Conditions of one input value, indexed by the page triple plus inputValueId like the
			// attribute tables.
			db.execSQL("CREATE INDEX IF NOT EXISTS inputValueConditionIndex ON data_services_input_value_conditions (pageKey, pageIdKey, inputsKey, inputValueId)");

			// further level (depending on type)

			// data_services_button_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, value TEXT, linkUrl TEXT, inAppLinkUrl TEXT, linkPageName TEXT, linkPageId TEXT, linkOnlineOnly BOOLEAN, flushCacheOfThisPage BOOLEAN, flushCacheOfParentPage BOOLEAN, enabendOnChangeData BOOLEAN, disableInDemoMode BOOLEAN, onEnterButtonClick BOOLEAN, enabled BOOLEAN, onBarcodeScan BOOLEAN, inAppLinkUrlUseAuth TEXT, inAppLinkReloadOnBack BOOLEAN, confirmationText TEXT, confirmationTitle TEXT, inAppLinkSendDeviceId BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, inAppLinkSendInputValues BOOLEAN, sendInputs BOOLEAN, validationErrorText TEXT, uploadBackground BOOLEAN, uploadBackgroundOriginPage TEXT, uploadBackgroundDescription TEXT, uploadBackgroundSendModeMultiple BOOLEAN, loadNonCachedChildLink BOOLEAN, inAppLinkOpenFullscreen BOOLEAN, iconPosition TEXT, marginTop INTEGER, marginBottom INTEGER, paddingVertical INTEGER, excludeFromTransaction BOOLEAN, toolbarShortcutType TEXT, toolbarShortcutHide BOOLEAN, tableControlMapping TEXT, tableControlCreateModeIconURL TEXT, tableControlEditModeIconURL TEXT, tableControlCreateModeLabel TEXT, tableControlEditModeLabel TEXT, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundRestartPage BOOLEAN, uploadBackgroundPersistentInput BOOLEAN, offlineStateCharacter TEXT, offlineStateStyleName TEXT, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, initWithCalenderReset BOOLEAN, onVisibleAudioSoundURL TEXT, deepLinkAutoCommit BOOLEAN, beforeBarcodeScan BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT, calendarPageName TEXT, calendarCreatePageName TEXT, calendarCreatePageId TEXT, calendarAllowCreateLocal BOOLEAN)");
			// Per-page copy of a button input, tied to its entry in data_services_input_value
			// through inputValueId within the same page triple.
			db.execSQL("CREATE INDEX IF NOT EXISTS buttonInputValueIndex ON data_services_button_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");
			// Icon rows for a button input value, with the same page triple plus inputValueId
			// linkage as the button row itself.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_input_value_icon_url (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, iconURL TEXT, iconSet TEXT)");
			// Index on that same four-column key, so the icons of one input value are read without
			// a scan.
			db.execSQL("CREATE INDEX IF NOT EXISTS buttonInputValueIconUrlIndex ON data_services_button_input_value_icon_url (pageKey, pageIdKey, inputsKey, inputValueId)");
			// Reload page names for a button input value that uploads in the background, linked
			// the same way.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_input_value_upload_background_reload_page (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, pageName TEXT)");
			// Four-column key index, matching the lookup pattern of the other input-value child
			// tables.
			db.execSQL("CREATE INDEX IF NOT EXISTS buttonInputValueUploadBackgroundReloadPageIndex ON data_services_button_input_value_upload_background_reload_page (pageKey, pageIdKey, inputsKey, inputValueId)");

			// data_services_checkbox_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_checkbox_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, value TEXT, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, uiAlignment TEXT, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			// Page triple plus inputValueId, matching the other *_input_value tables.
			db.execSQL("CREATE INDEX IF NOT EXISTS checkboxInputValueIndex ON data_services_checkbox_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");
			// Icon rows for checkbox input values, linked by the page triple plus inputValueId.
			// This table gets no index here, so lookups on it scan the table.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_checkbox_input_value_icon_url (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, iconURL TEXT, iconSet TEXT)");

			// data_services_choice_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_choice_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, choice TEXT, dependingOn TEXT, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, type TEXT, showKeys BOOLEAN, showSearchBar BOOLEAN, showSearchBarWildcardFormat TEXT, showIndex BOOLEAN, startWithEmptyList BOOLEAN, valueConnectedTo TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, itemTableName TEXT, itemKeyFieldName TEXT, itemTextFieldname TEXT, nullFilterFieldName TEXT, parentFilterFormula TEXT, barcodeField BOOLEAN, allowDirectKeyEntry BOOLEAN, displayFormat TEXT, keyNotFoundWarningTitle TEXT, keyNotFoundWarningText TEXT, barcodeAssumeGS1 BOOLEAN, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, copyInputFrom TEXT, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, radioButtonOrientation TEXT, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, radioButtonHideDefault BOOLEAN, itemUseDatabase BOOLEAN, limitSearchResults INTEGER)");
			// Page triple plus inputValueId, matching the other *_input_value tables.
			db.execSQL("CREATE INDEX IF NOT EXISTS choiceInputValueIndex ON data_services_choice_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");
			// Options of a choice input value. They are linked only through choiceInputId, not
			// through inputValueId.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_choice_option_value (choiceInputId INTEGER, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, theKey TEXT, theValue TEXT, defaultValue BOOLEAN)");
			// The option lookup filters on choiceInputId alone, so this index has no page columns.
			db.execSQL("CREATE INDEX IF NOT EXISTS choiceInputValueOptionIndex ON data_services_choice_option_value (choiceInputId)");
			// Parent filter formula items, keyed by choiceInputId and carrying a configId rather
			// than a page triple.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_choice_parent_filter_formula_items (choiceInputId INTEGER, parentFilterFormulaItem TEXT, configId INTEGER)");
			// Lookup of parent filter items by choiceInputId only.
			db.execSQL("CREATE INDEX IF NOT EXISTS parentFilterFormulaItemIndex ON data_services_choice_parent_filter_formula_items (choiceInputId)");
			// Value-side table with the same three columns as the config-side table above.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_choice_parent_filter_formula_items_value (choiceInputId INTEGER, parentFilterFormulaItem TEXT, configId INTEGER)");
			// Lookup of value-side parent filter items by choiceInputId only.
			db.execSQL("CREATE INDEX IF NOT EXISTS parentFilterFormulaItemValueIndex ON data_services_choice_parent_filter_formula_items_value (choiceInputId)");

			// data_services_date_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_date_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, dateFormat TEXT, minuteIncrement INTEGER, showDayOfWeek BOOLEAN, date INTEGER, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, initWithCalenderDateTime BOOLEAN, initWithCalendarOffsetMinutes INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, midnightTimeHandling TEXT, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, dependingOnDateInput TEXT, allowDirectEntry BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			// Page triple plus inputValueId, matching the other *_input_value tables.
			db.execSQL("CREATE INDEX IF NOT EXISTS dateInputValueIndex ON data_services_date_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

			// data_services_text_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_text_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, value TEXT, textFilter TEXT, multiline INTEGER, isBarcodeField BOOLEAN, alwaysShowLabel BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, type TEXT, numberDecimalPlaces INTEGER, numberMaxPlaces INTEGER, numberSigned BOOLEAN, textFilterRegex TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, barcodeAssumeGS1 BOOLEAN, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, initializeWithUniqueIdentifier BOOLEAN, assignedF4HelpHideKey BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, calculateTimeStart TEXT, calculateTimeEnd TEXT, calculateTimeFormat INTEGER, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, isEmail BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			// Page triple plus inputValueId, matching the other *_input_value tables.
			db.execSQL("CREATE INDEX IF NOT EXISTS textInputValueIndex ON data_services_text_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

			// data_services_photo_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_photo_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, photoMaxSize INTEGER, photoEnableCamera BOOLEAN, photoEnableAlbum BOOLEAN, photoFormat TEXT, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			// Page triple plus inputValueId, matching the other *_input_value tables.
			db.execSQL("CREATE INDEX IF NOT EXISTS photoInputValueIndex ON data_services_photo_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

			// data_services_gps_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_gps_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			// Page triple plus inputValueId, matching the other *_input_value tables.
			db.execSQL("CREATE INDEX IF NOT EXISTS gpsInputValueIndex ON data_services_gps_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

			// data_services_summary_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_summary_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, summaryHTMLBodyTemplate TEXT, summaryHTMLStyle TEXT, summaryFormat TEXT, summaryImageFormat TEXT, summaryImageMaxSize INTEGER, summaryImageJpegCompression INTEGER, summarySignatureFormat TEXT, summarySignatureMaxSize INTEGER, summarySignatureJpegCompression INTEGER, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, summaryCheckPage BOOLEAN, summaryCloseDataChangeTitle TEXT, summaryCloseDataChangeText TEXT, summaryXMLValue BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			// Page triple plus inputValueId, matching the other *_input_value tables.
			db.execSQL("CREATE INDEX IF NOT EXISTS summaryInputValueIndex ON data_services_summary_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

			// further level (depending on type)

			// data_services_link_url_get_parameter_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_link_url_get_parameter_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputId INTEGER,theKey TEXT,theValue TEXT)");

			// data_services_formula_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_formula_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputId INTEGER,inputType INTEGER,formulaType INTEGER,formula TEXT)");
			// Each input-type table has its own INTEGER PRIMARY KEY sequence, so the same inputId
			// can occur in several input tables. inputType tells them apart, and formulaType then
			// selects which formula of that input is wanted. A query must fix inputId and
			// inputType before formulaType can narrow it through this index.
			db.execSQL("CREATE INDEX IF NOT EXISTS formulaInputValueIndex ON data_services_formula_input_value (inputId, inputType, formulaType)");

			// data_services_condition_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_condition_input_value (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, formulaId INTEGER, name TEXT, operator TEXT, inputName TEXT, inputValue TEXT)");
			// Conditions of input-value formulas are reached through formulaId alone.
			db.execSQL("CREATE INDEX IF NOT EXISTS conditionInputValueIndex ON data_services_condition_input_value (formulaId)");

			// options

			db.execSQL("CREATE TABLE IF NOT EXISTS options (theKey TEXT, theValue TEXT)");

			// license

			db.execSQL("CREATE TABLE IF NOT EXISTS license (theKey TEXT, theValue TEXT)");

			// data required to construct lasthits

			// data_services_lasthit_line

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_lasthit_line (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, lasthitKey INTEGER, saveTimestamp INTEGER, linkpagename TEXT, linkpageid TEXT, text TEXT, style TEXT, sortOrder INTEGER, isNewEntry BOOLEAN, textWrap BOOLEAN, drawBorderMode TEXT, isShowOnlyInDemo BOOLEAN, isSendInputs BOOLEAN, lineProfileName TEXT)");

			// data_services_lasthit_image

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_lasthit_image (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, lasthitKey INTEGER, name TEXT, url TEXT, size INTEGER, iconSet TEXT)");

			// data_services_lasthit_action

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_lasthit_action (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, lasthitKey INTEGER, lineId INTEGER, target TEXT, type TEXT, title TEXT, linkPageName TEXT, linkPageId TEXT)");

			// data_services_lasthit_contact

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_lasthit_contact (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, lasthitKey INTEGER, actionId INTEGER, label TEXT, lastname TEXT, firstname TEXT, companyname TEXT, contactId TEXT, accountName TEXT, accountId TEXT, street TEXT, postalCode TEXT, city TEXT, region TEXT, country TEXT, phone TEXT, mobile TEXT, mail TEXT, employeeId TEXT, privateStreet TEXT, privatePostalCode TEXT, privateCity TEXT, privateRegion TEXT, privateCountry TEXT, privatePhone TEXT, privateMail TEXT)");

			// image related

			// image_cache

			db.execSQL("CREATE TABLE IF NOT EXISTS image_cache (url TEXT, data BLOB)");

			// sap_theme

			db.execSQL("CREATE TABLE IF NOT EXISTS sap_theme (id INTEGER PRIMARY KEY, type INTEGER, name TEXT, description TEXT, level INTEGER, splashScreenLogoUrl TEXT, backgroundLogoUrl TEXT, smartphoneBackgroundLogoURL TEXT, tabletBackgroundLogoURL TEXT, transparency INTEGER, iconSet TEXT, androidTheme TEXT)");

			// sap_style

			db.execSQL("CREATE TABLE IF NOT EXISTS sap_style (themeId INTEGER, themeType INTEGER, name TEXT, description TEXT, level INTEGER, backgroundColor TEXT, backgroundColorGradient TEXT, borderColor TEXT, borderWidth INTEGER, focusColor TEXT, fontStyle TEXT, labelTextColor TEXT, textColor TEXT, sortOrder INTEGER, textSize INTEGER)");

			// sap_color

			db.execSQL("CREATE TABLE IF NOT EXISTS sap_color (type INTEGER, name TEXT, description TEXT, value INTEGER)");

			// maintenance_window

			db.execSQL("CREATE TABLE IF NOT EXISTS maintenance_window (fromTime INTEGER, toTime INTEGER, infoText TEXT)");

			// security related

			// sso_configurations

			db.execSQL("CREATE TABLE IF NOT EXISTS sso_configurations (name TEXT, loginURL TEXT, postParamUser TEXT,postParamPassword TEXT,cookieName TEXT,userAgent TEXT,tokenStorageMethod TEXT,credentialsStorageMethod TEXT,credentialType TEXT)");

			// sso_configurations_additional_post_params

			db.execSQL("CREATE TABLE IF NOT EXISTS sso_configurations_additional_post_params (name TEXT, theKey TEXT, theValue TEXT)");

			// cookies

			db.execSQL("CREATE TABLE IF NOT EXISTS cookies (name TEXT, value TEXT, domain TEXT, path TEXT, expires INTEGER, secure BOOLEAN)");

			// client_auth_certificate

			db.execSQL("CREATE TABLE IF NOT EXISTS client_auth_certificate (data BLOB)");

			// offline communication related

			// offline_queue_communication

			db.execSQL("CREATE TABLE IF NOT EXISTS offline_queue_communication (offlineId TEXT, backendId TEXT, pageName TEXT, pageKey INTEGER, pageId TEXT, pageIdKey INTEGER, inputsKey INTEGER, messageId TEXT, parentPageName TEXT, parentPageId TEXT, parentPageKey INTEGER, parentPageIdKey INTEGER, parentInputsKey INTEGER, timestamp INTEGER, type INTEGER, description TEXT, userItemTitle TEXT, errorMessage TEXT, flushCacheAfterSuccess BOOLEAN, successfullyExecuted BOOLEAN, transactionId TEXT, transactionPage BOOLEAN, retryCount INTEGER)");

			// offline_queue_communication_user_input_values

			db.execSQL("CREATE TABLE IF NOT EXISTS offline_queue_communication_user_input_values (offlineId TEXT, type TEXT, boxname TEXT, name TEXT, value TEXT, dateFormat TEXT, transactionId TEXT)");

			// offline_queue_communication_reload_pages

			db.execSQL("CREATE TABLE IF NOT EXISTS offline_queue_communication_reload_pages (offlineId TEXT, pageName TEXT)");

			// item table related

			// itemTables

			db.execSQL("CREATE TABLE IF NOT EXISTS itemTables (itemTableKey INTEGER PRIMARY KEY, internalId TEXT, itemTableName TEXT, lastChangeId TEXT)");

			// items

			db.execSQL("CREATE TABLE IF NOT EXISTS items (itemKey INTEGER, internalId TEXT, itemTableKey TEXT, itemId TEXT, fieldName TEXT, value TEXT, type TEXT)");
			// items stores one row per field of an item: fieldName and value, grouped by itemKey
			// or itemId. Reading a whole item means collecting all rows that share its key, which
			// this index supports.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_items_itemkey ON items (itemKey)");
			// Lookup of all field rows of an item by its itemId.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_items_itemId ON items (itemId)");
			// Lookup of all rows belonging to one item table, for example when the whole table is
			// cleared or reloaded.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_items_itemTableKey ON items (itemTableKey)");
			// Finds one item by id within a given item table. The same itemId can appear in
			// different item tables.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_items_itemIditemTablekey ON items (itemId, itemTableKey)");
			// Finds one item by its itemKey within a given item table.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_items_itemKeyItemtablekey ON items (itemKey, itemTableKey)");
			// Supports searches such as "items in table X whose field F equals V". All three
			// filter columns are in the index, so these searches avoid a scan of the field rows.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_items_fields ON items (itemTableKey, fieldName, value)");

			// file input related

			// data required to construct file inputs (first level (type))

			// data_services_file_input

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_file_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, fileMaxSizeWarning INTEGER, fileMaxSizeLimit INTEGER, fileTypes TEXT, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");

			// data_services_file_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_file_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, fileMaxSizeWarning INTEGER, fileMaxSizeLimit INTEGER, fileTypes TEXT, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			// Page triple plus inputValueId, matching the other *_input_value tables.
			db.execSQL("CREATE INDEX IF NOT EXISTS fileInputValueIndex ON data_services_file_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

			// calendar related

			// calendar_items

			db.execSQL("CREATE TABLE IF NOT EXISTS calendar_items (configKey INTEGER, calendarPageName TEXT, start INTEGER, end INTEGER, allDay BOOLEAN, title TEXT, location TEXT, detailLinkPageName TEXT, detailLinkPageId TEXT, iconName TEXT, loadNonCachedDetailPage BOOLEAN, deactivateLink BOOLEAN, notificationDescription TEXT, notificationDateTime INTEGER)");
			// Calendar items are selected per config and calendar page over a time span. The
			// equality columns come first so that a range condition on start can follow them. The
			// end column is only used from the index when start is matched exactly.
			db.execSQL("CREATE INDEX IF NOT EXISTS calendarItemIndex ON calendar_items (configKey, calendarPageName, start, end)");

			// transaction related

			// transaction_summary_boxes

			db.execSQL("CREATE TABLE IF NOT EXISTS transaction_summary_boxes (transactionId TEXT, pageName TEXT, pageId TEXT, boxName TEXT, boxTitle TEXT, visible BOOLEAN, valueSet BOOLEAN)");

			// transaction_summary_inputs

			db.execSQL("CREATE TABLE IF NOT EXISTS transaction_summary_inputs (transactionId TEXT, pageName TEXT, pageId TEXT, inputName TEXT, inputLabel TEXT, inputType INTEGER, visible BOOLEAN, valueSet BOOLEAN, valueDescription TEXT)");

			// transaction_summary_attributes

			db.execSQL("CREATE TABLE IF NOT EXISTS transaction_summary_attributes (transactionId TEXT, pageName TEXT, pageId TEXT, inputName TEXT, dataSourceKey TEXT, attributeName TEXT, attributeValue TEXT)");

			// table control related

			// data required to construct table inputs (first level (type))

			// data_services_table_input

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_table_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, uiDefinition TEXT, dataSource TEXT, allowCreate BOOLEAN, allowDelete BOOLEAN, allowEdit BOOLEAN, allowSort BOOLEAN, maxLines INTEGER, deleteConfirmationText TEXT, deleteConfirmationTitle TEXT, headerStyle TEXT, line1Style TEXT, line2Style TEXT, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, detailHeaderStyle TEXT, expandDetails BOOLEAN, allowExpandCollapseAll BOOLEAN, reEditMode TEXT, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, tableControlValidations TEXT, tableControlGroupSumValidations TEXT, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT, tableControlRequireEmpty BOOLEAN, tableControlFocusInput TEXT)");

			// data_services_table_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_table_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, uiDefinition TEXT, dataSource TEXT, allowCreate BOOLEAN, allowDelete BOOLEAN, allowEdit BOOLEAN, allowSort BOOLEAN, maxLines INTEGER, deleteConfirmationText TEXT, deleteConfirmationTitle TEXT, headerStyle TEXT, line1Style TEXT, line2Style TEXT, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, detailHeaderStyle TEXT, expandDetails BOOLEAN, allowExpandCollapseAll BOOLEAN, reEditMode TEXT, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, tableControlValidations TEXT, tableControlGroupSumValidations TEXT, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT, tableControlRequireEmpty BOOLEAN, tableControlFocusInput TEXT)");
			db.execSQL("CREATE INDEX IF NOT EXISTS fileInputValueIndex ON data_services_table_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

			// gridlayout related

			// data required to construct gridlayout inputs (first level (type))

			// data_services_gridlayout_input

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_gridlayout_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, gridLayoutColumnWidths TEXT, gridLayoutRowCount INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT)");

			// data_services_gridlayout_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_gridlayout_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, gridLayoutColumnWidths TEXT, gridLayoutRowCount INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			// Page triple plus inputValueId, matching the other *_input_value tables.
			db.execSQL("CREATE INDEX IF NOT EXISTS gridlayoutInputValueIndex ON data_services_gridlayout_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

			// table control summary related

			// transaction_summary_table_input_lines

			db.execSQL("CREATE TABLE IF NOT EXISTS transaction_summary_table_input_lines (transactionId TEXT, pageName TEXT, pageId TEXT, inputName TEXT, lineNumber INTEGER, dataSourceKey TEXT, rawValue TEXT, value TEXT, inputType INTEGER)");

			// notification related

			// notifications

			db.execSQL("CREATE TABLE IF NOT EXISTS notifications (backendId TEXT, pageName TEXT, pageId TEXT, notificationPageName TEXT, notificationPageId TEXT)");

			// counting related

			// transaction_remaining_childpage_count

			db.execSQL("CREATE TABLE IF NOT EXISTS transaction_remaining_childpage_count (transactionId TEXT, remainingChildPageCount INTEGER)");

			// start_pages

			db.execSQL("CREATE TABLE IF NOT EXISTS start_pages (backendId TEXT, pageName TEXT)");

			// errors related (regarding page construction)

			// data_services_page_errors

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_page_errors (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, message TEXT, type TEXT, isDetail BOOLEAN)");

			// html view input related

			// data required to construct html view inputs (first level (type))

			// data_services_htmlview_input

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_htmlview_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, htmlViewHeight INTEGER, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");

			// data_services_htmlview_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_htmlview_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput BOOLEAN, htmlViewHeight INTEGER, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			db.execSQL("CREATE INDEX IF NOT EXISTS gridlayoutInputValueIndex ON data_services_htmlview_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

			// item db related

			// itemTableSchema

			db.execSQL("CREATE TABLE IF NOT EXISTS itemTableSchema (internalId TEXT, itemTableName TEXT, schemaHash TEXT, lastChangeId TEXT)");

			// itemTableSchemaColumns

			db.execSQL("CREATE TABLE IF NOT EXISTS itemTableSchemaColumns (internalId TEXT, itemTableName TEXT, columnName TEXT, columnType TEXT)");

			// itemTableSchemaIndexes

			db.execSQL("CREATE TABLE IF NOT EXISTS itemTableSchemaIndexes (internalId TEXT, itemTableName TEXT, indexName TEXT, indexesHash TEXT)");

			// itemTableSchemaIndexesColumns

			db.execSQL("CREATE TABLE IF NOT EXISTS itemTableSchemaIndexesColumns (internalId TEXT, itemTableName TEXT, indexName TEXT, columnName TEXT)");

			// item db schema related indexes

			db.execSQL("CREATE INDEX IF NOT EXISTS index_itemTableSchema ON itemTableSchema (internalId, itemTableName)");
			// Column definitions of an item table's schema, found by backend internalId and table
			// name.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_itemTableSchemaColumns ON itemTableSchemaColumns (internalId, itemTableName)");
			// Index definitions for one item table, found by internalId, table name and index
			// name.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_itemTableSchemaIndexes ON itemTableSchemaIndexes (internalId, itemTableName, indexName)");
			// Columns of one index definition, looked up by the same three keys as the table
			// above.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_itemTableSchemaIndexesColumns ON itemTableSchemaIndexesColumns (internalId, itemTableName, indexName)");

			// refresh date related

			// data_services_button_input_value_refresh_date_inputs

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_input_value_refresh_date_inputs (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, inputName TEXT)");
			// Date inputs to refresh for a button input value, linked by the page triple plus
			// inputValueId like the other button child tables.
			db.execSQL("CREATE INDEX IF NOT EXISTS buttonInputValueRefreshDateInputIndex ON data_services_button_input_value_refresh_date_inputs (pageKey, pageIdKey, inputsKey, inputValueId)");

			// data_services_button_refresh_date_inputs

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_refresh_date_inputs (id INTEGER PRIMARY KEY, configId INTEGER, buttonInputId INTEGER, inputName TEXT)");

		} catch (Exception e) {
			// The exception is logged and not rethrown, so onCreate returns normally. The helper
			// then commits its transaction with only the tables created before the failing
			// statement.
			Logger.e("DatabaseOpenHelper", "create tables failed!", e);
		}

		// Measured after the try block, so the duration is logged whether creation finished or
		// stopped early.
		long endTime = System.currentTimeMillis();
		// Elapsed time is the difference of two currentTimeMillis readings, in milliseconds. For
		// example, readings 1000 and 1250 log "(250)".
		Logger.v("DatabaseOpenHelper", "onCreate() finished (" + (endTime - startTime) + ")");
	}
}
