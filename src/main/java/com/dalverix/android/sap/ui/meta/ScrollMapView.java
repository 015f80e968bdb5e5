/*
 * Map view inside a scrolling container: on a press it asks the parent to stop intercepting touch
 * events, and on release it allows interception again, so dragging the map does not scroll the
 * container.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

public class ScrollMapView extends MapView {

    public ScrollMapView(final Context context) {
        super(context);
    }

    public ScrollMapView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollMapView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollMapView(final Context context, final GoogleMapOptions options) {
        super(context, options);
    }


    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        int eventAction = event.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        super.dispatchTouchEvent(event);
        // Reports every event as consumed, whatever the map did with it, so this view keeps
        // receiving the rest of the gesture.
        return true;
    }
}
