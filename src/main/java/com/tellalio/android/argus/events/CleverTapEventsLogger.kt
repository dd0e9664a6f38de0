/*
 * Sends analytics events and user profile properties to the CleverTap SDK through one shared
 * default CleverTapAPI instance, which the init block stores in the companion object. Most public
 * log methods build a map from the attribute keys declared in the companion, often leaving out
 * empty strings, non-positive numbers or empty lists, and pass it to logEvent or pushProfile,
 * which forward it to the SDK. A few methods call the SDK instance directly. Whether a method
 * sends anything is decided by isFbORIhr or by inline comparisons of fixed strings. Some profile
 * counters are read back from the SDK and pushed incremented, and the two heart-rate measurement
 * methods also report to TellalioEventTracker.
 */
package com.tellalio.android.argus.events

import android.content.Context
import android.location.Location
import com.android.billingclient.api.SkuDetails
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.utils.AppContextProvider
import com.clevertap.android.sdk.CleverTapAPI
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.util.Date

/**
 * Each construction runs init, which reassigns the companion's shared SDK field. Every method
 * works through that shared field rather than per-object state, so any constructed logger reaches
 * the same default instance.
 */
class CleverTapEventsLogger {
    /**
     * Application context captured when the logger is built; in this class it is used only in init
     * to obtain the default SDK instance.
     */
    val context: Context = AppContextProvider.getContext()
    /**
     * Second destination, used only by the measurement-started and completed-new heart-rate
     * methods.
     */
    val tellalioEventTracker: TellalioEventTracker = TellalioEventTracker()

    init {
        // The non-null assertion throws if the SDK returns no default instance, so construction
        // fails in that case. The result goes into the companion field that every push and
        // property read below depends on.
        clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(context)!!
        CleverTapAPI.setDebugLevel(CleverTapAPI.LogLevel.INFO)
        CleverTapAPI.setDebugLevel(CleverTapAPI.LogLevel.DEBUG)
        clevertapDefaultInstance.enableDeviceNetworkInfoReporting(true)
    }

    /**
     * Sends eventName with a single Insulin attribute carrying insulinType.
     */
    fun logMedicineCreatedEvent(eventName: String, insulinType: String) {
        if (isFbORIhr()) {
            val events = java.util.HashMap<String, Any>()
            events.put(KEY_INSULIN, insulinType)
            logEvent(eventName, events)
        }
    }

    /**
     * Builds the completion event from the meaningful inputs only. A blank type, zero time, empty
     * lists and zero completion are left out, while Heart Rate Added is always sent. After the
     * event it bumps the lifetime workout counter on the profile. For example, type "Library",
     * time 600, exercises ["Squat","Plank"] and duration 0.0 give Type, Duration 600, Exercises
     * "Squat, Plank" and Heart Rate Added.
     */
    fun logWorkoutCompleteEvent(
        eventName: String, workoutType: String, workoutTime: Long,
        exercisesName: ArrayList<String>, equipmentArray: ArrayList<String>,
        muscleArray: java.util.ArrayList<String>,
        primaryMuscleIDS: java.util.ArrayList<String>, workoutDuration: Double,
        heartRateAdded: Boolean
    ) {
        if (isFbORIhr()) {
            val events = java.util.HashMap<String, Any>()

            if (workoutType.length > 0) {
                events.put(KEY_WORKOUT_TYPE, workoutType)
            }
            if (workoutTime > 0) {
                // Time is stored as the raw Long with no unit conversion.
                events.put(KEY_DURATION, workoutTime)
            }
            if (exercisesName.isNotEmpty()) {
                // joinToString separates items with ", ", so ["A","B"] becomes "A, B".
                events.put(KEY_EXERCISES, exercisesName.joinToString())
            }
            if (equipmentArray.isNotEmpty()) {
                events.put(KEY_EQUIPMENT_USED, equipmentArray.joinToString())
            }
            if (muscleArray.isNotEmpty()) {
                events.put(KEY_MUSCLE_CATEGORIES, muscleArray.joinToString())
            }

            if (primaryMuscleIDS.isNotEmpty()) {
                // Unlike the other lists, the muscle IDs go in as the list object itself rather
                // than a joined string.
                events.put(
                    KEY_PRIMARY_MUSCLE_IDS,
                    primaryMuscleIDS
                )
            }

            if (workoutDuration > 0) {
                // The key is labelled as a percentage, and the Double is passed through unchanged,
                // e.g. 75.0.
                events.put(KEY_WORKOUT_COMPLETION, workoutDuration)
            }

            events.put(KEY_HEART_RATE_ADDED, heartRateAdded)
            logEvent(eventName, events)
            // Runs only after the event push and inside the same gate. It reads the stored total
            // and pushes it plus one.
            logWorkoutCompleteLifeTime()
        }
    }

    /**
     * Each value is added only when it is greater than zero, so a pause at the very start can go
     * out with no attributes at all.
     */
    fun logWorkoutPauseEvent(
        eventName: String,
        workoutTime: Long,
        workoutDuration: Double
    ) {
        if (isFbORIhr()) {
            val events = java.util.HashMap<String, Any>()

            //time
            if (workoutTime > 0) {
                events.put(KEY_TIME, workoutTime)
            }
            //workout completion
            if (workoutDuration > 0) {
                events.put(KEY_WORKOUT_COMPLETION, workoutDuration)
            }
            logEvent(eventName, events)
        }
    }

    /**
     * Tags are sent as one comma-joined string. An empty list gives an empty Tags value rather
     * than leaving the key out.
     */
    fun logGluscoseBuddyEvent(
        eventName: String,
        tags: List<String>
    ) {
        if (isFbORIhr())
            logEvent(eventName, mapOf(Pair(KEY_TAGS, tags.joinToString())))
    }

    /**
     * Duration is always sent, as text with a unit suffix: 30 becomes "30 Min", and even 0 gives
     * "0 Min". Method and Type are added only when non-empty.
     */
    fun logExerciseEvent(
        eventName: String,
        methodName: String,
        type: String,
        duration: Int,
        heartRate: Boolean
    ) {
        if (isFbORIhr()) {
            val events = java.util.HashMap<String, Any>()
            if (methodName.length > 0) {
                events.put(KEY_METHOD, methodName)
            }
            if (type.length > 0) {
                events.put(KEY_TYPE, type)
            }

            //duration
            events.put(KEY_DURATION, duration.toString() + " Min")

            //heart rate added
            events.put(KEY_HEART_RATE_ADDED, heartRate)
            // Pushes straight to the shared SDK instance instead of going through logEvent. The
            // result is the same, because logEvent forwards the same name and map.
            clevertapDefaultInstance.pushEvent(eventName, events)
        }
    }

