/*
 * Gives typed access to the innerText container, the setBGRange ConstraintLayout and the
 * startMeasuringBtn view of the activity_bg_range layout. It also carries one view model variable
 * of type BGInsightViewModel. Instances come from the static factories, which inflate or bind
 * using the activity_bg_range layout id. The variable's setter is abstract, so the concrete
 * subclass decides what setting it does.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.bgOnboardings.BGInsightViewModel;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityBgRangeBinding extends ViewDataBinding {
  @Bindable
  protected BGInsightViewModel mViewModel;

  @NonNull
  public final LinearLayout innerText;

  @NonNull
  public final ConstraintLayout setBGRange;

  @NonNull
  public final XMLTypefaceTextView startMeasuringBtn;

  protected ActivityBgRangeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout innerText, ConstraintLayout setBGRange, XMLTypefaceTextView startMeasuringBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.innerText = innerText;
    this.setBGRange = setBGRange;
    this.startMeasuringBtn = startMeasuringBtn;
  }

  public BGInsightViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * The concrete subclass supplies this; its setVariable also forwards this variable's id here.
   */
  public abstract void setViewModel(@Nullable BGInsightViewModel viewModel);

  @NonNull
  public static ActivityBgRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityBgRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityBgRangeBinding>inflateInternal(inflater, R.layout.activity_bg_range, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityBgRangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityBgRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Returns a detached root with no container layout params, which the caller then attaches.
    return ViewDataBinding.<ActivityBgRangeBinding>inflateInternal(inflater, R.layout.activity_bg_range, null, false, component);
  }

  public static ActivityBgRangeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBgRangeBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts whatever binding the base class builds for this view under the activity_bg_range
    // layout id.
    return (ActivityBgRangeBinding)bind(component, view, R.layout.activity_bg_range);
  }
}
