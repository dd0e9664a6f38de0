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

public abstract class DiabetesPlanItemBinding extends ViewDataBinding {
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout cardShadowShapeView;

  @NonNull
  public final android.view.View cardShadowView;

  @NonNull
  public final android.widget.ImageView completionIndicator;

  @NonNull
  public final android.widget.ImageView gbCellDot1;

  @NonNull
  public final android.widget.ImageView gbCellDot2;

  @NonNull
  public final android.widget.LinearLayout itemDotView;

  @NonNull
  public final com.tellalio.android.argus.view.CenteredCustomFontView itemIcon;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView itemSubTitle;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView itemTitle;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView lessonTitle;

  @NonNull
  public final android.widget.LinearLayout progressLayout;

  @NonNull
  public final com.tellalio.android.argus.view.CenteredCustomFontView showDetailsButton;

  protected DiabetesPlanItemBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.constraintlayout.widget.ConstraintLayout cardShadowShapeView, android.view.View cardShadowView, android.widget.ImageView completionIndicator, android.widget.ImageView gbCellDot1, android.widget.ImageView gbCellDot2, android.widget.LinearLayout itemDotView, com.tellalio.android.argus.view.CenteredCustomFontView itemIcon, com.tellalio.android.argus.view.XMLTypefaceTextView itemSubTitle, com.tellalio.android.argus.view.XMLTypefaceTextView itemTitle, com.tellalio.android.argus.view.XMLTypefaceTextView lessonTitle, android.widget.LinearLayout progressLayout, com.tellalio.android.argus.view.CenteredCustomFontView showDetailsButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardShadowShapeView = cardShadowShapeView;
    this.cardShadowView = cardShadowView;
    this.completionIndicator = completionIndicator;
    this.gbCellDot1 = gbCellDot1;
    this.gbCellDot2 = gbCellDot2;
    this.itemDotView = itemDotView;
    this.itemIcon = itemIcon;
    this.itemSubTitle = itemSubTitle;
    this.itemTitle = itemTitle;
    this.lessonTitle = lessonTitle;
    this.progressLayout = progressLayout;
    this.showDetailsButton = showDetailsButton;
  }

  @NonNull
  public static DiabetesPlanItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.diabetes_plan_item, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static DiabetesPlanItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DiabetesPlanItemBinding>inflateInternal(inflater, R.layout.diabetes_plan_item, root, attachToRoot, component);
  }

  @NonNull
  public static DiabetesPlanItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.diabetes_plan_item, null, false, component)
   */
  @NonNull
  @Deprecated
  public static DiabetesPlanItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<DiabetesPlanItemBinding>inflateInternal(inflater, R.layout.diabetes_plan_item, null, false, component);
  }

  public static DiabetesPlanItemBinding bind(@NonNull View view) {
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
  public static DiabetesPlanItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (DiabetesPlanItemBinding)bind(component, view, R.layout.diabetes_plan_item);
  }
}