    /**
     * The workout name's attribute depends on the type: "Premade" stores it under Premade Workout
     * Name, and any other type under Workout Name. Type is sent even when empty. Workout Plans
     * Selection is added only for "Workout Plan", and then even if empty. For example, type
     * "Premade", name "Core Blast" and selection "" send Type and Premade Workout Name only.
     */
    fun logWorkoutStartEvent(
        eventName: String,
        workoutType: String,
        workoutName: String,
        workoutSelection: String,
        workoutPlanSelection: String
    ) {
        if (isFbORIhr()) {
            val events = java.util.HashMap<String, Any>()
            var nameKey = KEY_WORKOUT_NAME
            if (workoutType == PREMADE_WORKOUT_TYPE) {
                nameKey = PREMADE_WORKOUT_NAME
            }
            events.put(KEY_TYPE, workoutType)

            if (workoutName.length > 0) {
                events.put(nameKey, workoutName)
            }

            if (workoutSelection.length > 0) {
                events.put(KEY_WORKOUT_SELECTION, workoutSelection)
            }
            if (workoutType == WORKOUT_PLAN_TYPE) {
                events.put(KEY_WORKOUT_PLANS_SELECTION, workoutPlanSelection)
            }
            logEvent(eventName, events)
        }

    }

    /**
     * Single-attribute overload that sends only the exercise name, under Exercises.
     */
    fun logAddExerciseToFavEvent(eventName: String, exerciseName: String) {
        if (isFbORIhr()) {
            logEvent(eventName, mapOf(Pair(KEY_EXERCISES, exerciseName)))
        }
    }

    /**
     * Fuller overload: the lists are joined and the primary muscle ID is a single string. All four
     * attributes are sent even when empty, because no emptiness checks are made here.
     */
    fun logAddExerciseToFavEvent(
        eventName: String,
        exerciseName: String,
        equipmentArray: java.util.ArrayList<String>,
        muscleArray: java.util.ArrayList<String>,
        primaryMuscleID: String
    ) {
        if (isFbORIhr()) {
            logEvent(
                eventName, mapOf(
                    Pair(KEY_EXERCISES, exerciseName),
                    Pair(KEY_EQUIPMENT_USED, equipmentArray.joinToString()),
                    Pair(KEY_MUSCLE_CATEGORIES, muscleArray.joinToString()),
                    Pair(KEY_PRIMARY_MUSCLE_IDS, primaryMuscleID)
                )
            )
        }
    }

    /**
     * Every list, including the muscle IDs, is joined into a string. Empty lists still produce
     * their keys with empty strings.
     */
    fun logCreateCustomWorkoutEvent(
        eventName: String,
        exercisesName: java.util.ArrayList<String>,
        equipmentArray: java.util.ArrayList<String>,
        muscleArray: java.util.ArrayList<String>,
        primaryMuscleIDS: java.util.ArrayList<String>
    ) {
        if (isFbORIhr()) {
            logEvent(
                eventName,
                mapOf(
                    Pair(KEY_EXERCISES, exercisesName.joinToString()),
                    Pair(KEY_EQUIPMENT_USED, equipmentArray.joinToString()),
                    Pair(KEY_MUSCLE_CATEGORIES, muscleArray.joinToString()),
                    Pair(KEY_PRIMARY_MUSCLE_IDS, primaryMuscleIDS.joinToString())
                )
            )
        }
    }

    /**
     * Generic gated entry point for callers that build their own parameter map.
     */
    fun logEvents(eventName: String, eventsParameters: Map<String, Any>) {
        if (isFbORIhr())
            logEvent(eventName, eventsParameters)
    }


