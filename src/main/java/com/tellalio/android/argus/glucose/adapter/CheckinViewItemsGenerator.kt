/*
 * Groups check-ins into dated sections for a list, newest day first, and turns each check-in into
 * zero or more display items by its type string. The public entry wraps the list in an RxJava
 * Observable and reduces it into a TreeMap keyed by each check-in's day. Each map entry then
 * becomes a DaySection, and sections left without items are dropped; the caller's thread blocks
 * until the list is built. Per-type builders format values with the user's units. A
 * consumed-calories check-in that has foods expands into one item per ungrouped food, or one
 * combined item per food group. Day titles come from the shared companion formatter, which each
 * section re-zones before use.
 */
package com.tellalio.android.argus.glucose.adapter

import android.util.Pair
import android.view.View

import com.tellalio.android.argus.addmulticheckin.ui.A1CItem
import com.tellalio.android.argus.addmulticheckin.ui.BloodPressureItem
import com.tellalio.android.argus.addmulticheckin.ui.CheckInItem
import com.tellalio.android.argus.addmulticheckin.ui.ConsumedCaloriesItem
import com.tellalio.android.argus.addmulticheckin.ui.FoodCheckInItem
import com.tellalio.android.argus.addmulticheckin.ui.GlucoseItem
import com.tellalio.android.argus.addmulticheckin.ui.KetonesItem
import com.tellalio.android.argus.addmulticheckin.ui.MedicineItem
import com.tellalio.android.argus.addmulticheckin.ui.MultiFoodCheckInItem
import com.tellalio.android.argus.addmulticheckin.ui.StepsItem
import com.tellalio.android.argus.addmulticheckin.ui.ValueCheckInItem
import com.tellalio.android.argus.addmulticheckin.ui.WeightItem
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.FoodItem
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter
import com.tellalio.android.argus.glucose.GlucoseConverter
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.datetime.DateUtils

import io.reactivex.Observable

import java.text.DateFormat
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap

class CheckinViewItemsGenerator {

    /*
    Public interface
     */
    fun generateFromCheckins(checkins: List<ICheckIn>?, userProfile: UserProfile): List<DaySection> {
        // An empty list yields an empty result, because the reduce below then emits only its empty
        // seed map.
        val expandedCheckIns = Observable.fromIterable(checkins)

        return generateFromCheckins(expandedCheckIns, userProfile)
    }

    /*
    Private implementation
     */
    private fun generateFromCheckins(expandedCheckIns: Observable<ICheckIn>, userProfile: UserProfile): List<DaySection> {
        // The seed TreeMap uses a reversed comparator, so entries iterate latest day first:
        // check-ins on day 1 and day 2 give sections in the order day 2, day 1. One map is created
        // per call and filled in place by each reduce step.
        return expandedCheckIns.reduce(TreeMap<Date, MutableList<ICheckIn>>(createReversedDateStringsComparator())) { sectionsMap, iCheckIn ->
            addCheckinToItsDate(sectionsMap, iCheckIn)
            sectionsMap
        }.toObservable().map { it.entries }.flatMapIterable { it }.flatMap {
            // Each entry becomes an android.util.Pair so createDaySection receives the day key
            // together with that day's check-ins.
            Observable.just(Pair<Date, List<ICheckIn>>(it.key, it.value))
        }.map {
            // A day whose check-ins all have unrecognised types, or only foods without nutrition,
            // gets no items and is removed by the following filter.
            createDaySection(it, userProfile)
        }.filter { it.items.isNotEmpty() }.toList().blockingGet()
    }

    private fun createDaySection(pairsByDay: Pair<Date, List<ICheckIn>>, userProfile: UserProfile): DaySection {
        // The list is never null here, because addCheckinToItsDate stores a list before adding to
        // any key.
        val checkins = pairsByDay.second!!
        // Items keep the input order of the check-ins within a day; one check-in can give several
        // items or none.
        val items = checkins.flatMap { generateItemByType(it, userProfile) }.toMutableList()
        // This changes the shared companion formatter. A day whose first item has no time zone is
        // formatted in the default zone.
        (items.firstOrNull()?.checkIn?.countDateTimeZone()?.toTimeZone() ?: TimeZone.getDefault()).let {
            format.setTimeZone(it)
        }
        // The title uses the pattern "MMM dd yyyy" in the default locale: abbreviated month,
        // two-digit day and four-digit year.
        val formattedDayname = format.format(pairsByDay.first)
        return DaySection(formattedDayname, items)
    }

