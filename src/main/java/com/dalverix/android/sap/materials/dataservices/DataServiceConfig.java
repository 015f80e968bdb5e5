/*
 * Mutable bean for one parsed config answer; every collection field starts empty, so a config with
 * nothing filled in still returns empty tables and lists rather than null. Setters replace whole
 * collections, and getters return the live objects, so callers that add to them change this
 * config.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputBox;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The config_service answer of one backend for one user: tabs, box configs, page attributes, line
 * profiles and images.
 */
public class DataServiceConfig {

	/**
	 * Primitive int: reads 0 until setConfigVersion is called.
	 */
	private int configVersion;
	private String userLanguage;
	private String iconBaseURL;
	/**
	 * Defaults to false until set.
	 */
	private boolean itemDatabaseSchemaSupported;
	/**
	 * Each table here is a Hashtable, so null keys or values cannot be stored and throw
	 * NullPointerException on put.
	 */
	private Hashtable<String, DataServiceConfigPageAttributes> pageAttributes = new Hashtable<>();
	/**
	 * Kept as a List, so duplicate page names are possible and entries stay in the order added.
	 */
	private List<String> autoReloadPages = new ArrayList<>();
	private Hashtable<String, DataServiceLineProfile> lineProfiles = new Hashtable<>();
	private Hashtable<String, DataServiceImage> imageData = new Hashtable<>();
	/**
	 * Tabs keep insertion order; no other ordering is applied here.
	 */
	private List<DataServiceTab> tabs = new ArrayList<>();
	private Hashtable<String, PersistableInputBox> boxConfigs = new Hashtable<>();

	public int getConfigVersion() {
		return configVersion;
	}

	/**
	 * Takes an Integer and unboxes it into the int field, so passing null throws
	 * NullPointerException.
	 */
	public void setConfigVersion(Integer configVersion) {
		this.configVersion = configVersion;
	}

	public String getUserLanguage() {
		return userLanguage;
	}

	public void setUserLanguage(String userLanguage) {
		this.userLanguage = userLanguage;
	}

	public String getIconBaseURL() {
		return iconBaseURL;
	}

	public void setIconBaseURL(String iconBaseURL) {
		this.iconBaseURL = iconBaseURL;
	}

	public boolean isItemDatabaseSchemaSupported() {
		return itemDatabaseSchemaSupported;
	}

	public void setItemDatabaseSchemaSupported(boolean itemDatabaseSchemaSupported) {
		this.itemDatabaseSchemaSupported = itemDatabaseSchemaSupported;
	}

	public Hashtable<String, DataServiceConfigPageAttributes> getPageAttributes() {
		return pageAttributes;
	}

	public void setPageAttributes(Hashtable<String, DataServiceConfigPageAttributes> pageAttributes) {
		this.pageAttributes = pageAttributes;
	}

	public List<String> getAutoReloadPages() {
		return autoReloadPages;
	}

	public void setAutoReloadPages(List<String> autoReloadPages) {
		this.autoReloadPages = autoReloadPages;
	}

	public Hashtable<String, DataServiceLineProfile> getLineProfiles() {
		return lineProfiles;
	}

	public void setLineProfiles(Hashtable<String, DataServiceLineProfile> lineProfiles) {
		this.lineProfiles = lineProfiles;
	}

	public Hashtable<String, DataServiceImage> getImageData() {
		return imageData;
	}

	public void setImageData(Hashtable<String, DataServiceImage> imageData) {
		this.imageData = imageData;
	}

	public List<DataServiceTab> getTabs() {
		return tabs;
	}

	public void setTabs(List<DataServiceTab> tabs) {
		this.tabs = tabs;
	}

	public Hashtable<String, PersistableInputBox> getBoxConfigs() {
		return boxConfigs;
	}

	public void setBoxConfigs(Hashtable<String, PersistableInputBox> boxConfigs) {
		this.boxConfigs = boxConfigs;
	}
}