    /**
     * The SDK records the string value, not the constant name, so changing a value sends data
     * under a different name. Several constants share a value and name the same thing: KEY_TYPE
     * and KEY_WORKOUT_TYPE ("Type"), ONBOARDING_START_EVENT and ONBOARDING_START, ONBOARDING_ENDS
     * and ONBOARDING_END_EVENT, and KEY_BLOOD_PRESSURE_ADDED and BLOOD_PRESSURE_ADDED.
     */
    companion object {
        /**
         * Workout type values. logWorkoutStartEvent compares against PREMADE_WORKOUT_TYPE and
         * WORKOUT_PLAN_TYPE to choose which attributes to send.
         */
        const val LIBRARY_WORKOUT_TYPE = "Library"
        const val PREMADE_WORKOUT_TYPE = "Premade"
        const val TIMER_WORKOUT_TYPE = "Workout Timer"
        const val WORKOUT_PLAN_TYPE = "Workout Plan"
        /**
         * Customer Type values. logPurchaseCompletedEvents uses PREMIUM_CUSTOMER_TYPE, and
         * logCleverTapUserProfileEvents writes the same two strings as literals.
         */
        const val FREE_CUSTOMER_TYPE = "Free"
        const val PREMIUM_CUSTOMER_TYPE = "Premium"

        const val KEY_WORKOUT_SELECTION = "Workout selection"
        const val KEY_WORKOUT_PLANS_SELECTION = "Workout Plans Selection"
        /**
         * Attribute that carries the app's user id in the profile push built by logProfileEvent.
         */
        const val KEY_TELLALIO_USER_ID = "Identity"

        /**
         * Lower-case names used only by the newer heart-rate events: two attribute keys for the
         * completed event and the event name for measurement started.
         */
        private const val KEY_HEARTRATE = "heartrate"
        private const val KEY_MEASUREMENT_DURATION_NEW = "duration"
        private const val HEARTRATE_MEASUREMENT_STARTED = "heartrate_measurement_started"
        const val KEY_LOCATION = "Location"
        const val KEY_VARIANT = "variant"
        const val KEY_ACTIVITIES = "Activities"
        const val KEY_METHOD = "Method"
        const val KEY_EXERCISES = "Exercises"
        const val KEY_SUBSCRIPTION_DURATION = "Subscription Duration"
        const val KEY_TYPE = "Type"
        const val KEY_WORKOUT_TYPE = "Type"
        const val KEY_BLOOD_GLUCOSE_ADDED = "Blood Glucose Added"
        const val KEY_KETONES_ADDED = "Ketones Added"
        const val KEY_HEART_RATE_ADDED = "Heart Rate Added"
        const val KEY_DURATION = "Duration"
        const val KEY_MEASUREMENT_DURATION = "Measurement Duration"
        const val KEY_MEASUREMENT_MODE = "Measurement Mode"
        const val KEY_EQUIPMENT_USED = "Equipment Used"
        const val KEY_MUSCLE_CATEGORIES = "Muscle Categories"
        const val KEY_PRIMARY_MUSCLE_IDS = "Primary Muscle IDs"
        const val KEY_WORKOUT_COMPLETION = "Workout Completion (%)"
        const val KEY_TAGS = "Tags"
        const val KEY_TIME = "Time(s)"
        const val KEY_STARS_GIVEN = "Stars Given"
        const val KEY_TOTAL_ITEMS = "Total Items"
        const val KEY_ITEM_FOUND = "Item Found"
        const val KEY_WEEK = "Week"
        const val KEY_DAY = "Day"
        const val KEY_LESSON_ID = "Lesson ID"
        const val KEY_CURRICULUM_ID = "diabetes_type2-1"
        const val KEY_CODE_USED = "Code Used"
        const val KEY_CUSTOMER_TYPE = "Customer Type"
        const val KEY_TRIAL = "Trial"
        const val KEY_TELLALIO_APPLICATION = "Tellalio Application"
        const val KEY_TELLALIO_SCALE = "Tellalio Scale"
        const val KEY_EMAIL = "Email"
        const val KEY_USER_NAME = "Name"
        const val KEY_GENDER = "Gender"
        const val KEY_BIRTHDAY = "DOB"
        const val KEY_WEIGHT = "Weight"
        const val KEY_HEIGHT = "Height"
        const val KEY_MSG_EMAIL = "MSG-email"
        const val KEY_MSG_PUSH = "MSG-push"
        const val KEY_MSG_SMS = "MSG-sms"
        const val KEY_PLAN_NAME = "Plan Name"
        const val KEY_WEIGHT_GOAL = "Weight Goal"
        const val KEY_FITNESS_GOAL = "Fitness Goal"
        const val KEY_MEAL_PLAN_SELECTION = "Mealplan Selection"
        const val KEY_GOAL = "Goal"
        const val KEY_GOAL_TYPE = "Goal Type"
        const val KEY_MEAL = "Meal"
        const val KEY_PLAN_DURATION_WEEKS = "Plan Duration (Weeks)"
        const val KEY_WORKOUT_FREQUENCY = "Workout Frequency"
        const val KEY_WORKOUT_DURATION = "Workout duration (Min)"
        /**
         * Substring that logPurchaseCompletedEvents searches for in product IDs to set the Trial
         * flag. The search is case-sensitive.
         */
        const val TRIAL_VALUE = "trial"

        const val KEY_PRODUCT_NAME = "Product Name"
        const val KEY_PRODUCT_ID = "Product ID"
        const val KEY_PRODUCT_REVENUE = "Revenue"
        const val KEY_PURCHASE_PRICE_USD = "Purchase Price USD"
        const val KEY_PURCHASE_PRICE_LOCAL = "Purchase Price Local"
        const val KEY_PURCHASE_REQUIRED = "Purchase Required"
        const val KEY_CURRENCY = "Currency"
        const val KEY_MEDICINE_CREATED = "Medicine Created"
        const val KEY_INSULIN = "Insulin"
        const val KEY_MEDICINE_ADDED = "Medicine Added"
        const val KEY_BLOOD_PRESSURE_ADDED = "Blood Pressure Added"
        const val BLOOD_PRESSURE_ADDED = "Blood Pressure Added"
        /**
         * Profile attribute written by logWorkoutCountDuringCurrentWeek.
         */
        const val KEY_TOTAL_WORKOUT_COMPLETED_LAST_SEVEN_DAYS =
            "Total Workout Complete last 7 days"
        const val KEY_A1C_ADDED = "A1C Added"
        const val PREMADE_WORKOUT_NAME = "Premade Workout Name"
        const val KEY_WORKOUT_NAME = "Workout Name"
        const val KEY_SUGGESTED_MEALPLAN = "Suggested Mealplan"
        const val KEY_RECIPE_NAME = "Recipe Name"
        const val KEY_SCREEN = "screen"
        const val KEY_GET_STARTED_SELECTED = "Get Started Selected"
        const val KEY_LOGIN_STARTED = "Login Selected"
        const val KEY_LOGIN_METHOD = "Login Method"
        const val KEY_CODE = "Code"
        /**
         * Profile counter that logWorkoutCompleteLifeTime reads and increments.
         */
        const val KEY_TOTAL_WORKOUT_COMPLETE_LIFETIME = "Total Workout Complete Lifetime"
        const val KEY_CALORIES_QUICK_ADD = "Calories - Quick Add"
        const val KEY_BODY_WEIGHT_COMPLETE = "Body Weight - Complete"
        /**
         * Shared by all logger instances and set in init. Any use before the first logger is
         * constructed throws UninitializedPropertyAccessException.
         */
        lateinit var clevertapDefaultInstance: CleverTapAPI

        const val ONBOARDING_START_EVENT = "Onboarding - Start"
        const val ONBOARDING_INTRO_EVENT = "Onboarding - Intro"
        const val ONBOARDING_STARTER_KIT_OPEN_EVENT = "Onboarding - Starter Kit Open"
        const val ONBOARDING_START = "Onboarding - Start"
        const val ONBOARDING_COUNTDOWN_EVENT = "Onboarding - Countdown"
        const val ONBOARDING_ENDS = "Onboarding - End"
        const val SIGN_UP_EVENT = "Sign Up"
        const val ADD_EXERCISE_TO_FAVORITE_EVENT = "Add Exercise to Favorite"
        const val CREATE_CUSTOM_WORKOUT_EVENT = "Create Custom Workout"
        const val BODY_WEIGHT_COMPLETE_EVENT = "Body Weight - Complete"
        const val SIGN_IN_EVENT = "Sign In"
        const val CALORIES_QUICK_ADD = "Calories - Quick Add"
        const val CALORIES_RECIPE_CREATED = "Calories - Recipe Created"
        const val CALORIES_MEAL_CREATED = "Calories - Meal Created"
        const val GOOGLE_FIT_ENABLED = "Google Fit Enabled"
        const val PURCHASE_INITIATED_EVENT = "Purchase Initiated"
        const val PURCHASE_COMPLETE_EVENT = "Purchase Complete"
        const val CALORIES_FOOD_ITEM_LOGGED = "Calories - Food Item Logged"
        const val GOAL_SET = "Goal Set"
        const val GLUCOSE_GOAL_COMPLETE_EVENT = "Glucose Goal Complete"
        const val BLOOD_PRESSURE_GOAL_COMPLETED_EVENT = "BloodPressure Goal Complete"
        const val RESTING_HEART_RATE_GOAL_COMPLETED_EVENT = "Heartrate Resting Goal Complete"
        const val STEP_GOAL_COMPLETE_EVENT = "Step Goal Complete"
        const val MEAL_GOAL_COMPLETE_EVENT = "Meal Goal Complete"
        const val INSIGHT_REPORT_REQUESTED = "Insight Report Requested"
        const val PRODUCTID = "ProductID"
        const val ONBOARDING_END_EVENT = "Onboarding - End"
        const val WORKOUT_START_EVENT = "Workout - Start"
        const val WORKOUT_COMPLETE_EVENT = "Workout - Complete"
        const val WORKOUT_PAUSED_EVENT = "Workout - Paused"
        const val RATER_OPEN_EVENT = "Rater - Open"
        const val RATER_LEAVE_FEEDBACK_EVENT = "Rater - Leave Feedback"
        const val RATER_RATE_ON_STORE_EVENT = "Rater - Rate on Store"
        const val RATER_SUBMITTED_EVENT = "Rater - Submitted"
        const val HEART_RATE_MEASUREMENT_COMPLETE = "Heart Rate Measurement Complete"
        const val HEART_RATE_MEASUREMENT_TAGGED = "Heart Rate Measurement Tagged"
        const val HEARTRATE_MEASUREMENT_CAMERA_ERROR_EVENT = "heartrate_measurement_camera_error"
        const val HEART_HEALTH = "Heart Health"
        const val WORKOUT_PLAN_ONBOARDING_START_EVENT = "Workout Plan - Onboarding Start"
        const val WORKOUT_PLAN_DURATION_SETUP_EVENT = "Workout Plan - Duration Setup"
        const val WORKOUT_PLAN_GOAL_SETUP_EVENT = "Workout Plan - Goal Setup"
        const val PREMIUM_PAGE_VIEWED_EVENT = "Premium Page Viewed"
        const val PREMIUM_PAGE_CLOSED_EVENT = "Premium Page Closed"
        /**
         * logTotalLessonsCompletedEvent also uses this as a profile property name, not only as an
         * event name.
         */
        const val TOTAL_LESSONS_COMPLETED_EVENT = "Total Lessons Completed"
        const val PREMIUM_SELECTED = "Premium selected"
        const val HEALTH_CIRCLE_START = "Health Circle - Start"
        const val HEALTH_CIRCLE_SELECTED = "Health Circles Selected"
        const val ONBOARDING_MEASURE_SCREEN = "Onboarding - Open Measure Screen"
        const val ONBOARDING_MEASUREMENT_COMPLETE = "Onboarding - First Measurement Complete"
        const val HEALTH_PROGRAM_INITIATE = "AA_HealthProgramInitiate"
        const val NOT_INSULIN = "Not Insulin"
        const val HEALTH_CIRCLE_PROGRAM_SELECTED = "Health Circle - Program Selected"
        const val HEALTH_CIRCLE_ACTIVITIES_SELECTED = "Health Circle - Activities Selected"
        const val ARGUS_WELCOME_INITIATED = "Argus Welcome Initiated"
        const val ONBOARDING_MEASUREMENT_LATER_SCREEN = "Onboarding - Measure Later Screen"
        const val ASSIGNED_LESSON_COMPLETE_EVENT = "Assigned Lessons Complete"
        const val PLAN_STARTED_EVENT = "Plan Started"
        const val LESSON_STARTED_EVENT = "Lesson Started"
        const val CALORIES_GOAL_SETUP = "Calories Goal Setup - Current and Desired Weight"
        const val CALORIES_GOAL_SETUP_GOAL_CALCULATED =
            "Calories Goal Setup - Goal Calculated"
        const val CALORIES_GOAL_SETUP_ACTIVITY_LEVEL = "Calories Goal Setup - Activity Level"
        const val CALORIES_GOAL_SETUP_ADDITIONAL_INFO = "Calories Goal Setup - Additional Info"
        const val CALORIES_FOOD_SEARCH = "Calories - Food Item Search"
        const val CALORIES_BARCODE_SCAN = "Calories - Barcode Scan"
        const val CALORIES_COPY_MEAL = "Calories - Copy Meal"
        const val CARDIO_ACTIVITY_ADDED = "Cardio Activity Added"
        const val MEAL_PLAN_PLAN_SELECTED_EVENT = "Meal Plan - Plan Selected"
        const val MEAL_PLAN_RECIPE_VIEWED_EVENT = "Meal Plan - Recipe Viewed"
        const val MEAL_PLAN_RECIPE_LOGGED_EVENT = "Meal Plan - Recipe Logged"
        const val MEAL_PLAN_START_TEST_EVENT = "Meal Plan - Start Test"
        const val MEAL_PLAN_TEST_COMPLETE_EVENT = "Meal Plan - Test Complete"
        const val PROVIDER_CODE_REDEEMED_EVENT = "Provider Code - Redeemed"
        const val PROVIDER_CODE_OPEN_EVENT = "Provider Code - Open"
        /**
         * Used as an attribute key, not as an event name, by logProviderCodeEvent and
         * logPremiumPageEvents.
         */
        const val SELECTION_SCREEN = "Selection Screen"
        const val PROVIDER_CODE_LOCATION_SCREEN = "Provider Code - Location Screen"
        const val PROVIDER_CODE_PURCHASE_SCREEN = "Provider Code - Purchase Screen"
        const val KEY_WORKOUT_PLAN_SELECTED = "Workout Plan Selected"
        const val PREMIUM_COACH_SELECTED_EVENT = "Premium Coach Selected"
        const val STRIPE_PURCHASE_OPEN_EVENT = "Stripe Purchase Open"
        const val APPLICATION_PREMIUM_SELECT_EVENT = "AA_Application Premium Select"


        /**
         * Event name for logHeartRateMeasurementCompletedNewEvent, which sends it to both
         * trackers.
         */
        private const val HEART_RATE_MEASUREMENT_COMPLETE_NEW = "heartrate_measurement_complete"


    }


