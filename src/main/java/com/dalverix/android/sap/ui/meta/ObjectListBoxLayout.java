/*
 * Builds a collapsible, paged box. A title bar carries an arrow and opens or closes the box when
 * clicked, and the body holds a container for extra inputs plus one row per item on the current
 * page. The constructor copies the items, computes the page count and the first page, and builds
 * the title, navigation and row views. It attaches the body and the navigation only when the box
 * starts open. Clicks go through onClick to toggle, prevPage or nextPage, and paging and
 * setObjects rebuild the rows through updateDisplayedObjects, which keeps currentpage, pages,
 * displayedObjects and the page label consistent.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.materials.dataservices.DataServiceErrorDetail;
import com.dalverix.android.sap.materials.dataservices.DataServiceImage;
import com.dalverix.android.sap.materials.dataservices.DataServiceLine;
import com.dalverix.android.sap.materials.dataservices.ListBoxItem;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.util.LayoutUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Layout representing a list (e.g. LineViews) box that can be toggled open/closed. Implement {@link ToggleCallback} to
 * get notified of close/open events.
 *
 * Highly customized implementation that displays items of a given list type.
 */
public class ObjectListBoxLayout extends LinearLayout implements BoxDisplay, View.OnClickListener {

    /**
     * Custom drawable states that the title view merges into its own state, so that the arrow
     * StateListDrawable can choose an icon for an empty or open box.
     */
    private static final int[] IS_EMPTY_STATE_SET = {R.attr.state_is_empty};
    private static final int[] IS_OPEN_STATE_SET = {R.attr.state_is_open};

    /**
     * Callback that gets notified when the box is toggled open or closed
     */
    private ToggleCallback callback;

    /**
     * Base title bar color. It is the bottom color of any gradient and the fill when no gradient
     * is set.
     */
    private int color;
    /**
     * Top gradient color worked out from color. It is set only when setTitleBackgroundStyle
     * receives -1.
     */
    private int color2;
    /**
     * -2 means a plain fill, -1 means a gradient from color2, and any other value is used directly
     * as the top gradient color.
     */
    private int colorGradient = -2;
    /**
     * Color shown while the title bar is pressed. When it equals color, no pressed layer is built.
     */
    private int focusColor;
    /**
     * True exactly while lineLayout and additionalInputsLinearLayout are attached to this box.
     */
    private boolean isOpen;
    private boolean initialDisplayed;
    private LinearLayout lineLayout;
    private RelativeLayout titleLayout;
    private LinearLayout additionalInputsLinearLayout;
    private TextView pageView;
    private String title;
    private TextView titleView;

    private ImageView prevPageView;
    private ImageView nextPageView;
    private LinearLayout navLayout;

    /**
     * Passed unchanged to every DataServiceLineView built for a row.
     */
    private Hashtable<String, DataServiceImage> dsImages;
    /**
     * Link page states keyed by "linkpagename:linkpageid"; a missing key means state 0.
     */
    private Hashtable<String, Integer> linkPageStates;
    /**
     * Slice of objects for currentpage. It is cleared and refilled on every page change.
     */
    private List<ListBoxItem> displayedObjects;
    private List<ListBoxItem> objects;
    /**
     * Zero-based page index; pages holds the total page count.
     */
    private int currentpage;
    private int pages;

    /**
     * Items per page and the divisor in all page arithmetic.
     */
    private int maxItemCount;

    private int alpha;

    private DataServiceDisplayFragment dataServiceDisplayFragment;

    private PersistenceService persistenceService;

    private String backendId;

