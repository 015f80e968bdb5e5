package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInput;
import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.LayoutUtils;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Arranges input views, labels and button rows in sort order, and keeps neighbouring button rows
 * merged when views are removed.
 */
public class DataServiceInputLayout extends LinearLayout implements TextView.OnEditorActionListener, TableInputResolver, ValidationCallback {

    private PersistenceService persistenceService;
    private LinearLayout lineLayout;

    private DataServicePageData pageInputData;

    private String buildLinkUrlWithGetParameters(String linkurl, Hashtable<String, String> getParameters) {

        // The separator depends on whether the URL already has a query: '&' if it does, '?' if
        // not.
        StringBuffer getParametersBuffer = linkurl.contains("?") ? new StringBuffer("&") : new StringBuffer("?");
        // Hashtable keys come in no defined order, so the order of parameters in the result is
        // unspecified.
        Enumeration<String> keys = getParameters.keys();

        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            String inputname = getParameters.get(key);
            String inputValue = DataServiceUtils.getInputValue(pageInputData.inputname2inputView(inputname), pageInputData);

            // The buffer starts with one separator character, so only the second and later
            // parameters need a preceding '&'.
            if (getParametersBuffer.length() > 1) {
                getParametersBuffer.append("&");
            }
            getParametersBuffer.append(key).append("=").append(inputValue);
        }

        // Length 1 means no parameters were added; the URL is then returned unchanged.
        if (getParametersBuffer.length() > 1) {
            if (!linkurl.contains("?") && !linkurl.endsWith("/")) {
                linkurl += "/";
            }
            linkurl += getParametersBuffer.toString();
        }