    /**
     * Stored as a profile property rather than an event. The count is sent as text, so 3 becomes
     * "3".
     */
    fun logWorkoutCountDuringCurrentWeek(count: Int) {
        if (isFbORIhr())
            logProfile(
                KEY_TOTAL_WORKOUT_COMPLETED_LAST_SEVEN_DAYS,
                count.toString()
            )
    }

    /**
     * Writes height, birthday and gender to the profile in one push. The birthday goes as a Date,
     * not as a formatted string.
     */
    fun logProfile(height: String, birthday: Date, gender: String) {
        if (isFbORIhr()) {
            pushProfile(
                mapOf(
                    Pair(KEY_HEIGHT, height), Pair(KEY_BIRTHDAY, birthday),
                    Pair(
                        KEY_GENDER, gender
                    )
                )
            )
        }
    }

    // The app's content flavour in this build is "GB".
    private fun isFbORIhr(): Boolean {
        // The last comparison checks "GB" against itself, so the expression is always true. Every
        // method guarded only by this check sends its data.
        return ("GB".equals(
            "FB",
            ignoreCase = true
        ) || "GB".equals(
            "FB+",
            ignoreCase = true
        ) || "GB".equals(
            "ihr",
            ignoreCase = true
        ) || "GB".equals(
            "GB",
            ignoreCase = true
        ))
    }

