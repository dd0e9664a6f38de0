/*
 * Exposes the single list view of the lesson book layout and a slot for a calendar view model, and
 * creates the binding by inflating that layout or by binding an existing view. The inflate and
 * bind overloads without a component fetch the default component and delegate to the overloads
 * that pass the layout resource id to the base class. A subclass supplies the list through the
 * protected constructor and implements setViewModel, which writes the field getViewModel returns.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel;

public abstract class FragmentLessonBookBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView diabetesPlans;

  @Bindable
  protected DiabetesCalendarViewModel mViewModel;

  protected FragmentLessonBookBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView diabetesPlans) {
    super(_bindingComponent, _root, _localFieldCount);
    // The list reference is final and fixed here for the binding's lifetime.
    this.diabetesPlans = diabetesPlans;
  }

  public abstract void setViewModel(@Nullable DiabetesCalendarViewModel viewModel);

  @Nullable
  public DiabetesCalendarViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentLessonBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLessonBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; otherwise root is used only as
    // the parent.
    return ViewDataBinding.<FragmentLessonBookBinding>inflateInternal(inflater, R.layout.fragment_lesson_book, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLessonBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLessonBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given and nothing is attached, so the caller places the returned root view.
    return ViewDataBinding.<FragmentLessonBookBinding>inflateInternal(inflater, R.layout.fragment_lesson_book, null, false, component);
  }

  public static FragmentLessonBookBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLessonBookBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the base result to this layout's binding type.
    return (FragmentLessonBookBinding)bind(component, view, R.layout.fragment_lesson_book);
  }
}
