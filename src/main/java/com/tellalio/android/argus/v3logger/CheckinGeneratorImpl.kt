/*
 * Turns logger category models into server check-ins and hands food entries to a background edit
 * service, logging an analytics event for each kind of entry along the way. create picks a branch
 * by the model's runtime type, then stamps every resulting check-in with the model's social data,
 * timestamp and group id. updateFoodCheckin turns calorie models into food search records, either
 * built from a quick-add or taken from the model and changed in place, and starts
 * EditFoodCheckinService once for the whole batch. All analytics calls go through one logger
 * shared by every instance.
 */
package com.tellalio.android.argus.v3logger

import android.content.Context
import android.net.Uri

import com.tellalio.android.argus.addmulticheckin.model.CheckinBuilder
import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.api.model.Privacy
import com.tellalio.android.argus.api.model.ServingSizeData
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.glucose.GlucoseConverter
import com.tellalio.android.argus.glucose.service.EditFoodCheckinService
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.ConvertersUtils
import com.tellalio.android.argus.utils.datetime.MealTimeHelper
import com.tellalio.android.argus.utils.units_converts.KilometerUnitsConverter
import com.tellalio.android.argus.utils.units_converts.MileUnitsConverter

class CheckinGeneratorImpl : CheckinGenerator {

    /**
     * Resolved once when the generator is constructed, and used only to start the food edit
     * service.
     */
    val context: Context = AppContextProvider.getContext()

    companion object {
        // Held in the companion, so every generator instance logs through the same logger.
        private val cleverTapEventsHelper = CleverTapEventsLogger()
    }

    /**
     * Returns one check-in per measurement model, or one per medicine for MedicinesListModel; any
     * other model type throws IllegalArgumentException before anything is logged or built.
     */
    override fun create(model: CategoryModel, profile: UserProfile, groupId: String): List<CheckIn> {
        return when (model) {
            is BloodGlucoseModel -> {
                val checkIn = CheckIn("glucose").apply {
                    // The event fires before the value is set, so a null glucose throws from the
                    // !! below only after the event has been logged.
                    logGBEvents("glucose", model, "Blood Glucose Added")
                    // The reading is converted with the given profile before it is stored.
                    setProperty("value", GlucoseConverter.convertToServerValue(model.glucose!!, profile))
                }
                listOf(checkIn)
            }
            is BloodPressureModel -> {
                logGBEvents("bloodpressure", model, "Blood Pressure Added")
                val checkin = CheckIn("bloodpressure").apply {
                    setProperty("systolic", model.systolic)
                    setProperty("diastolic", model.diastolic)
                    setProperty("heartrate", model.hr)
                }
                listOf(checkin)
            }
            is KetonesModel -> {
                logGBEvents("ketones", model, "Ketones Added")
                val checkIn = CheckIn("ketones").apply {
                    setProperty("value", model.ketones)
                }
                listOf(checkIn)
            }
            is A1CModel -> {
                logGBEvents("a1c", model, "A1C Added")
                val checkin = CheckIn("a1c").apply {
                    setProperty("value", model.a1c)
                }
                listOf(checkin)
            }
            is MedicineModel -> {
                listOf(createMedicineCheckIn(model, profile))
            }
            is WeightModel -> {
                cleverTapEventsHelper.logBodyWeightEvent("Body Weight - Complete", false)
                val checkIn = CheckIn("weight").apply {
                    // A null weight throws here, after the completion event has already been
                    // logged.
                    val weightUnits = model.weightInUserUnits!!
                    // Converted from the profile's units, or its default units, to the SI value
                    // before storing; body fat is stored as given, possibly null.
                    val weightInKg = ConvertersUtils.getWeightConverter(profile.unitsOrDefault).convertToSIUnits(weightUnits)
                    setProperty("value", weightInKg)
                    setProperty("fat", model.bodyFat)
                }
                listOf(checkIn)
            }
            is ExerciseModel -> {
                val checkIn = CheckIn(model.activity!!).apply {
                    // Minutes become seconds, so 30 minutes stores 1800; a missing duration stores
                    // 0.
                    val duration = (model.durationInMinutes?.times(60)) ?: 0
                    val type = this.subtype ?: this.type
                    // Dividing back by 60 logs whole minutes, so 1800 seconds logs 30; the
                    // check-in's type stands in when it has no subtype.
                    cleverTapEventsHelper.logExerciseEvent("Cardio Activity Added", "Manual", type, duration / 60, false)
                    setProperty("duration", duration)

                    // Imperial profiles use the mile converter and every other unit setting uses
                    // the kilometre one; a missing distance is stored as 0.0.
                    val converter = when {
                        profile.unitsOrDefault == UnitsType.IMPERIAL -> MileUnitsConverter()
                        else -> KilometerUnitsConverter()
                    }
                    setProperty("distance", model.distanceInKm?.let { converter.convertToSIUnits(it) } ?: 0.0)
                }
                listOf(checkIn)
            }
            is MedicinesListModel -> {
                // Each medicine becomes its own check-in, and each one logs its own Medicine Added
                // event.
                model.medicines.map { medicine -> createMedicineCheckIn(medicine, profile) }.toList()
            }
            else -> throw IllegalArgumentException("This type of model is not supported!")
        }.onEach { checkIn: CheckIn ->
            createSocialData(model.socialModel)?.addCheckInSocialData(checkIn)
            checkIn.setTimestamp(model.socialModel.timestamp)
            checkIn.groupRemoteId = groupId
        }
    }

