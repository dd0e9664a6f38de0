/*
 * Models a user's profile as one mutable object. Jackson reads and writes it as JSON, and Android
 * components pass it around as a Parcelable. Most fields are nullable, and paired ifNull getters
 * or OrDefault properties turn a missing value into a caller-supplied or fixed default, so null
 * means "not set" throughout. Custom Jackson (de)serializers handle the birthday date and the
 * free-form goal map, while goal lookups go to the shared GoalCache rather than to this object's
 * maps. The companion keeps one premium status for the whole process, cached in memory and
 * persisted as JSON in private SharedPreferences, and top-level extensions add goal-map
 * parcelling, login and premium checks and heart-rate estimates.
 */
package com.tellalio.android.argus.api.model

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.goal.AZGoal
import com.tellalio.android.argus.goal.GoalCache
import com.tellalio.android.argus.localization.LocaleServiceImpl
import com.tellalio.android.argus.logs.UserProfileLogger
import com.tellalio.android.argus.logs.UserProfileLoggerImpl
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ParcelHelper
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.Period

/**
 * A user's profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true, value = ["argus_showStepsBadge", "argus_automaticRunDetection",
    "argus_savePhotosToCameraRoll"])
/**
 * Null properties are left out of the JSON output, unknown incoming keys are ignored, and the
 * three keys listed above are dropped even when they are present.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class UserProfile(

    @JsonProperty("suggested_meal_plan_identifier")
    var suggestedMealPlan: String? = null,

    @JsonProperty("selected_meal_plan_identifier")
    var selectedMealPlan: String? = null,

    @JsonProperty("email_healthline_articles")
    var healthlineArticles: Boolean? = null,

    @JsonProperty("favorited_recipes")
    var favouriteRecipes: MutableList<String?>? = ArrayList(),

    @JsonProperty("id")
    var id: String? = null,

    @JsonProperty("email")
    var email: String? = null,

    @JsonProperty("name")
    var name: String? = null,

    @JsonProperty("first_name")
    var firstName: String? = null,

    @JsonProperty("last_name")
    var lastName: String? = null,

    @JsonProperty("selected_program_identifier")
    var healthProgram: String? = null,

    @JsonProperty("birthday")
    @JsonSerialize(using = UserProfileBirthdayDateSerializer::class)
    @JsonDeserialize(using = UserProfileBirthdayDateDeserializer::class)
    var birthday: Date? = null,

    @JsonProperty("units")
    var units: UnitsType? = null,

    @JsonProperty("height")
    var height: Double? = null,

    @JsonProperty("weight")
    var weight: Double? = null,

    @JsonProperty("weight_timestamp")
    var weightTimestamp: Long? = null,

    @JsonProperty("target_weight")
    var targetWeight: Double? = null,

    @JsonProperty("modified")
    var modified: Date? = null,

    @JsonProperty("bodyType")
    var bodyType: BodyType? = null,

    @JsonProperty("picture")
    var picture: String? = null,

    @JsonProperty("background")
    var background: String? = null,

    @JsonProperty("gender")
    var gender: Gender? = null,

    @JsonProperty("timezone_id")
    private var mTimeZoneId: String? = null,

    @JsonProperty("defaultPrivacy")
    var defaultPrivacySettings: PrivacySettings? = null,

    @JsonProperty("walkingStrideLength")
    var walkingStrideLength: Double? = null,

    @JsonProperty("runningStrideLength")
    var runningStrideLength: Double? = null,

    /**
     * true if the running stride length and the walking stride length should be automatically
     * calculated.
     */
    @JsonProperty("argus_automaticStrideCalculation")
    private var mAutomaticStrideCalculation: Boolean? = null,

    /**
     * Whether the app saves the photos taken to the gallery.
     */
    @JsonProperty("argus_android_savePhotosToGallery")
    var isSavePhotosToGalleryEnabled: Boolean? = null,

    @JsonProperty("about")
    var about: String? = null,

    @JsonProperty("argus_android_location_client_type")
    var locationClientType: LocationClientType? = null,

    /**
     * Whether the app vibrates on ringtone or not.
     */
    @JsonProperty("vibrate")
    var isVibrateEnabled: Boolean? = null,

    @JsonProperty("ringtone")
    var ringtone: String? = null,

    @JsonProperty("wakeUpPhase")
    var wakeUpPhase: Int? = null,

    /**
     * Whether the app should enable the snooze option or not.
     */
    @JsonProperty("snoozeEnable")
    var isSnoozeEnabled: Boolean? = null,

    @JsonProperty("snoozeType")
    var snoozeType: SnoozeType? = null,

    @JsonProperty("duration")
    var snoozeDuration: Int? = null,

    @JsonProperty("ringtoneVolume")
    var ringtoneVolume: Double? = null,

    @JsonProperty("resting")
    var restingHR: Double? = null,

    @JsonProperty("maximum")
    var maximumHR: Double? = null,

    @JsonProperty("basedonage")
    var isBasedOnAgeEnabled: Boolean? = null,

    @JsonProperty("autostop")
    private var mAutoMeasureStop: Boolean? = null,

    @JsonProperty("IHRHeartHealthCircles")
    private var mHeartHealthCircle: Boolean? = null,

    @JsonProperty("tags")
    private var mTags: Boolean? = null,

    @JsonProperty("beep_with_pulse")
    var beepWithPulse: Boolean? = null,

    @JsonProperty("toggle_flash")
    var toggleFlash: Boolean? = null,

    @JsonProperty("goals2")
    @JsonDeserialize(contentAs = Goal::class, keyAs = String::class, `as` = HashMap::class)
    private var mGoals2: MutableMap<String?, Goal?>? = null,

    @JsonProperty("goals")
    @JsonDeserialize(using = UserProfileGoalDeserializer::class)
    @JsonSerialize(using = UserProfileGoalSerializer::class)
    private var mGoals: MutableMap<String?, Map<String, Any>?>? = null,

    @JsonProperty("goals2_imported")
    var goals2Imported: Boolean? = null,

    @JsonProperty("glucose_units")
    var glucoseUnits: String? = null,

    @JsonProperty("earningLevel")
    var earnedLevel: EarnedLevel? = null,

    @JsonProperty("emailConfirmed")
    var emailConfirmed: Boolean? = null,

    @JsonProperty("username")
    var userName: String? = null,

    @JsonProperty("created")
    var created: Long? = null,

    @JsonProperty("workout_plan_schedule_id")
    var workoutPlanScheduleId: String? = null,

    @JsonProperty("workout_plan_weeks")
    var workoutPlanWeeks: Int? = null,

    @JsonProperty("workout_plan_duration")
    var planDuration: Int? = null,

    @JsonProperty("fitnessGoal")
    var fitnessGoal: String? = null,

    @JsonProperty("workout_frequency")
    var workoutFrequency: String? = null,

    @JsonProperty("workout_plan_type")
    var workoutPlanType: String? = null,

    /**
     * The id of the plan curriculum.
     */
    @JsonProperty("plan_curriculum_Id")
    var glucosePlanCurriculumId: String? = null,

    @JsonProperty("chatCoachQuestionnaireId")
    var chatCoachQuestionnaireId: String? = null

        ) : AbstractAPIObject(), Parcelable {

    // Rebuilds a profile from a parcel by reading every value in exactly the order writeToParcel
    // writes it. The parcel carries no field names, so adding, removing or moving a field in one
    // method but not the other shifts every later value. Enum fields travel as strings and are
    // rebuilt with valueOf, so a null or empty string gives null and an unknown constant name
    // throws.
    constructor(source: Parcel) : this() {
        id = ParcelHelper.readNullableString(source)
        email = ParcelHelper.readNullableString(source)
        name = ParcelHelper.readNullableString(source)
        firstName = ParcelHelper.readNullableString(source)
        lastName = ParcelHelper.readNullableString(source)
        birthday = ParcelHelper.readNullableDate(source)
        val unitsString: String? = ParcelHelper.readNullableString(source)
        // valueOf needs the constant's exact name, so the toString of UnitsType, Gender, BodyType,
        // LocationClientType and EarnedLevel, used when writing, has to keep returning that name.
        units = if (unitsString != null && !unitsString.isEmpty()) UnitsType.valueOf(unitsString) else null
        height = ParcelHelper.readNullableDouble(source)
        weight = ParcelHelper.readNullableDouble(source)
        weightTimestamp = ParcelHelper.readNullableLong(source)
        targetWeight = ParcelHelper.readNullableDouble(source)
        modified = ParcelHelper.readNullableDate(source)
        picture = ParcelHelper.readNullableString(source)
        background = ParcelHelper.readNullableString(source)
        val genderString: String? = ParcelHelper.readNullableString(source)
        gender = if (genderString != null && !genderString.isEmpty()) Gender.valueOf(genderString) else null
        val bodyTypeString: String? = ParcelHelper.readNullableString(source)
        bodyType = if (bodyTypeString != null && !bodyTypeString.isEmpty()) BodyType.valueOf(bodyTypeString) else null
        mTimeZoneId = ParcelHelper.readNullableString(source)
        // The class loader is passed so the nested PrivacySettings instance stored in the parcel
        // can be recreated.
        defaultPrivacySettings = ParcelHelper.readNullableParcelable(source, UserProfile::class.java.classLoader) as PrivacySettings?
        walkingStrideLength = ParcelHelper.readNullableDouble(source)
        runningStrideLength = ParcelHelper.readNullableDouble(source)
        mAutomaticStrideCalculation = ParcelHelper.readNullableBoolean(source)
        isSavePhotosToGalleryEnabled = ParcelHelper.readNullableBoolean(source)
        about = ParcelHelper.readNullableString(source)
        val locationClientTypeString: String? = ParcelHelper.readNullableString(source)
        locationClientType = if (locationClientTypeString != null && !locationClientTypeString.isEmpty()) LocationClientType.valueOf(locationClientTypeString) else null
        isSnoozeEnabled = ParcelHelper.readNullableBoolean(source)
        isVibrateEnabled = ParcelHelper.readNullableBoolean(source)
        wakeUpPhase = ParcelHelper.readNullableInteger(source)
        ringtone = ParcelHelper.readNullableString(source)
        ringtoneVolume = ParcelHelper.readNullableDouble(source)
        val snoozeTypeString: String? = ParcelHelper.readNullableString(source)
        snoozeType = if (snoozeTypeString != null && !snoozeTypeString.isEmpty()) SnoozeType.valueOf(snoozeTypeString) else null
        snoozeDuration = ParcelHelper.readNullableInteger(source)
        restingHR = ParcelHelper.readNullableDouble(source)
        maximumHR = ParcelHelper.readNullableDouble(source)
        isBasedOnAgeEnabled = ParcelHelper.readNullableBoolean(source)
        mAutoMeasureStop = ParcelHelper.readNullableBoolean(source)
        mTags = ParcelHelper.readNullableBoolean(source)
        beepWithPulse = ParcelHelper.readNullableBoolean(source)
        toggleFlash = ParcelHelper.readNullableBoolean(source)
        // The two goal maps use different encodings: goals2 goes through ParcelHelper's
        // serializable-map format, while goals goes through the readAnyMap extension at the bottom
        // of this file, which keeps each value as JSON text.
        mGoals2 = ParcelHelper.readSerializableMap(source)
        // A ParcelHelper instance is created only because readAnyMap is an extension function on
        // that type and needs a receiver.
        mGoals = ParcelHelper().readAnyMap(source)
        goals2Imported = ParcelHelper.readNullableBoolean(source)
        mHeartHealthCircle = ParcelHelper.readNullableBoolean(source)
        healthProgram = ParcelHelper.readNullableString(source)
        suggestedMealPlan = ParcelHelper.readNullableString(source)
        selectedMealPlan = ParcelHelper.readNullableString(source)
        healthlineArticles = ParcelHelper.readNullableBoolean(source)
        favouriteRecipes = ParcelHelper.readStringList(source)
        glucoseUnits = ParcelHelper.readNullableString(source)
        workoutPlanScheduleId = ParcelHelper.readNullableString(source)
        glucosePlanCurriculumId = ParcelHelper.readNullableString(source)
        val earnedLvlString: String? = ParcelHelper.readNullableString(source)
        earnedLevel = if (earnedLvlString != null && !earnedLvlString.isEmpty()) EarnedLevel.valueOf(earnedLvlString) else null
        emailConfirmed = ParcelHelper.readNullableBoolean(source)
        userName = ParcelHelper.readNullableString(source)
        workoutPlanWeeks = ParcelHelper.readNullableInteger(source)
        planDuration = ParcelHelper.readNullableInteger(source)
        fitnessGoal = ParcelHelper.readNullableString(source)
        workoutFrequency = ParcelHelper.readNullableString(source)
        workoutPlanType = ParcelHelper.readNullableString(source)
        created = ParcelHelper.readNullableLong(source)
    }

    /**
     * @return 0
     */
    override fun describeContents(): Int = 0

    /**
     * [Parcelable.writeToParcel]
     */
    @JsonIgnore
    override fun writeToParcel(destination: Parcel, flags: Int) {
        // Writes fields in the fixed order the parcel constructor reads them. Enums are written as
        // strings, snoozeType through name and the others through toString, so a null enum becomes
        // a null string.
        ParcelHelper.writeNullable(destination, id)
        ParcelHelper.writeNullable(destination, email)
        ParcelHelper.writeNullable(destination, name)
        ParcelHelper.writeNullable(destination, firstName)
        ParcelHelper.writeNullable(destination, lastName)
        ParcelHelper.writeNullable(destination, birthday)
        ParcelHelper.writeNullable(destination, units?.toString())
        ParcelHelper.writeNullable(destination, height)
        ParcelHelper.writeNullable(destination, weight)
        ParcelHelper.writeNullable(destination, weightTimestamp)
        ParcelHelper.writeNullable(destination, targetWeight)
        ParcelHelper.writeNullable(destination, modified)
        ParcelHelper.writeNullable(destination, picture)
        ParcelHelper.writeNullable(destination, background)
        ParcelHelper.writeNullable(destination, gender?.toString())
        ParcelHelper.writeNullable(destination, bodyType?.toString())
        ParcelHelper.writeNullable(destination, mTimeZoneId)
        // The flags are passed on so the nested PrivacySettings is written with the same parcel
        // flags as this profile.
        ParcelHelper.writeNullable(destination, defaultPrivacySettings, flags)
        ParcelHelper.writeNullable(destination, walkingStrideLength)
        ParcelHelper.writeNullable(destination, runningStrideLength)
        ParcelHelper.writeNullable(destination, mAutomaticStrideCalculation)
        ParcelHelper.writeNullable(destination, isSavePhotosToGalleryEnabled)
        ParcelHelper.writeNullable(destination, about)
        ParcelHelper.writeNullable(destination, locationClientType?.toString())
        ParcelHelper.writeNullable(destination, isSnoozeEnabled)
        ParcelHelper.writeNullable(destination, isVibrateEnabled)
        ParcelHelper.writeNullable(destination, wakeUpPhase)
        ParcelHelper.writeNullable(destination, ringtone)
        ParcelHelper.writeNullable(destination, ringtoneVolume)
        ParcelHelper.writeNullable(destination, snoozeType?.name)
        ParcelHelper.writeNullable(destination, snoozeDuration)
        ParcelHelper.writeNullable(destination, restingHR)
        ParcelHelper.writeNullable(destination, maximumHR)
        ParcelHelper.writeNullable(destination, isBasedOnAgeEnabled)
        ParcelHelper.writeNullable(destination, mAutoMeasureStop)
        ParcelHelper.writeNullable(destination, mTags)
        ParcelHelper.writeNullable(destination, beepWithPulse)
        ParcelHelper.writeNullable(destination, toggleFlash)
        ParcelHelper.writeSerializableMap(destination, mGoals2)
        // Uses the same receiver-only ParcelHelper instance as the constructor; writeAnyMap writes
        // a bare -1 for a null goals map.
        ParcelHelper().writeAnyMap(destination, mGoals)
        ParcelHelper.writeNullable(destination, goals2Imported)
        ParcelHelper.writeNullable(destination, mHeartHealthCircle)
        ParcelHelper.writeNullable(destination, healthProgram)
        ParcelHelper.writeNullable(destination, suggestedMealPlan)
        ParcelHelper.writeNullable(destination, selectedMealPlan)
        ParcelHelper.writeNullable(destination, healthlineArticles)
        ParcelHelper.writeStringList(destination, favouriteRecipes)
        ParcelHelper.writeNullable(destination, glucoseUnits)
        ParcelHelper.writeNullable(destination, workoutPlanScheduleId)
        ParcelHelper.writeNullable(destination, glucosePlanCurriculumId)
        ParcelHelper.writeNullable(destination, earnedLevel?.toString())
        ParcelHelper.writeNullable(destination, emailConfirmed)
        ParcelHelper.writeNullable(destination, userName)
        ParcelHelper.writeNullable(destination, workoutPlanWeeks)
        ParcelHelper.writeNullable(destination, planDuration)
        ParcelHelper.writeNullable(destination, fitnessGoal)
        ParcelHelper.writeNullable(destination, workoutFrequency)
        ParcelHelper.writeNullable(destination, workoutPlanType)
        ParcelHelper.writeNullable(destination, created)
    }

    // Flash reads as on unless the user turned it off, since DefaultValues.TOGGLE_FLASH is true.
    @get:JsonIgnore
    val toggleFlashOrDefault: Boolean
        get() = getToggleFlash(DefaultValues.TOGGLE_FLASH)

    // Beeping reads as off unless set, since DefaultValues.BEEP_WITH_PULSE is false.
    @get:JsonIgnore
    val beepWithPulseOrDefault: Boolean
        get() = getBeepWithPulse(DefaultValues.BEEP_WITH_PULSE)

    @get:JsonIgnore
    val unitsOrDefault: UnitsType
        get() = if (units != null) units!! else UnitsType.DEFAULT

    @get:JsonIgnore
    val glucoseUnitsOrDefault: String
        get() = if (glucoseUnits != null) glucoseUnits!! else "mg/dL"

    // A missing body type reads as BodyType.UNKNOWN, which calculateCaloriesAccuracy treats as not
    // provided.
    @get:JsonIgnore
    val bodyTypeOrDefault: BodyType
        get() = getBodyType(BodyType.UNKNOWN)

    // A missing height reads as 1.75, the same height used for the default stride length.
    @get:JsonIgnore
    val heightOrDefault: Double
        get() = getHeight(DefaultValues.HEIGHT)

    // A missing weight reads as 80.0. calculateCaloriesAccuracy calls getWeight(0.0) instead, so
    // this default never counts as real data there.
    @get:JsonIgnore
    val weightOrDefault: Double
        get() = getWeight(DefaultValues.WEIGHT)

    // A missing gender reads as DefaultValues.GENDER, which is Gender.UNKNOWN, so it earns no
    // calorie-accuracy credit.
    @get:JsonIgnore
    val genderOrDefault: Gender
        get() = getGender(DefaultValues.GENDER)

    // Users with no stored level are treated as SEEDLING.
    @get:JsonIgnore
    val earnedLevelOrDefault: EarnedLevel
        get() = getEarnedLevel(EarnedLevel.SEEDLING)

    // Exposes the stored id as a TimeZone and is kept out of JSON, because the id itself is
    // serialized as timezone_id.
    @get:JsonIgnore
    @set:JsonIgnore
    var timeZone: TimeZone?
        get() {
            val timeZoneId = getTimeZoneId()
            var result: TimeZone?
            try {
                // TimeZone.getTimeZone returns GMT for an id it does not recognize instead of
                // throwing. The catch therefore covers only calls that throw, such as one with a
                // null id on Android, and those fall back to the device's current default zone.
                result = TimeZone.getTimeZone(timeZoneId)
            } catch (e: Throwable) {
                Log.w(javaClass.simpleName, "Could not extract TimeZone from timezone id: \"$timeZoneId\"!", e)
                result = GregorianCalendar.getInstance(Locale.getDefault()).timeZone
            }

            return result
        }
        set(value) {
            var _value = value
            // Null means "use the device's default zone now", so after this setter runs the stored
            // id, for example "Europe/Paris", is never null.
            if (_value == null) {
                _value = GregorianCalendar.getInstance(Locale.getDefault()).timeZone
            }

            setTimeZoneId(_value!!.id)
        }

    /**
     * Remove goal with given key from the goal cache
     * @param key goal key
     */
    fun removeGoal(key: String) {
        // Acts on the process-wide GoalCache, not on goals or goals2 of this profile, so it
        // affects every profile instance alike. An unknown key does nothing.
        GoalCache.instance.getGoal(key)?.let {
            GoalCache.instance.removeGoal(it)
        }
    }

    @JsonProperty("goals2")
    fun getGoals2(): MutableMap<String?, Goal?> {
        // Lazily creates an empty map so callers can add entries directly. Calling this getter
        // therefore leaves the field non-null, which makes isEmpty false.
        if (mGoals2 == null) {
            mGoals2 = HashMap<String?, Goal?>()
        }

        return mGoals2!!
    }

    @JsonProperty("goals2")
    fun setGoals2(goals: MutableMap<String?, Goal?>) {
        // Copies the argument, so later changes to the caller's map do not reach this profile,
        // unlike setGoals, which keeps the given map itself.
        mGoals2 = HashMap(goals)
    }

    /**
     * Get goal with given key from the goal cache
     * @param key goal key
     * @return goal or null
     */
    fun getGoal(key: String): AZGoal? {
        // The result comes from the shared GoalCache and is the same for every profile instance.
        return GoalCache.instance.getGoal(key)
    }

    /**
     * Returns true if the goal cache contains a goal with the specified goal key
     * or false if it doesn't.
     *
     * @param key The goal key to be used.
     * @returns true if the goal cache contains a goal with the specified goal key
     * or false if it doesn't
     */
    fun containsGoal(key: String): Boolean {
        return GoalCache.instance.getGoal(key) !== null
    }

    @JsonProperty("goals")
    fun getGoals(): MutableMap<String?, Map<String, Any>?> {
        // As with goals2, the first call stores an empty map, so even read-only callers such as
        // hasCompletedGoalsSetup leave mGoals non-null.
        if (mGoals == null) {
            mGoals = HashMap<String?, Map<String, Any>?>()
        }

        return mGoals!!
    }

    @JsonProperty("goals")
    fun setGoals(goals: MutableMap<String?, Map<String, Any>?>) {
        // Keeps the caller's map by reference; changes made through either reference are seen by
        // both.
        mGoals = goals
    }

    // A missing stride falls back to the stride for the default height and gender, not to one
    // computed from this user's own height.
    @get:JsonIgnore
    val walkingStrideLengthOrDefault: Double
        get() = getWalkingStrideLength(getDefaultStrideLength())

    @get:JsonIgnore
    val runningStrideLengthOrDefault: Double
        get() = getRunningStrideLength(getDefaultStrideLength())

    @get:JsonProperty("argus_automaticStrideCalculation")
    @set:JsonProperty("argus_automaticStrideCalculation")
    var isAutomaticStrideCalculationEnabled: Boolean?
        get() {
            return mAutomaticStrideCalculation
        }
        set(value) {
            // The value is stored before the check below; null clears the choice.
            mAutomaticStrideCalculation = value
            // When enabled, the stride lengths are recomputed from height and gender.
            if (value == true) {
                // Both lengths come from computeApproximateStride with the current height and
                // gender. Height and gender must therefore be set before enabling for the result
                // to reflect them, and both strides get the same value.
                walkingStrideLength = computeApproximateWalkingStrideLength()
                runningStrideLength = computeApproximateRunningStrideLength()
            }
        }

    @get:JsonIgnore
    val workoutPlanTypeOrDefault: String
        get() = if (workoutPlanType != null) workoutPlanType!! else "video"

    // A missing value counts as enabled; this getter never returns null even though the field can.
    @get:JsonProperty("autostop")
    val isAutoMeasureStopEnable: Boolean
        get() = mAutoMeasureStop ?: true

    // Typed nullable but never returns null, because an unset value reads as true.
    // isHeartHealthEnable lets callers choose their own default instead.
    @get:JsonProperty("IHRHeartHealthCircles")
    val isHeartHealthProgram: Boolean?
        get() = if (mHeartHealthCircle != null) mHeartHealthCircle else true

    // Email reads as unconfirmed unless a value was stored, since the default is false.
    @get:JsonIgnore
    val emailConfirmedOrDefault: Boolean
        get() = getEmailConfirmed(DefaultValues.TOGGLE_EMAIL_CONFIRMED)

    // Without a birthday the age is assumed to be 25. With a birthday, age is non-null, so the !!
    // holds.
    @get:JsonIgnore
    val ageOrDefault: Int
        get() = if (birthday == null) DefaultValues.AGE_YEARS else age!!

    // True once calculateCaloriesAccuracy exceeds 0.6. For example, birthday plus weight gives
    // 0.65 and passes, while birthday, height and a known gender give only 0.5.
    @get:JsonIgnore
    val isCaloriesSetupComplete: Boolean
        get() = isCaloriesSetupCompleteForAccuracy(calculateCaloriesAccuracy())

    @get:JsonIgnore
    val isSocialSetupComplete: Boolean
        get() {
            // Requires a name that still has a character above a space after trimming, and any
            // non-null picture value. An empty picture string still counts as set.
            if (name == null) {
                return false
            } else {
                if (name?.trim { it <= ' ' }!!.isEmpty()) {
                    return false
                } else {
                    return picture != null
                }
            }
        }

    // True only if every listed field is null; an empty but non-null list or map counts as set.
    @get:JsonIgnore
    val isEmpty: Boolean
        get() = id == null && email == null && name == null && firstName == null && lastName == null && birthday == null && units == null && height == null && weight == null && weightTimestamp == null && targetWeight == null && modified == null && bodyType == null && picture == null && background == null && gender == null && mTimeZoneId == null && defaultPrivacySettings == null && walkingStrideLength == null && runningStrideLength == null && mAutomaticStrideCalculation == null && isSavePhotosToGalleryEnabled == null && about == null && locationClientType == null && restingHR == null && maximumHR == null && isBasedOnAgeEnabled == null && isSnoozeEnabled == null && isVibrateEnabled == null && wakeUpPhase == null && ringtone == null && ringtoneVolume == null && snoozeType == null && snoozeDuration == null && mAutoMeasureStop == null && beepWithPulse == null && toggleFlash == null && mHeartHealthCircle == null && healthProgram == null && healthlineArticles == null && mGoals2 == null && mGoals == null && goals2Imported == null && selectedMealPlan == null && favouriteRecipes == null && glucoseUnits == null && earnedLevel == null && emailConfirmed == null && userName == null && workoutPlanWeeks == null && planDuration == null && fitnessGoal == null && workoutFrequency == null && workoutPlanType == null && created == null && glucosePlanCurriculumId == null && workoutPlanScheduleId == null

    val automaticRunningStrideLength: Double
        get() {
            // Automatic calculation counts as on when it was never set. Only an explicit false
            // switches to the stored running stride, and even then a missing stored value falls
            // back to the computed one.
            val automaticStrideLength = computeApproximateRunningStrideLength()
            return if (!isAutomaticStrideCalculationEnabled(true))
                getRunningStrideLength(automaticStrideLength)
            else
                automaticStrideLength
        }

    /**
     * The user's age in whole years, or null if the birthday is unknown.
     */
    val age: Int?
        get() {
            if (birthday == null) {
                return null
            } else {
                // The birthday is taken in GMT, as it is stored, and today in the default time zone.
                // Period counts completed years, so the day before a 30th birthday still gives 29.
                val birthdate = LocalDate(birthday, DateTimeZone.UTC)
                val today = LocalDate(Date())
                return Period(birthdate, today).years
            }
        }

    // The ifNull getters all follow one pattern: they return the stored value when present and the
    // caller's fallback otherwise, so the same field can default differently at different call
    // sites.
    @JsonIgnore
    fun getToggleFlash(ifNull: Boolean): Boolean {
        return if (toggleFlash != null) (toggleFlash)!! else ifNull
    }

    // Takes a non-null Boolean, so this setter cannot clear the value; assigning the toggleFlash
    // property directly can.
    @JsonProperty("toggle_flash")
    fun setToggleFlash(value: Boolean) {
        toggleFlash = value
    }

    @JsonIgnore
    fun getBeepWithPulse(ifNull: Boolean): Boolean {
        return if (beepWithPulse != null) (beepWithPulse)!! else ifNull
    }

    @JsonProperty("beep_with_pulse")
    fun setBeepWithPulse(value: Boolean) {
        beepWithPulse = value
    }

    @JsonIgnore
    fun getHealthlineArticles(ifNull: Boolean): Boolean {
        return if (healthlineArticles != null) (healthlineArticles)!! else ifNull
    }

    @JsonIgnore
    fun getBodyType(ifNull: BodyType): BodyType {
        return if (bodyType != null) bodyType!! else ifNull
    }

    @JsonIgnore
    fun getHeight(ifNull: Double): Double {
        return height ?: ifNull
    }

    @JsonIgnore
    fun getWeight(ifNull: Double): Double {
        return weight ?: ifNull
    }

    @JsonIgnore
    fun getWeightTimestamp(ifNull: Long): Long {
        // With a 0 fallback, calculateCaloriesAccuracy can tell a missing timestamp from a
        // recorded one.
        return weightTimestamp ?: ifNull
    }

    @JsonIgnore
    fun getTargetWeight(ifNull: Double): Double {
        return if (targetWeight != null) (targetWeight)!! else ifNull
    }

    @JsonIgnore
    fun getGender(ifNull: Gender): Gender {
        return if (gender != null) gender!! else ifNull
    }

    @JsonProperty("timezone_id")
    fun getTimeZoneId(): String? {
        // The raw id is what travels in JSON; the timeZone property converts it to and from
        // TimeZone.
        return mTimeZoneId
    }

    @JsonProperty("timezone_id")
    fun setTimeZoneId(timeZoneId: String): String {
        mTimeZoneId = timeZoneId
        // Returns the id it was given, unchanged.
        return timeZoneId
    }

    /**
     * Get the level earned so far by user.
     *
     * @param ifNull value to return if earned level is null
     * @return earned level
     */
    @JsonIgnore
    fun getEarnedLevel(ifNull: EarnedLevel): EarnedLevel {
        return if (earnedLevel != null) earnedLevel!! else ifNull
    }

    @JsonIgnore
    fun getWalkingStrideLength(ifNull: Double): Double {
        return if (walkingStrideLength != null) (walkingStrideLength)!! else ifNull
    }

    @JsonIgnore
    fun getRunningStrideLength(ifNull: Double): Double {
        return if (runningStrideLength != null) (runningStrideLength)!! else ifNull
    }

    @JsonIgnore
    fun isAutomaticStrideCalculationEnabled(ifNull: Boolean): Boolean {
        // automaticRunningStrideLength passes true here, so a never-set flag reads as enabled
        // there.
        return if (mAutomaticStrideCalculation != null) (mAutomaticStrideCalculation)!! else ifNull
    }

    @JsonIgnore
    fun getWakeUpPhase(ifNull: Int): Int {
        return if (wakeUpPhase != null) (wakeUpPhase)!! else ifNull
    }

    @JsonIgnore
    fun getRingtone(ifNull: String): String {
        return if (ringtone != null) (ringtone)!! else ifNull
    }

    @JsonIgnore
    fun getRingtoneVolume(ifNull: Double): Double {
        return if (ringtoneVolume != null) (ringtoneVolume)!! else ifNull
    }

    @JsonIgnore
    fun isSnoozeEnabled(ifNull: Boolean): Boolean {
        return if (isSnoozeEnabled != null) (isSnoozeEnabled)!! else ifNull
    }

    @JsonIgnore
    fun getSnoozeDuration(ifNull: Int): Int {
        return if (snoozeDuration != null) (snoozeDuration)!! else ifNull
    }

    @JsonIgnore
    fun getSnoozeType(ifNull: SnoozeType): SnoozeType {
        return if (snoozeType != null) snoozeType!! else ifNull
    }

    @JsonIgnore
    fun isVibrateEnabled(ifNull: Boolean): Boolean {
        return if (isVibrateEnabled != null) (isVibrateEnabled)!! else ifNull
    }

    /**
     * Compute approximate stride length for user with specified gender and height.
     * If any of the data isn't available then defaults will be used for missing data.
     *
     * @return approximate stride length for userProfile.
     */
    @JsonIgnore
    fun computeApproximateRunningStrideLength(): Double = computeApproximateStride(height, gender)

    /**
     * Compute approximate stride length for user with specified gender and height.
     * If any of the data isn't available then defaults will be used for missing data.
     *
     * @return approximate stride length for userProfile.
     */
    @JsonIgnore
    fun computeApproximateWalkingStrideLength(): Double = computeApproximateStride(height, gender)

    /**
     * Whether the app saves the photos taken to the gallery.
     */
    @JsonIgnore
    fun isSavePhotosToGalleryEnabled(ifNull: Boolean): Boolean {
        return if (isSavePhotosToGalleryEnabled != null) (isSavePhotosToGalleryEnabled)!! else ifNull
    }

    @JsonProperty
    fun getRestingHR(ifNull: Double): Double {
        return if (restingHR != null) (restingHR)!! else ifNull
    }

    @JsonProperty
    fun getMaximumHR(ifNull: Double): Double {
        return if (maximumHR != null) (maximumHR)!! else ifNull
    }

    @JsonProperty("maximum")
    fun setMaximuHR(maximumHR: Double?) {
        // Stores the "maximum" value; clearing it to null makes calculateMaxHR return 0.0 whenever
        // age-based mode is off.
        this.maximumHR = maximumHR
    }

    @JsonIgnore
    fun isBasedOnAgeEnabled(ifNull: Boolean): Boolean {
        // The heart-rate extensions call this with false, so an unset flag means the stored
        // resting and maximum values are used.
        return if (isBasedOnAgeEnabled != null) (isBasedOnAgeEnabled)!! else ifNull
    }

    @JsonIgnore
    fun isHeartHealthEnable(ifNull: Boolean): Boolean {
        return if (mHeartHealthCircle != null) (mHeartHealthCircle)!! else ifNull
    }

    @JsonIgnore
    fun isAutoMeasureStopEnable(ifNull: Boolean): Boolean {
        return if (mAutoMeasureStop != null) (mAutoMeasureStop)!! else ifNull
    }

    @JsonProperty("autostop")
    fun setAutoMeasureStop(autoMeasureStop: Boolean?) {
        mAutoMeasureStop = autoMeasureStop
    }

    @JsonProperty("IHRHeartHealthCircles")
    fun setHeartHealthCircle(heartHealthCircle: Boolean?) {
        mHeartHealthCircle = heartHealthCircle
    }

    @JsonProperty("tags")
    fun areTagsEnabled(): Boolean? {
        // This overload returns the raw nullable flag and is the one mapped to the "tags" key; the
        // ifNull overload below is excluded from JSON.
        return mTags
    }

    @JsonIgnore
    fun areTagsEnabled(ifNull: Boolean): Boolean {
        return if (mTags != null) (mTags)!! else ifNull
    }

    @JsonProperty("tags")
    fun setTagsEnabled(tags: Boolean?) {
        mTags = tags
    }

    @JsonIgnore
    fun getEmailConfirmed(ifNull: Boolean): Boolean {
        return if (emailConfirmed != null) (emailConfirmed)!! else ifNull
    }

    /**
     * Returns the URI of the user picture. A trailing "=s0" size suffix is replaced
     * with the desired width when that width is positive.
     */
    @JsonIgnore
    fun getPictureUri(desiredWidth: Int): Uri? {
        if (picture == null) {
            return null
        } else {
            val src = picture!!.toString()

            // For example, text ending in "=s0" with width 200 loses its final "0" and gains
            // "200", giving "=s200". A width of 0 or less, or any other ending, leaves the text as
            // it is.
            val modifiedSrc = if (src.endsWith("=s0") && (desiredWidth > 0)) {
                src.substring(0, src.length - 1) + desiredWidth
            } else {
                src
            }

            // Uri.parse does not validate its input, so any non-null text yields a Uri.
            return Uri.parse(modifiedSrc)
        }
    }

    /**
     * Returns the URI of the user cover picture. A trailing "=s0" size suffix is replaced
     * with the desired width when that width is positive.
     */
    @JsonIgnore
    fun getBackgroundUri(desiredWidth: Int): Uri? {
        if (background == null) {
            return null
        } else {
            val src = background!!.toString()

            // Uses the same size-suffix rewrite as getPictureUri, applied to the cover picture.
            val modifiedSrc = if (src.endsWith("=s0") && (desiredWidth > 0)) {
                src.substring(0, src.length - 1) + desiredWidth
            } else {
                src
            }

            return Uri.parse(modifiedSrc)
        }
    }

    @JsonIgnore
    fun calculateCaloriesAccuracy(): Float {
        // When all five pieces are present, the weights sum to 1.0: birthday 0.2, body type 0.05,
        // gender 0.1, weight 0.45 and height 0.2.
        var result = 0.0f

        // Each field set for calorie calculations adds to the accuracy.
        if (birthday != null) {
            @Suppress("MagicNumber")
            result += 0.2f

        }

        // A null body type reads as UNKNOWN here and adds nothing.
        if (bodyTypeOrDefault != BodyType.UNKNOWN) {
            result += 0.05f

        }

        // Only a gender other than OTHER and UNKNOWN counts; a null gender reads as UNKNOWN.
        if (genderOrDefault != Gender.OTHER && genderOrDefault != Gender.UNKNOWN) {
            result += 0.1f

        }

        // Uses 0 fallbacks so the 80.0 default weight does not count. A recorded weight timestamp
        // alone is enough, even with no weight value.
        if (getWeight(0.0) > 0.0 || getWeightTimestamp(0L) != 0L) {
            @Suppress("MagicNumber")
            result += 0.45f

        }

        // A height of zero or less, or no height, adds nothing.
        if (getHeight(0.0) > 0.0) {
            result += 0.2f

        }

        // Keeps the result at or below 1.0 even if float rounding pushes the sum slightly over.
        return Math.min(result, 1.0f)
    }

    /**
     * @return check user has favourite recipes or not
     */
    fun hasNoFavouriteRecipes(): Boolean {
        // A null list is treated the same as an empty one.
        return favouriteRecipes.isNullOrEmpty()
    }

    /**
     * @return check if user goal added or not
     */
    fun hasCompletedGoalsSetup(): Boolean {
        // Goes through getGoals, so a null goal map becomes an empty map as a side effect and the
        // result is false.
        return !getGoals().isEmpty()
    }

    // Accepts a birthday in any of three text layouts, all read as GMT, so the same text gives the
    // same instant on every device.
    class UserProfileBirthdayDateDeserializer : JsonDeserializer<Date>() {
        /**
         * A full timestamp matches the first pattern. A bare day matches the second and is read as
         * midnight GMT. The third takes the default text form of a Date with a literal UTC zone
         * name.
         */
        private val mFormats = arrayOf(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US),
                SimpleDateFormat("yyyy-MM-dd", Locale.US),
                SimpleDateFormat("EEE MMM dd HH:mm:ss 'UTC' yyyy", Locale.US)
                )

        init {
            for (sdf in mFormats) {
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"))
            }
        }

        @Throws(IOException::class, JsonProcessingException::class)
        override fun deserialize(jsonparser: JsonParser, deserializationcontext: DeserializationContext): Date? {

            val text = jsonparser.getText()

            for (sdf in mFormats) {
                try {
                    // parse throws on a mismatch, which is logged at info level before the next
                    // pattern is tried. It also stops at the first unusable character, so trailing
                    // text after a matching prefix is ignored.
                    return sdf.parse(text)
                } catch (e: Throwable) {
                    Log.i(LOG_TAG, e.toString())
                    continue
                }
            }

            // When no pattern matches, the error is logged and the birthday becomes null instead
            // of failing the whole profile.
            val message = "Could not parse date \"" + text + "\"!"
            Log.e(javaClass.simpleName, message, RuntimeException(message))

            return null
        }
    }

    // Writes the full date-time layout in GMT, which the deserializer's first pattern reads back
    // as the same instant.
    class UserProfileBirthdayDateSerializer : JsonSerializer<Date>() {
        private val mFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

        init {
            mFormat.timeZone = TimeZone.getTimeZone("GMT")

        }

        @Throws(IOException::class, JsonProcessingException::class)
        override fun serialize(value: Date?, jsonGenerator: JsonGenerator, provider: SerializerProvider) {
            if (value != null) {
                try {
                    // A formatting failure writes JSON null instead of throwing, so the rest of
                    // the profile still serializes.
                    jsonGenerator.writeString(mFormat.format(value))
                } catch (e: Throwable) {
                    Log.e(javaClass.simpleName, "Could not serialize date \"$value\"!", e)
                    jsonGenerator.writeNull()
                }

            } else {
                jsonGenerator.writeNull()
            }
        }
    }

    // Turns a goals JSON object into a plain map: the parsed subtree is rendered back to JSON text
    // and handed to Gson.
    class UserProfileGoalDeserializer : JsonDeserializer<Map<String, Any>>() {
        @Throws(IOException::class)
        override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): Map<String, Any> {
            val goalValues: String = p?.readValueAsTree<JsonNode>().toString()
            var result: Map<String, Any> = emptyMap()
            try {
                // Gson yields nested objects as maps, arrays as lists and every number as a
                // Double, so a stored 5 comes back as 5.0.
                result = Gson().fromJson<HashMap<String, Any>?>(goalValues, object : TypeToken<HashMap<String, Any>>() {}.type) as HashMap<String, Any>
            } catch (e: Throwable) {
                // Any parse or cast failure is logged and leaves the empty map from above, so a
                // malformed goals value deserializes as no goals instead of an error.
                Log.e(javaClass.simpleName, "Could not serialize GOAL \"" + goalValues + "\"!", e)
            }
            return result
        }
    }

    // Writes each key of the map as a field of one JSON object and lets Jackson serialize each
    // value by its runtime type.
    class UserProfileGoalSerializer : JsonSerializer<Map<String, Any>>() {
        @Throws(IOException::class)
        override fun serialize(value: Map<String, Any>?, gen: JsonGenerator?, serializers: SerializerProvider?) {
            if (value != null) {
                try {
                    gen?.writeStartObject()
                    value.keys.forEach { key -> gen?.writeObjectField(key, value[key]) }
                    gen?.writeEndObject()
                } catch (e: Throwable) {
                    Log.e(javaClass.simpleName, "Could not serialize Goal \"" + value + "\"!", e)
                    gen?.writeNull()
                }

            } else {
                gen?.writeNull()
            }
        }
    }

    // These fallbacks feed the OrDefault properties, the default stride and the calorie logic, so
    // changing one changes what every profile with a missing value reports.
    object DefaultValues {
        val GENDER = Gender.UNKNOWN

        const val WEIGHT = 80.0

        const val HEIGHT = 1.75

        const val TOGGLE_EMAIL_CONFIRMED = false

        const val TOGGLE_FLASH = true

        const val BEEP_WITH_PULSE = false

        const val DAILY_CONSUMED_CALORIES = 2000

        const val AGE_YEARS = 25
    }

    companion object {
        /**
         * Required by the Parcelable contract. createFromParcel delegates to the parcel
         * constructor, and newArray returns an array of nulls of the requested size.
         */
        @JvmField val CREATOR: Parcelable.Creator<UserProfile> = object : Parcelable.Creator<UserProfile> {
            /**
             * [Creator.createFromParcel]
             */
            override fun createFromParcel(parcel: Parcel): UserProfile =
                    UserProfile(parcel)

            /**
             * [Creator.newArray]
             */
            override fun newArray(size: Int): Array<UserProfile?> =
                    arrayOfNulls(size)
        }

        /**
         * The key and the preferences file name under which the premium status JSON is stored.
         */
        private const val PREMIUM_STATUS_VALUE = "premiumStatusValue"

        private const val PREMIUM_STATUS_STORAGE = "premiumStatusStorage"


        private val LOG_TAG = "UserProfile"

        private val USER_PROFILE_LOGGER: UserProfileLogger = UserProfileLoggerImpl()

        /**
         * local user status holder
         */
        @JsonIgnore
        private var sPremiumStatus: PremiumStatus? = null

        /**
         * Checks if user is new: created on or after the measurement date and not premium.
         *
         * @return If user is new.
         */
        @JvmStatic
        @Throws(ParseException::class)
        fun checkNewUser(userProfile: UserProfile, measurementDate: String, dateFormat: String): Boolean {
            // The measurement date is parsed with the caller's pattern in the app's locale; text
            // that does not match throws ParseException to the caller.
            val sdfDateFormat: SimpleDateFormat = SimpleDateFormat(dateFormat, LocaleServiceImpl().locale)
            // created must use the same unit that DateUtils.getTimeStamp returns for the
            // comparison below to hold.
            val timeStamp: Long = DateUtils.getTimeStamp(sdfDateFormat.parse(measurementDate))

            val condition1: Boolean = userProfile.created != null

            // Premium status is read only when created is set. It is the process-wide status, not
            // one tied to this profile.
            val isPremium = condition1 && PremiumStatus.isPremium(getPremiumStatus())

            // A created value equal to the measurement timestamp counts as new, a smaller one does
            // not, and a premium user is never new.
            return (condition1 && (userProfile.created!! >= timeStamp && !isPremium))
        }

        /**
         * Compute approximate stride length for user with specified gender and height.
         * If any of the data isn't available then defaults will be used for missing data.
         *
         * @param userHeightInMeters height of the user in meters.
         * @param gender             gender of user.
         * @return approximate stride length for userProfile.
         */
        @JvmStatic
        fun computeApproximateStride(userHeightInMeters: Double?, gender: Gender?): Double {
            val genderStrideFactor: Double

            // A null gender uses the UNKNOWN factor, which is also the factor
            // getDefaultStrideLength uses.
            genderStrideFactor = gender?.strideFactor ?: Gender.UNKNOWN.strideFactor

            var heightInMeters: Double = userHeightInMeters ?: 1.7

            // Zero or negative heights are treated as missing and replaced by 1.7 before clamping,
            // so 0 gives 1.7, not 0.5.
            if (heightInMeters <= 0) {
                heightInMeters = 1.7
            }

            // Clamp the height to a realistic range.
            if (heightInMeters < 0.5) {
                // For example, 0.3 becomes 0.5 and 4.0 becomes 3.0, while 1.8 passes unchanged and
                // the result is 1.8 times the gender factor.
                heightInMeters = 0.5
            } else if (heightInMeters > 3) {
                heightInMeters = 3.0
            }

            return heightInMeters * genderStrideFactor
        }

        /**
         * Clamps the accuracy to 0..1 first and then requires strictly more than 0.6, so exactly
         * 0.6 is not complete.
         */
        fun isCaloriesSetupCompleteForAccuracy(accuracy: Float): Boolean {
            @Suppress("MagicNumber")
            return (Math.max(Math.min(1f, accuracy), 0f)) > 0.6f
        }

        /**
         * Gives the stride for a 1.75 height and an unknown gender, used when a profile has no
         * stored stride.
         */
        fun getDefaultStrideLength(): Double =
                computeApproximateStride(DefaultValues.HEIGHT, DefaultValues.GENDER)


        /**
         * Property form of [getPremiumStatus] and [setPremiumStatus].
         */
        @get:JsonIgnore
        var premiumStatus: PremiumStatus?
            @JvmName("readPremiumStatus") get() = getPremiumStatus()
            @JvmName("writePremiumStatus") set(value) = setPremiumStatus(value)

        @JvmStatic
        @JsonIgnore
        fun getPremiumStatus() : PremiumStatus? {
            // Storage is read only while the cache is null. Once a status is loaded, later storage
            // changes are not seen unless setPremiumStatus replaces it; with nothing stored,
            // storage is read again on every call.
            if (sPremiumStatus == null) {
                val premiumStatus = getStorage().getString(PREMIUM_STATUS_VALUE, null)
                if (premiumStatus != null) {
                    // The stored text is the Gson JSON written by setPremiumStatus, decoded back
                    // into a PremiumStatus.
                    sPremiumStatus = Gson().fromJson(premiumStatus, PremiumStatus::class.java)
                }
            }
            return sPremiumStatus
        }


        @JvmStatic
        @JsonIgnore
        fun setPremiumStatus(premiumStatus: PremiumStatus?) {
            // Updates the in-memory cache before writing, so reads right after this call see the
            // new value even though apply writes to disk in the background.
            USER_PROFILE_LOGGER.logUserPremiumStatus(premiumStatus)
            sPremiumStatus = premiumStatus
            // A null status stores a null string, which SharedPreferences treats as removing the
            // key, so a later cold read returns null.
            val premiumStatusJson = if (premiumStatus != null) Gson().toJson(premiumStatus) else null
            getStorage().edit().putString(PREMIUM_STATUS_VALUE, premiumStatusJson).apply()
        }

        @JsonIgnore
        private fun getStorage(): SharedPreferences {
            // Needs AppContextProvider to supply a context; the file is opened in private mode.
            return AppContextProvider.getContext().getSharedPreferences(PREMIUM_STATUS_STORAGE, Context
                    .MODE_PRIVATE)
        }

        @JvmStatic
        fun generateDifferenceUserProfile(n: UserProfile): UserProfile {
            // Returns the very instance it is given; no copy or comparison is made.
            return n
        }

    }
}

