/*
 * Shows the options of a ChoiceInput as a searchable list and returns the picked one to the target
 * fragment. Search text either filters the adapter locally or, for database-backed inputs, runs a
 * query on a background task whose results replace the adapter's items. An optional "#" to Z side
 * index scrolls the list to the nearest section header as the user touches or drags along it.
 * newInstance sets fields directly, and onCreate syncs them with SearchListPresenter so they
 * survive recreation. A notice appears when results reach the input's limit: once after
 * newInstance truncates, after a database query, and for each filtered event the presenter
 * forwards.
 */
package com.dalverix.android.sap.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.event.SearchListFilteredEvent;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.ui.adapters.SearchListAdapter;
import com.dalverix.android.sap.ui.presenter.BasePresenterFragment;
import com.dalverix.android.sap.util.DataServiceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs a host that implements OnFragmentInteractionListener and a target ResultFragment; its
 * state is mirrored in SearchListPresenter.
 */
public class SearchListFragment extends BasePresenterFragment<SearchListView, SearchListPresenter> implements SearchListView {
    private static final String LOG_TAG = "SearchListFragment";

    /**
     * Intent extra key for the picked item's index in the adapter's original items, as given by
     * getOriginalItemPosition.
     */
    public static final String PARAM_LIST_SELECT_CHOICE_INDEX = "PARAM_LIST_SELECT_RETURN_DATA";
    public static final String PARAM_LIST_SELECT_RETURN_CHOICE = "PARAM_LIST_SELECT_RETURN_CHOICE";
    public static final String PARAM_LIST_SELECT_INPUTNAMEKEY = "PARAM_LIST_SELECT_ID";

    /**
     * One label per side index row, in display order; moveToListItem divides the bar height by
     * this length, so row order and count must match the TextViews populateSideIndex builds.
     */
    private static final String[] INDEX = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Host activity captured in onAttach; onFinished is called on it after every row click that is
     * not a section header.
     */
    private OnFragmentInteractionListener callback;

    private EditText inputSearch;
    private ListView list;
    private LinearLayout sideIndex;
    private View searchStatus;

    /**
     * Built only when the side index is shown; it turns drags on the bar into onScroll calls.
     */
    private GestureDetector scrollDetector;
    /**
     * Last touch point on the side index, set on every touch and moved by
     * SideIndexGestureListener.onScroll during a drag.
     */
    private float sideIndexX;
    private float sideIndexY;

    private ChoiceInput choiceInput;
    private SearchListAdapter adapter;
    private DataServicePageData pageInputData;
    private String backendId;

    private String searchValue;
    /**
     * Set by newInstance when the item array was cut to the limit, and cleared in onViewCreated
     * after the notice is shown once.
     */
    private boolean showLimitDialog;

    public SearchListFragment() {
        // Required empty public constructor
    }

