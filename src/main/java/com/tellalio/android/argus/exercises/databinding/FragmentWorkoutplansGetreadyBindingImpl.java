/*
 * Binds a workout "get ready" screen's views to a StartWorkoutViewModel through five
 * ObservableBoolean fields: next button enabled, next button visible, show start workout, show
 * progress and warmup enabled. Each field owns one bit of mDirtyFlags (0x1, 0x2, 0x4, 0x8, 0x10),
 * a new view model sets 0x20, and invalidateAll sets 0x40. setViewModel, the onChange handlers and
 * invalidateAll raise bits under the object lock and request a rebind. executeBindings then reads
 * only the fields whose bits are set and pushes their values into the views. The warmup switch
 * also writes back: its inverse listener copies the checked state into warmupEnabled, which in
 * turn marks bit 0x10.
 */
package com.tellalio.android.argus.exercises.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.exercises.BR;
import com.tellalio.android.argus.exercises.R;
import com.tellalio.android.argus.new_workoutplayer.StartWorkoutViewModel;

/**
 * Holds the views at indices 0–5 of the bindings array, which get values from the view model,
 * while indices 6–20 are only looked up by id.
 */
public class FragmentWorkoutplansGetreadyBindingImpl extends FragmentWorkoutplansGetreadyBinding  {

