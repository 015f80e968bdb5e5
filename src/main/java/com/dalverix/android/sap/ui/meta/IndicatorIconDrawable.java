/*
 * Draws a bitmap icon with either an error arrow or a count in its lower right corner, both placed
 * against the bitmap's intrinsic size. The error state starts on, so the arrow is drawn until
 * setErrorState(false), and only then does a positive indicatorCount appear. The setters only
 * change fields. A redraw needs invalidateSelf, which here also invalidates the host view.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.dalverix.android.sap.R;

public class IndicatorIconDrawable extends BitmapDrawable {

	private int indicatorCount;

	private boolean errorState;
	private Bitmap errorArrow;
	
	private Paint indicatorPaint = new Paint();
	private float textSizeDefault;
	private float textSizeSmall;
	private float textSizeTiny;

    public IndicatorIconDrawable(Resources res, Bitmap bitmap, int indicatorColor) {
        super(res, bitmap);
        
        indicatorPaint.setColor(indicatorColor);        
        textSizeDefault = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, res.getDisplayMetrics());
        textSizeSmall = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, res.getDisplayMetrics());
        textSizeTiny = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, res.getDisplayMetrics());
        
        indicatorPaint.setTextSize(textSizeDefault);        
        indicatorPaint.setAntiAlias(true);
        
        // A black indicator color gets the black arrow; every other color gets the white one.
        if ( indicatorColor == Color.BLACK ) {
        	errorArrow = BitmapFactory.decodeResource(res, R.drawable.error_arrow_black);
        }else{
        	errorArrow = BitmapFactory.decodeResource(res, R.drawable.error_arrow_white);
        }
        
        errorState = true;
    }

    @Override
    public void invalidateSelf() {
    	super.invalidateSelf();

    	Drawable.Callback cb = getCallback();
    	if(cb instanceof View) {
    		((View)cb).invalidate();
    	}
    }
    
    
    @Override
    public void draw(Canvas canvas) {
    	super.draw(canvas);
    	
    	if ( errorState ) {
			// Only 64% of the arrow width is subtracted, so the rest reaches past the right edge:
			// a 50px arrow on a 100px icon starts at x 68 and ends at 118.
			final float arrowWidth = errorArrow.getWidth() * 0.64f;
			final float arrowHeight = errorArrow.getHeight();
			
			canvas.drawBitmap(errorArrow, this.getIntrinsicWidth() - arrowWidth, this.getIntrinsicHeight() - arrowHeight, this.getPaint());
    	}
    	else if ( indicatorCount > 0 ) {
    		float offset;
    		float marginFactor;
    		
    		// A canvas wider than the icon gets 10sp digits. Otherwise counts below 100 use 9sp
    		// and larger counts 7sp. The text starts 1.5, 2 or 3 widths of "1" left of the right
    		// edge, so a 6px "1" with factor 2 starts 12px from the edge. The baseline sits on the
    		// bottom edge.
    		if ( canvas.getWidth() > this.getIntrinsicWidth() ) {
    			indicatorPaint.setTextSize(textSizeDefault);
    			offset = indicatorPaint.measureText("1");
    			marginFactor = 1.5f;
    		}else if ( indicatorCount<100 ) {
    			indicatorPaint.setTextSize(textSizeSmall);
    			offset = indicatorPaint.measureText("1");
    			marginFactor = 2.0f;
    		}else{
    			indicatorPaint.setTextSize(textSizeTiny);
    			offset = indicatorPaint.measureText("1");
    			marginFactor = 3.0f;
    		}
    		
    		canvas.drawText(Integer.toString(indicatorCount), this.getIntrinsicWidth() - (offset*marginFactor), this.getIntrinsicHeight(), indicatorPaint);
    	}
    }
    
    public int getIndicatorCount() {
		return indicatorCount;
	}

	public void setIndicatorCount(int indicatorCount) {
		this.indicatorCount = indicatorCount;
	}
	
	public boolean isErrorState() {
		return errorState;
	}
	
	public void setErrorState(boolean errorState) {
		this.errorState = errorState;
	}
}
