/*
 * Builds the main menu screen: a scrolling column of icon grids, one per backend that has tabs,
 * over a centered background logo on the page style's background color. Data comes in through
 * newInstance, setData or the presenter. Every change is copied into the IconMenuPresenter by
 * savePresenterState, so onCreate of a re-created fragment can read it back. buildMenu rebuilds
 * all views and the page-key map from the fields when the view is created, on updateIconGrid and
 * when the expanded flag changes. Icons missing from the cache are requested from the host, which
 * hands them back through menuIconReceived.
 */
package com.dalverix.android.sap.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.dataservices.DataServiceTab;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.meta.FlowLayout;
import com.dalverix.android.sap.ui.meta.IconDisplay;
import com.dalverix.android.sap.ui.meta.StyleTextView;
import com.dalverix.android.sap.ui.presenter.BasePresenterFragment;
import com.dalverix.android.sap.util.LayoutUtils;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The main menu: one icon per tab of every listed backend, grouped under the backend's
 * description, over the theme's background logo.
 */
public class IconMenuFragment extends BasePresenterFragment<EmptyPresenterView, IconMenuPresenter> implements IconCallback {

    /** Width of one icon cell. */
    private static final int ICON_CELL_WIDTH_DP = 100;
    /**
     * Icon edge in dp; scaledIcon gives both bounds this pixel value, so every icon is square.
     */
    private static final int ICON_SIZE_DP = 48;

    /**
     * The host activity, cast in onAttach; clicks, titles, the icon set and icon requests all go
     * through it.
     */
    private OnFragmentInteractionListener callback;

    /**
     * Order of the backends in the menu; null means no data yet, and buildMenu then draws nothing.
     */
    private List<String> backendIds;
    private Hashtable<String, String> backendDescriptions;
    /**
     * Tabs per backend id; a backend with no entry gets neither a header nor a grid.
     */
    private Hashtable<String, List<DataServiceTab>> backendSections;
    /**
     * Icon cache keyed by icon URL; only element 0 of each array is ever drawn, and
     * menuIconReceived adds its entries to this same table.
     */
    private Hashtable<String, Drawable[]> iconURL2iconComposition;
    /**
     * Menu width in pixels, divided by the cell width in buildMenu to get the column count.
     */
    private int width;
    /**
     * When set, showBackgroundLogo uses it ahead of the default flag.
     */
    private BitmapDrawable customerBackgroundLogoDrawable;
    private boolean useDefaultBackgroundLogo;

    /**
     * Page key to icon view, for badges and late icons; buildMenu swaps in a new table each run,
     * so it only ever holds the views of the latest build.
     */
    private Hashtable<Integer, IconDisplay> pageKey2iconDisplay = new Hashtable<>();
    /**
     * True shows headers, labels and full rows; false shows bare icons in one column.
     */
    private boolean expanded = true;

    /**
     * Both views are made in onCreateView; until then showBackgroundLogo and buildMenu return
     * early.
     */
    private ImageView backgroundLogoView;
    private LinearLayout menuLayout;

    public IconMenuFragment() {
        // Required empty public constructor
    }

    /**
     * A menu over the default background logo.
     */
    public static IconMenuFragment newInstance(MainActivity activity, List<String> backendIds, Hashtable<String, String> backendDescriptions,
                                               Hashtable<String, List<DataServiceTab>> backendSections, Hashtable<String, Drawable[]> iconURL2iconComposition,
                                               int width) {
        // Passes no bitmap, then sets the flag so the default logo shows instead of an empty view.
        IconMenuFragment fragment = newInstance(activity, backendIds, backendDescriptions, backendSections, iconURL2iconComposition, null, width);
        fragment.useDefaultBackgroundLogo = true;
        return fragment;
    }

