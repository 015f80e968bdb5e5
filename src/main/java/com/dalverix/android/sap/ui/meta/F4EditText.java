/*
 * Makes an input field that shows an F4 help icon at its end. Every constructor runs the same
 * setup, which sizes the icon relative to the text and turns off focus, so the field acts as a tap
 * target rather than a typing surface.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.util.ImageUtils;

public class F4EditText extends AppCompatEditText {

    public F4EditText(Context context) {
        super(context);
        init();
    }

    public F4EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public F4EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.f4help);
        // setCompoundDrawables needs bounds already set, so the icon is scaled first to 1.5 times
        // the text size; for example, 32 px text gives 48.
        ImageUtils.setScaledBounds(drawable, getTextSize() * 1.5);
        setCompoundDrawables(null, null, drawable, null);
        setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.text_input_compound_padding));
        setFocusable(false);
    }

}
