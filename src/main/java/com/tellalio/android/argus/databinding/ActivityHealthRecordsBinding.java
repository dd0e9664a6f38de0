/*
 * Exposes the views of R.layout.activity_health_records as typed public fields and holds a
 * ClientQuestionnaireViewModel for data binding. An instance comes from one of two routes: the
 * static inflate overloads inflate that layout, and bind wraps a view already inflated from it.
 * Both routes go through ViewDataBinding, which builds the concrete subclass and passes the found
 * views into the protected constructor by position. Subclasses must implement setViewModel, and
 * getViewModel returns whatever that setter stored.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityHealthRecordsBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView healthRecordView;

  @NonNull
  public final RelativeLayout recyclerViewLayout;

  @NonNull
  public final CenteredCustomFontView toolbarBackArrow;

  @NonNull
  public final Toolbar toolbarMain;

  @NonNull
  public final XMLTypefaceTextView toolbarTextViewTitle;

  @Bindable
  protected ClientQuestionnaireViewModel mViewModel;

  /**
   * Each view argument is stored unchanged in its final field, so every field points at the same
   * view for the binding's life. _localFieldCount tells the base class how many observable fields
   * it tracks.
   */
  protected ActivityHealthRecordsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView healthRecordView, RelativeLayout recyclerViewLayout,
      CenteredCustomFontView toolbarBackArrow, Toolbar toolbarMain,
      XMLTypefaceTextView toolbarTextViewTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.healthRecordView = healthRecordView;
    this.recyclerViewLayout = recyclerViewLayout;
    this.toolbarBackArrow = toolbarBackArrow;
    this.toolbarMain = toolbarMain;
    this.toolbarTextViewTitle = toolbarTextViewTitle;
  }

  /**
   * Implementations decide whether storing a model also schedules a rebind; this class only reads
   * mViewModel back.
   */
  public abstract void setViewModel(@Nullable ClientQuestionnaireViewModel viewModel);

  /**
   * Returns null until a model has been set, or after null was set.
   */
  @Nullable
  public ClientQuestionnaireViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default binding component. With attachToRoot true the inflated view is added to root;
   * with false, root only supplies layout parameters, as with LayoutInflater.
   */
  @NonNull
  public static ActivityHealthRecordsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHealthRecordsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityHealthRecordsBinding>inflateInternal(inflater, R.layout.activity_health_records, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * to a hierarchy itself.
   */
  @NonNull
  public static ActivityHealthRecordsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHealthRecordsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityHealthRecordsBinding>inflateInternal(inflater, R.layout.activity_health_records, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from activity_health_records; the cast assumes the view
   * came from that layout.
   */
  public static ActivityHealthRecordsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHealthRecordsBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityHealthRecordsBinding)bind(component, view, R.layout.activity_health_records);
  }
}
