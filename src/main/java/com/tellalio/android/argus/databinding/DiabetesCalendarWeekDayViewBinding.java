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

public abstract class DiabetesCalendarWeekDayViewBinding extends ViewDataBinding {
  @Bindable
  protected java.lang.String mWeekDayText;

  @Bindable
  protected java.lang.String mWeekDayNumber;

  @Bindable
  protected boolean mIsCurrent;

  protected DiabetesCalendarWeekDayViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setWeekDayText(@Nullable java.lang.String weekDayText);

  @Nullable
  public java.lang.String getWeekDayText() {
    return mWeekDayText;
  }

  public abstract void setWeekDayNumber(@Nullable java.lang.String weekDayNumber);

  @Nullable
  public java.lang.String getWeekDayNumber() {
    return mWeekDayNumber;
  }

  public abstract void setIsCurrent(boolean isCurrent);


  public boolean getIsCurrent() {
    return mIsCurrent;
  }

  @NonNull
  public static DiabetesCalendarWeekDayViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.diabetes_calendar_week_day_view, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static DiabetesCalendarWeekDayViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DiabetesCalendarWeekDayViewBinding>inflateInternal(inflater, R.layout.diabetes_calendar_week_day_view, root, attachToRoot, component);
  }

  @NonNull
  public static DiabetesCalendarWeekDayViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.diabetes_calendar_week_day_view, null, false, component)
   */
  @NonNull
  @Deprecated
  public static DiabetesCalendarWeekDayViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<DiabetesCalendarWeekDayViewBinding>inflateInternal(inflater, R.layout.diabetes_calendar_week_day_view, null, false, component);
  }

  public static DiabetesCalendarWeekDayViewBinding bind(@NonNull View view) {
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
  public static DiabetesCalendarWeekDayViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (DiabetesCalendarWeekDayViewBinding)bind(component, view, R.layout.diabetes_calendar_week_day_view);
  }
}
