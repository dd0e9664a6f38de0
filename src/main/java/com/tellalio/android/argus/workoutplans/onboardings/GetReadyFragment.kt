/*
 * Shows the pre-workout screen: a list of needed equipment, a music picker row, an optional next
 * button and a start button that first asks for storage permission. newInstance packs the
 * equipment list, a serialized DailyWorkout and the showNext flag into arguments. onCreateView
 * feeds these into a fragment-scoped StartWorkoutViewModel. The view model's eventLiveData
 * delivers VideoWorkout values back to onChanged, which forwards them to the listener.
 * onCreateView must run before onViewCreated, because the latter reads binding.viewModel with !!.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.exercises.databinding.FragmentWorkoutplansGetreadyBinding
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.new_workoutplayer.StartWorkoutViewModel
import com.tellalio.android.argus.new_workoutplayer.VideoWorkout
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout
import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class GetReadyFragment : Fragment(), Observer<VideoWorkout?> {

	/**
	 * Set only by newInstance and not kept in arguments; every call uses ?., so while it is null,
	 * taps and workout events are silently dropped.
	 */
	private var listener: GetReadyFragmentListener? = null
	private lateinit var binding: FragmentWorkoutplansGetreadyBinding
	/**
	 * Read once in setupViewModel during onCreateView, so it has to be assigned before the view is
	 * created to reach the view model.
	 */
	var selectedAudio: List<String> = ArrayList()

	companion object {
		private const val EQUIPMENT = "equipment"
		private const val WORKOUT = "workout"
		private const val SHOW_NEXT = "show_next"
		fun newInstance(
			listener: GetReadyFragmentListener? = null,
			showNext: Boolean = true, equipment: List<String>?,
			workout: DailyWorkout? = null
		): GetReadyFragment {
			val getReadyFragment = GetReadyFragment()
			getReadyFragment.listener = listener
			val args = Bundle()
			// The list is copied into an ArrayList to fit putStringArrayList; a null list leaves
			// the key out, so the view model gets no equipment call.
			equipment?.let { args.putStringArrayList(EQUIPMENT, ArrayList(it)) }
			workout?.let { args.putSerializable(WORKOUT, it) }
			// Always stored, so the fallback to true in setupViewModel applies only when the
			// arguments themselves are missing.
			args.putBoolean(SHOW_NEXT, showNext)

			getReadyFragment.arguments = args
			return getReadyFragment
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		binding =
			DataBindingUtil.inflate(inflater, R.layout.fragment_workoutplans_getready, container, false)
		// The view model is scoped to this fragment, and setupViewModel re-applies the arguments
		// each time the view is created.
		val viewModel = ViewModelProviders.of(this)[StartWorkoutViewModel::class.java]

		setupViewModel(binding, viewModel)
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		initBackArrow()
		setupStoragePermissions(binding.viewModel!!)
		requireView().findViewById<ImageView>(R.id.musicArrow).setColorFilter(
			ContextCompat.getColor(requireContext(), R.color.dark_grey_color), PorterDuff.Mode.SRC_ATOP
		)
		requireView().findViewById<ConstraintLayout>(R.id.musicLayout).setOnClickListener {
			listener?.onSelectMusic()
		}

		requireView().findViewById<XMLTypefaceTextView>(R.id.nextbtn).setOnClickListener {
			listener?.onNext()
		}

		// A null equipment list is treated as empty, which hides the heading and adds no rows.
		generateEquipments(binding.viewModel!!.equipments ?: ArrayList())
	}

	private fun generateEquipments(equipments: ArrayList<String>) {
		// The container is passed only for layout parameters (attachToRoot false); each row is
		// then added explicitly, so three items give three rows.
		if (equipments.size < 1) requireView().findViewById<XMLTypefaceTextView>(R.id.normalText).visibility =
			View.GONE
		val inflater = LayoutInflater.from(activity)
		equipments.forEach { equipment ->
			val view = inflater.inflate(
				R.layout.item_workout_plan_equipment,
				requireView().findViewById(R.id.eqiupmentContainer),
				false
			)
			view.findViewById<XMLTypefaceTextView>(R.id.equipment).text = equipment
			requireView().findViewById<LinearLayout>(R.id.eqiupmentContainer).addView(view)
		}

	}

	private fun setupViewModel(
		binding: FragmentWorkoutplansGetreadyBinding,
		viewModel: StartWorkoutViewModel
	) {
		binding.viewModel = viewModel
		// The view model is given the equipment and workout before the observer is attached below.
		arguments?.getStringArrayList(EQUIPMENT)?.let { viewModel.onEquipmentSet(it) }
		(arguments?.getSerializable(WORKOUT) as DailyWorkout?)?.let {
			viewModel.onWorkoutSet(it)
		}

		viewModel.selectedAudio = selectedAudio
		// Observed with the fragment as lifecycle owner and removed again in onDestroyView.
		viewModel.eventLiveData.observe(this, this)
		viewModel.nextButtonVisible.set(arguments?.getBoolean(SHOW_NEXT) ?: true)
	}

	override fun onChanged(workout: VideoWorkout?) {
		// Null workouts are ignored, and nothing is forwarded once the fragment is detached from
		// its activity.
		if (workout != null && activity != null)
			listener?.onStartWorkout(workout)

	}

	override fun onDestroyView() {
		// The observer is removed before the view is torn down, so events stop reaching this
		// fragment between view destruction and fragment destruction.
		binding.viewModel?.let { value -> value.eventLiveData?.removeObserver(this) }
		super.onDestroyView()
	}

	interface GetReadyFragmentListener {
		fun onStartWorkout(videoWorkout: VideoWorkout)
		fun onSelectMusic()
		fun onBackPressed()
		fun onNext()

	}

	private fun initBackArrow() {
		requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
			.setText(MaterialDesignIconMap.getInstance().get("arrow_left"))
		requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener {
			// Back is delegated to the listener instead of popping the back stack here.
			listener?.onBackPressed()
		}
	}

	private fun setupStoragePermissions(viewModel: StartWorkoutViewModel) {
		requireView().findViewById<AppCompatButton>(R.id.customWorkoutStartButton)
			.setOnClickListener {
				// Write and read storage are requested together; on grant the tap is handed to
				// viewModel.onStartWorkout, and on refusal a long toast is shown and nothing
				// starts.
				PermissionsHandler.withContextOf(this@GetReadyFragment)
					.tryToObtain(Permissions.combined(Permission.WRITE_STORAGE, Permission.READ_STORAGE),
						{ viewModel.onStartWorkout() },
						{
							Toast.makeText(
								requireActivity(), "Storage access is mandatory to start workout!", Toast.LENGTH_LONG
							).show()
						})
			}
	}
}
