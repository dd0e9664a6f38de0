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

public abstract class DiabetesPlanSeparatorItemBinding extends ViewDataBinding {
  protected DiabetesPlanSeparatorItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static DiabetesPlanSeparatorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.diabetes_plan_separator_item, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static DiabetesPlanSeparatorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DiabetesPlanSeparatorItemBinding>inflateInternal(inflater, R.layout.diabetes_plan_separator_item, root, attachToRoot, component);
  }

  @NonNull
  public static DiabetesPlanSeparatorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.diabetes_plan_separator_item, null, false, component)
   */
  @NonNull
  @Deprecated
  public static DiabetesPlanSeparatorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<DiabetesPlanSeparatorItemBinding>inflateInternal(inflater, R.layout.diabetes_plan_separator_item, null, false, component);
  }

  public static DiabetesPlanSeparatorItemBinding bind(@NonNull View view) {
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
  public static DiabetesPlanSeparatorItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (DiabetesPlanSeparatorItemBinding)bind(component, view, R.layout.diabetes_plan_separator_item);
  }
}
