/*
 * Builds one themed tag view per TagElement inside a ViewGroup the caller supplies. The caller
 * sets the three colors first through the setters, and they are kept as state.
 * updateTagsInViewGroup then clears the group. For each element it inflates a view, applies the
 * colors and fixed sizing in applyTheme, fills in text and icon in applyData, and adds the view. A
 * color changed later only reaches views built by the next update.
 */
package com.tellalio.android.argus.check_ins.details.sections;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText;

import java.util.List;

public class TagPresenter {

    private static final int LAYOUT_ID = R.layout.fragment_tag_element;

    private final Context mContext;
    /**
     * All three colors start as white, so any color not set before updateTagsInViewGroup stays
     * white.
     */
    private int tagTextColor = Color.WHITE;
    private int tagOvalAndIconColor = Color.WHITE;
    private int tagOvalBGColor = Color.WHITE;

    public TagPresenter(final Context context){
        Asserts.assertNotNull(context);
        mContext = context;
    }

    /**
     * Updates viewGroup with given tagElements. Views from viewGroup will be removed and created
     * again; each tag from tagElements will be represented as one view.
     */
    public void updateTagsInViewGroup(final ViewGroup viewGroup, final List<TagElement> tagElements) {
        Asserts.assertNotNull("viewGroup", viewGroup);
        Asserts.assertNotNull("tagElements", tagElements);
        // Each call rebuilds the views from scratch, so calling twice with the same list yields
        // one set of views, not two; an empty list leaves the group empty.
        viewGroup.removeAllViews();

        for (final TagElement tagElement : tagElements) {
            // Inflated without attaching, so the group's layout params are used but the view is
            // added only after theming; the cast requires the layout's root to be a
            // CenteredCustomFontViewWithText.
            final CenteredCustomFontViewWithText customView = (CenteredCustomFontViewWithText) LayoutInflater.from(mContext).inflate(
                    LAYOUT_ID,
                    viewGroup,
                    false
            );
            applyTheme(customView);
            applyData(customView, tagElement);

            viewGroup.addView(customView);
        }
    }

    private void applyTheme(final CenteredCustomFontViewWithText customView) {
        customView.setTextColor(tagTextColor);
        customView.setIconColor(tagOvalAndIconColor);
        if (customView.getBackground() != null) {
            // SRC_ATOP paints the color only where the background already draws, so the oval's
            // shape and transparency are kept.
            customView.getBackground().setColorFilter(tagOvalBGColor, PorterDuff.Mode.SRC_ATOP);
        }

        final CenteredCustomFontView centeredCustomFontView = customView.getCenteredCustomFontView();
        if (centeredCustomFontView != null) {
            ViewGroup.LayoutParams centeredCustomFontLayoutParams = centeredCustomFontView.getLayoutParams();
            // Dips become pixels by screen density, and the cast truncates: at density 2.75, 25dp
            // is 68.75 and becomes 68px, and 40dp becomes 110px.
            int horizontalPixels = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    25,
                    mContext.getResources().getDisplayMetrics()
            );
            int verticalPixels = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    40,
                    mContext.getResources().getDisplayMetrics()
            );
            // Existing params keep their height and only get the 25dp width; only a view with no
            // params gets new RelativeLayout params of 25 by 40 dp.
            if (centeredCustomFontLayoutParams != null) {
                centeredCustomFontLayoutParams.width = horizontalPixels;
            } else {
                centeredCustomFontLayoutParams = new RelativeLayout.LayoutParams(
                        horizontalPixels,
                        verticalPixels
                );
            }

            centeredCustomFontView.setLayoutParams(centeredCustomFontLayoutParams);
        }

        final TextView textView = customView.getTextView();
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The size is given in dip, not sp, so the tag text does not follow the user's font scale
        // setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    }

    private void applyData(final CenteredCustomFontViewWithText customView, final TagElement tagElement) {
        customView.setText(tagElement.getText());
        final String fontName = tagElement.getIconName();
        // The element's icon name is turned into an icon code through the shared ArgusIconMap, and
        // that code is shown as the icon text.
        final String iconCode = ArgusIconMap.getInstance().get(fontName);
        customView.setIconText(iconCode);
    }

    public void setTagTextColor(final int tagTextColor) {
        this.tagTextColor = tagTextColor;
    }

    public void setTagOvalAndIconColor(final int tagOvalAndIconColor) {
        this.tagOvalAndIconColor = tagOvalAndIconColor;
    }

    public void setBackgroundOvalColor(final int tagOvalBGColor) {
        this.tagOvalBGColor = tagOvalBGColor;
    }
}
