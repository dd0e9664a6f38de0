/*
 * Runs the camera-based heart rate measurement screen. It binds view-model LiveData to a monitor
 * view (status text, bpm readout, graph, progress ring, beat animation) and starts measuring only
 * after the camera permission is granted. The host's navigation calls onNavigatedTo and
 * onNavigatedAway, which set the navigatedTo flag; debounced events, blink callbacks and onStart
 * all read that flag. Help bottom sheets appear after delays when scanning progress has not moved
 * past its starting value of 5. The lifecycle callbacks start and end the measurement and the
 * statistics session, and a completed measurement is handed to the attaching host as
 * OnHeartMeasurementCompleteListener.
 */
package com.tellalio.android.instantheartrate

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.check_ins.CheckinDetailActivity
import com.tellalio.android.argus.check_ins.details.HeartRateResolverActivity
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.heartrate2020.CameraSystemInfoReporter
import com.tellalio.android.argus.media.BeepPlayer
import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.PermissionRequestBehavior
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.ioObservable
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.heartrate2020.views.AutoFitSurfaceView
import com.tellalio.android.instantheartrate.bottomsheet.FingerNotDetectedBottomSheet
import com.tellalio.android.instantheartrate.bottomsheet.NeedAssistanceBottomSheet
import com.tellalio.android.instantheartrate.bottomsheet.StrugglingToTakeMeasurementBottomSheet
import com.tellalio.android.instantheartrate.utils.Statistics
import com.tellalio.android.instantheartrate.view.AppParams
import com.tellalio.android.instantheartrate.view.MainViewGroupNew
import com.tellalio.android.instantheartrate.view.MonitorViewNew
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Fragment that owns the measurement views and forwards lifecycle and navigation events to
 * InstantHeartRateViewModel and a HeartRateComponent; it also implements Loadable so callers can
 * toggle its progress loader.
 */
class InstantHeartRateFragment : OptionsFragment(), Loadable {

