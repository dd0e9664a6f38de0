/*
 * Holds typed references to the reminder settings layout: text views for titles, prompt and time
 * value, two container layouts, a time picker, and a check box under the name toggleButton. It
 * also holds a slot for a calendar view model. Static inflate and bind factories create the
 * binding from this layout. The overloads without a component fetch the default component and
 * delegate to those that pass the layout resource id to the base class. A subclass provides the
 * eight views through the protected constructor in its parameter order and implements
 * setViewModel, which writes the field getViewModel returns.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class FragmentReminderSettingsBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView atWhatTime;

  @NonNull
  public final XMLTypefaceTextView dailtTitle;

  @NonNull
  public final XMLTypefaceTextView dailyReminderText;

  @NonNull
  public final RelativeLayout healthRecordLayout;

  @NonNull
  public final RelativeLayout timeLayoutView;

  /**
   * A standard platform time picker; it must be a TimePicker in the layout for the subclass's cast
   * to succeed.
   */
  @NonNull
  public final TimePicker timePicker;

  @NonNull
  public final XMLTypefaceTextView timeValue;

  /**
   * Declared as a CheckBox, so any code driving it uses the compound-button checked state, not a
   * toggle-button type.
   */
  @NonNull
  public final CheckBox toggleButton;

  /**
   * Null until the subclass's setViewModel stores a value; getViewModel returns it unchanged.
   */
  @Bindable
  protected DiabetesCalendarViewModel mViewModel;

  /**
   * Several parameters share a type (five styled text views, two relative layouts), so a
   * misordered argument in the subclass still compiles but wires the wrong view.
   */
  protected FragmentReminderSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, XMLTypefaceTextView atWhatTime, XMLTypefaceTextView dailtTitle,
      XMLTypefaceTextView dailyReminderText, RelativeLayout healthRecordLayout,
      RelativeLayout timeLayoutView, TimePicker timePicker, XMLTypefaceTextView timeValue,
      CheckBox toggleButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.atWhatTime = atWhatTime;
    this.dailtTitle = dailtTitle;
    this.dailyReminderText = dailyReminderText;
    this.healthRecordLayout = healthRecordLayout;
    this.timeLayoutView = timeLayoutView;
    this.timePicker = timePicker;
    this.timeValue = timeValue;
    this.toggleButton = toggleButton;
  }

  public abstract void setViewModel(@Nullable DiabetesCalendarViewModel viewModel);

  @Nullable
  public DiabetesCalendarViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentReminderSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component and forwards the parent and attach flag unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentReminderSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; otherwise root serves only as the
    // parent.
    return ViewDataBinding.<FragmentReminderSettingsBinding>inflateInternal(inflater, R.layout.fragment_reminder_settings, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentReminderSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentReminderSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment; the caller must add the returned root view to a container.
    return ViewDataBinding.<FragmentReminderSettingsBinding>inflateInternal(inflater, R.layout.fragment_reminder_settings, null, false, component);
  }

  public static FragmentReminderSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentReminderSettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the base result to this layout's binding type, using this layout's resource id.
    return (FragmentReminderSettingsBinding)bind(component, view, R.layout.fragment_reminder_settings);
  }
}
