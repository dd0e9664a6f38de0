/*
 * Binds a plan item card with no variables: it finds twelve id-bearing views once and hands them
 * to the superclass as public fields, so callers can read and change them directly. mapBindings
 * fills a 13-slot array, with the root layout in slot 0 and the other views at the indices listed
 * in sViewsWithIds. The constructor casts each slot to its view type in the order the superclass
 * constructor declares. The flag cycle only tracks a pending first pass.
 */
package com.tellalio.android.argus.databinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.BR;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

public class DiabetesPlanItemBindingImpl extends DiabetesPlanItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each id maps to an array index, and that index must match the slot the constructor
        // casts. For example, itemIcon goes into slot 3 and is passed as a CenteredCustomFontView.
        sViewsWithIds.put(com.tellalio.android.argus.R.id.cardShadowView, 1);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.cardShadowShapeView, 2);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.itemIcon, 3);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.itemTitle, 4);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.lessonTitle, 5);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.itemSubTitle, 6);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.progressLayout, 7);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.completionIndicator, 8);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.showDetailsButton, 9);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.itemDotView, 10);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.gb_cell_dot1, 11);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.gb_cell_dot2, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public DiabetesPlanItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 13 slots hold the root plus the twelve views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private DiabetesPlanItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the superclass parameter order, which is alphabetical by field
        // name, not slot order. So cardShadowShapeView comes first but is read from slot 2, and
        // cardShadowView is read from slot 1. A cast throws ClassCastException if the layout's
        // view in that slot has another type.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.view.View) bindings[1]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.LinearLayout) bindings[10]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[3]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[6]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[5]
            , (android.widget.LinearLayout) bindings[7]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[9]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Only the root's tag is cleared; the views found by id are left as they are.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit, so invalidateAll only marks a pass as pending.
                mDirtyFlags = 0x1L;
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
        // With no variables declared, every id is reported as set, so callers get true and the
        // value is ignored.
        boolean variableSet = true;
            return variableSet;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        // The field count passed up is 0, so there are no observed fields to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // No views depend on variables, so clearing the flags is all this pass does.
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
