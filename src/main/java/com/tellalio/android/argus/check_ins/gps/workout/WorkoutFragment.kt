/*
 * Drives the workout screen that runs during motion tracking: a rest-break countdown, a heart-rate
 * readout, an optional photo and an embedded WorkoutLoggerFragment that holds the exercises and
 * their series. User actions go to WorkoutPresenter, and the presenter calls back through the
 * WorkoutContract.View methods here to update timer, edit mode, heart rate and photo widgets.
 * Exercises come from the arguments or saved state into the child logger. They are converted and
 * pushed to motionMonitorService on state save and on workout completion. Analytics events are
 * sent for start, pause and completion. The timer options must exist before the view is built, and
 * the presenter must exist before any click listener or view callback can fire.
 */
package com.tellalio.android.argus.check_ins.gps.workout

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.tellalio.android.argus.CheckInExercisesMapper
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.check_ins.CheckinDetailActivity
import com.tellalio.android.argus.check_ins.gps.AbstractMotionProcessorFragment
import com.tellalio.android.argus.check_ins.gps.DetailedViewDecorator
import com.tellalio.android.argus.check_ins.gps.GpsLayoutDescriptor
import com.tellalio.android.argus.check_ins.gps.TextViewDecoratorsFactory
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.WorkoutLoggerContract
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.WorkoutLoggerFragment
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list.LoggedExerciseAdapter
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.settings.PictureProvider
import com.tellalio.android.argus.utils.Common
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.utils.picasso.RoundedCournersAndStrokeTransformation
import com.tellalio.android.argus.view.ArrayAdapter
import com.tellalio.matlab.MotionProcessorLocation
import com.tellalio.matlab.MotionProcessorStepCounterDetail

import java.io.File
import java.util.Locale

