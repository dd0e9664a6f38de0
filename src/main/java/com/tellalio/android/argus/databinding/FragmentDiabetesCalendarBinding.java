/*
 * Declares the typed binding for the diabetes calendar screen. It exposes a toolbar with month
 * name, title and profile icon, a calendar view inside a container, a swipe-to-refresh list of
 * plans, and a bindable DiabetesCalendarViewModel. The subclass supplies the views it finds in the
 * inflated layout and decides what setting the view model does. Every inflate and bind factory
 * targets the fragment_diabetes_calendar layout, and the short overloads delegate to the
 * deprecated ones that take an explicit binding component.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public abstract class FragmentDiabetesCalendarBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout calendarContainer;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final MaterialCalendarView dayOfWeekCalendarView;

  @NonNull
  public final RecyclerView diabetesPlans;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshView;

  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final XMLTypefaceTextView toolbarMonthName;

  @NonNull
  public final CenteredCustomFontView toolbarProfileIcon;

  @NonNull
  public final XMLTypefaceTextView toolbarTextViewTitle;

  /**
   * Returned by getViewModel and written only by the subclass's setViewModel.
   */
  @Bindable
  protected DiabetesCalendarViewModel mViewModel;

  /**
   * Views arrive already resolved from the layout. _localFieldCount tells the base class how many
   * observable slots to keep.
   */
  protected FragmentDiabetesCalendarBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout calendarContainer, ConstraintLayout container,
      MaterialCalendarView dayOfWeekCalendarView, RecyclerView diabetesPlans,
      SwipeRefreshLayout swipeRefreshView, ConstraintLayout toolbar,
      XMLTypefaceTextView toolbarMonthName, CenteredCustomFontView toolbarProfileIcon,
      XMLTypefaceTextView toolbarTextViewTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.calendarContainer = calendarContainer;
    this.container = container;
    this.dayOfWeekCalendarView = dayOfWeekCalendarView;
    this.diabetesPlans = diabetesPlans;
    this.swipeRefreshView = swipeRefreshView;
    this.toolbar = toolbar;
    this.toolbarMonthName = toolbarMonthName;
    this.toolbarProfileIcon = toolbarProfileIcon;
    this.toolbarTextViewTitle = toolbarTextViewTitle;
  }

  /**
   * Abstract, so the subclass decides whether setting the view model schedules a rebind.
   */
  public abstract void setViewModel(@Nullable DiabetesCalendarViewModel viewModel);

  @Nullable
  public DiabetesCalendarViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentDiabetesCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates using the default component registered with DataBindingUtil, which is null when
    // none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDiabetesCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentDiabetesCalendarBinding>inflateInternal(inflater, R.layout.fragment_diabetes_calendar, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDiabetesCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDiabetesCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the root's layout params are not resolved against any
    // container.
    return ViewDataBinding.<FragmentDiabetesCalendarBinding>inflateInternal(inflater, R.layout.fragment_diabetes_calendar, null, false, component);
  }

  public static FragmentDiabetesCalendarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDiabetesCalendarBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only if view is the root of an inflated fragment_diabetes_calendar layout.
    return (FragmentDiabetesCalendarBinding)bind(component, view, R.layout.fragment_diabetes_calendar);
  }
}
