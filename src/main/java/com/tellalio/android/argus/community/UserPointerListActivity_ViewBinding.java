/*
 * Fills the four annotated view fields of UserPointerListActivity by looking up each id in a
 * source view, and clears them again on unbind. The one-argument constructor uses the activity's
 * window decor view as the source, so it must run after setContentView. Each lookup is required,
 * so a missing id or a wrong view type fails during binding rather than later.
 */
package com.tellalio.android.argus.community;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.core.R;

public class UserPointerListActivity_ViewBinding implements Unbinder {
  private UserPointerListActivity target;

  public UserPointerListActivity_ViewBinding(UserPointerListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserPointerListActivity_ViewBinding(UserPointerListActivity target, View source) {
    this.target = target;

    target.mTextView = Utils.findRequiredViewAsType(source, R.id.activity_with_fragment_toolbar_textview, "field 'mTextView'", TextView.class);
    target.doneText = Utils.findRequiredView(source, com.tellalio.android.argus.R.id.toolbar_done, "field 'doneText'");
    target.progressBar = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.activity_with_fragment_progressbar, "field 'progressBar'", ProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    UserPointerListActivity target = this.target;
    // A second unbind() throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextView = null;
    target.doneText = null;
    target.progressBar = null;
    target.toolbar = null;
  }
}
