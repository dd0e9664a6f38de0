/*
 * Connects a layout's views to typed fields. A static table sends five view ids to array slots 1
 * to 5, mapBindings fills a six-slot array whose slot 0 is the root, and the private constructor
 * passes each slot to the superclass cast to its view type. A dirty-flag long guarded by
 * synchronized(this) tracks pending work: invalidateAll sets it and schedules a rebind,
 * executeBindings clears it, and hasPendingBindings reports whether it is nonzero.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyvoria.glucosebuddyfree.R;

public class ActivityMedicineOldBindingImpl extends ActivityMedicineOldBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so mapBindings receives null for that table.
        sIncludes = null;
        // Each entry names the array slot that receives the view with that id; for example, the
        // saveMedicine view lands in slot 4 and is passed as the fifth view argument to the
        // superclass.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_menu_toolbars, 1);
        sViewsWithIds.put(R.id.toolbar_cross, 2);
        sViewsWithIds.put(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview, 3);
        sViewsWithIds.put(R.id.saveMedicine, 4);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.activity_with_fragment_container, 5);
    }

    public ActivityMedicineOldBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 6 is slot 0 for the root plus the five ids in sViewsWithIds, so it has to grow
        // whenever an entry is added to that table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityMedicineOldBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view's class in the layout, or building the binding throws
        // ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[5]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.tellalio.android.argus.view.FillingView) bindings[1]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[4]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[2]
            );
        // Clears the marker tag that let mapBindings find the slot-0 layout, and setRootTag then
        // records this binding on the root.
        this.mainLayout.setTag(null);
        setRootTag(root);
        // Leaves work pending, so hasPendingBindings stays true until the first executeBindings
        // runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 2;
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
        // Only variable id 16 is accepted, and a value of another type throws ClassCastException;
        // any other id returns false to say the variable was not set here.
        if (16 == variableId) {
            setViewModel((com.tellalio.android.argus.v3logger.form.meds.MedicinesInputViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.tellalio.android.argus.v3logger.form.meds.MedicinesInputViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // all bits set until the first invalidateAll
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
