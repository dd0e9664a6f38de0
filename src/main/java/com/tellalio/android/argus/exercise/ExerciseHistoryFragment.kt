/*
 * Shows one exercise's workout history: it reads the user profile, fetches check-ins through
 * CheckinDataHolder.provider, and keeps only the entries whose exercise id matches exerciseId.
 * Matching sets are grouped by day in a sorted map, then flattened into a list of single-key rows
 * (date, header, set). The totals and column flags are computed from those rows and passed to
 * MultiViewTypeAdapter. The adapter picks a view type from each row's key and shows or hides the
 * weight, reps and duration columns the same way for every row. The check-in callback dereferences
 * profile with !!, so the profile subscription must emit before check-ins arrive.
 */
package com.tellalio.android.argus.exercise

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.CheckinDataHolder
import com.tellalio.android.argus.utils.Common
import com.tellalio.android.argus.utils.ConvertersUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.fitnessbuddy.common.WrongViewType
import io.reactivex.functions.Consumer
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TreeMap

/**
 * Screen that lists every non-draft set logged for one exercise, grouped under dated session
 * headers.
 */
class ExerciseHistoryFragment : BaseFragment() {

    /**
     * Compared against each entry's "exercise_id" as a String, so exerciseId 42 matches only "42".
     * Set it before onViewCreated runs.
     */
    var exerciseId: Long = 0
    /**
     * Written by the profile subscription and read with !! in the check-in callback, which throws
     * if nothing has been stored yet.
     */
    var profile: UserProfile? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exercise_history, container, false)
    }

    /**
     * All totals and flags below are locals captured by the anonymous callback, which updates them
     * while it builds the rows.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var countTotalSession = 0
        var totalDuration = 0.0
        var totalVolume = 0.0
        var maximumVolume = 0.0
        var includeDuration = false
        var repsPresent = false
        var durationPresent = false
        var repsOnly = false
        var durationOnly = false
        // The disposable is handed to BaseFragment's disposeOnDetach. Errors are only logged, so a
        // failed profile load leaves profile null for the callback.
        disposeOnDetach(TestProfileRepositoryImpl.user.subscribe(Consumer {
            profile = it
        }, Consumer {
            logOnError(it)
        }))
        // Day value to rows for that day. Days are iterated in ascending order of the day value,
        // so the displayed list follows the dates.
        val dicExerciseData = TreeMap<Long, ArrayList<HashMap<String, Any>>>()//dictionary of details
        val workoutHistoryData = ArrayList<HashMap<String, Any>>()//final list to display

        // Placeholder name and zero session count are shown until the check-in callback overwrites
        // both views.
        var exercisesName = ""
        requireView().findViewById<XMLTypefaceTextView>(R.id.exercise_name).text = exercisesName
        requireView().findViewById<XMLTypefaceTextView>(R.id.total_volume).text =
            getString(R.string.total_volume).format(countTotalSession)


        // The callback object implements GetWorkoutHistoryCheckins from the fitnessbuddy.exercises
        // ExerciseHistoryFragment, not the interface declared below. All list building and view
        // updates happen inside it.
        CheckinDataHolder.provider.showCheckinsData(object :
            com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseHistoryFragment.GetWorkoutHistoryCheckins {
            override fun getHistoryCheckinsData(checkins: ArrayList<CheckIn>) {
                for (checkin in checkins) {
                    if (checkin.containsProperty("exercises")) {

                        val checkins =
                            checkin.getProperty("exercises") as ArrayList<HashMap<String, Any>>
                        for (exerciseCheckin in checkins) {
                            // Only exercise entries for this screen's exercise go further. Each
                            // match also overwrites exercisesName, so the last match processed
                            // gives the title.
                            if (exerciseCheckin["exercise_id"] == exerciseId.toString()) {
                                exercisesName = exerciseCheckin["exercise_name"].toString()
                                var data = ArrayList<HashMap<String, Any>>()
                                val date = checkin.timeStamp
                                // Check-ins that map to the same day value share one key, so their
                                // sets are appended to the same day list, each block with its own
                                // header.
                                val millis = Common.countTimeStampInDays(date, null)
                                // data is a fresh list for a new day or the existing list for a
                                // repeated day, so a second check-in on the same day appends after
                                // the first.
                                if (dicExerciseData.isEmpty()) {
                                    data = ArrayList()
                                } else {
                                    if (dicExerciseData.containsKey(millis)) {
                                        data = dicExerciseData[millis]!!
                                    }
                                }
                                // A check-in with an empty "sets" list adds no rows and no
                                // session.
                                val sets = exerciseCheckin["sets"] as ArrayList<HashMap<String, Any>>

                                if (sets.isNotEmpty()) {

                                    val headerValue = HashMap<String, Any>()
                                    var volumeTotal = 0.0
                                    // Starts the day's running volume from any "volume" entries
                                    // already in the day's rows, before this check-in's sets are
                                    // added.
                                    for (map in data) {
                                        if (map["volume"] != null) {
                                            val vol = map["volume"] as Double
                                            volumeTotal += vol
                                        }
                                    }

                                    val rawDataSets = ArrayList<HashMap<String, Any>>()
                                    // The set number stored below is i + 1 over all sets, drafts
                                    // included: for [draft, a, b], a and b are shown as sets 2 and
                                    // 3.
                                    for (i in 0 until sets.size) {
                                        val setData = HashMap<String, Any>()

                                        // A set with a "draft" entry of true is skipped. A set
                                        // without a "draft" entry is kept.
                                        if (sets[i].containsKey("draft")) {
                                            val isDraft = sets[i]["draft"] as Boolean
                                            if (isDraft)
                                                continue
                                        }

                                        // The header goes in only when the first non-draft set is
                                        // found. A check-in whose sets are all drafts adds no
                                        // header and does not count as a session.
                                        if (rawDataSets.isEmpty()) {
                                            // This header map carries both the date and the header
                                            // flag. The flattening loop later splits it into two
                                            // rows.
                                            headerValue["date"] = date
                                            headerValue["header"] = true
                                            rawDataSets.add(headerValue)
                                            countTotalSession += 1
                                        }

                                        // A missing weight counts as 0.0. Weights are stored in SI
                                        // units and converted only when the profile uses imperial
                                        // units.
                                        var weight: Number = 0.0
                                        if (sets[i].containsKey("weight")) {
                                            weight = sets[i]["weight"] as Number
                                        }

                                        val userProfile = profile!!
                                        val units = userProfile.unitsOrDefault
                                        if (UnitsType.IMPERIAL == units) {
                                            // Converting weight from SI units to imperial before display is needed.
                                            val weightConverter =
                                                ConvertersUtils.getWeightConverter(units)
                                            weight =
                                                weightConverter.convertFromSIUnits(weight.toDouble())
                                        }

                                        // The casts assume reps and duration are stored as Int and
                                        // notes as String. A value of another type throws
                                        // ClassCastException.
                                        var reps = 0
                                        if (sets[i].containsKey("reps")) {
                                            reps = sets[i]["reps"] as Int
                                        }
                                        var duration = 0
                                        if (sets[i].containsKey("duration")) {
                                            duration = sets[i]["duration"] as Int
                                        }
                                        var notes = ""
                                        if (sets[i].containsKey("notes")) {
                                            notes = sets[i]["notes"] as String
                                        }
                                        var validDuration = duration
                                        var validWeight: Number = weight

                                        // Zero duration or weight is replaced by 1 in the
                                        // multiplication only, so an untimed or bodyweight set
                                        // still scores by reps. Weight 0.0, duration 0, reps 12
                                        // gives 1 × 1 × 12 = 12. Weight 20, duration 0, reps 10
                                        // gives 200. Weight 0.0, duration 60, reps 0 gives 0.
                                        if (validDuration == 0) {
                                            validDuration = 1
                                        }
                                        if (validWeight == 0.0) {
                                            validWeight = 1.0
                                        }
                                        val volume = validWeight.toDouble() * validDuration * reps
                                        // Total duration adds the raw duration, not the
                                        // substituted 1, so untimed sets add nothing.
                                        totalDuration += duration
                                        totalVolume += volume
                                        // The displayed set keeps the raw weight (converted if
                                        // imperial) and duration, not the substituted values.
                                        includeDuration = true
                                        setData["set"] = i + 1
                                        setData["reps"] = reps
                                        setData["weight"] = weight
                                        setData["duration"] = duration
                                        setData["notes"] = notes
                                        setData["volume"] = volume

                                        // the exercise check-in this set belongs to
                                        setData["exerciseCheckin"] = exerciseCheckin

                                        // Each set is wrapped under a single "sets" key so that
                                        // the row has one key for the adapter to classify.
                                        val finalRawData = HashMap<String, Any>()
                                        finalRawData["sets"] = setData
                                        rawDataSets.add(finalRawData)
                                        volumeTotal += volume
                                    }
                                    data.addAll(rawDataSets)
                                    /*Maximum Volume Exercise Set*/
                                    if (volumeTotal > maximumVolume) {
                                        maximumVolume = volumeTotal
                                    }
                                    // Only non-empty day lists are stored. Adding the same list
                                    // again for a repeated day just replaces the reference.
                                    if (data.size > 0) {
                                        dicExerciseData[millis] = data
                                    }
                                }
                            }
                        }
                    }
                }
                val dicIterator: Iterator<MutableMap.MutableEntry<Long, ArrayList<HashMap<String, Any>>>> =
                    dicExerciseData.entries.iterator()
                // TreeMap iteration goes in ascending day order, so rows come out oldest day
                // first.
                while (dicIterator.hasNext()) {
                    val mapElement: MutableMap.MutableEntry<Long, ArrayList<HashMap<String, Any>>> =
                        dicIterator.next()
                    // Each source map becomes one or more new maps with a single key.
                    // getItemViewType classifies a row by its first key, and HashMap key order is
                    // not defined, so one key per row keeps the type unambiguous.
                    for (map in mapElement.value) {
                        if (map.containsKey(Model.date_KEY)) {
                            val timeStampValue = HashMap<String, Any>()
                            timeStampValue[Model.date_KEY] = map[Model.date_KEY] as Long
                            workoutHistoryData.add(timeStampValue)
                        }
                        if (map.containsKey(Model.HEADER_KEY)) {
                            val headerValue = HashMap<String, Any>()
                            headerValue[Model.HEADER_KEY] = map[Model.HEADER_KEY] as Boolean
                            workoutHistoryData.add(headerValue)
                        }
                        if (map.containsKey(Model.SET_KEY)) {
                            val setData = HashMap<String, Any>()
                            // Set rows are copied whole. Their only key is the set key, so the
                            // copy stays single-key.
                            setData.putAll(map)
                            workoutHistoryData.add(setData)
                        }
                    }
                }

                requireView().findViewById<XMLTypefaceTextView>(R.id.exercise_name).text =
                    exercisesName
                // The total_volume label is formatted with the session count, the number of
                // headers added.
                requireView().findViewById<XMLTypefaceTextView>(R.id.total_volume).text =
                    getString(R.string.total_volume).format(countTotalSession)
                // With zero fraction digits the total is rounded to a whole number, so 1234.6
                // shows as 1235 plus the locale's grouping.
                val nf: NumberFormat = NumberFormat.getInstance()
                nf.maximumFractionDigits = 0
                // A zero total volume (for example, every set has 0 reps) switches the summary to
                // the total duration.
                if (totalVolume == 0.0) {
                    val durationFormatter = DurationFormatter(false)
                    requireView().findViewById<XMLTypefaceTextView>(R.id.number_of_workouts).text =
                        durationFormatter.format(totalDuration)
                } else {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.number_of_workouts).text =
                        nf.format(totalVolume)
                }

                // The four flags are true if any set in the whole history meets the condition. The
                // adapter then applies the same column layout to every row.
                for (map in workoutHistoryData) {
                    if (map.containsKey("sets")) {
                        val setResult = map["sets"] as HashMap<String, Any>
                        val weight = setResult["weight"] as Number
                        val reps = setResult["reps"] as Int
                        val duration = setResult["duration"] as Int
                        if (weight.toDouble() > 0 && reps > 0) {
                            repsPresent = true
                        }
                        if (weight.toDouble() > 0 && duration > 0) {
                            durationPresent = true
                        }

                        // Reps without weight marks a reps-only history. A set with weight 0.0 and
                        // 8 reps sets repsOnly.
                        if (reps > 0 && weight == 0.0) {
                            repsOnly = true
                        }
                        // Duration without reps marks a duration-only history, whatever the
                        // weight.
                        if (duration > 0 && reps == 0) {
                            durationOnly = true
                        }
                    }
                }
                // Throws if the profile has not been stored by the time check-ins arrive.
                val userProfile: UserProfile = profile!!
                val adapter = MultiViewTypeAdapter(
                    userProfile, workoutHistoryData,
                    repsPresent, durationPresent, repsOnly, durationOnly
                )
                // The list is built in full before the adapter is attached, so the adapter
                // receives a finished list.
                val layoutManger = LinearLayoutManager(activity)
                val recyclerView = view.findViewById<RecyclerView>(R.id.history_recyclerView)
                recyclerView.layoutManager = layoutManger
                recyclerView.adapter = adapter
            }
        })
    }

    /**
     * Single-method callback that receives a list of CheckIn.
     */
    interface GetCheckinListener {
        fun getResult(checkins: ArrayList<CheckIn>)
    }

    /**
     * Single-method callback that receives the check-ins used to build the history.
     */
    interface GetWorkoutHistoryCheckins {
        fun getHistoryCheckinsData(checkins: ArrayList<CheckIn>)
    }

    /**
     * Renders the flattened rows. The four flags decide which columns are visible in both the
     * header rows and the set rows.
     */
    class MultiViewTypeAdapter internal constructor(
        private val userProfile: UserProfile,
        private val dataSet: ArrayList<HashMap<String, Any>>,
        private val includeWeightReps: Boolean,
        private val includeWeightDuration: Boolean,
        private val repsOnly: Boolean,
        private val durationOnly: Boolean
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return dataSet.size
        }

        /**
         * An empty row map falls back to 0. onCreateViewHolder throws WrongViewType for any type
         * that is not one of the three Model constants.
         */
        override fun getItemViewType(position: Int): Int {
            // only the first key of an item decides its type
            val keyIterator = dataSet[position].keys.iterator()
            if (keyIterator.hasNext()) {
                val key = keyIterator.next()
                if (key == Model.date_KEY)
                    return Model.DATE_TYPE
                if (key == Model.HEADER_KEY)
                    return Model.HEADER_TYPE
                if (key == Model.SET_KEY)
                    return Model.SET_TYPE
            }
            return 0
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view: View
            return when (viewType) {
                Model.DATE_TYPE -> {
                    view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.exercise_history_date_cell, parent, false)
                    DateViewHolder(view)
                }
                // Header rows use the set-view layout and set rows use the cell layout. The holder
                // class must match, because onBindViewHolder casts the holder from the row's key.
                Model.HEADER_TYPE -> {
                    view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.exercise_history_set_view, parent, false)
                    SetTypeViewHolder(view)
                }
                Model.SET_TYPE -> {
                    view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.exercise_history_cell_view, parent, false)
                    CellViewHolder(view)
                }
                else -> {
                    throw WrongViewType()
                }
            }
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            listPosition: Int
        ) {
            val map = dataSet[listPosition]
            // Each row has one key, so exactly one branch runs per bind. A holder of the wrong
            // class would make the cast throw ClassCastException.
            for (key in map.keys) {
                if (key == Model.date_KEY) {
                    val timestamp = map["date"] as Long
                    // The pattern gives the full weekday, short month, two-digit day, year, a
                    // literal " at ", then 12-hour time with an AM/PM marker, using the default
                    // locale.
                    val format = SimpleDateFormat("EEEE MMM dd, yyyy' at 'hh:mm a")
                    val formatted = format.format(Date(timestamp))
                    val dateTypeViewHolder: DateViewHolder =
                        holder as DateViewHolder
                    dateTypeViewHolder.dateValue.text = formatted
                } else if (key == Model.HEADER_KEY) {
                    val setViewHolder: SetTypeViewHolder =
                        holder as SetTypeViewHolder
                    // All header labels are hidden first, because recycled holders may still show
                    // columns from an earlier bind. The flags then turn columns back on.
                    setViewHolder.weightTextView.visibility = View.GONE
                    setViewHolder.repsTextView.visibility = View.GONE
                    setViewHolder.durationTextView.visibility = View.GONE

                    // The unit label follows the same profile setting that decided whether weights
                    // were converted to imperial.
                    val units = userProfile.unitsOrDefault
                    if (UnitsType.IMPERIAL == units) {
                        setViewHolder.weightTextView.text = "WEIGHT (LBS)"
                    } else {
                        setViewHolder.weightTextView.text = "WEIGHT (KG)"
                    }

                    if (includeWeightReps) {
                        setViewHolder.weightTextView.visibility = View.VISIBLE
                        setViewHolder.repsTextView.visibility = View.VISIBLE
                    }
                    if (includeWeightDuration) {
                        setViewHolder.weightTextView.visibility = View.VISIBLE
                        setViewHolder.durationTextView.visibility = View.VISIBLE
                    }

                    if (repsOnly) {
                        setViewHolder.repsTextView.visibility = View.VISIBLE
                    }

                    if (durationOnly) {
                        setViewHolder.durationTextView.visibility = View.VISIBLE
                    }
                } else if (key == Model.SET_KEY) {
                    val result = map["sets"] as HashMap<String, Any>
                    val setCount = result["set"]
                    val setTypeHolder: CellViewHolder = holder as CellViewHolder
                    setTypeHolder.setCount.text = setCount.toString()
                    // Starts from all columns hidden, as in the header, so that set cells line up
                    // with the header's visible columns.
                    setTypeHolder.weightValue.visibility = View.GONE
                    setTypeHolder.repsValue.visibility = View.GONE
                    setTypeHolder.durationValue.visibility = View.GONE
                    setTypeHolder.notesValue.visibility = View.GONE

                    if (includeWeightDuration) {
                        // Hiding reps here has no lasting effect if includeWeightReps is also
                        // true, because the next block shows reps again.
                        setTypeHolder.repsValue.visibility = View.GONE
                        setTypeHolder.weightValue.visibility = View.VISIBLE
                        setTypeHolder.durationValue.visibility = View.VISIBLE
                    }
                    if (includeWeightReps) {
                        setTypeHolder.weightValue.visibility = View.VISIBLE
                        setTypeHolder.repsValue.visibility = View.VISIBLE
                    }
                    if (repsOnly) {
                        setTypeHolder.repsValue.visibility = View.VISIBLE
                    }
                    if (durationOnly) {
                        setTypeHolder.durationValue.visibility = View.VISIBLE
                    }

                    val weight = result["weight"]
                    val nf: NumberFormat = NumberFormat.getInstance()
                    // Weights show at most one decimal, so 12.34 becomes 12.3 and 20.0 becomes 20.
                    nf.maximumFractionDigits = 1
                    setTypeHolder.weightValue.text = nf.format(weight).toString()

                    val reps = result["reps"]
                    setTypeHolder.repsValue.text = reps.toString()

                    val duration = result["duration"] as Int
                    val durationFormatter = DurationFormatter(false)
                    setTypeHolder.durationValue.text = durationFormatter.format(duration)

                    val notes = result["notes"] as String
                    // The notes button is always shown. Only its icon marks whether the set has
                    // non-empty notes.
                    setTypeHolder.notesValue.visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(notes)) {
                        setTypeHolder.notesValue.setBackgroundResource(R.drawable.icon_note_on_blue)
                    } else {
                        setTypeHolder.notesValue.setBackgroundResource(R.drawable.icon_note_off)
                    }
                }
            }
        }

        /**
         * Looks up the date text view once, when the holder is created.
         */
        class DateViewHolder internal constructor(
            itemView: View
        ) : RecyclerView.ViewHolder(itemView) {
            var dateValue: TextView = itemView.findViewById(R.id.date)
        }

        /**
         * Holds the column titles shown on a session header row.
         */
        class SetTypeViewHolder internal constructor(
            itemView: View
        ) : RecyclerView.ViewHolder(itemView) {
            var weightTextView: TextView = itemView.findViewById(R.id.weight)
            var repsTextView: TextView = itemView.findViewById(R.id.reps)
            var durationTextView: TextView = itemView.findViewById(R.id.duration)
        }

        /**
         * Holds one set's number, values and notes button, each looked up once per holder.
         */
        class CellViewHolder internal constructor(
            itemView: View
        ) : RecyclerView.ViewHolder(itemView) {
            var setCount: TextView = itemView.findViewById(R.id.setCount)
            var weightValue: TextView = itemView.findViewById(R.id.weightValue)
            var repsValue: TextView = itemView.findViewById(R.id.repsValue)
            var durationValue: TextView = itemView.findViewById(R.id.durationValue)
            var notesValue: ImageButton = itemView.findViewById(R.id.notesValue)
        }
    }
}
