/*
 * Carries the display settings of one box of inputs: title and name, the SortedInputs it shows,
 * flags for opening, focus, link following and child page loading, a visibility flag beside an
 * optional DataServiceFormula, entry and line counts, and label texts. Every member is a plain
 * getter or setter with no checks or derived values. No field has an initializer, so a fresh box
 * has null texts and inputs, zero counts and every flag false, visible included.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.android.sap.materials.dataservices.DataServiceFormula;

public class SortedInputBox {

    private String title;
    private String name;
    /**
     * setInputs keeps the caller's reference, so inputs later added through SortedInputs.addInput
     * show up in this box too; the field is null until set.
     */
    private SortedInputs inputs;
    private boolean startOpen;
    private boolean setFocus;
    private boolean followLinkIfOnlyOneLine;
    private boolean loadNonCachedChildPages;
    private boolean boxEntryCompleteLink;
    private String style;
    /**
     * Defaults to false, so a box reads as not visible until setVisible(true). It is stored apart
     * from visibleFormula, and nothing here evaluates the formula or combines the two.
     */
    private boolean visible;
    private DataServiceFormula visibleFormula;

    /**
     * The six counts accept any int, zero and negatives included, and start at 0; this class never
     * compares them with the number of inputs.
     */
    private int linesPerEntry;
    private int entriesPerBox;
    private int lastHitsCount;
    private int lastHitsLineCount;
    private int favoritesCount;
    private int entriesVisible;

    /**
     * These texts start null and the getters return them unchanged, so callers have to handle a
     * missing label or counter text.
     */
    private String lastHitsLabel;
    private String favoritesLabel;
    private String countertext;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    /**
     * The parameter xBoxName is stored as the name field.
     */
    public void setName(String xBoxName) {
        this.name = xBoxName;
    }

    public SortedInputs getInputs() {
        return inputs;
    }

    public void setInputs(SortedInputs inputs) {
        this.inputs = inputs;
    }

    /*
     * Startet aufgeklappt
     */
    public boolean isStartOpen() {
        return startOpen;
    }

    public void setStartOpen(boolean startOpen) {
        this.startOpen = startOpen;
    }

    /*
     * Struktur scrollen und auf Input fokussieren
     */
    public boolean isSetFocus() {
        return setFocus;
    }

    /**
     * The property itself is called setFocus, so the is/set accessor pair becomes isSetFocus and
     * setSetFocus.
     */
    public void setSetFocus(boolean setFocus) {
        this.setFocus = setFocus;
    }

    /*
     * Wenn Filter nur eine Zeile zurückliefern, deren Eintrag sofort verlinkt
     */
    public boolean isFollowLinkIfOnlyOneLine() {
        return followLinkIfOnlyOneLine;
    }

    public void setFollowLinkIfOnlyOneLine(boolean followLinkIfOnlyOneLine) {
        this.followLinkIfOnlyOneLine = followLinkIfOnlyOneLine;
    }

    /**
     * Bezeichnung für Verlinkung auf Liste der zuletzt ausgewählten Einträge
     */
    public String getLastHitsLabel() {
        return lastHitsLabel;
    }

    public void setLastHitsLabel(String lastHitsLabel) {
        this.lastHitsLabel = lastHitsLabel;
    }

    /**
     * Bezeichnung für Verlinkung auf Liste der Favoriten
     */
    public String getFavoritesLabel() {
        return favoritesLabel;
    }

    public void setFavoritesLabel(String favoritesLabel) {
        this.favoritesLabel = favoritesLabel;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /*
     * Wenn false, wird InputBox nicht angezeigt
     */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Wenn Formel {@code true} liefert, wird InputBox angezeigt
     */
    public DataServiceFormula getVisibleFormula() {
        return visibleFormula;
    }

    public void setVisibleFormula(DataServiceFormula visibleFormula) {
        this.visibleFormula = visibleFormula;
    }


    public int getLinesPerEntry() {
        return linesPerEntry;
    }

    public void setLinesPerEntry(int linesPerEntry) {
        this.linesPerEntry = linesPerEntry;
    }

    public int getEntriesPerBox() {
        return entriesPerBox;
    }

    public void setEntriesPerBox(int entriesPerBox) {
        this.entriesPerBox = entriesPerBox;
    }

    public int getLastHitsCount() {
        return lastHitsCount;
    }

    public void setLastHitsCount(int lastHitsCount) {
        this.lastHitsCount = lastHitsCount;
    }

    public int getLastHitsLineCount() {
        return lastHitsLineCount;
    }

    public void setLastHitsLineCount(int lastHitsLineCount) {
        this.lastHitsLineCount = lastHitsLineCount;
    }

    public int getFavoritesCount() {
        return favoritesCount;
    }

    public void setFavoritesCount(int favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public int getEntriesVisible() {
        return entriesVisible;
    }

    public void setEntriesVisible(int entriesVisible) {
        this.entriesVisible = entriesVisible;
    }

    /**
     * Zählertext für Anzahl der angezeigten Einträge in Listenanzeige
     */
    public String getCountertext() {
        return countertext;
    }

    public void setCountertext(String countertext) {
        this.countertext = countertext;
    }

    public boolean isLoadNonCachedChildPages() {
        return loadNonCachedChildPages;
    }

    public void setLoadNonCachedChildPages(boolean loadNonCachedChildPages) {
        this.loadNonCachedChildPages = loadNonCachedChildPages;
    }

    /*
    * Liefert Link gesamten Eintrag Inputbox
    */
    public boolean isBoxEntryCompleteLink() {
        return boxEntryCompleteLink;
    }

    /**
     * Only the flag is stored; the box builds no link itself.
     */
    public void setBoxEntryCompleteLink(boolean boxEntryCompleteLink) {
        this.boxEntryCompleteLink = boxEntryCompleteLink;
    }

}
