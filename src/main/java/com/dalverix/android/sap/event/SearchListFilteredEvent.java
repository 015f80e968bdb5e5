/*
 * Reports how many results a search-list filter produced, as a count fixed at construction.
 */
package com.dalverix.android.sap.event;

public class SearchListFilteredEvent {

    private int resultCount;

    public SearchListFilteredEvent(int resultCount) {
        this.resultCount = resultCount;
    }

    public int getResultCount() {
        return resultCount;
    }
}
