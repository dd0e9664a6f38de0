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

public abstract class FragmentVideoPlayerBinding extends ViewDataBinding {
  @NonNull
  public final com.tellalio.android.argus.exercises.databinding.ViewVideoPlayerControlsLandscapeBinding controlsLandscape;

  @NonNull
  public final com.tellalio.android.argus.exercises.databinding.ViewVideoPlayerControlsPotraitBinding controlsPortrait;

  @NonNull
  public final com.tellalio.android.argus.exercises.databinding.ViewWorkoutPlayerPauseBinding pauseView;

  @NonNull
  public final com.google.android.exoplayer2.ui.PlayerView videoView;

  @Bindable
  protected com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel mViewModel;

  protected FragmentVideoPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount, com.tellalio.android.argus.exercises.databinding.ViewVideoPlayerControlsLandscapeBinding controlsLandscape, com.tellalio.android.argus.exercises.databinding.ViewVideoPlayerControlsPotraitBinding controlsPortrait, com.tellalio.android.argus.exercises.databinding.ViewWorkoutPlayerPauseBinding pauseView, com.google.android.exoplayer2.ui.PlayerView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.controlsLandscape = controlsLandscape;
    this.controlsPortrait = controlsPortrait;
    this.pauseView = pauseView;
    this.videoView = videoView;
  }

  public abstract void setViewModel(@Nullable com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel viewModel);

  @Nullable
  public com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentVideoPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_video_player, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentVideoPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentVideoPlayerBinding>inflateInternal(inflater, R.layout.fragment_video_player, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_video_player, null, false, component)
   */
  @NonNull
  @Deprecated
  public static FragmentVideoPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FragmentVideoPlayerBinding>inflateInternal(inflater, R.layout.fragment_video_player, null, false, component);
  }

  public static FragmentVideoPlayerBinding bind(@NonNull View view) {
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
  public static FragmentVideoPlayerBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentVideoPlayerBinding)bind(component, view, R.layout.fragment_video_player);
  }
}
