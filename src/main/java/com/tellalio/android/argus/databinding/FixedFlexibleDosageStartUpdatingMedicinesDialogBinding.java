/*
 * Abstract binding for a dialog layout whose only reference is an included title, subtitle and
 * single-button layout, exposed through the layout field. Callers set the title, subtitle and
 * button text on that nested binding. The static inflate and bind methods route to the base class
 * with this layout's id, passing the default component when none is given.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;

public abstract class FixedFlexibleDosageStartUpdatingMedicinesDialogBinding extends ViewDataBinding {
  /**
   * The included layout's own binding. Its views and bindable strings are reached through it, not
   * through this class.
   */
  @NonNull
  public final DialogTitleSubtitleRoundedSingleButtonBinding layout;

  /**
   * The nested binding arrives already created by the subclass and is stored once.
   */
  protected FixedFlexibleDosageStartUpdatingMedicinesDialogBinding(Object _bindingComponent,
      View _root, int _localFieldCount, DialogTitleSubtitleRoundedSingleButtonBinding layout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layout = layout;
  }

  @NonNull
  public static FixedFlexibleDosageStartUpdatingMedicinesDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, using the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FixedFlexibleDosageStartUpdatingMedicinesDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // When root is given it supplies layout parameters, and attachToRoot decides whether the
    // inflated view is also added to it.
    return ViewDataBinding.<FixedFlexibleDosageStartUpdatingMedicinesDialogBinding>inflateInternal(inflater, R.layout.fixed_flexible_dosage_start_updating_medicines_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static FixedFlexibleDosageStartUpdatingMedicinesDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FixedFlexibleDosageStartUpdatingMedicinesDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent and no attaching, the caller must add the returned root view itself.
    return ViewDataBinding.<FixedFlexibleDosageStartUpdatingMedicinesDialogBinding>inflateInternal(inflater, R.layout.fixed_flexible_dosage_start_updating_medicines_dialog, null, false, component);
  }

  @NonNull
  public static FixedFlexibleDosageStartUpdatingMedicinesDialogBinding bind(@NonNull View view) {
    // Binds a view that is already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FixedFlexibleDosageStartUpdatingMedicinesDialogBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view is the root of this layout.
    return (FixedFlexibleDosageStartUpdatingMedicinesDialogBinding)bind(component, view, R.layout.fixed_flexible_dosage_start_updating_medicines_dialog);
  }
}
