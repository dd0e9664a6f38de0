/*
 * Assigns, and later clears, the three view fields of a TitleViewHolder under ButterKnife's
 * Unbinder contract. The constructor finds each view by id under the given root. unbind releases
 * the holder and nulls the fields, and it throws if called again.
 */
package com.tellalio.android.argus.glucose.adapter.viewtype;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class TitleViewHolder_ViewBinding implements Unbinder {
    private TitleViewHolder target;

    public TitleViewHolder_ViewBinding(TitleViewHolder target, View view) {
        this.target = target;

        target.icon = Utils.findRequiredViewAsType(view, R.id.item_checkin_icon, "field 'icon'", CenteredCustomFontView.class);
        target.title = Utils.findRequiredViewAsType(view, R.id.item_checkin_text, "field 'title'", TextView.class);
        // This can write the protected nextbtn because it shares TitleViewHolder's package. The id
        // comes from the com.cyvoria.glucosebuddyfree R class.
        target.nextbtn = Utils.findRequiredViewAsType(view, com.cyvoria.glucosebuddyfree.R.id.next, "field 'nextbtn'", CenteredCustomFontView.class);
    }

    @Override
    public void unbind() {
        TitleViewHolder target = this.target;
        // Guards against a second unbind, since target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon = null;
        target.title = null;
        target.nextbtn = null;
    }
}
