/*
 * Describes a cached page by backend id, integer page key, page name and page id, plus a
 * background flag. Every field except the flag has a setter, so a receiver can rewrite the
 * identifying values in place, while the final flag keeps its constructor value.
 */
package com.dalverix.android.sap.event;

public class PageCachedEvent {

    private String backendId;
    private String pageName;
    private int pageKey;
    private String pageId;
    private final boolean background;

    /**
     * The argument order differs from the field order because the int key comes second. The name
     * and id are adjacent Strings, so swapping them still compiles.
     */
    public PageCachedEvent(String backendId, int pageKey, String pageName, String pageId, boolean background) {
        this.backendId = backendId;
        this.pageKey = pageKey;
        this.pageName = pageName;
        this.pageId = pageId;
        this.background = background;
    }

    public String getBackendId() {
        return backendId;
    }

    public void setBackendId(String backendId) {
        this.backendId = backendId;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public int getPageKey() {
        return pageKey;
    }

    public void setPageKey(int pageKey) {
        this.pageKey = pageKey;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public boolean isBackground() {
        return background;
    }
}
