/*
 * Builds a vertical box with a right-aligned icon above a content view. Each tap flips the open
 * flag, and setOpen keeps the content's visibility and the icon image in step with it.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalverix.android.sap.R;

/**
 * A box whose content is shown or hidden by a tap on its expand/collapse icon.
 */
public class ToggleBoxLayout extends LinearLayout implements View.OnClickListener {

    private final ImageView toggleView;
    private final View content;
    private boolean open;

    public ToggleBoxLayout(Context context, View content, boolean open) {
        super(context);
        setOrientation(VERTICAL);
        this.content = content;

        toggleView = new ImageView(context);
        toggleView.setOnClickListener(this);
        LayoutParams toggleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        toggleParams.gravity = Gravity.RIGHT;
        addView(toggleView, toggleParams);
        // Added after the icon, so in the vertical layout the content sits below it.
        addView(content);

        // Runs last, as it uses both toggleView and content, and sets the starting state.
        setOpen(open);
    }

    @Override
    public void onClick(View v) {
        setOpen(!open);
    }

    private void setOpen(boolean open) {
        this.open = open;
        // GONE rather than INVISIBLE, so a closed box takes no space.
        content.setVisibility(open ? VISIBLE : GONE);
        toggleView.setImageResource(open ? R.drawable.action_collapse_white : R.drawable.action_expand_white);
    }
}
