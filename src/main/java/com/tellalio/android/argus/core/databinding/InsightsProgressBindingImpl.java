/*
 * Concrete binding for insights_progress, with no variables or expressions. It locates the
 * RelativeLayout root and the two text views, fills the parent's fields, tags the root and marks
 * itself dirty. executeBindings only clears that flag, because nothing in the layout is bound to
 * data.
 */
package com.tellalio.android.argus.core.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.core.R;

public class InsightsProgressBindingImpl extends InsightsProgressBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Both text views are matched by resource id: a view with id upper_textview goes to slot 1
        // and lower_textview to slot 2. The private constructor reads those same slots back.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.upper_textview, 1);
        sViewsWithIds.put(R.id.lower_textview, 2);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    private long mDirtyFlags = -1L;
    public InsightsProgressBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the RelativeLayout root in slot 0, plus the two ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private InsightsProgressBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent takes the lower view first, so bindings[2] becomes lowerTextview and
        // bindings[1] becomes upperTextview.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's marker tag once mapBindings has used it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any nonzero value makes hasPendingBindings return true until executeBindings resets
            // it to 0.
            mDirtyFlags = 0x1L;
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
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
