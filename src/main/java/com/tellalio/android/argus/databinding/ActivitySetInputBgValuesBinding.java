/*
 * Declares the typed handle for the screen with the high and low BG value entry fields, along with
 * a header, a hint text, a continue container, a start button and a bindable view model. The
 * static inflate and bind helpers look up that layout and return the concrete binding, falling
 * back to the library's default component when none is given.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.bgOnboardings.BGInsightViewModel;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivitySetInputBgValuesBinding extends ViewDataBinding {
  public final ConstraintLayout continuebtn;

  public final XMLTypefaceTextView header;

  public final EditText highBGValue;

  public final LinearLayout innerText;

  public final EditText lowBGValue;

  public final XMLTypefaceTextView startMeasuringBtn;

  public final TextView textHint;

  @Bindable
  protected BGInsightViewModel mViewModel;

  /**
   * Each view is stored once in a final field, so the set of views is fixed for the binding's
   * lifetime.
   */
  protected ActivitySetInputBgValuesBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout continuebtn, XMLTypefaceTextView header,
      EditText highBGValue, LinearLayout innerText, EditText lowBGValue,
      XMLTypefaceTextView startMeasuringBtn, TextView textHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.continuebtn = continuebtn;
    this.header = header;
    this.highBGValue = highBGValue;
    this.innerText = innerText;
    this.lowBGValue = lowBGValue;
    this.startMeasuringBtn = startMeasuringBtn;
    this.textHint = textHint;
  }

  /**
   * The subclass decides how the model is kept and whether setting it marks anything dirty.
   */
  public abstract void setViewModel(BGInsightViewModel viewModel);

  public BGInsightViewModel getViewModel() {
    return mViewModel;
  }

  public static ActivitySetInputBgValuesBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the default component to the form that inflates this layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySetInputBgValuesBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object bindingComponent) {
    return ViewDataBinding.<ActivitySetInputBgValuesBinding>inflateInternal(inflater, R.layout.activity_set_input_bg_values, root, attachToRoot, bindingComponent);
  }

  public static ActivitySetInputBgValuesBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySetInputBgValuesBinding inflate(LayoutInflater inflater,
      Object bindingComponent) {
    // Inflates without a parent and without attaching, returning a detached view tree.
    return ViewDataBinding.<ActivitySetInputBgValuesBinding>inflateInternal(inflater, R.layout.activity_set_input_bg_values, null, false, bindingComponent);
  }

  public static ActivitySetInputBgValuesBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySetInputBgValuesBinding bind(View view, Object bindingComponent) {
    // Binds a view already inflated from this layout and casts the result to this type.
    return (ActivitySetInputBgValuesBinding)bind(bindingComponent, view, R.layout.activity_set_input_bg_values);
  }
}
