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

public abstract class DiabetesPlanCategoryItemBinding extends ViewDataBinding {
  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView title;

  protected DiabetesPlanCategoryItemBinding(Object _bindingComponent, View _root, int _localFieldCount, com.tellalio.android.argus.view.XMLTypefaceTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
  }

  @NonNull
  public static DiabetesPlanCategoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.diabetes_plan_category_item, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static DiabetesPlanCategoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DiabetesPlanCategoryItemBinding>inflateInternal(inflater, R.layout.diabetes_plan_category_item, root, attachToRoot, component);
  }

  @NonNull
  public static DiabetesPlanCategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.diabetes_plan_category_item, null, false, component)
   */
  @NonNull
  @Deprecated
  public static DiabetesPlanCategoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<DiabetesPlanCategoryItemBinding>inflateInternal(inflater, R.layout.diabetes_plan_category_item, null, false, component);
  }

  public static DiabetesPlanCategoryItemBinding bind(@NonNull View view) {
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
  public static DiabetesPlanCategoryItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (DiabetesPlanCategoryItemBinding)bind(component, view, R.layout.diabetes_plan_category_item);
  }
}
