/*
 * Binds a dialog that asks about a medicine: a question text built from the medicine name, above
 * an included fixed-dosage layout and yes/no buttons. setMedicineName stores the name, sets flag 1
 * and requests a rebind. executeBindings then formats the question string into the text view in
 * slot 1 and runs the included binding. Flag 0 tracks changes inside the included binding, and
 * flag 2 is the full-invalidate bit. Invalidation, pending checks and the lifecycle owner are all
 * passed down to the included binding.
 */
package com.tellalio.android.argus.databinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.BR;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

public class DialogMedicineDosageTypeQuestionBindingImpl extends DialogMedicineDosageTypeQuestionBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five slots: 0 root, 1 question text, 2 included fixed-dosage layout, 3 yesButton, 4
        // noButton. The include hangs off the root at index 0.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"view_fixed_dosage"},
            new int[] {2},
            new int[] {com.tellalio.android.argus.R.layout.view_fixed_dosage});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.tellalio.android.argus.R.id.yesButton, 3);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.noButton, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Held privately because the base class exposes no field for it; executeBindings writes the
     * formatted question into it.
     */
    @NonNull
    private final com.tellalio.android.argus.view.XMLTypefaceTextView mboundView1;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public DialogMedicineDosageTypeQuestionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DialogMedicineDosageTypeQuestionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 covers the included binding. The superclass takes noButton before
        // yesButton, so slot 4 is passed ahead of slot 3.
        super(bindingComponent, root, 1
            , (com.tellalio.android.argus.databinding.ViewFixedDosageBinding) bindings[2]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[3]
            );
        setContainedBinding(this.fixedDosageView);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The question view carries a bound expression, so it is captured and its mapping tag
        // cleared just as for the root.
        this.mboundView1 = (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x4 marks every expression for rewrite. The mask 0x6 in
                // executeBindings includes bit 2, so the question text is rebuilt even if no name
                // has been set.
                mDirtyFlags = 0x4L;
        }
        fixedDosageView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (fixedDosageView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the medicineName id is accepted; any other id returns false, telling the caller
        // that the variable does not belong to this layout.
        if (BR.medicineName == variableId) {
            setMedicineName((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMedicineName(@Nullable java.lang.String MedicineName) {
        // Setting the same name again still dirties flag 1 and reformats the text. A null name
        // reaches String.format unchanged.
        this.mMedicineName = MedicineName;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Observers of this binding learn that medicineName changed here; the view itself is
        // updated only when the requested rebind runs.
        notifyPropertyChanged(BR.medicineName);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        fixedDosageView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFixedDosageView((com.tellalio.android.argus.databinding.ViewFixedDosageBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFixedDosageView(com.tellalio.android.argus.databinding.ViewFixedDosageBinding FixedDosageView, int fieldId) {
        // Only a whole-binding change from the included layout sets flag 0; specific property ids
        // are ignored.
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
        // The name is read once after the flags are taken, so both blocks below use the same
        // value.
        java.lang.String medicineName = mMedicineName;
        java.lang.String stringFormatMboundView1AndroidStringMedicineDosageQuestionMedicineName = null;

        // Mask 0x6 is flag 1 (name) or flag 2 (full). After setMedicineName alone, dirtyFlags is
        // 0x2 and 0x2 & 0x6 = 2, so the text is rebuilt. A change only inside the included binding
        // (0x1) gives 0x1 & 0x6 = 0 and skips it.
        if ((dirtyFlags & 0x6L) != 0) {

                // read String.format(@android:string/medicine_dosage_question, medicineName)
                stringFormatMboundView1AndroidStringMedicineDosageQuestionMedicineName = java.lang.String.format(mboundView1.getResources().getString(R.string.medicine_dosage_question), medicineName);
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, stringFormatMboundView1AndroidStringMedicineDosageQuestionMedicineName);
        }
        // The included binding runs last, after this layout's own text has been set.
        executeBindingsOn(fixedDosageView);
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fixedDosageView
        flag 1 (0x2L): medicineName
        flag 2 (0x4L): null
    flag mapping end*/
    //end
}
