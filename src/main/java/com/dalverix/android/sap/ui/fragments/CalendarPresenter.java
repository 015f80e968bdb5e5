/*
 * Holds the settings a calendar screen needs, with no view attached. These cover the page name and
 * guid, the name and id of the page used for creating entries, whether local creation is allowed,
 * and the backend id. All are plain fields with no validation that stay null or false until set.
 * Only backendId and calendarCreatePageId have public accessors; the others are package-private.
 */
package com.dalverix.android.sap.ui.fragments;

import com.dalverix.android.sap.ui.presenter.BasePresenter;

class CalendarPresenter extends BasePresenter<EmptyPresenterView> {

    private String calendarPageName;

    private String pageGuid;

    private String calendarCreatePageName;

    /**
     * Starts as false, so local creation stays off until setCalendarAllowCreateLocal(true) is
     * called.
     */
    private boolean calendarAllowCreateLocal;

    private String calendarCreatePageId;

    private String backendId;

    public String getBackendId() {
        return backendId;
    }

    public void setBackendId(String backendId) {
        this.backendId = backendId;
    }

    String getCalendarPageName() {
        return calendarPageName;
    }

    void setCalendarPageName(String calendarPageName) {
        this.calendarPageName = calendarPageName;
    }

    String getCalendarCreatePageName() {
        return calendarCreatePageName;
    }

    void setCalendarCreatePageName(String calendarCreatePageName) {
        this.calendarCreatePageName = calendarCreatePageName;
    }

    String getPageGuid() {
        return pageGuid;
    }

    void setPageGuid(String pageGuid) {
        this.pageGuid = pageGuid;
    }

    boolean isCalendarAllowCreateLocal() {
        return calendarAllowCreateLocal;
    }

    void setCalendarAllowCreateLocal(boolean calendarAllowCreateLocal) {
        this.calendarAllowCreateLocal = calendarAllowCreateLocal;
    }

    public String getCalendarCreatePageId() {
        return calendarCreatePageId;
    }

    public void setCalendarCreatePageId(String calendarCreatePageId) {
        this.calendarCreatePageId = calendarCreatePageId;
    }
}