    /**
     * Ungated single-property push. logWorkoutCountDuringCurrentWeek routes through it after its
     * own gate.
     */
    fun logProfile(key: String, value: Any) {
        pushProfile(mapOf(Pair(key, value)))
    }

    /**
     * The guard compares two different fixed strings, so as written the event is not sent. The
     * same guard also appears in the starter kit, insight report, health circle, selected program,
     * activities, goal type, welcome and heart-rate tagged methods below.
     */
    fun logOnBoardingEvents(eventName: String) {
        if ("GB".equals(
                "ihr",
                ignoreCase = true
            )
        )
            logEvent(eventName)
    }

    fun logOnBoardingStarterkitOpen(eventName: String) {
        if ("GB".equals(
                "ihr",
                ignoreCase = true
            )
        )
            logEvent(eventName)
    }

    /**
     * When the guard passes, the type is sent under the shared Type key.
     */
    fun insightReportRequestedEvent(eventName: String, type: String) {
        if ("GB".equals(
                "ihr",
                ignoreCase = true
            )
        )
            logEvent(eventName, mapOf(Pair(KEY_TYPE, type)))
    }

    fun logHealthCircleEvent(eventName: String) {
        if ("GB".equals(
                "ihr",
                ignoreCase = true
            )
        )
            logEvent(eventName)
    }

    /**
     * Pushes the Trial flag to the profile instead of sending an event.
     */
    fun logTrialEvent(trail: Boolean) {
        if (isFbORIhr())
            pushProfile(mapOf(Pair(KEY_TRIAL, trail)))
    }

    fun logHealthSelectedProgramEvents(eventName: String, type: String) {
        if ("GB".equals(
                "ihr",
                ignoreCase = true
            )
        )
            logEvent(eventName, mapOf(Pair(KEY_TYPE, type)))
    }

    /**
     * Ungated: the exception text goes under the lower-case key "exception", so camera failures
     * are reported in every case.
     */
    fun logHeartRateMeasurementCameraError(details: String) {
        logEvent(
            HEARTRATE_MEASUREMENT_CAMERA_ERROR_EVENT,
            mapOf(Pair("exception", details))
        )
    }

    fun logHealthActivitiesSelectedEvents(eventName: String, activity: String) {
        if ("GB".equals(
                "ihr",
                ignoreCase = true
            )
        )
            logEvent(eventName, mapOf(Pair(KEY_ACTIVITIES, activity)))
    }

    fun logGoalTypeEvents(eventName: String, activity: String) {
        if ("GB".equals(
                "ihr",
                ignoreCase = true
            )
        )
            logEvent(eventName, mapOf(Pair(KEY_GOAL_TYPE, activity)))
    }

    fun logArgusWelcomeInitiatedEvent(eventName: String) {
        if ("GB".equals(
                "ihr",
                ignoreCase = true
            )
        )
            logEvent(eventName)
    }

    /**
     * Ungated. The duration is sent as the raw Long under Measurement Duration, together with the
     * mode string.
     */
    fun logHeartRateMeasurementCompleteEvent(
        measurementDuartion: Long,
        measurementMode: String
    ) {
        logEvent(
            HEART_RATE_MEASUREMENT_COMPLETE,
            mapOf(
                Pair(KEY_MEASUREMENT_DURATION, measurementDuartion),
                Pair(KEY_MEASUREMENT_MODE, measurementMode)
            )
        )
    }

    fun logHeartRateMeasurementStartedEvent() {
        // Sent to the Tellalio tracker as well as to CleverTap.
        tellalioEventTracker.track(HEARTRATE_MEASUREMENT_STARTED)
        // The SDK event uses the same lower-case name as the tracker event.
        logEvent(HEARTRATE_MEASUREMENT_STARTED)

    }

    /**
     * Builds one parameter map and sends it to the Tellalio tracker as a Gson JsonObject and to
     * CleverTap as a plain map, so both receive the same keys and values. For example, heartrate
     * 72.0 and duration 30.0 give {"heartrate":72.0,"duration":30.0}.
     */
    fun logHeartRateMeasurementCompletedNewEvent(
        heartrate: Double,
        duration: Double
    ) {
        val parameters = mapOf(
            Pair(
                KEY_HEARTRATE,
                heartrate
            ), Pair(
                KEY_MEASUREMENT_DURATION_NEW,
                duration
            )
        )
        // Pretty printing affects only string output, so the tree built here would be the same
        // without it. The cast holds because Gson turns a Map into a JSON object.
        val gson = GsonBuilder().setPrettyPrinting().create()
        val json = gson.toJsonTree(parameters) as JsonObject
        // The same parameters go to both trackers, the Tellalio tracker first.
        tellalioEventTracker.track(HEART_RATE_MEASUREMENT_COMPLETE_NEW, json)
        logEvent(
            HEART_RATE_MEASUREMENT_COMPLETE_NEW,
            parameters
        )
    }

    /**
     * Uses toString on the list, so tags arrive bracketed, e.g. "[calm, rest]", unlike the joined
     * strings used elsewhere.
     */
    fun logHeartRateMeasurementTaggedEvent(tags: List<String>) {
        if ("GB".equals("ihr", ignoreCase = true))
            logEvent(
                HEART_RATE_MEASUREMENT_TAGGED,
                mapOf(Pair(KEY_TAGS, tags.toString()))
            )
    }


