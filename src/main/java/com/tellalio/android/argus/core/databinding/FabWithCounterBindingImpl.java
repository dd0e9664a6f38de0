/*
 * Concrete binding for fab_with_counter, built from an array of root views and carrying no
 * variables or expressions. Construction collects the bound views, hands them to the parent's
 * fields, tags the roots and marks the binding dirty. executeBindings then has nothing to write to
 * any view and only clears that dirty state.
 */
package com.tellalio.android.argus.core.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class FabWithCounterBindingImpl extends FabWithCounterBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Starts with all bits set. The constructor's invalidateAll narrows it to 0x1, so
     * hasPendingBindings answers true until the first executeBindings clears it.
     */
    private long mDirtyFlags = -1L;
    public FabWithCounterBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // Two slots and no id table, so both views are found through their binding tags. As the
        // casts below show, slot 0 holds the button and slot 1 the counter.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 2, sIncludes, sViewsWithIds));
    }
    private FabWithCounterBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 0
            , (android.widget.TextView) bindings[1]
            , (com.tellalio.android.argus.view.FloatingActionButton) bindings[0]
            );
        this.counter.setTag(null);
        this.fab.setTag(null);
        // Records this binding on each root, so a later lookup from any of those views returns it.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