    /**
     * Values go straight into fields rather than an arguments bundle, so after recreation they are
     * null until onCreate reads them back from the presenter. With a limit of 50 and 120 items the
     * adapter gets the first 50 and the notice is queued; with limit 0 or 30 items it gets all of
     * them.
     */
    public static SearchListFragment newInstance(Object[] items, int selectedIndex, String searchValue, ChoiceInput choiceInput, String backendId, DataServicePageData pageInputData) {
        SearchListFragment fragment = new SearchListFragment();

        fragment.choiceInput = choiceInput;
        fragment.searchValue = searchValue;
        fragment.backendId = backendId;
        fragment.pageInputData = pageInputData;

        // The >= also flags an array exactly at the limit: 50 items with limit 50 copies all 50
        // and still queues the notice.
        if (choiceInput.getLimitSearchResults() > 0 && items.length >= choiceInput.getLimitSearchResults()) {
            Object[] limitedItems = new Object[choiceInput.getLimitSearchResults()];
            if (choiceInput.getLimitSearchResults() >= 0) {
                System.arraycopy(items, 0, limitedItems, 0, choiceInput.getLimitSearchResults());
            }
            fragment.adapter = new SearchListAdapter(limitedItems, selectedIndex, choiceInput.isShowIndex(), choiceInput.getShowSearchBarWildcardFormat());
            fragment.showLimitDialog = true;
        } else {
            fragment.adapter = new SearchListAdapter(items, selectedIndex, choiceInput.isShowIndex(), choiceInput.getShowSearchBarWildcardFormat());
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the fields set by newInstance are pushed to the presenter; after
        // recreation they are null and are pulled back from it instead.
        SearchListPresenter presenter = getPresenter();

        if (choiceInput == null) {
            choiceInput = presenter.getChoiceInput();
        } else {
            presenter.setChoiceInput(choiceInput);
        }

        if (adapter == null) {
            adapter = presenter.getAdapter();
        } else {
            presenter.setAdapter(adapter);
        }

        if (backendId == null) {
            backendId = presenter.getBackendId();
        } else {
            presenter.setBackendId(backendId);
        }

        if (pageInputData == null) {
            pageInputData = presenter.getPageInputData();
        } else {
            presenter.setPageInputData(pageInputData);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Pushes the current adapter, including any filtering, and choiceInput so the recreated
        // fragment picks them up in onCreate.
        SearchListPresenter presenter = getPresenter();
        presenter.setAdapter(adapter);
        presenter.setChoiceInput(choiceInput);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here at once instead of on the
            // first item click.
            callback = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DataServiceDisplayController");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_search, container, false);

        // Background and text colours come from the persisted "page" style, looked up by its
        // colour names.
        SapStyle pageSapStyle = SAPApplication.getInstance().getPersistenceService().getStyle("page");
        rootView.setBackgroundColor(SAPApplication.getInstance().getPersistenceService().getColor(pageSapStyle.getBackgroundColor()).getValue());

        inputSearch = (EditText) rootView.findViewById(R.id.inputSearch);
        searchStatus = rootView.findViewById(R.id.searching);

        int searchingTextColor = SAPApplication.getInstance().getPersistenceService().getColor(pageSapStyle.getTextColor()).getValue();
        TextView searchingText = (TextView) rootView.findViewById(R.id.searching_text);
        searchingText.setTextColor(searchingTextColor);
        inputSearch.setTextColor(searchingTextColor);

        rootView.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });

        if (!TextUtils.isEmpty(choiceInput.getLabel())) {
            inputSearch.setHint(choiceInput.getLabel());
        } else {
            inputSearch.setHint(rootView.getContext().getResources().getString(R.string.search) + "...");
        }

        inputSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        list = (ListView) rootView.findViewById(R.id.searchList);
        sideIndex = (LinearLayout) rootView.findViewById(R.id.sideIndex);
        View mainBorder = rootView.findViewById(R.id.mainBorder);

        // The keyboard is raised and the field focused when typing is expected: a visible search
        // bar, or a database-backed input, which has nothing to list until a query runs. Otherwise
        // the field is removed from the layout.
        if (choiceInput.isShowSearchBar() || choiceInput.isItemUseDatabase()) {
            InputMethodManager inputMethodManager = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            inputSearch.requestFocus();
        } else {
            inputSearch.setVisibility(View.GONE);
        }

        if (choiceInput.isShowIndex()) {
            scrollDetector = new GestureDetector(rootView.getContext(), new SideIndexGestureListener());
            // Each touch jumps straight to the matching section, then passes the event on so a
            // drag keeps moving; returning true consumes the touch so later move events reach this
            // listener.
            sideIndex.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sideIndexX = event.getX();
                    sideIndexY = event.getY();
                    moveToListItem();
                    scrollDetector.onTouchEvent(event);
                    return true;
                }
            });

            SapStyle borderStyle = SAPApplication.getInstance().getPersistenceService().getStyle("boxtitlebar");
            int mainBorderColor = SAPApplication.getInstance().getPersistenceService().getColor(borderStyle.getBackgroundColor()).getValue();
            // White leaves the border with its layout default colour.
            if (mainBorderColor != Color.WHITE) {
                mainBorder.setBackgroundColor(mainBorderColor);
            }
        } else {
            sideIndex.setVisibility(View.GONE);
            mainBorder.setVisibility(View.GONE);
        }

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the index is shown, section header rows are ignored; any other row sends a
                // result and closes.
                if (!choiceInput.isShowIndex() || adapter.getItemViewType(position) != SearchListAdapter.VIEW_TYPE_SECTION_HEADER) {

                    if (getTargetFragment() instanceof ResultFragment) {
                        ResultFragment callback = (ResultFragment) getTargetFragment();
                        Object item = adapter.getItem(position);

                        Intent data = new Intent();
                        data.putExtra(PARAM_LIST_SELECT_INPUTNAMEKEY, choiceInput.getInputNameKey());
                        // Sends the item's index in the original items rather than the clicked
                        // row, since filtering and headers change row positions.
                        data.putExtra(PARAM_LIST_SELECT_CHOICE_INDEX, adapter.getOriginalItemPosition(item));
                        // Database options are fetched per search, so the option itself goes with
                        // the result for those inputs.
                        if (item instanceof ChoiceOption && choiceInput.isItemUseDatabase()) {
                            data.putExtra(PARAM_LIST_SELECT_RETURN_CHOICE, (ChoiceOption) item);
                        }

                        callback.setResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    } else {
                        Logger.w(LOG_TAG, "unable to set result: getTargetFragment() instanceof " + ((getTargetFragment() == null) ? "null" : getTargetFragment().getClass().toString()));
                    }
                    // Runs even when no result could be set, so the list always closes after a
                    // pick.
                    callback.onFinished();
                }
            }
        });

        return rootView;
    }

    // region Search

    @SuppressLint("StaticFieldLeak")
    private void search() {
        // Database inputs query off the main thread, and the presenter's progress flag blocks a
        // second query while one runs; other inputs filter the adapter's items.
        final String searchText = inputSearch.getText().toString();

        if (choiceInput.isItemUseDatabase()) {
            if (!getPresenter().isProgressDialogDisplayed()) {
                AsyncTask<Void, Void, List<ChoiceOption>> asyncTask = new AsyncTask<Void, Void, List<ChoiceOption>>() {
                    @Override
                    protected void onPreExecute() {
                        getPresenter().setProgressDialogDisplayed(true);
                        searchStatus.setVisibility(View.VISIBLE);
                        // Old results are dropped before the query, so a failed or empty search
                        // leaves an empty list.
                        adapter.clear();
                    }

                    @Override
                    protected List<ChoiceOption> doInBackground(Void... voids) {
                        // Empty search text returns no options without querying.
                        if (TextUtils.isEmpty(searchText)) {
                            return new ArrayList<>();
                        }

                        return DataServiceUtils.getDatabaseChoiceOptions(choiceInput, searchText, pageInputData);
                    }

                    @Override
                    protected void onPostExecute(List<ChoiceOption> items) {
                        // Runs on the main thread, replacing the adapter's items with the query
                        // results and then clearing the progress flag so search can run again.
                        adapter.setItems(items.toArray());
                        searchStatus.setVisibility(View.GONE);
                        getPresenter().setProgressDialogDisplayed(false);

                        // Database results are not cut to the limit here. Reaching it only shows
                        // the notice, while the fragment is still attached.
                        if (isAdded() && choiceInput.getLimitSearchResults() > 0 && items.size() >= choiceInput.getLimitSearchResults()) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle(SAPApplication.getInstance().getString(R.string.limit_choice_search_title))
                                    .setMessage(SAPApplication.getInstance().getString(R.string.limit_choice_search_message))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }
                    }
                };

                asyncTask.execute();
            }
        } else {
            // Local filtering sends its result count through SearchListFilteredEvent, which
            // reaches searchListFilteredEvent via the presenter for the limit check.
            adapter.getFilter().filter(searchText);
        }
    }

    @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only fills in the text; no search runs until the button or keyboard search action is
        // used.
        if (!TextUtils.isEmpty(searchValue)) {
            inputSearch.setText(searchValue);
        }

        if (showLimitDialog) {
            // Cleared first so the notice appears once per instance even if the view is created
            // again.
            showLimitDialog = false;

            new AlertDialog.Builder(getContext())
                    .setTitle(SAPApplication.getInstance().getString(R.string.limit_choice_search_title))
                    .setMessage(SAPApplication.getInstance().getString(R.string.limit_choice_search_message))
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    // endregion

    // region Sidebar

    private class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * distanceY is the previous position minus the current one, so subtracting follows the
         * finger: sideIndexY 100 and a drag down by 20 gives distanceY -20 and a new value of 120.
         * Points above or left of the bar are not mapped.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            if (sideIndexX >= 0 && sideIndexY >= 0) {
                moveToListItem();
            }

            return true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sizing needs the measured bar height, so the listener waits for a layout with a non-zero
        // height, builds the index once and then removes itself.
        if (choiceInput.isShowIndex() && getView() != null) {
            getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getView() != null && getView().getHeight() > 0) {
                        populateSideIndex();
                        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The bar height changes with orientation, so the index is rebuilt after the next layout
        // in the same way.
        if (choiceInput.isShowIndex() && getView() != null) {
            getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getView() != null && getView().getHeight() > 0) {
                        populateSideIndex();
                        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    private void populateSideIndex() {
        // Starts at 15sp in pixels and shrinks 1px at a time until all 27 rows fit, then adds
        // equal top and bottom padding while they still fit. With height 1500, text 40px and
        // padding 8: 27 × 48 = 1296 fits, and extra padding rises to 3 (27 × 54 = 1458) before 27
        // × 56 = 1512 stops it.
        int maxBorderHeight = sideIndex.getHeight();

        int textHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 15,
                getView().getContext().getResources().getDisplayMetrics()
        );

        // Shrink the text until all letters fit into the side index
        int textPadding = getInternalTextViewPadding(textHeight);
        // The text never drops below 1px, so on a very short bar the rows can still overflow it.
        while ((textHeight + textPadding) * INDEX.length > maxBorderHeight && textHeight > 1) {
            // Recalculate and test again
            textHeight = textHeight - 1;
            textPadding = getInternalTextViewPadding(textHeight);
        }

        // Is there room left for extra padding?
        int extraPadding = 0;
        while (((extraPadding + 1) * 2 + textPadding + textHeight) * INDEX.length <= maxBorderHeight) {
            // Yes, add padding while all letters still fit
            extraPadding++;
        }

        // Build the side index table
        sideIndex.removeAllViews();
        for (String index : INDEX) {
            TextView idx = new TextView(getActivity());
            idx.setText(index);
            // setTextSize takes sp, so the pixel height is divided by scaledDensity.
            idx.setTextSize(textHeight / getView().getContext().getResources().getDisplayMetrics().scaledDensity);

            SapStyle pageSapStyle = SAPApplication.getInstance().getPersistenceService().getStyle("page");
            int pageTextColor = SAPApplication.getInstance().getPersistenceService().getColor(pageSapStyle.getTextColor()).getValue();
            // White text is left at the TextView default colour, matching how the border skips
            // white.
            if (pageTextColor != Color.WHITE) {
                idx.setTextColor(pageTextColor);
            }
            idx.setPadding(0, extraPadding, 0, extraPadding);
            idx.setIncludeFontPadding(false);
            idx.setGravity(Gravity.CENTER);
            sideIndex.addView(idx);
        }
    }

    private int getInternalTextViewPadding(int textHeight) {
        // Converts the pixel height to sp, takes a fifth and converts back, giving about 20% of
        // the text height in whole pixels: 40px text gives 8px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                textHeight / getView().getContext().getResources().getDisplayMetrics().scaledDensity / 5, // 20% of the text size
                getView().getContext().getResources().getDisplayMetrics()
        );
    }

    public void moveToListItem() {
        // Each label gets an equal slice of the bar height: a 540px bar gives 20px per row, so Y
        // 95 gives index 4, "D".
        double borderheight = sideIndex.getHeight();
        double itemheight = borderheight / INDEX.length;
        int index = (int) (sideIndexY / itemheight);

        // Y beyond the bar gives an index of 27 or more and is ignored.
        if (index < 0 || index >= INDEX.length) {
            return; // no action if touching outside of the side index bar
        }

        int position = -1;

        // Display the next matching item
        for (int i = index; position == -1 && i < INDEX.length; i++) {
            // -1 means the adapter has no header for that label; the loop stops at the first label
            // from the touched one onward that has one.
            position = adapter.getSectionHeaderPosition(INDEX[i]);
        }

        // No more *header* left, display the previous matching item
        for (int i = index - 1; position == -1 && i >= 0; i--) {
            // When no later label has a header, the nearest earlier label with one is used, so
            // touching past the last section shows the final section.
            position = adapter.getSectionHeaderPosition(INDEX[i]);
        }

        // If we have somewhere to display it
        if (position != -1) {
            // Scrolls so the chosen section header is at the top of the list.
            list.setSelection(position);
        }
    }

    // endregion

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard raised for the search bar when the view goes away.
        if (choiceInput.isShowSearchBar() && getView() != null) {
            InputMethodManager imm = (InputMethodManager) getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
        }
    }

    @Override
    public SearchListPresenter onCreatePresenter() {
        return new SearchListPresenter();
    }

    @Override
    public void searchListFilteredEvent(SearchListFilteredEvent searchListFilteredEvent) {
        // The >= means a count exactly at the limit also shows the notice.
        if (choiceInput.getLimitSearchResults() > 0 && searchListFilteredEvent.getResultCount() >= choiceInput.getLimitSearchResults()) {
            new AlertDialog.Builder(getContext())
                    .setTitle(SAPApplication.getInstance().getString(R.string.limit_choice_search_title))
                    .setMessage(SAPApplication.getInstance().getString(R.string.limit_choice_search_message))
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }
}
