/*
 * Declares typed handles for the questionnaire pager screen's views, among them the ViewPager, the
 * dots container, the back and next buttons and the toolbar parts, plus the
 * ClientQuestionnaireViewModel slot its subclass binds. Every static inflate and bind method
 * resolves to the library's inflateInternal or bind with the activity_clientquestionnaires layout
 * id. The short overloads fill in the default binding component. The subclass passes the located
 * views to the constructor and implements setViewModel, which stores the model that getViewModel
 * returns.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityClientquestionnairesBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView backButton;

  @NonNull
  public final LinearLayout llDots;

  @NonNull
  public final XMLTypefaceTextView nextButton;

  /**
   * Filled from slot 0 of the subclass's bindings array.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CenteredCustomFontView toolbarBackArrow;

  @NonNull
  public final Toolbar toolbarMain;

  @NonNull
  public final TextView toolbarTextViewTitle;

  @NonNull
  public final ViewPager viewpager;

  /**
   * Set only through the subclass's setViewModel; getViewModel returns null until a model is
   * given.
   */
  @Bindable
  protected ClientQuestionnaireViewModel mViewModel;

  protected ActivityClientquestionnairesBinding(Object _bindingComponent, View _root,
      int _localFieldCount, XMLTypefaceTextView backButton, LinearLayout llDots,
      XMLTypefaceTextView nextButton, ConstraintLayout rootView,
      CenteredCustomFontView toolbarBackArrow, Toolbar toolbarMain, TextView toolbarTextViewTitle,
      ViewPager viewpager) {
    // The pager subclass passes 1 here, for its single observed ObservableInt.
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.llDots = llDots;
    this.nextButton = nextButton;
    this.rootView = rootView;
    this.toolbarBackArrow = toolbarBackArrow;
    this.toolbarMain = toolbarMain;
    this.toolbarTextViewTitle = toolbarTextViewTitle;
    this.viewpager = viewpager;
  }

  public abstract void setViewModel(@Nullable ClientQuestionnaireViewModel viewModel);

  @Nullable
  public ClientQuestionnaireViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityClientquestionnairesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default binding component and defers to the deprecated overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityClientquestionnairesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a non-null root and attachToRoot false, root only supplies layout parameters.
    return ViewDataBinding.<ActivityClientquestionnairesBinding>inflateInternal(inflater, R.layout.activity_clientquestionnaires, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityClientquestionnairesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityClientquestionnairesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the caller must place the returned binding's root view
    // itself.
    return ViewDataBinding.<ActivityClientquestionnairesBinding>inflateInternal(inflater, R.layout.activity_clientquestionnaires, null, false, component);
  }

  public static ActivityClientquestionnairesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityClientquestionnairesBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only for views inflated from activity_clientquestionnaires, the layout id
    // passed to bind.
    return (ActivityClientquestionnairesBinding)bind(component, view, R.layout.activity_clientquestionnaires);
  }
}
