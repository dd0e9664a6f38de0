/*
 * Concrete binding for the trial popup layout that finds its sixteen views in one pass, passes
 * them to the superclass fields and tracks whether a rebind is pending. mapBindings fills an array
 * whose slot 0 is the root ConstraintLayout and whose slots 1 to 15 come from the id table. The
 * private constructor then casts each slot into the superclass parameter order. invalidateAll sets
 * a dirty-flag word, hasPendingBindings reads it and executeBindings clears it, writing no model
 * data into the views.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyvoria.glucosebuddyfree.R;

public class ActivityLastChanceTrialPopupBindingImpl extends ActivityLastChanceTrialPopupBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Each view id maps to its slot in the binding array; slot 0 is kept for the root, which has
     * no entry here.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.loader, 1);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.premiumFeatureView, 2);
        sViewsWithIds.put(R.id.premiumIcon, 3);
        sViewsWithIds.put(R.id.all_premium_features, 4);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.trialView, 5);
        sViewsWithIds.put(R.id.trialIcon, 6);
        sViewsWithIds.put(R.id.free_trial, 7);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.cancelView, 8);
        sViewsWithIds.put(R.id.cancelIcon, 9);
        sViewsWithIds.put(R.id.cancel_at_anytime, 10);
        sViewsWithIds.put(R.id.lastChanceTrial, 11);
        sViewsWithIds.put(R.id.claimTrail, 12);
        sViewsWithIds.put(R.id.renewText, 13);
        sViewsWithIds.put(R.id.terms, 14);
        sViewsWithIds.put(R.id.termsAndService, 15);
    }

    public ActivityLastChanceTrialPopupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Sixteen slots: the root plus the fifteen table entries.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private ActivityLastChanceTrialPopupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are read in superclass parameter order, so allPremiumFeatures reads slot 4 and
        // trialView reads slot 5. A wrong index would cast the wrong view or throw
        // ClassCastException.
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[10]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[9]
            , (android.widget.RelativeLayout) bindings[8]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[12]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[7]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[11]
            , (android.view.View) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[3]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[13]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[14]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[15]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[6]
            , (android.widget.RelativeLayout) bindings[5]
            );
        // The root is exposed here as mainLayout, so its tag is cleared through that field before
        // this binding is attached to the root view.
        this.mainLayout.setTag(null);
        setRootTag(root);
        // Marking everything dirty makes the first bind pass run.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value means a rebind is pending; the field starts with all bits set.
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
        // Only id 16 is handled. Other ids return false and change nothing, and a value of another
        // type under id 16 fails the cast.
        if (16 == variableId) {
            setViewModel((com.tellalio.android.argus.main_menu.TrialViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.tellalio.android.argus.main_menu.TrialViewModel ViewModel) {
        // Stores the reference only, without requesting a rebind.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass was given zero local fields, so there is nothing to observe and this
        // always reports no change.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass; no view property is set from the model.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
