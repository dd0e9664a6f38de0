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

public abstract class DialogMedicineFlexibleDosageInputBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button cancelButton;

  @NonNull
  public final android.widget.Button doneButton;

  @NonNull
  public final com.tellalio.android.argus.databinding.ViewDialogInputFieldBinding flexibleDosageInput;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout lastDosageTakenLayout;

  @NonNull
  public final android.widget.TextView lastDosageTakenTextView;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView title;

  @Bindable
  protected java.lang.String mMedicineName;

  @Bindable
  protected java.lang.Integer mLastDosageTaken;

  protected DialogMedicineFlexibleDosageInputBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button cancelButton, android.widget.Button doneButton, com.tellalio.android.argus.databinding.ViewDialogInputFieldBinding flexibleDosageInput, androidx.constraintlayout.widget.ConstraintLayout lastDosageTakenLayout, android.widget.TextView lastDosageTakenTextView, com.tellalio.android.argus.view.XMLTypefaceTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.doneButton = doneButton;
    this.flexibleDosageInput = flexibleDosageInput;
    this.lastDosageTakenLayout = lastDosageTakenLayout;
    this.lastDosageTakenTextView = lastDosageTakenTextView;
    this.title = title;
  }

  public abstract void setMedicineName(@Nullable java.lang.String medicineName);

  @Nullable
  public java.lang.String getMedicineName() {
    return mMedicineName;
  }

  public abstract void setLastDosageTaken(@Nullable java.lang.Integer lastDosageTaken);

  @Nullable
  public java.lang.Integer getLastDosageTaken() {
    return mLastDosageTaken;
  }

  @NonNull
  public static DialogMedicineFlexibleDosageInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_medicine_flexible_dosage_input, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static DialogMedicineFlexibleDosageInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogMedicineFlexibleDosageInputBinding>inflateInternal(inflater, R.layout.dialog_medicine_flexible_dosage_input, root, attachToRoot, component);
  }

  @NonNull
  public static DialogMedicineFlexibleDosageInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_medicine_flexible_dosage_input, null, false, component)
   */
  @NonNull
  @Deprecated
  public static DialogMedicineFlexibleDosageInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<DialogMedicineFlexibleDosageInputBinding>inflateInternal(inflater, R.layout.dialog_medicine_flexible_dosage_input, null, false, component);
  }

  public static DialogMedicineFlexibleDosageInputBinding bind(@NonNull View view) {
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
  public static DialogMedicineFlexibleDosageInputBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogMedicineFlexibleDosageInputBinding)bind(component, view, R.layout.dialog_medicine_flexible_dosage_input);
  }
}
