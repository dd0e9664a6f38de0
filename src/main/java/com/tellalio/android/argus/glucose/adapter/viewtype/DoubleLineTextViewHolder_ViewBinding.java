/*
 * Fills, and later clears, the view fields of a DoubleLineTextViewHolder in the shape of
 * ButterKnife's Unbinder. The constructor looks up each view by id under the given root and
 * assigns it to the holder. unbind drops the holder reference and nulls the same five fields, and
 * it may succeed only once per instance.
 */
package com.tellalio.android.argus.glucose.adapter.viewtype;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText;

public class DoubleLineTextViewHolder_ViewBinding implements Unbinder {
    private DoubleLineTextViewHolder target;

    public DoubleLineTextViewHolder_ViewBinding(DoubleLineTextViewHolder target, View view) {
        this.target = target;

        // findRequiredViewAsType fails with an error naming the field if the id is absent or the
        // view has another type, so a layout mismatch shows up at bind time.
        target.tags = Utils.findRequiredViewAsType(view, R.id.item_checkin_tags, "field 'tags'", TextView.class);
        target.tagsView = Utils.findRequiredViewAsType(view, com.cyvoria.glucosebuddyfree.R.id.tagsView, "field 'tagsView'", RelativeLayout.class);
        target.tagIconText1 = Utils.findRequiredViewAsType(view, R.id.tag_element1, "field 'tagIconText1'", CenteredCustomFontViewWithText.class);
        target.tagIconText2 = Utils.findRequiredViewAsType(view, R.id.tag_element2, "field 'tagIconText2'", CenteredCustomFontViewWithText.class);
        target.tagIconTextMore = Utils.findRequiredViewAsType(view, R.id.tag_element_more, "field 'tagIconTextMore'", CenteredCustomFontViewWithText.class);
    }

    @Override
    public void unbind() {
        DoubleLineTextViewHolder target = this.target;
        // A second call throws, because the first call has already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tags = null;
        target.tagsView = null;
        target.tagIconText1 = null;
        target.tagIconText2 = null;
        target.tagIconTextMore = null;
    }
}
