/*
 * Shows a PPG waveform chart as one section of a check-in detail screen. The waveform comes from
 * the fragment arguments when present and non-empty and is drawn at once in onViewCreated.
 * Otherwise the fragment binds to CheckInsSyncService, and on connection fetches the "wavedata"
 * property of oldestCheckIn through a property provider whose listener passes the result to
 * loadWaveform. loadWaveform hides the placeholder image and shows either the graph or a "no
 * graph" text. The service binding made in onViewCreated is released in onDestroyView.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.view.charts.CheckInFragmentedAndNormalPropertyProvider
import com.tellalio.android.argus.view.charts.heartrate.PpgGraph

class PpgFragment : CheckinDetailFragment() {
    private lateinit var ppgGraph: PpgGraph
    private var initialWaveform: List<Double>? = null
    /**
     * Stays null unless onViewCreated had to bind to the sync service, so onDestroyView and
     * onServiceConnected use it as the "bound" flag.
     */
    private var waveformServiceConnection: GetOldestCheckinServiceConnection? =
        null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_ppg_graph, container, false)
        ppgGraph = PpgGraph(root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadArguments()
        if (shouldLoadOldestCheckinWaveform()) {
            waveformServiceConnection = GetOldestCheckinServiceConnection()
            val intent = Intent(requireActivity(), CheckInsSyncService::class.java)
            // BIND_AUTO_CREATE starts the service if it is not running, so the connection callback
            // can arrive without the service having been started elsewhere.
            requireActivity().bindService(
                intent,
                waveformServiceConnection as GetOldestCheckinServiceConnection,
                Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT or Context.BIND_IMPORTANT
            )
        } else {
            // The non-null assertion holds because shouldLoadOldestCheckinWaveform returned false
            // only for a non-null, non-empty list.
            loadWaveform(initialWaveform!!)
        }
    }

    private fun shouldLoadOldestCheckinWaveform(): Boolean {
        // Null gives null != false, which is true; an empty list gives true; only a non-empty list
        // gives false and skips the service lookup.
        return initialWaveform?.isEmpty() != false
    }

    private fun loadArguments() {
        val doubleArray = arguments?.getDoubleArray(PARAM_WAVEFORM)
        initialWaveform = doubleArray?.toList()
    }

    override fun onDestroyView() {
        if (waveformServiceConnection != null) {
            // Only unbinds when onViewCreated bound, because unbinding a connection that was never
            // bound throws IllegalArgumentException.
            requireActivity().unbindService(waveformServiceConnection!!)
        }
        super.onDestroyView()
    }

    override fun getEditability(): Editability {
        return Editability.NONE
    }

    override fun getDetailFragmentTag(): String {
        return TAG
    }

    override fun getBackgroundColor(): Int {
        // The key is checked first because getInt returns 0 for a missing key. The stored int is
        // then used as a color resource id.
        val customBackgroundColorId = arguments?.let {
            if (it.containsKey(PARAM_CUSTOM_BACKGROUND_COLOR)) {
                it.getInt(PARAM_CUSTOM_BACKGROUND_COLOR)
            } else {
                return@let null
            }
        }
        val backgroundColor = customBackgroundColorId?.let {
            resources.getColor(it, context?.theme)
        } ?: DetailsBackgroundColorResolver.getChartBackgroundColor(activityDefinition)
        view?.setBackgroundColor(backgroundColor)
        return backgroundColor
    }

    fun loadWaveform(list: List<Double>) {
        // The listener can call this after the view is gone, so it returns without touching
        // widgets when there is no view or the lifecycle is below CREATED.
        if (view == null || !lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            return
        }
        val graphPlaceholder = requireView().findViewById<ImageView>(R.id.graph_view_placeholder)
        graphPlaceholder.visibility = View.GONE
        val graphText = requireView().findViewById<TextView>(R.id.graph_view_text)
        if (list.isEmpty()) {
            graphText.visibility = View.VISIBLE
            graphText.setText(R.string.fragment_no_graph)
            ppgGraph.setVisible(false)
        } else {
            graphText.visibility = View.GONE
            ppgGraph.addSeries(list)
            ppgGraph.setVisible(true)
        }
    }

    override fun isFabAttached(): Boolean {
        return false
    }

    override fun shouldShowFragment() = true

    private inner class GetOldestCheckinServiceConnection : ServiceConnection {
        private var mSyncServiceBinder: CheckInsSyncServiceBinder? = null
        private lateinit var mCheckInPropertyProvider: CheckInFragmentedAndNormalPropertyProvider<Double>
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            if (waveformServiceConnection != null) {
                // The cast throws ClassCastException if the service returns any other binder type.
                mSyncServiceBinder = iBinder as CheckInsSyncServiceBinder
                mCheckInPropertyProvider =
                    CheckInFragmentedAndNormalPropertyProvider(
                        "wavedata",
                        WaveformPropertyFetchListener()
                    )
                loadDetails(oldestCheckIn)
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            mSyncServiceBinder = null
        }

        /**
         * A null check-in or one with a null type fetches nothing, so the placeholder stays
         * visible.
         */
        private fun loadDetails(checkIn: ICheckIn?) {
            if (checkIn != null && checkIn.getType() != null) {
                mCheckInPropertyProvider.fetchProperty(
                    checkIn,
                    mSyncServiceBinder
                )
            }
        }
    }

    private inner class WaveformPropertyFetchListener :
        CheckInFragmentedAndNormalPropertyProvider.CheckInPropertyFetchListener<Double> {
        override fun onPropertyFetchSuccess(waveform: List<Double>) {
            loadWaveform(waveform)
        }

        /**
         * Errors are only logged, so the placeholder image stays on screen.
         */
        override fun onPropertyFetchError(message: String) {
            Log.e(message)
        }
    }

    companion object {
        const val TAG = "PpgFragment"
        private const val PARAM_WAVEFORM = "PARAM_WAVEFORM"
        private const val PARAM_CUSTOM_BACKGROUND_COLOR = "PARAM_CUSTOM_BACKGROUND_COLOR"

        fun create(waveform: List<Double>, customBackgroundColor: Int, checkin: ICheckIn): PpgFragment {
            val ppgFragment = PpgFragment()
            ppgFragment.arguments = createArgs(waveform, customBackgroundColor, checkin)
            return ppgFragment
        }

        /**
         * Bundles cannot hold a List<Double> directly, so the waveform is stored as a DoubleArray
         * and turned back into a list in loadArguments.
         */
        fun createArgs(waveform: List<Double>, customBackgroundColor: Int) = bundleOf(
            PARAM_WAVEFORM to waveform.toDoubleArray(),
            PARAM_CUSTOM_BACKGROUND_COLOR to customBackgroundColor
        )

        fun createArgs(
            waveform: List<Double>,
            customBackgroundColor: Int,
            checkin: ICheckIn
        ): Bundle {
            val args = createArgs(waveform, customBackgroundColor)
            // Adds the parent fragment's arguments for a one-item check-in list; putAll overwrites
            // any key the two bundles share.
            args.putAll(CheckinDetailFragment.createArgs(listOf(checkin)))
            return args
        }
    }
}
