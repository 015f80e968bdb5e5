/*
 * Holds display settings for one named line: text wrapping, border mode, visibility with an
 * optional formula, indentation, top and bottom margins, a horizontal ruler, column separator and
 * format, and flags for demo-only display, sending inputs and being skipped when counting. The
 * constructor fills the defaults. Every other member is a plain getter or setter with no checks,
 * so callers can store any value, including null strings or negative ints.
 */
package com.dalverix.android.sap.materials.dataservices;

public class DataServiceLineProfile {

    private String name;

    private boolean textWrap;

    private String drawBorderMode;


    private boolean isShowOnlyInDemo;
    private boolean isSendInputs;
    private boolean lineVisible;
    /**
     * Stays null until set, because the constructor does not give it a default; this class never
     * reads it together with lineVisible.
     */
    private DataServiceFormula lineVisibleFormula;
    private int lineIndentCount;
    private int lineMarginTop;
    private int lineMarginBottom;
    private boolean lineHorizontalRuler;
    private String lineColumnSeparator;
    /**
     * Unlike the separator, this field gets no default, so it reads as null until
     * setLineColumnFormat is called.
     */
    private String lineColumnFormat;
    private boolean ignoreLineForCounting;

    /**
     * The name is stored as given, and null is accepted. Everything else starts unwrapped,
     * visible, with zero indent and margins, no ruler, not demo-only, not sending inputs and
     * counted; the formula and column format stay null.
     */
    public DataServiceLineProfile(final String name) {
        this.name = name;

        this.textWrap = false;
        // "auto" is the only border-mode value this class knows; setDrawBorderMode accepts any
        // string without checking it.
        this.drawBorderMode = "auto";
        this.isShowOnlyInDemo = false;
        this.isSendInputs = false;

        this.lineVisible = true;
        this.lineIndentCount = 0;
        this.lineMarginTop = 0;
        this.lineMarginBottom = 0;
        this.lineHorizontalRuler = false;
        // Default separator is "//"; the setter may replace it with any string, including null.
        this.lineColumnSeparator = "//";

        this.ignoreLineForCounting = false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isTextWrap() {
        return textWrap;
    }

    public void setTextWrap(boolean textWrap) {
        this.textWrap = textWrap;
    }

    public String getDrawBorderMode() {
        return drawBorderMode;
    }

    public void setDrawBorderMode(String drawBorderMode) {
        this.drawBorderMode = drawBorderMode;
    }

    public boolean isShowOnlyInDemo() {
        return isShowOnlyInDemo;
    }

    public void setIsShowOnlyInDemo(boolean isShowOnlyInDemo) {
        this.isShowOnlyInDemo = isShowOnlyInDemo;
    }

    public boolean isSendInputs() {
        return isSendInputs;
    }

    public void setIsSendInputs(boolean isSendInputs) {
        this.isSendInputs = isSendInputs;
    }

    public boolean isLineVisible() {
        return lineVisible;
    }

    public void setLineVisible(boolean lineVisible) {
        this.lineVisible = lineVisible;
    }

    public DataServiceFormula getLineVisibleFormula() {
        return lineVisibleFormula;
    }

    public void setLineVisibleFormula(DataServiceFormula lineVisibleFormula) {
        this.lineVisibleFormula = lineVisibleFormula;
    }

    public int getLineIndentCount() {
        return lineIndentCount;
    }

    public void setLineIndentCount(int lineIndentCount) {
        this.lineIndentCount = lineIndentCount;
    }

    public int getLineMarginTop() {
        return lineMarginTop;
    }

    public void setLineMarginTop(int lineMarginTop) {
        this.lineMarginTop = lineMarginTop;
    }

    public int getLineMarginBottom() {
        return lineMarginBottom;
    }

    public void setLineMarginBottom(int lineMarginBottom) {
        this.lineMarginBottom = lineMarginBottom;
    }

    public boolean isLineHorizontalRuler() {
        return lineHorizontalRuler;
    }

    public void setLineHorizontalRuler(boolean lineHorizontalRuler) {
        this.lineHorizontalRuler = lineHorizontalRuler;
    }

    public String getLineColumnSeparator() {
        return lineColumnSeparator;
    }

    public void setLineColumnSeparator(String lineColumnSeparator) {
        this.lineColumnSeparator = lineColumnSeparator;
    }

    public String getLineColumnFormat() {
        return lineColumnFormat;
    }

    public void setLineColumnFormat(String lineColumnFormat) {
        this.lineColumnFormat = lineColumnFormat;
    }

    public boolean isIgnoreLineForCounting() {
        return ignoreLineForCounting;
    }

    public void setIgnoreLineForCounting(boolean ignoreLineForCounting) {
        this.ignoreLineForCounting = ignoreLineForCounting;
    }
}
