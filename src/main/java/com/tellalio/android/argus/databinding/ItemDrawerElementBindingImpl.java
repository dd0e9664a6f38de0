/*
 * Fills a drawer row's two text views from a CategoryModel through bindItemName and bindItemValue.
 * setDrawerItem stores the model, sets bit 0x1 and requests a rebind, while invalidateAll sets bit
 * 0x4. executeBindings clears the flags under the lock and runs both binders when either bit is
 * set. The view model is stored but plays no part in the bindings.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;

public class ItemDrawerElementBindingImpl extends ItemDrawerElementBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // drawerItemContent is found by id and placed in slot 3, while the root and the two text
        // views come from binding tags as slots 0–2, making four slots in all.
        sViewsWithIds.put(R.id.drawerItemContent, 3);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final com.tellalio.android.argus.view.XMLTypefaceTextView mboundView1;
    @NonNull
    private final com.tellalio.android.argus.view.XMLTypefaceTextView mboundView2;

    public ItemDrawerElementBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemDrawerElementBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // With a local field count of 0, nothing inside the model is observed, so changes to its
        // data show only after setDrawerItem or invalidateAll.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Replaces the initial all-ones flag value with 0x4, so the first rebind runs both
        // binders.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        // 3 selects the drawer item and 16 the view model; any other id returns false.
        if (3 == variableId) {
            setDrawerItem((com.tellalio.android.argus.v3logger.CategoryModel) variable);
        }
        else if (16 == variableId) {
            setViewModel((com.tellalio.android.argus.v3logger.LoggingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDrawerItem(@Nullable com.tellalio.android.argus.v3logger.CategoryModel DrawerItem) {
        this.mDrawerItem = DrawerItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel ViewModel) {
        // Sets no flag and requests no rebind, because no binding reads the view model.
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
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.tellalio.android.argus.v3logger.CategoryModel drawerItem = mDrawerItem;
        // 0x5 combines bit 0x1 (new item) and bit 0x4 (full refresh). For example, after
        // setDrawerItem the flags are 0x1, and 0x1 & 0x5 is nonzero, so both binders run,
        // receiving the item even when it is null.
        if ((dirtyFlags & 0x5L) != 0) {

            com.tellalio.android.argus.v3logger.drawer.DrawerBinderKt.bindItemName(this.mboundView1, drawerItem);
            com.tellalio.android.argus.v3logger.drawer.DrawerBinderKt.bindItemValue(this.mboundView2, drawerItem);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
