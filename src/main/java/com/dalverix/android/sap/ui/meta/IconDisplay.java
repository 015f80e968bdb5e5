/*
 * Builds a tile with an icon above its text and a round count badge pinned to the icon's top right
 * corner. It also carries a backend id and a DataServiceTab for callers to read back. The setters
 * pass appearance on to the icon text view, and setBadgeCount shows the badge only for positive
 * counts.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.materials.dataservices.DataServiceTab;
import com.dalverix.android.sap.util.LayoutUtils;

public class IconDisplay extends RelativeLayout {

	private String backendId;
	
	private DataServiceTab section;
	
	private TextView iconView;
	
	private TextView badgeView;
	
	private int badgeCount;
	
	public IconDisplay(Context context, String backendId, DataServiceTab section) {
		super(context);

		this.backendId = backendId;
		this.section = section;
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		iconView = new TextView(context);
		// Generated ids let the badge's RelativeLayout rules refer to the icon view.
		iconView.setId(LayoutUtils.generateViewId());
		iconView.setLayoutParams(params);
		iconView.setGravity(Gravity.CENTER);
		addView(iconView);
		
		badgeView = new TextView(context);
		badgeView.setId(LayoutUtils.generateViewId());
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Aligning the top and right edges with the icon puts the badge over the icon's upper
		// right corner.
		params.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
		params.addRule(RelativeLayout.ALIGN_RIGHT, iconView.getId());

		badgeView.setLayoutParams(params);
		badgeView.setTextColor(Color.WHITE);
		// 16 is in scaled pixels, the default unit of setTextSize.
		badgeView.setTextSize(16);
		badgeView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		badgeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.badge_circle));
		
		badgeView.setVisibility(View.GONE);
		addView(badgeView);
	}
	
	public String getBackendId() {
		return backendId;
	}

	public DataServiceTab getSection() {
		return section;
	}

	/**
	 * Exposes the icon's text paint, for example so a caller can measure label text before
	 * choosing a width.
	 */
	public Paint getPaint() {
		return iconView.getPaint();
	}

	public void setIcon(Drawable drawable) {
		// setCompoundDrawables uses the drawable's existing bounds, so the caller must have set
		// them. The drawable is shown above the text.
		iconView.setCompoundDrawables(null, drawable, null, null);
	}

	public void setText(String text) {
		iconView.setText(text);
	}
	
	public void setTextColor(int color) {
		iconView.setTextColor(color);
	}

	public void setTextTopPadding(int padding) {
		iconView.setCompoundDrawablePadding(padding);
	}

	public void setWidth(int width) {
		iconView.setWidth(width);
	}

	public void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
		
		// The text is updated even while the badge stays hidden; a count of zero or less hides it.
		badgeView.setText(Integer.toString(badgeCount));
		
		if ( this.badgeCount > 0 ) {
			badgeView.setVisibility(View.VISIBLE);
		}else{
			badgeView.setVisibility(View.GONE);
		}
	}
	
}
