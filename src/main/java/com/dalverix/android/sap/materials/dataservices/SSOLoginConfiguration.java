package com.dalverix.android.sap.materials.dataservices;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * In dieser Klasse werden alle Einstellungen fuer Single-Sign-on Login gespeichert.
 */
public class SSOLoginConfiguration {

	/**
	 * Typ des Credentials - hier als Benutzername/Passwort
	 */
	public static final String CREDENTIAL_TYPE_USERNAME = "username";

	/**
	 * Typ des Credentials - keine
	 */
	public static final String CREDENTIAL_TYPE_NONE = "none";

	/**
	 * Option fuer SSO-Token Speicherung: Persistent
	 */
	public static final String TOKEN_STORAGE_PERSISTENT = "Persistent";

	/**
	 * Option fuer SSO-Token Speicherung: Transient
	 */
	public static final String TOKEN_STORAGE_TRANSIENT = "Transient";

	/**
	 * Option fuer Credentials Speicherung: Persistent
	 */
	public static final String CREDENTIALS_STORAGE_PERSISTENT = "Persistent";

	/**
	 * Option fuer Credentials Speicherung: Transient
	 */
	public static final String CREDENTIALS_STORAGE_TRANSIENT = "Transient";

	/**
	 * Option fuer Credentials Speicherung: automatische Auswahl ueber Preferences
	 */
	public static final String CREDENTIALS_STORAGE_DEFAULT = "UsePasswortStorageOption";

	/**
	 * Option fuer Credentials Speicherung: Es wird nichts persistiert
	 */
	public static final String CREDENTIALS_STORAGE_NONE = "None";

	/**
	 * Display name of the configuration. isComplete() rejects null or empty, and it is part of
	 * equals() and hashCode().
	 */
	private String name;

	/**
	 * Fuer den SSO-Login verwendeter Typ der Credentials
	 * (aktuell: Benutzername/Passwort oder keine)
	 */
	private String credentialType = CREDENTIAL_TYPE_USERNAME;

	/**
	 * URL an die die Requests fuer SSO-Login gehen
	 */
	private String loginURL;

	/**
	 * Name of the POST parameter that carries the user name. It is required by isComplete() unless
	 * credentialType is CREDENTIAL_TYPE_NONE.
	 */
	private String postParamUser;

	/**
	 * Name of the POST parameter that carries the password, with the same requirement as
	 * postParamUser.
	 */
	private String postParamPassword;

	/**
	 * Zusaetzliche Parameter fuer die SSO-Requests, werden den Requests hinzugefuegt (z.B. code)
	 */
	private Hashtable<String, String> postParams;

	/**
	 * Name des Cookies, der den SSO-Token enthaelt
	 */
	private String cookieName;

	/**
	 * User-Agent fuer den Request
	 */
	private String userAgent;

	/**
	 * Wert: eine der Konstanten CREDENTIALS_STORAGE_*
	 * Wenn diese Methode auf persistent gestellt wird, werden die SSO-Credentials dauerhaft gespeichert.
	 * Wenn diese Methode auf transient gestellt wird, werden die SSO-Credentials nur waehrend der laufenden App
	 * gespeichert und gehen bei Beenden der App verloren. 
	 */
	private String credentialsStorageMethod;

	/**
	 * Wert: TOKEN_STORAGE_PERSISTENT oder TOKEN_STORAGE_TRANSIENT
	 * Wenn diese Methode auf persistent gestellt wird, wird der SSO-Cookie dauerhaft gespeichert.
	 * Wenn diese Methode auf transient gestellt wird, wird der SSO-Cookie nur waehrend der laufenden App
	 * gespeichert und geht bei Beenden der App verloren. 
	 */
	private String tokenStorageMethod;

	/**
	 * Interne ID, abgeleitet aus dem Hashcode der Login-URL
	 */
	private String internalId;

