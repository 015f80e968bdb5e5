/*
 * Keeps pages in an ordered list. addPage appends them in call order, accepting duplicates and
 * null, and getPageAt reads by zero-based index, throwing IndexOutOfBoundsException outside 0 to
 * getPageCount() minus one.
 */
package com.dalverix.android.sap.materials.dataservices;

import java.util.ArrayList;
import java.util.List;

public class DataServicePages {

    private List<DataServicePage> pages;

    public DataServicePages() {
        pages = new ArrayList();
    }

    public void addPage(final DataServicePage page) {
        pages.add(page);
    }

    public int getPageCount() {
        return pages.size();
    }

    public DataServicePage getPageAt(final int i) {
        return pages.get(i);
    }
}
