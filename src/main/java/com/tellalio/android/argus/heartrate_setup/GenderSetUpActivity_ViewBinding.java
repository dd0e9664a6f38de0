/*
 * Connects the nine view fields of GenderSetUpActivity to views looked up by id under a root view,
 * and clears them again. The single-argument constructor uses the activity window's decor view as
 * that root. Each lookup uses ButterKnife's findRequiredViewAsType, which fails with an exception
 * naming the field if the view is absent or has another type. unbind nulls the stored target
 * before clearing the fields, so a second call throws IllegalStateException.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public class GenderSetUpActivity_ViewBinding implements Unbinder {
  private GenderSetUpActivity target;

  public GenderSetUpActivity_ViewBinding(GenderSetUpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GenderSetUpActivity_ViewBinding(GenderSetUpActivity target, View source) {
    this.target = target;

    target.boyText = Utils.findRequiredViewAsType(source, R.id.boyText, "field 'boyText'", TextView.class);
    target.girlText = Utils.findRequiredViewAsType(source, R.id.girlText, "field 'girlText'", TextView.class);
    target.girlImage = Utils.findRequiredViewAsType(source, R.id.girlView, "field 'girlImage'", CenteredCustomFontView.class);
    target.boyImage = Utils.findRequiredViewAsType(source, R.id.boyView, "field 'boyImage'", CenteredCustomFontView.class);
    target.girlFrame = Utils.findRequiredViewAsType(source, R.id.girlFrame, "field 'girlFrame'", FrameLayout.class);
    target.boyFrame = Utils.findRequiredViewAsType(source, R.id.boyFrame, "field 'boyFrame'", FrameLayout.class);
    target.nextBtn = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.nextbtn, "field 'nextBtn'", XMLTypefaceTextView.class);
    target.nextBtnView = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.nextBtnView, "field 'nextBtnView'", LinearLayout.class);
    target.skipBtn = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.skip, "field 'skipBtn'", TextView.class);
  }

  @Override
  public void unbind() {
    GenderSetUpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.boyText = null;
    target.girlText = null;
    target.girlImage = null;
    target.boyImage = null;
    target.girlFrame = null;
    target.boyFrame = null;
    target.nextBtn = null;
    target.nextBtnView = null;
    target.skipBtn = null;
  }
}
