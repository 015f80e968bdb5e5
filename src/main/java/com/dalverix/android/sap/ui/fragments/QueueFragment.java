/*
 * Shows the offline upload and download queues as two pages of a ViewPager, with a TabLayout strip
 * on top. Each page is a QueueChildFragment whose adapter is filled, when the pager first makes
 * that page, with its queue's items grouped by backend id plus the list of backends. onResume
 * fills every existing child's adapter again from the persistence service, so pages that were kept
 * show the current queues on return. QUEUE_TYPES and QUEUE_TITLES are parallel arrays indexed by
 * page position.
 */
package com.dalverix.android.sap.ui.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.adapters.DataServiceOfflineQueueAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The offline queue screen: the upload and the download queue, one tab each.
 */
public class QueueFragment extends Fragment {

    /**
     * Page order; index i pairs with QUEUE_TITLES[i], and getCount is the length of this array.
     */
    private static final int[] QUEUE_TYPES = {QueueChildFragment.QUEUE_UPLOAD, QueueChildFragment.QUEUE_DOWNLOAD};
    private static final int[] QUEUE_TITLES = {R.string.queue_upload, R.string.queue_download};

    public static QueueFragment newInstance() {
        return new QueueFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager pager = new ViewPager(inflater.getContext());
        // FragmentPagerAdapter needs the pager to have a view id, which it also uses in the tags
        // of its page fragments.
        pager.setId(R.id.queue_pager);

        // Fixed tabs share the width, so both titles show whole; as a decor of the pager it follows its pages.
        TabLayout tabStrip = new TabLayout(inflater.getContext());
        ViewPager.LayoutParams tabStripParams = new ViewPager.LayoutParams();
        tabStripParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        tabStripParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tabStripParams.gravity = Gravity.TOP;
        pager.addView(tabStrip, tabStripParams);

        // getItem runs only when the child manager has no fragment for a position yet, so a kept
        // page's data can age; onResume refreshes it.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                DataServiceOfflineQueueAdapter adapter = new DataServiceOfflineQueueAdapter();
                // Each new page gets its own adapter, filled before the child fragment is made.
                adapter.update(getQueue(QUEUE_TYPES[position]), getBackends());
                return QueueChildFragment.newInstance(adapter, QUEUE_TYPES[position]);
            }

            @Override
            public int getCount() {
                return QUEUE_TYPES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(QUEUE_TITLES[position]);
            }
        });

        return pager;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reaches only children already made; pages made later get current data in getItem.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof QueueChildFragment) {
                QueueChildFragment child = (QueueChildFragment) fragment;
                // The child's presenter tells which of the two queues it shows.
                child.updateAdapterData(getQueue(child.getPresenter().getQueueType()), getBackends());
            }
        }
    }

    private static List<DataServiceBackend> getBackends() {
        return SAPApplication.getInstance().getPersistenceService().getDataServiceBackends();
    }

    /**
     * The items of one queue, by backend id: the user uploads, or the background loads.
     */
    private static HashMap<String, List<DataServiceOfflineQueueItem>> getQueue(int queueType) {
        PersistenceService persistenceService = SAPApplication.getInstance().getPersistenceService();
        // Any type other than download reads the upload queue.
        List<DataServiceOfflineQueueItem> items = queueType == QueueChildFragment.QUEUE_DOWNLOAD
                ? persistenceService.getDownloadQueue() : persistenceService.getUploadQueue();

        HashMap<String, List<DataServiceOfflineQueueItem>> queue = new HashMap<>();
        // Items keep their queue order within each backend; the order of backends in the HashMap
        // is not defined.
        for (DataServiceOfflineQueueItem item : items) {
            List<DataServiceOfflineQueueItem> backendItems = queue.get(item.getBackendId());
            if (backendItems == null) {
                backendItems = new ArrayList<>();
                queue.put(item.getBackendId(), backendItems);
            }
            backendItems.add(item);
        }
        return queue;
    }
}
