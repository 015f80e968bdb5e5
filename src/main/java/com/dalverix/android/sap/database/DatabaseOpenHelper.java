package com.dalverix.android.sap.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * Declares the table, item and version constants used for the local SQLite
 * database, and the constructor that opens it.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

        private static final String LOG_TAG = "DatabaseOpenHelper";

        /**
         * This is the file name in the app's database directory. Renaming it leaves the old file
         * in place and makes the helper create a new, empty database through onCreate.
         */
        private static final String DATABASE_NAME = "SAP";
        /**
         * SQLiteOpenHelper compares this number with the one stored in the database file. A higher
         * value makes it call onUpgrade with both numbers: a device last opened at 51
         * (DB_APP_VERSION_4_1_10_3) gets onUpgrade(db, 51, 272). A lower value calls onDowngrade,
         * which by default throws. The helper constructor rejects values below 1. Keep this equal
         * to the newest DB_APP_VERSION_* mark, 272 now.
         */
        private static final int DATABASE_VERSION = 272;

        /**
         * These schema marks must rise strictly in declaration order, but they need not be
         * contiguous. For example, 51 is followed by 70 and 80 by 200. A new schema step needs a
         * value above 272, and DATABASE_VERSION must be raised to match it. An existing value must
         * never be reused or changed, because installed databases already carry it.
         */
        private static final int DB_APP_VERSION_3_3_3 = 29;

        private static final int DB_APP_VERSION_3_3_4 = 32;

        private static final int DB_APP_VERSION_4_0_1 = 33;

        private static final int DB_APP_VERSION_4_1_0 = 44;

        private static final int DB_APP_VERSION_4_1_2 = 45;

        private static final int DB_APP_VERSION_4_1_3 = 46;

        private static final int DB_APP_VERSION_4_1_6 = 47;

        private static final int DB_APP_VERSION_4_1_7 = 48;

        private static final int DB_APP_VERSION_4_1_8 = 49;

        private static final int DB_APP_VERSION_4_1_10_1 = 50;

        private static final int DB_APP_VERSION_4_1_10_3 = 51;

        private static final int DB_APP_VERSION_4_2_0_1 = 70;

        private static final int DB_APP_VERSION_4_2_1_1 = 71;

        private static final int DB_APP_VERSION_4_2_2_1 = 72;

        private static final int DB_APP_VERSION_4_3_0_1 = 80;

        private static final int DB_APP_VERSION_5_0_0_1 = 200;

        private static final int DB_APP_VERSION_5_0_0_2 = 201;

        private static final int DB_APP_VERSION_5_0_0_3 = 202;

        private static final int DB_APP_VERSION_5_0_0_4 = 203;

        private static final int DB_APP_VERSION_5_0_0_6 = 204;

        private static final int DB_APP_VERSION_5_0_0_7 = 205;

        private static final int DB_APP_VERSION_5_0_0_8 = 206;

        private static final int DB_APP_VERSION_5_1_0_1 = 220;

        private static final int DB_APP_VERSION_5_1_0_6 = 221;

        private static final int DB_APP_VERSION_5_1_3_1 = 222;

        private static final int DB_APP_VERSION_5_1_8_1 = 223;

        private static final int DB_APP_VERSION_6_0_0_0 = 250;

        private static final int DB_APP_VERSION_6_0_0_1 = 251;

        private static final int DB_APP_VERSION_6_0_0_3 = 252;

        private static final int DB_APP_VERSION_6_0_2_0 = 253;

        private static final int DB_APP_VERSION_6_1_0_0 = 254;

        private static final int DB_APP_VERSION_6_1_0_3 = 255;

        private static final int DB_APP_VERSION_6_1_0_4 = 256;

        private static final int DB_APP_VERSION_6_1_2_0 = 257;

        private static final int DB_APP_VERSION_6_2_0_0 = 258;

        private static final int DB_APP_VERSION_6_2_0_7 = 259;

        private static final int DB_APP_VERSION_6_2_1_0 = 260;

        private static final int DB_APP_VERSION_6_2_4_0 = 261;

        private static final int DB_APP_VERSION_6_3_0_0 = 262;

        private static final int DB_APP_VERSION_6_4_0_0 = 263;

        private static final int DB_APP_VERSION_6_5_0_0 = 264;

        private static final int DB_APP_VERSION_6_5_1_0 = 265;

        private static final int DB_APP_VERSION_6_6_0_0 = 266;

        private static final int DB_APP_VERSION_6_6_3_0 = 267;

        private static final int DB_APP_VERSION_6_7_0_0 = 268;

        private static final int DB_APP_VERSION_6_8_0_0 = 269;

        private static final int DB_APP_VERSION_6_9_0_0 = 270;

        private static final int DB_APP_VERSION_6_11_0_0 = 271;

        /**
         * This is the newest mark and equals DATABASE_VERSION. Both must move together, or a step
         * tied to this mark can never be reached.
         */
        private static final int DB_APP_VERSION_6_12_0_0 = 272;

        /**
         * Each value here is a name stored in existing databases. Renaming a constant is harmless,
         * but changing its string without a schema step leaves the old table behind and points
         * queries at a table that does not exist.
         */
        public static final String LICENSE_TABLE_NAME = "license";

        public static final String SAP_THEME_TABLE_NAME = "sap_theme";

        public static final String SAP_STYLE_TABLE_NAME = "sap_style";

        public static final String SAP_COLOR_TABLE_NAME = "sap_color";

        public static final String COOKIES_TABLE_NAME = "cookies";

        public static final String IMAGE_CACHE_TABLE_NAME = "image_cache";

        public static final String OFFLINE_QUEUE_COMMUNICATION_TABLE_NAME = "offline_queue_communication";

        public static final String OFFLINE_QUEUE_COMMUNICATION_RELOAD_PAGES_TABLE_NAME = "offline_queue_communication_reload_pages";

        public static final String OFFLINE_QUEUE_COMMUNICATION_USER_INPUT_VALUE_TABLE_NAME = "offline_queue_communication_user_input_values";

        public static final String DATA_SERVICES_BACKEND_TABLE_NAME = "data_services_backend";

        /**
         * Unlike the other table names, this one is private, so code outside this class cannot
         * address the credentials table by this constant.
         */
        private static final String DATA_SERVICES_BACKEND_CREDENTIALS_TABLE_NAME_DEPRECATED = "data_services_backend_credentials";

        public static final String DATA_SERVICES_HTMLVIEW_INPUT_TABLE_NAME = "data_services_htmlview_input";

        public static final String DATA_SERVICES_HTMLVIEW_INPUT_VALUE_TABLE_NAME = "data_services_htmlview_input_value";

        public static final String DATA_SERVICES_GPS_INPUT_TABLE_NAME = "data_services_gps_input";

        public static final String DATA_SERVICES_GPS_INPUT_VALUE_TABLE_NAME = "data_services_gps_input_value";

        public static final String DATA_SERVICES_PAGE_ERRORS = "data_services_page_errors";

        public static final String DATA_SERVICES_CONFIG_TABLE_NAME = "data_services_config";

        public static final String DATA_SERVICES_RELOAD_CONFIG_TABLE_NAME = "data_services_reload_config";

        public static final String DATA_SERVICES_CONFIG_AUTO_RELOAD_PAGES_TABLE_NAME = "data_services_config_auto_reload_pages";

        public static final String DATA_SERVICES_CONFIG_IMAGE_TABLE_NAME = "data_services_config_image";

        public static final String DATA_SERVICES_CONFIG_PAGE_ATTRIBUTES_TABLE_NAME = "data_services_config_page_attributes";

        public static final String DATA_SERVICES_PAGE_TABLE_NAME = "data_services_page";

        /**
         * The string, not the constant name, is the table name already stored on devices. Unlike
         * its neighbours, it ends in "_table_name". Editing it to match them would point every
         * query at a table that existing databases do not have.
         */
        public static final String DATA_SERVICES_PAGE_PROFILE_LINE_TABLE_NAME = "data_services_page_profile_line_table_name";

        public static final String DATA_SERVICES_LINE_TABLE_NAME = "data_services_line";

        public static final String DATA_SERVICES_PROFILE_LINE_TABLE_NAME = "data_services_profile_line";

        public static final String DATA_SERVICES_ACTION_TABLE_NAME = "data_services_action";

        public static final String DATA_SERVICES_LINK_URL_GET_PARAMETER_TABLE_NAME = "data_services_link_url_get_parameter";

        public static final String DATA_SERVICES_LASTHIT_ACTION_TABLE_NAME = "data_services_lasthit_action";

        public static final String DATA_SERVICES_IMAGE_TABLE_NAME = "data_services_image";

        public static final String DATA_SERVICES_CONTACT_TABLE_NAME = "data_services_contact";

        public static final String DATA_SERVICES_LASTHIT_LINE_TABLE_NAME = "data_services_lasthit_line";

        public static final String DATA_SERVICES_LASTHIT_CONTACT_TABLE_NAME = "data_services_lasthit_contact";

        public static final String DATA_SERVICES_LASTHIT_IMAGE_TABLE_NAME = "data_services_lasthit_image";

        public static final String DATA_SERVICES_INPUT_VALUE_TABLE_NAME = "data_services_input_value";

        public static final String DATA_SERVICES_INPUT_VALUE_ATTRIBUTES_TABLE_NAME = "data_services_input_value_attributes";

        public static final String DATA_SERVICES_INPUT_VALUE_MULTI_ATTRIBUTES_TABLE_NAME = "data_services_input_value_multi_attributes";

        public static final String DATA_SERVICES_INPUT_VALUE_CONDITIONS_TABLE_NAME = "data_services_input_value_conditions";

        public static final String DATA_SERVICES_USER_INPUT_VALUE_TABLE_NAME = "data_services_user_input_value";

        public static final String DATA_SERVICES_SUMMARY_INPUT_TABLE_NAME = "data_services_summary_input";

        public static final String DATA_SERVICES_SUMMARY_INPUT_VALUE_TABLE_NAME = "data_services_summary_input_value";

        public static final String DATA_SERVICES_TABLE_INPUT_TABLE_NAME = "data_services_table_input";

        public static final String DATA_SERVICES_TABLE_INPUT_VALUE_TABLE_NAME = "data_services_table_input_value";

        public static final String DATA_SERVICES_TEXT_INPUT_TABLE_NAME = "data_services_text_input";

        public static final String DATA_SERVICES_TEXT_INPUT_VALUE_TABLE_NAME = "data_services_text_input_value";

        public static final String DATA_SERVICES_PHOTO_INPUT_TABLE_NAME = "data_services_photo_input";

        public static final String DATA_SERVICES_PHOTO_INPUT_VALUE_TABLE_NAME = "data_services_photo_input_value";

        public static final String DATA_SERVICES_FILE_INPUT_TABLE_NAME = "data_services_file_input";

        public static final String DATA_SERVICES_FILE_INPUT_VALUE_TABLE_NAME = "data_services_file_input_value";

        public static final String DATA_SERVICES_GRIDLAYOUT_INPUT_TABLE_NAME = "data_services_gridlayout_input";

        public static final String DATA_SERVICES_GRIDLAYOUT_INPUT_VALUE_TABLE_NAME = "data_services_gridlayout_input_value";

        public static final String DATA_SERVICES_BOX_TABLE_NAME = "data_services_box";

        /**
         * The stored name leaves out "_input", although the constant name has it. The same holds
         * for DATA_SERVICES_CONDITION_INPUT_TABLE_NAME. Go by the string when writing SQL by hand.
         */
        public static final String DATA_SERVICES_FORMULA_INPUT_TABLE_NAME = "data_services_formula";

        public static final String DATA_SERVICES_FORMULA_PROFILE_LINE_TABLE_NAME = "data_services_formula_profile_line";

        public static final String DATA_SERVICES_FORMULA_PAGE_PROFILE_LINE_TABLE_NAME = "data_services_formula_page_profile_line";

        public static final String DATA_SERVICES_FORMULA_BOX_TABLE_NAME = "data_services_formula_box";

        public static final String DATA_SERVICES_FORMULA_INPUT_VALUE_TABLE_NAME = "data_services_formula_input_value";

        public static final String DATA_SERVICES_CONDITION_INPUT_TABLE_NAME = "data_services_condition";

        public static final String DATA_SERVICES_CONDITION_PROFILE_LINE_TABLE_NAME = "data_services_condition_profile_line";

        public static final String DATA_SERVICES_CONDITION_PAGE_PROFILE_LINE_TABLE_NAME = "data_services_condition_page_profile_line";

        public static final String DATA_SERVICES_CONDITION_BOX_TABLE_NAME = "data_services_condition_box";

        public static final String DATA_SERVICES_CONDITION_INPUT_VALUE_TABLE_NAME = "data_services_condition_input_value";

        public static final String DATA_SERVICES_BUTTON_INPUT_TABLE_NAME = "data_services_button_input";

        public static final String DATA_SERVICES_BUTTON_INPUT_VALUE_TABLE_NAME = "data_services_button_input_value";

        /**
         * In this group of button tables, the word order of each string differs from its constant
         * name. The strings are what the database holds, so new button tables should be checked
         * against the strings, not the names.
         */
        public static final String DATA_SERVICES_BUTTON_INPUT_REFRESH_DATE_INPUTS_TABLE_NAME = "data_services_button_refresh_date_inputs";

        public static final String DATA_SERVICES_BUTTON_INPUT_VALUE_REFRESH_DATE_INPUTS_TABLE_NAME = "data_services_button_input_value_refresh_date_inputs";

        public static final String DATA_SERVICES_BUTTON_INPUT_ICON_URL_TABLE_NAME = "data_services_button_icon_url_input";

        public static final String DATA_SERVICES_BUTTON_INPUT_VALUE_ICON_URL_TABLE_NAME = "data_services_button_input_value_icon_url";

        public static final String DATA_SERVICES_BUTTON_INPUT_UPLOAD_BACKGROUND_RELOAD_PAGE_TABLE_NAME = "data_services_button_upload_background_reload_page_input";

        public static final String DATA_SERVICES_BUTTON_INPUT_VALUE_UPLOAD_BACKGROUND_RELOAD_PAGE_TABLE_NAME = "data_services_button_input_value_upload_background_reload_page";

        public static final String DATA_SERVICES_CHECKBOX_INPUT_TABLE_NAME = "data_services_checkbox_input";

        public static final String DATA_SERVICES_CHECKBOX_INPUT_VALUE_TABLE_NAME = "data_services_checkbox_input_value";

        public static final String DATA_SERVICES_CHECKBOX_INPUT_ICON_URL_TABLE_NAME = "data_services_checkbox_input_icon_url";

        public static final String DATA_SERVICES_CHECKBOX_INPUT_VALUE_ICON_URL_TABLE_NAME = "data_services_checkbox_input_value_icon_url";

        public static final String DATA_SERVICES_CHOICE_INPUT_TABLE_NAME = "data_services_choice_input";

        public static final String DATA_SERVICES_CHOICE_INPUT_VALUE_TABLE_NAME = "data_services_choice_input_value";

        public static final String DATA_SERVICES_CHOICE_OPTION_TABLE_NAME = "data_services_choice_option";

        public static final String DATA_SERVICES_CHOICE_INPUT_PARENT_FILTER_TABLE_NAME = "data_services_choice_parent_filter_formula_items";

        public static final String DATA_SERVICES_CHOICE_INPUT_PARENT_FILTER_VALUE_TABLE_NAME = "data_services_choice_parent_filter_formula_items_value";

        public static final String DATA_SERVICES_CHOICE_INPUT_VALUE_OPTION_TABLE_NAME = "data_services_choice_option_value";

        public static final String DATA_SERVICES_DATE_INPUT_TABLE_NAME = "data_services_date_input";

        public static final String DATA_SERVICES_DATE_INPUT_VALUE_TABLE_NAME = "data_services_date_input_value";

        public static final String DATA_SERVICES_TAB_TABLE_NAME = "data_services_tab";

        public static final String DATA_SERVICES_TAB_ICON_URL_TABLE_NAME = "data_services_tab_icon_url";

        public static final String DATA_SERVICES_TAB_MOUSE_OVER_ICON_URL_TABLE_NAME = "data_services_tab_mouse_over_icon_url";

        public static final String DATA_SERVICES_FILE_DATA_TABLE_NAME = "data_services_file_data";

        /**
         * The stored table names spell "persitable", unlike the constant names. Changing these
         * strings would address tables that existing databases do not have, so the four related
         * names must stay as they are.
         */
        public static final String DATA_SERVICES_PERSISTABLE_INPUTS_TABLE_NAME = "data_services_persitable_inputs";

        public static final String DATA_SERVICES_PERSISTABLE_INPUT_BOX_FORMULA_TABLE_NAME = "data_services_persitable_input_box_formula";

        public static final String DATA_SERVICES_PERSISTABLE_INPUT_BOX_CONDITION_TABLE_NAME = "data_services_persitable_input_box_condition";

        public static final String DATA_SERVICES_PERSISTABLE_INPUT_BOX_TABLE_NAME = "data_services_persitable_input_box";

        public static final String DATA_SERVICES_LINK_URL_GET_PARAMETER_INPUT_VALUE_TABLE_NAME = "data_services_link_url_get_parameter_input_value";

        /**
         * These table-name constants have no "_TABLE_NAME" suffix, and neither do the other plain
         * names down to TRANSACTION_REMAINING_CHILDPAGE_COUNT. They are still SQLite identifiers
         * and follow the same rules: the string is the stored name, and each must be unique
         * without regard to case.
         */
        public static final String NOTIFICATIONS = "notifications";

        public static final String CALENDAR_ITEMS = "calendar_items";

        public static final String START_PAGES = "start_pages";

        public static final String OPTIONS_TABLE_NAME = "options";

        public static final String CLIENT_AUTH_CERTIFICATE_TABLE_NAME = "client_auth_certificate";

        public static final String MAINTENANCE_WINDOW_TABLE_NAME = "maintenance_window";

        /**
         * SQLite compares ASCII table names without regard to case. A new table whose name differs
         * from these camel-case ones only by case would clash with them.
         */
        public static final String ITEMS = "items";

        public static final String ITEM_TABLES = "itemTables";

        public static final String ITEM_TABLE_SCHEMA = "itemTableSchema";

        public static final String ITEM_TABLE_SCHEMA_COLUMNS = "itemTableSchemaColumns";

        public static final String ITEM_TABLE_SCHEMA_INDEXES = "itemTableSchemaIndexes";

        public static final String ITEM_TABLE_SCHEMA_INDEXES_COLUMNS = "itemTableSchemaIndexesColumns";

        public static final String TRANSACTION_SUMMARY_ATTRIBUTES = "transaction_summary_attributes";

        public static final String TRANSACTION_SUMMARY_BOXES = "transaction_summary_boxes";

        public static final String TRANSACTION_SUMMARY_INPUTS = "transaction_summary_inputs";

        public static final String TRANSACTION_SUMMARY_TABLE_INPUT_LINES = "transaction_summary_table_input_lines";

        public static final String TRANSACTION_REMAINING_CHILDPAGE_COUNT = "transaction_remaining_childpage_count";

        public static final String SSO_CONFIGURATIONS_TABLE_NAME = "sso_configurations";

        public static final String SSO_CONFIGURATIONS_ADDITIONAL_POST_PARAMS_TABLE_NAME = "sso_configurations_additional_post_params";

        /**
         * The context is used only to locate the app's database directory.
         */
        public DatabaseOpenHelper(final Context context) {
            // The null factory selects the default cursor factory. The helper only records these
            // arguments here; the file is opened, created or upgraded on the first
            // getReadableDatabase or getWritableDatabase call, so schema errors surface there, not
            // in this constructor.
            super(context, DatabaseOpenHelper.DATABASE_NAME, null, DatabaseOpenHelper.DATABASE_VERSION);
        }

    }
