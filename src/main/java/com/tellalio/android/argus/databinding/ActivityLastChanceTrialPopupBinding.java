/*
 * Exposes the sixteen views of R.layout.activity_last_chance_trial_popup as typed public fields
 * and holds a TrialViewModel for data binding. An instance comes from the static inflate
 * overloads, which inflate that layout, or from bind, which wraps a view already inflated from it.
 * Both routes go through ViewDataBinding, which builds the concrete subclass and passes the found
 * views into the protected constructor in a fixed parameter order. The fields are final and
 * annotated non-null. Subclasses implement setViewModel, and getViewModel returns what was stored.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.TrialViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityLastChanceTrialPopupBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView allPremiumFeatures;

  @NonNull
  public final XMLTypefaceTextView cancelAtAnytime;

  @NonNull
  public final CenteredCustomFontView cancelIcon;

  @NonNull
  public final RelativeLayout cancelView;

  @NonNull
  public final XMLTypefaceTextView claimTrail;

  @NonNull
  public final XMLTypefaceTextView freeTrial;

  @NonNull
  public final XMLTypefaceTextView lastChanceTrial;

  /**
   * Typed as a plain View, so callers reach only View methods such as visibility unless they cast.
   */
  @NonNull
  public final View loader;

  /**
   * The layout root; the concrete binding fills this field from slot 0 of its view array.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final RelativeLayout premiumFeatureView;

  @NonNull
  public final CenteredCustomFontView premiumIcon;

  @NonNull
  public final XMLTypefaceTextView renewText;

  @NonNull
  public final XMLTypefaceTextView terms;

  @NonNull
  public final XMLTypefaceTextView termsAndService;

  @NonNull
  public final CenteredCustomFontView trialIcon;

  @NonNull
  public final RelativeLayout trialView;

  @Bindable
  protected TrialViewModel mViewModel;

  /**
   * The parameter order is the contract with the concrete subclass, which passes views by
   * position. Reordering it without updating that caller would assign views to the wrong fields or
   * fail a cast.
   */
  protected ActivityLastChanceTrialPopupBinding(Object _bindingComponent, View _root,
      int _localFieldCount, XMLTypefaceTextView allPremiumFeatures,
      XMLTypefaceTextView cancelAtAnytime, CenteredCustomFontView cancelIcon,
      RelativeLayout cancelView, XMLTypefaceTextView claimTrail, XMLTypefaceTextView freeTrial,
      XMLTypefaceTextView lastChanceTrial, View loader, ConstraintLayout mainLayout,
      RelativeLayout premiumFeatureView, CenteredCustomFontView premiumIcon,
      XMLTypefaceTextView renewText, XMLTypefaceTextView terms, XMLTypefaceTextView termsAndService,
      CenteredCustomFontView trialIcon, RelativeLayout trialView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.allPremiumFeatures = allPremiumFeatures;
    this.cancelAtAnytime = cancelAtAnytime;
    this.cancelIcon = cancelIcon;
    this.cancelView = cancelView;
    this.claimTrail = claimTrail;
    this.freeTrial = freeTrial;
    this.lastChanceTrial = lastChanceTrial;
    this.loader = loader;
    this.mainLayout = mainLayout;
    this.premiumFeatureView = premiumFeatureView;
    this.premiumIcon = premiumIcon;
    this.renewText = renewText;
    this.terms = terms;
    this.termsAndService = termsAndService;
    this.trialIcon = trialIcon;
    this.trialView = trialView;
  }

  /**
   * Implementations choose whether storing a model also schedules a rebind.
   */
  public abstract void setViewModel(@Nullable TrialViewModel viewModel);

  /**
   * Returns null until a model has been set.
   */
  @Nullable
  public TrialViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default binding component. With attachToRoot true the result is added to root; with
   * false, root is used only for layout parameters.
   */
  @NonNull
  public static ActivityLastChanceTrialPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLastChanceTrialPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityLastChanceTrialPopupBinding>inflateInternal(inflater, R.layout.activity_last_chance_trial_popup, root, attachToRoot, component);
  }

  /**
   * Inflates detached and with no parent, so the caller must add the returned root to a hierarchy.
   */
  @NonNull
  public static ActivityLastChanceTrialPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLastChanceTrialPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityLastChanceTrialPopupBinding>inflateInternal(inflater, R.layout.activity_last_chance_trial_popup, null, false, component);
  }

  /**
   * Wraps a view already inflated from the popup layout; the cast assumes the view came from that
   * layout.
   */
  public static ActivityLastChanceTrialPopupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLastChanceTrialPopupBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityLastChanceTrialPopupBinding)bind(component, view, R.layout.activity_last_chance_trial_popup);
  }
}
