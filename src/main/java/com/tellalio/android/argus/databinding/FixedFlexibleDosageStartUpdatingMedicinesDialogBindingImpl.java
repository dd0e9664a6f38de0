/*
 * Fills a dialog layout with one included title, subtitle and single-button dialog layout, and
 * sets that layout's button title, subtitle and title from string resources. The constructor maps
 * the views, links the included binding and calls invalidateAll, so the first executeBindings pass
 * writes the three strings. Dirty bits in mDirtyFlags decide what a pass redoes: bit 0x2 reloads
 * the strings, while bit 0x1 only records a change reported by the included binding. Every pass
 * ends by flushing the included binding's own pending work through executeBindingsOn.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.tellalio.android.argus.R;

public class FixedFlexibleDosageStartUpdatingMedicinesDialogBindingImpl extends FixedFlexibleDosageStartUpdatingMedicinesDialogBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are three view slots: the root (0), the inner ConstraintLayout (1) and the
        // included layout (2). The include sits inside slot 1.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(1,
            new String[] {"dialog_title_subtitle_rounded_single_button"},
            new int[] {2},
            new int[] {R.layout.dialog_title_subtitle_rounded_single_button});
        // No views are looked up by id, so only the tagged views and the include fill the bindings
        // array.
        sViewsWithIds = null;
    }
    // views
    @androidx.annotation.NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @androidx.annotation.NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public FixedFlexibleDosageStartUpdatingMedicinesDialogBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // mapBindings walks the view tree into a three-element array indexed the same way as
        // sIncludes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FixedFlexibleDosageStartUpdatingMedicinesDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 reserves slot 0 for observing the included binding, and
        // onFieldChange dispatches on that slot.
        super(bindingComponent, root, 1
            , (com.tellalio.android.argus.databinding.DialogTitleSubtitleRoundedSingleButtonBinding) bindings[2]
            );
        // Registers the included binding as a child of this one, so this binding drives its
        // rebinding.
        setContainedBinding(this.layout);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the strings are set on the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flags are assigned rather than OR-ed, so any pending 0x1 change is folded
                // into the full rebind that 0x2 forces.
                mDirtyFlags = 0x2L;
        }
        // The included binding is invalidated too, so it also redoes all of its own bindings.
        layout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts as pending here, because executeBindings
        // flushes it.
        if (layout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included binding's lifecycle-aware observations follow the same owner.
        layout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLayout((com.tellalio.android.argus.databinding.DialogTitleSubtitleRoundedSingleButtonBinding) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 means the included binding as a whole changed. Any other property id is ignored
     * and returns false, so no rebind is requested.
     */
    private boolean onChangeLayout(com.tellalio.android.argus.databinding.DialogTitleSubtitleRoundedSingleButtonBinding Layout, int fieldId) {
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
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and reset under the lock, so a change that arrives during the
            // pass sets fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only a full invalidation reloads the strings. A 0x1 change from the include alone skips
        // straight to executeBindingsOn.
        if ((dirtyFlags & 0x2L) != 0) {
                this.layout.setButtonTitle(getRoot().getResources().getString(R.string.action_ok));
                this.layout.setSubtitle(getRoot().getResources().getString(R.string.fixed_flexible_dosage_start_updating_subtitle));
                this.layout.setTitle(getRoot().getResources().getString(R.string.fixed_flexible_dosage_start_updating_title));
        }
        // Runs the included binding's pending work on every pass, after its texts have been set.
        executeBindingsOn(layout);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): layout
        flag 1 (0x2L): null
    flag mapping end*/
}
