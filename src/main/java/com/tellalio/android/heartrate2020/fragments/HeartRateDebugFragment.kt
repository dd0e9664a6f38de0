/*
 * Runs a live camera-based heart-rate measurement with debug controls. onCreate reads the camera
 * id and target fps from the fragment arguments and locks the screen rotation. onViewCreated binds
 * the views, which triggers the lazy creation of the session manager. It then routes the manager's
 * chart, state and finger callbacks onto the main thread, ties the manager to the lifecycle and
 * starts the session. Saving stops capture and asks for notes; confirming queues the raw data with
 * those notes for upload and leaves the screen, while dismissing restarts capture.
 */
package com.tellalio.android.heartrate2020.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.HandlerCompat
import androidx.fragment.app.Fragment
import com.tellalio.android.heartrate2020.HeartRateSessionConfig
import com.tellalio.android.heartrate2020.HeartRateSessionManager
import com.tellalio.android.heartrate2020.R
import com.tellalio.android.heartrate2020.SignalProcessorState
import com.tellalio.android.heartrate2020.research.ResearchUploader
import com.tellalio.android.heartrate2020.research.ServiceGenerator
import com.tellalio.android.heartrate2020.views.AutoFitSurfaceView
import com.tellalio.android.heartrate2020.views.RealtimePulseView

private const val ARG_CAMERA_ID = "cameraId"
private const val ARG_HIGHFPS = "highFps"

/**
 * [HeartRateDebugFragment] is used to measure the heart rate. The parameters are
 *
 * @param cameraId The used camera for data capture.
 * @param highFps The targeted FPS.
 */
class HeartRateDebugFragment : Fragment() {

    private val TAG = "HeartRateDebugFragment"

    private var cameraId: String? = null
    private var highFps: Int? = null
    /**
     * Holds the orientation requested before this fragment locked it, so onDestroy can put it
     * back.
     */
    private var previousOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    private lateinit var viewFinder: AutoFitSurfaceView
    private lateinit var textFingerStatus: TextView
    private lateinit var realtimePlot: RealtimePulseView
    private lateinit var heartrateTextView: TextView
    private lateinit var progressTextView: TextView
    private lateinit var saveButton: Button
    private lateinit var cancelButton: Button
    private lateinit var buttonFingerSimulator: Button

    /**
     * The session manager's callbacks are posted through this handler so that view updates run on
     * the main looper; an async handler's messages are not held back by synchronization barriers.
     */
    val mainThreadHandler: Handler = HandlerCompat.createAsync(Looper.getMainLooper())

    /**
     * Built on first access and needs viewFinder, so it must not be touched before onViewCreated
     * assigns the views. It also needs a non-null cameraId, or the `!!` throws.
     */
    val heartRateSessionManager: HeartRateSessionManager by lazy {
        val config = HeartRateSessionConfig(cameraId!!)
        config.fps = highFps ?: 120
        HeartRateSessionManager(
            config,
            requireContext(),
            viewFinder
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            cameraId = it.getString(ARG_CAMERA_ID)
            // getInt returns 0 when the key is absent, so highFps is non-null whenever an
            // arguments bundle exists. The 120 fallback above applies only when there are no
            // arguments at all.
            highFps = it.getInt(ARG_HIGHFPS)
        }

        // Lock the screen orientation while measuring.
        previousOrientation = requireActivity().requestedOrientation
        // LOCKED keeps whatever rotation is current, so the preview surface is not recreated
        // mid-measurement.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }

    override fun onDestroy() {
        // Uses a safe call because the fragment may already be detached from its activity at this
        // point.
        activity?.requestedOrientation = previousOrientation
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_heart_rate_debug, container, false)

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewFinder = view.findViewById(R.id.view_finder)
        textFingerStatus = view.findViewById(R.id.textFingerStatus)
        realtimePlot = view.findViewById(R.id.realtimePlot)
        heartrateTextView = view.findViewById(R.id.heartrateTextView)
        progressTextView = view.findViewById(R.id.progressTextView)
        saveButton = view.findViewById(R.id.saveButton)
        cancelButton = view.findViewById(R.id.cancelButton)
        buttonFingerSimulator = view.findViewById(R.id.buttonFingerSimulator)

        // Pressing the button feeds a simulated finger-on sample to the session, and releasing it
        // feeds finger-off. Moves and cancels are only logged, so a gesture that ends in
        // ACTION_CANCEL never sends false.
        buttonFingerSimulator.setOnTouchListener { v, event ->

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    Log.d(TAG, "DOWN")
                    heartRateSessionManager.appendFingerSimulation(true)
                }
                MotionEvent.ACTION_UP -> {
                    Log.d(TAG, "UP")
                    heartRateSessionManager.appendFingerSimulation(false)
                }
                else -> {
                    Log.d(TAG,"Else")
                }
            }

