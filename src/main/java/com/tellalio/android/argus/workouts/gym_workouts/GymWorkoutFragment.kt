/*
 * Shows the gym workout list. On each resume the fragment works out premium status, shows or hides
 * the go-premium button, and builds a GymWorkoutPresenter with itself as the view. Items arrive
 * through loadExercisesAdapter, which drops pro workouts for non-premium users and passes the rest
 * to WorkoutAdapater. The adapter maps each item's type value to one of three row layouts, and a
 * workout tap opens WorkoutDetailsActivity with the workout id. A go-premium tap logs to two
 * analytics loggers and then asks the event bus for the premium screen, so mEventsLogger must
 * already be set in onViewCreated.
 */
package com.tellalio.android.argus.workouts.gym_workouts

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
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.customworkouts.CustomWorkoutsListActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader
import com.tellalio.android.argus.paid.PaidFeaturesHelper
import com.tellalio.android.argus.utils.getString
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workouts.model.CategoryWorkoutModelItem
import com.tellalio.android.argus.workouts.workout_details.WorkoutDetailsActivity
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModelJson
import com.tellalio.android.fitnessbuddy.common.WrongViewType
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.appbar.CollapsingToolbarLayout
import java.util.ArrayList

class GymWorkoutFragment : BaseFragment(), GymWorkoutContract.View {

        /**
         * Set in onResume before the presenter is built, so the pro filter in loadExercisesAdapter
         * sees the current status.
         */
        var isPremium = false

        /**
         * Stays null until onViewCreated, and stays null if no activity is attached then.
         * logFBEvents dereferences it with !!.
         */
        private var mEventsLogger: AppEventsLogger? = null

