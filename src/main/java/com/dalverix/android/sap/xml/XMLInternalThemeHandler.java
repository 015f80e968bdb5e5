/*
 * SAX handler that reads a theme configuration XML into internal colors and themes and stores them
 * through the persistence service. Start events set flags for the open section and reset
 * per-element temporaries. Character events collect text into a buffer. End events turn that text
 * into color entries or style fields, attach each finished style to the current theme and put each
 * finished theme into the theme table. endDocument compares the parsed force-colors flag, default
 * theme name, colors and themes with the persisted ones, logs differences, writes all four back
 * and saves them, while any runtime exception in a callback is logged with the tag name and
 * rethrown.
 */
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

public class XMLInternalThemeHandler extends DefaultHandler
{
    /**
     * Section flags are set on start tags and cleared on end tags, and child tags are only
     * interpreted while their enclosing flag is set, e.g. a BC end only counts while an S is open.
     */
    private boolean themeConfig; // Is a ThemeConfig tag open?
    private boolean colorSettings; // Is a ColorSettings tag open?
    private boolean themes; // Is a Themes tag open?
    private boolean theme; // Is a Theme tag open?
    private boolean themestyle; // Is a style (S) tag open?
    /**
     * Set only from the forceColors attribute of Themes; any value other than the exact string
     * "true", including "TRUE", leaves it false.
     */
    private boolean forceColor; // Force internal colors or not?

    private String defaultThemeName; // Name of internal theme which is the default theme
    /**
     * Assigned from the first Theme that has a name attribute and only while still null, so later
     * themes never overwrite it; endDocument can fall back to it as the default theme.
     */
    private String firstThemeName; // Name of first theme found in config

    /**
     * colors maps prefixed keys such as "INTERNALred" to SapColor objects; internalThemes maps
     * theme names to SapTheme and is created only when a Themes tag inside ThemeConfig starts.
     */
    private Hashtable colors; // Hashtables that saves the parsed themes and colors
    private Hashtable internalThemes;

    private String colorName; // Temporary objects for parsing the color settings
    private String colorDescription;
    private int colorValue;

    private SapTheme sapTheme; // Data objects to save the parsed theme and style information
    private SapStyle sapStyle;
    /**
     * Lowercased raw style values from the child tags of the current S; they are reset to null at
     * each S start and applied to sapStyle, mostly with the INTERNAL prefix, only when that S
     * ends.
     */
    private String styleBackgroundColor;
    private String styleBackgroundColorGradient;
    private String styleFontStyle;
    private String styleFocusColor;
    private String styleTextColor;
    private Integer styleBorderWidth;
    private String styleBorderColor;
    private String styleLabelTextColor;

    /**
     * Reset to 0 for every Theme and incremented per S, so the styles of one theme get 0, 1, 2 and
     * onward in document order.
     */
    private int sortOrder; // Sort order of the internal styles

    /**
     * Non-null only between the start and end of a tag from usedTags; characters appends to it and
     * endElement reads it before clearing it.
     */
    private StringBuffer sb; // StringBuffer to store the content of XML Tags

    /**
     * Only these element names start a text buffer or change state; other elements are skipped,
     * though their text still lands in a buffer opened by an enclosing recognized tag.
     */
    private List usedTags; // Tags that are used in the XML
    
    private XMLInternalThemeHandlerCallback callback;
    private MaterialFactory materialFactory;
    private PersistenceService persistenceService;

    /**
     * Only stores the collaborators; all parsing state is set up by startDocument once a SAX
     * parser starts driving the handler.
     */
    public XMLInternalThemeHandler(XMLInternalThemeHandlerCallback callback, MaterialFactory materialFactory, PersistenceService persistenceService)
    {
        this.callback = callback;
        this.materialFactory = materialFactory;
        this.persistenceService = persistenceService;
        
        // Tags that are used in the XML
        usedTags = new ArrayList();
        usedTags.add("ThemeConfig");
        usedTags.add("ColorSettings");
        usedTags.add("CS");
        usedTags.add("CN");
        usedTags.add("CD");
        usedTags.add("CV");
        usedTags.add("Themes");
        usedTags.add("Theme");
        usedTags.add("S");
        usedTags.add("BC");
        usedTags.add("TC");
        usedTags.add("BCG");
        usedTags.add("FS");
        usedTags.add("FC");
        usedTags.add("BW");
        usedTags.add("BOC");
        usedTags.add("LTC");
    }

