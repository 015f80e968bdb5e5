/*
 * Describes a theme: a name, description, level, logo URLs, transparency, icon set, Android theme
 * name and a table of styles. Styles are stored by name through addStyle and read back one at a
 * time with getStyle or all together with getStyles. The LEVEL and TYPE constants are plain int
 * codes; nothing in this class checks the level against them.
 */
package com.dalverix.android.sap.materials.themes;

import java.util.Hashtable;

public class SapTheme {
    public static final int LEVEL_INTERNAL = 0;
    public static final int LEVEL_BRANDING = 1;
    public static final int LEVEL_CONFIG_XML = 2;

    public static final int TYPE_BRANDING = 1;
    public static final int TYPE_XML = 2;
    public static final int TYPE_INTERNAL = 3;

    private String name;

    private String description;

    /**
     * Hashtable allows neither null keys nor null values, and a later style with the same name
     * replaces the earlier one.
     */
    private Hashtable<String, SapStyle> styles = new Hashtable<String, SapStyle>();

    private int level;

    private String splashScreenLogoURL;

    private String backgroundLogoURL;

    private String smartphoneBackgroundLogoURL;

    private String tabletBackgroundLogoURL;

    /**
     * Starts at 255 and is stored without any range check.
     */
    private int transparency = 255;

    /**
     * Starts as an empty string rather than null.
     */
    private String iconSet = "";

    private String androidTheme;

    public static final String BACKGROUND_DEFAULT = "BACKGROUND_DEFAULT";

    /**
     * Null styles are skipped; a style whose name is null makes Hashtable.put throw
     * NullPointerException.
     */
    public void addStyle(SapStyle style) {
	if (style != null) {
	    this.styles.put(style.getName(), style);
	}
    }

    public String getDescription() {
	return this.description;
    }

    public void setDescription(String description) {
	this.description = description;
    }

    public int getLevel() {
	return this.level;
    }

    public void setLevel(int level) {
	this.level = level;
    }

    public String getName() {
	return this.name;
    }

    public void setName(String name) {
	this.name = name;
    }

    /**
     * Returns the live table, so changes made through it change this theme.
     */
    public Hashtable<String, SapStyle> getStyles() {
	return this.styles;
    }

    public SapStyle getStyle(String styleName) {
	return this.styles.get(styleName);
    }

    public String getSplashScreenLogoURL() {
	return this.splashScreenLogoURL;
    }

    public void setSplashScreenLogoURL(String splashScreenLogoURL) {
	this.splashScreenLogoURL = splashScreenLogoURL;
    }

    public String getBackgroundLogoURL() {
	return this.backgroundLogoURL;
    }

    public void setBackgroundLogoURL(String backgroundLogoURL) {
	this.backgroundLogoURL = backgroundLogoURL;
    }

    public String getSmartphoneBackgroundLogoURL() {
	return this.smartphoneBackgroundLogoURL;
    }

    public void setSmartphoneBackgroundLogoURL(String smartphoneBackgroundLogoURL) {
	this.smartphoneBackgroundLogoURL = smartphoneBackgroundLogoURL;
    }

    public String getTabletBackgroundLogoURL() {
	return this.tabletBackgroundLogoURL;
    }

    public void setTabletBackgroundLogoURL(String tabletBackgroundLogoURL) {
	this.tabletBackgroundLogoURL = tabletBackgroundLogoURL;
    }

    public int getTransparency() {
	return this.transparency;
    }

    public void setTransparency(int transparency) {
	this.transparency = transparency;
    }

    /**
     * Returns the description, which is null until setDescription is called.
     */
    @Override
    public String toString() {
	return this.description;
    }

    public String getIconSet() {
	return this.iconSet;
    }

    public void setIconSet(String iconSet) {
	this.iconSet = iconSet;
    }

    public String getAndroidTheme() {
	return this.androidTheme;
    }

    public void setAndroidTheme(String androidTheme) {
	this.androidTheme = androidTheme;
    }
}
