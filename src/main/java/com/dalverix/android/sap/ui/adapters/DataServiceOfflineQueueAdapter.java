/*
 * Flattens an offline queue map into one list of rows for a ListView, where each backend's header
 * is followed by its queue items, in the order of the backend list. update rebuilds the rows from
 * scratch and keeps the backend list. add and removeItemAt edit the rows in place, keeping each
 * header directly above its items and dropping a header once its group is empty. updateColors
 * stores an optional color scheme that getView applies. Headers are disabled rows, so only items
 * can be selected.
 */
package com.dalverix.android.sap.ui.adapters;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of one queue tab: per backend a header with its name, then its queue items. The queue
 * map is keyed by the backend's internal id, as the items' backend id is.
 */
public class DataServiceOfflineQueueAdapter extends BaseAdapter {

    /**
     * These values are what getItemViewType returns, so they must stay within 0 to
     * getViewTypeCount() minus one.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * Mixed DataServiceBackend headers and DataServiceOfflineQueueItem rows; an index here is the
     * list position.
     */
    private final List<Object> rows = new ArrayList<>();
    private List<DataServiceBackend> backends = new ArrayList<>();

    /**
     * While false, getView keeps the colors of the inflated layouts.
     */
    private boolean colorsSet;
    private int headerTextColor;
    private int headerBackgroundColor;
    private int itemTextColor;
    private int itemBackgroundColor;
    private int itemFocusColor;

    /**
     * offlineQueue must not be null. A backend whose list is null or empty gets no header, and
     * items whose backend id matches no backend here are not shown.
     */
    public void update(HashMap<String, List<DataServiceOfflineQueueItem>> offlineQueue, List<DataServiceBackend> backends) {
        this.backends = backends != null ? backends : new ArrayList<DataServiceBackend>();
        rows.clear();
        for (DataServiceBackend backend : this.backends) {
            List<DataServiceOfflineQueueItem> items = offlineQueue.get(backend.getInternalId());
            if (items != null && !items.isEmpty()) {
                rows.add(backend);
                rows.addAll(items);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the item after the last row of its backend, or under a new header at the end.
     */
    public void add(DataServiceOfflineQueueItem item) {
        // After the item's header is found, the next header ends its group, so the item goes in
        // there. Example: rows [A, a1, B, b1] and an item of A give headerIndex 0, then B at index
        // 2, so the result is [A, a1, item, B, b1].
        int headerIndex = -1;
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.get(i);
            if (row instanceof DataServiceBackend) {
                if (headerIndex >= 0) {
                    rows.add(i, item);
                    notifyDataSetChanged();
                    return;
                }
                if (((DataServiceBackend) row).getInternalId().equals(item.getBackendId())) {
                    headerIndex = i;
                }
            }
        }
        // Reaching here with a header found means its group is last, so appending is correct.
        // Without one, the header comes from the list kept by update; an unknown backend leaves
        // the item appended under the previous group.
        if (headerIndex < 0) {
            for (DataServiceBackend backend : backends) {
                if (backend.getInternalId().equals(item.getBackendId())) {
                    rows.add(backend);
                    break;
                }
            }
        }
        rows.add(item);
        notifyDataSetChanged();
    }

    /**
     * Removes the row, and its backend's header when no item of that backend is left.
     */
    public void removeItemAt(int position) {
        rows.remove(position);
        // After the removal, position points at the row that followed. The header goes only if it
        // sits just before and is followed by the end or another header. Example: [A, a1, B, b1]
        // with removeItemAt(1) gives [A, B, b1], and then [B, b1].
        int headerIndex = position - 1;
        if (headerIndex >= 0 && rows.get(headerIndex) instanceof DataServiceBackend
                && (position == rows.size() || rows.get(position) instanceof DataServiceBackend)) {
            rows.remove(headerIndex);
        }
        notifyDataSetChanged();
    }

    /**
     * An item counts as failed when its error message is non-empty.
     */
    public boolean isErrorInQueue() {
        for (Object row : rows) {
            if (row instanceof DataServiceOfflineQueueItem
                    && !TextUtils.isEmpty(((DataServiceOfflineQueueItem) row).getErrorMessage())) {
                return true;
            }
        }
        return false;
    }

    public void updateColors(int headerTextColor, int headerBackgroundColor, int itemTextColor, int itemBackgroundColor,
                             int itemFocusColor) {
        this.headerTextColor = headerTextColor;
        this.headerBackgroundColor = headerBackgroundColor;
        this.itemTextColor = itemTextColor;
        this.itemBackgroundColor = itemBackgroundColor;
        this.itemFocusColor = itemFocusColor;
        this.colorsSet = true;
        // Redraws the visible rows so they pick up the new colors.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof DataServiceBackend ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View row;
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            // Reusing convertView works because the list passes only views of the same view type.
            row = convertView != null ? convertView : inflater.inflate(R.layout.row_header, parent, false);
            TextView headerText = (TextView) row.findViewById(R.id.headerText);
            headerText.setText(((DataServiceBackend) getItem(position)).getName());
            if (colorsSet) {
                headerText.setTextColor(headerTextColor);
                row.setBackgroundColor(headerBackgroundColor);
            }
        } else {
            row = convertView != null ? convertView : inflater.inflate(R.layout.row_item, parent, false);
            DataServiceOfflineQueueItem item = (DataServiceOfflineQueueItem) getItem(position);
            TextView itemText = (TextView) row.findViewById(R.id.itemText);
            TextView checkMark = (TextView) row.findViewById(R.id.checkMark);

            // Example: an empty user title, page name "Orders" and page id "42" give "Orders:42",
            // then the type text with no separator, then any error on a new line.
            String title = TextUtils.isEmpty(item.getUserItemTitle()) ? item.getPageName() : item.getUserItemTitle();
            if (!TextUtils.isEmpty(item.getPageId())) {
                title += ":" + item.getPageId();
            }
            title += item.getTypeText();
            if (!TextUtils.isEmpty(item.getErrorMessage())) {
                title += "\n" + item.getErrorMessage();
            }
            itemText.setText(title);
            checkMark.setVisibility(item.isSuccessfullyExecuted() ? View.VISIBLE : View.GONE);

            if (colorsSet) {
                itemText.setTextColor(itemTextColor);
                checkMark.setTextColor(itemTextColor);
                // A new drawable for each bind shows the focus color while the row is pressed and
                // the item background otherwise.
                StateListDrawable background = new StateListDrawable();
                background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(itemFocusColor));
                background.addState(StateSet.WILD_CARD, new ColorDrawable(itemBackgroundColor));
                row.setBackgroundDrawable(background);
            }
        }
        return row;
    }
}
