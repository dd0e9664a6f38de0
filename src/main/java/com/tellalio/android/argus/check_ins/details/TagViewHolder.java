/*
 * Binds one TagElement to a RecyclerView tag row: an icon from ArgusIconMap, the text, and colours
 * that depend on whether the tag is selected and enabled. The constructor keeps the row's original
 * icon colours so fill can restore them on a reused row. attachOnClickListener gives the icon and
 * the row background the same listeners and stores the position as a String tag, so handlers can
 * tell which item was tapped.
 */
package com.tellalio.android.argus.check_ins.details;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText;

public class TagViewHolder extends RecyclerView.ViewHolder {

    private TextView name;
    private CenteredCustomFontViewWithText centeredCustomFontView;
    private View parent;
    // The icon colours of the inflated row, which enabled tags show.
    private ColorStateList iconColors;

    public TagViewHolder(View itemView) {
        super(itemView);
        parent = itemView.findViewById(R.id.fragment_add_tags_element_parent);
        centeredCustomFontView = itemView.findViewById(R.id.fragment_add_tags_element_icon);
        iconColors = centeredCustomFontView.getCenteredCustomFontView().getTextColor();
        name = itemView.findViewById(R.id.fragment_add_tags_element_name);
    }

    public void fill(TagElement tag) {
        // The same glyph is used for checked and unchecked, so only colour marks the checked
        // state.
        String icon = ArgusIconMap.getInstance().get(tag.getIconName()).toString();
        centeredCustomFontView.setIconText(icon);
        centeredCustomFontView.setIconTextChecked(icon);

        name.setText(tag.getText());

        // Selected rows get a dark background with white text; other rows a white background with
        // the clickable-string colour.
        if (tag.isSelected()) {
            parent.setBackgroundColor(ContextCompat.getColor(AppContextProvider.getContext(), R.color.text_color));
            name.setTextColor(Color.WHITE);

        } else {
            parent.setBackgroundColor(ContextCompat.getColor(AppContextProvider.getContext(), R.color.white));
            name.setTextColor(ContextCompat.getColor(AppContextProvider.getContext(), R.color.newsfeed_clickable_string));
        }

        // Disabled tags appear grey and unchecked even when selected. The grey text colour is set
        // after the selection colour and overrides it. A reused row gets its own icon colours back.
        if (tag.isEnabled()) {
            centeredCustomFontView.getCenteredCustomFontView().setTextColor(iconColors);
            centeredCustomFontView.setChecked(tag.isSelected());
        } else {
            centeredCustomFontView.setIconColor(Color.GRAY);
            centeredCustomFontView.setIconColorChecked(Color.GRAY);
            centeredCustomFontView.setChecked(false);
            name.setTextColor(Color.GRAY);
        }
    }

    public void attachOnClickListener(View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener, int position) {
        centeredCustomFontView.setOnClickListener(onClickListener);
        centeredCustomFontView.setOnLongClickListener(onLongClickListener);
        // The position is stored as a String, so handlers must parse it back to an int.
        centeredCustomFontView.setTag(String.valueOf(position));

        parent.setOnClickListener(onClickListener);
        parent.setOnLongClickListener(onLongClickListener);
        parent.setTag(String.valueOf(position));
    }
}
