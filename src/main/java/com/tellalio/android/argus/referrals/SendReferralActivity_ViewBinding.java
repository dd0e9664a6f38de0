/*
 * Binds the invite screen's views to fields of SendReferralActivity by resource id, and clears
 * them again. The one-argument constructor searches the activity's window decor view; the
 * two-argument one searches any given root. Both look up all eight views at once, and
 * ButterKnife's required lookups throw if one is missing. unbind() nulls the same fields so the
 * activity no longer holds its views. A second call to unbind() throws because the target is
 * already cleared.
 */
package com.tellalio.android.argus.referrals;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class SendReferralActivity_ViewBinding implements Unbinder {
  private SendReferralActivity target;

  public SendReferralActivity_ViewBinding(SendReferralActivity target) {
    // The decor view is the window's root, so the content view must already be set when this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public SendReferralActivity_ViewBinding(SendReferralActivity target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageView'", ImageView.class);
    target.crossView = Utils.findRequiredViewAsType(source, R.id.cross, "field 'crossView'", CenteredCustomFontView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
    target.subTitleText = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subTitleText'", TextView.class);
    target.getpremiumtext = Utils.findRequiredViewAsType(source, R.id.getpremiumtext, "field 'getpremiumtext'", TextView.class);
    target.getPremiumView = Utils.findRequiredViewAsType(source, R.id.getPremiumView, "field 'getPremiumView'", RelativeLayout.class);
    // The progress view is bound as a plain View, so no type check is made for it.
    target.progress = Utils.findRequiredView(source, R.id.full_screen_progress, "field 'progress'");
    target.mainView = Utils.findRequiredViewAsType(source, R.id.mainView, "field 'mainView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SendReferralActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.crossView = null;
    target.titleText = null;
    target.subTitleText = null;
    target.getpremiumtext = null;
    target.getPremiumView = null;
    target.progress = null;
    target.mainView = null;
  }
}
