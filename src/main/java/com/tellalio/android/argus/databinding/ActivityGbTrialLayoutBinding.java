/*
 * Abstract binding for the trial layout. It holds final references to twenty views: text labels,
 * font icons, grouping RelativeLayouts, a ConstraintLayout and a plain loader View. It also holds
 * the GBOnBoardingViewModel it may be bound to. The constructor only stores the views handed to
 * it, so the subclass decides which found view fills each field. All static inflate and bind
 * overloads end in ViewDataBinding.inflateInternal or bind with R.layout.activity_gb_trial_layout
 * and cast to this type; the shorter overloads fill in DataBindingUtil.getDefaultComponent().
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.onboarding.GBOnBoardingViewModel;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public abstract class ActivityGbTrialLayoutBinding extends ViewDataBinding {
    @NonNull
    public final XMLTypefaceTextView allPremiumFeatures;

    @NonNull
    public final XMLTypefaceTextView cancelAtAnytime;

    @NonNull
    public final CenteredCustomFontView cancelIcon;

    @NonNull
    public final RelativeLayout cancelView;

    @NonNull
    public final XMLTypefaceTextView claimTrail;

    @NonNull
    public final CenteredCustomFontView cross;

    @NonNull
    public final XMLTypefaceTextView featureTitle;

    @NonNull
    public final XMLTypefaceTextView fitnessBuddyPremiumText;

    @NonNull
    public final XMLTypefaceTextView freeTrial;

    @NonNull
    public final XMLTypefaceTextView headerText;

    /**
     * Typed as a plain View, so a caller that needs a specific widget API must cast it.
     */
    @NonNull
    public final View loader;

    @NonNull
    public final RelativeLayout nextBtnView;

    @NonNull
    public final RelativeLayout premiumFeatureView;

    @NonNull
    public final CenteredCustomFontView premiumIcon;

    @NonNull
    public final XMLTypefaceTextView premiumText;

    @NonNull
    public final XMLTypefaceTextView termsAndService;

    @NonNull
    public final CenteredCustomFontView trialIcon;

    @NonNull
    public final ConstraintLayout trialLayout;

    @NonNull
    public final XMLTypefaceTextView trialText;

    @NonNull
    public final RelativeLayout trialView;

    /**
     * Set only through the subclass's setViewModel, and null until then.
     */
    @Bindable
    protected GBOnBoardingViewModel mViewModel;

    /**
     * The parameters follow the field order, which is alphabetical by name. Views passed in the
     * wrong order are stored under the wrong names whenever their types still match.
     */
    protected ActivityGbTrialLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, XMLTypefaceTextView allPremiumFeatures, XMLTypefaceTextView cancelAtAnytime, CenteredCustomFontView cancelIcon, RelativeLayout cancelView, XMLTypefaceTextView claimTrail, CenteredCustomFontView cross, XMLTypefaceTextView featureTitle, XMLTypefaceTextView fitnessBuddyPremiumText, XMLTypefaceTextView freeTrial, XMLTypefaceTextView headerText, View loader, RelativeLayout nextBtnView, RelativeLayout premiumFeatureView, CenteredCustomFontView premiumIcon, XMLTypefaceTextView premiumText, XMLTypefaceTextView termsAndService, CenteredCustomFontView trialIcon, ConstraintLayout trialLayout, XMLTypefaceTextView trialText, RelativeLayout trialView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.allPremiumFeatures = allPremiumFeatures;
        this.cancelAtAnytime = cancelAtAnytime;
        this.cancelIcon = cancelIcon;
        this.cancelView = cancelView;
        this.claimTrail = claimTrail;
        this.cross = cross;
        this.featureTitle = featureTitle;
        this.fitnessBuddyPremiumText = fitnessBuddyPremiumText;
        this.freeTrial = freeTrial;
        this.headerText = headerText;
        this.loader = loader;
        this.nextBtnView = nextBtnView;
        this.premiumFeatureView = premiumFeatureView;
        this.premiumIcon = premiumIcon;
        this.premiumText = premiumText;
        this.termsAndService = termsAndService;
        this.trialIcon = trialIcon;
        this.trialLayout = trialLayout;
        this.trialText = trialText;
        this.trialView = trialView;
    }

    /**
     * The subclass defines what storing a view model also does, such as marking flags or
     * scheduling a rebind.
     */
    public abstract void setViewModel(@Nullable GBOnBoardingViewModel viewModel);

    @Nullable
    public GBOnBoardingViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityGbTrialLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component, which is null unless one has been registered with
        // DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityGbTrialLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast requires the layout resource to map to this binding type; otherwise it throws
        // ClassCastException.
        return (ActivityGbTrialLayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_gb_trial_layout, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityGbTrialLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityGbTrialLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With a null parent and attachToRoot false, the returned root is detached, and the caller
        // must add it to a hierarchy.
        return (ActivityGbTrialLayoutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_gb_trial_layout, null, false, component);
    }

    @NonNull
    public static ActivityGbTrialLayoutBinding bind(@NonNull View view) {
        // Delegates with the default component, like the inflate overloads.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityGbTrialLayoutBinding bind(@Nullable View view, @Nullable Object component) {
        // Wraps a view that is already inflated instead of inflating a new one.
        return (ActivityGbTrialLayoutBinding)bind(component, view, R.layout.activity_gb_trial_layout);
    }
}
