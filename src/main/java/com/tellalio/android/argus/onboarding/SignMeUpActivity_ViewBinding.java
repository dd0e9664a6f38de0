/*
 * Finds the three views SignMeUpActivity annotates, all with ids from
 * com.cyvoria.glucosebuddyfree.R, and stores them in its fields. unbind resets them to null, once.
 */
package com.tellalio.android.argus.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvoria.glucosebuddyfree.R;

public class SignMeUpActivity_ViewBinding implements Unbinder {
  private SignMeUpActivity target;

  public SignMeUpActivity_ViewBinding(SignMeUpActivity target) {
    // Uses the window's decor view as the lookup root.
    this(target, target.getWindow().getDecorView());
  }

  public SignMeUpActivity_ViewBinding(SignMeUpActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the view is missing or of another type.
    target.getStarted = Utils.findRequiredViewAsType(source, R.id.getstartedbtn, "field 'getStarted'", TextView.class);
    target.imageview = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageview'", ImageView.class);
    target.bottomlayout = Utils.findRequiredViewAsType(source, R.id.bottomlayout, "field 'bottomlayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SignMeUpActivity target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.getStarted = null;
    target.imageview = null;
    target.bottomlayout = null;
  }
}
