/*
 * ButterKnife binding for CheckinViewHolder: the constructor looks up four views by id inside the
 * item view and assigns them to the holder's fields, and unbind clears them.
 */
package com.tellalio.android.argus.glucose.rv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class CheckinViewHolder_ViewBinding implements Unbinder {
    private CheckinViewHolder target;

    public CheckinViewHolder_ViewBinding(CheckinViewHolder target, View view) {
        this.target = target;

        // findRequiredViewAsType throws if an id is absent from the layout or has another view
        // type, naming the field in the message.
        target.container = Utils.findRequiredViewAsType(view, R.id.item_checkin_container, "field 'container'", ViewGroup.class);
        target.date = Utils.findRequiredViewAsType(view, R.id.item_checkin_date, "field 'date'", TextView.class);
        target.tagsView = Utils.findRequiredViewAsType(view, R.id.item_checkin_tags, "field 'tagsView'", TextView.class);
        target.debugText = Utils.findRequiredViewAsType(view, R.id.item_debug_text, "field 'debugText'", TextView.class);
    }

    @Override
    public void unbind() {
        CheckinViewHolder target = this.target;
        // A second unbind throws, because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.date = null;
        target.tagsView = null;
        target.debugText = null;
    }
}
