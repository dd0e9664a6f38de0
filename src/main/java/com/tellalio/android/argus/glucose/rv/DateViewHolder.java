/*
 * Section header holder for a sticky-header list, binding the single date header TextView through
 * ButterKnife when constructed.
 */
package com.tellalio.android.argus.glucose.rv;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;

import org.zakariya.stickyheaders.SectioningAdapter;

public class DateViewHolder extends SectioningAdapter.HeaderViewHolder {

    @BindView(R.id.item_date_header)
    public TextView dateHeader;

    public DateViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
