/*
 * Binds the video player layout to a VideoPlayerViewModel and hands that view model on to three
 * included layouts: the portrait controls, the landscape controls and the pause view. Changes are
 * kept as bits in mDirtyFlags. invalidateAll, setViewModel and the included-binding callbacks set
 * bits, and executeBindings takes and clears them under the instance lock. It then sets the view
 * model on each included binding and runs their pending bindings. Construction maps the root into
 * five slots: 0 is the root ConstraintLayout, 1 to 3 are the included bindings and 4 is the
 * PlayerView, and the constructor's casts depend on that order.
 */
package com.tellalio.android.argus.exercises.databinding;

import com.tellalio.android.argus.exercises.R;
import com.tellalio.android.argus.exercises.BR;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

public class FragmentVideoPlayerBindingImpl extends FragmentVideoPlayerBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five slots, one per bound view; the three includes sit under the root (index 0) and take
        // slots 1, 2 and 3 in the order their layout names are listed.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"view_video_player_controls_potrait", "view_video_player_controls_landscape", "view_workout_player_pause"},
            new int[] {1, 2, 3},
            new int[] {com.tellalio.android.argus.exercises.R.layout.view_video_player_controls_potrait,
                com.tellalio.android.argus.exercises.R.layout.view_video_player_controls_landscape,
                com.tellalio.android.argus.exercises.R.layout.view_workout_player_pause});
        sViewsWithIds = new android.util.SparseIntArray();
        // The PlayerView is found by id and goes to slot 4, the one slot that is not an include.
        sViewsWithIds.put(com.tellalio.android.argus.exercises.R.id.videoView, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public FragmentVideoPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentVideoPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observed local fields, ids 0 to 2, which onFieldChange maps to
        // the portrait controls, landscape controls and pause view.
        super(bindingComponent, root, 3
            , (com.tellalio.android.argus.exercises.databinding.ViewVideoPlayerControlsLandscapeBinding) bindings[2]
            , (com.tellalio.android.argus.exercises.databinding.ViewVideoPlayerControlsPotraitBinding) bindings[1]
            , (com.tellalio.android.argus.exercises.databinding.ViewWorkoutPlayerPauseBinding) bindings[3]
            , (com.google.android.exoplayer2.ui.PlayerView) bindings[4]
            );
        // Each include is marked as contained in this binding before invalidateAll runs, so the
        // includes are bound as part of this binding's passes.
        setContainedBinding(this.controlsPortrait);
        setContainedBinding(this.controlsLandscape);
        setContainedBinding(this.pauseView);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is flag 4; with the view-model bit it makes up the 0x18 mask that
                // executeBindings tests, so a full invalidation pushes the view model, even a null
                // one, into the includes.
                mDirtyFlags = 0x10L;
        }
        controlsPortrait.invalidateAll();
        controlsLandscape.invalidateAll();
        pauseView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending if this binding has any bit set, otherwise if any include reports pending
            // work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (controlsPortrait.hasPendingBindings()) {
            return true;
        }
        if (controlsLandscape.hasPendingBindings()) {
            return true;
        }
        if (pauseView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is handled; any other id returns false and changes nothing, and a
        // value of the wrong type fails in the cast.
        if (BR.viewModel == variableId) {
            setViewModel((com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Each include gets the same lifecycle owner as this binding.
        controlsPortrait.setLifecycleOwner(lifecycleOwner);
        controlsLandscape.setLifecycleOwner(lifecycleOwner);
        pauseView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeControlsPortrait((com.tellalio.android.argus.exercises.databinding.ViewVideoPlayerControlsPotraitBinding) object, fieldId);
            case 1 :
                return onChangeControlsLandscape((com.tellalio.android.argus.exercises.databinding.ViewVideoPlayerControlsLandscapeBinding) object, fieldId);
            case 2 :
                return onChangePauseView((com.tellalio.android.argus.exercises.databinding.ViewWorkoutPlayerPauseBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeControlsPortrait(com.tellalio.android.argus.exercises.databinding.ViewVideoPlayerControlsPotraitBinding ControlsPortrait, int fieldId) {
        // Only a whole-object change (BR._all) sets the include's bit and returns true; a change
        // to a single field returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeControlsLandscape(com.tellalio.android.argus.exercises.databinding.ViewVideoPlayerControlsLandscapeBinding ControlsLandscape, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePauseView(com.tellalio.android.argus.exercises.databinding.ViewWorkoutPlayerPauseBinding PauseView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing in one locked step means a setViewModel that lands during the
            // pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after setViewModel alone the flags are 0x8, and 0x8 & 0x18 is nonzero, so all
        // three includes get the view model; after only an include change, 0x1 & 0x18 is 0 and
        // they keep their current one.
        com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x18L) != 0) {
        }
        // batch finished
        if ((dirtyFlags & 0x18L) != 0) {
            // api target 1

            this.controlsLandscape.setViewModel(viewModel);
            this.controlsPortrait.setViewModel(viewModel);
            this.pauseView.setViewModel(viewModel);
        }
        // Runs the includes' pending bindings right away in this same pass, portrait first.
        executeBindingsOn(controlsPortrait);
        executeBindingsOn(controlsLandscape);
        executeBindingsOn(pauseView);
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): controlsPortrait
        flag 1 (0x2L): controlsLandscape
        flag 2 (0x4L): pauseView
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
    //end
}