    /**
     * The second comparison checks "GB" against itself, so the guard always passes and the plan
     * type is sent.
     */
    fun logStartPlanEvent(eventName: String, type: String) {
        if ("GB".equals(
                "ihr",
                ignoreCase = true
            ) || "GB".equals(
                "GB",
                ignoreCase = true
            )
        )
            logEvent(eventName, mapOf(Pair(KEY_TYPE, type)))
    }

    /**
     * Week and day are sent as numbers along with the lesson id. The curriculum id goes under the
     * key whose string is KEY_CURRICULUM_ID's value. The guard always passes, for the same reason
     * as in logStartPlanEvent.
     */
    fun logLessonEvents(eventName: String, week: Int, day: Int, lessonId: String, curriculumId: String) {
        if ("GB".equals("ihr", ignoreCase = true)
            || "GB".equals("GB", ignoreCase = true)
        )
            logEvent(
                eventName, mapOf(
                    Pair(KEY_WEEK, week), Pair(KEY_DAY, day), Pair(
                        KEY_LESSON_ID,
                        lessonId
                    ),
                    Pair(KEY_CURRICULUM_ID, curriculumId)
                )
            )
    }


    /**
     * The guard always passes, and the screen name goes under the Selection Screen key.
     */
    fun logProviderCodeEvent(eventName: String, selectionScreen: String) {
        if ("GB".equals(
                "GB",
                ignoreCase = true
            )
        )
            logEvent(eventName, mapOf(Pair(SELECTION_SCREEN, selectionScreen)))
    }


    /**
     * Gathers profile fields only when a session is logged in, fills empty or zero defaults for
     * missing ones, and passes them to logProfileEvent, which leaves out the empty and zero
     * values. It builds a second logger, whose init reassigns the shared field, so the push still
     * reaches the same default SDK instance.
     */
    fun logCleverTapUserProfileEvents(userProfile: UserProfile) {
        val cleverTapEventsLogger = CleverTapEventsLogger()
        val isUserLoggedIn: Boolean = SessionController.isUserLoggedIn()

        if (isUserLoggedIn) {
            val defaultDate = Date()
            //Gender
            val gender = userProfile.gender?.stringValue ?: ""
            //date of birth
            val birthDay = userProfile.birthday ?: defaultDate
            //Weight Goal
            val weightGoal = getWeightGoal(userProfile)
            //User Name
            val userName = userProfile.firstName ?: ""
            //Customer Type
            var customerType = "Free"
            // Customer type becomes Premium only when a premium status exists and reports premium.
            // The trial flag comes from the first asset's product id, e.g. "annual_trial" gives
            // true. An empty asset list leaves it false.
            var isTrial = false
            val premiumStatus = UserProfile.getPremiumStatus()
            if (premiumStatus != null) {
                if (premiumStatus.isPremium) {
                    val premiumAssets = premiumStatus.assets
                    if (premiumAssets != null) {
                        if (premiumAssets.isNotEmpty() && premiumAssets[0].productId != null) {
                            val productID = premiumAssets[0].productId
                            isTrial = productID.contains("trial")
                        }
                    }
                    customerType = "Premium"
                }
            }
            //User Height
            var userHeight = ""
            if (userProfile.height != null) {
                // Formats with two decimals in the default locale, e.g. 172.5 becomes "172.50". A
                // missing height stays empty and is dropped later.
                userHeight = String.format("%.2f", userProfile.height)
            }
            //Weight
            var weight = 0.0
            userProfile.weight?.let { weight = it }
            //Tellalio User Id
            if (userProfile.id != null) {
                cleverTapEventsLogger.logProfileEvent(
                    customerType, isTrial,
                    userProfile.id!!,
                    userName, gender,
                    birthDay, weight, userHeight, weightGoal
                )
            }
        }
    }

    /**
     * Returns the weight goal's value, or 0.0 when there is no weight goal or it has no value.
     * logProfileEvent leaves zero goals out.
     */
    private fun getWeightGoal(userProfile: UserProfile): Double {
        var weightGoal = 0.0
        if (userProfile.containsGoal("weight")) {
            userProfile.getGoal("weight")?.value?.let { weightGoal = it }
        }
        return weightGoal
    }

    fun logProviderCodeUsedEvent(promoCode: String) {
        var codesArray: ArrayList<String>? = null
        // The stored value is the codes pushed so far as one joined string. The new code is
        // appended and sent joined again, so "A" plus "B" is pushed as "A, B".
        val codeUsed = clevertapDefaultInstance.getProperty(KEY_CODE_USED)
        if (codeUsed != null) {
            codesArray = arrayListOf(codeUsed.toString())
            codesArray.add(promoCode)
            pushProfile(mapOf(Pair(KEY_CODE_USED, codesArray.joinToString())))
        } else
            pushProfile(mapOf(Pair(KEY_CODE_USED, promoCode)))
    }

    /**
     * Keeps a running total on the profile: a stored 4 is pushed back as 5, and a missing property
     * starts at 1. The stored value is cast to Int before it is incremented.
     */
    fun logTotalLessonsCompletedEvent() {
        var totalLessons = 0
        val lastotalLessons = clevertapDefaultInstance.getProperty(TOTAL_LESSONS_COMPLETED_EVENT)
        if (lastotalLessons != null) {
            totalLessons = lastotalLessons as Int
            pushProfile(mapOf(Pair(TOTAL_LESSONS_COMPLETED_EVENT, ++totalLessons)))
        } else
            pushProfile(mapOf(Pair(TOTAL_LESSONS_COMPLETED_EVENT, 1)))
    }

    /**
     * Unlike logProfileEvent, this sends every value even when it is empty, and it turns on push
     * messaging in the same update.
     */
    fun logBasicProfileEvent(
        customerType: String,
        userName: String,
        userProfileGender: String,
        userProfileBirthday: Date
    ) {
        if (isFbORIhr()) {
            pushProfile(
                mapOf(
                    Pair(KEY_CUSTOMER_TYPE, customerType),
                    Pair(KEY_USER_NAME, userName),
                    Pair(KEY_GENDER, userProfileGender),
                    Pair(KEY_BIRTHDAY, userProfileBirthday),
                    Pair(KEY_MSG_PUSH, true)
                )
            )
        }
    }

