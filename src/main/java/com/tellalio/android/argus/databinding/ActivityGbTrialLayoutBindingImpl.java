/*
 * Concrete binding for the trial layout that locates its views and holds a view model, but has no
 * expressions to apply. The static table maps twenty view ids to slots 1 to 20 of a 21-slot array,
 * and slot 0 is the root ConstraintLayout. The constructor passes those slots to the base class in
 * field order, not slot order. setViewModel only stores the reference and executeBindings only
 * clears the dirty flags, so the flags serve just hasPendingBindings and rebind scheduling.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyvoria.glucosebuddyfree.R;

public class ActivityGbTrialLayoutBindingImpl extends ActivityGbTrialLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The ids come from two R classes, as written. Each slot number here must match the index
        // the constructor reads for that view.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.loader, 1);
        sViewsWithIds.put(R.id.cross, 2);
        sViewsWithIds.put(R.id.headerText, 3);
        sViewsWithIds.put(R.id.fitnessBuddyPremiumText, 4);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.trialLayout, 5);
        sViewsWithIds.put(R.id.featureTitle, 6);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.premiumFeatureView, 7);
        sViewsWithIds.put(R.id.premiumIcon, 8);
        sViewsWithIds.put(R.id.all_premium_features, 9);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.trialView, 10);
        sViewsWithIds.put(R.id.trialIcon, 11);
        sViewsWithIds.put(R.id.free_trial, 12);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.cancelView, 13);
        sViewsWithIds.put(R.id.cancelIcon, 14);
        sViewsWithIds.put(R.id.cancel_at_anytime, 15);
        sViewsWithIds.put(R.id.trialText, 16);
        sViewsWithIds.put(R.id.premiumText, 17);
        sViewsWithIds.put(R.id.nextBtnView, 18);
        sViewsWithIds.put(R.id.claimTrail, 19);
        sViewsWithIds.put(R.id.termsAndService, 20);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * All bits stay set until the constructor's invalidateAll replaces them with 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityGbTrialLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is the array length: the root at slot 0 plus the twenty ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ActivityGbTrialLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the base constructor's alphabetical order, so the slots are read
        // out of sequence. For example, allPremiumFeatures comes from slot 9, cancelAtAnytime from
        // slot 15 and loader from slot 1.
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[9]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[15]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[14]
            , (android.widget.RelativeLayout) bindings[13]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[19]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[6]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[12]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (android.view.View) bindings[1]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.RelativeLayout) bindings[7]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[8]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[17]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[20]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[16]
            , (android.widget.RelativeLayout) bindings[10]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag before setRootTag links the root view to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The assignment replaces every earlier bit with 0x2 alone.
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
        // Only id 16 is accepted. Any other id returns false and leaves the view model unchanged.
        boolean variableSet = true;
        // 16 is the id of the viewModel variable
        if (16 == variableId) {
            // Passing a non-GBOnBoardingViewModel object for id 16 throws ClassCastException.
            setViewModel((com.tellalio.android.argus.onboarding.GBOnBoardingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.onboarding.GBOnBoardingViewModel ViewModel) {
        // No dirty bit, notifyPropertyChanged or rebind request follows. Listeners of the
        // viewModel property therefore hear nothing, and hasPendingBindings is unchanged.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to apply here; clearing the flags is what makes hasPendingBindings
            // return false afterwards.
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
