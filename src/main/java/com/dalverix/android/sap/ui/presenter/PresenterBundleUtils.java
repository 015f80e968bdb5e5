/*
 * Reads and writes a presenter's saved state as a serializable map inside an Android Bundle. The
 * map is keyed by presenter id, so a bundle stored by setPresenterBundle comes back from
 * getPresenterBundle only with the same id.
 */
package com.dalverix.android.sap.ui.presenter;

import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Utility Klasse zum Umgang mit gespeicherten {@link PresenterBundle} Objekten.
 */
public class PresenterBundleUtils {
    private static final String TAG = PresenterBundleUtils.class.getSimpleName();

    /**
     * Keys are per id, e.g. id 7 becomes "com.dalverix.android.sap.ui.presenter.PresenterBundle-7",
     * so several presenters share one Bundle.
     */
    private static final String KEY_PREFIX = PresenterBundle.class.getName() + "-";

    private PresenterBundleUtils() {
    }

    /**
     * Returns null if extras is null, the key is missing, or the stored value is not a HashMap;
     * only that last case is logged.
     */
    public static PresenterBundle getPresenterBundle(Bundle extras, long id) {
        HashMap<String, Serializable> map = null;
        try {
            map = (HashMap<String, Serializable>) (extras != null
                    ? extras.getSerializable(KEY_PREFIX + id) : null);
        } catch (ClassCastException e) {
            Log.e(TAG, "", e);
        }

        PresenterBundle presenterBundle = null;
        if (map != null) {
            presenterBundle = new PresenterBundle();
            presenterBundle.setMap(map);
        }

        return presenterBundle;
    }

    /**
     * outState must not be null.
     */
    public static void setPresenterBundle(Bundle outState, PresenterBundle presenterBundle, long id) {
        outState.putSerializable(KEY_PREFIX + id, presenterBundle.getMap());
    }
}
