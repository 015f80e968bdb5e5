package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import java.util.Locale;

/**
 * Button that moves its left and right compound drawables inward so the icon sits next to the
 * centered text instead of at the button edges.
 */
public class CenteredIconButton extends AppCompatButton {
    /**
     * Indices follow getCompoundDrawables order: left, top, right, bottom.
     */
    private static final int LEFT = 0;
    private static final int RIGHT = 2;
    private static final int ALPHA_FULL = 255;
    private static final int ALPHA_DISABLED = 128;

    private Rect textBounds = new Rect();
    private Rect drawableBounds = new Rect();

    public CenteredIconButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CenteredIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public CenteredIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs after the superclass layout on every pass. Each pass rebuilds the left edge from
        // the drawable's current width, so repeated layouts do not accumulate shifts.
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - (getPaddingLeft() + getPaddingRight());
        Drawable drawables[] = getCompoundDrawables();
        // calculate the bounds of the text
        CharSequence text = getText();
        if (!TextUtils.isEmpty(text)) {
            TextPaint paint = getPaint();
            int availableWidth = width;
            // reduce the bounds if there is a drawable on the left
            if (drawables[LEFT] != null) {
                availableWidth -= getCompoundDrawablePadding() + drawables[LEFT].getBounds().width() + getRightPaddingOffset();
            }
            // reduce the bounds if there is also a drawable on the right
            if (drawables[RIGHT] != null) {
                availableWidth -= getCompoundDrawablePadding() + drawables[RIGHT].getBounds().width() + getLeftPaddingOffset();
            }
            // Width is measured on upper-cased text, so the offsets match only when the button
            // draws its label in capitals.
            String textString = text.toString().toUpperCase(Locale.getDefault());
            // find the number of characters that can fit in the width bounds
            int characters = paint.breakText(textString, true, availableWidth, null);
            paint.getTextBounds(textString, 0, characters, textBounds);
        } else {
            // Empty text has zero width, so the drawables are centered on their own.
            textBounds.setEmpty();
        }
        // offset left drawable
        if (drawables[LEFT] != null) {
            drawables[LEFT].copyBounds(drawableBounds);
            // subtract the text width to get the total space available without
            // the drawables
            int offset = width - (textBounds.width() + drawableBounds.width());
            // the center point (ignoring left/right drawables)
            offset += getRightPaddingOffset();
            // divide by two to center the remaining space
            offset /= 2;
            // subtract any padding between the two drawables (if needed)
            offset -= getCompoundDrawablePadding();
            // apply the offset to the bounds
            drawableBounds.set(offset, drawableBounds.top, offset + drawableBounds.width(), drawableBounds.bottom);
            // apply the bounds to the drawable
            drawables[LEFT].setBounds(drawableBounds);
            // Alpha is updated only here, during layout.
            if (isEnabled())
                drawables[LEFT].setAlpha(ALPHA_FULL);
            else
                drawables[LEFT].setAlpha(ALPHA_DISABLED);
        }
        // offset right drawable
        if (drawables[RIGHT] != null) {
            drawables[RIGHT].copyBounds(drawableBounds);
            // subtract left and right drawables from total width
            int offset = textBounds.width() + drawableBounds.width() - width;
            // the center point (ignoring left/right drawables)
            offset += getLeftPaddingOffset();
            // divide by two to center the remaining space
            offset /= 2;
            // add any padding between the two drawables
            offset += getCompoundDrawablePadding();
            // apply the offset to the bounds
            drawableBounds.set(offset, drawableBounds.top, offset + drawableBounds.width(), drawableBounds.bottom);
            // apply the bounds to the drawable
            drawables[RIGHT].setBounds(drawableBounds);
            if (isEnabled())
                drawables[RIGHT].setAlpha(ALPHA_FULL);
            else
                drawables[RIGHT].setAlpha(ALPHA_DISABLED);
        }
    }
}
