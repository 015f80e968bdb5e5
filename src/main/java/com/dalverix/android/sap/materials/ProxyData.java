/*
 * Mutable bean with one getter and setter per field and no validation, so a null host or a port
 * outside 1 to 65535 is stored as given.
 */
package com.dalverix.android.sap.materials;

/**
 * HTTP proxy settings: either the system proxy or a host and port with optional credentials.
 */
public class ProxyData {

	/**
	 * Setting this flag does not clear host, port or credentials; they keep whatever values were
	 * set before.
	 */
	private boolean useSystemSettings;
	private String host;
	private int port;
	private String username;
	private String password;

	public boolean isUseSystemSettings() {
		return useSystemSettings;
	}

	public void setUseSystemSettings(boolean useSystemSettings) {
		this.useSystemSettings = useSystemSettings;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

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
}
