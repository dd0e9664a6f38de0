/*
 * Declares typed handles for the barcode scanning screen's layout, namely its toolbar text,
 * toolbar container, back arrow and CompoundBarcodeView scanner, together with a CaloriesViewModel
 * slot. The inflate overloads and the bind methods all reach the library's inflateInternal or bind
 * with the activity_custom_barcode_layout id, and the shorter forms supply the default binding
 * component. A subclass must pass the located views to the constructor and implement setViewModel,
 * which stores the model for getViewModel.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.activity.CaloriesViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

public abstract class ActivityCustomBarcodeLayoutBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView activityWithFragmentToolbarTextview;

  @NonNull
  public final FillingView mainMenuToolbars;

  @NonNull
  public final CenteredCustomFontView toolbarBackArrow;

  /**
   * Exposed as a final field so calling code reaches the scanner view directly; nothing in this
   * class drives it.
   */
  @NonNull
  public final CompoundBarcodeView zxingBarcodeScanner;

  /**
   * Holds the model given to the subclass's setViewModel, and is null until one is set.
   */
  @Bindable
  protected CaloriesViewModel mViewModel;

  protected ActivityCustomBarcodeLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, XMLTypefaceTextView activityWithFragmentToolbarTextview,
      FillingView mainMenuToolbars, CenteredCustomFontView toolbarBackArrow,
      CompoundBarcodeView zxingBarcodeScanner) {
    // _localFieldCount is the number of observables the subclass will track, fixed at
    // construction.
    super(_bindingComponent, _root, _localFieldCount);
    this.activityWithFragmentToolbarTextview = activityWithFragmentToolbarTextview;
    this.mainMenuToolbars = mainMenuToolbars;
    this.toolbarBackArrow = toolbarBackArrow;
    this.zxingBarcodeScanner = zxingBarcodeScanner;
  }

  public abstract void setViewModel(@Nullable CaloriesViewModel viewModel);

  @Nullable
  public CaloriesViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityCustomBarcodeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component and defers to the deprecated overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCustomBarcodeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a non-null root and attachToRoot false, root only lends layout parameters to the
    // inflated view.
    return ViewDataBinding.<ActivityCustomBarcodeLayoutBinding>inflateInternal(inflater, R.layout.activity_custom_barcode_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCustomBarcodeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCustomBarcodeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, so the caller must add the root view itself.
    return ViewDataBinding.<ActivityCustomBarcodeLayoutBinding>inflateInternal(inflater, R.layout.activity_custom_barcode_layout, null, false, component);
  }

  public static ActivityCustomBarcodeLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCustomBarcodeLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on view having been inflated from activity_custom_barcode_layout, the id
    // passed to bind.
    return (ActivityCustomBarcodeLayoutBinding)bind(component, view, R.layout.activity_custom_barcode_layout);
  }
}
