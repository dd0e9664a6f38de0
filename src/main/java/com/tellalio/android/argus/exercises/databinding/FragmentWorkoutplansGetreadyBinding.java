/*
 * Holds typed references to the views of the fragment_workoutplans_getready layout, plus the
 * StartWorkoutViewModel bound to it. Callers get an instance only through the static inflate and
 * bind methods. These pass the layout id and a binding component (the default one unless given) to
 * ViewDataBinding, and the protected constructor then stores each view once. setViewModel is
 * abstract, so the instance those methods return supplies it, and getViewModel reads the
 * mViewModel field back.
 */
package com.tellalio.android.argus.exercises.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.tellalio.android.argus.exercises.R;

public abstract class FragmentWorkoutplansGetreadyBinding extends ViewDataBinding {
  /**
   * Every view field is final and marked non-null; it is set once in the constructor and never
   * reassigned, so it lives as long as the binding.
   */
  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView activityWithFragmentToolbarTextview;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView audioText;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView bench;

  @NonNull
  public final androidx.appcompat.widget.AppCompatButton customWorkoutStartButton;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView dumbell;

  @NonNull
  public final android.widget.LinearLayout eqiupmentContainer;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout mainLayout;

  @NonNull
  public final com.tellalio.android.argus.view.FillingView mainMenuToolbars;

  @NonNull
  public final android.widget.ImageView musicArrow;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout musicLayout;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView musicText;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView nextbtn;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView normalText;

  @NonNull
  public final android.widget.Space space;

  /**
   * Typed as a plain View, so only View methods can be called on it without a cast.
   */
  @NonNull
  public final android.view.View startWorkoutPanel;

  @NonNull
  public final androidx.appcompat.widget.SwitchCompat switchCompat;

  @NonNull
  public final com.tellalio.android.argus.view.CenteredCustomFontView toolbarBackArrow;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView towel;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView warmUp;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout warmUpLayout;

  @Bindable
  protected com.tellalio.android.argus.new_workoutplayer.StartWorkoutViewModel mViewModel;

  /**
   * Arguments come in the alphabetical order of the field names and are stored unchanged. Several
   * share a type (the XMLTypefaceTextView ones, the three ConstraintLayouts), so swapping two of
   * them still compiles but wires up the wrong view. _localFieldCount is passed on to
   * ViewDataBinding as is.
   */
  protected FragmentWorkoutplansGetreadyBinding(Object _bindingComponent, View _root, int _localFieldCount, com.tellalio.android.argus.view.XMLTypefaceTextView activityWithFragmentToolbarTextview, com.tellalio.android.argus.view.XMLTypefaceTextView audioText, com.tellalio.android.argus.view.XMLTypefaceTextView bench, androidx.appcompat.widget.AppCompatButton customWorkoutStartButton, com.tellalio.android.argus.view.XMLTypefaceTextView dumbell, android.widget.LinearLayout eqiupmentContainer, androidx.constraintlayout.widget.ConstraintLayout mainLayout, com.tellalio.android.argus.view.FillingView mainMenuToolbars, android.widget.ImageView musicArrow, androidx.constraintlayout.widget.ConstraintLayout musicLayout, com.tellalio.android.argus.view.XMLTypefaceTextView musicText, com.tellalio.android.argus.view.XMLTypefaceTextView nextbtn, com.tellalio.android.argus.view.XMLTypefaceTextView normalText, android.widget.Space space, android.view.View startWorkoutPanel, androidx.appcompat.widget.SwitchCompat switchCompat, com.tellalio.android.argus.view.CenteredCustomFontView toolbarBackArrow, com.tellalio.android.argus.view.XMLTypefaceTextView towel, com.tellalio.android.argus.view.XMLTypefaceTextView warmUp, androidx.constraintlayout.widget.ConstraintLayout warmUpLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityWithFragmentToolbarTextview = activityWithFragmentToolbarTextview;
    this.audioText = audioText;
    this.bench = bench;
    this.customWorkoutStartButton = customWorkoutStartButton;
    this.dumbell = dumbell;
    this.eqiupmentContainer = eqiupmentContainer;
    this.mainLayout = mainLayout;
    this.mainMenuToolbars = mainMenuToolbars;
    this.musicArrow = musicArrow;
    this.musicLayout = musicLayout;
    this.musicText = musicText;
    this.nextbtn = nextbtn;
    this.normalText = normalText;
    this.space = space;
    this.startWorkoutPanel = startWorkoutPanel;
    this.switchCompat = switchCompat;
    this.toolbarBackArrow = toolbarBackArrow;
    this.towel = towel;
    this.warmUp = warmUp;
    this.warmUpLayout = warmUpLayout;
  }

  public abstract void setViewModel(@Nullable com.tellalio.android.argus.new_workoutplayer.StartWorkoutViewModel viewModel);

  @Nullable
  public com.tellalio.android.argus.new_workoutplayer.StartWorkoutViewModel getViewModel() {
    // Null until something sets mViewModel.
    return mViewModel;
  }

  /**
   * With attachToRoot true the view is added to root, and the call still returns this binding, not
   * root.
   */
  @NonNull
  public static FragmentWorkoutplansGetreadyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses DataBindingUtil's default binding component, which is null unless the app has set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_workoutplans_getready, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentWorkoutplansGetreadyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout id and binds the result; with attachToRoot true the inflated view is
    // also added to root.
    return ViewDataBinding.<FragmentWorkoutplansGetreadyBinding>inflateInternal(inflater, R.layout.fragment_workoutplans_getready, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentWorkoutplansGetreadyBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the layout is inflated with a null root and not attached, as the two-argument
    // overload below shows.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_workoutplans_getready, null, false, component)
   */
  @NonNull
  @Deprecated
  public static FragmentWorkoutplansGetreadyBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null root, LayoutInflater does not apply the layout parameters of the layout's top
    // view, so the caller sets them when adding it.
    return ViewDataBinding.<FragmentWorkoutplansGetreadyBinding>inflateInternal(inflater, R.layout.fragment_workoutplans_getready, null, false, component);
  }

  public static FragmentWorkoutplansGetreadyBinding bind(@NonNull View view) {
    // For a view already inflated from this layout; the default binding component is used.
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
  public static FragmentWorkoutplansGetreadyBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id passed here, not the view, picks which binding the call returns, so the view
    // must be the root of fragment_workoutplans_getready.
    return (FragmentWorkoutplansGetreadyBinding)bind(component, view, R.layout.fragment_workoutplans_getready);
  }
}
