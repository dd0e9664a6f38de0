/*
 * Shows a schedule as one scrolling list that mixes date headers, workouts and step check-ins.
 * Each CalendarItem gives its own type code: 0 for a date, 1 for a workout and 2 for a check-in.
 * onCreateViewHolder uses that code to inflate the matching layout, and onBindViewHolder uses the
 * same code to cast both the holder and the item. Tapping a workout row passes its WorkoutDayJson
 * to the onclick callback. loadData only swaps the list and sends no change notification, so the
 * caller must refresh the adapter afterwards.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson

class SchedulePlanWorkoutsAdapter(
    private val onclick: (WorkoutDayJson) -> (Unit)
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Keys looked up in ArgusIconMap to get the icon text for each workout category in
     * onBindWorkoutViewHolder.
     */
    val ICON_ARMS: String = "FB-arms"
    val ICON_FULL_BODY: String = "FB-bosuball"
    val ICON_UPPER_BODY: String = "FB-chest"
    val ICON_LOWER_BODY: String = "FB-lowerbody"
    val ICON_ABS: String = "FB-core"

    var items: List<CalendarItem> = emptyList()

    fun loadData(data: List<CalendarItem>) {
        items = data
    }

    /**
     * The type is read straight from the item, so every CalendarItem subclass must return a code
     * that onCreateViewHolder and onBindViewHolder know.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> return DateItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_workout_plan_v2_date,
                parent, false))
            1 -> return WorkoutItemViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_workout_plan_v2_overview, parent, false)).apply {
                // The position is read when the click happens, not when the holder is created,
                // because a recycled holder shows different rows over time; clicks during
                // NO_POSITION are ignored.
                itemView.setOnClickListener {
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        onclick((items[position] as WorkoutItem).workout)
                    }
                }
            }
            2 -> return CheckinItemViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_workout_plan_v2_checkin, parent, false))
        }
        // Reached only for view types other than 0, 1 or 2; it still builds a workout holder whose
        // click casts the item to WorkoutItem.
        return WorkoutItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_workout_plan_v2_overview,
            parent, false)).apply {
            itemView.setOnClickListener {
                onclick((items[adapterPosition] as WorkoutItem).workout)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder and the item are both cast according to the item's type, so they match the
        // holder built for that type; an unknown type leaves the row unbound.
        when (getItemViewType(position)) {
            0 -> onBindDateViewHolder(holder as DateItemViewHolder, items[position] as DateItem)
            1 -> onBindWorkoutViewHolder(holder as WorkoutItemViewHolder, items[position] as WorkoutItem)
            2 -> onBindCheckinViewHolder(holder as CheckinItemViewHolder, items[position] as CheckinItem)
        }
    }

    fun onBindDateViewHolder(viewHolder: DateItemViewHolder?, item: DateItem) {
        viewHolder?.date?.text = item.text
    }

    fun onBindWorkoutViewHolder(viewHolder: WorkoutItemViewHolder?, item: WorkoutItem) {
        viewHolder?.category?.text = item.workout.workoutCategory

        // Any category not listed, for example "Cardio", falls back to the arms icon.
        when (item.workout.workoutCategory) {
            "Upper Body" -> viewHolder?.activityIcon?.text = ArgusIconMap.getInstance()[ICON_UPPER_BODY]
            "Lower Body" -> viewHolder?.activityIcon?.text = ArgusIconMap.getInstance()[ICON_LOWER_BODY]
            "Full Body" -> viewHolder?.activityIcon?.text = ArgusIconMap.getInstance()[ICON_FULL_BODY]
            "Abs" -> viewHolder?.activityIcon?.text = ArgusIconMap.getInstance()[ICON_ABS]
            "Arms" -> viewHolder?.activityIcon?.text = ArgusIconMap.getInstance()[ICON_ARMS]
            else -> viewHolder?.activityIcon?.text = ArgusIconMap.getInstance()[ICON_ARMS]
        }

        initItemCompletion(viewHolder, item)

        // Duration is shown as whole minutes, for example 45 becomes "45 min".
        viewHolder?.duration?.text = "${item.duration} min"
    }

    /**
     * Sets the check mark, the background and the icon tint in both the completed and the
     * not-completed case, because recycled holders would otherwise keep the look of the row they
     * showed before.
     */
    private fun initItemCompletion(viewHolder: WorkoutItemViewHolder?, item: WorkoutItem) {
        viewHolder?.workoutCompleted?.visibility = if (item.completed) View.VISIBLE else View.GONE
        viewHolder?.container?.background = if (item.completed) {
            viewHolder.container.context?.resources?.getDrawable(R.drawable.workout_plan_v2_background_completed_rounded)
        } else {
            viewHolder.container.context?.resources?.getDrawable(R.drawable.workout_plan_v2_background_rounded)
        }

        viewHolder?.activityIcon?.setTextColor(if (item.completed) {
            ColorStateList.valueOf(viewHolder.container.context?.resources?.getColor(R.color.fb_plan_workout_completed_background_color)!!)
        } else {
            ColorStateList.valueOf(viewHolder.container.context?.resources?.getColor(R.color.fitness_buddy_accent_blue)!!)
        })
    }

    fun onBindCheckinViewHolder(viewHolder: CheckinItemViewHolder?, item: CheckinItem) {
        // A null step count is shown as "0 Steps".
        var steps = 0
        val number = item.checkin.steps
        if (number != null) {
            steps = number.toInt()
        }

        viewHolder?.category?.text = "$steps Steps"
        viewHolder?.activityIcon?.text = ArgusIconMap.getInstance()["steps"]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Each holder looks up its child views once, when it is created, and binding reuses them.
     */
    inner class DateItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val date: XMLTypefaceTextView = itemView.findViewById(R.id.scheduleDate)
    }

    /**
     * Holds the views of a workout row; container gives the Context used to load its drawables and
     * colours.
     */
    inner class WorkoutItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val activityIcon: CenteredCustomFontView = itemView.findViewById(R.id.activityIcon)
        val category: XMLTypefaceTextView = itemView.findViewById(R.id.category)
        val duration: XMLTypefaceTextView = itemView.findViewById(R.id.duration)
        val workoutCompleted: CenteredCustomFontView = itemView.findViewById(R.id.workoutCompleted)
        val container: ConstraintLayout = itemView.findViewById(R.id.container)
    }

    /**
     * progressBar is looked up but is not set in onBindCheckinViewHolder.
     */
    inner class CheckinItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val activityIcon: CenteredCustomFontView = itemView.findViewById(R.id.activityIcon)
        val category: XMLTypefaceTextView = itemView.findViewById(R.id.category)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    }
}
