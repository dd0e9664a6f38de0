/*
 * Binds a layout with a value text between minus and plus images, and applies one float as the
 * text's top and bottom padding. setVerticalValueMargin, reached directly or through setVariable,
 * stores the value and sets dirty flag 0, while invalidateAll sets flag 1. executeBindings reads
 * and clears the flags under the lock and reapplies both paddings when either flag is set.
 */
package com.tellalio.android.argus.databinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.BR;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

public class ViewPlusMinusValueBindingImpl extends ViewPlusMinusValueBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the two images are found by id; the text in slot 1 is found through its binding
        // tag, which the constructor later clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.tellalio.android.argus.R.id.minus, 2);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.plus, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public ViewPlusMinusValueBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 is the root, 1 the value text, 2 minus and 3 plus.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ViewPlusMinusValueBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observed local fields, so onFieldChange has no case to handle.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.value.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 1 (0x2) alone makes the first pass apply the stored margin, which is 0
                // until a margin is set.
                mDirtyFlags = 0x2L;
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
        if (BR.verticalValueMargin == variableId) {
            // The cast unboxes a Float, so a null or an Integer passed here throws instead of
            // returning false.
            setVerticalValueMargin((float) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVerticalValueMargin(float VerticalValueMargin) {
        this.mVerticalValueMargin = VerticalValueMargin;
        synchronized(this) {
            // Flag 0 is set under the same lock that executeBindings uses to read and clear the
            // flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.verticalValueMargin);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        float verticalValueMargin = mVerticalValueMargin;

        // Mask 0x3 covers both flags. A margin of 8 set on its own (flags 0x1) or after a full
        // invalidate (0x3) becomes both the bottom and the top padding of the value text.
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.value, verticalValueMargin);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.value, verticalValueMargin);
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): verticalValueMargin
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
