/*
 * Abstract binding for an expanded plan item layout. It only holds typed, non-null references to
 * eleven views of that layout and has no bindable variables, so callers set content on the views
 * directly. The subclass finds and casts the views, and the static inflate and bind methods route
 * to the base class with this layout's id.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ExpandedDiabetesPlanItemBinding extends ViewDataBinding {
  /**
   * Each view field is final and filled once by the constructor, so it keeps pointing at the same
   * view of the inflated layout for the life of the binding.
   */
  @NonNull
  public final ImageView completionIndicator;

  @NonNull
  public final CardView containerView;

  @NonNull
  public final ConstraintLayout containerViewChild;

  @NonNull
  public final ImageView gbCellDot1;

  @NonNull
  public final ImageView gbCellDot2;

  @NonNull
  public final LinearLayout itemDotView;

  @NonNull
  public final CenteredCustomFontView itemIcon;

  @NonNull
  public final XMLTypefaceTextView itemSubTitle;

  @NonNull
  public final XMLTypefaceTextView itemTitle;

  @NonNull
  public final XMLTypefaceTextView lessonTitle;

  @NonNull
  public final LinearLayout progressLayout;

  /**
   * Arguments come in alphabetical field order, not slot order: completionIndicator comes first
   * here but is slot 8 in the subclass, which maps its slots onto these parameters.
   */
  protected ExpandedDiabetesPlanItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView completionIndicator, CardView containerView,
      ConstraintLayout containerViewChild, ImageView gbCellDot1, ImageView gbCellDot2,
      LinearLayout itemDotView, CenteredCustomFontView itemIcon, XMLTypefaceTextView itemSubTitle,
      XMLTypefaceTextView itemTitle, XMLTypefaceTextView lessonTitle, LinearLayout progressLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.completionIndicator = completionIndicator;
    this.containerView = containerView;
    this.containerViewChild = containerViewChild;
    this.gbCellDot1 = gbCellDot1;
    this.gbCellDot2 = gbCellDot2;
    this.itemDotView = itemDotView;
    this.itemIcon = itemIcon;
    this.itemSubTitle = itemSubTitle;
    this.itemTitle = itemTitle;
    this.lessonTitle = lessonTitle;
    this.progressLayout = progressLayout;
  }

  @NonNull
  public static ExpandedDiabetesPlanItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, using the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExpandedDiabetesPlanItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When root is given it supplies layout parameters, and attachToRoot decides whether the
    // inflated view is also added to it.
    return ViewDataBinding.<ExpandedDiabetesPlanItemBinding>inflateInternal(inflater, R.layout.expanded_diabetes_plan_item, root, attachToRoot, component);
  }

  @NonNull
  public static ExpandedDiabetesPlanItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExpandedDiabetesPlanItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attaching, no parent layout parameters apply and the caller adds the
    // returned root view itself.
    return ViewDataBinding.<ExpandedDiabetesPlanItemBinding>inflateInternal(inflater, R.layout.expanded_diabetes_plan_item, null, false, component);
  }

  @NonNull
  public static ExpandedDiabetesPlanItemBinding bind(@NonNull View view) {
    // Binds a view that is already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExpandedDiabetesPlanItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of this layout.
    return (ExpandedDiabetesPlanItemBinding)bind(component, view, R.layout.expanded_diabetes_plan_item);
  }
}
