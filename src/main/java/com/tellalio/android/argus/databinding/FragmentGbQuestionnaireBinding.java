/*
 * Holds typed references to the views of the questionnaire layout (three styled text views and a
 * list) plus a slot for an onboarding view model, and offers static factories that build the
 * binding by inflating that layout or by binding an existing view. The inflate and bind overloads
 * without a component argument fetch the default component and forward to the overloads that take
 * one. Those overloads pass this layout's resource id to the base class. A concrete subclass fills
 * the view fields through the protected constructor and implements setViewModel, writing the
 * shared field that getViewModel reads.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.onboarding.GBOnBoardingViewModel;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class FragmentGbQuestionnaireBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView question;

  @NonNull
  public final XMLTypefaceTextView questionSecondPart;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final XMLTypefaceTextView title;

  /**
   * Written by the subclass's setViewModel and returned as is by getViewModel; it stays null until
   * a view model is set.
   */
  @Bindable
  protected GBOnBoardingViewModel mViewModel;

  /**
   * The view references are final, so they are fixed once here and never reassigned for the life
   * of the binding.
   */
  protected FragmentGbQuestionnaireBinding(Object _bindingComponent, View _root, int _localFieldCount,
      XMLTypefaceTextView question, XMLTypefaceTextView questionSecondPart, RecyclerView recyclerView,
      XMLTypefaceTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.question = question;
    this.questionSecondPart = questionSecondPart;
    this.recyclerView = recyclerView;
    this.title = title;
  }

  public abstract void setViewModel(@Nullable GBOnBoardingViewModel viewModel);

  @Nullable
  public GBOnBoardingViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentGbQuestionnaireBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGbQuestionnaireBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Parent and attach flag are passed on unchanged, so with attachToRoot true the inflated tree
    // is added to root.
    return ViewDataBinding.<FragmentGbQuestionnaireBinding>inflateInternal(inflater, R.layout.fragment_gb_questionnaire, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentGbQuestionnaireBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGbQuestionnaireBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must add the returned root view to
    // a container itself.
    return ViewDataBinding.<FragmentGbQuestionnaireBinding>inflateInternal(inflater, R.layout.fragment_gb_questionnaire, null, false, component);
  }

  public static FragmentGbQuestionnaireBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentGbQuestionnaireBinding bind(@NonNull View view, @Nullable Object component) {
    // The base call yields the general binding type, so the result is cast to this layout's type.
    return (FragmentGbQuestionnaireBinding)bind(component, view, R.layout.fragment_gb_questionnaire);
  }
}
