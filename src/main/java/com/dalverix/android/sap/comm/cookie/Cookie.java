/*
 * Holds the parts of one cookie in plain mutable fields with getters and setters; nothing is
 * validated or derived, so any field may be null or left at its default.
 */
package com.dalverix.android.sap.comm.cookie;

import java.util.Date;

/**
 * One HTTP cookie as parsed from a Set-Cookie header. A cookie without expiry date is a session cookie.
 */
public class Cookie {

	private String name;
	private String value;
	private String domain;
	private String path;
	/**
	 * Stays null unless a setter fills it in; this class never sets it itself.
	 */
	private Date expires;
	private boolean secure;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Date getExpires() {
		return expires;
	}

	public void setExpires(Date expires) {
		this.expires = expires;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	@Override
	public String toString() {
		// The value is left out, so the text shows the cookie's name, scope, expiry and secure
		// flag but not its content.
		return "Cookie [name=" + name + ", domain=" + domain + ", path=" + path + ", expires=" + expires + ", secure=" + secure + "]";
	}
}
