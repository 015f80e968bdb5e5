/*
 * Opens the app's one SQLite database through Android's SQLiteOpenHelper and keeps its schema in
 * step with DATABASE_VERSION, which is 272. When the file has no schema yet, the framework calls
 * onCreate, which issues every CREATE TABLE and CREATE INDEX of the current layout in a single try
 * block. When the stored number is lower, the framework calls onUpgrade with that number, and its
 * guarded blocks run in ascending order, each adding what its number introduced. A fresh install
 * runs only onCreate and an existing one runs only onUpgrade, so a column added in only one of the
 * two exists on only one kind of device. The public name constants are the table names other code
 * uses, and each string matches the literal in the SQL here, odd spellings included.
 */
package com.dalverix.android.sap.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalverix.android.sap.logging.Logger;

/*
 * Declares the table, item and version constants used for the local SQLite
 * database, and the constructor that opens it.
 *
 * Creates the local SQLite schema: runtime configuration per backend, page definitions and input
 * templates per configId, cached page data per page key, last hits, themes and styles, SSO and
 * cookies, the offline queue, item tables, calendar items and transaction summaries.
 *
 * Schema migrations for the local SQLite database. Each block guarded by "oldVersion < N" brings a
 * database up to version N, so a database stamped N already holds that block's changes, either
 * from this method or from onCreate. For example, a database at 46 runs the "< 47" block but skips
 * "< 46".
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

        /**
         * Tag text for log output. The Logger calls in onCreate and onUpgrade pass the same text
         * as a literal, so changing this constant does not change what those calls log.
         */
        private static final String LOG_TAG = "DatabaseOpenHelper";

        /**
         * File name handed to SQLiteOpenHelper. The framework opens or creates a database of this
         * name in the app's private databases directory. Changing the name starts every install on
         * an empty database through onCreate, and nothing here removes the file stored under the
         * old name.
         */
        private static final String DATABASE_NAME = "SAP";
        /**
         * Schema number the framework compares with the one stored in the file. If the stored
         * number is lower, onUpgrade runs with it as oldVersion; after onCreate or onUpgrade
         * succeeds, the framework stores this value. A new block guarded by oldVersion < 273 only
         * runs once this constant is raised to 273 or more, because with 272 here onUpgrade is
         * never called for a file already at 272.
         */
        private static final int DATABASE_VERSION = 272;

        /**
         * Schema number 29, equal to the guard of the onUpgrade block that drops and recreates
         * both SSO configuration tables. The guards in onUpgrade use literals of the same values
         * as these constants, so the constants and the guards have to be kept equal by hand.
         */
        private static final int DB_APP_VERSION_3_3_3 = 29;

        /**
         * Schema number 32, the guard of the block that adds the demo user name to backends,
         * alwaysShowLabel to text templates, and the confirmation text and title to button
         * templates.
         */
        private static final int DB_APP_VERSION_3_3_4 = 32;

        /**
         * Schema number 33, the guard of the block that brings the value tables up to the changes
         * of 32 and adds the five F4 columns to the template and value tables of five input types.
         */
        private static final int DB_APP_VERSION_4_0_1 = 33;

        /**
         * Schema number 44, the guard of the block that adds the token and credentials storage
         * methods to SSO configurations and the number format columns to text inputs.
         */
        private static final int DB_APP_VERSION_4_1_0 = 44;

        /**
         * Schema number 45, the guard of the block that rebuilds the choice option table by
         * renaming it, creating a new one, copying the rows and dropping the old table.
         */
        private static final int DB_APP_VERSION_4_1_2 = 45;

        /**
         * Schema number 46, the guard of the block that adds credentialType, the last of the nine
         * SSO configuration columns that onCreate defines.
         */
        private static final int DB_APP_VERSION_4_1_3 = 46;

        /**
         * Schema number 47, the guard of the block that adds photo inputs and iconSet columns and
         * moves the tab, checkbox and button icon URLs into tables of their own.
         */
        private static final int DB_APP_VERSION_4_1_6 = 47;

        /**
         * Schema number 48, the guard of a block that changes no table and only sets the version
         * of every stored configuration row to 0.
         */
        private static final int DB_APP_VERSION_4_1_7 = 48;

        /**
         * Schema number 49, the guard of the block that adds lineVisible and lineProfileName and
         * creates the page-level profile line tables with their formula and condition tables.
         */
        private static final int DB_APP_VERSION_4_1_8 = 49;

        /**
         * Schema number 50, the guard of the block that adds inAppLinkSendInputValues to button
         * templates and button values.
         */
        private static final int DB_APP_VERSION_4_1_10_1 = 50;

        /**
         * Schema number 51, the guard of the block that creates the GPS input template and value
         * tables.
         */
        private static final int DB_APP_VERSION_4_1_10_3 = 51;

        /**
         * Schema number 70, the guard of the block that extends choice inputs and pages, creates
         * the box formula and page attribute tables, and replaces the older load-from-cache table.
         * The jump from 51 needs no blocks in between, because every guard is a plain less-than
         * test.
         */
        private static final int DB_APP_VERSION_4_2_0_1 = 70;

        /**
         * Schema number 71, the guard of the block that adds lineIndentCount to both profile line
         * tables.
         */
        private static final int DB_APP_VERSION_4_2_1_1 = 71;

        /**
         * Schema number 72, the guard of the block that creates the multi-attribute table and the
         * lookup indexes for cached page data.
         */
        private static final int DB_APP_VERSION_4_2_2_1 = 72;

        /**
         * Schema number 80, the guard of the block that adds timezone fields to pages,
         * textFilterRegex to text inputs and validationErrorText to seven input types.
         */
        private static final int DB_APP_VERSION_4_3_0_1 = 80;

        /**
         * Schema number 200, the guard of the block that adds page state and background upload
         * columns and creates the user input value and offline queue tables. The gap after 80
         * needs no code, because guards only compare with less-than.
         */
        private static final int DB_APP_VERSION_5_0_0_1 = 200;

        /**
         * Schema number 201, the guard of the block that adds flushCacheAfterSuccess to queue
         * entries and the loadNonCached flags to boxes and buttons.
         */
        private static final int DB_APP_VERSION_5_0_0_2 = 201;

        /**
         * Schema number 202, the guard of the block that creates the queued user input value table
         * and rebuilds the choice option value table.
         */
        private static final int DB_APP_VERSION_5_0_0_3 = 202;

        /**
         * Schema number 203, the guard of the block that adds dateFormat to queued input values
         * and successfullyExecuted to queue entries.
         */
        private static final int DB_APP_VERSION_5_0_0_4 = 203;

        /**
         * Schema number 204, the guard of the block that adds parentPageKey to cached pages.
         */
        private static final int DB_APP_VERSION_5_0_0_6 = 204;

        /**
         * Schema number 205, the guard of the block that adds inAppLinkOpenFullscreen to buttons.
         */
        private static final int DB_APP_VERSION_5_0_0_7 = 205;

        /**
         * Schema number 206, the guard of the block that adds copyInputFrom to choice templates.
         */
        private static final int DB_APP_VERSION_5_0_0_8 = 206;

        /**
         * Schema number 220, the guard of the block that creates the summary input template and
         * value tables.
         */
        private static final int DB_APP_VERSION_5_1_0_1 = 220;

        /**
         * Schema number 221, the guard of the block that adds the image and signature format, size
         * and compression columns to summary inputs.
         */
        private static final int DB_APP_VERSION_5_1_0_6 = 221;

        /**
         * Schema number 222, the guard of the block that adds dateFormat to stored user input
         * values.
         */
        private static final int DB_APP_VERSION_5_1_3_1 = 222;

        /**
         * Schema number 223, the guard of a block that only zeroes the stored configuration
         * versions.
         */
        private static final int DB_APP_VERSION_5_1_8_1 = 223;

        /**
         * Schema number 250, the guard of the block that adds margins to eight input types, button
         * icon position and padding, and line margins and a ruler flag to profile lines.
         */
        private static final int DB_APP_VERSION_6_0_0_0 = 250;

        /**
         * Schema number 251, the guard of the block that adds androidTheme to themes.
         */
        private static final int DB_APP_VERSION_6_0_0_1 = 251;

        /**
         * Schema number 252, the guard of the block that creates the reload flag table, empties
         * the theme, style and colour tables, and sets the reload flag.
         */
        private static final int DB_APP_VERSION_6_0_0_3 = 252;

        /**
         * Schema number 253, the guard of the block that adds a barcode flag to text inputs.
         */
        private static final int DB_APP_VERSION_6_0_2_0 = 253;

        /**
         * Schema number 254, the guard of the block that creates the item tables and parent filter
         * tables, adds item settings to backends and choice inputs, and sets the reload flag.
         */
        private static final int DB_APP_VERSION_6_1_0_0 = 254;

        /**
         * Schema number 255, the guard of the block that creates the file input tables and the
         * calendar item table and adds the calendar columns.
         */
        private static final int DB_APP_VERSION_6_1_0_3 = 255;

        /**
         * Schema number 256, the guard of the block that creates the transaction summary box and
         * input tables and adds the transaction columns.
         */
        private static final int DB_APP_VERSION_6_1_0_4 = 256;

        /**
         * Schema number 257, the guard of the block that adds toolbar shortcut columns to buttons
         * and column separator and format to profile lines.
         */
        private static final int DB_APP_VERSION_6_1_2_0 = 257;

        /**
         * Schema number 258, the guard of the block that creates the transaction summary attribute
         * table and adds textSize to styles.
         */
        private static final int DB_APP_VERSION_6_2_0_0 = 258;

        /**
         * Schema number 259, the guard of the largest block: table control and grid layout tables,
         * plus eleven shared columns on nine older input types.
         */
        private static final int DB_APP_VERSION_6_2_0_7 = 259;

        /**
         * Schema number 260, the guard of the block that adds uploadBackgroundPersistentInput to
         * eleven input types and uploadBackgroundRestartPage to buttons.
         */
        private static final int DB_APP_VERSION_6_2_1_0 = 260;

        /**
         * Schema number 261, the guard of the block that creates the notification table and the
         * remaining child page count table.
         */
        private static final int DB_APP_VERSION_6_2_4_0 = 261;

        /**
         * Schema number 262, the guard of the block that adds start pages, private contact fields,
         * offline state columns and the page error table.
         */
        private static final int DB_APP_VERSION_6_3_0_0 = 262;

        /**
         * Schema number 263, the guard of the block that adds HTML view inputs and the
         * calculateTime, onEnterNextInput and offlineStoreEditValue columns.
         */
        private static final int DB_APP_VERSION_6_4_0_0 = 263;

        /**
         * Schema number 264, the guard of the block that adds beforeBarcodeScan to buttons and
         * isEmail to text inputs.
         */
        private static final int DB_APP_VERSION_6_5_0_0 = 264;

        /**
         * Schema number 265, the guard of the block that adds sendOfflineStateReadPageName to
         * pages and allowDirectEntry to date inputs.
         */
        private static final int DB_APP_VERSION_6_5_1_0 = 265;

        /**
         * Schema number 266, the guard of the block that adds group sum validations to table
         * inputs and pageReloadConfirmation to pages.
         */
        private static final int DB_APP_VERSION_6_6_0_0 = 266;

        /**
         * Schema number 267, the guard of the block that adds retryCount to offline queue entries.
         */
        private static final int DB_APP_VERSION_6_6_3_0 = 267;

        /**
         * Schema number 268, the guard of the block that adds the two style columns to twelve
         * input types, creates the item schema tables and adds valueConnectedTo.
         */
        private static final int DB_APP_VERSION_6_7_0_0 = 268;

        /**
         * Schema number 269, the guard of the block that adds the calendar page and local create
         * settings to buttons.
         */
        private static final int DB_APP_VERSION_6_8_0_0 = 269;

        /**
         * Schema number 270, the guard of the block that adds limitSearchResults,
         * closeDataChangeForced and the two tables of date inputs refreshed by a button.
         */
        private static final int DB_APP_VERSION_6_9_0_0 = 270;

        /**
         * Schema number 271, the guard of the block that adds linkPageName and linkPageId to both
         * action tables.
         */
        private static final int DB_APP_VERSION_6_11_0_0 = 271;

        /**
         * Schema number 272, equal to DATABASE_VERSION and to the guard of the newest onUpgrade
         * block.
         */
        private static final int DB_APP_VERSION_6_12_0_0 = 272;

        /**
         * Key/value table of theKey and theValue with no key constraint, so the schema itself
         * allows several rows with the same key. The reset path for databases older than 27 does
         * not drop this table.
         */
        public static final String LICENSE_TABLE_NAME = "license";

        /**
         * Themes, one row per INTEGER PRIMARY KEY id, with logo URLs, transparency, iconSet and
         * androidTheme. Style rows carry themeId and themeType columns. The upgrade to 252 deletes
         * every row of this table and of the style and colour tables.
         */
        public static final String SAP_THEME_TABLE_NAME = "sap_theme";

        /**
         * Named styles with colours, border, font, sortOrder and textSize. Rows stored before the
         * upgrade to 258 hold NULL in textSize, because ADD COLUMN without a default leaves old
         * rows empty.
         */
        public static final String SAP_STYLE_TABLE_NAME = "sap_style";

        /**
         * Colour entries with type, name, description and an INTEGER value. There is no key, so
         * two rows may share a name.
         */
        public static final String SAP_COLOR_TABLE_NAME = "sap_color";

        /**
         * Cookies with name, value, domain, path, expires and a secure flag. No key or unique
         * constraint exists, so the schema does not stop two rows for the same name, domain and
         * path.
         */
        public static final String COOKIES_TABLE_NAME = "cookies";

        /**
         * Image bytes in a BLOB column next to their url. There is neither an index nor a key on
         * url, so a lookup by url scans the table and the same url may appear more than once.
         */
        public static final String IMAGE_CACHE_TABLE_NAME = "image_cache";

        /**
         * Queued requests, each identified by the text offlineId. A row names its page by
         * pageName, pageKey, pageId, pageIdKey and inputsKey, and its parent by the same five
         * fields, plus timestamps, error text, transaction data and a retry count. The two child
         * tables below link back only through offlineId.
         */
        public static final String OFFLINE_QUEUE_COMMUNICATION_TABLE_NAME = "offline_queue_communication";

        /**
         * Pairs of offlineId and pageName. Several rows may share one offlineId, listing every
         * page tied to a queued entry.
         */
        public static final String OFFLINE_QUEUE_COMMUNICATION_RELOAD_PAGES_TABLE_NAME = "offline_queue_communication_reload_pages";

        /**
         * One row per input value of a queued entry (type, boxname, name, value, dateFormat,
         * transactionId), linked to the queue row by offlineId.
         */
        public static final String OFFLINE_QUEUE_COMMUNICATION_USER_INPUT_VALUE_TABLE_NAME = "offline_queue_communication_user_input_values";

        /**
         * Backend definitions keyed by the text internalId, with data, configuration and item
         * service URLs, visibility flags, offline queue state and password settings. The schema
         * does not declare internalId unique.
         */
        public static final String DATA_SERVICES_BACKEND_TABLE_NAME = "data_services_backend";

        /**
         * Private name of a table that onCreate does not create. Only the reset for databases
         * older than 27 refers to the same table, and it uses a literal there.
         */
        private static final String DATA_SERVICES_BACKEND_CREDENTIALS_TABLE_NAME_DEPRECATED = "data_services_backend_credentials";

        /**
         * Configuration template for HTML view inputs, scoped by configId, with the shared input
         * columns plus htmlViewHeight.
         */
        public static final String DATA_SERVICES_HTMLVIEW_INPUT_TABLE_NAME = "data_services_htmlview_input";

        /**
         * Per-page copy of HTML view inputs, keyed by pageKey, pageIdKey and inputsKey like the
         * other value tables.
         */
        public static final String DATA_SERVICES_HTMLVIEW_INPUT_VALUE_TABLE_NAME = "data_services_htmlview_input_value";

        /**
         * Configuration template for GPS inputs. It holds only the shared input columns and no
         * GPS-specific column.
         */
        public static final String DATA_SERVICES_GPS_INPUT_TABLE_NAME = "data_services_gps_input";

        /**
         * Per-page copy of GPS inputs, keyed by the page triple and by inputValueId.
         */
        public static final String DATA_SERVICES_GPS_INPUT_VALUE_TABLE_NAME = "data_services_gps_input_value";

        /**
         * Errors of a page, tied to it by pageKey, pageIdKey and inputsKey, each with message,
         * type and isDetail. No index is created on this table.
         */
        public static final String DATA_SERVICES_PAGE_ERRORS = "data_services_page_errors";

        /**
         * Configuration header rows (id, version, userLanguage, iconBaseUrl,
         * itemDatabaseSchemaSupported). Many upgrade blocks set version to 0 in every row of this
         * table.
         */
        public static final String DATA_SERVICES_CONFIG_TABLE_NAME = "data_services_config";

        /**
         * Reload flag table. Its id is an INTEGER PRIMARY KEY, so the REPLACE statements in
         * onUpgrade keep at most one row with id 0, however many of them run.
         */
        public static final String DATA_SERVICES_RELOAD_CONFIG_TABLE_NAME = "data_services_reload_config";

        /**
         * Pairs of configId and pageName. One configuration may list any number of pages, and
         * nothing stops the same pair from appearing twice.
         */
        public static final String DATA_SERVICES_CONFIG_AUTO_RELOAD_PAGES_TABLE_NAME = "data_services_config_auto_reload_pages";

        /**
         * Images of a configuration (configId, name, url, size, iconSet). Rows from before the
         * upgrade to 47 have NULL iconSet.
         */
        public static final String DATA_SERVICES_CONFIG_IMAGE_TABLE_NAME = "data_services_config_image";

        /**
         * Attributes per configId and objectName: cache, wizard, calendar, transaction, offline
         * state and reload confirmation settings. The upgrade to 70 seeded it from an older
         * load-from-cache table.
         */
        public static final String DATA_SERVICES_CONFIG_PAGE_ATTRIBUTES_TABLE_NAME = "data_services_config_page_attributes";

        /**
         * Cached pages, identified by the pageKey, pageIdKey and inputsKey triple that the page
         * data tables repeat. The table holds page-level flags, calendar and offline state
         * settings, parent links and a version text.
         */
        public static final String DATA_SERVICES_PAGE_TABLE_NAME = "data_services_page";

        /**
         * The stored table name really ends in _table_name. Every CREATE and ALTER statement here
         * uses that full string, so changing the constant alone would point callers at a table
         * that does not exist.
         */
        public static final String DATA_SERVICES_PAGE_PROFILE_LINE_TABLE_NAME = "data_services_page_profile_line_table_name";

        /**
         * Lines of a cached page, each tied to a box by boxId and carrying sortOrder, link target,
         * style and display flags. lineIndex leads with the page triple, then boxId.
         */
        public static final String DATA_SERVICES_LINE_TABLE_NAME = "data_services_line";

        /**
         * Line profiles per configId and name. Per-page copies with the same display columns live
         * in the _table_name table.
         */
        public static final String DATA_SERVICES_PROFILE_LINE_TABLE_NAME = "data_services_profile_line";

        /**
         * Actions of a cached page, tied either to a line by lineId or to a box by boxId. Two
         * indexes, one ending in boxId and one in lineId, serve both kinds of lookup.
         */
        public static final String DATA_SERVICES_ACTION_TABLE_NAME = "data_services_action";

        /**
         * Key/value GET parameters of a configuration input, linked to it by inputId and scoped by
         * configId.
         */
        public static final String DATA_SERVICES_LINK_URL_GET_PARAMETER_TABLE_NAME = "data_services_link_url_get_parameter";

        /**
         * Actions of saved last hits, keyed by pageKey, pageIdKey and lasthitKey. There is no
         * inputsKey or boxId here, unlike the page action table.
         */
        public static final String DATA_SERVICES_LASTHIT_ACTION_TABLE_NAME = "data_services_lasthit_action";

        /**
         * Images of a cached page with name, url, size, iconSet and an imagePageCache flag,
         * indexed by the page triple.
         */
        public static final String DATA_SERVICES_IMAGE_TABLE_NAME = "data_services_image";

        /**
         * Contacts of a cached page, linked to an action by actionId, with business and private
         * address, phone and mail fields.
         */
        public static final String DATA_SERVICES_CONTACT_TABLE_NAME = "data_services_contact";

        /**
         * Lines of saved last hits, keyed by pageKey, pageIdKey and lasthitKey with a
         * saveTimestamp. There is no boxId or inputsKey, unlike the page line table.
         */
        public static final String DATA_SERVICES_LASTHIT_LINE_TABLE_NAME = "data_services_lasthit_line";

        /**
         * Contacts of saved last hits, with the same fields as the page contact table and keyed by
         * lasthitKey instead of inputsKey.
         */
        public static final String DATA_SERVICES_LASTHIT_CONTACT_TABLE_NAME = "data_services_lasthit_contact";

        /**
         * Images of saved last hits, keyed by pageKey, pageIdKey and lasthitKey.
         */
        public static final String DATA_SERVICES_LASTHIT_IMAGE_TABLE_NAME = "data_services_lasthit_image";

        /**
         * Generic value rows of a cached page: name, value and secondValue per box. The attribute,
         * multi-attribute and condition tables refer to these rows through an inputValueId column.
         */
        public static final String DATA_SERVICES_INPUT_VALUE_TABLE_NAME = "data_services_input_value";

        /**
         * Key/value attributes per inputValueId within a cached page, indexed by the page triple
         * and inputValueId.
         */
        public static final String DATA_SERVICES_INPUT_VALUE_ATTRIBUTES_TABLE_NAME = "data_services_input_value_attributes";

        /**
         * Named attribute values per inputValueId. Several rows may share one attributeName, which
         * is how more than one value per name is stored.
         */
        public static final String DATA_SERVICES_INPUT_VALUE_MULTI_ATTRIBUTES_TABLE_NAME = "data_services_input_value_multi_attributes";

        /**
         * Conditions per inputValueId: attributeName, operator, name, inputName and inputValue,
         * indexed like the attribute tables.
         */
        public static final String DATA_SERVICES_INPUT_VALUE_CONDITIONS_TABLE_NAME = "data_services_input_value_conditions";

        /**
         * Values a user entered on a cached page (type, boxname, name, value, dateFormat).
         * dateFormat came with the upgrade to 222, so rows older than that hold NULL in it.
         */
        public static final String DATA_SERVICES_USER_INPUT_VALUE_TABLE_NAME = "data_services_user_input_value";

        /**
         * Configuration template for summary inputs. Besides the shared input columns, it holds
         * the HTML body template and style, output format, image and signature size and
         * compression, and check page settings.
         */
        public static final String DATA_SERVICES_SUMMARY_INPUT_TABLE_NAME = "data_services_summary_input";

        /**
         * Per-page copy of summary inputs, with the same summary columns as the template.
         */
        public static final String DATA_SERVICES_SUMMARY_INPUT_VALUE_TABLE_NAME = "data_services_summary_input_value";

        /**
         * Configuration template for table inputs: uiDefinition, dataSource, create, delete, edit
         * and sort permissions, maxLines, delete confirmation, header and line styles, and
         * validation text.
         */
        public static final String DATA_SERVICES_TABLE_INPUT_TABLE_NAME = "data_services_table_input";

        /**
         * Per-page copy of table inputs, keyed by the page triple and inputValueId.
         */
        public static final String DATA_SERVICES_TABLE_INPUT_VALUE_TABLE_NAME = "data_services_table_input_value";

        /**
         * Configuration template for text inputs, with filter, multiline, barcode, number format,
         * calculateTime and email columns on top of the shared input columns.
         */
        public static final String DATA_SERVICES_TEXT_INPUT_TABLE_NAME = "data_services_text_input";

        /**
         * Per-page copy of text inputs, with the same columns as the template.
         */
        public static final String DATA_SERVICES_TEXT_INPUT_VALUE_TABLE_NAME = "data_services_text_input_value";

        /**
         * Configuration template for photo inputs, with photoMaxSize, camera and album switches
         * and photoFormat.
         */
        public static final String DATA_SERVICES_PHOTO_INPUT_TABLE_NAME = "data_services_photo_input";

        /**
         * Per-page copy of photo inputs.
         */
        public static final String DATA_SERVICES_PHOTO_INPUT_VALUE_TABLE_NAME = "data_services_photo_input_value";

        /**
         * Configuration template for file inputs, with a warning size, a hard size limit and a
         * fileTypes text.
         */
        public static final String DATA_SERVICES_FILE_INPUT_TABLE_NAME = "data_services_file_input";

        /**
         * Per-page copy of file inputs.
         */
        public static final String DATA_SERVICES_FILE_INPUT_VALUE_TABLE_NAME = "data_services_file_input_value";

        /**
         * Configuration template for grid layout inputs, with gridLayoutColumnWidths and
         * gridLayoutRowCount on top of the per-input grid position columns.
         */
        public static final String DATA_SERVICES_GRIDLAYOUT_INPUT_TABLE_NAME = "data_services_gridlayout_input";

        /**
         * Per-page copy of grid layout inputs.
         */
        public static final String DATA_SERVICES_GRIDLAYOUT_INPUT_VALUE_TABLE_NAME = "data_services_gridlayout_input_value";

        /**
         * Boxes of a cached page, with title, paging, last hit, favourites and visibility fields.
         * Lines, actions and box formulas refer to a box by boxId.
         */
        public static final String DATA_SERVICES_BOX_TABLE_NAME = "data_services_box";

        /**
         * The table is named data_services_formula, without _input. A row belongs to a
         * configuration input through inputId together with inputType, because each input table
         * numbers its own ids and an id alone can occur in several of them.
         */
        public static final String DATA_SERVICES_FORMULA_INPUT_TABLE_NAME = "data_services_formula";

        /**
         * Formulas of a configuration line profile, linked by profileId, with formulaType and
         * formula text.
         */
        public static final String DATA_SERVICES_FORMULA_PROFILE_LINE_TABLE_NAME = "data_services_formula_profile_line";

        /**
         * Formulas of a per-page line profile, linked by profileId within the page triple.
         */
        public static final String DATA_SERVICES_FORMULA_PAGE_PROFILE_LINE_TABLE_NAME = "data_services_formula_page_profile_line";

        /**
         * Formulas of a cached box, linked by boxId. boxFormulaIndex covers boxId and formulaType.
         */
        public static final String DATA_SERVICES_FORMULA_BOX_TABLE_NAME = "data_services_formula_box";

        /**
         * Formulas of a per-page input, linked by inputId and inputType. formulaInputValueIndex
         * covers inputId, inputType and formulaType.
         */
        public static final String DATA_SERVICES_FORMULA_INPUT_VALUE_TABLE_NAME = "data_services_formula_input_value";

        /**
         * The table is named data_services_condition. Each row belongs to a formula by formulaId
         * and holds operator, name, inputName and inputValue.
         */
        public static final String DATA_SERVICES_CONDITION_INPUT_TABLE_NAME = "data_services_condition";

        /**
         * Conditions of line profile formulas within a configuration, linked by formulaId.
         */
        public static final String DATA_SERVICES_CONDITION_PROFILE_LINE_TABLE_NAME = "data_services_condition_profile_line";

        /**
         * Conditions of per-page line profile formulas, linked by formulaId within the page
         * triple.
         */
        public static final String DATA_SERVICES_CONDITION_PAGE_PROFILE_LINE_TABLE_NAME = "data_services_condition_page_profile_line";

        /**
         * Conditions of box formulas, linked by formulaId and indexed on it alone.
         */
        public static final String DATA_SERVICES_CONDITION_BOX_TABLE_NAME = "data_services_condition_box";

        /**
         * Conditions of per-page input formulas, linked by formulaId and indexed on it alone.
         */
        public static final String DATA_SERVICES_CONDITION_INPUT_VALUE_TABLE_NAME = "data_services_condition_input_value";

        /**
         * Configuration template for buttons, the widest table: link targets, cache flushing,
         * confirmation, F4, background upload, toolbar, table control, calendar and style columns.
         */
        public static final String DATA_SERVICES_BUTTON_INPUT_TABLE_NAME = "data_services_button_input";

        /**
         * Per-page copy of buttons, with the button columns of the template plus the page triple
         * and inputValueId.
         */
        public static final String DATA_SERVICES_BUTTON_INPUT_VALUE_TABLE_NAME = "data_services_button_input_value";

        /**
         * The stored name is data_services_button_refresh_date_inputs, without _input_ after
         * button. Each row names one input a button template refreshes, linked by buttonInputId.
         */
        public static final String DATA_SERVICES_BUTTON_INPUT_REFRESH_DATE_INPUTS_TABLE_NAME = "data_services_button_refresh_date_inputs";

        /**
         * Names of the inputs a per-page button refreshes, linked by inputValueId within the page
         * triple.
         */
        public static final String DATA_SERVICES_BUTTON_INPUT_VALUE_REFRESH_DATE_INPUTS_TABLE_NAME = "data_services_button_input_value_refresh_date_inputs";

        /**
         * The stored name ends in _icon_url_input, a word order that differs from the constant.
         * Each row is one icon of a button template, linked by buttonInputId.
         */
        public static final String DATA_SERVICES_BUTTON_INPUT_ICON_URL_TABLE_NAME = "data_services_button_icon_url_input";

        /**
         * Icons of per-page buttons, linked by inputValueId.
         */
        public static final String DATA_SERVICES_BUTTON_INPUT_VALUE_ICON_URL_TABLE_NAME = "data_services_button_input_value_icon_url";

        /**
         * The stored name ends in _reload_page_input. Each row is one page a button template lists
         * for reload, linked by buttonInputId.
         */
        public static final String DATA_SERVICES_BUTTON_INPUT_UPLOAD_BACKGROUND_RELOAD_PAGE_TABLE_NAME = "data_services_button_upload_background_reload_page_input";

        /**
         * Pages a per-page button lists for reload, one row each, linked by inputValueId.
         */
        public static final String DATA_SERVICES_BUTTON_INPUT_VALUE_UPLOAD_BACKGROUND_RELOAD_PAGE_TABLE_NAME = "data_services_button_input_value_upload_background_reload_page";

        /**
         * Configuration template for checkboxes, with value, uiAlignment and the shared input
         * columns.
         */
        public static final String DATA_SERVICES_CHECKBOX_INPUT_TABLE_NAME = "data_services_checkbox_input";

        /**
         * Per-page copy of checkboxes.
         */
        public static final String DATA_SERVICES_CHECKBOX_INPUT_VALUE_TABLE_NAME = "data_services_checkbox_input_value";

        /**
         * Icons of checkbox templates, linked by checkboxInputId.
         */
        public static final String DATA_SERVICES_CHECKBOX_INPUT_ICON_URL_TABLE_NAME = "data_services_checkbox_input_icon_url";

        /**
         * Icons of per-page checkboxes, linked by inputValueId.
         */
        public static final String DATA_SERVICES_CHECKBOX_INPUT_VALUE_ICON_URL_TABLE_NAME = "data_services_checkbox_input_value_icon_url";

        /**
         * Configuration template for choice inputs, with dependency, search, item table source,
         * barcode, radio button and result limit columns.
         */
        public static final String DATA_SERVICES_CHOICE_INPUT_TABLE_NAME = "data_services_choice_input";

        /**
         * Per-page copy of choice inputs.
         */
        public static final String DATA_SERVICES_CHOICE_INPUT_VALUE_TABLE_NAME = "data_services_choice_input_value";

        /**
         * Options of a choice template (theKey, theValue, defaultValue), linked by choiceInputId
         * and scoped by configId. No key prevents two options with the same theKey.
         */
        public static final String DATA_SERVICES_CHOICE_OPTION_TABLE_NAME = "data_services_choice_option";

        /**
         * The stored name is data_services_choice_parent_filter_formula_items. It holds the parent
         * filter formula items of a choice input, linked by choiceInputId.
         */
        public static final String DATA_SERVICES_CHOICE_INPUT_PARENT_FILTER_TABLE_NAME = "data_services_choice_parent_filter_formula_items";

        /**
         * Parent filter formula items of per-page choice inputs, linked by choiceInputId.
         */
        public static final String DATA_SERVICES_CHOICE_INPUT_PARENT_FILTER_VALUE_TABLE_NAME = "data_services_choice_parent_filter_formula_items_value";

        /**
         * The stored name is data_services_choice_option_value. It holds the options of per-page
         * choice inputs, linked by choiceInputId within the page triple.
         */
        public static final String DATA_SERVICES_CHOICE_INPUT_VALUE_OPTION_TABLE_NAME = "data_services_choice_option_value";

        /**
         * Configuration template for date inputs, with dateFormat, minuteIncrement, calendar
         * initialisation, midnight handling and dependency columns.
         */
        public static final String DATA_SERVICES_DATE_INPUT_TABLE_NAME = "data_services_date_input";

        /**
         * Per-page copy of date inputs.
         */
        public static final String DATA_SERVICES_DATE_INPUT_VALUE_TABLE_NAME = "data_services_date_input_value";

        /**
         * Tabs per configId and pageName with label and tooltip. Icon and mouse-over icon URLs
         * live in the two side tables below, joined by configId and pageName; the upgrade to 47
         * moved them there.
         */
        public static final String DATA_SERVICES_TAB_TABLE_NAME = "data_services_tab";

        /**
         * Tab icons: configId, pageName, iconUrl and iconSet.
         */
        public static final String DATA_SERVICES_TAB_ICON_URL_TABLE_NAME = "data_services_tab_icon_url";

        /**
         * Mouse-over tab icons: configId, pageName, mouseOverIconUrl and iconSet.
         */
        public static final String DATA_SERVICES_TAB_MOUSE_OVER_ICON_URL_TABLE_NAME = "data_services_tab_mouse_over_icon_url";

        /**
         * File metadata of a cached page (fileKey, filename, filetype, filesize, saveOnFileSystem,
         * autoLoad). No file bytes are held in this table.
         */
        public static final String DATA_SERVICES_FILE_DATA_TABLE_NAME = "data_services_file_data";

        /**
         * The stored name is spelled persitable, as are the three box tables below, and every
         * statement here uses that spelling. Each row is an input group of a box, linked by boxId
         * and holding categoryName.
         */
        public static final String DATA_SERVICES_PERSISTABLE_INPUTS_TABLE_NAME = "data_services_persitable_inputs";

        /**
         * Formulas of a configuration box, linked by boxId.
         */
        public static final String DATA_SERVICES_PERSISTABLE_INPUT_BOX_FORMULA_TABLE_NAME = "data_services_persitable_input_box_formula";

        /**
         * Conditions of configuration box formulas, linked by formulaId.
         */
        public static final String DATA_SERVICES_PERSISTABLE_INPUT_BOX_CONDITION_TABLE_NAME = "data_services_persitable_input_box_condition";

        /**
         * Configuration boxes with their display, last hit and favourites settings. The id column
         * is what boxId in the two tables above holds.
         */
        public static final String DATA_SERVICES_PERSISTABLE_INPUT_BOX_TABLE_NAME = "data_services_persitable_input_box";

        /**
         * Key/value GET parameters of per-page inputs, linked by inputId within the page triple.
         */
        public static final String DATA_SERVICES_LINK_URL_GET_PARAMETER_INPUT_VALUE_TABLE_NAME = "data_services_link_url_get_parameter_input_value";

        /**
         * Notifications: backendId, pageName, pageId and the page name and id to open. There is no
         * key.
         */
        public static final String NOTIFICATIONS = "notifications";

        /**
         * Calendar entries per configKey and calendarPageName, with start, end, allDay, title,
         * location, detail link and notification fields.
         */
        public static final String CALENDAR_ITEMS = "calendar_items";

        /**
         * Pairs of backendId and pageName with no key, so one backend may list several start
         * pages.
         */
        public static final String START_PAGES = "start_pages";

        /**
         * Key/value option table without a key constraint. The reset for databases older than 27
         * drops and recreates it empty.
         */
        public static final String OPTIONS_TABLE_NAME = "options";

        /**
         * Client certificates stored as a single BLOB column with no key, so the schema does not
         * limit the table to one row.
         */
        public static final String CLIENT_AUTH_CERTIFICATE_TABLE_NAME = "client_auth_certificate";

        /**
         * Maintenance windows as fromTime, toTime and infoText.
         */
        public static final String MAINTENANCE_WINDOW_TABLE_NAME = "maintenance_window";

        /**
         * Item data stored one field per row: itemKey, itemId and itemTableKey identify the item,
         * and fieldName and value hold one field with its type. Six indexes cover the usual lookup
         * paths.
         */
        public static final String ITEMS = "items";

        /**
         * The stored name is camelCase itemTables. itemTableKey is an INTEGER PRIMARY KEY, so an
         * insert that omits it gets the next rowid; lastChangeId is kept per table.
         */
        public static final String ITEM_TABLES = "itemTables";

        /**
         * Schema descriptions of item tables per internalId and itemTableName, with a schema hash
         * and lastChangeId.
         */
        public static final String ITEM_TABLE_SCHEMA = "itemTableSchema";

        /**
         * Columns of an item table schema: name and type per internalId and itemTableName.
         */
        public static final String ITEM_TABLE_SCHEMA_COLUMNS = "itemTableSchemaColumns";

        /**
         * Indexes of an item table schema, with an indexesHash per index name.
         */
        public static final String ITEM_TABLE_SCHEMA_INDEXES = "itemTableSchemaIndexes";

        /**
         * Columns of each item table index, one row per column.
         */
        public static final String ITEM_TABLE_SCHEMA_INDEXES_COLUMNS = "itemTableSchemaIndexesColumns";

        /**
         * Attributes gathered for a transaction summary per transactionId, page and input, with
         * dataSourceKey, name and value.
         */
        public static final String TRANSACTION_SUMMARY_ATTRIBUTES = "transaction_summary_attributes";

        /**
         * Boxes of a transaction summary, with title, visibility and a valueSet flag.
         */
        public static final String TRANSACTION_SUMMARY_BOXES = "transaction_summary_boxes";

        /**
         * Inputs of a transaction summary, with label, type, visibility, valueSet and a value
         * description.
         */
        public static final String TRANSACTION_SUMMARY_INPUTS = "transaction_summary_inputs";

        /**
         * Table input lines of a transaction summary, with lineNumber, dataSourceKey, raw value,
         * shown value and input type.
         */
        public static final String TRANSACTION_SUMMARY_TABLE_INPUT_LINES = "transaction_summary_table_input_lines";

        /**
         * Pairs of transactionId and remainingChildPageCount. There is no key, so the schema does
         * not stop two rows for one transaction.
         */
        public static final String TRANSACTION_REMAINING_CHILDPAGE_COUNT = "transaction_remaining_childpage_count";

        /**
         * SSO configurations by name, with login URL, posted field names, cookie name, user agent
         * and storage settings. There is no key on name.
         */
        public static final String SSO_CONFIGURATIONS_TABLE_NAME = "sso_configurations";

        /**
         * Extra posted parameters of an SSO configuration, as key/value rows linked by its name.
         */
        public static final String SSO_CONFIGURATIONS_ADDITIONAL_POST_PARAMS_TABLE_NAME = "sso_configurations_additional_post_params";

        /**
         * Passes no CursorFactory, so the framework's default cursors are used. The database is
         * not opened here: the first call to the framework's getReadableDatabase or
         * getWritableDatabase opens it, and that call is also when onCreate or onUpgrade runs.
         */
        public DatabaseOpenHelper(final Context context) {
            super(context, DatabaseOpenHelper.DATABASE_NAME, null, DatabaseOpenHelper.DATABASE_VERSION);
        }

	/**
	 * The framework calls this only when the file has no schema version yet, inside a transaction
	 * it opened; on normal return it stores 272, so no upgrade block ever runs for this file.
	 * onUpgrade also calls it directly after its drops for databases older than 27. Every
	 * statement uses IF NOT EXISTS, so a table left over from before keeps its existing columns.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Wall-clock start in milliseconds, used only for the duration in the closing log line.
		// For example, a start of 1000 and an end of 1340 log "(340)".
		long startTime = System.currentTimeMillis();

		Logger.v("DatabaseOpenHelper", "onCreate()");

		// One try covers every statement. The first statement that throws skips all the ones after
		// it, and the catch only logs, so the method returns normally and the framework goes on to
		// commit and store the version.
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
			// Icons of button templates, one row per icon, linked to data_services_button_input by
			// buttonInputId and scoped by configId. The upgrade to 47 filled it by moving the old
			// iconURL column out of the button table.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_icon_url_input (id INTEGER PRIMARY KEY, configId INTEGER, buttonInputId INTEGER, iconURL TEXT, iconSet TEXT)");
			// Pages a button template reloads, one row each, linked by buttonInputId. The id is a
			// rowid alias, so inserts that omit it get ascending numbers.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_upload_background_reload_page_input (id INTEGER PRIMARY KEY, configId INTEGER, buttonInputId INTEGER, pageName TEXT)");

			// data_services_checkbox_input

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_checkbox_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, value TEXT, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, uiAlignment TEXT, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			// Icons of checkbox templates, linked by checkboxInputId. On upgraded databases each
			// moved row got a new id, and the checkbox's own id went into checkboxInputId.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_checkbox_input_icon_url (id INTEGER PRIMARY KEY, configId INTEGER, checkboxInputId INTEGER, iconURL TEXT, iconSet TEXT)");

			// data_services_choice_input

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_choice_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, choice TEXT, dependingOn TEXT, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, type TEXT, showKeys BOOLEAN, showSearchBar BOOLEAN, showSearchBarWildcardFormat TEXT, showIndex BOOLEAN, startWithEmptyList BOOLEAN, valueConnectedTo TEXT, validationErrorText TEXT, copyInputFrom TEXT, marginTop INTEGER, marginBottom INTEGER, itemTableName TEXT, itemKeyFieldName TEXT, itemTextFieldname TEXT, nullFilterFieldName TEXT, parentFilterFormula TEXT, barcodeField BOOLEAN, allowDirectKeyEntry BOOLEAN, displayFormat TEXT, keyNotFoundWarningTitle TEXT, keyNotFoundWarningText TEXT, barcodeAssumeGS1 BOOLEAN, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, radioButtonOrientation TEXT, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, radioButtonHideDefault BOOLEAN, itemUseDatabase BOOLEAN, limitSearchResults INTEGER)");
			// Choice options carry no PRIMARY KEY and no index. Rows are found by choiceInputId
			// and configId, and several rows with the same key can exist.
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
			// Tab icons are matched to their tab by configId and pageName, since the tab table has
			// no id column.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_tab_icon_url (configId INTEGER, pageName TEXT, iconUrl TEXT, iconSet TEXT)");
			// Mouse-over icons are kept apart from normal icons, so a tab may have either, both or
			// none.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_tab_mouse_over_icon_url (configId INTEGER, pageName TEXT, mouseOverIconUrl TEXT, iconSet TEXT)");

			// data required to construct page

			// data_services_page

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_page (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, pageName TEXT, pageId TEXT, timestamp INTEGER, loadFromCache TEXT, isWorkflowItem BOOLEAN, workflowId TEXT, inboxSender TEXT, inboxSubject TEXT, barcodeFormats TEXT, forceDisableAllInputs BOOLEAN, ignoreInputValuesForCaching BOOLEAN, allowUIRefreshFromBackground BOOLEAN, wizardMode BOOLEAN, closeDataChangeTitle TEXT, closeDataChangeText TEXT, timezone TEXT, timezoneWarning BOOLEAN, state INTEGER, parentPageName TEXT, parentPageId TEXT, parentPageKey INTEGER, isCalendarPage BOOLEAN, calendarPreferredCachePastDays INTEGER, calendarPreferredCacheFutureDays INTEGER, calendarCreatePageName TEXT, isTransaction BOOLEAN, disablePageRefresh BOOLEAN, initialOfflineState INTEGER, offlineStateCharacter TEXT, offlineStateStyleName TEXT, offlineStateIconUnread TEXT, offlineStateIconRead TEXT, offlineStateIconEdited TEXT, offlineStateIconUploadPending TEXT, offlineStateIconTransactionSaved TEXT, badgeCount INTEGER, pageVersion TEXT, sendOfflineStateReadPageName TEXT, pageReloadConfirmation BOOLEAN, closeDataChangeForced BOOLEAN)");
			// pageIndex covers pageKey, pageIdKey and inputsKey in that order. A lookup on pageKey
			// alone or on pageKey with pageIdKey can also use it, but a lookup on inputsKey alone
			// cannot, because SQLite uses an index from its leftmost column.
			db.execSQL("CREATE INDEX IF NOT EXISTS pageIndex ON data_services_page (pageKey, pageIdKey, inputsKey)");

			// data_services_image

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_image (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, name TEXT, url TEXT, size INTEGER, iconSet TEXT, imagePageCache BOOLEAN)");
			// Lets the images of one cached page be fetched by the page triple without a full
			// scan.
			db.execSQL("CREATE INDEX IF NOT EXISTS imageIndex ON data_services_image (pageKey, pageIdKey, inputsKey)");

			// data_services_file_data

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_file_data (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, fileKey TEXT, filename TEXT, filetype TEXT, filesize INTEGER, saveOnFileSystem BOOLEAN, autoLoad BOOLEAN)");
			// Lets the file metadata of one cached page be fetched by the page triple.
			db.execSQL("CREATE INDEX IF NOT EXISTS fileDataIndex ON data_services_file_data (pageKey, pageIdKey, inputsKey)");

			// data_services_box

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_box (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, name TEXT, title TEXT, maxLinesPerPage INTEGER, style TEXT, visible BOOLEAN, favoritesCount INTEGER, entriesVisible INTEGER, lastHitsLabel TEXT, lastHitsCount INTEGER, lastHitsLineCount INTEGER, favoritesLabel TEXT, followLinkIfOnlyOneLine BOOLEAN, startOpen BOOLEAN, setFocus BOOLEAN, countertext TEXT, loadNonCachedChildPages BOOLEAN, boxEntryCompleteLink BOOLEAN, visibleSet BOOLEAN)");
			// Lets the boxes of one cached page be fetched by the page triple.
			db.execSQL("CREATE INDEX IF NOT EXISTS boxIndex ON data_services_box (pageKey, pageIdKey, inputsKey)");

			// data_services_user_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_user_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, type TEXT, boxname TEXT, name TEXT, value TEXT, dateFormat TEXT)");

			// data_services_formula_box

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_formula_box (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, boxId INTEGER,formulaType INTEGER,formula TEXT)");
			// Covers boxId then formulaType, so the formulas of one box, with or without a type
			// filter, use the index.
			db.execSQL("CREATE INDEX IF NOT EXISTS boxFormulaIndex ON data_services_formula_box (boxId, formulaType)");

			// data_services_condition_box

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_condition_box (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, formulaId INTEGER, operator TEXT, name TEXT, inputName TEXT, inputValue TEXT)");
			// Conditions are found by formulaId alone, the id of the box formula row they belong
			// to.
			db.execSQL("CREATE INDEX IF NOT EXISTS boxConditionIndex ON data_services_condition_box (formulaId)");

			// data_services_line

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_line (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, boxId INTEGER, linkpagename TEXT, linkpageid TEXT, text TEXT, style TEXT, sortOrder INTEGER, isNewEntry BOOLEAN, textWrap BOOLEAN, drawBorderMode TEXT, isShowOnlyInDemo BOOLEAN, isSendInputs BOOLEAN, lineProfileName TEXT, ignoreLineForCounting BOOLEAN)");
			// Adds boxId after the page triple, so the lines of one box of one cached page match
			// all four index columns.
			db.execSQL("CREATE INDEX IF NOT EXISTS lineIndex ON data_services_line (pageKey, pageIdKey, inputsKey, boxId)");

			// data_services_page_profile_line_table_name

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_page_profile_line_table_name (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, name TEXT, textWrap BOOLEAN, drawBorderMode TEXT, isShowOnlyInDemo BOOLEAN, isSendInputs BOOLEAN, lineVisible BOOLEAN, lineIndentCount INTEGER, lineMarginTop INTEGER, lineMarginBottom INTEGER, lineHorizontalRuler BOOLEAN, lineColumnSeparator TEXT, lineColumnFormat TEXT, ignoreLineForCounting BOOLEAN)");

			// data_services_formula_page_profile_line

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_formula_page_profile_line (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, profileId INTEGER,formulaType INTEGER,formula TEXT)");

			// data_services_condition_page_profile_line

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_condition_page_profile_line (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, formulaId INTEGER, operator TEXT, name TEXT, inputName TEXT, inputValue TEXT)");

			// data_services_action

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_action (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, lineId INTEGER, boxId INTEGER, target TEXT, type TEXT, title TEXT, linkPageName TEXT, linkPageId TEXT)");
			// Serves the actions of a box within a cached page.
			db.execSQL("CREATE INDEX IF NOT EXISTS actionIndex ON data_services_action (pageKey, pageIdKey, inputsKey, boxId)");
			// Serves the actions of a line within a cached page. With both indexes, either lookup
			// path avoids a table scan.
			db.execSQL("CREATE INDEX IF NOT EXISTS lineActionIndex ON data_services_action (pageKey, pageIdKey, inputsKey, lineId)");

			// data_services_contact

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_contact (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, actionId INTEGER, label TEXT, lastname TEXT, firstname TEXT, companyname TEXT, contactId TEXT, accountName TEXT, accountId TEXT, street TEXT, postalCode TEXT, city TEXT, region TEXT, country TEXT, phone TEXT, mobile TEXT, mail TEXT, employeeId TEXT, privateStreet TEXT, privatePostalCode TEXT, privateCity TEXT, privateRegion TEXT, privateCountry TEXT, privatePhone TEXT, privateMail TEXT)");

			// data_services_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, boxId INTEGER, name TEXT, value TEXT, secondValue TEXT)");
			// Covers the page triple and then boxId, so the value rows of one box of a cached page
			// are found through the index.
			db.execSQL("CREATE INDEX IF NOT EXISTS inputValueIndex ON data_services_input_value (pageKey, pageIdKey, inputsKey, boxId)");

			// data_services_input_value_attributes

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_input_value_attributes (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, theKey TEXT, theValue TEXT)");
			// The attribute rows of one value row are found by the page triple plus inputValueId.
			db.execSQL("CREATE INDEX IF NOT EXISTS inputValueAttributeIndex ON data_services_input_value_attributes (pageKey, pageIdKey, inputsKey, inputValueId)");

			// data_services_input_value_multi_attributes

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_input_value_multi_attributes (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, attributeName TEXT, attributeValue TEXT)");
			// Same layout as the attribute index. Several rows per attributeName can exist, so a
			// lookup may return a list.
			db.execSQL("CREATE INDEX IF NOT EXISTS inputValueMultiAttributesIndex ON data_services_input_value_multi_attributes (pageKey, pageIdKey, inputsKey, inputValueId)");

			// data_services_input_value_conditions

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_input_value_conditions (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, attributeName TEXT, operator TEXT, name TEXT, inputName TEXT, inputValue TEXT)");
			// The conditions of one value row are found by the page triple plus inputValueId.
			db.execSQL("CREATE INDEX IF NOT EXISTS inputValueConditionIndex ON data_services_input_value_conditions (pageKey, pageIdKey, inputsKey, inputValueId)");

			// further level (depending on type)

			// data_services_button_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, value TEXT, linkUrl TEXT, inAppLinkUrl TEXT, linkPageName TEXT, linkPageId TEXT, linkOnlineOnly BOOLEAN, flushCacheOfThisPage BOOLEAN, flushCacheOfParentPage BOOLEAN, enabendOnChangeData BOOLEAN, disableInDemoMode BOOLEAN, onEnterButtonClick BOOLEAN, enabled BOOLEAN, onBarcodeScan BOOLEAN, inAppLinkUrlUseAuth TEXT, inAppLinkReloadOnBack BOOLEAN, confirmationText TEXT, confirmationTitle TEXT, inAppLinkSendDeviceId BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, inAppLinkSendInputValues BOOLEAN, sendInputs BOOLEAN, validationErrorText TEXT, uploadBackground BOOLEAN, uploadBackgroundOriginPage TEXT, uploadBackgroundDescription TEXT, uploadBackgroundSendModeMultiple BOOLEAN, loadNonCachedChildLink BOOLEAN, inAppLinkOpenFullscreen BOOLEAN, iconPosition TEXT, marginTop INTEGER, marginBottom INTEGER, paddingVertical INTEGER, excludeFromTransaction BOOLEAN, toolbarShortcutType TEXT, toolbarShortcutHide BOOLEAN, tableControlMapping TEXT, tableControlCreateModeIconURL TEXT, tableControlEditModeIconURL TEXT, tableControlCreateModeLabel TEXT, tableControlEditModeLabel TEXT, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundRestartPage BOOLEAN, uploadBackgroundPersistentInput BOOLEAN, offlineStateCharacter TEXT, offlineStateStyleName TEXT, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, initWithCalenderReset BOOLEAN, onVisibleAudioSoundURL TEXT, deepLinkAutoCommit BOOLEAN, beforeBarcodeScan BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT, calendarPageName TEXT, calendarCreatePageName TEXT, calendarCreatePageId TEXT, calendarAllowCreateLocal BOOLEAN)");
			// Each per-page input table gets an index of this shape, so rebuilding the inputs of
			// one cached page reads only that page's rows.
			db.execSQL("CREATE INDEX IF NOT EXISTS buttonInputValueIndex ON data_services_button_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");
			// Per-page button icons, with their own rowid id. The row itself holds inputValueId
			// and the page triple.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_input_value_icon_url (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, iconURL TEXT, iconSet TEXT)");
			// Lets the icons of one per-page button be found by the page triple and inputValueId.
			db.execSQL("CREATE INDEX IF NOT EXISTS buttonInputValueIconUrlIndex ON data_services_button_input_value_icon_url (pageKey, pageIdKey, inputsKey, inputValueId)");
			// Reload pages of per-page buttons, one row per page name.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_input_value_upload_background_reload_page (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, pageName TEXT)");
			// Indexed the same way as the other per-page button side tables.
			db.execSQL("CREATE INDEX IF NOT EXISTS buttonInputValueUploadBackgroundReloadPageIndex ON data_services_button_input_value_upload_background_reload_page (pageKey, pageIdKey, inputsKey, inputValueId)");

			// data_services_checkbox_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_checkbox_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, value TEXT, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, uiAlignment TEXT, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			// Lets the checkboxes of one cached page be read through the index.
			db.execSQL("CREATE INDEX IF NOT EXISTS checkboxInputValueIndex ON data_services_checkbox_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");
			// Icons of per-page checkboxes, linked by inputValueId. No index is created on this
			// table.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_checkbox_input_value_icon_url (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, iconURL TEXT, iconSet TEXT)");

			// data_services_choice_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_choice_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, choice TEXT, dependingOn TEXT, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, type TEXT, showKeys BOOLEAN, showSearchBar BOOLEAN, showSearchBarWildcardFormat TEXT, showIndex BOOLEAN, startWithEmptyList BOOLEAN, valueConnectedTo TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, itemTableName TEXT, itemKeyFieldName TEXT, itemTextFieldname TEXT, nullFilterFieldName TEXT, parentFilterFormula TEXT, barcodeField BOOLEAN, allowDirectKeyEntry BOOLEAN, displayFormat TEXT, keyNotFoundWarningTitle TEXT, keyNotFoundWarningText TEXT, barcodeAssumeGS1 BOOLEAN, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, copyInputFrom TEXT, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, radioButtonOrientation TEXT, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, radioButtonHideDefault BOOLEAN, itemUseDatabase BOOLEAN, limitSearchResults INTEGER)");
			// Lets the choice inputs of one cached page be read through the index.
			db.execSQL("CREATE INDEX IF NOT EXISTS choiceInputValueIndex ON data_services_choice_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");
			// Options of per-page choice inputs, linked by choiceInputId together with the page
			// triple.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_choice_option_value (choiceInputId INTEGER, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, theKey TEXT, theValue TEXT, defaultValue BOOLEAN)");
			// The index holds only choiceInputId, so a lookup by choiceInputId uses it and the
			// page triple is then matched row by row.
			db.execSQL("CREATE INDEX IF NOT EXISTS choiceInputValueOptionIndex ON data_services_choice_option_value (choiceInputId)");
			// Configuration-level parent filter items, scoped by configId and linked by
			// choiceInputId.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_choice_parent_filter_formula_items (choiceInputId INTEGER, parentFilterFormulaItem TEXT, configId INTEGER)");
			// Lets the items of one choice template be found by choiceInputId.
			db.execSQL("CREATE INDEX IF NOT EXISTS parentFilterFormulaItemIndex ON data_services_choice_parent_filter_formula_items (choiceInputId)");
			// Per-page parent filter items. The columns are the same as in the configuration
			// table, including configId and no page triple.
			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_choice_parent_filter_formula_items_value (choiceInputId INTEGER, parentFilterFormulaItem TEXT, configId INTEGER)");
			// Index on choiceInputId for the per-page parent filter items.
			db.execSQL("CREATE INDEX IF NOT EXISTS parentFilterFormulaItemValueIndex ON data_services_choice_parent_filter_formula_items_value (choiceInputId)");

			// data_services_date_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_date_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, dateFormat TEXT, minuteIncrement INTEGER, showDayOfWeek BOOLEAN, date INTEGER, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, initWithCalenderDateTime BOOLEAN, initWithCalendarOffsetMinutes INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, midnightTimeHandling TEXT, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, dependingOnDateInput TEXT, allowDirectEntry BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			// Lets the date inputs of one cached page be read through the index.
			db.execSQL("CREATE INDEX IF NOT EXISTS dateInputValueIndex ON data_services_date_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

			// data_services_text_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_text_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, value TEXT, textFilter TEXT, multiline INTEGER, isBarcodeField BOOLEAN, alwaysShowLabel BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, type TEXT, numberDecimalPlaces INTEGER, numberMaxPlaces INTEGER, numberSigned BOOLEAN, textFilterRegex TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, barcodeAssumeGS1 BOOLEAN, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, initializeWithUniqueIdentifier BOOLEAN, assignedF4HelpHideKey BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, calculateTimeStart TEXT, calculateTimeEnd TEXT, calculateTimeFormat INTEGER, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, isEmail BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			// Lets the text inputs of one cached page be read through the index.
			db.execSQL("CREATE INDEX IF NOT EXISTS textInputValueIndex ON data_services_text_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

			// data_services_photo_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_photo_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, photoMaxSize INTEGER, photoEnableCamera BOOLEAN, photoEnableAlbum BOOLEAN, photoFormat TEXT, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			// Lets the photo inputs of one cached page be read through the index.
			db.execSQL("CREATE INDEX IF NOT EXISTS photoInputValueIndex ON data_services_photo_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

			// data_services_gps_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_gps_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			// Lets the GPS inputs of one cached page be read through the index.
			db.execSQL("CREATE INDEX IF NOT EXISTS gpsInputValueIndex ON data_services_gps_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

			// data_services_summary_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_summary_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, summaryHTMLBodyTemplate TEXT, summaryHTMLStyle TEXT, summaryFormat TEXT, summaryImageFormat TEXT, summaryImageMaxSize INTEGER, summaryImageJpegCompression INTEGER, summarySignatureFormat TEXT, summarySignatureMaxSize INTEGER, summarySignatureJpegCompression INTEGER, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, summaryCheckPage BOOLEAN, summaryCloseDataChangeTitle TEXT, summaryCloseDataChangeText TEXT, summaryXMLValue BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			// Lets the summary inputs of one cached page be read through the index.
			db.execSQL("CREATE INDEX IF NOT EXISTS summaryInputValueIndex ON data_services_summary_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

			// further level (depending on type)

			// data_services_link_url_get_parameter_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_link_url_get_parameter_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputId INTEGER,theKey TEXT,theValue TEXT)");

			// data_services_formula_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_formula_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputId INTEGER,inputType INTEGER,formulaType INTEGER,formula TEXT)");
			// Covers inputId, inputType and formulaType, so the formulas of one input of one type
			// are found even when two input tables share an id.
			db.execSQL("CREATE INDEX IF NOT EXISTS formulaInputValueIndex ON data_services_formula_input_value (inputId, inputType, formulaType)");

			// data_services_condition_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_condition_input_value (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, formulaId INTEGER, name TEXT, operator TEXT, inputName TEXT, inputValue TEXT)");
			// The conditions of a per-page input formula are found by formulaId alone.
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
			// Item lookups by itemKey alone use this index.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_items_itemkey ON items (itemKey)");
			// Item lookups by the text itemId alone use this index.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_items_itemId ON items (itemId)");
			// Reading every row of one item table uses this index.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_items_itemTableKey ON items (itemTableKey)");
			// Finding one item by itemId within a given table uses this index. With itemId as the
			// leading column, it also serves itemId-only lookups.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_items_itemIditemTablekey ON items (itemId, itemTableKey)");
			// Finding the rows of one item by itemKey within a table uses this index.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_items_itemKeyItemtablekey ON items (itemKey, itemTableKey)");
			// Covers itemTableKey, fieldName and value, so a search for items whose given field
			// has a given value in one table is answered from the index.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_items_fields ON items (itemTableKey, fieldName, value)");

			// file input related

			// data required to construct file inputs (first level (type))

			// data_services_file_input

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_file_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, fileMaxSizeWarning INTEGER, fileMaxSizeLimit INTEGER, fileTypes TEXT, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");

			// data_services_file_input_value

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_file_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, fileMaxSizeWarning INTEGER, fileMaxSizeLimit INTEGER, fileTypes TEXT, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput TEXT, offlineStoreEditValue BOOLEAN, styleMandatory TEXT, styleReadOnly TEXT, valueConnectedTo TEXT)");
			// Lets the file inputs of one cached page be read through the index.
			db.execSQL("CREATE INDEX IF NOT EXISTS fileInputValueIndex ON data_services_file_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

			// calendar related

			// calendar_items

			db.execSQL("CREATE TABLE IF NOT EXISTS calendar_items (configKey INTEGER, calendarPageName TEXT, start INTEGER, end INTEGER, allDay BOOLEAN, title TEXT, location TEXT, detailLinkPageName TEXT, detailLinkPageId TEXT, iconName TEXT, loadNonCachedDetailPage BOOLEAN, deactivateLink BOOLEAN, notificationDescription TEXT, notificationDateTime INTEGER)");
			// Covers configKey, calendarPageName, start and end. A query with equality on the
			// first two and a range on start can use the index for all three.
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
			// Lets the grid layout inputs of one cached page be read through the index.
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
			// Lets the column rows of one item table schema be found by internalId and
			// itemTableName.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_itemTableSchemaColumns ON itemTableSchemaColumns (internalId, itemTableName)");
			// Adds indexName, so the description of one index of one item table is found directly.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_itemTableSchemaIndexes ON itemTableSchemaIndexes (internalId, itemTableName, indexName)");
			// Lets the column rows of one item table index be found by internalId, itemTableName
			// and indexName.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_itemTableSchemaIndexesColumns ON itemTableSchemaIndexesColumns (internalId, itemTableName, indexName)");

			// refresh date related

			// data_services_button_input_value_refresh_date_inputs

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_input_value_refresh_date_inputs (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, inputName TEXT)");
			// Lets the refresh targets of one per-page button be found by the page triple and
			// inputValueId.
			db.execSQL("CREATE INDEX IF NOT EXISTS buttonInputValueRefreshDateInputIndex ON data_services_button_input_value_refresh_date_inputs (pageKey, pageIdKey, inputsKey, inputValueId)");

			// data_services_button_refresh_date_inputs

			db.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_refresh_date_inputs (id INTEGER PRIMARY KEY, configId INTEGER, buttonInputId INTEGER, inputName TEXT)");

		} catch (Exception e) {
			// Logs the exception with its stack and does not rethrow, so neither the framework nor
			// the <27 path of onUpgrade sees that creation stopped.
			Logger.e("DatabaseOpenHelper", "create tables failed!", e);
		}

		// End time for the duration, which is endTime minus startTime in milliseconds.
		long endTime = System.currentTimeMillis();
		Logger.v("DatabaseOpenHelper", "onCreate() finished (" + (endTime - startTime) + ")");
	}

    /**
     * The framework calls this with the stored number whenever it is below 272, inside a
     * transaction it opened. An exception thrown here reaches the framework, which ends the
     * transaction without success, so every change of that run is rolled back and the old number
     * stays. Blocks are plain ifs, not else-ifs: a database at 259 runs each block from the one
     * guarded by 260 through the one guarded by 272, in order. ADD COLUMN fails on a column that
     * already exists, and the guards keep each block to databases that lack its changes.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        // Logs both numbers, for example "from 259 to 272", which shows that the blocks guarded by
        // 260 through 272 ran.
        Logger.i("DatabaseOpenHelper", "onUpgrade from version " + oldVersion + " to " + newVersion);
        // Reset path for the oldest layouts: it drops the listed tables and rebuilds them with
        // onCreate instead of migrating. Cached pages, backends, options, themes, SSO data and
        // cookies stored in those tables are lost. Tables missing from the list, such as license,
        // are kept as they are, because onCreate only creates tables that are absent.
        if (oldVersion < 27) {
            // Very old schema: drop everything and recreate from scratch
            database.execSQL("DROP TABLE IF EXISTS data_services_config");
            database.execSQL("DROP TABLE IF EXISTS data_services_profile_line");
            database.execSQL("DROP TABLE IF EXISTS data_services_config_image");
            database.execSQL("DROP TABLE IF EXISTS data_services_persitable_input_box");
            database.execSQL("DROP TABLE IF EXISTS data_services_persitable_inputs");
            // Delete input tables
            database.execSQL("DROP TABLE IF EXISTS data_services_button_input");
            database.execSQL("DROP TABLE IF EXISTS data_services_checkbox_input");
            database.execSQL("DROP TABLE IF EXISTS data_services_choice_input");
            database.execSQL("DROP TABLE IF EXISTS data_services_choice_option");
            database.execSQL("DROP TABLE IF EXISTS data_services_date_input");
            database.execSQL("DROP TABLE IF EXISTS data_services_text_input");
            database.execSQL("DROP TABLE IF EXISTS data_services_link_url_get_parameter");
            database.execSQL("DROP TABLE IF EXISTS data_services_formula");
            database.execSQL("DROP TABLE IF EXISTS data_services_condition");
            database.execSQL("DROP TABLE IF EXISTS data_services_tab");
            // The backend table is dropped too, so a database reset by this path starts with no
            // backend rows.
            database.execSQL("DROP TABLE IF EXISTS data_services_backend");
            // Cached page data goes together with the page rows that key it.
            database.execSQL("DROP TABLE IF EXISTS data_services_page");
            database.execSQL("DROP TABLE IF EXISTS data_services_image");
            database.execSQL("DROP TABLE IF EXISTS data_services_file_data");
            database.execSQL("DROP TABLE IF EXISTS data_services_box");
            database.execSQL("DROP TABLE IF EXISTS data_services_line");
            database.execSQL("DROP TABLE IF EXISTS data_services_input_value");
            database.execSQL("DROP TABLE IF EXISTS data_services_input_value_attributes");
            database.execSQL("DROP TABLE IF EXISTS data_services_input_value_multi_attributes");
            database.execSQL("DROP TABLE IF EXISTS data_services_input_value_conditions");
            database.execSQL("DROP TABLE IF EXISTS data_services_button_input_value");
            database.execSQL("DROP TABLE IF EXISTS data_services_checkbox_input_value");
            database.execSQL("DROP TABLE IF EXISTS data_services_choice_input_value");
            database.execSQL("DROP TABLE IF EXISTS data_services_choice_option_value");
            database.execSQL("DROP TABLE IF EXISTS data_services_date_input_value");
            database.execSQL("DROP TABLE IF EXISTS data_services_text_input_value");
            database.execSQL("DROP TABLE IF EXISTS data_services_link_url_get_parameter_input_value");
            database.execSQL("DROP TABLE IF EXISTS data_services_formula_input_value");
            database.execSQL("DROP TABLE IF EXISTS data_services_condition_input_value");
            database.execSQL("DROP TABLE IF EXISTS data_services_action");
            database.execSQL("DROP TABLE IF EXISTS data_services_contact");
            // Saved last hits are dropped as well. They are keyed by pageKey and pageIdKey like
            // the cached pages dropped above.
            database.execSQL("DROP TABLE IF EXISTS data_services_lasthit_line");
            database.execSQL("DROP TABLE IF EXISTS data_services_lasthit_action");
            database.execSQL("DROP TABLE IF EXISTS data_services_lasthit_contact");
            // Options are dropped and recreated empty by onCreate.
            database.execSQL("DROP TABLE IF EXISTS options");
            database.execSQL("DROP TABLE IF EXISTS image_cache");
            database.execSQL("DROP TABLE IF EXISTS sap_theme");
            database.execSQL("DROP TABLE IF EXISTS sap_style");
            database.execSQL("DROP TABLE IF EXISTS sap_color");
            database.execSQL("DROP TABLE IF EXISTS data_services_lasthit_image");
            // The only statement naming the former credentials table. onCreate does not recreate
            // it, so after this path the table is gone.
            database.execSQL("DROP TABLE IF EXISTS data_services_backend_credentials");
            database.execSQL("DROP TABLE IF EXISTS maintenance_window");
            database.execSQL("DROP TABLE IF EXISTS sso_configurations");
            database.execSQL("DROP TABLE IF EXISTS sso_configurations_additional_post_params");
            database.execSQL("DROP TABLE IF EXISTS cookies");
            // Builds the full current layout on the emptied database. onCreate catches its own
            // exceptions, so a failure there is only logged and this path still returns normally.
            onCreate(database);
            // Returning skips every later block. onCreate already produced the 272 layout, so
            // their ADD COLUMN statements would fail on columns that exist.
            return;
        }
        // Drops and recreates both SSO tables, discarding their rows. The new configuration table
        // has six columns; the blocks for 44 and 46 add three more, reaching the nine that
        // onCreate defines.
        if (oldVersion < 29) {
            // recreate sso configuration tables
            database.execSQL("DROP TABLE IF EXISTS sso_configurations");
            database.execSQL("CREATE TABLE IF NOT EXISTS sso_configurations (name TEXT, loginURL TEXT, postParamUser TEXT,postParamPassword TEXT,cookieName TEXT,userAgent TEXT)");
            database.execSQL("DROP TABLE IF EXISTS sso_configurations_additional_post_params");
            database.execSQL("CREATE TABLE IF NOT EXISTS sso_configurations_additional_post_params (name TEXT, theKey TEXT, theValue TEXT)");
        }

        // First additions on databases from 27 or 28 after the SSO rebuild: the demo user name on
        // backends and label and confirmation settings on templates.
        if (oldVersion < 32) {
            // Old backend rows hold NULL in demoUsername, because ADD COLUMN without DEFAULT
            // leaves existing rows empty.
            database.execSQL("ALTER TABLE data_services_backend ADD COLUMN demoUsername TEXT");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN alwaysShowLabel BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN confirmationText TEXT");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN confirmationTitle TEXT");
        }

        // Brings the per-page value tables up to the template columns added for 32, then adds the
        // five F4 columns to both template and value tables of text, date, choice, checkbox and
        // button inputs: 5 columns across 10 tables, or 50 statements.
        if (oldVersion < 33) {
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN alwaysShowLabel BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN confirmationText TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN confirmationTitle TEXT");

            // The device id flag goes into both the template and the value table, so a page built
            // from cached values keeps the setting.
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN inAppLinkSendDeviceId BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN inAppLinkSendDeviceId BOOLEAN");

            // F4

            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN assignedF4PageName TEXT");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN assignedF4PageId TEXT");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN assignedF4GeneratePageId BOOLEAN");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN assignedF4SendInputs BOOLEAN");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN assignedF4IconURL TEXT");

            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN assignedF4PageName TEXT");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN assignedF4PageId TEXT");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN assignedF4GeneratePageId BOOLEAN");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN assignedF4SendInputs BOOLEAN");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN assignedF4IconURL TEXT");

            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN assignedF4PageName TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN assignedF4PageId TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN assignedF4GeneratePageId BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN assignedF4SendInputs BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN assignedF4IconURL TEXT");

            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN assignedF4PageName TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN assignedF4PageId TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN assignedF4GeneratePageId BOOLEAN");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN assignedF4SendInputs BOOLEAN");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN assignedF4IconURL TEXT");

            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN assignedF4PageName TEXT");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN assignedF4PageId TEXT");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN assignedF4GeneratePageId BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN assignedF4SendInputs BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN assignedF4IconURL TEXT");

            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN assignedF4PageName TEXT");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN assignedF4PageId TEXT");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN assignedF4GeneratePageId BOOLEAN");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN assignedF4SendInputs BOOLEAN");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN assignedF4IconURL TEXT");

            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN assignedF4PageName TEXT");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN assignedF4PageId TEXT");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN assignedF4GeneratePageId BOOLEAN");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN assignedF4SendInputs BOOLEAN");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN assignedF4IconURL TEXT");

            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN assignedF4PageName TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN assignedF4PageId TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN assignedF4GeneratePageId BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN assignedF4SendInputs BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN assignedF4IconURL TEXT");

            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN assignedF4PageName TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN assignedF4PageId TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN assignedF4GeneratePageId BOOLEAN");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN assignedF4SendInputs BOOLEAN");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN assignedF4IconURL TEXT");

            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN assignedF4PageName TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN assignedF4PageId TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN assignedF4GeneratePageId BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN assignedF4SendInputs BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN assignedF4IconURL TEXT");
        }

        // Adds SSO storage settings and number format columns. The first two are the seventh and
        // eighth SSO columns of the nine that onCreate defines.
        if (oldVersion < 44) {
            database.execSQL("ALTER TABLE sso_configurations ADD COLUMN tokenStorageMethod TEXT");
            database.execSQL("ALTER TABLE sso_configurations ADD COLUMN credentialsStorageMethod TEXT");

            // Number format settings for text templates. Type is TEXT, decimal and maximum places
            // are INTEGER, and signed is BOOLEAN.
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN type TEXT");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN numberDecimalPlaces INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN numberMaxPlaces INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN numberSigned BOOLEAN");

            // The same four columns on per-page text inputs, so values built from cached pages
            // carry them.
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN type TEXT");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN numberDecimalPlaces INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN numberMaxPlaces INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN numberSigned BOOLEAN");
        }

        // Rebuilds the choice option table by renaming, creating, copying and dropping. SELECT *
        // copies by position, so the renamed table must have exactly five columns in this order;
        // with any other count the INSERT throws and the whole upgrade rolls back.
        if (oldVersion < 45) {
            database.execSQL("ALTER TABLE data_services_choice_option RENAME TO data_services_choice_option_temp");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_choice_option (choiceInputId INTEGER, configId INTEGER, theKey TEXT, theValue TEXT, defaultValue BOOLEAN)");
            database.execSQL("INSERT INTO data_services_choice_option SELECT * FROM data_services_choice_option_temp");
            // The temporary table is dropped only after the copy has succeeded, so the rows exist
            // in one of the two tables at every step.
            database.execSQL("DROP TABLE data_services_choice_option_temp");
        }

        // Adds the ninth SSO configuration column, completing the layout onCreate builds.
        if (oldVersion < 46) {
            database.execSQL("ALTER TABLE sso_configurations ADD COLUMN credentialType TEXT");
        }

        // Creates the photo input tables, adds iconSet columns, and moves icon URLs out of the
        // tab, checkbox and button tables by rebuilding each one. ALTER TABLE cannot drop a column
        // here, so each table is renamed, recreated without the moved column, copied into and
        // dropped.
        if (oldVersion < 47) {
            // Add photo input tables
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_photo_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, photoMaxSize INTEGER, photoEnableCamera BOOLEAN, photoEnableAlbum BOOLEAN, photoFormat TEXT, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT)");

            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_photo_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, photoMaxSize INTEGER, photoEnableCamera BOOLEAN, photoEnableAlbum BOOLEAN, photoFormat TEXT, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT)");

            // Add iconSet columns
            database.execSQL("ALTER TABLE sap_theme ADD COLUMN iconSet TEXT");
            // Existing image rows get NULL iconSet, while rows moved below get an empty string.
            database.execSQL("ALTER TABLE data_services_config_image ADD COLUMN iconSet TEXT");
            database.execSQL("ALTER TABLE data_services_image ADD COLUMN iconSet TEXT");
            database.execSQL("ALTER TABLE data_services_lasthit_image ADD COLUMN iconSet TEXT");

            // Move tab icon URLs into separate tables
            database.execSQL("ALTER TABLE data_services_tab RENAME TO data_services_tab_temp");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_tab (configId INTEGER, pageName TEXT, label TEXT, tooltip TEXT)");
            database.execSQL("INSERT INTO data_services_tab SELECT configId, pageName, label, tooltip FROM data_services_tab_temp");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_tab_icon_url (configId INTEGER, pageName TEXT, iconUrl TEXT, iconSet TEXT)");
            // Every old tab row yields one icon row and one mouse-over row, including rows whose
            // URL was NULL.
            database.execSQL("INSERT INTO data_services_tab_icon_url SELECT configId, pageName, iconUrl, '' FROM data_services_tab_temp");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_tab_mouse_over_icon_url (configId INTEGER, pageName TEXT, mouseOverIconUrl TEXT, iconSet TEXT)");
            database.execSQL("INSERT INTO data_services_tab_mouse_over_icon_url SELECT configId, pageName, mouseOverIconUrl, '' FROM data_services_tab_temp");
            database.execSQL("DROP TABLE data_services_tab_temp");

            // Move checkbox icon URLs into a separate table
            database.execSQL("ALTER TABLE data_services_checkbox_input RENAME TO data_services_checkbox_input_temp");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_checkbox_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, value TEXT, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT)");
            database.execSQL("INSERT INTO data_services_checkbox_input SELECT id, configId, persistableInputsId, boxname, name, label, sortorder, inputDisplay, style, maxLength, size, reloadOnChange, visible, newLine, readOnly, numericOnly, mandatory, passwordChar, value, assignedF4PageName, assignedF4PageId, assignedF4GeneratePageId, assignedF4SendInputs, assignedF4IconURL FROM data_services_checkbox_input_temp");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_checkbox_input_icon_url (id INTEGER PRIMARY KEY, configId INTEGER, checkboxInputId INTEGER, iconURL TEXT, iconSet TEXT)");
            // Leaves id out of the column list, so each icon row gets a fresh rowid while the
            // checkbox's id goes into checkboxInputId. For example, a checkbox with id 7 and
            // iconURL "a.png" becomes an icon row of a new id, the same configId, 7, "a.png" and
            // an empty iconSet.
            database.execSQL("INSERT INTO data_services_checkbox_input_icon_url (configId, checkboxInputId, iconURL, iconSet) SELECT configId, id, iconURL, '' FROM data_services_checkbox_input_temp");
            database.execSQL("DROP TABLE data_services_checkbox_input_temp");

            // Move button icon URLs into a separate table
            database.execSQL("ALTER TABLE data_services_button_input RENAME TO data_services_button_input_temp");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, value TEXT, linkUrl TEXT, inAppLinkUrl TEXT, linkPageName TEXT, linkPageId TEXT, linkOnlineOnly BOOLEAN, flushCacheOfThisPage BOOLEAN, flushCacheOfParentPage BOOLEAN, enabendOnChangeData BOOLEAN, disableInDemoMode BOOLEAN, onEnterButtonClick BOOLEAN, enabled BOOLEAN, onBarcodeScan BOOLEAN, inAppLinkUrlUseAuth TEXT, inAppLinkReloadOnBack BOOLEAN, confirmationText TEXT, confirmationTitle TEXT, inAppLinkSendDeviceId BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT)");
            database.execSQL("INSERT INTO data_services_button_input SELECT id, configId, persistableInputsId, boxname, name, label, sortorder, inputDisplay, style, maxLength, size, reloadOnChange, visible, newLine, readOnly, numericOnly, mandatory, passwordChar, value, linkUrl, inAppLinkUrl, linkPageName, linkPageId, linkOnlineOnly, flushCacheOfThisPage, flushCacheOfParentPage, enabendOnChangeData, disableInDemoMode, onEnterButtonClick, enabled, onBarcodeScan, inAppLinkUrlUseAuth, inAppLinkReloadOnBack, confirmationText, confirmationTitle, inAppLinkSendDeviceId, assignedF4PageName, assignedF4PageId, assignedF4GeneratePageId, assignedF4SendInputs, assignedF4IconURL FROM data_services_button_input_temp");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_icon_url_input (id INTEGER PRIMARY KEY, configId INTEGER, buttonInputId INTEGER, iconURL TEXT, iconSet TEXT)");
            // As for checkboxes, the button's own id is stored as buttonInputId and the icon row
            // receives a new id.
            database.execSQL("INSERT INTO data_services_button_icon_url_input (configId, buttonInputId, iconURL, iconSet) SELECT configId, id, iconURL, '' FROM data_services_button_input_temp");
            database.execSQL("DROP TABLE data_services_button_input_temp");

            // Move checkbox value icon URLs into a separate table
            database.execSQL("ALTER TABLE data_services_checkbox_input_value RENAME TO data_services_checkbox_input_value_temp");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_checkbox_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, value TEXT, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT)");
            database.execSQL("INSERT INTO data_services_checkbox_input_value SELECT id, pageKey, pageIdKey, inputsKey, inputValueId, boxname, name, label, sortorder, inputDisplay, style, maxLength, size, reloadOnChange, visible, newLine, readOnly, numericOnly, mandatory, passwordChar, value, assignedF4PageName, assignedF4PageId, assignedF4GeneratePageId, assignedF4SendInputs, assignedF4IconURL FROM data_services_checkbox_input_value_temp");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_checkbox_input_value_icon_url (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, iconURL TEXT, iconSet TEXT)");
            // Unlike the template tables, this copies id too, so each icon row shares the id of
            // its checkbox value row, and its inputValueId is that of the value row.
            database.execSQL("INSERT INTO data_services_checkbox_input_value_icon_url SELECT id, pageKey, pageIdKey, inputsKey, inputValueId, iconURL, '' FROM data_services_checkbox_input_value_temp");
            database.execSQL("DROP TABLE data_services_checkbox_input_value_temp");

            // Move button value icon URLs into a separate table
            database.execSQL("ALTER TABLE data_services_button_input_value RENAME TO data_services_button_input_value_temp");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, value TEXT, linkUrl TEXT, inAppLinkUrl TEXT, linkPageName TEXT, linkPageId TEXT, linkOnlineOnly BOOLEAN, flushCacheOfThisPage BOOLEAN, flushCacheOfParentPage BOOLEAN, enabendOnChangeData BOOLEAN, disableInDemoMode BOOLEAN, onEnterButtonClick BOOLEAN, enabled BOOLEAN, onBarcodeScan BOOLEAN, inAppLinkUrlUseAuth TEXT, inAppLinkReloadOnBack BOOLEAN, confirmationText TEXT, confirmationTitle TEXT, inAppLinkSendDeviceId BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT)");
            database.execSQL("INSERT INTO data_services_button_input_value SELECT id, pageKey, pageIdKey, inputsKey, inputValueId, boxname, name, label, sortorder, inputDisplay, style, maxLength, size, reloadOnChange, visible, newLine, readOnly, numericOnly, mandatory, passwordChar, value, linkUrl, inAppLinkUrl, linkPageName, linkPageId, linkOnlineOnly, flushCacheOfThisPage, flushCacheOfParentPage, enabendOnChangeData, disableInDemoMode, onEnterButtonClick, enabled, onBarcodeScan, inAppLinkUrlUseAuth, inAppLinkReloadOnBack, confirmationText, confirmationTitle, inAppLinkSendDeviceId, assignedF4PageName, assignedF4PageId, assignedF4GeneratePageId, assignedF4SendInputs, assignedF4IconURL FROM data_services_button_input_value_temp");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_input_value_icon_url (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, iconURL TEXT, iconSet TEXT)");
            // Copies id as well, so a per-page button and its icon row share one id.
            database.execSQL("INSERT INTO data_services_button_input_value_icon_url SELECT id, pageKey, pageIdKey, inputsKey, inputValueId, iconURL, '' FROM data_services_button_input_value_temp");
            database.execSQL("DROP TABLE data_services_button_input_value_temp");
        }

        // Only zeroes version in every data_services_config row; no table or column changes.
        if (oldVersion < 48) {
            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Adds line profile visibility and names, and creates the page-level profile line table
        // with its formula and condition tables.
        if (oldVersion < 49) {
            // add lineVisible column to profile line attributes
            database.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN lineVisible BOOLEAN DEFAULT 1");

            // add lineProfileName to data_services_line and data_services_lasthit_line
            database.execSQL("ALTER TABLE data_services_line ADD COLUMN lineProfileName TEXT");
            database.execSQL("ALTER TABLE data_services_lasthit_line ADD COLUMN lineProfileName TEXT");

            // add page profile line tables with their formulas and conditions
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_page_profile_line_table_name (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, name TEXT, textWrap BOOLEAN, drawBorderMode TEXT, isShowOnlyInDemo BOOLEAN, isSendInputs BOOLEAN, lineVisible BOOLEAN)");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_formula_profile_line (id INTEGER PRIMARY KEY, configId INTEGER,profileId INTEGER,formulaType INTEGER,formula TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_condition_profile_line (configId INTEGER,formulaId INTEGER, operator TEXT, name TEXT, inputName TEXT, inputValue TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_formula_page_profile_line (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, profileId INTEGER,formulaType INTEGER,formula TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_condition_page_profile_line (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, formulaId INTEGER, operator TEXT, name TEXT, inputName TEXT, inputValue TEXT)");
        }
        // Adds a single flag to both button tables; no configuration reset.
        if (oldVersion < 50) {
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN inAppLinkSendInputValues BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN inAppLinkSendInputValues BOOLEAN");
        }
        // Creates the GPS tables with the 23 and 25 columns of that time. The columns of later
        // blocks follow by ALTER.
        if (oldVersion < 51) {
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_gps_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_gps_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT)");
        }

        // Extends choice, button and page tables, creates the box formula and page attribute
        // tables, and replaces the old load-from-cache table with the attribute table.
        if (oldVersion < 70) {
            // Choice input additions
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN type TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN showKeys BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN showSearchBar BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN showSearchBarWildcardFormat TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN showIndex BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN startWithEmptyList BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN valueConnectedTo TEXT");

            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN type TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN showKeys BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN showSearchBar BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN showSearchBarWildcardFormat TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN showIndex BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN startWithEmptyList BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN valueConnectedTo TEXT");

            // Button input
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN sendInputs BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN sendInputs BOOLEAN");

            // Page attributes
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN forceDisableAllInputs BOOLEAN");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN ignoreInputValuesForCaching BOOLEAN");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN allowUIRefreshFromBackground BOOLEAN");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN wizardMode BOOLEAN");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN closeDataChangeTitle TEXT");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN closeDataChangeText TEXT");

            // Box formulas and conditions
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_persitable_input_box_formula (id INTEGER PRIMARY KEY, configId INTEGER, boxId INTEGER,formulaType INTEGER,formula TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_persitable_input_box_condition (configId INTEGER, formulaId INTEGER, operator TEXT, name TEXT, inputName TEXT, inputValue TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_formula_box (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, boxId INTEGER,formulaType INTEGER,formula TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_condition_box (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, formulaId INTEGER, operator TEXT, name TEXT, inputName TEXT, inputValue TEXT)");
            // Created with 10 columns. The calendar, transaction, refresh, offline icon, read page
            // and reload confirmation columns follow in later blocks.
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_config_page_attributes (configId INTEGER, objectName TEXT, loadFromCacheValue TEXT, allowUIRefreshFromBackground BOOLEAN, wizardMode BOOLEAN, forceDisableAllInputs BOOLEAN, loadNonCachedChildPages BOOLEAN, ignoreInputValuesForCaching BOOLEAN, closeDataChangeTitle TEXT, closeDataChangeText TEXT)");

            // copy the existing load-from-cache values into the page attributes table
            database.execSQL("INSERT INTO data_services_config_page_attributes SELECT configId, objectName, loadFromCacheValue, '', '', '', '', '', '', '' FROM data_services_config_load_from_cache_values");

            // remove the replaced load-from-cache values table
            database.execSQL("DROP TABLE data_services_config_load_from_cache_values");

            // Zeroes the stored configuration version after the configuration tables gained
            // columns that hold NULL in existing rows.
            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Adds indentation to both the configuration and the per-page profile line tables.
        if (oldVersion < 71) {
            // Add line indent to profile line
            database.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN lineIndentCount INTEGER");
            database.execSQL("ALTER TABLE data_services_page_profile_line_table_name ADD COLUMN lineIndentCount INTEGER");
        }

        // Creates the multi-attribute table, then adds the lookup indexes onCreate also defines.
        // IF NOT EXISTS skips any index that already exists, so the block succeeds on any layout
        // from 51 to 71.
        if (oldVersion < 72) {
            // create input value multi attributes table
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_input_value_multi_attributes (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, attributeName TEXT, attributeValue TEXT)");

            // create indexes
            database.execSQL("CREATE INDEX IF NOT EXISTS pageIndex ON data_services_page (pageKey, pageIdKey, inputsKey)");
            database.execSQL("CREATE INDEX IF NOT EXISTS imageIndex ON data_services_image (pageKey, pageIdKey, inputsKey)");
            database.execSQL("CREATE INDEX IF NOT EXISTS fileDataIndex ON data_services_file_data (pageKey, pageIdKey, inputsKey)");
            database.execSQL("CREATE INDEX IF NOT EXISTS boxIndex ON data_services_box (pageKey, pageIdKey, inputsKey)");

            database.execSQL("CREATE INDEX IF NOT EXISTS boxFormulaIndex ON data_services_formula_box (boxId, formulaType)");
            database.execSQL("CREATE INDEX IF NOT EXISTS boxConditionIndex ON data_services_condition_box (formulaId)");

            database.execSQL("CREATE INDEX IF NOT EXISTS actionIndex ON data_services_action (pageKey, pageIdKey, inputsKey, boxId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS lineActionIndex ON data_services_action (pageKey, pageIdKey, inputsKey, lineId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS lineIndex ON data_services_line (pageKey, pageIdKey, inputsKey, boxId)");

            database.execSQL("CREATE INDEX IF NOT EXISTS inputValueIndex ON data_services_input_value (pageKey, pageIdKey, inputsKey, boxId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS inputValueAttributeIndex ON data_services_input_value_attributes (pageKey, pageIdKey, inputsKey, inputValueId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS inputValueMultiAttributesIndex ON data_services_input_value_multi_attributes (pageKey, pageIdKey, inputsKey, inputValueId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS inputValueConditionIndex ON data_services_input_value_conditions (pageKey, pageIdKey, inputsKey, inputValueId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS buttonInputValueIndex ON data_services_button_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS buttonInputValueIconUrlIndex ON data_services_button_input_value_icon_url (pageKey, pageIdKey, inputsKey, inputValueId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS textInputValueIndex ON data_services_text_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS dateInputValueIndex ON data_services_date_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS checkboxInputValueIndex ON data_services_checkbox_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS choiceInputValueIndex ON data_services_choice_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS choiceInputValueOptionIndex ON data_services_choice_option_value (choiceInputId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS photoInputValueIndex ON data_services_photo_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS gpsInputValueIndex ON data_services_gps_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS formulaInputValueIndex ON data_services_formula_input_value (inputId, inputType, formulaType)");
            database.execSQL("CREATE INDEX IF NOT EXISTS conditionInputValueIndex ON data_services_condition_input_value (formulaId)");
        }

        // Adds timezone fields to pages, the filter regex to text inputs and validationErrorText
        // to seven input types, then zeroes the configuration version.
        if (oldVersion < 80) {
            // New attributes for page
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN timezone TEXT");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN timezoneWarning BOOLEAN");

            // New textFilterRegex attributes
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN textFilterRegex TEXT");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN textFilterRegex TEXT");

            // validationErrorText
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN validationErrorText TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN validationErrorText TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN validationErrorText TEXT");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN validationErrorText TEXT");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN validationErrorText TEXT");
            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN validationErrorText TEXT");
            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN validationErrorText TEXT");

            // The same column for the seven value tables, 14 statements in all with the templates.
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN validationErrorText TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN validationErrorText TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN validationErrorText TEXT");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN validationErrorText TEXT");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN validationErrorText TEXT");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN validationErrorText TEXT");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN validationErrorText TEXT");

            // Zeroes the configuration version after template columns were added.
            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Adds page state, parent links, queue stop and background upload columns, and creates the
        // user input value, offline queue and reload page tables.
        if (oldVersion < 200) {
            // extended page attributes to store current state
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN state INTEGER");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN parentPageName TEXT");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN parentPageId TEXT");
            // extended backend attribute for offline communication
            database.execSQL("ALTER TABLE data_services_backend ADD COLUMN offlineQueueStopped BOOLEAN");
            // extended button
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN uploadBackground BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN uploadBackgroundOriginPage TEXT");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN uploadBackgroundDescription TEXT");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN uploadBackgroundSendModeMultiple BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN uploadBackground BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN uploadBackgroundOriginPage TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN uploadBackgroundDescription TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN uploadBackgroundSendModeMultiple BOOLEAN");

            // Created without dateFormat, which the block for 222 adds.
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_user_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, type TEXT, boxname TEXT, name TEXT, value TEXT)");

            // offline queue tables
            database.execSQL("CREATE TABLE IF NOT EXISTS offline_queue_communication (offlineId TEXT, backendId TEXT, pageName TEXT, pageKey INTEGER, pageId TEXT, pageIdKey INTEGER, inputsKey INTEGER, messageId TEXT, parentPageName TEXT, parentPageId TEXT, parentPageKey INTEGER, parentPageIdKey INTEGER, parentInputsKey INTEGER, timestamp INTEGER, type INTEGER, description TEXT, userItemTitle TEXT, errorMessage TEXT, int retryCount)");
            database.execSQL("CREATE TABLE IF NOT EXISTS offline_queue_communication_reload_pages (offlineId TEXT, pageName TEXT)");

            // pages to reload after background uploads
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_config_auto_reload_pages (configId INTEGER, pageName TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_upload_background_reload_page_input (id INTEGER PRIMARY KEY, configId INTEGER, buttonInputId INTEGER, pageName TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_input_value_upload_background_reload_page (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, pageName TEXT)");
            database.execSQL("CREATE INDEX IF NOT EXISTS buttonInputValueUploadBackgroundReloadPageIndex ON data_services_button_input_value_upload_background_reload_page (pageKey, pageIdKey, inputsKey, inputValueId)");
        }

        // Adds the cache flush flag to queue entries and the non-cached child page flags to boxes
        // and buttons.
        if (oldVersion < 201) {
            database.execSQL("ALTER TABLE offline_queue_communication ADD COLUMN flushCacheAfterSuccess BOOLEAN");
            database.execSQL("ALTER TABLE data_services_persitable_input_box ADD COLUMN loadNonCachedChildPages BOOLEAN");
            database.execSQL("ALTER TABLE data_services_box ADD COLUMN loadNonCachedChildPages BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN loadNonCachedChildLink BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN loadNonCachedChildLink BOOLEAN");
        }

        // Creates the queued user input value table and rebuilds the per-page choice option table,
        // which gains the page triple.
        if (oldVersion < 202) {
            // user input values in offline queue
            database.execSQL("CREATE TABLE IF NOT EXISTS offline_queue_communication_user_input_values (offlineId TEXT, type TEXT, boxname TEXT, name TEXT, value TEXT)");

            // alter choice option value table
            database.execSQL("ALTER TABLE data_services_choice_option_value RENAME TO data_services_choice_option_value_temp");
            // SELECT * copies by position into seven columns, so the renamed table must have
            // exactly choiceInputId, pageKey, pageIdKey, inputsKey, theKey, theValue and
            // defaultValue in this order. Otherwise the INSERT throws and the upgrade rolls back.
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_choice_option_value (choiceInputId INTEGER, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, theKey TEXT, theValue TEXT, defaultValue BOOLEAN)");
            database.execSQL("INSERT INTO data_services_choice_option_value SELECT * FROM data_services_choice_option_value_temp");
            database.execSQL("DROP TABLE data_services_choice_option_value_temp");
        }

        // Adds dateFormat to queued input values and successfullyExecuted to queue entries.
        // Entries already queued read NULL in both.
        if (oldVersion < 203) {
            // new dateFormat column in queue user input
            database.execSQL("ALTER TABLE offline_queue_communication_user_input_values ADD COLUMN dateFormat TEXT");
            database.execSQL("ALTER TABLE offline_queue_communication ADD COLUMN successfullyExecuted BOOLEAN");
        }

        // Adds parentPageKey to cached pages, next to the parent name and id from the block for
        // 200.
        if (oldVersion < 204) {
            // new parent page key
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN parentPageKey INTEGER");
        }

        // Adds the full screen flag to both button tables.
        if (oldVersion < 205) {
            // new attribute inAppLinkOpenFullscreen
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN inAppLinkOpenFullscreen BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN inAppLinkOpenFullscreen BOOLEAN");
        }

        // Adds copyInputFrom to choice templates only. The per-page choice table gets it in the
        // block for 259.
        if (oldVersion < 206) {
            // new attribute copyInputFrom
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN copyInputFrom TEXT");
            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Creates the summary tables with 27 and 29 columns and their value index. Image,
        // signature, margin and later columns come by ALTER.
        if (oldVersion < 220) {
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_summary_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, summaryHTMLBodyTemplate TEXT, summaryHTMLStyle TEXT, summaryFormat TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_summary_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, summaryHTMLBodyTemplate TEXT, summaryHTMLStyle TEXT, summaryFormat TEXT)");
            database.execSQL("CREATE INDEX IF NOT EXISTS summaryInputValueIndex ON data_services_summary_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");
            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Adds the six image and signature columns to each summary table. Size and compression are
        // INTEGER, and formats are TEXT.
        if (oldVersion < 221) {
            // image and signature settings for summary controls
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN summaryImageFormat TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN summaryImageMaxSize INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN summaryImageJpegCompression INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN summarySignatureFormat TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN summarySignatureMaxSize INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN summarySignatureJpegCompression INTEGER");

            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN summaryImageFormat TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN summaryImageMaxSize INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN summaryImageJpegCompression INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN summarySignatureFormat TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN summarySignatureMaxSize INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN summarySignatureJpegCompression INTEGER");
            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Adds dateFormat to stored user input values; no configuration reset.
        if (oldVersion < 222) {
            // new column dateFormat
            database.execSQL("ALTER TABLE data_services_user_input_value ADD COLUMN dateFormat TEXT");
        }

        // Changes no table. It only zeroes the configuration version, so stored configurations of
        // 222 lose their version.
        if (oldVersion < 223) {
            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Adds icon position and vertical padding to buttons, top and bottom margins to eight
        // input types, and margins and a ruler flag to both profile line tables.
        if (oldVersion < 250) {
            // --- Styling options: iconPosition, paddingVertical (button), marginTop, marginBottom (all controls)
            // button
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN iconPosition TEXT");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN paddingVertical INTEGER");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN iconPosition TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN paddingVertical INTEGER");
            // marginTop, marginBottom
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN marginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN marginBottom INTEGER");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN marginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN marginBottom INTEGER");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN marginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN marginBottom INTEGER");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN marginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN marginBottom INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN marginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN marginBottom INTEGER");
            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN marginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN marginBottom INTEGER");
            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN marginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN marginBottom INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN marginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN marginBottom INTEGER");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN marginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN marginBottom INTEGER");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN marginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN marginBottom INTEGER");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN marginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN marginBottom INTEGER");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN marginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN marginBottom INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN marginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN marginBottom INTEGER");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN marginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN marginBottom INTEGER");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN marginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN marginBottom INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN marginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN marginBottom INTEGER");
            // --- Layout options: lineMarginTop, lineMarginBottom, lineHorizontalRuler
            // line
            database.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN lineMarginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN lineMarginBottom INTEGER");
            database.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN lineHorizontalRuler BOOLEAN");
            database.execSQL("ALTER TABLE data_services_page_profile_line_table_name ADD COLUMN lineMarginTop INTEGER");
            database.execSQL("ALTER TABLE data_services_page_profile_line_table_name ADD COLUMN lineMarginBottom INTEGER");
            database.execSQL("ALTER TABLE data_services_page_profile_line_table_name ADD COLUMN lineHorizontalRuler BOOLEAN");
        }

        // Adds androidTheme to themes. Existing themes read NULL until rewritten.
        if (oldVersion < 251) {
            database.execSQL("ALTER TABLE sap_theme ADD COLUMN androidTheme TEXT");
        }

        // Creates the reload flag table, deletes every row of the theme, style and colour tables,
        // and writes the reload flag.
        if (oldVersion < 252) {
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_reload_config (id INTEGER PRIMARY KEY, reloadNeeded BOOLEAN)");

            // clean up: delete all old theming data
            database.delete("sap_theme", null, null);
            database.delete("sap_style", null, null);
            database.delete("sap_color", null, null);

            // mark the config as needing a reload
            String strReloadNeeded = "REPLACE INTO data_services_reload_config (id, reloadNeeded) Values ('0', '1')";
            database.execSQL(strReloadNeeded);
        }

        // Adds a barcode flag to both text tables and zeroes the configuration version.
        if (oldVersion < 253) {
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN barcodeAssumeGS1 BOOLEAN");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN barcodeAssumeGS1 BOOLEAN");
            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Creates the item and item table tables with six item indexes, adds item service settings
        // to backends and item source columns to choice inputs, creates the parent filter tables
        // and sets the reload flag.
        if (oldVersion < 254) {
            // item tables and their indexes
            database.execSQL("CREATE TABLE IF NOT EXISTS itemTables (itemTableKey INTEGER PRIMARY KEY, internalId TEXT, itemTableName TEXT, lastChangeId TEXT)");
            // Item rows hold one field each, so an item with four fields takes four rows sharing
            // itemKey and itemId.
            database.execSQL("CREATE TABLE IF NOT EXISTS items (itemKey INTEGER, internalId TEXT, itemTableKey TEXT, itemId TEXT, fieldName TEXT, value TEXT, type TEXT)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_items_itemkey ON items (itemKey)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_items_itemId ON items (itemId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_items_itemTableKey ON items (itemTableKey)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_items_itemIditemTablekey ON items (itemId, itemTableKey)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_items_itemKeyItemtablekey ON items (itemKey, itemTableKey)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_items_fields ON items (itemTableKey, fieldName, value)");

            // Backend item service URL and its options flag. Existing backends read NULL in both.
            database.execSQL("ALTER TABLE data_services_backend ADD COLUMN itemServiceUrl TEXT");
            database.execSQL("ALTER TABLE data_services_backend ADD COLUMN showItemUrlInOptions BOOLEAN");

            // Eleven item source and barcode columns on per-page choice inputs, then the same
            // eleven on choice templates.
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN itemTableName TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN itemKeyFieldName TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN itemTextFieldname TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN nullFilterFieldName TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN parentFilterFormula TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN barcodeField BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN allowDirectKeyEntry BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN displayFormat TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN keyNotFoundWarningTitle TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN keyNotFoundWarningText TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN barcodeAssumeGS1 BOOLEAN");

            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN itemTableName TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN itemKeyFieldName TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN itemTextFieldname TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN nullFilterFieldName TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN parentFilterFormula TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN barcodeField BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN allowDirectKeyEntry BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN displayFormat TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN keyNotFoundWarningTitle TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN keyNotFoundWarningText TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN barcodeAssumeGS1 BOOLEAN");

            // Parent filter item tables, one for configuration and one per page, each indexed on
            // choiceInputId.
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_choice_parent_filter_formula_items (choiceInputId INTEGER, parentFilterFormulaItem TEXT)");
            database.execSQL("CREATE INDEX IF NOT EXISTS parentFilterFormulaItemIndex ON data_services_choice_parent_filter_formula_items (choiceInputId)");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_choice_parent_filter_formula_items_value (choiceInputId INTEGER, parentFilterFormulaItem TEXT, configId INTEGER)");
            database.execSQL("CREATE INDEX IF NOT EXISTS parentFilterFormulaItemValueIndex ON data_services_choice_parent_filter_formula_items_value (choiceInputId)");

            // mark the config as needing a reload
            String strReloadNeeded = "REPLACE INTO data_services_reload_config (id, reloadNeeded) Values ('0', '1')";
            database.execSQL(strReloadNeeded);
        }

        // Creates the file input tables and the calendar item table, and adds calendar columns to
        // page attributes, pages and date inputs.
        if (oldVersion < 255) {
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_file_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, fileMaxSizeWarning INTEGER, fileMaxSizeLimit INTEGER, fileTypes TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_file_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, fileMaxSizeWarning INTEGER, fileMaxSizeLimit INTEGER, fileTypes TEXT)");
            database.execSQL("CREATE INDEX IF NOT EXISTS fileInputValueIndex ON data_services_file_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

            // Calendar settings per configuration object, then the same four on cached pages.
            database.execSQL("ALTER TABLE data_services_config_page_attributes ADD COLUMN isCalendarPage BOOLEAN");
            database.execSQL("ALTER TABLE data_services_config_page_attributes ADD COLUMN calendarPreferredCachePastDays INTEGER");
            database.execSQL("ALTER TABLE data_services_config_page_attributes ADD COLUMN calendarPreferredCacheFutureDays INTEGER");
            database.execSQL("ALTER TABLE data_services_config_page_attributes ADD COLUMN calendarCreatePageName TEXT");

            database.execSQL("ALTER TABLE data_services_page ADD COLUMN isCalendarPage BOOLEAN");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN calendarPreferredCachePastDays INTEGER");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN calendarPreferredCacheFutureDays INTEGER");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN calendarCreatePageName TEXT");

            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN initWithCalenderDateTime BOOLEAN");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN initWithCalendarOffsetMinutes INTEGER");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN initWithCalenderDateTime BOOLEAN");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN initWithCalendarOffsetMinutes INTEGER");

            // Calendar item table with the index on configKey, calendarPageName, start and end
            // that onCreate also creates.
            database.execSQL("CREATE TABLE IF NOT EXISTS calendar_items (configKey INTEGER, calendarPageName TEXT, start INTEGER, end INTEGER, allDay BOOLEAN, title TEXT, location TEXT, detailLinkPageName TEXT, detailLinkPageId TEXT, iconName TEXT, loadNonCachedDetailPage BOOLEAN, deactivateLink BOOLEAN, notificationDescription TEXT, notificationDateTime INTEGER)");
            database.execSQL("CREATE INDEX IF NOT EXISTS calendarItemIndex ON calendar_items (configKey, calendarPageName, start, end)");
        }

        // Creates the transaction summary box and input tables and adds transaction flags to
        // pages, buttons, page attributes and the offline queue.
        if (oldVersion < 256) {
            database.execSQL("CREATE TABLE IF NOT EXISTS transaction_summary_boxes (transactionId TEXT, pageName TEXT, pageId TEXT, boxName TEXT, boxTitle TEXT, visible BOOLEAN, valueSet BOOLEAN)");
            database.execSQL("CREATE TABLE IF NOT EXISTS transaction_summary_inputs (transactionId TEXT, pageName TEXT, pageId TEXT, inputName TEXT, inputLabel TEXT, inputType INTEGER, visible BOOLEAN, valueSet BOOLEAN, valueDescription TEXT)");

            database.execSQL("ALTER TABLE data_services_page ADD COLUMN isTransaction BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN excludeFromTransaction BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN excludeFromTransaction BOOLEAN");
            database.execSQL("ALTER TABLE data_services_config_page_attributes ADD COLUMN isTransaction BOOLEAN");

            // Queue entries and queued input values gain transactionId, and queue entries also
            // gain transactionPage.
            database.execSQL("ALTER TABLE offline_queue_communication ADD COLUMN transactionId TEXT");
            database.execSQL("ALTER TABLE offline_queue_communication ADD COLUMN transactionPage BOOLEAN");
            database.execSQL("ALTER TABLE offline_queue_communication_user_input_values ADD COLUMN transactionId TEXT");

            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Adds toolbar shortcut type and hide flag to both button tables, and column separator and
        // format to both profile line tables.
        if (oldVersion < 257) {
            // toolbar shortcut and line column settings
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN toolbarShortcutType TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN toolbarShortcutType TEXT");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN toolbarShortcutHide BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN toolbarShortcutHide BOOLEAN");
            database.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN lineColumnSeparator TEXT");
            database.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN lineColumnFormat TEXT");
            database.execSQL("ALTER TABLE data_services_page_profile_line_table_name ADD COLUMN lineColumnSeparator TEXT");
            database.execSQL("ALTER TABLE data_services_page_profile_line_table_name ADD COLUMN lineColumnFormat TEXT");
            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Creates the transaction summary attribute table and adds textSize to styles, with no
        // configuration reset.
        if (oldVersion < 258) {
            // attributes

            database.execSQL("CREATE TABLE IF NOT EXISTS transaction_summary_attributes (transactionId TEXT, pageName TEXT, pageId TEXT, inputName TEXT, dataSourceKey TEXT, attributeName TEXT, attributeValue TEXT)");

            database.execSQL("ALTER TABLE sap_style ADD COLUMN textSize INTEGER");
        }

        // Creates the table control and grid layout tables with their value indexes, then adds
        // eleven shared columns (reset on invisible, table control init, seven grid layout fields,
        // two item source fields) to the template and value tables of nine input types.
        if (oldVersion < 259) {

            // table control
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_table_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, uiDefinition TEXT, dataSource TEXT, allowCreate BOOLEAN, allowDelete BOOLEAN, allowEdit BOOLEAN, allowSort BOOLEAN, maxLines INTEGER, deleteConfirmationText TEXT, deleteConfirmationTitle TEXT, headerStyle TEXT, line1Style TEXT, line2Style TEXT, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_table_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, uiDefinition TEXT, dataSource TEXT, allowCreate BOOLEAN, allowDelete BOOLEAN, allowEdit BOOLEAN, allowSort BOOLEAN, maxLines INTEGER, deleteConfirmationText TEXT, deleteConfirmationTitle TEXT, headerStyle TEXT, line1Style TEXT, line2Style TEXT, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT)");
            database.execSQL("CREATE INDEX IF NOT EXISTS fileInputValueIndex ON data_services_table_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

            // grid layout control
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_gridlayout_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, gridLayoutColumnWidths TEXT, gridLayoutRowCount INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_gridlayout_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, gridLayoutColumnWidths TEXT, gridLayoutRowCount INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT)");
            database.execSQL("CREATE INDEX IF NOT EXISTS gridlayoutInputValueIndex ON data_services_gridlayout_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

            // Button table control settings
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN tableControlMapping TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN tableControlMapping TEXT");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN tableControlCreateModeIconURL TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN tableControlCreateModeIconURL TEXT");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN tableControlEditModeIconURL TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN tableControlEditModeIconURL TEXT");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN tableControlCreateModeLabel TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN tableControlCreateModeLabel TEXT");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN tableControlEditModeLabel TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN tableControlEditModeLabel TEXT");
            // From here the eleven shared columns are added table by table, template first and
            // then value, for button, checkbox, text, choice, date, photo, GPS, summary and file.
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN valueFromItemFieldName TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN valueFromItemFieldName TEXT");

            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN valueFromItemFieldName TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN valueFromItemFieldName TEXT");

            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN valueFromItemFieldName TEXT");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN valueFromItemFieldName TEXT");

            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN valueFromItemFieldName TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN valueFromItemFieldName TEXT");

            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN valueFromItemFieldName TEXT");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN valueFromItemFieldName TEXT");

            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN valueFromItemFieldName TEXT");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN valueFromItemFieldName TEXT");

            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN valueFromItemFieldName TEXT");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN valueFromItemFieldName TEXT");

            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN valueFromItemFieldName TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN valueFromItemFieldName TEXT");

            database.execSQL("ALTER TABLE data_services_file_input ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_file_input ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_file_input ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_file_input ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_file_input ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_file_input ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_file_input ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_file_input ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_file_input ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_file_input ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_file_input ADD COLUMN valueFromItemFieldName TEXT");
            database.execSQL("ALTER TABLE data_services_file_input_value ADD COLUMN resetValueOnInvisible BOOLEAN");
            database.execSQL("ALTER TABLE data_services_file_input_value ADD COLUMN initializeOnTableControlEdit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_file_input_value ADD COLUMN gridLayoutColumn INTEGER");
            database.execSQL("ALTER TABLE data_services_file_input_value ADD COLUMN gridLayoutColumnSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_file_input_value ADD COLUMN gridLayoutRow INTEGER");
            database.execSQL("ALTER TABLE data_services_file_input_value ADD COLUMN gridLayoutRowSpan INTEGER");
            database.execSQL("ALTER TABLE data_services_file_input_value ADD COLUMN gridLayoutInputMapping TEXT");
            database.execSQL("ALTER TABLE data_services_file_input_value ADD COLUMN gridLayoutHorizontalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_file_input_value ADD COLUMN gridLayoutVerticalAlignment INTEGER");
            database.execSQL("ALTER TABLE data_services_file_input_value ADD COLUMN valueFromItemInputName TEXT");
            database.execSQL("ALTER TABLE data_services_file_input_value ADD COLUMN valueFromItemFieldName TEXT");

            // Case differs from onCreate's initializeWithUniqueIdentifier, but SQLite treats both
            // spellings as one column name.
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN InitializeWithUniqueIdentifier BOOLEAN");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN assignedF4HelpHideKey BOOLEAN");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN InitializeWithUniqueIdentifier BOOLEAN");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN assignedF4HelpHideKey BOOLEAN");

            // Midnight handling setting for date templates and values.
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN midnightTimeHandling TEXT");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN midnightTimeHandling TEXT");

            // Refresh switch on cached pages and on configuration page attributes.
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN disablePageRefresh BOOLEAN");
            database.execSQL("ALTER TABLE data_services_config_page_attributes ADD COLUMN disablePageRefresh BOOLEAN");

            // Four summary check columns, added to template and value alike.
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN summaryCheckPage BOOLEAN");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN summaryCloseDataChangeTitle TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN summaryCloseDataChangeText TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN summaryXMLValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN summaryCheckPage BOOLEAN");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN summaryCloseDataChangeTitle TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN summaryCloseDataChangeText TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN summaryXMLValue BOOLEAN");

            // Initial offline state of a cached page, stored as INTEGER.
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN initialOfflineState INTEGER");

            // Password change permission and expiration date on backends. Existing backends hold
            // NULL in both.
            database.execSQL("ALTER TABLE data_services_backend ADD COLUMN changePasswordAllowed BOOLEAN");
            database.execSQL("ALTER TABLE data_services_backend ADD COLUMN passwordExpirationDate INTEGER");

            // The per-page choice table gets copyInputFrom here, while the template got it in the
            // block for 206.
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN copyInputFrom TEXT");

            // Table input lines of transaction summaries, keyed by transactionId, page, input and
            // lineNumber.
            database.execSQL("CREATE TABLE IF NOT EXISTS transaction_summary_table_input_lines (transactionId TEXT, pageName TEXT, pageId TEXT, inputName TEXT, lineNumber INTEGER, dataSourceKey TEXT, rawValue TEXT, value TEXT, inputType INTEGER)");

            // Zeroes the configuration version after this large set of template changes.
            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Adds uploadBackgroundRestartPage to buttons and uploadBackgroundPersistentInput to
        // eleven input types, template and value alike, then zeroes the configuration version.
        if (oldVersion < 260) {

            // Background upload settings
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN uploadBackgroundRestartPage BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN uploadBackgroundRestartPage BOOLEAN");

            // From here the persistent input flag is added to button, checkbox, text, choice,
            // date, photo, GPS, summary, file, table and grid layout tables: 22 statements.
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            // Checkbox
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            // Text
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            // Choice
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");

            // Date
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            // Photo
            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            // GPS
            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            // Summary
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            // File
            database.execSQL("ALTER TABLE data_services_file_input ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            database.execSQL("ALTER TABLE data_services_file_input_value ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            // Table
            database.execSQL("ALTER TABLE data_services_table_input ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            database.execSQL("ALTER TABLE data_services_table_input_value ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            // GridLayout
            database.execSQL("ALTER TABLE data_services_gridlayout_input ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");
            database.execSQL("ALTER TABLE data_services_gridlayout_input_value ADD COLUMN uploadBackgroundPersistentInput BOOLEAN");

            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Creates the notification and remaining child page count tables, then zeroes the
        // configuration version.
        if (oldVersion < 261) {

            // Notifications
            database.execSQL("CREATE TABLE IF NOT EXISTS notifications (backendId TEXT, pageName TEXT, pageId TEXT, notificationPageName TEXT, notificationPageId TEXT)");
            // Transaction summary handling
            database.execSQL("CREATE TABLE IF NOT EXISTS transaction_remaining_childpage_count (transactionId TEXT, remainingChildPageCount INTEGER)");

            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Adds start pages, box link flags, private contact fields, offline state and icon
        // columns, and the page error table.
        if (oldVersion < 262) {
            database.execSQL("CREATE TABLE IF NOT EXISTS start_pages (backendId TEXT, pageName TEXT)");

            // The box link flag goes to configuration and cached boxes, and visibleSet only to
            // cached boxes.
            database.execSQL("ALTER TABLE data_services_persitable_input_box ADD COLUMN boxEntryCompleteLink BOOLEAN");
            database.execSQL("ALTER TABLE data_services_box ADD COLUMN boxEntryCompleteLink BOOLEAN");
            database.execSQL("ALTER TABLE data_services_box ADD COLUMN visibleSet BOOLEAN");

            // create calendar entries locally
            database.execSQL("ALTER TABLE data_services_config_page_attributes ADD COLUMN calendarAllowCreateLocal BOOLEAN");

            // Private contact data

            database.execSQL("ALTER TABLE data_services_contact ADD COLUMN privateStreet TEXT");
            database.execSQL("ALTER TABLE data_services_contact ADD COLUMN privatePostalCode TEXT");
            database.execSQL("ALTER TABLE data_services_contact ADD COLUMN privateCity TEXT");
            database.execSQL("ALTER TABLE data_services_contact ADD COLUMN privateRegion TEXT");
            database.execSQL("ALTER TABLE data_services_contact ADD COLUMN privateCountry TEXT");
            database.execSQL("ALTER TABLE data_services_contact ADD COLUMN privatePhone TEXT");
            database.execSQL("ALTER TABLE data_services_contact ADD COLUMN privateMail TEXT");

            database.execSQL("ALTER TABLE data_services_lasthit_contact ADD COLUMN privateStreet TEXT");
            database.execSQL("ALTER TABLE data_services_lasthit_contact ADD COLUMN privatePostalCode TEXT");
            database.execSQL("ALTER TABLE data_services_lasthit_contact ADD COLUMN privateCity TEXT");
            database.execSQL("ALTER TABLE data_services_lasthit_contact ADD COLUMN privateRegion TEXT");
            database.execSQL("ALTER TABLE data_services_lasthit_contact ADD COLUMN privateCountry TEXT");
            database.execSQL("ALTER TABLE data_services_lasthit_contact ADD COLUMN privatePhone TEXT");
            database.execSQL("ALTER TABLE data_services_lasthit_contact ADD COLUMN privateMail TEXT");

            // Per-image page cache flag on cached images.
            database.execSQL("ALTER TABLE data_services_image ADD COLUMN imagePageCache TEXT");

            // Checkbox alignment and choice radio button orientation, each on template and value.
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN uiAlignment TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN uiAlignment TEXT");

            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN radioButtonOrientation TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN radioButtonOrientation TEXT");

            // Four detail and re-edit columns for table inputs, template and value alike.
            database.execSQL("ALTER TABLE data_services_table_input ADD COLUMN detailHeaderStyle TEXT");
            database.execSQL("ALTER TABLE data_services_table_input ADD COLUMN expandDetails BOOLEAN");
            database.execSQL("ALTER TABLE data_services_table_input ADD COLUMN allowExpandCollapseAll BOOLEAN");
            database.execSQL("ALTER TABLE data_services_table_input ADD COLUMN reEditMode TEXT");
            database.execSQL("ALTER TABLE data_services_table_input_value ADD COLUMN detailHeaderStyle TEXT");
            database.execSQL("ALTER TABLE data_services_table_input_value ADD COLUMN expandDetails BOOLEAN");
            database.execSQL("ALTER TABLE data_services_table_input_value ADD COLUMN allowExpandCollapseAll BOOLEAN");
            database.execSQL("ALTER TABLE data_services_table_input_value ADD COLUMN reEditMode TEXT");

            // Offline state character, style and icons
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN offlineStateCharacter TEXT");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN offlineStateStyleName TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN offlineStateCharacter TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN offlineStateStyleName BOOLEAN");

            // Six offline state texts and a badge counter on cached pages.
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN offlineStateCharacter TEXT");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN offlineStateStyleName TEXT");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN offlineStateIconUnread TEXT");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN offlineStateIconRead TEXT");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN offlineStateIconEdited TEXT");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN offlineStateIconUploadPending TEXT");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN offlineStateIconTransactionSaved TEXT");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN badgeCount INTEGER");

            // The five offline state icon columns on configuration page attributes.
            database.execSQL("ALTER TABLE data_services_config_page_attributes ADD COLUMN offlineStateIconUnread TEXT");
            database.execSQL("ALTER TABLE data_services_config_page_attributes ADD COLUMN offlineStateIconRead TEXT");
            database.execSQL("ALTER TABLE data_services_config_page_attributes ADD COLUMN offlineStateIconEdited TEXT");
            database.execSQL("ALTER TABLE data_services_config_page_attributes ADD COLUMN offlineStateIconUploadPending TEXT");
            database.execSQL("ALTER TABLE data_services_config_page_attributes ADD COLUMN offlineStateIconTransactionSaved TEXT");

            // detailed page errors
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_page_errors (pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, message TEXT, type TEXT, isDetail BOOLEAN)");
            database.execSQL("UPDATE data_services_config SET version = 0");

        }

        // Creates the HTML view tables, adds calculateTime to text inputs, onEnterNextInput and
        // offlineStoreEditValue to eleven input types, and several button, page, table and date
        // columns, then zeroes the configuration version.
        if (oldVersion < 263) {

            // Html View
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_htmlview_input (id INTEGER PRIMARY KEY, configId INTEGER, persistableInputsId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput BOOLEAN, htmlViewHeight INTEGER, offlineStoreEditValue BOOLEAN)");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_htmlview_input_value (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, boxname TEXT, name TEXT, label TEXT, sortorder INTEGER, inputDisplay TEXT, style TEXT, maxLength INTEGER, size INTEGER, reloadOnChange BOOLEAN, visible BOOLEAN, newLine BOOLEAN, readOnly BOOLEAN, numericOnly BOOLEAN, mandatory BOOLEAN, passwordChar BOOLEAN, assignedF4PageName TEXT, assignedF4PageId TEXT, assignedF4GeneratePageId BOOLEAN, assignedF4SendInputs BOOLEAN, assignedF4IconURL TEXT, validationErrorText TEXT, marginTop INTEGER, marginBottom INTEGER, resetValueOnInvisible BOOLEAN, initializeOnTableControlEdit BOOLEAN, gridLayoutColumn INTEGER, gridLayoutColumnSpan INTEGER, gridLayoutRow INTEGER, gridLayoutRowSpan INTEGER, gridLayoutInputMapping TEXT, gridLayoutHorizontalAlignment INTEGER, gridLayoutVerticalAlignment INTEGER, valueFromItemInputName TEXT, valueFromItemFieldName TEXT, uploadBackgroundPersistentInput BOOLEAN, onEnterNextInput BOOLEAN, htmlViewHeight INTEGER, offlineStoreEditValue BOOLEAN)");
            database.execSQL("CREATE INDEX IF NOT EXISTS gridlayoutInputValueIndex ON data_services_htmlview_input_value (pageKey, pageIdKey, inputsKey, inputValueId)");

            // calculateTime
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN calculateTimeStart TEXT");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN calculateTimeEnd TEXT");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN calculateTimeFormat INTEGER");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN calculateTimeStart TEXT");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN calculateTimeEnd TEXT");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN calculateTimeFormat INTEGER");

            // Next input on enter, added for button, checkbox, text, choice, date, photo, GPS,
            // summary, file, table and grid layout: 22 statements.
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_file_input ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_file_input_value ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_table_input ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_table_input_value ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_gridlayout_input ADD COLUMN onEnterNextInput TEXT");
            database.execSQL("ALTER TABLE data_services_gridlayout_input_value ADD COLUMN onEnterNextInput TEXT");

            // Offline edit storage flag for the same eleven types, template and value alike.
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_file_input ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_file_input_value ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_table_input ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_table_input_value ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_gridlayout_input ADD COLUMN offlineStoreEditValue BOOLEAN");
            database.execSQL("ALTER TABLE data_services_gridlayout_input_value ADD COLUMN offlineStoreEditValue BOOLEAN");

            // Calendar reset flag for buttons.
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN initWithCalenderReset BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN initWithCalenderReset BOOLEAN");

            // Sound URL shown on visibility, added to both button tables.
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN onVisibleAudioSoundURL BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN onVisibleAudioSoundURL BOOLEAN");

            // Version text of a cached page.
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN pageVersion TEXT");

            // Validations on table control

            database.execSQL("ALTER TABLE data_services_table_input ADD COLUMN tableControlValidations TEXT");
            database.execSQL("ALTER TABLE data_services_table_input_value ADD COLUMN tableControlValidations TEXT");

            // Deep link auto commit flag for buttons.
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN deepLinkAutoCommit BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN deepLinkAutoCommit BOOLEAN");

            // Name of the date input a date input depends on.
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN dependingOnDateInput TEXT");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN dependingOnDateInput TEXT");

            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Adds beforeBarcodeScan to buttons and isEmail to text inputs, then zeroes the
        // configuration version.
        if (oldVersion < 264) {
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN beforeBarcodeScan BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN beforeBarcodeScan BOOLEAN");
            // Email validation on text field
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN isEmail BOOLEAN");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN isEmail BOOLEAN");
            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Adds the read page name to pages and page attributes and allowDirectEntry to date
        // inputs, then zeroes the configuration version.
        if (oldVersion < 265) {
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN sendOfflineStateReadPageName TEXT");
            database.execSQL("ALTER TABLE data_services_config_page_attributes ADD COLUMN sendOfflineStateReadPageName TEXT");
            // allowDirectEntry for date inputs
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN allowDirectEntry BOOLEAN");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN allowDirectEntry BOOLEAN");
            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Adds group sum validations to table inputs and reload confirmation to pages and page
        // attributes, then zeroes the configuration version.
        if (oldVersion < 266) {
            // Group sum validations on table control
            database.execSQL("ALTER TABLE data_services_table_input ADD COLUMN tableControlGroupSumValidations TEXT");
            database.execSQL("ALTER TABLE data_services_table_input_value ADD COLUMN tableControlGroupSumValidations TEXT");
            database.execSQL("ALTER TABLE data_services_page ADD COLUMN pageReloadConfirmation BOOLEAN");
            database.execSQL("ALTER TABLE data_services_config_page_attributes ADD COLUMN pageReloadConfirmation BOOLEAN");
            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Only adds retryCount to queue entries. Unlike most blocks it does not touch
        // data_services_config, and entries already queued read NULL.
        if (oldVersion < 267) {
            // Retry count of offline queue entries
            database.execSQL("ALTER TABLE offline_queue_communication ADD COLUMN retryCount INTEGER");
        }

        // Adds styleMandatory and styleReadOnly to twelve input types (button, choice, checkbox,
        // date, text, photo, GPS, summary, file, table, grid layout, HTML view), template and
        // value alike: 48 statements.
        if (oldVersion < 268) {
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN styleReadOnly TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN styleReadOnly TEXT");

            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN styleReadOnly TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN styleReadOnly TEXT");

            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN styleReadOnly TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN styleReadOnly TEXT");

            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN styleReadOnly TEXT");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN styleReadOnly TEXT");

            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN styleReadOnly TEXT");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN styleReadOnly TEXT");

            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN styleReadOnly TEXT");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN styleReadOnly TEXT");

            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN styleReadOnly TEXT");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN styleReadOnly TEXT");

            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN styleReadOnly TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN styleReadOnly TEXT");

            database.execSQL("ALTER TABLE data_services_file_input ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_file_input ADD COLUMN styleReadOnly TEXT");
            database.execSQL("ALTER TABLE data_services_file_input_value ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_file_input_value ADD COLUMN styleReadOnly TEXT");

            database.execSQL("ALTER TABLE data_services_table_input ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_table_input ADD COLUMN styleReadOnly TEXT");
            database.execSQL("ALTER TABLE data_services_table_input_value ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_table_input_value ADD COLUMN styleReadOnly TEXT");

            database.execSQL("ALTER TABLE data_services_gridlayout_input ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_gridlayout_input ADD COLUMN styleReadOnly TEXT");
            database.execSQL("ALTER TABLE data_services_gridlayout_input_value ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_gridlayout_input_value ADD COLUMN styleReadOnly TEXT");

            database.execSQL("ALTER TABLE data_services_htmlview_input ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_htmlview_input ADD COLUMN styleReadOnly TEXT");
            database.execSQL("ALTER TABLE data_services_htmlview_input_value ADD COLUMN styleMandatory TEXT");
            database.execSQL("ALTER TABLE data_services_htmlview_input_value ADD COLUMN styleReadOnly TEXT");

            // Flag on configuration rows telling whether item table schemas are supported.
            // Existing rows read NULL.
            database.execSQL("ALTER TABLE data_services_config ADD COLUMN itemDatabaseSchemaSupported BOOLEAN");

            // item table schema tables
            database.execSQL("CREATE TABLE IF NOT EXISTS itemTableSchema (internalId TEXT, itemTableName TEXT, schemaHash TEXT, lastChangeId TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS itemTableSchemaColumns (internalId TEXT, itemTableName TEXT, columnName TEXT, columnType TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS itemTableSchemaIndexes (internalId TEXT, itemTableName TEXT, indexName TEXT, indexesHash TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS itemTableSchemaIndexesColumns (internalId TEXT, itemTableName TEXT, indexName TEXT, columnName TEXT)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_itemTableSchema ON itemTableSchema (internalId, itemTableName)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_itemTableSchemaColumns ON itemTableSchemaColumns (internalId, itemTableName)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_itemTableSchemaIndexes ON itemTableSchemaIndexes (internalId, itemTableName, indexName)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_itemTableSchemaIndexesColumns ON itemTableSchemaIndexesColumns (internalId, itemTableName, indexName)");

            // valueConnectedTo goes to eleven input types here. Choice inputs are not in this
            // list, because the block for 70 already gave them the column.
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN valueConnectedTo TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN valueConnectedTo TEXT");

            database.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN valueConnectedTo TEXT");
            database.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN valueConnectedTo TEXT");

            database.execSQL("ALTER TABLE data_services_date_input ADD COLUMN valueConnectedTo TEXT");
            database.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN valueConnectedTo TEXT");

            database.execSQL("ALTER TABLE data_services_text_input ADD COLUMN valueConnectedTo TEXT");
            database.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN valueConnectedTo TEXT");

            database.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN valueConnectedTo TEXT");
            database.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN valueConnectedTo TEXT");

            database.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN valueConnectedTo TEXT");
            database.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN valueConnectedTo TEXT");

            database.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN valueConnectedTo TEXT");
            database.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN valueConnectedTo TEXT");

            database.execSQL("ALTER TABLE data_services_file_input ADD COLUMN valueConnectedTo TEXT");
            database.execSQL("ALTER TABLE data_services_file_input_value ADD COLUMN valueConnectedTo TEXT");

            database.execSQL("ALTER TABLE data_services_table_input ADD COLUMN valueConnectedTo TEXT");
            database.execSQL("ALTER TABLE data_services_table_input_value ADD COLUMN valueConnectedTo TEXT");

            database.execSQL("ALTER TABLE data_services_gridlayout_input ADD COLUMN valueConnectedTo TEXT");
            database.execSQL("ALTER TABLE data_services_gridlayout_input_value ADD COLUMN valueConnectedTo TEXT");

            database.execSQL("ALTER TABLE data_services_htmlview_input ADD COLUMN valueConnectedTo TEXT");
            database.execSQL("ALTER TABLE data_services_htmlview_input_value ADD COLUMN valueConnectedTo TEXT");

            // Requires-empty flag for table inputs.
            database.execSQL("ALTER TABLE data_services_table_input ADD COLUMN tableControlRequireEmpty BOOLEAN");
            database.execSQL("ALTER TABLE data_services_table_input_value ADD COLUMN tableControlRequireEmpty BOOLEAN");

            // Two choice flags, radio button default hiding and item database use, each on
            // template and value.
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN radioButtonHideDefault BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN radioButtonHideDefault BOOLEAN");

            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN itemUseDatabase BOOLEAN");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN itemUseDatabase BOOLEAN");

            // Zeroes the configuration version after the style, link and choice changes.
            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Adds four calendar columns to both button tables, then zeroes the configuration version.
        if (oldVersion < 269) {
            // Calendar Settings
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN calendarPageName TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN calendarPageName TEXT");

            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN calendarCreatePageName TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN calendarCreatePageName TEXT");
            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN calendarCreatePageId TEXT");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN calendarCreatePageId TEXT");

            database.execSQL("ALTER TABLE data_services_button_input ADD COLUMN calendarAllowCreateLocal BOOLEAN");
            database.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN calendarAllowCreateLocal BOOLEAN");

            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Adds the search result limit to choice inputs and the forced close flag to pages, and
        // creates both refresh date input tables.
        if (oldVersion < 270) {
            // Limit search results
            database.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN limitSearchResults INTEGER");
            database.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN limitSearchResults INTEGER");

            database.execSQL("ALTER TABLE data_services_page ADD COLUMN closeDataChangeForced BOOLEAN");
            // Date inputs to refresh by a button
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_input_value_refresh_date_inputs (id INTEGER PRIMARY KEY, pageKey INTEGER, pageIdKey INTEGER, inputsKey INTEGER, inputValueId INTEGER, inputName TEXT)");
            database.execSQL("CREATE INDEX IF NOT EXISTS buttonInputValueRefreshDateInputIndex ON data_services_button_input_value_refresh_date_inputs (pageKey, pageIdKey, inputsKey, inputValueId)");
            database.execSQL("CREATE TABLE IF NOT EXISTS data_services_button_refresh_date_inputs (id INTEGER PRIMARY KEY, configId INTEGER, buttonInputId INTEGER, inputName TEXT)");

            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Adds linkPageName and linkPageId to last hit and page actions. There is no configuration
        // reset, and existing actions hold NULL in both.
        if (oldVersion < 271) {
            database.execSQL("ALTER TABLE data_services_lasthit_action ADD COLUMN linkPageName TEXT");
            database.execSQL("ALTER TABLE data_services_lasthit_action ADD COLUMN linkPageId TEXT");
            database.execSQL("ALTER TABLE data_services_action ADD COLUMN linkPageName TEXT");
            database.execSQL("ALTER TABLE data_services_action ADD COLUMN linkPageId TEXT");
        }

        // Newest block, matching DATABASE_VERSION 272. It adds tableControlFocusInput and the
        // ignoreLineForCounting flag to both profile line tables and the page line table, then
        // zeroes the configuration version.
        if (oldVersion < 272) {
            database.execSQL("ALTER TABLE data_services_table_input ADD COLUMN tableControlFocusInput TEXT");
            database.execSQL("ALTER TABLE data_services_table_input_value ADD COLUMN tableControlFocusInput TEXT");
            database.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN ignoreLineForCounting BOOLEAN");
            database.execSQL("ALTER TABLE data_services_page_profile_line_table_name ADD COLUMN ignoreLineForCounting BOOLEAN");
            database.execSQL("ALTER TABLE data_services_line ADD COLUMN ignoreLineForCounting BOOLEAN");
            database.execSQL("UPDATE data_services_config SET version = 0");
        }

        // Reached by every path except the reset for versions below 27, which returns before this
        // log line.
        Logger.i("DatabaseOpenHelper", "onUpgrade finished");
    }

    }
