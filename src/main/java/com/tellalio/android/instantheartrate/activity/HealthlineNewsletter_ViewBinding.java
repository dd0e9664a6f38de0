/*
 * Connects HealthlineNewsletter's annotated fields to their views and later clears them, following
 * ButterKnife's binder pattern. The constructor looks up each field's view in a root view, and
 * unbind nulls the same fields. A binding can be cleared only once.
 */
package com.tellalio.android.instantheartrate.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class HealthlineNewsletter_ViewBinding implements Unbinder {
  private HealthlineNewsletter target;

  public HealthlineNewsletter_ViewBinding(HealthlineNewsletter target) {
    // With no root given, the activity's decor view is searched, so every id in the window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public HealthlineNewsletter_ViewBinding(HealthlineNewsletter target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type, so a
    // layout change shows up at bind time rather than as a later null.
    target.noThanks = Utils.findRequiredViewAsType(source, R.id.btnNoThanks, "field 'noThanks'", TextView.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.edit_text_email, "field 'mEmail'", EditText.class);
    target.btnContinue = Utils.findRequiredViewAsType(source, R.id.btnContinue, "field 'btnContinue'", TextView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, com.karumi.dexter.R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.core.R.id.main_layout, "field 'mainLayout'", LinearLayout.class);
    target.continueView = Utils.findRequiredViewAsType(source, R.id.continueView, "field 'continueView'", LinearLayout.class);
    target.healthlineNewsletterText = Utils.findRequiredViewAsType(source, R.id.action_show_healthline_newsletter, "field 'healthlineNewsletterText'", TextView.class);
  }

  @Override
  public void unbind() {
    HealthlineNewsletter target = this.target;
    // A second unbind call fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noThanks = null;
    target.mEmail = null;
    target.btnContinue = null;
    target.mCheckBox = null;
    target.mainLayout = null;
    target.continueView = null;
    target.healthlineNewsletterText = null;
  }
}
