/*
 * Declares typed references to the views of the quick-food edit layout and holds its view model: a
 * save text view, a fragment container, and a toolbar with a back-arrow view and a title text
 * view. The constructor assigns each final field once from views that a subclass has located. The
 * inflate and bind overloads all reach the library's inflateInternal or bind with this layout's
 * resource, supply DataBindingUtil's default component when none is passed, and cast the result to
 * this type.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import com.tellalio.android.argus.R;

public abstract class ActivityEditQuickFoodBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView activitySave;
    @NonNull
    public final android.widget.FrameLayout activityWithFragmentContainer;
    @NonNull
    public final com.tellalio.android.argus.view.XMLTypefaceTextView activityWithFragmentToolbarTextview;
    @NonNull
    public final com.tellalio.android.argus.view.FillingView mainMenuToolbars;
    @NonNull
    public final com.tellalio.android.argus.view.CenteredCustomFontView toolbarBackArrow;
    @Bindable
    protected com.tellalio.android.argus.calories.activity.CaloriesViewModel mViewModel;

    protected ActivityEditQuickFoodBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.tellalio.android.argus.view.XMLTypefaceTextView activitySave
        , android.widget.FrameLayout activityWithFragmentContainer
        , com.tellalio.android.argus.view.XMLTypefaceTextView activityWithFragmentToolbarTextview
        , com.tellalio.android.argus.view.FillingView mainMenuToolbars
        , com.tellalio.android.argus.view.CenteredCustomFontView toolbarBackArrow
    ) {
        // _localFieldCount tells the base class how many objects to watch. The subclass passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.activitySave = activitySave;
        this.activityWithFragmentContainer = activityWithFragmentContainer;
        this.activityWithFragmentToolbarTextview = activityWithFragmentToolbarTextview;
        this.mainMenuToolbars = mainMenuToolbars;
        this.toolbarBackArrow = toolbarBackArrow;
    }
    /**
     * The concrete binding implements this by storing the model in mViewModel.
     */
    public abstract void setViewModel(@Nullable com.tellalio.android.argus.calories.activity.CaloriesViewModel ViewModel);
    @Nullable
    public com.tellalio.android.argus.calories.activity.CaloriesViewModel getViewModel() {
        return mViewModel;
    }
    @Nullable
    public static ActivityEditQuickFoodBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    @Deprecated
    public static ActivityEditQuickFoodBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates with root as the parent. The view is added to root only when attachToRoot is
        // true.
        return (ActivityEditQuickFoodBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.activity_edit_quick_food, root, attachToRoot, component);
    }
    @Nullable
    public static ActivityEditQuickFoodBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    @Deprecated
    public static ActivityEditQuickFoodBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent or attachment, for callers that add the view themselves.
        return (ActivityEditQuickFoodBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.activity_edit_quick_food, null, false, component);
    }
    @Nullable
    public static ActivityEditQuickFoodBinding bind(@NonNull View view) {
        // Uses the default component, which is null unless one has been set.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    @Deprecated
    public static ActivityEditQuickFoodBinding bind(@NonNull View view, @Nullable Object component) {
        // Returns the binding for an already-inflated view of this layout.
        return (ActivityEditQuickFoodBinding)bind(component, view, R.layout.activity_edit_quick_food);
    }
}
