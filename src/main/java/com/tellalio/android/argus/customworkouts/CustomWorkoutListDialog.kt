/*
 * Shows a list of workouts as single-choice radio rows and returns the picked one through
 * listener. onCreate builds the presenter around this view. onViewCreated sets the toolbar title
 * and wires the Add and Cancel buttons, then asks the presenter for data. The presenter answers
 * through showWorkouts. A non-empty list installs the adapter, which holds the only selection
 * state and is read back when Add is pressed. An empty list instead opens an alert that offers to
 * create a workout, and closes this dialog.
 */
package com.tellalio.android.argus.customworkouts

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

class CustomWorkoutListDialog : DialogFragment(), CustomWorkoutsListContract.View {

    /**
     * The caller assigns this. Both buttons call it with a safe call, so when it is null they only
     * dismiss the dialog and no result is delivered.
     */
    var listener: IWorkoutDialogueResult? = null
    private lateinit var presenter: CustomWorkoutsListContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is built here so it exists before onViewCreated calls it.
        presenter = CustomWorkoutsListPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.dialogue_workout_list, container, false)
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // request a window without the title
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(R.drawable.rounded_white)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<View>(R.id.toolbar)
                .findViewById<TextView>(com.tellalio.android.argus.core.R.id.toolbar_text_view_title).text =
                context?.getString(R.string.fb_exercise_add_to_workout)

        requireView().findViewById<Button>(R.id.btnAdd).setOnClickListener {
            // The adapter exists only after showWorkouts has run with a non-empty list.
            val adapter = requireView().findViewById<RecyclerView>(R.id.workoutsList).adapter as CustomWorkoutsDialogAdapter
            val selectedWorkout = adapter.getSelectedWorkout()
            // A null here means the index is still -1, so no row was chosen. The dialog stays open
            // and a toast asks for a choice.
            if (selectedWorkout != null) {
                listener?.onAdd(selectedWorkout)
                dismiss()
            } else {
                ToastUtils.makeInfoToast(context, context?.getString(R.string.fb_exercise_select_workout), Toast.LENGTH_SHORT).show()
            }
        }


        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
        // Both listeners are wired first. Data is requested last, once the view exists, because
        // showWorkouts reaches the list through requireView.
        presenter.onViewReady()
        presenter.onDataRequested()
    }

    interface IWorkoutDialogueResult {
        fun onAdd(workout: WorkoutDetailsDataModel)
        fun onCancel()
    }

    internal class CustomWorkoutsDialogAdapter(private val workouts: List<WorkoutDetailsDataModel>) : RecyclerView.Adapter<WorkoutDialogViewHolder>() {

        /**
         * The value is -1 while nothing is picked; otherwise it is an index into workouts.
         */
        private var mSelectedItem = -1

        override fun onBindViewHolder(viewHolder: WorkoutDialogViewHolder, pos: Int) {
            val model = workouts[pos]
            viewHolder.mText.text = model.workoutName
            viewHolder.mRadio.isChecked = pos == mSelectedItem;


            // Tapping the row and tapping its radio both store pos. notifyDataSetChanged then
            // rebinds every row, which gives single choice. For example, with row 0 checked,
            // tapping row 2 sets the index to 2, and the rebind unchecks 0 and checks 2.
            viewHolder.itemView.setOnClickListener {
                mSelectedItem = pos
                notifyDataSetChanged()
            }


            viewHolder.mRadio.setOnClickListener {
                mSelectedItem = pos
                notifyDataSetChanged()
            }
            viewHolder.mRadio.isChecked = pos == mSelectedItem;


        }

        override fun getItemCount(): Int {
            return workouts.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, p1: Int): WorkoutDialogViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.dialogue_workout_list_item, parent, false)
            return WorkoutDialogViewHolder(view)
        }

        /**
         * Returns the row at the stored index, or null when no row has been picked.
         */
        fun getSelectedWorkout(): WorkoutDetailsDataModel? = if (mSelectedItem != -1) workouts[mSelectedItem] else null
    }

    class WorkoutDialogViewHolder(inflate: View) : RecyclerView.ViewHolder(inflate) {

        /**
         * The item layout must contain views with ids radio and text, or these casts fail.
         */
        var mRadio: RadioButton = inflate.findViewById<View>(R.id.radio) as RadioButton
        var mText: TextView = inflate.findViewById<View>(R.id.text) as TextView
    }

    override fun showPremiumDialog() {

    }

    override fun setPremiumVisible(isVisible: Boolean) {

    }

    override fun setCreateWorkoutVisible(isVisible: Boolean) {

    }

    override fun navigateToCreateWorkout() {

    }

    override fun showWorkouts(workouts: List<WorkoutDetailsDataModel>) {
         // With no workouts there is nothing to pick, so an alert offering to create one is shown
         // instead.
         if (workouts.isEmpty()) {

        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.fb_exercise_create_workout)
                .setCancelable(false)
                .setPositiveButton(R.string.fb_exercise_create_custom_workout) { dialog, id ->

                    val appContext = AppContextProvider.getContext()
                    // The intent is started from the application context rather than an activity.
                    // It therefore needs FLAG_ACTIVITY_NEW_TASK.
                    val intent = Intent(appContext, CustomWorkoutActivity::class.java)
                    // Passes the boolean extra "create" as true to CustomWorkoutActivity.
                    intent.putExtra("create", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    appContext.startActivity(intent)
                    dialog.dismiss()
                }

                .setNegativeButton(R.string.action_cancel) { dialog, id -> //  Action for 'NO' Button
                    dialog.dismiss()
                }

        //Creating dialog box
        val alert = builder.create()
        alert.show()
        // This list dialog closes right away, leaving the alert on screen alone.
        dismiss()
         } else {
             // A fresh adapter is built on each call, so any earlier selection goes back to -1.
             requireView().findViewById<RecyclerView>(R.id.workoutsList).layoutManager = LinearLayoutManager(context)
             requireView().findViewById<RecyclerView>(R.id.workoutsList).adapter = CustomWorkoutsDialogAdapter(workouts)
             (requireView().findViewById<RecyclerView>(R.id.workoutsList).adapter as CustomWorkoutsDialogAdapter).notifyDataSetChanged()
         }
    }

    override fun setNoWorkoutsVisible(isVisible: Boolean, showProgressDialog: Boolean) {

    }

    override fun showLoading() {
        // Delegates to the default implementation in CustomWorkoutsListContract.View.
        super<CustomWorkoutsListContract.View>.showLoading()
    }

    override fun hideLoading() {
        super<CustomWorkoutsListContract.View>.hideLoading()
    }

    override fun setLoadingVisible(isVisible: Boolean) {
        // Shows or hides the full-screen progress frame. It uses requireView, so it only works
        // while the dialog's view exists.
        val exerciseLoader : FrameLayout = requireView().findViewById(R.id.full_screen_progress)
        exerciseLoader.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
