/*
 * Holds the authentication data for a backend connection as a mutable bean: an auth type string, a
 * SapBackendCredentials object, an SSO system name and a flag for a completed SSO login.
 */
package com.dalverix.android.sap.materials.dataservices;

/**
 * Klasse zum Speichern der fuer die Authentifizierung relevanten Daten:
 * authType, credentials, ssoSystemName, ssoLoginSuccessfullyCompleted
 */
public class SapBackendAuth {

	private String authType;
	private SapBackendCredentials credentials;
	private String ssoSystemName;
	/**
	 * The flag starts as false and changes only through setSSOLoginSuccessfullyCompleted.
	 * hasSSOLoginSuccessfullyCompleted returns the stored value and checks nothing itself.
	 */
	private boolean ssoLoginSuccessfullyCompleted;

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public SapBackendCredentials getCredentials() {
		return credentials;
	}

	public void setCredentials(SapBackendCredentials credentials) {
		this.credentials = credentials;
	}

	public String getSSOSystemName() {
		return ssoSystemName;
	}

	public void setSSOSystemName(String ssoSystemName) {
		this.ssoSystemName = ssoSystemName;
	}

	public boolean hasSSOLoginSuccessfullyCompleted() {
		return ssoLoginSuccessfullyCompleted;
	}

	public void setSSOLoginSuccessfullyCompleted(boolean ssoLoginSuccessfullyCompleted) {
		this.ssoLoginSuccessfullyCompleted = ssoLoginSuccessfullyCompleted;
	}
}