    /**
     * Stays null because the layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids that carry no binding expressions to their slots in the bindings array, so
        // that mapBindings can place them at indices 6 to 20.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_menu_toolbars, 6);
        sViewsWithIds.put(R.id.toolbar_back_arrow, 7);
        sViewsWithIds.put(R.id.activity_with_fragment_toolbar_textview, 8);
        sViewsWithIds.put(R.id.audioText, 9);
        sViewsWithIds.put(R.id.musicLayout, 10);
        sViewsWithIds.put(R.id.musicText, 11);
        sViewsWithIds.put(R.id.musicArrow, 12);
        sViewsWithIds.put(R.id.warmUpLayout, 13);
        sViewsWithIds.put(R.id.warmUp, 14);
        sViewsWithIds.put(R.id.space, 15);
        sViewsWithIds.put(R.id.normalText, 16);
        sViewsWithIds.put(R.id.eqiupmentContainer, 17);
        sViewsWithIds.put(R.id.dumbell, 18);
        sViewsWithIds.put(R.id.bench, 19);
        sViewsWithIds.put(R.id.towel, 20);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView5;
    // listeners
    private InverseBindingListener switchCompatandroidCheckedAttrChanged = new InverseBindingListener() {
        // Runs when the switch's checked state changes and copies it into viewModel.warmupEnabled.
        // If either the view model or that field is null, the change is dropped.
        @Override
        public void onChange() {
            // Inverse of viewModel.warmupEnabled.get()
            //         is viewModel.warmupEnabled.set((boolean) callbackArg_0)
            boolean callbackArg_0 = switchCompat.isChecked();
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            StartWorkoutViewModel viewModel = mViewModel;
            // viewModel.warmupEnabled
            ObservableBoolean viewModelWarmupEnabled = null;
            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);




            if (viewModelJavaLangObjectNull) {


                // viewModel.warmupEnabled != null
                boolean viewModelWarmupEnabledJavaLangObjectNull = false;
                // viewModel.warmupEnabled
                viewModelWarmupEnabled = viewModel.getWarmupEnabled();

                viewModelWarmupEnabledJavaLangObjectNull = (viewModelWarmupEnabled) != (null);
                if (viewModelWarmupEnabledJavaLangObjectNull) {




                    // Setting the observable notifies this binding, which marks bit 0x10 and later
                    // re-applies the same value to the switch.
                    viewModelWarmupEnabled.set(((boolean) (callbackArg_0)));
                }
            }
        }
    };

    public FragmentWorkoutplansGetreadyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for 21 slots, which covers the highest mapped index of 20.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private FragmentWorkoutplansGetreadyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of observable slots, 0 to 4, that onFieldChange and
        // updateRegistration use.
        super(bindingComponent, root, 5
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[8]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[9]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[19]
            , (androidx.appcompat.widget.AppCompatButton) bindings[4]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[18]
            , (android.widget.LinearLayout) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.tellalio.android.argus.view.FillingView) bindings[6]
            , (android.widget.ImageView) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[11]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[16]
            , (android.widget.Space) bindings[15]
            , (android.view.View) bindings[3]
            , (androidx.appcompat.widget.SwitchCompat) bindings[2]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[7]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[20]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            );
        // Clears the binding tags on the bound views once they have been found, so they hold no
        // layout markers.
        this.customWorkoutStartButton.setTag(null);
        this.mainLayout.setTag(null);
        this.mboundView5 = (android.widget.FrameLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.nextbtn.setTag(null);
        this.startWorkoutPanel.setTag(null);
        this.switchCompat.setTag(null);
        setRootTag(root);
        // Leaves only bit 0x40 set, so that the first executeBindings pass fills every view and
        // attaches the switch listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns the flag instead of ORing it, but 0x40 falls inside every mask in
                // executeBindings, so each view is still refreshed.
                mDirtyFlags = 0x40L;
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
        // Only BR.viewModel is accepted, and any other id returns false so the caller knows this
        // layout has no such variable.
        if (BR.viewModel == variableId) {
            setViewModel((com.tellalio.android.argus.new_workoutplayer.StartWorkoutViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.tellalio.android.argus.new_workoutplayer.StartWorkoutViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x20 falls in every per-field mask, so the next pass re-reads all five
            // observables from the new model and moves the listener registrations to them.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelNextButtonEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelNextButtonVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelShowStartWorkout((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeViewModelShowProgress((androidx.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeViewModelWarmupEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        // Slot ids outside 0 to 4 cause no rebind.
        return false;
    }
    private boolean onChangeViewModelNextButtonEnabled(androidx.databinding.ObservableBoolean ViewModelNextButtonEnabled, int fieldId) {
        // Only a change to the whole observable (BR._all, which ObservableBoolean.set reports)
        // marks the bit. Any other field id returns false, so no rebind is requested.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNextButtonVisible(androidx.databinding.ObservableBoolean ViewModelNextButtonVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowStartWorkout(androidx.databinding.ObservableBoolean ViewModelShowStartWorkout, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowProgress(androidx.databinding.ObservableBoolean ViewModelShowProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelWarmupEnabled(androidx.databinding.ObservableBoolean ViewModelWarmupEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies the flags and clears them while holding the lock, so a change that arrives during
        // this pass sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelNextButtonEnabledGet = false;
        com.tellalio.android.argus.new_workoutplayer.StartWorkoutViewModel viewModel = mViewModel;
        boolean viewModelShowStartWorkoutGet = false;
        androidx.databinding.ObservableBoolean viewModelNextButtonEnabled = null;
        androidx.databinding.ObservableBoolean viewModelNextButtonVisible = null;
        androidx.databinding.ObservableBoolean viewModelShowProgress = null;
        boolean viewModelWarmupEnabledGet = false;
        boolean viewModelNextButtonVisibleGet = false;
        androidx.databinding.ObservableBoolean viewModelShowStartWorkout = null;
        androidx.databinding.ObservableBoolean viewModelWarmupEnabled = null;
        boolean viewModelShowProgressGet = false;

        // 0x7f covers all seven bits, so the reads below are skipped only when nothing is dirty.
        if ((dirtyFlags & 0x7fL) != 0) {


                // 0x61 is 0x40 | 0x20 | 0x1. For example, after setViewModel the flags are 0x20,
                // and 0x20 & 0x61 = 0x20, so this block runs, while a change to showProgress alone
                // (0x08) gives 0x08 & 0x61 = 0 and skips it.
                if ((dirtyFlags & 0x61L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.nextButtonEnabled
                            viewModelNextButtonEnabled = viewModel.getNextButtonEnabled();
                        }
                        // Registers for changes on slot 0, which is null when there is no view
                        // model, so later set() calls reach onFieldChange.
                        updateRegistration(0, viewModelNextButtonEnabled);


                        // With no view model or no field, the value stays false and the button is
                        // disabled.
                        if (viewModelNextButtonEnabled != null) {
                            // read viewModel.nextButtonEnabled.get()
                            viewModelNextButtonEnabledGet = viewModelNextButtonEnabled.get();
                        }
                }
                if ((dirtyFlags & 0x62L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.nextButtonVisible
                            viewModelNextButtonVisible = viewModel.getNextButtonVisible();
                        }
                        updateRegistration(1, viewModelNextButtonVisible);


                        if (viewModelNextButtonVisible != null) {
                            // read viewModel.nextButtonVisible.get()
                            viewModelNextButtonVisibleGet = viewModelNextButtonVisible.get();
                        }
                }
                if ((dirtyFlags & 0x64L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.showStartWorkout
                            viewModelShowStartWorkout = viewModel.getShowStartWorkout();
                        }
                        updateRegistration(2, viewModelShowStartWorkout);


                        if (viewModelShowStartWorkout != null) {
                            // read viewModel.showStartWorkout.get()
                            viewModelShowStartWorkoutGet = viewModelShowStartWorkout.get();
                        }
                }
                if ((dirtyFlags & 0x68L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.showProgress
                            viewModelShowProgress = viewModel.getShowProgress();
                        }
                        updateRegistration(3, viewModelShowProgress);


                        if (viewModelShowProgress != null) {
                            // read viewModel.showProgress.get()
                            viewModelShowProgressGet = viewModelShowProgress.get();
                        }
                }
                if ((dirtyFlags & 0x70L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.warmupEnabled
                            viewModelWarmupEnabled = viewModel.getWarmupEnabled();
                        }
                        updateRegistration(4, viewModelWarmupEnabled);


                        if (viewModelWarmupEnabled != null) {
                            // read viewModel.warmupEnabled.get()
                            viewModelWarmupEnabledGet = viewModelWarmupEnabled.get();
                        }
                }
        }
        // The view updates use the same masks as the reads above, so each view is touched only
        // when the value it depends on was read in this pass.
        if ((dirtyFlags & 0x61L) != 0) {

            this.customWorkoutStartButton.setEnabled(viewModelNextButtonEnabledGet);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            // The same showStartWorkout value controls both the start button and the start panel.
            com.tellalio.android.argus.databinding.CustomBindingsKt.isVisible(this.customWorkoutStartButton, viewModelShowStartWorkoutGet);
            com.tellalio.android.argus.databinding.CustomBindingsKt.isVisible(this.startWorkoutPanel, viewModelShowStartWorkoutGet);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            com.tellalio.android.argus.databinding.CustomBindingsKt.isVisible(this.mboundView5, viewModelShowProgressGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            com.tellalio.android.argus.databinding.CustomBindingsKt.isVisible(this.nextbtn, viewModelNextButtonVisibleGet);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchCompat, viewModelWarmupEnabledGet);
        }
        // Only bit 0x40 attaches the switch listener, so it is set up once after invalidateAll and
        // is not set again when the view model is replaced.
        if ((dirtyFlags & 0x40L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.switchCompat, (null), this.switchCompatandroidCheckedAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
