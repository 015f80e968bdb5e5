/*
 * Adds a finished callback and an auth-needed callback that takes a message to the SSO-login flag
 * base.
 */
package com.dalverix.android.sap.comm.handler;

public abstract class LoadDataServicesItemsCallback extends LoadDataServicesCallback {

    public abstract void loadDataServicesItemsFinished();

    public abstract void loadDataServicesItemsAuthNeeded(String errorMessage);

}
