/*
 * Declares the chat screen binding: fields for the banner, root container, progress loader and
 * message list, plus two nested bindings for included layouts. The protected constructor stores
 * references passed in by a concrete subclass, and the static inflate and bind overloads create or
 * attach one using the activity_chat layout. No view model or other variable is declared.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.InterceptTouchConstraintLayout;
import com.stfalcon.chatkit.messages.MessagesList;

public abstract class ActivityChatBinding extends ViewDataBinding {
  /**
   * Typed only as View, so callers get no subtype-specific methods without a cast.
   */
  @NonNull
  public final View chatInfoBanner;

  @NonNull
  public final InterceptTouchConstraintLayout container;

  /**
   * input and toolbar hold bindings of included layouts rather than views; their own fields reach
   * the views inside them.
   */
  @NonNull
  public final MessageInputBinding input;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final MessagesList messagesList;

  @NonNull
  public final ChatBackgroundToolbarBinding toolbar;

  /**
   * Arguments arrive in alphabetical field order, and the nested bindings must already be built
   * when passed in.
   */
  protected ActivityChatBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View chatInfoBanner, InterceptTouchConstraintLayout container, MessageInputBinding input,
      ProgressBar loader, MessagesList messagesList, ChatBackgroundToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chatInfoBanner = chatInfoBanner;
    this.container = container;
    this.input = input;
    this.loader = loader;
    this.messagesList = messagesList;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityChatBinding>inflateInternal(inflater, R.layout.activity_chat, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the returned root is unattached and has no parent layout parameters.
    return ViewDataBinding.<ActivityChatBinding>inflateInternal(inflater, R.layout.activity_chat, null, false, component);
  }

  @NonNull
  public static ActivityChatBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityChatBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view tree inflated from activity_chat.
    return (ActivityChatBinding)bind(component, view, R.layout.activity_chat);
  }
}
