/*
 * Shows the gym workout catalogue as a sectioned list on a screen with a collapsing toolbar. On
 * each resume the fragment works out premium status and builds a fresh GymWorkoutPresenter, which
 * calls back loadExercisesAdapter with a flat list made of a custom-workout entry, category
 * headers and workouts. The fragment drops pro workouts for non-premium users before handing the
 * list to the nested WorkoutAdapater. The adapter maps each item's type value to one of three view
 * holders. Tapping a workout opens WorkoutDetailsActivity with its id, tapping the custom entry
 * opens the custom workouts list, and the premium button logs events and requests the premium
 * screen.
 */
package com.tellalio.android.argus.fitnessbuddy.workouts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.customworkouts.CustomWorkoutsListActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader
import com.tellalio.android.argus.fitnessbuddy.workout_details.WorkoutDetailsActivity
import com.tellalio.android.argus.fitnessbuddy.workouts.model.CategoryWorkoutModelItem
import com.tellalio.android.argus.paid.PaidFeaturesHelper
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModelJson
import com.tellalio.android.fitnessbuddy.common.WrongViewType
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.appbar.CollapsingToolbarLayout
import kotlinx.android.synthetic.main.fragment_gym_workout.*
import kotlinx.android.synthetic.main.cell_item_workouts.view.*
import kotlinx.android.synthetic.main.cell_item_workouts_header.view.*
import kotlinx.android.synthetic.main.item_exercise_create_exercise.view.*

class GymWorkoutFragment : BaseFragment(), GymWorkoutContract.View {

    // Created in onViewCreated and dereferenced with !! in logFBEvents; the premium click handler
    // is only attached in onResume, after the logger exists.
    private var mEventsLogger: AppEventsLogger? = null
    private lateinit var presenter: GymWorkoutContract.Presenter

    // Set on every onResume and read by the pro filter in loadExercisesAdapter, so the filter
    // matches the status the presenter was built with.
    var isPremium: Boolean = false

    companion object {
        /**
         * Intent extra key under which the selected workout id is passed, as an Int, to
         * WorkoutDetailsActivity.
         */
        val WORKOUT_ID = "WORKOUT_ID"
        /**
         * Used as the collapsing toolbar title in updateCollapseToolbar.
         */
        val WORKOUT_TITLE = "GYM WORKOUT"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gym_workout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mEventsLogger = AppEventsLogger.newLogger(activity)
        initBackArrow()
    }

    override fun onResume() {
        super.onResume()
        // Either a premium subscription or the paid build counts as premium; either one hides the
        // go-premium button and lets pro workouts through.
        isPremium = PremiumStatus.isPremium(UserProfile.getPremiumStatus()) || PaidFeaturesHelper.isPaidApp
        premiumListener(isPremium)
        // A new presenter is built on every resume, so a change in premium status since the last
        // visit rebuilds the list with the current filter.
        presenter = GymWorkoutPresenter(context,this,isPremium)
        presenter.onViewReady()
    }

    fun initBackArrow() {
        collapsing_toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        collapsing_toolbar.setNavigationOnClickListener() {
            activity?.finish()
        }
    }

    private fun premiumListener(isPremium: Boolean) {
        go_premium.visibility = if (isPremium) View.GONE else View.VISIBLE
        go_premium.setOnClickListener {
            logFBEvents()
        }
    }

    // Logs the premium selection to the Facebook logger and to CleverTap with the same screen
    // label, then asks the event bus to open the premium screen.
    private fun logFBEvents() {
        val bundle = Bundle()
        bundle.putString("Selection Screen", "Gym Workout -  Go Premium")
        mEventsLogger!!.logEvent("AA_Application Premium Select", bundle)
        CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed", "Gym Workout -  Go Premium")
        TellalioEventBus.premiumScreenRequested(requireContext())
    }

