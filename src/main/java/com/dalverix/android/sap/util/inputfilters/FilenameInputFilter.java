/*
 * Accepts only ASCII letters, digits and the period in inserted text, via AcceptInputFilter; the
 * 63-slot array is filled exactly by the 62 alphanumerics plus '.'.
 */
package com.dalverix.android.sap.util.inputfilters;

public class FilenameInputFilter extends AcceptInputFilter {

    private char[] acceptedChars = new char[62 + 1];

    public FilenameInputFilter() {

        // ('a'-z|'A'-Z|'0'-'9'|.)*

        final String STRING = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.";
        STRING.getChars(0, STRING.length(), this.acceptedChars, 0);

    }

    protected char[] getAcceptedChars() {
        return this.acceptedChars;
    }

}
