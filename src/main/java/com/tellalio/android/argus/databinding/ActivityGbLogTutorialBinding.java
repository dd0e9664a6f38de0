/*
 * Declares typed references for the Gb log tutorial layout: a darkening panel, a text bubble
 * widget, the root ConstraintLayout, and the embedded log screen as a nested binding. Fields are
 * final and are assigned once in the constructor from views that a subclass finds. The static
 * inflate and bind overloads pass this layout's resource to the library's inflateInternal or bind,
 * default the component from DataBindingUtil, and cast the result to this type.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import com.tellalio.android.argus.R;

public abstract class ActivityGbLogTutorialBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.FrameLayout darkenPanel;
    @NonNull
    public final com.tellalio.android.argus.tutorial.widget.TextBubbleWidget logBubble;
    /**
     * Exposed as a binding so that callers reach the included log layout's views through its
     * fields.
     */
    @NonNull
    public final com.tellalio.android.argus.databinding.ActivityLogBinding logView;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mainLayout;
    @Bindable
    protected com.tellalio.android.argus.v3logger.LoggingViewModel mViewModel;

    protected ActivityGbLogTutorialBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.FrameLayout darkenPanel
        , com.tellalio.android.argus.tutorial.widget.TextBubbleWidget logBubble
        , com.tellalio.android.argus.databinding.ActivityLogBinding logView
        , androidx.constraintlayout.widget.ConstraintLayout mainLayout
    ) {
        // _localFieldCount sizes the base class's watch table. The subclass passes 1 for logView.
        super(_bindingComponent, _root, _localFieldCount);
        this.darkenPanel = darkenPanel;
        this.logBubble = logBubble;
        this.logView = logView;
        this.mainLayout = mainLayout;
    }
    public abstract void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel ViewModel);
    @Nullable
    public com.tellalio.android.argus.v3logger.LoggingViewModel getViewModel() {
        return mViewModel;
    }
    @Nullable
    public static ActivityGbLogTutorialBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    @Deprecated
    public static ActivityGbLogTutorialBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, root, if non-null, only supplies layout params.
        return (ActivityGbLogTutorialBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.activity_gb_log_tutorial, root, attachToRoot, component);
    }
    @Nullable
    public static ActivityGbLogTutorialBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    @Deprecated
    public static ActivityGbLogTutorialBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        // Uses a null parent and no attachment, so the caller must add the returned root view.
        return (ActivityGbLogTutorialBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.activity_gb_log_tutorial, null, false, component);
    }
    @Nullable
    public static ActivityGbLogTutorialBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    @Deprecated
    public static ActivityGbLogTutorialBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an existing view of this layout instead of inflating a new one.
        return (ActivityGbLogTutorialBinding)bind(component, view, R.layout.activity_gb_log_tutorial);
    }
}
