package com.dalverix.android.sap.util.inputfilters;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Converts inserted text to lower case.
 */
public class AllLowercaseInputFilter implements InputFilter {
    public AllLowercaseInputFilter() {

    }

    /**
     * @param source The piece of text being inserted into the android.widget.TextView; may be an android.text.Spanned,
     *               in which case markup information will be transferred to the result
     * @param start  The location of the text in text that is about to be inserted into the android.widget.TextView
     * @param end    The location of the text in text that is about to be inserted into the android.widget.TextView
     * @param dest   The text that is already displayed in the android.widget.TextView; may be an android.text.Spanned,
     *               in which case markup information will be transferred to the result
     * @param dstart The location of the text in dest that is about to be replaced by new text from source
     * @param dend   The location of the text in dest that is about to be replaced by new text from source
     * @return a CharSequence that can be used in place of source, it can be manipulated (e.g. reversing a String), or
     * null, meaning that source will be accepted unchanged.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Returns null without copying unless at least one upper-case character is found.
        for (int i = start; i < end; i++) {
            if (Character.isUpperCase(source.charAt(i))) {
                char[] chars = new char[end - start];

                TextUtils.getChars(source, start, end, chars, 0);

                // Uses the case rules of the default locale.
                String newValue = new String(chars).toLowerCase();
                // Spans from a Spanned source are copied onto the lowered text so styling survives
                // the replacement.
                if (source instanceof Spanned) {
                    SpannableString spannableString = new SpannableString(newValue);
                    TextUtils.copySpansFrom((Spanned) source, start, end, null, spannableString, 0);
                    return spannableString;
                } else {
                    return newValue;
                }
            }
        }

        // Return null to accept the original input.
        return null;

    }
}
