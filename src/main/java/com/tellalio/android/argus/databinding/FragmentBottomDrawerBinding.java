/*
 * Declares the typed binding for the bottom drawer layout: a RecyclerView of items, an expand
 * icon, a text view, and a bindable LoggingViewModel that the concrete subclass turns into view
 * updates. Every static inflate and bind factory resolves to the fragment_bottom_drawer layout.
 * The shorter overloads pass the default binding component on to the deprecated ones that take it
 * explicitly.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.v3logger.LoggingViewModel;

public abstract class FragmentBottomDrawerBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView drawerItems;

  @NonNull
  public final ImageView expandIcon;

  @NonNull
  public final TextView textAdeedItems;

  /**
   * Returned by getViewModel. Only the subclass's setViewModel writes it and schedules a rebind.
   */
  @Bindable
  protected LoggingViewModel mViewModel;

  /**
   * The subclass passes in views it has already found in the inflated layout. _localFieldCount
   * sizes the slots used to observe view-model fields.
   */
  protected FragmentBottomDrawerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView drawerItems, ImageView expandIcon, TextView textAdeedItems) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerItems = drawerItems;
    this.expandIcon = expandIcon;
    this.textAdeedItems = textAdeedItems;
  }

  public abstract void setViewModel(@Nullable LoggingViewModel viewModel);

  @Nullable
  public LoggingViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentBottomDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBottomDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentBottomDrawerBinding>inflateInternal(inflater, R.layout.fragment_bottom_drawer, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBottomDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBottomDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the root element's layout params are not resolved against any
    // container.
    return ViewDataBinding.<FragmentBottomDrawerBinding>inflateInternal(inflater, R.layout.fragment_bottom_drawer, null, false, component);
  }

  public static FragmentBottomDrawerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBottomDrawerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if view is the root of an inflated fragment_bottom_drawer layout.
    return (FragmentBottomDrawerBinding)bind(component, view, R.layout.fragment_bottom_drawer);
  }
}
