/*
 * Binds a VideoPlayerViewModel's observable fields to the landscape player-control views: exercise
 * name, reps, next exercise, workout timer, warmup marker and the segmented progress bar. Setting
 * the view model, or a change in one of its eight observables, sets a bit in mDirtyFlags and asks
 * for a rebind. executeBindings later takes and clears those bits, re-reads only the fields whose
 * bits are set, re-registers listeners on the observables it read, and then writes the values to
 * the views. Because every mask it tests includes 0x300, a new view model (bit 8) or invalidateAll
 * (bit 9) refreshes every view, and all flag access is guarded by synchronized(this).
 */
package com.tellalio.android.argus.exercises.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.exercises.BR;
import com.tellalio.android.argus.exercises.R;
import com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel;

/**
 * Concrete binding that keeps the dirty-flag bookkeeping and the read-then-write pass; the view
 * fields and mViewModel it uses are declared on the superclass.
 */
public class ViewVideoPlayerControlsLandscapeBindingImpl extends ViewVideoPlayerControlsLandscapeBinding {

    /**
     * Null because the layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression still need a slot in the array filled by
        // mapBindings; the separator gets slot 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.separator, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ViewVideoPlayerControlsLandscapeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and returns an 8-slot array: slot 0 is the root
        // ConstraintLayout, slots 1 to 6 are the bound views, and slot 7 is the separator.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ViewVideoPlayerControlsLandscapeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // This 8 is the number of observable slots, matching localFieldId 0 to 7 in onFieldChange
        // and updateRegistration. The 8 passed to mapBindings counts view slots, and the two only
        // happen to be equal.
        super(bindingComponent, root, 8
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar) bindings[1]
            , (android.view.View) bindings[7]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[6]
            , (com.tellalio.android.argus.view.XMLTypefaceButton) bindings[5]
            );
        // Clears the tags the layout used so that mapBindings could locate these views, which
        // leaves the tags free for other use.
        this.exerciseName.setTag(null);
        this.exerciseReps.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nextExercise.setTag(null);
        this.segmentedProgressBarLandscape.setTag(null);
        this.workoutTimer.setTag(null);
        this.workoutTimerWarmupMarker.setTag(null);
        // Stores this binding on the root so that later bind calls on the same view find it.
        setRootTag(root);
        // Schedules the first full bind, because no view holds data until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, which also discards the all-ones starting value. Bit 9
                // (0x200) appears in every mask through 0x300, so the next pass rewrites all
                // views.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is still owed. The lock keeps this read consistent with
            // writers on other threads.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel belongs to this layout. Any other id returns false so the caller knows
        // the variable was not taken, and a wrong object type for viewModel fails at the cast.
        if (BR.viewModel == variableId) {
            setViewModel((VideoPlayerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable VideoPlayerViewModel ViewModel) {
        // The field is written before bit 8 is set, so the pass triggered below reads the new
        // model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        // Tells observers of this binding's own viewModel property, separate from the rebind of
        // the views.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that executeBindings passed to updateRegistration, for example
        // slot 2 for segmentsCount, which maps to bit 0x4. A true result means a bit was set and a
        // rebind is needed; unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCurrentExerciseCounter((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelIsWarmup((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelSegmentsCount((androidx.databinding.ObservableInt) object, fieldId);
            case 3 :
                return onChangeViewModelHasNextExercise((androidx.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeViewModelNextExercise((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelTotalDurationTimerText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelCurrentExerciseName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewModelCurrentSegment((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * Observable fields report BR._all when their value is set, and only that id marks the field
     * dirty. Each handler below sets its own bit, from 0x1 for slot 0 up to 0x80 for slot 7.
     */
    private boolean onChangeViewModelCurrentExerciseCounter(androidx.databinding.ObservableField<java.lang.String> ViewModelCurrentExerciseCounter, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsWarmup(androidx.databinding.ObservableBoolean ViewModelIsWarmup, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSegmentsCount(androidx.databinding.ObservableInt ViewModelSegmentsCount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHasNextExercise(androidx.databinding.ObservableBoolean ViewModelHasNextExercise, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNextExercise(androidx.databinding.ObservableField<java.lang.String> ViewModelNextExercise, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTotalDurationTimerText(androidx.databinding.ObservableField<java.lang.String> ViewModelTotalDurationTimerText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCurrentExerciseName(androidx.databinding.ObservableField<java.lang.String> ViewModelCurrentExerciseName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x80 is the last per-field bit; 0x100 and 0x200 are reserved for the view model itself and
     * for full invalidation.
     */
    private boolean onChangeViewModelCurrentSegment(androidx.databinding.ObservableInt ViewModelCurrentSegment, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed inside the lock, so a change that arrives during this
        // pass sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are used when the view model or one of its observables is null. Text
        // becomes null, the segment count is 0, and the boolean flags are false.
        java.lang.String viewModelCurrentExerciseCounterGet = null;
        int viewModelSegmentsCountGet = 0;
        java.lang.String viewModelCurrentExerciseNameGet = null;
        boolean viewModelIsWarmupGet = false;
        com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel viewModel = mViewModel;
        java.lang.String viewModelTotalDurationTimerTextGet = null;
        int viewModelCurrentSegmentGet = 0;
        androidx.databinding.ObservableField<java.lang.String> viewModelCurrentExerciseCounter = null;
        boolean viewModelHasNextExerciseGet = false;
        java.lang.String viewModelNextExerciseGet = null;
        androidx.databinding.ObservableInt viewModelSegmentsCount = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelCurrentExerciseName = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelTotalDurationTimerText = null;
        androidx.databinding.ObservableInt viewModelCurrentSegment = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelNextExercise = null;
        boolean viewModelIsNotWarmup = false;
        androidx.databinding.ObservableBoolean viewModelHasNextExercise = null;
        androidx.databinding.ObservableBoolean viewModelIsWarmup = null;

        // 0x3ff covers bits 0 to 9. If none is set, every read is skipped; every write below also
        // needs one of these bits, so those are skipped as well.
        if ((dirtyFlags & 0x3ffL) != 0) {


            // 0x301 means the counter changed (bit 0), a new view model was set (bit 8), or
            // everything was invalidated (bit 9). For example, dirtyFlags 0x100 passes here and
            // every other block, while 0x1 passes only this block.
            if ((dirtyFlags & 0x301L) != 0) {
                    // read viewModel.currentExerciseCounter
                    viewModelCurrentExerciseCounter = null;
                if (viewModel != null) {
                    // read viewModel.currentExerciseCounter
                    viewModelCurrentExerciseCounter = viewModel.getCurrentExerciseCounter();
                }
                // Moves the slot-0 listener to the observable just read, so a replaced view
                // model's counter stops marking this binding dirty.
                updateRegistration(0, viewModelCurrentExerciseCounter);


                if (viewModelCurrentExerciseCounter != null) {
                    // read viewModel.currentExerciseCounter.get()
                    viewModelCurrentExerciseCounterGet = viewModelCurrentExerciseCounter.get();
                }
            }
            if ((dirtyFlags & 0x302L) != 0) {
                    // read viewModel.isWarmup
                    viewModelIsWarmup = null;
                if (viewModel != null) {
                    // read viewModel.isWarmup
                    viewModelIsWarmup = viewModel.isWarmup();
                }
                updateRegistration(1, viewModelIsWarmup);


                if (viewModelIsWarmup != null) {
                    // read viewModel.isWarmup.get()
                    viewModelIsWarmupGet = viewModelIsWarmup.get();
                }
                    // read !viewModel.isWarmup.get()
                    viewModelIsNotWarmup = !viewModelIsWarmupGet;
            }
            if ((dirtyFlags & 0x304L) != 0) {
                    // read viewModel.segmentsCount
                    viewModelSegmentsCount = null;
                if (viewModel != null) {
                    // read viewModel.segmentsCount
                    viewModelSegmentsCount = viewModel.getSegmentsCount();
                }
                updateRegistration(2, viewModelSegmentsCount);


                if (viewModelSegmentsCount != null) {
                    // read viewModel.segmentsCount.get()
                    viewModelSegmentsCountGet = viewModelSegmentsCount.get();
                }
            }
            if ((dirtyFlags & 0x308L) != 0) {
                    // read viewModel.hasNextExercise
                    viewModelHasNextExercise = null;
                if (viewModel != null) {
                    // read viewModel.hasNextExercise
                    viewModelHasNextExercise = viewModel.getHasNextExercise();
                }
                updateRegistration(3, viewModelHasNextExercise);


                if (viewModelHasNextExercise != null) {
                    // read viewModel.hasNextExercise.get()
                    viewModelHasNextExerciseGet = viewModelHasNextExercise.get();
                }
            }
            if ((dirtyFlags & 0x310L) != 0) {
                    // read viewModel.nextExercise
                    viewModelNextExercise = null;
                if (viewModel != null) {
                    // read viewModel.nextExercise
                    viewModelNextExercise = viewModel.getNextExercise();
                }
                updateRegistration(4, viewModelNextExercise);


                if (viewModelNextExercise != null) {
                    // read viewModel.nextExercise.get()
                    viewModelNextExerciseGet = viewModelNextExercise.get();
                }
            }
            if ((dirtyFlags & 0x320L) != 0) {
                    // read viewModel.totalDurationTimerText
                    viewModelTotalDurationTimerText = null;
                if (viewModel != null) {
                    // read viewModel.totalDurationTimerText
                    viewModelTotalDurationTimerText = viewModel.getTotalDurationTimerText();
                }
                updateRegistration(5, viewModelTotalDurationTimerText);


                if (viewModelTotalDurationTimerText != null) {
                    // read viewModel.totalDurationTimerText.get()
                    viewModelTotalDurationTimerTextGet = viewModelTotalDurationTimerText.get();
                }
            }
            if ((dirtyFlags & 0x340L) != 0) {
                    // read viewModel.currentExerciseName
                    viewModelCurrentExerciseName = null;
                if (viewModel != null) {
                    // read viewModel.currentExerciseName
                    viewModelCurrentExerciseName = viewModel.getCurrentExerciseName();
                }
                updateRegistration(6, viewModelCurrentExerciseName);


                if (viewModelCurrentExerciseName != null) {
                    // read viewModel.currentExerciseName.get()
                    viewModelCurrentExerciseNameGet = viewModelCurrentExerciseName.get();
                }
            }
            if ((dirtyFlags & 0x380L) != 0) {
                    // read viewModel.currentSegment
                    viewModelCurrentSegment = null;
                if (viewModel != null) {
                    // read viewModel.currentSegment
                    viewModelCurrentSegment = viewModel.getCurrentSegment();
                }
                updateRegistration(7, viewModelCurrentSegment);


                if (viewModelCurrentSegment != null) {
                    // read viewModel.currentSegment.get()
                    viewModelCurrentSegmentGet = viewModelCurrentSegment.get();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x340L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.exerciseName, viewModelCurrentExerciseNameGet);
        }
        if ((dirtyFlags & 0x301L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.exerciseReps, viewModelCurrentExerciseCounterGet);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            // nextExercise gets its text from bit 4 and its visibility from bit 3, so a change to
            // one does not reapply the other.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nextExercise, viewModelNextExerciseGet);
        }
        if ((dirtyFlags & 0x308L) != 0) {

            com.tellalio.android.argus.databinding.CustomBindingsKt.isVisible(this.nextExercise, viewModelHasNextExerciseGet);
        }
        if ((dirtyFlags & 0x380L) != 0) {

            // On a full refresh the current segment is applied before setSegments sets the count
            // on the same bar; a change to only one of them runs only its own call.
            com.tellalio.android.argus.new_workoutplayer.VideoPlayerFragmentKt.segmentCompletedAction(this.segmentedProgressBarLandscape, viewModelCurrentSegmentGet);
        }
        if ((dirtyFlags & 0x304L) != 0) {

            com.tellalio.android.argus.new_workoutplayer.SegmentBarBindingsKt.setSegments(this.segmentedProgressBarLandscape, viewModelSegmentsCountGet);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.workoutTimer, viewModelTotalDurationTimerTextGet);
        }
        if ((dirtyFlags & 0x302L) != 0) {

            // Both views read the same bit 1 value, so exactly one of the timer and the warmup
            // marker gets true.
            com.tellalio.android.argus.databinding.CustomBindingsKt.isVisible(this.workoutTimer, viewModelIsNotWarmup);
            com.tellalio.android.argus.databinding.CustomBindingsKt.isVisible(this.workoutTimerWarmupMarker, viewModelIsWarmupGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.currentExerciseCounter
        flag 1 (0x2L): viewModel.isWarmup
        flag 2 (0x4L): viewModel.segmentsCount
        flag 3 (0x8L): viewModel.hasNextExercise
        flag 4 (0x10L): viewModel.nextExercise
        flag 5 (0x20L): viewModel.totalDurationTimerText
        flag 6 (0x40L): viewModel.currentExerciseName
        flag 7 (0x80L): viewModel.currentSegment
        flag 8 (0x100L): viewModel
        flag 9 (0x200L): null
    flag mapping end*/
}
