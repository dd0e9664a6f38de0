/*
 * Concrete binding for the activity_medicine layout that only locates views. mapBindings fills 8
 * slots: the root mainLayout at 0 and the seven id-mapped views at 1 to 7. The constructor hands
 * them to the base class. It observes no fields, so onFieldChange always returns false and
 * executeBindings only clears mDirtyFlags. setViewModel stores the model without scheduling a
 * rebind.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvoria.glucosebuddyfree.R;

public class ActivityMedicineBindingImpl extends ActivityMedicineBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Ids come from more than one R class; each maps to the slot the private constructor casts
        // to the matching view type.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.toolbarBackground, 2);
        sViewsWithIds.put(R.id.main_menu_toolbars, 3);
        sViewsWithIds.put(R.id.toolbar_cross, 4);
        sViewsWithIds.put(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview, 5);
        sViewsWithIds.put(R.id.saveMedicine, 6);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.activity_with_fragment_container, 7);
    }

    public ActivityMedicineBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityMedicineBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: nothing in this layout is observed.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[7]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[4]
            );
        // Only the root needs its tag cleared; the other views were located by id.
        this.mainLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit ever set here; it keeps hasPendingBindings true until the
                // next pass clears it.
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
        // Id 16 is the only variable accepted; other ids return false.
        if (16 == variableId) {
            setViewModel((com.tellalio.android.argus.v3logger.form.meds.MedicinesInputViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.v3logger.form.meds.MedicinesInputViewModel ViewModel) {
        // Stores the model only; no bit is set and no rebind is requested, since no view reads
        // from it.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no bindings to apply, so clearing the flags is the whole pass.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
