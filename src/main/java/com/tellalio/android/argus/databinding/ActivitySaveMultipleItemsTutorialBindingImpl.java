/*
 * Wires the multiple-items tutorial screen's views into the fields of its binding and ties the
 * embedded log layout's binding to it. mapBindings fills a six-slot array from the include table
 * and the id table, and the private constructor hands those slots to the parent; afterwards
 * invalidation, pending checks and the lifecycle owner all pass through to the log binding. A long
 * mask under this object's lock tracks pending work, with bit 0 for a log binding change and bit 2
 * for a full invalidation. Running the bindings only clears the mask and runs the log binding's
 * bindings.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.tellalio.android.argus.R;

public class ActivitySaveMultipleItemsTutorialBindingImpl extends ActivitySaveMultipleItemsTutorialBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Only the root, slot 0, has an include: the log layout, whose binding lands in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"activity_log"},
            new int[] {1},
            new int[] {R.layout.activity_log});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.darkenPanel1, 2);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.darkenPanel, 3);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.filterBubble, 4);
        // The bottom drawer container gets slot 5, which the constructor passes as the first view
        // argument.
        sViewsWithIds.put(R.id.bottomDrawerContainer, 5);
    }

    public ActivitySaveMultipleItemsTutorialBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and returns the six filled slots for the
        // private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivitySaveMultipleItemsTutorialBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[2]
            , (com.tellalio.android.argus.tutorial.widget.TextBubbleWidget) bindings[4]
            , (com.tellalio.android.argus.databinding.ActivityLogBinding) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Makes this binding the container of the log binding, so rebinds it requests are routed
        // through here.
        setContainedBinding(this.logView);
        this.mainLayout.setTag(null);
        // Stores this binding on the root view so a later bind on the same view can return it.
        setRootTag(root);
        // Runs last, once every field is set, to schedule the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        logView.invalidateAll();
        // Schedules executeBindings rather than running it right away.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (logView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 16 is the view model; for any other id nothing is stored and false tells the
        // caller the value was not taken.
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
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The log binding gets the same owner so its observers follow the same lifecycle.
        logView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the log binding, is watched; other ids report no change.
        switch (localFieldId) {
        case 0 :
            return onChangeLogView((com.tellalio.android.argus.databinding.ActivityLogBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLogView(com.tellalio.android.argus.databinding.ActivityLogBinding LogView, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Cleared before the log binding runs, so changes arriving during that run set fresh
            // bits for the next pass.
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
