/*
 * Declares the typed handle for one layout: twenty-four final fields, each holding a view picked
 * out of the inflated tree, plus a bindable view model reference. A concrete subclass supplies the
 * views through the protected constructor and implements setViewModel. The static inflate methods
 * build the views from the layout resource and return the binding, and the bind methods wrap a
 * view tree that is already inflated. The non-deprecated forms pass DataBindingUtil's default
 * component on to the deprecated forms that do the work.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.onboarding.GBOnBoardingViewModel;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityNewMemberOfferBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView amountText;

  @NonNull
  public final XMLTypefaceTextView bottomSubText;

  @NonNull
  public final ConstraintLayout bottomlayout;

  @NonNull
  public final XMLTypefaceTextView caloriesText;

  @NonNull
  public final RelativeLayout circleViewHour;

  @NonNull
  public final RelativeLayout circleViewMinutes;

  @NonNull
  public final RelativeLayout circleViewSeconds;

  @NonNull
  public final XMLTypefaceTextView countDownTitle;

  @NonNull
  public final XMLTypefaceTextView counterHour;

  @NonNull
  public final XMLTypefaceTextView counterMinute;

  @NonNull
  public final XMLTypefaceTextView counterSeconds;

  @NonNull
  public final XMLTypefaceTextView headerTitle;

  /**
   * This field is typed as plain View, so callers must cast it before using any widget-specific
   * method.
   */
  @NonNull
  public final View loader;

  @NonNull
  public final XMLTypefaceTextView minuteText;

  @NonNull
  public final XMLTypefaceTextView notNow;

  @NonNull
  public final LinearLayout ratingBar;

  @NonNull
  public final XMLTypefaceTextView secondText;

  @NonNull
  public final ImageView star1;

  @NonNull
  public final ImageView star2;

  @NonNull
  public final ImageView star3;

  @NonNull
  public final ImageView star4;

  @NonNull
  public final ImageView star5;

  @NonNull
  public final XMLTypefaceTextView startMeasuringBtn;

  @NonNull
  public final XMLTypefaceTextView strikedText;

  @Bindable
  protected GBOnBoardingViewModel mViewModel;

  /**
   * Parameters follow the alphabetical order of the fields, and each argument is stored as given.
   * A subclass therefore has to pass views in exactly this order: swapping two views of the same
   * type still compiles but wires the wrong view. _localFieldCount tells ViewDataBinding how many
   * observable fields to track.
   */
  protected ActivityNewMemberOfferBinding(Object _bindingComponent, View _root, int _localFieldCount,
      XMLTypefaceTextView amountText, XMLTypefaceTextView bottomSubText,
      ConstraintLayout bottomlayout, XMLTypefaceTextView caloriesText,
      RelativeLayout circleViewHour, RelativeLayout circleViewMinutes,
      RelativeLayout circleViewSeconds, XMLTypefaceTextView countDownTitle,
      XMLTypefaceTextView counterHour, XMLTypefaceTextView counterMinute,
      XMLTypefaceTextView counterSeconds, XMLTypefaceTextView headerTitle, View loader,
      XMLTypefaceTextView minuteText, XMLTypefaceTextView notNow, LinearLayout ratingBar,
      XMLTypefaceTextView secondText, ImageView star1, ImageView star2, ImageView star3,
      ImageView star4, ImageView star5, XMLTypefaceTextView startMeasuringBtn,
      XMLTypefaceTextView strikedText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amountText = amountText;
    this.bottomSubText = bottomSubText;
    this.bottomlayout = bottomlayout;
    this.caloriesText = caloriesText;
    this.circleViewHour = circleViewHour;
    this.circleViewMinutes = circleViewMinutes;
    this.circleViewSeconds = circleViewSeconds;
    this.countDownTitle = countDownTitle;
    this.counterHour = counterHour;
    this.counterMinute = counterMinute;
    this.counterSeconds = counterSeconds;
    this.headerTitle = headerTitle;
    this.loader = loader;
    this.minuteText = minuteText;
    this.notNow = notNow;
    this.ratingBar = ratingBar;
    this.secondText = secondText;
    this.star1 = star1;
    this.star2 = star2;
    this.star3 = star3;
    this.star4 = star4;
    this.star5 = star5;
    this.startMeasuringBtn = startMeasuringBtn;
    this.strikedText = strikedText;
  }

  /**
   * Left abstract so each concrete binding decides how it stores the model.
   */
  public abstract void setViewModel(@Nullable GBOnBoardingViewModel viewModel);

  @Nullable
  public GBOnBoardingViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityNewMemberOfferBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull android.view.ViewGroup root, boolean attachToRoot) {
    // Adds the default component; when attachToRoot is true the new views are added to root,
    // otherwise root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityNewMemberOfferBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull android.view.ViewGroup root, boolean attachToRoot,
      @Nullable Object bindingComponent) {
    // Inflates the layout resource tied to this class and returns its binding, typed by the
    // explicit generic argument.
    return ViewDataBinding.<ActivityNewMemberOfferBinding>inflateInternal(inflater, R.layout.activity_new_member_offer, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityNewMemberOfferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityNewMemberOfferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Passes a null parent and false, so the root view comes back detached and without
    // parent-derived layout parameters.
    return ViewDataBinding.<ActivityNewMemberOfferBinding>inflateInternal(inflater, R.layout.activity_new_member_offer, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityNewMemberOfferBinding bind(@NonNull View view) {
    // Use this for a view already inflated from this layout; it wraps the view in a binding with
    // the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityNewMemberOfferBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // ViewDataBinding looks up the binding for this layout id, and the cast holds because that id
    // belongs to this class.
    return (ActivityNewMemberOfferBinding)bind(bindingComponent, view, R.layout.activity_new_member_offer);
  }
}
