/* Stand-in for the Honeywell device library's HoneywellIOCTL, which no registry serves: this is no Honeywell device, so it cannot be built. */
package com.honeywell.ioctl;

public class HoneywellIOCTL {

    public HoneywellIOCTL() {
        throw new UnsupportedOperationException("not a Honeywell device");
    }
}
