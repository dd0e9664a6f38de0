/*
 * Declares typed references to the views of the delete-items tutorial layout and holds its view
 * model; the embedded log screen is exposed as a nested binding rather than as a view. The fields
 * are final and are set once by the constructor from views that a subclass finds. Every inflate
 * and bind overload ends in the library's inflateInternal or bind with this layout's resource,
 * substituting DataBindingUtil's default component when none is given, and casts the result to
 * this type.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import com.tellalio.android.argus.R;

public abstract class ActivityDeleteItemsTutorialBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.FrameLayout bottomDrawerContainer;
    @NonNull
    public final android.widget.FrameLayout darkenPanel;
    @NonNull
    public final android.widget.FrameLayout darkenPanel1;
    @NonNull
    public final com.tellalio.android.argus.tutorial.widget.TextBubbleWidget filterBubble;
    /**
     * This field is a binding, not a View, so callers reach the included log layout's views
     * through its own fields.
     */
    @NonNull
    public final com.tellalio.android.argus.databinding.ActivityLogBinding logView;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mainLayout;
    @Bindable
    protected com.tellalio.android.argus.v3logger.LoggingViewModel mViewModel;

    protected ActivityDeleteItemsTutorialBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.FrameLayout bottomDrawerContainer
        , android.widget.FrameLayout darkenPanel
        , android.widget.FrameLayout darkenPanel1
        , com.tellalio.android.argus.tutorial.widget.TextBubbleWidget filterBubble
        , com.tellalio.android.argus.databinding.ActivityLogBinding logView
        , androidx.constraintlayout.widget.ConstraintLayout mainLayout
    ) {
        // _localFieldCount sizes the base class's table of watched objects. The subclass passes 1
        // for logView.
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomDrawerContainer = bottomDrawerContainer;
        this.darkenPanel = darkenPanel;
        this.darkenPanel1 = darkenPanel1;
        this.filterBubble = filterBubble;
        this.logView = logView;
        this.mainLayout = mainLayout;
    }
    public abstract void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel ViewModel);
    @Nullable
    public com.tellalio.android.argus.v3logger.LoggingViewModel getViewModel() {
        return mViewModel;
    }
    @Nullable
    public static ActivityDeleteItemsTutorialBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // The default component may be null when none has been set.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    @Deprecated
    public static ActivityDeleteItemsTutorialBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true, the inflated view is added to root. Otherwise root, if given,
        // only supplies layout params.
        return (ActivityDeleteItemsTutorialBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.activity_delete_items_tutorial, root, attachToRoot, component);
    }
    @Nullable
    public static ActivityDeleteItemsTutorialBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    @Deprecated
    public static ActivityDeleteItemsTutorialBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        // With a null parent, the inflated root is neither attached nor given parent layout
        // params.
        return (ActivityDeleteItemsTutorialBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.activity_delete_items_tutorial, null, false, component);
    }
    @Nullable
    public static ActivityDeleteItemsTutorialBinding bind(@NonNull View view) {
        // Binds to a view already inflated from this layout instead of inflating a new one.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    @Deprecated
    public static ActivityDeleteItemsTutorialBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityDeleteItemsTutorialBinding)bind(component, view, R.layout.activity_delete_items_tutorial);
    }
}