        return linkurl;
    }

    /**
     * Percentages != 0 shift the top and bottom margins by that share of the line height.
     */
    private void setMargins(View v, TextView label, int marginTop, int marginBottom, int marginPercentageTop, int marginPercentageBottom) {

        if (marginPercentageTop != 0) {
            // Example: 50 percent with a line height of 40 px adds 20 px. The cast truncates
            // toward zero, and negative percentages reduce the margin.
            marginTop += (int) (marginPercentageTop / 100.f * SAPApplication.getInstance().getLineHeight());
        }
        if (marginPercentageBottom != 0) {
            marginBottom += (int) (marginPercentageBottom / 100.f * SAPApplication.getInstance().getLineHeight());
        }

        int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.input_margin_horizontal);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (label != null) {
            // With a label, the top margin goes on the label and the bottom margin on the view, so
            // the pair is spaced as one block.
            lp.setMargins(horizontalMargin, marginTop, horizontalMargin, 0);
            label.setLayoutParams(lp);

            // A fresh params object is needed here; reusing lp would also change the margins
            // already set on the label.
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(horizontalMargin, 0, horizontalMargin, marginBottom);
            v.setLayoutParams(lp);
        } else {
            lp.setMargins(horizontalMargin, marginTop, horizontalMargin, marginBottom);
            v.setLayoutParams(lp);
        }

    }

    private LinearLayout wrapChoiceInput(Context ctx, View label, View input) {

        // wrap the input view and the label into 1 layout
        LinearLayout centerLayout = new LinearLayout(ctx);
        // The label is added first, so it appears above the input.
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (label != null) {
            centerLayout.addView(label);
        }

        centerLayout.addView(input);

        return centerLayout;
    }

    private LinearLayout wrapDateInput(Context context, View label, View input) {
        LinearLayout centerLayout = new LinearLayout(context);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Unlike the choice wrapper, the date wrapper centres its label and input vertically.
        centerLayout.setGravity(Gravity.CENTER_VERTICAL);

        if (label != null) {
            centerLayout.addView(label);
        }

        centerLayout.addView(input);

        return centerLayout;
    }

    public void addInputView(Input input, View inputView, boolean newButtonFlowLayout) {

        // Translate the sortOrder to physical arrangement. If we have a low sortOrder the input goes to the
        // main layout. Higher sort orders go to the line manager
        if (input.getSortorder() < 100) {
            insertInputView(this, input, inputView, newButtonFlowLayout);
        } else if (lineLayout != null) {
            insertInputView(lineLayout, input, inputView, newButtonFlowLayout);
        }

    }

    public void deleteInputView(View inputView, boolean removeEmptyFlowLayout) {

        if (inputView != null) {

            pageInputData.getLabelView(inputView);

            if (!(inputView instanceof Button) || (inputView instanceof CheckBox)) { // no button, or a checkbox? then the input is in a vanilla ViewGroup

                if (inputView instanceof DateInputView || inputView instanceof Spinner) {
                    // Date and spinner inputs sit inside a wrapper made by addViewToLayout, so the
                    // wrapper is what gets removed. Emptying it detaches the label and input, so
                    // they can be added to another parent later; Android refuses to add a view
                    // that still has a parent.
                    inputView = (View) inputView.getParent();
                    // the wrapped label and input are removed from the wrapper too
                    ((ViewGroup) inputView).removeAllViews();
                }

                ViewGroup parentLayout = (ViewGroup) inputView.getParent();

                if (parentLayout != null) {

                    // The index is read before removal. Afterwards, the same index points at the
                    // view that followed the removed one.
                    int indexOfInputViewInParent = parentLayout.indexOfChild(inputView);

                    parentLayout.removeView(inputView);

                    // Merging needs a view on both sides: index > 0 means there is a previous one,
                    // and childCount > index means there is a following one.
                    if (indexOfInputViewInParent > 0 && parentLayout.getChildCount() > indexOfInputViewInParent) {

                        View previousLayoutView = parentLayout.getChildAt(indexOfInputViewInParent - 1);

                        if (previousLayoutView instanceof FlowLayout) { // button are in a flow layout. If we deleted a button or a button row we might need to merge 2 neighbored FlowLayouts

                            View followingLayoutView = parentLayout.getChildAt(indexOfInputViewInParent);

                            if (followingLayoutView instanceof FlowLayout) { // do we really have 2 flow layouts in a row?

                                FlowLayout followingFlowLayout = (FlowLayout) followingLayoutView;

                                if (followingFlowLayout.getChildCount() > 0) {
                                    Input nextInput = pageInputData.inputView2input(followingFlowLayout.getChildAt(0));

                                    // Rows are merged only when the first button of the following
                                    // row does not ask for a new line.
                                    if (nextInput != null && !nextInput.isNewLine()) { // move all children of the FlowLayout on the right to the left one and delete the right flow layout
                                        FlowLayout previousFlowLayout = (FlowLayout) previousLayoutView;
                                        // we can keep the old margins
                                        while (followingFlowLayout.getChildCount() > 0) {
                                            View button = followingFlowLayout.getChildAt(0);
                                            followingFlowLayout.removeView(button);
                                            previousFlowLayout.addView(button);
                                        }
                                        parentLayout.removeView(followingFlowLayout);
                                    }
                                }
                            }
                        }
                    }
                }
            } else { // a button (not a checkbox) is contained in a flow layout -> search for it there
                // Buttons are expected to sit directly inside a FlowLayout.
                FlowLayout flowLayout = (FlowLayout) inputView.getParent();
                int indexOfButton = flowLayout.indexOfChild(inputView);
                flowLayout.removeView(inputView);

                // An emptied panel is removed whatever removeEmptyFlowLayout says; the flag only
                // controls merging with the previous row.
                if (flowLayout.getChildCount() == 0) {
                    ((LinearLayout) flowLayout.getParent()).removeView(flowLayout);
                } else if (removeEmptyFlowLayout) {
                    if (indexOfButton == 0) { // we deleted the first input of this row -> check if the remaining buttons can join the previous row
                        View view = flowLayout.getChildAt(0);
                        Input nextInput = pageInputData.inputView2input(view);

                        if (nextInput != null && !nextInput.isNewLine()) {
                            ViewGroup flowLayoutContainer = (LinearLayout) flowLayout.getParent();
                            int flowLayoutIndex = flowLayoutContainer.indexOfChild(flowLayout);
                            if (flowLayoutIndex > 0) { // merge into the previous flow layout and delete this row
                                // The pre-decrement makes this the sibling just before the panel.
                                View previousLayoutView = flowLayoutContainer.getChildAt(--flowLayoutIndex);
                                if (previousLayoutView instanceof FlowLayout) {
                                    FlowLayout previousFlowLayout = (FlowLayout) previousLayoutView;

                                    while (flowLayout.getChildCount() > 0) {
                                        inputView = flowLayout.getChildAt(0);
                                        flowLayout.removeView(inputView);
                                        previousFlowLayout.addView(inputView);
                                    }
                                    flowLayoutContainer.removeView(flowLayout);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void insertInputView(LinearLayout layout, Input input, View inputView, boolean newButtonFlowLayout) {

        boolean isButton = inputView instanceof Button && !(inputView instanceof CheckBox);

        View labelView = pageInputData.getLabelView(inputView);
        boolean added = false;

        // Children are scanned in order, and the new view goes before the first one that sorts at
        // or after it. The loop ends as soon as it is placed.
        for (int i = 0; i < layout.getChildCount() && (!added); i++) {

            View currentInputView = layout.getChildAt(i);
            Input currentInput = pageInputData.inputView2input(currentInputView);

            // Wrapped inputs cannot be looked up directly, so their Input is searched among the
            // wrapper's direct children.
            if (currentInput == null && currentInputView instanceof RelativeLayout) { // the input view may be contained in a nested RelativeLayout
                for (int j = 0; j < ((RelativeLayout) currentInputView).getChildCount(); j++) {
                    currentInput = pageInputData.inputView2input(((RelativeLayout) currentInputView).getChildAt(j));
                    if (currentInput != null) {
                        break;
                    }
                }
            }
            if (currentInput == null && currentInputView instanceof LinearLayout) { // the input view may be contained in a nested LinearLayout
                for (int j = 0; j < ((LinearLayout) currentInputView).getChildCount(); j++) {
                    currentInput = pageInputData.inputView2input(((LinearLayout) currentInputView).getChildAt(j));
                    if (currentInput != null) {
                        break;
                    }
                }
            }
            if (currentInput == null && currentInputView instanceof FlowLayout) { // we found a button panel
                FlowLayout bottomPanel = (FlowLayout) currentInputView;
                boolean insertedInExistingFlowLayout = false;
                for (int j = 0; j < bottomPanel.getChildCount(); j++) {
                    currentInputView = bottomPanel.getChildAt(j);
                    currentInput = pageInputData.inputView2input(currentInputView);
                    if (currentInput != null && DataServiceUtils.compareInputs(input, currentInput) <= 0) { // first input in the flow layout that sorts after the new one

                        if (isButton) { // insert the new button before the currentButton button, forcing a new row if necessary
                            if (j > 0) { // new row necessary
                                if (newButtonFlowLayout) { // button in separate flow layout

                                    // Split the panel in two: the first j buttons go into a new
                                    // panel at i that keeps the old panel's params, and the new
                                    // button plus the rest go into a second panel at i+1. For
                                    // example, with [A, B, C] and a new button that sorts before C
                                    // (j = 2), the result is [A, B] then [new, C]. childCount is
                                    // read first because the panel shrinks as buttons move.
                                    layout.removeView(bottomPanel);
                                    int childCount = bottomPanel.getChildCount();

                                    FlowLayout flowLayout = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                                    flowLayout.setLayoutParams(bottomPanel.getLayoutParams());
                                    // Always take child 0, because each removal shifts the
                                    // remaining buttons down.
                                    for (int k = 0; k < j; k++) {
                                        currentInputView = bottomPanel.getChildAt(0);
                                        bottomPanel.removeView(currentInputView);
                                        flowLayout.addView(currentInputView);
                                    }
                                    layout.addView(flowLayout, i);

                                    flowLayout = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                                    flowLayout.addView(inputView);
                                    // j continues from the split point, so exactly childCount - j
                                    // buttons are moved.
                                    for (; j < childCount; j++) { // add remaining buttons
                                        currentInputView = bottomPanel.getChildAt(0);
                                        bottomPanel.removeView(currentInputView);
                                        flowLayout.addView(currentInputView);
                                    }
                                    setMargins(flowLayout, null, 0, 0, input.getMarginTop(), input.getMarginBottom());
                                    layout.addView(flowLayout, i + 1);
                                } else {
                                    bottomPanel.addView(inputView, j);
                                }
                            } else { // same row

                                // j == 0: the new button sorts before the whole panel.
                                if (currentInput.isNewLine()) { // the found button starts its own line, so the new button gets its own flow layout before it
                                    FlowLayout flowLayout = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                                    flowLayout.addView(inputView);

                                    setMargins(flowLayout, null, 0, 0, input.getMarginTop(), input.getMarginBottom());
                                    layout.addView(flowLayout, i);
                                } else {
                                    bottomPanel.addView(inputView, j);
                                    setMargins(bottomPanel, null, 0, 0, input.getMarginTop(), input.getMarginBottom());
                                }
                            }
                        } else { // split panel and add input view between the halves
                            // A non-button input splits the panel around itself. For example, [A,
                            // B, C] with j = 2 becomes [A, B] at i, the input at i+1 and [C] at
                            // i+2. The trailing panel takes its margins from its first button's
                            // input.
                            if (j > 0) { // move the leading buttons into a new panel before the input
                                layout.removeView(bottomPanel);
                                int childCount = bottomPanel.getChildCount();
                                FlowLayout newPanel = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                                newPanel.setLayoutParams(bottomPanel.getLayoutParams());
                                for (int k = 0; k < j; k++) { // buttons sorted before the new input
                                    currentInputView = bottomPanel.getChildAt(0);
                                    bottomPanel.removeView(currentInputView);
                                    newPanel.addView(currentInputView);
                                }
                                layout.addView(newPanel, i);

                                addViewToLayout(inputView, labelView, input, layout, i + 1);

                                newPanel = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                                for (; j < childCount; j++) { // add remaining buttons
                                    currentInputView = bottomPanel.getChildAt(0);
                                    bottomPanel.removeView(currentInputView);
                                    newPanel.addView(currentInputView);
                                }
                                Input firstInput = pageInputData.inputView2input(newPanel.getChildAt(0));
                                setMargins(newPanel, null, 0, 0, firstInput.getMarginTop(), firstInput.getMarginBottom());
                                layout.addView(newPanel, i + 2);
                            } else { // insert before the flow layout
                                addViewToLayout(inputView, labelView, input, layout, i);
                            }
                        }

                        added = true;
                        insertedInExistingFlowLayout = true;
                        break;
                    }
                }

                // If no button in the panel sorts after the new input, currentInput and
                // currentInputView now point at the panel's last button. The check below then
                // fails and the scan moves past the whole panel.
                if (insertedInExistingFlowLayout) { // don't go through the rest of the logic
                    continue;
                }
            }

            // find position by sort order
            if (currentInput != null && DataServiceUtils.compareInputs(input, currentInput) <= 0 || currentInput == null && currentInputView instanceof DataServiceLineView
                    && input.getSortorder() <= ((DataServiceLineView) currentInputView).getElement().getSortOrder()) {

                // reuse the preceding flow layout or create a new one
                if (isButton) {
                    FlowLayout flowLayout;

                    // A button joins the panel just before position i, at its end, unless a
                    // separate layout is requested or no panel precedes it.
                    if (newButtonFlowLayout || i == 0 || !(layout.getChildAt(i - 1) instanceof FlowLayout)) { // force a new row of panels
                        flowLayout = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                        layout.addView(flowLayout, i);
                        setMargins(flowLayout, null, 0, 0, input.getMarginTop(), input.getMarginBottom());
                    } else {
                        flowLayout = (FlowLayout) layout.getChildAt(i - 1);
                    }
                    flowLayout.addView(inputView);
                } else {
                    addViewToLayout(inputView, labelView, input, layout, i);
                }

                added = true;
            }
        }

        if (!added) { // no position found, append at the end
            if (isButton) {
                FlowLayout flowLayout;

                // Nothing sorts after the input, so it is appended. A button reuses a trailing
                // panel unless a separate one is requested.
                if (newButtonFlowLayout || (layout.getChildCount() == 0 || !(layout.getChildAt(layout.getChildCount() - 1) instanceof FlowLayout))) {
                    flowLayout = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                    layout.addView(flowLayout);
                    setMargins(flowLayout, null, 0, 0, input.getMarginTop(), input.getMarginBottom());
                } else {
                    flowLayout = (FlowLayout) layout.getChildAt(layout.getChildCount() - 1);
                }
                flowLayout.addView(inputView);
            } else {
                addViewToLayout(inputView, labelView, input, layout, layout.getChildCount());
            }
        }

    }

    private void addViewToLayout(View view, View labelView, Input input, ViewGroup layout, int index) {

        SapStyle style = getInputStyle(input);

        if (view instanceof DateInputView) { // wrap it together with its label to give it a background
            LinearLayout layoutIncludingLabel = wrapDateInput(layout.getContext(), labelView, view);

            layoutIncludingLabel.setBackgroundColor(persistenceService.getColor(style.getBackgroundColor()).getValue());
            // 220 of 255 keeps the background mostly opaque. setBackgroundColor just above is what
            // provides the drawable this call changes.
            layoutIncludingLabel.getBackground().setAlpha(220);
            setMargins(layoutIncludingLabel, null, 0, 0, input.getMarginTop(), input.getMarginBottom());

            layout.addView(layoutIncludingLabel, index);
        } else if (view instanceof Spinner) { // wrap it together with its label to give it a background
            LinearLayout layoutIncludingLabel = wrapChoiceInput(layout.getContext(), labelView, view);

            layoutIncludingLabel.setBackgroundColor(persistenceService.getColor(style.getBackgroundColor()).getValue());
            layoutIncludingLabel.getBackground().setAlpha(220);
            // Spinner wrappers get the base dimension margins, plus the percentage shifts on top.
            setMargins(layoutIncludingLabel, null, getResources().getDimensionPixelSize(R.dimen.text_choice_input_base_margin_top), getResources().getDimensionPixelSize(
                    R.dimen.text_choice_input_base_margin_bottom), input.getMarginTop(), input.getMarginBottom());

            layout.addView(layoutIncludingLabel, index);
        } else {
            layout.addView(view, index);
        }
    }

    private void addToLineManager(int sortorder, View view) {
        addToLineManager(sortorder, view, false);
    }

    /**
     * Inserts before the first line view whose element sort order is at least sortorder. Other
     * children are not compared; if nothing matches, the view is appended.
     */
    private void addToLineManager(int sortorder, View view, boolean isButton) {
        boolean added = false;

        for (int i = 0; i < lineLayout.getChildCount() && (!added); i++) {

            if (lineLayout.getChildAt(i) instanceof DataServiceLineView && sortorder <= ((DataServiceLineView) lineLayout.getChildAt(i)).getElement().getSortOrder()) {
                lineLayout.addView(view, i);
                added = true;
            }
        }

        if (!added) { // position not found, just add it
            lineLayout.addView(view);
        }
    }

    /**
     * Like addToLineManager, but the button goes into a FlowLayout. Here the input's own
     * isNewLine, rather than a caller flag, decides whether it starts a new panel.
     */
    private void addButtonToLineManager(int sortorder, Button button, final ButtonInput buttonInput) {

        boolean added = false;

        for (int i = 0; i < lineLayout.getChildCount() && (!added); i++) {

            if (lineLayout.getChildAt(i) instanceof DataServiceLineView && sortorder <= ((DataServiceLineView) lineLayout.getChildAt(i)).getElement().getSortOrder()) {
                FlowLayout flowLayout;

                int verticalPadding = getResources().getDimensionPixelSize(R.dimen.input_button_flow_vpadding);
                int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.input_button_flow_hspace);
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(verticalPadding, horizontalSpacing);
                // Spacing params are set before the button is added, so the FlowLayout receives
                // them with the child.
                button.setLayoutParams(params);

                if (buttonInput.isNewLine() || i == 0 || !(lineLayout.getChildAt(i - 1) instanceof FlowLayout)) {
                    flowLayout = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                    setMargins(flowLayout, null, 0, 0, buttonInput.getMarginTop(), buttonInput.getMarginBottom());
                    lineLayout.addView(flowLayout, i);
                } else {
                    flowLayout = (FlowLayout) lineLayout.getChildAt(i - 1);
                }

                flowLayout.addView(button);
                added = true;

            }
        }

        if (!added) { // position not found, just add it
            int verticalPadding = getResources().getDimensionPixelSize(R.dimen.input_button_flow_vpadding);
            int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.input_button_flow_hspace);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(verticalPadding, horizontalSpacing);
            button.setLayoutParams(params);

            FlowLayout flowLayout;

            if (buttonInput.isNewLine() || (lineLayout.getChildCount() == 0 || !(lineLayout.getChildAt(lineLayout.getChildCount() - 1) instanceof FlowLayout))) {
                flowLayout = new FlowLayout(getContext(), LayoutUtils.getMaxButtonsPerFlowLayoutRow(getContext()), false);
                setMargins(flowLayout, null, 0, 0, buttonInput.getMarginTop(), buttonInput.getMarginBottom());
                lineLayout.addView(flowLayout);
            } else {
                flowLayout = (FlowLayout) lineLayout.getChildAt(lineLayout.getChildCount() - 1);
            }
            flowLayout.addView(button);
        }
    }

}
