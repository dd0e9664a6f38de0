/*
 * Finds the Gb log tutorial's views and keeps the embedded log binding updating along with this
 * one. sIncludes marks slot 1, inside root slot 0, as an included activity_log layout that
 * mapBindings turns into a nested binding; sViewsWithIds puts the darkening panel and the bubble
 * in slots 2 and 3, for four slots in all. The nested binding is watched as local field 0.
 * Invalidation, pending checks, the lifecycle owner and execution all pass through to it.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityGbLogTutorialBindingImpl extends ActivityGbLogTutorialBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"activity_log"},
            new int[] {1},
            new int[] {com.tellalio.android.argus.R.layout.activity_log});
        sViewsWithIds = new android.util.SparseIntArray();
        // These slots must match the casts below: slot 2 becomes darkenPanel and slot 3 becomes
        // logBubble.
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.darkenPanel, 2);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.logBubble, 3);
    }

    public ActivityGbLogTutorialBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityGbLogTutorialBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There is one watched field, the log binding, which onFieldChange handles under index 0.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[2]
            , (com.tellalio.android.argus.tutorial.widget.TextBubbleWidget) bindings[3]
            , (com.tellalio.android.argus.databinding.ActivityLogBinding) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Registers logView as contained, so its rebind requests go through this binding.
        setContainedBinding(this.logView);
        this.mainLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the general flag. Bit 0x1 stays free for logView changes.
                mDirtyFlags = 0x4L;
        }
        // Invalidating the nested binding as well keeps both bindings rebinding in the same pass.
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
        // A pending nested rebind makes this binding report pending too.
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
        // The nested binding gets the same owner, so its observers share this lifecycle.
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
                        // ORing keeps any pending 0x4 bit.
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
            // Clearing the flags before the nested pass means a change reported during that pass
            // sets a fresh bit instead of being wiped.
            mDirtyFlags = 0;
        }
        // Runs the log binding's pending updates now, inside this pass.
        executeBindingsOn(logView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): logView
        flag 2 (0x4L): null
    flag mapping end*/
}
