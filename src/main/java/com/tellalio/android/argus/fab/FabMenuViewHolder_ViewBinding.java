/*
 * Fills and clears the three view fields of a FabMenuViewHolder. The constructor looks up each id
 * under the source view and casts it to the field's type, and unbind sets the fields back to null.
 */
package com.tellalio.android.argus.fab;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FloatingActionButton;

public class FabMenuViewHolder_ViewBinding implements Unbinder {

    private FabMenuViewHolder target;

    public FabMenuViewHolder_ViewBinding(FabMenuViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted field name goes into that error message.
        target.itemBackground = Utils.findRequiredViewAsType(source, R.id.fab_bg, "field 'itemBackground'", FloatingActionButton.class);
        target.fabText = Utils.findRequiredViewAsType(source, R.id.fab_text, "field 'fabText'", TextView.class);
        target.fabIcon = Utils.findRequiredViewAsType(source, R.id.fab_icon, "field 'fabIcon'", CenteredCustomFontView.class);
    }

    @Override
    public void unbind() {
        FabMenuViewHolder target = this.target;
        // A second unbind throws because the first one cleared target; target is cleared before
        // the fields so the binding is marked spent at once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemBackground = null;
        target.fabText = null;
        target.fabIcon = null;
    }
}