    public ObjectListBoxLayout(Context context, PersistenceService persistenceService, final DataServiceDisplayFragment dataServiceDisplayFragment,
                               Hashtable<String, Integer> linkPageStates, Hashtable<String, DataServiceImage> dsImages, String backendId, String title, List<? extends ListBoxItem> objects,
                               int color, int fontColor, boolean initialDisplayed, int maxItemCount,
                               int alpha) {

        super(context);
        this.dataServiceDisplayFragment = dataServiceDisplayFragment;

        this.persistenceService = persistenceService;

        this.backendId = backendId;

        this.initialDisplayed = initialDisplayed;
        this.isOpen = initialDisplayed;

        this.title = title;

        this.maxItemCount = maxItemCount;

        this.alpha = alpha;

        this.linkPageStates = linkPageStates;
        this.dsImages = dsImages;

        this.color = color;
        this.focusColor = color;

        this.displayedObjects = new ArrayList<ListBoxItem>();
        this.objects = new ArrayList<ListBoxItem>();
        // Items are copied one by one into a list owned by this box, so the caller's list object
        // is not kept.
        if (objects != null && objects.size() > 0) {
            for (int i = 0; i < objects.size(); i++) {
                this.objects.add(objects.get(i));
            }
        }

        if (objects != null && objects.size() > 0) {
            this.currentpage = 0;
            // Ceiling division, for example 23 items with 10 per page gives 23 / 10 = 2, and
            // remainder 3 adds a third page.
            this.pages = objects.size() / maxItemCount;
            if ((objects.size() % maxItemCount) != 0) {
                this.pages += 1;
            }
        } else {
            // With no items the label later reads "1/0", and the navigation is never attached
            // because it needs more than one page.
            this.pages = 0;
            this.currentpage = 0;
            this.objects = new ArrayList<ListBoxItem>();
        }

        // Slice of the first page, for example start 0 and end 10; with 7 items end is clamped to
        // 7.
        int start = this.currentpage * maxItemCount;
        int end = start + this.maxItemCount;
        if (end > this.objects.size()) {
            end = this.objects.size();
        }

        this.displayedObjects.clear();
        for (int i = start; i < end; i++) {
            this.displayedObjects.add(objects.get(i));
        }

        // The title bar style supplies the text color, font and size, and the box style is handed
        // to each row view.
        final SapStyle titlebarStyle = persistenceService.getStyle("boxtitlebar");
        final SapStyle boxStyle = persistenceService.getStyle("box");

        /* Box Layout parameter holding width and height */
        this.setOrientation(VERTICAL);
        // The bottom margin spaces stacked boxes apart.
        LayoutParams boxParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.box_margin);
        boxParams.setMargins(0, 0, 0, margin);
        this.setLayoutParams(boxParams);

        this.titleLayout = new RelativeLayout(context);
        this.titleLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The pressed state of titleView propagates to titleLayout, so the pressed color of the
        // background shows when the title is tapped.
        this.titleLayout.setAddStatesFromChildren(true);
        this.addView(titleLayout);

        int padding = context.getResources().getDimensionPixelSize(R.dimen.box_title_element_padding);

        // At this point colorGradient is -2 and focusColor equals color, so this yields a plain
        // ColorDrawable until setTitleBackgroundStyle is called.
        setTitleBackground();

        int textColor = persistenceService.getColor(titlebarStyle.getTextColor()).getValue();
        String fontStyle = persistenceService.getFontStyle(titlebarStyle);

