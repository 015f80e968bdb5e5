/*
 * Names five authentication types as string constants; being plain Strings, they must be compared
 * with equals, not ==.
 */
package com.dalverix.android.sap.materials.dataservices;

public class AuthType {

	public static final String AUTH_TYPE_CERTIFICATE = "certificate";
	public static final String AUTH_TYPE_NONE = "none";
	public static final String AUTH_TYPE_SSO = "sso";
	public static final String AUTH_TYPE_ONEFORALL = "oneforall";
	public static final String AUTH_TYPE_USERNAME = "username";

}
