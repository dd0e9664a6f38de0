/*
 * Shows the user's custom workouts and passes every user action to a presenter, which calls back
 * through the View contract to toggle the loading, empty, premium and create views and to hand
 * over the workouts. onCreate builds the presenter, wires the click listeners, asks the presenter
 * for view setup and data, then registers a local receiver so a "custom_workouts_updated"
 * broadcast triggers a local-only reload. Opening a row's menu stores that row's model in
 * temporaryWorkout, and the later edit and delete paths act on it. The premium popup takes its
 * texts and colors from DynamicUiDataHolder and logs its entry and the user's choice as Facebook
 * app events.
 */
package com.tellalio.android.argus.customworkouts

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.common.ToolbarActivity
import com.tellalio.android.argus.customworkouts.ui.CustomWorkoutsAdapter
import com.tellalio.android.argus.dataSource.CustomWorkoutPopupTheme
import com.tellalio.android.argus.dataSource.DynamicUiDataHolder
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionBottomSheetDialogFragment
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.facebook.appevents.AppEventsLogger

class CustomWorkoutsListActivity : ToolbarActivity(), CustomWorkoutsListContract.View, MenuOptionBottomSheetDialogFragment.Listener {

    companion object {
        /**
         * Launches the list screen with a plain explicit intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, CustomWorkoutsListActivity::class.java))
        }
    }

    private lateinit var dialogUtils: DialogUtils
    private lateinit var presenter: CustomWorkoutsListContract.Presenter

    /**
     * Model of the row whose menu was opened last; set by the adapter's menu callback and read by
     * the edit and delete paths. While it is null, edit and delete do nothing. It is not cleared
     * in this class, so it keeps the last model after the menu closes.
     */
    private var temporaryWorkout: WorkoutDetailsDataModel? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter gets this activity as its View and must exist before the click listeners
        // and the receiver below can reach it.
        presenter = CustomWorkoutsListPresenter(this)

        setContentView(R.layout.activity_custom_workouts_list)
        dialogUtils = DialogUtils(this)

        setupActionBar("")

        // All three tint colors are the same main text color, and SRC_IN keeps only the icon's
        // shape, so the back arrow is drawn entirely in that color.
        val textColorDrawable: Drawable = TintDrawableHelper(this)
            .getToolbarDrawable(
                ContextCompat.getColor(
                    this,
                    R.color.fitnessbuddy_main_text_color
                ),
                ContextCompat.getColor(
                    this,
                    R.color.fitnessbuddy_main_text_color
                ),
                ContextCompat.getColor(
                    this,
                    R.color.fitnessbuddy_main_text_color
                ),
                R.drawable.abc_ic_ab_back_material,
                PorterDuff.Mode.SRC_IN
            )

        findViewById<Toolbar>(R.id.toolbar).navigationIcon = textColorDrawable
        ColorUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(
                this,
                R.color.exercises_status_bar_color
            )
        )

        findViewById<View>(R.id.itemWorkoutsCreateCustom).setOnClickListener { presenter.onNewWorkout() }
        findViewById<CenteredCustomFontView>(R.id.imageGoPremium).setOnClickListener { view: View -> presenter.onGoPremium() }
        findViewById<XMLTypefaceTextView>(R.id.text).setText(R.string.fb_custom_workouts_add)