            // Returning false leaves the event unconsumed, so the button's own touch handling,
            // such as its pressed state, still runs.
            false
        }

        saveButton.setOnClickListener {
            save()
        }

        cancelButton.setOnClickListener {
            // Cancel leaves the screen the same way the back key would.
            requireActivity().onBackPressed()
        }

        // A listener to update the view with the chart data.
        heartRateSessionManager.onChartUpdated = {
            mainThreadHandler.post {
                realtimePlot.updateChart(it)
            }
        }

        // A listener to update the UI with the current processing state.
        heartRateSessionManager.onStateUpdated = {
            mainThreadHandler.post {
                updateState(it)
            }
        }

        // A listener to update the UI with the captured fingerstate
        heartRateSessionManager.onFingerUpdated = {
            mainThreadHandler.post {
                updateFingerState(it)
            }
        }

        // Let the session manager follow the fragment's lifecycle.
        lifecycle.addObserver(heartRateSessionManager)

        heartRateSessionManager.startSession()
    }

    private fun save() {
        // Capture is halted while the dialog is open. Both the Cancel button and dismissing the
        // dialog start it again.
        heartRateSessionManager.stopSession()
        val noteTextEdit = EditText(context).apply {
            hint = "Notes"
        }
        val researchUploader = ResearchUploader(ServiceGenerator.retrofit)
        AlertDialog.Builder(context)
            .setTitle("Save measurement")
            .setMessage("Enter notes.")
            .setView(noteTextEdit)
            .setPositiveButton("Save") { _, _ ->
                val notes = noteTextEdit.text.toString()
                // Both result callbacks are empty, so upload success or failure is not reflected
                // in this screen.
                researchUploader.queueForUpload(
                    ResearchUploader.TYPE_IHR3PARTIAL,
                    // bundle research data
                    heartRateSessionManager.getRawData(notes),
                    {
                    },
                    {

                    }
                )
                // After the data is queued the fragment pops itself, and onDestroy then restores
                // the orientation.
                requireActivity().onBackPressed()
            }
            .setNegativeButton("Cancel") { _, _ -> heartRateSessionManager.startSession() }
            .setOnCancelListener { heartRateSessionManager.startSession() }
            .show()
    }

    // [Private Functions for UI Update]-------------------------------------------------------------

    /**
     * Update the UI from the processor state
     */
    private fun updateState(it: SignalProcessorState) {
        // Formats with the default locale, for example 72.46 becomes "72.5" and a duration of 12.6
        // becomes "13".
        heartrateTextView.text = "%.1f".format(it.heartrate)
        progressTextView.text = "%.0f".format(it.duration)
    }

    /**
     * Update the UI from the current finger state
     */
    private fun updateFingerState(it: Int) {
        // Finger codes 0, 1 and 2 map to off, possible and on. Any other value, such as -1, shows
        // as unknown.
        when (it) {
            0 -> textFingerStatus.text = "Finger OFF"
            1 -> textFingerStatus.text = "Finger Possible"
            2 -> textFingerStatus.text = "Finger ON"
            else -> textFingerStatus.text = "Finger Unknown"
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of this fragment using the provided
         * parameters.
         *
         * @param cameraId The required camera for the session.
         * @param highFps The targeted camera fps.
         *
         * @return A new instance of fragment [HeartRateDebugFragment].
         */
        @JvmStatic
        fun newInstance(cameraId: String, highFps: Int) =
            HeartRateDebugFragment().apply {
                // The parameters are stored in the arguments bundle rather than in fields, so they
                // are read again in onCreate when the fragment is recreated.
                arguments = Bundle().apply {
                    putString(ARG_CAMERA_ID, cameraId)
                    putInt(ARG_HIGHFPS, highFps)
                }
            }
    }
}
