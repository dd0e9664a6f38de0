/*
 * Declares typed handles for the questionnaire get-started screen's views and a
 * ClientQuestionnaireViewModel slot, plus static methods that either inflate that layout or attach
 * to a view already inflated from it. Every inflate and bind path ends in the library's
 * inflateInternal or bind with the activity_clientquestionnaire_getstarted layout id, so all
 * overloads yield the same binding type. The shorter overloads pass the default binding component.
 * A concrete subclass supplies the located views to the constructor and implements setViewModel,
 * which stores the model that getViewModel returns.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

/**
 * Abstract so that setViewModel, and with it the way model changes reach the views, is supplied by
 * the implementing subclass.
 */
public abstract class ActivityClientquestionnaireGetstartedBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView getstartedbtn;

  @NonNull
  public final ImageView image;

  @NonNull
  public final XMLTypefaceTextView questionnaireDescription;

  @NonNull
  public final XMLTypefaceTextView questionnaireTitle;

  @NonNull
  public final CenteredCustomFontView toolbarBackArrow;

  @NonNull
  public final Toolbar toolbarMain;

  @NonNull
  public final TextView toolbarTextViewTitle;

  @Bindable
  protected ClientQuestionnaireViewModel mViewModel;

  protected ActivityClientquestionnaireGetstartedBinding(Object _bindingComponent, View _root,
      int _localFieldCount, XMLTypefaceTextView getstartedbtn, ImageView image,
      XMLTypefaceTextView questionnaireDescription, XMLTypefaceTextView questionnaireTitle,
      CenteredCustomFontView toolbarBackArrow, Toolbar toolbarMain,
      TextView toolbarTextViewTitle) {
    // _localFieldCount is the number of observable fields the subclass will track; the get-started
    // subclass passes 2.
    super(_bindingComponent, _root, _localFieldCount);
    this.getstartedbtn = getstartedbtn;
    this.image = image;
    this.questionnaireDescription = questionnaireDescription;
    this.questionnaireTitle = questionnaireTitle;
    this.toolbarBackArrow = toolbarBackArrow;
    this.toolbarMain = toolbarMain;
    this.toolbarTextViewTitle = toolbarTextViewTitle;
  }

  public abstract void setViewModel(@Nullable ClientQuestionnaireViewModel viewModel);

  @Nullable
  public ClientQuestionnaireViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityClientquestionnaireGetstartedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the deprecated overload with the default component, so callers need not pass
    // one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityClientquestionnaireGetstartedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // With a non-null root and attachToRoot false, root only supplies layout parameters for the
    // inflated view.
    return ViewDataBinding.<ActivityClientquestionnaireGetstartedBinding>inflateInternal(inflater, R.layout.activity_clientquestionnaire_getstarted, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityClientquestionnaireGetstartedBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityClientquestionnaireGetstartedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the root view to a
    // window or container itself.
    return ViewDataBinding.<ActivityClientquestionnaireGetstartedBinding>inflateInternal(inflater, R.layout.activity_clientquestionnaire_getstarted, null, false, component);
  }

  public static ActivityClientquestionnaireGetstartedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityClientquestionnaireGetstartedBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the view having been inflated from
    // activity_clientquestionnaire_getstarted, the layout id that bind looks up.
    return (ActivityClientquestionnaireGetstartedBinding)bind(component, view, R.layout.activity_clientquestionnaire_getstarted);
  }
}
