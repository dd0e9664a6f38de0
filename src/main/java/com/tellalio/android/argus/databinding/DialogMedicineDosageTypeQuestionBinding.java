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

public abstract class DialogMedicineDosageTypeQuestionBinding extends ViewDataBinding {
  @NonNull
  public final com.tellalio.android.argus.databinding.ViewFixedDosageBinding fixedDosageView;

  @NonNull
  public final android.widget.Button noButton;

  @NonNull
  public final android.widget.Button yesButton;

  @Bindable
  protected java.lang.String mMedicineName;

  protected DialogMedicineDosageTypeQuestionBinding(Object _bindingComponent, View _root, int _localFieldCount, com.tellalio.android.argus.databinding.ViewFixedDosageBinding fixedDosageView, android.widget.Button noButton, android.widget.Button yesButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fixedDosageView = fixedDosageView;
    this.noButton = noButton;
    this.yesButton = yesButton;
  }

  public abstract void setMedicineName(@Nullable java.lang.String medicineName);

  @Nullable
  public java.lang.String getMedicineName() {
    return mMedicineName;
  }

  @NonNull
  public static DialogMedicineDosageTypeQuestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_medicine_dosage_type_question, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static DialogMedicineDosageTypeQuestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogMedicineDosageTypeQuestionBinding>inflateInternal(inflater, R.layout.dialog_medicine_dosage_type_question, root, attachToRoot, component);
  }

  @NonNull
  public static DialogMedicineDosageTypeQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_medicine_dosage_type_question, null, false, component)
   */
  @NonNull
  @Deprecated
  public static DialogMedicineDosageTypeQuestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<DialogMedicineDosageTypeQuestionBinding>inflateInternal(inflater, R.layout.dialog_medicine_dosage_type_question, null, false, component);
  }

  public static DialogMedicineDosageTypeQuestionBinding bind(@NonNull View view) {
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
  public static DialogMedicineDosageTypeQuestionBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogMedicineDosageTypeQuestionBinding)bind(component, view, R.layout.dialog_medicine_dosage_type_question);
  }
}
