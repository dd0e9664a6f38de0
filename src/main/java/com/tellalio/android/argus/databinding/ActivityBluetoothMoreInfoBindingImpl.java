/*
 * Concrete binding for activity_bluetooth_more_info. It finds the root and ten views by resource
 * id, keeps the root ConstraintLayout privately and passes the other ten views to the parent in
 * that class's parameter order. The view model is only stored: executeBindings does not read it
 * and only clears the dirty flags.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel;
import com.cyvoria.glucosebuddyfree.R;

public class ActivityBluetoothMoreInfoBindingImpl extends ActivityBluetoothMoreInfoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each resource id maps to one slot of the bindings array, numbered 1 through 10. For
        // example, a view with id toolbar_back_arrow lands in slot 2 and ends up in
        // toolbarBackArrow.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_menu_toolbars, 1);
        sViewsWithIds.put(R.id.toolbar_back_arrow, 2);
        sViewsWithIds.put(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview, 3);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.check_bluetooth_enabled, 4);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.instructionText, 5);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.connection_img, 6);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.connectionInstructionText, 7);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.instructionBluetoothText, 8);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.instructionLocationText, 9);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.appPermissionImage, 10);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    private long mDirtyFlags = -1L;
    public ActivityBluetoothMoreInfoBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots: the root in slot 0, plus the ten ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityBluetoothMoreInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are read out of sequence to match the parent's parameter order. bindings[3] comes
        // first as activityWithFragmentToolbarTextview and bindings[10] second as
        // appPermissionImage. bindings[1] and bindings[2] come last as mainMenuToolbars and
        // toolbarBackArrow.
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (android.widget.ImageView) bindings[10]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (android.widget.ImageView) bindings[6]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[7]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[8]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[9]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[5]
            , (com.tellalio.android.argus.view.FillingView) bindings[1]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's marker tag once mapBindings has used it. setRootTag then records this
        // binding on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Nonzero, so hasPendingBindings reports true until executeBindings sets the flags
            // back to 0.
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
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 16 is the generated id of the viewModel variable
        if (16 == variableId) {
            // Throws ClassCastException for a non-null value of another type, while null clears
            // the model.
            setViewModel((JazzBluetoothPairingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable JazzBluetoothPairingViewModel ViewModel) {
        // Stores the reference only, without setting a dirty bit or requesting a rebind.
        this.mViewModel = ViewModel;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, since the local field count is 0, so this never reports a change.
        return false;
    }
}
