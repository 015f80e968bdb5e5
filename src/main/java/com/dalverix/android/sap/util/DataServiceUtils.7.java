package com.dalverix.android.sap.util;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.comm.ws.transport.BasicAuthProxyHttpTransport;
import com.dalverix.android.sap.conditional.ConditionCheck;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.dataservices.SapBackendAuth;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.items.ItemTable;
import com.dalverix.android.sap.materials.items.ItemTableColumn;
import com.dalverix.android.sap.materials.items.ItemTableIndex;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.meta.DateInputView;
import com.dalverix.android.sap.ui.meta.F4Layout;
import com.dalverix.android.sap.ui.meta.FileInputView;
import com.dalverix.android.sap.ui.meta.GPSInputView;
import com.dalverix.android.sap.ui.meta.HtmlView;
import com.dalverix.android.sap.ui.meta.PhotoInputView;
import com.dalverix.android.sap.ui.meta.SummaryInputView;
import com.dalverix.android.sap.ui.meta.TableInputView;

import de.drarivel.sap.ws.callback.BytesLoadedCallback;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.ksoap2.transport.Transport;

import dorlaria.__M4S__IS_ITEM_TABLE_COLUMN;
import dorlaria.__m4s__isItemTabFieldNameT;
import dorlaria.__m4s__isItemTabIndexes;
import dorlaria.__m4s__isItemTabIndexesTab;
import dorlaria.__m4s__isItemTableSchema;

public final class DataServiceUtils {

    /**
     * Builds the transport for the given backend; service 0 is the data service,
     * 1 the config service and 2 the item service.
     */
    public static Transport buildDsTransport(final String backendInternalId, final SapBackendAuth auth, final int service, final BytesLoadedCallback bytesLoadedCallback) {
        // Both are final, so every auth branch below must assign them exactly once.
        final String username;
        final String password;
        String ssoCookieName = null;
        String ssoCookie = null;
        final StringBuilder sb = new StringBuilder();

        final PersistenceService ps = SAPApplication.getInstance().getPersistenceService();

        final DataServiceBackend backendConfig = ps.getDataServiceBackendByInternalId(backendInternalId);
        final SapBackendCredentials credentials = auth.getCredentials();

        if ("username".equals(auth.getAuthType()) ||
                "oneforall".equals(auth.getAuthType())) {

            if (credentials != null) {
                username = credentials.getUsername();
                password = credentials.getPassword();
            } else {
                username = "";
                password = "";
            }
            sb.append("User: ");
            sb.append(username);
            // Only the password length is logged, never the password itself.
            if (password != null) {
                sb.append(" PasswordLength: ");
                sb.append(password.length());
            } else {
                sb.append(" Password: null");
            }
            if ("oneforall".equals(auth.getAuthType())) {
                sb.append(" (global one-for-all user/pass)");
            }
        }
        else if ("sso".equals(auth.getAuthType())) {
            username = "";
            password = "";
            // Without an SSO configuration, cookie name and cookie stay null and the request is
            // sent with empty basic credentials.
            SSOLoginConfiguration ssoConfig    = ps.getSSOConfigBySystemName(auth.getSSOSystemName());
            if (ssoConfig != null) {
                ssoCookieName = ssoConfig.getCookieName();
                ssoCookie     = ps.getSSOLoginCookie(auth.getSSOSystemName());
                sb.append("authentication by SSO cookie");
                // A configured system with no stored cookie still passes the null cookie to the
                // transport. The log records the absence.
                if (ssoCookie == null){
                    sb.append(", no cookie found");
                }else{
                    sb.append(", length: " + ssoCookie.length());
                }
            }else{
                sb.append("no authentication due to missing SSO configuration");
            }
        }
        else{
            username = "";
            password = "";
            // Certificate, "none" and any unrecognized auth type all send empty credentials.
            // Unrecognized types add nothing to the log line.
            if ("certificate".equals(auth.getAuthType())){
                sb.append("authentication by certificate");
            }
            else if ("none".equals(auth.getAuthType())){
                sb.append("no authentication, authtype set to none");
            }
        }

        String url = null;

        // A service value other than 0, 1 or 2 leaves url null, and that null is passed to the
        // transport.
        switch (service) {
            case 0:
                url = backendConfig.getDataUrl();
                sb.append(" Calling data service with url ");
                sb.append(url);
                break;
            case 1:
                url = backendConfig.getConfigUrl();
                sb.append(" Calling config service with url ");
                sb.append(url);
                break;
            case 2:
                url = backendConfig.getItemServiceUrl();
                sb.append(" Calling item service with url ");
                sb.append(url);
                break;
        }

        Logger.v("TransportFactory", sb.toString());

        // Each transport gets a fresh GUID as its conversation id, so separate calls never share
        // one.
        String conversationId = PersistenceService.getGuid();

        return new BasicAuthProxyHttpTransport(url, username, password, null, null, ssoCookieName, ssoCookie, conversationId, bytesLoadedCallback);
    }

