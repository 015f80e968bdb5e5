package com.dalverix.android.sap.license;

/**
 * Called once a licence check has ended, whatever its result.
 */
public interface LicenseCheckFinishedCallback {

    void onFinished();

}
