/*
 * Binds the reminder-settings layout to its views. A static table maps eight view ids to slots 1–8
 * of a nine-slot array, slot 0 holding the root LinearLayout, and the private constructor casts
 * each slot and hands it to the superclass. The binding accepts one variable, a calendar view
 * model, but no view reads it, so a rebind only clears the dirty flags.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvoria.glucosebuddyfree.R;

public class FragmentReminderSettingsBindingImpl extends FragmentReminderSettingsBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each number is the index that mapBindings fills in the bindings array, and the private
        // constructor reads these same indexes back; for example, the time picker put at 8 is cast
        // from bindings[8].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.healthRecordLayout, 1);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.dailtTitle, 2);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.dailyReminderText, 3);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.toggleButton, 4);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.timeLayoutView, 5);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.atWhatTime, 6);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.timeValue, 7);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.timePicker, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentReminderSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots are needed: slot 0 for the root plus the eight id-mapped slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentReminderSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are registered, which is why
        // onFieldChange has no cases.
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[6]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.TimePicker) bindings[8]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[7]
            , (android.widget.CheckBox) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag mapBindings used to place the root in slot 0.
        this.mboundView0.setTag(null);
        // Links the root view to this binding so a later lookup of the binding from the view finds
        // this instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only flag this binding sets, and it keeps hasPendingBindings true
                // until executeBindings runs.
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
        // 16 is the id the view model is registered under; any other id returns false, telling the
        // caller the variable was not taken.
        if (16 == variableId) {
            setViewModel((com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel ViewModel) {
        // Stores the model without setting a dirty flag or requesting a rebind, because no view in
        // this binding depends on it.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to push to the views, so zeroing the flags only ends the pending
            // state.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
