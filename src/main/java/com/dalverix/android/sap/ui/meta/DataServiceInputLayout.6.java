package com.dalverix.android.sap.ui.meta;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.ResolvedParentFilterFormula;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemField;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemServiceItem;
import com.dalverix.android.sap.materials.dataservices.inputs.TableInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.materials.table.CalculatedDataSource;
import com.dalverix.android.sap.materials.table.CalculatedDataSourceOperand;
import com.dalverix.android.sap.materials.table.DataLine;
import com.dalverix.android.sap.materials.table.ItemDataSource;
import com.dalverix.android.sap.materials.table.Line;
import com.dalverix.android.sap.materials.table.SumLine;
import com.dalverix.android.sap.materials.table.TableInputLine;
import com.dalverix.android.sap.materials.table.TableInputValue;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.FormatUtils;
import com.dalverix.android.sap.util.XmlParserUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.xmlpull.v1.XmlPullParserException;

public class DataServiceInputLayout extends LinearLayout
        implements TextView.OnEditorActionListener, TableInputResolver, ValidationCallback {

    private static final String LOG_TAG;

    private PersistenceService persistenceService;

    private DataServiceDisplayFragment dataServiceDisplayFragment;


    private DataServicePageData pageInputData;


    /**
     * Turns the serialized table data into display lines: one DataLine per parsed row, followed by
     * a SumLine only when the table shows sums. Returns an empty list when the table has no UI
     * definition or the data is empty. On an XML or IO failure it returns whatever lines were
     * completed before the failure, and no sum line.
     */
    @Override
    public List<Line> resolveTableData(String data, TableInput tableInput) {
        List<Line> lines = new ArrayList<>();

        if (tableInput.getUiDefinition() == null) {
            Logger.w(LOG_TAG, "table input " + tableInput.getName() + " without uidefinition");
            return lines;
        }

        if (!TextUtils.isEmpty(data)) {
            Logger.d(LOG_TAG, "resolving table data");
            try {
                List<TableInputLine> tableInputLines = XmlParserUtil.parseTableData(data);
                // A single SumLine accumulates across all rows of this call and is appended once
                // at the end.
                SumLine sumLine = new SumLine();

                for (TableInputLine line : tableInputLines) {
                    // parse line
                    DataLine dataLine = new DataLine();
                    // A row is editable or deletable only if both the table and the row allow it.
                    // Unresolved choice values further down can still switch editing off.
                    dataLine.setAllowEdit(tableInput.isAllowEdit() && line.isAllowEdit());
                    dataLine.setAllowDelete(tableInput.isAllowDelete() && line.isAllowDelete());

                    List<TableInputValue> inputValues = line.getTableInputValues();

                    // Filled per row with the raw value of each input as it is processed. Parent
                    // filter formulas for later inputs in the same row read from it.
                    HashMap<String, String> resolvedInputValues = new HashMap<>();

                    HashMap<String, TableInputValue> inputName2tableInputValue = new HashMap<>();

                    // collect the inputs and make the tableInputValues accessible as input.getName() -> TableInputValue
                    List<Input> inputsSortedFilled = new ArrayList<>();
                    for (TableInputValue tableInputValue : inputValues) {
                        Input input = pageInputData.inputname2input(tableInputValue.getBoxName() + ":" + tableInputValue.getInputName());
                        if (input != null) {
                            inputsSortedFilled.add(input);
                            // Keyed by input name only, not box name. If two values resolve to the
                            // same input name, the map keeps the last one, so both list entries
                            // read that value.
                            inputName2tableInputValue.put(input.getName(), tableInputValue);
                        }

                    }

                    // sort the inputs
                    Collections.sort(inputsSortedFilled, new Comparator<Input>() {
                        @Override
                        public int compare(Input lhs, Input rhs) {
                            return DataServiceUtils.compareInputs(lhs, rhs);
                        }
                    });

                    for (Input input : inputsSortedFilled) {
                        TableInputValue tableInputValue = inputName2tableInputValue.get(input.getName());

                        String value = tableInputValue.getValue();
                        String displayValue = value;
                        int type = input.getInputType();

                        HashMap<String, String> additionalAttributes = new HashMap<>();

                        boolean itemFound = false;

                        if (input.getInputType() == 4) {
                            ChoiceInput choiceInput = (ChoiceInput) input;
                            itemFound = !TextUtils.isEmpty(choiceInput.getItemKeyFieldName());

                            if (!TextUtils.isEmpty(choiceInput.getItemTableName())) {

                                // Without parent filter items, every item of the item table is
                                // searched. The username used for the lookup depends on the
                                // backend's auth type.
                                if (choiceInput.getParentFilterFormulaItems().isEmpty()) {

                                    String selectedUsername;

                                    DataServiceBackend dataServiceBackend1 = persistenceService
                                            .getDataServiceBackendByInternalId(dataServiceDisplayFragment.getBackendId());

                                    SapBackendCredentials credentials;

                                    String authType = dataServiceBackend1.getAuthType();
                                    if ("oneforall".equals(authType)) {
                                        credentials = persistenceService.getCredentials("com.dalverix.android.sap.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
                                    } else if ("sso".equals(authType)) {
                                        SSOLoginConfiguration ssoConfig = persistenceService.getSSOConfigBySystemName(dataServiceBackend1.getSSOLoginSystemName());
                                        if (ssoConfig == null) {
                                            Logger.e(LOG_TAG, "Unexpected error: No SSO system configuration is defined for " + dataServiceBackend1.getSSOLoginSystemName());
                                            credentials = null;
                                        } else {
                                            credentials = persistenceService.getSSOCredentials(ssoConfig);
                                        }
                                    } else if ("none".equals(authType)) {
                                        // With auth type "none" the lookup uses an empty username.
                                        credentials = new SapBackendCredentials();
                                        credentials.setUsername("");
                                        credentials.setPassword("");
                                        credentials.setValid(true);
                                    } else {
                                        credentials = persistenceService.getCredentials(dataServiceBackend1.getInternalId());
                                    }

                                    selectedUsername = credentials.getUsername();

                                    List<ItemServiceItem> items
                                            = persistenceService.getItems(
                                            dataServiceDisplayFragment.getBackendId(),
                                            selectedUsername, choiceInput.getItemTableName());

                                    boolean originalFound = false;

                                    if (items != null) {
                                        List<ChoiceOption> choices = new ArrayList<>();

                                        // The "--" entry with a null key is added only when there
                                        // are items. It is never compared against the stored
                                        // value.
                                        if (!items.isEmpty()) { // add the empty value only if there are any options
                                            // add empty value
                                            ChoiceOption emptyChoiceOption = new ChoiceOption();
                                            emptyChoiceOption.setKey(null);
                                            emptyChoiceOption.setValue("--");
                                            choices.add(emptyChoiceOption);
                                        }

                                        for (ItemServiceItem itemServiceItem : items) {
                                            ItemField field = itemServiceItem.getFieldByName().get(choiceInput.getItemKeyFieldName());
                                            if (field == null) {
                                                continue;
                                            }
                                            String choiceValue = field.getValue();
                                            if (choiceValue.equals(tableInputValue.getValue())) {
                                                if (TextUtils.isEmpty(choiceInput.getItemTextFieldname())) {
                                                    displayValue = choiceValue;
                                                } else {
                                                    // If the text field is missing on the matched item,
                                                    // displayValue stays the raw key value.
                                                    if (itemServiceItem.getFieldByName().containsKey(choiceInput.getItemTextFieldname())) {
                                                        displayValue = itemServiceItem.getFieldByName().get(choiceInput.getItemTextFieldname()).getValue();
                                                    }

                                                }

                                                additionalAttributes.put("key", choiceValue);
                                                originalFound = true;
                                                Logger.d(LOG_TAG, "TableInputValue " + value + " found as " + displayValue);
                                                break;
                                            }

                                        }
                                    }

                                    // Overwrites the earlier key-field check: true only if an
                                    // item's key field equals the stored value.
                                    itemFound = originalFound;

                                } else {
                                    itemFound = false;
                                    if (!TextUtils.isEmpty(value)) {
                                        Logger.d(LOG_TAG, "resolving parentFilterFormula to set TableInputValue " + value + " on " + choiceInput.getName());
                                    }

                                    // With exactly one filter item and no formula, a formula is
                                    // built from the text before the first colon. For example,
                                    // "A:B" becomes "AND(A)". This is set on the shared
                                    // ChoiceInput, so rows processed later reuse it instead of
                                    // building it again.
                                    if (choiceInput.getParentFilterFormula() == null && choiceInput.getParentFilterFormulaItems().size() == 1) {
                                        // try to auto-generate simply field compare statement
                                        String temp = choiceInput.getParentFilterFormulaItems().get(0);
                                        String[] temp2 = temp.split(":");
                                        String fieldName = temp2[0];
                                        choiceInput.setParentFilterFormula("AND(" + fieldName + ")");
                                    }

                                    // resolvedInputValues holds only the inputs sorted before this
                                    // one, so the selection can depend only on those values.
                                    ResolvedParentFilterFormula resolvedParentFilterFormula = DataServiceUtils.parseParentFilterFormula(
                                            choiceInput.getParentFilterFormula(), choiceInput, new ResolvedParentFilterFormula(),
                                            resolvedInputValues, pageInputData, persistenceService
                                    );

                                    // An empty selection skips the item lookup. itemFound stays
                                    // false, so the choice-text fallback below decides what is
                                    // shown.
                                    if (TextUtils.isEmpty(resolvedParentFilterFormula.getSelection())) {
                                        Logger.d(LOG_TAG, "formula resolves to empty selection");
                                    } else {
                                        Logger.d(LOG_TAG, "resolvedParentFilterFormula selection: " + resolvedParentFilterFormula.getSelection());
                                        Logger.d(LOG_TAG, "resolvedParentFilterFormula selectionArgs: " + resolvedParentFilterFormula.getSelectionArgs());

                                        // The username here comes from getUsernameForBackendId,
                                        // not from the auth-type credential lookup used in the
                                        // unfiltered branch.
                                        String selectedUsername = persistenceService.getUsernameForBackendId(dataServiceDisplayFragment.getBackendId());
                                        List<ItemServiceItem> filteredItems = persistenceService.getFilteredItems(
                                                dataServiceDisplayFragment.getBackendId(),
                                                selectedUsername, choiceInput.getItemTableName(), resolvedParentFilterFormula.getSelection(),
                                                resolvedParentFilterFormula.getSelectionArgs().toArray(new String[resolvedParentFilterFormula.getSelectionArgs().size()]),
                                                -1
                                        );
                                        Logger.d(LOG_TAG, "resolvedParentFilterFormula filteredItems: " + filteredItems.size());

                                        for (ItemServiceItem itemServiceItem : filteredItems) {
                                            ItemField field = itemServiceItem.getFieldByName().get(choiceInput.getItemKeyFieldName());
                                            if (field == null) {
                                                continue;
                                            }
                                            String choiceValue = field.getValue();
                                            if (choiceValue.equals(value)) {
                                                if (TextUtils.isEmpty(choiceInput.getItemTextFieldname())) {
                                                    displayValue = choiceValue; // show the key if no text was assigned
                                                } else {
                                                    if (itemServiceItem.getFieldByName().containsKey(choiceInput.getItemTextFieldname())) {
                                                        displayValue = itemServiceItem.getFieldByName().get(choiceInput.getItemTextFieldname()).getValue();
                                                    }
                                                }

                                                additionalAttributes.put("key", choiceValue);
                                                itemFound = true;
                                                Logger.d(LOG_TAG, "TableInputValue " + value + " found as " + displayValue);
                                                break;
                                            }

                                        }
                                    }
                                }

                                // When a value cannot be matched, the stored choice text is shown,
                                // otherwise the raw value. Either way the row becomes read-only.
                                // If both are empty, nothing changes and editing stays as set
                                // before.
                                if (!itemFound) { // item (with or without key) not found
                                    if (!TextUtils.isEmpty(tableInputValue.getChoiceText())) {
                                        Logger.d(LOG_TAG, "ChoiceInput " + choiceInput.getName() + " could not be resolved, value " + tableInputValue.getValue() + " not found in filteredItems, using choicetext");
                                        displayValue = tableInputValue.getChoiceText();
                                        dataLine.setAllowEdit(false);
                                    } else if (!TextUtils.isEmpty(tableInputValue.getValue())) {
                                        Logger.w(LOG_TAG, "ChoiceInput " + choiceInput.getName() + " could not be resolved, value " + tableInputValue.getValue() + " not found in filteredItems");
                                        displayValue = tableInputValue.getValue();
                                        dataLine.setAllowEdit(false);
                                    }
                                }
                            } else {
                                // For static choices the "key" attribute is always the raw value,
                                // even when no option matches.
                                additionalAttributes.put("key", value);

                                itemFound = false;
                                for (ChoiceOption option : choiceInput.getChoices()) {
                                    boolean matchesChoiceOption = value.equals(option.getKey());
                                    // an empty value matches an option with an empty key
                                    matchesChoiceOption |= (TextUtils.isEmpty(value) && TextUtils
                                            .isEmpty(option.getKey()));

                                    if (matchesChoiceOption) {
                                        itemFound = true;
                                        displayValue = option.getDisplayFormattedValue(choiceInput.getDisplayFormat(), choiceInput.isShowKeys());
                                        break;
                                    }
                                }

                                // The raw-value fallback locks the row only when the input has
                                // options. An input with no options shows its value as-is and
                                // stays editable.
                                if (!itemFound) { // value not found
                                    if (!TextUtils.isEmpty(tableInputValue.getChoiceText())) {
                                        Logger.d(LOG_TAG, "Could not find choice value for key " + displayValue + " on input " + choiceInput.getName() + ", using choicetext");
                                        displayValue = tableInputValue.getChoiceText();
                                        dataLine.setAllowEdit(false);
                                    } else if (choiceInput.getChoices().length > 0) {
                                        Logger.w(LOG_TAG, "Could not find choice value for key " + displayValue + " on input " + choiceInput.getName());
                                        displayValue = tableInputValue.getValue();
                                        dataLine.setAllowEdit(false);
                                    }
                                }

                            }
                        } else if (input.getInputType() == 5) {
                            DateInput dateInput = (DateInput) input;
                            // If the value does not parse with the input's date format, the raw
                            // string is shown. The "dateFormat" attribute is stored regardless,
                            // because calculated sources check it for "W".
                            Date d = FormatUtils.parseDateInputValue(value, dateInput.getDateFormat());
                            if (d != null) {
                                displayValue = FormatUtils.getSimpleDateFormat(dateInput, getContext()).format(d);
                            }

                            additionalAttributes.put("dateFormat", dateInput.getDateFormat());

                        } else if (input.getInputType() == 2) {
                            TextInput textInput = (TextInput) input;
                            // An empty Number field becomes "0" in both the raw and the display
                            // value. Sums and calculated formulas then get a number instead of an
                            // empty string.
                            if ("Number".equalsIgnoreCase(textInput.getType())) {
                                if (TextUtils.isEmpty(value)) {
                                    // set default value
                                    value = "0";
                                    displayValue = value;
                                }

                                additionalAttributes.put("type", textInput.getType());
                            }
                            // For example, 2 decimal places give the pattern "0.00", so "7.5" is
                            // shown as "7.50". NumberFormatException is an
                            // IllegalArgumentException, so an unparsable value is only logged and
                            // displayValue stays raw.
                            if (textInput.getNumberDecimalPlaces() > 0) {
                                String pattern = "0.";
                                for (int i = 0; i < textInput.getNumberDecimalPlaces(); i++) {
                                    pattern += "0";
                                }
                                try {
                                    displayValue = new DecimalFormat(pattern).format(Double.parseDouble(value));
                                    additionalAttributes.put("decimal_pattern", pattern);
                                } catch (IllegalArgumentException e) {
                                    Logger.e(LOG_TAG, "Failed to parse value as number despite NumberDecimalPlaces being set");
                                }
                            }
                        }

                        // Stores the raw value, after the Number default of "0", not the formatted
                        // display text.
                        resolvedInputValues.put(input.getName(), value);
                        // The column key is looked up by input name only. The box name is used
                        // only to find the Input.
                        String dataSourceKey = tableInput.getInputDataSourceKey(tableInputValue.getInputName());
                        dataLine.addValue(dataSourceKey, displayValue);
                        dataLine.addRawValue(dataSourceKey, value);
                        dataLine.addInputType(dataSourceKey, type);
                        dataLine.addAdditionalAttributes(dataSourceKey, additionalAttributes);

                        if (tableInput.isShowSum(dataSourceKey)) {
                            try {
                                // The sum parses the display value, not the raw value. A comma
                                // becomes a dot, so "1,5" adds 1.5. "1.234,5" becomes "1.234.5",
                                // which fails and is only logged.
                                displayValue = displayValue.replace(',', '.');
                                double doubleValue = Double.parseDouble(displayValue);
                                sumLine.addValue(doubleValue, dataSourceKey);
                            } catch (NumberFormatException | NullPointerException e) {
                                Logger.w(LOG_TAG, "failed to parse value " + displayValue + " for sum");
                            }
                        }
                    }

                    // Runs after all inputs of the row, because the formula reads values already
                    // added to dataLine.
                    for (CalculatedDataSource calculatedDataSource : tableInput.getCalculatedDataSources()) {
                        // resolve used items
                        double result = DataServiceUtils.resolveDataSourceFormulaForLine(calculatedDataSource.getFormula(), dataLine);

                        // check if we have a time type
                        boolean timeTypeFound = false;
                        CalculatedDataSourceOperand operand1 = calculatedDataSource.getFormula().getOperand1();
                        CalculatedDataSourceOperand operand2 = calculatedDataSource.getFormula().getOperand2();
                        // If either operand is a date input with format "W", the result is treated
                        // as milliseconds and shown as hours and minutes instead of a decimal
                        // number.
                        if ("W".equals(dataLine.getAdditionalAttributes(operand1.getDataSourceKey()).get("dateFormat"))
                                || "W".equals(dataLine.getAdditionalAttributes(operand2.getDataSourceKey()).get("dateFormat"))) {
                            timeTypeFound = true;
                        }

                        if (!timeTypeFound) {
                            // apply formatting
                            String pattern = "0.";
                            for (int i = 0; i < calculatedDataSource.getDecimalPlaces(); i++) {
                                pattern += "0";
                            }
                            String formatted = new DecimalFormat(pattern).format(result);

                            dataLine.addValue(calculatedDataSource.getDataSourceKey(), formatted);
                            // The raw value is the rounded string, so anything reading raw values
                            // sees the formatted number.
                            dataLine.addRawValue(calculatedDataSource.getDataSourceKey(), formatted);
                            // Marked as a text input of type "Number" so it is handled like a
                            // numeric text field.
                            dataLine.addInputType(calculatedDataSource.getDataSourceKey(), 2);

                            HashMap<String, String> additionalAttributes = new HashMap<>();
                            additionalAttributes.put("type", "Number");

                            // get sum, format pattern
                            boolean showSum = tableInput.isShowSum(calculatedDataSource.getDataSourceKey());
                            if (showSum) {
                                // The sum adds the unrounded result. The pattern is stored so the
                                // sum is formatted the same way as the column.
                                sumLine.addValue(result, calculatedDataSource.getDataSourceKey());
                                sumLine.addFormatPattern(calculatedDataSource.getDataSourceKey(), pattern);
                                additionalAttributes.put("decimal_pattern", pattern);
                            }

                            dataLine.addAdditionalAttributes(calculatedDataSource.getDataSourceKey(), additionalAttributes);

                        } else {
                            // result in ms
                            long time = (long) (result);
                            long hoursInMillis = TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(time));
                            long minutesInMillis = TimeUnit.MILLISECONDS.toMinutes(time - hoursInMillis);

                            String formatted = String.format("%02d:%02d",
                                    TimeUnit.MILLISECONDS.toHours(time),
                                    minutesInMillis);

                            dataLine.addValue(calculatedDataSource.getDataSourceKey(), formatted);
                            // The raw value is the unformatted double, for example "5400000.0".
                            // This branch sets no input type, no attributes and no sum.
                            dataLine.addRawValue(calculatedDataSource.getDataSourceKey(), String.valueOf(result));

                        }

                    }

                    // resolve dependent items
                    String selectedUsername = persistenceService.getUsernameForBackendId(dataServiceDisplayFragment.getBackendId());
                    // Item data sources fill extra columns from item tables, taking the row's
                    // value of the named choice input as the lookup key.
                    for (ItemDataSource itemDataSource : tableInput.getItemDataSources()) {
                        String inputName = itemDataSource.getInputName();
                        String dataSourceKey = itemDataSource.getDataSourceKey();
                        String itemId = null;

                        TableInputValue tableInputValue = line.getTableInputValue(inputName);
                        if (tableInputValue != null) {
                            Input input = pageInputData.inputname2input(tableInputValue.getBoxName() + ":" + tableInputValue.getInputName());


                            if (input != null && input.getInputType() == 4) {
                                ChoiceInput choiceInput = (ChoiceInput) input;
                                // Without a key field name, the stored value is the itemId itself.
                                if (TextUtils.isEmpty(choiceInput.getItemKeyFieldName())) {
                                    // no ItemKeyFieldName set, we directly have the itemId in the tableInputValue.getValue()
                                    itemId = tableInputValue.getValue();
                                    ItemField detailItemField = null;

                                    if (!TextUtils.isEmpty(itemId)) {
                                        ItemServiceItem item = persistenceService.getItem(dataServiceDisplayFragment.getBackendId(),
                                                selectedUsername, itemDataSource.getItemTable(), itemId);
                                        // Only the field named by the data source is taken from
                                        // the item.
                                        detailItemField = item.getFieldByName().get(itemDataSource.getItemTableFieldName());
                                    } else {
                                        Logger.w(LOG_TAG, "Itemid not found for choiceInput " + tableInputValue.getInputName() + ", dataSourceKey " + dataSourceKey);
                                    }

                                    if (detailItemField != null) {
                                        dataLine.addItemField(dataSourceKey, detailItemField);
                                        dataLine.addValue(dataSourceKey, detailItemField.getValue());
                                        // Image fields are marked with input type 6 so the column
                                        // can be shown as an image.
                                        if ("image".equalsIgnoreCase(detailItemField.getType())) {
                                            dataLine.addInputType(dataSourceKey, 6);
                                        }
                                    } else {
                                        Logger.w(LOG_TAG, "detail value not found for tableInput " + tableInput.getName() + " with dataSourceKey " + dataSourceKey);
                                    }
                                } else {
                                    // now figure out the Itemid

                                    // 1) value, fieldname -> get id
                                    // 2) date with Itemid -> get detail value
                                    String itemValue = tableInputValue.getValue();
                                    String itemTableFieldName = itemDataSource.getItemTableFieldName();

                                    String itemTable = itemDataSource.getItemTable();

                                    int itemTableKey = persistenceService.getItemTableKey(
                                            dataServiceDisplayFragment.getBackendId(), selectedUsername, itemTable);

                                    String joinCol1 = choiceInput.getItemKeyFieldName();

                                    List<ItemServiceItem> filteredItems = null;

                                    ResolvedParentFilterFormula resolvedFormula = null;

                                    // This runs after the whole row has been processed, so the
                                    // formula can use every input of the row. Here a null result
                                    // object is passed, unlike the call further up.
                                    if (!TextUtils.isEmpty(choiceInput.getParentFilterFormula())) {
                                        resolvedFormula = DataServiceUtils.parseParentFilterFormula(
                                                choiceInput.getParentFilterFormula(), choiceInput, null,
                                                resolvedInputValues, pageInputData, persistenceService);
                                    }

                                    List<String> selectionArgs = new ArrayList<>();

                                    String selection;
                                    // The per-table column schema joins on col_<key field>. The
                                    // generic schema matches rows of the items table by value,
                                    // fieldName and itemTableKey. The order of the arguments added
                                    // below must match the order of the ? placeholders in each
                                    // selection.
                                    if (persistenceService.getDataServiceConfig(dataServiceDisplayFragment.getBackendId(),
                                            selectedUsername).isItemDatabaseSchemaSupported()) {
                                        if (resolvedFormula != null) {
                                            selection = "itemId IN (SELECT itemId FROM sqlTableName WHERE col_"
                                                    + joinCol1 + " = ? AND " + resolvedFormula.getSelection() + ")";
                                            selectionArgs.add(itemValue);
                                            selectionArgs.addAll(resolvedFormula.getSelectionArgs());
                                        } else {
                                            selection = "itemId IN (SELECT itemId FROM sqlTableName WHERE col_"
                                                    + joinCol1 + " = ?)";
                                            selectionArgs.add(itemValue);
                                        }

                                    } else {
                                        if (resolvedFormula != null) {
                                            // Dependent
                                            selection = "itemId IN (SELECT itemId FROM items WHERE value = ? AND fieldName = ? AND itemTableKey = ? AND "
                                                    + resolvedFormula.getSelection()
                                                    + ") AND fieldName = ?";

                                            selectionArgs.add(itemValue);
                                            selectionArgs.add(joinCol1);
                                            selectionArgs.add(String.valueOf(itemTableKey));
                                            selectionArgs.addAll(resolvedFormula.getSelectionArgs());
                                            selectionArgs.add(itemTableFieldName);
                                        } else {
                                            // Normal
                                            selection = "itemId IN (SELECT itemId FROM items WHERE value = ? AND fieldName = ? AND itemTableKey = ?) AND fieldName = ?";

                                            selectionArgs.add(itemValue);
                                            selectionArgs.add(joinCol1);
                                            selectionArgs.add(String.valueOf(itemTableKey));
                                            selectionArgs.add(itemTableFieldName);
                                        }
                                    }

                                    filteredItems = persistenceService.getFilteredItems(
                                            dataServiceDisplayFragment.getBackendId(),
                                            selectedUsername,
                                            itemDataSource.getItemTable(),
                                            selection,
                                            selectionArgs.toArray(new String[selectionArgs.size()]),
                                            -1
                                    );


                                    // Only the first matching item is used. Any others are
                                    // ignored.
                                    if (!filteredItems.isEmpty()) {
                                        ItemField field = filteredItems.get(0).getFieldByName().get(itemTableFieldName);
                                        if (field != null) {
                                            dataLine.addItemField(dataSourceKey, field);
                                            dataLine.addValue(dataSourceKey, field.getValue());
                                            if ("image".equalsIgnoreCase(field.getType())) {
                                                dataLine.addInputType(dataSourceKey, 6);
                                            }
                                        } else {
                                            Logger.w(LOG_TAG, "item value not found for tableInput " + tableInput.getName() + " with dataSourceKey " + dataSourceKey);
                                        }
                                    } else {
                                        Logger.w(LOG_TAG, "itemserviceitem not found for tableInput " + tableInput.getName() + " with dataSourceKey " + dataSourceKey);
                                    }
                                }
                            } else {
                                Logger.w(LOG_TAG, "no Input found for itemDataSource in tableInput " + tableInput.getName() + " with dataSourceKey " + dataSourceKey);
                            }
                        } else {
                            Logger.w(LOG_TAG, "no tableInputValue for tableInput " + tableInput.getName() + " with dataSourceKey " + dataSourceKey);
                        }
                    }

                    // Rows keep the order of the parsed table data.
                    lines.add(dataLine);
                }

                if (tableInput.isShowSum()) {
                    lines.add(sumLine);
                }
            } catch (XmlPullParserException | IOException e) {
                Logger.w(LOG_TAG, "failed to parse tableData: " + e + e.getMessage());
            }
        }

        return lines;
    }

}
