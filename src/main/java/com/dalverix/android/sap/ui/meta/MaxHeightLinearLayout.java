/*
 * A linear layout whose measured height is capped at a percentage of the current screen height, 30
 * by default. onMeasure ignores the height spec it is given and measures the children with an
 * at-most limit at that cap, so shorter content still wraps to its own size.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalverix.android.sap.util.LayoutUtils;

public class MaxHeightLinearLayout extends LinearLayout {

    private int maxHeightPercentage = 30;

    public MaxHeightLinearLayout(Context context) {
        super(context);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Resources resources = getContext().getResources();
        // Multiplying before dividing keeps integer precision; for example, a 2000 px screen at 30
        // gives 2000 * 30 / 100 = 600 px.
        int maxHeight = LayoutUtils.getCurrentScreenHeight(resources) * maxHeightPercentage / 100;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }

    /**
     * The value is not range-checked, and setting it does not request a new layout; it applies at
     * the next measure pass.
     */
    public void setMaxHeightPercentage(int maxHeightPercentage) {
        this.maxHeightPercentage = maxHeightPercentage;
    }
}
