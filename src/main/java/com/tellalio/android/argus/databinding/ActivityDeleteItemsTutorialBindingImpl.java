/*
 * Finds the delete-items tutorial's views and ties the embedded log binding into this binding's
 * update cycle. sIncludes marks slot 1, inside root slot 0, as an included activity_log layout
 * that mapBindings turns into a nested binding, while sViewsWithIds places four views in slots 2
 * to 5. The nested binding is watched as local field 0. invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings each pass through to it, so both stay in step.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;

public class ActivityDeleteItemsTutorialBindingImpl extends ActivityDeleteItemsTutorialBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"activity_log"},
            new int[] {1},
            new int[] {com.tellalio.android.argus.R.layout.activity_log});
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot numbers must match the casts in the private constructor. For example, slot 2
        // becomes darkenPanel1 and slot 3 becomes darkenPanel.
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.darkenPanel1, 2);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.darkenPanel, 3);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.filterBubble, 4);
        sViewsWithIds.put(R.id.bottomDrawerContainer, 5);
    }

    public ActivityDeleteItemsTutorialBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityDeleteItemsTutorialBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There is one local field: the log binding at index 0, which onFieldChange handles.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[2]
            , (com.tellalio.android.argus.tutorial.widget.TextBubbleWidget) bindings[4]
            , (com.tellalio.android.argus.databinding.ActivityLogBinding) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Links logView to this binding, so a rebind that it requests is routed through here.
        setContainedBinding(this.logView);
        this.mainLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the general flag. Bit 0x1 is left for changes reported by logView.
                mDirtyFlags = 0x4L;
        }
        // The nested binding is invalidated too, so its views are rebound in the same pass.
        logView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work pending in the nested binding counts as pending here, even when this binding's own
        // flags are clear.
        if (logView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 16 is the id of the viewModel variable
        if (16 == variableId) {
            setViewModel((com.tellalio.android.argus.v3logger.LoggingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The log binding gets the same owner, so its lifecycle-aware observing matches this
        // binding's.
        logView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLogView((com.tellalio.android.argus.databinding.ActivityLogBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLogView(com.tellalio.android.argus.databinding.ActivityLogBinding LogView, int fieldId) {
        switch (fieldId) {
            // 0 means the whole included binding changed
            case 0: {
                synchronized(this) {
                        // The bit is ORed in, so an already pending 0x4 bit is kept.
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the nested pass runs. A change reported during that pass
            // then sets a fresh bit rather than being wiped.
            mDirtyFlags = 0;
        }
        executeBindingsOn(logView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): logView
        flag 2 (0x4L): null
    flag mapping end*/
}
