/*
 * Concrete binding for the Bluetooth pairing layout: one mapping pass finds the 24 id-bearing
 * views plus the root, and the constructor feeds them, cast to their types, into the superclass
 * fields. Its only state is a dirty-flag word; invalidateAll sets one bit and requests a rebind,
 * and executeBindings just clears it, so the binding pass writes no view. A view model passed
 * through setVariable or setViewModel is stored with no further effect.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvoria.glucosebuddyfree.R;

public class ActivityBluetoothPairingBindingImpl extends ActivityBluetoothPairingBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Null because this layout pulls in no included layouts with their own bindings.
        sIncludes = null;
        // Slots 1 to 24 are fixed here; slot 0 is reserved for the root ConstraintLayout, so 25
        // slots are requested from mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.main_menu_toolbars, 1);
        sViewsWithIds.put(R.id.toolbar_back_arrow, 2);
        sViewsWithIds.put(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview, 3);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.how_to_pair, 4);
        sViewsWithIds.put(R.id.mainLayout, 5);
        sViewsWithIds.put(R.id.holocircle_location, 6);
        sViewsWithIds.put(R.id.locationBarView, 7);
        sViewsWithIds.put(R.id.holocircle_bluetooth, 8);
        sViewsWithIds.put(R.id.bluetoothBarView, 9);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.holocircle_meterpress, 10);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.meterpressBarView, 11);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.enableLocation, 12);
        sViewsWithIds.put(R.id.btnLocation, 13);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.enableBluetoothText, 14);
        sViewsWithIds.put(R.id.btnBluetooth, 15);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.instructionText, 16);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.jazzBtn, 17);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.notSeeingMeter, 18);
        sViewsWithIds.put(R.id.moreInfo, 19);
        sViewsWithIds.put(R.id.pairing_meter_text, 20);
        sViewsWithIds.put(R.id.bounceViewLayout, 21);
        sViewsWithIds.put(R.id.bounceView, 22);
        sViewsWithIds.put(R.id.checkMarkView, 23);
        sViewsWithIds.put(R.id.checkMark, 24);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityBluetoothPairingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and returns an array in which each view sits at
        // the slot the table assigns to its id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private ActivityBluetoothPairingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields, as nothing here is observable. Arguments are reordered from
        // slot order to the superclass's alphabetical order: bluetoothBarView is slot 9 but the
        // second view argument, bounceView slot 22 but the third.
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.Button) bindings[15]
            , (android.widget.Button) bindings[13]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[24]
            , (android.widget.LinearLayout) bindings[23]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[14]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[12]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[10]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[16]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[5]
            , (com.tellalio.android.argus.view.FillingView) bindings[1]
            , (android.widget.LinearLayout) bindings[11]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[19]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[18]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[20]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[2]
            );
        // The root keeps only a private field because the id table gives it no public slot.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called last so every field is assigned before the first rebind is requested, and after
        // the field initializer, so 0x2 is what remains.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is a fixed marker bit: only invalidateAll sets it and only executeBindings
                // clears it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the lock so a concurrent write to the 64-bit flag word cannot be seen
            // half done.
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

    public void setViewModel(@Nullable com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel ViewModel) {
        // Stores without marking anything dirty, which is enough because executeBindings never
        // reads the model.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since no observable was registered and no change can arrive here.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
