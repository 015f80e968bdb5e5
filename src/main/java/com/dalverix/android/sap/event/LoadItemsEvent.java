/*
 * Pairs an item table name with an item count, both fixed at construction because no setters
 * exist.
 */
package com.dalverix.android.sap.event;

public class LoadItemsEvent {
    private String itemTableName;
    /**
     * There is no range check, so a zero or negative count is kept as given.
     */
    private int numberOfItems;

    public LoadItemsEvent(String itemTableName, int numberOfItems) {
        this.itemTableName = itemTableName;
        this.numberOfItems = numberOfItems;
    }

    public String getItemTableName() {
        return itemTableName;
    }

    public int getNumberOfItems() {
        return numberOfItems;
    }
}
