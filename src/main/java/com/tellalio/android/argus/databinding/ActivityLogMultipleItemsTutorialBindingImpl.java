/*
 * Concrete binding for the tutorial layout, which includes activity_log and exposes that included
 * layout's ActivityLogBinding as logView. Most of its work is forwarding to that child:
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings all pass through to
 * logView. setContainedBinding lets changes in the child arrive here as local field 0. Its own
 * mDirtyFlags only record full invalidation (0x4) and child changes (0x1), and executeBindings
 * clears them and then runs the child's pending bindings.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;

public class ActivityLogMultipleItemsTutorialBindingImpl extends ActivityLogMultipleItemsTutorialBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five slots: the root at slot 0 includes the activity_log layout, whose binding fills
        // slot 1, and slots 2 to 4 are the views found by id below.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"activity_log"},
            new int[] {1},
            new int[] {R.layout.activity_log});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.darkenPanel1, 2);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.darkenPanel, 3);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.filterBubble, 4);
    }

    public ActivityLogMultipleItemsTutorialBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityLogMultipleItemsTutorialBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, the contained logView, observed in slot 0.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[2]
            , (com.tellalio.android.argus.tutorial.widget.TextBubbleWidget) bindings[4]
            , (com.tellalio.android.argus.databinding.ActivityLogBinding) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        this.mainLayout.setTag(null);
        // This makes logView slot 0, so its change notifications reach onFieldChange with
        // localFieldId 0.
        setContainedBinding(this.logView);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        // Invalidating the child as well makes both bindings refresh on the next pass.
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
        // Pending work in the child counts as pending here, even when this binding's own flags are
        // clear.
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

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel ViewModel) {
        // Only stores the model: it sets no dirty bit, requests no rebind and does not pass the
        // model to logView, whose view model is set through logView itself.
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The child gets the same owner, so both bindings observe under one lifecycle.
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
        // Only field id 0 from the child sets bit 0x1 and returns true; other ids are ignored.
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
            mDirtyFlags = 0;
        }
        // With no expressions of its own, a pass here is just clearing the flags and running the
        // child's pending bindings.
        executeBindingsOn(logView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
