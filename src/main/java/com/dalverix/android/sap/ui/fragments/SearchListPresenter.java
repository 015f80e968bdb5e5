/*
 * Keeps the search list fragment's state (choice input, adapter, page data, backend id) across
 * fragment recreation and relays SearchListFilteredEvent from EventBus to the bound view on the
 * main thread. EventBus registration lasts from onCreate to onDestroy. An event that arrives while
 * no view is bound is stored and delivered by bindView.
 */
package com.dalverix.android.sap.ui.fragments;

import com.dalverix.android.sap.event.SearchListFilteredEvent;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.ui.adapters.SearchListAdapter;
import com.dalverix.android.sap.ui.presenter.BasePresenter;
import com.dalverix.android.sap.ui.presenter.PresenterBundle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchListPresenter extends BasePresenter<SearchListView> {

    private ChoiceInput choiceInput;
    private SearchListAdapter adapter;
    private DataServicePageData pageInputData;
    private String backendId;

    /**
     * Holds at most one event received while no view was bound; a newer one replaces an older one.
     */
    private SearchListFilteredEvent searchListFilteredEvent;

    @Override
    public void onCreate(PresenterBundle savedState) {
        super.onCreate(savedState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void bindView(SearchListView view) {
        super.bindView(view);
        if (searchListFilteredEvent != null) {
            // Delivered once, then cleared so a later bind does not repeat it.
            view.searchListFilteredEvent(searchListFilteredEvent);
            searchListFilteredEvent = null;
        }
    }

    public SearchListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(SearchListAdapter adapter) {
        this.adapter = adapter;
    }

    public ChoiceInput getChoiceInput() {
        return choiceInput;
    }

    public void setChoiceInput(ChoiceInput choiceInput) {
        this.choiceInput = choiceInput;
    }

    public String getBackendId() {
        return backendId;
    }

    public void setBackendId(String backendId) {
        this.backendId = backendId;
    }

    public DataServicePageData getPageInputData() {
        return pageInputData;
    }

    public void setPageInputData(DataServicePageData pageInputData) {
        this.pageInputData = pageInputData;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SearchListFilteredEvent event) {
        // view is the one bound through bindView; without it the event is kept for the next bind.
        if (view != null) {
            view.searchListFilteredEvent(event);
        } else {
            searchListFilteredEvent = event;
        }
    }
}
