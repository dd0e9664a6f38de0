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

public abstract class DialogBloodGlucoseRangeInputBinding extends ViewDataBinding {
  @NonNull
  public final com.tellalio.android.argus.databinding.ViewDialogInputFieldBinding bloodGlucoseInput;

  @NonNull
  public final android.widget.Button cancelButton;

  @NonNull
  public final android.widget.Button doneButton;

  protected DialogBloodGlucoseRangeInputBinding(Object _bindingComponent, View _root, int _localFieldCount, com.tellalio.android.argus.databinding.ViewDialogInputFieldBinding bloodGlucoseInput, android.widget.Button cancelButton, android.widget.Button doneButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bloodGlucoseInput = bloodGlucoseInput;
    this.cancelButton = cancelButton;
    this.doneButton = doneButton;
  }

  @NonNull
  public static DialogBloodGlucoseRangeInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_blood_glucose_range_input, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static DialogBloodGlucoseRangeInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogBloodGlucoseRangeInputBinding>inflateInternal(inflater, R.layout.dialog_blood_glucose_range_input, root, attachToRoot, component);
  }

  @NonNull
  public static DialogBloodGlucoseRangeInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_blood_glucose_range_input, null, false, component)
   */
  @NonNull
  @Deprecated
  public static DialogBloodGlucoseRangeInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<DialogBloodGlucoseRangeInputBinding>inflateInternal(inflater, R.layout.dialog_blood_glucose_range_input, null, false, component);
  }

  public static DialogBloodGlucoseRangeInputBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static DialogBloodGlucoseRangeInputBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogBloodGlucoseRangeInputBinding)bind(component, view, R.layout.dialog_blood_glucose_range_input);
  }
}