    private fun generateItemByType(checkin: ICheckIn, userProfile: UserProfile): List<CheckInItem> {
        // Types are matched as exact strings; any other type contributes no item.
        return when (checkin.type) {
            "glucose" -> listOf(createGlucoseItem(userProfile, checkin))
            "a1c" -> listOf(A1CItem(checkin))
            "ketones" -> listOf(createKetonesItem(checkin))
            "bloodpressure" -> listOf(createBloodPressureItem(checkin))
            "consumedcalories" -> createConsumedCaloriesItems(checkin)
            "activity" -> listOf(createValueCheckInItem(checkin))
            "steps" -> listOf(StepsItem(checkin))
            "weight" -> listOf(createWeightItem(userProfile, checkin))
            "medicine" -> listOf(createMedicineItem(checkin))
            else -> emptyList<CheckInItem>()
        }
    }

    private fun createConsumedCaloriesItems(checkin: ICheckIn): List<CheckInItem> {
        val checkins = ArrayList<CheckInItem>()
        // Without foods, one summary item stands for the whole check-in; with foods, only the
        // expanded food items are shown. That can be none at all if no food has nutrition.
        if (checkin.hasFoods()) {
            val foodItemsAndName = expandFoodCheckins(checkin)
            checkins.addAll(foodItemsAndName)
        } else {
            val consumedCaloriesItem = createConsumedCaloriesItem(checkin)
            checkins.add(consumedCaloriesItem)
        }
        return checkins.toList()
    }

    private fun expandFoodCheckins(baseCheckIn: ICheckIn): List<CheckInItem> {
        // Foods without nutrition are left out before grouping, so they never reach the carbs
        // text.
        val foodItems = baseCheckIn.foods.filter { foodItem -> foodItem.hasNutrition() }

        return groupFoodsByGroupId(foodItems, baseCheckIn)
    }

    private fun createKetonesItem(checkin: ICheckIn): KetonesItem {
        val inValue = checkin.value.toFloat()
        val units = "mmol/L"
        // Ketones always show one decimal in mmol/L, so 0.84 becomes "0.8 mmol/L"; String.format
        // uses the default locale's decimal separator.
        val value = String.format("%.1f %s", inValue, units)

        return KetonesItem(checkin, false, value)
    }

    private fun createBloodPressureItem(checkin: ICheckIn): BloodPressureItem {
        val systolic = checkin.getProperty("systolic")
        val diastolic = checkin.getProperty("diastolic")
        // Both properties must be present; for example 120 and 80 give "120/80 mmHg", and if
        // either is missing the text is empty.
        val value = if (systolic != null && diastolic != null) {
            String.format("%s/%s mmHg", systolic.toString(), diastolic.toString())
        } else {
            ""
        }

        return BloodPressureItem(checkin, false, value)
    }

    private fun createValueCheckInItem(checkin: ICheckIn): ValueCheckInItem {
        val type = checkin.type
        var activity: ActivityDefinition? = ActivityDefinitionsProvider.getInstance().getActivityForType(type, checkin.subtype)

        if (activity == null) {
            // When the subtype has no definition, the "hiking" definition of the same type is
            // used; if that is also absent, the non-null assertion on the next line throws.
            activity = ActivityDefinitionsProvider.getInstance().getActivityForType(type, "hiking")
        }

        val icon = ArgusIconMap.getInstance().get(activity!!.icon)
        val iconColor = activity.iconColor
        val durationFormatter = DurationFormatter(true)
        // Active duration is preferred; total duration is used only when the active one formats to
        // an empty text.
        var duration: CharSequence? = durationFormatter.format(checkin.activeDuration)
        if (TextUtils.isEmpty(duration)) {
            duration = durationFormatter.format(checkin.duration)
        }

        val durationValue: String
        if (!TextUtils.isEmpty(duration)) {
            // The formatter always gives "h:mm:ss"; only the first two colon parts are used, so
            // "1:05:00" becomes "1h 05min".
            if (duration.toString().contains(":")) {
                val times = duration.toString().split(":")
                durationValue = if (times.size > 1) {
                    times[0] + "h " + times[1] + "min"
                } else {
                    duration.toString() + " min "
                }
            } else {
                // A duration without a colon is shown as minutes, so "45" becomes "45 min ".
                durationValue = duration.toString() + " min "
            }
        } else {
            durationValue = ""
        }
        // The first letter is upper-cased and the rest lower-cased, so "MORNING RUN" becomes
        // "Morning run".
        val title = activity.title.lowercase().substring(0, 1).uppercase() +
                activity.title.lowercase().substring(1)

        return ValueCheckInItem(checkin, false, icon, iconColor, durationValue, title)
    }

