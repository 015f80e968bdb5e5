/*
 * Describes a tab by the page name it belongs to, a label, a tooltip, and two tables that map a
 * density string to an icon URL, one for the normal icon and one for the mouse-over icon. Both
 * lookups fall back to the entry stored under the empty-string key when the requested density has
 * none.
 */
package com.dalverix.android.sap.materials.dataservices;

import java.util.Hashtable;

public class DataServiceTab {

    private String pageName;
    private String label;
    private String tooltip;
    private Hashtable<String, String> iconUrls = new Hashtable<String, String>();
    private Hashtable<String, String> mouseOverIconUrls = new Hashtable<String, String>();
    public String getPageName() {
        return pageName;
    }
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public String getTooltip() {
        return tooltip;
    }
    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * A null density skips the direct lookup and goes straight to the fallback. With {"hdpi": a,
     * "": d}, "hdpi" gives a, "xhdpi" gives d and null gives d; without an "" entry, "xhdpi" gives
     * null.
     */
    public String getIconURL(String density) {
        String iconURL = null;
        if (density != null){
            iconURL = iconUrls.get(density);
        }
        //default icon url
        if (iconURL == null){
            iconURL = iconUrls.get("");
        }
        return iconURL;
    }
    public Hashtable getIconURLs() {
        return this.iconUrls;
    }
    /**
     * A null argument becomes an empty table, so later lookups and additions never see a null map.
     */
    public void setIconURLs(Hashtable iconUrls) {
        if (iconUrls != null){
            this.iconUrls = iconUrls;
        } else {
            this.iconUrls = new Hashtable<String, String>();
        }
    }
    /**
     * A null URL removes the density's entry instead of storing it, since Hashtable rejects null
     * values. A null density does nothing.
     */
    public void addIconURL(String density, String iconUrl) {
        if (density != null){
            if (iconUrl != null){
                iconUrls.put(density, iconUrl);
            } else {
                iconUrls.remove(density);
            }
        }
    }
    /**
     * Unlike getIconURL, this does not check for a null density; Hashtable.get throws
     * NullPointerException for a null key, so density must be non-null.
     */
    public String getMouseOverIconURL(String density) {
        String iconURL = mouseOverIconUrls.get(density);
        //default icon url
        if (iconURL == null){
            iconURL = mouseOverIconUrls.get("");
        }
        return iconURL;
    }
    public Hashtable getMouseOverIconURLs() {
        return this.mouseOverIconUrls;
    }
    /**
     * Works like setIconURLs: null is replaced by an empty table.
     */
    public void setMouseOverIconURLs(Hashtable mouseOverIconUrls) {
        if (mouseOverIconUrls != null){
            this.mouseOverIconUrls = mouseOverIconUrls;
        } else {
            this.mouseOverIconUrls = new Hashtable<String, String>();
        }
    }
    public void addMouseOverIconURL(String density, String iconUrl) {
        if (density != null){
            if (iconUrl != null){
                mouseOverIconUrls.put(density, iconUrl);
            } else {
                mouseOverIconUrls.remove(density);
            }
        }
    }
}