fun ParcelHelper.writeAnyMap(destination: Parcel, map: Map<String?, Map<String, Any>?>?) {
    // The layout is a count followed by key and JSON-value string pairs, and it must match
    // readAnyMap exactly.
    if (map != null) {
        destination.writeInt(map.size)
        val gson = Gson()
        map.entries.forEach {
            val key = it.key
            val value = it.value
            destination.writeString(key)
            // A null value is written as the JSON text "null".
            destination.writeString(gson.toJson(value))
        }
    } else {
        // -1 marks a null map
        destination.writeInt(-1)
    }
}

fun ParcelHelper.readAnyMap(source: Parcel): MutableMap<String?, Map<String, Any>?> {
    // Reads the layout that writeAnyMap produces. A negative count, which marks a null map, comes
    // back as a new empty map.
    val size = source.readInt()
    val gson = Gson()
    val listType = object : TypeToken<HashMap<String, Any>>() {}.type
    if (size >= 0) {
        val map: MutableMap<String?, Map<String, Any>?> = HashMap(size)
        for (i in 0 until size) {
            val key = source.readString()
            // Values are decoded by Gson, so numbers return as Doubles just as in
            // UserProfileGoalDeserializer.
            val value: HashMap<String, Any> = gson.fromJson(source.readString(), listType)
            // Entries whose key was written as null are still read, which keeps the parcel
            // position right, and are then dropped.
            if (key != null) {
                map[key] = value
            }
        }
        return map
    }
    return mutableMapOf()
}

