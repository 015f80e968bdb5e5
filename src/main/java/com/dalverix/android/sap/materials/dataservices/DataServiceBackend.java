/*
 * Describes one data-service backend: its URLs, description, authentication type, display and
 * option flags, password settings and release versions. An internal id is derived by hashing the
 * data URL, config URL, description and auth type, and each setter for those four recomputes it.
 * Null for any of them, or for the item service URL, becomes an empty string. equals and hashCode
 * compare the id, name, description, auth type, demo user name and four flags, so the URLs count
 * only through the id.
 */
package com.dalverix.android.sap.materials.dataservices;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataServiceBackend {
	
	private String internalId;
	
	private String name;

	private String description;
	
	private String authType;
	
	private String demoUsername;
	
	private String dataUrl;
	
	private String configUrl;
	
	private String itemServiceUrl;

	private String ssoLoginSystemName;

	private boolean isVisible;
	private boolean isVisibilityChoice;
	private boolean showDataUrlInOptions;
	private boolean showConfigUrlInOptions;
	private boolean showItemUrlInOptions;
	private boolean changePasswordAllowed;
	private Date passwordExpirationDate;
	
	private boolean offlineQueueStopped;
	
	private boolean visibilityStatusSetByUser;
	
	private List<String> releaseVersions;
	

	/**
	 * Creates a new DataServiceBackend. The name must be specified later. From dataUrl,
	 * configUrl, description and authType an internalId is created.
	 * 
	 * @param dataUrl
	 * @param configUrl
	 * @param itemServiceUrl
	 * @param description
	 * @param authType
	 */
	public DataServiceBackend(String dataUrl, String configUrl, String itemServiceUrl, String description, String authType) {
		// Replacing null keeps these getters from returning null and keeps the literal text "null"
		// out of the id string.
		if (dataUrl != null) this.dataUrl = dataUrl; else this.dataUrl = "";
		if (configUrl != null) this.configUrl = configUrl; else this.configUrl = "";
		if (itemServiceUrl != null) this.itemServiceUrl = itemServiceUrl; else this.itemServiceUrl = "";
		if (description != null) this.description = description; else this.description = "";
		if (authType != null) this.authType = authType; else this.authType = "";
		// Must follow the assignments above, since generateInternalId reads all four fields.
		this.internalId = generateInternalId();
		this.name = "";
		this.demoUsername = "";
		this.ssoLoginSystemName = "";
		// A new backend starts visible, with every other flag false.
		this.isVisible = true;
		this.isVisibilityChoice = false;
		this.showDataUrlInOptions = false;
		this.showConfigUrlInOptions = false;
		this.offlineQueueStopped = false;
		
		releaseVersions = new ArrayList<>();
	}

	/**
	 * Joins the four strings without separators before taking String.hashCode, so a data URL "ab"
	 * with config URL "c" gives the same id as "a" with "bc". The int may be negative, giving a
	 * leading minus sign, and unrelated inputs can still collide.
	 */
	private String generateInternalId() {
		return (dataUrl + configUrl + description + authType).hashCode() + "";
	}

	public String getInternalId() {
		return internalId;
	}
	/**
	 * An id set here lasts only until setDescription, setAuthType, setDataUrl or setConfigUrl
	 * runs, since each of these regenerates it.
	 */
	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public String getName() {
		return name;
	}
	/**
	 * Unlike the id inputs, name is stored as given, null included; equals and hashCode tolerate
	 * null.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		if (description != null) this.description = description; else this.description = "";
		// Regenerated here because description feeds the id; the auth type and both URL setters
		// below do the same.
		this.internalId = generateInternalId();
	}

	public String getAuthType() {
		return authType;
	}
	public void setAuthType(String authType) {
		if (authType != null) this.authType = authType; else this.authType = "";
		this.internalId = generateInternalId();
	}

	public String getDemoUsername() {
		return demoUsername;
	}
	public void setDemoUsername(String demoUsername) {
		this.demoUsername = demoUsername;
	}

	public String getDataUrl() {
		return dataUrl;
	}
	public void setDataUrl(String dataUrl) {
		if (dataUrl != null) this.dataUrl = dataUrl; else this.dataUrl = "";
		this.internalId = generateInternalId();
	}

	public String getConfigUrl() {
		return configUrl;
	}
	public void setConfigUrl(String configUrl) {
		if (configUrl != null) this.configUrl = configUrl; else this.configUrl = "";
		this.internalId = generateInternalId();
	}



	public String getSSOLoginSystemName() {
		return ssoLoginSystemName;
	}

	/**
	 * Stores the value as given, null included, and it plays no part in equality.
	 */
	public void setSSOLoginSystemName(String saml2LoginConfigDL) {
		this.ssoLoginSystemName = saml2LoginConfigDL;
	}
	
	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public boolean isVisibilityChoice() {
		return isVisibilityChoice;
	}

	public void setVisibilityChoice(boolean isVisibilityChoice) {
		this.isVisibilityChoice = isVisibilityChoice;
	}

	public boolean isShowDataUrlInOptions() {
		return showDataUrlInOptions;
	}

	public void setShowDataUrlInOptions(boolean showDataUrlInOptions) {
		this.showDataUrlInOptions = showDataUrlInOptions;
	}

	public boolean isShowConfigUrlInOptions() {
		return showConfigUrlInOptions;
	}

	public void setShowConfigUrlInOptions(boolean showConfigUrlInOptions) {
		this.showConfigUrlInOptions = showConfigUrlInOptions;
	}
	
	public boolean isVisibilityStatusSetByUser() {
		return visibilityStatusSetByUser;
	}

	public void setVisibilityStatusSetByUser(boolean visibilityStatusSetByUser) {
		this.visibilityStatusSetByUser = visibilityStatusSetByUser;
	}

	public List<String> getReleaseVersions() {
		return releaseVersions;
	}

	/**
	 * Keeps the passed list itself, which may be null; getReleaseVersions hands back that same
	 * list, so callers can change it in place.
	 */
	public void setReleaseVersions(List<String> releaseVersions) {
		this.releaseVersions = releaseVersions;
	}

	public boolean isOfflineQueueStopped() {
		return offlineQueueStopped;
	}

	public void setOfflineQueueStopped(boolean offlineQueueStopped) {
		this.offlineQueueStopped = offlineQueueStopped;
	}

	public String getItemServiceUrl() {
		return itemServiceUrl;
	}

	public void setItemServiceUrl(String itemServiceUrl) {
		// The item service URL is not part of the id, so unlike the other URL setters this leaves
		// internalId unchanged.
		if (itemServiceUrl != null) this.itemServiceUrl = itemServiceUrl; else this.itemServiceUrl = "";
	}

	public boolean isShowItemUrlInOptions() {
		return showItemUrlInOptions;
	}

	public void setShowItemUrlInOptions(boolean showItemUrlInOptions) {
		this.showItemUrlInOptions = showItemUrlInOptions;
	}

	public boolean isChangePasswordAllowed() {
		return changePasswordAllowed;
	}

	public void setChangePasswordAllowed(boolean changePasswordAllowed) {
		this.changePasswordAllowed = changePasswordAllowed;
	}

	public Date getPasswordExpirationDate() {
		return passwordExpirationDate;
	}

	public void setPasswordExpirationDate(Date passwordExpirationDate) {
		this.passwordExpirationDate = passwordExpirationDate;
	}
	
	/**
	 * Mixes the five strings and four flags that equals compares, using the multiplier 31; each
	 * flag adds 1231 when true and 1237 when false, the values Boolean.hashCode uses. Changing any
	 * of these fields while the backend is a HashMap key or HashSet member makes it unreachable.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((authType == null) ? 0 : authType.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((internalId == null) ? 0 : internalId.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((demoUsername == null) ? 0 : demoUsername.hashCode());
		result = prime * result + (showConfigUrlInOptions ? 1231 : 1237);
		result = prime * result + (showDataUrlInOptions ? 1231 : 1237);
		result = prime * result + (showItemUrlInOptions ? 1231 : 1237);
		result = prime * result + (changePasswordAllowed ? 1231 : 1237);
		return result;
	}

	/**
	 * Two backends with the same compared fields but a different visibility, SSO system name,
	 * release versions, expiration date or offline-queue state still compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataServiceBackend other = (DataServiceBackend) obj;
		if (authType == null) {
			if (other.authType != null)
				return false;
		} else if (!authType.equals(other.authType))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (internalId == null) {
			if (other.internalId != null)
				return false;
		} else if (!internalId.equals(other.internalId))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (demoUsername == null) {
			if (other.demoUsername != null)
				return false;
		} else if (!demoUsername.equals(other.demoUsername))
			return false;
		if (this.showConfigUrlInOptions != other.showConfigUrlInOptions)
			return false;
		if (this.showDataUrlInOptions != other.showDataUrlInOptions)
			return false;
		if (this.showItemUrlInOptions != other.showItemUrlInOptions)
			return false;
		if (this.changePasswordAllowed != other.changePasswordAllowed)
			return false;
		return true;
	}

}