    /**
     * Always sends customer type, trial flag, user id and the three messaging flags set to true.
     * Name, gender and height are added only when non-empty, and weight and goal only when
     * positive. For example, weight 0.0 and goal 70.0 send Weight Goal but no Weight. Everything
     * goes in one push, so the properties update together.
     */
    fun logProfileEvent(
        customerType: String,
        trail: Boolean,
        tellalioUserId: String,
        userName: String,
        userProfileGender: String,
        userProfileBirthday: Date,
        userProfileWeight: Double,
        userProfileHeight: String,
        userWeightGoal: Double
    ) {
        val events = java.util.HashMap<String, Any>()
        events.put(KEY_CUSTOMER_TYPE, customerType)
        events.put(KEY_TRIAL, trail)

        events.put(KEY_TELLALIO_USER_ID, tellalioUserId)

        if (userName.isNotEmpty()) {
            events.put(KEY_USER_NAME, userName)
        }
        if (userProfileGender.isNotEmpty()) {
            events.put(KEY_GENDER, userProfileGender)
        }
        // Date.compareTo returns 0 only for the same millisecond, so the birthday is left out only
        // if it equals the time of this check.
        if (userProfileBirthday.compareTo(Date()) != 0)
            events.put(KEY_BIRTHDAY, userProfileBirthday)
        if (userProfileWeight > 0) {
            events.put(KEY_WEIGHT, userProfileWeight)
        }
        if (userProfileHeight.isNotEmpty()) {
            events.put(KEY_HEIGHT, userProfileHeight)
        }
        if (userWeightGoal > 0) {
            events.put(KEY_WEIGHT_GOAL, userWeightGoal)
        }
        events.put(KEY_MSG_EMAIL, true)
        events.put(KEY_MSG_PUSH, true)
        events.put(KEY_MSG_SMS, true)
        pushProfile(events)
    }

    /**
     * Hands the location to the SDK directly, not as an event or profile attribute.
     */
    fun logLocation(location: Location) {
        if (isFbORIhr())
            clevertapDefaultInstance.setLocation(location)

    }

    /**
     * Ungated. Identifies the user to the SDK by email through onUserLogin and turns on push
     * messaging in the same update.
     */
    fun logOnUserLogin(userEmail: String) {
        val profileUpdate = mapOf(Pair(KEY_EMAIL, userEmail), Pair(KEY_MSG_PUSH, true))
        clevertapDefaultInstance.onUserLogin(profileUpdate)

    }

    /**
     * Overload that pushes only Customer Type.
     */
    fun logProfile(customerType: String) {
        if (isFbORIhr()) {
            val profileMap = java.util.HashMap<String, Any>()
            profileMap[KEY_CUSTOMER_TYPE] = customerType
            pushProfile(profileMap)
        }
    }

    /**
     * Every pushProfile call in this class reaches the SDK through this one method.
     */
    fun pushProfile(profileUpdate: Map<String, Any>) {

        clevertapDefaultInstance.pushProfile(profileUpdate)
    }

    /**
     * A null tag list is treated as empty, so the event still goes out with an empty Tags value.
     * The event name is the KEY_BLOOD_PRESSURE_ADDED string.
     */
    fun logBloodPressureEvent(tags: List<String>?) {
        if (isFbORIhr())
            logEvent(
                KEY_BLOOD_PRESSURE_ADDED,
                mapOf(Pair(KEY_TAGS, (tags ?: emptyList()).joinToString()))
            )

    }

    /**
     * Records as a Boolean under Item Found whether a scanned barcode matched an item.
     */
    fun logCalorieBarCodeEvent(itemFound: Boolean) {
        if (isFbORIhr())
            logEvent(CALORIES_BARCODE_SCAN, mapOf(Pair(KEY_ITEM_FOUND, itemFound)))

    }

    /**
     * Each map key is a meal name and is capitalized, and each list's size is added to the item
     * count. For example, breakfast with 2 items and lunch with 1 give Meal "Breakfast, Lunch" and
     * Total Items 3. Meal order follows the map's iteration order, and an empty map sends an empty
     * Meal and 0.
     */
    fun logCalorieFoodLogEvent(selectedFood: HashMap<String, List<FoodSearchData>>) {
        if (isFbORIhr()) {
            val mealArrayList = ArrayList<String>()
            var totalItem = 0
            for ((key, value) in selectedFood.entries) {
                mealArrayList.add(key.capitalize())
                totalItem += (value as ArrayList<FoodSearchData>).size
            }
            logEvent(
                CALORIES_FOOD_ITEM_LOGGED,
                mapOf(Pair(KEY_MEAL, mealArrayList.joinToString()), Pair(KEY_TOTAL_ITEMS, totalItem))
            )
        }
    }

    /**
     * Ungated profile push of the login method.
     */
    fun logGeneralEventFromUserProfile(loginMethod: String) {
        pushProfile(mapOf(Pair(KEY_LOGIN_METHOD, loginMethod)))
    }

    fun logMedicineCreatedEventStub() = Unit

    fun logStripePurchaseOpen() {
        pushEvent(STRIPE_PURCHASE_OPEN_EVENT)
    }

    fun logPremiumCoachSelected() {
        pushEvent(PREMIUM_COACH_SELECTED_EVENT)
    }

    /**
     * Public event entry points. Both forward to the private pushEvent overloads, through which
     * events reach the SDK everywhere except logExerciseEvent.
     */
    fun logEvent(eventName: String) {
        pushEvent(eventName)
    }

    fun logEvent(eventName: String, eventsParameters: Map<String, Any>) {
        pushEvent(eventName, eventsParameters)
    }

    private fun pushEvent(name: String) {
        clevertapDefaultInstance.pushEvent(name)
    }

    private fun pushEvent(eventName: String, eventsParameters: Map<String, Any>) {
        clevertapDefaultInstance.pushEvent(eventName, eventsParameters)
    }

    /**
     * Reads the product id, subscription period, formatted local price string and currency code
     * from the billing SkuDetails. The price is sent as text, not as a number.
     */
    fun logPurchaseInitiatedEvents(eventName: String, productName: String, skuDetails: SkuDetails) {
        if (isFbORIhr()) {
            logEvent(
                eventName,
                mapOf(
                    Pair(KEY_PRODUCT_NAME, productName),
                    Pair(KEY_PRODUCT_ID, skuDetails.sku),
                    Pair(KEY_SUBSCRIPTION_DURATION, skuDetails.subscriptionPeriod),
                    Pair(KEY_PURCHASE_PRICE_LOCAL, skuDetails.price),
                    Pair(KEY_CURRENCY, skuDetails.priceCurrencyCode)
                )
            )
        }
    }

