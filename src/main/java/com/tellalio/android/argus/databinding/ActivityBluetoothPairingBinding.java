/*
 * Declares the typed view fields and factory methods for the Bluetooth pairing layout, leaving the
 * binding logic to a concrete subclass. The protected constructor receives every view already
 * cast, in a fixed parameter order, and stores each in a final public field. Callers get an
 * instance through the inflate overloads, which inflate the layout, or through bind, which wraps a
 * view tree that already exists. Both paths hand off to ViewDataBinding with this layout's
 * resource id. The view model sits in a protected bindable field that the subclass writes and
 * getViewModel reads.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public abstract class ActivityBluetoothPairingBinding extends ViewDataBinding {
  /**
   * Each view field is final and assigned once, in the constructor, from an argument the subclass
   * has cast out of its mapped bindings array.
   */
  @NonNull
  public final XMLTypefaceTextView activityWithFragmentToolbarTextview;

  @NonNull
  public final LinearLayout bluetoothBarView;

  @NonNull
  public final LinearLayout bounceView;

  @NonNull
  public final LinearLayout bounceViewLayout;

  @NonNull
  public final Button btnBluetooth;

  @NonNull
  public final Button btnLocation;

  @NonNull
  public final CenteredCustomFontView checkMark;

  @NonNull
  public final LinearLayout checkMarkView;

  @NonNull
  public final XMLTypefaceTextView enableBluetoothText;

  @NonNull
  public final XMLTypefaceTextView enableLocation;

  @NonNull
  public final ImageView holocircleBluetooth;

  @NonNull
  public final ImageView holocircleLocation;

  @NonNull
  public final ImageView holocircleMeterpress;

  @NonNull
  public final XMLTypefaceTextView howToPair;

  @NonNull
  public final XMLTypefaceTextView instructionText;

  @NonNull
  public final ImageView jazzBtn;

  @NonNull
  public final LinearLayout locationBarView;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final FillingView mainMenuToolbars;

  @NonNull
  public final LinearLayout meterpressBarView;

  @NonNull
  public final XMLTypefaceTextView moreInfo;

  @NonNull
  public final XMLTypefaceTextView notSeeingMeter;

  @NonNull
  public final XMLTypefaceTextView pairingMeterText;

  @NonNull
  public final CenteredCustomFontView toolbarBackArrow;

  /**
   * Null until the subclass stores a model; getViewModel returns whatever was stored last,
   * including null.
   */
  @Bindable
  protected JazzBluetoothPairingViewModel mViewModel;

  /**
   * Parameters follow alphabetical field order, not layout order; a subclass must pass views in
   * exactly this order, because neighbouring parameters often share a type, so a swap would still
   * compile.
   */
  protected ActivityBluetoothPairingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, XMLTypefaceTextView activityWithFragmentToolbarTextview,
      LinearLayout bluetoothBarView, LinearLayout bounceView, LinearLayout bounceViewLayout,
      Button btnBluetooth, Button btnLocation, CenteredCustomFontView checkMark,
      LinearLayout checkMarkView, XMLTypefaceTextView enableBluetoothText,
      XMLTypefaceTextView enableLocation, ImageView holocircleBluetooth,
      ImageView holocircleLocation, ImageView holocircleMeterpress, XMLTypefaceTextView howToPair,
      XMLTypefaceTextView instructionText, ImageView jazzBtn, LinearLayout locationBarView,
      LinearLayout mainLayout, FillingView mainMenuToolbars, LinearLayout meterpressBarView,
      XMLTypefaceTextView moreInfo, XMLTypefaceTextView notSeeingMeter,
      XMLTypefaceTextView pairingMeterText, CenteredCustomFontView toolbarBackArrow) {
    // The base class is set up first, with the count of observed local fields chosen by the
    // subclass.
    super(_bindingComponent, _root, _localFieldCount);
    this.activityWithFragmentToolbarTextview = activityWithFragmentToolbarTextview;
    this.bluetoothBarView = bluetoothBarView;
    this.bounceView = bounceView;
    this.bounceViewLayout = bounceViewLayout;
    this.btnBluetooth = btnBluetooth;
    this.btnLocation = btnLocation;
    this.checkMark = checkMark;
    this.checkMarkView = checkMarkView;
    this.enableBluetoothText = enableBluetoothText;
    this.enableLocation = enableLocation;
    this.holocircleBluetooth = holocircleBluetooth;
    this.holocircleLocation = holocircleLocation;
    this.holocircleMeterpress = holocircleMeterpress;
    this.howToPair = howToPair;
    this.instructionText = instructionText;
    this.jazzBtn = jazzBtn;
    this.locationBarView = locationBarView;
    this.mainLayout = mainLayout;
    this.mainMenuToolbars = mainMenuToolbars;
    this.meterpressBarView = meterpressBarView;
    this.moreInfo = moreInfo;
    this.notSeeingMeter = notSeeingMeter;
    this.pairingMeterText = pairingMeterText;
    this.toolbarBackArrow = toolbarBackArrow;
  }

  /**
   * Implemented by the subclass, which is the only code here that writes mViewModel.
   */
  public abstract void setViewModel(@Nullable JazzBluetoothPairingViewModel viewModel);

  @Nullable
  public JazzBluetoothPairingViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityBluetoothPairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the application-wide default binding component, which is null unless one has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBluetoothPairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root still supplies layout parameters to the new view but does not
    // receive it as a child.
    return ViewDataBinding.<ActivityBluetoothPairingBinding>inflateInternal(inflater, R.layout.activity_bluetooth_pairing, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityBluetoothPairingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBluetoothPairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false means the returned root has no parent and no layout
    // parameters taken from one.
    return ViewDataBinding.<ActivityBluetoothPairingBinding>inflateInternal(inflater, R.layout.activity_bluetooth_pairing, null, false, component);
  }

  @NonNull
  public static ActivityBluetoothPairingBinding bind(@NonNull View view) {
    // Wraps an already inflated view tree instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBluetoothPairingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view tree was inflated from activity_bluetooth_pairing, so the
    // runtime builds this binding type for it.
    return (ActivityBluetoothPairingBinding)bind(component, view, R.layout.activity_bluetooth_pairing);
  }
}
