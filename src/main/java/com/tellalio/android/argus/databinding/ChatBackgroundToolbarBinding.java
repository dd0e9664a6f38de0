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

public abstract class ChatBackgroundToolbarBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView toolbarBackArrow;

  @Bindable
  protected android.graphics.drawable.Drawable mRightImage;

  @Bindable
  protected java.lang.String mText;

  protected ChatBackgroundToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView toolbarBackArrow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbarBackArrow = toolbarBackArrow;
  }

  public abstract void setRightImage(@Nullable android.graphics.drawable.Drawable rightImage);

  @Nullable
  public android.graphics.drawable.Drawable getRightImage() {
    return mRightImage;
  }

  public abstract void setText(@Nullable java.lang.String text);

  @Nullable
  public java.lang.String getText() {
    return mText;
  }

  @NonNull
  public static ChatBackgroundToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.chat_background_toolbar, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ChatBackgroundToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ChatBackgroundToolbarBinding>inflateInternal(inflater, R.layout.chat_background_toolbar, root, attachToRoot, component);
  }

  @NonNull
  public static ChatBackgroundToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.chat_background_toolbar, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ChatBackgroundToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ChatBackgroundToolbarBinding>inflateInternal(inflater, R.layout.chat_background_toolbar, null, false, component);
  }

  public static ChatBackgroundToolbarBinding bind(@NonNull View view) {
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
  public static ChatBackgroundToolbarBinding bind(@NonNull View view, @Nullable Object component) {
    return (ChatBackgroundToolbarBinding)bind(component, view, R.layout.chat_background_toolbar);
  }
}
