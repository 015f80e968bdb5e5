/*
 * Describes a named color with a description and an RGB int, plus string constants for color
 * names, name prefixes and special marker values. getValue adds a full alpha channel to the stored
 * value so callers get an ARGB int, while toString shows the description.
 */
package com.dalverix.android.sap.materials.themes;

public class SapColor {
    public static final String BLACK = "black";
    public static final String DIMBLUE = "dimblue";
    public static final String DIMGRAY = "dimgray";
    public static final String GOLD = "gold";
    public static final String GRAY = "gray";
    public static final String KHAKI = "khaki";
    public static final String LIGHT_GOLD = "lightgold";
    public static final String LIGHT_KHAKI = "lightkhaki";
    public static final String PALE_GOLDEN_ROD = "palegoldenrod";
    public static final String RED = "red";
    public static final String SAP_YELLOW = "sapyellow";
    public static final String WHITE = "white";

    public static final String BRANDING_COLOR_PREFIX = "BRANDING";
    public static final String INTERNAL_COLOR_PREFIX = "INTERNAL";

    /**
     * Xml value for a not existing color.
     */
    public static final String NO_AUTO_GRADIENT = "com.dalverix.android.sap.materials.themes.NO_AUTO_GRADIENT";

    /**
     * Special Color name.
     */
    public static final String ERROR_COLOR_DEFINITION_MISSING = "ErrorColorDefinitionMissing";

    private String name;

    private String description;

    /**
     * Kept exactly as given by the constructor or setValue; only getValue applies the alpha
     * offset.
     */
    private int value;

    public static final String NO_AUTO_GRADIENT_SHARED = "com.dalverix.sap.shared.materials.themes.NO_AUTO_GRADIENT";

    /**
     * Type codes 1 to 3, with the same numbers as the TYPE constants in SapTheme.
     */
    public static final int TYPE_BRANDING = 1;
    public static final int TYPE_XML = 2;
    public static final int TYPE_INTERNAL = 3;

    public SapColor() {

    }

    public SapColor(String name, String description, int value) {
        this.name = name;
        this.description = description;
        this.value = value;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * For a stored 0x00FF0000 (16711680), 16711680 - 16777216 = -65536, which is 0xFFFF0000,
     * opaque red; the result equals value with alpha 0xFF only while the stored value lies in 0 to
     * 0xFFFFFF.
     */
    public int getValue() {
        return this.value - 16777216;
    } // -16777216 == 0xFF000000 as int -> adds a fully opaque alpha to the rgb value

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Null when no description was set.
     */
    @Override
    public String toString() {
        return this.description;
    }

}
