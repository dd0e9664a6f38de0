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

/**
 * Landscape video player controls. The views are exposed as final fields, and a
 * VideoPlayerViewModel is held that subclasses apply in setViewModel.
 */
public abstract class ViewVideoPlayerControlsLandscapeBinding extends ViewDataBinding {
  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView exerciseName;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView exerciseReps;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView nextExercise;

  @NonNull
  public final com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar segmentedProgressBarLandscape;

  @NonNull
  public final android.view.View separator;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView workoutTimer;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceButton workoutTimerWarmupMarker;

  /**
   * Written only by subclasses through setViewModel. It may be null, and getViewModel returns it
   * as stored.
   */
  @Bindable
  protected com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel mViewModel;

  protected ViewVideoPlayerControlsLandscapeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, com.tellalio.android.argus.view.XMLTypefaceTextView exerciseName,
      com.tellalio.android.argus.view.XMLTypefaceTextView exerciseReps,
      com.tellalio.android.argus.view.XMLTypefaceTextView nextExercise,
      com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar segmentedProgressBarLandscape,
      android.view.View separator,
      com.tellalio.android.argus.view.XMLTypefaceTextView workoutTimer,
      com.tellalio.android.argus.view.XMLTypefaceButton workoutTimerWarmupMarker) {
    // The views come from the subclass after lookup, and each field is assigned once here.
    super(_bindingComponent, _root, _localFieldCount);
    this.exerciseName = exerciseName;
    this.exerciseReps = exerciseReps;
    this.nextExercise = nextExercise;
    this.segmentedProgressBarLandscape = segmentedProgressBarLandscape;
    this.separator = separator;
    this.workoutTimer = workoutTimer;
    this.workoutTimerWarmupMarker = workoutTimerWarmupMarker;
  }

  /**
   * Implementations store the model and schedule a rebind of the views that depend on it.
   */
  public abstract void setViewModel(@Nullable com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel viewModel);

  @Nullable
  public com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Inflate the layout in com.tellalio.android.argus.exercises.R.layout.view_video_player_controls_landscape with the
   * provided {@code parent}
   *
   * @param parent the inflater used to inflate the layout
   * @return An instance of the generated binding class for the inflated layout
   */
  @NonNull
  public static ViewVideoPlayerControlsLandscapeBinding inflate(@NonNull LayoutInflater parent) {
    // Uses the default binding component; the overloads that take bindingComponent are deprecated.
    return inflate(parent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflate the layout in com.tellalio.android.argus.exercises.R.layout.view_video_player_controls_landscape with the
   * provided {@code parent}
   *
   * @param parent the inflater used to inflate the layout
   * @return An instance of the generated binding class for the inflated layout
   */
  @Deprecated
  @NonNull
  public static ViewVideoPlayerControlsLandscapeBinding inflate(@NonNull LayoutInflater parent,
      @Nullable Object bindingComponent) {
    // No parent is given, so the caller must add the returned root to a container.
    return (ViewVideoPlayerControlsLandscapeBinding)inflateInternal(parent, R.layout.view_video_player_controls_landscape, null, false, bindingComponent);
  }

  /**
   * Inflate a new layout in com.tellalio.android.argus.exercises.R.layout.view_video_player_controls_landscape with the
   * provided {@code parent}
   *
   * @param parent the inflater used to inflate the layout
   * @param root an optional parent of the inflated layout. If it is not null, the inflated layout
   * will be automatically added as the last child of root.
   * @param attachToRoot true to have the inflated root automatically added as the last child of
   * root. If root is null, this value will have no effect.
   * @return An instance of the generated binding class for the inflated layout
   */
  @NonNull
  public static ViewVideoPlayerControlsLandscapeBinding inflate(@NonNull LayoutInflater parent,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Nothing is attached when root is null, whatever attachToRoot says.
    return inflate(parent, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflate a new layout in com.tellalio.android.argus.exercises.R.layout.view_video_player_controls_landscape with the
   * provided {@code parent}
   *
   * @param parent the inflater used to inflate the layout
   * @param root an optional parent of the inflated layout. If it is not null, the inflated layout
   * will be automatically added as the last child of root.
   * @param attachToRoot true to have the inflated root automatically added as the last child of
   * root. If root is null, this value will have no effect.
   * @return An instance of the generated binding class for the inflated layout
   */
  @Deprecated
  @NonNull
  public static ViewVideoPlayerControlsLandscapeBinding inflate(@NonNull LayoutInflater parent,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (ViewVideoPlayerControlsLandscapeBinding)inflateInternal(parent, R.layout.view_video_player_controls_landscape, root, attachToRoot, bindingComponent);
  }

  /**
   * Binds the given root view into the corresponding layout binding
   *
   * @param view the root view whose descendant views will be bound, must have
   * com.tellalio.android.argus.exercises.R.layout.view_video_player_controls_landscape set as its tag
   * @return an instance of the generated binding class
   */
  @Nullable
  public static ViewVideoPlayerControlsLandscapeBinding bind(@NonNull View view) {
    // The result may be null, so callers must check it before use.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds the given root view into the corresponding layout binding
   *
   * @param view the root view whose descendant views will be bound, must have
   * com.tellalio.android.argus.exercises.R.layout.view_video_player_controls_landscape set as its tag
   * @return an instance of the generated binding class
   */
  @Deprecated
  @Nullable
  public static ViewVideoPlayerControlsLandscapeBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The view must carry the view_video_player_controls_landscape layout tag for this cast to
    // hold.
    return (ViewVideoPlayerControlsLandscapeBinding)bind(bindingComponent, view, R.layout.view_video_player_controls_landscape);
  }
}
