package com.dalverix.android.sap.util;
import android.text.TextUtils;
import android.view.Gravity;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceCondition;
import com.dalverix.android.sap.materials.dataservices.DataServiceFormula;
import com.dalverix.android.sap.materials.dataservices.DataServiceInputValue;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInput;
import com.dalverix.android.sap.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;
import com.dalverix.android.sap.materials.dataservices.inputs.FileInput;
import com.dalverix.android.sap.materials.dataservices.inputs.GridLayoutInput;
import com.dalverix.android.sap.materials.dataservices.inputs.HtmlViewInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.dataservices.inputs.PhotoInput;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TableInput;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds the merge of data service attributes onto config-defined inputs.
 */
public final class DataServiceUtils {

    /**
     * Builds the input for one data service value. It starts from the data service's own input, or
     * else from a copy of configInput, and then overlays every attribute the data service sent.
     * Whatever the data service did not send is taken from configInput. Preconditions: configInput
     * must be non-null when dsInputValue has no input of its own, and the attribute,
     * multi-attribute and condition tables must be non-null. All of these are dereferenced without
     * checks. Attribute keys are looked up in lower case. For choice inputs that name a
     * "copyinputfrom" source, the input is added to copyInputsFromOtherInput.
     */
    private static Input buildLocalInputWithDataServiceData(Input configInput, DataServiceInputValue dsInputValue,
            Hashtable<Input, String> copyInputsFromOtherInput) {
        Input localInput;

        // The data service's own input is changed in place and returned. It is not copied.
        if (dsInputValue.getInput() != null) {
            localInput = dsInputValue.getInput();

            // without a config input the data service input serves as its own template
            if (configInput == null) {
                // From here on every "config" fallback reads from localInput itself, so an
                // attribute the data service did not send leaves the input's own value in place.
                // The same-type checks further down always match in this case.
                configInput = localInput;
            }
        } else {
            // The setters below then write to the object returned by retrieveCopy, not to
            // configInput.
            localInput = configInput.retrieveCopy();
        }

        // attributes, multiAttributes and conditions are dereferenced without null checks. Each
        // missing key yields null, which means "not sent".
        Hashtable<String, String> attributes = dsInputValue.getAttributes();
        Hashtable<String, List<String>> multiAttributes = dsInputValue.getMultiAttributes();

        Hashtable<String, List<DataServiceCondition>> conditions = dsInputValue.getConditions();

        // every attribute sent by the data service overrides the value of the config input
        String inputDisplay = attributes.get("inputdisplay");
        // String attributes are taken as sent, untrimmed. Only a missing key falls back to the
        // config value.
        localInput.setInputDisplay(inputDisplay == null ? configInput.getInputDisplay() : inputDisplay);

        String style = attributes.get("style");
        localInput.setStyle(style == null ? configInput.getStyle() : style);

        String styleMandatory = attributes.get("stylemandatory");
        localInput.setStyleMandatory(
                styleMandatory == null ? configInput.getStyleMandatory() : styleMandatory);
        String styleReadOnly = attributes.get("stylereadonly");
        localInput.setStyleReadOnly(
                styleReadOnly == null ? configInput.getStyleReadOnly() : styleReadOnly);

        String maxLength = attributes.get("maxlength");
        // -1 means "not sent or not parsable", and either case falls back to the config value.
        // This makes an explicit -1 from the data service indistinguishable from absence. Other
        // values are accepted unchecked, including negatives and 0. Example: " 40 " becomes 40,
        // while "40px" is logged and the config value is kept.
        int maxLengthInt = -1;
        if (maxLength != null) {
            try {
                maxLengthInt = Integer.parseInt(maxLength.trim());
            } catch (NumberFormatException | NullPointerException nfex) {
                Logger.e("DataServiceUtils", "error reading MaxLength " + maxLength + " for " + localInput.getName(), nfex);
            }
        }
        localInput.setMaxLength(maxLengthInt == -1 ? configInput.getMaxLength() : maxLengthInt);

        // Size follows the same trim, parse and -1 fallback rule as maxlength.
        String size = attributes.get("size");
        int sizeInt = -1;
        if (size != null) {
            try {
                sizeInt = Integer.parseInt(size.trim());
            } catch (NumberFormatException | NullPointerException nfex) {
                Logger.e("DataServiceUtils", "error reading Size " + size + " for " + localInput.getName(), nfex);
            }
        }
        localInput.setSize(sizeInt == -1 ? configInput.getSize() : sizeInt);

        String reloadOnChange = attributes.get("reloadonchange");
        // A boolean attribute is true only for "true" in any case, with surrounding blanks
        // ignored. Any other text, including an empty string, sets false rather than falling back
        // to the config value.
        localInput.setReloadOnChange(reloadOnChange == null
                ? configInput.isReloadOnChange()
                : "true".equals(reloadOnChange.toLowerCase().trim()));

        String valueConnectedTo = attributes.get("valueconnectedto");
        // Only here does an empty string also fall back to the config value. For the other string
        // attributes an empty string overrides it.
        localInput.setValueConnectedTo(
                TextUtils.isEmpty(valueConnectedTo) ? configInput.getValueConnectedTo() : valueConnectedTo);

        // Top margin follows the -1 sentinel rule, so -5 is applied but -1 is not.
        String marginTop = attributes.get("margintop");
        int marginTopInt = -1;
        if (marginTop != null) {
            try {
                marginTopInt = Integer.parseInt(marginTop.trim());
            } catch (NumberFormatException | NullPointerException nfex) {
                Logger.e("DataServiceUtils", "error reading MarginTop " + marginTop + " for " + localInput.getName(), nfex);
            }
        }
        localInput.setMarginTop(marginTopInt == -1 ? configInput.getMarginTop() : marginTopInt);

        // Bottom margin follows the same rule as top margin.
        String marginBottom = attributes.get("marginbottom");
        int marginBottomInt = -1;
        if (marginBottom != null) {
            try {
                marginBottomInt = Integer.parseInt(marginBottom.trim());
            } catch (NumberFormatException | NullPointerException nfex) {
                Logger.e("DataServiceUtils", "error reading MarginBottom " + marginBottom + " for " + localInput.getName(), nfex);
            }
        }
        localInput.setMarginBottom(marginBottomInt == -1 ? configInput.getMarginBottom() : marginBottomInt);

        String visible = attributes.get("visible");
        // Here the rule is inverted: everything except "false" means visible. So "yes", "1" or an
        // empty string all make the input visible.
        localInput.setVisible(visible == null
                ? configInput.isVisible()
                : !"false".equals(visible.toLowerCase().trim()));

        String newLine = attributes.get("newline");
        // equalsIgnoreCase after trim gives the same result as the lowercase-and-compare form used
        // elsewhere.
        localInput.setNewLine(newLine == null
                ? configInput.isNewLine()
                : "true".equalsIgnoreCase(newLine.trim()));

        String readOnly = attributes.get("readonly");
        localInput.setReadOnly(readOnly == null
                ? configInput.isReadOnly()
                : "true".equals(readOnly.toLowerCase().trim()));
        String numericOnly = attributes.get("numericonly");
        localInput.setNumericOnly(numericOnly == null
                ? configInput.isNumericOnly()
                : "true".equals(numericOnly.toLowerCase().trim()));

        String mandatory = attributes.get("mandatory");
        localInput.setMandatory(mandatory == null
                ? configInput.isMandatory()
                : "true".equals(mandatory.toLowerCase().trim()));

        String passwordChar = attributes.get("passwordchar");
        localInput.setPasswordChar(passwordChar == null
                ? configInput.isPasswordChar()
                : "true".equals(passwordChar.toLowerCase().trim()));

        String assignedF4PageName = attributes.get("assignedf4pagename");
        localInput.setAssignedF4PageName(
                assignedF4PageName == null ? configInput.getAssignedF4PageName() : assignedF4PageName);

        String assignedF4PageId = attributes.get("assignedf4pageid");
        localInput.setAssignedF4PageId(
                assignedF4PageId == null ? configInput.getAssignedF4PageId() : assignedF4PageId);

        String assignedF4GeneratePageId = attributes.get("assignedf4generatepageid");
        // Same "anything but false" rule as visible, so an empty value turns page id generation
        // on.
        localInput.setAssignedF4GeneratePageId(assignedF4GeneratePageId == null
                ? configInput.isAssignedF4GeneratePageId()
                : !"false".equals(assignedF4GeneratePageId.toLowerCase().trim()));

        // Same "anything but false" rule, so an empty value turns sending inputs on.
        String assignedF4SendInputs = attributes.get("assignedf4sendinputs");
        localInput.setAssignedF4SendInputs(assignedF4SendInputs == null
                ? configInput.isAssignedF4SendInputs()
                : !"false".equals(assignedF4SendInputs.toLowerCase().trim()));

        String assignedF4IconURL = attributes.get("assignedf4iconurl");
        localInput.setAssignedF4IconURL(
                assignedF4IconURL == null ? configInput.getAssignedF4IconURL() : assignedF4IconURL);

        String validationErrorText = attributes.get("validationerrortext");
        localInput.setValidationErrorText(validationErrorText == null
                ? configInput.getValidationErrorText()
                : validationErrorText);

        String resetValueOnInvisible = attributes.get("resetvalueoninvisible");
        localInput.setResetValueOnInvisible(resetValueOnInvisible == null
                ? configInput.isResetValueOnInvisible()
                : "true".equals(resetValueOnInvisible.toLowerCase().trim()));

        String initializeOnTableControlEdit = attributes.get("initializeontablecontroledit");
        localInput.setInitializeOnTableControlEdit(initializeOnTableControlEdit == null
                ? configInput.isInitializeOnTableControlEdit()
                : "true".equals(initializeOnTableControlEdit.toLowerCase().trim()));

        // Grid positions use the -1 sentinel. Column 0 is a valid override, but -1 always means
        // "use the config value".
        String gridLayoutColumn = attributes.get("gridlayoutcolumn");
        int gridLayoutColumnInt = -1;
        if (gridLayoutColumn != null) {
            try {
                gridLayoutColumnInt = Integer.parseInt(gridLayoutColumn.trim());
            } catch (NumberFormatException | NullPointerException nfex) {
                Logger.e("DataServiceUtils", "error reading gridLayoutColumn " + gridLayoutColumn + " for " +
                        localInput.getName(), nfex);
            }
        }
        localInput.setGridLayoutColumn(
                gridLayoutColumnInt == -1 ? configInput.getGridLayoutColumn() : gridLayoutColumnInt);

        // The span follows the same sentinel rule. A span of 0 is applied as sent.
        String gridLayoutColumnSpan = attributes.get("gridlayoutcolumnspan");
        int gridLayoutColumnSpanInt = -1;
        if (gridLayoutColumnSpan != null) {
            try {
                gridLayoutColumnSpanInt = Integer.parseInt(gridLayoutColumnSpan.trim());
            } catch (NumberFormatException | NullPointerException nfex) {
                Logger.e("DataServiceUtils", "error reading gridLayoutColumnSpan " + gridLayoutColumnSpan +
                        " for " + localInput.getName(), nfex);
            }
        }
        localInput.setGridLayoutColumnSpan(gridLayoutColumnSpanInt == -1
                ? configInput.getGridLayoutColumnSpan()
                : gridLayoutColumnSpanInt);

        // The row follows the same parse-and-fallback rule as the column.
        String gridLayoutRow = attributes.get("gridlayoutrow");
        int gridLayoutRowInt = -1;
        if (gridLayoutRow != null) {
            try {
                gridLayoutRowInt = Integer.parseInt(gridLayoutRow.trim());
            } catch (NumberFormatException | NullPointerException nfex) {
                Logger.e("DataServiceUtils", "error reading gridLayoutRow " + gridLayoutRow + " for " + localInput.getName(), nfex);
            }
        }
        localInput.setGridLayoutRow(gridLayoutRowInt == -1 ? configInput.getGridLayoutRow() : gridLayoutRowInt);

        // The row span follows the same sentinel rule as the column span.
        String gridLayoutRowSpan = attributes.get("gridlayoutrowspan");
        int gridLayoutRowSpanInt = -1;
        if (gridLayoutRowSpan != null) {
            try {
                gridLayoutRowSpanInt = Integer.parseInt(gridLayoutRowSpan.trim());
            } catch (NumberFormatException | NullPointerException nfex) {
                Logger.e("DataServiceUtils", "error reading gridLayoutRowSpan " + gridLayoutRowSpan + " for " +
                        localInput.getName(), nfex);
            }
        }
        localInput.setGridLayoutRowSpan(gridLayoutRowSpanInt == -1 ? configInput.getGridLayoutRowSpan() : gridLayoutRowSpanInt);

        String gridLayoutInputMapping = attributes.get("gridlayoutinputmapping");
        localInput.setGridLayoutInputMapping(gridLayoutInputMapping == null
                ? configInput.getGridLayoutInputMapping()
                : gridLayoutInputMapping);

        // Recognised words map to Android Gravity constants. START and END follow the layout
        // direction, so "left" and "right" swap in right-to-left layouts. An unknown word leaves
        // -1 and keeps the config alignment. None of the mapped constants equals -1.
        String gridLayoutHorizontalAlignment = attributes.get("gridlayouthorizontalalignment");
        int gridLayoutHorizontalAlignmentInt = -1;
        if (gridLayoutHorizontalAlignment != null) {
            switch (gridLayoutHorizontalAlignment.toLowerCase().trim()) {
                case "stretch":
                    gridLayoutHorizontalAlignmentInt = Gravity.FILL_HORIZONTAL;
                    break;
                case "center":
                    gridLayoutHorizontalAlignmentInt = Gravity.CENTER_HORIZONTAL;
                    break;
                case "left":
                    gridLayoutHorizontalAlignmentInt = Gravity.START;
                    break;
                case "right":
                    gridLayoutHorizontalAlignmentInt = Gravity.END;
                    break;
                default:
                    break;
            }
        }
        localInput.setGridLayoutHorizontalAlignment(gridLayoutHorizontalAlignmentInt == -1
                ? configInput.getGridLayoutHorizontalAlignment()
                : gridLayoutHorizontalAlignmentInt);

        // The same mapping applies vertically. Values other than stretch, bottom, center and top
        // keep the config alignment.
        String gridLayoutVerticalAlignment = attributes.get("gridlayoutverticalalignment");
        int gridLayoutVerticalAlignmentInt = -1;
        if (gridLayoutVerticalAlignment != null) {
            switch (gridLayoutVerticalAlignment.toLowerCase().trim()) {
                case "stretch":
                    gridLayoutVerticalAlignmentInt = Gravity.FILL_VERTICAL;
                    break;
                case "bottom":
                    gridLayoutVerticalAlignmentInt = Gravity.BOTTOM;
                    break;
                case "center":
                    gridLayoutVerticalAlignmentInt = Gravity.CENTER_VERTICAL;
                    break;
                case "top":
                    gridLayoutVerticalAlignmentInt = Gravity.TOP;
                    break;
                default:
                    break;
            }
        }
        localInput.setGridLayoutVerticalAlignment(gridLayoutVerticalAlignmentInt == -1
                ? configInput.getGridLayoutVerticalAlignment()
                : gridLayoutVerticalAlignmentInt);

        String valueFromItemInputName = attributes.get("valuefromiteminputname");
        localInput.setValueFromItemInputName(
                valueFromItemInputName == null ? configInput.getValueFromItemInputName() : valueFromItemInputName);

        String valueFromItemFieldName = attributes.get("valuefromitemfieldname");
        localInput.setValueFromItemFieldName(
                valueFromItemFieldName == null ? configInput.getValueFromItemFieldName() : valueFromItemFieldName);
        String uploadBackgroundPersistentInput = attributes.get("uploadbackgroundpersistentinput");
        localInput.setUploadBackgroundPersistentInput(uploadBackgroundPersistentInput == null
                ? configInput.isUploadBackgroundPersistentInput()
                : "true".equals(uploadBackgroundPersistentInput.toLowerCase().trim()));
        String onEnterNextInput = attributes.get("onenternextinput");
        localInput.setOnEnterNextInput(
                onEnterNextInput == null ? configInput.getOnEnterNextInput() : onEnterNextInput);

        String offlineStoreEditValue = attributes.get("offlinestoreeditvalue");
        localInput.setOfflineStoreEditValue(offlineStoreEditValue == null
                ? configInput.isOfflineStoreEditValue()
                : "true".equals(offlineStoreEditValue.toLowerCase().trim()));

        // a mandatory attribute from the data service discards the mandatory formula of the config
        DataServiceFormula mandatoryFormula = null;
        // When the data service sends a plain "mandatory" value, the config formula is dropped and
        // a warning is logged. A "mandatoryformula" attribute then starts from a fresh formula. If
        // "mandatory" is absent, the config formula is reused: its text is replaced, and the
        // conditions below are merged into it. setFormula and addCondition act on whatever object
        // getMandatoryFormula returned.
        if (mandatory == null) {
            mandatoryFormula = configInput.getMandatoryFormula();
        } else if (configInput.getMandatoryFormula() != null) {
            Logger.w("DataServiceUtils", "mandatory formula set for " +
                    localInput.getName() +
                    " in config_service is ignored, because mandatory attribute was set by data_service");
        }
        String mandatoryFormulaString = attributes.get("mandatoryformula");
        if (mandatoryFormulaString != null) {
            if (mandatoryFormula == null) {
                mandatoryFormula = new DataServiceFormula();
            }

            // The formula text is lower-cased and trimmed, so " A AND B " is stored as "a and b".
            mandatoryFormula.setFormula(mandatoryFormulaString.toLowerCase().trim());
        }
        localInput.setMandatoryFormula(mandatoryFormula);

        // Conditions can only attach to a formula, so this must run after the formula is resolved
        // above. A condition whose name already exists replaces the earlier one, with a warning.
        // Without any formula every condition is dropped, again with a warning. A null list means
        // none were sent.
        List<DataServiceCondition> mandatoryCondition = conditions.get("mandatorycondition");
        if (mandatoryCondition != null) {
            for (int i = 0; i < mandatoryCondition.size(); i++) {
                DataServiceCondition c = mandatoryCondition.get(i);
                if (mandatoryFormula != null) {
                    if (mandatoryFormula.getCondition(c.getName()) == null) {
                        mandatoryFormula.addCondition(c.getName(), c);
                    } else {
                        mandatoryFormula.addCondition(c.getName(), c);
                        Logger.w("DataServiceUtils", "mandatory condition " + c.getName() + " set for " +
                                localInput.getName() + " in data_service overwrites condition set by config_service");
                    }
                } else {
                    Logger.w("DataServiceUtils", "mandatory condition " + c.getName() + " set for " +
                            localInput.getName() + " in data_service is ignored, because mandatory formula is not set");
                }
            }
        }

        // No plain validation attribute exists, so unlike mandatory, readOnly and visible, the
        // config validation formula is never discarded. It is only retargeted by
        // "validationformula" and extended by "validationcondition".
        DataServiceFormula validationFormula = configInput.getValidationFormula();
        String validationFormulaString = attributes.get("validationformula");
        if (validationFormulaString != null) {
            if (validationFormula == null) {
                validationFormula = new DataServiceFormula();
            }

            // The formula text is normalised the same way as the mandatory formula text.
            validationFormula.setFormula(validationFormulaString.toLowerCase().trim());
        }
        localInput.setValidationFormula(validationFormula);

        List<DataServiceCondition> validationCondition = conditions.get("validationcondition");
        if (validationCondition != null) {
            for (int j = 0; j < validationCondition.size(); j++) {
                DataServiceCondition c = validationCondition.get(j);
                if (validationFormula != null) {
                    if (validationFormula.getCondition(c.getName()) == null) {
                        validationFormula.addCondition(c.getName(), c);
                    } else {
                        validationFormula.addCondition(c.getName(), c);
                        Logger.w("DataServiceUtils", "validation condition " + c.getName() + " set for " +
                                localInput.getName() +
                                " in data_service overwrites condition set by config_service");
                    }
                } else {
                    Logger.w("DataServiceUtils", "validation condition " + c.getName() + " set for " +
                            localInput.getName() +
                            " in data_service is ignored, because validation formula is not set");
                }
            }
        }

        // This follows the mandatory rule: a plain "readonly" attribute discards the config
        // formula with a warning, and "readonlyformula" then starts from scratch.
        DataServiceFormula readOnlyFormula = null;
        if (readOnly == null) {
            readOnlyFormula = configInput.getReadOnlyFormula();
        } else if (configInput.getReadOnlyFormula() != null) {
            Logger.w("DataServiceUtils", "readOnly formula set for " +
                    localInput.getName() +
                    " in config_service is ignored, because readOnly attribute was set by data_service");
        }
        String readOnlyFormulaString = attributes.get("readonlyformula");
        if (readOnlyFormulaString != null) {
            if (readOnlyFormula == null) {
                readOnlyFormula = new DataServiceFormula();
            }

            readOnlyFormula.setFormula(readOnlyFormulaString.toLowerCase().trim());
        }
        localInput.setReadOnlyFormula(readOnlyFormula);

        // Conditions are merged into the readOnly formula by name, with the later one winning.
        // Without a formula they are dropped.
        List<DataServiceCondition> readOnlyCondition = conditions.get("readonlycondition");
        if (readOnlyCondition != null) {
            for (int l = 0; l < readOnlyCondition.size(); l++) {
                DataServiceCondition c = readOnlyCondition.get(l);
                if (readOnlyFormula != null) {
                    if (readOnlyFormula.getCondition(c.getName()) == null) {
                        readOnlyFormula.addCondition(c.getName(), c);
                    } else {
                        readOnlyFormula.addCondition(c.getName(), c);
                        Logger.w("DataServiceUtils", "readOnly condition " + c.getName() + " set for " +
                                localInput.getName() +
                                " in data_service overwrites condition set by config_service");
                    }
                } else {
                    Logger.w("DataServiceUtils", "readOnly condition " + c.getName() + " set for " +
                            localInput.getName() +
                            " in data_service is ignored, because readOnly formula is not set");
                }
            }
        }

        // This follows the mandatory rule: a plain "visible" attribute discards the config visible
        // formula with a warning.
        DataServiceFormula visibleFormula = null;
        if (visible == null) {
            visibleFormula = configInput.getVisibleFormula();
        } else if (configInput.getVisibleFormula() != null) {
            Logger.w("DataServiceUtils", "visible formula set for " +
                    localInput.getName() +
                    " in config_service is ignored, because visible attribute was set by data_service");
        }

        String visibleFormulaString = attributes.get("visibleformula");
        if (visibleFormulaString != null) {
            if (visibleFormula == null) {
                visibleFormula = new DataServiceFormula();
            }

            visibleFormula.setFormula(visibleFormulaString.toLowerCase().trim());
        }
        localInput.setVisibleFormula(visibleFormula);

        // Conditions are merged into the visible formula by name. Without a formula each condition
        // is logged and ignored.
        List<DataServiceCondition> visibleCondition = conditions.get("visiblecondition");
        if (visibleCondition != null) {
            for (int j = 0; j < visibleCondition.size(); j++) {
                DataServiceCondition c = visibleCondition.get(j);
                if (visibleFormula != null) {
                    if (visibleFormula.getCondition(c.getName()) == null) {
                        visibleFormula.addCondition(c.getName(), c);
                    } else {
                        visibleFormula.addCondition(c.getName(), c);
                        Logger.w("DataServiceUtils", "visible condition " + c.getName() + " set for " +
                                localInput.getName() +
                                " in data_service overwrites condition set by config_service");
                    }
                } else {
                    Logger.w("DataServiceUtils", "visible condition " + c.getName() + " set for " +
                            localInput.getName() +
                            " in data_service is ignored, because visible formula is not set");
                }
            }
        }

        // attributes specific to the input type
        int inputType = localInput.getInputType();

        // This branch tests only the local input's type. The ChoiceInput attributes are applied
        // only when the config input is also a ChoiceInput, but "copyinputfrom" is recorded either
        // way. Every other branch below requires both inputs to report the same type. On a
        // mismatch, type-specific attributes are silently ignored.
        if (inputType == 4) {
            if (configInput instanceof ChoiceInput) {
                String dependingOn = attributes.get("dependingon");
                ((ChoiceInput) localInput).setDependingOn(
                        dependingOn == null ? ((ChoiceInput) configInput).getDependingOn() : dependingOn);

                String type = attributes.get("type");
                ((ChoiceInput) localInput).setType(
                        type == null ? ((ChoiceInput) configInput).getType() : type);

                String showKeys = attributes.get("showkeys");
                ((ChoiceInput) localInput).setShowKeys(showKeys == null
                        ? ((ChoiceInput) configInput).isShowKeys()
                        : "true".equals(showKeys.toLowerCase().trim()));

                String showSearchBar = attributes.get("showsearchbar");
                ((ChoiceInput) localInput).setShowSearchBar(showSearchBar == null
                        ? ((ChoiceInput) configInput).isShowSearchBar()
                        : "true".equals(showSearchBar.toLowerCase().trim()));


                String showSearchBarWildcardFormat = attributes.get("showsearchbarwildcardformat");
                ((ChoiceInput) localInput).setShowSearchBarWildcardFormat(
                        showSearchBarWildcardFormat == null ? ((ChoiceInput) configInput).getShowSearchBarWildcardFormat() : showSearchBarWildcardFormat);

                String showIndex = attributes.get("showindex");
                ((ChoiceInput) localInput).setShowIndex(showIndex == null
                        ? ((ChoiceInput) configInput).isShowIndex()
                        : "true".equals(showIndex.toLowerCase().trim()));

                String startWithEmptyList = attributes.get("startwithemptylist");
                ((ChoiceInput) localInput).setStartWithEmptyList(startWithEmptyList == null
                        ? ((ChoiceInput) configInput).isStartWithEmptyList()
                        : "true".equals(startWithEmptyList.toLowerCase().trim()));

                String itemTableName = attributes.get("itemtablename");
                ((ChoiceInput) localInput).setItemTableName(
                        itemTableName == null ? ((ChoiceInput) configInput).getItemTableName() : itemTableName);

                String itemKeyFieldName = attributes.get("itemkeyfieldname");
                ((ChoiceInput) localInput).setItemKeyFieldName(
                        itemKeyFieldName == null ? ((ChoiceInput) configInput).getItemKeyFieldName() : itemKeyFieldName);

                String itemTextFieldName = attributes.get("itemtextfieldname");
                ((ChoiceInput) localInput).setItemTextFieldname(
                        itemTextFieldName == null ? ((ChoiceInput) configInput).getItemTextFieldname() : itemTextFieldName);

                String nullFilterFieldName = attributes.get("nullfilterfieldname");
                ((ChoiceInput) localInput).setNullFilterFieldName(
                        nullFilterFieldName == null ? ((ChoiceInput) configInput).getNullFilterFieldName() : nullFilterFieldName);

                String parentFilterFormula = attributes.get("parentfilterformula");
                ((ChoiceInput) localInput).setParentFilterFormula(
                        parentFilterFormula == null ? ((ChoiceInput) configInput).getParentFilterFormula() : parentFilterFormula);

                String isBarcodeField = attributes.get("isbarcodefield");
                ((ChoiceInput) localInput).setBarcodeField(isBarcodeField == null
                        ? ((ChoiceInput) configInput).isBarcodeField()
                        : "true".equals(isBarcodeField.toLowerCase().trim()));

                String allowDirectKeyEntry = attributes.get("allowdirectkeyentry");
                ((ChoiceInput) localInput).setAllowDirectKeyEntry(allowDirectKeyEntry == null
                        ? ((ChoiceInput) configInput).isAllowDirectKeyEntry()
                        : "true".equals(allowDirectKeyEntry.toLowerCase().trim()));

                String displayFormat = attributes.get("displayformat");
                ((ChoiceInput) localInput).setDisplayFormat(
                        displayFormat == null ? ((ChoiceInput) configInput).getDisplayFormat() : displayFormat);

                String keyNotFoundWarningTitle = attributes.get("keynotfoundwarningtitle");
                ((ChoiceInput) localInput).setKeyNotFoundWarningTitle(
                        keyNotFoundWarningTitle == null ? ((ChoiceInput) configInput).getKeyNotFoundWarningTitle() : keyNotFoundWarningTitle);

                String keyNotFoundWarningText = attributes.get("keynotfoundwarningtext");
                ((ChoiceInput) localInput).setKeyNotFoundWarningText(
                        keyNotFoundWarningText == null ? ((ChoiceInput) configInput).getKeyNotFoundWarningText() : keyNotFoundWarningText);

                String inputBarcodeAssumeGS1 = attributes.get("barcodeassumegs1");
                ((ChoiceInput) localInput).setBarcodeAssumeGS1(inputBarcodeAssumeGS1 == null
                        ? ((ChoiceInput) configInput).isBarcodeAssumeGS1()
                        : "true".equals(inputBarcodeAssumeGS1.toLowerCase().trim()));


                // The orientation is passed through verbatim, untrimmed and with its case kept.
                String radioButtonOrientation = attributes.get("radiobuttonorientation");
                ((ChoiceInput) localInput).setRadioButtonOrientation(
                        radioButtonOrientation == null ? ((ChoiceInput) configInput).getRadioButtonOrientation() : radioButtonOrientation);

                String radioButtonHideDefault = attributes.get("radiobuttonhidedefault");
                ((ChoiceInput) localInput).setRadioButtonHideDefault(radioButtonHideDefault == null
                        ? ((ChoiceInput) configInput).isRadioButtonHideDefault()
                        : "true".equals(radioButtonHideDefault.toLowerCase().trim()));

                String itemUseDatabase = attributes.get("itemusedatabase");
                ((ChoiceInput) localInput).setItemUseDatabase(itemUseDatabase == null
                        ? ((ChoiceInput) configInput).isItemUseDatabase()
                        : "true".equals(itemUseDatabase.toLowerCase().trim()));

                // The search result limit follows the -1 sentinel rule, so -1 cannot be sent to
                // mean "no limit" as an override.
                String limitSearchResults = attributes.get("limitsearchresults");
                int limitSearchResultsInt = -1;
                if (limitSearchResults != null) {
                    try {
                        limitSearchResultsInt = Integer.parseInt(limitSearchResults.trim());
                    } catch (NumberFormatException | NullPointerException nfex) {
                        Logger.e("DataServiceUtils", "error reading LimitSearchResults " + limitSearchResults +
                                " for " + localInput.getName(), nfex);
                    }
                }
                ((ChoiceInput) localInput).setLimitSearchResults(
                        limitSearchResultsInt == -1 ? ((ChoiceInput) configInput).getLimitSearchResults() : limitSearchResultsInt);

                // A non-empty list from the data service replaces the config list completely, with
                // each item trimmed. An absent or empty list falls back to the config items, which
                // are not trimmed. Either way the result is a new list, never the config list
                // object itself.
                List<String> newParentFilterFormulaItems = new ArrayList<>();
                List<String> parentFilterFormulaItems = multiAttributes.get("parentfilterformulaitem");
                if ((parentFilterFormulaItems != null) && (parentFilterFormulaItems.size() > 0)) {
                    for (int i = 0; i < parentFilterFormulaItems.size(); i++) {
                        newParentFilterFormulaItems.add(parentFilterFormulaItems.get(i).trim());
                    }
                } else {
                    List<String> existingParentFilterFormulaItems = ((ChoiceInput) configInput).getParentFilterFormulaItems();
                    if (existingParentFilterFormulaItems != null) {
                        for (int j = 0; j < existingParentFilterFormulaItems.size(); j++) {
                            newParentFilterFormulaItems.add(existingParentFilterFormulaItems.get(j));
                        }
                    }
                }
                ((ChoiceInput) localInput).setParentFilterFormulaItems(newParentFilterFormulaItems);
            }
            // remembered for later copying from the named input
            String copyInputFrom = attributes.get("copyinputfrom");
            if (copyInputFrom != null) {
                // The source input's name is trimmed before it is remembered against this input.
                copyInputsFromOtherInput.put(localInput, copyInputFrom.trim());
            }
        } else if ((configInput.getInputType() == 2) &&
                (localInput.getInputType() == 2)) {

            // The text filter is lower-cased and trimmed, so "Numeric " becomes "numeric".
            String textFilter = attributes.get("textfilter");
            ((TextInput) localInput).setTextFilter(
                    textFilter == null ? ((TextInput) configInput).getTextFilter() : textFilter.toLowerCase().trim());

            String autoCapitalization = attributes.get("autocapitalization");
            ((TextInput) localInput).setAutoCapitaliztion(autoCapitalization == null
                    ? ((TextInput) configInput).isAutoCapitaliztion()
                    : "true".equals(autoCapitalization.toLowerCase().trim()));

            String autoCorrection = attributes.get("autocorrection");
            ((TextInput) localInput).setAutoCorrection(autoCorrection == null
                    ? ((TextInput) configInput).isAutoCorrection()
                    : "true".equals(autoCorrection.toLowerCase().trim()));

            // Multiline uses the -1 sentinel, so a value of -1 cannot be set from the data
            // service.
            String multiline = attributes.get("multiline");
            int multilineInt = -1;
            if (multiline != null) {
                try {
                    multilineInt = Integer.parseInt(multiline.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading Multiline " + multiline + " for " + localInput.getName(), nfex);
                }
            }
            ((TextInput) localInput).setMultiline(multilineInt == -1 ? ((TextInput) configInput).getMultiline() : multilineInt);

            String isBarcodeField = attributes.get("isbarcodefield");
            ((TextInput) localInput).setIsBarcodeField(isBarcodeField == null
                    ? ((TextInput) configInput).isBarcodeField()
                    : "true".equals(isBarcodeField.toLowerCase().trim()));

            String inputBarcodeAssumeGS1 = attributes.get("barcodeassumegs1");
            ((TextInput) localInput).setBarcodeAssumeGS1(inputBarcodeAssumeGS1 == null
                    ? ((TextInput) configInput).isBarcodeAssumeGS1()
                    : "true".equals(inputBarcodeAssumeGS1.toLowerCase().trim()));

            String setFocus = attributes.get("setfocus");
            ((TextInput) localInput).setSetFocus(setFocus == null
                    ? ((TextInput) configInput).isSetFocus()
                    : "true".equals(setFocus.toLowerCase().trim()));

            String alwaysShowLabel = attributes.get("alwaysshowlabel");
            ((TextInput) localInput).setAlwaysShowLabel(alwaysShowLabel == null
                    ? ((TextInput) configInput).isAlwaysShowLabel()
                    : "true".equals(alwaysShowLabel.toLowerCase().trim()));

            String type = attributes.get("type");
            ((TextInput) localInput).setType(type == null ? ((TextInput) configInput).getType() : type);

            // Decimal places use the same sentinel. A value that is not a number is logged and the
            // config value is kept.
            String numberDecimalPlaces = attributes.get("numberdecimalplaces");
            int numberDecimalPlacesInt = -1;
            if (numberDecimalPlaces != null) {
                try {
                    numberDecimalPlacesInt = Integer.parseInt(numberDecimalPlaces.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading NumberDecimalPlaces " + numberDecimalPlaces
                            + " for " + localInput.getName(), nfex);
                }
            }
            ((TextInput) localInput).setNumberDecimalPlaces(numberDecimalPlacesInt == -1
                    ? ((TextInput) configInput).getNumberDecimalPlaces()
                    : numberDecimalPlacesInt);

            // Max places follow the same integer parse-and-fallback rule.
            String numberMaxPlaces = attributes.get("numbermaxplaces");
            int numberMaxPlacesInt = -1;
            if (numberMaxPlaces != null) {
                try {
                    numberMaxPlacesInt = Integer.parseInt(numberMaxPlaces.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading NumberMaxPlaces " + numberMaxPlaces +
                            " for " + localInput.getName(), nfex);
                }
            }
            ((TextInput) localInput).setNumberMaxPlaces(numberMaxPlacesInt == -1
                    ? ((TextInput) configInput).getNumberMaxPlaces()
                    : numberMaxPlacesInt);

            String numberSigned = attributes.get("numbersigned");
            ((TextInput) localInput).setNumberSigned(numberSigned == null
                    ? ((TextInput) configInput).isNumberSigned()
                    : "true".equals(numberSigned.toLowerCase().trim()));

            // The regex is only trimmed. Its case is kept because lower-casing would change what
            // it matches.
            String textFilterRegex = attributes.get("textfilterregex");
            ((TextInput) localInput).setTextFilterRegex(textFilterRegex == null
                    ? ((TextInput) configInput).getTextFilterRegex()
                    : textFilterRegex.trim());


            // True only for "true", so "1" or "yes" set it false.
            String initializeWithUniqueIdentifier = attributes.get("initializewithuniqueidentifier");
            ((TextInput) localInput).setInitializeWithUniqueIdentifier(initializeWithUniqueIdentifier == null
                    ? ((TextInput) configInput).isInitializeWithUniqueIdentifier()
                    : "true".equals(initializeWithUniqueIdentifier.toLowerCase().trim()));


            String assignedF4HelpHideKey = attributes.get("assignedf4helphidekey");
            ((TextInput) localInput).setAssignedF4HelpHideKey(assignedF4HelpHideKey == null
                    ? ((TextInput) configInput).isAssignedF4HelpHideKey()
                    : "true".equals(assignedF4HelpHideKey.toLowerCase().trim()));

            // Start and end names are trimmed but not lower-cased.
            String calculateTimeStart = attributes.get("calculatetimestart");
            ((TextInput) localInput).setCalculateTimeStart(calculateTimeStart == null
                    ? ((TextInput) configInput).getCalculateTimeStart()
                    : calculateTimeStart.trim());

            String calculateTimeEnd = attributes.get("calculatetimeend");
            ((TextInput) localInput).setCalculateTimeEnd(calculateTimeEnd == null
                    ? ((TextInput) configInput).getCalculateTimeEnd()
                    : calculateTimeEnd.trim());

            // 1 = hours and minutes, 2 = decimal, 0 = anything else
            String calculateTimeFormat = attributes.get("calculatetimeformat");
            int calculateTimeFormatInt = 0;
            // The comparison ignores case but does not trim, so " Decimal" maps to 0. Once the
            // attribute is present, an unrecognised value gives 0 rather than the config value.
            if ("HourMinute".equalsIgnoreCase(calculateTimeFormat)) {
                calculateTimeFormatInt = 1;
            } else if ("Decimal".equalsIgnoreCase(calculateTimeFormat)) {
                calculateTimeFormatInt = 2;
            }
            ((TextInput) localInput).setCalculateTimeFormat(calculateTimeFormat == null
                    ? ((TextInput) configInput).getCalculateTimeFormat()
                    : calculateTimeFormatInt);

            String isEmail = attributes.get("isemail");
            ((TextInput) localInput).setEmail(isEmail == null
                    ? ((TextInput) configInput).isEmail()
                    : "true".equals(isEmail.toLowerCase().trim()));

        } else if ((configInput.getInputType() == 5) &&
                (localInput.getInputType() == 5)) {

            // The date format is passed through untrimmed, since blanks may be part of a pattern.
            String dateFormat = attributes.get("dateformat");
            ((DateInput) localInput).setDateFormat(
                    dateFormat == null ? ((DateInput) configInput).getDateFormat() : dateFormat);

            // A minute increment of -1 is the "not sent" sentinel. 0 and other values are accepted
            // unchecked.
            String minuteIncrement = attributes.get("minuteincrement");
            int minuteIncrementInt = -1;
            if (minuteIncrement != null) {
                try {
                    minuteIncrementInt = Integer.parseInt(minuteIncrement.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading MinuteIncrement " + minuteIncrement + " for " + localInput.getName(), nfex);
                }
            }
            ((DateInput) localInput).setMinuteIncrement(minuteIncrementInt == -1
                    ? ((DateInput) configInput).getMinuteIncrement()
                    : minuteIncrementInt);

            String showDayOfWeek = attributes.get("showdayofweek");
            ((DateInput) localInput).setShowDayOfWeek(showDayOfWeek == null
                    ? ((DateInput) configInput).isShowDayOfWeek()
                    : "true".equals(showDayOfWeek.toLowerCase().trim()));

            String initWithCalenderDateTime = attributes.get("initwithcalenderdatetime");
            ((DateInput) localInput).setInitWithCalenderDateTime(initWithCalenderDateTime
                    == null ? ((DateInput) configInput).isInitWithCalenderDateTime()
                    : "true".equals(initWithCalenderDateTime.toLowerCase().trim()));

            // -1 is the "not sent" sentinel, so a data service offset of exactly -1 minute falls
            // back to the config value. Other negative offsets, such as -30, are applied.
            String initWithCalendarOffsetMinutes = attributes.get("initwithcalendaroffsetminutes");
            int initWithCalendarOffsetMinutesInt = -1;
            if (initWithCalendarOffsetMinutes != null) {
                try {
                    initWithCalendarOffsetMinutesInt = Integer.parseInt(initWithCalendarOffsetMinutes.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading MinuteIncrement " + minuteIncrement + " for " + localInput.getName(), nfex);
                }
            }
            ((DateInput) localInput).setInitWithCalendarOffsetMinutes(initWithCalendarOffsetMinutesInt == -1
                    ? ((DateInput) configInput).getInitWithCalendarOffsetMinutes()
                    : initWithCalendarOffsetMinutesInt);

            String midnightTimeHandling = attributes.get("midnighttimehandling");
            ((DateInput) localInput).setMidnightTimeHandling(midnightTimeHandling == null
                    ? ((DateInput) configInput).getMidnightTimeHandling()
                    : midnightTimeHandling);

            String dependingOnDateInput = attributes.get("dependingondateinput");
            ((DateInput) localInput).setDependingOnDateInput(dependingOnDateInput == null
                    ? ((DateInput) configInput).getDependingOnDateInput()
                    : dependingOnDateInput);

            String allowDirectEntry = attributes.get("allowdirectentry");
            ((DateInput) localInput).setAllowDirectEntry(allowDirectEntry == null
                    ? ((DateInput) configInput).isAllowDirectEntry()
                    : "true".equals(allowDirectEntry.toLowerCase().trim()));
        } else if ((configInput.getInputType() == 6) &&
                (localInput.getInputType() == 6)) {

            // The maximum size follows the -1 sentinel rule. The value is accepted unchecked, so 0
            // or negatives pass through.
            String photoMaxSize = attributes.get("photomaxsize");
            int photoMaxSizeInt = -1;
            if (photoMaxSize != null) {
                try {
                    photoMaxSizeInt = Integer.parseInt(photoMaxSize.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading PhotoMaxSize " + photoMaxSize + " for " + localInput.getName(), nfex);
                }
            }
            ((PhotoInput) localInput).setPhotoMaxSize(
                    photoMaxSizeInt == -1 ? ((PhotoInput) configInput).getPhotoMaxSize() : photoMaxSizeInt);

            String photoEnableCamera = attributes.get("photoenablecamera");
            ((PhotoInput) localInput).setPhotoEnableCamera(photoEnableCamera == null
                    ? ((PhotoInput) configInput).isPhotoEnableCamera()
                    : "true".equals(photoEnableCamera.toLowerCase().trim()));

            String photoEnableAlbum = attributes.get("photoenablealbum");
            ((PhotoInput) localInput).setPhotoEnableAlbum(photoEnableAlbum == null
                    ? ((PhotoInput) configInput).isPhotoEnableAlbum()
                    : "true".equals(photoEnableAlbum.toLowerCase().trim()));

            String photoFormat = attributes.get("photoformat");
            ((PhotoInput) localInput).setPhotoFormat(
                    photoFormat == null ? ((PhotoInput) configInput).getPhotoFormat() : photoFormat.trim());

            // Compression follows the -1 sentinel rule. There is no range check, so 150 is stored
            // as sent.
            String photoJpegCompression = attributes.get("photojpegcompression");
            int photoJpegCompressionInt = -1;
            if (photoJpegCompression != null) {
                try {
                    photoJpegCompressionInt = Integer.parseInt(photoJpegCompression.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading PhotoJpegCompression " + photoJpegCompression + " for " + localInput.getName(), nfex);
                }
            }
            ((PhotoInput) localInput).setPhotoJpegCompression(
                    photoJpegCompressionInt == -1 ? ((PhotoInput) configInput).getPhotoJpegCompression() : photoJpegCompressionInt);

        } else if ((configInput.getInputType() == 11) &&
                (localInput.getInputType() == 11)) {

            String gridLayoutColumnWidths = attributes.get("gridlayoutcolumnwidths");
            ((GridLayoutInput) localInput).setGridLayoutColumnWidths(gridLayoutColumnWidths == null
                    ? ((GridLayoutInput) configInput).getGridLayoutColumnWidths()
                    : gridLayoutColumnWidths);

            // The row count follows the -1 sentinel rule.
            String gridLayoutRowCount = attributes.get("gridlayoutrowcount");
            int gridLayoutRowCountInt = -1;
            if (gridLayoutRowCount != null) {
                try {
                    gridLayoutRowCountInt = Integer.parseInt(gridLayoutRowCount.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading gridLayoutRowCount " + gridLayoutRowCount +
                            " for " + localInput.getName(), nfex);
                }
            }
            ((GridLayoutInput) localInput).setGridLayoutRowCount(gridLayoutRowCountInt == -1
                    ? ((GridLayoutInput) configInput).getGridLayoutRowCount()
                    : gridLayoutRowCountInt);

        } else if ((configInput.getInputType() == 9) &&
                (localInput.getInputType() == 9)) {

            String summaryHTMLBodyTemplate = attributes.get("summaryhtmlbodytemplate");
            ((SummaryInput) localInput).setSummaryHTMLBodyTemplate(summaryHTMLBodyTemplate == null
                    ? ((SummaryInput) configInput).getSummaryHTMLBodyTemplate()
                    : summaryHTMLBodyTemplate);

            String summaryHTMLStyle = attributes.get("summaryhtmlstyle");
            ((SummaryInput) localInput).setSummaryHTMLStyle(
                    summaryHTMLStyle == null ? ((SummaryInput) configInput).getSummaryHTMLStyle() : summaryHTMLStyle);

            String summaryFormat = attributes.get("summaryformat");
            ((SummaryInput) localInput).setSummaryFormat(
                    summaryFormat == null ? ((SummaryInput) configInput).getSummaryFormat() : summaryFormat);

            String summaryImageFormat = attributes.get("summaryimageformat");
            ((SummaryInput) localInput).setSummaryImageFormat(summaryImageFormat == null
                    ? ((SummaryInput) configInput).getSummaryImageFormat()
                    : summaryImageFormat);

            // The image maximum size follows the -1 sentinel rule.
            String summaryImageMaxSize = attributes.get("summaryimagemaxsize");
            int summaryImageMaxSizeInt = -1;
            if (summaryImageMaxSize != null) {
                try {
                    summaryImageMaxSizeInt = Integer.parseInt(summaryImageMaxSize.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading SummaryImageMaxSize " + summaryImageMaxSize
                            + " for " + localInput.getName(), nfex);
                }
            }
            ((SummaryInput) localInput).setSummaryImageMaxSize(summaryImageMaxSizeInt == -1
                    ? ((SummaryInput) configInput).getSummaryImageMaxSize()
                    : summaryImageMaxSizeInt);

            // Image compression follows the -1 sentinel rule, with no range check.
            String summaryImageJpegCompression = attributes.get("summaryimagejpegcompression");
            int summaryImageJpegCompressionInt = -1;
            if (summaryImageJpegCompression != null) {
                try {
                    summaryImageJpegCompressionInt = Integer.parseInt(summaryImageJpegCompression.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading SummaryImageJpegCompression " +
                            summaryImageJpegCompression + " for " + localInput.getName(), nfex);
                }
            }
            ((SummaryInput) localInput).setSummaryImageJpegCompression(summaryImageJpegCompressionInt == -1
                    ? ((SummaryInput) configInput).getSummaryImageJpegCompression()
                    : summaryImageJpegCompressionInt);

            String summarySignatureFormat = attributes.get("summarysignatureformat");
            ((SummaryInput) localInput).setSummarySignatureFormat(summarySignatureFormat == null
                    ? ((SummaryInput) configInput).getSummarySignatureFormat()
                    : summarySignatureFormat);

            // The signature maximum size follows the -1 sentinel rule.
            String summarySignatureMaxSize = attributes.get("summarysignaturemaxsize");
            int summarySignatureMaxSizeInt = -1;
            if (summarySignatureMaxSize != null) {
                try {
                    summarySignatureMaxSizeInt = Integer.parseInt(summarySignatureMaxSize.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading SummarySignatureMaxSize " + summarySignatureMaxSize +
                            " for " + localInput.getName(), nfex);
                }
            }
            ((SummaryInput) localInput).setSummarySignatureMaxSize(summarySignatureMaxSizeInt == -1
                    ? ((SummaryInput) configInput).getSummarySignatureMaxSize()
                    : summarySignatureMaxSizeInt);

            // Signature compression follows the -1 sentinel rule, with no range check.
            String summarySignatureJpegCompression = attributes.get("summarysignaturejpegcompression");
            int summarySignatureJpegCompressionInt = -1;
            if (summarySignatureJpegCompression != null) {
                try {
                    summarySignatureJpegCompressionInt = Integer.parseInt(summarySignatureJpegCompression.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading SummarySignatureJpegCompression " +
                            summarySignatureJpegCompression + " for " + localInput.getName(), nfex);
                }
            }
            ((SummaryInput) localInput).setSummarySignatureJpegCompression(summarySignatureJpegCompressionInt == -1
                    ? ((SummaryInput) configInput).getSummarySignatureJpegCompression()
                    : summarySignatureJpegCompressionInt);

            String summaryCheckPage = attributes.get("summarycheckpage");
            ((SummaryInput) localInput).setSummaryCheckPage(summaryCheckPage == null
                    ? ((SummaryInput) configInput).isSummaryCheckPage()
                    : "true".equals(summaryCheckPage.toLowerCase().trim()));

            String summaryCloseDataChangeTitle = attributes.get("summaryclosedatachangetitle");
            ((SummaryInput) localInput).setSummaryCloseDataChangeTitle(summaryCloseDataChangeTitle == null
                    ? ((SummaryInput) configInput).getSummaryCloseDataChangeTitle()
                    : summaryCloseDataChangeTitle);

            String summaryCloseDataChangeText = attributes.get("summaryclosedatachangetext");
            ((SummaryInput) localInput).setSummaryCloseDataChangeText(summaryCloseDataChangeText == null
                    ? ((SummaryInput) configInput).getSummaryCloseDataChangeText()
                    : summaryCloseDataChangeText);

            String summaryXMLValue = attributes.get("summaryxmlvalue");
            ((SummaryInput) localInput).setSummaryXMLValue(summaryXMLValue == null
                    ? ((SummaryInput) configInput).isSummaryXMLValue()
                    : "true".equals(summaryXMLValue.toLowerCase().trim()));
        } else if ((configInput.getInputType() == 1) &&
                (localInput.getInputType() == 1)) {

            String linkURL = attributes.get("linkurl");
            ((ButtonInput) localInput).setLinkUrl(
                    linkURL == null ? ((ButtonInput) configInput).getLinkUrl() : linkURL);

            String inAppLinkUrl = attributes.get("inapplinkurl");
            ((ButtonInput) localInput).setInAppLinkUrl(
                    inAppLinkUrl == null ? ((ButtonInput) configInput).getInAppLinkUrl() : inAppLinkUrl);

            String inAppLinkUrlUseAuth = attributes.get("inapplinkurluseauth");
            ((ButtonInput) localInput).setInAppLinkUrlUseAuth(inAppLinkUrlUseAuth == null
                    ? ((ButtonInput) configInput).getInAppLinkUrlUseAuth()
                    : inAppLinkUrlUseAuth);

            // Boolean.valueOf is true only for "true" ignoring case. After trim this matches the
            // "true".equals(...) form used elsewhere.
            String inAppLinkReloadOnBack = attributes.get("inapplinkreloadonback");
            ((ButtonInput) localInput).setInAppLinkReloadOnBack(
                    inAppLinkReloadOnBack == null ? ((ButtonInput) configInput).isInAppLinkReloadOnBack()
                            : Boolean.valueOf(inAppLinkReloadOnBack.trim()));

            String inAppLinkSendDeviceId = attributes.get("inapplinksenddeviceid");
            ((ButtonInput) localInput).setInAppLinkSendDeviceId(inAppLinkSendDeviceId == null
                    ? ((ButtonInput) configInput).isInAppLinkSendDeviceId()
                    : Boolean.valueOf(inAppLinkSendDeviceId.trim()));

            String inAppLinkSendInputValues = attributes.get("inapplinksendinputvalues");
            ((ButtonInput) localInput).setInAppLinkSendInputValues(inAppLinkSendInputValues == null
                    ? ((ButtonInput) configInput).isInAppLinkSendInputValues()
                    : Boolean.valueOf(inAppLinkSendInputValues.trim()));

            String inAppLinkOpenFullscreen = attributes.get("inapplinkopenfullscreen");
            ((ButtonInput) localInput).setInAppLinkOpenFullscreen(inAppLinkOpenFullscreen == null
                    ? ((ButtonInput) configInput).isInAppLinkOpenFullscreen()
                    : Boolean.valueOf(inAppLinkOpenFullscreen.trim()));

            String buttonSendInputs = attributes.get("buttonsendinputs");
            ((ButtonInput) localInput).setSendInputs(buttonSendInputs == null
                    ? ((ButtonInput) configInput).isSendInputs()
                    : Boolean.valueOf(buttonSendInputs.trim()));

            String uploadBackground = attributes.get("uploadbackground");
            ((ButtonInput) localInput).setUploadBackground(uploadBackground == null
                    ? ((ButtonInput) configInput).isUploadBackground()
                    : Boolean.valueOf(uploadBackground.trim()));

            // The origin page name is trimmed, while most other page names, such as linkpagename,
            // are taken verbatim.
            String uploadBackgroundOriginPage = attributes.get("uploadbackgroundoriginpage");
            ((ButtonInput) localInput).setUploadBackgroundOriginPage(
                    uploadBackgroundOriginPage == null ? ((ButtonInput) configInput).getUploadBackgroundOriginPage() : uploadBackgroundOriginPage.trim());

            String uploadBackgroundDescription = attributes.get("uploadbackgrounddescription");
            ((ButtonInput) localInput).setUploadBackgroundDescription(
                    uploadBackgroundDescription == null ? ((ButtonInput) configInput).getUploadBackgroundDescription() : uploadBackgroundDescription.trim());

            String uploadBackgroundSendModeMultiple = attributes.get("uploadbackgroundsendmodemultiple");
            ((ButtonInput) localInput).setUploadBackgroundSendModeMultiple(uploadBackgroundSendModeMultiple == null
                    ? ((ButtonInput) configInput).isUploadBackgroundSendModeMultiple()
                    : Boolean.valueOf(uploadBackgroundSendModeMultiple.trim()));

            String loadNonCachedChildLink = attributes.get("loadnoncachedchildlink");
            ((ButtonInput) localInput).setLoadNonCachedChildLink(
                    loadNonCachedChildLink == null ? ((ButtonInput) configInput).isLoadNonCachedChildLink()
                            : Boolean.valueOf(loadNonCachedChildLink.trim()));

            // The icon position is trimmed but its case is kept.
            String iconPosition = attributes.get("iconposition");
            ((ButtonInput) localInput).setIconPosition(
                    iconPosition == null ? ((ButtonInput) configInput).getIconPosition() : iconPosition.trim());

            // Padding follows the -1 sentinel rule, so other negative paddings are applied as
            // sent.
            String paddingVertical = attributes.get("paddingvertical");
            int paddingVerticalInt = -1;
            if (paddingVertical != null) {
                try {
                    paddingVerticalInt = Integer.parseInt(paddingVertical.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading PaddingVertical " + paddingVertical + " for " + localInput.getName(), nfex);
                }
            }
            ((ButtonInput) localInput).setPaddingVertical(paddingVerticalInt == -1 ? ((ButtonInput) configInput).getPaddingVertical() : paddingVerticalInt);

            String linkPageName = attributes.get("linkpagename");
            ((ButtonInput) localInput).setLinkPageName(linkPageName == null ? ((ButtonInput) configInput).getLinkPageName() : linkPageName);

            String linkPageId = attributes.get("linkpageid");
            ((ButtonInput) localInput).setLinkPageId(linkPageId == null ? ((ButtonInput) configInput).getLinkPageId() : linkPageId);

            // As with the other flags, any value other than "true" sets false instead of keeping
            // the config value.
            String linkOnlineOnly = attributes.get("linkonlineonly");
            ((ButtonInput) localInput).setLinkOnlineOnly(linkOnlineOnly == null ? ((ButtonInput) configInput).isLinkOnlineOnly() : "true".equals(linkOnlineOnly.toLowerCase().trim()));

            String flushCacheOfThisPage = attributes.get("flushcacheofthispage");
            ((ButtonInput) localInput).setFlushCacheOfThisPage(flushCacheOfThisPage == null
                    ? ((ButtonInput) configInput).isFlushCacheOfThisPage()
                    : "true".equals(flushCacheOfThisPage.toLowerCase().trim()));

            String flushCacheOfParentPage = attributes.get("flushcacheofparentpage");
            ((ButtonInput) localInput).setFlushCacheOfParentPage(flushCacheOfParentPage == null
                    ? ((ButtonInput) configInput).isFlushCacheOfParentPage()
                    : "true".equals(flushCacheOfParentPage.toLowerCase().trim()));

            String enabled = attributes.get("enabled");
            ((ButtonInput) localInput).setEnabled(enabled == null ? ((ButtonInput) configInput).isEnabled() : "true".equals(enabled.toLowerCase().trim()));

            String enabledOnChangedData = attributes.get("enabledonchangeddata");
            ((ButtonInput) localInput).setEnabledOnChangeData(enabledOnChangedData == null
                    ? ((ButtonInput) configInput).isEnabledOnChangeData()
                    : "true".equals(enabledOnChangedData.toLowerCase().trim()));

            String disableInDemoMode = attributes.get("disableindemomode");
            ((ButtonInput) localInput).setDisableInDemoMode(disableInDemoMode == null
                    ? ((ButtonInput) configInput).isDisableInDemoMode()
                    : "true".equals(disableInDemoMode.toLowerCase().trim()));

            String onEnterButtonClick = attributes.get("onenterbuttonclick");
            ((ButtonInput) localInput).setOnEnterButtonClick(onEnterButtonClick == null
                    ? ((ButtonInput) configInput).isOnEnterButtonClick()
                    : "true".equals(onEnterButtonClick.toLowerCase().trim()));

            String onBarcodeScan = attributes.get("onbarcodescan");
            ((ButtonInput) localInput).setOnBarcodeScan(onBarcodeScan == null
                    ? ((ButtonInput) configInput).isOnBarcodeScan()
                    : "true".equals(onBarcodeScan.toLowerCase().trim()));

            String confirmationText = attributes.get("confirmationtext");
            ((ButtonInput) localInput).setConfirmationText(confirmationText == null
                    ? ((ButtonInput) configInput).getConfirmationText()
                    : confirmationText);

            String confirmationTitle = attributes.get("confirmationtitle");
            ((ButtonInput) localInput).setConfirmationTitle(confirmationTitle == null
                    ? ((ButtonInput) configInput).getConfirmationTitle()
                    : confirmationTitle);

            // Any value other than "true", in any case, sets false.
            String excludeFromTransaction = attributes.get("excludefromtransaction");
            ((ButtonInput) localInput).setExcludeFromTransaction(excludeFromTransaction == null
                    ? ((ButtonInput) configInput).isExcludeFromTransaction()
                    : "true".equals(excludeFromTransaction.toLowerCase().trim()));

            String toolbarShortcutType = attributes.get("toolbarshortcuttype");
            ((ButtonInput) localInput).setToolbarShortcutType(toolbarShortcutType == null
                    ? ((ButtonInput) configInput).getToolbarShortcutType()
                    : toolbarShortcutType);

            String toolbarShortcutHide = attributes.get("toolbarshortcuthide");
            ((ButtonInput) localInput).setToolbarShortcutHide(
                    toolbarShortcutHide == null ? ((ButtonInput) configInput).isToolbarShortcutHide()
                            : Boolean.valueOf(toolbarShortcutHide.trim()));

            String tableControlMapping = attributes.get("tablecontrolmapping");
            ((ButtonInput) localInput).setTableControlMapping(tableControlMapping == null
                    ? ((ButtonInput) configInput).getTableControlMapping()
                    : tableControlMapping);

            String tableControlCreateModeLabel = attributes.get("tablecontrolcreatemodelabel");
            ((ButtonInput) localInput).setTableControlCreateModeLabel(tableControlCreateModeLabel == null
                    ? ((ButtonInput) configInput).getTableControlCreateModeLabel()
                    : tableControlCreateModeLabel);

            String tableControlCreateModeIconURL = attributes.get("tablecontrolcreatemodeiconurl");
            ((ButtonInput) localInput).setTableControlCreateModeIconURL(tableControlCreateModeIconURL == null
                    ? ((ButtonInput) configInput).getTableControlCreateModeIconURL()
                    : tableControlCreateModeIconURL);

            String tableControlEditModeLabel = attributes.get("tablecontroleditmodelabel");
            ((ButtonInput) localInput).setTableControlEditModeLabel(tableControlEditModeLabel == null
                    ? ((ButtonInput) configInput).getTableControlEditModeLabel()
                    : tableControlEditModeLabel);

            String tableControlEditModeIconURL = attributes.get("tablecontroleditmodeiconurl");
            ((ButtonInput) localInput).setTableControlEditModeIconURL(tableControlEditModeIconURL == null
                    ? ((ButtonInput) configInput).getTableControlEditModeIconURL()
                    : tableControlEditModeIconURL);

            String uploadBackgroundRestartPage = attributes.get("uploadbackgroundrestartpage");
            ((ButtonInput) localInput).setUploadBackgroundRestartPage(
                    uploadBackgroundRestartPage == null ? ((ButtonInput) configInput).isUploadBackgroundRestartPage()
                            : Boolean.valueOf(uploadBackgroundRestartPage.trim()));

            String offlineStateCharacter = attributes.get("offlinestatecharacter");
            ((ButtonInput) localInput).setOfflineStateCharacter(offlineStateCharacter == null
                    ? ((ButtonInput) configInput).getOfflineStateCharacter()
                    : offlineStateCharacter);

            String offlineStateStyleName = attributes.get("offlinestatestylename");
            ((ButtonInput) localInput).setOfflineStateStyleName(offlineStateStyleName == null
                    ? ((ButtonInput) configInput).getOfflineStateStyleName()
                    : offlineStateStyleName);

            String initWithCalenderReset = attributes.get("initwithcalenderreset");
            ((ButtonInput) localInput).setInitWithCalenderReset(initWithCalenderReset == null
                    ? ((ButtonInput) configInput).isInitWithCalenderReset()
                    : Boolean.valueOf(initWithCalenderReset.trim()));

            String onVisibleAudioSoundURL = attributes.get("onvisibleaudiosoundurl");
            ((ButtonInput) localInput).setOnVisibleAudioSoundURL(onVisibleAudioSoundURL == null
                    ? ((ButtonInput) configInput).getOnVisibleAudioSoundURL()
                    : onVisibleAudioSoundURL);

            String deepLinkAutoCommit = attributes.get("deeplinkautocommit");
            ((ButtonInput) localInput).setDeepLinkAutoCommit(deepLinkAutoCommit == null
                    ? ((ButtonInput) configInput).isDeepLinkAutoCommit()
                    : Boolean.valueOf(deepLinkAutoCommit.trim()));

            String beforeBarcodeScan = attributes.get("beforebarcodescan");
            ((ButtonInput) localInput).setBeforeBarcodeScan(beforeBarcodeScan == null
                    ? ((ButtonInput) configInput).isBeforeBarcodeScan()
                    : "true".equals(beforeBarcodeScan.toLowerCase().trim()));

            String calendarPageName = attributes.get("calendarpagename");
            ((ButtonInput) localInput).setCalendarPageName(calendarPageName == null
                    ? ((ButtonInput) configInput).getCalendarPageName() : calendarPageName);

            String calendarCreatePageName = attributes.get("calendarcreatepagename");
            ((ButtonInput) localInput).setCalendarCreatePageName(calendarCreatePageName == null
                    ? ((ButtonInput) configInput).getCalendarCreatePageName()
                    : calendarCreatePageName);

            String calendarCreatePageId = attributes.get("calendarcreatepageid");
            ((ButtonInput) localInput).setCalendarCreatePageId(calendarCreatePageId == null
                    ? ((ButtonInput) configInput).getCalendarCreatePageId()
                    : calendarCreatePageId);

            String calendarAllowCreateLocal = attributes.get("calendarallowcreatelocal");
            ((ButtonInput) localInput).setCalendarAllowCreateLocal(calendarAllowCreateLocal == null
                    ? ((ButtonInput) configInput).isCalendarAllowCreateLocal()
                    : "true".equals(calendarAllowCreateLocal.toLowerCase().trim()));

            // Same replace-or-inherit rule as the other multi-valued attributes. Only data service
            // entries are trimmed, and an empty list counts as not sent.
            List<String> newUploadBackgroundReloadPages = new ArrayList<>();
            List<String> uploadBackgroundReloadPages = multiAttributes.get("uploadbackgroundreloadpage");
            if ((uploadBackgroundReloadPages != null) && (uploadBackgroundReloadPages.size() > 0)) {
                for (int i = 0; i < uploadBackgroundReloadPages.size(); i++) {
                    newUploadBackgroundReloadPages.add(uploadBackgroundReloadPages.get(i).trim());
                }
            } else {
                List<String> existingUploadBackgroundReloadPages = ((ButtonInput) configInput).getUploadBackgroundReloadPages();
                if (existingUploadBackgroundReloadPages != null) {
                    newUploadBackgroundReloadPages.addAll(existingUploadBackgroundReloadPages);
                }
            }
            ((ButtonInput) localInput).setUploadBackgroundReloadPages(newUploadBackgroundReloadPages);

            // Same replace-or-inherit rule. A non-empty data service list wins outright; nothing
            // is merged.
            List<String> newRefreshDateInputs = new ArrayList<>();
            List<String> refreshDateInputs = multiAttributes.get("refreshdateinput");
            if ((refreshDateInputs != null) && (refreshDateInputs.size() > 0)) {
                for (int i = 0; i < refreshDateInputs.size(); i++) {
                    newRefreshDateInputs.add(refreshDateInputs.get(i).trim());
                }
            } else {
                List<String> existingRefreshDateInputs = ((ButtonInput) configInput).getRefreshDateInputs();
                if (existingRefreshDateInputs != null) {
                    newRefreshDateInputs.addAll(existingRefreshDateInputs);
                }
            }
            ((ButtonInput) localInput).setRefreshDateInputs(newRefreshDateInputs);

            // an enabled attribute from the data service discards the enabled formula of the config
            DataServiceFormula enabledFormula = null;
            // Unlike mandatory, readOnly and visible, dropping the config enabled formula here is
            // not logged.
            if (enabled == null) {
                enabledFormula = ((ButtonInput) configInput).getEnabledFormula();
            }
            String enabledFormulaString = attributes.get("enabledformula");
            if (enabledFormulaString != null) {
                if (enabledFormula == null) {
                    enabledFormula = new DataServiceFormula();
                }

                enabledFormula.setFormula(enabledFormulaString.toLowerCase().trim());
            }


            ((ButtonInput) localInput).setEnabledFormula(enabledFormula);

            // Conditions are merged into the enabled formula by name, with the data service
            // replacing a config condition of the same name. Without a formula they are ignored.
            List<DataServiceCondition> enabledCondition = conditions.get("enabledcondition");
            if (enabledCondition != null) {
                for (int j = 0; j < enabledCondition.size(); j++) {
                    DataServiceCondition c = enabledCondition.get(j);
                    if (enabledFormula != null) {
                        if (enabledFormula.getCondition(c.getName()) == null) {
                            enabledFormula.addCondition(c.getName(), c);
                        } else {
                            enabledFormula.addCondition(c.getName(), c);
                            Logger.w("DataServiceUtils", "enabled condition " + c.getName() + " set for " +
                                    localInput.getName() +
                                    " in data_service overwrites condition set by config_service");

                        }
                    } else {
                        Logger.w("DataServiceUtils", "enabled condition " + c.getName() + " set for " +
                                localInput.getName() +
                                " in data_service is ignored, because enabled formula is not set");
                    }
                }
            }

            // Like validation, the offline state formula has no plain override attribute, so the
            // config formula is always kept as the base.
            DataServiceFormula offlineStateFormula = ((ButtonInput) configInput).getOfflineStateFormula();

            String offlineStateFormulaString = attributes.get("offlinestateformula");
            if (offlineStateFormulaString != null) {
                if (offlineStateFormula == null) {
                    offlineStateFormula = new DataServiceFormula();
                }

                offlineStateFormula.setFormula(offlineStateFormulaString.toLowerCase().trim());
            }

            ((ButtonInput) localInput).setOfflineStateFormula(offlineStateFormula);

            // Offline state conditions are merged by name into the formula resolved just above.
            List<DataServiceCondition> offlinestateCondition = conditions.get("offlinestatecondition");
            if (offlinestateCondition != null) {
                for (int j = 0; j < offlinestateCondition.size(); j++) {
                    DataServiceCondition c = offlinestateCondition.get(j);
                    if (offlineStateFormula != null) {
                        if (offlineStateFormula.getCondition(c.getName()) == null) {
                            offlineStateFormula.addCondition(c.getName(), c);
                        } else {
                            offlineStateFormula.addCondition(c.getName(), c);
                            Logger.w("DataServiceUtils", "offlinestate condition " + c.getName() + " set for " +
                                    localInput.getName() + " in data_service overwrites condition set by config_service");
                        }
                    } else {
                        Logger.w("DataServiceUtils", "offlinestate condition " + c.getName() + " set for " +
                                localInput.getName() +
                                " in data_service is ignored, because offlinestate formula is not set");
                    }
                }
            }

            // icon URLs arrive as attributes "buttoniconurl<state>"
            Hashtable<String, String> buttonIconURL = ((ButtonInput) configInput).getIconUrls();

            // The state name is the key after the 13-character prefix, so "buttoniconurlpressed"
            // gives "pressed". A bare "buttoniconurl" gives an empty state name. Data service
            // entries are put into the table from the config input and replace config entries of
            // the same state.
            Enumeration<String> dsi = attributes.keys();
            while (dsi.hasMoreElements()) {
                String e = dsi.nextElement();
                if (e.startsWith("buttoniconurl"))
                    buttonIconURL.put(e.substring(13), attributes.get(e));
            }

            // Every state, from config and data service alike, is added to the local input with
            // its URL trimmed. Hashtable holds no null values, so trim cannot fail here.
            Enumeration<String> buttonIconURLKeys = buttonIconURL.keys();
            while (buttonIconURLKeys.hasMoreElements()) {
                String tmpStateName = buttonIconURLKeys.nextElement();
                String val = buttonIconURL.get(tmpStateName);
                ((ButtonInput) localInput).addIconUrl(tmpStateName, val.trim());
            }
        } else if ((configInput.getInputType() == 3) &&
                (localInput.getInputType() == 3)) {

            // icon URLs arrive as attributes "checkboxiconurl<state>"
            Hashtable<String, String> buttonIconURL = ((CheckboxInput) configInput).getIconUrls();

            // The prefix "checkboxiconurl" is 15 characters long, so "checkboxiconurlchecked"
            // gives the state "checked".
            Enumeration<String> dsi = attributes.keys();
            while (dsi.hasMoreElements()) {
                String e = dsi.nextElement();
                if (e.startsWith("checkboxiconurl"))
                    buttonIconURL.put(e.substring(15), attributes.get(e));
            }
            // Each merged state is added to the local checkbox with its URL trimmed.
            Enumeration<String> buttonIconURLKeys = buttonIconURL.keys();
            while (buttonIconURLKeys.hasMoreElements()) {
                String tmpStateName = buttonIconURLKeys.nextElement();
                String val = buttonIconURL.get(tmpStateName);
                ((CheckboxInput) localInput).addIconUrl(tmpStateName, val.trim());
            }
            // The checkbox alignment is taken verbatim, without the Gravity mapping used for grid
            // alignment.
            String checkBoxUIAlignment = attributes.get("uialignment");
            ((CheckboxInput) localInput).setUiAlignment(checkBoxUIAlignment == null
                    ? ((CheckboxInput) configInput).getUiAlignment()
                    : checkBoxUIAlignment);
        }
        else if ((configInput.getInputType() == 8) && (localInput.getInputType() == 8)) {

            // The warning threshold follows the -1 sentinel rule and is not compared against the
            // limit below.
            String fileMaxSizeWarning = attributes.get("filemaxsizewarning");
            int fileMaxSizeWarningInt = -1;
            if (fileMaxSizeWarning != null) {
                try {
                    fileMaxSizeWarningInt = Integer.parseInt(fileMaxSizeWarning.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading fileMaxSizeWarning " + fileMaxSizeWarning +
                            " for " + localInput.getName(), nfex);
                }
            }
            ((FileInput) localInput).setFileMaxSizeWarning(
                    fileMaxSizeWarningInt == -1 ? ((FileInput) configInput).getFileMaxSizeWarning() : fileMaxSizeWarningInt);

            // The limit follows the -1 sentinel rule. Nothing checks it against the warning
            // threshold above.
            String fileMaxSizeLimit = attributes.get("filemaxsizelimit");
            int fileMaxSizeLimitInt = -1;
            if (fileMaxSizeLimit != null) {
                try {
                    fileMaxSizeLimitInt = Integer.parseInt(fileMaxSizeLimit.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading fileMaxSizeLimit " + fileMaxSizeLimit + " for " + localInput.getName(), nfex);
                }
            }
            ((FileInput) localInput).setFileMaxSizeLimit(fileMaxSizeLimitInt == -1 ? ((FileInput) configInput).getFileMaxSizeLimit() : fileMaxSizeLimitInt);

            // Same replace-or-inherit rule as the other lists. Data service file types are
            // trimmed, config ones are copied as they are.
            List<String> newFileTypes = new ArrayList<>();
            List<String> fileTypes = multiAttributes.get("filetype");
            if ((fileTypes != null) && (fileTypes.size() > 0)) {
                for (int i = 0; i < fileTypes.size(); i++) {
                    newFileTypes.add(fileTypes.get(i).trim());
                }
            } else {
                List<String> existingFileTypes = ((FileInput) configInput).getFileTypes();
                if (existingFileTypes != null) {
                    for (int i = 0; i < existingFileTypes.size(); i++) {
                        newFileTypes.add(existingFileTypes.get(i));
                    }
                }
            }
            ((FileInput) localInput).getFileTypes().clear();
            ((FileInput) localInput).getFileTypes().addAll(newFileTypes);
        }
        else if ((configInput.getInputType() == 10) && (localInput.getInputType() == 10)) {
            // Table definitions are taken verbatim. An empty string overrides the config value.
            String uiDefinitionValue = attributes.get("uidefinition");
            ((TableInput) localInput).setUiDefinitionValue(uiDefinitionValue == null
                    ? ((TableInput) configInput).getUiDefinitionValue()
                    : uiDefinitionValue);

            String dataSourceValue = attributes.get("datasource");
            ((TableInput) localInput).setDataSourceValue(dataSourceValue == null
                    ? ((TableInput) configInput).getDataSourceValue()
                    : dataSourceValue);

            String allowCreate = attributes.get("allowcreate");
            ((TableInput) localInput).setAllowCreate(allowCreate == null
                    ? ((TableInput) configInput).isAllowCreate()
                    : "true".equals(allowCreate.toLowerCase().trim()));

            String allowDelete = attributes.get("allowdelete");
            ((TableInput) localInput).setAllowDelete(allowDelete == null
                    ? ((TableInput) configInput).isAllowDelete()
                    : "true".equals(allowDelete.toLowerCase().trim()));

            String allowEdit = attributes.get("allowedit");
            ((TableInput) localInput).setAllowEdit(allowEdit == null
                    ? ((TableInput) configInput).isAllowEdit()
                    : "true".equals(allowEdit.toLowerCase().trim()));

            String allowSort = attributes.get("allowsort");
            ((TableInput) localInput).setAllowSort(allowSort == null
                    ? ((TableInput) configInput).isAllowSort()
                    : "true".equals(allowSort.toLowerCase().trim()));

            // The maximum line count follows the -1 sentinel rule.
            String maxLines = attributes.get("maxlines");
            int maxLinesInt = -1;
            if (maxLines != null) {
                try {
                    maxLinesInt = Integer.parseInt(maxLines.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading fileMaxSizeLimit " + maxLines + " for " + localInput.getName(), nfex);
                }
            }
            ((TableInput) localInput).setMaxLines(maxLinesInt == -1 ? ((TableInput) configInput).getMaxLines() : maxLinesInt);

            String deleteConfirmationText = attributes.get("deleteconfirmationtext");
            ((TableInput) localInput).setDeleteConfirmationText(deleteConfirmationText == null
                    ? ((TableInput) configInput).getDeleteConfirmationText()
                    : deleteConfirmationText);

            String deleteConfirmationTitle = attributes.get("deleteconfirmationtitle");
            ((TableInput) localInput).setDeleteConfirmationTitle(deleteConfirmationTitle == null
                    ? ((TableInput) configInput).getDeleteConfirmationTitle()
                    : deleteConfirmationTitle);

            String headerStyle = attributes.get("headerstyle");
            ((TableInput) localInput).setHeaderStyle(headerStyle == null
                    ? ((TableInput) configInput).getHeaderStyle()
                    : headerStyle);

            String line1Style = attributes.get("line1style");
            ((TableInput) localInput).setLine1Style(line1Style == null
                    ? ((TableInput) configInput).getLine1Style()
                    : line1Style);

            String line2Style = attributes.get("line2style");
            ((TableInput) localInput).setLine2Style(line2Style == null
                    ? ((TableInput) configInput).getLine2Style()
                    : line2Style);

            String detailHeaderStyle = attributes.get("detailheaderstyle");
            ((TableInput) localInput).setDetailHeaderStyle(detailHeaderStyle == null
                    ? ((TableInput) configInput).getDetailHeaderStyle()
                    : detailHeaderStyle);

            String expandDetails = attributes.get("expanddetails");
            ((TableInput) localInput).setExpandDetails(expandDetails == null
                    ? ((TableInput) configInput).isExpandDetails()
                    : "true".equals(expandDetails.toLowerCase().trim()));

            String allowExpandCollapseAll = attributes.get("allowexpandcollapseall");
            ((TableInput) localInput).setAllowExpandCollapseAll(allowExpandCollapseAll == null
                    ? ((TableInput) configInput).isAllowExpandCollapseAll()
                    : "true".equals(allowExpandCollapseAll.toLowerCase().trim()));

            // The re-edit mode is passed through as a string, untrimmed.
            String reEditMode = attributes.get("tablecontrolreeditmode");
            ((TableInput) localInput).setReEditMode(reEditMode == null
                    ? ((TableInput) configInput).getReEditMode()
                    : reEditMode);

            String tableControlValidations = attributes.get("tablecontrolvalidations");
            ((TableInput) localInput).setTableControlValidations(tableControlValidations == null
                    ? ((TableInput) configInput).getTableControlValidations()
                    : tableControlValidations);

            String tableControlGroupSumValidations = attributes.get("tablecontrolgroupsumvalidations");
            ((TableInput) localInput).setTableControlGroupSumValidations(tableControlGroupSumValidations == null
                    ? ((TableInput) configInput).getTableControlGroupSumValidations()
                    : tableControlGroupSumValidations);

            String tableControlRequireEmpty = attributes.get("tablecontrolrequireempty");
            ((TableInput) localInput).setTableControlRequireEmpty(tableControlRequireEmpty == null
                    ? ((TableInput) configInput).isTableControlRequireEmpty()
                    : "true".equals(tableControlRequireEmpty.toLowerCase().trim()));

            String tableControlFocusInput = attributes.get("tablecontrolfocusinput");
            ((TableInput) localInput).setTableControlFocusInput(tableControlFocusInput == null
                    ? ((TableInput) configInput).getTableControlFocusInput()
                    : tableControlFocusInput);
        }
        else if ((configInput.getInputType() == 12) && (localInput.getInputType() == 12)) {
            // The height follows the -1 sentinel rule. 0 is applied as sent.
            String htmlViewHeight = attributes.get("htmlviewheight");
            int htmlViewHeightInt = -1;
            if (htmlViewHeight != null) {
                try {
                    htmlViewHeightInt = Integer.parseInt(htmlViewHeight.trim());
                } catch (NumberFormatException | NullPointerException nfex) {
                    Logger.e("DataServiceUtils", "error reading htmlViewHeight " + htmlViewHeight + " for " + localInput.getName(), nfex);
                }
            }
            ((HtmlViewInput) localInput).setHtmlViewHeight(
                    htmlViewHeightInt == -1 ? ((HtmlViewInput) configInput).getHtmlViewHeight() : htmlViewHeightInt);
        }

        // This is either the data service's own input, now updated, or the merged copy of the
        // config input.
        return localInput;
    }
}
