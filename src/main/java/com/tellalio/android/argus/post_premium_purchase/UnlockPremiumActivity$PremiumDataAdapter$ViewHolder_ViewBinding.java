/*
 * Connects a list row's view holder to the three views of that row and later releases them. The
 * constructor looks up the title, description and icon by id in the given row view. The lookup
 * fails if any of them is absent or of another type. unbind nulls the same fields and works only
 * once, because a second call finds the target already cleared and throws.
 */
package com.tellalio.android.argus.post_premium_purchase;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class UnlockPremiumActivity$PremiumDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UnlockPremiumActivity.PremiumDataAdapter.ViewHolder target;

  public UnlockPremiumActivity$PremiumDataAdapter$ViewHolder_ViewBinding(
      UnlockPremiumActivity.PremiumDataAdapter.ViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'title'", TextView.class);
    target.descreption = Utils.findRequiredViewAsType(source, R.id.text_descreption, "field 'descreption'", TextView.class);
    target.iconCode = Utils.findRequiredViewAsType(source, R.id.icon_code, "field 'iconCode'", CenteredCustomFontView.class);
  }

  @Override
  public void unbind() {
    UnlockPremiumActivity.PremiumDataAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.descreption = null;
    target.iconCode = null;
  }
}
