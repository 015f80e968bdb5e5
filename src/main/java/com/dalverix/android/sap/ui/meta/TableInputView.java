/*
 * Android view that shows a table input as a list of lines and lets the user add or edit lines by
 * copying values from other form inputs. handleTableButton is the entry point: the table button's
 * current label decides whether a new line is built (create mode) or the line loaded by edit() is
 * rewritten (edit mode). Both paths gather values through TableInputResolver, run mandatory,
 * formula and group-sum checks, then hand the line to TableLineAdapter and reset the linked
 * inputs. editDataLine and the table input's edit-mode flag are the state shared by edit(),
 * handleTableButton and the validators, so edit() must run before an edit-mode save. getValue and
 * setValue convert between the lines and an XML value, and isValueChanged compares the current
 * lines against the last stored value.
 */
package com.dalverix.android.sap.ui.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInput;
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
import com.dalverix.android.sap.materials.table.DataSource;
import com.dalverix.android.sap.materials.table.DetailCell;
import com.dalverix.android.sap.materials.table.GroupSumValidation;
import com.dalverix.android.sap.materials.table.InputDataSource;
import com.dalverix.android.sap.materials.table.ItemDataSource;
import com.dalverix.android.sap.materials.table.Line;
import com.dalverix.android.sap.materials.table.LineColumn;
import com.dalverix.android.sap.materials.table.LineComparator;
import com.dalverix.android.sap.materials.table.SumLine;
import com.dalverix.android.sap.materials.table.TableAdapterCallback;
import com.dalverix.android.sap.materials.table.UiDefinition;
import com.dalverix.android.sap.materials.table.Validation;
import com.dalverix.android.sap.materials.table.ValidationFormula;
import com.dalverix.android.sap.materials.table.ValidationOperand;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.services.handler.GetImageHandler;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.FormatUtils;
import com.dalverix.android.sap.util.LayoutUtils;

import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlSerializer;

/**
 * Implements TableAdapterCallback so the list adapter can fetch styles, fonts, colors, the UI
 * definition and the read-only state from here; edit() and onContentChanged() are callback methods
 * as well, through which the adapter reports back.
 */
public class TableInputView extends LinearLayout implements TableAdapterCallback {

    /**
     * Table definition and holder of the last stored XML value; its edit-mode flag is switched on
     * by edit(), switched off by a successful edit-mode save, and feeds isReadOnly().
     */
    private final TableInput tableInput;
    /**
     * Gateway to the rest of the form: looks up other inputs and their views, reads and formats
     * their values, resolves styles and formulas, resets inputs and parses stored table data.
     */
    private final TableInputResolver tableInputResolver;
    /**
     * Null when the table has no UI definition; the methods that read lines check for null before
     * using it.
     */
    private TableLineAdapter tableLineAdapter;
    /**
     * Set from setEnabled and combined with the table's edit-mode flag in isReadOnly().
     */
    private boolean readOnly;
    private ListView tableList;
    /**
     * Notified after a line is added, replaced or changed through the adapter; may be null, so
     * every call site checks it first.
     */
    private OnContentChangedListener listener;
    private static final String LOG_TAG = "TableInputView";

    /**
     * Line currently loaded into the form inputs by edit() or setEditDataLine(); the edit-mode
     * save writes into it and then clears it, and the validators skip it so a line is never
     * compared with its own old values.
     */
    private DataLine editDataLine;

