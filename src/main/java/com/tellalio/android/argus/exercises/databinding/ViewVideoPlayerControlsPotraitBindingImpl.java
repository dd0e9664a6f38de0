/*
 * Binds a portrait set of video player controls to a VideoPlayerViewModel. Text views show the
 * exercise name, rep counter, next exercise and total timer, several views switch visibility, and
 * a segmented progress bar gets its segment count and current segment. Each of the model's ten
 * observables is registered under a local slot 0–9. A whole-object change arriving through
 * onFieldChange sets that slot's bit in mDirtyFlags, and the next executeBindings pass rereads and
 * reapplies only the views whose mask holds that bit. Bit 0x400 marks a new model and 0x800 a full
 * invalidation; every view mask includes both, so either one refreshes everything.
 */
package com.tellalio.android.argus.exercises.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.exercises.BR;

/**
 * Implements the click Listener interface so the two OnClickListener objects built in the
 * constructor can call back into _internalCallbackOnClick, each with its own numeric id.
 */
public class ViewVideoPlayerControlsPotraitBindingImpl extends ViewVideoPlayerControlsPotraitBinding implements com.tellalio.android.argus.exercises.generated.callback.OnClickListener.Listener {

    /**
     * Both lookup tables stay null, so mapBindings registers no included layouts and no extra
     * views by id.
     */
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
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings walks root and returns an array of 10 views; index 0 is the root
     * ConstraintLayout that this class keeps for itself.
     */
    public ViewVideoPlayerControlsPotraitBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ViewVideoPlayerControlsPotraitBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views 1–9 go to the base constructor, which holds them in the public view fields. The 10
        // passed here is the number of observable slots used with updateRegistration (0–9), not
        // the view count.
        super(bindingComponent, root, 10
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatButton) bindings[6]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatButton) bindings[5]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar) bindings[9]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[7]
            , (com.tellalio.android.argus.view.XMLTypefaceButton) bindings[8]
            );
        this.exerciseName.setTag(null);
        this.exerciseReps.setTag(null);
        this.finishExerciseButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nextExercise.setTag(null);
        this.nextExerciseButton.setTag(null);
        this.nextText.setTag(null);
        this.segmentedProgressBarPortait.setTag(null);
        this.workoutTimer.setTag(null);
        this.workoutTimerWarmupMarker.setTag(null);
        // After the tags on the bound views are cleared, setRootTag ties root to this binding.
        setRootTag(root);
        // listeners
        mCallback4 = new com.tellalio.android.argus.exercises.generated.callback.OnClickListener(this, 1);
        mCallback5 = new com.tellalio.android.argus.exercises.generated.callback.OnClickListener(this, 2);
        // Replaces the all-ones starting mask with 0x800 and queues the first pass, which reads
        // every observable and attaches the click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: every view mask contains 0x800, so any bits already set
                // would add nothing.
                mDirtyFlags = 0x800L;
        }
        // The rebind is requested outside the lock; only the flag write needs it.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including one an observable added since the last pass, means some view
            // is stale.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.viewModel is accepted. Any other id returns false so the caller knows the
        // variable does not belong to this layout. A value of another type fails the cast.
        boolean variableSet = true;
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
            // Bit 0x400 is in every view mask. The next pass therefore rereads all ten observables
            // from the new model and moves their registrations to it. The click listeners stay as
            // they are, because attaching them needs 0x800.
            mDirtyFlags |= 0x400L;
        }
        // Observers of this binding's own viewModel property are told first, then the rebind is
        // queued.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings, numbered like
        // the flag bits. An unknown slot marks nothing and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCurrentExerciseCounter((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelShowNext((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelIsWarmup((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeViewModelSegmentsCount((androidx.databinding.ObservableInt) object, fieldId);
            case 4 :
                return onChangeViewModelCanFinish((androidx.databinding.ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeViewModelHasNextExercise((androidx.databinding.ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeViewModelNextExercise((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewModelTotalDurationTimerText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeViewModelCurrentExerciseName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeViewModelCurrentSegment((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCurrentExerciseCounter(androidx.databinding.ObservableField<java.lang.String> ViewModelCurrentExerciseCounter, int fieldId) {
        // Only a whole-object change (BR._all, which ObservableField and the observable primitives
        // report on set) marks bit 0x1 and returns true. Any other field id is ignored. The nine
        // handlers below follow the same rule, each with its own bit.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 refreshes only the visibility of nextExerciseButton.
     */
    private boolean onChangeViewModelShowNext(androidx.databinding.ObservableBoolean ViewModelShowNext, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 refreshes both workoutTimer and workoutTimerWarmupMarker.
     */
    private boolean onChangeViewModelIsWarmup(androidx.databinding.ObservableBoolean ViewModelIsWarmup, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 resets the progress bar's segment count.
     */
    private boolean onChangeViewModelSegmentsCount(androidx.databinding.ObservableInt ViewModelSegmentsCount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 refreshes only the visibility of finishExerciseButton.
     */
    private boolean onChangeViewModelCanFinish(androidx.databinding.ObservableBoolean ViewModelCanFinish, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 refreshes the visibility of nextExercise and nextText together.
     */
    private boolean onChangeViewModelHasNextExercise(androidx.databinding.ObservableBoolean ViewModelHasNextExercise, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 rewrites the text of nextExercise; its visibility depends on bit 0x20 instead.
     */
    private boolean onChangeViewModelNextExercise(androidx.databinding.ObservableField<java.lang.String> ViewModelNextExercise, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80 rewrites the text of workoutTimer.
     */
    private boolean onChangeViewModelTotalDurationTimerText(androidx.databinding.ObservableField<java.lang.String> ViewModelTotalDurationTimerText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x100 rewrites the text of exerciseName.
     */
    private boolean onChangeViewModelCurrentExerciseName(androidx.databinding.ObservableField<java.lang.String> ViewModelCurrentExerciseName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x200 moves the progress bar's current segment.
     */
    private boolean onChangeViewModelCurrentSegment(androidx.databinding.ObservableInt ViewModelCurrentSegment, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock. A bit an observable sets while views are being
        // written lands in the fresh mDirtyFlags and causes another pass, so it is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when the model or an observable is null: texts become null, the bar
        // gets 0 for count and segment, and every isVisible call gets false except workoutTimer's,
        // which gets true. The warmup marker becomes INVISIBLE.
        int viewModelIsWarmupViewVISIBLEViewINVISIBLE = 0;
        java.lang.String viewModelCurrentExerciseNameGet = null;
        java.lang.String viewModelCurrentExerciseCounterGet = null;
        int viewModelSegmentsCountGet = 0;
        boolean viewModelCanFinishGet = false;
        boolean viewModelIsWarmupGet = false;
        boolean viewModelIsWarmupGetNot = false;
        java.lang.String viewModelNextExerciseGet = null;
        java.lang.String viewModelTotalDurationTimerTextGet = null;
        boolean viewModelShowNextGet = false;
        int viewModelCurrentSegmentGet = 0;
        boolean viewModelHasNextExerciseGet = false;
        // The model is read once into a local, so one pass works against a single model even if
        // setViewModel runs during it.
        com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel viewModel = mViewModel;
        androidx.databinding.ObservableField<java.lang.String> viewModelCurrentExerciseCounter = null;
        androidx.databinding.ObservableBoolean viewModelShowNext = null;
        androidx.databinding.ObservableBoolean viewModelIsWarmup = null;
        androidx.databinding.ObservableInt viewModelSegmentsCount = null;
        androidx.databinding.ObservableBoolean viewModelCanFinish = null;
        androidx.databinding.ObservableBoolean viewModelHasNextExercise = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelNextExercise = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelTotalDurationTimerText = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelCurrentExerciseName = null;
        androidx.databinding.ObservableInt viewModelCurrentSegment = null;

        // 0xfff covers bits 0–11, so reads are skipped only when nothing at all is dirty.
        if ((dirtyFlags & 0xfffL) != 0) {


            // Mask example: 0xc01 = 0x800 | 0x400 | 0x1. This block runs on full invalidation, on
            // a new model, or when currentExerciseCounter changes. Each later block swaps in its
            // own low bit.
            if ((dirtyFlags & 0xc01L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.currentExerciseCounter
                        viewModelCurrentExerciseCounter = viewModel.getCurrentExerciseCounter();
                    }
                    // Registering under slot 0 routes this observable's changes to onFieldChange
                    // case 0. With no model the observable is null, and the call drops any earlier
                    // registration in that slot.
                    updateRegistration(0, viewModelCurrentExerciseCounter);


                if (viewModelCurrentExerciseCounter != null) {
                    // read viewModel.currentExerciseCounter.get()
                    viewModelCurrentExerciseCounterGet = viewModelCurrentExerciseCounter.get();
                }
            }
            if ((dirtyFlags & 0xc02L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showNext
                        viewModelShowNext = viewModel.getShowNext();
                    }
                    updateRegistration(1, viewModelShowNext);


                if (viewModelShowNext != null) {
                    // read viewModel.showNext.get()
                    viewModelShowNextGet = viewModelShowNext.get();
                }
            }
            // One read of isWarmup feeds two opposite outputs. The marker is VISIBLE during warmup
            // and otherwise INVISIBLE, which keeps its layout space. workoutTimer's isVisible
            // receives the negation.
            if ((dirtyFlags & 0xc04L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isWarmup
                        viewModelIsWarmup = viewModel.isWarmup();
                    }
                    updateRegistration(2, viewModelIsWarmup);


                if (viewModelIsWarmup != null) {
                    // read viewModel.isWarmup.get()
                    viewModelIsWarmupGet = viewModelIsWarmup.get();
                }
            if((dirtyFlags & 0xc04L) != 0) {
                if(viewModelIsWarmupGet) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }


                // read viewModel.isWarmup.get() ? View.VISIBLE : View.INVISIBLE
                viewModelIsWarmupViewVISIBLEViewINVISIBLE = ((viewModelIsWarmupGet) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                // read !viewModel.isWarmup.get()
                viewModelIsWarmupGetNot = !viewModelIsWarmupGet;
            }
            if ((dirtyFlags & 0xc08L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.segmentsCount
                        viewModelSegmentsCount = viewModel.getSegmentsCount();
                    }
                    updateRegistration(3, viewModelSegmentsCount);


                if (viewModelSegmentsCount != null) {
                    // read viewModel.segmentsCount.get()
                    viewModelSegmentsCountGet = viewModelSegmentsCount.get();
                }
            }
            if ((dirtyFlags & 0xc10L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.canFinish
                        viewModelCanFinish = viewModel.getCanFinish();
                    }
                    updateRegistration(4, viewModelCanFinish);


                if (viewModelCanFinish != null) {
                    // read viewModel.canFinish.get()
                    viewModelCanFinishGet = viewModelCanFinish.get();
                }
            }
            if ((dirtyFlags & 0xc20L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.hasNextExercise
                        viewModelHasNextExercise = viewModel.getHasNextExercise();
                    }
                    updateRegistration(5, viewModelHasNextExercise);


                if (viewModelHasNextExercise != null) {
                    // read viewModel.hasNextExercise.get()
                    viewModelHasNextExerciseGet = viewModelHasNextExercise.get();
                }
            }
            if ((dirtyFlags & 0xc40L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.nextExercise
                        viewModelNextExercise = viewModel.getNextExercise();
                    }
                    updateRegistration(6, viewModelNextExercise);


                if (viewModelNextExercise != null) {
                    // read viewModel.nextExercise.get()
                    viewModelNextExerciseGet = viewModelNextExercise.get();
                }
            }
            if ((dirtyFlags & 0xc80L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.totalDurationTimerText
                        viewModelTotalDurationTimerText = viewModel.getTotalDurationTimerText();
                    }
                    updateRegistration(7, viewModelTotalDurationTimerText);


                if (viewModelTotalDurationTimerText != null) {
                    // read viewModel.totalDurationTimerText.get()
                    viewModelTotalDurationTimerTextGet = viewModelTotalDurationTimerText.get();
                }
            }
            // 0xd00 = 0x800 | 0x400 | 0x100 and 0xe00 = 0x800 | 0x400 | 0x200. They look different
            // from the 0xc.. masks only because their own bits sit above 0xff.
            if ((dirtyFlags & 0xd00L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.currentExerciseName
                        viewModelCurrentExerciseName = viewModel.getCurrentExerciseName();
                    }
                    updateRegistration(8, viewModelCurrentExerciseName);


                if (viewModelCurrentExerciseName != null) {
                    // read viewModel.currentExerciseName.get()
                    viewModelCurrentExerciseNameGet = viewModelCurrentExerciseName.get();
                }
            }
            if ((dirtyFlags & 0xe00L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.currentSegment
                        viewModelCurrentSegment = viewModel.getCurrentSegment();
                    }
                    updateRegistration(9, viewModelCurrentSegment);


                if (viewModelCurrentSegment != null) {
                    // read viewModel.currentSegment.get()
                    viewModelCurrentSegmentGet = viewModelCurrentSegment.get();
                }
            }
        }
        // From here on, each view is written only when its mask matched, using the values read
        // above or their defaults.
        if ((dirtyFlags & 0xd00L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.exerciseName, viewModelCurrentExerciseNameGet);
        }
        if ((dirtyFlags & 0xc01L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.exerciseReps, viewModelCurrentExerciseCounterGet);
        }
        // Listeners are attached only on full invalidation. The callbacks read mViewModel at click
        // time, so a new model needs no reattachment.
        if ((dirtyFlags & 0x800L) != 0) {
            this.finishExerciseButton.setOnClickListener(mCallback5);
            this.nextExerciseButton.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0xc10L) != 0) {
            com.tellalio.android.argus.databinding.CustomBindingsKt.isVisible(this.finishExerciseButton, viewModelCanFinishGet);
        }
        if ((dirtyFlags & 0xc40L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nextExercise, viewModelNextExerciseGet);
        }
        // nextExercise and nextText share one visibility value.
        if ((dirtyFlags & 0xc20L) != 0) {
            com.tellalio.android.argus.databinding.CustomBindingsKt.isVisible(this.nextExercise, viewModelHasNextExerciseGet);
            com.tellalio.android.argus.databinding.CustomBindingsKt.isVisible(this.nextText, viewModelHasNextExerciseGet);
        }
        if ((dirtyFlags & 0xc02L) != 0) {
            com.tellalio.android.argus.databinding.CustomBindingsKt.isVisible(this.nextExerciseButton, viewModelShowNextGet);
        }
        // When both bits are dirty, as after a new model, the current segment is applied to the
        // bar before the segment count.
        if ((dirtyFlags & 0xe00L) != 0) {
            com.tellalio.android.argus.new_workoutplayer.VideoPlayerFragmentKt.segmentCompletedAction(this.segmentedProgressBarPortait, viewModelCurrentSegmentGet);
        }
        if ((dirtyFlags & 0xc08L) != 0) {
            com.tellalio.android.argus.new_workoutplayer.SegmentBarBindingsKt.setSegments(this.segmentedProgressBarPortait, viewModelSegmentsCountGet);
        }
        if ((dirtyFlags & 0xc80L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.workoutTimer, viewModelTotalDurationTimerTextGet);
        }
        if ((dirtyFlags & 0xc04L) != 0) {
            com.tellalio.android.argus.databinding.CustomBindingsKt.isVisible(this.workoutTimer, viewModelIsWarmupGetNot);
            this.workoutTimerWarmupMarker.setVisibility(viewModelIsWarmupViewVISIBLEViewINVISIBLE);
        }
    }
    // callback impls
    private final android.view.View.OnClickListener mCallback4;
    /**
     * Listener id 2 is set on finishExerciseButton; mCallback4, id 1, is set on
     * nextExerciseButton.
     */
    private final android.view.View.OnClickListener mCallback5;

    /**
     * Dispatch for both buttons: id 1 calls onNext and id 2 calls onFinishPlayback on the model
     * held at click time. With no model the click does nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel
                com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                // mViewModel was copied to a local first, so the null check and the call use the
                // same reference.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {






                    viewModel.onNext();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel
                com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                // Same pattern as case 1: check the local copy, then call onFinishPlayback.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {






                    viewModel.onFinishPlayback();
                }
                break;
            }
        }
    }
}
// flag mapping
//   flag 0 (0x1L): viewModel.currentExerciseCounter
//   flag 1 (0x2L): viewModel.showNext
//   flag 2 (0x4L): viewModel.isWarmup
//   flag 3 (0x8L): viewModel.segmentsCount
//   flag 4 (0x10L): viewModel.canFinish
//   flag 5 (0x20L): viewModel.hasNextExercise
//   flag 6 (0x40L): viewModel.nextExercise
//   flag 7 (0x80L): viewModel.totalDurationTimerText
//   flag 8 (0x100L): viewModel.currentExerciseName
//   flag 9 (0x200L): viewModel.currentSegment
//   flag 10 (0x400L): viewModel
//   flag 11 (0x800L): invalidate all
//   flag 12 (0x1000L): viewModel.isWarmup ? View.VISIBLE : View.INVISIBLE
//   flag 13 (0x2000L): viewModel.isWarmup ? View.VISIBLE : View.INVISIBLE
//  flag mapping end
