/*
 * Shows a step-goal seek bar and a Google Fit integration panel backed by StepsGoalsViewModel.
 * When the user releases the seek bar, the value is snapped to a 500-step multiple and written
 * into the view model's progressLiveData. That LiveData's observer redraws the bar and label and
 * then asks the view model to save, so every emitted value is persisted. Account-chooser results
 * arrive through onActivityResult and go to the view model, whose state and error LiveData toggle
 * the panel views or show a toast.
 */
package com.tellalio.android.argus.profile.steps_goals

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.profile.GoalBaseFragment
import com.tellalio.android.argus.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_steps_goals.*

class StepsGoalsFragment : GoalBaseFragment() {
    companion object {
        private const val MIN_PROGRESS = 500
        private const val PROGRESS_INCREMENT = 500
        private const val MAX_PROGRESS = 10_000
        const val DEFAULT_PROGRESS = 7_000

        fun newInstance(): Fragment {
            val fragment = StepsGoalsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var viewModel: StepsGoalsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_steps_goals, container, false)
        // The view model is scoped to this fragment and must be assigned here, because
        // onViewCreated and the listeners dereference it.
        viewModel = ViewModelProviders.of(this).get(StepsGoalsViewModel::class.java)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached before setUpSeekBar sets the 7,000 default, but LiveData only
        // delivers once the view lifecycle is started, so a stored value set later replaces that
        // default.
        initEvents()
        setUpViewModel()
        setUpSeekBar()
    }

    private fun initEvents() {
        googleFitIntegrationButton.setOnClickListener { viewModel.integrateGoogleFit(this) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the account-chooser request is handled here; any other request code is left to
        // super.
        if (requestCode == GoogleFitServiceImpl.GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION) {
            if (resultCode == Activity.RESULT_OK) {
                viewModel.onGoogleFitConnected(this)
            } else {
                viewModel.reportGoogleFitError()
            }
        }
    }

    private fun setUpViewModel() {
        viewModel.progressLiveData.observe(viewLifecycleOwner, Observer { progress ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                seekBar.progress = progress
                // The label reads the value back from the seek bar, so it shows the progress the
                // bar accepted after clamping to 0..max.
                stepsValue.text = getProgress().toString()
            } else {
                // Below API 26 the minimum goal is shown with the seek bar at zero
                if (progress != MIN_PROGRESS) {
                    seekBar.progress = progress
                    stepsValue.text = getProgress().toString()
                } else {
                    seekBar.progress = 0
                    stepsValue.text = MIN_PROGRESS.toString()
                }
            }
            // Because the save call sits in the observer, values set by refresh are written back
            // as well as values from the seek bar.
            viewModel.onSeekBarProgressChanged()
        })

        viewModel.googleFitState.observe(viewLifecycleOwner, Observer { change: Boolean ->
            changeGoogleFitIntegrationState(change)
        })

        viewModel.googleFitError.observe(viewLifecycleOwner, Observer { errorMessage ->
            ToastUtils.makeErrorToast(requireContext(), errorMessage, Toast.LENGTH_LONG).show()
        })

        // init copies the service's current integration flag into googleFitState, and the observer
        // above turns it into panel visibility.
        viewModel.init()
    }

    // The already-integrated text is visible exactly when the button and prompt text are hidden,
    // so only one state shows at a time.
    private fun changeGoogleFitIntegrationState(googleFitEnabled: Boolean) {
        googleFitAlreadyIntegratedText.visibility = if (googleFitEnabled) View.VISIBLE else View.GONE
        googleFitIntegrationButton.visibility = if (!googleFitEnabled) View.VISIBLE else View.GONE
        googleFitIntegrationText.visibility = if (googleFitEnabled) View.GONE else View.VISIBLE
    }

    // Integer division rounds down to a multiple of 500, for example 7,380 / 500 = 14, and 14 ×
    // 500 = 7,000.
    private fun calculateProgress(progress: Int): Int {
        return progress / PROGRESS_INCREMENT * PROGRESS_INCREMENT
    }

    private fun setUpSeekBar() {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Only the release is handled, so one drag produces a single goal update and save.
            // Values at or below 500, including 0, become 500; for example, 320 becomes 500 and
            // 9,999 becomes 9,500.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                viewModel.progressLiveData.value =
                        if (seekBar.progress <= MIN_PROGRESS) MIN_PROGRESS else calculateProgress(seekBar.progress)
            }
        })

        // The max is set before the progress, so the 7,000 default is not clamped to the seek
        // bar's default maximum of 100.
        seekBar.max = MAX_PROGRESS
        seekBar.progress = DEFAULT_PROGRESS
    }

    private fun getProgress(): Int {
        return seekBar.progress
    }

    override fun saveGoal() {
        super.saveGoal()
        viewModel.saveGoal()
    }

    // refresh reloads the stored goal into progressLiveData, which fires the observer and
    // therefore saves again.
    override fun refresh() {
        super.refresh()
        viewModel.refresh()
    }
}
