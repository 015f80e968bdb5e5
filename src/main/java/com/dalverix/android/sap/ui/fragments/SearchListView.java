/*
 * Presenter-to-fragment callback for filtered search result events.
 */
package com.dalverix.android.sap.ui.fragments;

import com.dalverix.android.sap.event.SearchListFilteredEvent;

interface SearchListView {
    void searchListFilteredEvent(SearchListFilteredEvent searchListFilteredEvent);
}
