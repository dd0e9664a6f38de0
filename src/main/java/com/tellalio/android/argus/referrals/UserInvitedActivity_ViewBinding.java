/*
 * Looks up the close cross and the premium view of UserInvitedActivity by id, and throws if either
 * is absent. The premium view is bound as a plain View, with no type check. unbind() clears both
 * fields; calling it a second time throws, because the target is already cleared.
 */
package com.tellalio.android.argus.referrals;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class UserInvitedActivity_ViewBinding implements Unbinder {
  private UserInvitedActivity target;

  public UserInvitedActivity_ViewBinding(UserInvitedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserInvitedActivity_ViewBinding(UserInvitedActivity target, View source) {
    this.target = target;

    target.cross = Utils.findRequiredViewAsType(source, R.id.cross, "field 'cross'", CenteredCustomFontView.class);
    target.getPremiumView = Utils.findRequiredView(source, R.id.getPremiumView, "field 'getPremiumView'");
  }

  @Override
  public void unbind() {
    UserInvitedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cross = null;
    target.getPremiumView = null;
  }
}
