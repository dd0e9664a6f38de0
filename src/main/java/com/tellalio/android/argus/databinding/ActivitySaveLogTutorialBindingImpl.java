/*
 * Holds the views of the save-log tutorial screen and keeps the embedded log layout's binding in
 * step with it. The static tables tell mapBindings which array slot each view and the include land
 * in, and the private constructor casts those slots into the parent's fields. Pending work is a
 * bit mask guarded by this object's lock: bit 0 marks a change of the log binding, and bit 2 is
 * set by invalidateAll. executeBindings clears the mask and only runs the log binding's own
 * bindings, since this layout binds no expressions itself.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.tellalio.android.argus.R;

public class ActivitySaveLogTutorialBindingImpl extends ActivitySaveLogTutorialBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0, the root, holds one include whose view fills array slot 1; 6 is the array
        // length, the same count given to mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"activity_log"},
            new int[] {1},
            new int[] {R.layout.activity_log});
        // Views known only by id, each mapped to its slot from 2 to 5; slots 0 and 1 belong to the
        // root and the include.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.darkenPanel1, 2);
        sViewsWithIds.put(R.id.saveBtn, 3);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.darkenPanel, 4);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.filterBubble, 5);
    }

    public ActivitySaveLogTutorialBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivitySaveLogTutorialBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves field id 0 for the log binding, the id onFieldChange
        // checks; each cast must match what sits in its slot or a ClassCastException is thrown.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[2]
            , (com.tellalio.android.argus.tutorial.widget.TextBubbleWidget) bindings[5]
            , (com.tellalio.android.argus.databinding.ActivityLogBinding) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            );
        setContainedBinding(this.logView);
        this.mainLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any earlier bit is replaced by bit 2 alone.
                mDirtyFlags = 0x4L;
        }
        logView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The own mask is read under the lock; the log binding is asked only after the lock is
            // released.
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
        // Only id 16 is handled; a value of another type fails the cast, and any other id returns
        // false.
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
        // Only stores the model: no dirty bit is set and no rebind is requested.
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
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
        // Field id 0 means the whole log binding changed, so it sets bit 0 (a mask of 0 becomes
        // 0x1) and true asks for a rebind; other field ids are ignored.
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
        executeBindingsOn(logView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): logView
        flag 2 (0x4L): null
    flag mapping end*/
}
