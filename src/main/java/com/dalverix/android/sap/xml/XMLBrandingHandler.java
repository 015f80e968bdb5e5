package com.dalverix.android.sap.xml;

import com.dalverix.android.sap.materials.dataservices.MaterialFactory;
import com.dalverix.android.sap.materials.themes.SapColor;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.materials.themes.SapTheme;
import com.dalverix.android.sap.services.PersistenceService;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML handler class which processes the branding XML.
 * 
 * this handler does not interact with the config handler (it ignores main elements a config handler does)
 */
public class XMLBrandingHandler extends DefaultHandler {

	// callback which handler uses to tell xml parsing results
	private XMLBrandingHandlerCallback callback;

	// persistence interface to persist config parameters
	private PersistenceService persistenceService;

	// factory to create materials like styles and themes
	private MaterialFactory materialFactory;

	/**
	 * Nesting flags set in startElement and cleared in endElement; child tags are only honoured
	 * while the matching parent flag is true.
	 */
	private boolean colorSettings;
	private List usedTags;
	private boolean themeConfig;
	private boolean themes;
	private boolean theme;
	private boolean themestyle;
	private SapTheme sapTheme;
	private SapStyle sapStyle;

	/**
	 * state variable set to true after branding element is reached.
	 */
	private boolean branding;

	/**
	 * Holds the text of the current known element; null between them.
	 */
	private StringBuffer sb;

	private String styleBackgroundColor;
	private String styleBackgroundColorGradient;
	private String styleTextColor;
	private String styleFontStyle;
	private String styleFocusColor;
	private Integer styleBorderWidth;
	private String styleBorderColor;
	private String styleLabelTextColor;

	// temporarily used variables for branding colors
	private String colorName;
	/**
	 * Parsed colour value; reset to 0 at each CS start.
	 */
	private int colorValue;
	private String colorDescription;

	// container to hold branding colors during parsing
	private Hashtable colors;

	// container to hold branding themes during parsing
	private Hashtable brandingThemes;

	// url of branding logo displayed on splash screen
	private String brandingLogoURL;

	// flag indicating whether branding colors should be forced onto custom themes.
	private boolean forceColor;

	// name of the default branding theme
	private String defaultThemeName;

	/**
	 * Set only while null, so it holds the first named Theme this handler instance has seen;
	 * startDocument does not clear it.
	 */
	private String firstThemeName;

	// sort order running variable
	private int sortOrder;

	// splash screen force status
	private boolean forceSplashScreen;

	/**
	 * Creates a new branding handler.
	 * 
	 * @param callback
	 *            callback object to log messages
	 * @param materialFactory
	 *            factory to create themes and styles
	 * @param persistenceService
	 *            service to persist config options
	 */
	public XMLBrandingHandler(XMLBrandingHandlerCallback callback, MaterialFactory materialFactory, PersistenceService persistenceService) {
		this.callback = callback;
		this.materialFactory = materialFactory;
		this.persistenceService = persistenceService;

		this.usedTags = new ArrayList();
		this.usedTags.add("branding");
		this.usedTags.add("ThemeConfig");
		this.usedTags.add("ColorSettings");
		this.usedTags.add("CS");
		this.usedTags.add("CN");
		this.usedTags.add("CD");
		this.usedTags.add("CV");
		this.usedTags.add("Themes");
		this.usedTags.add("Theme");
		this.usedTags.add("S");
		this.usedTags.add("BC");
		this.usedTags.add("TC");
		this.usedTags.add("BCG");
		this.usedTags.add("FS");
		this.usedTags.add("FC");
		this.usedTags.add("BW");
		this.usedTags.add("BOC");
		this.usedTags.add("LTC");
	}

	/**
	 * callback method for the start parsing of the branding xml document.
	 * 
	 * creates the colors container (hash by color name) and initialises some fields
	 * 
	 */
	public void startDocument() {
		// Resets the state flags and colour table. Themes, logo URL and default name are set again
		// only when their elements appear.
		try {
			callback.logDebug("new branding XML found. starting parsing");

			this.branding = false;
			this.themeConfig = false;
			this.themes = false;
			this.theme = false;
			this.themestyle = false;
			this.forceColor = false;

			this.colors = new Hashtable();
			this.colorName = "";
			this.colorDescription = "";
			this.colorValue = 0;

		} catch (RuntimeException e) {
			callback.logError("Exception in startDocument while parsing branding XML", e);
			throw e;
		}
	}

