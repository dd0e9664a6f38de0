/*
 * Holds the views of the premium trial popup layout and a bindable TrialViewModel reference, and
 * offers static inflate and bind entry points. Overloads without a component fetch the default
 * DataBindingComponent and delegate to the deprecated overloads, which inflate
 * R.layout.premium_trial_popup through inflateInternal. A subclass resolves the eight views,
 * passes them to the protected constructor and implements setViewModel. getViewModel reads the
 * stored field back.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.TrialViewModel;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class PremiumTrialPopupBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView allPremiumFeatures;

  @NonNull
  public final XMLTypefaceTextView cancelAnytime;

  @NonNull
  public final View loader;

  /**
   * The root of the popup; the concrete binding fills it from slot 0.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final XMLTypefaceTextView okButton;

  @NonNull
  public final XMLTypefaceTextView terms;

  @NonNull
  public final XMLTypefaceTextView termsAndService;

  @NonNull
  public final XMLTypefaceTextView weekFreeTrial;

  @Bindable
  protected TrialViewModel mViewModel;

  /**
   * Stores the views in the order they are given. Seven of the parameters share the
   * XMLTypefaceTextView type, so a subclass that passes them out of order still compiles but wires
   * the wrong views.
   */
  protected PremiumTrialPopupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      XMLTypefaceTextView allPremiumFeatures, XMLTypefaceTextView cancelAnytime, View loader,
      ConstraintLayout mainLayout, XMLTypefaceTextView okButton, XMLTypefaceTextView terms,
      XMLTypefaceTextView termsAndService, XMLTypefaceTextView weekFreeTrial) {
    super(_bindingComponent, _root, _localFieldCount);
    this.allPremiumFeatures = allPremiumFeatures;
    this.cancelAnytime = cancelAnytime;
    this.loader = loader;
    this.mainLayout = mainLayout;
    this.okButton = okButton;
    this.terms = terms;
    this.termsAndService = termsAndService;
    this.weekFreeTrial = weekFreeTrial;
  }

  /**
   * The subclass implements this and stores the model in mViewModel.
   */
  public abstract void setViewModel(@Nullable TrialViewModel viewModel);

  @Nullable
  public TrialViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PremiumTrialPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PremiumTrialPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates premium_trial_popup under the optional parent. When attachToRoot is true, the
    // inflated tree is added to root.
    return ViewDataBinding.<PremiumTrialPopupBinding>inflateInternal(inflater, R.layout.premium_trial_popup, root, attachToRoot, component);
  }

  @NonNull
  public static PremiumTrialPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PremiumTrialPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PremiumTrialPopupBinding>inflateInternal(inflater, R.layout.premium_trial_popup, null, false, component);
  }

  /**
   * Wraps a view of this layout that is already inflated, using the default component.
   */
  public static PremiumTrialPopupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PremiumTrialPopupBinding bind(@NonNull View view, @Nullable Object component) {
    return (PremiumTrialPopupBinding)bind(component, view, R.layout.premium_trial_popup);
  }
}
