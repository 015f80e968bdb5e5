package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal flow layout.
 */
public class FlowLayout extends ViewGroup {
	
	private static final String LOG_TAG = "FlowLayout";
	
	/**
	 * Largest number of items in one row in column mode; zero or less means no limit.
	 */
	private int maxItemsPerRow;
	
	/**
	 * When true, each row packs children at their own widths and is centered. Otherwise each row
	 * is split into equal-width columns.
	 */
	private boolean centerHorizontal;
	
	/**
	 * Children of the row being laid out. It is only created in centered mode, and only that mode
	 * uses it.
	 */
	private List<View> lineElements;

	public FlowLayout(Context context) {
		// -1 turns the per-row item limit off.
		this(context, -1, false);
	}
	
	public FlowLayout(Context context, int maxItemsPerRow, boolean centerHorizontal) {
		this(context, maxItemsPerRow, centerHorizontal, null);
	}

	public FlowLayout(Context context, int maxItemsPerRow, boolean centerHorizontal, AttributeSet attrs) {
		super(context, attrs);		
		this.maxItemsPerRow = maxItemsPerRow;
		this.centerHorizontal = centerHorizontal;
		if (centerHorizontal)
			lineElements = new ArrayList<>();
	}

	/**
	 * Sums the row heights, with rows broken the same way onLayout breaks them. The reported width
	 * is always the full width from the spec, padding included, whatever the children need.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Usable width and height inside the padding
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

		// The maximum height required (line1, line2, ...)
		int height = getPaddingTop();
		
		// Current horizontal position in a line
		int length = getPaddingLeft();
		
		int count = getChildCount();
		if (centerHorizontal) {
			int lineHeight = 0;
			for (int i = 0; i < count; i++) {
				View child = this.getChildAt(i);				
				if (child.getVisibility() != View.GONE) {
					LayoutParams lp = (LayoutParams) child.getLayoutParams();
					
					// Measure with the usable width as upper bound
					child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), 
							MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
					
					// Get the needed dimensions for the child
					int childw = child.getMeasuredWidth();
					
					// wrap to the next line if the needed width for the children
					// on the current line would exceed the usable width
					if (length + childw > maxWidth + getPaddingLeft()) {
						length = getPaddingLeft();
						height += lineHeight;
						lineHeight = 0;
					}
					// Row height includes the vertical spacing of its tallest entry.
					lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.verticalSpacing);
					
					// Spacing follows every child, including the last one on a row, and counts
					// toward the next wrap check.
					length += childw + lp.horizontalSpacing;
				}
			}
			
			height += lineHeight;
		} else {
			// The index only advances when a child fits, so the child that ends a row is measured
			// again as the first child of the next row.
			for (int i = 0; i < this.getChildCount();) {
				boolean wrapped = false;
				
				// Max height for a line
				int lineHeight = 0;
				
				// Max width for a column in a line
				int columnWidth = 0;
				
				// Number of items in the current line
				int currentItems = 0;
				
				while (!wrapped && i < this.getChildCount()) {
					View child = this.getChildAt(i);
					if (child.getVisibility() != View.GONE) {
						LayoutParams lp = (LayoutParams) child.getLayoutParams();
						
						// Measure with the usable width as upper bound
						child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), 
								MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
						
						// Get the needed dimensions for the child
						lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.verticalSpacing);
						int newColumnWidth = Math.max(columnWidth, child.getMeasuredWidth());
	
						// A limit of zero or less never ends a row by count; only the width does.
						if (maxItemsPerRow <= 0 || currentItems < maxItemsPerRow) {
							// Every column in a row is as wide as its widest child so far, and a
							// row fits while (column width + spacing) × item count stays within
							// the width. Example: widest 90, spacing 10, third item: 100 × 3 = 300
							// must not exceed the width.
							if (currentItems == 0 || (newColumnWidth + lp.horizontalSpacing) * (currentItems + 1) <= maxWidth) {
								columnWidth = newColumnWidth;
								++currentItems;
							} else {
								wrapped = true;
							}
						} else {
							wrapped = true;
						}
					}
					
					if (!wrapped)
						++i;
				}
				
				height += lineHeight;
			}
		}
		setMeasuredDimension(maxWidth + getPaddingLeft() + getPaddingRight(), height + getPaddingBottom());
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new FlowLayout.LayoutParams(1, 1);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Both passes cast every child's params to this type.
		return p instanceof FlowLayout.LayoutParams;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int width = r - l;
		
		// Layout based on the padding
		// The first element appears at left + paddingLeft
		int xpos = getPaddingLeft();
		// The first row appears at top + paddingTop
		int ypos = getPaddingTop();
		// The left side of the cell
		int xleft = getPaddingLeft();
		
		if (centerHorizontal) {
			lineElements.clear();
			for (int i = 0; i < count; i++) {
				View child = this.getChildAt(i);
				if (child.getVisibility() != View.GONE) {
					// The width and height of the child
					int childw = child.getMeasuredWidth();
					LayoutParams lp = (LayoutParams) child.getLayoutParams();
					
					// Wrap to the next line if the needed width for the children
					// on the current line would exceed the usable width
					if (xpos + childw > (width - getPaddingRight())) {
						// Shifts the row right by half of the remaining space. xpos already
						// includes the trailing spacing of the last child. Example: width 500,
						// xpos 380 puts the row 60 further right.
						xpos = xleft + (width - xpos) / 2;
						int lineHeight = 0;
						
						// Children are placed only once the row is closed, because the offset
						// needs the full row width.
						for (int j = 0; j < lineElements.size(); j++) {
							View lineChild = lineElements.get(j);
							int childw1 = lineChild.getMeasuredWidth();
							int childh1 = lineChild.getMeasuredHeight();
							LayoutParams lp1 = (LayoutParams) lineChild.getLayoutParams();
							lineChild.layout(xpos, ypos, xpos + childw1, ypos + childh1);
							xpos += childw1 + lp1.horizontalSpacing;
							lineHeight = Math.max(lineHeight, childh1 + lp1.verticalSpacing);
						}
						
						ypos += lineHeight;
						xpos = xleft = getPaddingLeft();
						lineElements.clear();
					}
					
					lineElements.add(child);					
					xpos += childw + lp.horizontalSpacing;
				}
			}
			
			// The last row is never closed by a wrap, so it is placed here.
			if (lineElements.size() > 0) {
				xpos = xleft + (width - xpos) / 2;
				for (int i = 0; i < lineElements.size(); i++) {
					View lineChild = lineElements.get(i);
					int childw = lineChild.getMeasuredWidth();
					int childh = lineChild.getMeasuredHeight();
					LayoutParams lp = (LayoutParams) lineChild.getLayoutParams();
					lineChild.layout(xpos, ypos, xpos + childw, ypos + childh);
					xpos += childw + lp.horizontalSpacing;
				}
			}
		
			lineElements.clear();
		} else {
			width -= getPaddingLeft() + getPaddingRight();
			for (int i = 0; i < this.getChildCount();) {
				boolean wrapped = false;
				
				// Max height for a line
				int lineHeight = 0;
				
				// Max width for a column in a line
				int columnWidth = 0;
				
				// Number of items in the current line
				int currentItems = 0;
				
				// Sum of the horizontal spacing of the items in the current line
				int innerSpacing = 0;
				
				// The start position of the current line
				int linestart = i;
				
				while (!wrapped && i < this.getChildCount()) {
					View child = this.getChildAt(i);
					if (child.getVisibility() != View.GONE) {
						LayoutParams lp = (LayoutParams) child.getLayoutParams();
						
						int newColumnWidth = Math.max(columnWidth, child.getMeasuredWidth());
						
						if (maxItemsPerRow <= 0 || currentItems < maxItemsPerRow) {
							if (currentItems == 0 || (newColumnWidth + lp.horizontalSpacing) * (currentItems + 1) <= width) {
								// +padding of every column
								innerSpacing += lp.horizontalSpacing;
								columnWidth = newColumnWidth;
								++currentItems;
							} else {
								wrapped = true;	
							}
						} else {
							wrapped = true;								
						}
					}
					
					if (!wrapped)
						++i;
				}

				// Expand columns to fill line (width)
				int usedWidth = innerSpacing + currentItems * columnWidth;
				if (usedWidth < width) {
					// Spreads the leftover width evenly over the columns. Integer division drops
					// the remainder, so up to currentItems - 1 pixels stay unused. The guard
					// avoids dividing by zero on an empty row. Example: width 400, three columns
					// of 100 with spacing 10: used 330, each column grows by 23.
					int columnOffset = ((width - usedWidth) / (currentItems == 0 ? 1 : currentItems));
					columnWidth += columnOffset;
				}
				
				// Walks the row's children again, now that the final column width is known.
				for (int j = linestart; j < i; j++) {						
					View child = this.getChildAt(j);
					if (child.getVisibility() != View.GONE) {
						LayoutParams lp = (LayoutParams) child.getLayoutParams();
						
						// Half the spacing goes on each side of a column.
						xpos += (lp.horizontalSpacing / 2);
						int childh = child.getMeasuredHeight();
						
						// Layout the child, using the column width computed
						// above instead of what the child declared in its
						// LayoutParams
						child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), 
								MeasureSpec.makeMeasureSpec(childh, MeasureSpec.EXACTLY));
						child.layout(xpos, ypos + lp.verticalSpacing, xpos + columnWidth, ypos + lp.verticalSpacing + childh);
						
						// This line's height is as least as high as this
						// element's
						lineHeight = Math.max(lineHeight, childh + lp.verticalSpacing);
	
						// The next element of the line appears with the
						// right side of the current element
						// + the horizontal spacing
						xpos += (lp.horizontalSpacing / 2) + columnWidth;
					}
				}
				
				// The next line's first element appears at the bottom of the
				// current line with "left" left
				xpos = getPaddingLeft();
				ypos += lineHeight;
			}
		}
	}

	/**
	 * Holds only the spacing. Width and height are fixed at 0 and are not read by this layout.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		private final int horizontalSpacing;
		private final int verticalSpacing;

		/**
		 * Creates a new set of layout parameters.
		 * 
		 * @param horizontalSpacing the horizontal spacing of the view
		 * 
		 * @param verticalSpacing the vertical spacing of the view
		 */
		public LayoutParams(int horizontalSpacing, int verticalSpacing) {
			super(0, 0);
			this.horizontalSpacing = horizontalSpacing;
			this.verticalSpacing = verticalSpacing;
		}
	}
}
