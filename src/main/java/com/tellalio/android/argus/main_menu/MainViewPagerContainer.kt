/*
 * Exposes the main view pager's current page and whether it is initialized, and derives from the
 * page index whether the main heart rate page (0) or the insights page (1) is showing.
 */
package com.tellalio.android.argus.main_menu

/**
 * Interface for accessing MainViewPagerContainer state
 * across application
 */
interface MainViewPagerContainer {

    /**
     * A zero-based page index. For any index other than 0 or 1, both helpers return false.
     */
    val currentViewPagerItem: Int
    val isViewPagerInitialized: Boolean

    fun isCurrentlyOnInsightsFragment(): Boolean
            = currentViewPagerItem == INSIGHTS_FRAGMENT_INDEX

    fun isCurrentlyOnMainFragment(): Boolean
            = currentViewPagerItem == INSTANT_HEART_RATE_MAIN_FRAGMENT_INDEX

    /**
     * Private, so implementers cannot change which index counts as which page.
     */
    companion object {
        private const val INSIGHTS_FRAGMENT_INDEX = 1
        private const val INSTANT_HEART_RATE_MAIN_FRAGMENT_INDEX = 0
    }
}
