/*
 * Declares the typed binding for a drawer item, exposing one view field, drawerItemContent, and
 * two bindable variables, a category model and a logging view model, whose setters a subclass
 * supplies. All static inflate and bind overloads resolve to ViewDataBinding.inflateInternal or
 * bind with the item_drawer_element layout. The overloads without a component use the default from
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

@SuppressLint("RestrictedApi")
public abstract class ItemDrawerElementBinding extends ViewDataBinding {
    /**
     * The implementation passes this to the name and value binders whenever it rebinds.
     */
    @Bindable
    protected com.tellalio.android.argus.v3logger.CategoryModel mDrawerItem;
    /**
     * The implementation stores this value but reads it in no binding.
     */
    @Bindable
    protected com.tellalio.android.argus.v3logger.LoggingViewModel mViewModel;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout drawerItemContent;

    /**
     * Only drawerItemContent is public; the layout's other bound views are kept privately by the
     * implementation.
     */
    protected ItemDrawerElementBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.constraintlayout.widget.ConstraintLayout drawerItemContent) {
        super(_bindingComponent, _root, _localFieldCount);
        this.drawerItemContent = drawerItemContent;
    }

    /**
     * The implementation stores the item, sets a dirty bit and requests a rebind.
     */
    public abstract void setDrawerItem(@Nullable com.tellalio.android.argus.v3logger.CategoryModel drawerItem);

    @Nullable
    public com.tellalio.android.argus.v3logger.CategoryModel getDrawerItem() {
        return mDrawerItem;
    }

    public abstract void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel viewModel);

    @Nullable
    public com.tellalio.android.argus.v3logger.LoggingViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ItemDrawerElementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true, the view is added to root; with false, root only supplies layout
        // params.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemDrawerElementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ItemDrawerElementBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_drawer_element, root, attachToRoot, component);
    }
    @NonNull
    public static ItemDrawerElementBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemDrawerElementBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the root view is neither attached nor given parent layout params.
        return (ItemDrawerElementBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_drawer_element, null, false, component);
    }
    @NonNull
    public static ItemDrawerElementBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemDrawerElementBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps a view already inflated from item_drawer_element instead of inflating a new one.
        return (ItemDrawerElementBinding) bind(component, view, R.layout.item_drawer_element);
    }
}