    public void startDocument()
    {
    	try
    	{
	        callback.logDebug("loading internal XML. starting parsing");
	        // Initialize all global objects
	        themeConfig = false;
	        themes = false;
	        theme = false;
	        themestyle = false;
	        forceColor = false;
	        colors = new Hashtable();
	        colorName = "";
	        colorDescription = "";
	        colorValue = 0;
    	}
    	catch (RuntimeException e)
    	{
    		callback.logError("Exception in startDocument while parsing branding XML", e);
    		throw e;
    	}
    }
    
    /**
     * Dispatches on localName: unrecognized names are skipped, Themes and Theme are handled only
     * inside ThemeConfig, and S only inside Theme; otherwise just the text buffer is restarted.
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
    {
    	try
    	{
	        if (this.usedTags.contains(localName))
	        {
	            // A fresh buffer per recognized start tag means the end tag reads only text that
	            // came after the most recent recognized start tag.
	            sb = new StringBuffer();
	            if ("ThemeConfig".equals(localName))
	            {
	                this.themeConfig = true;
	            }
	            else if ("ColorSettings".equals(localName))
	            {
	                this.colorSettings = true;
	            }
	            else if ("CS".equals(localName))
	            {
	                // Each CS entry starts with no name or description and value 0, so a CS
	                // without a parsable CV stores the value 0.
	                this.colorName = null;
	                this.colorDescription = null;
	                this.colorValue = 0;
	            }
	            else if ("Themes".equals(localName) && this.themeConfig)
	            {
	                this.themes = true;
	                this.internalThemes = new Hashtable();
	                // Attributes are matched by local name; unknown ones are ignored.
	                for (int i = 0; i < atts.getLength(); i++)
	                {
	                    String attName = atts.getLocalName(i);
	                    if ("forceColors".equals(attName))
	                    {
	                        this.forceColor = ("true".equals(atts.getValue(i)) ? true : false);
	                        this.callback.logDebug("parsed internal force colors status");
	                    }
	                    else if ("defaultTheme".equals(attName))
	                    {
	                        // Trimmed, so a value of " Main " is compared and stored as "Main".
	                        this.defaultThemeName = atts.getValue(i).trim();
	                        this.callback.logDebug("parsed internal default theme name");
	                    }
	                }
	            }
	            else if ("Theme".equals(localName) && this.themeConfig)
	            {
	                this.theme = true;
	                // Style numbering restarts for each theme.
	                this.sortOrder = 0;
	                this.sapTheme = materialFactory.createSapTheme();
	                for (int i = 0; i < atts.getLength(); i++)
	                {
	                    String attName = atts.getLocalName(i);
	                    if ("name".equals(attName))
	                    {
	                        this.sapTheme.setName(atts.getValue(i).trim());
	                        // Only the first named theme is remembered; the stored value is
	                        // trimmed the same way as the theme name.
	                        if (this.firstThemeName == null)
	                        {
	                            this.firstThemeName = atts.getValue(i).trim();
	                        }
	                    }
	                    else if ("description".equals(attName))
	                    {
	                        this.sapTheme.setDescription(atts.getValue(i));
	                    }
	                    else if ("splashScreenCustomerLogo".equals(attName))
	                    {
	                        this.sapTheme.setSplashScreenLogoURL(atts.getValue(i));
	                        this.callback.logDebug("parsed internal splash screen customer logo url");
	                    }
	                    else if ("backgroundCustomerLogo".equals(attName))
	                    {
	                        this.sapTheme.setBackgroundLogoURL(atts.getValue(i));
	                        this.callback.logDebug("parsed internal background customer logo url");
	                    }
	                    else if ("smartphoneBackgroundCustomerLogo".equals(attName))
	                    {
	                        this.sapTheme.setSmartphoneBackgroundLogoURL(atts.getValue(i));
	                        this.callback.logDebug("parsed internal smartphone background customer logo url");
	                    }
	                    else if ("tabletBackgroundCustomerLogo".equals(attName))
	                    {
	                        this.sapTheme.setTabletBackgroundLogoURL(atts.getValue(i));
	                        this.callback.logDebug("parsed internal tablet background customer logo url");
	                    }
	                    else if ("transparency".equals(attName))
	                    {
	                        // A missing or non-numeric value is logged and the loop continues with
	                        // the remaining attributes, without calling setTransparency for this
	                        // theme.
	                        try
	                        {
	                            int transparency = Integer.parseInt(atts.getValue(i).trim());
	                            this.sapTheme.setTransparency(transparency);
	                            this.callback.logDebug("parsed internal global transparency value");
	                        }
	                        catch (NumberFormatException nfe)
	                        {
	                            callback.logError("error parsing internal global transparency value", nfe);
	                        }
	                        catch (NullPointerException npe)
	                        {
	                            callback.logError("error parsing internal global transparency value", npe);
	                        }
	                    }
	                    else if ("IconSet".equals(attName))
	                    {
	                        sapTheme.setIconSet(atts.getValue(i));
	                    }
	                    else if ("AndroidTheme".equals(attName))
	                    {
	                        sapTheme.setAndroidTheme(atts.getValue(i));
	                    }
	                }
	                this.sapTheme.setLevel(0);
	            }
	            else if ("S".equals(localName) && this.theme)
	            {
	                this.themestyle = true;
	                this.sapStyle = materialFactory.createSapStyle();
	                for (int i = 0; i < atts.getLength(); i++)
	                {
	                    String attName = atts.getLocalName(i);
	                    if ("name".equals(attName))
	                    {
	                        // Style names are lowercased and trimmed, e.g. " TitleBar" becomes
	                        // "titlebar", which the titlebar and boxtitlebar check at the end of
	                        // the style matches.
	                        this.sapStyle.setName(atts.getValue(i).toLowerCase().trim());
	                    }
	                    else if ("description".equals(attName))
	                    {
	                        this.sapStyle.setDescription(atts.getValue(i));
	                    }
	                }
	                this.sapStyle.setThemeLevel(0);
	
	                // The first S of a theme gets order 0, the next 1, because the counter is read
	                // before it is incremented.
	                this.sapStyle.setSortOrder(this.sortOrder);
	                this.sortOrder++;
	
	                // Clears values left over from the previous style so an omitted child tag
	                // leaves the matching attribute unset instead of inheriting it.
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
    	}
    	catch (RuntimeException e)
    	{
    		// The error is logged with the tag name and rethrown so the parse stops rather than
    		// continuing with partial state.
    		callback.logError("Exception in startElement while parsing internal theme XML: " + localName, e);
    		throw e;
    	}
    }

    /**
     * SAX may deliver one element's text in several chunks, so text is appended rather than
     * assigned; text outside any recognized tag is dropped because sb is null then.
     */
    public void characters(char[] ch, int start, int length) 
    {
        if (sb != null)
        {
            sb.append(ch, start, length);
        }
    }
    