        override fun onCreateView(
                inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View?
        {
                return inflater.inflate(R.layout.fragment_gym_workout, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)
                mEventsLogger = activity?.let { AppEventsLogger.newLogger(it) }
                initBackArrow()
        }


        override fun onResume() {
                super.onResume()
                // Recomputed on every resume, so a status change made while the fragment was
                // paused shows on return. Either a premium profile status or a paid app build
                // counts as premium.
                isPremium = PremiumStatus.isPremium(UserProfile.getPremiumStatus()) || PaidFeaturesHelper.isPaidApp
                premiumListener(isPremium)
                // A new presenter replaces the previous one on each resume. It receives this
                // fragment and the fresh premium flag, and onViewReady is called right after.
                presenter = GymWorkoutPresenter(context, this, isPremium)
                presenter!!.onViewReady()
        }

        private var presenter: GymWorkoutContract.Presenter? = null

        fun initBackArrow() {
                // Both lines look up the same toolbar id. The first sets the appcompat back icon,
                // and the second wires taps on it.
                requireView().findViewById<Toolbar>(R.id.collapsing_toolbar).setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
                requireView().findViewById<Toolbar>(R.id.collapsing_toolbar).setNavigationOnClickListener {
                        // Finishes the host activity instead of popping a fragment.
                        activity?.finish()
                }
        }


        private fun premiumListener(premiumUser: Boolean) {
                // The click listener is attached whatever the status, but a GONE button cannot be
                // tapped.
                requireView().findViewById<ImageView>(R.id.go_premium).visibility = (if (premiumUser) View.GONE else View.VISIBLE)
                requireView().findViewById<ImageView>(R.id.go_premium).setOnClickListener {
                        logFBEvents()
                }
        }

        private fun logFBEvents() {
                val bundle = Bundle()
                // The bundle key comes from the activity's companion, and the value names this
                // screen as the premium entry point.
                bundle.putString(GymWorkoutActivity.KEY_SELECTION_SCREEN, "Gym Workout -  Go Premium")
                mEventsLogger!!.logEvent(GymWorkoutActivity.AA_APPLICATION_PREMIUM_SELECT, bundle)
                (CleverTapEventsLogger()).logPremiumPageEvents("Premium Page Viewed", "Gym Workout -  Go Premium")
                // Runs only after both analytics calls have returned.
                TellalioEventBus.premiumScreenRequested(requireContext())
        }


        override fun loadExercisesAdapter(exercisesArray: ArrayList<CategoryWorkoutModelItem>) {
                // Title and colours are applied again on every load.
                updateCollapseToolbar()

                // A new LinearLayoutManager is set on each load, before the adapter is attached.
                requireView().findViewById<RecyclerView>(R.id.recylerView).layoutManager = LinearLayoutManager(activity)
                // Non-premium users don't get the pro workouts
                val list = ArrayList<CategoryWorkoutModelItem>()
                // For a non-premium user, [header, workout pro "1", workout pro "0"] becomes
                // [header, workout pro "0"]. Header and create rows always pass through.
                for (item in exercisesArray) {
                    if (!isPremium && item.type == CategoryWorkoutModelItem.Type.WORKOUT_TYPE) {
                        // This is a string comparison, so a pro of null or "0" keeps the workout.
                        if (item.workoutModelItem.pro != "1"){
                            list.add(item)
                        }
                    } else {
                        list.add(item)
                    }
                }
                // The adapter gets the filtered list, so the positions passed to the click
                // callback index into that list.
                val adapater = WorkoutAdapater(requireActivity(), list, object: WorkoutAdapater.OnClickListener {
                    override fun setOnClickListener(workoutDataModel: WorkoutDetailsDataModelJson, position: Int) {
                        // Only a position in this range starts the details screen.
                        if (position >= 0 && position <= exercisesArray.size) {
                            val intent = Intent(activity, WorkoutDetailsActivity::class.java)
                            // workoutId must be non-null and a decimal integer string. Otherwise
                            // !! or parseInt throws.
                            intent.putExtra(WORKOUT_ID, Integer.parseInt(workoutDataModel.workoutId!!))
                            startActivity(intent)
                        }
                    }
                })
                requireView().findViewById<RecyclerView>(R.id.recylerView).adapter = adapater
                // A brand-new adapter is attached just above, so this call only repeats what
                // attaching already triggers.
                adapater.notifyDataSetChanged()
        }

        private fun updateCollapseToolbar() {
                // The four calls look up the same layout. They set the fixed title, a white
                // expanded and collapsed title, and the workout scrim colour.
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).title = WORKOUT_TITLE
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).setExpandedTitleColor(ContextCompat.getColor(requireContext(), R.color.white))
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).setContentScrimColor(ContextCompat.getColor(requireContext(), R.color.workout))
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).setCollapsedTitleTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        }

        /**
         * Renders one row per CategoryWorkoutModelItem. getItemViewType returns the item's Type
         * value, and onCreateViewHolder and onBindViewHolder switch on that same value. Any other
         * value throws WrongViewType.
         */
        class WorkoutAdapater(private val mContext: Context, private val mCategoriesList: ArrayList<CategoryWorkoutModelItem>, private val mOnItemClickListener: OnClickListener) : RecyclerView.Adapter<ViewHolder>() {

                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                        // holder.itemViewType is the value getItemViewType gave for this row, so
                        // each cast matches the holder class created for it.
                        when (holder.itemViewType) {
                                CategoryWorkoutModelItem.Type.CREATE_EXERCISE_ITEM.value -> bindCustomHeader(holder as CustomExerciseViewHolder)

                                CategoryWorkoutModelItem.Type.CATEGORY_TYPE.value -> bindHeader(holder as HeaderViewHolder, mCategoriesList[position].category)

                                CategoryWorkoutModelItem.Type.WORKOUT_TYPE.value -> bindCategories(holder as ExercisesViewHolder,
                                        mCategoriesList[position].workoutModelItem, position)

                                else -> throw WrongViewType()
                        }
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                        val inflater = LayoutInflater.from(parent.context)
                        val holder: ViewHolder = when (viewType) {
                            CategoryWorkoutModelItem.Type.CREATE_EXERCISE_ITEM.value -> {
                                val view = inflater.inflate(R.layout.item_exercise_create_exercise, parent, false)
                                // Keeps the layout's left, top and right padding but sets the
                                // bottom padding to zero.
                                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, 0)
                                val holder = CustomExerciseViewHolder(view)
                                // Ignores taps while the holder has no adapter position, for
                                // example while it is being removed.
                                view.setOnClickListener { if (holder.adapterPosition != RecyclerView.NO_POSITION) CustomWorkoutsListActivity.start(mContext) }
                                holder
                            }
                            CategoryWorkoutModelItem.Type.CATEGORY_TYPE.value -> {
                                val view = LayoutInflater.from(mContext).inflate(R.layout.cell_item_workouts_header, parent, false)
                                HeaderViewHolder(view)
                            }
                            CategoryWorkoutModelItem.Type.WORKOUT_TYPE.value -> {
                                val view = LayoutInflater.from(mContext).inflate(R.layout.cell_item_workouts, parent, false)
                                ExercisesViewHolder(view)
                            }
                            else -> throw WrongViewType()
                        }

                        return holder
                }

                override fun getItemCount(): Int {
                        return mCategoriesList.size
                }

                override fun getItemViewType(position: Int): Int {
                        // For example, a CATEGORY_TYPE item yields Type.CATEGORY_TYPE.value, which
                        // selects the header layout.
                        return mCategoriesList[position].type.value
                }

                class CustomExerciseViewHolder(mView: View) : ViewHolder(mView) {
                        var customTextView: TextView

                        init {
                            customTextView = mView.findViewById<XMLTypefaceTextView>(R.id.text)
                        }
                }

                private fun bindCustomHeader(holder: CustomExerciseViewHolder) {
                        // The text is always the fixed custom string resource, whatever the item
                        // holds.
                        holder.customTextView.text = holder.customTextView.context.getString(R.string.custom)
                }

                class HeaderViewHolder(headerView: View) : ViewHolder(headerView) {
                        var workoutCategory: TextView

                        init {
                                workoutCategory = headerView.findViewById<XMLTypefaceTextView>(R.id.workout_category)
                        }
                }

                /**
                 * A null category shows an empty header.
                 */
                private fun bindHeader(holder: HeaderViewHolder, category: String?) {
                        (holder as HeaderViewHolder).workoutCategory.text = category
                }

                class ExercisesViewHolder(mView: View) : ViewHolder(mView) {
                        var holderView: View
                        var exercieName: TextView
                        var image: ImageView

                        init {
                                holderView = mView
                                exercieName = mView.findViewById<XMLTypefaceTextView>(R.id.exercise_name)
                                image = mView.findViewById<ImageView>(R.id.exercise_image)
                        }
                }

                private fun bindCategories(holder: ExercisesViewHolder, workoutExercisesList: WorkoutDetailsDataModelJson, position: Int) {
                        // Requires a non-null workoutName, or !! throws.
                        var workoutName = workoutExercisesList.workoutName!!

                        // "Full Body (Beginner)" becomes "Full Body" and "(Beginner)" on two
                        // lines. A "(" with no space before it matches the check, but nothing is
                        // replaced.
                        workoutName = if (workoutName.contains("("))
                                workoutName.replace(" (", "\n(")
                        else workoutName
                        holder.exercieName.text = workoutName
                        val workoutImage = workoutExercisesList.workoutImage
                        // The image file name is appended to a fixed remote folder path and loaded
                        // into the row's ImageView.
                        WorkoutImageLoader.loadExerciseImage(holder.image,"https://static.workouts.example/fb_app_images/fitness_img_v5.0/workout_icons/" + workoutImage,mContext)

                        // The listener is replaced on each bind and captures this row's data and
                        // bind-time position.
                        holder.holderView.setOnClickListener { mOnItemClickListener.setOnClickListener(workoutExercisesList, position) }
                }

                /**
                 * The fragment implements this to turn a workout tap into the details screen.
                 */
                interface OnClickListener {
                        fun setOnClickListener(workoutDataModel: WorkoutDetailsDataModelJson, position: Int)
                }
        }

        companion object {
                /**
                 * Intent extra key under which the parsed workout id is sent to
                 * WorkoutDetailsActivity.
                 */
                val WORKOUT_ID = "WORKOUT_ID"
                val WORKOUT_TITLE = "GYM WORKOUT"

        }
}