    private fun createMultiFoodCheckInItem(baseCheckIn: ICheckIn, foods: List<FoodItem>): MultiFoodCheckInItem {
        // The item name comes from the base check-in's "name" property, not from any food, and
        // defaults to an empty string.
        val foodName = baseCheckIn.getPropertyAsString("name") ?: ""

        val (foodNutritionDescription, foodNutritionNotes) = createFoodNameAndFoodNotes(foods)

        // Notes are hidden when no food in the group has notes.
        val notesVisibility = when (foodNutritionNotes.length) {
            0 -> View.GONE
            else -> View.VISIBLE
        }

        // groupFoodsByGroupId calls this only for a non-null group id with a non-empty list, so
        // first() and the assertion on its groupRemoteId hold.
        return MultiFoodCheckInItem(
                baseCheckIn = baseCheckIn,
                foodItems = foods,
                name = foodName,
                foodsVisibility = View.VISIBLE,
                foodName = foodNutritionDescription,
                title = null,
                notesVisibility = notesVisibility,
                notesText = foodNutritionNotes,
                groupRemoteId = foods.first().groupRemoteId!!
        )
    }

    private fun createFoodCheckInItem(baseCheckIn: ICheckIn, foodItem: FoodItem): FoodCheckInItem {
        val foodName = baseCheckIn.getPropertyAsString("name") ?: ""

        val (foodNutritionDescription, foodNutritionNotes) = createFoodNameAndFoodNotes(listOf(foodItem))

        val notesVisibility = when (foodNutritionNotes.length) {
            0 -> View.GONE
            else -> View.VISIBLE
        }

        return FoodCheckInItem(
                baseCheckIn = baseCheckIn,
                foodItem = foodItem,
                name = foodName,
                foodsVisibility = View.VISIBLE,
                foodName = foodNutritionDescription,
                title = null,
                notesVisibility = notesVisibility,
                notesText = foodNutritionNotes
        )
    }

    /**
     * Returns the description and the notes text. Every food adds a line that begins with a
     * newline: a named food with 12.34 g of carbs adds "\nApple 12.3g carbs", and an unnamed one
     * adds "\nCarbs 12.3g carbs".
     */
    private fun createFoodNameAndFoodNotes(foodItems: List<FoodItem>): kotlin.Pair<String, String> {
        var foodNutritionDescription = ""
        var foodNutritionNotes = ""

        for (foodItem in foodItems) {
            val carbsFromFoodNutritions = CaloriesManager.getCarbsFromFoodNutritions(foodItem)

            foodNutritionDescription += if (foodItem.hasName()) {
                val name = foodItem.name
                val carbsText = String.format("%.1fg carbs", carbsFromFoodNutritions)
                String.format("\n%s %s", name, carbsText)
            } else {
                val caloriesText = String.format("%.1fg carbs", carbsFromFoodNutritions)
                String.format("\nCarbs %s", caloriesText)
            }
            if (foodItem.hasNotes()) {
                val notes = foodItem.notes
                // Duplicates are found by substring, so a note already contained in an earlier
                // note, such as "tea" after "hot tea", is skipped.
                if (!foodNutritionNotes.contains(notes)) {
                    // After trimIndent, the literal reduces to the note followed by one newline,
                    // so "a" then "b" give "a\nb\n".
                    foodNutritionNotes += ("""
                                ${notes}
    
                                """).trimIndent()
                }
            }
        }

        return kotlin.Pair(foodNutritionDescription, foodNutritionNotes)
    }

    private fun createConsumedCaloriesItem(checkin: ICheckIn): ConsumedCaloriesItem {
        val foodName = checkin.getPropertyAsString("name") ?: ""
        // Carbs are taken from the whole check-in and shown with one decimal, and the notes row is
        // hidden.
        val carbsFromFoodCheckin = CaloriesManager.getCarbsFromFoodCheckin(checkin)
        val foodDescriptionText = String.format("%.1fg carbs", carbsFromFoodCheckin)
        val notesVisibility = View.GONE
        val foodNotesText = ""

        return ConsumedCaloriesItem(checkin, false, foodName, 8, "",
                foodDescriptionText, notesVisibility, foodNotesText)
    }

    private fun createMedicineItem(checkin: ICheckIn): MedicineItem {
        // "0.#" prints at most one decimal and drops a trailing zero, so 2.0 becomes "2" and 2.5
        // stays "2.5".
        val df = DecimalFormat("0.#")
        val value = df.format(checkin.value)
        val units = checkin.getProperty("units")
        val stringValue = String.format("%1\$s %2\$s", value, units)

        return MedicineItem(checkin, false, stringValue)
    }

