/*
 * Shows one exercise's details: its name, steps, muscles, equipment and description, plus a
 * step-image pager or a streamed video. The fragment reads its id and flags from arguments, builds
 * an ExerciseDetailPresenter and then calls its onViewReady; the presenter answers through the
 * ExerciseDetailContract.View callbacks below. When steps arrive, a pager is built whose first
 * page repeats the first step and is cycled through every step once a second by a Handler
 * runnable. A bottom-sheet menu, a video icon gated by the premium flag and log/add buttons route
 * user actions back to the presenter, and onPause stops the cycling and the Rx subscriptions.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details

import android.app.Activity
import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.customworkouts.CustomWorkoutListDialog
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.ExerciseFavoriteStatusView
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionBottomSheetDialogFragment
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.fitnessbuddy.exercise_details.model.WorkoutAnimationLoader
import com.tellalio.android.argus.fitnessbuddy.exercises.bodymap.BodyMapDialog
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CanDisplayFavorite
import com.tellalio.android.argus.localization.LocaleService
import com.tellalio.android.argus.localization.LocaleServiceImpl
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workoutplan.data.programs.DataExerciseStep
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import io.reactivex.disposables.CompositeDisposable

/**
 * Implements the presenter's view contract, receives bottom-sheet menu clicks and listens for
 * premium status changes, which decide whether the video icon opens the video or an upgrade
 * prompt.
 */
