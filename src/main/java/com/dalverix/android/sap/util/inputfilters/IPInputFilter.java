/*
 * Accepts only decimal digits and the period, via AcceptInputFilter; it checks single characters
 * only, not the structure of an address.
 */
package com.dalverix.android.sap.util.inputfilters;

public class IPInputFilter extends AcceptInputFilter {

    private char[] acceptedChars = new char[10 + 1];

    public IPInputFilter() {

        // ('0'-'9'|.)*

        final String STRING = ".0123456789";
        STRING.getChars(0, STRING.length(), this.acceptedChars, 0);

    }

    protected char[] getAcceptedChars() {
        return this.acceptedChars;
    }

}
