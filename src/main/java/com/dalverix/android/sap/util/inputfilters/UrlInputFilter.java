/*
 * Accepts ASCII letters, digits and a fixed set of 23 punctuation characters, via
 * AcceptInputFilter; the 85-slot array is filled exactly by the string.
 */
package com.dalverix.android.sap.util.inputfilters;

public class UrlInputFilter extends AcceptInputFilter {

    private char[] acceptedChars = new char[62 + 1 + 22];

    public UrlInputFilter() {

        final String STRING = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789#*()_-+@/:;'?!,=.{}~%&$";
        STRING.getChars(0, STRING.length(), this.acceptedChars, 0);

    }

    protected char[] getAcceptedChars() {
        return this.acceptedChars;
    }

}
