package de.drarivel.sap.ws.callback;

/**
 * Interface to get notified about loading data.
 */
public interface BytesLoadedCallback {

    /**
     * Called with a byte count as data is loaded.
     */
    public void bytesLoaded(int bytes);
}