    private fun createGlucoseItem(userProfile: UserProfile, checkin: ICheckIn): GlucoseItem {
        val units = userProfile.glucoseUnitsOrDefault
        val value = checkin.value
        // mg/dL readings are rounded to a whole number before conversion, so 104.6 becomes 105.0;
        // other units pass the raw value through.
        val stringValue = GlucoseConverter.convertFromServerValue(if (units == "mg/dL")
            Math.round(value).toDouble()
        else
            value, units)
        // A "continuous" subtype, in any letter case, selects the continuous-glucose icon; any
        // other or missing subtype gets the standard icon.
        val iconDrawableName = if (checkin.subtype != null && checkin.subtype.equals(
                        "continuous",
                        ignoreCase = true)) {
            "argus-continuous-bg"
        } else {
            "argus-GB-glucose2"
        }
        val valueText = String.format("%s %s",
                GlucoseConverter.formatGlucose(stringValue), units)
        val iconMap = ArgusIconMap.getInstance()
        val subtypeIcon = iconMap.get(iconDrawableName)

        return GlucoseItem(checkin, false, valueText, subtypeIcon)
    }

    private fun createWeightItem(userProfile: UserProfile, checkin: ICheckIn): WeightItem {
        val unit = userProfile.unitsOrDefault
        // The weight text depends entirely on the user's unit setting, through WeightFormatter.
        val value = WeightFormatter(unit).format(checkin.value)
        return WeightItem(checkin, false, value)
    }

    private fun groupFoodsByGroupId(food: List<FoodItem>, baseCheckIn: ICheckIn): List<CheckInItem> {
        // Foods are sorted newest first. The LinkedHashMap below keeps keys in first-seen order,
        // so each group appears at the position of its newest food.
        val sortedFood = food.sortedWith(Comparator { a, b -> compareValues(b.timestamp, a.timestamp) })

        val foodByGroupId = LinkedHashMap<String?, MutableList<FoodItem>>()
        for (foodElem in sortedFood) {
            val groupRemoteIdKey = foodElem.groupRemoteId
            val groupByGriupRemoteId: MutableList<FoodItem> = foodByGroupId[groupRemoteIdKey]
                    ?: ArrayList<FoodItem>().also { foodByGroupId[groupRemoteIdKey] = it }
            groupByGriupRemoteId.add(foodElem!!)
        }

        val checkInItems = ArrayList<CheckInItem>()
        for (groupedFood in foodByGroupId) {
            val groupRemoteId = groupedFood.key
            val foods = groupedFood.value
            // Foods without a group id are not merged; each becomes its own FoodCheckInItem.
            if (groupRemoteId == null) {
                for (food in foods) {
                    checkInItems.add(createFoodCheckInItem(baseCheckIn, food))
                }
                continue
            }
            if (foods.isEmpty()) {
                continue
            }
            val multiFoodCheckInItem = createMultiFoodCheckInItem(baseCheckIn, foods)
            checkInItems.add(multiFoodCheckInItem)
        }
        return checkInItems
    }

    private fun mapFoodTags(tagsObject: Any?): List<String>? {
        return tagsObject?.let { it as List<String> }
    }

    private fun createReversedDateStringsComparator(): Comparator<Date> {
        return Comparator { lhs, rhs ->
            try {
                // Swapping the arguments reverses natural date order: comparing day 1 with day 2
                // gives a positive result, so day 2 sorts first.
                rhs.compareTo(lhs)
            } catch (e: ParseException) {
                e.printStackTrace()
                0
            }
        }
    }

    private fun addCheckinToItsDate(map: MutableMap<Date, MutableList<ICheckIn>>, iCheckIn: ICheckIn) {
        val timeToFormat = iCheckIn.timeStamp

        try {
            // Resetting the time means every check-in from the same day maps to one key, since the
            // TreeMap matches keys through the comparator and equal instants compare as 0.
            val date = DateUtils.resetTimeInDate(Date(timeToFormat))
            val hasCheckedinForDate = map.containsKey(date)
            if (!hasCheckedinForDate || map[date] == null) {
                map[date] = ArrayList<ICheckIn>()
            }
            val list = map[date]
            list?.add(iCheckIn)
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e("ViewGenerator:", "Failed to add checkin to date", e)
        }
    }

    companion object {
        const val DEFAULT_SERVING_WEIGHT = 1.0
        /**
         * The formatter is a single static instance shared by every generator, and
         * createDaySection changes its time zone on each call.
         */
        @JvmField
        var format: DateFormat = SimpleDateFormat("MMM dd yyyy", Locale.getDefault())
    }
}
