/*
 * Removes from inserted text every character absent from the subclass's accepted set. filter scans
 * forward to the first rejected character. It returns null to keep the insertion unchanged if
 * there is none, and an empty string when the insertion is one character long. Otherwise it copies
 * the inserted range and deletes the rejected characters from it, using the linear membership test
 * in ok.
 */
package com.dalverix.android.sap.util.inputfilters;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Input filter that only lets through the characters returned by {@link #getAcceptedChars()}; all other characters
 * are removed from the inserted text.
 */
public abstract class AcceptInputFilter implements InputFilter {

    public AcceptInputFilter() {
    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {

        final char[] acceptedChars = this.getAcceptedChars();

        int nonOkCar = sourceStart;

        while (nonOkCar < sourceEnd) {
            char nextChar = source.charAt(nonOkCar);
            if (this.ok(acceptedChars, nextChar)) {
                nonOkCar++;
            } else {
                break;
            }
        }

        if (nonOkCar == sourceEnd) {
            return null;
        } else if (sourceEnd - sourceStart == 1) {
            return "";
        } else {

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(source, sourceStart, sourceEnd);

            // Deleting from the end keeps the builder's lower indices lined up with source, and
            // positions before nonOkCar were already accepted. E.g. "a!b?" from 0: nonOkCar is 1,
            // i runs 3, 2, 1, and "?" and "!" are deleted, giving "ab".
            for (int i = sourceEnd - sourceStart - 1; i >= (nonOkCar - sourceStart); i--) {

                char nextChar = source.charAt(i + sourceStart);
                if (!this.ok(acceptedChars, nextChar)) {
                    stringBuilder.delete(i, i + 1);
                }

            }

            return stringBuilder;

        }

    }

    protected abstract char[] getAcceptedChars();

    protected boolean ok(char[] acceptedChars, char c) {
        for (int i = acceptedChars.length - 1; i >= 0; i--) {
            if (acceptedChars[i] == c) {
                return true;
            }
        }
        return false;
    }


}
