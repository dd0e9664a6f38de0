/*
 * Gives typed access to the upper and lower text views of the insights_progress layout, either by
 * inflating that layout or by attaching to a view already inflated from it. Each public factory
 * fills in DataBindingUtil's default component and delegates to a deprecated overload that takes
 * an explicit component. Only that overload calls into ViewDataBinding, passing it the
 * insights_progress layout id.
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

public abstract class InsightsProgressBinding extends ViewDataBinding {
  @NonNull
  public final TextView lowerTextview;

  @NonNull
  public final TextView upperTextview;

  protected InsightsProgressBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView lowerTextview, TextView upperTextview) {
    // Views arrive already located by the subclass. The local field count lets the base class size
    // its table of observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.lowerTextview = lowerTextview;
    this.upperTextview = upperTextview;
  }

  @NonNull
  public static InsightsProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static InsightsProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<InsightsProgressBinding>inflateInternal(inflater, R.layout.insights_progress, root, attachToRoot, component);
  }

  @NonNull
  public static InsightsProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static InsightsProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // There is no parent and no attachment, so the root is returned detached and the caller must
    // add it to a container itself.
    return ViewDataBinding.<InsightsProgressBinding>inflateInternal(inflater, R.layout.insights_progress, null, false, component);
  }

  public static InsightsProgressBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InsightsProgressBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts whatever binding the base class builds for this view under the insights_progress
    // layout id.
    return (InsightsProgressBinding)bind(component, view, R.layout.insights_progress);
  }
}
