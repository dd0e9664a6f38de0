package com.tellalio.android.argus.onboarding;

/**
 * The rules by which an app decides whether to show its onboarding, and how to launch it.
 * {@link OnboardingManager} launches the onboarding when the rules allow.
 */
public interface AppBoardingRules {
    /**
     * Define the rules for showing the onboarding.
     *
     * @return whether to show onboarding or not.
     */
    boolean shouldShowOnboarding();

    /**
     * Launch the onBoarding activity.
     */
    void launchOnBoarding();
}
