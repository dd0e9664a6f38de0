/*
 * Screen that creates, previews or edits a custom exercise, acting as the passive view for
 * CustomExercisePresenter. onCreate builds the presenter, wires widget events to presenter calls,
 * picks the mode from the launching intent's boolean extras, then calls onViewReady; the presenter
 * answers through the set…Visible/Enabled and display methods below. Image picks return via
 * onActivityResult and are handed to the presenter as file URI strings. A local broadcast receiver
 * registered in onCreate and removed in onDestroy triggers presenter refreshes while the screen
 * lives. The companion's start methods are the way to build the launching intents.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.common.ToolbarActivity
import com.tellalio.android.argus.customworkouts.CustomWorkoutListDialog
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.ExerciseFavoriteStatusView
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionBottomSheetDialogFragment
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseHistoryActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.settings.PictureProvider
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.CheckableTextWithIcon
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.jakewharton.rxbinding2.widget.RxTextView
import hell.layouts.CheckablesGroup
import java.io.File
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class CustomExerciseActivity : ToolbarActivity(), CustomExerciseContract.View, MenuOptionBottomSheetDialogFragment.Listener {
    /**
     * Created in onCreate before any listener or mode setup runs, because both call into it;
     * detached in onDestroy.
     */
    private lateinit var presenter: CustomExercisePresenter
    private val pictureProvider = PictureProvider()
    /**
     * Maps each parameter checkable's view id to its parameter code string. It is read in both
     * directions: id to code when the user checks an item, and code to id in setParamSelected, so
     * the codes must stay distinct.
     */
    private val paramsMapping = mapOf(
        R.id.customExerciseParamWeightAndRepetition to "1|2",
        R.id.customExerciseParamDuration to "8",
        R.id.customExerciseParamRepetition to "2",
        R.id.customExerciseParamWeightAndDuration to "1|8")
    private lateinit var dialogUtils: DialogUtils
    private lateinit var statusReporter : CanDisplayFavorite
    /**
     * Reacts only to the "exercise_updated" action, the same action as the filter it is registered
     * with, and asks the presenter to reload.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "exercise_updated") {
                presenter.onRefreshRequested()
            }
        }
    }

    /**
     * Opens the history screen, passing the id as a Long under the "exercise_id" extra.
     */
    override fun displayExerciseHistory(exerciseId: Long) {
        val intent = Intent(this, ExerciseHistoryActivity::class.java)
        intent.putExtra("exercise_id", exerciseId)
        startActivity(intent)
    }

    /**
     * Order matters: the layout must be set before findViewById calls, the presenter must exist
     * before listeners and mode setup reach it, and onViewReady runs last so every view it may
     * update is already set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_exercise)
        presenter = CustomExercisePresenter(this)
        dialogUtils = DialogUtils(this)
        setupListeners()
        setupInitialParams()
        statusReporter = ExerciseFavoriteStatusView(this)
        setupImagePicker()

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("exercise_updated"))

        presenter.onViewReady()
    }

    /**
     * Tapping the small image asks for the picture permission preset; the photo dialog opens only
     * when granted, and a denial does nothing.
     */
    private fun setupImagePicker() {
        findViewById<ImageView>(R.id.customExerciseSmallImage).setOnClickListener {
            PermissionsHandler.withContextOf(this).tryToObtain(Permissions.Preset.SETTING_PICTURES, {
                showTakePhotoDialog("Add picture", null)
            }, IfNotGrantedThen.DO_NOTHING)
        }
    }

    /**
     * clearImageListener is typed Nothing?, so null is the only value callers can pass.
     */
    private fun showTakePhotoDialog(pickPhotoTitle: String, clearImageListener: Nothing?) {
        pictureProvider.showTakePhotoDialog(this, pickPhotoTitle, 4,
            clearImageListener)
    }

    /**
     * The extras are tested in order CREATE_NEW, PREVIEW, EDIT and the first true one wins; an
     * intent with none of them leaves the screen without a toolbar title or presenter mode call.
     */
    private fun setupInitialParams() {
        if (intent.getBooleanExtra(CREATE_NEW, false)) {
            setupToolbar(getString(R.string.fb_custom_exercises_create_new))
            presenter.onNewExerciseRequested()
        } else if (intent.getBooleanExtra(PREVIEW, false)) {
            // Set before setupPreview so the presenter already has the flag when
            // onPreviewRequested runs.
            presenter.addExerciseToWorkout = intent.getBooleanExtra(ADD_EXERCISE_TO_WORKOUT, false)
            setupPreview()
            setupToolbar("")
            hideKeyboard()
        } else if (intent.getBooleanExtra(EDIT, false)) {
            // Edit mode cannot proceed without the remote id, so its absence aborts with a
            // RuntimeException.
            val remoteId = intent.getStringExtra(EXERCISE_REMOTE_ID) ?: throw RuntimeException ("Missing exercise remoteId")
            setupToolbar(getString(R.string.fb_custom_exercise_edit))
            presenter.onEditFormRequested(remoteId)
        }
    }

    /**
     * Checks the first checkable whose code equals params and stops. For example "8" checks
     * customExerciseParamDuration; a code with no entry leaves every item unchanged.
     */
    override fun setParamSelected(params: String) {
        for ((checkbox, value) in paramsMapping) {
            if (value == params) {
                findViewById<CheckableTextWithIcon>(checkbox).setChecked(true)
                break
            }
        }
    }

    override fun showCustomWorkouts()
    {
        // onAdd passes the chosen workout to the presenter, then shows a non-cancelable notice
        // that only the OK button dismisses; onCancel does nothing.
        val dialog = CustomWorkoutListDialog()
        dialog.listener = object : CustomWorkoutListDialog.IWorkoutDialogueResult {
            override fun onCancel() {}

            override fun onAdd(workoutDataModel: WorkoutDetailsDataModel) {
                presenter.addExerciseToWorkout(workoutDataModel)
                val build = AlertDialog.Builder(this@CustomExerciseActivity)
                build.setMessage(R.string.fb_exercise_added_to_workout)
                    .setCancelable(false)
                    .setPositiveButton(R.string.action_ok) { dialog, _ ->
                        dialog.dismiss()
                    }
                val alert = build.create()
                alert.show()
            }

        }

        dialog.show(supportFragmentManager, "")

    }

    /**
     * Makes the toolbar able to take focus, including in touch mode, for the preview path where no
     * editing is expected.
     */
    private fun hideKeyboard() {
        toolbar.isFocusable = true
        toolbar.isFocusableInTouchMode = true
    }

    /**
     * A serialized CustomExercise extra is preferred; otherwise the remote id is used. If both are
     * missing an IllegalArgumentException is thrown. startForPreview sets only the id, which may
     * be null.
     */
    private fun setupPreview() {
        val exercise = intent.getSerializableExtra(EXERCISE) as CustomExercise?
        if (exercise == null) {
            val remoteId = intent.getStringExtra(EXERCISE_REMOTE_ID) ?: throw IllegalArgumentException ("Missing both exercise and exercise id for requesting preview")
            presenter.onPreviewRequested(remoteId)
        } else {
            presenter.onPreviewRequested(exercise)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks return here, so pictureProvider only ever sees RESULT_OK.
        if (resultCode != Activity.RESULT_OK)
            return
        pictureProvider.onActivityResult(this, requestCode, resultCode, data, object : DefaultCallback() {
            override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource, type: Int) {
                // A null file is ignored. Otherwise the file becomes a file URI string, shown in
                // the small image right away and stored by the presenter.
                imageFile?.let {
                    val imageString = Uri.fromFile(it).toString()
                    WorkoutImageLoader
                        .loadExerciseImage(findViewById(R.id.customExerciseSmallImage), imageString, this@CustomExerciseActivity)
                    presenter.onImageChanged(imageString)
                }
            }
        })
    }

    private fun setupListeners() {
        findViewById<AppCompatButton>(R.id.customExerciseCreateButton).setOnClickListener { presenter.onCreateExercise() }
        // Any checked item id must be a key of paramsMapping; an id without a mapping makes the !!
        // throw.
        findViewById<CheckablesGroup>(R.id.customExerciseparamsCheckableGroup)
            .setOnItemCheckedChangeListener { _, checkedItem ->
                presenter.onParamSelected(paramsMapping[checkedItem]!!)
            }
        findViewById<AppCompatButton>(R.id.customExerciseLogButton).setOnClickListener { presenter.onLogExercise() }
        // Each text change in the name field is forwarded whole to the presenter; stream errors
        // are only logged.
        RxTextView.textChangeEvents(findViewById(R.id.customExerciseName)).subscribe({
            presenter.onNameEntered(it.text().toString())
        }, {
            logOnError(it)
        })
        RxTextView.textChangeEvents(findViewById(R.id.customExcerciseDescription)).subscribe({
            presenter.onDescriptionEntered(it.text().toString())
        }, {
            logOnError(it)
        })
        // The activity finishes right after handing the edit to the presenter, without waiting for
        // any result.
        findViewById<AppCompatButton>(R.id.customExerciseSaveButton).setOnClickListener {
            presenter.onEditExercise()
            finish() }
        findViewById<AppCompatButton>(R.id.customExerciseAddButton).setOnClickListener {
                presenter.onAddExercise()
        }
    }

    /**
     * Sets the title, then replaces the toolbar's back arrow with a copy tinted in the main text
     * color using SRC_IN, which keeps the arrow's shape and swaps its color.
     */
    private fun setupToolbar(title: String) {
        setupActionBar(title)
        val tintHelper = TintDrawableHelper(this)
        val tintColor = ContextCompat.getColor(this, R.color.fitnessbuddy_main_text_color)
        val drawable = tintHelper.getToolbarDrawable(tintColor, tintColor, tintColor, R.drawable.abc_ic_ab_back_material, PorterDuff.Mode.SRC_IN)
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = drawable
    }



    /**
     * The receiver is removed before the presenter is detached so no later broadcast can reach
     * onRefreshRequested on a detached presenter.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        presenter.detachView()
        super.onDestroy()
    }

    override fun setExerciseName(name: String) {
        findViewById<AppCompatEditText>(R.id.customExerciseName).setText(name)
    }

    override fun setDescription(description: String) {
        findViewById<AppCompatEditText>(R.id.customExcerciseDescription).setText(description)
    }

    /**
     * Hides or shows the parameters title and its checkable group together.
     */
    override fun setParametersVisible(visible: Boolean) {
        findViewById<XMLTypefaceTextView>(R.id.customExerciseParamsTitle).visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<CheckablesGroup>(R.id.customExerciseparamsCheckableGroup).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setCreateButtonVisible(visible: Boolean) {
        findViewById<AppCompatButton>(R.id.customExerciseCreateButton).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setCreateButtonEnabled(enabled: Boolean) {
        findViewById<AppCompatButton>(R.id.customExerciseCreateButton).isEnabled = enabled
    }

    override fun setExerciseNameEditable(enabled: Boolean) {
        findViewById<AppCompatEditText>(R.id.customExerciseName).isEnabled = enabled
    }

    /**
     * While editable the field is capped at MAX_LINES_LIMIT (6) lines; read-only it uses
     * NO_LINES_LIMIT so the whole description is shown.
     */
    override fun setDescriptionEnabled(enabled: Boolean) {
        findViewById<AppCompatEditText>(R.id.customExcerciseDescription).isEnabled = enabled
        findViewById<AppCompatEditText>(R.id.customExcerciseDescription).maxLines = if (enabled) MAX_LINES_LIMIT else NO_LINES_LIMIT
    }

    override fun setDescriptionVisible(visible: Boolean) {
        findViewById<AppCompatEditText>(R.id.customExcerciseDescription).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setExerciseImagePickerEnabled(enabled: Boolean) {
        findViewById<ImageView>(R.id.customExerciseSmallImage).isEnabled = enabled
    }

    override fun setMenuVisible(visible: Boolean) {
        findViewById<CenteredCustomFontView>(R.id.customExerciseMenu).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setLogButtonVisible(visible: Boolean) {
        findViewById<AppCompatButton>(R.id.customExerciseLogButton).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setAddButtonVisible(visible: Boolean) {
        findViewById<AppCompatButton>(R.id.customExerciseAddButton).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setSaveButtonVisible(visible: Boolean) {
        findViewById<AppCompatButton>(R.id.customExerciseSaveButton).visibility = if (visible) View.VISIBLE else View.GONE
    }


    override fun setSaveButtonEnabled(enabled: Boolean) {
        findViewById<AppCompatButton>(R.id.customExerciseSaveButton).isEnabled = enabled
    }

    /**
     * Until this is called the menu view has no click listener, so tapping it does nothing.
     */
    override fun enableMenu() {
        findViewById<CenteredCustomFontView>(R.id.customExerciseMenu).setOnClickListener {
            presenter.onMenuRequested()
        }
    }

    /**
     * The activity implements the bottom sheet's Listener; the chosen item is handled in
     * onExerciseMenuOptionClicked.
     */
    override fun showMenuItems(menu: List<MenuOptionListItem>) {
        val bottomSheetDialogFragment = MenuOptionBottomSheetDialogFragment.newInstance(menu)
        bottomSheetDialogFragment.show(supportFragmentManager, bottomSheetDialogFragment.tag)
    }

    override fun displayFavoriteStatus(isFavorite: Boolean) {
        statusReporter.displayFavoriteStatus(isFavorite)

    }

    /**
     * Each action id goes to exactly one presenter call or to the delete confirmation; any other
     * id throws NotImplementedError.
     */
    override fun onExerciseMenuOptionClicked(item: MenuOptionListItem) {
        // Menu option action ids
        when (item.action) {
            1 -> presenter.onChangeFavouritesStatus()
            5 -> showConfirmationDialogAboutDelete()
            3 -> presenter.onExerciseGraphClick()
            2 -> presenter.onExerciseHistoryClick()
            4 -> presenter.onNavigateToEdit(this)
            0 -> presenter.onAddToWorkoutClick()
            else -> {
                throw NotImplementedError()
            }
        }
    }

    /**
     * Deletion reaches the presenter only through the dialog's delete button; cancel does nothing.
     */
    private fun showConfirmationDialogAboutDelete() {
        dialogUtils.showAlertDialog(getString(R.string.fb_custom_exercise_delete_title), getString(R.string.fb_custom_exercise_delete_message),
            this, { presenter.onDeleteExercise() }, getString(R.string.common_delete), getString(R.string.common_cancel))
    }

    override fun setSmallExerciseImageVisible(visible: Boolean) {
        val view = findViewById<ImageView>(R.id.customExerciseSmallImage)
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setBigExerciseImageVisible(visible: Boolean) {
        val view = findViewById<ImageView>(R.id.customExerciseBigImage)
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Small and big images are separate views loaded through the same loader; visibility of each
     * is set on its own by the presenter.
     */
    override fun setSmallExerciseImage(imgUrl: String) {
        WorkoutImageLoader.
                loadExerciseImage(findViewById(R.id.customExerciseSmallImage), imgUrl, this)
    }

    override fun setBigExerciseImage(imgUrl: String) {
        WorkoutImageLoader.
                loadExerciseImage(findViewById(R.id.customExerciseBigImage), imgUrl, this)
    }

    /**
     * Keys for the launching intent's extras. EXERCISE_REMOTE_ID holds a String, read back in
     * setupInitialParams and setupPreview.
     */
    companion object {
        private const val PREVIEW = "preview"
        private const val EDIT = "edit"
        private const val CREATE_NEW = "CREATE_NEW"
        private const val EXERCISE_REMOTE_ID = "exercise_id"
        private const val EXERCISE = "exercise"

        private const val ADD_EXERCISE_TO_WORKOUT = "add_exercise_to_workout"

        /**
         * Open this view for creating new custom exercise
         */
        fun startForNewExercise(context: Context) {
            // Sets only CREATE_NEW, which setupInitialParams tests first.
            val intent = Intent(context, CustomExerciseActivity::class.java)
            intent.putExtra(CREATE_NEW, true)
            context.startActivity(intent)
        }

        /**
         * Open this view for custom exercise preview.
         * @param context Activity context
         * @param exerciseRemoteId remote id of the exercise to preview
         */
        fun startForPreview(context: Context, exerciseRemoteId: String? = null, addExerciseToWorkout : Boolean = false) {
            // setupPreview needs either this id or an EXERCISE extra, and this method supplies
            // only the id.
            val intent = Intent(context, CustomExerciseActivity::class.java)
            intent.putExtra(PREVIEW, true)
            intent.putExtra(EXERCISE_REMOTE_ID, exerciseRemoteId)
            intent.putExtra(ADD_EXERCISE_TO_WORKOUT, addExerciseToWorkout)
            context.startActivity(intent)
        }

        /**
         * Open this view for custom exercise edit.
         * @param context Activity context
         * @param exerciseRemoteId remote id of the exercise to edit
         */
        fun startForEdit(context: Context, exerciseRemoteId: String) {
            // Edit mode relies on exerciseRemoteId being present; setupInitialParams throws if it
            // is missing.
            val intent = Intent(context, CustomExerciseActivity::class.java)
            intent.putExtra(EDIT, true)
            intent.putExtra(EXERCISE_REMOTE_ID, exerciseRemoteId)
            context.startActivity(intent)
        }
        private const val MAX_LINES_LIMIT = 6
        /**
         * Equals Int.MAX_VALUE, so maxLines puts no practical cap on the description.
         */
        private const val NO_LINES_LIMIT = 2_147_483_647
    }
}
