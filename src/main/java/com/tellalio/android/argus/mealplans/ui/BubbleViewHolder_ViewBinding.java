/*
 * Butter Knife binding for BubbleViewHolder. The constructor sets bubbleName to the required
 * TextView with id group_text and throws when that view is missing. unbind clears the field.
 */
package com.tellalio.android.argus.mealplans.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class BubbleViewHolder_ViewBinding implements Unbinder {
  private BubbleViewHolder target;

  public BubbleViewHolder_ViewBinding(BubbleViewHolder target, View source) {
    this.target = target;

    target.bubbleName = Utils.findRequiredViewAsType(source, R.id.group_text, "field 'bubbleName'", TextView.class);
  }

  @Override
  public void unbind() {
    BubbleViewHolder target = this.target;
    // A second unbind throws, because the first one set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bubbleName = null;
  }
}
