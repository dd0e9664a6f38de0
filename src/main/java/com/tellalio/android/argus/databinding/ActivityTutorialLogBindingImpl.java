/*
 * Concrete binding for activity_tutorial_log that locates its views, links the included log
 * binding and tracks whether a rebind is needed. The constructor maps the view tree into a
 * five-slot array, passes the slots to the parent constructor, links logView and then calls
 * invalidateAll to schedule the first bind. mDirtyFlags is the shared state. invalidateAll and
 * changes reported by logView set bits under the object lock, and hasPendingBindings reads them.
 * executeBindings clears them and then rebinds logView.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.tellalio.android.argus.R;

public class ActivityTutorialLogBindingImpl extends ActivityTutorialLogBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set, so the binding counts as pending until the constructor's
     * invalidateAll replaces the value with 0x4.
     */
    private long mDirtyFlags = -1L;

    static {
        // There are five slots: 0 is the root ConstraintLayout, 1 is the included activity_log
        // binding, and 2 to 4 are the views with ids listed below.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"activity_log"},
            new int[] {1},
            new int[] {R.layout.activity_log});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.darkenPanel1, 2);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.darkenPanel, 3);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.filterBubble, 4);
    }

    public ActivityTutorialLogBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ActivityTutorialLogBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // One local field, index 0, is watched, and onFieldChange maps it to logView. Slot order
        // differs from field order: darkenPanel comes from slot 3 and darkenPanel1 from slot 2,
        // and both are FrameLayouts, so a swapped index would still compile.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[2]
            , (com.tellalio.android.argus.tutorial.widget.TextBubbleWidget) bindings[4]
            , (com.tellalio.android.argus.databinding.ActivityLogBinding) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        setContainedBinding(this.logView);

        // Clears the layout tag that mapBindings used to find the root view.
        this.mainLayout.setTag(null);
        // Stores this binding on the root view so bind and DataBindingUtil lookups can find it
        // later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        // The included binding keeps its own flags, so it must be invalidated separately.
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
        // Pending work in logView counts as pending here, because executeBindings rebinds it.
        if (logView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variable id 16 is the viewModel variable
        if (16 == variableId) {
            // The cast throws ClassCastException if the value is not a LoggingViewModel.
            setViewModel((com.tellalio.android.argus.v3logger.LoggingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel ViewModel) {
        // Only stores the reference: no dirty bit is set and executeBindings does not read it.
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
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
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x1 records that logView reported a change, and returning true tells the
                    // caller that a rebind is needed.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No bit is tested, so any dirty state leads to the same work, which is rebinding
            // logView.
            mDirtyFlags = 0;
        }
        executeBindingsOn(logView);
    }
}