    /**
     * Each recognized end tag either closes a section or stores the buffered text for the
     * enclosing section; style and color children are ignored unless their S or ColorSettings
     * section is open.
     */
    public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName)
    {
    	try
    	{
	        if ("ThemeConfig".equals(localName))
	        {
	            this.themeConfig = false;
	            this.callback.logDebug("parsed internal theme config");
	        }
	        else if ("Themes".equals(localName) && this.themes)
	        {
	            this.themes = false;
	        }
	        else if ("Theme".equals(localName) && this.theme)
	        {
	            this.theme = false;
	            // insert the parsed data into the global object
	            if (this.sapTheme.getName() != null)
	            {
	                this.internalThemes.put(this.sapTheme.getName(), this.sapTheme);
	            }
	            else
	            {
	                this.callback.logWarn("error parsing internal theme, name is missing");
	            }
	        }
	        else if ("S".equals(localName) && this.themestyle)
	        {
	            this.themestyle = false;
	            // Color references get the same INTERNAL prefix as the color keys built at the CS
	            // end, e.g. background "red" becomes "INTERNALred" and matches that color entry.
	            if (this.styleBackgroundColor != null)
	            {
	                this.sapStyle.setBackgroundColor("INTERNAL" + this.styleBackgroundColor);
	            }
	            if (this.styleTextColor != null)
	            {
	                this.sapStyle.setTextColor("INTERNAL" + this.styleTextColor);
	            }
	            // Example: a "titlebar" style with BC "0a0a0a" and BCG "0A0A0A" (both lowercased
	            // to "0a0a0a") gets the NO_AUTO_GRADIENT marker; the same values on any other
	            // style give "INTERNAL0a0a0a"; no BCG but BC "red" gives gradient "INTERNALred".
	            if (("titlebar".equalsIgnoreCase(this.sapStyle.getName()) || "boxtitlebar".equalsIgnoreCase(this.sapStyle.getName())) && this.styleBackgroundColorGradient != null && this.styleBackgroundColorGradient.equalsIgnoreCase(this.styleBackgroundColor))
	            {
	                this.sapStyle.setBackgroundColorGradient("com.dalverix.android.sap.materials.themes.NO_AUTO_GRADIENT");
	            }
	            else if (this.styleBackgroundColorGradient != null)
	            {
	                this.sapStyle.setBackgroundColorGradient("INTERNAL" + this.styleBackgroundColorGradient);
	            }
	            else if (this.styleBackgroundColorGradient == null && this.styleBackgroundColor != null)
	            {
	                // no gradient given: use the background color as gradient
	                this.sapStyle.setBackgroundColorGradient("INTERNAL" + this.styleBackgroundColor);
	            }
	            // Font style and border width are passed through unprefixed and may be null when
	            // their tags were absent or empty.
	            this.sapStyle.setFontStyle(this.styleFontStyle);
	            if (this.styleFocusColor != null)
	            {
	                this.sapStyle.setFocusColor("INTERNAL" + this.styleFocusColor);
	            }
	            this.sapStyle.setBorderWidth(this.styleBorderWidth);
	            if (this.styleBorderColor != null)
	            {
	                this.sapStyle.setBorderColor("INTERNAL" + this.styleBorderColor);
	            }
	            if (this.styleLabelTextColor != null)
	            {
	                this.sapStyle.setLabelTextColor("INTERNAL" + this.styleLabelTextColor);
	            }
	
	            // A style without a name is not added to the theme and only logged as a warning.
	            if (this.sapStyle.getName() != null)
	            {
	                this.sapTheme.addStyle(this.sapStyle);
	            }
	            else
	            {
	                this.callback.logWarn("error parsing internal style, name is missing");
	            }
	        }
	        else if ("BC".equals(localName) && this.themestyle)
	        {
	            // Lowercased and trimmed; empty or whitespace-only text is ignored so the field
	            // stays null and the style attribute is left unset.
	            String tmpString = this.sb.toString().toLowerCase().trim();
	            if (!"".equals(tmpString))
	            {
	                this.styleBackgroundColor = tmpString;
	            }
	        }
	        else if ("TC".equals(localName) && this.themestyle)
	        {
	            String tmpString = this.sb.toString().toLowerCase().trim();
	            if (!"".equals(tmpString))
	            {
	                this.styleTextColor = tmpString;
	            }
	        }
	        else if ("BCG".equals(localName) && this.themestyle)
	        {
	            String tmpString = this.sb.toString().toLowerCase().trim();
	            if (!"".equals(tmpString))
	            {
	                this.styleBackgroundColorGradient = tmpString;
	            }
	        }
	        else if ("FS".equals(localName) && this.themestyle)
	        {
	            String tmpString = this.sb.toString().toLowerCase().trim();
	            if (!"".equals(tmpString))
	            {
	                this.styleFontStyle = tmpString;
	            }
	        }
	        else if ("FC".equals(localName) && this.themestyle)
	        {
	            String tmpString = this.sb.toString().toLowerCase().trim();
	            if (!"".equals(tmpString))
	            {
	                this.styleFocusColor = tmpString;
	            }
	        }
	        else if ("BW".equals(localName) && this.themestyle)
	        {
	            // Border width is read as a decimal integer without lowercasing, e.g. " 2 " gives
	            // 2; a value like "2px" is logged and the width stays as it was, null after the S
	            // start.
	            String tmpString = this.sb.toString().trim();
	            if (!"".equals(tmpString))
	            {
	                try
	                {
	                    this.styleBorderWidth = Integer.parseInt(tmpString);
	                }
	                catch (NumberFormatException nfe)
	                {
	                    String strBorderWidth = this.sb.toString().trim();
	                    this.callback.logError("error parsing border width \"" + strBorderWidth + "\" for style", nfe);
	                }
	            }
	        }
	        else if ("BOC".equals(localName) && this.themestyle)
	        {
	            String tmpString = this.sb.toString().toLowerCase().trim();
	            if (!"".equals(tmpString))
	            {
	                this.styleBorderColor = tmpString;
	            }
	        }
	        else if ("LTC".equals(localName) && this.themestyle)
	        {
	            String tmpString = this.sb.toString().toLowerCase().trim();
	            if (!"".equals(tmpString))
	            {
	                this.styleLabelTextColor = tmpString;
	            }
	        }
	        else if ("ColorSettings".equals(localName))
	        {
	            this.colorSettings = false;
	            this.callback.logDebug("parsed internal color settings");
	        }
	        else if ("CS".equals(localName) && this.colorSettings)
	        {
	            // Example: CN " Red", CD "Signal", CV "FF0000" produce a SapColor named
	            // "INTERNALred" with value 16711680, replacing any earlier color with the same
	            // key.
	            SapColor tmpColor = materialFactory.createSapColor();
	            tmpColor.setName("INTERNAL" + this.colorName);
	            tmpColor.setDescription(this.colorDescription);
	            tmpColor.setValue(this.colorValue);
	            this.colors.put(tmpColor.getName(), tmpColor);
	        }
	        else if ("CN".equals(localName) && this.colorSettings)
	        {
	            // Color names are lowercased and trimmed so that style references, which are
	            // lowercased too, find them.
	            this.colorName = this.sb.toString().toLowerCase().trim();
	        }
	        else if ("CD".equals(localName) && this.colorSettings)
	        {
	            this.colorDescription = this.sb.toString().trim();
	        }
	        else if ("CV".equals(localName) && this.colorSettings)
	        {
	            try
	            {
	                // CV is read as hexadecimal, so "ff0000" and "FF0000" both give 16711680; on
	                // failure the error is logged and the value from before stays, 0 after the CS
	                // start.
	                this.colorValue = Integer.parseInt(this.sb.toString().trim(), 16);
	            }
	            catch (NumberFormatException nfe)
	            {
	                String strColorValue = this.sb.toString().trim();
	                String strColorName = this.colorName;
	                String strColorDescription = this.colorDescription;
	                this.callback.logError("error parsing internal color value \"" + strColorValue + "\" for color name \"" + strColorName + "\" with description \"" + strColorDescription + "\"", nfe);
	            }
	        }

	        // Only recognized end tags clear the buffer, so an unrecognized child does not discard
	        // the text an enclosing recognized tag is still collecting.
	        if (this.usedTags.contains(localName))
	        {
	            sb = null;
	        }
    	}
    	catch (RuntimeException e)
    	{
    		callback.logError("Exception in endElement while parsing internal theme XML: " + localName, e);
    		throw e;
    	}
    }
    
    /**
     * Compares each parsed setting with its persisted value purely for debug logging, then
     * overwrites the persisted value unconditionally and saves once at the end.
     */
    public void endDocument()
    {
    	try
    	{
	        // Write the new settings and print log output, if needed.
	
	        // Force Colors
	        if (this.persistenceService.isForceInternalColors() != this.forceColor)
	        {
	            this.callback.logDebug("internal colors force status changed to " + this.forceColor);
	        }
	        // Written even when unchanged; the comparison above only decides whether to log.
	        this.persistenceService.setForceInternalColors(this.forceColor);
	
	        // Default Theme
	        if (this.defaultThemeName == null || "".equals(this.defaultThemeName))
	        {
	            if (this.forceColor)
	            {
	                this.defaultThemeName = this.firstThemeName;
	            }
	        }
	        String oldDefaultThemeName = this.persistenceService.getInternalDefaultThemeName();
	        boolean themeInfoChanged = false;
	        // Counts as changed when the parsed name is set and differs from the stored one, or
	        // when it is null and the stored one is not; null to null is unchanged.
	        if ((this.defaultThemeName == null && oldDefaultThemeName != null) || this.defaultThemeName != null && !this.defaultThemeName.equals(oldDefaultThemeName))
	        {
	            this.callback.logDebug("default internal theme name changed to " + this.defaultThemeName);
	            themeInfoChanged = true;
	        }
	        this.persistenceService.setInternalDefaultThemeName(this.defaultThemeName);
	
	        // Colors
	        Hashtable tmpHashtable = this.persistenceService.getInternalColors();
	        boolean infoChanged = false;
	        if (tmpHashtable != null || this.colors == null)
	        {
	            if (tmpHashtable != null)
	            {
	                Enumeration elements = this.colors.elements();
	                while (elements.hasMoreElements())
	                {
	                    SapColor newColor = (SapColor) elements.nextElement();
	                    SapColor oldColor = (SapColor) tmpHashtable.get(newColor.getName());
	                    if (!(oldColor != null && oldColor.equals(newColor)))
	                    {
	                        infoChanged = true;
	                    }
	                    if (oldColor != null)
	                    {
	                        tmpHashtable.remove(oldColor.getName());
	                    }
	                }
	                if (tmpHashtable.size() > 0)
	                {
	                    infoChanged = true;
	                }
	            }
	        }
	        else
	        {
	            infoChanged = true;
	        }
	        if (infoChanged)
	        {
	            this.callback.logDebug("internal colors changed");
	        }
	        this.persistenceService.setInternalColors(this.colors);
	
	        // Themes
	        tmpHashtable = this.persistenceService.getInternalThemes();
	        infoChanged = false;
	        // Both tables null or both set leads to the comparison, where both null means
	        // unchanged; exactly one null counts as changed.
	        if (tmpHashtable != null ? this.internalThemes != null : this.internalThemes == null)
	        {
	            if (tmpHashtable != null)
	            {
	                // Same matching and removal scheme as for colors, keyed by theme name.
	                Enumeration elements = this.internalThemes.elements();
	                while (elements.hasMoreElements())
	                {
	                    SapTheme newTheme = (SapTheme) elements.nextElement();
	                    SapTheme oldTheme = (SapTheme) tmpHashtable.get(newTheme.getName());
	                    if (!(oldTheme != null && oldTheme.equals(newTheme)))
	                    {
	                        infoChanged = true;
	                    }
	                    if (oldTheme != null)
	                    {
	                        tmpHashtable.remove(oldTheme.getName());
	                    }
	                }
	                if (tmpHashtable.size() > 0)
	                {
	                    infoChanged = true;
	                }
	            }
	        }
	        else
	        {
	            infoChanged = true;
	        }
	        // A changed default theme name is reported under the same themes message even when the
	        // themes themselves are equal.
	        if (infoChanged || themeInfoChanged)
	        {
	            this.callback.logDebug("internal themes changed");
	        }
	        this.persistenceService.setInternalThemes(this.internalThemes);
	
	        callback.logDebug("parsing of internal theme XML done.");
	        // Runs after all four setters so the saved options include every value written above.
	        persistenceService.saveInternalThemeOptions();
    	}
    	catch (RuntimeException e)
    	{
    		callback.logError("Exception in endDocument while parsing internal theme XML", e);
    		throw e;
    	}
    }
}
