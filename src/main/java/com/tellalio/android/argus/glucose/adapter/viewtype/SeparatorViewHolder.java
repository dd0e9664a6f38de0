package com.tellalio.android.argus.glucose.adapter.viewtype;

import android.view.View;

import org.zakariya.stickyheaders.SectioningAdapter;

/**
 * The RecyclerView Holder for separator view layout.
 */

public class SeparatorViewHolder extends SectioningAdapter.ItemViewHolder {

    /**
     * Binds no views; the separator layout is shown as inflated.
     */
    public SeparatorViewHolder(View itemView) {
        super(itemView);
    }
}
