/*
 * Describes a named image with a size, a page-cache flag and one URL for each display state.
 * getURL resolves a state to its URL and falls back to the entry stored under the empty-string
 * key. addURL both sets and clears entries. equals and hashCode use the same four fields, so two
 * images match only when their URL tables hold the same state-to-URL pairs.
 */
package com.dalverix.android.sap.materials.dataservices;

import java.util.Hashtable;

public class DataServiceImage {

    private String name;
    private Hashtable<String, String> urls;    // displayState --> URL
    private String size;
    private boolean imagePageCache = false;


    public DataServiceImage() {
        this.urls = new Hashtable<String, String>();
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Example: with urls {"" -> a, "pressed" -> b}, getURL("pressed") gives b, while
     * getURL("hover") and getURL(null) both give a. Without an "" entry, an unmapped state gives
     * null.
     */
    public String getURL(String displayState) {
        String url = null;
        if (displayState != null) {
            url = urls.get(displayState);
        }
        if (url == null) {
            url = urls.get("");
        }

        return url;
    }

    public Hashtable getURLs() {
        return urls;
    }

    /**
     * A null url removes the state's entry, because a Hashtable cannot hold null values. A null
     * state is ignored.
     */
    public void addURL(String displayState, String url) {
        if (displayState != null) {
            if (url != null) {
                urls.put(displayState, url);
            } else {
                urls.remove(displayState);
            }
        }
    }


    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isImagePageCache() {
        return imagePageCache;
    }

    public void setImagePageCache(boolean imagePageCache) {
        this.imagePageCache = imagePageCache;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataServiceImage that = (DataServiceImage) o;

        if (imagePageCache != that.imagePageCache) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (urls != null ? !urls.equals(that.urls) : that.urls != null) return false;
        return size != null ? size.equals(that.size) : that.size == null;

    }

    /**
     * Combines the same fields that equals compares, so equal images always hash alike.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (urls != null ? urls.hashCode() : 0);
        result = 31 * result + (size != null ? size.hashCode() : 0);
        result = 31 * result + (imagePageCache ? 1 : 0);
        return result;
    }
}
