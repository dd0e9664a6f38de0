/*
 * Holds the views of a tags row in a sectioned sticky-header list and exposes them through
 * MultiLineTagHolder, so shared tag-drawing code can fill this row without knowing its concrete
 * type. ButterKnife binds all five view fields in the constructor, and the getters simply return
 * those fields. This row has no image button, so getImageButton always returns null.
 */
package com.tellalio.android.argus.glucose.adapter.viewtype;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.insights.MultiLineTagHolder;
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText;

import org.zakariya.stickyheaders.SectioningAdapter;

/**
 * The RecyclerView Holder for a double line tags item.
 */

public class DoubleLineTextViewHolder extends SectioningAdapter.ItemViewHolder implements MultiLineTagHolder {

    @BindView(R.id.item_checkin_tags)
    public TextView tags;
    /**
     * Resolved from the com.cyvoria.glucosebuddyfree R class, unlike the other fields.
     */
    @BindView(com.cyvoria.glucosebuddyfree.R.id.tagsView)
    public RelativeLayout tagsView;
    @BindView(R.id.tag_element1)
    public CenteredCustomFontViewWithText tagIconText1;
    @BindView(R.id.tag_element2)
    public CenteredCustomFontViewWithText tagIconText2;
    @BindView(R.id.tag_element_more)
    public CenteredCustomFontViewWithText tagIconTextMore;

    public DoubleLineTextViewHolder(View itemView) {
        super(itemView);
        // This must run in the constructor, because every getter below returns a field that stays
        // null until binding.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public CenteredCustomFontViewWithText getTagIconTextFirstLine() {
        return tagIconText1;
    }

    @Override
    public CenteredCustomFontViewWithText getTagIconTextSecondLine() {
        return tagIconText2;
    }

    @Override
    public CenteredCustomFontViewWithText getTagIconTextMore() {
        return tagIconTextMore;
    }

    @Override
    public RelativeLayout getTagsView() {
        return tagsView;
    }

    @Override
    public ImageButton getImageButton() {
        // Callers going through MultiLineTagHolder must handle null here, because this layout
        // binds no image button.
        return null;
    }

}
