package com.dalverix.android.sap.permission;

/**
 * Asks the user for one runtime permission, optionally after showing an explanation, and reports the answer.
 */
public interface PermissionRequestController {

    void requestPermission(String permission, String explanation, boolean alwaysShow, PermissionRequestCallback callback);

    interface PermissionRequestCallback {

        void onPermissionResult(boolean granted);

    }
}
