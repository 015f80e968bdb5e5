/* Replacement of ksoap2's HttpTransportSE, written for this project: a transport over the HTTP connection its subclass opens. */
package org.ksoap2.transport;

import java.io.IOException;

public abstract class HttpTransportSE extends Transport {

    public HttpTransportSE(String url) {
        super(url);
    }

    /** A new connection to url for one call. */
    protected abstract ServiceConnection getServiceConnection() throws IOException;
}
