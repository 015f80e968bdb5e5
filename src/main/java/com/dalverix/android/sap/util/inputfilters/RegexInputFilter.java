package com.dalverix.android.sap.util.inputfilters;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Rejects input that would make the text no longer match the given regular expression.
 */
public class RegexInputFilter implements InputFilter {

    private Pattern pattern;

    /**
     * The pattern must accept every intermediate text while typing; for example "[0-9]{3}" rejects
     * "1" and so can never be filled key by key.
     */
    public RegexInputFilter(String regex) {
        pattern = Pattern.compile(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Build input text
        CharSequence replacedText = TextUtils.concat(dest.subSequence(0, dstart), source.subSequence(start, end), dest.subSequence(dend, dest.length()));
        // Returning the replaced part of dest cancels the edit entirely.
        return isValid(replacedText) ? null : dest.subSequence(dstart, dend);

    }

    /**
     * Validates the text against the pattern.
     *
     * @param text The text which you want to validate
     * @return True if the text is empty or matches the pattern, otherwise false
     */
    private boolean isValid(CharSequence text) {
        // Empty text passes so the field can be cleared.
        return TextUtils.isEmpty(text) || pattern.matcher(text).matches();
    }

}
