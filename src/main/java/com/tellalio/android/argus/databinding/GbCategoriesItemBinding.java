/*
 * Declares the typed binding for the category list item. It holds three view fields, filled once
 * by the constructor, and two bindable variables, a log category and a logging view model, whose
 * setters a subclass supplies. Every static factory resolves to ViewDataBinding.inflateInternal or
 * bind with the gb_categories_item layout, so the concrete object returned is whatever the binding
 * component maps that layout to. The overloads without a component pass the default component from
 * DataBindingUtil.
 */
package com.tellalio.android.argus.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

@SuppressLint("RestrictedApi")
public abstract class GbCategoriesItemBinding extends ViewDataBinding {
    /**
     * Read by the implementation both when it rebinds (name, icon and selected styling) and when
     * the row is clicked.
     */
    @Bindable
    protected com.tellalio.android.argus.v3logger.LogCategory mLogCategory;
    /**
     * Its selectedCategory field decides whether this row is drawn as selected.
     */
    @Bindable
    protected com.tellalio.android.argus.v3logger.LoggingViewModel mViewModel;

    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView categoryText;
    @NonNull
    public final CenteredCustomFontView imageIcon;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mainLayout;

    /**
     * _localFieldCount tells the base class how many observable fields can be registered; the
     * implementation passes 1, for the view model's selected category.
     */
    protected GbCategoriesItemBinding(Object _bindingComponent, View _root, int _localFieldCount, com.tellalio.android.argus.view.XMLTypefaceTextView categoryText, CenteredCustomFontView imageIcon, androidx.constraintlayout.widget.ConstraintLayout mainLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.categoryText = categoryText;
        this.imageIcon = imageIcon;
        this.mainLayout = mainLayout;
    }

    /**
     * The implementation stores the value, marks it dirty, notifies observers and requests a
     * rebind.
     */
    public abstract void setLogCategory(@Nullable com.tellalio.android.argus.v3logger.LogCategory logCategory);

    @Nullable
    public com.tellalio.android.argus.v3logger.LogCategory getLogCategory() {
        return mLogCategory;
    }

    public abstract void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel viewModel);

    @Nullable
    public com.tellalio.android.argus.v3logger.LoggingViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static GbCategoriesItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true, the inflated view is added to root; with false, root only
        // supplies layout params, following LayoutInflater's rules.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static GbCategoriesItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (GbCategoriesItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.gb_categories_item, root, attachToRoot, component);
    }
    @NonNull
    public static GbCategoriesItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static GbCategoriesItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the root view is neither attached nor given parent layout params.
        return (GbCategoriesItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.gb_categories_item, null, false, component);
    }
    @NonNull
    public static GbCategoriesItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static GbCategoriesItemBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps a view already inflated from gb_categories_item instead of inflating a new one.
        return (GbCategoriesItemBinding) bind(component, view, R.layout.gb_categories_item);
    }
}
