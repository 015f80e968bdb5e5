package com.dalverix.android.sap.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.ResolvedParentFilterFormula;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfig;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.SapBackendAuth;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemField;
import com.dalverix.android.sap.materials.dataservices.inputs.ItemServiceItem;
import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputBox;
import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.meta.ChoiceView;
import com.dalverix.android.sap.ui.meta.DateInputView;
import com.dalverix.android.sap.ui.meta.F4Layout;
import com.dalverix.android.sap.ui.meta.FileInputView;
import com.dalverix.android.sap.ui.meta.GPSInputView;
import com.dalverix.android.sap.ui.meta.PhotoInputView;
import com.dalverix.android.sap.ui.meta.SummaryInputView;
import com.dalverix.android.sap.ui.meta.TableInputView;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import dorlaria.__lmob__stInputbase;
import dorlaria.__lmob__stTlInput;
import dorlaria.__lmob__stTlObject;

/**
 * Static helpers for data-service pages. They build the SQL selection that filters a dependent
 * choice list by its parent inputs, turn stored input values into display text, and decide whether
 * a template input is hidden for an object.
 */
public final class DataServiceUtils {

    /**
     * @param inputKeyValueMap
     *            optional map of input values, used instead of reading the values from the page
     * @param page status of all inputs in dataServicePage
     * @return the resolved selection and selection arguments
     */
    public static ResolvedParentFilterFormula parseParentFilterFormula(String parentFilterFormula, ChoiceInput parentChoiceInput,
                                                                       ResolvedParentFilterFormula objectToAppendAndFiltering, HashMap<String, String> inputKeyValueMap,
                                                                       DataServicePageData page, PersistenceService persistenceService) {

        // Builds a WHERE clause and its arguments from a formula of the form MODE(part,part,...),
        // where MODE is AND, OR or ORDERED. Each part is a key into the parent choice input's
        // filter formula items. With AND or OR, a part whose parent value is missing ends parsing
        // and returns whatever was built so far. With ORDERED, the first part that has a value
        // supplies the only condition at this level, and parts without a value are skipped.
        Logger.d("DataServiceUtils", "parseParentFilterFormula: " + parentFilterFormula);

        ResolvedParentFilterFormula parentFilterFormulaResultObject;
        // Reusing the passed object lets a recursive call keep appending to the caller's selection
        // and arguments.
        if (objectToAppendAndFiltering == null) {
            parentFilterFormulaResultObject = new ResolvedParentFilterFormula();
        } else {
            parentFilterFormulaResultObject = objectToAppendAndFiltering;
        }
        // An empty formula leaves the result unchanged. The log call reads the parent's name, so
        // parentChoiceInput must not be null.
        if (TextUtils.isEmpty(parentFilterFormula)) {
            Logger.e("DataServiceUtils", "empty filterFormula for input " + parentChoiceInput.getName());
            return parentFilterFormulaResultObject;
        }

        String filterFormulaResult = parentFilterFormulaResultObject.getSelection();
        List<String> filterFormulaArgument = parentFilterFormulaResultObject.getSelectionArgs();
        boolean formulaIsAnd = false;
        boolean formulaIsOrdered = false;
        boolean formulaIsOr = false;

        String cleanFormula = "";
        // Each prefix length includes the "(" and the last character is dropped as the ")", so
        // "AND(a,b)" gives "a,b". ORDERED must be tested before OR because it also starts with
        // "OR". An unrecognised prefix leaves cleanFormula empty, so the split yields one empty
        // part and no condition is added.
        if (parentFilterFormula.startsWith("AND")) {
            cleanFormula = parentFilterFormula.substring(4, parentFilterFormula.length() - 1);
            formulaIsAnd = true;
            Logger.d("DataServiceUtils", "isAnd");
        } else if (parentFilterFormula.startsWith("ORDERED")) {
            cleanFormula = parentFilterFormula.substring(8, parentFilterFormula.length() - 1);
            formulaIsOrdered = true;
            Logger.d("DataServiceUtils", "isOrdered");
        } else if (parentFilterFormula.startsWith("OR")) {
            cleanFormula = parentFilterFormula.substring(3, parentFilterFormula.length() - 1);
            formulaIsOr = true;
            Logger.d("DataServiceUtils", "isOr");
        }
        // Splitting on every comma also cuts nested groups apart. "AND(a,OR(b,c))" gives "a",
        // "OR(b" and "c)", and the else branch below deals with the pieces.
        String[] formulaArray = cleanFormula.split(",");

        HashMap<String, String> parentFilterFormulaItemsMap = new HashMap<>();
        // Items look like "key:type:name[:field]" and are keyed by their first part. Items without
        // a colon are skipped, and a later item with the same key replaces an earlier one.
        for (String parentFilterFormulaItem : parentChoiceInput.getParentFilterFormulaItems()) {
            String[] parts = parentFilterFormulaItem.split(":");
            if (parts.length > 1) {
                parentFilterFormulaItemsMap.put(parts[0], parentFilterFormulaItem);
            }
        }
        // With no usable items, the result is returned unchanged.
        if (parentFilterFormulaItemsMap.isEmpty()) {
            Logger.e("DataServiceUtils", "No parentFilterFormulaItems  for " + parentChoiceInput.getName());
            return parentFilterFormulaResultObject;
        }

        for (int i = 0; i < formulaArray.length; i++) {
            String formulaPart = formulaArray[i];
            String parentFieldValue = null;
            boolean shouldReturn = false;
            Logger.d("DataServiceUtils", "formulaPart: " + formulaPart);

            if (parentFilterFormulaItemsMap.containsKey(formulaPart)) {
                // for example: "F4_Calendar:InputVal:F4_Calendar:true"
                String parentFilterFormulaItem = parentFilterFormulaItemsMap.get(formulaPart);
                // Every item type reads parts[2], so it needs at least three parts. A ChInputIS
                // item whose selected choice carries item data also reads parts[3]. Shorter items
                // throw ArrayIndexOutOfBoundsException.
                String[] parts = parentFilterFormulaItem.split(":");
                String itemType = parts[1]; // "InputVal", "ChInputIS" or "FixVal"
                if ("ChInputIS".equals(itemType)) {
                    String parentFilterFormulaItemChoiceInput = parts[2]; // parent Choice Input Box Name
                    boolean choiceInputValueAdded = false;
                    // prüfen ob wert übergeben wurde
                    if (inputKeyValueMap != null) {
                        // A value in inputKeyValueMap is looked up by the raw name and takes
                        // precedence over the page. Under ORDERED, a supplied value ends the
                        // search even if it is empty or null.
                        if (inputKeyValueMap.containsKey(parentFilterFormulaItemChoiceInput)) {
                            choiceInputValueAdded = true;
                            parentFieldValue = inputKeyValueMap.get(parentFilterFormulaItemChoiceInput);
                            if (formulaIsOrdered) {
                                shouldReturn = true;
                            }
                        }
                    }
                    if (!choiceInputValueAdded) {
                        // using the actually given value of the complete sap page...
                        String tempKey = DataServiceUtils.getInputKey(parentFilterFormulaItemChoiceInput);
                        View dspInputView = page.inputname2inputView(tempKey); // parent Choice Input View
                        if (dspInputView != null) {
                            Input input = page.inputname2input(tempKey); // parent Choice Input
                            if (input != null) {
                                // Check if parent sort order is smaller
                                checkSortOrder(parentChoiceInput, input, "ParentFilterFormula", page);
                            }
                            if (dspInputView instanceof ChoiceView) {
                                ChoiceView choiceView = (ChoiceView) dspInputView;
                                ChoiceOption selectedChoice = choiceView.getSelectedChoice();
                                String selectedKey = selectedChoice != null ? selectedChoice.getKey() : null;
                                if (selectedKey != null) {
                                    ItemServiceItem itemServiceItem = selectedChoice.getItemServiceItem();
                                    // When the choice has item data, the named field's value is
                                    // preferred. If the field exists but is empty, the value stays
                                    // null and counts as missing. If the field is absent, the
                                    // choice key is used instead.
                                    if (itemServiceItem != null) {
                                        String parentFilterFormulaItemField = parts[3];
                                        // todo check if following case is needed and works ok...
                                        ItemField itemField = (ItemField) itemServiceItem.getFieldByName().get(parentFilterFormulaItemField);
                                        if (itemField != null) {
                                            if (!TextUtils.isEmpty(itemField.getValue())) {
                                                parentFieldValue = itemField.getValue();
                                                Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaItemChoiceInput);
                                            }
                                        } else {
                                            parentFieldValue = selectedKey;
                                        }
                                    } else {
                                        parentFieldValue = selectedKey;
                                    }
                                } else {
                                    Logger.d("DataServiceUtils", "field " + parentFilterFormulaItemChoiceInput + " is empty");
                                }
                                // A missing value stops the whole parse under AND or OR. Under
                                // ORDERED it moves on to the next part, or returns if this was the
                                // last part.
                                if (parentFieldValue == null) {
                                    if (formulaIsAnd || formulaIsOr) {
                                        return parentFilterFormulaResultObject;
                                    } else if (formulaIsOrdered) {
                                        if (i == formulaArray.length - 1) {
                                            return parentFilterFormulaResultObject;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        parentFieldValue = "";
                                    }
                                } else if (formulaIsOrdered) {
                                    shouldReturn = true;
                                }
                            } else {
                                // If the parent is not a ChoiceView, or is not on the page, an
                                // empty string is still appended as a condition argument.
                                parentFieldValue = "";
                            }
                        } else {
                            parentFieldValue = "";
                        }
                    }
                } else if ("InputVal".equals(itemType)) {
                    String parentFilterFormulaInputName = parts[2]; // parent Input Box Name
                    boolean inputValueAdded = false;
                    // prüfen ob wert übergeben wurde
                    if (inputKeyValueMap != null) {
                        if (inputKeyValueMap.containsKey(parentFilterFormulaInputName)) {
                            inputValueAdded = true;
                            parentFieldValue = inputKeyValueMap.get(parentFilterFormulaInputName);
                            if (formulaIsOrdered) {
                                shouldReturn = true;
                            }
                        }
                    }
                    if (!inputValueAdded) {
                        // using the actually given value of the complete sap page...
                        String tempKey = DataServiceUtils.getInputKey(parentFilterFormulaInputName);
                        Input input = page.inputname2input(tempKey);
                        View dspInputView = page.inputname2inputView(tempKey);
                        if (input != null) {
                            // Check if parent sort order is smaller
                            checkSortOrder(parentChoiceInput, input, "ParentFilterFormula", page);
                            // Type 5 is a date input (as in formatInputValue) and is read from a
                            // DateInputView. Every other type is handled by the class of its view.
                            if (input.getInputType() != 5) {
                                // Text and F4 values are used as typed with no emptiness check. An
                                // empty field therefore still counts as a value and ends an
                                // ORDERED search.
                                if (dspInputView instanceof TextInputLayout) { // String Field
                                    parentFieldValue = ((TextInputLayout) dspInputView).getEditText().getText().toString();
                                    Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                    if (formulaIsOrdered) {
                                        shouldReturn = true;
                                    }
                                } else if (dspInputView instanceof F4Layout) {
                                    parentFieldValue = ((F4Layout) dspInputView).getText();
                                    Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                    if (formulaIsOrdered) {
                                        shouldReturn = true;
                                    }
                                } else if (dspInputView instanceof ChoiceView) {
                                    ChoiceView choiceView = (ChoiceView) dspInputView;
                                    ChoiceOption selectedChoice = choiceView.getSelectedChoice();
                                    if (selectedChoice != null) {
                                        parentFieldValue = selectedChoice.getKey();
                                    }
                                    if (TextUtils.isEmpty(parentFieldValue)) {
                                        if (formulaIsAnd || formulaIsOr) {
                                            return parentFilterFormulaResultObject;
                                        } else if (formulaIsOrdered) {
                                            if (i == formulaArray.length - 1) {
                                                return parentFilterFormulaResultObject;
                                            } else {
                                                continue;
                                            }
                                        } else {
                                            parentFieldValue = "";
                                        }
                                    } else {
                                        Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                        if (formulaIsOrdered) {
                                            shouldReturn = true;
                                        }
                                    }
                                } else if (dspInputView instanceof CheckedTextView) {
                                    parentFieldValue = "true";
                                    if (!((CheckedTextView) dspInputView).isChecked()) {
                                        parentFieldValue = "false";
                                    }
                                    Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                    if (formulaIsOrdered) {
                                        shouldReturn = true;
                                    }
                                } else if (dspInputView instanceof CheckBox) {
                                    parentFieldValue = "true";
                                    if (!((CheckBox) dspInputView).isChecked()) {
                                        parentFieldValue = "false";
                                    }
                                    Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                    if (formulaIsOrdered) {
                                        shouldReturn = true;
                                    }
                                } else if (dspInputView instanceof PhotoInputView) {
                                    parentFieldValue = ((PhotoInputView) dspInputView).getBase64();
                                    if (TextUtils.isEmpty(parentFieldValue)) {
                                        if (formulaIsAnd || formulaIsOr) {
                                            return parentFilterFormulaResultObject;
                                        } else if (formulaIsOrdered) {
                                            if (i == formulaArray.length - 1) {
                                                return parentFilterFormulaResultObject;
                                            } else {
                                                continue;
                                            }
                                        } else {
                                            parentFieldValue = "";
                                        }
                                    } else {
                                        Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                        if (formulaIsOrdered) {
                                            shouldReturn = true;
                                        }
                                    }
                                } else if (dspInputView instanceof Button) {
                                    // A button counts as clicked only while it is pressed at the
                                    // moment of this call.
                                    if (dspInputView.isPressed()) {
                                        parentFieldValue = "ButtonClickedTrue";
                                    } else {
                                        parentFieldValue = "";
                                    }
                                    Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                    if (formulaIsOrdered) {
                                        shouldReturn = true;
                                    }
                                } else if (dspInputView instanceof GPSInputView) {
                                    GPSInputView gpsInputView = (GPSInputView) dspInputView;
                                    parentFieldValue = gpsInputView.getLocation();
                                    if (!TextUtils.isEmpty(parentFieldValue)) {
                                        Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                        if (formulaIsOrdered) {
                                            shouldReturn = true;
                                        }
                                    } else {
                                        if (formulaIsAnd || formulaIsOr) {
                                            return parentFilterFormulaResultObject;
                                        } else if (formulaIsOrdered) {
                                            if (i == formulaArray.length - 1) {
                                                return parentFilterFormulaResultObject;
                                            } else {
                                                continue;
                                            }
                                        } else {
                                            parentFieldValue = "";
                                        }
                                    }
                                } else if (dspInputView instanceof SummaryInputView) {
                                    SummaryInputView summaryView = (SummaryInputView) dspInputView;
                                    SummaryInput summaryInput = (SummaryInput) input;
                                    // The html format uses the view's value, and any other format,
                                    // including null, uses its base64 form.
                                    if ("html".equalsIgnoreCase(summaryInput.getSummaryFormat())) {
                                        parentFieldValue = summaryView.getValue();
                                    } else { // plain or null
                                        parentFieldValue = summaryView.getBase64();
                                    }
                                    Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                    if (formulaIsOrdered) {
                                        shouldReturn = true;
                                    }
                                } else if (dspInputView instanceof FileInputView) {
                                    FileInputView fileInputView = (FileInputView) dspInputView;
                                    if (fileInputView.isContentSet()) {
                                        parentFieldValue = fileInputView.getFilename();
                                        Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                        if (formulaIsOrdered) {
                                            shouldReturn = true;
                                        }
                                    } else {
                                        if (formulaIsAnd || formulaIsOr) {
                                            return parentFilterFormulaResultObject;
                                        } else if (formulaIsOrdered) {
                                            if (i == formulaArray.length - 1) {
                                                return parentFilterFormulaResultObject;
                                            } else {
                                                continue;
                                            }
                                        } else {
                                            parentFieldValue = "";
                                        }
                                    }
                                } else if (dspInputView instanceof TableInputView) {
                                    TableInputView tableInputView = (TableInputView) dspInputView;
                                    if (tableInputView.isContentSet()) {
                                        parentFieldValue = tableInputView.getValue();
                                        Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                        if (formulaIsOrdered) {
                                            shouldReturn = true;
                                        }
                                    } else if (formulaIsAnd || formulaIsOr) {
                                        return parentFilterFormulaResultObject;
                                    } else if (formulaIsOrdered) {
                                        if (i == formulaArray.length - 1) {
                                            return parentFilterFormulaResultObject;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        parentFieldValue = "";
                                    }
                                } else {
                                    // Unhandled view types filter on an empty string.
                                    Logger.w("DataServiceUtils", "Input type " + input.getClass() + " not implemented for parentFilterFormula");
                                    parentFieldValue = "";
                                }
                            } else {
                                // The date is formatted with the input's own date format, the same
                                // format formatInputValue parses with.
                                DateInput dateInput = (DateInput) input;
                                DateInputView dateInputView = (DateInputView) dspInputView;
                                Date dateValue = dateInputView.getSelectedDate();
                                parentFieldValue = FormatUtils.formatDateInputValue(dateValue, dateInput.getDateFormat());
                                if (TextUtils.isEmpty(parentFieldValue)) {
                                    if (formulaIsAnd || formulaIsOr) {
                                        return parentFilterFormulaResultObject;
                                    } else if (formulaIsOrdered) {
                                        if (i == formulaArray.length - 1) {
                                            return parentFilterFormulaResultObject;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        parentFieldValue = "";
                                    }
                                } else {
                                    Logger.d("DataServiceUtils", "using value " + parentFieldValue + " from field " + parentFilterFormulaInputName);
                                    if (formulaIsOrdered) {
                                        shouldReturn = true;
                                    }
                                }
                            }
                        } else {
                            parentFieldValue = "";
                        }
                    }
                } else if ("FixVal".equals(itemType)) {
                    // FixVal uses the literal third part as the value.
                    parentFieldValue = parts[2];
                    Logger.d("DataServiceUtils", "using fixed value");
                    if (formulaIsOrdered) {
                        shouldReturn = true;
                    }
                } else {
                    parentFieldValue = "";
                }
                // The column is always the last part. For a three-part "k:FixVal:v" item that is
                // v, the same string as the value.
                String parentImportedArea = parts[parts.length - 1]; // last parameter of
                // "F4_Calendar:ChInputIS:F4_Calendar:F16__Datum"

                String dataServiceId = persistenceService.getUsernameForBackendId(page.getBackendId());
                DataServiceConfig dataServiceConfig = persistenceService.getDataServiceConfig(page.getBackendId(), dataServiceId);
                int itemTableKey = persistenceService.getItemTableKey(page.getBackendId(), dataServiceId, parentChoiceInput.getItemTableName());
                // A join word is added only after the first condition, so the selection never
                // starts with AND or OR. The word comes from the mode of the group parsed in this
                // call. Conditions from a nested group are joined by that group's own mode and are
                // not wrapped in parentheses.
                boolean isFirstItem = filterFormulaResult.isEmpty();
                // With the item database schema, each condition compares a column directly and
                // adds exactly one argument.
                if (dataServiceConfig.isItemDatabaseSchemaSupported()) {
                    if (isFirstItem) {
                        filterFormulaResult += "col_" + parentImportedArea + " = ?";
                    } else if (formulaIsAnd || formulaIsOrdered) {
                        filterFormulaResult += "AND col_" + parentImportedArea + " = ?";
                    } else {
                        filterFormulaResult += "OR col_" + parentImportedArea + " = ?";
                    }
                    filterFormulaArgument.add(parentFieldValue);
                } else {
                    if (!isFirstItem) {
                        if (formulaIsAnd || formulaIsOrdered) {
                            filterFormulaResult += " AND itemId IN (";
                        } else if (formulaIsOr) {
                            filterFormulaResult += " OR itemId IN (";
                        }
                    }
                    // Without it, each condition is an itemId subquery on the items table.
                    // Arguments must be added in placeholder order: fieldName, value,
                    // itemTableKey. For example, column "F16__Datum", value "A1" and table key 3
                    // give the arguments "F16__Datum", "A1", "3".
                    filterFormulaResult += isFirstItem
                            ? "itemId IN (SELECT itemId FROM items WHERE fieldName = ? AND value = ? AND itemTableKey = ?)"
                            : "SELECT itemId FROM items WHERE fieldName = ? AND value = ? AND itemTableKey = ?";
                    if (!isFirstItem) {
                        filterFormulaResult += ")";
                    }
                    filterFormulaArgument.add(parentImportedArea);
                    filterFormulaArgument.add(parentFieldValue);
                    filterFormulaArgument.add(String.valueOf(itemTableKey));
                }

                parentFilterFormulaResultObject.setSelection(filterFormulaResult);
                parentFilterFormulaResultObject.setSelectionArgs(filterFormulaArgument);

                // Under ORDERED, the first resolved part ends this call. In a nested group,
                // control goes back to the caller's loop.
                if (shouldReturn) {
                    return parentFilterFormulaResultObject;
                }
            } else {
                // A part that is not an item key is taken as the start of a nested group. indexOf
                // finds the first occurrence of that group keyword. Recursion happens only when
                // the group starts after position 0 of cleanFormula.
                int formulaIndex = 0;
                if (formulaPart.startsWith("AND")) {
                    formulaIndex = cleanFormula.indexOf("AND(");
                } else if (formulaPart.startsWith("ORDERED")) {
                    formulaIndex = cleanFormula.indexOf("ORDERED(");
                } else if (formulaPart.startsWith("OR")) {
                    formulaIndex = cleanFormula.indexOf("OR(");
                } else {
                    Logger.w("DataServiceUtils", "parseParentFilterFormula - Wrong key: " + formulaPart); // should not happen
                }
                if (formulaIndex > 0) {
                    cleanFormula = cleanFormula.substring(formulaIndex);
                    // recursive
                    parentFilterFormulaResultObject = parseParentFilterFormula(cleanFormula, parentChoiceInput,
                            parentFilterFormulaResultObject, inputKeyValueMap, page, persistenceService);
                }
                // This tests the last piece of the whole array, not the current piece. Once a
                // nested group is reached at this level, the parts after it are not processed
                // here. In "AND(a,OR(b,c))" the loop handles "a", recurses on "OR(b,c)", and then
                // returns because "c)" contains ")".
                if (formulaArray[formulaArray.length - 1].contains(")")) {
                    return parentFilterFormulaResultObject;
                }
            }
        }
        return parentFilterFormulaResultObject;
    }

    /**
     * Turns a stored input value into display text according to the input's type. An unknown input
     * name is logged and yields an empty string. Other types return the value unchanged.
     */
    public static String formatInputValue(String currInputName, String inputValue, DataServicePageData page, Context context) {
        Input input = page.inputname2input(getInputKey(currInputName));
        if (input != null) {
            if (input.getInputType() == 5) { // date
                DateInput dateInput = (DateInput) input;
                // A value that cannot be parsed with the input's date format is returned as
                // stored.
                Date date = FormatUtils.parseDateInputValue(inputValue, dateInput.getDateFormat());
                if (date != null) {
                    java.text.SimpleDateFormat sdf = FormatUtils.getSimpleDateFormat(dateInput, context);
                    inputValue = sdf.format(date);
                }
            } else if (input.getInputType() == 4) { // choice
                ChoiceInput choice = (ChoiceInput) input;
                Object[] choices = choice.getChoices();
                for (Object o : choices) {
                    ChoiceOption choiceOption = (ChoiceOption) o;

                    // A null value matches an option with a null key. The first match wins, and
                    // with no match the raw key is returned.
                    if ((inputValue == null && choiceOption.getKey() == null) || (inputValue != null && inputValue.equals(choiceOption.getKey()))) {
                        inputValue = choiceOption.getDisplayFormattedValue(choice.getDisplayFormat(), choice.isShowKeys());
                        break;
                    }
                }
            } else if (input.getInputType() == 2) { // text
                TextInput textInput = (TextInput) input;
                // Only the Number type turns an empty value into "0", so two decimal places then
                // give "0.00".
                if ("Number".equalsIgnoreCase(textInput.getType()) && TextUtils.isEmpty(inputValue)) {
                    inputValue = "0";
                }
                if (textInput.getNumberDecimalPlaces() > 0) {
                    try {
                        // The pattern is "0." followed by n zeros. With n = 2 it is "0.00", so
                        // "3.14159" becomes "3.14" and "5" becomes "5.00". DecimalFormat rounds
                        // HALF_EVEN and uses the default locale's symbols, so the separator may be
                        // a comma.
                        String pattern = "0.";
                        for (int i = 0; i < textInput.getNumberDecimalPlaces(); i++) {
                            pattern += "0";
                        }
                        DecimalFormat df = new DecimalFormat(pattern);
                        inputValue = df.format(Double.parseDouble(inputValue));
                    } catch (IllegalArgumentException e) {
                        Logger.e("DataServiceUtils", "Failed to parse value as number despite NumberDecimalPlaces being set");
                    }
                }
            }
        } else {
            Logger.e("DataServiceUtils", "could not find value for input " + currInputName);
            inputValue = "";
        }
        return inputValue;
    }

    /**
     * Returns false, meaning shown, when the template input's name appears among the current
     * object's inputs or in the stored box config for that object. Returns true otherwise,
     * including when the name or the object is null.
     */
    public static boolean isHiddenInput(__lmob__stTlInput tlInput, __lmob__stTlObject currObject, String backendId,
                                        SapBackendAuth auth) {
        String inputName = tlInput.getName();

        if (inputName != null && currObject != null) {

            if (currObject.getInputs() != null && currObject.getInputs().getItems() != null) {

                List inputs = currObject.getInputs().getItems();
                for (int j = 0; j < inputs.size(); j++) {

                    if (inputName.equals(((__lmob__stInputbase) inputs.get(j)).getInputname())) {
                        // if tlInput is available in tlObject, show it (don't hide)
                        return false;
                    }
                }
            }

            // A stored config exists only for data service backends. It is read by backend id and
            // the auth username, and the box config within it is found by the object's name.
            if (SAPApplication.getInstance().getPersistenceService().getDataServiceBackendByInternalId(backendId) != null) {
                DataServiceConfig dataServiceConfig = SAPApplication.getInstance().getPersistenceService().getDataServiceConfig(backendId,
                        auth.getCredentials().getUsername());

                if (dataServiceConfig != null) {
                    // Check whether input does exist in original object --> is the input hidden?
                    PersistableInputBox boxConfig = (PersistableInputBox) dataServiceConfig.getBoxConfigs().get(currObject.getName());
                    if (boxConfig != null && boxConfig.getInputs() != null) {
                        PersistableInputs oldInputs = boxConfig.getInputs();
                        boolean alreadyExists = false;
                        for (int i = 0; i < oldInputs.getInputSize(); i++) {
                            if (inputName.equals(oldInputs.getInputAt(i).getName())) {
                                alreadyExists = true;
                                break;
                            }
                        }
                        if (alreadyExists) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

}
