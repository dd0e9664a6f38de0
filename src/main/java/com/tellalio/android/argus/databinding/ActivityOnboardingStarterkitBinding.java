/*
 * Declares the typed handle for a second layout: twenty-eight final fields, one per view picked
 * out of the inflated tree, plus a bindable view model reference. A concrete subclass builds it by
 * passing each view to the protected constructor and implements setViewModel. The static inflate
 * methods create the views from the layout resource and return the binding, and the bind methods
 * attach a binding to a tree already inflated from that layout. The non-deprecated factories add
 * DataBindingUtil's default component and forward to the deprecated forms that do the work.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.onboarding.GBOnBoardingViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityOnboardingStarterkitBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView billingText;

  @NonNull
  public final XMLTypefaceTextView cancelProgram;

  @NonNull
  public final LinearLayout cancelView;

  /**
   * The three check marks are plain TextView, unlike most text fields here, which use
   * XMLTypefaceTextView.
   */
  @NonNull
  public final TextView checkMark1;

  @NonNull
  public final TextView checkMark2;

  @NonNull
  public final TextView checkMark3;

  @NonNull
  public final RelativeLayout checkView1;

  @NonNull
  public final RelativeLayout checkView2;

  @NonNull
  public final RelativeLayout checkView3;

  @NonNull
  public final CenteredCustomFontView cross;

  @NonNull
  public final XMLTypefaceTextView featureTitle;

  @NonNull
  public final XMLTypefaceTextView fitnessBuddyPremiumText;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final XMLTypefaceTextView headerText;

  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final XMLTypefaceTextView heartRateReport;

  @NonNull
  public final XMLTypefaceTextView improveDiet;

  /**
   * Typed only as View, so it must be cast before calling any widget-specific method.
   */
  @NonNull
  public final View loader;

  @NonNull
  public final LinearLayout premiumFeatureView;

  @NonNull
  public final CenteredCustomFontView programDesignedIcon;

  @NonNull
  public final CenteredCustomFontView programDesignedIcon2;

  @NonNull
  public final CenteredCustomFontView programDesignedIcon3;

  @NonNull
  public final XMLTypefaceTextView programName;

  @NonNull
  public final RelativeLayout startProgram;

  @NonNull
  public final XMLTypefaceTextView startProgramText;

  @NonNull
  public final ConstraintLayout trialLayout;

  @NonNull
  public final LinearLayout trialView;

  @NonNull
  public final XMLTypefaceTextView unlimitedMeasurements;

  /**
   * Null until a subclass stores a model through its setViewModel.
   */
  @Bindable
  protected GBOnBoardingViewModel mViewModel;

  /**
   * Each argument is stored as given into the field of the same name, so a subclass must pass
   * views in this alphabetical order; three views share RelativeLayout, CenteredCustomFontView
   * appears four times, and swapping two of one type still compiles but wires the wrong view.
   */
  protected ActivityOnboardingStarterkitBinding(Object _bindingComponent, View _root,
      int _localFieldCount, XMLTypefaceTextView billingText, XMLTypefaceTextView cancelProgram,
      LinearLayout cancelView, TextView checkMark1, TextView checkMark2, TextView checkMark3,
      RelativeLayout checkView1, RelativeLayout checkView2, RelativeLayout checkView3,
      CenteredCustomFontView cross, XMLTypefaceTextView featureTitle,
      XMLTypefaceTextView fitnessBuddyPremiumText, ImageView headerImage,
      XMLTypefaceTextView headerText, RelativeLayout headerView,
      XMLTypefaceTextView heartRateReport, XMLTypefaceTextView improveDiet, View loader,
      LinearLayout premiumFeatureView, CenteredCustomFontView programDesignedIcon,
      CenteredCustomFontView programDesignedIcon2, CenteredCustomFontView programDesignedIcon3,
      XMLTypefaceTextView programName, RelativeLayout startProgram,
      XMLTypefaceTextView startProgramText, ConstraintLayout trialLayout, LinearLayout trialView,
      XMLTypefaceTextView unlimitedMeasurements) {
    // Java requires the superclass call first, so ViewDataBinding receives the component, root and
    // observed-field count before any view field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.billingText = billingText;
    this.cancelProgram = cancelProgram;
    this.cancelView = cancelView;
    this.checkMark1 = checkMark1;
    this.checkMark2 = checkMark2;
    this.checkMark3 = checkMark3;
    this.checkView1 = checkView1;
    this.checkView2 = checkView2;
    this.checkView3 = checkView3;
    this.cross = cross;
    this.featureTitle = featureTitle;
    this.fitnessBuddyPremiumText = fitnessBuddyPremiumText;
    this.headerImage = headerImage;
    this.headerText = headerText;
    this.headerView = headerView;
    this.heartRateReport = heartRateReport;
    this.improveDiet = improveDiet;
    this.loader = loader;
    this.premiumFeatureView = premiumFeatureView;
    this.programDesignedIcon = programDesignedIcon;
    this.programDesignedIcon2 = programDesignedIcon2;
    this.programDesignedIcon3 = programDesignedIcon3;
    this.programName = programName;
    this.startProgram = startProgram;
    this.startProgramText = startProgramText;
    this.trialLayout = trialLayout;
    this.trialView = trialView;
    this.unlimitedMeasurements = unlimitedMeasurements;
  }

  /**
   * Each concrete binding decides how the model is stored and whether a rebind follows.
   */
  public abstract void setViewModel(@Nullable GBOnBoardingViewModel viewModel);

  @Nullable
  public GBOnBoardingViewModel getViewModel() {
    // Returns the stored reference, which may be null.
    return mViewModel;
  }

  @NonNull
  public static ActivityOnboardingStarterkitBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull android.view.ViewGroup root, boolean attachToRoot) {
    // Supplies the default component; with attachToRoot true the views are added to root,
    // otherwise root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityOnboardingStarterkitBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull android.view.ViewGroup root, boolean attachToRoot,
      @Nullable Object bindingComponent) {
    // Inflates this class's layout resource and returns the binding, typed through the explicit
    // generic argument.
    return ViewDataBinding.<ActivityOnboardingStarterkitBinding>inflateInternal(inflater, R.layout.activity_onboarding_starterkit, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityOnboardingStarterkitBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityOnboardingStarterkitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With a null parent and false, the returned root has no parent and no parent-derived layout
    // parameters.
    return ViewDataBinding.<ActivityOnboardingStarterkitBinding>inflateInternal(inflater, R.layout.activity_onboarding_starterkit, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityOnboardingStarterkitBinding bind(@NonNull View view) {
    // For a tree already inflated from this layout, this wraps it with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityOnboardingStarterkitBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The lookup is keyed by this layout id, which is what makes the cast to this class hold.
    return (ActivityOnboardingStarterkitBinding)bind(bindingComponent, view, R.layout.activity_onboarding_starterkit);
  }
}
