/*
 * Places a set of input views in a grid whose column widths are percentages of the available
 * width. The constructor wraps each view in its own RelativeLayout, stores the wrapper by input
 * name and adds it to the inflated grid, but sets no sizes. When onLayout sees a new width it
 * posts setSpecs, which gives each wrapper its row and column spec and a pixel width, then
 * positions the view inside the wrapper by the input's alignment. inputs and views are parallel
 * lists matched by index, and onChildVisibilityChanged uses the same matching.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.gridlayout.widget.GridLayout;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.GridLayoutInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.util.LayoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class GridLayoutInputView extends GridLayout {

    private static final String LOG_TAG = "GridLayoutInputView";

    private final List<Input> inputs;
    /**
     * Column widths in percent, one per token that parsed; their count becomes the grid's column
     * count.
     */
    private List<Integer> columnWidths;
    private final GridLayoutInput gridLayoutInput;
    private final List<View> views;

    /**
     * Wrapper per input name, filled in the constructor and read in setSpecs; if two inputs share
     * a name, the map keeps only the last wrapper.
     */
    private HashMap<String, RelativeLayout> layoutHashMap = new HashMap<>();

    /**
     * Width last handed to setSpecs; 0 until the first layout.
     */
    private int currentWidth;

    public GridLayoutInputView(Context context, final GridLayoutInput gridLayoutInput, List<Input> inputs, List<View> views) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.grid_input, this, true);

        this.gridLayoutInput = gridLayoutInput;
        this.inputs = inputs;
        this.views = views;

        final String gridLayoutColumnWidths = gridLayoutInput.getGridLayoutColumnWidths();

        columnWidths = new ArrayList<>();
        // Tokens are split on commas and trimmed. A token that is not an integer is logged and
        // skipped, so "30, x, 70" gives the two columns [30, 70].
        StringTokenizer st = new StringTokenizer(gridLayoutColumnWidths, ",");
        while(st.hasMoreTokens()) {
            String columnWidthString = st.nextToken();
            try {
                columnWidths.add(Integer.parseInt(columnWidthString.trim()));
            } catch (NumberFormatException e) {
                Logger.e(LOG_TAG, "Failed to parse columnWidth " + columnWidthString + " for " + gridLayoutInput.getName());
            }
        }

        final int rowCount = gridLayoutInput.getGridLayoutRowCount();
        final int columnCount = columnWidths.size();

        GridLayout gridLayout = (GridLayout) findViewById(R.id.grid_input);

        gridLayout.setRowCount(rowCount);
        gridLayout.setColumnCount(columnCount);

        for (int i = 0; i < inputs.size(); i++) {
            Input input = inputs.get(i);
            // views.get(i) belongs to inputs.get(i), so views must be at least as long as inputs.
            View v = views.get(i);

            RelativeLayout rLayout = new RelativeLayout(context);
            rLayout.addView(v);

            layoutHashMap.put(input.getName(), rLayout);

            gridLayout.addView(rLayout);
        }
    }

    private void setSpecs(int width) {
        // pixels per percent of the available width
        double px = width / 100.0;

        int buttonRowSpan = 0;

        for (int i = 0; i < inputs.size(); i++) {
            Input input = inputs.get(i);
            View v = views.get(i);

            // buttonRowSpan ends as the largest height per spanned row, found by integer division:
            // a 120px view spanning 2 rows counts 60. A row span of zero throws
            // ArithmeticException. Heights read here are 0 until the views have been measured.
            if (buttonRowSpan < v.getHeight() / input.getGridLayoutRowSpan()) {
                buttonRowSpan = v.getHeight() / input.getGridLayoutRowSpan();
            }
        }

        for (int i = 0; i < inputs.size(); i++) {
            Input input = inputs.get(i);
            View v = views.get(i);

            RelativeLayout rLayout = layoutHashMap.get(input.getName());

            // Configured rows and columns are 1-based; GridLayout specs are 0-based.
            int column = input.getGridLayoutColumn()-1;
            int columnSpan = input.getGridLayoutColumnSpan();

            double realWidth = 0;

            // The width is the sum of the percentages of all spanned columns. At width 1000 with
            // widths [30, 70], column 1 with span 2 gives 10 * (30 + 70) = 1000px. A column past
            // the parsed list adds nothing and is only logged.
            for (int j = column; j < column + columnSpan; j++) {
                if (columnWidths.size() > j) {
                    realWidth += (px * columnWidths.get(j));
                } else {
                    Logger.e(LOG_TAG, "Gridlayout error, tried to access column " + (j + 1) + " but only " + columnWidths.size() + " are available");
                }
            }

            int row = input.getGridLayoutRow()-1;
            int rowSpan = input.getGridLayoutRowSpan();

            Spec columnSpec = GridLayout.spec(column, columnSpan);
            Spec rowSpec = GridLayout.spec(row, rowSpan);

            GridLayout.LayoutParams rLayoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
            rLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            rLayoutParams.rightMargin = LayoutUtils.convertDpToPixel(10, getContext());
            rLayoutParams.leftMargin = LayoutUtils.convertDpToPixel(10, getContext());

            int sumMargin = rLayoutParams.rightMargin + rLayoutParams.leftMargin;

            int padding = 0;

            // Extra top padding: 6dp for a text input with no assigned F4 page name, and half of
            // 5dp for a choice input that allows direct key entry or is a barcode field. The
            // compound assignment truncates the half, so if 5dp converts to 7px the padding is 3.
            if (input.getInputType() == Input.INPUT_TYPE_TEXT && input.getAssignedF4PageName() == null) {
                padding += LayoutUtils.convertDpToPixel(6, getContext());
            }
            else if (input.getInputType() == Input.INPUT_TYPE_CHOICE) {
                ChoiceInput cInput = (ChoiceInput) input;
                if (cInput.isAllowDirectKeyEntry() || cInput.isBarcodeField()) {
                    padding += (LayoutUtils.convertDpToPixel(5, getContext())*0.5);
                }
            }

            rLayout.setPadding(0, padding, 0, 0);

            // The cell width is the percentage width minus both 10dp margins, truncated to whole
            // pixels.
            rLayoutParams.width = (int) realWidth - sumMargin;

            Logger.d(LOG_TAG, "setSpecs " + input.getName() + " column: " + column + " columnSpan: " + columnSpan + " width: " + rLayoutParams.width + " row: " + row + " rowSpan: " + rowSpan + " height: " + rLayoutParams.height);

            rLayout.setLayoutParams(rLayoutParams);

            int vAlignment = input.getGridLayoutVerticalAlignment();
            int hAlignment = input.getGridLayoutHorizontalAlignment();

            RelativeLayout.LayoutParams vLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // GPS inputs get no alignment rules; they keep their measured height and fill the cell
            // width.
            if (input.getInputType() != Input.INPUT_TYPE_GPS) {
                // Cases match the exact gravity constants only. Any other horizontal value
                // stretches the view to the cell width and centers it.
                switch(hAlignment) {
                    case Gravity.START:
                        vLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        vLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                        break;
                    case Gravity.CENTER_HORIZONTAL:
                        vLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    case Gravity.END:
                        vLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        vLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        break;
                    default:
                        vLayoutParams.width = (int) realWidth - sumMargin;
                        vLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                }

                switch(vAlignment) {
                    case Gravity.CENTER_VERTICAL:
                        vLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        break;
                    case Gravity.TOP:
                        vLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        break;
                    case Gravity.BOTTOM:
                        vLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        break;
                    case Gravity.FILL_VERTICAL:
                        // FILL_VERTICAL gives the view the tallest per-row height found above.
                        vLayoutParams.height = buttonRowSpan;
                        vLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        break;
                    default:
                        vLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        break;
                }

            } else {
                vLayoutParams.height = v.getHeight();
                vLayoutParams.width = (int) realWidth - sumMargin;
            }

            v.setLayoutParams(vLayoutParams);
        }


    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // setSpecs runs only when the width actually changes. Posting it makes it run after this
        // layout pass, once the children are measured. The new layout params request another pass,
        // and because currentWidth now matches, that pass posts nothing.
        if (changed) {
            int width = (r - l);
            if (currentWidth != width)
            {
                currentWidth = width;
                final int right = r;
                final int left = l;

                post(new Runnable() {
                    @Override
                    public void run() {
                        setSpecs(right - left);
                    }
                });
            }
        }
    }

    /**
     * Only the inner view's visibility changes; its wrapper stays in the grid and keeps its cell
     * size. The first input equal to changedInput is used, and nothing happens if none matches.
     */
    public void onChildVisibilityChanged(Input changedInput, boolean visible) {

        for (int i = 0; i < inputs.size(); i++) {
            Input input = inputs.get(i);

            if ( changedInput.equals(input) ) {
                views.get(i).setVisibility(visible ? VISIBLE : GONE);
                break;
            }
        }

    }

}
