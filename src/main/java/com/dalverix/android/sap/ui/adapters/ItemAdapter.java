package com.dalverix.android.sap.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.android.sap.materials.table.SortingCriterion;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

/**
 * The rows of the sort dialog: one per sorting criterion, dragged by its title. Inactive criteria
 * show disabled. The list is used as given, so drags reorder the caller's list.
 */
public class ItemAdapter extends DragItemAdapter<SortingCriterion, DragItemAdapter.ViewHolder> {

    private final int layoutId;
    private final int grabHandleId;
    private final boolean dragOnLongPress;

    public ItemAdapter(List<SortingCriterion> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        this.layoutId = layoutId;
        this.grabHandleId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view, grabHandleId, dragOnLongPress) {
        };
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SortingCriterion criterion = getItemList().get(position);
        TextView title = (TextView) holder.mGrabView;
        title.setText(criterion.getTitle());
        title.setEnabled(criterion.isActive() || criterion.isInactiveSeparator());
    }

    /**
     * The dialog numbers the positions before it shows the list, so they stay unique while rows
     * move.
     */
    @Override
    public long getUniqueItemId(int position) {
        return getItemList().get(position).getPosition();
    }
}
