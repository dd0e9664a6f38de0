/*
 * Binds the workout pause overlay to a VideoPlayerViewModel. The root layout's visibility follows
 * the model's paused flag, and three buttons send clicks back to the model as onPauseToggle,
 * onFinishEarly and onSettings. The single observable, paused, sits in slot 0: its whole-object
 * change sets bit 0x1, a new model sets 0x2, and full invalidation sets 0x4. executeBindings
 * rereads paused for any of the three bits but attaches the listeners only on 0x4.
 */
package com.tellalio.android.argus.exercises.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.exercises.BR;

public class ViewWorkoutPlayerPauseBindingImpl extends ViewWorkoutPlayerPauseBinding implements com.tellalio.android.argus.exercises.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final com.tellalio.android.argus.view.XMLTypefaceButton mboundView1;
    @NonNull
    private final com.tellalio.android.argus.view.XMLTypefaceButton mboundView3;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ViewWorkoutPlayerPauseBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns 4 views: the root at index 0 and buttons at 1–3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ViewWorkoutPlayerPauseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 2 goes to the base class as endWorkoutButton. The 1 is the observable slot count,
        // since paused is the only observable.
        super(bindingComponent, root, 1
            , (com.tellalio.android.argus.view.XMLTypefaceButton) bindings[2]
            );
        this.endWorkoutButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.tellalio.android.argus.view.XMLTypefaceButton) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (com.tellalio.android.argus.view.XMLTypefaceButton) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new com.tellalio.android.argus.exercises.generated.callback.OnClickListener(this, 3);
        mCallback1 = new com.tellalio.android.argus.exercises.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.tellalio.android.argus.exercises.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x4 alone triggers every step of
                // executeBindings.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false, and a value of another type
        // fails the cast.
        if (BR.viewModel == variableId) {
            setViewModel((com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 makes the next pass reread paused from the new model and move the
            // registration without reattaching listeners.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelPaused((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelPaused(androidx.databinding.ObservableBoolean ViewModelPaused, int fieldId) {
        // Only a whole-object change (BR._all) marks bit 0x1; any other field id is ignored and
        // returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a paused change during the pass queues another
        // pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelPausedGet = false;
        com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel viewModel = mViewModel;
        androidx.databinding.ObservableBoolean viewModelPaused = null;

        // 0x7 covers all three bits, so any dirty bit rereads paused. With a null model or null
        // observable, false is used.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.paused
                    viewModelPaused = viewModel.getPaused();
                }
                // Slot 0 matches onFieldChange case 0. A null value drops any earlier
                // registration, for example after the model is cleared.
                updateRegistration(0, viewModelPaused);


                if (viewModelPaused != null) {
                    // read viewModel.paused.get()
                    viewModelPausedGet = viewModelPaused.get();
                }
        }
        // Listeners are set only on full invalidation. The callbacks look up mViewModel at click
        // time, so a model swap needs no reattachment.
        if ((dirtyFlags & 0x4L) != 0) {
            this.endWorkoutButton.setOnClickListener(mCallback2);
            this.mboundView1.setOnClickListener(mCallback1);
            this.mboundView3.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The whole root is toggled rather than one child, so all three buttons show or hide
            // together with paused.
            com.tellalio.android.argus.databinding.CustomBindingsKt.isVisible(this.mboundView0, viewModelPausedGet);
        }
    }
    // callback impls
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback2;

    /**
     * Each case reads mViewModel at click time and does nothing if it is null. Id 1 calls
     * onPauseToggle, 2 calls onFinishEarly and 3 calls onSettings.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            case 3: {
                // localize variables for thread safety
                // viewModel
                com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                // The local copy keeps the null check and the call on the same reference.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {






                    viewModel.onSettings();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // viewModel
                com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {






                    viewModel.onPauseToggle();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel
                com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {






                    viewModel.onFinishEarly();
                }
                break;
            }
        }
    }
}
// flag mapping
//   flag 0 (0x1L): viewModel.paused
//   flag 1 (0x2L): viewModel
//   flag 2 (0x4L): invalidate all
//  flag mapping end
