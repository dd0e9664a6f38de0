package com.tellalio.android.argus.view;

import android.content.Context;

import java.util.List;

/**
 * The app's list adapter over a list of objects, one row per object, each row inflated from the
 * given layout.
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

    public ArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
