/*
 * Binds SimpleAmountView's three text fields to its children by id and clears them on unbind.
 */
package com.tellalio.android.argus.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public class SimpleAmountView_ViewBinding implements Unbinder {
  private SimpleAmountView target;

  public SimpleAmountView_ViewBinding(SimpleAmountView target) {
    this(target, target);
  }

  public SimpleAmountView_ViewBinding(SimpleAmountView target, View source) {
    this.target = target;

    // Required lookups throw if an id is missing or its view has another type, naming the quoted
    // field in the message, so all three fields are non-null once this constructor returns.
    target.iconView = Utils.findRequiredViewAsType(source, R.id.lifecoin_amount_icon, "field 'iconView'", XMLTypefaceTextView.class);
    target.valueText = Utils.findRequiredViewAsType(source, R.id.lifecoin_amount_value, "field 'valueText'", XMLTypefaceTextView.class);
    target.prefixText = Utils.findRequiredViewAsType(source, R.id.lifecoin_amount_prefix, "field 'prefixText'", XMLTypefaceTextView.class);
  }

  @Override
  public void unbind() {
    SimpleAmountView target = this.target;
    // Nulling target first makes unbind single-use; a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.valueText = null;
    target.prefixText = null;
  }
}
