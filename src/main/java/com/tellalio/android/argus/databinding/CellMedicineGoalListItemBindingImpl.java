/*
 * Concrete binding for cell_medicine_goal_list_item that locates the views, links the included
 * dosage binding and applies one resource value to it. The constructor maps the view tree into
 * seven slots and passes them to the parent constructor. It then keeps the two unnamed container
 * views and calls invalidateAll, which sets bit 0x2. executeBindings copies and clears mDirtyFlags
 * under the lock, applies the vertical value margin only when 0x2 is set, and then rebinds the
 * dosage binding. A change reported by that binding sets only 0x1.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.tellalio.android.argus.R;

public class CellMedicineGoalListItemBindingImpl extends CellMedicineGoalListItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * The root view, kept here only so its mapping tag can be cleared.
     */
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    private final ConstraintLayout mboundView1;
    /**
     * All bits stay set until the constructor's invalidateAll runs, and hasPendingBindings reports
     * true in the meantime.
     */
    private long mDirtyFlags = -1L;

    static {
        // There are seven slots: 0 is the root FrameLayout, 1 is the ConstraintLayout that
        // includes view_plus_minus_value as slot 2, and 3 to 6 are the views with ids.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(1, 
            new String[] {"view_plus_minus_value"},
            new int[] {2},
            new int[] {R.layout.view_plus_minus_value});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.separator, 3);
        sViewsWithIds.put(R.id.selected_checkmark, 4);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.cell_medicine_name, 5);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.cell_medicine_units, 6);
    }

    public CellMedicineGoalListItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private CellMedicineGoalListItemBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // One local field, index 0, is watched, and onFieldChange maps it to cellMedicineDosage.
        super(bindingComponent, root, 1
            , (com.tellalio.android.argus.databinding.ViewPlusMinusValueBinding) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[5]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[6]
            , (hell.views.CheckableImageView) bindings[4]
            , (android.view.View) bindings[3]
            );
        setContainedBinding(this.cellMedicineDosage);

        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Slots 0 and 1 have no id entry and are found by their layout tags, which are cleared
        // here.
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the only bit executeBindings tests, so this is the path that
                // reapplies the dosage margin.
                mDirtyFlags = 0x2L;
        }
        // The included binding keeps its own flags, so it is invalidated separately.
        cellMedicineDosage.invalidateAll();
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
        if (cellMedicineDosage.hasPendingBindings()) {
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
        cellMedicineDosage.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCellMedicineDosage((com.tellalio.android.argus.databinding.ViewPlusMinusValueBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCellMedicineDosage(com.tellalio.android.argus.databinding.ViewPlusMinusValueBinding CellMedicineDosage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // This sets 0x1 but not 0x2. After a dosage change the flags are 0x1, so
                    // executeBindings skips the margin and only rebinds the dosage binding.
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
            // Flags are copied and cleared together under the lock, so bits set while binding is
            // in progress are kept for the next pass.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
                // getDimension returns the dimension resource as a float in pixels for the current
                // display metrics.
                this.cellMedicineDosage.setVerticalValueMargin(getRoot().getResources()
                        .getDimension(R.dimen.cell_medicine_goal_dosage_vertical_value_margin));
        }
        // Runs on every pass, even when no local bit was set.
        executeBindingsOn(cellMedicineDosage);
    }
}
