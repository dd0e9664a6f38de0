/*
 * Holds the title text, icon and next-arrow views of a check-in title row in a sectioned
 * sticky-header list. After ButterKnife binds the fields, the constructor sets the next view's
 * text from the ArgusIconMap entry under "next".
 */
package com.tellalio.android.argus.glucose.adapter.viewtype;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import org.zakariya.stickyheaders.SectioningAdapter;

/**
 * The RecyclerView Holder for a check-in title item.
 */

public class TitleViewHolder extends SectioningAdapter.ItemViewHolder {

    @BindView(R.id.item_checkin_text)
    public TextView title;

    @BindView(R.id.item_checkin_icon)
    public CenteredCustomFontView icon;
    /**
     * Resolved from the com.cyvoria.glucosebuddyfree R class, not the argus one.
     */
    @BindView(com.cyvoria.glucosebuddyfree.R.id.next)
    protected CenteredCustomFontView nextbtn;

    public TitleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // This must come after bind, since nextbtn is null until binding runs.
        nextbtn.setText(ArgusIconMap.getInstance().get("next").toString());
    }

}
