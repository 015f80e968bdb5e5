/*
 * Base for data-service callbacks that holds one flag recording whether an SSO login has
 * completed; the flag is false until set.
 */
package com.dalverix.android.sap.comm.handler;

public class LoadDataServicesCallback {
    private boolean ssoLoginSuccessfullyCompleted;


    public boolean hasSSOLoginSuccessfullyCompleted() {
        return ssoLoginSuccessfullyCompleted;
    }

    public void setSSOLoginSuccessfullyCompleted(boolean ssoLoginSuccessfullyCompleted) {
        this.ssoLoginSuccessfullyCompleted = ssoLoginSuccessfullyCompleted;
    }


}