        // onViewReady runs before the first data request. The receiver is registered after both
        // calls, so broadcasts sent before this point are not received.
        presenter.onViewReady()
        presenter.onDataRequested()

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
            IntentFilter("custom_workouts_updated")
        )
    }


    /**
     * GONE rather than INVISIBLE, so a hidden premium badge takes no layout space.
     */
    override fun setPremiumVisible(visible: Boolean) {
        findViewById<CenteredCustomFontView>(R.id.imageGoPremium).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    override fun setCreateWorkoutVisible(visible: Boolean) {
        // Shown regardless of the requested visibility
        findViewById<View>(R.id.itemWorkoutsCreateCustom).visibility =
            if (visible)
                View.VISIBLE
            else
                View.VISIBLE
    }

    /**
     * Each call installs a new layout manager and a new adapter over the given list instead of
     * updating the old adapter. The first callback opens the tapped workout for preview by
     * localId. The second stores the model and then opens the edit/delete menu.
     */
    override fun showWorkouts(workouts: List<WorkoutDetailsDataModel>) {
        findViewById<RecyclerView>(R.id.workoutsList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.workoutsList).adapter = CustomWorkoutsAdapter(workouts, { workout ->
            CustomWorkoutActivity.startForPreview(this, workout.localId)
        }, { model ->
            temporaryWorkout = model
            showBottomMenu(model)
        })
        (findViewById<RecyclerView>(R.id.workoutsList).adapter as CustomWorkoutsAdapter).notifyDataSetChanged()
    }

    /**
     * Action codes 4 (edit) and 5 (delete) are the values onExerciseMenuOptionClicked matches on,
     * so changing one side means changing the other.
     */
    private fun showBottomMenu(model: WorkoutDetailsDataModel) {
        val workoutOptionList = listOf(
            MenuOptionListItem(
                getString(R.string.edit_custom_workout),
                R.drawable.edit_exercise,
                4
            ),
            MenuOptionListItem(
                getString(R.string.delete_custom_workout),
                R.drawable.delete,
                5
            )
        )
        val bottomSheetDialogFragment = MenuOptionBottomSheetDialogFragment.newInstance(
            workoutOptionList
        )

        bottomSheetDialogFragment.show(supportFragmentManager, bottomSheetDialogFragment.tag)
    }

    /**
     * Called by the bottom sheet with the chosen item. Edit opens the editor for the stored
     * workout by its localId. Delete asks for confirmation first and does not delete here.
     */
    override fun onExerciseMenuOptionClicked(item: MenuOptionListItem) {
        when (item.action) {
            4 -> {
                temporaryWorkout?.let { CustomWorkoutActivity.startForEdit(this, it.localId) }
            }
            5 -> showConfirmationDialogAboutDelete()
            else -> TODO()
        }
    }

    /**
     * The no-argument overload logs that the popup was opened. The String overload logs which CTA
     * the user picked under the "CTA Selection" parameter.
     */
    private fun logFacebookEvent() {
        val logger: AppEventsLogger = AppEventsLogger.newLogger(this)
        logger.logEvent("Custom Workouts Popup - Entry")
    }

    private fun logFacebookEvent(selections: String) {
        val logger = AppEventsLogger.newLogger(this)
        val params = Bundle()
        params.putString("CTA Selection", selections)
        logger.logEvent("Custom Workouts Popup - Selection", params)
    }

    /**
     * Builds a title-less dialog from custom_workout_popup. Every text, text color, the background
     * and the purchase button background come from the CustomWorkoutPopupTheme, so the layout
     * supplies only the structure.
     */
    override fun showPremiumDialog() {
        logFacebookEvent()

        val theme: CustomWorkoutPopupTheme = DynamicUiDataHolder.provider.provideCustomWorkoutPopupData()

        val dialogView: View = LayoutInflater.from(this).inflate(R.layout.custom_workout_popup, null)

        val dialog = Dialog(this)
        // requestFeature has to run before setContentView, because Android rejects window feature
        // requests once content has been added.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)

        val welcomeText: TextView = dialog.findViewById(R.id.welcomeText)
        val textMessage: TextView = dialog.findViewById(R.id.textMessage)
        val subtitle: TextView = dialog.findViewById(R.id.subtitle)
        val noThanks: TextView = dialog.findViewById(R.id.noThanks)
        val purchasebtn: RelativeLayout = dialog.findViewById(R.id.purchasebtn)
        val specialOffer: TextView = dialog.findViewById(R.id.specialOffer)
        val regularPrice: TextView = dialog.findViewById(R.id.regularPrice)

        welcomeText.text = theme.title
        textMessage.text = theme.textMessage1Text
        textMessage.setTextColor(theme.textMessage1Color)
        subtitle.text = theme.textMessage2Text
        subtitle.setTextColor(theme.textMessage2Color)
        noThanks.text = theme.exitBtnText

        DynamicUiDataHolder.provider.changeDrawableBackgroundFromAZB(purchasebtn, theme.premiumBtnBackground)

        specialOffer.text = theme.premiumBtnText
        specialOffer.setTextColor(theme.premiumBtnTextColor)

        regularPrice.text = theme.premiumBtnText2
        regularPrice.setTextColor(theme.premiumBtnText2Color)

        dialogView.setBackgroundColor(theme.backgroundColor)

        // Sizes the dialog from the display's pixel size. For example, a 1080 x 2400 px display
        // gives 1080 * 0.9 = 972 px wide and 2400 * 0.79 = 1896 px tall, with fractions truncated
        // by toInt.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = (displayMetrics.heightPixels * 0.79).toInt()
        val width = (displayMetrics.widthPixels * 0.9).toInt()

        dialog.window?.setLayout(width, height)
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)

        // ORs the strike-through flag into the existing paint flags, so the other flags on the
        // second price text are kept.
        regularPrice.setPaintFlags(regularPrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)

        // Purchase logs the selection, passes this activity to the presenter as the context for
        // the premium flow, then closes the popup. No-thanks only logs and closes.
        purchasebtn.setOnClickListener {
            logFacebookEvent("CTA Selected")

            presenter.onPremiumRequested(this)

            dialog.dismiss()
        }

        noThanks.setOnClickListener {
            logFacebookEvent("CTA Declined")

            dialog.dismiss()
        }

        dialog.show()
    }

    override fun navigateToCreateWorkout() {
        CustomWorkoutActivity.startForCreate(this)
    }

    /**
     * The workout is deleted only on the positive button, and only if one is stored. Cancel adds
     * no action here.
     */
    private fun showConfirmationDialogAboutDelete() {
        dialogUtils.showAlertDialog(
            getString(R.string.fb_custom_workout_delete_title),
            getString(R.string.fb_custom_workout_delete_message),
            this,
            { // onPositiveButtonClick
                temporaryWorkout?.let { presenter.onDeleteWorkout(it) }
            },
            getString(R.string.common_delete), getString(R.string.common_cancel))
    }


    override fun setLoadingVisible(visible: Boolean) {
        findViewById<FrameLayout>(R.id.full_screen_progress).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The empty-state container is hidden first, so when visible is false it stays hidden. When
     * shown, premium users get the create hint and others get the two-workout limit message.
     */
    override fun setNoWorkoutsVisible(visible: Boolean, isPremium: Boolean) {
        findViewById<ConstraintLayout>(R.id.emptyTextMessage).visibility =
            View.GONE

        if (!visible) return

        if (isPremium) {
            findViewById<ConstraintLayout>(R.id.emptyTextMessage).visibility =
                View.VISIBLE
            findViewById<XMLTypefaceTextView>(R.id.dumbelText).setText("Tap the + button to\ncreate a workout")
        } else {
            findViewById<ConstraintLayout>(R.id.emptyTextMessage).visibility =
                View.VISIBLE
            findViewById<XMLTypefaceTextView>(R.id.dumbelText).setText("You can create up to\n2 custom workouts\n\nUnlock Premium for\nunlimited custom workouts!")
        }
    }

    /**
     * Unregisters the receiver that onCreate registered, then detaches the presenter before the
     * base class is destroyed.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * A property initialized when the activity is constructed, so it already exists when onCreate
     * registers it. Only the "custom_workouts_updated" action triggers a reload, and that reload
     * passes justLocal = true.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("custom_workouts_updated" == intent.action) {
                presenter.onDataRequested(true)
            }
        }
    }
}
