/*
 * Binds a calendar week-day cell: two text views show a day label and a day number, and the root
 * layout's selected state follows a boolean. Each setter stores its value, sets that value's bit
 * in mDirtyFlags under the lock, announces the change and requests a rebind. executeBindings takes
 * and clears the flags, then updates only the views whose own bit, or the 0x8 refresh bit, is set.
 * The constructor maps and untags the views before invalidateAll queues the first full pass.
 */
package com.tellalio.android.argus.databinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.BR;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

public class DiabetesCalendarWeekDayViewBindingImpl extends DiabetesCalendarWeekDayViewBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no id-only views, every slot is filled from views that carry binding expressions.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.tellalio.android.argus.view.XMLTypefaceTextView mboundView1;
    @NonNull
    private final com.tellalio.android.argus.view.XMLTypefaceTextView mboundView2;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public DiabetesCalendarWeekDayViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots are filled: the root layout in slot 0, the day-label text in slot 1 and the
        // day-number text in slot 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private DiabetesCalendarWeekDayViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the refresh bit and appears in all three masks, so the next pass sets the
                // selection and both texts.
                mDirtyFlags = 0x8L;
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
        if (BR.weekDayText == variableId) {
            setWeekDayText((java.lang.String) variable);
        }
        else if (BR.weekDayNumber == variableId) {
            setWeekDayNumber((java.lang.String) variable);
        }
        else if (BR.isCurrent == variableId) {
            // The cast to boolean unboxes the value, so a null or non-Boolean variable for this id
            // throws instead of returning false.
            setIsCurrent((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setWeekDayText(@Nullable java.lang.String WeekDayText) {
        this.mWeekDayText = WeekDayText;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.weekDayText);
        super.requestRebind();
    }
    public void setWeekDayNumber(@Nullable java.lang.String WeekDayNumber) {
        this.mWeekDayNumber = WeekDayNumber;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.weekDayNumber);
        super.requestRebind();
    }
    public void setIsCurrent(boolean IsCurrent) {
        this.mIsCurrent = IsCurrent;
        synchronized(this) {
            // Bit 0x4 marks only the selection as stale, so the two texts are not rewritten.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.isCurrent);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock. A setter that runs after this point
            // sets its bit again, so its value is applied by a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String weekDayText = mWeekDayText;
        java.lang.String weekDayNumber = mWeekDayNumber;
        // The fields are read after the flags are cleared. A setter writes its field before
        // setting its bit, so a value read early here is applied again on the extra pass rather
        // than being missed.
        boolean isCurrent = mIsCurrent;

        // Mask 0xc is the isCurrent bit 0x4 plus the refresh bit. For example, after only
        // setIsCurrent(true) the flags are 0x4: the root becomes selected, while 0x4 & 0x9 and 0x4
        // & 0xa are both 0, so the texts are left untouched.
        if ((dirtyFlags & 0xcL) != 0) {
            // api target 1

            this.mboundView0.setSelected(isCurrent);
        }
        // Mask 0x9 is the day-label bit 0x1 plus the refresh bit.
        if ((dirtyFlags & 0x9L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, weekDayText);
        }
        // Mask 0xa is the day-number bit 0x2 plus the refresh bit.
        if ((dirtyFlags & 0xaL) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, weekDayNumber);
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): weekDayText
        flag 1 (0x2L): weekDayNumber
        flag 2 (0x4L): isCurrent
        flag 3 (0x8L): null
    flag mapping end*/
    //end
}
