/*
 * Gives typed access to the ten views of the activity_bluetooth_paired_meter layout. They are held
 * as XMLTypefaceTextView, CenteredCustomFontView, FrameLayout, LinearLayout, FillingView and
 * ImageView fields. The binding also carries one view model variable of type
 * JazzBluetoothPairingViewModel, whose setter is abstract, so the concrete subclass decides what
 * setting it does. The static factories either inflate the layout or attach to a view already
 * inflated from it. The public factories supply DataBindingUtil's default component and delegate
 * to deprecated overloads, which call ViewDataBinding with the activity_bluetooth_paired_meter
 * layout id.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityBluetoothPairedMeterBinding extends ViewDataBinding {
  @Bindable
  protected JazzBluetoothPairingViewModel mViewModel;

  @NonNull
  public final XMLTypefaceTextView activityWithFragmentToolbarTextview;

  @NonNull
  public final CenteredCustomFontView checkMark;

  @NonNull
  public final FrameLayout checkMarkMeter;

  @NonNull
  public final LinearLayout checkMarkView;

  @NonNull
  public final XMLTypefaceTextView howToUse;

  @NonNull
  public final XMLTypefaceTextView instructionText;

  @NonNull
  public final FillingView mainMenuToolbars;

  @NonNull
  public final ImageView meterImage;

  @NonNull
  public final XMLTypefaceTextView meterPairedText;

  @NonNull
  public final CenteredCustomFontView toolbarBackArrow;

  protected ActivityBluetoothPairedMeterBinding(Object _bindingComponent, View _root,
      int _localFieldCount, XMLTypefaceTextView activityWithFragmentToolbarTextview,
      CenteredCustomFontView checkMark, FrameLayout checkMarkMeter, LinearLayout checkMarkView,
      XMLTypefaceTextView howToUse, XMLTypefaceTextView instructionText,
      FillingView mainMenuToolbars, ImageView meterImage, XMLTypefaceTextView meterPairedText,
      CenteredCustomFontView toolbarBackArrow) {
    // The parameters are in alphabetical order of field name, not layout order. A subclass
    // therefore has to match each argument to the correct view by type and name.
    super(_bindingComponent, _root, _localFieldCount);
    this.activityWithFragmentToolbarTextview = activityWithFragmentToolbarTextview;
    this.checkMark = checkMark;
    this.checkMarkMeter = checkMarkMeter;
    this.checkMarkView = checkMarkView;
    this.howToUse = howToUse;
    this.instructionText = instructionText;
    this.mainMenuToolbars = mainMenuToolbars;
    this.meterImage = meterImage;
    this.meterPairedText = meterPairedText;
    this.toolbarBackArrow = toolbarBackArrow;
  }

  public JazzBluetoothPairingViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Abstract, so the concrete subclass supplies what happens when a model is set.
   */
  public abstract void setViewModel(@Nullable JazzBluetoothPairingViewModel viewModel);

  @NonNull
  public static ActivityBluetoothPairedMeterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component. The deprecated overload below is the variant that
    // accepts a component explicitly.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityBluetoothPairedMeterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityBluetoothPairedMeterBinding>inflateInternal(inflater, R.layout.activity_bluetooth_paired_meter, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityBluetoothPairedMeterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityBluetoothPairedMeterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false attach leave the root detached, without container layout params.
    return ViewDataBinding.<ActivityBluetoothPairedMeterBinding>inflateInternal(inflater, R.layout.activity_bluetooth_paired_meter, null, false, component);
  }

  public static ActivityBluetoothPairedMeterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBluetoothPairedMeterBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts whatever binding the base class builds for this view under the
    // activity_bluetooth_paired_meter layout id.
    return (ActivityBluetoothPairedMeterBinding)bind(component, view, R.layout.activity_bluetooth_paired_meter);
  }
}
