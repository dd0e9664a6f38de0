/*
 * Holds one floating menu option's inflated view and its position, which starts at 1. The
 * constructor stores both, then has ButterKnife fill the three annotated fields from that view, so
 * those fields are set only once construction finishes.
 */
package com.tellalio.android.argus.fab;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FloatingActionButton;

public class FabMenuViewHolder {
    @BindView(R.id.fab_bg)
    public FloatingActionButton itemBackground;

    @BindView(R.id.fab_text)
    public TextView fabText;

    @BindView(R.id.fab_icon)
    public CenteredCustomFontView fabIcon;

    public final View view;
    public final int itemNo;

    public FabMenuViewHolder(View view, int itemNo ) {
        this.view = view;
        this.itemNo = itemNo;
        ButterKnife.bind( this, view );
    }
}