    /**
     * Inflates the table layout into this view; the list and adapter are only created when the
     * table has a UI definition, otherwise the view stays empty and only a warning is logged.
     */
    public TableInputView(Context context, TableInput tableInput, TableInputResolver tableInputResolver) {
        super(context);
        this.tableInputResolver = tableInputResolver;
        this.tableInput = tableInput;

        LayoutInflater.from(context).inflate(R.layout.table_input, this, true);
        super.setOrientation(VERTICAL);

        if (tableInput.getUiDefinition() != null) {
            // set up the list view
            tableList = findViewById(R.id.table_input_list);
            tableLineAdapter = new TableLineAdapter(context, this);
            tableList.setAdapter(tableLineAdapter);

            // The dynamic height is applied once the adapter is attached and again from setValue
            // and reLayout whenever the set of lines changes.
            LayoutUtils.setDynamicHeight(tableList);
        } else {
            Logger.w(LOG_TAG, "view for " + tableInput.getName() + " created without uiDefinition, unable to display");
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // readOnly is the inverse of enabled; the adapter is refreshed so the rows are redrawn
        // against the new isReadOnly() result.
        super.setEnabled(enabled);
        readOnly = !enabled;
        if (tableLineAdapter != null) {
            tableLineAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public UiDefinition getUiDefinition() {
        return tableInput.getUiDefinition();
    }

    @Override
    public SapStyle getHeaderStyle() {
        return tableInputResolver.getStyle(tableInput.getHeaderStyle());
    }

    @Override
    public SapStyle getDetailHeaderStyle() {
        SapStyle style = tableInputResolver.getStyle(tableInput.getDetailHeaderStyle());
        if (style == null) {
            // no distinct detail header style defined, use header style
            style = tableInputResolver.getStyle(tableInput.getHeaderStyle());
        }
        return style;
    }

    @Override
    public SapStyle getLine1Style() {
        return tableInputResolver.getStyle(tableInput.getLine1Style());
    }

    @Override
    public SapStyle getLine2Style() {
        return tableInputResolver.getStyle(tableInput.getLine2Style());
    }

    @Override
    public float getFontSize(SapStyle style) {
        return tableInputResolver.getFontSize(style);
    }

    @Override
    public int getColor(String colorName) {
        return tableInputResolver.getColor(colorName);
    }

    @Override
    public void reLayout() {
        LayoutUtils.setDynamicHeight(tableList);
    }

    /**
     * Handles a press of the table's control button. The button label acts as the mode switch: a
     * label equal to the create-mode label builds and adds a new line from the linked inputs, any
     * other label saves the inputs back into editDataLine. A failed check ends with an alert and
     * an early return, so the inputs keep their values and the user can correct them.
     */
    public void handleTableButton(ButtonInput buttonInput, Button button) {
        if (tableInput.getUiDefinition() != null) {
            if (buttonInput.getTableControlCreateModeLabel().equals(button.getText())) {
                // in create mode
                Logger.d(LOG_TAG, "handleTableButton create");
                // Creating lines must be allowed by the table definition; otherwise the
                // not-allowed alert at the end of this branch is shown.
                if (tableInput.isAllowCreate()) {
                    // Example: with maxLines 5 and five rows in the adapter, 5 < 5 is false and
                    // the max-lines alert further down is shown instead of creating a line.
                    if (tableLineAdapter.getCount() < tableInput.getMaxLines()) {
                        // The new line inherits the table-wide edit and delete permissions;
                        // getValue later writes them out per line.
                        DataLine dataLine = new DataLine();
                        dataLine.setAllowDelete(tableInput.isAllowDelete());
                        dataLine.setAllowEdit(tableInput.isAllowEdit());

                        // Formatted values of key data sources only, used below to find an
                        // existing line with the same key.
                        HashMap<String, String> existingDataSourceValuesForKeys = new HashMap<>();
                        List<Input> inputList = new ArrayList<>();
                        HashMap<String, String> rawValuesMap = new HashMap<>(); //raw values corresponding to the dataSource keys
                        HashMap<String, String> values = new HashMap<>(); //resolved values corresponding to the dataSource keys
                        HashMap<String, Integer> inputTypes = new HashMap<>(); //input types corresponding to the dataSource keys
                        // Per data source extra attributes copied into the line: dateFormat for
                        // date inputs, type and decimal_pattern for numeric text inputs and
                        // calculated values.
                        HashMap<String, HashMap<String, String>> additionalAttributes = new HashMap<>();
                        // Item fields resolved from the selected choice, one per item data source.
                        HashMap<String, ItemField> itemFieldsMap = new HashMap<>();

                        // First pass covers only input and item data sources. Calculated data
                        // sources wait for the second pass because their working-time check reads
                        // the dateFormat attributes collected here.
                        for (String dataSourceKey : tableInput.getDataSources().keySet()) {
                            DataSource dataSource = tableInput.getDataSource(dataSourceKey);

                            if (dataSource instanceof InputDataSource) {
                                InputDataSource inputDataSource = (InputDataSource) dataSource;

                                String inputName = inputDataSource.getInputName();
                                Input input = tableInputResolver.getInput(inputName);
                                inputTypes.put(dataSourceKey, input.getInputType());

                                // Only date and text inputs contribute attributes; other input
                                // types leave the switch without any.
                                switch (input.getInputType()) {
                                    case Input.INPUT_TYPE_DATE: // date
                                        DateInput dateInput = (DateInput) input;
                                        HashMap<String, String> dateAttributes = new HashMap<>();
                                        // The date format travels with the line: validations later
                                        // use it to turn the raw value into milliseconds, and
                                        // calculated columns check it for the "W" format.
                                        dateAttributes.put("dateFormat", dateInput.getDateFormat());
                                        additionalAttributes.put(dataSourceKey, dateAttributes);
                                        break;
                                    case Input.INPUT_TYPE_TEXT: // text
                                        TextInput textInput = (TextInput) input;
                                        int numberDecimalPlaces = textInput.getNumberDecimalPlaces();
                                        if ("Number".equals(textInput.getType())) {
                                            HashMap<String, String> numberAttributes = new HashMap<>();
                                            numberAttributes.put("type", textInput.getType());
                                            additionalAttributes.put(dataSourceKey, numberAttributes);
                                        }
                                        // Builds a DecimalFormat pattern from the place count,
                                        // e.g. 2 places give "0.00"; it is merged into an existing
                                        // Number attribute map instead of replacing it.
                                        if (numberDecimalPlaces > 0) {
                                            StringBuilder numberDecimalPlacesPattern = new StringBuilder("0.");
                                            for (int i = 0; i < numberDecimalPlaces; i++) {
                                                numberDecimalPlacesPattern.append("0");
                                            }
                                            HashMap<String, String> numberDecimalPlacesAttributes = additionalAttributes.get(dataSourceKey);
                                            if (numberDecimalPlacesAttributes == null) {
                                                numberDecimalPlacesAttributes = new HashMap<>();
                                            }
                                            numberDecimalPlacesAttributes.put("decimal_pattern", numberDecimalPlacesPattern.toString());
                                            additionalAttributes.put(dataSourceKey, numberDecimalPlacesAttributes);
                                        }
                                        break;
                                }

                                // The raw value is what gets serialized and compared in
                                // validations; the formatted value is stored as the line's value
                                // and is what key matching uses.
                                String rawValue = tableInputResolver.getRawInputValue(inputName);
                                String formattedValue = tableInputResolver.formatInputValue(inputName, rawValue);
                                if (inputDataSource.isKey()) {
                                    existingDataSourceValuesForKeys.put(dataSourceKey, formattedValue);
                                }
                                values.put(dataSourceKey, formattedValue);
                                rawValuesMap.put(dataSourceKey, rawValue);

                                // Collected for the mandatory check that gates the rest of the
                                // create path.
                                inputList.add(input);
                            } else if (dataSource instanceof ItemDataSource) {

                                // The item comes from the option currently selected in the linked
                                // ChoiceView; when that option carries no item, it is looked up in
                                // the item table by the choice input's raw value. The view
                                // registered for the choice input must be a ChoiceView for the
                                // cast to succeed.
                                ItemDataSource itemDataSource = (ItemDataSource) dataSource;
                                String itemTable = itemDataSource.getItemTable();
                                String itemTableFieldName = itemDataSource.getItemTableFieldName();
                                String choiceInputName = itemDataSource.getInputName();
                                View view = tableInputResolver.getView(choiceInputName);
                                ChoiceView choiceView = (ChoiceView) view;
                                ChoiceOption selectedChoice = choiceView.getSelectedChoice();

                                ItemServiceItem item;
                                if (selectedChoice != null) {
                                    item = selectedChoice.getItemServiceItem();
                                } else {
                                    item = null;
                                }
                                if (item == null) {
                                    String choiceInputKey = tableInputResolver.getRawInputValue(choiceInputName);
                                    item = tableInputResolver.getItemServiceItem(itemTable, choiceInputKey);
                                }
                                // A missing item or field only logs a warning; that data source
                                // then gets no value in the new line, only its (null) additional
                                // attributes.
                                if (item != null) {
                                    HashMap<String, ItemField> itemFieldByNameMap = item.getFieldByName();
                                    ItemField itemField = itemFieldByNameMap.get(itemTableFieldName);
                                    if (itemField != null) {
                                        itemFieldsMap.put(dataSourceKey, itemField);
                                    } else {
                                        Logger.w(LOG_TAG, "itemField not found for tableInput " + tableInput.getName() + " with dataSourceKey " + dataSourceKey);
                                    }
                                } else {
                                    Logger.w(LOG_TAG, "item not found for tableInput " + tableInput.getName() + " with dataSourceKey " + dataSourceKey);
                                }
                            }
                        }

                        // Second pass over calculated data sources, whose formula the resolver
                        // evaluates over all of the table's data sources.
                        for (String dataSourceKey : tableInput.getDataSources().keySet()) {
                            DataSource dataSource = tableInput.getDataSource(dataSourceKey);

                            if (dataSource instanceof CalculatedDataSource) {
                                CalculatedDataSource calculatedDataSource = (CalculatedDataSource) dataSource;
                                double resolvedCalcDataSourceValue = tableInputResolver.resolveDataSourceFormula(calculatedDataSource.getFormula(), tableInput.getDataSources());
                                CalculatedDataSourceOperand operand1 = calculatedDataSource.getFormula().getOperand1();
                                CalculatedDataSourceOperand operand2 = calculatedDataSource.getFormula().getOperand2();

                                // A calculated value is shown as a duration when either operand's
                                // collected attributes carry the date format "W".
                                boolean isWorkingTime = false;
                                HashMap<String, String> op1Map = additionalAttributes.get(operand1.getDataSourceKey());
                                HashMap<String, String> op2Map = additionalAttributes.get(operand2.getDataSourceKey());
                                if (op1Map != null && "W".equals(op1Map.get("dateFormat"))) {
                                    isWorkingTime = true;
                                }
                                if (op2Map != null && "W".equals(op2Map.get("dateFormat"))) {
                                    isWorkingTime = true;
                                }
                                // The operand inputs themselves are only consulted when the
                                // collected attributes had no "W" format and the result is above
                                // 100000; then each operand's DateInput format is checked
                                // directly.
                                if (!isWorkingTime && resolvedCalcDataSourceValue > 100000) {
                                    // fall back to checking the date format of the operand inputs
                                    DataSource ds1 = tableInput.getDataSource(operand1.getDataSourceKey());
                                    if (ds1 instanceof InputDataSource) {
                                        String op1InputName = ((InputDataSource) ds1).getInputName();
                                        Input op1Input = tableInputResolver.getInput(op1InputName);
                                        if (op1Input instanceof DateInput) {
                                            if ("W".equals(((DateInput) op1Input).getDateFormat())) {
                                                isWorkingTime = true;
                                            }
                                        }
                                    }
                                    DataSource ds2 = tableInput.getDataSource(operand2.getDataSourceKey());
                                    if (ds2 instanceof InputDataSource) {
                                        String op2InputName = ((InputDataSource) ds2).getInputName();
                                        Input op2Input = tableInputResolver.getInput(op2InputName);
                                        if (op2Input instanceof DateInput) {
                                            if ("W".equals(((DateInput) op2Input).getDateFormat())) {
                                                isWorkingTime = true;
                                            }
                                        }
                                    }

                                }
                                if (isWorkingTime) {
                                    // The result is taken as milliseconds and shown as hours and
                                    // minutes: 9000000 gives 2 hours, 9000000 minus 7200000 leaves
                                    // 1800000, which is 30 minutes, so "02:30". Hours are not
                                    // wrapped at 24 and seconds are dropped.
                                    long hours = TimeUnit.MILLISECONDS.toHours((long) resolvedCalcDataSourceValue);
                                    long minutes = TimeUnit.MILLISECONDS.toMinutes((long) (resolvedCalcDataSourceValue - TimeUnit.HOURS.toMillis(hours)));
                                    String value = String.format("%02d:%02d", hours, minutes);
                                    values.put(dataSourceKey, value);
                                    // The raw value keeps the full double as text, e.g.
                                    // "9000000.0", for later sums and comparisons.
                                    rawValuesMap.put(dataSourceKey, String.valueOf(resolvedCalcDataSourceValue));
                                } else {
                                    // Otherwise the value is rounded to the configured decimal
                                    // places, e.g. 2 places give pattern "0.00" and 3.14159
                                    // becomes "3.14"; DecimalFormat uses the default locale's
                                    // symbols, so the separator may be a comma, which
                                    // getNumericalValue accepts.
                                    StringBuilder fractionDigits = new StringBuilder("0.");
                                    for (int i = 0; i < calculatedDataSource.getDecimalPlaces(); i++) {
                                        fractionDigits.append("0");
                                    }
                                    DecimalFormat decimalFormat = new DecimalFormat(fractionDigits.toString());
                                    String value = decimalFormat.format(resolvedCalcDataSourceValue);
                                    values.put(dataSourceKey, value);
                                    rawValuesMap.put(dataSourceKey, value);
                                    // The formatted number is stored as both value and raw value,
                                    // and the column is marked as a Number text input with the
                                    // same decimal pattern so the line treats it like a typed
                                    // number.
                                    inputTypes.put(dataSourceKey, Input.INPUT_TYPE_TEXT);
                                    HashMap<String, String> numberAttributes = new HashMap<>();
                                    numberAttributes.put("type", "Number");
                                    numberAttributes.put("decimal_pattern", fractionDigits.toString());
                                    additionalAttributes.put(dataSourceKey, numberAttributes);
                                }
                            }
                        }

                        // Everything below runs only when the resolver's mandatory check returns
                        // false; when it returns true the button press ends here without any
                        // further action.
                        if (!tableInputResolver.checkForMandatoryInputList(inputList)) {
                            // check for duplicate values for keys
                            List<DataLine> lineList = tableLineAdapter.getDataLines();
                            DataLine existingDataLine = null;
                            boolean duplicateKeyFound = false;
                            String duplicateValues = null;
                            for (DataLine existingLine : lineList) {
                                duplicateValues = null;
                                duplicateKeyFound = false;
                                for (String key : existingDataSourceValuesForKeys.keySet()) {
                                    String newValue = existingDataSourceValuesForKeys.get(key);
                                    String existingValue = existingLine.getValue(key);
                                    // either both strings aren't set, or they must be identical
                                    if (newValue.equals(existingValue) || (TextUtils.isEmpty(newValue) && TextUtils.isEmpty(existingValue))) {
                                        // duplicateValues collects the matching key values, comma
                                        // separated, for the alert text; it is reset for each line
                                        // examined.
                                        if (duplicateValues == null) {
                                            duplicateValues = newValue;
                                        } else {
                                            duplicateValues += ", " + newValue;
                                        }
                                        duplicateKeyFound = true;
                                    } else {
                                        duplicateKeyFound = false;
                                        break;
                                    }
                                }
                                if (duplicateKeyFound) {
                                    existingDataLine = existingLine;
                                    break;
                                }
                            }

                            // With a duplicate, the existing line's edit permission and the
                            // table's re-edit mode decide what happens; none of these branches
                            // adds the new line.
                            if (existingDataLine != null && duplicateKeyFound) {
                                // duplicate key found
                                if (existingDataLine.isAllowEdit()) {

                                    // "user" asks in a dialog, "new" overwrites the existing line
                                    // silently, "edit" loads the existing line into the inputs;
                                    // any other mode does nothing.
                                    switch (tableInput.getReEditMode()) {
                                        case "user": {
                                            // Update overwrites the existing line with the
                                            // collected values, Reset only clears the linked
                                            // inputs, and Cancel leaves everything as it is. The
                                            // dialog is shown asynchronously, so this method
                                            // returns before the user chooses.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                            builder.setMessage(String.format(getResources().getString(R.string.table_input_replace_reset), duplicateValues));

                                            final DataLine finalExistingDataLine = existingDataLine;
                                            builder.setPositiveButton(R.string.table_input_update, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Logger.d(LOG_TAG, "Updating existing line " + finalExistingDataLine);
                                                    // The old values are snapshotted before overwriting,
                                                    // so updateLine receives both the changed line and
                                                    // its previous values.
                                                    HashMap<String, String> existingValues = new HashMap<>();
                                                    for (String key : finalExistingDataLine.getValueMap().keySet()) {
                                                        existingValues.put(key, finalExistingDataLine.getValue(key));
                                                    }

                                                    for (String dataSourceKey : tableInput.getDataSources().keySet()) {
                                                        finalExistingDataLine.addValue(dataSourceKey, values.get(dataSourceKey));
                                                        finalExistingDataLine.addRawValue(dataSourceKey, rawValuesMap.get(dataSourceKey));
                                                    }

                                                    tableLineAdapter.updateLine(finalExistingDataLine, existingValues);
                                                    // Clears the linked inputs for the next entry, then
                                                    // notifies the listener and moves focus, the same
                                                    // finishing steps as a normal add.
                                                    tableInputResolver.resetInputs(tableInput.getLinkedInputNames());
                                                    if (listener != null) {
                                                        listener.onContentChanged();
                                                    }
                                                    checkFocusInput(tableInput, tableInputResolver);
                                                }
                                            });
                                            builder.setNegativeButton(R.string.table_input_reset, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    tableInputResolver.resetInputs(tableInput.getLinkedInputNames());
                                                }
                                            });
                                            builder.setNeutralButton(android.R.string.cancel, null);
                                            builder.show();

                                            break;
                                        }
                                        case "new": {
                                            // Same overwrite as the dialog's update button, done
                                            // without asking.
                                            Logger.d(LOG_TAG, "Updating existing line " + existingDataLine);
                                            HashMap<String, String> existingValues = new HashMap<>();
                                            for (String key : existingDataLine.getValueMap().keySet()) {
                                                existingValues.put(key, existingDataLine.getValue(key));
                                            }

                                            for (String dataSourceKey : tableInput.getDataSources().keySet()) {
                                                existingDataLine.addValue(dataSourceKey, values.get(dataSourceKey));
                                                existingDataLine.addRawValue(dataSourceKey, rawValuesMap.get(dataSourceKey));
                                            }
                                            tableLineAdapter.updateLine(existingDataLine, existingValues);
                                            tableInputResolver.resetInputs(tableInput.getLinkedInputNames());
                                            if (listener != null) {
                                                listener.onContentChanged();
                                            }
                                            checkFocusInput(tableInput, tableInputResolver);
                                            break;
                                        }
                                        case "edit": {
                                            // Switches the form into edit mode for the existing
                                            // line; the user saves it with the next button press,
                                            // which takes the edit-mode branch.
                                            edit(existingDataLine);
                                            break;
                                        }
                                    }
                                } else {
                                    // alert that duplicate entry exists and can't edit due to lack of edit permission
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setMessage(String.format(getResources().getString(R.string.table_input_replace_error), duplicateValues));

                                    builder.setPositiveButton(R.string.ok, null);
                                    builder.show();
                                }
                            } else {
                                // Builds the new line: input and calculated data sources take
                                // value, raw value and input type from the maps; item data sources
                                // take the item field's value, and image fields are marked as
                                // photo columns. Additional attributes are added for every data
                                // source, possibly null.
                                for (String dataSourceKey : tableInput.getDataSources().keySet()) {
                                    if (values.containsKey(dataSourceKey)) {
                                        dataLine.addValue(dataSourceKey, values.get(dataSourceKey));
                                        dataLine.addRawValue(dataSourceKey, rawValuesMap.get(dataSourceKey));
                                        if (inputTypes.containsKey(dataSourceKey)) {
                                            dataLine.addInputType(dataSourceKey, inputTypes.get(dataSourceKey));
                                        }
                                    } else if (itemFieldsMap.containsKey(dataSourceKey)) {
                                        ItemField itemField = itemFieldsMap.get(dataSourceKey);
                                        dataLine.addItemField(dataSourceKey, itemField);
                                        dataLine.addValue(dataSourceKey, itemField.getValue());
                                        if ("image".equalsIgnoreCase(itemField.getType())) {
                                            dataLine.addInputType(dataSourceKey, Input.INPUT_TYPE_PHOTO);
                                        }
                                    }
                                    dataLine.addAdditionalAttributes(dataSourceKey, additionalAttributes.get(dataSourceKey));
                                }
                                if (!tableInputResolver.checkForMandatoryInputList(inputList)) {

                                    // check validations
                                    if (tableInput.getValidations() != null) {
                                        // Each validation is tried against every existing line;
                                        // operands can read the current form inputs and the stored
                                        // line, so this compares the new entry with each line. The
                                        // first failure shows its alert, or the default texts when
                                        // none are configured, and returns without adding.
                                        for (Validation validation : tableInput.getValidations()) {
                                            if (!lineList.isEmpty()) {
                                                for (DataLine line : lineList) {
                                                    if (!resolveValidationFormula(validation.getValidationFormula(), line)) {
                                                        String title = validation.getAlertTitle();
                                                        if (TextUtils.isEmpty(title)) {
                                                            title = getResources().getString(R.string.table_validation_failed_title);
                                                        }
                                                        String message = validation.getAlertText();
                                                        if (TextUtils.isEmpty(message)) {
                                                            message = getResources().getString(R.string.table_validation_failed_text);
                                                        }
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                        builder.setTitle(title);
                                                        builder.setMessage(message);
                                                        builder.setPositiveButton(R.string.ok, null);
                                                        builder.show();
                                                        return;
                                                    }
                                                }
                                            } else if (!resolveValidationFormula(validation.getValidationFormula(), null)) {
                                                String title = validation.getAlertTitle();
                                                if (TextUtils.isEmpty(title)) {
                                                    title = getResources().getString(R.string.table_validation_failed_title);
                                                }
                                                String message = validation.getAlertText();
                                                if (TextUtils.isEmpty(message)) {
                                                    message = getResources().getString(R.string.table_validation_failed_text);
                                                }
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                builder.setTitle(title);
                                                builder.setMessage(message);
                                                builder.setPositiveButton(R.string.ok, null);
                                                builder.show();
                                                return;
                                            }
                                        }
                                    }

                                    // check group sum validations
                                    for (GroupSumValidation groupSumValidation : tableInput.getGroupSumValidations()) {
                                        if (!resolveGroupSumValidation(groupSumValidation, lineList, rawValuesMap)) {
                                            String title = groupSumValidation.getAlertTitle();
                                            if (TextUtils.isEmpty(title)) {
                                                title = getResources().getString(R.string.table_validation_failed_title);
                                            }
                                            String message = groupSumValidation.getAlertText();
                                            if (TextUtils.isEmpty(message)) {
                                                message = getResources().getString(R.string.table_validation_failed_text);
                                            }
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                            builder.setTitle(title);
                                            builder.setMessage(message);
                                            builder.setPositiveButton(R.string.ok, null);
                                            builder.show();
                                            return;
                                        }
                                    }
                                }

                                // Only reached when every check passed.
                                tableLineAdapter.addLine(dataLine);
                                tableInputResolver.resetInputs(tableInput.getLinkedInputNames());
                                if (listener != null) {
                                    listener.onContentChanged();
                                }
                                checkFocusInput(tableInput, tableInputResolver);
                            }
                        }
                    } else {
                        // String.format fills the configured limit into the message, e.g. 5.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(String.format(getResources().getString(R.string.table_input_max_lines), tableInput.getMaxLines()));
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.table_create_not_allowed_message);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }
            } else {
                // in edit mode
                Logger.d(LOG_TAG, "handleTableButton edit");
                // Edit mode: saves the form inputs back into editDataLine, which edit() or
                // setEditDataLine() set earlier. Only input data sources take part in the
                // mandatory check.
                List<Input> inputList = new ArrayList<>();
                for (String dataSourceKey : tableInput.getDataSources().keySet()) {
                    DataSource dataSource = tableInput.getDataSource(dataSourceKey);
                    if (dataSource instanceof InputDataSource) {
                        InputDataSource inputDataSource = (InputDataSource) dataSource;
                        String inputName = inputDataSource.getInputName();
                        inputList.add(tableInputResolver.getInput(inputName));
                    }
                }

                if (!tableInputResolver.checkForMandatoryInputList(inputList)) {
                    // check for validation failures
                    if (tableInput.getValidations() != null) {
                        // Validations skip the edited line itself so it is not compared against
                        // its own previous values.
                        List<DataLine> lineList = getDataLines();
                        for (Validation validation : tableInput.getValidations()) {
                            if (!lineList.isEmpty()) {
                                for (DataLine line : lineList) {
                                    if (line.equals(editDataLine)) {
                                        continue;
                                    }
                                    if (!resolveValidationFormula(validation.getValidationFormula(), line)) {
                                        String title = validation.getAlertTitle();
                                        if (TextUtils.isEmpty(title)) {
                                            title = getResources().getString(R.string.table_validation_failed_title);
                                        }
                                        String message = validation.getAlertText();
                                        if (TextUtils.isEmpty(message)) {
                                            message = getResources().getString(R.string.table_validation_failed_text);
                                        }
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setTitle(title);
                                        builder.setMessage(message);
                                        builder.setPositiveButton(R.string.ok, null);
                                        builder.show();
                                        return;
                                    }
                                }
                            } else if (!resolveValidationFormula(validation.getValidationFormula(), null)) {
                                String title = validation.getAlertTitle();
                                if (TextUtils.isEmpty(title)) {
                                    title = getResources().getString(R.string.table_validation_failed_title);
                                }
                                String message = validation.getAlertText();
                                if (TextUtils.isEmpty(message)) {
                                    message = getResources().getString(R.string.table_validation_failed_text);
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle(title);
                                builder.setMessage(message);
                                builder.setPositiveButton(R.string.ok, null);
                                builder.show();
                                return;
                            }
                        }
                    }

                    HashMap<String, String> rawValuesMap = new HashMap<>(); //raw values corresponding to the dataSource keys
                    HashMap<String, String> formattedValuesMap = new HashMap<>(); //formatted values corresponding to the dataSource keys
                    HashMap<String, String> inputRawValuesMap = new HashMap<>(); //raw values corresponding to the input names
                    HashMap<String, ItemField> itemFieldsMap = new HashMap<>();

                    // Same value collection as the create path, done in a single pass over all
                    // data sources.
                    for (String dataSourceKey : tableInput.getDataSources().keySet()) {
                        DataSource dataSource = tableInput.getDataSource(dataSourceKey);
                        if (dataSource instanceof InputDataSource) {
                            InputDataSource inputDataSource = (InputDataSource) dataSource;
                            String inputName = inputDataSource.getInputName();
                            String rawValue = tableInputResolver.getRawInputValue(inputName);
                            formattedValuesMap.put(dataSourceKey, tableInputResolver.formatInputValue(inputName, rawValue));
                            rawValuesMap.put(dataSourceKey, rawValue);
                            inputRawValuesMap.put(inputName, rawValue);
                        } else if (dataSource instanceof CalculatedDataSource) {
                            CalculatedDataSource calculatedDataSource = (CalculatedDataSource) dataSource;
                            double resolvedCalcDataSourceValue = tableInputResolver.resolveDataSourceFormula(calculatedDataSource.getFormula(), tableInput.getDataSources());

                            CalculatedDataSourceOperand operand1 = calculatedDataSource.getFormula().getOperand1();
                            CalculatedDataSourceOperand operand2 = calculatedDataSource.getFormula().getOperand2();

                            boolean isWorkingTime = false;
                            // Unlike the create path, the working-time check reads the attributes
                            // stored on the edited line, and there is no fallback to the operand
                            // inputs.
                            HashMap<String, String> op1Map = editDataLine.getAdditionalAttributes(operand1.getDataSourceKey());
                            HashMap<String, String> op2Map = editDataLine.getAdditionalAttributes(operand2.getDataSourceKey());
                            if ("W".equals(op1Map.get("dateFormat"))) {
                                isWorkingTime = true;
                            }
                            if ("W".equals(op2Map.get("dateFormat"))) {
                                isWorkingTime = true;
                            }
                            if (isWorkingTime) {
                                long hours = TimeUnit.MILLISECONDS.toHours((long) resolvedCalcDataSourceValue);
                                long minutes = TimeUnit.MILLISECONDS.toMinutes((long) (resolvedCalcDataSourceValue - TimeUnit.HOURS.toMillis(hours)));
                                String value = String.format("%02d:%02d", hours, minutes);
                                formattedValuesMap.put(dataSourceKey, value);
                                rawValuesMap.put(dataSourceKey, String.valueOf(resolvedCalcDataSourceValue));
                            } else {
                                // Rounded with the same pattern rule as on create, e.g. 1 place
                                // gives "0.0".
                                StringBuilder fractionDigits = new StringBuilder("0.");
                                for (int i = 0; i < calculatedDataSource.getDecimalPlaces(); i++) {
                                    fractionDigits.append("0");
                                }
                                DecimalFormat decimalFormat = new DecimalFormat(fractionDigits.toString());
                                String value = decimalFormat.format(resolvedCalcDataSourceValue);
                                formattedValuesMap.put(dataSourceKey, value);
                                rawValuesMap.put(dataSourceKey, value);
                            }
                        } else if (dataSource instanceof ItemDataSource) {
                            ItemDataSource itemDataSource = (ItemDataSource) dataSource;
                            String itemTable = itemDataSource.getItemTable();
                            String itemTableFieldName = itemDataSource.getItemTableFieldName();
                            String choiceInputName = itemDataSource.getInputName();

                            // Item resolution mirrors the create path; without an item an empty
                            // map is used, so the field lookup yields null and only a warning is
                            // logged.
                            ChoiceView choiceView = (ChoiceView) tableInputResolver.getView(choiceInputName);
                            ChoiceOption selectedChoice = choiceView.getSelectedChoice();
                            ItemServiceItem item = selectedChoice != null ? selectedChoice.getItemServiceItem() : null;
                            if (item == null) {
                                String choiceInputKey = tableInputResolver.getRawInputValue(choiceInputName);
                                item = tableInputResolver.getItemServiceItem(itemTable, choiceInputKey);
                            }

                            HashMap<String, ItemField> itemFieldByNameMap = item != null ? item.getFieldByName() : new HashMap<String, ItemField>();
                            ItemField itemField = itemFieldByNameMap.get(itemTableFieldName);
                            if (itemField != null) {
                                itemFieldsMap.put(dataSourceKey, itemField);
                            } else {
                                Logger.w(LOG_TAG, "value not found for tableInput " + tableInput.getName() + " with dataSourceKey " + dataSourceKey);
                            }
                        }
                    }

                    // Group sums are checked over all lines; resolveGroupSumValidation leaves out
                    // editDataLine and adds these new raw values in its place.
                    if (!tableInput.getGroupSumValidations().isEmpty()) {
                        List<DataLine> dataLines = getDataLines();
                        for (GroupSumValidation groupSumValidation : tableInput.getGroupSumValidations()) {
                            if (!resolveGroupSumValidation(groupSumValidation, dataLines, rawValuesMap)) {
                                String title = groupSumValidation.getAlertTitle();
                                if (TextUtils.isEmpty(title)) {
                                    title = getResources().getString(R.string.table_validation_failed_title);
                                }
                                String message = groupSumValidation.getAlertText();
                                if (TextUtils.isEmpty(message)) {
                                    message = getResources().getString(R.string.table_validation_failed_text);
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle(title);
                                builder.setMessage(message);
                                builder.setPositiveButton(R.string.ok, null);
                                builder.show();
                                return;
                            }
                        }
                    }

                    // Edit mode ends only after all checks pass; a failed check returns earlier
                    // and keeps the form in edit mode with the key inputs still locked.
                    tableInput.setEditMode(false);
                    button.setText(buttonInput.getTableControlCreateModeLabel());
                    changeButtonIcon(buttonInput, button, buttonInput.getTableControlCreateModeIconURL());

                    // re-enable key inputs
                    for (String dataSourceKey : tableInput.getDataSources().keySet()) {
                        DataSource dataSource = tableInput.getDataSource(dataSourceKey);
                        if (dataSource instanceof InputDataSource) {
                            InputDataSource inputDataSource = (InputDataSource) dataSource;
                            String inputName = inputDataSource.getInputName();
                            View inputView = tableInputResolver.getView(inputName);
                            Input input = tableInputResolver.getInput(inputName);
                            if (inputDataSource.isKey()) {
                                // Mirror of edit(): choice inputs with direct key entry or barcode
                                // use the extended choice control, every other key input its plain
                                // view.
                                switch (input.getInputType()) {
                                    case Input.INPUT_TYPE_CHOICE: // choice
                                        ChoiceInput choiceInput = (ChoiceInput) input;
                                        if ((choiceInput.isAllowDirectKeyEntry() || choiceInput.isBarcodeField())) {
                                            tableInputResolver.setExtendedChoiceEnabled(choiceInput,true);
                                        } else {
                                            inputView.setEnabled(true);
                                        }
                                        break;
                                    default:
                                        inputView.setEnabled(true);
                                        break;
                                }
                            }
                        }
                    }

                    // Previous values are snapshotted before the line is overwritten, so
                    // updateLine gets both the new and the old values.
                    HashMap<String, String> existingValues = new HashMap<>();
                    for (String key : editDataLine.getValueMap().keySet()) {
                        existingValues.put(key, editDataLine.getValue(key));
                    }

                    // Only values, raw values and item fields are rewritten here; input types and
                    // additional attributes already on the line are not touched, apart from the
                    // photo type for image item fields.
                    for (String dataSourceKey : tableInput.getDataSources().keySet()) {
                        if (formattedValuesMap.containsKey(dataSourceKey)) {
                            editDataLine.addValue(dataSourceKey, formattedValuesMap.get(dataSourceKey));
                            editDataLine.addRawValue(dataSourceKey, rawValuesMap.get(dataSourceKey));
                        } else if (itemFieldsMap.containsKey(dataSourceKey)) {
                            ItemField itemField = itemFieldsMap.get(dataSourceKey);
                            editDataLine.addItemField(dataSourceKey, itemField);
                            editDataLine.addValue(dataSourceKey, itemField.getValue());
                            if ("image".equalsIgnoreCase(itemField.getType())) {
                                editDataLine.addInputType(dataSourceKey, Input.INPUT_TYPE_PHOTO);
                            }
                        }
                    }

                    tableLineAdapter.updateLine(editDataLine, existingValues);
                    // Cleared so later group-sum checks and validations no longer skip this line.
                    editDataLine = null;
                    tableInputResolver.resetInputs(tableInput.getLinkedInputNames());
                    if (listener != null) {
                        listener.onContentChanged();
                    }
                    checkFocusInput(tableInput, tableInputResolver);
                }
            }
        } else {
            Logger.e(LOG_TAG, "Referenced TableInputView not correctly initialized");
        }
    }

    /**
     * Moves focus to the input named by the table's focus setting, preferring its extended choice
     * view over the plain view. requestFocus is posted to the view's message queue, so it runs
     * after the current button handling has finished.
     */
    private void checkFocusInput(TableInput tableInput, TableInputResolver tableInputResolver) {
        if (!TextUtils.isEmpty(tableInput.getTableControlFocusInput())) {
            Logger.d(LOG_TAG, "Focusing " + tableInput.getTableControlFocusInput());
            View view = tableInputResolver.getExtendedChoiceView(tableInput.getTableControlFocusInput());
            if (view == null) {
                view = tableInputResolver.getView(tableInput.getTableControlFocusInput());
            }
            final View focusView = view;
            if (focusView != null) {
                focusView.post(new Runnable() {
                    @Override
                    public void run() {
                        focusView.requestFocus();
                    }
                });
            } else {
                Logger.w(LOG_TAG, "View for TableControlFocusInput not found, value: " + tableInput.getTableControlFocusInput());
            }
        }
    }

    /**
     * Loads a line into the form for editing: stores it as editDataLine, switches the table button
     * to the edit label and icon, writes the line's raw values back into the linked inputs and
     * disables the key inputs. Finally sets the table's edit flag, which makes isReadOnly() true
     * until the save.
     */
    @Override
    public void edit(DataLine line) {
        editDataLine = line;
        // Without a table button only the inputs are prepared; the label stays as it was.
        ButtonInput buttonInput = tableInputResolver.getTableButtonInput(this);
        if (buttonInput != null) {
            Button button = (Button) tableInputResolver.getView(buttonInput.getName());
            if (button != null) {
                changeButtonIcon(buttonInput, button, buttonInput.getTableControlEditModeIconURL());
                button.setText(buttonInput.getTableControlEditModeLabel());
            }
        }

        HashMap<String, InputDataSource> inputNameDataSourceMap = new HashMap<>();
        List<Input> inputs = new ArrayList<>();

        for (String dataSourceKey : tableInput.getDataSources().keySet()) {
            DataSource dataSource = tableInput.getDataSource(dataSourceKey);
            if (dataSource instanceof InputDataSource) {
                InputDataSource inputDataSource = (InputDataSource) dataSource;
                String inputName = inputDataSource.getInputName();
                Input input = tableInputResolver.getInput(inputName);
                inputs.add(input);
                // Keyed by input name so each input, after sorting, can find its data source
                // again.
                inputNameDataSourceMap.put(input.getName(), inputDataSource);
            }
        }

        // Inputs are filled in the order DataServiceUtils.compareInputs defines rather than in
        // data source order.
        Collections.sort(inputs, new Comparator<Input>() {

            @Override
            public int compare(Input lhs, Input rhs) {
                return DataServiceUtils.compareInputs(lhs, rhs);
            }
        });

        for (Input input : inputs) {
            InputDataSource inputDataSource = inputNameDataSourceMap.get(input.getName());

            String dataSourceKey = inputDataSource.getDataSourceKey();
            String inputName = inputDataSource.getInputName();

            View view = tableInputResolver.getView(inputName);
            // set the raw value of the line back into the input
            String rawValue = editDataLine.getRawValue(dataSourceKey);
            // Columns without a raw value keep whatever the input currently shows; inputs flagged
            // for it are re-initialized through the resolver instead of taking the stored value.
            if (rawValue != null) {
                if (input.isInitializeOnTableControlEdit()) {
                    tableInputResolver.initializeOnTableControlEdit(input, view);
                } else {
                    tableInputResolver.setInputValue(view, rawValue, input);
                }
            }

            // Key inputs are locked during editing so the edit cannot change which line it
            // matches; the edit-mode save re-enables them.
            if (inputDataSource.isKey()) {
                switch (input.getInputType()) {
                    case Input.INPUT_TYPE_CHOICE: // choice
                        ChoiceInput choiceInput = (ChoiceInput) input;
                        if ((choiceInput.isAllowDirectKeyEntry() || choiceInput.isBarcodeField())) {
                            tableInputResolver.setExtendedChoiceEnabled(choiceInput,false);
                        } else {
                            view.setEnabled(false);
                        }
                        break;
                    default:
                        view.setEnabled(false);
                        break;
                }
            }
        }

        tableInput.setEditMode(true);
    }

    /**
     * Fetches the icon through the resolver and applies it in the callback. The bitmap's pixel
     * size is treated as dp, e.g. 25 px at density 1.75 gives 43.75 + 0.5, truncated to 44.
     * iconPosition right, top or bottom picks that side; anything else, including null, places the
     * icon on the left.
     */
    private void changeButtonIcon(final ButtonInput buttonInput, final Button button, String iconUrl) {
        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        tableInputResolver.onImageNeeded(iconUrl, new GetImageHandler() {
            @Override
            public void imageReceived(String imageUrl, byte[] data) {
                if (data != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        int bitmapWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) bitmap.getWidth(), metrics) + 0.5);
                        int bitmapHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) bitmap.getHeight(), metrics) + 0.5);
                        drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
                        if ("right".equalsIgnoreCase(buttonInput.getIconPosition())) {
                            button.setCompoundDrawables(null, null, drawable, null);
                        } else if ("top".equalsIgnoreCase(buttonInput.getIconPosition())) {
                            button.setCompoundDrawables(null, drawable, null, null);
                        } else if ("bottom".equalsIgnoreCase(buttonInput.getIconPosition())) {
                            button.setCompoundDrawables(null, null, null, drawable);
                        } else {
                            button.setCompoundDrawables(drawable, null, null, null);
                        }
                        button.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.input_icon_padding));
                    } else {
                        // decodeByteArray returns null for data it cannot decode; the button then
                        // keeps its current icon.
                        Logger.e(LOG_TAG, "error decoding image of size " + data.length + " for URL: " + imageUrl);
                    }
                } else {
                    Logger.w(LOG_TAG, "empty button image cannot be displayed");
                }
            }
        });
    }

    /**
     * True only when an adapter exists and it holds at least one line.
     */
    public boolean isContentSet() {
        return tableLineAdapter != null && !tableLineAdapter.getDataLines().isEmpty();
    }

    /**
     * Without an adapter a new empty list is returned instead of null.
     */
    public List<DataLine> getDataLines() {
        if (tableLineAdapter != null) {
            return tableLineAdapter.getDataLines();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Null when no adapter exists.
     */
    public SumLine getSumLine() {
        if (tableLineAdapter != null) {
            return tableLineAdapter.getSumLine();
        } else {
            return null;
        }
    }

    /**
     * Serializes all lines to XML. Each Line holds one Inputvalue per input data source, with
     * Boxname, Inputname, an empty Type and the raw Value, followed by AllowEdit and AllowDelete.
     * Calculated and item data sources are not written. No adapter or no lines give an empty
     * string.
     */
    public String getValue() {
        if (tableLineAdapter != null && !tableLineAdapter.getDataLines().isEmpty()) {
            // serialize the lines into the table input value XML
            XmlSerializer xmlSer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                xmlSer.setOutput(writer);
                xmlSer.startTag("", "TableInputValues");

                for (DataLine dataLine : tableLineAdapter.getDataLines()) {

                    xmlSer.startTag("", "Line");

                    for (String dataSourceKey : tableInput.getDataSources().keySet()) {
                        DataSource dataSource = tableInput.getDataSource(dataSourceKey);
                        if (dataSource instanceof InputDataSource) {

                            InputDataSource inputDataSource = (InputDataSource) dataSource;
                            String inputName = inputDataSource.getInputName();
                            // Boxname is the input name up to its last dot: "head.amount" gives
                            // "head", a name without a dot gives an empty Boxname.
                            int idx = inputName.lastIndexOf('.');
                            String boxName = "";
                            if (idx > -1) {
                                boxName = inputName.substring(0, idx);
                            }
                            String rawValue = dataLine.getRawValue(inputDataSource.getDataSourceKey());
                            // Missing raw values are written as empty Value elements.
                            if (rawValue == null) {
                                rawValue = "";
                            }
                            xmlSer.startTag("", "Inputvalue");

                            xmlSer.startTag("", "Boxname");
                            xmlSer.text(boxName);
                            xmlSer.endTag("", "Boxname");

                            xmlSer.startTag("", "Inputname");
                            xmlSer.text(inputName);
                            xmlSer.endTag("", "Inputname");

                            xmlSer.startTag("", "Type");
                            xmlSer.text("");
                            xmlSer.endTag("", "Type");

                            xmlSer.startTag("", "Value");
                            xmlSer.text(rawValue);
                            xmlSer.endTag("", "Value");

                            xmlSer.endTag("", "Inputvalue");
                        }
                    }

                    xmlSer.startTag("", "AllowEdit");
                    xmlSer.text(String.valueOf(dataLine.isAllowEdit()));
                    xmlSer.endTag("", "AllowEdit");

                    xmlSer.startTag("", "AllowDelete");
                    xmlSer.text(String.valueOf(dataLine.isAllowDelete()));
                    xmlSer.endTag("", "AllowDelete");

                    xmlSer.endTag("", "Line");
                }

                xmlSer.endTag("", "TableInputValues");
                xmlSer.endDocument();
            } catch (Exception exc) {
                Logger.e(LOG_TAG, "error while retrieving value: " + exc);
            }
            return writer.toString();
        } else {
            return "";
        }
    }

    /**
     * Stores the XML in the table input first, so isValueChanged later compares against it, then
     * lets the resolver parse it into lines for the adapter and re-applies the list height.
     */
    public void setValue(String compiledValue) {
        tableInput.setValue(compiledValue);
        if (tableLineAdapter != null) {
            List<Line> lineList = tableInputResolver.resolveTableData(compiledValue, tableInput);
            tableLineAdapter.setValues(lineList);
            LayoutUtils.setDynamicHeight(tableList);
        } else {
            Logger.w(LOG_TAG, "cannot set value to view for " + tableInput.getName() + ", no tableLineAdapter");
        }
    }

    @Override
    public TableInput getTableInput() {
        return tableInput;
    }

    @Override
    public boolean isReadOnly() {
        // Read-only while the form is editing a line or while the view is disabled.
        return tableInput.isEditMode() || readOnly;
    }

    @Override
    public void onContentChanged() {
        if (listener != null) {
            listener.onContentChanged();
        }
    }

    /**
     * Label for a sort column: the line title column's label wins, then the first detail cell with
     * the same key; unknown keys give an empty string and a warning.
     */
    @Override
    public String getSortingLabel(String dataSourceKey) {
        LineColumn lineColumn = getUiDefinition().getLineTitle().getLineColumn(dataSourceKey);
        if (lineColumn != null) {
            return lineColumn.getLabel();
        }
        for (DetailCell detailCell : getUiDefinition().getDetails().getCells()) {
            if (detailCell.getDataSourceKey().equals(dataSourceKey)) {
                return detailCell.getLabel();
            }
        }
        Logger.w(LOG_TAG, "no Sorting label found for dataSourceKey " + dataSourceKey);
        return "";
    }

    @Override
    public boolean isAllowSort() {
        return tableInput.isAllowSort();
    }

    @Override
    public boolean isExpandDetails() {
        return tableInput.isExpandDetails();
    }

    @Override
    public boolean isAllowExpandCollapseAll() {
        return tableInput.isAllowExpandCollapseAll();
    }

    /**
     * Sets the line the edit-mode save writes into, without the input and button changes done by
     * edit().
     */
    public void setEditDataLine(DataLine line) {
        this.editDataLine = line;
    }

    /**
     * Returning false makes pressed states of child views show immediately rather than after a
     * delay.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    // operators: 0 &&, 1 ||, 2 =, 3 <>, 4 <, 5 <=, 6 >=, 7 >
    private boolean resolveValidationFormula(ValidationFormula formula, DataLine dataLine) {
        // Recursive evaluation: a leaf compares two operand values with =, <>, <, <=, >, >=, while
        // a node combines two sub-formulas with && or ||. A malformed formula shows an alert
        // describing the problem, but evaluation continues under the same rules. A null formula or
        // a missing operand yields false.
        if (formula != null) {
            ValidationOperand operand1 = formula.getOperand1();
            ValidationOperand operand2 = formula.getOperand2();
            if (operand1 != null && operand2 != null) {
                if (operand1.getValidationFormula() == null && operand2.getValidationFormula() == null) {
                    if (formula.getOperator() != ValidationFormula.EQUALS && formula.getOperator() != ValidationFormula.NOT_EQUALS &&
                            formula.getOperator() != ValidationFormula.LESS && formula.getOperator() != ValidationFormula.LESS_EQUALS &&
                            formula.getOperator() != ValidationFormula.GREATER && formula.getOperator() != ValidationFormula.GREATER_EQUALS) {

                        Logger.w(LOG_TAG, "resolveValidationFormula - Invalid table formula - Invalid operand " + formula.getOperatorString() + " TableInput: " + tableInput.getName());
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.error_invalid_table_formula_title);
                        builder.setMessage(getResources().getString(R.string.error_invalid_table_formula_operator, formula.getOperatorString(), "=, <>, <, <=, >, >=", tableInput.getName()));
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    }
                    // At most one operand of a leaf may read from the table line.
                    if (!TextUtils.isEmpty(operand1.getTableEntryDataSourceKey()) && !TextUtils.isEmpty(operand2.getTableEntryDataSourceKey())) {
                        Logger.w(LOG_TAG, "resolveValidationFormula - Invalid table formula - Using table entry data source keys for both operands not allowed for TableInput: " + tableInput.getName());
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.error_invalid_table_formula_title);
                        builder.setMessage(getResources().getString(R.string.error_invalid_table_formula_two_datasourcekeys, tableInput.getName()));
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    }
                } else if (formula.getOperator() != ValidationFormula.AND && formula.getOperator() != ValidationFormula.OR) {
                    Logger.w(LOG_TAG, "resolveValidationFormula - Invalid table formula - Both operands need to be a formula for TableInput: " + tableInput.getName());
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.error_invalid_table_formula_title);
                    builder.setMessage(getResources().getString(R.string.error_invalid_table_formula_operator, formula.getOperatorString(), "&&, ||", tableInput.getName()));
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                } else if (operand1.getValidationFormula() == null || operand2.getValidationFormula() == null) {
                    Logger.w(LOG_TAG, "resolveValidationFormula - Invalid table formula - Both operands need to be a formula for TableInput: " + tableInput.getName());
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.error_invalid_table_formula_title);
                    builder.setMessage(getResources().getString(R.string.error_invalid_table_formula_no_formulas, tableInput.getName()));
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }

                // Both sides are evaluated before combining, without short-circuit, so a malformed
                // sub-formula alerts even when the other side already decides the result; a
                // missing sub-formula resolves as false.
                if ((formula.getOperator() == ValidationFormula.AND) || (formula.getOperator() == ValidationFormula.OR)) {
                    boolean op1 = resolveValidationFormula(operand1.getValidationFormula(), dataLine);
                    boolean op2 = resolveValidationFormula(operand2.getValidationFormula(), dataLine);
                    boolean result = false;
                    if (formula.getOperator() == ValidationFormula.AND) {
                        if (op1 && op2) {
                            result = true;
                        }
                        Logger.d(LOG_TAG, "Validation resolving formulas with operand && to " + result);
                        return result;
                    } else {
                        if (op1 || op2) {
                            result = true;
                        }
                        Logger.d(LOG_TAG, "Validation resolving formulas with operand || to " + result);
                        return result;
                    }
                }


                String op1DataSourceKey = null;
                String op2DataSourceKey = null;
                String op1Value = null;
                String op2Value = null;

                // Input operands read the current form value, using the key as the input name;
                // values of DateInputView inputs are converted to milliseconds with that input's
                // date format so they compare numerically.
                if (operand1.getInputsDataSourceKey() != null) {
                    op1DataSourceKey = operand1.getInputsDataSourceKey();
                    op1Value = tableInputResolver.getRawInputValue(operand1.getInputsDataSourceKey());
                    View op1View = tableInputResolver.getView(operand1.getInputsDataSourceKey());
                    if (op1View instanceof DateInputView) {
                        op1Value = String.valueOf(FormatUtils.parseDateInputValueToMillis(op1Value, ((DateInputView) op1View).getDateInput().getDateFormat()));
                    }
                } else if (operand1.getTableEntryDataSourceKey() != null && dataLine != null) {
                    op1DataSourceKey = operand1.getTableEntryDataSourceKey();
                    op1Value = dataLine.getRawValue(operand1.getTableEntryDataSourceKey());
                    HashMap<String, String> additionalAttributes = dataLine.getAdditionalAttributes(operand1.getTableEntryDataSourceKey());
                    String dateFormat = additionalAttributes.get("dateFormat");
                    if (dateFormat != null) {
                        op1Value = String.valueOf(FormatUtils.parseDateInputValueToMillis(op1Value, dateFormat));
                    }
                } else if (dataLine == null) {
                    Logger.w(LOG_TAG, "Validation: No dataline, value is null");
                }


                if (operand2.getInputsDataSourceKey() != null) {
                    op2DataSourceKey = operand2.getInputsDataSourceKey();
                    op2Value = tableInputResolver.getRawInputValue(operand2.getInputsDataSourceKey());
                    View op2View = tableInputResolver.getView(operand2.getInputsDataSourceKey());
                    if (op2View instanceof DateInputView) {
                        op2Value = String.valueOf(FormatUtils.parseDateInputValueToMillis(op2Value, ((DateInputView) op2View).getDateInput().getDateFormat()));
                    }
                } else if (operand2.getTableEntryDataSourceKey() != null && dataLine != null) {
                    op2DataSourceKey = operand2.getTableEntryDataSourceKey();
                    op2Value = dataLine.getRawValue(operand2.getTableEntryDataSourceKey());
                    HashMap<String, String> additionalAttributes = dataLine.getAdditionalAttributes(operand2.getTableEntryDataSourceKey());
                    String dateFormat = additionalAttributes.get("dateFormat");
                    if (dateFormat != null) {
                        op2Value = String.valueOf(FormatUtils.parseDateInputValueToMillis(op2Value, dateFormat));
                    }
                } else if (dataLine == null) {
                    Logger.w(LOG_TAG, "Validation: No dataline, value is null");
                }

                boolean result = false;
                switch (formula.getOperator()) {
                    case ValidationFormula.AND:
                    case ValidationFormula.OR:
                        Logger.w(LOG_TAG, "AND/OR operator set for input keys, resolving as false");
                        break;
                    // Equality compares strings: two nulls are equal, null against a value is not,
                    // and "1.0" differs from "1" here although <= and >= treat them as equal
                    // numerically.
                    case ValidationFormula.EQUALS: // equals
                        if (op1Value != null) {
                            result = op1Value.equals(op2Value);
                        } else {
                            if (op2Value == null) result = true;
                        }
                        break;
                    case ValidationFormula.NOT_EQUALS: // not equals
                        if (op1Value != null) {
                            result = !op1Value.equals(op2Value);
                        } else {
                            if (op2Value != null) result = true;
                        }
                        break;
                    // Ordering operators compare numerically; null, empty or unparseable values
                    // count as 0, so an empty value is less than "5".
                    case ValidationFormula.LESS: // lower

                        if (getNumericalValue(op1Value) < getNumericalValue(op2Value)) {
                            result = true;
                        }
                        break;
                    case ValidationFormula.LESS_EQUALS: // lower equals
                        if (getNumericalValue(op1Value) <= getNumericalValue(op2Value)) {
                            result = true;
                        }
                        break;
                    case ValidationFormula.GREATER: // greater
                        if (getNumericalValue(op1Value) > getNumericalValue(op2Value)) {
                            result = true;
                        }
                        break;
                    case ValidationFormula.GREATER_EQUALS: // greater equals
                        if (getNumericalValue(op1Value) >= getNumericalValue(op2Value)) {
                            result = true;
                        }
                        break;
                }
                Logger.d(LOG_TAG, "Validation comparing " + op1Value + " from " + op1DataSourceKey + " and " + op2Value + " from " + op2DataSourceKey + " with operator " + formula.getOperatorString() + " and result " + result);
                return result;
            } else {
                Logger.w(LOG_TAG, "resolveValidationFormula failed, an operand is not set");
            }
        } else {
            Logger.w(LOG_TAG, "resolveValidationFormula failed, formula is not set");
        }
        return false;
    }

    /**
     * For each grouping data source, groups all lines except editDataLine by their raw grouping
     * value, adds the entry from rawValueMap to its group, and sums each group's sum column. Every
     * group must satisfy the operator against the configured value; the first failing group
     * returns false. Example: with EQUALS 8, group "A" holding 3 and 2 plus a new 4 totals 9 and
     * fails.
     */
    private boolean resolveGroupSumValidation(GroupSumValidation validation, List<DataLine> dataLines, HashMap<String, String> rawValueMap) {
        for (String groupingDataSourceKey : validation.getGroupByDataSourceKeys()) {
            HashMap<String, List<String>> valueMap = new HashMap<>();
            for (DataLine line : dataLines) {
                if (line.equals(editDataLine)) {
                    continue;
                }
                String value = line.getRawValue(groupingDataSourceKey);
                // Lines with an empty grouping value join no group and are left out of all sums.
                if (!TextUtils.isEmpty(value)) {
                    List<String> list = valueMap.get(value);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(line.getRawValue(validation.getSumDataSourceKey()));
                    valueMap.put(value, list);
                } else {
                    Logger.w(LOG_TAG, "Failed to find GroupSumValidation grouping value for key " + groupingDataSourceKey);
                }
            }
            // The entry being saved joins its group last; an empty grouping value leaves it out of
            // the check.
            String value = rawValueMap.get(groupingDataSourceKey);
            if (!TextUtils.isEmpty(value)) {
                List<String> list = valueMap.get(value);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(rawValueMap.get(validation.getSumDataSourceKey()));
                valueMap.put(value, list);
            } else {
                Logger.w(LOG_TAG, "Failed to find GroupSumValidation grouping value for key " + groupingDataSourceKey);
            }

            for (List<String> groupValues : valueMap.values()) {
                double total = 0;
                for (String groupValue : groupValues) {
                    total += getNumericalValue(groupValue);
                }
                // A NUMBER type compares against the plain number; any other type reads the value
                // as HH:mm in GMT, giving milliseconds since midnight, e.g. "08:30" gives
                // 30600000.
                double validationValue;
                if (validation.getType() == GroupSumValidation.NUMBER) {
                    // number
                    validationValue = getNumericalValue(validation.getValue());
                } else {
                    // time of day as HH:mm in milliseconds
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    try {
                        validationValue = dateFormat.parse(validation.getValue()).getTime();
                    } catch (ParseException e) {
                        // An unparseable time value counts as 0.
                        validationValue = 0;
                        Logger.e(LOG_TAG, "Failed to parse validationValue " + validation.getValue() + " for GroupSumValidation");
                    }
                }

                Logger.d(LOG_TAG, "Comparing sum " + total + " " + validation.getValidationOperatorString() + " " + validationValue);

                boolean result = false;
                switch (validation.getValidationOperator()) {
                    case GroupSumValidation.EQUALS: // equals
                        if (total == validationValue) {
                            result = true;
                        }
                        break;
                    case GroupSumValidation.NOT_EQUALS: // not equals
                        if (total != validationValue) {
                            result = true;
                        }
                        break;
                    case GroupSumValidation.LESS: // lower
                        if (total < validationValue) {
                            result = true;
                        }
                        break;
                    case GroupSumValidation.LESS_EQUALS: // lower equals
                        if (total <= validationValue) {
                            result = true;
                        }
                        break;
                    case GroupSumValidation.GREATER_EQUALS: // greater equals
                        if (total >= validationValue) {
                            result = true;
                        }
                        break;
                    case GroupSumValidation.GREATER: // greater
                        if (total > validationValue) {
                            result = true;
                        }
                        break;
                    // An unknown operator accepts the group.
                    default:
                        result = true;
                        break;
                }
                if (!result) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Parses a raw value as double, accepting a comma as the decimal separator: "1,5" gives 1.5.
     * Null, empty and unparseable input give 0; "1.234,5" becomes "1.234.5" and therefore also
     * gives 0.
     */
    private double getNumericalValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                value = value.replace(',', '.');
                return Double.parseDouble(value);
            } catch (NumberFormatException nfe) {
                Logger.w(LOG_TAG, "failed to get numerical value for " + value + ", returning 0");
                return 0;
            }
        }
        return 0;
    }

    public OnContentChangedListener getOnContentChangedListener() {
        return listener;
    }

    public void setOnContentChangedListener(OnContentChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Compares the current lines with those parsed from the value last stored by setValue. A
     * different count means changed; otherwise both lists are sorted with LineComparator and
     * compared pairwise with hasSameValues, so the order of lines does not matter.
     */
    public boolean isValueChanged() {
        List<Line> origLines = tableInputResolver.resolveTableData(tableInput.getValue(), tableInput);
        List<DataLine> origDataLines = new ArrayList<>();
        // keep only DataLines
        for (Line line : origLines) {
            // Non-DataLine entries in the parsed result are ignored.
            if (line instanceof DataLine) {
                origDataLines.add((DataLine) line);
            }
        }
        List<DataLine> dataLines = getDataLines();
        if (origDataLines.size() != dataLines.size()) {
            return true;
        } else {
            LineComparator lineComparator = new LineComparator(getTableInput());
            Collections.sort(origDataLines, lineComparator);
            Collections.sort(dataLines, lineComparator);
            for (int i = 0; i < origDataLines.size(); i++) {
                if (!origDataLines.get(i).hasSameValues(dataLines.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Implemented by the owner to hear about lines that were added, replaced or changed through
     * the adapter.
     */
    public interface OnContentChangedListener {

        void onContentChanged();
    }
}
