/*
 * Binds the onboarding starter-kit layout's views to typed fields and holds an onboarding view
 * model, but writes nothing to the views. The static table gives each view that has an id a slot
 * in the array that mapBindings fills. The private constructor passes those slots to the
 * base-class constructor by position, then invalidateAll queues a first pass. Each pass only
 * clears the dirty bits, because executeBindings reads no state. setViewModel stores the model but
 * sets no bit and requests no rebind.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvoria.glucosebuddyfree.R;

public class ActivityOnboardingStarterkitBindingImpl extends ActivityOnboardingStarterkitBinding {

    /**
     * No included layouts here, so mapBindings gets no include table.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each put maps a view id to its slot in the bindings array. Slots 1 to 28 are used and
        // slot 0 is the root, so the 29 passed to mapBindings covers indices 0 to 28. If a slot
        // number here changes, the matching cast in the private constructor must change with it.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.loader, 1);
        sViewsWithIds.put(R.id.cross, 2);
        sViewsWithIds.put(R.id.headerText, 3);
        sViewsWithIds.put(R.id.fitnessBuddyPremiumText, 4);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.trialLayout, 5);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.headerView, 6);
        sViewsWithIds.put(R.id.headerImage, 7);
        sViewsWithIds.put(R.id.programName, 8);
        sViewsWithIds.put(R.id.featureTitle, 9);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.premiumFeatureView, 10);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.checkView3, 11);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.checkMark3, 12);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.programDesignedIcon3, 13);
        sViewsWithIds.put(R.id.unlimitedMeasurements, 14);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.trialView, 15);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.checkView2, 16);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.checkMark2, 17);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.programDesignedIcon2, 18);
        sViewsWithIds.put(R.id.heartRateReport, 19);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.cancelView, 20);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.checkView1, 21);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.checkMark1, 22);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.programDesignedIcon, 23);
        sViewsWithIds.put(R.id.improve_diet, 24);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.billingText, 25);
        sViewsWithIds.put(R.id.startProgram, 26);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.startProgramText, 27);
        sViewsWithIds.put(R.id.cancelProgram, 28);
    }
    /**
     * The root ConstraintLayout from slot 0. It is kept only so that its tag can be cleared.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityOnboardingStarterkitBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and returns a 29-entry array of views, which the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    private ActivityOnboardingStarterkitBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base-class constructor's parameter order, not slot order: the first
        // view passed is slot 25, the second slot 28, the third slot 20. The 0 means no observed
        // fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[25]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[28]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[12]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.RelativeLayout) bindings[16]
            , (android.widget.RelativeLayout) bindings[11]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[9]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[19]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[24]
            , (android.view.View) bindings[1]
            , (android.widget.LinearLayout) bindings[10]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[23]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[18]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[13]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[8]
            , (android.widget.RelativeLayout) bindings[26]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[27]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[15]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[14]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag once mapping is done.
        this.mboundView0.setTag(null);
        // Links the root view to this binding, so a lookup from the view returns it.
        setRootTag(root);
        // Called last, after every field is assigned, because it queues a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so the all-ones start value becomes exactly 0x2 before
                // the first pass.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, e.g. the 0x2 left by invalidateAll before its pass
            // runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 16 is the only variable id accepted. Any other id changes nothing and returns false, so
        // the caller can tell it was not applied.
        if (16 == variableId) {
            setViewModel((com.tellalio.android.argus.onboarding.GBOnBoardingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.tellalio.android.argus.onboarding.GBOnBoardingViewModel ViewModel) {
        // Only stores the reference. No dirty bit is set and no rebind requested, so this call
        // alone starts no binding pass.
        this.mViewModel = ViewModel;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No view takes a value from the model, so a pass only resets the flags to 0.
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever marks this binding dirty.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
