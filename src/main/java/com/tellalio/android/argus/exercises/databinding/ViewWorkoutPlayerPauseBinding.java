/*
 * Declares the binding type for the workout pause layout. It holds the endWorkoutButton view and
 * the bound VideoPlayerViewModel, and offers static inflate and bind factories that return a
 * concrete binding for view_workout_player_pause.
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
import com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel;
import com.tellalio.android.argus.view.XMLTypefaceButton;

public abstract class ViewWorkoutPlayerPauseBinding extends ViewDataBinding {
    @NonNull
    public final XMLTypefaceButton endWorkoutButton;

    @Bindable
    protected VideoPlayerViewModel mViewModel;

    /**
     * _localFieldCount is the number of observable slots a subclass registers. The button comes
     * from that subclass's view lookup.
     */
    protected ViewWorkoutPlayerPauseBinding(Object _bindingComponent, View _root, int _localFieldCount, XMLTypefaceButton endWorkoutButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.endWorkoutButton = endWorkoutButton;
    }

    public abstract void setViewModel(@Nullable VideoPlayerViewModel viewModel);

    @Nullable
    public VideoPlayerViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ViewWorkoutPlayerPauseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component; the deprecated overloads take an explicit one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ViewWorkoutPlayerPauseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.view_workout_player_pause, root, attachToRoot, component);
    }

    @NonNull
    public static ViewWorkoutPlayerPauseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ViewWorkoutPlayerPauseBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view itself.
        return ViewDataBinding.inflateInternal(inflater, R.layout.view_workout_player_pause, null, false, component);
    }

    public static ViewWorkoutPlayerPauseBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ViewWorkoutPlayerPauseBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes view was inflated from view_workout_player_pause.
        return (ViewWorkoutPlayerPauseBinding) bind(component, view, R.layout.view_workout_player_pause);
    }
}
