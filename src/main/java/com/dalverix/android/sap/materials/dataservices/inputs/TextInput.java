/*
 * Holds the settings and current entry of one text input as a mutable, serializable object built
 * on Input. Callers read and change it through plain getters and setters that do no validation.
 * retrieveCopy builds a new instance: it hands that instance to addInputValues and then copies
 * every field declared here onto it. There are two comparisons. equals and hashCode cover the
 * local state including the entered value, while equalsServerData checks only the configuration
 * fields and ignores value, email and the time-calculation fields.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import androidx.annotation.IntDef;

import java.io.Serializable;

public class TextInput extends Input implements Serializable {

    /**
     * Expected values for the type field; setType stores any string, so nothing here forces type
     * to be one of these two.
     */
    public static final String TYPE_STRING = "String";
    public static final String TYPE_NUMBER = "Number";

    public static final String SUMMARY_ATTRIBUTE_DECIMAL_PATTERN = "decimal_pattern";
    public static final String SUMMARY_ATTRIBUTE_TYPE = "type";

    /**
     * Default digit counts for the Number type; numberDecimalPlaces and numberMaxPlaces have no
     * initializer, so a new instance holds 0 in both until their setters are called.
     */
    public static final int TYPE_NUMBER_DECIMAL_PLACES_DEFAULT = 2;
    public static final int TYPE_NUMBER_MAX_PLACES_DEFAULT = 8;

    /**
     * The allowed values of calculateTimeFormat, listed together in the Format annotation below;
     * DAY_HOUR_MINUTE is the field's starting value.
     */
    public static final int DAY_HOUR_MINUTE = 0;
    public static final int HOUR_MINUTE = 1;
    public static final int DECIMAL = 2;

    /**
     * Fixed so Java serialization does not derive an id from the class structure, which would
     * change with member edits and make previously written streams fail to load.
     */
    private static final long serialVersionUID = -25652233287695733L;

    private String value;
    private String textFilter;
    private String textFilterRegex;
    /**
     * Starts true, while every other boolean flag in this class starts false.
     */
    private boolean isAutoCapitaliztion = true;
    private boolean isAutoCorrection = false;
    /**
     * An int rather than a flag; it starts at 0 and is copied, compared and hashed as a plain
     * number.
     */
    private int multiline;
    private boolean isBarcodeField = false;
    private boolean isSetFocus = false;
    private boolean isAlwaysShowLabel = false;

    /**
     * setType does not enforce this; null is also possible and is treated as a distinct value by
     * both comparisons.
     */
    private String type; // Zwingende Werte sind String oder Number

    private int numberDecimalPlaces;
    private int numberMaxPlaces;
    private boolean numberSigned = false;

    private boolean barcodeAssumeGS1 = false;


    private boolean initializeWithUniqueIdentifier = false;

    private boolean assignedF4HelpHideKey = false;

    private String calculateTimeStart;
    private String calculateTimeEnd;
    /**
     * Written through setCalculateTimeFormat, whose parameter carries Format so lint flags values
     * other than the three constants; the getter carries no such mark.
     */
    private int calculateTimeFormat = DAY_HOUR_MINUTE;

    /**
     * Defaults to false; compared by equals but not by equalsServerData, and not folded into
     * hashCode.
     */
    private boolean email;

    public String getTextFilter() {
        return this.textFilter;
    }

    public void setTextFilter(String textFilter) {
        this.textFilter = textFilter;
    }

    public String getTextFilterRegex() {
        return this.textFilterRegex;
    }

    public void setTextFilterRegex(String textFilterRegex) {
        this.textFilterRegex = textFilterRegex;
    }

    public boolean isAutoCapitaliztion() {
        return this.isAutoCapitaliztion;
    }

    public void setAutoCapitaliztion(boolean isAutoCapitaliztion) {
        this.isAutoCapitaliztion = isAutoCapitaliztion;
    }

    public boolean isAutoCorrection() {
        return this.isAutoCorrection;
    }

    public void setAutoCorrection(boolean isAutoCorrection) {
        this.isAutoCorrection = isAutoCorrection;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getMultiline() {
        return this.multiline;
    }

    public void setMultiline(int multiline) {
        this.multiline = multiline;
    }

    public boolean isBarcodeField() {
        return this.isBarcodeField;
    }

    public void setIsBarcodeField(boolean isBarcodeField) {
        this.isBarcodeField = isBarcodeField;
    }

    public boolean isBarcodeAssumeGS1() {
        return this.barcodeAssumeGS1;
    }

    public void setBarcodeAssumeGS1(boolean barcodeAssumeGS1) {
        this.barcodeAssumeGS1 = barcodeAssumeGS1;
    }


    public boolean isSetFocus() {
        return this.isSetFocus;
    }

    public void setSetFocus(boolean isSetFocus) {
        this.isSetFocus = isSetFocus;
    }

    public boolean isAlwaysShowLabel() {
        return this.isAlwaysShowLabel;
    }

    public void setAlwaysShowLabel(boolean isAlwaysShowLabel) {
        this.isAlwaysShowLabel = isAlwaysShowLabel;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNumberDecimalPlaces() {
        return this.numberDecimalPlaces;
    }

    public void setNumberDecimalPlaces(int numberDecimalPlaces) {
        this.numberDecimalPlaces = numberDecimalPlaces;
    }

    public int getNumberMaxPlaces() {
        return this.numberMaxPlaces;
    }

    public void setNumberMaxPlaces(int numberMaxPlaces) {
        this.numberMaxPlaces = numberMaxPlaces;
    }

    public boolean isNumberSigned() {
        return this.numberSigned;
    }

    public void setNumberSigned(boolean numberSigned) {
        this.numberSigned = numberSigned;
    }

    public boolean isInitializeWithUniqueIdentifier() {
        return this.initializeWithUniqueIdentifier;
    }

    public void setInitializeWithUniqueIdentifier(boolean initializeWithUniqueIdentifier) {
        this.initializeWithUniqueIdentifier = initializeWithUniqueIdentifier;
    }

    public boolean isAssignedF4HelpHideKey() {
        return assignedF4HelpHideKey;
    }

    public void setAssignedF4HelpHideKey(boolean assignedF4HelpHideKey) {
        this.assignedF4HelpHideKey = assignedF4HelpHideKey;
    }

    public String getCalculateTimeStart() {
        return calculateTimeStart;
    }

    public void setCalculateTimeStart(String calculateTimeStart) {
        this.calculateTimeStart = calculateTimeStart;
    }

    public String getCalculateTimeEnd() {
        return calculateTimeEnd;
    }

    public void setCalculateTimeEnd(String calculateTimeEnd) {
        this.calculateTimeEnd = calculateTimeEnd;
    }

    public int getCalculateTimeFormat() {
        return calculateTimeFormat;
    }

    /**
     * Format is a lint-level check only; the setter itself stores whatever int it receives.
     */
    public void setCalculateTimeFormat(@Format int calculateTimeFormat) {
        this.calculateTimeFormat = calculateTimeFormat;
    }

    public boolean isEmail() {
        return this.email;
    }

    public void setEmail(boolean email) {
        this.email = email;
    }

    /**
     * Returns the constant that identifies the text kind of Input.
     */
    @Override
    public int getInputType() {
        return Input.INPUT_TYPE_TEXT;
    }

    /**
     * Starts from the no-arg constructor, so field initializers such as isAutoCapitaliztion = true
     * run first and are then overwritten by the setter calls below; a field added to this class
     * keeps its initializer value in copies unless a matching setter call is added here.
     */
    @Override
    public Input retrieveCopy() {
        TextInput textInput = new TextInput();
        // Hands the new instance to addInputValues, which is not declared in this class, before
        // the fields declared here are set.
        this.addInputValues(textInput);

        textInput.setValue(value);
        textInput.setTextFilter(textFilter);
        textInput.setTextFilterRegex(textFilterRegex);
        textInput.setAutoCapitaliztion(isAutoCapitaliztion);
        textInput.setAutoCorrection(isAutoCorrection);
        textInput.setMultiline(multiline);
        textInput.setIsBarcodeField(this.isBarcodeField);
        textInput.setSetFocus(this.isSetFocus);
        textInput.setAlwaysShowLabel(this.isAlwaysShowLabel);
        textInput.setType(this.type);
        textInput.setNumberDecimalPlaces(this.numberDecimalPlaces);
        textInput.setNumberMaxPlaces(this.numberMaxPlaces);
        textInput.setNumberSigned(this.numberSigned);
        textInput.setBarcodeAssumeGS1(this.barcodeAssumeGS1);
        textInput.setInitializeWithUniqueIdentifier(this.initializeWithUniqueIdentifier);
        textInput.setAssignedF4HelpHideKey(this.assignedF4HelpHideKey);
        textInput.setCalculateTimeStart(calculateTimeStart);
        textInput.setCalculateTimeEnd(calculateTimeEnd);
        textInput.setCalculateTimeFormat(calculateTimeFormat);
        textInput.setEmail(email);

        return textInput;
    }

    /**
     * Checks, if the attributes that are set by the server are equal the the attributes of the object that is provided
     *
     * @param object Object that is used to compare
     * @return true if all server set attributes are equal to the ones of the object
     */
    @Override
    public boolean equalsServerData(Object object) {
        // Compares only the configuration fields; two inputs that differ just in the entered
        // value, email or the calculateTime fields still return true.
        if (this == object) return true;
        if (object == null) return false;
        // super.equals runs before the class check, so the base comparison receives any non-null
        // object, and a mismatch in base state rejects it before any local field is read.
        if (!super.equals(object)) return false;
        if (getClass() != object.getClass()) return false;
        TextInput that = (TextInput) object;
        // Null-aware string check: two nulls match, a null on one side only is a mismatch,
        // otherwise String.equals decides.
        if (this.textFilter == null) {
            if (that.textFilter != null) return false;
        } else if (!this.textFilter.equals(that.textFilter)) return false;
        if (this.textFilterRegex == null) {
            if (that.textFilterRegex != null) return false;
        } else if (!this.textFilterRegex.equals(that.textFilterRegex)) return false;
        // From here on the primitives are compared directly; the checks stop at the first
        // difference.
        if (this.isAutoCapitaliztion != that.isAutoCapitaliztion) return false;
        if (this.isAutoCorrection != that.isAutoCorrection) return false;
        if (this.multiline != that.multiline) return false;
        if (this.isBarcodeField != that.isBarcodeField) return false;
        if (this.isSetFocus != that.isSetFocus) return false;
        if (this.isAlwaysShowLabel != that.isAlwaysShowLabel) return false;
        if (this.type == null) {
            if (that.type != null) return false;
        } else if (!this.type.equals(that.type)) return false;
        if (this.numberDecimalPlaces != that.numberDecimalPlaces) return false;
        if (this.numberMaxPlaces != that.numberMaxPlaces) return false;
        if (this.numberSigned != that.numberSigned) return false;
        if (this.barcodeAssumeGS1 != that.barcodeAssumeGS1) return false;
        if (this.initializeWithUniqueIdentifier != that.initializeWithUniqueIdentifier) return false;
        if (this.assignedF4HelpHideKey != that.assignedF4HelpHideKey) return false;
        return true;
    }

    /**
     * Uses getClass, so an instance of a subclass never equals a TextInput even with identical
     * fields; super.equals must also agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TextInput textInput = (TextInput) o;

        // Primitives are checked first, then the nullable strings, where null on both sides counts
        // as equal.
        if (isAutoCapitaliztion != textInput.isAutoCapitaliztion) return false;
        if (isAutoCorrection != textInput.isAutoCorrection) return false;
        if (isBarcodeField != textInput.isBarcodeField) return false;
        if (isSetFocus != textInput.isSetFocus) return false;
        if (isAlwaysShowLabel != textInput.isAlwaysShowLabel) return false;
        if (multiline != textInput.multiline) return false;
        if (numberDecimalPlaces != textInput.numberDecimalPlaces) return false;
        if (numberMaxPlaces != textInput.numberMaxPlaces) return false;
        if (numberSigned != textInput.numberSigned) return false;
        if (barcodeAssumeGS1 != textInput.barcodeAssumeGS1) return false;
        if (initializeWithUniqueIdentifier != textInput.initializeWithUniqueIdentifier) return false;
        if (assignedF4HelpHideKey != textInput.assignedF4HelpHideKey) return false;
        if (calculateTimeFormat != textInput.calculateTimeFormat) return false;
        if (email != textInput.email) return false;
        if (value != null ? !value.equals(textInput.value) : textInput.value != null) return false;
        if (textFilter != null ? !textFilter.equals(textInput.textFilter) : textInput.textFilter != null)
            return false;
        if (textFilterRegex != null ? !textFilterRegex.equals(textInput.textFilterRegex) : textInput.textFilterRegex != null)
            return false;
        if (type != null ? !type.equals(textInput.type) : textInput.type != null) return false;
        if (calculateTimeStart != null ? !calculateTimeStart.equals(textInput.calculateTimeStart) : textInput.calculateTimeStart != null)
            return false;

        // Inverted final check: returns true only when calculateTimeEnd matches, with two nulls
        // counting as a match.
        return !(calculateTimeEnd != null ? !calculateTimeEnd.equals(textInput.calculateTimeEnd) : textInput.calculateTimeEnd != null);
    }

    /**
     * Folds super.hashCode and each field into one running value, multiplying by 31 before each
     * addition; null strings and false add 0, true adds 1. For example, with a base hash of 1 and
     * value set to "", whose hash is 0, the first step gives 31 * 1 + 0 = 31. The int arithmetic
     * wraps silently on overflow. email is not hashed, and every field that is hashed is also
     * compared in equals.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (textFilter != null ? textFilter.hashCode() : 0);
        result = 31 * result + (textFilterRegex != null ? textFilterRegex.hashCode() : 0);
        result = 31 * result + (isAutoCapitaliztion ? 1 : 0);
        result = 31 * result + (isAutoCorrection ? 1 : 0);
        result = 31 * result + (isBarcodeField ? 1 : 0);
        result = 31 * result + (isSetFocus ? 1 : 0);
        result = 31 * result + (isAlwaysShowLabel ? 1 : 0);
        result = 31 * result + multiline;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + numberDecimalPlaces;
        result = 31 * result + numberMaxPlaces;
        result = 31 * result + (numberSigned ? 1 : 0);
        result = 31 * result + (barcodeAssumeGS1 ? 1 : 0);
        result = 31 * result + (initializeWithUniqueIdentifier ? 1 : 0);
        result = 31 * result + (assignedF4HelpHideKey ? 1 : 0);
        result = 31 * result + (calculateTimeStart != null ? calculateTimeStart.hashCode() : 0);
        result = 31 * result + (calculateTimeEnd != null ? calculateTimeEnd.hashCode() : 0);
        result = 31 * result + calculateTimeFormat;
        return result;
    }

    /**
     * Lint-checked set of permitted int values; setCalculateTimeFormat is the only place in this
     * class that uses it.
     */
    @IntDef({DAY_HOUR_MINUTE, HOUR_MINUTE, DECIMAL})
    public @interface Format {

    }
}
