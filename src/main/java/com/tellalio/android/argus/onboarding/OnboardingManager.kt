/*
 * Launches onboarding at construction, only when the given rules say it should be shown.
 */
package com.tellalio.android.argus.onboarding

class OnboardingManager(rules: AppBoardingRules) {

    init {
        if (rules.shouldShowOnboarding()) {
            rules.launchOnBoarding()
        }


    }
}
