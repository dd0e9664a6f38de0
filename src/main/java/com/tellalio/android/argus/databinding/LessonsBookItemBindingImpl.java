/*
 * Binds the lesson book item layout. A static table maps eleven view ids to slots, and the
 * constructor resolves the views into those slots and hands them to the superclass. The dirty flag
 * records whether a rebind is still owed. No data is bound to any view, so executeBindings only
 * clears the flag. Most ids resolve against the app's R, but the progress bar id comes from the
 * core package's R.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;

public class LessonsBookItemBindingImpl extends LessonsBookItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id maps to a slot in the array that mapBindings fills. Slot 0 is left for the root
        // layout, so the mapped slots run from 1 to 11.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.containerView, 1);
        sViewsWithIds.put(R.id.containerViewChild, 2);
        sViewsWithIds.put(R.id.itemTitle, 3);
        sViewsWithIds.put(R.id.progressLayout, 4);
        sViewsWithIds.put(R.id.progressText, 5);
        sViewsWithIds.put(com.tellalio.android.argus.core.R.id.progressBar, 6);
        sViewsWithIds.put(R.id.completionIndicator, 7);
        sViewsWithIds.put(R.id.lockButton, 8);
        sViewsWithIds.put(R.id.itemDotView, 9);
        sViewsWithIds.put(R.id.gb_cell_dot1, 10);
        sViewsWithIds.put(R.id.gb_cell_dot2, 11);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public LessonsBookItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size must exceed the largest slot: 12 covers slots 1 to 11 plus the root at
        // slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private LessonsBookItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[7]
            , (androidx.cardview.widget.CardView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.LinearLayout) bindings[9]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[8]
            , (com.mikhaellopez.circularprogressbar.CircularProgressBar) bindings[6]
            , (android.widget.LinearLayout) bindings[4]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[5]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's plain tag once mapping is done. setRootTag then links this binding to
        // the root view, and invalidateAll schedules the first pass.
        this.mboundView0.setTag(null);
        setRootTag(root);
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
            // Returns true from construction, when every flag bit is set, until executeBindings
            // clears the flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable is stored, and every id is reported as set.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so clearing the flag is the whole pass;
            // afterwards hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
