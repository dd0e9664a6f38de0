/*
 * Binds a dialog layout that holds one included input-field layout plus two buttons, and keeps the
 * included binding in step with its own. The constructor maps four views, registers the included
 * binding as contained, then invalidates. invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings each pass the call on to the included binding. A change reported by the included
 * binding sets flag 0 through onFieldChange; since this layout has no variables of its own, that
 * only schedules another pass.
 */
package com.tellalio.android.argus.databinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.BR;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

public class DialogBloodGlucoseRangeInputBindingImpl extends DialogBloodGlucoseRangeInputBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Four slots: 0 root, 1 included input field, 2 doneButton, 3 cancelButton. The include is
        // registered under the root (index 0), so mapBindings creates the nested binding from
        // view_dialog_input_field and stores it in slot 1.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"view_dialog_input_field"},
            new int[] {1},
            new int[] {com.tellalio.android.argus.R.layout.view_dialog_input_field});
        sViewsWithIds = new android.util.SparseIntArray();
        // These views have ids but no expressions; they are found by id and put in the given
        // slots.
        sViewsWithIds.put(com.tellalio.android.argus.R.id.doneButton, 2);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.cancelButton, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public DialogBloodGlucoseRangeInputBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DialogBloodGlucoseRangeInputBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 counts observed local fields, and the included binding is field 0. The superclass
        // takes cancel before done, so slot 3 is passed ahead of slot 2.
        super(bindingComponent, root, 1
            , (com.tellalio.android.argus.databinding.ViewDialogInputFieldBinding) bindings[1]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[2]
            );
        // Ties the included binding to this one, so that it is rebound along with this one and its
        // changes come back through onFieldChange.
        setContainedBinding(this.bloodGlucoseInput);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 1 (0x2) is the full-invalidate bit. Assigning it drops a pending flag 0,
                // which a full pass covers anyway.
                mDirtyFlags = 0x2L;
        }
        // The included binding is invalidated too; without this, its own hint and title would not
        // be rewritten.
        bloodGlucoseInput.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts as pending here, so anyone waiting on this
        // binding also waits for the nested one.
        if (bloodGlucoseInput.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }


    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed down so the included binding observes lifecycle-aware data against the same
        // owner.
        bloodGlucoseInput.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBloodGlucoseInput((com.tellalio.android.argus.databinding.ViewDialogInputFieldBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBloodGlucoseInput(com.tellalio.android.argus.databinding.ViewDialogInputFieldBinding BloodGlucoseInput, int fieldId) {
        // Only a whole-binding change (BR._all) sets flag 0. Any specific property id returns
        // false and leaves the flags as they were.
        if (fieldId == BR._all) {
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The only work in a pass is running the included binding's pending bindings.
        executeBindingsOn(bloodGlucoseInput);
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): bloodGlucoseInput
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
