/*
 * Holds the tags TextView of one item in a sectioned, sticky-header list. ButterKnife.bind fills
 * the annotated field from the item view during construction.
 */
package com.tellalio.android.argus.glucose.adapter.viewtype;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;

import org.zakariya.stickyheaders.SectioningAdapter;

public class HashTagsViewHolder extends SectioningAdapter.ItemViewHolder {

    @BindView(R.id.item_checkin_tags)
    public TextView tags;

    public HashTagsViewHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }
}
