/*
 * Gives typed access to the ten views of the activity_bluetooth_more_info layout, held as
 * XMLTypefaceTextView, ImageView, FillingView and CenteredCustomFontView fields. It also carries
 * one view model variable of type JazzBluetoothPairingViewModel, whose setter is left abstract.
 * Instances are made by the static factories, which either inflate the layout or attach to a view
 * already inflated from it. Every path ends in ViewDataBinding with the
 * activity_bluetooth_more_info layout id.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

public abstract class ActivityBluetoothMoreInfoBinding extends ViewDataBinding {
  @Bindable
  protected JazzBluetoothPairingViewModel mViewModel;

  @NonNull
  public final XMLTypefaceTextView activityWithFragmentToolbarTextview;

  @NonNull
  public final ImageView appPermissionImage;

  @NonNull
  public final XMLTypefaceTextView checkBluetoothEnabled;

  @NonNull
  public final ImageView connectionImg;

  @NonNull
  public final XMLTypefaceTextView connectionInstructionText;

  @NonNull
  public final XMLTypefaceTextView instructionBluetoothText;

  @NonNull
  public final XMLTypefaceTextView instructionLocationText;

  @NonNull
  public final XMLTypefaceTextView instructionText;

  @NonNull
  public final FillingView mainMenuToolbars;

  @NonNull
  public final CenteredCustomFontView toolbarBackArrow;

  protected ActivityBluetoothMoreInfoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, XMLTypefaceTextView activityWithFragmentToolbarTextview,
      ImageView appPermissionImage, XMLTypefaceTextView checkBluetoothEnabled,
      ImageView connectionImg, XMLTypefaceTextView connectionInstructionText,
      XMLTypefaceTextView instructionBluetoothText, XMLTypefaceTextView instructionLocationText,
      XMLTypefaceTextView instructionText, FillingView mainMenuToolbars,
      CenteredCustomFontView toolbarBackArrow) {
    // The parameters follow the alphabetical order of the field names, not the order of views in
    // the layout. A subclass must therefore pick each argument from the slot that matches that
    // field.
    super(_bindingComponent, _root, _localFieldCount);
    this.activityWithFragmentToolbarTextview = activityWithFragmentToolbarTextview;
    this.appPermissionImage = appPermissionImage;
    this.checkBluetoothEnabled = checkBluetoothEnabled;
    this.connectionImg = connectionImg;
    this.connectionInstructionText = connectionInstructionText;
    this.instructionBluetoothText = instructionBluetoothText;
    this.instructionLocationText = instructionLocationText;
    this.instructionText = instructionText;
    this.mainMenuToolbars = mainMenuToolbars;
    this.toolbarBackArrow = toolbarBackArrow;
  }

  public JazzBluetoothPairingViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * The concrete subclass supplies this, and its setVariable forwards this variable's id here.
   */
  public abstract void setViewModel(@Nullable JazzBluetoothPairingViewModel viewModel);

  @NonNull
  public static ActivityBluetoothMoreInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component. The deprecated overload below is the variant that
    // accepts a component explicitly.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityBluetoothMoreInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityBluetoothMoreInfoBinding>inflateInternal(inflater, R.layout.activity_bluetooth_more_info, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityBluetoothMoreInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityBluetoothMoreInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root comes back detached, with no container layout params
    // applied.
    return ViewDataBinding.<ActivityBluetoothMoreInfoBinding>inflateInternal(inflater, R.layout.activity_bluetooth_more_info, null, false, component);
  }

  public static ActivityBluetoothMoreInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBluetoothMoreInfoBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts whatever binding the base class builds for this view under the
    // activity_bluetooth_more_info layout id.
    return (ActivityBluetoothMoreInfoBinding)bind(component, view, R.layout.activity_bluetooth_more_info);
  }
}
