/*
 * Contract for a screen that shows data-service pages. It is identified by its page guid and
 * receives either a page or an error, with cache and redirect flags. It can also be given message
 * text or told that loading failed.
 */
package com.dalverix.android.sap.ui.fragments;

import com.dalverix.android.sap.materials.dataservices.DataServiceError;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;

public interface DataServiceDisplay {

    String getPageGuid();

    void dataResultReceived(DataServicePage dataResult, DataServiceError dataError, boolean cacheResult, String pageRedirectHistoryBack, boolean reRedirected);

    void setMessageText(String messageText);

    void loadDataFailed();
}
