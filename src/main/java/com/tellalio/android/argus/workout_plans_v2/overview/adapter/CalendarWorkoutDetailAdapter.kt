/*
 * Shows a workout's detail as a RecyclerView list of ListItem rows that is passed in at
 * construction and has no setter. The item's type code chooses one of four layouts and view holder
 * classes, and onBindViewHolder casts the holder and the item by that same code. Exercise rows
 * look up the full exercise in dataSource by id, show its name in upper case and a thumbnail
 * loaded from a URL built from the encoded name, and then show reps or seconds. Tapping an
 * exercise row passes its CircuitExerciseJson to the onclick callback.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.tellalio.android.argus.R
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.ListItem.Companion.TYPE_FOOTER
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.ListItem.Companion.TYPE_HEADER
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.ListItem.Companion.TYPE_LIST_HEADER
import com.tellalio.android.argus.workout_plans_v2.overview.model.CircuitExerciseJson

import java.net.URLEncoder
import java.util.Locale

class CalendarWorkoutDetailAdapter(
    private val items: List<ListItem>,
    private val context: Context,
    private val dataSource: ExercisesDataSource,
    private val onclick: (CircuitExerciseJson) -> Unit
) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Any code other than header, footer or list header gets the exercise layout; this includes
     * TYPE_EXERCISE and any unknown value.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        when (viewType) {
            TYPE_HEADER ->
                return HeaderViewHolder(
                    LayoutInflater.from(context)
                        .inflate(
                            R.layout.cell_workout_plan_v2_workout_detail_header,
                            parent,
                            false
                        )
                )
            TYPE_FOOTER ->
                return FooterViewHolder(
                    LayoutInflater.from(context)
                        .inflate(
                            R.layout.cell_workout_plan_v2_workout_detail_footer,
                            parent,
                            false
                        )
                )
            TYPE_LIST_HEADER ->
                return ListHeaderViewHolder(
                    LayoutInflater.from(context)
                        .inflate(
                            R.layout.cell_workout_plan_v2_workout_detail_list_header,
                            parent,
                            false
                        )
                )
            else ->
                return ItemViewHolder(
                    LayoutInflater.from(context)
                        .inflate(
                            R.layout.cell_workout_plan_v2_workout_detail_item,
                            parent,
                            false
                        )
                )
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The casts depend on each item's class matching its type code, which every ListItem subclass
     * shown here does. RecyclerView only rebinds a holder to positions of the view type it was
     * created for.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_HEADER ->
                onBindHeaderViewHolder((holder as HeaderViewHolder), (items[position] as HeaderItem))
            TYPE_FOOTER ->
                onBindFooterViewHolder((holder as FooterViewHolder), (items[position] as FooterItem))
            TYPE_LIST_HEADER ->
                onBindListHeaderViewHolder((holder as ListHeaderViewHolder), (items[position] as ListHeaderItem))
            else -> onBindItemViewHolder(holder as ItemViewHolder, items[position] as ExerciseItem)
        }


    }

    /**
     * The encoded name goes between a fixed thumbnail prefix ending in "thumb-" and the suffix
     * "-a.jpg". For example, the encoded name "Push+Up" yields a path ending in
     * "thumb-Push+Up-a.jpg".
     */
    private fun createImagePath(name: String): String =
            "https://static.images.example/fb_app_images/fitness_img_v5.0/thumbs/thumb-" + name + "-a" + ".jpg"

    fun onBindItemViewHolder(viewHolder: ItemViewHolder?, item: ExerciseItem) {

        // When no exercise matches the id, the name and image are not updated, so a recycled row
        // keeps showing what it last held.
        val exercise = dataSource.selectById(item.exercise.exerciseID.toLong())
        if (exercise != null) {
            viewHolder?.exerciseName?.text =
                    exercise.displayName.uppercase(Locale.getDefault())

            // URLEncoder applies form encoding, so a space in the name becomes "+" and other
            // reserved characters become percent escapes.
            val encodedName = URLEncoder.encode(exercise.getNameWithModelSuffix(), "UTF-8")
            val url = createImagePath(encodedName)
            PicassoImageLoader.cancelCurrentLoadNewImage(
                url,
                viewHolder!!.exericseImage,
                5
            )
        }

        // If both values are set, the duration line runs second and wins. For example, reps 10 and
        // duration 30 shows "30 SEC". If neither value is set, the row keeps its earlier text.
        if (item.exercise.reps != null) {
            viewHolder?.exerciseReps?.text = item.exercise.reps.toString() + " REPS"
        }
        if (item.exercise.duration != null) {
            viewHolder?.exerciseReps?.text = item.exercise.duration.toString() + " SEC"
        }

        // The listener is set again on every bind, so a recycled row reports the exercise now
        // bound to it rather than an earlier one.
        viewHolder?.itemView?.setOnClickListener {
            onclick(item.exercise)
        }
    }

    fun onBindHeaderViewHolder(viewHolder: HeaderViewHolder?, item: HeaderItem) {
        viewHolder?.setCount?.text = item.text
    }

    fun onBindListHeaderViewHolder(viewHolder: ListHeaderViewHolder?, item: ListHeaderItem) {
        viewHolder?.duration?.text = item.duration
        viewHolder?.calories?.text = item.calories
    }

    fun onBindFooterViewHolder(viewHolder: FooterViewHolder?, item: FooterItem) {
        viewHolder?.rest?.text = item.text
    }

    /**
     * Returns the item's own code, so the codes that onCreateViewHolder and onBindViewHolder
     * handle must cover every ListItem subclass in the list.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    /**
     * The holders look up their views once, when they are created. Each cast assumes the matching
     * layout has a view of that class under the given id.
     */
    inner class HeaderViewHolder(itemView: View) : ViewHolder(itemView) {
        internal var setCount: XMLTypefaceTextView = itemView.findViewById<View>(R.id.setCount) as XMLTypefaceTextView
    }

    inner class ListHeaderViewHolder(itemView: View) : ViewHolder(itemView) {
        internal var duration: XMLTypefaceTextView = itemView.findViewById<View>(R.id.duration) as XMLTypefaceTextView
        internal var calories: XMLTypefaceTextView = itemView.findViewById<View>(R.id.calories) as XMLTypefaceTextView
    }

    inner class FooterViewHolder(itemView: View) : ViewHolder(itemView) {
        internal var rest: XMLTypefaceTextView = itemView.findViewById<View>(R.id.restTime) as XMLTypefaceTextView
    }

    inner class ItemViewHolder(itemView: View) : ViewHolder(itemView) {
        internal var exerciseName: XMLTypefaceTextView = itemView.findViewById<View>(R.id.exerciseName) as XMLTypefaceTextView
        internal var exerciseReps: XMLTypefaceTextView = itemView.findViewById<View>(R.id.reps) as XMLTypefaceTextView
        internal var exericseImage: ImageView = itemView.findViewById<View>(R.id.exerciseImage) as ImageView
    }


}
