package com.dalverix.android.sap.ui.meta;

import java.util.List;

/**
 * A box of a page: its title, its line views, and opening or closing it.
 */
public interface BoxDisplay {

    void open();

    void close();

    List<DataServiceLineView> getLineViews();

    String getTitle();

    int getVisibility();
}
