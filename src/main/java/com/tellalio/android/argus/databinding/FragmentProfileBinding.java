/*
 * Holds typed references to the profile screen's views: a header of image, name and tools text,
 * and several rows, each pairing a container layout with an image or frame. It also holds a slot
 * for a calendar view model. Static inflate and bind factories create the binding from this
 * layout; the overloads without a component fetch the default component and forward to those that
 * pass the layout resource id to the base class. A subclass supplies all fifteen views through the
 * protected constructor in the declared parameter order and implements setViewModel, which writes
 * the field getViewModel reads.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Every view field is final and non-null, so callers can use them directly once the binding
 * exists.
 */
public abstract class FragmentProfileBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView diabetesTools;

  @NonNull
  public final RelativeLayout goalLayout;

  @NonNull
  public final FrameLayout goalsFrame;

  @NonNull
  public final ImageView healthRecordImg;

  @NonNull
  public final RelativeLayout healthRecordLayout;

  @NonNull
  public final ImageView lessonBookImg;

  @NonNull
  public final RelativeLayout lessonLayout;

  @NonNull
  public final ImageView medicationImg;

  @NonNull
  public final RelativeLayout medicationLayout;

  /**
   * A circular image view from an external widget library; its type must match the view declared
   * in the layout, or the subclass's cast fails.
   */
  @NonNull
  public final CircleImageView profileImage;

  @NonNull
  public final LinearLayout profileView;

  @NonNull
  public final ImageView reminderImage;

  @NonNull
  public final RelativeLayout reminderLayout;

  @NonNull
  public final XMLTypefaceTextView text;

  @NonNull
  public final XMLTypefaceTextView userprofileName;

  /**
   * Written by the subclass's setViewModel and read by getViewModel; null until set.
   */
  @Bindable
  protected DiabetesCalendarViewModel mViewModel;

  /**
   * The parameter order here is alphabetical by field, which the subclass must follow exactly when
   * mapping its slots, since several arguments share a type and a swap would still compile.
   */
  protected FragmentProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      XMLTypefaceTextView diabetesTools, RelativeLayout goalLayout, FrameLayout goalsFrame,
      ImageView healthRecordImg, RelativeLayout healthRecordLayout, ImageView lessonBookImg,
      RelativeLayout lessonLayout, ImageView medicationImg, RelativeLayout medicationLayout,
      CircleImageView profileImage, LinearLayout profileView, ImageView reminderImage,
      RelativeLayout reminderLayout, XMLTypefaceTextView text,
      XMLTypefaceTextView userprofileName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.diabetesTools = diabetesTools;
    this.goalLayout = goalLayout;
    this.goalsFrame = goalsFrame;
    this.healthRecordImg = healthRecordImg;
    this.healthRecordLayout = healthRecordLayout;
    this.lessonBookImg = lessonBookImg;
    this.lessonLayout = lessonLayout;
    this.medicationImg = medicationImg;
    this.medicationLayout = medicationLayout;
    this.profileImage = profileImage;
    this.profileView = profileView;
    this.reminderImage = reminderImage;
    this.reminderLayout = reminderLayout;
    this.text = text;
    this.userprofileName = userprofileName;
  }

  public abstract void setViewModel(@Nullable DiabetesCalendarViewModel viewModel);

  @Nullable
  public DiabetesCalendarViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; otherwise root only supplies
    // parent context.
    return ViewDataBinding.<FragmentProfileBinding>inflateInternal(inflater, R.layout.fragment_profile, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent or attachment, leaving placement of the root view to the caller.
    return ViewDataBinding.<FragmentProfileBinding>inflateInternal(inflater, R.layout.fragment_profile, null, false, component);
  }

  public static FragmentProfileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentProfileBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the base result to this layout's binding type.
    return (FragmentProfileBinding)bind(component, view, R.layout.fragment_profile);
  }
}
