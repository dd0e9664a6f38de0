/*
 * Supplies the concrete binding for the twenty-four-view layout. A static table sends each view id
 * to a slot from 1 to 24, and mapBindings fills a 25-slot array whose slot 0 is the root. The
 * constructor passes the slots to the superclass in its parameter order and keeps the root in a
 * private field. Rebinding runs on a dirty-flag long: invalidateAll sets it under the lock and
 * schedules a rebind, executeBindings clears it without writing any view property, and
 * hasPendingBindings reports whether it is nonzero.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyvoria.glucosebuddyfree.R;

public class ActivityNewMemberOfferBindingImpl extends ActivityNewMemberOfferBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers do not follow the superclass parameter order; bottomlayout, for example,
        // goes to slot 22, and bindings[22] is passed third to match its third view parameter.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.loader, 1);
        sViewsWithIds.put(R.id.headerTitle, 2);
        sViewsWithIds.put(R.id.strikedText, 3);
        sViewsWithIds.put(R.id.amountText, 4);
        sViewsWithIds.put(R.id.bottomSubText, 5);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.ratingBar, 6);
        sViewsWithIds.put(R.id.star1, 7);
        sViewsWithIds.put(R.id.star2, 8);
        sViewsWithIds.put(R.id.star3, 9);
        sViewsWithIds.put(R.id.star4, 10);
        sViewsWithIds.put(R.id.star5, 11);
        sViewsWithIds.put(R.id.countDownTitle, 12);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.circleViewHour, 13);
        sViewsWithIds.put(R.id.counterHour, 14);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.caloriesText, 15);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.circleViewMinutes, 16);
        sViewsWithIds.put(R.id.counterMinute, 17);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.minuteText, 18);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.circleViewSeconds, 19);
        sViewsWithIds.put(R.id.counterSeconds, 20);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.secondText, 21);
        sViewsWithIds.put(R.id.bottomlayout, 22);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.startMeasuringBtn, 23);
        sViewsWithIds.put(R.id.notNow, 24);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ActivityNewMemberOfferBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 25 is the root slot plus the 24 ids in the table, so it must stay one more than
        // the largest slot number.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private ActivityNewMemberOfferBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view's class in the layout, or constructing the binding throws
        // ClassCastException.
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[22]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[15]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[16]
            , (android.widget.RelativeLayout) bindings[19]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[12]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[14]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[17]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[20]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (android.view.View) bindings[1]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[18]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[24]
            , (android.widget.LinearLayout) bindings[6]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[21]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[23]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Removes the marker tag that mapBindings used to recognise the root; setRootTag then
        // stores this binding on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Ends construction with work pending, so the first scheduled pass runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value means pending, and invalidateAll always stores 2; the lock
                // keeps this write from interleaving with the reset in executeBindings.
                mDirtyFlags = 2;
        }
        // Schedules executeBindings for a later pass instead of running it now, so repeated calls
        // share one rebind.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock that writes them, so a reset in progress on another
        // thread is seen consistently.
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
        // Only id 16 reaches setViewModel, and a value of another type throws ClassCastException;
        // any other id returns false.
        if (16 == variableId) {
            setViewModel((com.tellalio.android.argus.onboarding.GBOnBoardingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.tellalio.android.argus.onboarding.GBOnBoardingViewModel ViewModel) {
        // Stores the reference only; it changes no flag and requests no rebind.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass was told there are zero observable fields, so no change notification can
        // arrive, and false means nothing needs rebinding.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting to 0 is the whole rebind, so hasPendingBindings returns false from here
            // until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // all bits set until the first invalidateAll
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
