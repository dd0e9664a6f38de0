/*
 * Base binding for the portrait player-control layout,
 * R.layout.view_video_player_controls_potrait. It holds final references to nine views and the
 * bindable view model, and leaves setViewModel to a subclass. The static factories either inflate
 * the layout or bind an existing view, and the ones without a component argument pass
 * DataBindingUtil's default component.
 */
package com.tellalio.android.argus.exercises.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.exercises.R;
import com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel;
import com.tellalio.android.argus.view.XMLTypefaceButton;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar;

/**
 * Callers use this type; the concrete subclass implements setViewModel and the binding pass.
 */
public abstract class ViewVideoPlayerControlsPotraitBinding extends ViewDataBinding {
  @NonNull
  public final XMLTypefaceTextView exerciseName;

  @NonNull
  public final XMLTypefaceTextView exerciseReps;

  @NonNull
  public final AppCompatButton finishExerciseButton;

  @NonNull
  public final XMLTypefaceTextView nextExercise;

  @NonNull
  public final AppCompatButton nextExerciseButton;

  @NonNull
  public final XMLTypefaceTextView nextText;

  @NonNull
  public final SegmentedProgressBar segmentedProgressBarPortait;

  @NonNull
  public final XMLTypefaceTextView workoutTimer;

  @NonNull
  public final XMLTypefaceButton workoutTimerWarmupMarker;

  @Bindable
  protected VideoPlayerViewModel mViewModel;

  /**
   * _localFieldCount is passed to the base class, where it sizes the observable listener slots.
   * The subclass supplies each view from its mapped binding array.
   */
  protected ViewVideoPlayerControlsPotraitBinding(Object _bindingComponent, View _root,
      int _localFieldCount, XMLTypefaceTextView exerciseName, XMLTypefaceTextView exerciseReps,
      AppCompatButton finishExerciseButton, XMLTypefaceTextView nextExercise,
      AppCompatButton nextExerciseButton, XMLTypefaceTextView nextText,
      SegmentedProgressBar segmentedProgressBarPortait, XMLTypefaceTextView workoutTimer,
      XMLTypefaceButton workoutTimerWarmupMarker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.exerciseName = exerciseName;
    this.exerciseReps = exerciseReps;
    this.finishExerciseButton = finishExerciseButton;
    this.nextExercise = nextExercise;
    this.nextExerciseButton = nextExerciseButton;
    this.nextText = nextText;
    this.segmentedProgressBarPortait = segmentedProgressBarPortait;
    this.workoutTimer = workoutTimer;
    this.workoutTimerWarmupMarker = workoutTimerWarmupMarker;
  }

  /**
   * The implementation must store the model in mViewModel, because getViewModel returns that
   * field.
   */
  public abstract void setViewModel(@Nullable VideoPlayerViewModel viewModel);

  @Nullable
  public VideoPlayerViewModel getViewModel() {
    // Returns null until a view model is set.
    return mViewModel;
  }

  @NonNull
  public static ViewVideoPlayerControlsPotraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component, so this behaves like the deprecated overload called with that
    // component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewVideoPlayerControlsPotraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root, attached when attachToRoot is true, and
    // returns the binding created for it.
    return ViewDataBinding.<ViewVideoPlayerControlsPotraitBinding>inflateInternal(inflater, R.layout.view_video_player_controls_potrait, root, attachToRoot, component);
  }

  @NonNull
  public static ViewVideoPlayerControlsPotraitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewVideoPlayerControlsPotraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses no parent and never attaches, so the caller must add the returned root view to a
    // hierarchy.
    return ViewDataBinding.<ViewVideoPlayerControlsPotraitBinding>inflateInternal(inflater, R.layout.view_video_player_controls_potrait, null, false, component);
  }

  @NonNull
  public static ViewVideoPlayerControlsPotraitBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewVideoPlayerControlsPotraitBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds an already inflated view as this layout and casts the base result to this type.
    return (ViewVideoPlayerControlsPotraitBinding)bind(component, view, R.layout.view_video_player_controls_potrait);
  }
}
