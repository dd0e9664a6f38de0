/*
 * Connects the activity's view fields to views in its layout and later releases them. The
 * constructor finds each view by id under the given root, checks its type and assigns it to the
 * matching field. unbind clears every field and the stored target, so the activity no longer holds
 * the views.
 */
package com.tellalio.android.argus.post_premium_purchase;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class PostPremiumActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses null here to detect a second call.
   */
  private PostPremiumActivity target;

  /**
   * Uses the window's decor view as the root, so setContentView must already have run, as it does
   * in onCreate.
   */
  public PostPremiumActivity_ViewBinding(PostPremiumActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PostPremiumActivity_ViewBinding(PostPremiumActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under the root or the view has another type, naming
    // the field in the message. A layout change that drops one of these ids therefore fails at
    // bind time rather than later with a null field.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
    target.userAvatarImageView = Utils.findRequiredViewAsType(source, R.id.image_view_user_details_avatar, "field 'userAvatarImageView'", ImageView.class);
    target.raysView = Utils.findRequiredViewAsType(source, R.id.raysView, "field 'raysView'", ImageView.class);
    target.rayspParticlesView = Utils.findRequiredViewAsType(source, R.id.rayspParticlesView, "field 'rayspParticlesView'", ImageView.class);
    target.profileView = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.profileView, "field 'profileView'", RelativeLayout.class);
    target.crownView = Utils.findRequiredViewAsType(source, R.id.crownView, "field 'crownView'", LinearLayout.class);
    target.crownView1 = Utils.findRequiredViewAsType(source, R.id.crownView1, "field 'crownView1'", LinearLayout.class);
    target.premiumText = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.premiumText, "field 'premiumText'", TextView.class);
    target.crownIcon1 = Utils.findRequiredViewAsType(source, R.id.crownIcon1, "field 'crownIcon1'", CenteredCustomFontView.class);
    target.crownIcon = Utils.findRequiredViewAsType(source, R.id.crownIcon, "field 'crownIcon'", CenteredCustomFontView.class);
    target.glow1 = Utils.findRequiredViewAsType(source, R.id.glow1, "field 'glow1'", ImageView.class);
    target.glow2 = Utils.findRequiredViewAsType(source, R.id.glow2, "field 'glow2'", ImageView.class);
    target.glow3 = Utils.findRequiredViewAsType(source, R.id.glow3, "field 'glow3'", ImageView.class);
    target.unlockedFeature = Utils.findRequiredViewAsType(source, R.id.unlockFeature, "field 'unlockedFeature'", RelativeLayout.class);
    target.badgeView = Utils.findRequiredViewAsType(source, R.id.badgeView, "field 'badgeView'", RelativeLayout.class);
    target.badgeraysView = Utils.findRequiredViewAsType(source, R.id.badgeraysView, "field 'badgeraysView'", ImageView.class);
    target.badgerayspParticlesView = Utils.findRequiredViewAsType(source, R.id.badgerayspParticlesView, "field 'badgerayspParticlesView'", ImageView.class);
    target.badgeglow1 = Utils.findRequiredViewAsType(source, R.id.badgeglow1, "field 'badgeglow1'", ImageView.class);
    target.badgeglow2 = Utils.findRequiredViewAsType(source, R.id.badgeglow2, "field 'badgeglow2'", ImageView.class);
    target.badgeglow3 = Utils.findRequiredViewAsType(source, R.id.badgeglow3, "field 'badgeglow3'", ImageView.class);
  }

  @Override
  public void unbind() {
    PostPremiumActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be collected while the activity object lives on; activity
    // code reading a field after this gets null.
    target.mImageView = null;
    target.userAvatarImageView = null;
    target.raysView = null;
    target.rayspParticlesView = null;
    target.profileView = null;
    target.crownView = null;
    target.crownView1 = null;
    target.premiumText = null;
    target.crownIcon1 = null;
    target.crownIcon = null;
    target.glow1 = null;
    target.glow2 = null;
    target.glow3 = null;
    target.unlockedFeature = null;
    target.badgeView = null;
    target.badgeraysView = null;
    target.badgerayspParticlesView = null;
    target.badgeglow1 = null;
    target.badgeglow2 = null;
    target.badgeglow3 = null;
  }
}