    companion object {
        /**
         * Delay used by runDelayed; at zero the action still goes through the view's message queue
         * instead of running inline.
         */
        private const val FLIPPING_TABS_CAMERA_DELAY = 0
        private const val HR_INVALID = -1

        const val PARAMETER_ON_BOARDING = "ITEM_ID"
        private const val RESULT_CODE = 1005
        private val LOG_TAG = InstantHeartRateFragment::class.java.name

        fun newInstance(): InstantHeartRateFragment {
            return InstantHeartRateFragment()
        }

        @JvmStatic
        fun newInstance(fromOnboarding: Boolean): InstantHeartRateFragment {
            val fragment = InstantHeartRateFragment()
            val bundle = Bundle()
            bundle.putBoolean(PARAMETER_ON_BOARDING, fromOnboarding)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Posts the action to the view's queue when a view exists, so it runs after the current UI
         * work; with no view it runs right away on the caller's thread.
         */
        private fun runDelayed(view: View?, action: () -> Unit) {
            if (view != null) {
                view.postDelayed(action, FLIPPING_TABS_CAMERA_DELAY.toLong())
            } else {
                action()
            }
        }

        /**
         * Both help sheets wait 30 000 ms, i.e. 30 seconds, before checking whether scanning
         * progress has advanced.
         */
        private const val NEED_ASSISTANCE_BOTTOM_SHEET_SHOWN_DELAY = 30000L

        private const val STRUGGLING_TO_TAKE_MEASUREMENT_SHEET_SHOWN_DELAY = 30000L

        private const val FINGER_NOT_DETECTED_BOTTOM_SHEET_TAG = "FINGER_NOT_DETECTED"

        private const val DIABETES_SURVEY_DIALOG_DISPLAYED_KEY = "DIABETES_SURVEY_DIALOG_DISPLAYED_KEY"

        /**
         * Debounce window for the finger-not-detected sheet: a show request must go 5 seconds
         * without any newer show or hide event before the sheet appears.
         */
        private const val SHOW_FINGER_NOT_DETECTED_DEBOUNCE_TIMER_SEC = 5L

        private const val SHOW_PREVIEW_CAMERA_DEBOUNCE_TIMER_SEC = 1L
    }

    /**
     * Built off the main thread in onCreate and assigned later on the UI thread, so it can still
     * be null when playBeep runs; the safe call then skips the beep.
     */
    private var mBeepPlayer: BeepPlayer? = null

    /**
     * Set only when the attaching context implements the listener, and cleared in onDetach.
     */
    private var mOnHeartMeasurementCompleteListener: OnHeartMeasurementCompleteListener? = null

    private var monitorView: MonitorViewNew? = null

    private var monitorViewStatusLabelAnimator: ViewBlinker? = null

    private var placeFingerOnCameraLabelAnimator: ViewBlinker? = null

    private var isMeasurementUIBlocked = false

    private var needAssistanceShown = false

    private var takeMeasurementBottomSheet: StrugglingToTakeMeasurementBottomSheet? = null

    private var assistanceBottomSheet: NeedAssistanceBottomSheet? = null

    private var fingerNotDetectedBottomSheet: FingerNotDetectedBottomSheet? = null

    private var onBoarding = false

    /**
     * True between onNavigatedTo and onNavigatedAway; the debounced sheet, the blink-finished
     * callback, onStart and the view model's start call all read it.
     */
    private var navigatedTo = false

    /**
     * Assigned as soon as initHeartRateComponent starts, so onStop and onDestroyView can end or
     * stop it before its initialisation has finished.
     */
    private var heartRateComponent: HeartRateComponent? = null

    private val viewModel by viewModels<InstantHeartRateViewModel>()

    /**
     * Carries show and hide requests for the finger-not-detected sheet into the debounce pipeline
     * set up in onViewCreated.
     */
    private val showDebouncedFingerNotDetected = PublishSubject.create<ShowHideDebounced>()

    /**
     * Listens on the local broadcast registered in onCreate. When assistance is cancelled, it
     * waits 30 seconds and then shows the struggling sheet if the fragment is at least STARTED and
     * the progress ring is still at or below its initial 5.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action.equals("need_assistance_cancel_event")) {
                Handler().postDelayed({
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
                        && requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).monitor?.monitorBg?.progress!! <= 5) {
                        setStrugglingtToTakeMeasurementBottomSheetVisible(true)
                    }
                }, STRUGGLING_TO_TAKE_MEASUREMENT_SHEET_SHOWN_DELAY)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnHeartMeasurementCompleteListener) {
            mOnHeartMeasurementCompleteListener = context
        }
    }


    override fun onDestroy() {
        // Unregisters in onDestroy to pair with the registration in onCreate, so the receiver
        // outlives view recreation but not the fragment.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        mBeepPlayer?.onDestroy()
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        mOnHeartMeasurementCompleteListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireActivity()
        // A single-thread executor builds the BeepPlayer in the background; shutdown lets that one
        // queued task finish and then releases the thread.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute({

            val player = BeepPlayer(activity)
            activity.runOnUiThread {
                // Runs on the UI thread. If the fragment was destroyed while the player was being
                // built, the player is released here, because onDestroy has already run and will
                // not release it.
                if (lifecycle.currentState == Lifecycle.State.DESTROYED) player.onDestroy() else mBeepPlayer = player
            }
        })
        executor.shutdown()
        // A saved state bundle that contains the flag wins over the creation arguments; if neither
        // has the key, onBoarding stays false.
        var b: Bundle? = savedInstanceState
        if (b == null || !b.containsKey(PARAMETER_ON_BOARDING)) {
            b = arguments
        }
        if (b != null && b.containsKey(PARAMETER_ON_BOARDING)) {
            onBoarding = b.getBoolean(PARAMETER_ON_BOARDING)
        }
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(receiver, IntentFilter("need_assistance_cancel_event"))
    }

    /**
     * The order matters: initContentView sets monitorView, initBlinkingViews dereferences it, and
     * initMeasurementUi starts the animators that initBlinkingViews created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initContentView()
        initBlinkingViews()
        requireView().findViewById<ImageView>(R.id.cameraPreviewOverlay).drawable

        initMeasurementUi()
        initShowDebouncedShowHide(showDebouncedFingerNotDetected, SHOW_FINGER_NOT_DETECTED_DEBOUNCE_TIMER_SEC, ::showFingerNotDetectedBottomSheet)
        initViewModel()
    }

    private fun initBlinkingViews() {
        monitorViewStatusLabelAnimator = ViewBlinker(monitorView!!.statusLabel)
        placeFingerOnCameraLabelAnimator = ViewBlinker(requireView().findViewById<TextView>(R.id.placeFingerOnCameraLensCameraViewText))
    }

    private fun initContentView() {
        val activity = requireActivity()
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).setPadding(0, 10, 0, 10)
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).foregroundGravity = Gravity.CENTER_VERTICAL
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).setFromOnBoarding(onBoarding)
        activity.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        monitorView = requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).monitor
    }

    /**
     * Debounces show and hide states so only the last state within the window takes effect.
     * Example: show at 0 s and hide at 3 s gives a single hide emission at 8 s, so no sheet
     * appears. Emissions are dropped unless the fragment is at least STARTED and navigatedTo is
     * true.
     */
    private fun initShowDebouncedShowHide(
        statesSubject: PublishSubject<ShowHideDebounced>,
        timerDurationSec: Long,
        onShow: () -> Unit,
    ) {
        val disposable = statesSubject
            .debounce(timerDurationSec, TimeUnit.SECONDS)
            .ioObservable()
            .subscribe(
                {
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        if (!navigatedTo) {
                            return@subscribe
                        }

                        if (it.show) {
                            onShow()
                        }
                    }
                },
                { logOnError(it) }
            )
        // The subscription is tied to the fragment's detach, so it lives across view recreation.
        disposable.disposeOnDetach()
    }

