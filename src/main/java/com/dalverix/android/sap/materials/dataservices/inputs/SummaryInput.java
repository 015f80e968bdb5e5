/*
 * Describes a summary input: a String value, an HTML body template and style, an output format
 * starting at "image", separate format, size and JPEG compression settings for the image and for a
 * signature, a check-page flag with a title and text for data changes on close, and an XML-value
 * flag. retrieveCopy, hashCode and equals each cover all fourteen fields declared here, together
 * with Input's addInputValues, hashCode and equals. equalsServerData simply calls equals, so,
 * unlike for a photo input, value counts when comparing server data. The class also exposes string
 * codes for visibility conditions, value conditions and filter operators.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import java.io.Serializable;

public class SummaryInput extends Input implements Serializable {

    private static final long serialVersionUID = -2426900871830664251L;

    /**
     * These format codes are lower case, while PhotoInput uses "JPEG" and "PNG"; String.equals is
     * case-sensitive, so the two sets of codes never match each other.
     */
    public final static String SUMMARY_FORMAT_IMAGE = "image";
    public final static String SUMMARY_FORMAT_HTML = "html";
    public final static String SUMMARY_FORMAT_DEFAULT = SUMMARY_FORMAT_IMAGE;


    public final static String SUMMARY_IMAGE_FORMAT_PNG = "png";
    public final static String SUMMARY_IMAGE_FORMAT_JPEG = "jpeg";
    public final static String SUMMARY_IMAGE_FORMAT_DEFAULT = SUMMARY_IMAGE_FORMAT_JPEG;

    public final static int SUMMARY_IMAGE_MAX_SIZE_DEFAULT = 800;
    public final static int SUMMARY_JPEG_COMPRESSION_DEFAULT = 80;

    /**
     * IF_VISIBILITY_ALWAYS and IF_VALUE_ALWAYS are both "always", so the text alone does not show
     * which group a code came from.
     */
    public final static String IF_VISIBILITY_ALWAYS = "always";
    public final static String IF_VISIBILITY_NOT_VISIBLE = "notvisible";
    public final static String IF_VISIBILITY_VISIBLE = "visible";

    public final static String IF_VALUE_ALWAYS = "always";
    public final static String IF_VALUE_EMPTY = "empty";
    public final static String IF_VALUE_NOT_EMPTY = "notempty";
    public final static String IF_VALUE_FILTER = "filter";

    /**
     * Two- or three-letter operator codes, most paired by name with a negated form, such as
     * FILTER_IN with FILTER_NOT_IN.
     */
    public final static String FILTER_EQUALS = "eq";
    public final static String FILTER_NOT_EQUALS = "nq";
    public final static String FILTER_IN = "in";
    public final static String FILTER_NOT_IN = "nin";
    public final static String FILTER_CONTAINS_PATTERN = "cp";
    public final static String FILTER_NOT_CONTAINS_PATTERN = "np";
    public final static String FILTER_STARTSWITH = "sw";
    public final static String FILTER_ENDSWITH = "ew";
    public final static String FILTER_GREATER = "gt";
    public final static String FILTER_GREATER_EQUALS = "geq";
    public final static String FILTER_LESS = "lt";
    public final static String FILTER_LESS_EQUALS = "leq";

    private String value;

    /**
     * Neither has a default, so both stay null until set; a null adds 0 in hashCode and equals
     * only another null in equals.
     */
    private String summaryHTMLBodyTemplate;
    private String summaryHTMLStyle;

    // Image - HTML
    private String summaryFormat = SUMMARY_FORMAT_DEFAULT;

    // ImageFromat
    private String summaryImageFormat = SUMMARY_IMAGE_FORMAT_DEFAULT;
    private int summaryImageMaxSize = SUMMARY_IMAGE_MAX_SIZE_DEFAULT;
    private int summaryImageJpegCompression = SUMMARY_JPEG_COMPRESSION_DEFAULT;

    // Signature
    private String summarySignatureFormat = SUMMARY_IMAGE_FORMAT_DEFAULT;
    private int summarySignatureMaxSize = SUMMARY_IMAGE_MAX_SIZE_DEFAULT;
    private int summarySignatureJpegCompression = SUMMARY_JPEG_COMPRESSION_DEFAULT;

    // Change Alert
    private boolean summaryCheckPage;
    private String summaryCloseDataChangeTitle;
    private String summaryCloseDataChangeText;

    private boolean summaryXMLValue;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSummaryHTMLBodyTemplate() {
        return summaryHTMLBodyTemplate;
    }

    public void setSummaryHTMLBodyTemplate(String summaryHTMLBodyTemplate) {
        this.summaryHTMLBodyTemplate = summaryHTMLBodyTemplate;
    }

    public String getSummaryHTMLStyle() {
        return summaryHTMLStyle;
    }

    public void setSummaryHTMLStyle(String summaryHTMLStyle) {
        this.summaryHTMLStyle = summaryHTMLStyle;
    }

    public String getSummaryFormat() {
        return summaryFormat;
    }

    public void setSummaryFormat(String summaryFormat) {
        this.summaryFormat = summaryFormat;
    }

    public String getSummaryImageFormat() {
        return summaryImageFormat;
    }

    public void setSummaryImageFormat(String summaryImageFormat) {
        this.summaryImageFormat = summaryImageFormat;
    }

    public int getSummaryImageMaxSize() {
        return summaryImageMaxSize;
    }

    public void setSummaryImageMaxSize(int summaryImageMaxSize) {
        this.summaryImageMaxSize = summaryImageMaxSize;
    }

    public int getSummaryImageJpegCompression() {
        return summaryImageJpegCompression;
    }

    public void setSummaryImageJpegCompression(int summaryImageJpegCompression) {
        this.summaryImageJpegCompression = summaryImageJpegCompression;
    }

    public String getSummarySignatureFormat() {
        return summarySignatureFormat;
    }

    public void setSummarySignatureFormat(String summarySignatureFormat) {
        this.summarySignatureFormat = summarySignatureFormat;
    }

    public int getSummarySignatureMaxSize() {
        return summarySignatureMaxSize;
    }

    public void setSummarySignatureMaxSize(int summarySignatureMaxSize) {
        this.summarySignatureMaxSize = summarySignatureMaxSize;
    }

    public int getSummarySignatureJpegCompression() {
        return summarySignatureJpegCompression;
    }

    public void setSummarySignatureJpegCompression(int summarySignatureJpegCompression) {
        this.summarySignatureJpegCompression = summarySignatureJpegCompression;
    }

    public boolean isSummaryCheckPage() {
        return summaryCheckPage;
    }

    public void setSummaryCheckPage(boolean summaryCheckPage) {
        this.summaryCheckPage = summaryCheckPage;
    }

    public String getSummaryCloseDataChangeTitle() {
        return summaryCloseDataChangeTitle;
    }

    public void setSummaryCloseDataChangeTitle(String summaryCloseDataChangeTitle) {
        this.summaryCloseDataChangeTitle = summaryCloseDataChangeTitle;
    }

    public String getSummaryCloseDataChangeText() {
        return summaryCloseDataChangeText;
    }

    public void setSummaryCloseDataChangeText(String summaryCloseDataChangeText) {
        this.summaryCloseDataChangeText = summaryCloseDataChangeText;
    }

    public boolean isSummaryXMLValue() {
        return summaryXMLValue;
    }

    public void setSummaryXMLValue(boolean summaryXMLValue) {
        this.summaryXMLValue = summaryXMLValue;
    }


    @Override
    public Input retrieveCopy() {

        // The copy is filled only through setters, and its Strings are shared with the original;
        // since Java strings cannot change, a later setter call on either object does not alter
        // the other.
        SummaryInput copy = new SummaryInput();
        addInputValues(copy);
        copy.setValue(getValue());
        copy.setSummaryHTMLBodyTemplate(getSummaryHTMLBodyTemplate());
        copy.setSummaryHTMLStyle(getSummaryHTMLStyle());
        copy.setSummaryFormat(getSummaryFormat());
        copy.setSummaryImageFormat(getSummaryImageFormat());
        copy.setSummaryImageMaxSize(getSummaryImageMaxSize());
        copy.setSummaryImageJpegCompression(getSummaryImageJpegCompression());
        copy.setSummarySignatureFormat(getSummarySignatureFormat());
        copy.setSummarySignatureMaxSize(getSummarySignatureMaxSize());
        copy.setSummarySignatureJpegCompression(getSummarySignatureJpegCompression());
        copy.setSummaryCheckPage(isSummaryCheckPage());
        copy.setSummaryCloseDataChangeTitle(getSummaryCloseDataChangeTitle());
        copy.setSummaryCloseDataChangeText(getSummaryCloseDataChangeText());
        copy.setSummaryXMLValue(isSummaryXMLValue());
        return copy;
    }

    @Override
    public boolean equalsServerData(Object obj) {
        // Because this delegates to equals, value, templates and texts all count, so two summaries
        // that differ only in value are not equal server data.
        return equals(obj);
    }

    @Override
    public int hashCode() {
        // Folds each field into super.hashCode in the order equals checks them, multiplying by 31
        // at each step with silent int overflow; a null String adds 0, and each flag adds 1231 for
        // true or 1237 for false.
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        result = prime * result + ((summaryHTMLBodyTemplate == null) ? 0 : summaryHTMLBodyTemplate.hashCode());
        result = prime * result + ((summaryHTMLStyle == null) ? 0 : summaryHTMLStyle.hashCode());
        result = prime * result + ((summaryFormat == null) ? 0 : summaryFormat.hashCode());
        result = prime * result + ((summaryImageFormat == null) ? 0 : summaryImageFormat.hashCode());
        result = prime * result + summaryImageMaxSize;
        result = prime * result + summaryImageJpegCompression;
        result = prime * result + ((summarySignatureFormat == null) ? 0 : summarySignatureFormat.hashCode());
        result = prime * result + summarySignatureMaxSize;
        result = prime * result + summarySignatureJpegCompression;
        // Example: with everything else equal, switching summaryCheckPage changes the term added
        // here from 1231 to 1237, and the three later multiplications by 31 carry that difference
        // of 6 into the result.
        result = prime * result + (summaryCheckPage ? 1231 : 1237);
        result = prime * result + ((summaryCloseDataChangeTitle == null) ? 0 : summaryCloseDataChangeTitle.hashCode());
        result = prime * result + ((summaryCloseDataChangeText == null) ? 0 : summaryCloseDataChangeText.hashCode());
        result = prime * result + (summaryXMLValue ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // same starts true and each branch below can only clear it, so a later check never undoes
        // an earlier mismatch; checking goes on after a mismatch instead of returning early.
        boolean same = true;
        if (this == obj)
            same = true;
        else if (obj == null)
            same = false;
        else if (!super.equals(obj))
            same = false;
        else if (getClass() != obj.getClass())
            same = false;
        else {
            // This is reached only when obj has exactly this class and Input's equals holds, so
            // the cast cannot fail.
            SummaryInput other = (SummaryInput) obj;
            if (value == null) {
                if (other.value != null)
                    same = false;
            } else if (!value.equals(other.value))
                same = false;
            if (summaryHTMLBodyTemplate == null) {
                if (other.summaryHTMLBodyTemplate != null)
                    same = false;
            } else if (!summaryHTMLBodyTemplate.equals(other.summaryHTMLBodyTemplate))
                same = false;
            if (summaryHTMLStyle == null) {
                if (other.summaryHTMLStyle != null)
                    same = false;
            } else if (!summaryHTMLStyle.equals(other.summaryHTMLStyle))
                same = false;
            if (summaryFormat == null) {
                if (other.summaryFormat != null)
                    same = false;
            } else if (!summaryFormat.equals(other.summaryFormat))
                same = false;
            if (summaryImageFormat == null) {
                if (other.summaryImageFormat != null)
                    same = false;
            } else if (!summaryImageFormat.equals(other.summaryImageFormat))
                same = false;
            // The else-if compares compression only when the sizes match, since a size mismatch
            // already makes the result false. Example: sizes 800 and 1024 set false here, skip the
            // compression test, and the method returns false.
            if (summaryImageMaxSize != other.summaryImageMaxSize)
                same = false;
            else if (summaryImageJpegCompression != other.summaryImageJpegCompression)
                same = false;
            if (summarySignatureFormat == null) {
                if (other.summarySignatureFormat != null)
                    same = false;
            } else if (!summarySignatureFormat.equals(other.summarySignatureFormat))
                same = false;
            // Same chain for the signature numbers and the check-page flag: each is reached only
            // when the one before it matched.
            if (summarySignatureMaxSize != other.summarySignatureMaxSize)
                same = false;
            else if (summarySignatureJpegCompression != other.summarySignatureJpegCompression)
                same = false;
            else if (summaryCheckPage != other.summaryCheckPage)
                same = false;
            if (summaryCloseDataChangeTitle == null) {
                if (other.summaryCloseDataChangeTitle != null)
                    same = false;
            } else if (!summaryCloseDataChangeTitle.equals(other.summaryCloseDataChangeTitle))
                same = false;
            if (summaryCloseDataChangeText == null) {
                if (other.summaryCloseDataChangeText != null)
                    same = false;
            } else if (!summaryCloseDataChangeText.equals(other.summaryCloseDataChangeText))
                same = false;
            // Last of the fourteen field checks; a new field needs matching changes here, in
            // hashCode and in retrieveCopy.
            if (summaryXMLValue != other.summaryXMLValue)
                same = false;
        }
        return same;
    }

    @Override
    public int getInputType() {
        return Input.INPUT_TYPE_SUMMARY;
    }

}
