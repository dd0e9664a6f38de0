/*
 * Resolves the premium trial popup's views by id and stores a TrialViewModel supplied through
 * setVariable or setViewModel. The root ConstraintLayout comes from slot 0 and serves as
 * mainLayout instead of a separate field. No expressions are evaluated: executeBindings only
 * clears the dirty flag. Setting the view model neither marks a flag nor requests a rebind.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyvoria.glucosebuddyfree.R;

/**
 * Ids resolve against this R. The view classes come from com.tellalio.android.argus.
 */
public class PremiumTrialPopupBindingImpl extends PremiumTrialPopupBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Seven ids take slots 1 to 7, and slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.loader, 1);
        sViewsWithIds.put(R.id.week_free_trial, 2);
        sViewsWithIds.put(R.id.all_premium_features, 3);
        sViewsWithIds.put(R.id.cancel_anytime, 4);
        sViewsWithIds.put(R.id.okButton, 5);
        sViewsWithIds.put(R.id.terms, 6);
        sViewsWithIds.put(R.id.termsAndService, 7);
    }

    public PremiumTrialPopupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // A size of 8 covers the seven mapped slots plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private PremiumTrialPopupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the superclass's parameter order, not slot order:
        // allPremiumFeatures comes from slot 3 and weekFreeTrial from slot 2.
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (android.view.View) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[5]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[6]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[7]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            );
        // mainLayout is the root, so its plain tag is cleared here before setRootTag links this
        // binding to it.
        this.mainLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets bit 0x2 to mark the pending rebind. executeBindings clears every bit,
                // whichever one was set.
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
        // Any id other than the view model's returns false, telling the caller the variable was
        // not taken. A value for id 16 that is not a TrialViewModel throws ClassCastException at
        // the cast.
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
        // Only stores the reference; the views are not updated from it.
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
