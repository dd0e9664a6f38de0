/*
 * Holds references to the views of a weekly-plan item layout so callers can fill them in; it binds
 * no variables and sets no view properties itself. The constructor maps ten slots and hands nine
 * child views to the superclass fields. invalidateAll, hasPendingBindings and executeBindings only
 * set, test and clear a single dirty flag.
 */
package com.tellalio.android.argus.databinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.BR;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

public class WeekelyPlanItemBindingImpl extends WeekelyPlanItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts; each of the nine child views is found by its id.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids map to slots 1 to 9; slot 0 is the root, which is found through its binding tag.
        sViewsWithIds.put(com.tellalio.android.argus.R.id.containerView, 1);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.containerViewChild, 2);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.itemIcon, 3);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.itemTitle, 4);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.progressLayout, 5);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.completionIndicator, 6);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.itemDotView, 7);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.gb_cell_dot1, 8);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.gb_cell_dot2, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public WeekelyPlanItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: the root plus the nine views mapped by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private WeekelyPlanItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass constructor's order, not slot order: completionIndicator
        // is slot 6 and containerView is slot 1. Swapping two of different types fails the cast,
        // e.g. an ImageView cast to CardView.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[6]
            , (androidx.cardview.widget.CardView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.LinearLayout) bindings[7]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[3]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the binding tag that was used to locate the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 0 is the only flag, and it just records that a pass is owed.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from an invalidateAll until the next executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, every change report returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and zeroed under the lock and nothing else reads them, so a pass
        // only clears the pending state.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
