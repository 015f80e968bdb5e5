package com.dalverix.android.sap.ui.presenter;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Saved state of one presenter, kept as serializable values under string keys.
 */
public class PresenterBundle {
    private HashMap<String, Serializable> map = new HashMap<>();

    public Serializable getMap() {
        return map;
    }

    public void setMap(HashMap<String, Serializable> map) {
        this.map = map;
    }
}