    /**
     * Connects every view-model stream to the views through viewLifecycleOwner, so the observers
     * stop when the view is destroyed. Most handlers dereference monitorView with !!, which relies
     * on initContentView having run first.
     */
    private fun initViewModel() {
        viewModel.init()
        viewModel.loadingLiveData.observe(viewLifecycleOwner) {
            setLoadingVisible(it)
        }

        viewModel.keepActivityOnScreenLiveData.observe(viewLifecycleOwner) {
            setKeepActivityOnScreen(it)
        }

        viewModel.dimMonitorViewLiveData.observe(viewLifecycleOwner) {
            monitorView!!.lcd.setDim(it)
        }

        viewModel.measurementStatusTextLiveData.observe(viewLifecycleOwner) {
            setMeasurementStatusText(it)
        }

        viewModel.errorDialogLiveData.observe(viewLifecycleOwner) { message ->
            if (!(context as Activity).isFinishing) {
                DialogUtils(context).showAlertDialog(message, context)
            }
        }

        // LiveData replays its last value to new observers. Posting null after the listener is
        // called keeps a recreated view from reporting the same completed measurement a second
        // time.
        viewModel.onHeartMeasurementCompleteLiveData.observe(viewLifecycleOwner) { metadata: HeartRateScanningMetadata? ->
            if (metadata != null) {
                metadata?.let {
                    mOnHeartMeasurementCompleteListener!!.onMeasurementComplete(this, it)
                }
                viewModel.onHeartMeasurementCompleteLiveData.postValue(null)
            }
        }

        viewModel.playBeepLiveData.observe(viewLifecycleOwner) { shouldPlay ->
            if (shouldPlay) {
                playBeep()
            }
        }

        viewModel.statusLabelTextColorLiveData.observe(viewLifecycleOwner) {
            monitorView!!.setStatusLabelTextColor(it)
        }
        viewModel.bpmTextLiveData.observe(viewLifecycleOwner) {
            monitorView!!.lcd.lcd.text = it
        }

        viewModel.bpmTextVisibilityLiveData.observe(viewLifecycleOwner) {
            requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).monitor.lcd.lcd.visibility =  if (it) View.VISIBLE else View.GONE
        }

        viewModel.scanningProgressLiveData.observe(viewLifecycleOwner) {
            monitorView!!.monitorBg.setProgress(it)
        }

        viewModel.onBeatLiveData.observe(viewLifecycleOwner) {
            monitorView!!.onBeat(it)
        }

        // The null branch covers the LiveData value being empty; in that case nothing changes.
        viewModel.measurementUIStateLiveData.observe(viewLifecycleOwner) {
            when (it) {
                MeasurementUIState.SHOW -> showMeasurementUI()
                MeasurementUIState.HIDE -> hideMeasurementUI()
                null -> {}
            }
        }

        // Debounced show requests go through the 5-second subject, while direct show and hide
        // requests act at once; a hide also pushes a hide state to cancel any pending debounced
        // show.
        viewModel.showHideFingerNotDetectedBottomSheetLiveData.observe(viewLifecycleOwner) {
            if (it.show) {
                if (it.debounced) {
                    showDebouncedFingerNotDetectedBottomSheet()
                } else {
                    showFingerNotDetectedBottomSheet()
                }
            } else {
                hideFingerNotDetectedBottomSheet()
            }
        }