    /**
     * A menu over the given background logo; null shows none until updateBackgroundLogo.
     */
    public static IconMenuFragment newInstance(MainActivity activity, List<String> backendIds, Hashtable<String, String> backendDescriptions,
                                               Hashtable<String, List<DataServiceTab>> backendSections, Hashtable<String, Drawable[]> iconURL2iconComposition,
                                               Bitmap backgroundLogo, int width) {
        // The data goes into fields, not an arguments bundle, so when the system re-creates the
        // fragment these are null and onCreate reads them from the presenter.
        IconMenuFragment fragment = new IconMenuFragment();
        fragment.backendIds = backendIds;
        fragment.backendDescriptions = backendDescriptions;
        fragment.backendSections = backendSections;
        fragment.iconURL2iconComposition = iconURL2iconComposition;
        fragment.width = width;
        if (backgroundLogo != null) {
            // Wrapping with the activity's resources gives the drawable the screen density.
            fragment.customerBackgroundLogoDrawable = new BitmapDrawable(activity.getResources(), backgroundLogo);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IconMenuPresenter presenter = getPresenter();
        // Null ids mean the fragment was not filled by newInstance or setData, so every field is
        // taken from the presenter, which an earlier savePresenterState filled.
        if (backendIds == null) {
            backendIds = presenter.getBackendIds();
            backendDescriptions = presenter.getBackendDescriptions();
            backendSections = presenter.getBackendSections();
            iconURL2iconComposition = presenter.getIconURL2iconComposition();
            width = presenter.getWidth();
            customerBackgroundLogoDrawable = presenter.getCustomerBackgroundLogoDrawable();
            useDefaultBackgroundLogo = presenter.isUseDefaultBackgroundLogo();
        }
        // Stores the fields, fresh from newInstance or just read back, so a later re-creation
        // finds them.
        savePresenterState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state lives in the presenter; nothing is written to the bundle here.
        savePresenterState();
    }

    /**
     * Copies every field, the page-key map included, into the presenter; each setter of this class
     * calls it, and it does nothing while there is no presenter.
     */
    private void savePresenterState() {
        IconMenuPresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.setBackendIds(backendIds);
            presenter.setBackendDescriptions(backendDescriptions);
            presenter.setBackendSections(backendSections);
            presenter.setIconURL2iconComposition(iconURL2iconComposition);
            presenter.setWidth(width);
            presenter.setCustomerBackgroundLogoDrawable(customerBackgroundLogoDrawable);
            presenter.setUseDefaultBackgroundLogo(useDefaultBackgroundLogo);
            presenter.setPageKey2iconDisplay(pageKey2iconDisplay);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Fails at once with a clear message when the host does not implement the listener.
            callback = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        PersistenceService persistenceService = SAPApplication.getInstance().getPersistenceService();
        SapStyle pageStyle = persistenceService.getStyle("page");

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(persistenceService.getColor(pageStyle.getBackgroundColor()).getValue());

        // Added before the scroll view, so the FrameLayout draws the menu on top of the logo.
        backgroundLogoView = new ImageView(context);
        backgroundLogoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        root.addView(backgroundLogoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        ScrollView scrollView = new ScrollView(context);
        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        // Height WRAP_CONTENT lets the column grow past the screen so the ScrollView can scroll
        // it.
        scrollView.addView(menuLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Both need the views above, which is why they return early when called before this point.
        showBackgroundLogo();
        buildMenu();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On two panes the page beside the menu owns the title.
        if (!callback.isTablet()) {
            // An empty alternate title falls back to the app name.
            String alternateAppTitle = SAPApplication.getInstance().getPersistenceService().getAlternateAppTitle();
            callback.onTitleChanged(!TextUtils.isEmpty(alternateAppTitle) ? alternateAppTitle : getString(R.string.app_name));
            callback.onDisplayHomeAsUpEnabledChanged(false);
        }
        // Badges are read again each time the menu comes back to the front.
        updateBadgeCounts();
    }

    @Override
    public IconMenuPresenter onCreatePresenter() {
        return new IconMenuPresenter();
    }

    /**
     * Replaces and saves the data but does not redraw; it shows at the next buildMenu, through
     * updateIconGrid or a change of the expanded flag.
     */
    public void setData(List<String> backendIds, Hashtable<String, String> backendDescriptions, Hashtable<String, List<DataServiceTab>> backendSections,
                        Hashtable<String, Drawable[]> iconURL2iconComposition) {
        this.backendIds = backendIds;
        this.backendDescriptions = backendDescriptions;
        this.backendSections = backendSections;
        this.iconURL2iconComposition = iconURL2iconComposition;
        savePresenterState();
    }

    /**
     * A null bitmap leaves no logo at all, since the default flag is switched off as well.
     */
    public void updateBackgroundLogo(Bitmap backgroundLogo, MainActivity activity) {
        customerBackgroundLogoDrawable = backgroundLogo != null ? new BitmapDrawable(activity.getResources(), backgroundLogo) : null;
        useDefaultBackgroundLogo = false;
        savePresenterState();
        showBackgroundLogo();
    }

    public void updateBackgroundLogoWithDefault(MainActivity activity) {
        customerBackgroundLogoDrawable = null;
        useDefaultBackgroundLogo = true;
        savePresenterState();
        showBackgroundLogo();
    }

    /**
     * Custom drawable first, then the default resource, otherwise an empty view.
     */
    private void showBackgroundLogo() {
        if (backgroundLogoView == null) {
            return;
        }
        if (customerBackgroundLogoDrawable != null) {
            backgroundLogoView.setImageDrawable(customerBackgroundLogoDrawable);
        } else if (useDefaultBackgroundLogo) {
            backgroundLogoView.setImageResource(R.drawable.isec7_logo_large);
        } else {
            backgroundLogoView.setImageDrawable(null);
        }
    }

    /**
     * Lays the icons out again for a new menu width.
     */
    public void updateIconGrid(int width) {
        // Any width, even 0, still gives at least one column, through the Math.max in buildMenu.
        this.width = width;
        savePresenterState();
        buildMenu();
    }

    /**
     * Removes all views and makes a header and a grid for each backend with tabs, one IconDisplay
     * per tab, recording each under its page key.
     */
    private void buildMenu() {
        if (menuLayout == null || backendIds == null) {
            return;
        }
        Context context = menuLayout.getContext();
        PersistenceService persistenceService = SAPApplication.getInstance().getPersistenceService();
        SapStyle pageStyle = persistenceService.getStyle("page");
        SapStyle titlebarStyle = persistenceService.getStyle("boxtitlebar");
        int textColor = persistenceService.getColor(pageStyle.getTextColor()).getValue();

        menuLayout.removeAllViews();
        pageKey2iconDisplay = new Hashtable<>();

        int cellWidth = LayoutUtils.convertDpToPixel(ICON_CELL_WIDTH_DP, context);
        // Whole cells that fit; e.g. with a 300 px cell, width 1080 gives 1080 / 300 = 3 columns
        // with the rest dropped, and width 200 gives 0, raised to 1.
        int columns = Math.max(1, width / cellWidth);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.box_title_element_padding);

        for (final String backendId : backendIds) {
            List<DataServiceTab> tabs = backendSections != null ? backendSections.get(backendId) : null;
            // Skipping here avoids a header over an empty grid.
            if (tabs == null) {
                continue;
            }

            // Headers only appear with more than one backend id and when expanded; the count
            // includes ids skipped for having no tabs.
            if (backendIds.size() > 1 && expanded) {
                TextView header = new StyleTextView(context, persistenceService.getColor(titlebarStyle.getTextColor()).getValue(),
                        persistenceService.getFontStyle(titlebarStyle));
                header.setText(backendDescriptions != null ? backendDescriptions.get(backendId) : null);
                header.setTextSize(persistenceService.getFontSize(titlebarStyle));
                header.setBackgroundColor(persistenceService.getColor(titlebarStyle.getBackgroundColor()).getValue());
                header.setPadding(padding, padding, padding, padding);
                menuLayout.addView(header);
            }

            // Collapsed, every grid uses one column whatever the width.
            FlowLayout grid = new FlowLayout(context, expanded ? columns : 1, false);
            // Looked up once per backend, as it is part of each tab's page key.
            String username = persistenceService.getUsernameForBackendId(backendId);
            for (final DataServiceTab tab : tabs) {
                IconDisplay iconDisplay = new IconDisplay(context, backendId, tab);
                iconDisplay.setLayoutParams(new FlowLayout.LayoutParams(padding, padding));
                // Collapsed icons lose their text, but the content description keeps the label.
                iconDisplay.setText(expanded ? tab.getLabel() : null);
                iconDisplay.setTextColor(textColor);
                iconDisplay.setContentDescription(tab.getLabel());
                iconDisplay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onBackendSectionSelected(backendId, tab);
                    }
                });

                // The URL depends on the host's current icon set; null leaves the icon empty
                // without a request.
                String iconURL = tab.getIconURL(callback.getIconSet());
                if (iconURL != null) {
                    Drawable[] composition = iconURL2iconComposition != null ? iconURL2iconComposition.get(iconURL) : null;
                    if (composition != null) {
                        // Cached: a scaled copy of the first drawable is shown at once.
                        iconDisplay.setIcon(scaledIcon(composition[0], context));
                    } else {
                        // Not cached: the host is asked, once per tab, so two tabs sharing a URL
                        // ask twice; the answer comes back through menuIconReceived.
                        callback.onMenuIconNeeded(iconURL, this);
                    }
                }

                grid.addView(iconDisplay);
                // Tabs with equal page keys share one entry, and the later one wins, so only it
                // gets badges and late icons.
                pageKey2iconDisplay.put(persistenceService.getDataServicePageKey(backendId, username, tab.getPageName()), iconDisplay);
            }
            menuLayout.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Hands the new page-key map to the presenter.
        savePresenterState();
    }

