/*
 * Screen for creating, editing or previewing one custom workout; it picks the mode from its launch
 * extras and passes user actions to a CustomWorkoutPresenter, which calls back through the
 * CustomWorkoutContract.View methods to fill in the name, description, image and exercise list. In
 * create and edit mode the list uses an editable CustomWorkoutExercisesAdapter. In preview mode it
 * uses a read-only CustomWorkoutsPreviewAdapter plus a bottom-sheet menu offering edit or delete.
 * Exercise edits flow through changesSubject, which both the adapter and the presenter share. Back
 * presses, the start and save buttons and delete confirmations are all routed to the presenter,
 * and this activity closes itself with finish().
 */
package com.tellalio.android.argus.customworkouts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.common.ToolbarActivity
import com.tellalio.android.argus.customworkouts.ui.CustomWorkoutExercisesAdapter
import com.tellalio.android.argus.customworkouts.ui.CustomWorkoutsPreviewAdapter
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionBottomSheetDialogFragment
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CustomExerciseActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list.ExercisesProvider
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list.LoggedExerciseAdapter
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.settings.PictureProvider
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.logOnError
import com.google.android.material.appbar.AppBarLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.File
import kotlin.NotImplementedError
import kotlin.math.abs
import kotlinx.android.synthetic.main.activity_custom_workout.*
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class CustomWorkoutActivity : ToolbarActivity(), CustomWorkoutContract.View, MenuOptionBottomSheetDialogFragment.Listener {

    /**
     * Built in onCreate after setupUi, which is fine because it is used only from click callbacks
     * that fire once onCreate has finished.
     */
    private lateinit var dialogUtils: DialogUtils
    /**
     * Set from the launch intent in onCreate; true only when the EDIT extra is present.
     */
    private var editMode = false
    private lateinit var presenter: CustomWorkoutContract.Presenter
    /**
     * Toggled by the arrow and label clicks that setReadonly installs; starts collapsed, so the
     * first setup shows the two-line form.
     */
    private var descriptionExpanded = false

    private val pictureProvider = PictureProvider()
    /**
     * The same subject goes to the exercise adapter, which pushes into it, and to the presenter in
     * onResume, which listens; as a PublishSubject it delivers only emissions made after the
     * presenter subscribes.
     */
    private val changesSubject: Subject<String> = PublishSubject.create<String>()
    private val loggedExerciseMapper: LoggedExerciseMapper = LoggedExerciseMapperImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_workout)

        setupUi()
        dialogUtils = DialogUtils(this)

        // setupUi runs before this assignment, but its create-button listener reads presenter only
        // when clicked, by which point presenter is set.
        presenter = CustomWorkoutPresenter(this, this)
        setupOnClicks()

        // onViewReady is called before any setupFor* call, so the presenter is told about the view
        // before it is told which mode to use.
        presenter.onViewReady()

        // EDIT is checked before CREATE, so an intent carrying both opens in edit mode; an intent
        // carrying neither opens preview. A missing WORKOUT_ID reads as -1.
        editMode = intent.hasExtra(EDIT)
        if (editMode) {
            val workoutId = intent.getLongExtra(WORKOUT_ID, -1)
            presenter.setupForEdit(workoutId)

            customWorkoutMenu.visibility = View.GONE
        } else if (intent.hasExtra(CREATE)) {
            presenter.setupForNewWorkout()
            // In this class only create mode subscribes to the name and description fields; since
            // setupTextWatchers is also part of the view contract, the presenter may call it for
            // other modes.
            setupTextWatchers()

            customWorkoutMenu.visibility = View.GONE
        } else {
            val workoutId = intent.getLongExtra(WORKOUT_ID, -1)
            presenter.setupForPreview(workoutId)

            // Only preview mode shows the overflow menu, which offers edit and delete.
            customWorkoutMenu.visibility = View.VISIBLE
        }

        setupCollapsingToolbar()
    }

    private fun setupCollapsingToolbar() {
        //Collapsing toolbar listener for state changes
        app_bar_head.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            val scrollRange = appBarLayout.totalScrollRange
            // The offset i is 0 when the app bar is fully expanded and -totalScrollRange when
            // fully collapsed, so the title fades in as the bar collapses; with a range of 300 and
            // i = -150 the alpha is 0.5. A zero range is mapped to 0 to avoid dividing by zero.
            val percentage = if (scrollRange == 0) 0f else abs(i).toFloat() / scrollRange
            toolbar_text_view_title.alpha = percentage
        })
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume; stopMonitoringChanges is called only in onDestroy.
        presenter.startMonitoringChanges(changesSubject)
    }

    private fun setupOnClicks() {
        customWorkoutBigImage.setOnClickListener {
            // When the SETTING_PICTURES permissions are refused, the tap does nothing and no
            // dialog opens.
            PermissionsHandler.withContextOf(this).tryToObtain(Permissions.Preset.SETTING_PICTURES, {
                showTakePhotoDialog()
            }, IfNotGrantedThen.DO_NOTHING)
        }

        // Passing null tells the presenter the image was removed.
        customWorkoutClearImage.setOnClickListener { presenter.onImageChanged(null) }

        customWorkoutMenu.setOnClickListener {
            showBottomMenu()
        }

        customWorkoutStartButton.setOnClickListener {
            presenter.onStartWorkout()
            // The activity closes right after the presenter is told to start, so it does not stay
            // behind the started workout.
            finish()
        }
    }

    /**
     * Reads from whatever adapter is attached right now; an adapter that is not an
     * ExercisesProvider, or one that provides null, yields an empty list, which is also the result
     * before any adapter is set.
     */
    override val adapterExercises: List<LoggedExerciseAccess> get() {
        val exercisesProvider = customWorkoutExercisesRecyclerView.adapter
        if (exercisesProvider is ExercisesProvider) {
            return exercisesProvider.provideExercises() ?: emptyList()
        }
        return emptyList()
    }

    override fun setImageClearVisible(visible: Boolean) {
        customWorkoutClearImage.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun showTakePhotoDialog(title: String = "Add picture", customSource: Runnable? = null) {
        pictureProvider.showTakePhotoDialog(this, title, 4, customSource)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results return early, so PictureProvider sees only successful ones.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        pictureProvider.onActivityResult(this, requestCode, resultCode, data, object : DefaultCallback() {
            override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource?, type: Int) {
                // A null file is ignored; otherwise the presenter gets the file's URI as a string,
                // the same form that showWorkoutImage later loads.
                imageFile?.also {
                    val fileUri = Uri.fromFile(imageFile)
                    presenter.onImageChanged(fileUri.toString())
                }
            }
        })
    }

    override fun setupTextWatchers() {
        RxTextView.textChangeEvents(customWorkoutName)
                .subscribe({
                    val name = it.text().toString()
                    presenter.onNameChanged(name)
                    // The collapsing-toolbar title mirrors the typed name and falls back to the
                    // default workout title while the name is empty.
                    toolbar_text_view_title.text = if (TextUtils.isEmpty(name)) getString(R.string.fb_custom_workout_title) else name

                }, logOnError)

        RxTextView.textChangeEvents(customWorkoutDescription)
                .subscribe({
                    presenter.onDescriptionChanged(it.text().toString())
                }, logOnError)
    }

    private fun setupUi() {
        toolBar.setTitleTextColor(ContextCompat.getColor(this@CustomWorkoutActivity, R.color.red_color))

        val tintHelper = TintDrawableHelper(this@CustomWorkoutActivity)
        val regularIconColor = ContextCompat.getColor(this@CustomWorkoutActivity, R.color.fitnessbuddy_main_text_color)
        val toolbarDrawable = tintHelper.getToolbarDrawable(regularIconColor, regularIconColor, regularIconColor, R.drawable.abc_ic_ab_back_material, PorterDuff.Mode.SRC_IN)

        toolBar.navigationIcon = toolbarDrawable
        toolBar.setNavigationOnClickListener {
            // Delegates to onBackPressed, so the toolbar arrow and the hardware back key go
            // through the same presenter check.
            onBackPressed()
        }

        customWorkoutCreateButton.setOnClickListener {
            presenter.onSave()
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed is never called, so back closes the activity only through a finish()
        // call, such as the one behind the yes button in showExitConfirmation.
        presenter.onExitRequested()
    }

    override fun showExercises(exercises: List<LoggedExerciseAccess>, profile: UserProfile) {
        val adapter = setupAdapter(exercises, profile)
        // The list built for create and edit mode is always editable; preview uses a different
        // adapter altogether.
        adapter.editable = true

        customWorkoutExercisesRecyclerView.layoutManager = LinearLayoutManager(this)
        customWorkoutExercisesRecyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    override fun addExercisesToAdapter(list: List<WorkoutLoggerLoggedExercise>) {
        (customWorkoutExercisesRecyclerView.adapter as LoggedExerciseAdapter).addExercises(list)
    }

    override fun exercisesChanged() {
        customWorkoutExercisesRecyclerView.adapter?.notifyDataSetChanged()
    }

    private fun setupAdapter(exercises: List<LoggedExerciseAccess>, userProfile: UserProfile): CustomWorkoutExercisesAdapter {
        // Converts the presenter's LoggedExerciseAccess items into the WorkoutLoggerLoggedExercise
        // form the adapter displays.
        val loggedExercises = loggedExerciseMapper.mapToWorkoutLoggerExercises(exercises)

        // The adapter's add-exercise action goes back to the presenter instead of being handled
        // here.
        val addNewExercisesRunnable = { presenter.onNewExercise() }
        return CustomWorkoutExercisesAdapter(loggedExercises, userProfile, addNewExercisesRunnable,
                supportFragmentManager, LoggedExerciseAdapter.Config(),
                changesSubject, { exerciseId, open -> presenter.onExerciseRequested(exerciseId, open) },

                object : LoggedExerciseAdapter.OnLoggedSeriesLogged {
                    // Ticking a series needs no action while a workout is being built, so this
                    // callback is left empty.
                    override fun onLogged(series: LoggedSeries, logged: Boolean) {
                        // nothing
                    }
                })
    }

    override fun setWorkoutName(workoutName: String?) {
        // A null name leaves the field and title unchanged; an empty name sets the field and shows
        // the default title.
        workoutName?.also {
            customWorkoutName.setText(it)
            toolbar_text_view_title.text = if (TextUtils.isEmpty(it)) getString(R.string.fb_custom_workout_title) else it
        }
    }

    override fun showWorkoutImage(workoutImage: String?) {
        // Null and empty paths both fall back to the bundled placeholder image.
        if (!TextUtils.isEmpty(workoutImage)) {
            WorkoutImageLoader.loadExerciseImage(customWorkoutBigImage, workoutImage, this@CustomWorkoutActivity)
        } else {
            customWorkoutBigImage.setImageDrawable(ContextCompat.getDrawable(this@CustomWorkoutActivity, R.drawable.img_exercise))
        }
    }

    override fun showWorkoutDescription(workoutDescription: String?, hideIfEmpty: Boolean) {
        workoutDescription?.also {
            customWorkoutDescription.setText(it)
        }

        // This only hides the field; nothing in this class makes it visible again.
        if (hideIfEmpty && TextUtils.isEmpty(workoutDescription)) {
            customWorkoutDescription.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Monitoring stops before the view is detached, so the presenter stops reacting to changes
        // before it loses the view.
        presenter.stopMonitoringChanges()
        presenter.detachView()
    }

    override fun showEmptyNameMessage() {
        Toast.makeText(this, R.string.fb_custom_workout_empty_name, Toast.LENGTH_SHORT).show()
    }

    override fun showMissingExercisesMessage() {
        Toast.makeText(this, R.string.fb_custom_workout_no_exercises, Toast.LENGTH_SHORT).show()
    }

    override fun showPreviewExercises(exercises: MutableList<LoggedExerciseAccess>, profile: UserProfile) {
        // Custom exercises open by their remote id in the custom-exercise preview; others open by
        // their local id in the standard details screen.
        val adapter = CustomWorkoutsPreviewAdapter(exercises) { customExercise ->
            if (customExercise.isCustom) {
                CustomExerciseActivity.startForPreview(this, customExercise.exercise_remoteid)
            } else {
                ExerciseDetailsActivity.start(this, customExercise.id.toLong())
            }
        }
        customWorkoutExercisesRecyclerView.layoutManager = LinearLayoutManager(this)
        customWorkoutExercisesRecyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    override fun setReadonly(readonly: Boolean) {
        customWorkoutName.isEnabled = false
        customWorkoutDescription.isEnabled = false
        // Clearing the listener stops image taps from opening the photo dialog.
        customWorkoutBigImage.setOnClickListener(null)
        customWorkoutStartButton.visibility = View.VISIBLE
        customWorkoutCreateButton.visibility = View.GONE
        // The expand/collapse controls are set up only in read-only mode and only when the
        // description takes more than two lines at its current layout.
        if (readonly && customWorkoutDescription.lineCount > 2) {
            setupUiForCollapsedOrExpandedDescription()
            arrayOf(arrow, expandCollapseView).forEach { it?.setOnClickListener {
                descriptionExpanded = !descriptionExpanded
                setupUiForCollapsedOrExpandedDescription()
            } }
        }
    }

    private fun setupUiForCollapsedOrExpandedDescription() {
        if (descriptionExpanded) {
            arrow.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
            // Integer.MAX_VALUE removes the line limit, so the full description shows.
            customWorkoutDescription.maxLines = Integer.MAX_VALUE
            expandCollapseView.setText(R.string.fb_custom_workout_show_less)
        } else {
            // Only the collapsed branch makes the arrow and label visible; the expanded state can
            // only be reached after the collapsed setup has run once.
            arrow.visibility = View.VISIBLE
            arrow.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
            expandCollapseView.visibility = View.VISIBLE
            customWorkoutDescription.maxLines = 2
            expandCollapseView.setText(R.string.fb_custom_workout_show_more)
        }
    }

    private fun showBottomMenu() {
        // Menu actions: 4 = edit, 5 = delete
        val menuItems = arrayOf(
                MenuOptionListItem(getString(R.string.edit_custom_workout), R.drawable.edit_exercise, 4),
                MenuOptionListItem(getString(R.string.delete_custom_workout), R.drawable.delete, 5)
        )
        // The fragment's own tag is used as the transaction tag, and item clicks come back through
        // onExerciseMenuOptionClicked.
        MenuOptionBottomSheetDialogFragment.newInstance(menuItems.toList()).also {
            it.show(supportFragmentManager, it.tag)
        }
    }

    override fun onExerciseMenuOptionClicked(item: MenuOptionListItem) {
        when (item.action) {
            4 -> {
                // The preview closes first, then the same workout is reopened in edit mode with
                // the id the presenter reports.
                finish()
                startForEdit(this, presenter.onWorkoutIdRequested())
            }
            5 -> showConfirmationDialogAboutDelete()
            else -> throw NotImplementedError()
        }
    }

    private fun showConfirmationDialogAboutDelete() {
        // Only the confirm button deletes and closes; cancel leaves the preview open.
        dialogUtils.showAlertDialog(getString(R.string.fb_custom_workout_delete_title), getString(R.string.fb_custom_workout_delete_message), this@CustomWorkoutActivity, {
            //delete here
            presenter.onDeleteWorkout()
            finish()

        }, getString(R.string.common_delete), getString(R.string.common_cancel))
    }

    override fun showExitConfirmation() {
        // Yes closes the screen without saving; no keeps editing.
        dialogUtils.showAlertDialog(getString(R.string.fb_custom_workout_has_changes),
                getString(R.string.fb_custom_workout_has_changes_text),
                this@CustomWorkoutActivity,
                { finish() },
                getString(R.string.action_yes), getString(R.string.action_no)
        )
    }

    companion object {
        /**
         * Only the presence of EDIT or CREATE is checked in onCreate, not its value.
         */
        const val EDIT = "edit"
        const val CREATE = "create"
        const val WORKOUT_ID = "workout_id"

        fun startForCreate(context: Context) {
            val activityIntent = Intent(context, CustomWorkoutActivity::class.java)
            activityIntent.putExtra(CREATE, true)
            context.startActivity(activityIntent)
        }

        fun startForEdit(context: Context, workoutId: Long) {
            val activityIntent = Intent(context, CustomWorkoutActivity::class.java)
            activityIntent.putExtra(EDIT, true)
            activityIntent.putExtra(WORKOUT_ID, workoutId)
            context.startActivity(activityIntent)
        }

        /**
         * Without an EDIT or CREATE extra, onCreate takes the preview branch.
         */
        fun startForPreview(context: Context, workoutId: Long) {
            val activityIntent = Intent(context, CustomWorkoutActivity::class.java)
            activityIntent.putExtra(WORKOUT_ID, workoutId)
            context.startActivity(activityIntent)
        }
    }
}
