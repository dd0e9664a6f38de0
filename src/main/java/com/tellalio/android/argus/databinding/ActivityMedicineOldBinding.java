/*
 * Declares the typed binding for the activity_medicine_old layout. It has the same shape as
 * ActivityMedicineBinding but without the toolbar container and background, and with
 * mainMenuToolbars typed as FillingView. It keeps six views as final fields assigned by the
 * constructor and holds a MedicinesInputViewModel behind the abstract setViewModel. Its static
 * inflate and bind methods build or attach this binding for that layout through ViewDataBinding,
 * and the non-deprecated overloads supply DataBindingUtil.getDefaultComponent().
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.v3logger.form.meds.MedicinesInputViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityMedicineOldBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout activityWithFragmentContainer;

  @NonNull
  public final XMLTypefaceTextView activityWithFragmentToolbarTextview;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final FillingView mainMenuToolbars;

  @NonNull
  public final CenteredCustomFontView saveMedicine;

  @NonNull
  public final CenteredCustomFontView toolbarCross;

  /**
   * Null until a subclass stores a model through setViewModel; getViewModel returns this field
   * directly.
   */
  @Bindable
  protected MedicinesInputViewModel mViewModel;

  /**
   * The view arguments are stored as passed, so a subclass must supply them in this order and
   * already cast.
   */
  protected ActivityMedicineOldBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout activityWithFragmentContainer, XMLTypefaceTextView activityWithFragmentToolbarTextview,
      ConstraintLayout mainLayout, FillingView mainMenuToolbars, CenteredCustomFontView saveMedicine,
      CenteredCustomFontView toolbarCross) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityWithFragmentContainer = activityWithFragmentContainer;
    this.activityWithFragmentToolbarTextview = activityWithFragmentToolbarTextview;
    this.mainLayout = mainLayout;
    this.mainMenuToolbars = mainMenuToolbars;
    this.saveMedicine = saveMedicine;
    this.toolbarCross = toolbarCross;
  }

  public abstract void setViewModel(@Nullable MedicinesInputViewModel viewModel);

  @Nullable
  public MedicinesInputViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityMedicineOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMedicineOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The result of inflateInternal for this layout id is cast to this binding type.
    return (ActivityMedicineOldBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_medicine_old, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMedicineOldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMedicineOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the layout is inflated detached.
    return (ActivityMedicineOldBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_medicine_old, null, false, component);
  }

  public static ActivityMedicineOldBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMedicineOldBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind result for the activity_medicine_old layout id is cast to this type.
    return (ActivityMedicineOldBinding)bind(component, view, R.layout.activity_medicine_old);
  }
}