    private static Drawable scaledIcon(Drawable drawable, Context context) {
        // Copying through the constant state and mutate keeps the bounds set below off the cached
        // drawable; one without constant state is used as is and changed in place.
        Drawable icon = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable().mutate() : drawable;
        int size = LayoutUtils.convertDpToPixel(ICON_SIZE_DP, context);
        icon.setBounds(0, 0, size, size);
        return icon;
    }

    @Override
    public void menuIconReceived(String uniqueIconId, BitmapDrawable menuDrawable) {
        if (iconURL2iconComposition != null) {
            iconURL2iconComposition.put(uniqueIconId, new Drawable[]{menuDrawable});
        }
        if (menuLayout == null) {
            return;
        }
        for (IconDisplay iconDisplay : pageKey2iconDisplay.values()) {
            if (uniqueIconId.equals(iconDisplay.getSection().getIconURL(callback.getIconSet()))) {
                iconDisplay.setIcon(scaledIcon(menuDrawable, menuLayout.getContext()));
            }
        }
    }

    /**
     * True when the last build made an icon for this page key.
     */
    public boolean containsIcon(int pageKey) {
        return pageKey2iconDisplay.containsKey(pageKey);
    }

    /**
     * Shows the badge count of each tab's cached page.
     */
    public void updateBadgeCounts() {
        PersistenceService persistenceService = SAPApplication.getInstance().getPersistenceService();
        // Reads only cached pages; a tab with no cached page shows 0.
        for (IconDisplay iconDisplay : pageKey2iconDisplay.values()) {
            DataServicePage page = persistenceService.getDataServicePageFromCache(iconDisplay.getBackendId(), iconDisplay.getSection().getPageName(), null,
                    null, false, true);
            iconDisplay.setBadgeCount(page != null ? page.getBadgeCount() : 0);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Collapsed, the menu shows its icons alone in one column.
     */
    public void setExpanded(boolean expanded) {
        // Rebuilds only on a real change, since each build drops and re-creates every view.
        if (this.expanded != expanded) {
            this.expanded = expanded;
            buildMenu();
        }
    }

    /**
     * Width the widest tab label needs, icon padding included.
     */
    public int getMaxTextWidth() {
        // Before the fragment is attached it measures with the application context.
        Context context = getContext() != null ? getContext() : SAPApplication.getInstance();
        PersistenceService persistenceService = SAPApplication.getInstance().getPersistenceService();
        Paint paint = new Paint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, persistenceService.getFontSize(persistenceService.getStyle("page")),
                context.getResources().getDisplayMetrics()));
        float maxWidth = 0;
        if (backendSections != null) {
            // Walks every backend in the table, also those not in backendIds.
            for (Map.Entry<String, List<DataServiceTab>> entry : backendSections.entrySet()) {
                for (DataServiceTab tab : entry.getValue()) {
                    if (tab.getLabel() != null) {
                        maxWidth = Math.max(maxWidth, paint.measureText(tab.getLabel()));
                    }
                }
            }
        }
        // Truncates, then adds padding on both sides; e.g. a 180.6 px label with 12 px padding
        // gives 180 + 24 = 204.
        return (int) maxWidth + 2 * context.getResources().getDimensionPixelSize(R.dimen.box_title_element_padding);
    }
}
