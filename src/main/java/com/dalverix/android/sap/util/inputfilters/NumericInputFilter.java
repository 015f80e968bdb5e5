/*
 * Filters inserted text to digits, plus an optional leading minus and points and commas limited by
 * the NONE, ONCE or INFINITE settings. filter scans forward to the first character that breaks a
 * rule, counting the points and commas the insertion itself adds and checking dest for separators
 * already present. If every character passes it returns null, and one bad character yields an
 * empty string. Otherwise the inserted range is copied and the non-digits from the first failure
 * on are removed.
 */
package com.dalverix.android.sap.util.inputfilters;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class NumericInputFilter implements InputFilter {

    protected boolean minus;
    protected static final char[] numbers = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    /**
     * Modes for comma and point: NONE forbids the separator, ONCE allows one in the field, and
     * INFINITE sets no limit.
     */
    public static final int NONE = 0;
    public static final int ONCE = 1;
    public static final int INFINITE = 2;

    private int comma;
    private int point;

    public NumericInputFilter(boolean minus, int comma, int point) {
        this.minus = minus;
        this.comma = comma;
        this.point = point;
    }

    @Override
    public CharSequence filter(CharSequence source, int start,
                               int end, Spanned dest, int dstart, int dend) {

        int pointCounter = 0;
        int commaCounter = 0;

        int nonOkCar = start;

        while (nonOkCar < end) {
            final char nextChar = source.charAt(nonOkCar);
            if (nextChar == '-') {
                // A minus passes only at the very start of the resulting text, and only when dest
                // does not already begin with one, unless text is being replaced (dend > 0). E.g.
                // with dstart 0 and an empty dest, "-5" keeps its minus.
                if (minus && nonOkCar - start + dstart <= 0
                        && (dend > 0 || dest.length() == 0 || dest.charAt(0) != '-')) {
                    // a minus sign is only allowed at the very beginning
                    nonOkCar += 1;
                } else {
                    break;
                }

            } else if (nextChar == '.') {

                // check, if we are allowed to have points any more

                if (point == NONE) {
                    break;
                } else {
                    if (point == ONCE) {
                        // With ONCE, a point is refused if dest or this insertion already has one.
                        // It is also refused if a comma is present, unless commas are INFINITE, so
                        // the two separators exclude each other.
                        if (dest.toString().indexOf('.') > -1 || pointCounter != 0) {
                            break;
                        }

                        if (comma == INFINITE) {
                            ;
                        } else {
                            if (dest.toString().indexOf(',') > -1 || commaCounter != 0) {
                                break;
                            }
                        }
                    }
                }
                // everything is ok to go on.
                nonOkCar += 1;
                pointCounter += 1;

            } else if (nextChar == ',') {
                // the same as above with commas, simply inverted

                // check, if we are allowed to have commas any more

                if (comma == NONE) {
                    break;
                } else {
                    if (comma == ONCE) {
                        if (dest.toString().indexOf(',') > -1 || commaCounter != 0) {
                            break;
                        }

                        if (point == INFINITE) {
                            ;
                        } else {
                            if (dest.toString().indexOf('.') > -1 || pointCounter != 0) {
                                break;
                            }
                        }
                    }
                }

                // everything is ok to go on.
                nonOkCar += 1;
                commaCounter += 1;

            } else if (this.ok(numbers, nextChar)) {
                nonOkCar += 1;
            } else {
                break;
            }
        }


        if (nonOkCar == end) {
            return null;
        } else if (end - start == 1) {
            return "";
        } else {

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(source, start, end);

            // The cleanup keeps digits only, so any point, comma or minus at or after the first
            // failure is dropped even if it would have passed; characters before nonOkCar stay.
            for (int i = end - start - 1; i >= (nonOkCar - start); i--) {

                char nextChar = source.charAt(i + start);
                if (!this.ok(numbers, nextChar)) {
                    stringBuilder.delete(i, i + 1);
                }
            }

            return stringBuilder;
        }
    }

    protected boolean ok(char[] acceptedChars, char c) {
        for (int i = acceptedChars.length - 1; i >= 0; i--) {
            if (acceptedChars[i] == c) {
                return true;
            }
        }
        return false;
    }
}
