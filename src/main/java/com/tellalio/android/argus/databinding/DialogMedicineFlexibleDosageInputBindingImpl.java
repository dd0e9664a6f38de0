/*
 * Binds the flexible-dosage input dialog layout. It holds an included input-field binding and a
 * text view for the last dosage, and turns two variables, a medicine name and a last-dosage
 * Integer, into view text. Each setter stores its value, sets its bit in mDirtyFlags and requests
 * a rebind. executeBindings later takes and clears the flags under the lock and updates only the
 * views whose bits are set. Changes inside the included binding arrive through onFieldChange, and
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each pass through to
 * that binding so both stay in step.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.tellalio.android.argus.R;

public class DialogMedicineFlexibleDosageInputBindingImpl extends DialogMedicineFlexibleDosageInputBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Eight slots, one for each view the base class collects. Slot 1 is the container that
        // holds the include, and the root of the included view_dialog_input_field binding lands in
        // slot 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(1, 
            new String[] {"view_dialog_input_field"},
            new int[] {3},
            new int[] {com.tellalio.android.argus.R.layout.view_dialog_input_field});
        // Views found by id rather than by binding tag fill slots 4 to 7, while slots 0, 1 and 2
        // come from tagged views.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.lastDosageTakenLayout, 4);
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.doneButton, 6);
        sViewsWithIds.put(R.id.cancelButton, 7);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    /**
     * mapBindings walks root and fills the 8-slot array, which the private constructor then casts
     * into typed view fields.
     */
    public DialogMedicineFlexibleDosageInputBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private DialogMedicineFlexibleDosageInputBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is declared: the included binding, which is watched as local field id 0.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[6]
            , (com.tellalio.android.argus.databinding.ViewDialogInputFieldBinding) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[5]
            );
        // Registers the include as a child of this binding so that its property changes reach
        // onFieldChange with local field id 0.
        setContainedBinding(this.flexibleDosageInput);
        // Binding tags are cleared once the views are mapped, so the views no longer carry layout
        // markers.
        this.lastDosageTakenTextView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Marks everything stale so that the first pass writes every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. 0x8 alone already matches every mask tested in
                // executeBindings (0x8, 0xa, 0xc), so every view refreshes.
                mDirtyFlags = 0x8L;
        }
        // The include keeps its own dirty flags, so it must be invalidated separately.
        flexibleDosageInput.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending change inside the include also counts, even when this binding's own flags are
        // clear.
        if (flexibleDosageInput.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Dispatches on the numeric variable id. Any other id leaves the state untouched and returns
     * false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variable id 9: medicineName
        if (9 == variableId) {
            setMedicineName((java.lang.String) variable);
        }
        // variable id 7: lastDosageTaken
        else if (7 == variableId) {
            setLastDosageTaken((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMedicineName(@Nullable java.lang.String MedicineName) {
        this.mMedicineName = MedicineName;
        synchronized(this) {
            // OR rather than assign, so bits set by other setters before the next pass are kept.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setLastDosageTaken(@Nullable java.lang.Integer LastDosageTaken) {
        this.mLastDosageTaken = LastDosageTaken;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The include gets the same owner, so anything it observes follows the same lifecycle.
        flexibleDosageInput.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the include, is observed; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeFlexibleDosageInput((com.tellalio.android.argus.databinding.ViewDialogInputFieldBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFlexibleDosageInput(com.tellalio.android.argus.databinding.ViewDialogInputFieldBinding FlexibleDosageInput, int fieldId) {
        // field id 0: any property changed
        if (fieldId == 0) {
            synchronized(this) {
                    // No mask in executeBindings tests 0x1 on its own. A pass started by this bit
                    // therefore only reaches executeBindingsOn at the end. Returning true lets the
                    // base class schedule that pass.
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
            // Copying and then zeroing under the lock means a setter running during the pass sets
            // a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String medicineName = mMedicineName;
        java.lang.Integer lastDosageTaken = mLastDosageTaken;
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxLastDosageTaken = null;
        java.lang.String medicineNameRootGetResourcesGetStringComTellalioAndroidArgusRStringMedicineDosageQuestion = null;

        // 0xa is medicineName (0x2) plus 0x8. For example, after only setMedicineName, dirtyFlags
        // is 0x2: the title is rebuilt here, while the 0xc and 0x8 branches are skipped.
        if ((dirtyFlags & 0xaL) != 0) {
                // read root.getResources().getString(com.tellalio.android.argus.R.string.medicine_dosage_question)
                medicineNameRootGetResourcesGetStringComTellalioAndroidArgusRStringMedicineDosageQuestion = getRoot().getResources().getString(com.tellalio.android.argus.R.string.medicine_dosage_question);

                // read String.format(root.getResources().getString(com.tellalio.android.argus.R.string.medicine_dosage_question), medicineName)
                medicineNameRootGetResourcesGetStringComTellalioAndroidArgusRStringMedicineDosageQuestion = java.lang.String.format(medicineNameRootGetResourcesGetStringComTellalioAndroidArgusRStringMedicineDosageQuestion, medicineName);
        }
        // 0xc is lastDosageTaken (0x4) plus 0x8. The Integer, possibly null, is safely unboxed
        // (null becomes 0) before it is passed to String.format.
        if ((dirtyFlags & 0xcL) != 0) {
                // read lastDosageTakenTextView.getResources().getString(com.tellalio.android.argus.R.string.x_units)
                androidxDatabindingViewDataBindingSafeUnboxLastDosageTaken = lastDosageTakenTextView.getResources().getString(com.tellalio.android.argus.R.string.x_units);

                // read String.format(lastDosageTakenTextView.getResources().getString(com.tellalio.android.argus.R.string.x_units), lastDosageTaken)
                androidxDatabindingViewDataBindingSafeUnboxLastDosageTaken = java.lang.String.format(androidxDatabindingViewDataBindingSafeUnboxLastDosageTaken, ViewDataBinding.safeUnbox(lastDosageTaken));
        }
        // The units hint is a fixed resource string, so it is written only on a full invalidate.
        if ((dirtyFlags & 0x8L) != 0) {
            this.flexibleDosageInput.setHint(getRoot().getResources().getString(com.tellalio.android.argus.R.string.units));
        }
        // Uses the same mask as the block that built the title, because the local stays null
        // whenever that mask is clear.
        if ((dirtyFlags & 0xaL) != 0) {
            this.flexibleDosageInput.setTitle(medicineNameRootGetResourcesGetStringComTellalioAndroidArgusRStringMedicineDosageQuestion);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            this.lastDosageTakenTextView.setHint(androidxDatabindingViewDataBindingSafeUnboxLastDosageTaken);
        }
        // Runs the include's pending bindings last, after its title and hint have been set in this
        // pass.
        executeBindingsOn(flexibleDosageInput);
    }
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x8 before
     * any pass runs.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): flexibleDosageInput
        flag 1 (0x2L): medicineName
        flag 2 (0x4L): lastDosageTaken
        flag 3 (0x8L): null
    flag mapping end*/
}
