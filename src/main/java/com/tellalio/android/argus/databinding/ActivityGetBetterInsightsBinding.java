/*
 * Abstract binding for the get-better-insights layout. It exposes an inner LinearLayout, the
 * not-now and start-measuring text views and a ConstraintLayout, and holds a BGInsightViewModel.
 * Every static inflate and bind overload ends in ViewDataBinding.inflateInternal or bind with
 * R.layout.activity_get_better_insights and casts to this type. The overloads without a component
 * use DataBindingUtil.getDefaultComponent(). What a new view model triggers is up to the
 * subclass's setViewModel.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.bgOnboardings.BGInsightViewModel;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityGetBetterInsightsBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout innerText;

    @NonNull
    public final XMLTypefaceTextView notNow;

    @NonNull
    public final XMLTypefaceTextView startMeasuringBtn;

    @NonNull
    public final ConstraintLayout yesOfCourse;

    /**
     * Null until the subclass's setViewModel stores a view model.
     */
    @Bindable
    protected BGInsightViewModel mViewModel;

    /**
     * Stores views that the subclass has found. The parameter order fixes which view each field
     * receives.
     */
    protected ActivityGetBetterInsightsBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout innerText, XMLTypefaceTextView notNow, XMLTypefaceTextView startMeasuringBtn, ConstraintLayout yesOfCourse) {
        super(_bindingComponent, _root, _localFieldCount);
        this.innerText = innerText;
        this.notNow = notNow;
        this.startMeasuringBtn = startMeasuringBtn;
        this.yesOfCourse = yesOfCourse;
    }

    public abstract void setViewModel(@Nullable BGInsightViewModel viewModel);

    @Nullable
    public BGInsightViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityGetBetterInsightsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityGetBetterInsightsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast throws ClassCastException if the layout resource does not map to this binding
        // type.
        return (ActivityGetBetterInsightsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_get_better_insights, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityGetBetterInsightsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityGetBetterInsightsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent and attachToRoot false, the caller must attach the returned root view.
        return (ActivityGetBetterInsightsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_get_better_insights, null, false, component);
    }

    @NonNull
    public static ActivityGetBetterInsightsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityGetBetterInsightsBinding bind(@Nullable View view, @Nullable Object component) {
        // Binds a view that is already inflated instead of inflating a new one.
        return (ActivityGetBetterInsightsBinding)bind(component, view, R.layout.activity_get_better_insights);
    }
}
