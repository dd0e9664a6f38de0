/*
 * Shows each logged exercise of a workout as a row with its name, an image and a multi-line text
 * listing its non-draft sets. onBindViewHolder hands each row to bindExerciseData. That method
 * calls populateLoggedExerciseSeries once per non-draft set, writing into one shared
 * SpannableStringBuilder. It then calls loadImage, which takes the image URL from the local
 * database for custom exercises and builds it from the name otherwise. Tapping a row passes the
 * exercise and its position to the OnClickListener. The list, listener and context are lateinit
 * and set only by the four-argument constructor, so they must be supplied before the adapter is
 * attached.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments.workouts

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.LeadingMarginSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.ExerciseImageUrlGenerator
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import java.text.NumberFormat

/**
 *
 * Adapter for Exercises lists
 *
 */
class WorkoutListDetailsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private lateinit var mLoggedExerciseList: List<LoggedExerciseAccess>
    private lateinit var mOnItemClickListener: OnClickListener
    private var mUserProfile: UserProfile? = null
    private lateinit var context: Context
    /**
     * bindExerciseData sets the minimum fraction digits to 0 on every bind.
     */
    internal var nf: NumberFormat = NumberFormat.getInstance()
    private val dao = CustomDBExerciseDAO.Default()
    var count: Int = 0

    /**
     * Leaves the list, listener and context uninitialized; reading them before assignment throws
     * UninitializedPropertyAccessException.
     */
    constructor(){
    }

    constructor(
        context: Context, workoutExercisesList: List<LoggedExerciseAccess>,
        userprofile: UserProfile, clickListener: OnClickListener
    ) {
        this.mLoggedExerciseList = workoutExercisesList
        this.mUserProfile = userprofile
        this.mOnItemClickListener = clickListener
        this.context = context
    }

    /**
     *
     * Called by RecyclerView to display the data at the specified position.
     *
     * @param holder ViewHolder
     * @param position position inside of the page.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ExercisesViewHolder.
        if (mLoggedExerciseList[position] != null) {
            bindExerciseData(holder as ExercisesViewHolder, mLoggedExerciseList.get(position), position)
        }
    }

    /**
     *
     * Called when RecyclerView needs a new ViewHolder of the given type to represent an item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The same row layout is inflated whatever the viewType, using the adapter's context
        // rather than the parent's.
        val inflater = LayoutInflater.from(context)

        val view: View?
            view = inflater.inflate(R.layout.listview_workout_detail, parent, false)

        return ExercisesViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mLoggedExerciseList.size
    }

    /**
     * Called by onBindViewHolder to bind exercise data
     * @param holder ExercisesViewHolder
     * @param loggedSeriesExercise LoggedExerciseAccess
     * @param position position of the exercise in the list
     */
    private fun bindExerciseData(holder: ExercisesViewHolder, loggedSeriesExercise: LoggedExerciseAccess, position: Int) {

        val exerciseName = loggedSeriesExercise.name
        holder.mExerciseName.text = exerciseName
        holder.mExerciseLogged.setText(context.resources.getString(R.string.exercises_logged))
        // The "logged" label appears only above the first row, so it acts as a heading for the
        // whole list.
        if(position == 0) {
            holder.mExerciseLogged.visibility = View.VISIBLE
        }else{
            holder.mExerciseLogged.visibility = View.GONE
        }
        val loggedSeriesList = loggedSeriesExercise.loggedSeries

        // Each set is numbered by counting shown sets, so drafts are skipped. The callee prints
        // counterParam + 1 and starts a new line only when counterParam > 0.
        var counter = 0
        val spannableString = SpannableStringBuilder()
        spannableString.clear()
        nf.minimumFractionDigits = 0
        loggedSeriesList.forEachIndexed { position, loggedSeries ->
            if (!loggedSeries.isDraft) {
                populateLoggedExerciseSeries(context, loggedSeries, spannableString, counter)
                counter++
            }
        }

        // Assigning the whole builder at once replaces any set text left from an earlier bind of
        // this holder.
        holder.mSets.text = spannableString

        // Check if the exercise is custom or not. if yes fetch exercise id and fetch its exercise
        // from database to use its URL to load the image. else we generate URL on the fly for the
        // given name and load it.
        loadImage(loggedSeriesExercise, holder)

        // The lambda captures this bind's exercise and position, and the listener receives them on
        // each tap.
        holder.holderView.setOnClickListener {
            mOnItemClickListener.setOnClickListener(loggedSeriesExercise,
                position
            )
        }
    }

    /**
     * Loads exercise image in imageview
     * @param loggedSeriesExercise LoggedExerciseAccess
     * @param holder ExercisesViewHolder
     */
    private fun loadImage(loggedSeriesExercise: LoggedExerciseAccess, holder: ExercisesViewHolder) {
        // For a custom exercise, an image is loaded only when a remote id exists and the stored
        // row has an imgUrl; otherwise no load is started.
        if (loggedSeriesExercise.isCustom) {
            loggedSeriesExercise.exercise_remoteid?.let{
                // The database lookup runs inside the bind, so it happens again every time this
                // row is bound.
                val exercise = dao.selectByRemoteId(it)
                if (exercise != null && exercise.imgUrl != null) {
                    WorkoutImageLoader.loadExerciseImage(
                        holder.image,
                        exercise.imgUrl, context
                    )
                }
            }

        } else {
            // For a non-custom exercise, the URL is derived from the exercise name alone, so
            // exercises with the same name get the same image.
            val url = ExerciseImageUrlGenerator.buildImageUrl(loggedSeriesExercise.name)
            WorkoutImageLoader.loadExerciseImage(holder.image, url, context)
        }
    }

    /*
    Create Indented Text
     */

    private fun createIndentedText(text: String): SpannableString {

        // The span covers the whole note, and the first-line and following-line margins use the
        // same dimension, so every line of the note is shifted right by margin_text_value.
        val sb = SpannableString(text)
        // Set a text indent
        val leadingMargin = context.resources.getDimensionPixelOffset(
            R.dimen.margin_text_value
        )
        val hangingIndent = context.resources.getDimensionPixelOffset(
            R.dimen.margin_text_value
        )
        val textIndent = LeadingMarginSpan.Standard(leadingMargin, hangingIndent)
        sb.setSpan(textIndent, 0, text.length, 0)
        return sb
    }

    /**
     * Appends one or more "Set N: …" lines for a single series. The local counter starts at the
     * caller's count and is incremented before printing, so counterParam 0 prints "Set 1". A
     * newline is prepended only when counterParam > 0. Non-empty notes follow on their own line
     * through createIndentedText. A series with a weight and reps takes only the first branch,
     * because the third branch requires reps to be null.
     */
    private fun populateLoggedExerciseSeries(
        context: Context, loggedSeries: LoggedSeries, sb: SpannableStringBuilder, counterParam: Int
    ) {
        var counter = counterParam
        val df = DurationFormatter()
        // Weights are formatted in the profile's units when a profile is set, and in the default
        // units otherwise.
        var wf =
            WeightFormatter(UnitsType.DEFAULT)
        if (mUserProfile != null) wf =
            WeightFormatter(mUserProfile!!.unitsOrDefault)
        wf.setRelativeUnitsHeight(1.0f)
        wf.isPreciseFormat = true

        var value: CharSequence?
        var text: String
        // Example: reps 10, weight 50 and counterParam 2 append "\nSet 3: ", the formatted weight,
        // then " x 10 reps".
        if (loggedSeries.reps != null && loggedSeries.weight != null) {
            value = wf.format(loggedSeries.weight as Number?, false)
            text = "${loggedSeries.reps} reps"
            if (counter > 0) sb.append("\n")
            counter++

            sb.append(context.getString(R.string.set) + " "
                    + counter + ": ")
            sb.append(value)
            sb.append(" x ")
            sb.append(text)
            if (!TextUtils.isEmpty(loggedSeries.notes)) {
                sb.append("\n")
                sb.append(createIndentedText(loggedSeries.notes ?: ""))
            }

        }

        // Weight-only series: the line holds just the formatted weight, with no " x " part.
        if (loggedSeries.duration == null && loggedSeries.reps == null && loggedSeries.weight != null) {

            value = wf.format(loggedSeries.weight as Number?, false)
            if (counter > 0) sb.append("\n")
            counter++

            sb.append(context.getString(R.string.set) + " "
                    + counter + ": ")
            sb.append(value)
            if (!TextUtils.isEmpty(loggedSeries.notes)) {
                sb.append("\n")
                sb.append(createIndentedText(loggedSeries.notes ?: ""))
            }

        }

        // The duration label depends on a strict comparison: 61 gets the minutes label, while 60
        // and below get the seconds label. Both cases format through DurationFormatter.
        if (loggedSeries.duration != null && loggedSeries.weight != null && loggedSeries.reps == null) {
            value = wf.format(loggedSeries.weight as Number?, false)
            val duration = loggedSeries.duration
            if (counter > 0) sb.append("\n")
            counter++

            sb.append(context.getString(R.string.set) + " "
                    + counter + ": ")
            sb.append(value)
            sb.append(" x ")
            if (duration != null) {
                if (duration > 60) {
                    sb.append(df.format(duration, null)).append(
                        " " + context.getString(R.string.duration_minutes)
                    )
                } else {
                    sb.append(df.format(duration, null)).append(
                        " " + context.getString(R.string.secs)
                    )
                }
            }

            if (!TextUtils.isEmpty(loggedSeries.notes)) {
                sb.append("\n")
                sb.append(createIndentedText(loggedSeries.notes ?: ""))
            }

        }
        // Without a weight, reps and duration are checked independently. A series that has both
        // appends two set lines, for example "Set 1: 10 reps" then "Set 2: " with the duration.
        if (loggedSeries.weight == null) {
            if (loggedSeries.reps != null) {
                text = "${loggedSeries.reps} reps"
                if (counter > 0) sb.append("\n")
                counter++

                sb.append(context.getString(R.string.set) + " "
                        + counter + ": ")
                sb.append(text)
                if (!TextUtils.isEmpty(loggedSeries.notes)) {
                    sb.append("\n")
                    sb.append(createIndentedText(loggedSeries.notes ?: ""))
                }

            }
            if (loggedSeries.duration != null) {

                val duration = loggedSeries.duration
                if (counter > 0) sb.append("\n")
                counter++
                sb.append(context.getString(R.string.set) + " "
                        + counter + ": ")
                if (duration != null) {
                    if (duration > 60) {
                        sb.append(df.format(duration, null)).append(
                            " " + context.getString(R.string.duration_minutes)
                        )
                    } else {
                        sb.append(df.format(duration, null)).append(
                            " " + context.getString(R.string.secs)
                        )
                    }
                }

                if (!TextUtils.isEmpty(loggedSeries.notes)) {
                    sb.append("\n")
                    sb.append(createIndentedText(loggedSeries.notes ?: ""))
                }

            }
        }
    }

    // Every row gets its own view type, so view holders are not shared between positions
    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder ignores the returned value, so it only keeps holders from being
        // reused between positions.
        return position
    }

    /**
     *
     * ExercisesViewHolder
     */

    class ExercisesViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        /**
         * The row's root view, which bindExerciseData makes clickable.
         */
        var holderView : View = mView
        var mExerciseName: TextView = mView.findViewById<View>(R.id.exercise_name) as TextView
        var image: ImageView = mView.findViewById<ImageView>(R.id.cell_exercise_icon_image)
        var mSets: TextView                    = mView.findViewById<View>(R.id.sets) as TextView
        var mExerciseLogged: TextView                    = mView.findViewById<View>(R.id.exercise_logged) as TextView
        var mNotes: TextView                   = mView.findViewById(R.id.notes) as TextView
    }

    /**
     * interface of onClick on item row of the adapter
     */
    interface OnClickListener {
        /**
         * Called with the exercise and the adapter position captured when the row was bound.
         */
        fun setOnClickListener(workoutDataModel: LoggedExerciseAccess,  position: Int)
    }
}
