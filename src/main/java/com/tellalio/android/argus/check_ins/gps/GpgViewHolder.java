/*
 * Binds one keyboard tile's icon, label and background to a GpsTextViewHolderElement and forwards
 * taps to a given listener. The adapter creates one holder per inflated tile view and keeps it in
 * the view's tag. It calls fill and then attachOnClickListener on every bind, so a recycled view
 * is fully restyled each time.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.view.CenteredCustomFontView;

/**
 * View holder for a single tile of the GPS custom keyboard.
 */

public class GpgViewHolder {


    private View parent;
    private CenteredCustomFontView centeredCustomFontView;
    private TextView name;

    public GpgViewHolder(View rootView) {
        parent = rootView.findViewById(R.id.fragment_gps_custom_keyboard_element_parent);
        centeredCustomFontView = (CenteredCustomFontView) rootView.findViewById(R.id.fragment_gps_custom_keyboard_element_icon);
        name = (TextView) rootView.findViewById(R.id.fragment_gps_custom_keyboard_element_name);
    }

    public void fill(GpsTextViewHolderElement element)
    {
        // The icon glyph is looked up by element id in ArgusIconMap, and the same string is set as
        // both the normal and the checked text.
        String iconString =  ArgusIconMap.getInstance().get(element.getId()).toString();
        centeredCustomFontView.setText(iconString);
        centeredCustomFontView.setTextChecked(iconString);
        name.setText(element.getDescription());
        Context context = AppContextProvider.getContext();

        // There are three looks: disabled tiles are white with gray text, enabled selected tiles
        // use the page indicator color with white text, and enabled unselected tiles are white
        // with the clickable-link color.
        if ( element.isEnabled() )
        {
            if (element.isSelected() )
            {
                parent.setBackgroundColor(ContextCompat.getColor(context, R.color.main_menu_page_indicator_color) );
                name.setTextColor(Color.WHITE);
                centeredCustomFontView.setTextColor(Color.WHITE);
            }
            else
            {
                parent.setBackgroundColor(ContextCompat.getColor(context, R.color.white) );
                name.setTextColor(ContextCompat.getColor(context, R.color.newsfeed_clickable_string) );
                centeredCustomFontView.setTextColor(ContextCompat.getColor(context, R.color.newsfeed_clickable_string) );
            }
            // This runs after the selected/unselected branch, so a pager button's background
            // replaces either color while the text color just set stays.
            if ( element.isPagerFlowButton() )
            {
                parent.setBackgroundResource( R.color.gps_flow_tile_background );
            }
        }
        else
        {
            parent.setBackgroundColor(Color.WHITE);
            centeredCustomFontView.setTextColor(Color.GRAY);
            name.setTextColor(Color.GRAY);
        }

    }

    /**
     * Both the icon and its parent container get the listener, so a tap on either one fires it.
     */
    public void attachOnClickListener(View.OnClickListener onClickListener)
    {
        centeredCustomFontView.setOnClickListener(onClickListener);
        parent.setOnClickListener(onClickListener);
    }

}
