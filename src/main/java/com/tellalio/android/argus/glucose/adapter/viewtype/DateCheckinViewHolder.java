/*
 * Holds the date TextView for one check-in date row in a sectioned sticky-header list, bound by
 * ButterKnife when the holder is created.
 */
package com.tellalio.android.argus.glucose.adapter.viewtype;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;

import org.zakariya.stickyheaders.SectioningAdapter;

/**
 * The RecyclerView Holder for a check-in date item.
 */

public class DateCheckinViewHolder extends SectioningAdapter.ItemViewHolder {

    @BindView(R.id.item_checkin_date)
    public TextView date;

    public DateCheckinViewHolder(View itemView) {
        super(itemView);
        // Binding in the constructor sets date before any adapter code can read it.
        ButterKnife.bind(this, itemView);
    }

}