class ExerciseDetailsFragment : BaseFragment(),
        ExerciseDetailContract.View,
        MenuOptionBottomSheetDialogFragment.Listener
        , PremiumStatusHandler.PremiumWatcher {

    // The qualified super call uses the default from ExerciseDetailContract.View rather than one
    // inherited from BaseFragment.
    override fun hideLoading() {
        super<ExerciseDetailContract.View>.hideLoading()
    }

    override fun showLoading() {
        super<ExerciseDetailContract.View>.showLoading()
    }

    private lateinit var dataExerciseSteps: ArrayList<DataExerciseStep>
    private var focusedPage = 0
    private var exerciseId: Long = 0
    // Public accessor for exerciseId; initFromArguments overwrites it in onViewCreated, so a value
    // set before then does not last.
    var value: Long
        get() = exerciseId
        set(exerciseId) {
            this.exerciseId = exerciseId
        }
    // Written by the pager adapter's showVideo and read there to decide whether the video icon is
    // shown.
    private var showVideo=false
    private lateinit var presenter : ExerciseDetailContract.Presenter
    private lateinit var statusReporter: CanDisplayFavorite
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_exercise_details, container, false)

    // Arguments must be read before the presenter is built, because the presenter takes
    // exerciseId. onViewReady comes last so every view and button is configured before the
    // presenter starts calling back.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFromArguments()
        PremiumStatusHandler.addPremiumObserver(this)
        presenter = ExerciseDetailPresenter(context, this, exerciseId)
        requireView().findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0,0)
        requireView().findViewById<ViewPager>(R.id.viewpager).currentItem=focusedPage
        // Side padding with clipToPadding off lets neighbouring pages peek in beside the current
        // one.
        requireView().findViewById<ViewPager>(R.id.viewpager).pageMargin=requireContext().resources.getDimensionPixelOffset(R.dimen.exercise_margin)
        requireView().findViewById<ViewPager>(R.id.viewpager).clipToPadding=false
        requireView().findViewById<ViewPager>(R.id.viewpager).setPadding(resources.getDimensionPixelOffset(R.dimen.exercise_padding),0,resources.getDimensionPixelOffset(R.dimen.exercise_padding),0)
        requireView().findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit=3
        initBackArrow()
        statusReporter = ExerciseFavoriteStatusView(requireActivity())
        // The log and add buttons are mutually exclusive: ADD_EXERCISE_OPTION shows the add button
        // and hides the log button.
        requireView().findViewById<RelativeLayout>(R.id.exerciseDetailsLogButton).visibility=if(addExerciseOption){ View.GONE }else{ View.VISIBLE }
        requireView().findViewById<RelativeLayout>(R.id.exerciseDetailsLogButton).setOnClickListener { presenter.onLogExercise() }
        requireView().findViewById<RelativeLayout>(R.id.exerciseDetailsAddButton).visibility=if(addExerciseOption){ View.VISIBLE }else{ View.GONE }
        requireView().findViewById<RelativeLayout>(R.id.exerciseDetailsAddButton).setOnClickListener { presenter.onAddExercise() }
        if(hideLogButton){
            hideLogButton()
        }
        presenter.onViewReady()
    }

    private var addExerciseOption: Boolean = false
    private var hideLogButton: Boolean = false
    private var isPremium=false
    // Only the id is required. A missing flag key leaves its field at false, which is what
    // createForExercise produces.
    private fun initFromArguments() {
        requireArguments().apply {
            exerciseId = getLong(EXERCISE_ID_ARG)
            if (containsKey(ADD_EXERCISE_OPTION)) {
                addExerciseOption = getBoolean(ADD_EXERCISE_OPTION)
            }
            if (containsKey(HIDE_LOG_BUTTON)) {
                hideLogButton = getBoolean(HIDE_LOG_BUTTON)
            }
        }
    }

    // Modal prompt shown when a non-premium user taps the video icon. It cannot be dismissed by
    // tapping outside. Upgrade logs a premium-page event and asks the event bus to open the
    // premium screen.
    private fun upgradeToPremium() {
        val builder1 = AlertDialog.Builder(context)
        builder1.setMessage(R.string.upgrade_to_premium_exercise)
                .setCancelable(false)
                .setPositiveButton("Upgrade") { dialog, id ->
                    CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed","Exercise Detail Screen")
                    TellalioEventBus.premiumScreenRequested(requireContext())
                }
                .setNegativeButton(R.string.action_cancel) { dialog, id -> dialog.cancel() }

        val alert11 = builder1.create()
        alert11.show()
    }
        // Premium observer callback: it caches the flag that the video icon's click listener reads
        // at tap time.
        override fun update(observable: LooperAwareObservable<PremiumStatus>, data: PremiumStatus) {
            if (data != null) {
                this.isPremium = data.isPremium
            }
        }

    override fun setMenuClickListener(click: (View) -> Unit) {
        requireView().findViewById<CenteredCustomFontView>(R.id.cell_medicine_menu).setOnClickListener(click)
    }

    override fun displayFavoriteStatus(isFavorite: Boolean) = statusReporter.displayFavoriteStatus(isFavorite)

    // Used in video mode: the toolbar is hidden, so the back arrow over the video takes over
    // closing the activity.
    override fun makeActionBarTransparent() {
        requireView().findViewById<Toolbar>(R.id.toolbar_main).visibility = View.GONE
        requireView().findViewById<CenteredCustomFontView>(R.id.video_back_arrow).text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        requireView().findViewById<CenteredCustomFontView>(R.id.video_back_arrow).setOnClickListener{ activity?.finish() }
    }


    override fun showBottomSheetMenu(menuItems: List<MenuOptionListItem>) {
        MenuOptionBottomSheetDialogFragment.newInstance(menuItems).apply { show(this@ExerciseDetailsFragment.childFragmentManager, tag) }
    }

    // Menu actions map as 0 add to workout, 1 toggle favorite, 2 history, 3 graph. Any other
    // action code throws NotImplementedError.
    override fun onExerciseMenuOptionClicked(item: MenuOptionListItem) {
        when (item.action) {
            0 -> {
                presenter.onAddToWorkoutClick()
            }
            1 -> {
                presenter.onChangeFavoriteStatus()
             }
            2 ->{
                presenter.onExerciseHistoryClick()
            }
            3 -> {
                presenter.onExerciseGraphClick()
            }
            else -> throw NotImplementedError()
        }
    }

    fun initBackArrow() {
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener{ activity?.finish() }
    }

    // An empty list hides both the equipment label and its text. Otherwise the text becomes the
    // entries joined by commas, e.g. ["Barbell", "Bench"] gives "Barbell,Bench".
    override fun loadEquipmentArray(equipmentArray: ArrayList<String>) {
        if(equipmentArray.isEmpty()){
            requireView().findViewById<XMLTypefaceTextView>(R.id.equipment).visibility= View.GONE
            requireView().findViewById<XMLTypefaceTextView>(R.id.equipmentsName).visibility= View.GONE
            return
        }
        for (i in 0..equipmentArray.size) {
            val equipment = TextUtils.join(",", equipmentArray)
            requireView().findViewById<XMLTypefaceTextView>(R.id.equipmentsName).text=equipment
        }
    }

    // Each description string becomes a row of a vertical list, shown through ExerciseDescAdapter.
    override fun loadDescriptionAdapter(descArray: List<String>) {
        requireView().findViewById<RecyclerView>(R.id.exercise_desc).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.exercise_desc).adapter = ExerciseDescAdapter(requireActivity(),descArray)
        requireView().findViewById<RecyclerView>(R.id.exercise_desc).adapter?.notifyDataSetChanged()
    }

    // A name with a parenthesis is split at "(": "Squat (barbell_front)" shows "Squat " as the
    // name and "barbell, front" as the details. Without one, the details view is hidden. The full
    // name is kept for the video screen.
    override fun showExerciseName(exerciseName: String) {
        this.exerciseName=exerciseName
        if (exerciseName.contains("(")) {
            val words = exerciseName.split("(")
            requireView().findViewById<XMLTypefaceTextView>(R.id.exercise_name).text = words[0]
            var wrds = words[1].replace("_", ", ");
            requireView().findViewById<XMLTypefaceTextView>(R.id.exercise_inner_details).text = wrds.replace(")","");
        } else{
            requireView().findViewById<XMLTypefaceTextView>(R.id.exercise_name).text = exerciseName
            requireView().findViewById<XMLTypefaceTextView>(R.id.exercise_inner_details).visibility = View.GONE
        }
    }

    private var exerciseName = ""
    // An empty list hides the muscles header. Otherwise each muscle becomes a rounded chip in
    // chipGroup, and tapping it opens the body map for that muscle.
    override fun displayMusclesList(muscleArray: ArrayList<String>) {
        if(muscleArray.size<1){
            requireView().findViewById<XMLTypefaceTextView>(R.id.exerciseByMuscle).visibility= View.GONE
            return
        }
        for (chipTitle in muscleArray) {
            val chip = Chip(activity)
            chip.text = chipTitle
            chip.setChipBackgroundColorResource(R.color.chip_bg_color)
            chip.setTextColor(ContextCompat.getColor(requireContext(),R.color.workout))
            chip.shapeAppearanceModel =
                    chip.shapeAppearanceModel.withCornerSize(30f)
            requireView().findViewById<ChipGroup>(R.id.chipGroup).addView(chip)
            chip.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                // Relies on context being a FragmentActivity; the cast throws otherwise.
                var fragmentManager = (context as FragmentActivity).supportFragmentManager
                    // The chip text is lowercased and each word capitalised, so "UPPER BACK"
                    // reaches BodyMapDialog as "Upper Back" and "biceps" as "Biceps".
                    val em = chip.text.toString().lowercase(localeService.locale);
                    if (em.contains(" ")) {
                        val w = em.split(" ")
                        var m = "";
                        for (value in w) {
                            m += capitalize(value) + " ";
                        }
                        BodyMapDialog.showMuscle(fragmentManager, m.trim())
                    } else {
                        val w = chip.text.toString().lowercase(localeService.locale);
                        BodyMapDialog.showMuscle(fragmentManager, capitalize(w))
                    }
                }
            })
        }
    }

    // Uppercases only the first character and needs a non-empty string, since get(0) throws on "".
    // Two spaces in a row in a chip name would produce such an empty word.
    private fun capitalize(line: String): String {
        return Character.toUpperCase(line.get(0)).toString() + line.substring(1)
    }

    private val localeService: LocaleService = LocaleServiceImpl();

    // Stores the steps that the page listener, dots and cycling runnable all read, so it must run
    // before any of them. An empty list leaves the pager without an adapter and starts no
    // animation. Dots are drawn only when there is more than one step.
    override  fun showStepsDetails(dataExerciseSteps: ArrayList<DataExerciseStep>, isVideo: Boolean) {
        this.dataExerciseSteps = dataExerciseSteps
        if (dataExerciseSteps.isNotEmpty()) {
            val exerciseAdapter = ExerciseImageAdapter(requireActivity(), isVideo, dataExerciseSteps)
            requireView().findViewById<ViewPager>(R.id.viewpager).adapter = exerciseAdapter
            if (dataExerciseSteps.size > 1) {
                displayDots(dataExerciseSteps, focusedPage)
            }
            callViewPagerChangeListener()
            loadAnimation()
        }
    }

    // The subscription is added to compositeDisposable so onPause can cancel it. Success starts
    // the image cycling; an error is only printed.
    private fun loadAnimation() {
        val animationLoader = WorkoutAnimationLoader(dataExerciseSteps)
        compositeDisposable.add(animationLoader.load()
                .subscribe({
                    showAnimation()
                }, { ex ->
                    ex.printStackTrace()
                }))
    }


    // Index of the next step the cycling runnable shows on the first page.
    private var stepCount = 0

    // onPageSelected records the page, and the dots are redrawn whenever the scroll state changes,
    // using that recorded page.
    private fun callViewPagerChangeListener() {
        requireView().findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i2: Int) {

            }

            override fun onPageSelected(i: Int) {
                focusedPage = i
            }

            override fun onPageScrollStateChanged(i: Int) {
                if (dataExerciseSteps.size > 1) {
                    displayDots(dataExerciseSteps, focusedPage)
                }

            }
        })
    }

    // A no-argument Handler posts to the looper of the thread that creates the fragment.
    private val handler = Handler()
    // Image of pager page 0, captured in instantiateItem; the runnable skips loading while it is
    // null but still keeps ticking.
    private var lastStepImage: ImageView? = null
    // Cycles the first page's image through the exercise steps
    private val updateCountdown = object : Runnable {
        // Shows step stepCount on page 0, advances with wrap-around and reposts itself after
        // UPDATE_COUNTDOWN_DELAY. With 3 steps the shown steps go 1, 2, 0, 1, and so on. It stops
        // when stepCount is not below the size; with a single step, showAnimation's stepCount = 1
        // ends it on the first tick.
        override fun run() {
            if (dataExerciseSteps.size != 0 && stepCount < dataExerciseSteps.size) {
                val step = dataExerciseSteps[stepCount]
                if (lastStepImage != null) {
                    loadStepImage(step, lastStepImage!!)
                }
                stepCount++
                if (stepCount >= dataExerciseSteps.size)
                    stepCount = 0

                handler.postDelayed(this, UPDATE_COUNTDOWN_DELAY)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacksAndMessages(null)
    }

    // The premium observer added in onViewCreated is removed here. clear() disposes the current
    // subscriptions but leaves compositeDisposable usable for later adds.
    override fun onPause() {
        super.onPause()
        PremiumStatusHandler.removePremiumObserver(this)
        handler.removeCallbacksAndMessages(null)
        compositeDisposable.clear()
    }

    override fun onDetach() {
        super.onDetach()
        presenter.detachView()
    }

    // Picking a workout passes it to the presenter and then confirms with an OK dialog. Cancelling
    // does nothing.
    override fun showCustomWorkouts() {
        val dialog = CustomWorkoutListDialog()
        dialog.listener = object : CustomWorkoutListDialog.IWorkoutDialogueResult {
            override fun onAdd(workout: WorkoutDetailsDataModel) {
                presenter.addExerciseToWorkout(workout)
                val builder1 = AlertDialog.Builder(context)
                builder1.setMessage(R.string.fb_exercise_added_to_workout)
                        .setCancelable(false)
                        .setPositiveButton(R.string.action_ok) { dialog, id ->
                            dialog.dismiss()
                        }

                val alert11 = builder1.create()
                alert11.show()
            }

            override fun onCancel() {
            }
        }
        dialog.show(childFragmentManager, "")
    }

    override fun displayExerciseHistory(exerciseId: Long) {

    }

    // Drops any earlier cycle before scheduling a new one. stepCount starts at 1 because page 0
    // already shows step 0.
    private fun showAnimation() {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(updateCountdown, UPDATE_COUNTDOWN_DELAY)
        stepCount = 1
    }

    override fun finish() {
        activity?.finish()
    }

    override fun setLoadingVisible(visible: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.loader).visibility= if (visible) View.VISIBLE else View.GONE
    }

    // Loads the step's image by appending imageName to a fixed base URL through the shared Picasso
    // loader.
    private fun loadStepImage(dataExerciseStep: DataExerciseStep, image: ImageView) {
        PicassoImageLoader.getInstance().load("https://static.app-images.example/app_images/img_v5.0/" + dataExerciseStep.imageName).into(image)
    }

    // Draws one dot per pager page, highlighting position in blue. The range 0..size is inclusive,
    // so 3 steps give 4 dots, matching the 4 pages from getCount.
    private fun displayDots(dataExerciseSteps: ArrayList<DataExerciseStep>, position: Int) {
        focusedPage = position
        requireView().findViewById<LinearLayout>(R.id.pagging).requestLayout()
        requireView().findViewById<LinearLayout>(R.id.pagging).removeAllViews()
        for (i in 0..dataExerciseSteps.size) {
            val dot = View(activity)
            val resources = requireActivity().resources
            if (i == position)
                dot.background = ResourcesCompat.getDrawable(resources, R.drawable.shape_circle_blue, null)
            else
                dot.background = ResourcesCompat.getDrawable(resources, R.drawable.shape_circle_white, null)
            // params builds a new LayoutParams on each access, so the size changes below apply to
            // this dot only.
            dot.layoutParams = params
            dot.layoutParams.height = UiUtils.px(8f).toInt()
            dot.layoutParams.width = UiUtils.px(8f).toInt()
            requireView().findViewById<LinearLayout>(R.id.pagging).addView(dot)
        }
    }

    // Wrap-content params with an equal margin of UiUtils.px(8f) on all four sides.
    private val params: LinearLayout.LayoutParams
        get() {
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(UiUtils.px(8f).toInt(), UiUtils.px(8f).toInt(), UiUtils.px(8f).toInt(), UiUtils.px(8f).toInt())
            return params
        }

    // Pager over the steps, with one extra leading page when there is more than one step. Page 0
    // is the animated copy of step 0 carrying the video icon; page p shows step p - 1.
    private inner class ExerciseImageAdapter() : PagerAdapter() {
        lateinit var exerciseList: List<DataExerciseStep>
        lateinit var layoutInflater: LayoutInflater
        var isAnimation: Boolean = false
        var showVideoIcon: Boolean = false

        constructor(activity: Activity, isVideo: Boolean, exerciseSteps: ArrayList<DataExerciseStep>) : this() {
            this.showVideoIcon = isVideo
            exerciseList = exerciseSteps
            layoutInflater = LayoutInflater.from(activity)
        }

        /**
         * 3 steps give 4 pages (the copy plus each step). 1 step gives a single page, the copy, so
         * the step is not repeated.
         */
        override fun getCount(): Int {
            return if (exerciseList.size > 1) {
                exerciseList.size + 1
            } else {
                exerciseList.size
            }
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = layoutInflater.inflate(R.layout.cell_exercise_image, container, false)
            val exerciseStep: DataExerciseStep
            // The first page is a copy of the first step used for the animation
            if (position == 0) {
                exerciseStep = DataExerciseStep()
                isAnimation = true
                exerciseStep.step = exerciseList[position].step
                exerciseStep.description = exerciseList[position].description
                exerciseStep.imageName = exerciseList[position].imageName
                showVideo(showVideoIcon, view.findViewById<View>(R.id.videoIcon) as ImageView)
            } else {
                // Offset by one because page 0 is the copy: page 1 shows exerciseList[0].
                exerciseStep = exerciseList[position - 1]
                isAnimation = false
                view.findViewById<View>(R.id.videoIcon).visibility = View.INVISIBLE
            }
            val image = view.findViewById<ImageView>(R.id.exerciseImage)
            loadStepImage(exerciseStep, image)
            // Keeps a reference to page 0's image for the cycling runnable; each new instantiation
            // of page 0 replaces it.
            if (isAnimation) {
                lastStepImage = image
            }
            container.addView(view)
            if (view == null) {
                Log.e(LOG_TAG, "item returned is null!")
            }
            return view
        }

        /**
         * Copies the flag into the fragment's showVideo. The click checks isPremium at tap time,
         * so a status change after the page is built still applies.
         */
        fun showVideo(isVideo: Boolean, videoIcon: ImageView) {
            this@ExerciseDetailsFragment.showVideo=isVideo
            if (showVideo)
            {
                videoIcon.visibility = View.VISIBLE
                videoIcon.setOnClickListener {
                    if(isPremium) {
                        ExerciseVideoActivity.start(activity!!, exerciseName)
                    }else{
                        upgradeToPremium()
                    }
                }

            } else
                videoIcon.visibility = View.INVISIBLE
        }

        /**
         * Removes the page view that instantiateItem returned as the page key, since
         * isViewFromObject compares by identity.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    // Swaps the pager for a video layout and streams videoPath through ExoPlayer. playWhenReady is
    // set before prepare, so playback starts once the media is ready. The spinner is hidden right
    // after prepare is called, not when playback starts.
    override fun loadPlanExerciseVideo(videoPath: String) {
        requireView().findViewById<RelativeLayout>(R.id.videoLayout).visibility=View.VISIBLE
        requireView().findViewById<ViewPager>(R.id.viewpager).visibility=View.GONE
        val dataSourceFactory = DefaultDataSourceFactory(requireContext(), Util.getUserAgent(requireContext(), requireActivity().packageName))
        val mediaSource = ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(videoPath))
        val player = ExoPlayerFactory.newSimpleInstance(requireContext())
        requireView().findViewById<PlayerView>(R.id.videoView).player = player
        player.playWhenReady = true
        player.prepare(mediaSource)
        requireView().findViewById<ProgressBar>(R.id.videoProgress).visibility=View.GONE
    }

    private var compositeDisposable = CompositeDisposable()

    // Hides the container holding the log button. It is called from onViewCreated when
    // HIDE_LOG_BUTTON is true, and also by the presenter through the contract.
    override fun hideLogButton() {
        requireView().findViewById<RelativeLayout>(R.id.logButtonContainer).visibility=View.GONE
    }

    companion object {
        private const val EXERCISE_ID_ARG = "EXERCISE_ID_ARG"
        private const val ADD_EXERCISE_OPTION = "ADD_EXERCISE_OPTION"
        private const val HIDE_LOG_BUTTON = "HIDE_LOG_BUTTON"
        /**
         * Milliseconds between images in the page-0 step cycle.
         */
        private const val UPDATE_COUNTDOWN_DELAY: Long = 1000
        private const val LOG_TAG = "ExerciseDetailsFragment"

        /**
         * Passes only the id, so the add option and the hidden log button both default to false.
         */
        fun createForExercise(exerciseId: Long) = ExerciseDetailsFragment().apply {
            arguments = Bundle().apply {
                putLong(EXERCISE_ID_ARG, exerciseId)
            }
        }

        fun create(exerciseId: Long, addExerciseOption: Boolean, hideLogButton: Boolean)
                = ExerciseDetailsFragment().apply {
            arguments = Bundle().apply {
                putLong(EXERCISE_ID_ARG, exerciseId)
                putBoolean(ADD_EXERCISE_OPTION, addExerciseOption)
                putBoolean(HIDE_LOG_BUTTON, hideLogButton)
            }
        }
    }
}
