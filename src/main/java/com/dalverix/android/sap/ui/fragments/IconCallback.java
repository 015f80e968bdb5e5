/*
 * Callback that delivers a menu icon bitmap together with the unique id identifying that icon.
 */
package com.dalverix.android.sap.ui.fragments;

import android.graphics.drawable.BitmapDrawable;

public interface IconCallback {

    void menuIconReceived(String uniqueIconId, BitmapDrawable menuDrawable);
}
