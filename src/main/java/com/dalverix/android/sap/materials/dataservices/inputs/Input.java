/*
 * Holds the configuration of one form input (label, layout, styling, formulas and lookup
 * settings), filled from a data model and serializable with the rest of the model. Each concrete
 * subclass reports one of the integer type codes declared here and builds its own copy, and it can
 * pass that copy to addInputValues to transfer the settings shared by all input kinds. Identity
 * rests only on boxname and name: equals and hashCode compare just those two fields, and
 * getInputNameKey joins them. equalsServerData uses that same identity test unless a subclass
 * overrides it.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import android.view.Gravity;

import androidx.annotation.IntDef;

import com.dalverix.android.sap.materials.dataservices.DataServiceFormula;

import java.io.Serializable;

public abstract class Input implements Serializable {

    /**
     * Java serialization checks this value when reading a stored instance, so changing it makes
     * instances written with the old value fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -3336606841875843335L;
    public static final String SUMMARY_ATTRIBUTE_INPUT_TYPE = "InputType";
    public static final String F4_CURRENT_INPUT = "#current#";
    /**
     * Type codes 1 to 12, one per input kind, are what getInputType returns. A new code must also
     * be listed in the Type annotation at the end of the class, or lint will reject it wherever
     * that annotation is applied.
     */
    public static final int INPUT_TYPE_BUTTON = 1;
    public static final int INPUT_TYPE_TEXT = 2;
    public static final int INPUT_TYPE_CHECKBOX = 3;
    public static final int INPUT_TYPE_CHOICE = 4;
    public static final int INPUT_TYPE_DATE = 5;
    public static final int INPUT_TYPE_PHOTO = 6;
    public static final int INPUT_TYPE_GPS = 7;
    public static final int INPUT_TYPE_FILE = 8;
    public static final int INPUT_TYPE_SUMMARY = 9;
    public static final int INPUT_TYPE_TABLE = 10;
    public static final int INPUT_TYPE_GRID = 11;
    public static final int INPUT_TYPE_HTML = 12;
    /**
     * These two fields sit outside the data-model block further down, and addInputValues does not
     * copy them, so a copy built through that method keeps its own summary visibility and value
     * description.
     */
    private boolean inputVisibleForSummary;
    private String inputValueDescription;

    public String getBoxname() {
        return boxname;
    }

    public void setBoxname(String boxname) {
        this.boxname = boxname;
    }

    public String getName() {
        return name;
    }

    /**
     * Uses plain string concatenation, so a null part appears as the text "null". For example,
     * boxname "HEAD" and name "QTY" give "HEAD:QTY", and a null boxname with name "QTY" gives
     * "null:QTY".
     */
    public String getInputNameKey() {
        return boxname + ":" + name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSortorder() {
        return sortorder;
    }

    public void setSortorder(int sortorder) {
        this.sortorder = sortorder;
    }

    public String getInputDisplay() {
        return inputDisplay;
    }

    public void setInputDisplay(String inputDisplay) {
        this.inputDisplay = inputDisplay;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Returns -1 until a value is set, because the field starts at -1 and not 0. The setter stores
     * any value as given, with no range check.
     */
    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isReloadOnChange() {
        return reloadOnChange;
    }

    public void setReloadOnChange(boolean reloadOnChange) {
        this.reloadOnChange = reloadOnChange;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isNewLine() {
        return newLine;
    }

    public void setNewLine(boolean newLine) {
        this.newLine = newLine;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isNumericOnly() {
        return numericOnly;
    }

    public void setNumericOnly(boolean numericOnly) {
        this.numericOnly = numericOnly;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isPasswordChar() {
        return passwordChar;
    }

    public void setPasswordChar(boolean passwordChar) {
        this.passwordChar = passwordChar;
    }

    public DataServiceFormula getVisibleFormula() {
        return visibleFormula;
    }

    public void setVisibleFormula(DataServiceFormula visibleFormula) {
        this.visibleFormula = visibleFormula;
    }

    public DataServiceFormula getReadOnlyFormula() {
        return readOnlyFormula;
    }

    public void setReadOnlyFormula(DataServiceFormula readOnlyFormula) {
        this.readOnlyFormula = readOnlyFormula;
    }

    public DataServiceFormula getMandatoryFormula() {
        return mandatoryFormula;
    }

    public void setMandatoryFormula(DataServiceFormula mandatoryFormula) {
        this.mandatoryFormula = mandatoryFormula;
    }

    public DataServiceFormula getValidationFormula() {
        return validationFormula;
    }

    public void setValidationFormula(DataServiceFormula validationFormula) {
        this.validationFormula = validationFormula;
    }

    public String getValidationErrorText() {
        return validationErrorText;
    }

    public void setValidationErrorText(String validationErrorText) {
        this.validationErrorText = validationErrorText;
    }

    /**
     * Each subclass returns one fixed code from the INPUT_TYPE constants above.
     */
    public abstract int getInputType();

    public String getAssignedF4PageName() {
        return assignedF4PageName;
    }

    public void setAssignedF4PageName(String assignedF4PageName) {
        this.assignedF4PageName = assignedF4PageName;
    }

    public String getAssignedF4PageId() {
        return assignedF4PageId;
    }

    public void setAssignedF4PageId(String assignedF4PageId) {
        this.assignedF4PageId = assignedF4PageId;
    }

    public boolean isAssignedF4GeneratePageId() {
        return assignedF4GeneratePageId;
    }

    public void setAssignedF4GeneratePageId(boolean assignedF4GeneratePageId) {
        this.assignedF4GeneratePageId = assignedF4GeneratePageId;
    }

    public boolean isAssignedF4SendInputs() {
        return assignedF4SendInputs;
    }

    public void setAssignedF4SendInputs(boolean assignedF4SendInputs) {
        this.assignedF4SendInputs = assignedF4SendInputs;
    }

    public String getAssignedF4IconURL() {
        return assignedF4IconURL;
    }

    public void setAssignedF4IconURL(String assignedF4IconURL) {
        this.assignedF4IconURL = assignedF4IconURL;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    /**
     * Abstract, so each subclass decides how deep its copy goes. The shared base settings can be
     * filled in by calling addInputValues on the new instance.
     */
    public abstract Input retrieveCopy();

    /**
     * Without an override this is exactly equals, so it compares only boxname and name.
     */
    public boolean equalsServerData(Object input) {
        return equals(input);
    }

    public boolean isVisibleForSummary() {
        return this.inputVisibleForSummary;
    }

    /**
     * Writes the same field that isVisibleForSummary reads, even though the parameter name differs
     * from the getter.
     */
    public void setVisibleForSummary(boolean isVisibleForSummary) {
        this.inputVisibleForSummary = isVisibleForSummary;
    }

    public String getInputValueDescription() {
        return inputValueDescription;
    }

    public void setInputValueDescription(String inputValueDescription) {
        this.inputValueDescription = inputValueDescription;
    }

    public boolean isResetValueOnInvisible() {
        return resetValueOnInvisible;
    }

    public void setResetValueOnInvisible(boolean resetValueOnInvisible) {
        this.resetValueOnInvisible = resetValueOnInvisible;
    }

    public boolean isInitializeOnTableControlEdit() {
        return initializeOnTableControlEdit;
    }

    public void setInitializeOnTableControlEdit(boolean initializeOnTableControlEdit) {
        this.initializeOnTableControlEdit = initializeOnTableControlEdit;
    }

    public int getGridLayoutVerticalAlignment() {
        return gridLayoutVerticalAlignment;
    }

    public void setGridLayoutVerticalAlignment(int gridLayoutVerticalAlignment) {
        this.gridLayoutVerticalAlignment = gridLayoutVerticalAlignment;
    }

    public int getGridLayoutColumn() {
        return gridLayoutColumn;
    }

    public void setGridLayoutColumn(int gridLayoutColumn) {
        this.gridLayoutColumn = gridLayoutColumn;
    }

    public int getGridLayoutColumnSpan() {
        return gridLayoutColumnSpan;
    }

    public void setGridLayoutColumnSpan(int gridLayoutColumnSpan) {
        this.gridLayoutColumnSpan = gridLayoutColumnSpan;
    }

    public int getGridLayoutRow() {
        return gridLayoutRow;
    }

    public void setGridLayoutRow(int gridLayoutRow) {
        this.gridLayoutRow = gridLayoutRow;
    }

    public int getGridLayoutRowSpan() {
        return gridLayoutRowSpan;
    }

    public void setGridLayoutRowSpan(int gridLayoutRowSpan) {
        this.gridLayoutRowSpan = gridLayoutRowSpan;
    }

    public String getGridLayoutInputMapping() {
        return gridLayoutInputMapping;
    }

    public void setGridLayoutInputMapping(String gridLayoutInputMapping) {
        this.gridLayoutInputMapping = gridLayoutInputMapping;
    }

    public int getGridLayoutHorizontalAlignment() {
        return gridLayoutHorizontalAlignment;
    }

    public void setGridLayoutHorizontalAlignment(int gridLayoutHorizontalAlignment) {
        this.gridLayoutHorizontalAlignment = gridLayoutHorizontalAlignment;
    }

    public String getValueFromItemFieldName() {
        return valueFromItemFieldName;
    }

    public void setValueFromItemFieldName(String valueFromItemFieldName) {
        this.valueFromItemFieldName = valueFromItemFieldName;
    }

    public String getValueFromItemInputName() {
        return valueFromItemInputName;
    }

    public void setValueFromItemInputName(String valueFromItemInputName) {
        this.valueFromItemInputName = valueFromItemInputName;
    }

    public boolean isUploadBackgroundPersistentInput() {
        return uploadBackgroundPersistentInput;
    }

    public void setUploadBackgroundPersistentInput(boolean uploadBackgroundPersistentInput) {
        this.uploadBackgroundPersistentInput = uploadBackgroundPersistentInput;
    }

    public String getOnEnterNextInput() {
        return onEnterNextInput;
    }

    public void setOnEnterNextInput(String onEnterNextInput) {
        this.onEnterNextInput = onEnterNextInput;
    }

    public boolean isOfflineStoreEditValue() {
        return offlineStoreEditValue;
    }

    public void setOfflineStoreEditValue(boolean offlineStoreEditValue) {
        this.offlineStoreEditValue = offlineStoreEditValue;
    }

    public String getStyleMandatory() {
        return styleMandatory;
    }

    public void setStyleMandatory(String styleMandatory) {
        this.styleMandatory = styleMandatory;
    }

    public String getStyleReadOnly() {
        return styleReadOnly;
    }

    public void setStyleReadOnly(String styleReadOnly) {
        this.styleReadOnly = styleReadOnly;
    }

    public String getValueConnectedTo() {
        return valueConnectedTo;
    }

    public void setValueConnectedTo(String valueConnectedTo) {
        this.valueConnectedTo = valueConnectedTo;
    }

    /**
     * Hashes only boxname and name, the same fields equals compares, which keeps the two methods
     * consistent. For example, with both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
     * Both fields have public setters, so changing either one after the object has been put in a
     * hash-based set or map leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((boxname == null) ? 0 : boxname.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    /**
     * getClass is used instead of instanceof, so two different subclasses with the same boxname
     * and name are never equal. Two instances of the same subclass are equal whenever those two
     * fields match, whatever their other settings are.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Input other = (Input) obj;
        // Compares in a null-safe way: two null boxnames count as equal, while a null and a
        // non-null one do not.
        if (boxname == null) {
            if (other.boxname != null)
                return false;
        } else if (!boxname.equals(other.boxname))
            return false;
        if (name == null) {
            // As with boxname, two null names count as equal. This is the last check, so its
            // result is the final answer.
            return other.name == null;
        } else return name.equals(other.name);
    }

    /**
     * Values fill from Data Model
     */

    // Input
    private String boxname;
    /**
     * Together with boxname, this field decides equality, the hash code and the colon-joined key,
     * so renaming an input changes its identity.
     */
    private String name;
    private String label;
    private int sortorder;
    /**
     * An input that is never configured starts with "always" here, not null.
     */
    private String inputDisplay = "always";
    private String style;
    /**
     * Initialized to -1, which sets it apart from every length of zero or more that a setter might
     * store.
     */
    private int maxLength = -1;
    private int size;
    private boolean reloadOnChange;
    /**
     * New inputs start visible, while readOnly, mandatory and the other flags in this block start
     * false.
     */
    private boolean visible = true;
    private boolean newLine;
    private boolean readOnly;
    private boolean numericOnly;
    private boolean mandatory;
    private boolean passwordChar;
    private boolean resetValueOnInvisible;
    private boolean initializeOnTableControlEdit;
    private DataServiceFormula visibleFormula;
    private DataServiceFormula readOnlyFormula;
    private DataServiceFormula mandatoryFormula;
    private DataServiceFormula validationFormula;
    private String assignedF4PageName;
    private String assignedF4PageId;
    /**
     * Both F4 flags start true, so an input built without these settings has them switched on.
     */
    private boolean assignedF4GeneratePageId = true;
    private boolean assignedF4SendInputs = true;
    private String assignedF4IconURL;
    private String validationErrorText;
    private int marginTop;
    private int marginBottom;
    private int gridLayoutColumn;
    /**
     * Column and row spans start at 1, while column and row positions start at 0.
     */
    private int gridLayoutColumnSpan = 1;
    private int gridLayoutRow;
    private int gridLayoutRowSpan = 1;
    /**
     * The horizontal default is stored as a raw integer, while the vertical default below comes
     * from the platform constant Gravity.TOP.
     */
    private int gridLayoutHorizontalAlignment = 7;
    private int gridLayoutVerticalAlignment = Gravity.TOP;
    private String gridLayoutInputMapping;
    private String valueFromItemFieldName;
    private String valueFromItemInputName;
    private boolean uploadBackgroundPersistentInput;
    private String onEnterNextInput;
    /**
     * Starts true, unlike most of the other boolean flags in this block.
     */
    private boolean offlineStoreEditValue = true;
    private String styleMandatory;
    private String styleReadOnly;
    private String valueConnectedTo;

    /**
     * Copies the shared settings from this instance onto the given one by calling each setter with
     * the matching getter. The four formulas, the validation error text, every gridLayout field,
     * both valueFromItem fields, the summary flag and the value description are not copied, so the
     * target keeps whatever it already had for those. Strings and other object values are assigned
     * by reference. Because boxname and name are copied, a target of the same class is equal to
     * this instance afterwards.
     */
    protected void addInputValues(Input input) {
        input.setBoxname(getBoxname());
        input.setName(getName());
        input.setLabel(getLabel());
        input.setSortorder(getSortorder());
        input.setInputDisplay(getInputDisplay());
        input.setStyle(getStyle());
        input.setMaxLength(getMaxLength());
        input.setSize(getSize());
        input.setReloadOnChange(isReloadOnChange());
        input.setVisible(isVisible());
        input.setNewLine(isNewLine());
        input.setReadOnly(isReadOnly());
        input.setNumericOnly(isNumericOnly());
        input.setMandatory(isMandatory());
        input.setPasswordChar(isPasswordChar());
        input.setAssignedF4PageName(getAssignedF4PageName());
        input.setAssignedF4PageId(getAssignedF4PageId());
        input.setAssignedF4GeneratePageId(isAssignedF4GeneratePageId());
        input.setAssignedF4SendInputs(isAssignedF4SendInputs());
        input.setAssignedF4IconURL(getAssignedF4IconURL());
        input.setMarginTop(getMarginTop());
        input.setMarginBottom(getMarginBottom());
        input.setResetValueOnInvisible(isResetValueOnInvisible());
        input.setInitializeOnTableControlEdit(isInitializeOnTableControlEdit());
        input.setUploadBackgroundPersistentInput(isUploadBackgroundPersistentInput());
        input.setOnEnterNextInput(getOnEnterNextInput());
        input.setOfflineStoreEditValue(isOfflineStoreEditValue());
        input.setStyleMandatory(getStyleMandatory());
        input.setStyleReadOnly(getStyleReadOnly());
        input.setValueConnectedTo(getValueConnectedTo());
    }


    /**
     * Lists all twelve type codes, so lint checks that any int annotated with Type holds one of
     * them. The annotation uses the default retention, which is CLASS.
     */
    @IntDef({INPUT_TYPE_BUTTON, INPUT_TYPE_TEXT, INPUT_TYPE_CHECKBOX, INPUT_TYPE_CHOICE, INPUT_TYPE_DATE, INPUT_TYPE_PHOTO, INPUT_TYPE_GPS, INPUT_TYPE_FILE, INPUT_TYPE_SUMMARY, INPUT_TYPE_TABLE, INPUT_TYPE_GRID, INPUT_TYPE_HTML})
    public @interface Type {
    }
}
