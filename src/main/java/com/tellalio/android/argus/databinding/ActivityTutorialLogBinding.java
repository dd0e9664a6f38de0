/*
 * Binds the views of the activity_tutorial_log layout: two FrameLayout panels, a TextBubbleWidget,
 * the root ConstraintLayout, a nested ActivityLogBinding for the included log screen, and a
 * LoggingViewModel variable. Callers get an instance from the inflate overloads, which inflate
 * that layout and return its concrete subclass. They can also call bind on a view already inflated
 * from that layout. The overloads without a component pass the default binding component to the
 * deprecated forms that take one explicitly.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget;
import com.tellalio.android.argus.v3logger.LoggingViewModel;

public abstract class ActivityTutorialLogBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout darkenPanel;

    @NonNull
    public final FrameLayout darkenPanel1;

    @NonNull
    public final TextBubbleWidget filterBubble;

    /**
     * This is the binding of the included log layout, not a View, so the log screen's own views
     * are reached through its fields.
     */
    @NonNull
    public final ActivityLogBinding logView;

    /**
     * Holds the last view model given to setViewModel. The subclass writes it and getViewModel
     * returns it, and it stays null until one is set.
     */
    @Bindable
    protected LoggingViewModel mViewModel;

    @NonNull
    public final ConstraintLayout mainLayout;

    protected ActivityTutorialLogBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout darkenPanel, FrameLayout darkenPanel1, TextBubbleWidget filterBubble,
            ActivityLogBinding logView, ConstraintLayout mainLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.darkenPanel = darkenPanel;
        this.darkenPanel1 = darkenPanel1;
        this.filterBubble = filterBubble;
        this.logView = logView;
        this.mainLayout = mainLayout;
    }

    /**
     * Implemented by the subclass, which also routes the viewModel variable id here from
     * setVariable.
     */
    public abstract void setViewModel(@Nullable LoggingViewModel viewModel);

    @Nullable
    public LoggingViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityTutorialLogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityTutorialLogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root only supplies layout parameters and the returned root view
        // is not added to it.
        return ViewDataBinding.<ActivityTutorialLogBinding>inflateInternal(inflater, R.layout.activity_tutorial_log, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityTutorialLogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityTutorialLogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent, so no parent layout parameters apply and the root view is
        // returned detached.
        return ViewDataBinding.<ActivityTutorialLogBinding>inflateInternal(inflater, R.layout.activity_tutorial_log, null, false, component);
    }

    public static ActivityTutorialLogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityTutorialLogBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must have been inflated from activity_tutorial_log for this cast to hold.
        return (ActivityTutorialLogBinding)bind(component, view, R.layout.activity_tutorial_log);
    }
}
