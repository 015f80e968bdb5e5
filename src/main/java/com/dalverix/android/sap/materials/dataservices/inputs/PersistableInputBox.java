/*
 * Holds the settings of one named box together with the PersistableInputs it shows, all as plain
 * properties. Each setter stores its argument as given, with no range, null or consistency checks,
 * and no getter derives anything, so any rules about these values live in the code that reads
 * them.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.android.sap.materials.dataservices.DataServiceFormula;

/**
 * InputBox of a PersistableInputs.
 */
public class PersistableInputBox {
	
	private String title;
	private String name;
	/**
	 * Null until setInputs is called; the getter hands back the same stored reference, so changes
	 * made through it are seen by this box.
	 */
	private PersistableInputs inputs;
	private boolean startOpen;
	private boolean setFocus;
	private boolean followLinkIfOnlyOneLine;
	private String lastHitsLabel;
	private String favoritesLabel;
	private String style;
	/**
	 * Starts false, so a box is reported hidden until setVisible(true) is called; visibleFormula
	 * is stored beside it, but nothing here evaluates the formula or updates this flag from it.
	 */
	private boolean visible;
	private DataServiceFormula visibleFormula;
	/**
	 * The int counts below start at 0 unless a default is given, and their setters accept zero or
	 * negative values unchanged.
	 */
	private int linesPerEntry;
	private int entriesPerBox;
	/**
	 * Starts at 10 rather than 0, so a box whose setter is never called still reports 10.
	 */
	private int lastHitsCount = 10;
	/**
	 * Starts at -1 rather than 0, so callers reading it cannot assume it is never negative.
	 */
	private int lastHitsLineCount = -1;
	private int favoritesCount;
	private int entriesVisible;
	private String countertext;
	private boolean loadNonCachedChildPages;
	private boolean boxEntryCompleteLink;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public PersistableInputs getInputs() {
		return inputs;
	}
	
	public void setInputs(PersistableInputs inputs) {
		this.inputs = inputs;
	}
	
	public boolean isStartOpen() {
		return startOpen;
	}
	
	public void setStartOpen(boolean startOpen) {
		this.startOpen = startOpen;
	}
	
	public boolean isSetFocus() {
		return setFocus;
	}
	
	public void setSetFocus(boolean setFocus) {
		this.setFocus = setFocus;
	}
	
	public boolean isFollowLinkIfOnlyOneLine() {
		return followLinkIfOnlyOneLine;
	}
	
	public void setFollowLinkIfOnlyOneLine(boolean followLinkIfOnlyOneLine) {
		this.followLinkIfOnlyOneLine = followLinkIfOnlyOneLine;
	}
	
	public String getLastHitsLabel() {
		return lastHitsLabel;
	}
	
	public void setLastHitsLabel(String lastHitsLabel) {
		this.lastHitsLabel = lastHitsLabel;
	}
	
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
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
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
	 * Null until set, like every String field here.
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

	public boolean isBoxEntryCompleteLink() {
		return boxEntryCompleteLink;
	}

	public void setBoxEntryCompleteLink(boolean boxEntryCompleteLink) {
		this.boxEntryCompleteLink = boxEntryCompleteLink;
	}
	
}
