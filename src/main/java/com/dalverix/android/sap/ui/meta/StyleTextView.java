package com.dalverix.android.sap.ui.meta;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import com.dalverix.android.sap.util.ThemeUtils;

/**
 * A text view in a theme style's text colour and font style.
 */
public class StyleTextView extends AppCompatTextView {

    public StyleTextView(Context context, int textColor, String fontStyle) {
        super(context);
        setTextColor(textColor);
        setTypeface(ThemeUtils.getTypeFace(fontStyle, getTypeface()));
    }
}
