/*
 * Binds the views of the cell_medicine_goal_list_item layout: a name and a units text view, a
 * checkable image, a separator, and a nested ViewPlusMinusValueBinding for the included dosage
 * control. The inflate overloads inflate that layout and return its concrete subclass, and bind
 * wraps a view already inflated from it. The forms without a component pass the default one to the
 * deprecated forms. No variables are declared here.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

import hell.views.CheckableImageView;

public abstract class CellMedicineGoalListItemBinding extends ViewDataBinding {
    /**
     * This is the binding of the included plus/minus value layout, not a View, so the dosage
     * control is reached through its fields.
     */
    @NonNull
    public final ViewPlusMinusValueBinding cellMedicineDosage;

    @NonNull
    public final XMLTypefaceTextView cellMedicineName;

    @NonNull
    public final XMLTypefaceTextView cellMedicineUnits;

    @NonNull
    public final CheckableImageView selectedCheckmark;

    @NonNull
    public final View separator;

    /**
     * Fields are assigned once from the views the subclass locates. The two text views share a
     * type, so their argument order must match the parameter list.
     */
    protected CellMedicineGoalListItemBinding(Object _bindingComponent, View _root,
            int _localFieldCount, ViewPlusMinusValueBinding cellMedicineDosage,
            XMLTypefaceTextView cellMedicineName, XMLTypefaceTextView cellMedicineUnits,
            CheckableImageView selectedCheckmark, View separator) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cellMedicineDosage = cellMedicineDosage;
        this.cellMedicineName = cellMedicineName;
        this.cellMedicineUnits = cellMedicineUnits;
        this.selectedCheckmark = selectedCheckmark;
        this.separator = separator;
    }

    @NonNull
    public static CellMedicineGoalListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CellMedicineGoalListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root only supplies layout parameters and the returned root view
        // is not added to it.
        return ViewDataBinding.<CellMedicineGoalListItemBinding>inflateInternal(inflater, R.layout.cell_medicine_goal_list_item, root, attachToRoot, component);
    }

    @NonNull
    public static CellMedicineGoalListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CellMedicineGoalListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent, so the root view is returned detached and without parent layout
        // parameters.
        return ViewDataBinding.<CellMedicineGoalListItemBinding>inflateInternal(inflater, R.layout.cell_medicine_goal_list_item, null, false, component);
    }

    public static CellMedicineGoalListItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CellMedicineGoalListItemBinding bind(@NonNull View view,
            @Nullable Object component) {
        // The view must have been inflated from cell_medicine_goal_list_item for this cast to
        // hold.
        return (CellMedicineGoalListItemBinding)bind(component, view, R.layout.cell_medicine_goal_list_item);
    }
}
