/*
 * Hosts a two-page ViewPager2 with a discover page and a saved-articles page, using an adapter
 * that concrete subclasses supply. Swiping is disabled, so the two header buttons are the only way
 * to change pages, and the pager's page callback keeps the buttons' selected state and bookmark
 * icon in sync. The fragment attaches EduLibFragmentViewModel to its view lifecycle. Once the
 * fragment becomes visible, it observes the view model's welcome-dialog event and shows the
 * dialog, at most once per instance, tracked by a flag kept in saved state.
 */
package com.tellalio.android.argus.education

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.view.CenteredCustomFontView

abstract class EduLibFragment : Fragment() {

	private lateinit var educationFragmentsAdapter: EducationFragmentsAdapter
	private var uiInitialized: Boolean = false
	private var welcomeDialogShown: Boolean = false

	private val viewModel by viewModels<EduLibFragmentViewModel>()

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View? {
		return inflater.inflate(R.layout.fragment_edu_lib, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The flag is restored after recreation, so the dialog is not shown twice. Without saved
		// state, the field keeps whatever value it already had in this fragment instance.
		welcomeDialogShown = savedInstanceState?.getBoolean(KEY_WELCOME_DIALOG_SHOWN, welcomeDialogShown) ?: welcomeDialogShown
		educationFragmentsAdapter = createEducationFragmentsAdapter(this)
		// The adapter has to be set before any currentItem change, and the page callback is
		// registered here before the first move to page 0.
		initViewPager()
		moveToDiscoverScreen()
		requireView().findViewById<Button>(R.id.discoverButton)
			.setOnClickListener { moveToDiscoverScreen() }
		requireView().findViewById<ConstraintLayout>(R.id.savedArticlesButton)
			.setOnClickListener { moveToSavedArticlesScreen() }
		initViewModel()
	}

	override fun setUserVisibleHint(visible: Boolean) {
		super.setUserVisibleHint(visible)
		if (!ContextUtils.isAttachedToNotFinishing(this)) return
		Log.d("EduLibFragment", "Visible: $visible")

		// Observing needs viewLifecycleOwner, so a view must exist. uiInitialized keeps the
		// fragment from adding a second observer to the same view when the hint is repeated.
		if (view != null && visible && !uiInitialized) {
			viewModel.showWelcomeDialogLiveData
				.observe(viewLifecycleOwner) {
					if (!welcomeDialogShown) {
						welcomeDialogShown = true
						EduLibWelcomeDialog.show(childFragmentManager)
					}
				}
			uiInitialized = true
		}

	}

	private fun initViewModel() {
		// For each new view, the view model receives ON_CREATE of the view lifecycle, which is
		// when it decides whether the welcome event should fire.
		viewLifecycleOwner.lifecycle.addObserver(viewModel)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// The next view gets a new viewLifecycleOwner, so the observer has to be registered again
		// once the fragment is visible.
		uiInitialized = false
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putBoolean(KEY_WELCOME_DIALOG_SHOWN, welcomeDialogShown)
	}

	private fun initViewPager() {
		requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = educationFragmentsAdapter
		requireView().findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
		requireView()
			.findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
				override fun onPageSelected(position: Int) {
					super.onPageSelected(position)
					// Page 0 is discover and page 1 is saved articles. Any other position leaves
					// the buttons as they are.
					when (position) {
						0 -> selectDiscoverButton()
						1 -> selectSavedArticlesButton()
					}
				}
			})
	}

	private fun moveToSavedArticlesScreen() {
		requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
	}

	private fun moveToDiscoverScreen() {
		requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = 0
	}

	private fun selectDiscoverButton() {
		requireView().findViewById<Button>(R.id.discoverButton).isSelected = true
		requireView().findViewById<ConstraintLayout>(R.id.savedArticlesButton).isSelected = false
		requireView().findViewById<CenteredCustomFontView>(R.id.savedArticlesButtonBookmarkIcon)
			.apply { setArgusIconMapKey("argus-bookmark") }
	}

	private fun selectSavedArticlesButton() {
		requireView().findViewById<Button>(R.id.discoverButton).isSelected = false
		requireView().findViewById<ConstraintLayout>(R.id.savedArticlesButton).isSelected = true
		requireView().findViewById<CenteredCustomFontView>(R.id.savedArticlesButtonBookmarkIcon)
			.apply { setArgusIconMapKey("argus-bookmark-on") }
	}

	/**
	 * The returned adapter has to put the discover page at position 0 and saved articles at
	 * position 1 to match the buttons.
	 */
	abstract fun createEducationFragmentsAdapter(fragment: Fragment): EducationFragmentsAdapter

	private companion object {
		const val KEY_WELCOME_DIALOG_SHOWN = "welcomeDialogShown"
	}
}
