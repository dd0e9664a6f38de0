/*
 * Holds the three views of the message input layout and offers static ways to create or attach the
 * binding. The inflate overloads without a component fetch the default DataBindingComponent and
 * pass it to the deprecated overloads, which inflate R.layout.message_input through
 * inflateInternal. bind wraps a view of that layout that already exists. A subclass resolves the
 * views and supplies them through the protected constructor.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public abstract class MessageInputBinding extends ViewDataBinding {
  @NonNull
  public final CenteredCustomFontView attachmentButton;

  @NonNull
  public final EditText messageInput;

  @NonNull
  public final ImageView messageSendButton;

  /**
   * Takes views the subclass has already resolved. _localFieldCount is the number of observable
   * fields the binding watches.
   */
  protected MessageInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CenteredCustomFontView attachmentButton, EditText messageInput, ImageView messageSendButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.attachmentButton = attachmentButton;
    this.messageInput = messageInput;
    this.messageSendButton = messageSendButton;
  }

  @NonNull
  public static MessageInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component and passes root and attachToRoot through unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MessageInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MessageInputBinding>inflateInternal(inflater, R.layout.message_input, root, attachToRoot, component);
  }

  @NonNull
  public static MessageInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MessageInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given and nothing is attached, so the tree is inflated on its own.
    return ViewDataBinding.<MessageInputBinding>inflateInternal(inflater, R.layout.message_input, null, false, component);
  }

  public static MessageInputBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MessageInputBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base bind which binding class to create for the view, and the result
    // is cast to this type.
    return (MessageInputBinding)bind(component, view, R.layout.message_input);
  }
}