        viewModel.clearGraphLiveData.observe(viewLifecycleOwner) {
            if (it) {
                requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).monitor.graph.clear()
            }
        }

        viewModel.graphLiveData.observe(viewLifecycleOwner) {
            monitorView!!.graph.updateChart(it)
        }

        viewModel.showHidePreviewCameraLiveData.observe(viewLifecycleOwner) {
            showHidePreviewCamera(it)
        }

        viewModel.stopBlinkingStatusLabelLiveData.observe(viewLifecycleOwner) {
            if (it) {
                stopStatusTextsBlinking()
            }
        }

        // Registering the view model as a lifecycle observer lets it react to the fragment's own
        // lifecycle events in addition to the calls made from here.
        lifecycle.addObserver(viewModel)
    }

    /**
     * Switches the overlay background between the finger preview drawable and the plain
     * background, and shows or hides the place-finger hint. While the status text starts with
     * "MEASURING", the hint stays hidden regardless of show.
     */
    private fun showHidePreviewCamera(show: Boolean) {
        requireView().findViewById<ImageView>(R.id.cameraPreviewOverlay)
            .background = ResourcesCompat.getDrawable(
            requireContext().resources,
            if (show) R.drawable.finger_camera_preview_overlay else R.drawable.ihr_bg,
            requireContext().theme
        )
        requireView().findViewById<TextView>(R.id.placeFingerOnCameraLensCameraViewText)
            .visibility =
            if (show) View.VISIBLE else View.GONE

        viewModel.measurementStatusTextLiveData.observe(viewLifecycleOwner) {
            if (it.startsWith("MEASURING")) {
                requireView().findViewById<TextView>(R.id.placeFingerOnCameraLensCameraViewText)
                    .visibility =
                    View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.placeFingerOnCameraLensCameraViewText)
                    .visibility =
                    if (show) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(LOG_TAG, "onDestroyView")
        heartRateComponent?.also {
            Log.d(LOG_TAG, "onDestroyView stopMeasuring")
            it.stopMeasuring()
        } ?: Log.d(LOG_TAG, "onDestroyView heartRateComponent not initialized")
    }

    /**
     * Creates a HeartRateComponent2020 bound to this fragment's lifecycle and asks the view model
     * to initialise it with the camera preview surface. cache() makes that work run at most once
     * for any number of subscribers, and on success the field is replaced with the component the
     * Single emitted.
     */
    private fun initHeartRateComponent(): Single<HeartRateComponent> {
        Log.d(LOG_TAG, "initHeartRateComponent")
        heartRateComponent = HeartRateComponent2020(lifecycle)

        val heartRateComponent = this.heartRateComponent as HeartRateComponent2020


        return viewModel.initHeartRateComponent(
            heartRateComponent,
            requireView().findViewById<AutoFitSurfaceView>(R.id.cameraPreview)
        )
            .cache()
            .doOnSuccess {
                Log.d(LOG_TAG, "on heartRateComponent initialized")
                this.heartRateComponent = it
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_instant_heart_rate, container, false) as ViewGroup
    }

    /**
     * Starts both blink animations. When the status-label blink ends (or is stopped), the view
     * model is told, but only while the fragment is at least STARTED; the hint label needs no
     * callback.
     */
    private fun initMeasurementUi() {
        monitorViewStatusLabelAnimator!!.blink {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                viewModel.onBlinkingFinished(
                    navigatedTo
                )
            }
        }
        placeFingerOnCameraLabelAnimator!!.blink {}
        showMeasurementUI()
    }

    /**
     * Resets the monitor for a new scan: detecting status text, empty graph, progress at 5 (the
     * baseline that the help-sheet checks compare against), and the starting bpm text.
     */
    private fun showMeasurementUI() {
        isMeasurementUIBlocked = false
        val statusLabelText: String? = getString(R.string.status_detecting)
        setMeasurementStatusText(statusLabelText)
        showStatusLabel()

        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).monitor.graph.clear()
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).monitor.monitorBg.setProgress(5)
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).monitor.lcd.lcd.visibility = View.VISIBLE
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).monitor.lcd.lcd.text = getString(R.string.starting_lcd_heartrate)
        // The call at the end makes the heart, graph, unit and bpm views visible again after the
        // reset.
        hideMeasurementUI()
    }

    /**
     * Makes the heart, graph, unit and bpm views visible, and adds the graph and lcd back to
     * monitorView if they have been detached from any parent.
     */
    private fun hideMeasurementUI() {
        monitorView!!.heart.visibility = View.VISIBLE
        monitorView!!.heartRed.visibility = View.VISIBLE
        monitorView!!.graph.visibility = View.VISIBLE
        monitorView!!.bpmUnit.visibility = View.VISIBLE
        monitorView!!.lcd.lcd.visibility = View.VISIBLE

        if (monitorView!!.graph.parent == null) {
            monitorView!!.addView(monitorView!!.graph)
        }
        if (monitorView!!.lcd.parent == null) {
            monitorView!!.addView(monitorView!!.lcd)
        }
        monitorView!!.lcd.lcd.visibility = View.VISIBLE
        monitorView!!.lcd.visibility = View.VISIBLE
    }

    private fun stopStatusTextsBlinking() {
        monitorViewStatusLabelAnimator!!.stop()
        placeFingerOnCameraLabelAnimator!!.stop()
    }

    private fun showDebouncedFingerNotDetectedBottomSheet() {
        showDebouncedFingerNotDetected.onNext(ShowHideDebounced(true))
    }

    private fun showFingerNotDetectedBottomSheet() {
        setFingerNotDetectedBottomSheetVisible(true)
    }

    private fun hideFingerNotDetectedBottomSheet() {
        setFingerNotDetectedBottomSheetVisible(false)
        showDebouncedFingerNotDetected.onNext(ShowHideDebounced(false))
    }

    /**
     * All three help sheets are shown under one shared tag. Before showing, pending transactions
     * are executed so that the visibility checks see sheets whose show or dismiss is still queued.
     * The finger sheet yields to a visible assistance or struggling sheet, and hiding uses
     * dismissAllowingStateLoss so it also works after state has been saved.
     */
    private fun setFingerNotDetectedBottomSheetVisible(visible: Boolean) {
        val showing =
            childFragmentManager.findFragmentByTag(FINGER_NOT_DETECTED_BOTTOM_SHEET_TAG) as? FingerNotDetectedBottomSheet


        if (visible) {
            if (showing?.isVisible != true) {
                childFragmentManager.executePendingTransactions()
                if (assistanceBottomSheet?.isVisible == true) {
                    return
                }
                if (takeMeasurementBottomSheet?.isVisible == true) {
                    return
                }
                fingerNotDetectedBottomSheet = FingerNotDetectedBottomSheet.newInstance()
                fingerNotDetectedBottomSheet!!.show(childFragmentManager, FINGER_NOT_DETECTED_BOTTOM_SHEET_TAG)
            }
        } else {
            showing?.dismissAllowingStateLoss()
        }
    }

    /**
     * Does nothing while the fragment itself is not visible. Showing dismisses a visible finger
     * sheet first and sets needAssistanceShown, which stops the timer in onResume from showing
     * this sheet again.
     */
    private fun setNeedAssistanceBottomSheetVisible(visible: Boolean) {
        if (!isVisible) return
        val showing =
            childFragmentManager.findFragmentByTag(FINGER_NOT_DETECTED_BOTTOM_SHEET_TAG) as? FingerNotDetectedBottomSheet

        if (visible) {
            if (showing?.isVisible != true) {
                childFragmentManager.executePendingTransactions()
                if (fingerNotDetectedBottomSheet?.isVisible == true) {
                    fingerNotDetectedBottomSheet!!.dismiss()
                }
                assistanceBottomSheet = NeedAssistanceBottomSheet.newInstance()
                assistanceBottomSheet!!.show(childFragmentManager, FINGER_NOT_DETECTED_BOTTOM_SHEET_TAG)
                needAssistanceShown = true
            }
        } else {
            showing?.dismissAllowingStateLoss()

        }
    }

    /**
     * Shows the struggling sheet and replaces a visible assistance sheet with it; this path is
     * reached from the assistance-cancel broadcast.
     */
    private fun setStrugglingtToTakeMeasurementBottomSheetVisible(visible: Boolean) {
        val showing =
            childFragmentManager.findFragmentByTag(FINGER_NOT_DETECTED_BOTTOM_SHEET_TAG) as? FingerNotDetectedBottomSheet

        if (visible) {
            if (showing?.isVisible != true) {
                childFragmentManager.executePendingTransactions()
                if (assistanceBottomSheet != null) {
                    if (assistanceBottomSheet!!.isVisible) {
                        assistanceBottomSheet!!.dismiss()
                    }
                }
                takeMeasurementBottomSheet =
                    StrugglingToTakeMeasurementBottomSheet.newInstance()
                takeMeasurementBottomSheet!!.show(childFragmentManager, FINGER_NOT_DETECTED_BOTTOM_SHEET_TAG)
            }
        } else {
            showing?.dismissAllowingStateLoss()
        }
    }


    /**
     * Toggles FLAG_KEEP_SCREEN_ON on the host window so the display stays awake while measuring.
     * It returns early when ContextUtils.isGoneOrFinishing reports that the activity is gone or
     * finishing.
     */
    private fun setKeepActivityOnScreen(keepActivityOnScreen: Boolean) {
        showStatusLabel()


        val activity = activity
        if (ContextUtils.isGoneOrFinishing(activity)) {
            return
        }
        val window = activity!!.window
        if (window != null) {
            if (keepActivityOnScreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    /**
     * Makes the status label visible with the measuring colour and re-attaches it to monitorView
     * if it has no parent.
     */
    private fun showStatusLabel() {
        monitorView!!.setStatusLabelVisibility(View.VISIBLE)
        if (activity != null) {
            monitorView!!.setStatusLabelTextColor(R.color.instant_heart_rate_measuring_color)
        }
        if (!monitorView!!.hasStatusLabelParent()) {
            monitorView!!.addStatusLabelView()
        }
    }


    /**
     * Called by the host when this screen becomes current. It sets navigatedTo before starting so
     * that the debounced sheet and the measurement start treat the screen as active.
     */
    fun onNavigatedTo() {
        navigatedTo = true
        if (!isMeasurementUIBlocked) {
            showMeasurementUI()
        }
        Log.d(LOG_TAG, "onNavigatedTo")
        startMeasurementWithPermissions()
    }

    /**
     * Requires the fragment to be added. Camera system info is reported first; an AssertionError
     * from it is only logged, so the permission request still runs. Granting leads to
     * startMeasurement, and denial notifies the view model and finishes the activity.
     */
    fun startMeasurementWithPermissions() {
        if (!isAdded) {
            Log.d(LOG_TAG, "startMeasurementWithPermissions, but isAdded == false")
            return
        }
        Log.d(LOG_TAG, "startMeasurementWithPermissions")

        hideMeasurementUI()
        try {
            CameraSystemInfoReporter.withDefaultContext().reportCameraSystemInfo()
        } catch (e: AssertionError) {
            Log.e(LOG_TAG, e.message)
        }


        var p = Permissions.combined(Permission.CAMERA)
        val behavior: PermissionRequestBehavior =
            p.behavingAsUsual()
                .withRationale(R.string.permission_rationale_message_heartrate, R.string.permission_rationale_title_heartrate)

        PermissionsHandler.withContextOf(this)
            .tryToObtain(p, behavior, {
                onCameraPermissionGranted()
            }, {
                onCameraPermissionNotGranted()
            })
    }

    private fun onCameraPermissionNotGranted() {
        viewModel.onCameraPermissionsNotGranted()
        if (ContextUtils.isAttachedToNotFinishing(this)) {
            requireActivity().finish()
        }
    }

    private fun onCameraPermissionGranted() {
        Log.d(LOG_TAG, "tryToObtain")
        // startMeasurementCalled is set before starting so that onResume does not call
        // onNavigatedTo again for this fragment instance.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            viewModel.startMeasurementCalled = true
            Log.d(LOG_TAG, "pre start measurement")
            startMeasurement()
        }
    }

    /**
     * Subscribes to the cached component initialisation and passes the ready component and the
     * navigatedTo flag to the view model. SuitableCameraNotFoundException goes to the view model
     * for handling; any other error is only logged.
     */
    private fun startMeasurement() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            initHeartRateComponent()
                .subscribe({

                    viewModel.startMeasurement(
                        navigatedTo,
                        it
                    )
                }, {
                    if (it is SuitableCameraNotFoundException) {
                        viewModel.onSuitableCameraNotFound(it)
                    } else {
                        logOnError(it)
                    }
                })
                .disposeOnDetach()

        } else {
            Log.d(LOG_TAG, "start measurement run finished, but lifecycle was wrong")
        }
    }

    /**
     * Clears navigatedTo at once so that pending debounced shows and blink callbacks are ignored.
     * The measurement end is deferred through runDelayed and skipped when
     * ContextUtils.isDetachedOrAttachedToFinishing is true.
     */
    fun onNavigatedAway() {
        Log.d(LOG_TAG, "onNavigatedAway")
        navigatedTo = false
        runDelayed(view) {
            Log.d(LOG_TAG, "onNavigatedAway runDelayed")
            if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
                return@runDelayed
            }
            Log.d(LOG_TAG, "onNavigatedAway runDelayed endMeasurement")
            viewModel.endMeasurement(
                heartRateComponent
            )
        }
        hideFingerNotDetectedBottomSheet()
        stopStatusTextsBlinking()
    }

    override fun onPause() {
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).onPause()
        super.onPause()
    }

    /**
     * With AppParams.manualClickStatus set, an existing component is stopped. Otherwise a visible
     * fragment starts measuring once, unless the host HeartRateResolverActivity is showing its
     * tutorial. Each resume also schedules the 30-second need-assistance check.
     */
    override fun onResume() {
        super.onResume()
        if (AppParams.manualClickStatus) {
            if (heartRateComponent != null) {
                Log.d(LOG_TAG, "onResume stopMeasuring")
                heartRateComponent!!.stopMeasuring()
            }
        } else if (userVisibleHint) {
            if (activity is HeartRateResolverActivity && (activity as HeartRateResolverActivity).isShowingTutorial) return
            if (!viewModel.startMeasurementCalled) {
                onNavigatedTo()
            }
        }

        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).onResume()
        Handler().postDelayed({
            // The check is skipped if the fragment is no longer resumed or the assistance sheet
            // was already shown; progress at or below 5 means scanning never moved past the reset
            // value.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) == false) {
                return@postDelayed
            }
            if (needAssistanceShown) {
                return@postDelayed
            }
            if (requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).monitor.monitorBg
                    .progress <= 5
            ) {
                setNeedAssistanceBottomSheetVisible(true)
            }

        }, NEED_ASSISTANCE_BOTTOM_SHEET_SHOWN_DELAY)


    }

    private fun playBeep() {
        mBeepPlayer?.play()
    }

    /**
     * Each start opens a Statistics session, and returning to the foreground restarts the
     * measurement when the screen is still the current one.
     */
    override fun onStart() {
        super.onStart()
        Statistics.startSession()
        if (navigatedTo) {
            Log.d(LOG_TAG, "onStart onNavigatedTo")
            startMeasurementWithPermissions()
        }
    }

    /**
     * Ends the statistics session and the measurement on every stop. The component is read into a
     * local value first, so the call uses the instance current at this moment.
     */
    override fun onStop() {
        Statistics.endSession()
        super.onStop()


        val heartRateComponent = heartRateComponent

        Log.d(LOG_TAG, "onStop endMeasurement")
        viewModel.endMeasurement(
            heartRateComponent
        )

    }

    private fun setMeasurementStatusText(text: String?) {
        if (monitorView != null) {
            monitorView!!.setStatusLabelText(text)
        }
    }

    /**
     * Dispatches on the returned codes. One code finishes the host activity, and others create a
     * drink or steps check-in or show the alert message; each check is independent, so more than
     * one branch can run.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_CODE) {
            requireActivity().finish()
        }

        if (resultCode == 101) {
            showHydrationDetails()
        }

        if (requestCode == 103) {
            showStepsDetails()
        }
        if (resultCode == 105) {
            showAZBAlterMsg()
        }

    }

    /**
     * Builds a live check-in for "drink" (water) or "steps", saves it through
     * CheckinSyncServiceAPI, inserts it when a file URI comes back, and opens its detail screen.
     * Any other type leaves checkIn null, and every setter is skipped.
     */
    private fun createNewCheckin(type: String) {
        val currTime = GregorianCalendar.getInstance(Locale.getDefault())

        val timestampCheckin: Long = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(
            currTime.timeInMillis, currTime.timeZone
        )

        // endstamp is the smaller of now and 23:59:59.999 on the same calendar day. Because now is
        // never later than that day's end, endstamp equals sinceEpoch and durationSeconds works
        // out to 0.
        val sinceEpoch: Long = System.currentTimeMillis()
        currTime.timeInMillis = sinceEpoch
        currTime[Calendar.MILLISECOND] = 999
        currTime[Calendar.HOUR_OF_DAY] = 23
        currTime[Calendar.MINUTE] = 59
        currTime[Calendar.SECOND] = 59
        val endstamp = Math.min(
            currTime.timeInMillis,
            sinceEpoch
        )

        val durationSeconds = (endstamp - sinceEpoch) / 1000

        var checkIn: CheckIn? = null

        if (type.equals("drink", ignoreCase = true)) {
            checkIn = CheckIn("drink", "water")
        } else if (type.equals("steps", ignoreCase = true)) {
            checkIn = CheckIn("steps", null)
        }

        // The remote id is derived from the day-based timestamp computed above, not from the
        // millisecond start time.
        checkIn?.setProperty("remoteid", APIObjectUtils.generateStepsRemoteId(timestampCheckin))
        checkIn?.setTimestamp(endstamp)

        checkIn?.start = sinceEpoch
        checkIn?.end = endstamp
        checkIn?.setLive(true)
        checkIn?.value = 0.0
        checkIn?.steps = 0
        checkIn?.version = 0


        checkIn?.duration = durationSeconds.toDouble()
        // The user id is added only when a default session exists; an exception from the session
        // lookup is logged, and the check-in is still written without a user id.
        try {
            val session = SessionController.getDefaultSession()
            if (session != null) {
                checkIn?.setProperty("user_id", session.userId)
            }
        } catch (ex: Exception) {
            Log.e(ex)
        }

        val icheckin = checkIn as ICheckIn?
        val uri: Uri? = CheckinSyncServiceAPI.writeCheckInToFile(icheckin)

        if (uri != null) {
            CheckinSyncServiceAPI.insertCheckin(activity, uri)
        }

        CheckinDetailActivity.start(icheckin)
    }

    fun showHydrationDetails() {
        createNewCheckin("drink")
    }


    fun showStepsDetails() {
        createNewCheckin("steps")
    }

    /**
     * Loadable implementation that shows or hides the loader spinner in this fragment's view.
     */
    override fun setLoadingVisible(loadingVisible: Boolean) {

        val progressContainer = requireView().findViewById<ProgressBar>(R.id.loader)
        progressContainer?.visibility = if (loadingVisible) View.VISIBLE else View.GONE
    }

    fun requestContentLayout() {
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).requestLayout()
    }

    fun showAZBAlterMsg() {
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).showAZBAlterMsg()
    }

    /**
     * Pairs a heart rate component event with the [UserProfile] it belongs to.
     */
    data class EventWithUser(
        val user: UserProfile,
        val event: HeartRateComponent.Event
    )

    /**
     * Fades a view's alpha from 1 to 0 and back. With repeat count 17 there are 18 runs of 600 ms,
     * about 10.8 seconds in total, ending at full opacity.
     */
    class ViewBlinker(val targetToBlink: View) {


        private val statusLabelBlinkingAnimation: ObjectAnimator by lazy {
            ObjectAnimator.ofFloat(targetToBlink, View.ALPHA, 1.0f, 0.0f).also {
                it.duration = ONE_BLINK_DURATION_MS
                it.repeatMode = ObjectAnimator.REVERSE
                it.repeatCount = BLINK_REPEAT_COUNT
            }
        }

        /**
         * Each call adds two more listeners to the single lazily built animator, so repeated calls
         * run earlier onFinished callbacks again. The end listener restores alpha to 1 and runs
         * onFinished; the cancel listener restores alpha after a cancellation.
         */
        fun blink(onFinished: () -> Unit) {
            statusLabelBlinkingAnimation.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    targetToBlink.alpha = 1f
                    onFinished()
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            statusLabelBlinkingAnimation.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {
                    targetToBlink.alpha = 1f
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            statusLabelBlinkingAnimation.start()
        }

        /**
         * An Android animator's cancel reports onAnimationCancel and then onAnimationEnd, so
         * stopping also runs the onFinished callback passed to blink.
         */
        fun stop() {
            statusLabelBlinkingAnimation.cancel()
        }


        companion object {
            private const val BLINK_REPEAT_COUNT = 17
            private const val ONE_BLINK_DURATION_MS = 600L
        }
    }
}
