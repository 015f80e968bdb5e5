/*
 * Event carrying an image URL and its bytes; the constructor sets both once, and they are read
 * only through getters.
 */
package com.dalverix.android.sap.event;

public class ImageLoadEvent {
    private String url;
    private byte[] imageData;

    public ImageLoadEvent(String url, byte[] imageData) {
        this.url = url;
        this.imageData = imageData;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getImageData() {
        return imageData;
    }
}
