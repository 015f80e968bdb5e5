/*
 * Builds its accepted set from the constructor flags and strips everything else via
 * AcceptInputFilter. Digits are always allowed, and letters adds every ASCII letter. Only when
 * letters is off does ext add just 'e', 'x' and 't'. interpunctation adds hyphen, period, space
 * and parentheses.
 */
package com.dalverix.android.sap.util.inputfilters;

public class PhoneInputFilter extends AcceptInputFilter {

    private char[] acceptedChars;

    public PhoneInputFilter(boolean letters, boolean starhash, boolean ext, boolean interpunctation, boolean plus, boolean comma, boolean exclamation, boolean question) {

        StringBuffer buffer = new StringBuffer();

        buffer.append("0123456789");
        if (letters) {
            buffer.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
        } else if (ext) {
            buffer.append("ext");
        }
        if (starhash) {
            buffer.append("*#");
        }
        if (interpunctation) {
            buffer.append("-. ()");
        }
        if (plus) {
            buffer.append("+");
        }
        if (comma) {
            buffer.append(",");
        }
        if (exclamation) {
            buffer.append("!");
        }
        if (question) {
            buffer.append("?");
        }

        // The array is sized to the buffer, so it holds exactly the chosen characters.
        this.acceptedChars = new char[buffer.length()];
        buffer.getChars(0, buffer.length(), this.acceptedChars, 0);
    }

    protected char[] getAcceptedChars() {
        return this.acceptedChars;
    }

}
