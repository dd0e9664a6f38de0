/*
 * Binds the save-log-items tutorial layout, whose root holds an included activity_log layout, and
 * keeps that inner binding in step with this one. The constructor maps 5 slots with the include in
 * slot 1, marks logView as contained, and queues a first pass. invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings each pass the call on to logView. Field id 0 reported from
 * logView sets bit 0x1.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;

public class ActivitySaveLogItemsTutorialBindingImpl extends ActivitySaveLogItemsTutorialBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized 5 to match the count given to mapBindings. The entry for index 0 (the root) puts
        // the include tagged activity_log into slot 1, inflated from R.layout.activity_log.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"activity_log"},
            new int[] {1},
            new int[] {R.layout.activity_log});
        sViewsWithIds = new android.util.SparseIntArray();
        // The three views with ids take slots 2 to 4. Slot 0 is the root and slot 1 the include.
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.darkenPanel, 2);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.filterBubble, 3);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.darkenPanel1, 4);
    }

    public ActivitySaveLogItemsTutorialBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivitySaveLogItemsTutorialBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 gives one observed local field, id 0, which onFieldChange treats as logView.
        // mainLayout is the slot-0 root itself.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[4]
            , (com.tellalio.android.argus.tutorial.widget.TextBubbleWidget) bindings[3]
            , (com.tellalio.android.argus.databinding.ActivityLogBinding) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Marks logView as held by this binding.
        setContainedBinding(this.logView);
        this.mainLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x4, replacing all bits; a change in logView sets 0x1 instead.
                mDirtyFlags = 0x4L;
        }
        // The child is invalidated too, so the first pass rebinds the included views as well.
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
        // Pending if either binding has work. For example, flags here at 0 with logView still
        // dirty returns true.
        if (logView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (16 == variableId) {
            setViewModel((com.tellalio.android.argus.v3logger.LoggingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel ViewModel) {
        // Only stores the reference; no bit is set and no rebind is requested.
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so the included layout's bindings observe with the same lifecycle owner as
        // this one.
        logView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only one; any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeLogView((com.tellalio.android.argus.databinding.ActivityLogBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLogView(com.tellalio.android.argus.databinding.ActivityLogBinding LogView, int fieldId) {
        switch (fieldId) {
            // Only field id 0 from logView sets bit 0x1 and returns true. Other field ids leave
            // the flags as they are.
            case 0: {
                synchronized(this) {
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
            // Flags are cleared without being read, since no view here takes its value from them.
            mDirtyFlags = 0;
        }
        // Runs logView's pending bindings within this pass.
        executeBindingsOn(logView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
