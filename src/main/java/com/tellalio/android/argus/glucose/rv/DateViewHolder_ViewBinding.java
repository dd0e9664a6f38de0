/*
 * Finds the date header TextView in a row view and stores it in the DateViewHolder; unbind clears
 * it and may run only once.
 */
package com.tellalio.android.argus.glucose.rv;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class DateViewHolder_ViewBinding implements Unbinder {
    private DateViewHolder target;

    public DateViewHolder_ViewBinding(DateViewHolder target, View view) {
        this.target = target;

        target.dateHeader = Utils.findRequiredViewAsType(view, R.id.item_date_header, "field 'dateHeader'", TextView.class);
    }

    @Override
    public void unbind() {
        DateViewHolder target = this.target;
        // A second unbind throws instead of passing silently, because the first one cleared
        // target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dateHeader = null;
    }
}
