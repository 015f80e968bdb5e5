package com.dalverix.android.sap.materials.dataservices;

/**
 * User name and password for a backend; valid is false once the backend has rejected them.
 */
public class SapBackendCredentials {

	private String username;
	private String password;
	private boolean valid;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
