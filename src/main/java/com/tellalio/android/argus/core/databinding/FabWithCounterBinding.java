/*
 * Gives typed access to the counter text view and floating action button of the fab_with_counter
 * layout, either by inflating that layout or by attaching to a view already inflated from it. Each
 * public factory fills in DataBindingUtil's default component and delegates to a deprecated
 * overload that takes an explicit component. Only those deprecated overloads call into
 * ViewDataBinding, passing it the fab_with_counter layout id.
 */
package com.tellalio.android.argus.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.core.R;
import com.tellalio.android.argus.view.FloatingActionButton;

public abstract class FabWithCounterBinding extends ViewDataBinding {
  @NonNull
  public final TextView counter;

  @NonNull
  public final FloatingActionButton fab;

  protected FabWithCounterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView counter, FloatingActionButton fab) {
    // The subclass passes in views it has already located. The local field count goes to the base
    // class, which sizes its table of observed fields from it.
    super(_bindingComponent, _root, _localFieldCount);
    this.counter = counter;
    this.fab = fab;
  }

  @NonNull
  public static FabWithCounterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FabWithCounterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FabWithCounterBinding>inflateInternal(inflater, R.layout.fab_with_counter, root, attachToRoot, component);
  }

  @NonNull
  public static FabWithCounterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FabWithCounterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attachment, the root comes back detached and has no layout params from
    // a container.
    return ViewDataBinding.<FabWithCounterBinding>inflateInternal(inflater, R.layout.fab_with_counter, null, false, component);
  }

  public static FabWithCounterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FabWithCounterBinding bind(@NonNull View view, @Nullable Object component) {
    // The view should be the root of a fab_with_counter layout. Whatever binding the base class
    // builds for it under that layout id is cast here.
    return (FabWithCounterBinding)bind(component, view, R.layout.fab_with_counter);
  }
}