	// in this method it is checked whether an tag gets important. if so we create a new string buffer to charachter holder be ready for the
	// next iteration *** and*** we parse the attributes of the tag
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		try {
			// Only tags in usedTags start a fresh buffer. A nested known child replaces the
			// parent's buffer, while the text of unknown children is added to whatever buffer is
			// open.
			if (this.usedTags.contains(localName)) {
				this.sb = new StringBuffer();

				// extract every attribute which is known
				if ("branding".equals(localName)) {
					this.branding = true;

					for (int i = 0; i < atts.getLength(); i++) {
						String attLocalName = atts.getLocalName(i);
						if ("splashScreenBrandingLogo".equals(attLocalName)) {
							String brandingLogo = atts.getValue(i);
							this.brandingLogoURL = brandingLogo;
							callback.logDebug("parsed branding splash screen logo url");
						} else if ("forceSplashScreen".equals(attLocalName)) {
							String splashScreenForceValue = atts.getValue(i);
							// Only the exact string "true" enables this; "TRUE" or a missing
							// attribute leave it false.
							this.forceSplashScreen = "true".equals(splashScreenForceValue);
							callback.logDebug("parsed splash screen force status");
						}
					}
				} else if ("ThemeConfig".equals(localName)) {
					this.themeConfig = true;
				} else if ("ColorSettings".equals(localName) && this.branding == true) {
					this.colorSettings = true;
				} else if ("CS".equals(localName)) {
					// CS opens a new colour, so the previous colour's name, description and value
					// are discarded.
					this.colorName = null;
					this.colorDescription = null;
					this.colorValue = 0;
				} else if ("Themes".equals(localName) && this.themeConfig == true) {
					this.themes = true;
					this.brandingThemes = new Hashtable();

					for (int i = 0; i < atts.getLength(); i++) {
						String attLocalName = atts.getLocalName(i);

						if ("forceColors".equals(attLocalName)) {
							String forceColorsValue = atts.getValue(i);
							this.forceColor = "true".equals(forceColorsValue);
							callback.logDebug("parsed force colors status");
						} else if ("defaultTheme".equals(attLocalName)) {
							// Prefixed like Theme names so the default name matches a key in
							// brandingThemes.
							this.defaultThemeName = "BRANDING" + atts.getValue(i).trim();
							callback.logDebug("parsed default theme name");
						}
					}
				} else if ("Theme".equals(localName) && this.branding == true) {
					this.theme = true;
					// Styles are numbered from 0 in document order within each theme.
					this.sortOrder = 0; // reset sortOrder for new theme

					this.sapTheme = this.materialFactory.createSapTheme();

					for (int i = 0; i < atts.getLength(); i++) {

						String attLocalName = atts.getLocalName(i);
						if ("name".equals(attLocalName)) {
							// The BRANDING prefix keeps these themes' names distinct and matches
							// the lookup done with defaultThemeName.
							sapTheme.setName("BRANDING" + atts.getValue(i).trim()); // BRANDING-prefix nicht vergessen!
							if (firstThemeName == null) {
								firstThemeName = "BRANDING" + atts.getValue(i).trim();
							}
						} else if ("description".equals(attLocalName)) {
							sapTheme.setDescription(atts.getValue(i));
						} else if ("splashScreenCustomerLogo".equals(attLocalName)) {
							String splashScreenLogo = atts.getValue(i);
							this.sapTheme.setSplashScreenLogoURL(splashScreenLogo);
							callback.logDebug("parsed branding splash screen customer logo url");
						} else if ("backgroundCustomerLogo".equals(attLocalName)) {
							String backgroundLogo = atts.getValue(i);
							this.sapTheme.setBackgroundLogoURL(backgroundLogo);
							callback.logDebug("parsed branding background customer logo url");
						} else if ("smartphoneBackgroundCustomerLogo".equals(attLocalName)) {
							String smartphoneBackgroundLogo = atts.getValue(i);
							this.sapTheme.setSmartphoneBackgroundLogoURL(smartphoneBackgroundLogo);
							callback.logDebug("parsed branding smartphone background customer logo url");
						} else if ("tabletBackgroundCustomerLogo".equals(attLocalName)) {
							String tabletBackgroundLogo = atts.getValue(i);
							this.sapTheme.setTabletBackgroundLogoURL(tabletBackgroundLogo);
							callback.logDebug("parsed branding tablet background customer logo url");
						} else if ("transparency".equals(attLocalName)) {
							int value;
							try {
								value = Integer.parseInt(atts.getValue(i).trim());
								this.sapTheme.setTransparency(value);
								callback.logDebug("parsed branding global transparency value");
							} catch (NumberFormatException | NullPointerException e) {
								callback.logError("error parsing branding global transparency value", e);
							}
						} else if ("IconSet".equals(attLocalName)) {
							String iconSetName = atts.getValue(i);
							this.sapTheme.setIconSet(iconSetName);
						}

					}
					this.sapTheme.setLevel(1);
				} else if ("S".equals(localName) && this.theme == true) {
					this.themestyle = true;

					this.sapStyle = this.materialFactory.createSapStyle();

					for (int i = 0; i < atts.getLength(); i++) {
						String attLocalName = atts.getLocalName(i);
						if ("name".equals(attLocalName)) {
							sapStyle.setName(atts.getValue(i).toLowerCase().trim());
						} else if ("description".equals(attLocalName)) {
							sapStyle.setDescription(atts.getValue(i));
						}
					}

					sapStyle.setThemeLevel(1);

					sapStyle.setSortOrder(sortOrder);

					this.sortOrder++; // increase sort order for the next style

					// Clearing these stops values of the previous style from carrying over when a
					// child element is absent or empty.
					this.styleBackgroundColor = null;
					this.styleTextColor = null;
					this.styleBackgroundColorGradient = null;
					this.styleFontStyle = null;
					this.styleFocusColor = null;
					this.styleBorderWidth = null;
					this.styleBorderColor = null;
					this.styleLabelTextColor = null;
				}
			}
		} catch (RuntimeException e) {
			callback.logError("Exception in startElement while parsing branding XML: " + localName, e);
			throw e;
		}
	}

	// characters are written into the StringBuffer used by the the handling of the tags which has a more or less self explaining name
	public void characters(char[] ch, int start, int length) {
		// Text outside known tags has no buffer and is ignored.
		if (this.sb != null)
			this.sb.append(ch, start, length);
	}

	public void endElement(String namespaceURI, String localName, String qName) {
		try {
			if ("branding".equals(localName)) {
				this.branding = false;
			} else if ("ThemeConfig".equals(localName)) {
				themeConfig = false;
				callback.logDebug("parsed theme config");
			} else if ("Themes".equals(localName) && this.themes == true) {
				this.themes = false;
			} else if ("Theme".equals(localName) && this.theme == true) {
				this.theme = false;
				// A theme without a name is dropped. A duplicate name replaces the earlier theme
				// in the table.
				if (sapTheme.getName() != null) {
					this.brandingThemes.put(sapTheme.getName(), this.sapTheme);
				} else {
					callback.logWarn("error parsing theme, name is missing");
				}

			} else if ("S".equals(localName) && this.themestyle == true) {
				this.themestyle = false;

				if (styleBackgroundColor != null) {
					// Style colour references get the same BRANDING prefix as the keys in colors.
					// Both sides are lowercased, so CN "Red" and BC "RED" both resolve to
					// "BRANDINGred".
					sapStyle.setBackgroundColor("BRANDING" + styleBackgroundColor);
				}
				if (styleTextColor != null) {
					sapStyle.setTextColor("BRANDING" + styleTextColor);
				}

				// Title bar styles whose gradient equals their background get a marker instead of
				// a colour. Values are already lowercased, so equalsIgnoreCase only matters for
				// the style name.
				if (("titlebar".equalsIgnoreCase(sapStyle.getName()) || "boxtitlebar".equalsIgnoreCase(sapStyle.getName())) && styleBackgroundColorGradient != null && styleBackgroundColorGradient.equalsIgnoreCase(styleBackgroundColor)) {
					// special case: identical colors on title bars disable the automatic gradient
					sapStyle.setBackgroundColorGradient("com.dalverix.android.sap.materials.themes.NO_AUTO_GRADIENT");
				} else if (this.styleBackgroundColorGradient != null) {
					// An explicit gradient colour is a BRANDING colour reference like the others.
					sapStyle.setBackgroundColorGradient("BRANDING" + styleBackgroundColorGradient);
				} else if (this.styleBackgroundColorGradient == null && styleBackgroundColor != null) {
					// if no gradient background color is set, use color of normal background color for gradient
					sapStyle.setBackgroundColorGradient("BRANDING" + styleBackgroundColor);
				}
				sapStyle.setFontStyle(styleFontStyle);
				if (styleFocusColor != null) {
					sapStyle.setFocusColor("BRANDING" + styleFocusColor);
				}
				sapStyle.setBorderWidth(styleBorderWidth);
				if (styleBorderColor != null) {
					sapStyle.setBorderColor("BRANDING" + styleBorderColor);
				}
				if (styleLabelTextColor != null) {
					sapStyle.setLabelTextColor("BRANDING" + styleLabelTextColor);
				}

				// A style without a name is never added to the theme.
				if (sapStyle.getName() != null) {
					this.sapTheme.addStyle(sapStyle);
				} else {
					callback.logWarn("error parsing branding style, name is missing");
				}

			} else if ("BC".equals(localName) && themestyle) {
				String value = this.sb.toString().toLowerCase().trim();
				// Empty text leaves the field at its previous value, null after the style reset.
				if (!"".equals(value)) {
					styleBackgroundColor = value;
				}
			} else if ("TC".equals(localName) && themestyle) {
				String value = this.sb.toString().toLowerCase().trim();
				if (!"".equals(value)) {
					styleTextColor = value;
				}
			} else if ("BCG".equals(localName) && themestyle) {
				String value = this.sb.toString().toLowerCase().trim();
				if (!"".equals(value)) {
					styleBackgroundColorGradient = value;
				}
			} else if ("FS".equals(localName) && themestyle) {
				String value = this.sb.toString().toLowerCase().trim();
				if (!"".equals(value)) {
					styleFontStyle = value;
				}
			} else if ("FC".equals(localName) && themestyle) {
				String value = this.sb.toString().toLowerCase().trim();
				if (!"".equals(value)) {
					styleFocusColor = value;
				}
			} else if ("BW".equals(localName) && themestyle) {
				// Border width is not lowercased; an unparsable value is logged and the width
				// stays null.
				String widthStr = this.sb.toString().trim();
				if (!"".equals(widthStr)) {
					try {
						styleBorderWidth = Integer.parseInt(widthStr);
					} catch (NumberFormatException e) {
						callback.logError("error parsing border width \"" + sb.toString().trim() + "\" for style", e);
					}
				}
			} else if ("BOC".equals(localName) && themestyle) {
				String value = this.sb.toString().toLowerCase().trim();
				if (!"".equals(value)) {
					styleBorderColor = value;
				}
			} else if ("LTC".equals(localName) && themestyle) {
				String value = this.sb.toString().toLowerCase().trim();
				if (!"".equals(value)) {
					styleLabelTextColor = value;
				}
			} else if ("ColorSettings".equals(localName)) {
				this.colorSettings = false;
				callback.logDebug("parsed branding color settings");
			} else if ("CS".equals(localName) && this.colorSettings == true) {

				SapColor color = this.materialFactory.createSapColor();
				color.setName("BRANDING" + this.colorName);
				color.setDescription(this.colorDescription);
				color.setValue(this.colorValue);

				// Duplicate colour names: the last CS wins.
				this.colors.put(color.getName(), color);

			} else if ("CN".equals(localName) && this.colorSettings == true) {
				this.colorName = this.sb.toString().toLowerCase().trim();
			} else if ("CD".equals(localName) && this.colorSettings == true) {
				this.colorDescription = this.sb.toString().trim();
			} else if ("CV".equals(localName) && this.colorSettings == true) {
				try {
					// CV is read as hex: "FF0000" gives 16711680. A value that does not fit a
					// signed int, such as "FFFFFFFF", throws and is logged, and colorValue keeps
					// what it had (0 from the CS start).
					this.colorValue = Integer.parseInt(this.sb.toString().trim(), 16);
				} catch (NumberFormatException e) {
					callback.logError("error parsing branding color value \"" + this.sb.toString().trim() + "\" for color name \"" + this.colorName + "\" with description \"" + this.colorDescription + "\"", e);
				}
			}

			if (this.usedTags.contains(localName)) {
				// Clearing the buffer after each known tag keeps whitespace between elements from
				// being collected into the next value.
				this.sb = null;
			}
		} catch (RuntimeException e) {
			callback.logError("Exception in endElement while parsing branding XML: " + localName, e);
			throw e;
		}
	}

	/**
	 * callback method for the end of parsing of a xml document. logs changes of values compared to the previous xml document. persists the new
	 * values. calls listener changed method, if relevant branding settings changed.
	 */
	public void endDocument() {
		try {
			// initialise change tracking flags
			// these flags are TRUE if something actually changed
			boolean anyChanges = false;
			boolean brandingForcedChanged = false;
			boolean logoChanged = false;
			boolean themesChanged = false;
			boolean brandingColorsChanged = false;

			// check if branding forcing of colors is same as last present
			if (this.persistenceService.isForceBrandingColors() != this.forceColor) {
				this.callback.logDebug(new StringBuffer("branding colors force status changed to ").append(this.forceColor).toString());
				brandingForcedChanged = true;
			}

			// persist force value
			this.persistenceService.setForceBrandingColors(forceColor);

			// set default theme to first theme if no explicit default theme has been specified
			if ((this.defaultThemeName == null || "".equals(this.defaultThemeName)) && this.forceColor == true) {
				this.defaultThemeName = this.firstThemeName;
			}

			// get default theme name and check if it has changed
			String nameOfDefaultTheme = this.persistenceService.getBrandingDefaultThemeName();

			if (this.defaultThemeName == null && nameOfDefaultTheme != null || this.defaultThemeName != null && !this.defaultThemeName.equals(nameOfDefaultTheme)) {
				this.callback.logDebug(new StringBuffer("default branding theme name changed to ").append(this.defaultThemeName).toString());
				themesChanged = true;
			}

			// persist default theme name
			this.persistenceService.setBrandingDefaultThemeName(this.defaultThemeName);

			// check if colors have been added or removed or changed
			Hashtable oldColors = this.persistenceService.getBrandingColors();

			// With no previously stored colours, any parse counts as a change.
			if (oldColors == null && this.colors != null) {
				brandingColorsChanged = true;
			} else if (oldColors != null) {

				// detect added or changed branding colors
				Enumeration oe = this.colors.elements();
				// Each matched old entry is removed from oldColors, so whatever remains afterwards
				// existed before but is missing from this document.
				while (oe.hasMoreElements()) {
					SapColor newColor = (SapColor) oe.nextElement();

					SapColor oldColor = (SapColor) oldColors.get(newColor.getName());
					if (oldColor == null || !oldColor.equals(newColor)) {
						brandingColorsChanged = true;
					}
					if (oldColor != null) {
						oldColors.remove(oldColor.getName());
					}

				}

				// detect removed branding colors
				if (oldColors.size() > 0) {
					brandingColorsChanged = true;
				}
			}

			if (brandingColorsChanged) {
				callback.logDebug("branding colors changed");
			}

			// persist branding colors
			this.persistenceService.setBrandingColors(this.colors);

			// check if themes have been added or removed or changed
			Hashtable oldThemes = this.persistenceService.getBrandingThemes();

			if (oldThemes == null && this.brandingThemes != null) {
				themesChanged = true;
			} else if (oldThemes != null && this.brandingThemes == null) {
				themesChanged = themesChanged || oldThemes.size() > 0;
			} else if (oldThemes != null) {

				// detect added or changed themes
				Enumeration oe = this.brandingThemes.elements();
				// Same matching scheme as for colours: matched old themes are removed, and
				// leftovers count as removed themes.
				while (oe.hasMoreElements()) {
					SapTheme newTheme = (SapTheme) oe.nextElement();

					SapTheme oldTheme = (SapTheme) oldThemes.get(newTheme.getName());

					if (oldTheme == null || !oldTheme.equals(newTheme)) {
						themesChanged = true;
					}
					if (oldTheme != null) {
						oldThemes.remove(oldTheme.getName());
					}
				}

				// detect removed themes
				if (oldThemes.size() > 0) {
					themesChanged = true;
				}
			}

			if (themesChanged) {
				callback.logDebug("branding themes changed");
			}

			// persist themes
			this.persistenceService.setBrandingThemes(this.brandingThemes);

			// check if splash screen logo changed
			String oldBrandingLogoURL = persistenceService.getCarrierBrandingLogoURL();

			// persist parameter and log if anything of this changed
			this.persistenceService.setCarrierBrandingLogoURL(brandingLogoURL);

			if ((this.brandingLogoURL == null && oldBrandingLogoURL != null) || (this.brandingLogoURL != null && !this.brandingLogoURL.equals(oldBrandingLogoURL))) {
				this.callback.logDebug("splash screen branding logo url changed");
				logoChanged = true;
			}

			// if any relevant branding thing has changed, call listener
			if (brandingColorsChanged || brandingForcedChanged || logoChanged || themesChanged) {
				anyChanges = true;
			}
			if (anyChanges) {
				this.callback.brandingChanged();
			}

			callback.logDebug("parsing of branding XML done.");

			// persist parsed theme options
			this.persistenceService.saveBrandingThemeOptions();
			// persist miscellaneous other parsed branding options
			this.persistenceService.saveBrandingOptions();
		} catch (RuntimeException e) {
			callback.logError("Exception in endDocument while parsing branding XML", e);
			throw e;
		}
	}
}
