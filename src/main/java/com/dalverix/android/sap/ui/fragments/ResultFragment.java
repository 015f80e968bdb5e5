package com.dalverix.android.sap.ui.fragments;

import android.content.Intent;

/**
 * A fragment that another fragment, opened with it as target, hands its result to.
 */
public interface ResultFragment {

    void setResult(int requestCode, int resultCode, Intent data);
}
