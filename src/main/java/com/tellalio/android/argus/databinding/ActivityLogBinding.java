/*
 * Exposes the sixteen views of R.layout.activity_log as typed public fields and holds a
 * LoggingViewModel for data binding. The static inflate overloads inflate that layout, and bind
 * wraps a view already inflated from it. Both paths go through ViewDataBinding, which creates the
 * concrete subclass and feeds the found views into the protected constructor by position. The
 * fields are final, so each one keeps pointing at the same view for the binding's life. Subclasses
 * implement setViewModel, and getViewModel returns whatever was stored.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.v3logger.LoggingViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityLogBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView activityWithFragmentToolbarTextview;

  @NonNull
  public final FrameLayout bottomDrawerContainer;

  @NonNull
  public final ConstraintLayout categoryDateTimeContainer;

  @NonNull
  public final RecyclerView categoryRecylerView;

  @NonNull
  public final FrameLayout darkenLayout;

  /**
   * Declared as a plain View, so callers reach only View methods unless they cast; the same holds
   * for floatingSaveButton.
   */
  @NonNull
  public final View dateTimeInputField;

  @NonNull
  public final View floatingSaveButton;

  @NonNull
  public final ConstraintLayout headerView;

  @NonNull
  public final FrameLayout inputContainer;

  @NonNull
  public final FrameLayout layoutBlocker;

  /**
   * A ProgressBar here, while the popup binding types its loader field as a plain View.
   */
  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final FillingView mainMenuToolbars;

  @NonNull
  public final XMLTypefaceTextView nextbtn;

  @NonNull
  public final CenteredCustomFontView toolbarCross;

  @NonNull
  public final FrameLayout toolbarDarkenLayout;

  @Bindable
  protected LoggingViewModel mViewModel;

  /**
   * Each view argument goes into the field of the same name. The concrete subclass relies on the
   * order of these parameters, so reordering them would shift views into the wrong fields or fail
   * a cast.
   */
  protected ActivityLogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      XMLTypefaceTextView activityWithFragmentToolbarTextview, FrameLayout bottomDrawerContainer,
      ConstraintLayout categoryDateTimeContainer, RecyclerView categoryRecylerView,
      FrameLayout darkenLayout, View dateTimeInputField, View floatingSaveButton,
      ConstraintLayout headerView, FrameLayout inputContainer, FrameLayout layoutBlocker,
      ProgressBar loader, ConstraintLayout mainLayout, FillingView mainMenuToolbars,
      XMLTypefaceTextView nextbtn, CenteredCustomFontView toolbarCross,
      FrameLayout toolbarDarkenLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityWithFragmentToolbarTextview = activityWithFragmentToolbarTextview;
    this.bottomDrawerContainer = bottomDrawerContainer;
    this.categoryDateTimeContainer = categoryDateTimeContainer;
    this.categoryRecylerView = categoryRecylerView;
    this.darkenLayout = darkenLayout;
    this.dateTimeInputField = dateTimeInputField;
    this.floatingSaveButton = floatingSaveButton;
    this.headerView = headerView;
    this.inputContainer = inputContainer;
    this.layoutBlocker = layoutBlocker;
    this.loader = loader;
    this.mainLayout = mainLayout;
    this.mainMenuToolbars = mainMenuToolbars;
    this.nextbtn = nextbtn;
    this.toolbarCross = toolbarCross;
    this.toolbarDarkenLayout = toolbarDarkenLayout;
  }

  /**
   * Implementations choose whether storing the model also schedules a rebind.
   */
  public abstract void setViewModel(@Nullable LoggingViewModel viewModel);

  /**
   * Returns null until a model has been set.
   */
  @Nullable
  public LoggingViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default binding component. With attachToRoot true the inflated view is added to root;
   * with false, root is used only for layout parameters.
   */
  @NonNull
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The deprecated overloads take an explicit binding component, while the others pass the default
   * one.
   */
  @NonNull
  @Deprecated
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityLogBinding>inflateInternal(inflater, R.layout.activity_log, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and unattached, so the caller must add the returned root to a
   * hierarchy.
   */
  @NonNull
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityLogBinding>inflateInternal(inflater, R.layout.activity_log, null, false, component);
  }

  /**
   * Wraps a view already inflated from activity_log; the cast assumes the view came from that
   * layout.
   */
  public static ActivityLogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLogBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityLogBinding)bind(component, view, R.layout.activity_log);
  }
}
