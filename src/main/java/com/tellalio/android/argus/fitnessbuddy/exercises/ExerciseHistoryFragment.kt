/*
 * Shows the logged history of one exercise: the fragment loads the user profile, asks
 * CheckinDataHolder.provider for check-ins, collects every set recorded for exerciseId, and lists
 * them by day in a RecyclerView under summary totals. The callback passed to showCheckinsData does
 * the work. It groups non-draft sets into a TreeMap keyed by a day value and flattens that map
 * into a list of single-key row maps ("date", "header" or "sets"). It also works out which columns
 * any set uses and hands the list to MultiViewTypeAdapter. The adapter picks a row layout from
 * each map's key and shows or hides the weight, reps and duration columns using four flags shared
 * by every row.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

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
import com.tellalio.android.argus.utils.Common
import com.tellalio.android.argus.utils.ConvertersUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.fitnessbuddy.common.WrongViewType

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TreeMap

class ExerciseHistoryFragment : BaseFragment() {
    /**
     * Filled in by the getUser subscription in onViewCreated. The check-in callback and the
     * adapter read it with !!, so it must be set before that callback runs, or a
     * NullPointerException is thrown.
     */
    var profile: UserProfile? = null
    /**
     * Compared as a string against each exercise's "exercise_id" entry. A set is only shown when
     * that entry equals exerciseId.toString().
     */
    var exerciseId: Long = 0

    interface GetCheckinListener {
        fun getResult(checkins: ArrayList<CheckIn>)
    }

    /**
     * Implemented by the anonymous object passed to showCheckinsData. The check-ins it receives
     * are the only source of rows and totals on this screen.
     */
    interface GetWorkoutHistoryCheckins {
        fun getHistoryCheckinsData(checkins: ArrayList<CheckIn>)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exercise_history, container, false)
    }

    /**
     * The running totals and column flags below are locals captured by the callback's closure.
     * They are only final once the callback has looped over every check-in.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var totalVolume = 0.0
        var totalDuration = 0.0
        var totalSession = 0
        var maxVolume = 0.0
        var hasDuration = false
        var weightReps = false
        var weightDuration = false
        var repsOnly = false
        var durationOnly = false

        disposeOnDetach(
            TestProfileRepositoryImpl.getUser()
                .subscribe({
                    profile = it
                }, {
                    logOnError(it)
                })
        )

        val dicExerciseData = TreeMap<Long, ArrayList<HashMap<String, Any?>>>()
        val workoutHistoryData = ArrayList<HashMap<String, Any?>>()
        var exercisesName = ""
        // Placeholders: an empty name and a session count of 0, shown until the callback
        // overwrites both with real values.
        requireView().findViewById<XMLTypefaceTextView>(R.id.exercise_name).text = exercisesName
        requireView().findViewById<XMLTypefaceTextView>(R.id.total_volume).text =
            String.format(getString(R.string.total_volume), totalSession)

        CheckinDataHolder.provider.showCheckinsData(object : GetWorkoutHistoryCheckins {
            override fun getHistoryCheckinsData(checkins: ArrayList<CheckIn>) {
                for (checkin in checkins) {
                    if (checkin.containsProperty("exercises")) {
                        val exercisesList =
                            checkin.getProperty("exercises") as ArrayList<HashMap<String, Any>>
                        for (exercisePropertyMap in exercisesList) {
                            // Matches by string equality only, so the stored id must be a string
                            // for a set to be picked up.
                            if (exercisePropertyMap["exercise_id"] == exerciseId.toString()) {
                                exercisesName = exercisePropertyMap["exercise_name"].toString()
                                var dateWiseDistanceDur = ArrayList<HashMap<String, Any?>>()
                                val myTimeStamp = checkin.timeStamp
                                // The day value is the TreeMap key, so every occurrence of the
                                // exercise with the same day value shares one list, and days are
                                // kept sorted.
                                val countInDays: Long =
                                    Common.countTimeStampInDays(myTimeStamp, null)

                                // If a list for this day already exists, it is reused so that
                                // later check-ins on the same day append to it. Otherwise the
                                // fresh empty list from above is kept.
                                if (dicExerciseData.isEmpty()) {
                                    dateWiseDistanceDur = ArrayList()
                                } else if (dicExerciseData.containsKey(countInDays)) {
                                    dateWiseDistanceDur = dicExerciseData.get(countInDays)!!
                                }

                                val exerciseSet: ArrayList<HashMap<String, Any?>> =
                                    exercisePropertyMap["sets"] as ArrayList<HashMap<String, Any?>>

                                if (exerciseSet.isNotEmpty()) {
                                    var dateWiseTotalVol = 0.0
                                    for (entry in dateWiseDistanceDur) {
                                        if (entry["volume"] != null)
                                            dateWiseTotalVol += entry["volume"] as Double
                                    }

                                    val setsPerDate = ArrayList<HashMap<String, Any?>>()
                                    var headerShown = false

                                    for (j in exerciseSet.indices) {
                                        val hashMap = HashMap<String, Any?>()
                                        // A set whose "draft" flag is true is skipped. A set with
                                        // no "draft" key is kept.
                                        if (exerciseSet[j].containsKey("draft")) {
                                            val isDraft =
                                                exerciseSet[j]["draft"] as Boolean
                                            if (isDraft)
                                                continue
                                        }
                                        // Adds one header per exercise occurrence, at its first
                                        // non-draft set. totalSession therefore counts
                                        // occurrences, not distinct days: two check-ins on the
                                        // same day give two headers and a total of 2.
                                        if (!headerShown) {
                                            val headerData = HashMap<String, Any?>()
                                            headerData["date"] = myTimeStamp
                                            headerData["header"] = true
                                            setsPerDate.add(headerData)
                                            headerShown = true
                                            // An occurrence whose sets are all drafts never gets
                                            // here, so it adds no header and does not count as a
                                            // session.
                                            totalSession++
                                        }

                                        val weightKg: Number = if (exerciseSet[j].containsKey(
                                                "weight"
                                            )
                                        ) {
                                            exerciseSet[j]["weight"] as Number
                                        } else 0.0
                                        var weight = weightKg

                                        // Weights are stored in kilograms and converted only for
                                        // imperial profiles. The converted value is what is stored
                                        // in the row, shown, and used for volume.
                                        val unitsOrDefault = profile!!.unitsOrDefault
                                        if (unitsOrDefault == UnitsType.IMPERIAL)
                                            weight =
                                                ConvertersUtils.getWeightConverter(unitsOrDefault)
                                                    .convertFromSIUnits(weightKg.toDouble())

                                        val reps: Int = if (exerciseSet[j].containsKey("reps")) {
                                            exerciseSet[j]["reps"] as Int
                                        } else 0

                                        val duration: Int =
                                            if (exerciseSet[j].containsKey("duration")) {
                                                exerciseSet[j]["duration"] as Int
                                            } else 0

                                        val note: String = if (exerciseSet[j].containsKey("notes")) {
                                            exerciseSet[j]["notes"] as String
                                        } else ""

                                        // A missing duration or weight counts as 1 for the volume
                                        val volumeDuration = if (duration == 0) 1 else duration
                                        val volumeWeight: Number = if (weight == 0.0) 1.0 else weight

                                        val volume: Double = volumeWeight.toDouble() * volumeDuration * reps

                                        // These totals cover every non-draft matching set across
                                        // all check-ins. They feed the summary figure shown after
                                        // the loop.
                                        totalDuration += duration
                                        totalVolume += volume
                                        hasDuration = true

                                        // The set number is the index in the full list, drafts
                                        // included. If the first set is a draft, the first row
                                        // shown is numbered 2.
                                        hashMap["set"] = j + 1
                                        hashMap["reps"] = reps
                                        hashMap["weight"] = weight
                                        hashMap["duration"] = duration
                                        hashMap["notes"] = note
                                        hashMap["volume"] = volume
                                        // Row data keeps a reference to the whole exercise map it
                                        // came from, not a copy.
                                        hashMap["exerciseCheckin"] = exercisePropertyMap

                                        dateWiseTotalVol += volume

                                        val setsData = HashMap<String, Any?>()
                                        // Each set is wrapped under a single "sets" key. The
                                        // flattening step and the adapter identify a set row by
                                        // that key.
                                        setsData["sets"] = hashMap
                                        setsPerDate.add(setsData)
                                    }
                                    dateWiseDistanceDur.addAll(setsPerDate)
                                    if (dateWiseTotalVol > maxVolume)
                                        maxVolume = dateWiseTotalVol

                                    // Only non-empty lists are stored. An occurrence made only of
                                    // drafts, on a day with no other data, leaves no entry in the
                                    // map.
                                    if (dateWiseDistanceDur.size > 0)
                                        dicExerciseData[countInDays] = dateWiseDistanceDur
                                }
                            }
                        }
                    }
                }
                // Each header entry holds both "date" and "header", so it expands into two rows
                // here, a date row followed by a header row. Set entries are copied whole. Days
                // come out in ascending order of the day value, so the list follows the dates.
                val cursor = dicExerciseData.entries.iterator()
                while (cursor.hasNext()) {
                    val pairs = cursor.next()
                    val exerciseDataList = pairs.value
                    for (exerciseDataHashMap in exerciseDataList) {
                        if (exerciseDataHashMap.containsKey("date")) {
                            val newHashMap = HashMap<String, Any?>()
                            newHashMap["date"] = exerciseDataHashMap["date"] as Long
                            workoutHistoryData.add(newHashMap)
                        }
                        if (exerciseDataHashMap.containsKey("header")) {
                            val headerHashmap = HashMap<String, Any?>()
                            headerHashmap["header"] = exerciseDataHashMap["header"] as Boolean
                            workoutHistoryData.add(headerHashmap)
                        }
                        if (exerciseDataHashMap.containsKey("sets")) {
                            // The copy is shallow, so the inner "sets" map is shared with the
                            // TreeMap's entry rather than duplicated.
                            val setHashMap = HashMap<String, Any?>(exerciseDataHashMap)
                            workoutHistoryData.add(setHashMap)
                        }
                    }
                }
                // The name shown is the last one matched in check-in order, even if earlier
                // check-ins spelled it differently.
                requireView().findViewById<XMLTypefaceTextView>(R.id.exercise_name).text =
                    exercisesName
                requireView().findViewById<XMLTypefaceTextView>(R.id.total_volume).text =
                    String.format(getString(R.string.total_volume), totalSession)

                // Zero fraction digits, so a total volume of 1234.6 shows as 1,235 in an English
                // locale.
                val nf = NumberFormat.getInstance()
                nf.maximumFractionDigits = 0

                // When no set contributed volume, the summary shows the formatted total duration
                // instead of a volume figure.
                if (totalVolume == 0.0) {
                    val durationFormatter = DurationFormatter(false)
                    requireView().findViewById<XMLTypefaceTextView>(R.id.number_of_workouts).text =
                        durationFormatter.format(totalDuration)
                } else {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.number_of_workouts).text =
                        nf.format(totalVolume)
                }

                // Each flag turns on if any single set has that combination, and they can be true
                // together. They are shared by every header and set row, so one weighted set makes
                // the weight column appear for every day.
                for (item in workoutHistoryData) {
                    if (item.containsKey("sets")) {
                        val set = item["sets"] as HashMap<String, Any>
                        val weight = set["weight"] as Number
                        val reps = set["reps"] as Int
                        val duration = set["duration"] as Int

                        if ((weight.toDouble() > 0.0) && reps > 0)
                            weightReps = true
                        if ((weight.toDouble() > 0.0) && duration > 0)
                            weightDuration = true
                        if (reps > 0 && weight == 0.0)
                            repsOnly = true
                        if (duration > 0 && reps == 0)
                            durationOnly = true
                    }
                }

                // A new adapter is built on each callback run. It reads the flattened list in
                // place, so changes to workoutHistoryData show up in it.
                val adapter = MultiViewTypeAdapter(
                    profile!!,
                    workoutHistoryData,
                    weightReps,
                    weightDuration,
                    repsOnly,
                    durationOnly
                )
                val linearLayoutManager = LinearLayoutManager(activity)
                val mRecyclerView = view.findViewById<RecyclerView>(R.id.history_recyclerView)
                mRecyclerView.layoutManager = linearLayoutManager
                mRecyclerView.adapter = adapter
            }
        })
    }

    /**
     * Rows are plain maps, each with exactly one key as built by the fragment: "date" holds a
     * timestamp, "header" a boolean, and "sets" a map of set fields.
     */
    class MultiViewTypeAdapter(
        private val userProfile: UserProfile,
        private val dataSet: ArrayList<HashMap<String, Any?>>,
        private val weightReps: Boolean,
        private val weightDuration: Boolean,
        private val repsOnly: Boolean,
        private val durationOnly: Boolean
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        class CellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var setCount: TextView = itemView.findViewById(R.id.setCount)
            var weightValue: TextView = itemView.findViewById(R.id.weightValue)
            var repsValue: TextView = itemView.findViewById(R.id.repsValue)
            var durationValue: TextView = itemView.findViewById(R.id.durationValue)
            var notesValue: ImageButton = itemView.findViewById(R.id.notesValue)
        }

        class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var dateValue: TextView = itemView.findViewById(R.id.date)
        }

        class SetTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var weightTextView: TextView = itemView.findViewById(R.id.weight)
            var repsTextView: TextView = itemView.findViewById(R.id.reps)
            var durationTextView: TextView = itemView.findViewById(R.id.duration)
        }

        /**
         * The first key decides the type: "date" is 0, "header" is 1, "sets" is 2. This works
         * because each row map built by the fragment has a single key. A map with no keys or an
         * unknown key falls back to 0, the date layout.
         */
        override fun getItemViewType(position: Int): Int {
            val view = dataSet[position]
            for (key in view.keys) {
                return when (key) {
                    "date" -> 0
                    "header" -> 1
                    "sets" -> 2
                    else -> 0
                }
            }
            return 0
        }

        /**
         * Type 1 uses the set view layout as a column header row and type 2 uses the cell layout
         * for one set. Any other type throws WrongViewType.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View
            val viewHolder: RecyclerView.ViewHolder
            when (viewType) {

                0 -> {
                    view = LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.exercise_history_date_cell, viewGroup, false)
                    viewHolder = DateViewHolder(view)
                }
                1 -> {
                    view = LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.exercise_history_set_view, viewGroup, false)
                    viewHolder = SetTypeViewHolder(view)
                }
                2 -> {
                    view = LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.exercise_history_cell_view, viewGroup, false)
                    viewHolder = CellViewHolder(view)
                }
                else -> {
                    throw WrongViewType()
                }
            }
            return viewHolder
        }

        /**
         * Loops over the row's keys, but rows carry only one key, so exactly one branch runs. The
         * cast in each branch relies on getItemViewType having picked the matching holder.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, listPosition: Int) {
            val view = dataSet[listPosition]
            for (key in view.keys) {
                when (key) {
                    "date" -> {
                        val date = view["date"] as Long
                        // The long is read as milliseconds since the epoch and formatted in the
                        // device's default locale and time zone, giving the weekday, month, day
                        // and year, then the 12-hour time.
                        val dtm = SimpleDateFormat("EEEE MMM dd, yyyy' at 'hh:mm a").format(Date(date))
                        (viewHolder as DateViewHolder).dateValue.text = dtm
                    }
                    "header" -> {
                        val set = viewHolder as SetTypeViewHolder
                        // All columns start hidden because holders are recycled; without this
                        // reset, a column shown for an earlier row could stay visible.
                        set.weightTextView.visibility = View.GONE
                        set.repsTextView.visibility = View.GONE
                        set.durationTextView.visibility = View.GONE

                        // The label follows the profile's units, matching the conversion applied
                        // to weights when the rows were built.
                        if (UnitsType.IMPERIAL == userProfile.unitsOrDefault)
                            set.weightTextView.text = "WEIGHT (LBS)"
                        else
                            set.weightTextView.text = "WEIGHT (KG)"

                        if (weightReps) {
                            set.weightTextView.visibility = View.VISIBLE
                            set.repsTextView.visibility = View.VISIBLE
                        }
                        if (weightDuration) {
                            set.weightTextView.visibility = View.VISIBLE
                            set.durationTextView.visibility = View.VISIBLE
                        }
                        if (repsOnly)
                            set.repsTextView.visibility = View.VISIBLE
                        if (durationOnly)
                            set.durationTextView.visibility = View.VISIBLE
                    }
                    "sets" -> {
                        val set = view["sets"] as HashMap<String, Any>

                        val count = set["set"]
                        val type = viewHolder as CellViewHolder
                        type.setCount.text = count.toString()
                        // Reset first for the same recycling reason. The flags then show the union
                        // of the columns any set uses, so a set can show an empty-looking 0 in a
                        // column another set needed.
                        type.weightValue.visibility = View.GONE
                        type.repsValue.visibility = View.GONE
                        type.durationValue.visibility = View.GONE
                        type.notesValue.visibility = View.GONE

                        if (weightDuration) {
                            type.repsValue.visibility = View.GONE
                            type.weightValue.visibility = View.VISIBLE
                            type.durationValue.visibility = View.VISIBLE
                        }
                        if (weightReps) {
                            type.weightValue.visibility = View.VISIBLE
                            type.repsValue.visibility = View.VISIBLE
                        }
                        if (repsOnly)
                            type.repsValue.visibility = View.VISIBLE
                        if (durationOnly)
                            type.durationValue.visibility = View.VISIBLE

                        // At most one decimal place: 44.09 lbs shows as 44.1 and 20.0 shows as 20.
                        type.weightValue.text =
                            NumberFormat.getInstance().apply { maximumFractionDigits = 1 }
                                .format(set["weight"]).toString()
                        val repsValue = set["reps"]
                        type.repsValue.text = repsValue.toString()
                        val durationValue = set["duration"] as Int
                        val durationFormatter = DurationFormatter(false)
                        type.durationValue.text = durationFormatter.format(durationValue)
                        val note = set["notes"] as String
                        // The notes button is always shown. Its icon only tells whether the set
                        // has a non-empty note.
                        type.notesValue.visibility = View.VISIBLE
                        if (!TextUtils.isEmpty(note)) {
                            type.notesValue.setBackgroundResource(R.drawable.icon_note_on_blue)
                        } else {
                            type.notesValue.setBackgroundResource(R.drawable.icon_note_off)
                        }
                    }
                }
            }
        }

        /**
         * Counts every row, including date and header rows, not just sets.
         */
        override fun getItemCount(): Int {
            return dataSet.size
        }
    }
}