    /**
     * Sends the purchase event, then marks the profile Premium with the product id and a trial
     * flag taken from the id. For example, "premium_trial_week" gives Trial true.
     */
    fun logPurchaseCompletedEvents(eventName: String, productId: String, productPrice: String, usdPrice: String, revenue: Double, productCurrency: String) {
        if (isFbORIhr()) {
            logEvent(
                eventName,
                mapOf(
                    Pair(KEY_PRODUCT_ID, productId),
                    Pair(KEY_PURCHASE_PRICE_LOCAL, productPrice),
                    Pair(KEY_PURCHASE_PRICE_USD, usdPrice),
                    Pair(KEY_PRODUCT_REVENUE, revenue),
                    Pair(KEY_CURRENCY, productCurrency)
                )
            )
            val isTrial = productId.contains(TRIAL_VALUE)
            pushProfile(
                mapOf(
                    Pair(
                        CleverTapEventsLogger.KEY_CUSTOMER_TYPE,
                        CleverTapEventsLogger.PREMIUM_CUSTOMER_TYPE
                    ),
                    Pair(CleverTapEventsLogger.KEY_PRODUCT_ID, productId),
                    Pair(CleverTapEventsLogger.KEY_TRIAL, isTrial)
                )
            )
        }
    }

    /**
     * Ungated. The sign-up method goes under Method.
     */
    fun logSignUpEvent(eventName: String, signUpMethod: String) {
        logEvent(eventName, mapOf(Pair(KEY_METHOD, signUpMethod)))
    }

    /**
     * The rating count is sent as a number under Stars Given.
     */
    fun logRaterSubmittedEvent(eventName: String, ratingCount: Int) {
        if (isFbORIhr())
            logEvent(eventName, mapOf(Pair(KEY_STARS_GIVEN, ratingCount)))
    }


    fun logBodyWeightEvent(eventName: String, isTellalioScaleUsed: Boolean) {
        if (isFbORIhr())
            logEvent(eventName, mapOf(Pair(KEY_TELLALIO_SCALE, isTellalioScaleUsed)))
    }

    /**
     * Sends the chosen week count as an event attribute and also flags the profile as having
     * selected a workout plan.
     */
    fun logWorkoutPlanDurationSetupEvents(eventName: String, workoutPlanWeeks: Int) {
        if (isFbORIhr()) {
            logEvent(eventName, mapOf(Pair(KEY_PLAN_DURATION_WEEKS, workoutPlanWeeks)))
            pushProfile(mapOf(Pair(KEY_WORKOUT_PLAN_SELECTED, true)))
        }
    }

    /**
     * fitnessGoal and workoutFrequency go through toString, so a null value becomes the text
     * "null". planDuration is divided by 60 for the minutes-labelled key, e.g. 1800 gives 30, and
     * the key is left out when it is null. After the event, the fitness goal is also written to
     * the profile.
     */
    fun logWorkoutPlanGoalSetupEvents(eventName: String, userProfile: UserProfile) {
        if (isFbORIhr()) {
            val events = java.util.HashMap<String, Any>()
            events.put(KEY_GOAL, userProfile.fitnessGoal.toString())
            events.put(KEY_WORKOUT_FREQUENCY, userProfile.workoutFrequency.toString() + "")
            userProfile.planDuration?.let {
                events.put(KEY_WORKOUT_DURATION, it / 60)
            }
            logEvent(eventName, events)
            pushProfile(mapOf(Pair(KEY_FITNESS_GOAL, userProfile.fitnessGoal.toString())))
        }
    }

    /**
     * The string argument is sent under Selection Screen.
     */
    fun logPremiumPageEvents(eventName: String, eventsParameters: String) {
        if (isFbORIhr())
            logEvent(eventName, mapOf(Pair(SELECTION_SCREEN, eventsParameters)))
    }

    /**
     * Increments the lifetime workout count held on the profile: a stored 7 becomes 8, and a
     * missing property starts at 1. logWorkoutCompleteEvent calls it after sending its event.
     */
    private fun logWorkoutCompleteLifeTime() {
        if (isFbORIhr()) {
            if (clevertapDefaultInstance.getProperty(KEY_TOTAL_WORKOUT_COMPLETE_LIFETIME) != null) {
                val totalLifeTimeCompletedWorkouts =
                    clevertapDefaultInstance.getProperty(KEY_TOTAL_WORKOUT_COMPLETE_LIFETIME)
                pushProfile(mapOf(Pair(KEY_TOTAL_WORKOUT_COMPLETE_LIFETIME, (totalLifeTimeCompletedWorkouts as Int) + 1)))
            } else
                pushProfile(mapOf(Pair(KEY_TOTAL_WORKOUT_COMPLETE_LIFETIME, 1)))
        }
    }

    /**
     * The variant name goes under the lower-case key variant.
     */
    fun logAZBVariantsEvent(eventName: String, variantName: String) {
        if (isFbORIhr())
            logEvent(eventName, mapOf(Pair(KEY_VARIANT, variantName)))
    }


    /**
     * Pushes the given map unchanged as profile properties, so its keys become attribute names.
     */
    fun logAppsFlyersConversionData(conservationData: Map<String, Any>) {
        if (isFbORIhr())
            pushProfile(conservationData)
    }

    /**
     * Both selection flags are sent together in one event.
     */
    fun logOnBoardingIntroEvents(eventName: String, loginSelected: Boolean, getStartedSelected: Boolean) {
        if (isFbORIhr())
            logEvent(eventName, mapOf(Pair(KEY_LOGIN_STARTED, loginSelected), Pair(KEY_GET_STARTED_SELECTED, getStartedSelected)))
    }

    /**
     * The recipe name and meal are sent as two attributes of one event.
     */
    fun logMealPlanRecipeEvents(eventName: String, recipeName: String, meal: String) {
        if (isFbORIhr())
            logEvent(eventName, mapOf(Pair(KEY_RECIPE_NAME, recipeName), Pair(KEY_MEAL, meal)))
    }

    fun logTestMealPlanCompletedEvents(eventName: String, planName: String) {
        if (isFbORIhr())
            logEvent(eventName, mapOf(Pair(KEY_SUGGESTED_MEALPLAN, planName)))
    }

    /**
     * Besides the event, the plan name is written to the profile under Mealplan Selection,
     * replacing any value stored there before.
     */
    fun logMealPlanSelectedEvents(eventName: String, planName: String) {
        if (isFbORIhr()) {
            logEvent(eventName, mapOf(Pair(KEY_PLAN_NAME, planName)))
            pushProfile(mapOf(Pair(KEY_MEAL_PLAN_SELECTION, planName)))
        }
    }

}
