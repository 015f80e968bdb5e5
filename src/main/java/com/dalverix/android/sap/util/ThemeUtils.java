/*
 * Converts theme settings held as strings and SapColor values into Android colour ints, Typefaces
 * and style resource ids. The helpers keep no state and depend only on their arguments.
 * getAndroidThemeId also reads the given Resources to resolve a style by name.
 */
package com.dalverix.android.sap.util;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.themes.SapColor;

public final class ThemeUtils {

	private static final String LOG_TAG = "ThemeUtils";

	private ThemeUtils() {
	}

	/**
	 * Returns -2 when the colour is named NO_AUTO_GRADIENT under either package
	 * (case-insensitive), and this check wins; otherwise it returns -1 when the colour equals the
	 * background, else the colour value. E.g. value 0xFF112233 on background 0xFF112233 gives -1,
	 * and on 0xFFFFFFFF gives 0xFF112233.
	 */
	public static int getBackgroundColorGradientForBoxTitleBar(SapColor color, int backgroundColor) {
		int colorValue = (backgroundColor == color.getValue()) ?
				                 -1 :
				                 color.getValue();

		return ("com.dalverix.android.sap.materials.themes.NO_AUTO_GRADIENT"
				                .equalsIgnoreCase(color.getName()) || "com.dalverix.sap.shared.materials.themes.NO_AUTO_GRADIENT".equalsIgnoreCase(color.getName())) ?
				       -2 :
				       colorValue;
	}

	public static boolean isDarkTheme(String androidTheme) {
		// Uppercases in the default locale, so "dark-Blue" counts as dark, while null does not.
		return androidTheme != null && androidTheme.toUpperCase().startsWith("DARK");
	}

	/**
	 * Keywords match case-sensitively; null or an unknown keyword gives the customer font in
	 * NORMAL style, while condensedbold, thin and light ignore the customer font and use system
	 * sans-serif families.
	 */
	public static Typeface getTypeFace(String sapTypeFace, Typeface fontFromCustomer) {
		Typeface typeface;

		if (sapTypeFace == null) {
			typeface = Typeface.create(fontFromCustomer, Typeface.NORMAL);
		} else {
			switch (sapTypeFace) {
				case "bold":
					typeface = Typeface.create(fontFromCustomer, Typeface.BOLD);
					break;
				case "italic":
					typeface = Typeface.create(fontFromCustomer, Typeface.ITALIC);
					break;
				case "condensedbold":
					typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
					break;
				case "thin":
					typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
					break;
				case "light":
					typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
					break;
				default:
					typeface = Typeface.create(fontFromCustomer, Typeface.NORMAL);
					break;
			}
		}
		return typeface;
	}

	/**
	 * Maps "BRIGHT-Blue" to style LightThemeBlue and "DARK-Blue" to DarkThemeBlue, matching the
	 * prefix case-insensitively and splitting at the first dash, then looks the style up in
	 * packageName; returns 0 when there is no dash, the prefix is unknown or no such style exists.
	 */
	public static int getAndroidThemeId(String androidTheme, Resources resources,
	                                    String packageName) {

		int androidThemeId = 0;
		if (!TextUtils.isEmpty(androidTheme)) {

			if (androidTheme.contains("-")) {
				int myIndex = androidTheme.indexOf("-");

				String prefix = androidTheme.substring(0, myIndex);
				String prefixInAndroid = "";

				if ("BRIGHT".equalsIgnoreCase(prefix)) {
					prefixInAndroid = "LightTheme";
				} else if ("DARK".equalsIgnoreCase(prefix)) {
					prefixInAndroid = "DarkTheme";
				}

				if (!TextUtils.isEmpty(prefixInAndroid)) {

					androidThemeId =
							resources.getIdentifier(prefixInAndroid +
									                        androidTheme.substring(myIndex + 1),
									"style", packageName);
				}
			}

			// Logged for any non-empty name that resolves to 0; a null or empty name returns 0
			// without logging.
			if (androidThemeId == 0) {
				Logger.e(LOG_TAG, "Android theme name value is unknown: " + androidTheme);
			}
		}
		return androidThemeId;
	}
}
