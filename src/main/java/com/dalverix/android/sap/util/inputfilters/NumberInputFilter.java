/*
 * Keeps a field's whole text a number with bounded digit counts before and after a decimal
 * character, optionally with a leading minus. The constructor compiles one pattern from its
 * settings. filter rebuilds the text as it would read after the edit, then accepts, trims or drops
 * the insertion by matching that text.
 */
package com.dalverix.android.sap.util.inputfilters;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Usage: NumberInputFilter(char decimalCharacter, int preDecimalPlaces, int decimalPlaces, boolean signed)
 */
public class NumberInputFilter implements InputFilter {

    private char decimalCharacter;
    private boolean signed;
    private int preDecimalPlaces;
    private int decimalPlaces;
    
    private Pattern pattern;

    public NumberInputFilter(char decimalCharacter, int preDecimalPlaces, int decimalPlaces, boolean signed) {
        this.decimalCharacter = decimalCharacter;
        this.preDecimalPlaces = preDecimalPlaces;
        this.decimalPlaces = decimalPlaces;
        this.signed = signed;

        createPattern();
    }

    private void createPattern() {
        final String PRE_DECIMAL = "[0-9]{1," + preDecimalPlaces + "}";
        final String SIGN = signed ? "-?" : "";
        // E.g. ',' with 3 and 2 places, signed, gives -?[0-9]{1,3}(\,[0-9]{0,2})?, which matches
        // "12," and "-123,45" but not "1234"; preDecimalPlaces must be at least 1 for the
        // quantifier to be valid.
        final String DEC_DIGITS = decimalPlaces > 0 ? "(\\" + decimalCharacter + "[0-9]{0," + decimalPlaces + "})?" : "";

        this.pattern = Pattern.compile(SIGN + PRE_DECIMAL + DEC_DIGITS);
    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {

        CharSequence replacedText = TextUtils.concat(dest.subSequence(0, destStart), source.subSequence(sourceStart, sourceEnd), dest.subSequence(destEnd, dest.length()));
        if (replacedText.length() == 0) {
            return null;
        }

        String text = replacedText.toString();
        // A lone sign is accepted so a negative number can be started.
        if (this.signed && text.equals("-")) {
            return null;
        }
        // When the decimal character is a comma, typed periods count as the separator.
        if (this.decimalCharacter == ',' && text.indexOf('.') != -1) {
            replacedText = text.replace('.', this.decimalCharacter);
        }
        Matcher matchsource = this.pattern.matcher(replacedText);
        // A match returns just the insertion with periods swapped for the decimal character. If
        // the field was empty, as on a paste, the first matching run is kept. Anything else is
        // dropped.
        if (matchsource.matches()) {

            return (source.subSequence(sourceStart, sourceEnd).toString().replace('.', this.decimalCharacter));

        } else if (matchsource.find() && dest.length() == 0) {

            return replacedText.subSequence(matchsource.start(), matchsource.end()).toString().replace('.', this.decimalCharacter);

        } else {
            return "";
        }

    }

}
