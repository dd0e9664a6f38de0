/*
 * View holder for one form row. ButterKnife fills its view fields from the row layout during
 * construction, and the constructor then sets the checkmark's glyph. bottomDivider and icon are
 * marked nullable and may be missing from a layout. The other bound views must be present.
 * Adapters write to these public fields directly when binding.
 */
package com.tellalio.android.argus.addmulticheckin.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.cyvoria.glucosebuddyfree.R;

import javax.annotation.Nullable;

public class RowViewHolder extends RecyclerView.ViewHolder {

    public final View view;
    @BindView(com.tellalio.android.argus.R.id.item_checkin_form_text)
     public TextView itemName;
    @BindView(com.tellalio.android.argus.R.id.item_checkin_form_value)
     public EditText itemValue;
    @BindView(R.id.item_checkin_form_action_label)
     public TextView actionLabel;
    @BindView(com.tellalio.android.argus.R.id.item_unit_type)
     public TextView unitType;
    @BindView(com.tellalio.android.argus.R.id.bottomDivider)
    @Nullable
    public RelativeLayout bottomDivider;
    @BindView(com.tellalio.android.argus.R.id.background)
    public ViewGroup background;
    @BindView(com.tellalio.android.argus.R.id.checkmark_icon)
    public CenteredCustomFontView checkmark;
    @BindView(com.tellalio.android.argus.R.id.item_checkin_form_icon)
    @Deprecated
    @Nullable
    public CenteredCustomFontView icon;

    public RowViewHolder(View view) {
        super(view);
        this.view = view;
        // Must run before checkmark is used, because ButterKnife.bind is what assigns it.
        ButterKnife.bind(this, view);
        checkmark.setText(ArgusIconMap.getInstance().get("argus-close2"));
    }

}
