/*
 * Declares the typed binding for the activity_log_multiple_items_tutorial layout. Its public final
 * fields are the two darken panels, the filter bubble, the included logView binding and the root
 * mainLayout, and it holds a LoggingViewModel set through the abstract setViewModel. The static
 * inflate methods build the binding from that layout through ViewDataBinding.inflateInternal, and
 * bind attaches to a view that is already inflated. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() to the deprecated overloads, which do the work.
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
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget;
import com.tellalio.android.argus.v3logger.LoggingViewModel;

public abstract class ActivityLogMultipleItemsTutorialBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout darkenPanel;

  @NonNull
  public final FrameLayout darkenPanel1;

  @NonNull
  public final TextBubbleWidget filterBubble;

  /**
   * logView is a nested binding, not a view; its own views and view model are reached through it.
   */
  @NonNull
  public final ActivityLogBinding logView;

  @NonNull
  public final ConstraintLayout mainLayout;

  /**
   * Written only through the subclass's setViewModel; getViewModel returns it as is, null until
   * set.
   */
  @Bindable
  protected LoggingViewModel mViewModel;

  /**
   * The view arguments arrive already cast from the subclass's bindings array; _localFieldCount
   * goes to ViewDataBinding unchanged.
   */
  protected ActivityLogMultipleItemsTutorialBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout darkenPanel, FrameLayout darkenPanel1,
      TextBubbleWidget filterBubble, ActivityLogBinding logView, ConstraintLayout mainLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.darkenPanel = darkenPanel;
    this.darkenPanel1 = darkenPanel1;
    this.filterBubble = filterBubble;
    this.logView = logView;
    this.mainLayout = mainLayout;
  }

  public abstract void setViewModel(@Nullable LoggingViewModel viewModel);

  @Nullable
  public LoggingViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityLogMultipleItemsTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Null root with attachToRoot false leaves the inflated views detached; with attachToRoot true
    // they are added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLogMultipleItemsTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityLogMultipleItemsTutorialBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_log_multiple_items_tutorial, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLogMultipleItemsTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLogMultipleItemsTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the inflated tree is returned unattached.
    return (ActivityLogMultipleItemsTutorialBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_log_multiple_items_tutorial, null, false, component);
  }

  public static ActivityLogMultipleItemsTutorialBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLogMultipleItemsTutorialBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind result is cast to this type for this layout id.
    return (ActivityLogMultipleItemsTutorialBinding)bind(component, view, R.layout.activity_log_multiple_items_tutorial);
  }
}
