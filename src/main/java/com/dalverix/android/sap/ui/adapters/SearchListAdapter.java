/*
 * Turns an array of items into list rows for a ListView or Spinner. It can sort the items by
 * collated text and put a Header row before each run of items that share a first letter, or "#"
 * for those that don't start with a letter. setItems builds the rows and a map from each header's
 * text to its row position. getView picks a layout by row type and by whether the parent is a
 * Spinner, then styles it with the sizes and colors read in the constructor. The inner filter
 * copies the rows once per setItems, keeps the ChoiceOption values that match under the chosen
 * wildcard format along with their headers, swaps the result into the rows and posts the match
 * count on the default EventBus.
 */
package com.dalverix.android.sap.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.event.SearchListFilteredEvent;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.util.FormatUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class SearchListAdapter extends BaseAdapter implements ListAdapter, Filterable {

    public static final int VIEW_TYPE_SECTION_HEADER = 0;
    public static final int VIEW_TYPE_DATA = 1;
    public static final String NON_LETTER_SYMBOL = "#";
    /**
     * Guards originalValues, which the filter reads and writes on its worker thread while setItems
     * resets it on the caller's thread.
     */
    private final Object lock = new Object();
    private float textSize;
    private int headerTextColor;
    private int headerBackgroundColor;
    private int listItemTextColor;
    private int listItemBackgroundColor;
    private int listItemFocusBackgroundColor;
    private SearchListFilter filter;
    /**
     * What the list shows right now: Header markers mixed with items, built by setItems and later
     * replaced by each filter result.
     */
    private List<Object> rows;
    /**
     * The array last passed to setItems. When headers are generated it has been sorted in place,
     * so its order can differ from the caller's.
     */
    private Object[] items;
    /**
     * Maps each header's text to its index in the unfiltered rows. Filtering never rebuilds it.
     */
    private HashMap<String, Integer> sectionHeaders;
    /**
     * Copy of the rows that filtering starts from. It is null until the first filter after each
     * setItems.
     */
    private List<Object> originalValues;
    /**
     * Chooses the match rule in performFiltering. A null or unrecognised value falls back to a
     * plain prefix match.
     */
    private String filterWildcardFormat;
    /**
     * Matched with equals against each data row in getView to show the check mark.
     */
    private Object selectedItem;
    private final boolean generateSectionHeaders;

    public SearchListAdapter(Object[] items, int selectedItemIndex, boolean generateSectionHeaders,
            String filterWildcardFormat) {
        this.filterWildcardFormat = filterWildcardFormat;
        SapStyle style = SAPApplication.getInstance().getPersistenceService().getStyle("page");
        SapStyle headerStyle = SAPApplication.getInstance().getPersistenceService().getStyle("boxtitlebar");

        this.textSize = SAPApplication.getInstance().getPersistenceService().getFontSize(headerStyle);
        this.headerTextColor = SAPApplication.getInstance().getPersistenceService().getColor(headerStyle.getTextColor()).getValue();
        this.headerBackgroundColor = SAPApplication.getInstance().getPersistenceService().getColor(headerStyle.getBackgroundColor()).getValue();
        this.listItemTextColor = SAPApplication.getInstance().getPersistenceService().getColor(style.getTextColor()).getValue();

        this.listItemBackgroundColor = SAPApplication.getInstance().getPersistenceService().getColor(style.getBackgroundColor()).getValue();
        this.listItemFocusBackgroundColor = SAPApplication.getInstance().getPersistenceService().getColor(style.getFocusColor()).getValue();

        // The index is resolved before setItems sorts the array, so it refers to the caller's
        // original order. An index that is negative or past the end leaves nothing selected.
        if (selectedItemIndex >= 0 && items.length > selectedItemIndex) {
            this.selectedItem = items[selectedItemIndex];
        }

        this.generateSectionHeaders = generateSectionHeaders;
        // Must run last, because it reads generateSectionHeaders, which is set just above.
        setItems(items);
    }

    @Override
    public int getCount() {
        // Counts header rows as well as items, and after a filter only the rows that matched.
        return this.rows.size();
    }

    @Override
    public Object getItem(int position) {
        return this.rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Header rows are disabled through isEnabled, so not every row is enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == VIEW_TYPE_DATA;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof Header ? VIEW_TYPE_SECTION_HEADER : VIEW_TYPE_DATA;
    }

    @Override
    public int getViewTypeCount() {
        // Equals the two VIEW_TYPE constants, so a recycled convertView always comes from a row of
        // the same type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View row;
        if (type == VIEW_TYPE_SECTION_HEADER) {
            // Inside a Spinner a header uses the same single-TextView layout as items, so the
            // inflated view itself is the TextView. It gets the font size but none of the header
            // colors.
            if (parent instanceof Spinner) {
                if (convertView == null) {
                    LayoutInflater inflater =
                        (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.array_adapter_view, parent, false);
                } else {
                    row = convertView;
                }

                Header item = (Header) getItem(position);
                TextView section = (TextView) row;
                section.setText(item.text);

                if (textSize > -1) {
                    section.setTextSize(textSize);
                }
            } else {
                if (convertView == null) {
                    LayoutInflater inflater =
                        (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.row_header, parent, false);
                } else {
                    row = convertView;
                }

                Header item = (Header) getItem(position);
                TextView section = (TextView) row.findViewById(R.id.headerText);
                section.setText(item.text);

                if (textSize > -1) {
                    section.setTextSize(textSize);
                }
                if (headerTextColor > -1) {
                    section.setTextColor(headerTextColor);
                }
                if (headerBackgroundColor > -1) {
                    row.setBackgroundColor(headerBackgroundColor);
                }
            }
        } else {
            if (parent instanceof Spinner) {
                if (convertView == null) {
                    LayoutInflater inflater =
                        (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.array_adapter_view, parent, false);
                } else {
                    row = convertView;
                }

                Object item = getItem(position);
                TextView itemText = (TextView) row;

                itemText.setText(item.toString());
                row.setContentDescription(item.toString());

                if (textSize > -1) {
                    itemText.setTextSize(textSize);
                }
            } else {
                if (convertView == null) {
                    LayoutInflater inflater =
                        (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.row_item, parent, false);
                } else {
                    row = convertView;
                }

                Object item = getItem(position);
                TextView itemText = (TextView) row.findViewById(R.id.itemText);
                TextView checkMark = (TextView) row.findViewById(R.id.checkMark);

                itemText.setText(item.toString());
                itemText.setContentDescription(item.toString());

                if (textSize > -1) {
                    itemText.setTextSize(textSize);
                }

                // Only the row whose item equals the selected item shows the check mark. Recycled
                // rows have it hidden again, so it never lingers from an earlier item.
                if (selectedItem != null && selectedItem.equals(item)) {
                    checkMark.setVisibility(View.VISIBLE);
                } else {
                    checkMark.setVisibility(View.GONE);
                }

                // While the row is pressed the text and check mark use the color int -1, which is
                // opaque white. In every other state they use the page text color.
                if (listItemTextColor >= -1) {
                    ColorStateList textColors = new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_pressed},
                                new int[]{}
                            },
                        new int[]{
                                -1,
                                listItemTextColor
                            }
                    );
                    itemText.setTextColor(textColors);
                    checkMark.setTextColor(textColors);
                }
                // StateListDrawable uses the first state that matches, so the pressed entry has to
                // be added before the WILD_CARD fallback. Otherwise the fallback would cover the
                // pressed state too. The fallback uses the page background, or 0 (transparent)
                // when that value is below -1.
                if (listItemFocusBackgroundColor >= -1) {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(
                        new int[]{android.R.attr.state_pressed},
                        new ColorDrawable(listItemFocusBackgroundColor)
                    );
                    stateListDrawable.addState(
                        StateSet.WILD_CARD,
                        new ColorDrawable(
                            listItemBackgroundColor >= -1 ? listItemBackgroundColor : 0
                        )
                    );
                    row.setBackgroundDrawable(stateListDrawable);
                } else if (listItemBackgroundColor >= -1) {
                    row.setBackgroundColor(listItemBackgroundColor);
                }
            }
        }
        return row;
    }

    /**
     * The index comes from the map setItems built, so it points into the unfiltered rows. Returns
     * -1 for a null or unknown header.
     */
    public int getSectionHeaderPosition(String sectionHeader) {
        if (sectionHeader != null) {
            Integer index = this.sectionHeaders.get(sectionHeader);
            if (index != null) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Searches the items array with equals and returns the position of the first hit, or -1. When
     * headers are on, this is a position in the sorted array, not a row position.
     */
    public int getOriginalItemPosition(Object item) {
        if (item != null) {
            for (int i = 0; i < this.items.length; i++) {
                if (item.equals(this.items[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every filter call shares one Filter instance.
        if (filter == null) {
            filter = new SearchListFilter();
        }
        return filter;
    }

    /**
     * Empties only the shown rows. If no filter has run since setItems, the next filter copies
     * this empty list. If a filter has already run, the next one still starts from its earlier
     * copy.
     */
    public void clear() {
        this.rows.clear();
        notifyDataSetChanged();
    }

    public void setItems(Object[] items) {
        this.items = items;
        this.rows = new ArrayList<>();
        this.sectionHeaders = new HashMap<>();
        // Dropping the copy makes the next filter take a fresh one from the new rows.
        synchronized (this.lock) {
            this.originalValues = null;
        }

        String section = null;

        if (this.generateSectionHeaders) {
            final Collator collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
            // Sorts the caller's array in place. PRIMARY strength ignores differences of case and
            // accent. A null compares as smaller than any other item.
            Arrays.sort(items, new Comparator<Object>() {
                @Override
                public int compare(Object obj1, Object obj2) {
                    if (obj1 != null && obj2 != null) {
                        return collator.compare(obj1.toString(), obj2.toString());
                    } else if (obj1 == null) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
        }

        // Example: "Apple", "avocado", "Banana" give the rows [Header A, Apple, avocado, Header B,
        // Banana] and the map {A=0, B=3}. A header is added only when the key changes, which
        // relies on the sort keeping items with the same letter next to each other.
        for (Object item : items) {
            if (this.generateSectionHeaders) {
                String text = item.toString();
                String n = "";
                if (!TextUtils.isEmpty(text)) {
                    // The first character is uppercased with Locale.US, so "apple" and "Avocado"
                    // share one header.
                    n = text.substring(0, 1).toUpperCase(Locale.US);
                }
                // Empty text and any first character that isn't a letter, such as a digit or
                // punctuation, all go under the single "#" section.
                if (TextUtils.isEmpty(n) || !Character.isLetter(n.charAt(0))) {
                    n = NON_LETTER_SYMBOL;
                } else {
                    n = FormatUtils.removeAccents(n, false);
                }
                if (!n.equals(section)) {
                    section = n;
                    this.rows.add(new Header(section));
                    sectionHeaders.put(section, this.rows.size() - 1);
                }
            }
            this.rows.add(item);
        }
        // An empty array invalidates the list, while any other array reports a change.
        if (items.length == 0) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    private class SearchListFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The snapshot is taken on the first filter call after setItems, from the rows at that moment.
            // Every later filter, including an empty prefix, starts from it.
            if (SearchListAdapter.this.originalValues == null) {
                synchronized (SearchListAdapter.this.lock) {
                    SearchListAdapter.this.originalValues = new ArrayList<Object>(SearchListAdapter.this.rows);
                }
            }

            // With an empty or null prefix, the result is a copy of the whole snapshot, headers
            // included.
            if (prefix == null || prefix.length() == 0) {
                synchronized (SearchListAdapter.this.lock) {
                    ArrayList<Object> list = new ArrayList<>(SearchListAdapter.this.originalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Both the prefix and each value are lowercased, so every match rule ignores case.
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<Object> values;
                synchronized (SearchListAdapter.this.lock) {
                    values = new ArrayList<Object>(SearchListAdapter.this.originalValues);
                }
                int count = values.size();
                ArrayList<Object> newValues = new ArrayList<Object>();
                Object blankValue = null;
                Object blankSection = null;
                for (int i = 0; i < count; i++) {
                    Object value = values.get(i);
                    // Only ChoiceOption rows are tested. Headers get into the result only by
                    // coming before a match, and any other object is dropped whenever the prefix
                    // is not empty.
                    if (value instanceof ChoiceOption) {
                        String valueText = value.toString().toLowerCase();
                        // The "--" entry and the nearest header above it are remembered, so the
                        // entry can be put back at the top even when it doesn't match.
                        if ("--".equals(valueText)) {
                            blankValue = value;
                            for (int j = i; j >= 0; j--) {
                                Object nextValue = values.get(j);
                                if (nextValue instanceof Header) {
                                    blankSection = nextValue;
                                    break;
                                }
                            }
                        }

                        boolean match;
                        // For "x* y*", the prefix "jo sm" matches "john smith" because each word
                        // starts with the matching prefix word; a one-word prefix like "jo" falls
                        // back to a prefix match on the whole text. For "*n*", every
                        // space-separated word of the prefix must appear somewhere in the value,
                        // so "sm jo" also matches "john smith".
                        if ("x".equalsIgnoreCase(SearchListAdapter.this.filterWildcardFormat)) {
                            match = valueText.equals(prefixString);
                        } else if ("*x*".equalsIgnoreCase(SearchListAdapter.this.filterWildcardFormat)) {
                            match = valueText.contains(prefixString);
                        } else if ("*x".equalsIgnoreCase(SearchListAdapter.this.filterWildcardFormat)) {
                            match = valueText.endsWith(prefixString);
                        } else if ("x* y*".equalsIgnoreCase(SearchListAdapter.this.filterWildcardFormat)) {
                            String[] prefixWords = prefixString.split(" ");
                            String[] valueWords = valueText.split(" ");
                            if (prefixWords.length > 1 && valueWords.length > 1) {
                                match = (valueWords[0].startsWith(prefixWords[0]) && valueWords[1].startsWith(prefixWords[1]));
                            } else {
                                match = valueText.startsWith(prefixString);
                            }
                        } else if ("*x* y*".equalsIgnoreCase(SearchListAdapter.this.filterWildcardFormat)) {
                            String[] prefixWords = prefixString.split(" ");
                            String[] valueWords = valueText.split(" ");
                            if (prefixWords.length > 1 && valueWords.length > 1) {
                                match = (valueWords[0].contains(prefixWords[0]) && valueWords[1].startsWith(prefixWords[1]));
                            } else {
                                match = valueText.contains(prefixString);
                            }
                        } else if ("*n*".equalsIgnoreCase(SearchListAdapter.this.filterWildcardFormat)) {
                            match = true;
                            String[] prefixWords = prefixString.split(" ");
                            for (String prefixWord : prefixWords) {
                                if (!valueText.contains(prefixWord)) {
                                    match = false;
                                    break;
                                }
                            }
                        } else {
                            match = valueText.startsWith(prefixString);
                        }

                        // The walk back finds the nearest header above the match, which comes
                        // first in the snapshot's order. It is added only once, so later matches
                        // in the same section just follow it.
                        if (match) {
                            for (int j = i; j >= 0; j--) {
                                Object previousValue = values.get(j);
                                if (previousValue instanceof Header) {
                                    if (!newValues.contains(previousValue)) {
                                        newValues.add(previousValue);
                                    }
                                    break;
                                }
                            }
                            newValues.add(value);
                        }
                    }
                }
                // Puts "--" first, then moves its header in front of it. Example: [Header #, 1x,
                // Header B, Banana] becomes [Header #, --, 1x, Header B, Banana], and any "#"
                // items that matched stay under that one header.
                if (blankValue != null && !newValues.contains(blankValue)) {
                    newValues.add(0, blankValue);
                    if (blankSection != null) {
                        newValues.remove(blankSection);
                        newValues.add(0, blankSection);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown rows with the filter's list. Later calls such as clear and
            // getItem act on that list, not on the full set.
            SearchListAdapter.this.rows = (List<Object>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
            // The posted count includes header rows. Nothing is posted when no subscriber is
            // registered for this event type.
            if (EventBus.getDefault().hasSubscriberForEvent(SearchListFilteredEvent.class)) {
                EventBus.getDefault().post(new SearchListFilteredEvent(results.count));
            }
        }
    }

    /**
     * A marker row placed among the items. getItemViewType tells it apart by its type, and its
     * text is a section letter or "#".
     */
    public static final class Header {
        public final String text;

        public Header(String text) {
            this.text = text;
        }
    }
}