    /**
     * Applies the style on the input view
     */
    public static void applyStyle(Input input, View view, DataServicePageData pageData) {
        PersistenceService ps = SAPApplication.getInstance().getPersistenceService();

        SapStyle style = null;
        SapStyle tempStyle;

        // Styling precedence: a mandatory style first, then a read-only style. Each tries the
        // input's own style name before the page-wide default name.
        if (input.isMandatory() == ConditionCheck.meetsConditions(input.getMandatoryFormula(), pageData)) {
            // now we determine the style based on the input field values
            tempStyle = ps.getStyle(input.getStyleMandatory());
            if (tempStyle == null) {
                tempStyle = ps.getStyle("pageinputmandatory");
                if (tempStyle != null) {
                    style = tempStyle;
                }
            } else {
                style = tempStyle;
            }
        } else if (input.isReadOnly() == ConditionCheck.meetsConditions(input.getReadOnlyFormula(), pageData)) {
            // now we determine the style based on the input field values
            tempStyle = ps.getStyle(input.getStyleReadOnly());
            if (tempStyle == null) {
                tempStyle = ps.getStyle("pageinputreadonly");
                if (tempStyle != null) {
                    style = tempStyle;
                }
            } else {
                style = tempStyle;
            }
        }

        // now we determine the fallback styles
        if (style == null) {
            style = ps.getStyle(input.getStyle());
        }

        if (style == null) {
            style = ps.getStyle("pageinput");
        }
        if (style == null) {
            Logger.w("DataServiceUtils", "Failed to find style for input");
            return;
        }

        // now we apply the determined style
        TextView label = (TextView) pageData.getLabelView(view);
        if (label != null) {
            label.setTextColor(ps.getColor(style.getLabelTextColor()).getValue());
        }

        // A non-blank F4 page name takes precedence over the input type. Any such input is styled
        // as an F4Layout, whatever getInputType() returns.
        if (input.getAssignedF4PageName() != null && !"".equals(input.getAssignedF4PageName().trim())) {
            F4Layout f4Layout = (F4Layout) view;
            EditText editableTextView = f4Layout.getF4EditText();
            editableTextView.setTextSize(ps.getFontSize(style));
            editableTextView.setTextColor(ps.getColor(style.getTextColor()).getValue());
            editableTextView.setHintTextColor(ps.getColor(style.getLabelTextColor()).getValue());
            f4Layout.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
            // setBackgroundColor installs a color drawable, so getBackground() is non-null here.
            // The alpha must be set after the color. 220 of 255 leaves the background about 86%
            // opaque. The same pattern repeats for every input type below.
            f4Layout.getBackground().setAlpha(220);
        } else {
            // Each input type is cast to the view class built for it. A view of another class
            // throws ClassCastException. Types with no branch here, such as 11, get only the label
            // color set above.
            if (input.getInputType() == 4) {
                ChoiceInput ci = (ChoiceInput) input;
                if ("radiobuttons".equalsIgnoreCase(ci.getType())) {
                    view.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                    view.getBackground().setAlpha(220);
                } else { //  listbox, we must handle direct key and barcode
                    // Listboxes with barcode, direct key entry or item database use the extended
                    // choice view registered under the input name key. Plain listboxes color their
                    // parent layout instead.
                    if (ci.isBarcodeField() || ci.isAllowDirectKeyEntry() || ci.isItemUseDatabase()) {
                        View outer = pageData.inputname2ExtendedChoiceView(input.getInputNameKey());
                        if (outer != null) {
                            outer.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                            outer.getBackground().setAlpha(220);

                            // inner part
                            TextInputLayout directKeyTextInputLayout = outer.findViewById(R.id.choice_extended_direct_key_textinputlayout);
                            if (directKeyTextInputLayout != null) {
                                directKeyTextInputLayout.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                                directKeyTextInputLayout.getBackground().setAlpha(220);
                                directKeyTextInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(ps.getColor(style.getLabelTextColor()).getValue()));
                                EditText directKeyEditText = directKeyTextInputLayout.getEditText();
                                directKeyEditText.setTextSize(ps.getFontSize(style));
                                directKeyEditText.setTextColor(ps.getColor(style.getTextColor()).getValue());
                                directKeyEditText.setHintTextColor(ps.getColor(style.getLabelTextColor()).getValue());
                            }
                        }
                    } else {
                        // Only a LinearLayout parent is colored. A spinner with any other parent
                        // keeps its background unchanged.
                        ViewParent parent = view.getParent();
                        if (parent instanceof LinearLayout) {
                            LinearLayout spinnerLinearLayout = (LinearLayout) parent;
                            spinnerLinearLayout.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                            spinnerLinearLayout.getBackground().setAlpha(220);
                        }
                    }
                }
            } else if (input.getInputType() == 5) {
                if (label != null) {
                    // the label gets three quarters of the style's font size
                    label.setTextSize(TypedValue.COMPLEX_UNIT_SP, ps.getFontSize(style) / 4f * 3f);
                    label.setTextColor(ps.getColor(style.getLabelTextColor()).getValue());
                }
                ViewParent parent = view.getParent();
                if (parent instanceof LinearLayout) {
                    LinearLayout dateLinearLayout = (LinearLayout) parent;
                    dateLinearLayout.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                    dateLinearLayout.getBackground().setAlpha(220);
                }
                ((DateInputView) view).setTextSize(ps.getFontSize(style));
            } else if (input.getInputType() == 2) {
                TextInputLayout textInputLayout = (TextInputLayout) view;
                textInputLayout.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                textInputLayout.getBackground().setAlpha(220);
                textInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(ps.getColor(style.getLabelTextColor()).getValue()));
                EditText editText = textInputLayout.getEditText();
                editText.setTextSize(ps.getFontSize(style));
                editText.setTextColor(ps.getColor(style.getTextColor()).getValue());
                editText.setHintTextColor(ps.getColor(style.getLabelTextColor()).getValue());
            } else if (input.getInputType() == 3) {
                final CheckboxInput cb = (CheckboxInput) input;
                // The "CheckboxLeftTextLeft" alignment is built as a CheckBox, and every other
                // alignment as a CheckedTextView. Both use the label color for their text.
                if ("CheckboxLeftTextLeft".equals(cb.getUiAlignment())) {
                    CheckBox appCompatCheckbox = (CheckBox) view;
                    appCompatCheckbox.setTextSize(ps.getFontSize(style));
                    appCompatCheckbox.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                    appCompatCheckbox.getBackground().setAlpha(220);
                    appCompatCheckbox.setTextColor(ps.getColor(style.getLabelTextColor()).getValue());
                } else {
                    CheckedTextView checkedTextView = (CheckedTextView) view;
                    checkedTextView.setTextSize(ps.getFontSize(style));
                    checkedTextView.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                    checkedTextView.getBackground().setAlpha(220);
                    checkedTextView.setTextColor(ps.getColor(style.getLabelTextColor()).getValue());
                }
            } else if (input.getInputType() == 6) {
                PhotoInputView photoInput = (PhotoInputView) view;
                photoInput.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                photoInput.getBackground().setAlpha(220);
                photoInput.setLabelColor(ps.getColor(style.getLabelTextColor()).getValue());
                photoInput.setLabelTextSize(ps.getFontSize(style));
            } else if (input.getInputType() == 7) {
                GPSInputView gpsInput = (GPSInputView) view;
                gpsInput.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                gpsInput.getBackground().setAlpha(220);
                gpsInput.setLabelColor(ps.getColor(style.getLabelTextColor()).getValue());
                gpsInput.setLabelTextSize(ps.getFontSize(style));
            } else if (input.getInputType() == 1) {
                // Buttons take only the font size. Background and colors are left as built.
                final AppCompatButton button = (AppCompatButton) view;
                button.setTextSize(ps.getFontSize(style));
            } else if (input.getInputType() == 9) {
                SummaryInputView summaryInput = (SummaryInputView) view;
                summaryInput.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                summaryInput.getBackground().setAlpha(220);
                summaryInput.setLabelColor(ps.getColor(style.getLabelTextColor()).getValue());
            } else if (input.getInputType() == 8) {
                FileInputView fileInput = (FileInputView) view;
                fileInput.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                fileInput.getBackground().setAlpha(220);
                fileInput.setLabelColor(ps.getColor(style.getLabelTextColor()).getValue());
                fileInput.setLabelTextSize(ps.getFontSize(style));
            } else if (input.getInputType() == 10) {
                TableInputView tableInput = (TableInputView) view;
                tableInput.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                tableInput.getBackground().setAlpha(220);
            } else if (input.getInputType() == 12) {
                HtmlView htmlView = (HtmlView) view;
                htmlView.setBackgroundColor(ps.getColor(style.getBackgroundColor()).getValue());
                htmlView.getBackground().setAlpha(220);
            }
        }
    }

    /**
     * Converts the SOAP item table schema into an ItemTable, keeping the column order and index
     * order of the schema.
     */
    public static ItemTable convertItemTableSchema(__m4s__isItemTableSchema schema) {
        // Schema entries
        List<ItemTableColumn> columns = new ArrayList<>();
        // Table columns are read without a null check, unlike the indexes below, so the schema
        // must always carry a column list.
        Vector<?> items = schema.getTableColumns().getItems();
        for (Object item : items) {
            __M4S__IS_ITEM_TABLE_COLUMN column = (__M4S__IS_ITEM_TABLE_COLUMN) item;
            columns.add(new ItemTableColumn(column.getNAME(), column.getTYPE()));
        }

        // Indices
        List<ItemTableIndex> tableIndexes = new ArrayList<>();
        // A missing index table, or one without items, yields an empty index list rather than an
        // error.
        __m4s__isItemTabIndexesTab indexesTab = schema.getTableIndexes();
        if (indexesTab != null && indexesTab.getItems() != null) {
            for (Object _index : indexesTab.getItems()) {
                __m4s__isItemTabIndexes index = (__m4s__isItemTabIndexes) _index;
                String indexName = index.getTableIndexName();
                String indexColumnHash = index.getTableIndexColumnsHash();

                __m4s__isItemTabFieldNameT fieldNameT = index.getTableIndexColumns();
                List<String> fieldNames = new ArrayList<>();
                for (Object _field : fieldNameT.getItems()) {
                    String string = (String) _field;
                    fieldNames.add(string);
                }

                // Indexes without a name are logged and skipped. Their field names are still read
                // first, so a malformed column list fails even for a skipped index.
                if (!TextUtils.isEmpty(indexName)) {
                    tableIndexes.add(new ItemTableIndex(indexName, indexColumnHash, fieldNames));
                } else {
                    Logger.w("DataServiceUtils", "Error in convertItemTableSchema, tableIndexName is empty, skipping");
                }
            }
        }

        // The third ItemTable argument is always null at this point.
        return new ItemTable(schema.getTablename(), schema.getTableColumnsSchemaHash(), null, columns, tableIndexes);
    }
}
