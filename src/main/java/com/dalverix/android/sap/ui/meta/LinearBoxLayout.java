/*
 * A horizontal or vertical layout that carries a fixed title and, when asked, collects every
 * DataServiceLineView nested anywhere beneath it. getLineViews walks the current child tree on
 * each call, so the result reflects the children present at that moment. The layout also holds a
 * ToggleBoxLayout reference that is set and read only from outside.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class LinearBoxLayout extends LinearLayout implements BoxDisplay {

    /**
     * Set only by the constructors and never changed afterwards, so getTitle returns exactly what
     * was passed in, null included.
     */
    private String title;

    public LinearBoxLayout(Context context, String title) {
        super(context);
        this.title = title;
    }

    public LinearBoxLayout(Context context, AttributeSet attrs, String title) {
        super(context, attrs);
        this.title = title;
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public List<DataServiceLineView> getLineViews() {
        // A new list is built on every call, so later child changes do not alter a list handed out
        // earlier.
        List<DataServiceLineView> lines = new ArrayList<>();
        addLineViewsFromViewGroup(this, lines);
        return lines;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Depth-first walk in child index order, so nested lines keep their visual order; for example,
     * children [line A, group G holding line B, line C] give [A, B, C]. A child that is a
     * DataServiceLineView is taken as it is, and its own children are never searched.
     */
    private void addLineViewsFromViewGroup(ViewGroup viewGroup, List<DataServiceLineView> lineViews) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof DataServiceLineView) {
                DataServiceLineView dsLine = (DataServiceLineView) child;
                lineViews.add(dsLine);
            } else if (child instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) child;
                addLineViewsFromViewGroup(group, lineViews);
            }
        }
    }

    /**
     * Kept only for callers; nothing in this class reads it.
     */
    private ToggleBoxLayout toggleBoxLayout;
    public ToggleBoxLayout getToggleBoxLayout() {
        return toggleBoxLayout;
    }

    public void setToggleBoxLayout(ToggleBoxLayout toggleBoxLayout) {
        this.toggleBoxLayout = toggleBoxLayout;
    }
}
