/*
 * Abstract binding for the onboarding questionnaire layout. It exposes the back button, the next
 * button and the view pager as final fields, and holds the GBOnBoardingViewModel that the layout
 * is bound to. Every static inflate and bind overload ends in ViewDataBinding.inflateInternal or
 * bind, passing R.layout.activity_gb_onboarding_questionnaire, and casts the result to this type.
 * The overloads that take no component supply DataBindingUtil.getDefaultComponent(). What a new
 * view model triggers is up to the subclass's setViewModel, while getViewModel only reads the
 * stored field.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.onboarding.GBOnBoardingViewModel;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityGbOnboardingQuestionnaireBinding extends ViewDataBinding {
    @NonNull
    public final XMLTypefaceTextView backButton;

    @NonNull
    public final XMLTypefaceTextView nextButton;

    @NonNull
    public final ViewPager viewpager;

    /**
     * Only the subclass's setViewModel writes this field, and it stays null until a view model is
     * set.
     */
    @Bindable
    protected GBOnBoardingViewModel mViewModel;

    /**
     * The views arrive already found in the inflated hierarchy. This constructor only stores them,
     * so the caller's argument order fixes which view lands in which field.
     */
    protected ActivityGbOnboardingQuestionnaireBinding(Object _bindingComponent, View _root, int _localFieldCount, XMLTypefaceTextView backButton, XMLTypefaceTextView nextButton, ViewPager viewpager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.nextButton = nextButton;
        this.viewpager = viewpager;
    }

    public abstract void setViewModel(@Nullable GBOnBoardingViewModel viewModel);

    @Nullable
    public GBOnBoardingViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityGbOnboardingQuestionnaireBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityGbOnboardingQuestionnaireBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only when the layout resource maps to this binding type; otherwise it
        // throws ClassCastException.
        return (ActivityGbOnboardingQuestionnaireBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_gb_onboarding_questionnaire, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityGbOnboardingQuestionnaireBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityGbOnboardingQuestionnaireBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With a null parent and attachToRoot false, the caller must add the returned root view to
        // a hierarchy.
        return (ActivityGbOnboardingQuestionnaireBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_gb_onboarding_questionnaire, null, false, component);
    }

    @NonNull
    public static ActivityGbOnboardingQuestionnaireBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityGbOnboardingQuestionnaireBinding bind(@Nullable View view, @Nullable Object component) {
        // Wraps a view that is already inflated instead of inflating a new one.
        return (ActivityGbOnboardingQuestionnaireBinding)bind(component, view, R.layout.activity_gb_onboarding_questionnaire);
    }
}
