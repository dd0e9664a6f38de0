/*
 * Holds the input and title views of the dialog input field layout along with two bindable
 * strings, hint and title. It offers static inflate and bind entry points for
 * R.layout.view_dialog_input_field. Overloads without a component use the default
 * DataBindingComponent and delegate to the deprecated ones. The setters are left to a subclass,
 * and the getters return the stored strings, which are null until set.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ViewDialogInputFieldBinding extends ViewDataBinding {
  @NonNull
  public final EditText input;

  @NonNull
  public final XMLTypefaceTextView title;

  @Bindable
  protected String mHint;

  @Bindable
  protected String mTitle;

  protected ViewDialogInputFieldBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText input, XMLTypefaceTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.input = input;
    this.title = title;
  }

  public abstract void setHint(@Nullable String hint);

  @Nullable
  public String getHint() {
    return mHint;
  }

  /**
   * Shares its name with the title view field but sets the bindable string, not the view.
   */
  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  @NonNull
  public static ViewDialogInputFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewDialogInputFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates view_dialog_input_field under the optional parent and attaches it only when
    // attachToRoot is true.
    return ViewDataBinding.<ViewDialogInputFieldBinding>inflateInternal(inflater, R.layout.view_dialog_input_field, root, attachToRoot, component);
  }

  @NonNull
  public static ViewDialogInputFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewDialogInputFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewDialogInputFieldBinding>inflateInternal(inflater, R.layout.view_dialog_input_field, null, false, component);
  }

  public static ViewDialogInputFieldBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewDialogInputFieldBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base bind which binding class to create, and the result is cast to
    // this type.
    return (ViewDialogInputFieldBinding)bind(component, view, R.layout.view_dialog_input_field);
  }
}
