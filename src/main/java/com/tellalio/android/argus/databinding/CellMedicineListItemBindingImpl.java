/*
 * Concrete binding for cell_medicine_list_item. It maps the view tree into twelve slots, passes
 * eleven of them to the parent constructor as named fields, keeps the root FrameLayout privately
 * and links the included fixed-dosage binding. The constructor ends with invalidateAll, which sets
 * bit 0x2 so the first executeBindings applies the dosage margin. mDirtyFlags is guarded by the
 * object lock. invalidateAll and dosage changes set bits, and hasPendingBindings reads them.
 * executeBindings takes and clears them, applies the margin when 0x2 is set, and rebinds the
 * included binding.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.tellalio.android.argus.R;

public class CellMedicineListItemBindingImpl extends CellMedicineListItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * The root view, kept here only so its mapping tag can be cleared.
     */
    @NonNull
    private final FrameLayout mboundView0;
    /**
     * The value -1 marks every bit dirty until the constructor's invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    static {
        // There are twelve slots: 0 is the root FrameLayout, 1 is the cellMedicineDosage container
        // that includes view_plus_minus_value as slot 2, and 3 to 11 are the views with ids below.
        sIncludes = new ViewDataBinding.IncludedLayouts(12);
        sIncludes.setIncludes(1, 
            new String[] {"view_plus_minus_value"},
            new int[] {2},
            new int[] {R.layout.view_plus_minus_value});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.medicineNameDosageContainer, 3);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.cell_medicine_name, 4);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.cell_medicine_flexible_dosage, 5);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.cell_medicine_update_your_dosage, 6);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.disableEditLayout, 7);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.menuButtonLayout, 8);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.menuButton, 9);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.separator, 10);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.darkenLayout, 11);
    }

    public CellMedicineListItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private CellMedicineListItemBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // One watched local field, index 0, is the fixed dosage binding. Slots are not in field
        // order: darkenLayout comes from slot 11 and disableEditLayout from slot 7. Both are
        // FrameLayouts, so a swapped index would still compile.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.tellalio.android.argus.databinding.ViewPlusMinusValueBinding) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[6]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.FrameLayout) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.view.View) bindings[10]
            );
        // Slots 0 and 1 have no id entry and are found by their layout tags, which are cleared
        // here.
        this.cellMedicineDosage.setTag(null);
        setContainedBinding(this.cellMedicineFixedDosage);

        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // The included binding keeps its own flags, so it must be invalidated separately.
        cellMedicineFixedDosage.invalidateAll();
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
        // rebinds it.
        if (cellMedicineFixedDosage.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // The layout declares no variables, so every id is accepted, ignored, and answered
            // with true.
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner on so the included binding observes with the same lifecycle.
        cellMedicineFixedDosage.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the fixed dosage binding; any other local field id reports no
                // change.
                return onChangeCellMedicineFixedDosage((com.tellalio.android.argus.databinding.ViewPlusMinusValueBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCellMedicineFixedDosage(com.tellalio.android.argus.databinding.ViewPlusMinusValueBinding CellMedicineFixedDosage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Only 0x1 is set here: a dosage change rebinds the included binding but does
                    // not reapply the margin.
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
            dirtyFlags = mDirtyFlags;
            // Reading and clearing under the lock keeps bits set while binding is in progress for
            // the next pass.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
                // Applied on the first bind and after each invalidateAll. The value is the
                // dimension resource in pixels as a float.
                this.cellMedicineFixedDosage.setVerticalValueMargin(getRoot().getResources()
                        .getDimension(R.dimen.cell_medicine_fixed_dosage_vertical_value_margin));
        }
        // Runs on every pass, whichever bits were set.
        executeBindingsOn(cellMedicineFixedDosage);
    }
}