    /**
     * Every entry in food must carry a quick-add or a food record, otherwise the whole call throws
     * before the service is started.
     */
    override fun updateFoodCheckin(food: List<CaloriesModel>, profile: UserProfile, groupId: String, timestamp: Long?) {
        val foodSearchList = food.map { model ->
            model.quickAdd?.let { createQuickFoodAdd(it, model) }
                    ?: model.food?.also {
                        // The model's own FoodSearchData is changed in place, so the caller's
                        // object ends up with this group and timestamp, even when the timestamp is
                        // null.
                        it.groupId = groupId
                        it.timestamp = timestamp
                        when (it.type) {
                            "quick" -> cleverTapEventsHelper.logEvent("Calories - Meal Created")
                            "recipe" -> cleverTapEventsHelper.logEvent("Calories - Recipe Created")
                            else -> cleverTapEventsHelper.logEvent("Calories - Food Item Search")
                        }
                    }
                    ?: throw IllegalArgumentException("Can't pass food model that is neither quick add of foodsearchdata")
        }
        // Falls back from the given timestamp to the first model's social timestamp, then to the
        // current time; an empty food list still starts the service with the current time.
        val actualTimestamp = timestamp ?: food.firstOrNull()?.socialModel?.timestamp ?: System.currentTimeMillis()
        EditFoodCheckinService.start(context, emptyList(), foodSearchList, Privacy.DEFAULT_VALUE, groupId, actualTimestamp, actualTimestamp)
    }

    /**
     * Builds one single-serving food record from the quick-add values, with a fresh remote id and
     * a meal label chosen by MealTimeHelper.
     */
    private fun createQuickFoodAdd(quickAdd: QuickAddCarbs, model: CaloriesModel) = FoodSearchData().apply {
        totalServings = 1.0
        totalServings = 1.0
        nutrition = mutableMapOf<String, Double>().apply {
            // Only the nutrients that were entered go into the map; carbs are divided by 1000, so
            // 25000 is stored as 25.0.
            quickAdd.calories?.let { calories -> put("calories", calories.toDouble()) }
            quickAdd.carbs?.let { carbs -> put("totalCarbs", carbs.toDouble() / 1000) }
        }
        meal = MealTimeHelper.getMealLabelByTimeOfDay()
        timestamp = model.socialModel.timestamp
        servingSize = ServingSizeData().apply {
            unit = "1 serving"
            servingWeight = "1"
        }.also { servingSize -> servingSizes = listOf(servingSize) }
        id = APIObjectUtils.generateNewRemoteId()
        type = "quick"

        cleverTapEventsHelper.logEvent("Calories - Quick Add")
        // Tags and notes replace the record's values only when present, so a null leaves the
        // record's own values.
        model.socialModel.tags?.let { socialTags -> tags = socialTags }
        model.socialModel.notes?.let { socialNotes -> note = socialNotes }
    }

    /**
     * Swaps each server tag for its display text from the tag list for checkinType and keeps tags
     * with no match unchanged; with no tags the event is still logged with an empty list.
     */
    private fun logGBEvents(checkinType: String, model: CategoryModel, eventName: String) {
        val tagsToShow = mutableListOf<String>()
        val typeTags = TagListFactory.getInstance().getTagsByType(checkinType)
        model.socialModel.tags?.forEach { tag ->
            val tagFromList = findTagElementByServerTag(typeTags, tag)
            if (tagFromList == null) {
                tagsToShow.add(tag)
            } else {
                tagsToShow.add(tagFromList.text)
            }
        }
        cleverTapEventsHelper.logGluscoseBuddyEvent(eventName, tagsToShow)
    }

    /**
     * Returns the first element whose server tag equals serverName ignoring case, or null.
     */
    private fun findTagElementByServerTag(tags: List<TagElement>, serverName: String) = tags.find { tagElement ->
        serverName.equals(tagElement.serverTag, true)
    }

    /**
     * Logs the event first, then fills the medicine fields through CheckinBuilder and returns
     * whatever build produces.
     */
    private fun createMedicineCheckIn(model: MedicineModel, profile: UserProfile): CheckIn = CheckIn("medicine").let { checkIn ->
        logGBEvents("medicine", model, "Medicine Added")
        CheckinBuilder(checkIn, profile).apply {
            setValue("medicine_id", model.medicine.id)
            setValue("insulin_type", model.medicine.insulin_type)
            setValue("name", model.medicine.name)
            setValue("units", model.medicine.units)
            setValue("value", model.medicine.dosage)
        }.build()
    }

    /**
     * The image is parsed into a Uri only when a URL is present; privacy is always the default
     * value, whatever the model holds.
     */
    private fun createSocialData(social: SocialModel): CheckInSocialDataBundle =
            CheckInSocialDataBundle().apply {
                imageUri = social.imageUrl?.let { Uri.parse(social.imageUrl) }
                note = social.notes
                setServerTags(social.tags)
                privacy = Privacy.DEFAULT_VALUE.intValue
            }
}
