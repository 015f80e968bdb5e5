/*
 * Holds one named visual style: background, gradient, border, text, label and focus colors, border
 * width, font style, sort order, theme level and text size. The string constants name standard
 * styles and font styles. Colors are kept as strings and nothing in this class resolves them. The
 * only logic is in setTextSize, which keeps the text size from being zero.
 */
package com.dalverix.android.sap.materials.themes;

public class SapStyle {

	public static final String PAGE = "page";

	public static final String TITLE_BAR = "titlebar";

	public static final String PAGE_INPUT = "pageinput";
	public static final String PAGE_INPUT_READ_ONLY = "pageinputreadonly";
	public static final String PAGE_INPUT_MANDATORY = "pageinputmandatory";

	public static final String BUTTON = "button";

	public static final String BOX = "box";
	public static final String BOX_TITLE_BAR = "boxtitlebar";

	public static final String OFFLINE_LINK_NEW = "offlinelinknew";
	public static final String OFFLINE_LINK_SAVED = "offlinelinksav";
	public static final String OFFLINE_LINK_QUEUED = "offlinelinkqueu";
	public static final String OFFLINE_LINK_EDITED = "offlinelinkedit";

	public static final String BOLD = "bold";
	public static final String CONDENSED_BOLD = "condensedbold";
	public static final String ITALIC = "italic";
	public static final String LIGHT = "light";
	public static final String THIN = "thin";

	private String backgroundColor;
	private String backgroundColorGradient;
	private String borderColor;
	/**
	 * May be null when unset, while the int fields default to 0.
	 */
	private Integer borderWidth;
	private String description;
	private String focusColor;
	private String fontStyle;
	private String labelTextColor;
	private String name;
	/**
	 * Defaults to 0 when never set.
	 */
	private int sortOrder;
	private String textColor;
	/**
	 * Read and written through getThemeLevel and setThemeLevel, whose names do not match the
	 * field.
	 */
	private int level;
	/**
	 * Starts at 100 and setTextSize never stores 0, so a fresh style and one given 0 both report
	 * 100.
	 */
	private int textSize = 100;

	public String getBackgroundColor() {
		return this.backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getBackgroundColorGradient() {
		return this.backgroundColorGradient;
	}

	public void setBackgroundColorGradient(String backgroundColorGradient) {
		this.backgroundColorGradient = backgroundColorGradient;
	}

	public String getBorderColor() {
		return this.borderColor;
	}

	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	public Integer getBorderWidth() {
		return this.borderWidth;
	}

	public void setBorderWidth(Integer borderWidth) {
		this.borderWidth = borderWidth;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFocusColor() {
		return this.focusColor;
	}

	public void setFocusColor(String focusColor) {
		this.focusColor = focusColor;
	}

	public String getFontStyle() {
		return this.fontStyle;
	}

	public void setFontStyle(String fontStyle) {
		this.fontStyle = fontStyle;
	}

	public String getLabelTextColor() {
		return this.labelTextColor;
	}

	public void setLabelTextColor(String labelTextColor) {
		this.labelTextColor = labelTextColor;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSortOrder() {
		return this.sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getTextColor() {
		return this.textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public int getThemeLevel() {
		return this.level;
	}

	public void setThemeLevel(int level) {
		this.level = level;
	}

	public int getTextSize() {
		return this.textSize;
	}

	public void setTextSize(int textSize) {
		// Zero maps to 100 and any other value, negative included, is kept, so setTextSize(0)
		// stores 100 and setTextSize(120) stores 120.
		this.textSize = textSize == 0 ? 100 : textSize;
	}

}
