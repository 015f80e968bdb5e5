/*
 * Accepts only the ten decimal digits, via AcceptInputFilter, so signs, separators and spaces are
 * stripped from inserted text.
 */
package com.dalverix.android.sap.util.inputfilters;

public class IntegerInputFilter extends AcceptInputFilter {

    private char[] acceptedChars = new char[10];

    public IntegerInputFilter() {

        // ('0'->'9')+

        final String STRING = "0123456789";
        STRING.getChars(0, STRING.length(), this.acceptedChars, 0);

    }

    protected char[] getAcceptedChars() {
        return this.acceptedChars;
    }

}
