/*
 * Builds the calibration screen. The fragment inflates its layout, creates a
 * HeartRateCameraDiscovery bound to the preview surface, and starts discovery when the start
 * button is tapped. The discovery callbacks only write to the debug log, so this screen shows no
 * progress or result.
 */
package com.tellalio.android.heartrate2020.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.tellalio.android.heartrate2020.HeartRateCameraDiscovery
import com.tellalio.android.heartrate2020.HeartRateCameraDiscoveryCallbacks
import com.tellalio.android.heartrate2020.R
import com.tellalio.android.heartrate2020.views.AutoFitSurfaceView

/**
 * Bundle keys under which newInstance stores its two strings as fragment arguments.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class CameraCalibrationFragment : Fragment() {

    private val TAG = "CameraCalibrationFragment"

    companion object {
        /**
         * JvmStatic lets Java callers reach newInstance as a static method of the fragment class.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CameraCalibrationFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_camera_calibration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context: Context = requireContext()
        val lifecycle: Lifecycle = lifecycle
        // onViewCreated runs only after onCreateView returned a view, so requireView returns the
        // inflated layout here.
        val previewView: AutoFitSurfaceView = requireView().findViewById(R.id.previewView)

        val heartRateCameraDiscovery = HeartRateCameraDiscovery(
            context,
            lifecycle,
            previewView
        )
        // The callbacks are set before the click listener exists, so no start can run without
        // them.
        heartRateCameraDiscovery.callbacks = (object : HeartRateCameraDiscoveryCallbacks {
            // The camera id and remaining seconds are received but not used; only a fixed message
            // is logged.
            override fun onProgress(cameraId: String, secondsRemaining: Double) {
                Log.d(TAG, "On progress")
            }

            override fun onComplete() {
                Log.d(TAG, "On complete")
            }
        })

        val startButton: Button = requireView().findViewById(R.id.startButton)
        // Every tap calls start on the same discovery object.
        startButton.setOnClickListener {
            heartRateCameraDiscovery.start()
        }

        // attach the camera discovery object to the view lifecycle
        val activity: FragmentActivity = requireActivity()
        // This observer is registered on the view's lifecycle, while the constructor received
        // the fragment's own lifecycle, so the object follows two different lifecycles.
        viewLifecycleOwner.lifecycle.addObserver(heartRateCameraDiscovery)
    }
}