        titleView = new StyleTextView(context, textColor, fontStyle) {

            @Override
            protected int[] onCreateDrawableState(int extraSpace) {
                // One extra slot is reserved so one custom state can be merged. Empty is checked
                // first, so an empty box shows the transparent arrow even while open, and a closed
                // box with items adds nothing.
                int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
                // Return an increased state drawable
                if (ObjectListBoxLayout.this.isEmpty()) {
                    mergeDrawableStates(drawableState, IS_EMPTY_STATE_SET); //transparent arrow for empty box
                } else if (ObjectListBoxLayout.this.isOpen()) {
                    mergeDrawableStates(drawableState, IS_OPEN_STATE_SET); //down arrow for open box
                }
                return drawableState;
            }

        };
        this.titleView.setId(LayoutUtils.generateViewId());
        this.titleView.setText(title);
        this.titleView.setTextSize(persistenceService.getFontSize(titlebarStyle));
        this.titleView.setTextColor(fontColor);
        this.titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        StateListDrawable stateListDrawableArrow = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the empty state added first takes
        // priority. The empty int[] entries added last match any state and act as the closed
        // arrow.
        stateListDrawableArrow.addState(IS_EMPTY_STATE_SET, this.getResources().getDrawable(R.drawable.arrow_right_transparent));
        //dependent on fontColor use different icon
        if ((fontColor == Color.WHITE) || (fontColor == 0xFEFFFFFF)) {
            stateListDrawableArrow.addState(IS_OPEN_STATE_SET, this.getResources().getDrawable(R.drawable.arrow_down_white));
            stateListDrawableArrow.addState(new int[]{}, this.getResources().getDrawable(R.drawable.arrow_right_white));
        } else {
            stateListDrawableArrow.addState(IS_OPEN_STATE_SET, this.getResources().getDrawable(R.drawable.arrow_down));
            stateListDrawableArrow.addState(new int[]{}, this.getResources().getDrawable(R.drawable.arrow_right));
        }

