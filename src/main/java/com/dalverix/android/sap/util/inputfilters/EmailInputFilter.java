package com.dalverix.android.sap.util.inputfilters;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Rejects input that would not form a valid e-mail address.
 */
public class EmailInputFilter implements InputFilter {

    /**
     * One or more local-part characters, at most one '@', then any number of the same characters,
     * so partial addresses such as "a@" pass while typing.
     */
    private Pattern mPattern = Pattern.compile("[0-9a-zA-Z!\\$%&'\\*\\+\\-/=\\?\\^_{}\\|\\.]+@?[0-9a-zA-Z!\\$%&'\\*\\+\\-/=\\?\\^_{}\\|\\.]*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Build input text
        CharSequence replacedText = TextUtils.concat(dest.subSequence(0, dstart), source.subSequence(start, end), dest.subSequence(dend, dest.length()));
        // Returning the replaced part of dest cancels the edit, leaving the field as it was.
        return isValidEmail(replacedText) ? null : dest.subSequence(dstart, dend);

    }

    /**
     * Validates the text against the pattern.
     *
     * @param text The text which you want to validate
     * @return True if the text is empty or matches the pattern, otherwise false
     */
    private boolean isValidEmail(CharSequence text) {
        // Empty text passes so the field can be cleared.
        return TextUtils.isEmpty(text) || mPattern.matcher(text).matches();
    }

}