/**
 * A profile without an id is anonymous regardless of its other fields.
 */
val UserProfile.isAnonymous: Boolean get() = this.id == null
/**
 * Needs both a server id and an active session reported by SessionController.
 */
val UserProfile.isLoggedIn: Boolean get() = !isAnonymous && SessionController.isUserLoggedIn()
/**
 * Uses the shared companion premium status, so every profile instance gives the same answer.
 */
val UserProfile.isPremium get() = PremiumStatus.isPremium(UserProfile.premiumStatus)


fun UserProfile.calculateRestingHR(): Double {
    // Age-based mode is off unless explicitly enabled. When on, the value depends only on gender
    // and the stored restingHR is ignored; when off, a missing stored value gives 0.0.
    return if (isBasedOnAgeEnabled(false)) {
        when (gender) {
            Gender.MALE -> 72.0
            Gender.FEMALE -> 74.0
            else -> 73.0
        }
    } else {
        this.restingHR ?: 0.0
    }
}

fun UserProfile.calculateMaxHR(): Double {

    if (isBasedOnAgeEnabled(false)) {
        // A missing birthday counts as age 0, so the formulas below give 191.5, 206.0 and 220.0.
        val age = age ?: 0
        return when {
            // At age 40: male gives 191.5 - 0.007 × 1600 = 180.3, female gives 206 - 35.2 = 170.8,
            // and any other or null gender gives 220 - 40 = 180.
            gender == Gender.MALE -> 191.5 - 0.007 * age * age
            gender == Gender.FEMALE -> 206 - 0.88 * age
            else -> 220.0 - age
        }
    } else {
        // Outside age-based mode the stored maximum is used, or 0.0 when none is stored.
        return this.maximumHR ?: 0.0
    }

}
