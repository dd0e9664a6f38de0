/*
 * Maps the registration gift popup's eleven view ids to slots, resolves the views in the
 * constructor and passes them to RegistrationGiftPopupBinding. The root layout from slot 0 serves
 * as mainLayout. A TrialViewModel can be set by variable id 16 or through setViewModel, and it is
 * only stored. The dirty flag is the only other state: invalidateAll sets it and requests a
 * rebind, and executeBindings clears it without touching any view.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyvoria.glucosebuddyfree.R;

/**
 * Ids resolve against this R, except freeTrial, which uses com.tellalio.android.argus.R.
 */
public class RegistrationGiftPopupBindingImpl extends RegistrationGiftPopupBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Eleven ids take slots 1 to 11, leaving slot 0 for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.loader, 1);
        sViewsWithIds.put(R.id.giftImage, 2);
        sViewsWithIds.put(R.id.thanksMsg, 3);
        sViewsWithIds.put(R.id.measurementGift, 4);
        sViewsWithIds.put(R.id.getUnlimited, 5);
        sViewsWithIds.put(R.id.startMeasurements, 6);
        sViewsWithIds.put(R.id.separator, 7);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.freeTrial, 8);
        sViewsWithIds.put(R.id.cancel_anytime, 9);
        sViewsWithIds.put(R.id.terms, 10);
        sViewsWithIds.put(R.id.termsAndService, 11);
    }

    public RegistrationGiftPopupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // A size of 12 covers the eleven mapped slots plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private RegistrationGiftPopupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the superclass's parameter order, not slot order: cancelAnytime
        // comes from slot 9, freeTrial from slot 8 and thanksMsg from slot 3.
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[9]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[8]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (android.view.View) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[7]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[6]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[10]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[11]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            );
        // mainLayout is the root, so its plain tag is cleared before setRootTag links this binding
        // to it. invalidateAll then schedules the first pass.
        this.mainLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets bit 0x2. hasPendingBindings only checks whether any bit is set, and
                // executeBindings resets them all to zero.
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
        // Any other id returns false, telling the caller the variable was not taken. A value for
        // id 16 that is not a TrialViewModel throws ClassCastException at the cast.
        boolean variableSet = true;
        // 16 is the id of the viewModel variable
        if (16 == variableId) {
            setViewModel((com.tellalio.android.argus.main_menu.TrialViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.tellalio.android.argus.main_menu.TrialViewModel ViewModel) {
        // Only the reference is kept: no dirty bit is set and no rebind is requested.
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
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
