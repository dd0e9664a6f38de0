package com.tellalio.android.argus.onboarding;

/**
 * Onboarding rules that never show it: shouldShowOnboarding always returns false and
 * launchOnBoarding does nothing.
 */
public class IhrAppBoardingRules implements AppBoardingRules {
    /**
     * Define the rules for showing the onboarding.
     *
     * @return whether to show onboarding or not.
     */
    @Override
    public boolean shouldShowOnboarding() {
        return false;
    }

    /**
     * Launch the onBoarding activity.
     */
    @Override
    public void launchOnBoarding() {
        // Don't launch onboarding for IHR
    }
}
