package com.dalverix.android.sap.ui.meta;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports single taps on a view. The view still handles every touch itself, and the whole gesture
 * is taken, so a view that is not clickable also gets the taps.
 */
public abstract class OnSingleTapListener implements View.OnTouchListener {

    private GestureDetector gestureDetector;

    public abstract boolean onSingleTapConfirmed(MotionEvent e);

    public abstract boolean onSingleTapUp(MotionEvent e);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return OnSingleTapListener.this.onSingleTapConfirmed(e);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return OnSingleTapListener.this.onSingleTapUp(e);
                }
            });
        }
        gestureDetector.onTouchEvent(event);
        v.onTouchEvent(event);
        return true;
    }
}
