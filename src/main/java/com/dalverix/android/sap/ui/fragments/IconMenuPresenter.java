/*
 * Holds the state of an icon menu. This includes a list of backend ids, descriptions and
 * section-tab lists keyed by String, drawable arrays keyed by icon URL, icon displays and section
 * labels keyed by integer page key, a width, and the choice of background logo. There are only
 * accessors, and every collection getter returns the stored reference, which is null until its
 * setter runs. Because setters keep the passed collection itself, the menu code and this presenter
 * share one instance.
 */
package com.dalverix.android.sap.ui.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.dalverix.android.sap.materials.dataservices.DataServiceTab;
import com.dalverix.android.sap.ui.meta.IconDisplay;
import com.dalverix.android.sap.ui.presenter.BasePresenter;

import java.util.Hashtable;
import java.util.List;

class IconMenuPresenter extends BasePresenter<EmptyPresenterView> {

    private List<String> backendIds;

    private Hashtable<String, String> backendDescriptions;

    private Hashtable<String, List<DataServiceTab>> backendSections;

    /**
     * Each key maps to an array of drawables stored as is. Changing an element of an array that
     * was read out also changes what this table holds.
     */
    private Hashtable<String, Drawable[]> iconURL2iconComposition;

    private Hashtable<Integer, IconDisplay> pageKey2iconDisplay;

    /**
     * The width is 0 until setWidth is called; nothing here checks or converts it.
     */
    private int width;

    private BitmapDrawable customerBackgroundLogoDrawable;

    /**
     * This flag and customerBackgroundLogoDrawable are set independently. Nothing here keeps them
     * consistent, so callers decide which one wins.
     */
    private boolean useDefaultBackgroundLogo;

    /**
     * Uses the same Integer page keys as pageKey2iconDisplay, mapping each key to the TextView of
     * its section label.
     */
    private Hashtable<Integer, TextView> pageKeyToSection;

    public List<String> getBackendIds() {
        return backendIds;
    }

    public void setBackendIds(List<String> backendIds) {
        this.backendIds = backendIds;
    }

    public Hashtable<String, String> getBackendDescriptions() {
        return backendDescriptions;
    }

    public void setBackendDescriptions(Hashtable<String, String> backendDescriptions) {
        this.backendDescriptions = backendDescriptions;
    }

    public Hashtable<String, List<DataServiceTab>> getBackendSections() {
        return backendSections;
    }

    public void setBackendSections(Hashtable<String, List<DataServiceTab>> backendSections) {
        this.backendSections = backendSections;
    }

    public Hashtable<String, Drawable[]> getIconURL2iconComposition() {
        return iconURL2iconComposition;
    }

    public void setIconURL2iconComposition(Hashtable<String, Drawable[]> iconURL2iconComposition) {
        this.iconURL2iconComposition = iconURL2iconComposition;
    }

    public Hashtable<Integer, IconDisplay> getPageKey2iconDisplay() {
        return pageKey2iconDisplay;
    }

    public void setPageKey2iconDisplay(Hashtable<Integer, IconDisplay> pageKey2iconDisplay) {
        this.pageKey2iconDisplay = pageKey2iconDisplay;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public BitmapDrawable getCustomerBackgroundLogoDrawable() {
        return customerBackgroundLogoDrawable;
    }

    public void setCustomerBackgroundLogoDrawable(BitmapDrawable customerBackgroundLogoDrawable) {
        this.customerBackgroundLogoDrawable = customerBackgroundLogoDrawable;
    }

    public boolean isUseDefaultBackgroundLogo() {
        return useDefaultBackgroundLogo;
    }

    public void setUseDefaultBackgroundLogo(boolean useDefaultBackgroundLogo) {
        this.useDefaultBackgroundLogo = useDefaultBackgroundLogo;
    }

    public Hashtable<Integer, TextView> getPageKeyToSection() {
        return pageKeyToSection;
    }

    public void setPageKeyToSection(Hashtable<Integer, TextView> pageKeyToSection) {
        this.pageKeyToSection = pageKeyToSection;
    }
}
