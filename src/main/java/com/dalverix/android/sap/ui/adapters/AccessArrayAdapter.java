package com.dalverix.android.sap.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * An ArrayAdapter that hands back the array it shows.
 */
public class AccessArrayAdapter<T> extends ArrayAdapter<T> {

    private final T[] objects;

    public AccessArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
        this.objects = objects;
    }

    public T[] getObjects() {
        return objects;
    }
}
