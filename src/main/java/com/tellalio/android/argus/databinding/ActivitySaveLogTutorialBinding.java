/*
 * Declares the typed views and a LoggingViewModel slot for the save-log tutorial layout, plus
 * static factories. The views are the darken panels, filter bubble, nested logView binding and
 * main layout also found in the save-log-items tutorial, plus a saveBtn text view. Each inflate
 * and bind overload resolves against R.layout.activity_save_log_tutorial, and those without a
 * component use DataBindingUtil's default. setViewModel is implemented by a concrete subclass.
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
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivitySaveLogTutorialBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout darkenPanel;

  @NonNull
  public final FrameLayout darkenPanel1;

  @NonNull
  public final TextBubbleWidget filterBubble;

  /**
   * A nested binding for the included log layout, not a View.
   */
  @NonNull
  public final ActivityLogBinding logView;

  @NonNull
  public final ConstraintLayout mainLayout;

  /**
   * The extra text view that this layout has beyond the save-log-items tutorial.
   */
  @NonNull
  public final XMLTypefaceTextView saveBtn;

  @Bindable
  protected LoggingViewModel mViewModel;

  /**
   * Each field is final and assigned once here; _localFieldCount goes unchanged to the base class.
   */
  protected ActivitySaveLogTutorialBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout darkenPanel, FrameLayout darkenPanel1, TextBubbleWidget filterBubble,
      ActivityLogBinding logView, ConstraintLayout mainLayout, XMLTypefaceTextView saveBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.darkenPanel = darkenPanel;
    this.darkenPanel1 = darkenPanel1;
    this.filterBubble = filterBubble;
    this.logView = logView;
    this.mainLayout = mainLayout;
    this.saveBtn = saveBtn;
  }

  public abstract void setViewModel(@Nullable LoggingViewModel viewModel);

  @Nullable
  public LoggingViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySaveLogTutorialBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Fills in the default component and delegates.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySaveLogTutorialBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters.
    return ViewDataBinding.<ActivitySaveLogTutorialBinding>inflateInternal(inflater, R.layout.activity_save_log_tutorial, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySaveLogTutorialBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySaveLogTutorialBinding inflate(LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and attachToRoot false, so the result is detached.
    return ViewDataBinding.<ActivitySaveLogTutorialBinding>inflateInternal(inflater, R.layout.activity_save_log_tutorial, null, false, component);
  }

  public static ActivitySaveLogTutorialBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySaveLogTutorialBinding bind(@NonNull View view, @Nullable Object component) {
    // Gets the binding for view against this layout id and casts it.
    return (ActivitySaveLogTutorialBinding)bind(component, view, R.layout.activity_save_log_tutorial);
  }
}
