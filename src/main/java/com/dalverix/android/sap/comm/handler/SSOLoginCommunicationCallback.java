package com.dalverix.android.sap.comm.handler;

/**
 * Result of an SSO cookie login: exactly one of the three methods is called.
 */
public interface SSOLoginCommunicationCallback {

    void ssoLoginSucceeded();

    void ssoLoginInvalidAuth();

    void ssoLoginFailed(String errorMessage);

}
