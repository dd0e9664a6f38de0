/*
 * Declares the typed binding for the activity_medicine layout. It exposes the toolbar parts, the
 * saveMedicine and toolbarCross controls, the fragment container and the root mainLayout as final
 * fields, and holds a MedicinesInputViewModel that subclasses set through setViewModel. The static
 * inflate methods inflate that layout via ViewDataBinding.inflateInternal and return the binding
 * cast to this type; bind does the same for a view that is already inflated. Each overload without
 * a component argument forwards DataBindingUtil.getDefaultComponent() to its deprecated
 * counterpart.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.v3logger.form.meds.MedicinesInputViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityMedicineBinding extends ViewDataBinding {
  /**
   * Each view field is final and marked non-null, assigned once in the constructor from views the
   * subclass has already located.
   */
  @NonNull
  public final FrameLayout activityWithFragmentContainer;

  @NonNull
  public final XMLTypefaceTextView activityWithFragmentToolbarTextview;

  @NonNull
  public final ConstraintLayout mainLayout;

  /**
   * mainMenuToolbars is an AppCompat Toolbar here, while the field of the same name in
   * ActivityMedicineOldBinding is a FillingView.
   */
  @NonNull
  public final Toolbar mainMenuToolbars;

  @NonNull
  public final CenteredCustomFontView saveMedicine;

  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final ImageView toolbarBackground;

  @NonNull
  public final CenteredCustomFontView toolbarCross;

  /**
   * Null until setViewModel stores a model; getViewModel returns the field directly.
   */
  @Bindable
  protected MedicinesInputViewModel mViewModel;

  /**
   * _localFieldCount is passed straight to ViewDataBinding; the views follow in the order the
   * fields are declared.
   */
  protected ActivityMedicineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout activityWithFragmentContainer, XMLTypefaceTextView activityWithFragmentToolbarTextview,
      ConstraintLayout mainLayout, Toolbar mainMenuToolbars, CenteredCustomFontView saveMedicine,
      ConstraintLayout toolbar, ImageView toolbarBackground, CenteredCustomFontView toolbarCross) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityWithFragmentContainer = activityWithFragmentContainer;
    this.activityWithFragmentToolbarTextview = activityWithFragmentToolbarTextview;
    this.mainLayout = mainLayout;
    this.mainMenuToolbars = mainMenuToolbars;
    this.saveMedicine = saveMedicine;
    this.toolbar = toolbar;
    this.toolbarBackground = toolbarBackground;
    this.toolbarCross = toolbarCross;
  }

  public abstract void setViewModel(@Nullable MedicinesInputViewModel viewModel);

  @Nullable
  public MedicinesInputViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityMedicineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMedicineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id fixes which layout is inflated; the result is cast to this binding type.
    return (ActivityMedicineBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_medicine, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMedicineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMedicineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the inflated views are returned unattached.
    return (ActivityMedicineBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_medicine, null, false, component);
  }

  public static ActivityMedicineBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMedicineBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind result for the activity_medicine layout id is cast to this type.
    return (ActivityMedicineBinding)bind(component, view, R.layout.activity_medicine);
  }
}
