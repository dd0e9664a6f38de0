package com.tellalio.android.argus.insights.totals;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical list that measures its rows, so a list set to wrap_content takes the height of all its
 * totals (it sits in the insights page's scrolling container and never scrolls by itself).
 */
public class WrapContentLayoutManager extends LinearLayoutManager {

    public WrapContentLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
