/*
 * Accepts only hexadecimal digits in either case, via AcceptInputFilter; the 10 + 6 * 2 = 22 slots
 * are filled exactly by the string.
 */
package com.dalverix.android.sap.util.inputfilters;

public class HexadecimalInputFilter extends AcceptInputFilter {

    private char[] acceptedChars = new char[10 + 6 * 2];

    public HexadecimalInputFilter() {

        // ('a'-'f'|'A'-'F'|'0'-'9')+

        final String STRING = "abcdefABCDEF0123456789";
        STRING.getChars(0, STRING.length(), this.acceptedChars, 0);

    }

    protected char[] getAcceptedChars() {
        return this.acceptedChars;
    }

}
