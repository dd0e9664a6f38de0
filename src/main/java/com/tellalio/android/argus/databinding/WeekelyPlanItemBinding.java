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

public abstract class WeekelyPlanItemBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView completionIndicator;

  @NonNull
  public final androidx.cardview.widget.CardView containerView;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout containerViewChild;

  @NonNull
  public final android.widget.ImageView gbCellDot1;

  @NonNull
  public final android.widget.ImageView gbCellDot2;

  @NonNull
  public final android.widget.LinearLayout itemDotView;

  @NonNull
  public final com.tellalio.android.argus.view.CenteredCustomFontView itemIcon;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView itemTitle;

  @NonNull
  public final android.widget.LinearLayout progressLayout;

  protected WeekelyPlanItemBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView completionIndicator, androidx.cardview.widget.CardView containerView, androidx.constraintlayout.widget.ConstraintLayout containerViewChild, android.widget.ImageView gbCellDot1, android.widget.ImageView gbCellDot2, android.widget.LinearLayout itemDotView, com.tellalio.android.argus.view.CenteredCustomFontView itemIcon, com.tellalio.android.argus.view.XMLTypefaceTextView itemTitle, android.widget.LinearLayout progressLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.completionIndicator = completionIndicator;
    this.containerView = containerView;
    this.containerViewChild = containerViewChild;
    this.gbCellDot1 = gbCellDot1;
    this.gbCellDot2 = gbCellDot2;
    this.itemDotView = itemDotView;
    this.itemIcon = itemIcon;
    this.itemTitle = itemTitle;
    this.progressLayout = progressLayout;
  }

  @NonNull
  public static WeekelyPlanItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.weekely_plan_item, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static WeekelyPlanItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<WeekelyPlanItemBinding>inflateInternal(inflater, R.layout.weekely_plan_item, root, attachToRoot, component);
  }

  @NonNull
  public static WeekelyPlanItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.weekely_plan_item, null, false, component)
   */
  @NonNull
  @Deprecated
  public static WeekelyPlanItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<WeekelyPlanItemBinding>inflateInternal(inflater, R.layout.weekely_plan_item, null, false, component);
  }

  public static WeekelyPlanItemBinding bind(@NonNull View view) {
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
  public static WeekelyPlanItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (WeekelyPlanItemBinding)bind(component, view, R.layout.weekely_plan_item);
  }
}
