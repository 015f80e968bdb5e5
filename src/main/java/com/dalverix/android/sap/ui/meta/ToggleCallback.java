package com.dalverix.android.sap.ui.meta;

/**
 * Told when the user opens or closes a list box by its title.
 */
public interface ToggleCallback {

    void onToggleOpen(ObjectListBoxLayout layout);

    void onToggleClose(ObjectListBoxLayout layout);
}
