/*
 * Declares the typed handle for the multiple-items tutorial layout: one final field per view that
 * code needs to reach, the embedded log layout's binding, and a bindable view model. The static
 * inflate and bind methods resolve that layout and return the concrete binding through the data
 * binding library, using the default component unless one is passed in.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget;
import com.tellalio.android.argus.v3logger.LoggingViewModel;

public abstract class ActivitySaveMultipleItemsTutorialBinding extends ViewDataBinding {
  public final FrameLayout bottomDrawerContainer;

  public final FrameLayout darkenPanel;

  public final FrameLayout darkenPanel1;

  public final TextBubbleWidget filterBubble;

  public final ActivityLogBinding logView;

  public final ConstraintLayout mainLayout;

  @Bindable
  protected LoggingViewModel mViewModel;

  /**
   * Fields are assigned once here from views the subclass has already found; the local field count
   * goes straight to the base class.
   */
  protected ActivitySaveMultipleItemsTutorialBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout bottomDrawerContainer, FrameLayout darkenPanel,
      FrameLayout darkenPanel1, TextBubbleWidget filterBubble, ActivityLogBinding logView,
      ConstraintLayout mainLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomDrawerContainer = bottomDrawerContainer;
    this.darkenPanel = darkenPanel;
    this.darkenPanel1 = darkenPanel1;
    this.filterBubble = filterBubble;
    this.logView = logView;
    this.mainLayout = mainLayout;
  }

  /**
   * The concrete subclass decides how a new model is stored and whether it triggers a rebind.
   */
  public abstract void setViewModel(LoggingViewModel viewModel);

  public LoggingViewModel getViewModel() {
    return mViewModel;
  }

  public static ActivitySaveMultipleItemsTutorialBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Forwards to the four-argument form with the default component; attachToRoot false leaves the
    // new view detached from root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySaveMultipleItemsTutorialBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    return ViewDataBinding.<ActivitySaveMultipleItemsTutorialBinding>inflateInternal(inflater, R.layout.activity_save_multiple_items_tutorial, root, attachToRoot, bindingComponent);
  }

  public static ActivitySaveMultipleItemsTutorialBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySaveMultipleItemsTutorialBinding inflate(LayoutInflater inflater,
      Object bindingComponent) {
    // With no parent the root element's layout parameters from a parent are not applied, and the
    // view is returned unattached.
    return ViewDataBinding.<ActivitySaveMultipleItemsTutorialBinding>inflateInternal(inflater, R.layout.activity_save_multiple_items_tutorial, null, false, bindingComponent);
  }

  public static ActivitySaveMultipleItemsTutorialBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySaveMultipleItemsTutorialBinding bind(View view, Object bindingComponent) {
    // Binds a view already inflated from this layout and casts the result to this type.
    return (ActivitySaveMultipleItemsTutorialBinding)bind(bindingComponent, view, R.layout.activity_save_multiple_items_tutorial);
  }
}
