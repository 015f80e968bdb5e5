/*
 * Extends LoadDataServicesCallback with two abstract notifications: config loading finished, and
 * authentication needed for a backend id.
 */
package com.dalverix.android.sap.comm.handler;

public abstract class LoadDataServicesConfigCallback extends LoadDataServicesCallback {

    public abstract void loadDataServicesConfigFinished();

    public abstract void loadDataServicesConfigAuthNeeded(String backendId);

}
