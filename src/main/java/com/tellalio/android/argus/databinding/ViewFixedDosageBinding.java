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

public abstract class ViewFixedDosageBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button doneButton;

  @NonNull
  public final com.tellalio.android.argus.databinding.ViewDialogInputFieldBinding fixedDosageInput;

  protected ViewFixedDosageBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button doneButton, com.tellalio.android.argus.databinding.ViewDialogInputFieldBinding fixedDosageInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.doneButton = doneButton;
    this.fixedDosageInput = fixedDosageInput;
  }

  @NonNull
  public static ViewFixedDosageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.view_fixed_dosage, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ViewFixedDosageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewFixedDosageBinding>inflateInternal(inflater, R.layout.view_fixed_dosage, root, attachToRoot, component);
  }

  @NonNull
  public static ViewFixedDosageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.view_fixed_dosage, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ViewFixedDosageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ViewFixedDosageBinding>inflateInternal(inflater, R.layout.view_fixed_dosage, null, false, component);
  }

  public static ViewFixedDosageBinding bind(@NonNull View view) {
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
  public static ViewFixedDosageBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewFixedDosageBinding)bind(component, view, R.layout.view_fixed_dosage);
  }
}