        this.titleView.setCompoundDrawablesWithIntrinsicBounds(stateListDrawableArrow, null, null, null);
        this.titleView.setCompoundDrawablePadding(5);
        this.titleView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.box_title_padding_left), padding, padding, padding);

        this.titleView.setOnClickListener(this);

        this.navLayout = new LinearLayout(context);
        this.navLayout.setId(LayoutUtils.generateViewId()); //id needed for relative layout
        this.navLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.navLayout.setGravity(Gravity.CENTER_VERTICAL);

        //title layout parameter, positioned left of the navigation
        RelativeLayout.LayoutParams navParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The title fills the width to the left of navLayout; this rule depends on the id
        // generated for navLayout above.
        navParams.addRule(RelativeLayout.LEFT_OF, this.navLayout.getId());
        navParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.titleView.setLayoutParams(navParams);
        this.titleLayout.addView(this.titleView);

        RelativeLayout.LayoutParams navViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        navViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        navViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        navLayout.setLayoutParams(navViewParams);

        this.prevPageView = new ImageView(context);
        this.prevPageView.setImageResource(R.drawable.left_black);
        this.prevPageView.setPadding(padding, padding, padding, padding);
        this.prevPageView.setOnClickListener(this);
        this.navLayout.addView(prevPageView);

        this.pageView = new StyleTextView(context, textColor, fontStyle);
        // The label is one-based, for example "1/3" for the first of three pages.
        this.pageView.setText((this.currentpage + 1) + "/" + this.pages);
        this.pageView.setTextSize(persistenceService.getFontSize(titlebarStyle));
        this.pageView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        this.navLayout.addView(pageView);

        this.nextPageView = new ImageView(context);
        this.nextPageView.setImageResource(R.drawable.right_black);
        this.nextPageView.setPadding(padding, padding, padding, padding);
        this.nextPageView.setOnClickListener(this);
        this.navLayout.addView(nextPageView);

        this.additionalInputsLinearLayout = new LinearLayout(context);
        this.additionalInputsLinearLayout.setOrientation(VERTICAL);
        this.additionalInputsLinearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        this.lineLayout = new LinearLayout(context);
        this.lineLayout.setOrientation(VERTICAL);
        this.lineLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Each flag becomes true if any displayed line with a non-empty column format has a link
        // or an action. Both flags go to every row view of the page.
        boolean hasLink = false;
        boolean hasAction = false;
        for (int i = 0; i < displayedObjects.size(); i++) {
            if (displayedObjects.get(i) instanceof DataServiceLine) {
                final DataServiceLine line = (DataServiceLine) displayedObjects.get(i);
                if (!TextUtils.isEmpty(line.getLineColumnFormat())) {
                    if (line.hasLink()) {
                        hasLink = true;
                    }
                    if (line.actionCount() > 0) {
                        hasAction = true;
                    }
                }
            }
        }

        for (int i = 0; i < displayedObjects.size(); i++) {
            if (displayedObjects.get(i) instanceof DataServiceLine) {
                final DataServiceLine line = (DataServiceLine) displayedObjects.get(i);
                // The state is looked up by "linkpagename:linkpageid", and 0 is used when no entry
                // exists.
                Integer linkPageState = linkPageStates.get(line.getLinkpagename() + ":" + line.getLinkpageid());
                final DataServiceLineView lineView = new DataServiceLineView(context, dataServiceDisplayFragment.getController(), lineLayout, dsImages, line, (linkPageState != null ? linkPageState : 0), boxStyle, true, alpha, backendId, dataServiceDisplayFragment.getTransactionId(), hasLink, hasAction);
                // Links the row back to this box. updateDisplayedObjects clears the link before
                // the row is discarded.
                lineView.setContainingList(this);
                lineLayout.addView(lineView);
                // Only linked lines get a click listener, which passes the row view to followLink
                // on the fragment.
                if (line.hasLink()) {
                    lineView.setContentDescription("'hf_make_clickable");
                    lineView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dataServiceDisplayFragment.followLink(lineView);
                        }
                    });
                }
            } else if (displayedObjects.get(i) instanceof DataServiceErrorDetail) {
                DataServiceErrorDetail errorDetail = (DataServiceErrorDetail) displayedObjects.get(i);
                ErrorDetailMessageLineLayout errorDetailMessageLineLayout = new ErrorDetailMessageLineLayout(context, errorDetail);
                lineLayout.addView(errorDetailMessageLineLayout);
            }
        }

        // Body and navigation are attached only when the box starts open, and the navigation only
        // for more than one page. The extra inputs sit above the rows.
        if (this.isOpen) {
            if (this.objects.size() > 0 && this.pages > 1) {
                titleLayout.addView(navLayout);
            }
            addView(additionalInputsLinearLayout);
            addView(lineLayout);
        }

        // Lets the requestFocus in onClick take focus on touch devices.
        this.setFocusableInTouchMode(true);

    }

    /**
     * The callback fires only from title clicks through toggle(true); open and close pass false
     * and stay silent.
     */
    public void setToggleCallback(ToggleCallback toggleCallback) {
        this.callback = toggleCallback;
    }

    /**
     * Resolves the gradient or plain fill first, then wraps it in a pressed-state layer when a
     * distinct focus color is set.
     */
    private void setTitleBackground() {
        Drawable background;
        if (colorGradient != -2) {
            // use autocolor when parameter is set to -1
            int color = colorGradient == -1 ? color2 : colorGradient;
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, this.color});
            background = gradient;
        } else {
            background = new ColorDrawable(this.color);
        }
        // The pressed entry is added first, and the WILD_CARD entry then matches every other state
        // with the normal background.
        if (focusColor != color) {
            StateListDrawable focusBackground = new StateListDrawable();
            focusBackground.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(focusColor));
            focusBackground.addState(StateSet.WILD_CARD, background);
            background = focusBackground;
        }
        titleLayout.setBackgroundDrawable(background);
    }
    /**
     * Passing -1 computes color2 for an auto gradient, and useFocusColor derives a pressed color
     * from color. For example (-1, false) gives an auto gradient with no pressed layer. The
     * background is rebuilt at once.
     */
    public void setTitleBackgroundStyle(int colorGradient, boolean useFocusColor) {
        this.colorGradient = colorGradient;
        // set autocolor if parameter is set to -1
        if (colorGradient == -1) {
            color2 = LayoutUtils.calculateAutoGradientColor(color);
        }
        if (useFocusColor) {
            focusColor = LayoutUtils.calculcateFocusColor(color);
        } else {
            focusColor = color;
        }
        setTitleBackground();
    }

    /**
     * Flips isOpen by attaching or detaching the body, refreshes the arrow, and fires the matching
     * callback when asked. It does nothing for an empty list that has no extra inputs.
     */
    private void toggle(boolean triggerCallback) {
        if ((objects.size() > 0) || (additionalInputsLinearLayout.getChildCount() > 0)) { // toggle disabled on empty list without input fields

            if (isOpen) {
                isOpen = false;

                // navLayout stays detached for single-page boxes, so it is removed only when it
                // has a parent.
                if (navLayout.getParent() != null) {
                    titleLayout.removeView(navLayout);
                }

                removeView(lineLayout);
                removeView(additionalInputsLinearLayout);

                // update title drawable because the state has changed (open/closed)
                titleView.refreshDrawableState();

                if (triggerCallback && callback != null) {
                    callback.onToggleClose(this);
                }
            } else {
                isOpen = true;

                // Same attach order as the constructor: navigation only for several pages, then
                // extra inputs above the rows.
                if (this.objects.size() > 0 && this.pages > 1) {
                    titleLayout.addView(navLayout);
                }

                addView(additionalInputsLinearLayout);
                addView(lineLayout);

                // update title drawable because the state has changed (open/closed)
                titleView.refreshDrawableState();

                if (triggerCallback && callback != null) {
                    callback.onToggleOpen(this);
                }
            }
        }
    }

    /**
     * Does nothing on the first page; otherwise steps back and rebuilds the rows.
     */
    private void prevPage() {
        if (this.currentpage > 0) {
            this.currentpage--;
            updateDisplayedObjects();
        }
    }

    private void nextPage() {
        // Does nothing on the last page; with pages 0 the test 0 < -1 fails, so an empty box never
        // advances.
        if (this.currentpage < (this.pages - 1)) {
            this.currentpage++;
            updateDisplayedObjects();
        }
    }

    /**
     * Rebuilds the slice and the row views for currentpage, clamping it into range first, then
     * recomputes pages and the label.
     */
    private void updateDisplayedObjects() {
        int start = this.currentpage * this.maxItemCount;
        // Clamp example: page 2 of 10 per page after setObjects supplies 12 items gives start 20
        // >= 12, so currentpage becomes 11 / 10 = 1 and start becomes 10.
        if (this.maxItemCount > 0 && this.currentpage > 0 && start >= this.objects.size()) {
            this.currentpage = this.objects.isEmpty() ? 0 : (this.objects.size() - 1) / this.maxItemCount;
            start = this.currentpage * this.maxItemCount;
        }
        // Continuing the example, end 20 is clamped to 12, so page 1 shows 2 items.
        int end = start + this.maxItemCount;
        if (end > this.objects.size()) {
            end = this.objects.size();
        }
        this.displayedObjects.clear();
        for (int i = start; i < end; i++) {
            this.displayedObjects.add(this.objects.get(i));
        }

        // Old row views are unlinked from this box before removeAllViews discards them.
        for (int i = 0; i < lineLayout.getChildCount(); i++) {
            if (lineLayout.getChildAt(i) instanceof DataServiceLineView) {
                ((DataServiceLineView) lineLayout.getChildAt(i)).setContainingList(null);
            }
        }

        lineLayout.removeAllViews();
        // The flags are recomputed for the new page, since they depend only on the lines currently
        // shown.
        boolean hasLink = false;
        boolean hasAction = false;
        for (int i = 0; i < displayedObjects.size(); i++) {
            if (displayedObjects.get(i) instanceof DataServiceLine) {
                DataServiceLine line = (DataServiceLine) displayedObjects.get(i);
                if (!TextUtils.isEmpty(line.getLineColumnFormat())) {
                    if (line.hasLink()) {
                        hasLink = true;
                    }
                    if (line.actionCount() > 0) {
                        hasAction = true;
                    }
                }
            }
        }
        for (int i = 0; i < this.displayedObjects.size(); i++) {
            if (this.displayedObjects.get(i) instanceof DataServiceLine) {
                final DataServiceLine line = (DataServiceLine) this.displayedObjects.get(i);
                // Same lookup and default of 0 as in the constructor.
                Integer linkPageState = this.linkPageStates.get(line.getLinkpagename() + ":" + line.getLinkpageid());

                // The box style is fetched again on each rebuild rather than cached.
                final DataServiceLineView lineView = new DataServiceLineView(this.getContext(), this.dataServiceDisplayFragment.getController(), this.lineLayout, this.dsImages, line, (linkPageState != null ? linkPageState : 0), this.persistenceService.getStyle("box"), true, this.alpha, this.backendId, this.dataServiceDisplayFragment.getTransactionId(), hasLink, hasAction);
                lineView.setContainingList(this);
                lineLayout.addView(lineView);
                if (line.hasLink()) {
                    lineView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dataServiceDisplayFragment.followLink(lineView);
                        }
                    });
                }
            } else if (displayedObjects.get(i) instanceof DataServiceErrorDetail) {
                DataServiceErrorDetail errorDetail = (DataServiceErrorDetail) displayedObjects.get(i);
                ErrorDetailMessageLineLayout errorDetailMessageLineLayout = new ErrorDetailMessageLineLayout(this.getContext(), errorDetail);
                lineLayout.addView(errorDetailMessageLineLayout);
            }
        }

        // Pages are recomputed because setObjects may have replaced the list. If currentpage lay
        // beyond the new list, it was moved back to the last page above.
        if (this.maxItemCount > 0) {
            this.pages = this.objects.size() / this.maxItemCount;
            if (this.objects.size() % this.maxItemCount != 0) {
                this.pages += 1;
            }
        }

        // Continuing the example, 12 items at 10 per page gives pages 2, and the label reads
        // "2/2".
        this.pageView.setText((this.currentpage + 1) + "/" + this.pages);
    }

    @Override
    public void onClick(View v) {
        // The box takes focus on any click before the click is dispatched.
        requestFocus();
        if (v == titleView) {
            toggle(true);
        } else if (v == prevPageView) {
            prevPage();
        } else if (v == nextPageView) {
            nextPage();
        }
    }

    @Override
    public void open() {
        // Opens without firing the toggle callback.
        if (!this.isOpen) {
            toggle(false);
        }
    }

    @Override
    public void close() {
        // Closes without firing the toggle callback.
        if (this.isOpen) {
            toggle(false);
        }
    }

    public boolean isOpen() {
        return this.isOpen;
    }

    /**
     * Checks only the current page slice. The title arrow uses this to choose the transparent
     * icon.
     */
    public boolean isEmpty() {
        return this.displayedObjects == null || this.displayedObjects.size() == 0;
    }

    public boolean isInitialDisplayed() {
        return initialDisplayed;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Keeps the stored title and the visible text in step.
     */
    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    /**
     * Children added here also keep toggle enabled when the list itself is empty.
     */
    public LinearLayout getAdditionalInputsLinearLayout() {
        return this.additionalInputsLinearLayout;
    }

    /**
     * Returns the live list that paging clears and refills, not a snapshot.
     */
    public List<ListBoxItem> getDisplayedObjects() {
        return displayedObjects;
    }

    public LinearLayout getLineLayout() {
        return lineLayout;
    }

    /**
     * Only stores the value; the page slice and count reflect it at the next
     * updateDisplayedObjects call, from paging or setObjects.
     */
    public void setMaxItemCount(int maxItemCount) {
        this.maxItemCount = maxItemCount;
    }

    /**
     * Keeps the given list reference as is, unlike the constructor's copy, and rebuilds the
     * current page from it.
     */
    public void setObjects(List objects) {
        this.objects = objects;
        updateDisplayedObjects();
    }

    @Override
    public List<DataServiceLineView> getLineViews() {
        List<DataServiceLineView> lineViews = new ArrayList<DataServiceLineView>();
        for (int i = 0; i < lineLayout.getChildCount(); i++) {
            View view = lineLayout.getChildAt(i);
            if (view instanceof DataServiceLineView) {
                lineViews.add((DataServiceLineView) view);
            }
        }
        return lineViews;
    }

    /**
     * Height of the title text view, which reads 0 until the view has been laid out.
     */
    public int getTitleBarHeight() {
        return titleView.getHeight();
    }
}
