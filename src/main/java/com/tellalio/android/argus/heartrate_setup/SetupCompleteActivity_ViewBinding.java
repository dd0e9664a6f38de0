/*
 * Binds the activity's annotated view fields to views found by id and clears them again. The
 * single-argument constructor uses the window's decor view as the search root. The two-argument
 * constructor fills each field through a type-checked lookup. unbind nulls the target and all six
 * fields, and it may run only once.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class SetupCompleteActivity_ViewBinding implements Unbinder {
  private SetupCompleteActivity target;

  public SetupCompleteActivity_ViewBinding(SetupCompleteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SetupCompleteActivity_ViewBinding(SetupCompleteActivity target, View source) {
    this.target = target;

    // Each lookup is required: the description string names the field in the error raised when the
    // id is absent or the view has another type.
    target.bulbIcon = Utils.findRequiredViewAsType(source, R.id.fragment_icon, "field 'bulbIcon'", CenteredCustomFontView.class);
    target.premiumText = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.premiumText, "field 'premiumText'", TextView.class);
    target.insightText = Utils.findRequiredViewAsType(source, R.id.insightsText, "field 'insightText'", TextView.class);
    target.heartzoneText = Utils.findRequiredViewAsType(source, R.id.heartzoneText, "field 'heartzoneText'", TextView.class);
    target.agegenderText = Utils.findRequiredViewAsType(source, R.id.agegenderText, "field 'agegenderText'", TextView.class);
    target.nextBtnView = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.nextBtnView, "field 'nextBtnView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SetupCompleteActivity target = this.target;
    // A second call throws because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bulbIcon = null;
    target.premiumText = null;
    target.insightText = null;
    target.heartzoneText = null;
    target.agegenderText = null;
    target.nextBtnView = null;
  }
}