import android.os.RemoteException

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class WorkoutFragment : AbstractMotionProcessorFragment(), WorkoutContract.View, View.OnClickListener {
    companion object {

        const val IS_PROFILE_PHOTO_SCREEN: String = "IS_PROFILE_PHOTO_SCREEN"

        const val CUSTOM_PHOTO = "CUSTOM_PHOTO"

    }
    /**
     * Activity results carrying this request code are dropped in onActivityResult and never reach
     * the picture provider.
     */
    private val HR_REQUEST_CODE = 1002

    private lateinit var timerIconOn: View
    private lateinit var timerIconOff: View
    private lateinit var timerContainer: ViewGroup
    private lateinit var heartRateContainer: ViewGroup
    private lateinit var imageContainer: ViewGroup
    /**
     * Pairs of label and seconds, filled by setupCountdownValues; the row index in the timer
     * dialog maps straight to an entry here.
     */
    private lateinit var timerOptions: Array<Pair<String, Int>>
    private lateinit var cleverTapEventsHelper: CleverTapEventsLogger;

    private lateinit var presenter: WorkoutPresenter
    private lateinit var timerText: TextView
    private lateinit var editIcon: ImageView
    private lateinit var heartRateIcon: ImageView
    /**
     * Last value shown by showHeartRate; a value above 0 marks the completion event as including
     * heart rate.
     */
    private var heartRateScore: Int = 0
    private var mCheckInSocialDataBundle = CheckInSocialDataBundle()
    private lateinit var heartRateMeasurement: TextView
    private lateinit var loadedImage: ImageView
    private lateinit var loadedImageContainer: ViewGroup
    private lateinit var editContainer: ViewGroup
    /**
     * Shows the take-photo dialog and later parses the activity result into an image file.
     */
    private val pictureProvider: PictureProvider = PictureProvider()
    private  val LOG_TAG : String = "WorkoutFragment"
    /**
     * Overwritten for each item inside logClevertapEvent, so afterwards it holds only the last
     * exercise looked up, or null if that lookup found nothing.
     */
    private var exercise: Exercise? = null
    /**
     * Passed to the end-of-workout dialog; analyzeArguments overwrites this default.
     */
    private var profilePhotoScreen: Boolean = true;
    /**
     * Set in analyzeArguments from the exercise count and sent with the completion event.
     */
    private var workoutType : String = ""
  /**
   * Converts the logger's exercises into check-in format at completion, using the current units or
   * UnitsType.DEFAULT.
   */
  private val checkInExercisesMapper: CheckInExercisesMapper = CheckInExercisesMapper.Default()
    /**
     * The inflated layout is handed on through the container's tag, and the superclass builds the
     * returned view; container must be non-null or the !! throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_workout, container, false)
        container!!.tag = rootView

        // Built here, with getString and an attached context, so the list exists before any click
        // can open the timer dialog.
        setupCountdownValues()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * A null list is ignored; otherwise entries whose type is in IGNORED_TYPES are dropped before
     * the child logger gets them. The cast throws if the workoutLogger fragment is missing or does
     * not implement the contract.
     */
    override fun setPreloadedExercises(exercises: ArrayList<LoggedExerciseAccess>?) {
        if (exercises != null) {
            val workoutLoggerContract = childFragmentManager.findFragmentById(R.id.workoutLogger) as WorkoutLoggerContract.View
            workoutLoggerContract.preloadedExercises = exercises.filter { item -> !LoggedExerciseAccess.IGNORED_TYPES.contains(item.type) }
        }
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        // Forwards only when the service already has a check-in; otherwise the presenter is not
        // told.
        motionMonitorService.checkIn?.let { presenter.onServiceConnected(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The presenter is created first because every click listener and logger callback calls
        // it. Views are bound before onViewReady, so any view method it triggers finds the
        // lateinit fields set.
        presenter = WorkoutPresenter(this, requireActivity())
        analyzeArguments(savedInstanceState)
        initViews(view)

        timerContainer.setOnClickListener(this)
        heartRateContainer.setOnClickListener(this)
        imageContainer.setOnClickListener(this)
        loadedImageContainer.setOnClickListener(this)
        editContainer.setOnClickListener(this)

        setUpWorkoutLoggerFragment()
        presenter.onViewReady()
    }

    private fun analyzeArguments(savedInstanceState: Bundle?) {
        // Saved state wins over the fragment arguments, except for the profile-photo flag, which
        // always comes from the arguments. saveExerciseData writes "exercises", so a
        // recreated fragment restores the logged progress, not the original list.
        val arguments = savedInstanceState ?: arguments

        arguments?.getParcelableArrayList<LoggedExerciseAccess>("exercises")?.let { setPreloadedExercises(it) }
        cleverTapEventsHelper = CleverTapEventsLogger();
        // A null or empty list means "Workout Timer", and only this case logs a start event, on
        // first creation only. One
        // exercise means "Library" and more than one means "Premade".
        if(arguments?.getParcelableArrayList<LoggedExerciseAccess>("exercises")==null || arguments?.getParcelableArrayList<LoggedExerciseAccess>("exercises")!!.isEmpty() ){
            workoutType = "Workout Timer"
            if (savedInstanceState == null) cleverTapEventsHelper.run { logWorkoutStartEvent("Workout - Start",workoutType,"","","") };
        }
        // Worked cases: 3 exercises gives "Premade", 1 gives "Library", and null or empty stays
        // "Workout Timer".
        if (arguments?.getParcelableArrayList<LoggedExerciseAccess>("exercises") != null) {
            if (arguments?.getParcelableArrayList<LoggedExerciseAccess>("exercises")!!.size >1){
                workoutType = "Premade"
            }
        }
        if (arguments?.getParcelableArrayList<LoggedExerciseAccess>("exercises") != null) {
            if (arguments?.getParcelableArrayList<LoggedExerciseAccess>("exercises")!!.size == 1) {
                workoutType = "Library"
            }
        }
        // Bundle.getBoolean returns false for a missing key, so the default true applies only when
        // there are no arguments at all.
        profilePhotoScreen = this.arguments?.getBoolean(IS_PROFILE_PHOTO_SCREEN) ?: true;
    }

    private fun setUpWorkoutLoggerFragment() {
        val fragment = childFragmentManager.findFragmentById(R.id.workoutLogger)
        if(fragment is WorkoutLoggerFragment) {
            // Logging a series that has a rest restarts the break timer with that rest, and a null
            // rest leaves the timer alone. Un-logging always stops the timer.
            fragment.onLogSet = object : LoggedExerciseAdapter.OnLoggedSeriesLogged {
                override fun onLogged(series: LoggedSeries, isLogged: Boolean) {
                    if(isLogged) {
                        val rest = series.rest
                        if(rest != null) {
                            presenter.onBreakTimerStopped()
                            presenter.onTimerBreakSelected(rest)
                        }
                    } else {
                        presenter.onBreakTimerStopped()
                    }
                }

            }

            // One listener instance serves the weight, reps and time editors.
            val onLoggedSeriesEdited = object : LoggedExerciseAdapter.OnLoggedSeriesEdited {
                override fun onEdited(weightView: TextView, repsView: TextView, timeView: TextView, series: LoggedSeries) {
                    val setValues = listOf(weightView, repsView, timeView)
                    // Visible fields set the target, and visible non-empty fields are counted
                    // against it. Example: weight and reps visible, time hidden, gives a target of
                    // 2. Filling only reps gives 1, so nothing happens; filling both gives 2 and
                    // the series is logged.
                    val numberOfSetValues = setValues.count { it.visibility == View.VISIBLE }
                    var numberOfValues = 0

                    if (isViewValid(weightView)) ++numberOfValues
                    if (isViewValid(repsView)) ++numberOfValues
                    if (isViewValid(timeView)) ++numberOfValues

                    // Every visible field is filled in, so the series counts as logged
                    if (numberOfValues >= numberOfSetValues) {
                        // The child is notified only when the flag actually flips, so repeated
                        // edits on a logged series do not refresh it again.
                        if (!series.isLog) {
                            series.isLog = true
                            fragment.notifySeriesChanged(series)
                        }

                        // Unlike onLogged, the break timer is not stopped first; it is started
                        // with the series rest after every complete edit.
                        series.rest?.let { presenter.onTimerBreakSelected(it) }
                    }
                }

                private fun isViewValid(view: TextView?): Boolean {
                    return view != null && view.visibility == View.VISIBLE && view.text?.isNotEmpty() ?: false
                }
            }
            fragment.weightEditorActionListener = onLoggedSeriesEdited
            fragment.repsEditorActionListener = onLoggedSeriesEdited
            fragment.timeEditorActionListener = onLoggedSeriesEdited
        }
    }

    private fun initViews(view: View) {
        timerContainer = view.findViewById(R.id.timerContainer)
        heartRateContainer = view.findViewById(R.id.heartRateContainer)
        imageContainer = view.findViewById(R.id.imageContainer)
        timerIconOff = view.findViewById(R.id.timerIconOff)
        timerIconOn = view.findViewById(R.id.timerIconOn)
        timerText = view.findViewById(R.id.timerText)
        editIcon = view.findViewById(R.id.editIcon)
        heartRateMeasurement = view.findViewById(R.id.heartRateMeasurement)
        heartRateIcon = view.findViewById(R.id.heartRateIcon)
        loadedImage = view.findViewById(R.id.loadedImage)
        loadedImageContainer = view.findViewById(R.id.loadedImageContainer)
        editContainer = view.findViewById(R.id.editContainer)
    }

    /**
     * An exercise counts as completed when any of its series has a duration, reps, weight or rest
     * set. Example: 4 exercises with 3 completed gives 3*100/4 = 75.0. It returns 0.0 when the
     * child is not a WorkoutLoggerFragment. With zero exercises the Double division 0.0/0 yields
     * NaN.
     */
    private fun getWorkoutCompletionPercentage(): Double{
        var percentage: Double = 0.0
        val fragment = childFragmentManager.findFragmentById(R.id.workoutLogger)
        if(fragment is WorkoutLoggerFragment) {
            val exercises = fragment.copyExercises()
            for (item in exercises) {
                var isCompleted = false
                for (series in item.loggedSeries){
                    if (series.duration != null){
                        isCompleted = true
                    }
                    if(series.reps != null){
                        isCompleted = true
                    }
                    if(series.weight != null){
                        isCompleted = true
                    }
                    if(series.rest != null){
                        isCompleted = true
                    }
                }
                if(isCompleted){
                    percentage += 1
                }
            }
            percentage = percentage*100/exercises.size
        }

        return percentage
    }

    /**
     * Logs the pause only when the service and its check-in exist, sending active duration and
     * completion percentage.
     */
    override fun onPauseClick() {
        motionMonitorService?.checkIn?.let { checkin ->
            cleverTapEventsHelper.logWorkoutPauseEvent("Workout - Paused",checkin.activeDuration.toLong(), getWorkoutCompletionPercentage())
        }
    }

    /**
     * The off icon is always shown in the opposite state to the on icon and the timer text.
     */
    override fun setTimerActive(active: Boolean) {
        timerIconOff.visibility = if (active) View.GONE else View.VISIBLE
        timerIconOn.visibility = if (active) View.VISIBLE else View.GONE
        timerText.visibility = if (active) View.VISIBLE else View.GONE
    }

    override fun setTimerText(text:String) {
        timerText.text = text
    }

    /**
     * Rows show only the labels; tapping row n sends timerOptions[n] seconds as a Long to the
     * presenter. The listener is set after show() because it needs the dialog to dismiss it.
     */
    override fun showTimerDialog() {
        val builder = AlertDialog.Builder(requireContext())
        val layoutInflater = requireActivity().layoutInflater
        val view = layoutInflater.inflate(R.layout.custom_dialog, null)
        builder.setView(view)
        builder.setTitle(getString(R.string.select_seconds))
        val itemsList = view.findViewById<ListView>(R.id.list)

        val array = ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, timerOptions.map { option -> option.first })
        itemsList.adapter = array
        val alertDialog = builder.show()
        itemsList.setOnItemClickListener { _, _, position, _ ->
            presenter.onTimerBreakSelected(timerOptions[position].second.toLong())
            alertDialog.dismiss()
        }
    }

    /**
     * Example: row index 4 selects 60 seconds. Order here defines dialog row order.
     */
    private fun setupCountdownValues() {
        timerOptions = arrayOf(
                Pair(getString(R.string.secs_15), 15),
                Pair(getString(R.string.secs_20), 20),
                Pair(getString(R.string.secs_30), 30),
                Pair(getString(R.string.secs_45), 45),
                Pair(getString(R.string.secs_60), 60),
                Pair(getString(R.string.secs_75), 75),
                Pair(getString(R.string.secs_90), 90),
                Pair(getString(R.string.secs_105), 105),
                Pair(getString(R.string.secs_120), 120),
                Pair(getString(R.string.secs_135), 135),
                Pair(getString(R.string.secs_150), 150),
                Pair(getString(R.string.secs_175), 175),
                Pair(getString(R.string.secs_3min), 180),
                Pair(getString(R.string.secs_4min), 240),
                Pair(getString(R.string.secs_5min), 300)
        )
    }

    override fun onClick(view: View) {
        when(view.id) {
            // All five containers registered in onViewCreated are dispatched here by id.
            R.id.timerContainer -> presenter.onBreakTimerToggled()
            R.id.editContainer -> presenter.toggleEdit()
            R.id.imageContainer -> {
                // The photo dialog opens only once picture permissions are granted; on refusal
                // nothing happens.
                PermissionsHandler.withContextOf(this)
                        .tryToObtain(Permissions.Preset.SETTING_PICTURES, { showTakePhotoDialog(getString(R.string.add_photo)) }, { IfNotGrantedThen.DO_NOTHING })
            }
            R.id.loadedImageContainer -> presenter.clearPhoto()
        }
    }

    private fun showTakePhotoDialog(dialogHeader: String) {
        pictureProvider.showTakePhotoDialog(requireActivity(), dialogHeader, 4, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A requestCode equal to HR_REQUEST_CODE, or any non-OK result, stops here before reaching
        // the picture provider.
        if(requestCode == HR_REQUEST_CODE) return
        if(resultCode != Activity.RESULT_OK) return

        // Only a non-null picked file is turned into a file Uri and passed to the presenter.
        pictureProvider.onActivityResult(activity, requestCode, resultCode, data, object : DefaultCallback() {
            override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource, type: Int) {
                imageFile?.let {
                    presenter.onPhotoAdded(Uri.fromFile(imageFile))
                }
            }
        })
    }

    /**
     * With a photo set, its string form goes to the end dialog; otherwise the overload without a
     * URL is used.
     */
    override fun createOnEndClick(): View.OnClickListener? {
        return View.OnClickListener {
            presenter.photo?.toString()?.let { url ->
                showStopArgusMotionProcessorDialog(url, profilePhotoScreen)
            } ?: run {
                showStopArgusMotionProcessorDialog(profilePhotoScreen)
            }
        }
    }

    /**
     * The cast throws if the child is not a WorkoutLoggerFragment. Edit mode uses a filled circle
     * with a white icon; view mode uses an oval with the accent-blue tint.
     */
    override fun setEditEnabled(editMode: Boolean) {
        val fragment = childFragmentManager.findFragmentById(R.id.workoutLogger)
        (fragment as WorkoutLoggerFragment).setEditable(editMode)
        if(editMode) {
            editIcon.setBackgroundResource(R.drawable.fitness_buddy_accent_blue_circle)
            editIcon.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white))
        } else {
            editIcon.setBackgroundResource(R.drawable.fitness_buddy_accent_blue_oval)
            editIcon.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.fitness_buddy_accent_blue))
        }
    }

    /**
     * Stores the value for the completion event and swaps the heart icon for the number.
     */
    override fun showHeartRate(heartRate: Int) {
        heartRateScore = heartRate
        heartRateMeasurement.visibility=View.VISIBLE
        heartRateMeasurement.text = heartRate.toString()
        heartRateIcon.visibility = View.GONE
    }

    /**
     * Saves the social bundle and, when the logger child is present, the current exercises under
     * "exercises", which analyzeArguments reads back first.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("CHECKIN_SOCIAL_DATA_KEY", mCheckInSocialDataBundle)
        val fragment = childFragmentManager.findFragmentById(R.id.workoutLogger)
        if (fragment is WorkoutLoggerFragment) {
            saveExerciseData(fragment, outState)
        }
    }

    /**
     * The first put stores unit-adjusted exercises so the bundle has data even if the try block
     * fails. The second put under the same key replaces it and also pushes the list to the
     * service. Exceptions are only printed, so state saving continues.
     */
    private fun saveExerciseData(workoutLogger: WorkoutLoggerFragment, outState: Bundle) {
        val exercises = workoutLogger.copyExercises()
        val updatedExercises = presenter.onWeightUpdateRequested(ArrayList(exercises), unitsType ?:UnitsType.DEFAULT)
        outState.putParcelableArrayList("exercises", ArrayList(updatedExercises))

        try {
            val currentExercises = workoutLogger.copyExercises()
            val updatedCurrentExercises = presenter.onWeightUpdateRequested(ArrayList(currentExercises), unitsType ?:UnitsType.DEFAULT)
            outState.putParcelableArrayList("exercises", ArrayList(updatedCurrentExercises))
            motionMonitorService.addExercisesData(updatedCurrentExercises)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Order: social data, exercise usage, check-in data to the service, analytics, then presenter
     * completion with active duration. Heart-rate update and the superclass call run even without
     * a logger child, and the superclass goes last.
     */
    override fun onCompletionFragmentSuccess(checkInSocialDataBundle: CheckInSocialDataBundle) {
        val fragment = childFragmentManager.findFragmentById(R.id.workoutLogger)
        if (fragment is WorkoutLoggerFragment) {
            val exercises = fragment.copyExercises()
            presenter.setupSocialData(checkInSocialDataBundle)
            presenter.logExerciseUsages(exercises)
            val checkInExercises = checkInExercisesMapper.onConvertToCheckinFormat(exercises, unitsType ?:UnitsType.DEFAULT)
            motionMonitorService.addExercisesData(checkInExercises)
            logClevertapEvent(exercises)
            presenter.onWorkoutCompleted(motionMonitorService?.checkIn?.activeDuration, exercises)
        }
        presenter.updateHeartRateData(motionMonitorService)
        super.onCompletionFragmentSuccess(checkInSocialDataBundle)
    }

    /**
     * With a photo, the detail activity is started directly with the photo string; without one the
     * superclass handles it.
     */
    override fun openCheckInDetailPage(checkIn: CheckIn) {
        val photo = presenter.photo
        photo?.let {
            CheckinDetailActivity.start(arrayListOf(checkIn as ICheckIn), it.toString() )
        } ?: super.openCheckInDetailPage(checkIn)
    }

    /**
     * Builds name, equipment, other-muscle and primary-muscle lists across all exercises.
     * Equipment and muscles are upper-cased with the default locale and empty entries skipped,
     * while primary muscles go in as stored. Each item creates a new asset-backed data source to
     * look up its exercise by id.
     */
    private fun logClevertapEvent(exercises: List<LoggedExerciseAccess>){
        var workoutName : ArrayList<String> = ArrayList();
        var equipmentUsed : ArrayList<String> = ArrayList();
        var musclesWorked : ArrayList<String> = ArrayList();
        var primaryMuscle : ArrayList<String> = ArrayList();
        exercises.forEach { item ->
            workoutName.add(item.name)
            exercise = (ExercisesDataSourceImpl(requireActivity().assets) as ExercisesDataSource).selectById(item.id.toLong())
            exercise?.let {
                Common.loadEquipmentArray(it.selectEquipmentCategories()).forEach { equipment ->
                    if(equipment.isNotEmpty())
                        equipmentUsed.add(equipment.uppercase(Locale.getDefault()))
                }
                it.selectOtherMuscles().forEach {si->
                    if(si.value?.isNotEmpty() == true)
                        musclesWorked.add(si.value.toString().uppercase(Locale.getDefault()))
                }
                it.primaryMuscle?.let { it1 -> primaryMuscle.add(it1) }
            }
        }
        // True only after showHeartRate received a positive value.
        var didIncludeHR  = heartRateScore>0
        // Sends total duration here, while the pause event sends active duration.
        motionMonitorService.checkIn?.let { it1 ->
            cleverTapEventsHelper.logWorkoutCompleteEvent("Workout - Complete", workoutType,
                it1.duration.toLong(),workoutName, equipmentUsed, musclesWorked,primaryMuscle,
                getWorkoutCompletionPercentage(),didIncludeHR)
        }
    }

    /**
     * The decorator is fetched by its string key from the shared factory instance.
     */
    override fun getDurationDecorator(): DetailedViewDecorator {
        return TextViewDecoratorsFactory.getInstance().getDecorator("argus-gps-duration-full")
    }
        /**
         * Left empty; location accuracy is not shown on this screen.
         */
        override fun updateLocationAccuracy(accuracy: Float) {
        }

    /**
     * Left empty; location fixes are not displayed here.
     */
    override fun onNewMotionProcessorLocations(locations: Array<MotionProcessorLocation>?) {

    }

    /**
     * Step-counter updates are passed to the duration decorator with the first detailed value, and
     * only when the service has a check-in. A RemoteException from the service is logged and
     * swallowed.
     */
    override fun onNewMotionProcessorStepCounterDetails(totalStepsCount: Double, details: Array<MotionProcessorStepCounterDetail>?) {
        if(motionMonitorService != null) {
            try {
                motionMonitorService.checkInWithoutFragments?.let { checkIn ->
                    durationDecorator.onNewMotionProcessorStepCounterDetails(detailedValues[0], totalStepsCount, details, checkIn)
                }
            } catch(e: RemoteException) {
                Log.e(LOG_TAG, "Could not get check in from MotionMonitorService!", e)
            }
        }
    }

    /**
     * Always false, so no description is requested for this screen.
     */
    override fun showDescription(): Boolean {
        return false
    }

    /**
     * The presenter is detached before the superclass tears the view down.
     */
    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    /**
     * Swaps the add-photo container for the loaded one. img_exercise shows while loading and on
     * error, and the image gets rounded corners with a 1px stroke.
     */
    override fun showImage(uri: Uri) {
        imageContainer.visibility = View.GONE
        loadedImageContainer.visibility = View.VISIBLE

        PicassoImageLoader.getInstance().load(uri.toString())
                .placeholder(R.drawable.img_exercise)
                .error(R.drawable.img_exercise)
                .transform(RoundedCournersAndStrokeTransformation(UiUtils.px(1f), context))
                .centerCrop()
                .fit()
                .into(loadedImage)
    }

    /**
     * Reverses showImage, bringing back the add-photo container.
     */
    override fun clearImage() {
        loadedImageContainer.visibility = View.GONE
        imageContainer.visibility = View.VISIBLE
    }

    /**
     * Left empty; layout changes are ignored here.
     */
    override fun changeLayout(newlayout: Int) {
    }

    /**
     * Left empty; accuracy changes are ignored here.
     */
    override fun onLocationAccuracyChanged(newAccuracy: Float) {
    }

    /**
     * Nothing happens without an attached activity. With units the first detailed value is
     * decorated; with null units the profile is fetched instead.
     */
    override fun attachNewHolders(descriptor: GpsLayoutDescriptor?, units: UnitsType?) {
        val durationDecorator = durationDecorator
        val activity = activity

        if(activity != null) {
            if(units != null) {
                durationDecorator.decorate(activity, detailedValues[0], units)
            } else {
                retrieveProfile()
            }
        }
    }



}