    override fun loadExercisesAdapter(exercisesArray: ArrayList<CategoryWorkoutModelItem>) {
        updateCollapseToolbar()
        recylerView.layoutManager = LinearLayoutManager(getActivity() as Context?)
        // Filtered copy that the adapter shows; headers and the custom entry always pass through
        // unchanged.
        var list : java.util.ArrayList<CategoryWorkoutModelItem> = java.util.ArrayList()
        // Pro workouts are hidden from non-premium users
        for (workout in exercisesArray){
            if(workout.type == CategoryWorkoutModelItem.Type.WORKOUT_TYPE){
                // Example: for a non-premium user, [custom, header Chest, A with pro "1", B with
                // pro "0"] becomes [custom, header Chest, B]. For such users the presenter lists a
                // category only if it has a non-pro workout, so no header is left without rows.
                if (!isPremium && workout.workoutModelItem.pro == "1")
                    continue
                else
                    list.add(workout)
            }else{
                list.add(workout)
            }
        }
        // The callback receives the workout bound to the tapped row and that row's position in the
        // filtered list, not in exercisesArray.
        val adapter = WorkoutAdapater(getActivity()!!, list,
                object : WorkoutAdapater.OnClickListener {
                    override fun setOnClickListener(workoutDataModel: WorkoutDetailsDataModelJson, position: Int) {
                        if (position >= 0 && exercisesArray.size >= position) {
                            val intent = Intent(getActivity(), WorkoutDetailsActivity::class.java)
                            intent.putExtra(WORKOUT_ID, workoutDataModel!!.workoutId!!.toInt())
                            startActivity(intent)
                        }
                    }
                })
        recylerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    // Runs each time the list loads: white title in both expanded and collapsed states, and the
    // workout colour as the scrim once collapsed.
    private fun updateCollapseToolbar() {
        collapsing_toolbar_layout.title = WORKOUT_TITLE
        collapsing_toolbar_layout.setExpandedTitleColor(ContextCompat.getColor(requireContext(), R.color.white))
        collapsing_toolbar_layout.setContentScrimColor(ContextCompat.getColor(requireContext(), R.color.workout))
        collapsing_toolbar_layout.setCollapsedTitleTextColor(ContextCompat.getColor(requireContext(), R.color.white))
    }

    // Renders the flat item list. Each item's type value doubles as the RecyclerView view type,
    // and both onCreateViewHolder and onBindViewHolder switch on the same three values, throwing
    // WrongViewType for any other.
    class WorkoutAdapater(private val mContext: Context,
                          private val mCategoriesList: java.util.ArrayList<CategoryWorkoutModelItem>,
                          private val mOnItemClickListener: OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // itemViewType is the value getItemViewType gave for this row, so the cast in each
            // branch matches the holder built in onCreateViewHolder.
            val viewType = holder.itemViewType
            when {
                viewType == CategoryWorkoutModelItem.Type.CREATE_EXERCISE_ITEM.value -> {
                    val viewHolder = holder as CustomExerciseViewHolder
                    bindCustomHeader(viewHolder)
                }
                viewType == CategoryWorkoutModelItem.Type.CATEGORY_TYPE.value -> {
                    val viewHolder = holder as HeaderViewHolder
                    bindHeader(viewHolder, mCategoriesList[position].category)
                }
                viewType == CategoryWorkoutModelItem.Type.WORKOUT_TYPE.value -> {
                    val viewHolder = holder as ExercisesViewHolder
                    bindCategories(viewHolder, mCategoriesList[position].workoutModelItem, position)
                }
                else -> {
                    throw WrongViewType()
                }
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder
            val inflater = LayoutInflater.from(parent.context)
            when (viewType) {
                CategoryWorkoutModelItem.Type.CREATE_EXERCISE_ITEM.value -> {
                    val view: View = inflater.inflate(R.layout.item_exercise_create_exercise, parent, false)
                    // Only the bottom padding is zeroed; the other sides keep the layout's values.
                    view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, 0)
                    holder = CustomExerciseViewHolder(view)
                    view.setOnClickListener {
                        // A holder whose row is being removed or not yet laid out reports
                        // NO_POSITION, and taps on it are ignored.
                        if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                            CustomWorkoutsListActivity.start(mContext)
                        }
                    }
                }
                CategoryWorkoutModelItem.Type.CATEGORY_TYPE.value -> {

                    val view: View = LayoutInflater.from(mContext)
                            .inflate(R.layout.cell_item_workouts_header, parent, false)
                    holder = HeaderViewHolder(view)
                }
                CategoryWorkoutModelItem.Type.WORKOUT_TYPE.value -> {

                    val view: View = LayoutInflater.from(mContext)
                            .inflate(R.layout.cell_item_workouts, parent, false)
                    holder = ExercisesViewHolder(view)
                }
                else -> throw WrongViewType()
            }
            return holder
        }

        override fun getItemCount(): Int {
            return mCategoriesList.size
        }

        override fun getItemViewType(position: Int): Int {
            return mCategoriesList[position].type.value
        }

        private fun bindCustomHeader(holder : CustomExerciseViewHolder){
            // The custom row's label is fixed and does not depend on the item data.
            holder.customTextView.text = "Custom"
        }
        private fun bindHeader(holder : HeaderViewHolder, category: String) {

            holder.workoutCategory.text = category
        }
        /**
         * Fills a workout row's name, icon and click handler; the workout name is forced non-null
         * with !!.
         */
        private fun bindCategories(holder: ExercisesViewHolder, workoutExercisesList: WorkoutDetailsDataModelJson, position: Int) {

            val workoutName: String = workoutExercisesList.workoutName!!
            var workoutText: String = ""
            // A bracketed suffix moves to its own line: "Leg Day (Beginner)" becomes "Leg
            // Day\n(Beginner)". Only " (" with a leading space is replaced, so "Legs(Pro)" shows
            // unchanged.
            if (workoutName!!.contains("(")) {
                workoutText = workoutName.replace(" (", "\n(")
            }else{
                workoutText = workoutName
            }
            holder.exercieName!!.text = workoutText
            val imageName: String? = workoutExercisesList.workoutImage
            val imagePre: String = "http://static.workouts.example/fb_app_images/fitness_img_v5.0/workout_icons/"
            // The icon URL is the fixed prefix with the workout's image file name appended.
            val imageuri: String = imagePre + imageName
            WorkoutImageLoader.loadExerciseImage(holder.image, imageuri, mContext)
            // The listener is set again on every bind, so a recycled view reports the workout and
            // position it now shows.
            holder.holderView.setOnClickListener {
                        mOnItemClickListener!!.setOnClickListener(workoutExercisesList, position)
            }
        }

        class HeaderViewHolder(headerView: View) : RecyclerView.ViewHolder(headerView)
        {
            /**
             * The TextView is looked up through the synthetic accessor for the id in the inflated
             * header layout.
             */
            var workoutCategory : TextView = headerView!!.workout_category
        }

        class ExercisesViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
            var exercieName : TextView = mView!!.exercise_name
            var image : ImageView = mView!!.exercise_image
            var holderView : View = mView
        }

        /**
         * Implemented in loadExercisesAdapter, where it opens the workout details screen.
         */
        interface OnClickListener {
            fun setOnClickListener(workoutDataModel: WorkoutDetailsDataModelJson, position: Int)
        }

        class CustomExerciseViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
            var customTextView : TextView = mView.text
        }

    }
}
