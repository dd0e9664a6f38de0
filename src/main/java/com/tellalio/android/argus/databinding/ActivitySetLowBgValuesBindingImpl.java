/*
 * Maps the very-low and very-high value screen's views into the fields of its binding. Without
 * includes or binding expressions, mapBindings fills eight slots from the id table only, the root
 * keeps slot 0, and the constructor passes the other slots in the parent's parameter order. A
 * single dirty bit, bit 1, is set by invalidateAll and cleared by executeBindings, which does
 * nothing more; storing the view model does not mark the binding dirty.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.bgOnboardings.BGInsightViewModel;
import com.cyvoria.glucosebuddyfree.R;

public class ActivitySetLowBgValuesBindingImpl extends ActivitySetLowBgValuesBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header, 1);
        sViewsWithIds.put(R.id.innerText, 2);
        // The very-low field gets slot 3 and the very-high field slot 4; the constructor passes
        // slot 4 before slot 3 because that is the parent's parameter order.
        sViewsWithIds.put(R.id.veryLowBgValue, 3);
        sViewsWithIds.put(R.id.veryHighBGValue, 4);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.text_hint, 5);
        sViewsWithIds.put(R.id.continuebtn, 6);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.startMeasuringBtn, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivitySetLowBgValuesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 covers the root plus the seven id slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivitySetLowBgValuesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observed fields, which is why onFieldChange returns
        // false for every id.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[3]
            );
        // The root is kept privately, and its tag is cleared after mapping.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the mask with bit 1 alone, then schedules a binding pass.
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
        // Only id 16 is handled; any other id returns false with nothing stored.
        if (16 == variableId) {
            setViewModel((BGInsightViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable BGInsightViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The pass only clears the mask; there are no expressions to evaluate.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 1 (0x2L): null
    flag mapping end*/
}
