/*
 * Holds a reminder: backend id, timestamp, description, and the name and id of the page it points
 * to, with plain getters and setters. equals and hashCode use only backendId, pageName and pageId.
 * Two notifications for the same backend and page are therefore equal, and land in the same hash
 * bucket, even when their timestamps or descriptions differ.
 */
package com.dalverix.android.sap.materials.dataservices;

public class Notification {

    private String backendId;
    private long timestamp;
    private String description;
    private String pageName;
    private String pageId;

    public String getBackendId() {
        return backendId;
    }

    public void setBackendId(String backendId) {
        this.backendId = backendId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Notification that = (Notification) o;

        // Each field is compared null-safely: null matches only null, and otherwise String.equals
        // decides.
        if (backendId != null ? !backendId.equals(that.backendId) : that.backendId != null) return false;
        if (pageName != null ? !pageName.equals(that.pageName) : that.pageName != null) return false;
        return pageId != null ? pageId.equals(that.pageId) : that.pageId == null;

    }

    @Override
    public int hashCode() {
        // Combines the three fields with null counted as 0. With all fields null the result is 0;
        // with only pageId set to "x" it is 31 * (31 * 0 + 0) + 120 = 120.
        int result = backendId != null ? backendId.hashCode() : 0;
        result = 31 * result + (pageName != null ? pageName.hashCode() : 0);
        result = 31 * result + (pageId != null ? pageId.hashCode() : 0);
        return result;
    }
}
