/*
 * Looks up each child view of a check-in cell by id, checks its type and stores it in the matching
 * field of a CheckinsAdapter.CheckInsHolder. The constructor fills every field, and unbind() later
 * sets them all back to null. The holder is kept in a field until unbind() runs, and unbind() may
 * run only once per binding.
 */
package com.tellalio.android.argus.glucose.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public final class CheckinsAdapter$CheckInsHolder_ViewBinding implements Unbinder {
    /**
     * Set by the constructor; null means unbind() has already run.
     */
    private CheckinsAdapter.CheckInsHolder target;

    /**
     * findRequiredViewAsType fails if the id is missing from the view or has another type; the
     * quoted field name is used in that error.
     */
    public CheckinsAdapter$CheckInsHolder_ViewBinding(CheckinsAdapter.CheckInsHolder target, View view) {
        this.target = target;
        target.icon = Utils.findRequiredViewAsType(view, R.id.item_checkin_icon, "field 'icon'", CenteredCustomFontView.class);
        target.foods = Utils.findRequiredViewAsType(view, R.id.item_checkin_foods, "field 'foods'", TextView.class);
        target.title = Utils.findRequiredViewAsType(view, R.id.item_checkin_text, "field 'title'", TextView.class);
        target.checkInLabel = Utils.findRequiredViewAsType(view, R.id.item_checkin_label, "field 'checkInLabel'", XMLTypefaceTextView.class);
        target.notes = Utils.findRequiredViewAsType(view, R.id.item_checkin_notes, "field 'notes'", TextView.class);
        target.date = Utils.findRequiredViewAsType(view, R.id.item_checkin_date, "field 'date'", TextView.class);
        // This id comes from a different package's R class, yet the cell layout must still hold a
        // view with it.
        target.tagsView = Utils.findRequiredViewAsType(view, com.cyvoria.glucosebuddyfree.R.id.tagsView, "field 'tagsView'", RelativeLayout.class);
        target.tagIconText1 = Utils.findRequiredViewAsType(view, R.id.tag_element1, "field 'tagIconText1'", CenteredCustomFontViewWithText.class);
        target.tagIconText2 = Utils.findRequiredViewAsType(view, R.id.tag_element2, "field 'tagIconText2'", CenteredCustomFontViewWithText.class);
        target.tagIconTextMore = Utils.findRequiredViewAsType(view, R.id.tag_element_more, "field 'tagIconTextMore'", CenteredCustomFontViewWithText.class);
        target.checkInName = Utils.findRequiredViewAsType(view, R.id.item_checkin_name, "field 'checkInName'", XMLTypefaceTextView.class);
    }

    @Override
    public void unbind() {
        CheckinsAdapter.CheckInsHolder target = this.target;
        // A second unbind() on the same binding ends here with an exception.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // The reference is cleared before the fields, so this binding stops pointing at the holder
        // whatever follows.
        this.target = null;

        target.icon = null;
        target.foods = null;
        target.title = null;
        target.checkInLabel = null;
        target.notes = null;
        target.date = null;
        target.tagsView = null;
        target.tagIconText1 = null;
        target.tagIconText2 = null;
        target.tagIconTextMore = null;
        target.checkInName = null;
    }
}
