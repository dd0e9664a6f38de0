/*
 * Holds the twelve views of the registration gift popup layout plus a bindable TrialViewModel, and
 * provides static inflate and bind entry points for R.layout.registration_gift_popup. Overloads
 * without a component use the default DataBindingComponent and delegate to the deprecated ones.
 * Those call inflateInternal, or the base bind, with the layout id. A subclass resolves the views,
 * hands them to the protected constructor and implements setViewModel, and getViewModel returns
 * the stored field.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.TrialViewModel;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class RegistrationGiftPopupBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView cancelAnytime;

  @NonNull
  public final XMLTypefaceTextView freeTrial;

  @NonNull
  public final XMLTypefaceTextView getUnlimited;

  @NonNull
  public final ImageView giftImage;

  @NonNull
  public final View loader;

  /**
   * The root of the popup; the concrete binding fills it from slot 0.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final XMLTypefaceTextView measurementGift;

  @NonNull
  public final RelativeLayout separator;

  @NonNull
  public final XMLTypefaceTextView startMeasurements;

  @NonNull
  public final XMLTypefaceTextView terms;

  @NonNull
  public final XMLTypefaceTextView termsAndService;

  @NonNull
  public final XMLTypefaceTextView thanksMsg;

  @Bindable
  protected TrialViewModel mViewModel;

  /**
   * Assigns the fields in parameter order. Eight parameters share the XMLTypefaceTextView type, so
   * a subclass that passes them out of order still compiles but wires the wrong views.
   */
  protected RegistrationGiftPopupBinding(Object _bindingComponent, View _root,
      int _localFieldCount, XMLTypefaceTextView cancelAnytime, XMLTypefaceTextView freeTrial,
      XMLTypefaceTextView getUnlimited, ImageView giftImage, View loader,
      ConstraintLayout mainLayout, XMLTypefaceTextView measurementGift, RelativeLayout separator,
      XMLTypefaceTextView startMeasurements, XMLTypefaceTextView terms,
      XMLTypefaceTextView termsAndService, XMLTypefaceTextView thanksMsg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelAnytime = cancelAnytime;
    this.freeTrial = freeTrial;
    this.getUnlimited = getUnlimited;
    this.giftImage = giftImage;
    this.loader = loader;
    this.mainLayout = mainLayout;
    this.measurementGift = measurementGift;
    this.separator = separator;
    this.startMeasurements = startMeasurements;
    this.terms = terms;
    this.termsAndService = termsAndService;
    this.thanksMsg = thanksMsg;
  }

  /**
   * The subclass implements this. Declaring it here lets callers set the model through this
   * abstract type.
   */
  public abstract void setViewModel(@Nullable TrialViewModel viewModel);

  @Nullable
  public TrialViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static RegistrationGiftPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RegistrationGiftPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated tree is added to root. When it is false, root only
    // supplies layout params.
    return ViewDataBinding.<RegistrationGiftPopupBinding>inflateInternal(inflater, R.layout.registration_gift_popup, root, attachToRoot, component);
  }

  @NonNull
  public static RegistrationGiftPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RegistrationGiftPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the tree is inflated on its own and not attached anywhere.
    return ViewDataBinding.<RegistrationGiftPopupBinding>inflateInternal(inflater, R.layout.registration_gift_popup, null, false, component);
  }

  public static RegistrationGiftPopupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RegistrationGiftPopupBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base bind which binding class to create for the view, and the result
    // is cast to this type.
    return (RegistrationGiftPopupBinding)bind(component, view, R.layout.registration_gift_popup);
  }
}
