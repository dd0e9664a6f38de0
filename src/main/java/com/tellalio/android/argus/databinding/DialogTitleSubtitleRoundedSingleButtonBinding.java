/*
 * Abstract binding for a dialog layout with a title, a subtitle and one button. It holds the three
 * views and the three bindable strings, while the concrete subclass implements the setters that
 * store a value and push it into the views. Every static inflate and bind method ends in the base
 * class's inflateInternal or bind with this layout's id, passing the default component when none
 * is given.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class DialogTitleSubtitleRoundedSingleButtonBinding extends ViewDataBinding {
  @NonNull
  public final Button okButton;

  @NonNull
  public final XMLTypefaceTextView subtitleTextView;

  @NonNull
  public final XMLTypefaceTextView titleTextView;

  /**
   * Backing fields shared with the subclass, whose setters write them. The getters below only read
   * them and return null until a setter has run.
   */
  @Bindable
  protected String mTitle;

  @Bindable
  protected String mSubtitle;

  @Bindable
  protected String mButtonTitle;

  /**
   * _localFieldCount tells the base class how many observable fields it tracks. The views arrive
   * already found and cast by the subclass.
   */
  protected DialogTitleSubtitleRoundedSingleButtonBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button okButton, XMLTypefaceTextView subtitleTextView,
      XMLTypefaceTextView titleTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.okButton = okButton;
    this.subtitleTextView = subtitleTextView;
    this.titleTextView = titleTextView;
  }

  /**
   * The subclass implementation stores the value, marks its dirty bit and schedules a rebind, so
   * the view updates on the next binding pass rather than at once.
   */
  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  public abstract void setSubtitle(@Nullable String subtitle);

  @Nullable
  public String getSubtitle() {
    return mSubtitle;
  }

  public abstract void setButtonTitle(@Nullable String buttonTitle);

  @Nullable
  public String getButtonTitle() {
    return mButtonTitle;
  }

  @NonNull
  public static DialogTitleSubtitleRoundedSingleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, using the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogTitleSubtitleRoundedSingleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When root is given it supplies layout parameters, and attachToRoot decides whether the
    // inflated view is also added to it.
    return ViewDataBinding.<DialogTitleSubtitleRoundedSingleButtonBinding>inflateInternal(inflater, R.layout.dialog_title_subtitle_rounded_single_button, root, attachToRoot, component);
  }

  @NonNull
  public static DialogTitleSubtitleRoundedSingleButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogTitleSubtitleRoundedSingleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attaching, the caller must add the returned root view to a hierarchy
    // itself.
    return ViewDataBinding.<DialogTitleSubtitleRoundedSingleButtonBinding>inflateInternal(inflater, R.layout.dialog_title_subtitle_rounded_single_button, null, false, component);
  }

  @NonNull
  public static DialogTitleSubtitleRoundedSingleButtonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogTitleSubtitleRoundedSingleButtonBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated; the cast assumes view is the root of this layout.
    return (DialogTitleSubtitleRoundedSingleButtonBinding)bind(component, view, R.layout.dialog_title_subtitle_rounded_single_button);
  }
}
