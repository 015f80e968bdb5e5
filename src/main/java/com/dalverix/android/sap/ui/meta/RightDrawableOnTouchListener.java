/*
 * Touch listener for a text view that sends presses on its right compound drawable to
 * onDrawableTouch, which subclasses implement. The drawable is captured once in the constructor,
 * so one set later is not seen.
 */
package com.dalverix.android.sap.ui.meta;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {

	private static final int TOUCH_MARGIN = 10;

	private Drawable drawable;

	public RightDrawableOnTouchListener(TextView view) {
		Drawable[] drawables = view.getCompoundDrawables();
		if (drawables.length == 4) {
			drawable = drawables[2];
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
			int eventX = (int) event.getX();
			int eventY = (int) event.getY();
			Rect bounds = drawable.getBounds();

			// The hit area is a strip at the right edge as wide as the drawable's bounds, widened
			// by TOUCH_MARGIN on each side; misses and other actions return false.
			if (eventX >= (v.getWidth() - bounds.width() - TOUCH_MARGIN) && eventX <= (v.getWidth() - v.getPaddingRight() + TOUCH_MARGIN)
					&& eventY >= (v.getPaddingTop() - TOUCH_MARGIN) && eventY <= (v.getHeight() - v.getPaddingBottom() + TOUCH_MARGIN)) {
				return onDrawableTouch(event);
			}
		}
		return false;
	}

	public abstract boolean onDrawableTouch(final MotionEvent event);
}
