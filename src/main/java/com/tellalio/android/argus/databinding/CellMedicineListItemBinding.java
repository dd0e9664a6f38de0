/*
 * Binds the views of the cell_medicine_list_item layout: name and dosage text views, container
 * layouts, a menu button, two overlay frames, a separator, and a nested ViewPlusMinusValueBinding
 * for the fixed dosage control. Instances come from the inflate overloads, which inflate that
 * layout and return its concrete subclass, or from bind on a view already inflated from it. The
 * overloads without a component forward the default one to the deprecated forms that accept it.
 * Every field is final and is set once in the constructor.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class CellMedicineListItemBinding extends ViewDataBinding {
    /**
     * This is a ConstraintLayout that contains the included dosage control, not a binding; the
     * control's binding is cellMedicineFixedDosage.
     */
    @NonNull
    public final ConstraintLayout cellMedicineDosage;

    /**
     * The binding of the included plus/minus value layout placed inside cellMedicineDosage,
     * reached through its fields rather than as a View.
     */
    @NonNull
    public final ViewPlusMinusValueBinding cellMedicineFixedDosage;

    @NonNull
    public final TextView cellMedicineFlexibleDosage;

    @NonNull
    public final XMLTypefaceTextView cellMedicineName;

    @NonNull
    public final XMLTypefaceTextView cellMedicineUpdateYourDosage;

    @NonNull
    public final FrameLayout darkenLayout;

    @NonNull
    public final FrameLayout disableEditLayout;

    @NonNull
    public final ConstraintLayout medicineNameDosageContainer;

    @NonNull
    public final CenteredCustomFontView menuButton;

    @NonNull
    public final ConstraintLayout menuButtonLayout;

    @NonNull
    public final View separator;

    /**
     * Several parameters share a type (three ConstraintLayouts, two FrameLayouts, two
     * XMLTypefaceTextViews). A caller that swaps two of them still compiles but binds the wrong
     * views, so argument order must match this list.
     */
    protected CellMedicineListItemBinding(Object _bindingComponent, View _root,
            int _localFieldCount, ConstraintLayout cellMedicineDosage,
            ViewPlusMinusValueBinding cellMedicineFixedDosage, TextView cellMedicineFlexibleDosage,
            XMLTypefaceTextView cellMedicineName, XMLTypefaceTextView cellMedicineUpdateYourDosage,
            FrameLayout darkenLayout, FrameLayout disableEditLayout,
            ConstraintLayout medicineNameDosageContainer, CenteredCustomFontView menuButton,
            ConstraintLayout menuButtonLayout, View separator) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cellMedicineDosage = cellMedicineDosage;
        this.cellMedicineFixedDosage = cellMedicineFixedDosage;
        this.cellMedicineFlexibleDosage = cellMedicineFlexibleDosage;
        this.cellMedicineName = cellMedicineName;
        this.cellMedicineUpdateYourDosage = cellMedicineUpdateYourDosage;
        this.darkenLayout = darkenLayout;
        this.disableEditLayout = disableEditLayout;
        this.medicineNameDosageContainer = medicineNameDosageContainer;
        this.menuButton = menuButton;
        this.menuButtonLayout = menuButtonLayout;
        this.separator = separator;
    }

    @NonNull
    public static CellMedicineListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CellMedicineListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root only supplies layout parameters and the returned root view
        // is not added to it.
        return ViewDataBinding.<CellMedicineListItemBinding>inflateInternal(inflater, R.layout.cell_medicine_list_item, root, attachToRoot, component);
    }

    @NonNull
    public static CellMedicineListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CellMedicineListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent, so the root view is returned detached and without parent layout
        // parameters.
        return ViewDataBinding.<CellMedicineListItemBinding>inflateInternal(inflater, R.layout.cell_medicine_list_item, null, false, component);
    }

    public static CellMedicineListItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CellMedicineListItemBinding bind(@NonNull View view,
            @Nullable Object component) {
        // The view must have been inflated from cell_medicine_list_item for this cast to hold.
        return (CellMedicineListItemBinding)bind(component, view, R.layout.cell_medicine_list_item);
    }
}
