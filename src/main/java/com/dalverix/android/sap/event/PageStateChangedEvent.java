/*
 * Carries only the key of a parent page, and the setter lets that key be replaced after
 * construction.
 */
package com.dalverix.android.sap.event;

public class PageStateChangedEvent {

    // parent page pageKey
    private int parentPageKey;

    public PageStateChangedEvent(int parentPageKey) {
        this.parentPageKey = parentPageKey;
    }

    public int getParentPageKey() {
        return parentPageKey;
    }

    public void setParentPageKey(int parentPageKey) {
        this.parentPageKey = parentPageKey;
    }
}
