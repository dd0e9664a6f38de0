/*
 * Binds the authentication screen's views to fields of AuthenticationActivity and later releases
 * them, following Butter Knife's Unbinder contract. The constructor looks up each view under a
 * root view and assigns it. unbind clears every one of those fields and can succeed only once per
 * binding.
 */
package com.tellalio.android.argus.authentication;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

import hell.layouts.CheckablesGroup;

public class AuthenticationActivity_ViewBinding implements Unbinder {
  private AuthenticationActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's layout must already hold the
   * required views before this runs.
   */
  public AuthenticationActivity_ViewBinding(AuthenticationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AuthenticationActivity_ViewBinding(AuthenticationActivity target, View source) {
    this.target = target;

    // Each required lookup fails if the id is absent under the root or the view is not of the
    // given class; the quoted field name only labels that error.
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.healthLineView = Utils.findRequiredViewAsType(source, R.id.healthlineView, "field 'healthLineView'", ViewGroup.class);
    target.healthlineText = Utils.findRequiredViewAsType(source, R.id.action_show_healthline_newsletter, "field 'healthlineText'", TextView.class);
    target.providerCheckBox = Utils.findRequiredViewAsType(source, R.id.providerCheckBox, "field 'providerCheckBox'", CheckBox.class);
    target.provideCodeView = Utils.findRequiredViewAsType(source, R.id.provideCodeView, "field 'provideCodeView'", ViewGroup.class);
    target.providerCodeText = Utils.findRequiredViewAsType(source, R.id.action_show_provider_code_text, "field 'providerCodeText'", TextView.class);
    // The toolbar id is resolved through another package's R class, but the view still has to
    // exist under source like the others.
    target.toolbar = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.toolbar_main, "field 'toolbar'", Toolbar.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view_authentication, "field 'mRootView'", ViewGroup.class);
    target.containerWelcome = Utils.findRequiredViewAsType(source, R.id.container_welcome, "field 'containerWelcome'", ViewGroup.class);
    // This uses plain findViewById, so the view is optional: the field is null when the layout
    // lacks it, and no type check is made.
    target.mArgusTextview = source.findViewById(R.id.activity_authentication_app_textview);
    target.mSlideInContainer = Utils.findRequiredViewAsType(source, R.id.container_authentication, "field 'mSlideInContainer'", ViewGroup.class);
    target.mAuthenticationTabsController = Utils.findRequiredViewAsType(source, R.id.checkables_group_authentication_tabs, "field 'mAuthenticationTabsController'", CheckablesGroup.class);
    target.mAuthenticationTabsViewAnimator = Utils.findRequiredViewAsType(source, R.id.view_animator_authentication_tabs, "field 'mAuthenticationTabsViewAnimator'", ViewAnimator.class);
    target.mSignUpDummyViewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher_sign_up, "field 'mSignUpDummyViewSwitcher'", ViewSwitcher.class);
    target.mContainerSignInWithFacebook = Utils.findRequiredViewAsType(source, R.id.container_sign_in_with_facebook, "field 'mContainerSignInWithFacebook'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    AuthenticationActivity target = this.target;
    // Clearing target first makes a second unbind fail here instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to the view tree.
    target.checkbox = null;
    target.healthLineView = null;
    target.healthlineText = null;
    target.providerCheckBox = null;
    target.provideCodeView = null;
    target.providerCodeText = null;
    target.toolbar = null;
    target.mRootView = null;
    target.containerWelcome = null;
    target.mArgusTextview = null;
    target.mSlideInContainer = null;
    target.mAuthenticationTabsController = null;
    target.mAuthenticationTabsViewAnimator = null;
    target.mSignUpDummyViewSwitcher = null;
    target.mContainerSignInWithFacebook = null;
  }
}
