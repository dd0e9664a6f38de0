/*
 * Holds the view references for the paired-meter screen and a dirty-flag word that the data
 * binding runtime consults. The public constructor maps the inflated tree into an 11-slot array
 * using the static id table. The private constructor casts those slots into the superclass fields,
 * clears the root tag and requests a first binding pass. Binding execution only clears the flags,
 * so the views are driven by other code, and setting the view model only stores it.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvoria.glucosebuddyfree.R;

public class ActivityBluetoothPairedMeterBindingImpl extends ActivityBluetoothPairedMeterBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No include tags need their own bindings here, so null is what mapBindings receives for
        // them.
        sIncludes = null;
        // Each entry maps a view id to its slot in the bindings array; slot 0 is left for the root
        // layout, so slots 1 to 10 plus the root give the count of 11 passed below.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.main_menu_toolbars, 1);
        sViewsWithIds.put(R.id.toolbar_back_arrow, 2);
        sViewsWithIds.put(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview, 3);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.meter_paired_text, 4);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.checkMarkMeter, 5);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.meterImage, 6);
        sViewsWithIds.put(R.id.checkMarkView, 7);
        sViewsWithIds.put(R.id.checkMark, 8);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.howToUse, 9);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.instructionText, 10);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityBluetoothPairedMeterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityBluetoothPairedMeterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[8]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[7]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[9]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[10]
            , (com.tellalio.android.argus.view.FillingView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[2]
            );
        // Slot 0 is the root ConstraintLayout, kept privately because it has no entry in the id
        // table; its layout tag is cleared once mapping has used it.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs after the field initializer, so the all-ones starting value of mDirtyFlags is
        // replaced by 0x2 before the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit this class ever sets; any non-zero value keeps
                // hasPendingBindings true until executeBindings runs.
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
        // 16 is the id of the viewModel variable
        if (16 == variableId) {
            setViewModel((com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the reference: no dirty bit is set and no rebind is requested, since
     * executeBindings reads no variable.
     */
    public void setViewModel(@Nullable com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Cleared under the same lock invalidateAll uses, because a 64-bit long write is not
            // guaranteed atomic across threads.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
