/*
 * Item view holder for one check-in row in a sticky-header sectioned list, exposing its date,
 * tags, debug text and container views.
 */
package com.tellalio.android.argus.glucose.rv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;

import org.zakariya.stickyheaders.SectioningAdapter;

public class CheckinViewHolder extends SectioningAdapter.ItemViewHolder {

    public final View root;
    @BindView(R.id.item_checkin_date)
    public TextView date;
    @BindView(R.id.item_checkin_tags)
    public TextView tagsView;

    @BindView(R.id.item_debug_text)
    public TextView debugText;

    @BindView(R.id.item_checkin_container)
    public ViewGroup container;

    public CheckinViewHolder(View v) {
        super(v);
        this.root = v;
        // ButterKnife fills the @BindView fields from v here; they stay null until this call.
        ButterKnife.bind(this, v);
    }
}
