/*
 * Lays two toolbars side by side in a horizontal row, both inflated from the same toolbar layout.
 * Their shares of the width come from weights set by XML attributes or by the setters. A
 * background colour is applied to the two toolbars, not to the row itself.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.Toolbar;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.util.LayoutUtils;

public class DualToolbar extends LinearLayout {
	
	private Toolbar leftBar;
	private Toolbar rightBar;
	
	public DualToolbar(Context context) {
		this(context, null);
	}

	public DualToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		// Inflating with this view as the parent, without attaching, gives the toolbars
		// LinearLayout params, which the weight casts below rely on.
		leftBar = (Toolbar) LayoutInflater.from(context).inflate(R.layout.toolbar, this, false);
		leftBar.setId(LayoutUtils.generateViewId());
		rightBar = (Toolbar) LayoutInflater.from(context).inflate(R.layout.toolbar, this, false);
		rightBar.setId(LayoutUtils.generateViewId());

		if(attrs!= null){
			TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.DualToolbar);

			for(int i = 0; i < arr.getIndexCount(); i++) {
				int attr = arr.getIndex(i);

				// Attribute indexes 0 and 1 are the left and right weights in the DualToolbar
				// styleable, in that order.
				switch (attr) {
					case 0: // left weight
						float leftWeight = arr.getFloat(attr, 1f);
						((LayoutParams)leftBar.getLayoutParams()).weight = leftWeight;
						break;
					case 1: // right weight
						float rightWeight = arr.getFloat(attr, 1f);
						((LayoutParams)rightBar.getLayoutParams()).weight = rightWeight;
						break;
				}
			}
			arr.recycle();
		}

		addView(leftBar);
		addView(rightBar);
	}

	/**
	 * Changes the existing params in place without calling setLayoutParams.
	 */
	public void setLeftWeight(float weight){
		((LayoutParams)leftBar.getLayoutParams()).weight = weight;
	}

	public void setRightWeight(float weight){
		((LayoutParams)rightBar.getLayoutParams()).weight = weight;
	}

	@Override
	public void setBackgroundColor(@ColorInt int color) {
		leftBar.setBackgroundColor(color);
		rightBar.setBackgroundColor(color);
	}

	public Toolbar getLeftBar() {
		return leftBar;
	}

	public Toolbar getRightBar() {
		return rightBar;
	}
}
