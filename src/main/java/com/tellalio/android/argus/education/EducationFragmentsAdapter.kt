/*
 * Supplies the two pages of a ViewPager2. A subclass builds the discover page at DISCOVER_INDEX,
 * and the saved-articles page at SAVED_ARTICLES_INDEX is always created here.
 */
package com.tellalio.android.argus.education

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

abstract class EducationFragmentsAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

	companion object {
		private const val FRAGMENTS_COUNT = 2
		const val DISCOVER_INDEX = 0
		const val SAVED_ARTICLES_INDEX = 1
	}

	override fun getItemCount(): Int = FRAGMENTS_COUNT

	protected abstract fun createDiscoverFragment(): EduLibDiscoverFragment

	/**
	 * getItemCount returns 2, which keeps the pager's positions at 0 and 1. Any other position
	 * throws.
	 */
	override fun createFragment(position: Int): Fragment {
		return when (position) {
			DISCOVER_INDEX -> createDiscoverFragment()
			SAVED_ARTICLES_INDEX -> EduLibSavedArticlesFragment.newInstance()
			else -> throw RuntimeException("This fragment index is not supported.")
		}
	}
}
