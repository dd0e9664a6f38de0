/*
 * Shows a profile screen: it fills a header with the user's name and picture and wires rows of the
 * layout to other activities. onCreateView inflates the data-binding layout. onViewCreated then
 * binds the DiabetesCalendarViewModel, attaches click handlers and subscriptions, and starts a
 * profile fetch whose result comes back through onRetrieved. Rx subscriptions and the fetch are
 * handed to disposeOnDetach. The lesson data is observed with the view lifecycle owner. Both
 * setupViewModel and onRetrieved call requireView, so they rely on the view already existing.
 */
package com.tellalio.android.argus.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.databinding.FragmentProfileBinding
import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel
import com.tellalio.android.argus.lesson_book.LessonBookActivity
import com.tellalio.android.argus.profile.HealthRecord.HealthRecordActivity
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.v3logger.form.meds.goal.MedicineGoalListActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView

import de.hdodenhof.circleimageview.CircleImageView

class ProfileFragment : DisposableFragment(), UserProfileRetriever.UserRetrieveListener {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentProfileBinding

    /**
     * Scoped to this fragment and created lazily on first access, which happens in onViewCreated.
     */
    private val viewModel: DiabetesCalendarViewModel by viewModels()

    /**
     * The only effect on the screen is setting the health record row to VISIBLE.
     */
    private fun hideLayoutForGB() {
        val diabetesTools = binding.root.findViewById<XMLTypefaceTextView>(R.id.diabetesTools)
        requireView().findViewById<RelativeLayout>(R.id.healthRecordLayout)
            .visibility = View.VISIBLE
    }


    /**
     * A null profile leaves the header as it was. The header is shown only when firstName is set
     * and a picture URI exists for the image view's current pixel width; otherwise it is hidden.
     */
    override fun onRetrieved(userProfile: UserProfile?) {
        if (userProfile != null) {
            if (userProfile.firstName != null && userProfile.getPictureUri(
                    requireView().findViewById<CircleImageView>(
                        R.id.profile_image
                    ).width
                ) != null
            ) {
                requireView().findViewById<LinearLayout>(R.id.profileView).visibility =
                    View.VISIBLE
                // Prefers the full name and falls back to firstName when name is null.
                val userName: String?
                if (userProfile.name == null) {
                    userName = userProfile.firstName
                    requireView().findViewById<XMLTypefaceTextView>(R.id.userprofile_name).text =
                        userName
                } else {
                    userName = userProfile.name
                    requireView().findViewById<XMLTypefaceTextView>(R.id.userprofile_name).text =
                        userName
                }
                // Asks again with the same width used in the visibility check above.
                val picUri = userProfile.getPictureUri(requireView().findViewById<CircleImageView>(
                    R.id.profile_image
                ).width)
                PicassoImageLoader.getInstance().load(picUri).into(requireView().findViewById<CircleImageView>(
                    R.id.profile_image
                ))
            } else {
                requireView().findViewById<LinearLayout>(R.id.profileView).visibility = View.GONE
            }
        }
    }

    /**
     * A fresh retriever is made on every call, with this fragment as its listener, and the
     * returned disposable is registered with disposeOnDetach.
     */
    private fun retrieveProfile() {
        val userProfileRetriever = UserProfileRetriever()
        userProfileRetriever.setRetrieveListener(this)
        disposeOnDetach(userProfileRetriever.retrieveCurrentProfile())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile, container, false)
        return binding.root
    }

    /**
     * Needs the view to exist, because every row lookup goes through requireView. The goal row
     * opens ProfileGoalsActivity on page 3.
     */
    private fun setupViewModel(binding: FragmentProfileBinding, viewModel: DiabetesCalendarViewModel) {
        binding.viewModel = viewModel
        viewModel.init()

        requireView().findViewById<RelativeLayout>(R.id.goalLayout)
            .setOnClickListener { ProfileGoalsActivity.start(requireActivity(), 3) }
        requireView().findViewById<RelativeLayout>(R.id.medicationLayout)
            .setOnClickListener { viewModel.onMyMedicationClick() }
        // The reminder row is made visible before its click handler is attached.
        requireView().findViewById<RelativeLayout>(R.id.reminderLayout).visibility = View.VISIBLE

        requireView().findViewById<RelativeLayout>(R.id.reminderLayout).setOnClickListener {
            ReminderSettingsActivity.start(requireActivity())
        }
        hideLayoutForGB()
        requireView().findViewById<RelativeLayout>(R.id.healthRecordLayout).setOnClickListener {
            HealthRecordActivity.start(
                requireActivity()
            )
        }
        // The flag is only ever set, never reset. So the lesson row becomes visible if at least
        // one lesson in any book is completed, and this observer never hides it again.
        viewModel.lessonsBookData.observe(viewLifecycleOwner, { lessonBooks ->
            var anyLessonCompleted = false
            lessonBooks.forEach {
                it.listLessonModel.forEach {
                    if (it.isCompleted) {
                        anyLessonCompleted = true
                        return@forEach
                    }
                }
            }
            if (anyLessonCompleted) {
                requireView().findViewById<RelativeLayout>(R.id.lessonLayout).visibility =
                    View.VISIBLE
            }
        })

        // Each view-model event stream opens one activity, and stream errors are only logged.
        disposeOnDetach(
            viewModel.startMedicineGoalListActivity.subscribe(
                {
                    MedicineGoalListActivity.start(requireContext())
                },
                {
                    logOnError(it)
                }
            )
        )
        disposeOnDetach(
            viewModel.startProfileGoalsActivityWithPage.subscribe(
                {
                    // The emitted value is passed through as the page to open.
                    ProfileGoalsActivity.start(requireContext(), it)
                },
                {
                    logOnError(it)
                }
            )
        )
        disposeOnDetach(
            viewModel.startProfileGoalsActivity.subscribe(
                {
                    ProfileGoalsActivity.start(requireActivity())
                },
                {
                    logOnError(it)
                }
            )
        )
        requireView().findViewById<RelativeLayout>(R.id.lessonLayout).setOnClickListener {
            // activity!! throws if the click arrives after the fragment is detached.
            LessonBookActivity.start(activity!!)
        }
    }

    /**
     * The view model is wired before the profile fetch starts, and both run only after the view
     * exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewModel(binding, viewModel)
        retrieveProfile()
    }

    companion object {

        /**
         * Attaches an empty argument bundle; the fragment reads no arguments.
         */
        fun newInstance(): Fragment {
            val args = Bundle()
            val fragment = ProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