	/**
	 * A null URL is stored as "", so loginURL is never null after construction. Credential type
	 * starts as username, token storage as persistent, and credentials storage as the
	 * preference-driven default.
	 */
	public SSOLoginConfiguration(String loginURL) {
		if (loginURL != null)
			this.loginURL = loginURL;
		else
			this.loginURL = "";
		// internalId is the URL's String.hashCode() as decimal text, so "a" gives "97". Negative
		// values give a leading '-', and different URLs can share an id.
		internalId = this.loginURL.hashCode() + "";

		postParams = new Hashtable<String, String>();
		tokenStorageMethod = TOKEN_STORAGE_PERSISTENT;
		credentialsStorageMethod = CREDENTIALS_STORAGE_DEFAULT;
	}

	public String getInternalId() {
		return internalId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLoginURL() {
		return loginURL;
	}

	/**
	 * Keep the null-to-"" rule and the internalId recomputation together, or the id no longer
	 * matches the URL.
	 */
	public void setLoginURL(String loginURL) {
		if (loginURL != null)
			this.loginURL = loginURL;
		else
			this.loginURL = "";

		internalId = this.loginURL.hashCode() + "";
	}

	public String getPostParamUser() {
		return postParamUser;
	}

	public void setPostParamUser(String postParamUser) {
		this.postParamUser = postParamUser;
	}

	public String getPostParamPassword() {
		return postParamPassword;
	}

	public void setPostParamPassword(String postParamPassword) {
		this.postParamPassword = postParamPassword;
	}

	/**
	 * This returns the stored table itself, so changes made by the caller change this
	 * configuration and its equals()/hashCode() result.
	 */
	public Hashtable<String, String> getAdditionalPostParams() {
		return postParams;
	}

	/**
	 * Passing null is accepted. hashCode() then skips the parameters, and equals() treats null as
	 * different from an empty table.
	 */
	public void setAdditionalPostParams(Hashtable postParams) {
		this.postParams = postParams;
	}

	public String getCookieName() {
		return cookieName;
	}

	public void setCookieName(String cookieName) {
		this.cookieName = cookieName;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getCredentialType() {
		return credentialType;
	}

	/**
	 * Only CREDENTIAL_TYPE_NONE lifts the user/password parameter requirement in isComplete(). Any
	 * other value, including null, keeps the requirement.
	 */
	public void setCredentialType(String credentialType) {
		this.credentialType = credentialType;
	}

	public String getTokenStorageMethod() {
		return tokenStorageMethod;
	}

	/**
	 * TOKEN_STORAGE_PERSISTENT and CREDENTIALS_STORAGE_PERSISTENT are the same string, as are the
	 * two transient constants, so the value alone does not show which set it came from.
	 */
	public void setTokenStorageMethod(String tokenStorageMethod) {
		this.tokenStorageMethod = tokenStorageMethod;
	}

	public String getCredentialsStorageMethod() {
		return credentialsStorageMethod;
	}

	public void setCredentialsStorageMethod(String credentialsStorageMethod) {
		this.credentialsStorageMethod = credentialsStorageMethod;
	}

	/**
	 * Prueft, ob alle notwendigen Werte angegeben sind, um die SSO-Funktionalitaet zu benutzen.
	 * Es muessen Name, Request-URL, Name des Cookies, die Speichermethoden und (ausser beim
	 * Credential-Typ none) die Namen fuer die Parameter fuer Benutzername und Passwort gesetzt sein.
	 * @return true, wenn alle Werte gueltig sind. 
	 */
	public boolean isComplete() {
		if (name == null || "".equals(name))
			return false;
		if (loginURL == null || "".equals(loginURL))
			return false;
		// Every non-"none" credential type needs both parameter names, not only "username".
		if (!CREDENTIAL_TYPE_NONE.equals(credentialType) && (postParamUser == null || "".equals(postParamUser)))
			return false;
		if (!CREDENTIAL_TYPE_NONE.equals(credentialType) && (postParamPassword == null || "".equals(postParamPassword)))
			return false;
		if (cookieName == null || "".equals(cookieName))
			return false;
		if (tokenStorageMethod == null || "".equals(tokenStorageMethod))
			return false;
		if (credentialsStorageMethod == null || "".equals(credentialsStorageMethod))
			return false;
		return true;
	}

	/**
	 * All fields take part, so changing any field of an instance used as a HashMap/HashSet key or
	 * Hashtable key makes it unreachable there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((userAgent == null) ? 0 : userAgent.hashCode());
		result = prime * result + ((credentialType == null) ? 0 : credentialType.hashCode());
		result = prime * result + ((cookieName == null) ? 0 : cookieName.hashCode());
		result = prime * result + ((internalId == null) ? 0 : internalId.hashCode());
		result = prime * result + ((loginURL == null) ? 0 : loginURL.hashCode());
		result = prime * result + ((tokenStorageMethod == null) ? 0 : tokenStorageMethod.hashCode());
		result = prime * result + ((credentialsStorageMethod == null) ? 0 : credentialsStorageMethod.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((postParamPassword == null) ? 0 : postParamPassword.hashCode());
		result = prime * result + ((postParamUser == null) ? 0 : postParamUser.hashCode());
		// Hashtable holds no null keys or values, so key.hashCode() and value.hashCode() cannot
		// hit null here.
		if (postParams != null) {
			int paramsHash = 0;
			for (Enumeration<String> keys = postParams.keys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				String value = postParams.get(key);
				paramsHash += key.hashCode() ^ value.hashCode(); // Reihenfolge der Parameter ist nicht automatisch
																// garantiert
			}
			result = prime * result + paramsHash;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SSOLoginConfiguration other = (SSOLoginConfiguration) obj;
		if (userAgent == null) {
			if (other.userAgent != null)
				return false;
		} else if (!userAgent.equals(other.userAgent))
			return false;
		if (credentialType == null) {
			if (other.credentialType != null)
				return false;
		} else if (!credentialType.equals(other.credentialType))
			return false;
		if (cookieName == null) {
			if (other.cookieName != null)
				return false;
		} else if (!cookieName.equals(other.cookieName))
			return false;
		if (internalId == null) {
			if (other.internalId != null)
				return false;
		} else if (!internalId.equals(other.internalId))
			return false;
		if (loginURL == null) {
			if (other.loginURL != null)
				return false;
		} else if (!loginURL.equals(other.loginURL))
			return false;
		if (tokenStorageMethod == null) {
			if (other.tokenStorageMethod != null)
				return false;
		} else if (!tokenStorageMethod.equals(other.tokenStorageMethod))
			return false;
		if (credentialsStorageMethod == null) {
			if (other.credentialsStorageMethod != null)
				return false;
		} else if (!credentialsStorageMethod.equals(other.credentialsStorageMethod))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (postParamPassword == null) {
			if (other.postParamPassword != null)
				return false;
		} else if (!postParamPassword.equals(other.postParamPassword))
			return false;
		if (postParamUser == null) {
			if (other.postParamUser != null)
				return false;
		} else if (!postParamUser.equals(other.postParamUser))
			return false;

		// Vergleich der POST-Parameter einzeln
		if (postParams == null) {
			if (other.postParams != null) {
				return false;
			}
		} else {
			if (other.postParams == null) {
				return false;
			}
			// With equal sizes, a lookup of every own key in the other table proves both hold the
			// same pairs, whatever their insertion order.
			if (postParams.size() != other.postParams.size()) {
				return false;
			}
			for (Enumeration<String> keys = postParams.keys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				if (!other.postParams.containsKey(key)) {
					return false;
				}
				// Values come from a Hashtable and are never null, so equals() can be called
				// directly.
				if (!postParams.get(key).equals(other.postParams.get(key))) {
					return false;
				}
			}
		}
		return true;
	}

}
