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

public abstract class ViewPlusMinusValueBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView minus;

  @NonNull
  public final android.widget.ImageView plus;

  @NonNull
  public final android.widget.TextView value;

  @Bindable
  protected float mVerticalValueMargin;

  protected ViewPlusMinusValueBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView minus, android.widget.ImageView plus, android.widget.TextView value) {
    super(_bindingComponent, _root, _localFieldCount);
    this.minus = minus;
    this.plus = plus;
    this.value = value;
  }

  public abstract void setVerticalValueMargin(float verticalValueMargin);


  public float getVerticalValueMargin() {
    return mVerticalValueMargin;
  }

  @NonNull
  public static ViewPlusMinusValueBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.view_plus_minus_value, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ViewPlusMinusValueBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewPlusMinusValueBinding>inflateInternal(inflater, R.layout.view_plus_minus_value, root, attachToRoot, component);
  }

  @NonNull
  public static ViewPlusMinusValueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.view_plus_minus_value, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ViewPlusMinusValueBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ViewPlusMinusValueBinding>inflateInternal(inflater, R.layout.view_plus_minus_value, null, false, component);
  }

  public static ViewPlusMinusValueBinding bind(@NonNull View view) {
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
  public static ViewPlusMinusValueBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewPlusMinusValueBinding)bind(component, view, R.layout.view_plus_minus_value);
  }
}
