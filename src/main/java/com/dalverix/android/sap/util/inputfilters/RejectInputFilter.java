/*
 * Removes from inserted text any character the subclass lists in getRejectedChars and keeps all
 * others. filter scans forward to the first rejected character. It returns null to keep the
 * insertion, an empty string for a one-character insertion, and otherwise a copy with the rejected
 * characters deleted.
 */
package com.dalverix.android.sap.util.inputfilters;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public abstract class RejectInputFilter implements InputFilter {

    public RejectInputFilter() {
    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {

        final char[] rejectedChars = this.getRejectedChars();

        int nonOkCar = sourceStart;

        while (nonOkCar < sourceEnd) {
            char nextChar = source.charAt(nonOkCar);
            if (this.reject(rejectedChars, nextChar)) {
                break;
            }
            nonOkCar++;
        }

        if (nonOkCar == sourceEnd) {
            return null;
        } else if (sourceEnd - sourceStart == 1) {
            return "";
        } else {

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(source, sourceStart, sourceEnd);

            // Builder indices are relative to sourceStart, hence sourceStart + i when reading
            // source. Going backwards keeps the indices not yet visited valid after each delete.
            for (int i = sourceEnd - sourceStart - 1; i >= (nonOkCar - sourceStart); i--) {

                char nextChar = source.charAt(sourceStart + i);
                if (this.reject(rejectedChars, nextChar)) {
                    stringBuilder.delete(i, i + 1);
                }

            }

            return stringBuilder;

        }

    }

    protected abstract char[] getRejectedChars();

    protected boolean reject(char[] rejectedChars, char c) {
        for (int i = rejectedChars.length - 1; i >= 0; i--) {
            if (rejectedChars[i] == c) {
                return true;
            }
        }
        return false;
    }


}
