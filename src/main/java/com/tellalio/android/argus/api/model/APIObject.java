/*
 * Holds shared string constants, most named with a PROPERTY_ prefix for keys and VALUE_TYPE_ or
 * VALUE_SUBTYPE_ for type values, so other code can refer to a name instead of repeating the
 * literal. Declaring them in an interface makes each one implicitly public, static and final, so
 * any class can read them by qualified name or by implementing the interface, and no class can
 * reassign them. Each is a compile-time constant, so the Java compiler copies its value into every
 * class that uses it. A changed value reaches those classes only after they are recompiled.
 * Several constants share a value, so an equality test on the string cannot tell them apart.
 */
package com.tellalio.android.argus.api.model;

/**
 * The interface declares no methods. Implementing it only brings the constants into scope
 * unqualified; it adds no behaviour and no obligations.
 */
public interface APIObject {
	/**
	 * The prefixes are not applied consistently. These two and several later constants, such as
	 * EXERCISE_REMOTE_ID, WORKOUT_CLASS and MAX_HEART_RATE, have no PROPERTY_ prefix, so a search
	 * by prefix alone misses them.
	 */
	String GLUCOSE_REPORT = "glucosereport";
	String GLUCOSE_PROFILE = "glucose_profile";
	String PROPERTY_ERROR = "error";
	/**
	 * Holds the same string as PROPERTY_CHECKINS further down. Both names compare equal, and a
	 * String switch cannot list both as case labels, because Java rejects duplicate case
	 * constants.
	 */
	String PROPERTY_CHECK_INS = "checkins";
	String PROPERTY_SERVICES = "services";
	String PROPERTY_SLEEP_REPORT = "sleepreport";
	String PROPERTY_WORKOUT = "workout";
	/**
	 * Differs from PROPERTY_WORKOUT only by the trailing s. String comparisons are exact, so the
	 * singular and plural keys never match each other.
	 */
	String PROPERTY_WORKOUTS = "workouts";
	String PROPERTY_EXERCISES = "exercises";
	String PROPERTY_RECOMMENDATIONS = "recommendations";
	String PROPERTY_RECOMMENDED = "recommended";
	String PROPERTY_PROGRAM_NAME = "program_name";
	String PROPERTY_PROGRAM_DESC = "program_desc";
	String EXERCISE_REMOTE_ID = "exercise_remoteid";
	String PROPERTY_DESCRIPTION = "description";
	String PROPERTY_NAME = "name";
	String PROPERTY_NEWS = "news";
	String PROPERTY_SOCIAL = "social";
	String PROPERTY_WORKOUT_PROGRAM = "program";
	/**
	 * Holds the same value as PROPERTY_STATUS and VALUE_TYPE_STATUS. The subscription part lives
	 * only in the constant name, not in the string.
	 */
	String PROPERTY_WP_SUBSCRIPTION_STATUS = "status";
	String PROPERTY_WP_SUBSCRIPTION_ASSETS = "assets";
	String PROPERTY_DATA = "data";
	String PROPERTY_EMAIL_CONFIRMED = "emailConfirmed";
	String PROPERTY_USER_NAME = "username";
	String PROPERTY_EMAIL = "email";
	String PROPERTY_LOCATION = "location";
	String PROPERTY_NUTRITION = "nutrition";
	String PROPERTY_HAS_MORE = "hasMore";
	String PROPERTY_RESULTS = "results";
	String PROPERTY_HEADER = "header";
	
	String VALUE_TYPE_FITNESS_TEST = "fitnesstest";
	/**
	 * Unlike the plain single-word type values around it, this value has a dotted prefix and ends
	 * in :internal. Code that compares against it must use the whole string.
	 */
	String VALUE_TYPE_APP_INTERNAL = "com.cyvoria.glucosebuddyfree:internal";
	String VALUE_TYPE_WEATHER = "weather";
		
	String WORKOUT_CLASS = "workout_class";
	
	String PROPERTY_WALK_TEST = "walktest";
	
	String PROPERTY_BUILT_IN_EXERCISE = "builtin_exercise";
	/**
	 * Differs from PROPERTY_AVERAGE_HEART_RATE on the next line only in the case of one letter, R
	 * against r. String.equals treats them as two distinct keys, and only equalsIgnoreCase would
	 * merge them.
	 */
	String AVERAGE_HEART_RATE = "averageHeartRate";
	String PROPERTY_AVERAGE_HEART_RATE = "averageHeartrate";
	String MAX_HEART_RATE = "maxHeartRate";
	/**
	 * Uses a lower-case r in rate, like the next-line-above PROPERTY_ form and unlike
	 * MAX_HEART_RATE. Callers have to match the exact casing of each key.
	 */
	String CURRENT_HEART_RATE = "currentHeartrate";

	String PROPERTY_MESSAGE = "message";
	String PROPERTY_GOOGLE_NOW_AUTH_TOKEN = "authToken";
	
    String PROPERTY_SEARCH_TERM = "searchTerm";
    /**
     * This value carries an argus_android_ prefix, as does PROPERTY_SAVE_PHOTOS_TO_GALLERY.
     * PROPERTY_AUTOMATIC_STRIDE_CALCULATION uses only argus_. The prefix is part of the string, so
     * lookups must include it.
     */
    String PROPERTY_LOCATION_CLIENT_TYPE = "argus_android_location_client_type";
    String PROPERTY_URL = "url";
    String PROPERTY_IMAGE = "img";
    String PROPERTY_TITLE = "title";
    String PROPERTY_LINK = "link";

    /**
     * These camelCase date keys are distinct from start_date and end_date (PROPERTY_START_DATE,
     * PROPERTY_END_DATE) and from fromDate and toDate. Picking the wrong one of the similar names
     * gives a different string.
     */
    String PROPERTY_STARTDATE = "startDate";
    String PROPERTY_ENDDATE = "endDate";
    String PROPERTY_WEIGHT = "weight";
    String PROPERTY_CREATED = "created";
    String PROPERTY_IMAGES = "images";
    String PROPERTY_ICON = "icon";
    /**
     * Holds the same value as AVERAGE_GLUCOSE, declared much further down, so the two names are
     * interchangeable in comparisons.
     */
    String PROPERTY_AVERAGE_GLUCOSE = "average_glucose";
    String PROPERTY_TYPE = "type";
    String PROPERTY_COUNT = "count";
    String PROPERTY_PAGES = "pages";
    
    String PROPERTY_FAVOURITE_RECIPES = "favorited_recipes";

    String PROPERTY_RESULT_FOODS = "resultFoods";
    String PROPERTY_FOOD_ID = "food_id";  
	String PROPERTY_MEALS = "meals";
	String PACKAGE_GOODS = "pakcagedgoods";
	String PROPERTY_SELECTED_FOOD_ID = "selectedFoodId";
	String PROPERTY_VALUE = "value";
	String PROPERTY_MAX = "max";
	String PROPERTY_MIN = "min";
	String PROPERTY_UNIT = "unit";
	String PROPERTY_TOTAL_SERVINGS = "totalServings";
	/**
	 * The leading underscore is part of the stored value.
	 */
	String PACKED_GOODS_SCORE = "_packaged_good_score";
	String MINIMUM_GLUCOSE = "min_glucose";
	String MAXIMUM_GLUCOSE = "max_glucose";
    /**
     * Holds the same value as PROPERTY_SCHEDULE_ID further down. Renaming either constant changes
     * nothing for the other, because each has its own literal.
     */
    String PROEPRTY_SCHEDULE_ID = "schedule_id";
    
    String PROPERTY_PREMIUM = "premium";
    String PROPERTY_WORKOUT_SCHEDULE = "schedule";
    String PROPERTY_PROGRAM_ID = "program_id";
    String PROPERTY_NEXT_WORKOUT_ID = "next_workout_id";
    String PROPERTY_NEXT_WORKOUT_TIMESTAMP = "next_workout_timestamp";
    String PROPERTY_ICON_URL = "icon_url";
    String PROPERTY_SCHEDULE_START_DATE = "schedule_start_date";
    String PROPERTY_WORKOUT_PLAN_SCHEDULE_ID = "workout_plan_schedule_id";
    String PROPERTY_STATUS = "status";
    /**
     * Unlike PROPERTY_STATUS_TIME just below, this key is camelCase. The two status-related keys
     * do not share a naming pattern.
     */
    String STATUS_ID = "statusId";
    String PROPERTY_STATUS_TIME = "status_time";
    //Counter
    String PROPERTY_COMMENTS = "comments";
    String PROPERTY_LIKES = "likes";

    String PROPERTY_DETAILS_PAGE_URL = "details_page_url";
    
    //Exercises
    String PROPERTY_WORKOUT_UUID = "workout_uuid";
    String PROPERTY_WORKOUT_NAME = "workout_name";
    String PROPERTY_WORKOUT_DESCRIPTION = "workout_description";
    String PROPERTY_WORKOUT_DURATION = "workout_duration";
    String PROPERTY_WORKOUT_TYPE = "workout_type";
    String PROPERTY_WORKOUT_MET = "workout_met";
    
    String PROPERTY_SORT_ORDER = "sort_order";
    String PROPERTY_WORKOUT_CALORIES = "workout_calories";
    String PROPERTY_IMAGE_TIMESTAMP = "exercise_image_timestamp";
    /**
     * The plain id key. PROPERTY_POST_FRIEND_REQUEST further down is not the same string, because
     * its value ends in a colon.
     */
    String PROPERTY_ID = "id";
    String PROPERTY_EXERCISE_TYPE = "exercise_type";
    String PROPERTY_EXERCISE_NAME = "exercise_name";
    String PROPERTY_EXERCISE_DESCRIPTION = "exercise_description";
    String PROPERTY_EXERCISE_ID = "exercise_id";    
    String PROPERTY_EXERCISE_UUID = "exercise_uuid";
    String PROPERTY_EXERCISE_REPS = "exercise_reps";
    String PROPERTY_PLACE = "place";
    String PROPERTY_AUTOMATIC_STRIDE_CALCULATION = "argus_automaticStrideCalculation";
    String PROPERTY_ACTIVE_CALORIES = "activeCalories";
    String PROPERTY_BASAL_CALORIES = "basalCalories";
    String PROPERTY_WALK_CALORIES = "walkCalories";
    String PROPERTY_HEIGHT = "height";
    String PROPERTY_GENDER = "gender";
    String PROPERTY_DAY_STREAK_COUNT = "daysCount";
    String PROPERTY_CM_DAYSTREAK = "caloriesbuddy_daystreak";
    String PROPERTY_LIFECOIN = "lifecoin";
    String PROPERTY_CURRENT_SPEED = "currentSpeed";
    String PROPERTY_MAX_SPEED = "maxSpeed";
    String PROPERTY_AVERAGE_SPEED = "averageSpeed";
    String PROPERTY_CALORIES = "calories";
    String PROPERTY_STEPS = "steps";
    String PROPERTY_ICON_COLOR = "iconcolor";
    /**
     * Holds the same value as PROPERTY_CODE further down; the error part exists only in the name.
     */
    String PROPERTY_ERROR_CODE = "code";
    String PROPERTY_TITLE_COLOR = "titlecolor";
    
    
    /**
     * The ad keys overlap with general keys. This one equals PROPERTY_TITLE, the body key equals
     * PROPERTY_BODY, the call-to-action key equals PROPERTY_CALL_TO_ACTION, and the type key
     * equals PROPERTY_TYPE. The ad prefix lives only in the Java names.
     */
    String PROPERTY_AD_TITLE = "title";
    String PROPERTY_AD_BODY = "body";
    String PROPERTY_AD_CALLTOACTION = "callToAction";
    String PROPERTY_AD_CALLTOACTIONCOLOR = "callToActionColor";
    String PROPERTY_AD_CALLTOACTIONURL = "callToActionUrl";
    String PROPERTY_AD_CALLTOACTIONBUTTONWIDTH = "callToActionButtonWidth";
    String PROPERTY_AD_IMAGE = "adImage";
    String PROPERTY_AD_TYPE = "type";
    String PROPERTY_ERROR_DETAIL = "errorDetail";
    
    String PROPERTY_STEPS_PROFILE = "steps_profile";
    String PROPERTY_EXERCISE_IMAGE = "exercise_image_url";
    String PROPERTY_SPEED_PROFILE = "speed_profile";
    String PROPERTY_PACE_PROFILE = "pace_profile";
    /**
     * The profile keys here share a _profile suffix. The related scalar keys, such as
     * PROPERTY_HEART_RATE, drop the suffix, so each pair stays distinct.
     */
    String PROPERTY_HEART_RATE_PROFILE = "heartrate_profile";
    String PROPERTY_DISTANCE_PROFILE = "distance_profile"; 
    String PROPERTY_UNITS = "units";    
    String PROPERTY_VALUES = "values";
    String PROPERTY_SHORT = "short";
    String PROPERTY_NOTE = "note";
    String PROPERTY_DEFAULT = "default";
    String PROPERTY_DAY_NUMBER = "daynumber";
    String PROPERTY_LAST_NAME = "last_name";
    String PROPERTY_USER_ID = "user_id";
    String PROPERTY_HASHTAGS = "hashtags";
    String PROPERTY_EXERCISE_SETS = "exercise_sets";
    String PROPERTY_CALORIE_PROFILE = "calorie_profile";
    String PROPERTY_LAST_SYNC_TIME = "last_sync_time";
    String PROPERTY_TRACK_AS_GOAL = "track_as_goal";
    String PROPERTY_FOODS = "foods";
    String PROPERTY_SERVING_SIZES = "servingSizes";
    String PROPERTY_WORKOUT_CATEGORY = "workout_category";
    String PROPERTY_WORKOUT_DAYS =  "workout_days";
    String PROPERTY_WORKOUT_PLAN_TYPE =  "workout_plan_type";
    String PROPERTY_WORKOUT_DATE =  "workout_date";
    String PROPERTY_WORKOUT_SERIES =  "workout_series";
    String PROPERTY_WORKOUT_NUMBER =  "workout_number";
    String PROPERTY_WORKOUT_NOTE =  "workout_note";
    String PROPERTY_WORKOUT_CAL_DEFAULT =  "workout_cal_default";
    String PROPERTY_GPS = "gps";
    String PROPERTY_WATER = "water";
    String PROPERTY_MEAN_PERCENT = "mean_percent";
    String PROPERTY_IS_VIDEO_WORKOUT = "isVideoWorkout";
    String WORKOUT_EXERCISES = "workout_exercises";
    String PROPERTY_IS_CIRCUIT = "isCircuit";
    String PROPERTY_EXERCISE_VIDEO_JSON = "exercise_video_json";
	String PROPERTY_CADENCE_PROFILE = "cadence_profile";
	String PROPERTY_RAW_HEARTRATE_URI = "raw_heartrate_uri";
	String PROPERTY_WAVE_DATA = "wavedata";
	String PROPERTY_IMPEDANCE = "impadence";
	String PROPERTY_DRV = "drv";
	String PROPERTY_VERSION = "version";
	String PROPERTY_SERIES = "series";
	String PROPERTY_TEXT = "text";
	String PROPERTY_VALID_STEPS = "validSteps";
	String PROPERTY_SPLITS = "splits";
	String PROPERTY_DISTANCE = "distance";
	String PROPERTY_MAX_CADENCE = "maxCadence";
	String PROPERTY_AVERAGE_CADENCE = "averageCadence";
	String PROPERTY_CURRENT_CADENCE = "currentCadence";
	String PROPERTY_RUNNING_STRIDE_LENGTH = "runningStrideLength";
	String PROPERTY_WALKING_STRIDE_LENGTH = "walkingStrideLength";
	String PROPERTY_PAUSES = "pauses";
	String PROPERTY_RESTARTS_COUNT = "restarts_count";
	String PROPERTY_SCATTER_PLOT = "scatterPlot";
	String PROPERTY_CHARTS = "charts";
	String PROPERTY_CELLS = "cells";
	String PROPERTY_LOCALIZED_TITLE = "localizedTitle";
	String PROPERTY_PARENT_ID = "parentId";
	String PROPERTY_ORIGINATOR_UUID = "originator_uuid";
	String PROPERTY_BODY = "body";
	String PROPERTY_SLEEPTIME_ALARM_RING_TIME = "firstAlarmRingTime";
	String PROPERTY_SLEEPTIME_ALARM_TIME = "alarmTime";
	String PROPERTY_SLEEPTIME_AWAKE_DURATION = "awakeDuration";
	String PROPERTY_SLEEPTIME_DEEP_DURATION = "deepDuration";
	String PROPERTY_SLEEPTIME_LIGHT_DURATION = "lightDuration";
	String PROPERTY_SLEEPTIME_EFFICIENCY = "efficiency";
	String PROPERTY_SLEEPTIME_QUALITY = "quality";
	String PROPERTY_SLEEPTIME_SNOOZE_COUNT = "snoozeCount";
	String PROPERTY_SLEEPTIME_RINGTONE_VOLUME = "ringtoneVolume";
	String PROPERTY_SLEEPTIME_WAKE_UP_PHASE = "wakeUpPhase";
	String PROPERTY_SLEEPTIME_X_AXIS = "x";
	String PROPERTY_SLEEPTIME_Y_AXIS = "y";
	String PROPERTY_SLEEPTIME_VIBRATE_ENABLE = "vibrate";
	String PROPERTY_SLEEPTIME_RINGTONE = "ringtone";
	String PROPERTY_SLEEPTIME_SNOOZE_ENABLE ="snoozeEnable" ;
	String PROPERTY_SLEEPTIME_SNOOZE_TYPE = "snoozeType";
	/**
	 * Holds the same value as PROPERTY_DURATION. The sleep and snooze qualifiers exist only in the
	 * constant name.
	 */
	String PROPERTY_SLEEPTIME_SNOOZE_DURATION = "duration";
	String PROPERTY_TS = "ts";
	String PROPERTY_INSULIN_TYPE = "insulin_type";
	String PROPERTY_SOURCE = "source";
	
	String PROPERTY_CHOLESTEROL = "cholesterol";
	
	String PROPERTY_ACTIVE_DURATION = "activeDuration";
	String PROPERTY_TOTAL_CARBS = "totalCarbs";
	String PROPERTY_NO_OF_SERVINGS = "numberOfServings";
	String PROPERTY_SERVING_SIZE = "servingSize";
	String PROPERTY_SERVING_WEIGHT = "servingWeight";
	String PROPERTY_BMR = "basal_metabolic_rate";
	String PROPERTY_FITNESS_WORKOUT_JSON = "fitness_workout_json";
	/**
	 * Equals VALUE_TYPE_HEART_RATE, so the same string serves both as this key and as that type
	 * value.
	 */
	String PROPERTY_HEART_RATE = "heartrate";
	String PROPERTY_PACE_UNITS = "paceunits";
	String PROPERTY_MAP_TRACK_COLOR = "maptrackcolor";
	String PROPERTY_DETAIL_CHART_BACKGROUND_COLOR = "detailchartbackgroundcolor";
	String PROPERTY_NAVIGATION_COLOR = "navigationcolor";
	String PROPERTY_DETAIL_BACKGROUND_COLOR = "detailbackgroundcolor";
	String PROPERTY_SHORT_DESCRIPTION = "shortDescription";
	String PROPERTY_LONG_DESCRIPTION = "longDescription";
	String PROPERTY_TRENDS_TITLE_COLOR = "trendstitlecolor";
	String PROPERTY_BACKGROUND = "background";
	String PROPERTY_TIMESTAMP = "timestamp";
	String PROPERTY_TIMEZONE = "timezone";
	String PROPERTY_TIMEZONE_ID = "timezone_id";
	String PROPERTY_ACCESS_TOKEN = "access_token";
	String PROPERTY_PUSH = "push";
	/**
	 * Despite the name, the value is the bare word token. Lookups go by the value, not by the
	 * name.
	 */
	String PROPERTY_PUSH_REGISTER_TOKEN = "token";
	String PROPERTY_AUDIO = "audio";
	String PROPERTY_DETAILS = "details";
	String PROPERTY_DETAILS_LAYOUT = "detailslayout";
	String PROPERTY_FITNESS_GOAL = "fitnessGoal";
	String PROPERTY_FREQUENCY = "frequency";
	String PROPERTY_FREQUENCY_RATE = "rate";
	String PROPERTY_IGNORED_BY_DIABETES_GOALS = "ignored_by_diabetes_goals";
	String PROPERTY_GLUCOSE_UNITS = "glucose_units";
	String PROPERTY_SHORT_TITLE = "shorttitle";
	String PROPERTY_SHORT_LINK = "shortlink";
	String PROPERTY_NEWS_FEED_MESSAGE = "newsfeedmessage";
	String PROPERTY_BIRTHDAY = "birthday";
	String PROPERTY_LATITUDE = "latitude";
	String PROPERTY_LONGITUDE = "longitude";
	String PROPERTY_CATEGORY = "category";
	String PROPERTY_INFO = "info";
	/**
	 * The second constant holding checkins, next to the singular checkin key on the following
	 * line.
	 */
	String PROPERTY_CHECKINS = "checkins";
	String PROPERTY_CHECKIN = "checkin";
	String PROPERTY_BODY_TYPE = "bodyType";
	String PROPERTY_AGGREGATION_QUANTITY = "aggregationQuantity";
	String PROPERTY_FROM_DATE = "fromDate";
	String PROPERTY_TO_DATE = "toDate";
	/**
	 * PROPERTY_HEARTRATE_TAGS holds this same value; the heart-rate part exists only in its name.
	 */
	String PROPERTY_TAGS = "tags";
	String PROPERTY_AUTO_TAGS = "auto_tags";
	String PROPERTY_HREF = "href";
	String PROPERTY_PATH = "path";
	String PROPERTY_THUMBNAIL_IMAGE = "thumbnailImage";
	String PROPERTY_DECIMAL = "decimal";
	String PROPERTY_COMMENT = "comment";
	String PROPERTY_POST_FOLLOW_USER_ID = "followUserId";
	String PROPERTY_CAPTION = "caption";
	String PROPERTY_TARGET_WEIGHT = "target_weight";
	String PROPERTY_HEARTRATE_MAXIMUM_HR = "maximum";
	String PROPERTY_HEARTRATE_RESTING_HR = "resting";
	String PROPERTY_HEARTRATE_BASED_ON_AGE = "basedonage";
	String PROPERTY_HEARTRATE_TOGGLE_FLASH = "toggle_flash";
	String PROPERTY_HEARTRATE_AUTO_STOP = "autostop";
	String PROPERTY_HEARTRATE_BEEP_WITH_PULSE = "beep_with_pulse";
	String PROPERTY_HEARTRATE_TAGS = "tags";
	String PROPERTY_GLUCOSE = "glucose";
	String PROPERTY_IS_FOLLOWING = "isFollowing";
	String PROPERTY_INCOMING_FRIEND_REQUEST = "incomingFriendRequest";
	String PROPERTY_OUTGOING_FRIEND_REQUEST = "outgoingFriendRequest";
	String PROPERTY_IS_FRIEND = "isFriend";
	String PROPERTY_FROM = "from";
	String PROPERTY_TO = "to";
	String PROPERTY_EMAILS = "emails";
	String PROPERTY_PHONE_NUMBERS = "phoneNumbers";
	String PROPERTY_PRIVACY = "privacy";
	String PROPERTY_DEFAULT_PRIVACY = "defaultPrivacy";
	String PROPERTY_MEAL = "meal";
	String PROPERTY_BACKGROUND_URI = "backgroundUri";
	String PROPERTY_PICTURE_URI = "pictureUri";
	String PROPERTY_METHOD = "method";
	String PROPERTY_PARAMS = "params";
	String PROPERTY_SHARE_LINK = "shareLink";
	/**
	 * These three count constants hold plain words without any count suffix. A key named friends,
	 * following or followers is what they match.
	 */
	String PROPERTY_FRIENDS_COUNT = "friends";
	String PROPERTY_FOLLOWING_COUNT = "following";
	String PROPERTY_FOLLOWERS_COUNT = "followers";
	String PROPERTY_CHAT_COACH_QUESTIONNAIRE_ID = "chatCoachQuestionnaireId";
	String PROPERTY_PHONE_NUMBER = "phoneNumber";
	
	/**
	 * The value is spelled with a single l, unlike the constant name. Lookups must use the value
	 * as written.
	 */
	String PROPERTY_CANCELLED = "canceled";
	String PROPERTY_ACCEPTED_USERID = "acceptedUserId";
	String PROPERTY_REFERRED_FROM_USERID = "referredFromUserId";
	String PROPERTY_ACCEPTED_FULLNAME = "acceptedFullname";
	
	String PROPERTY_ACCEPTED_USERNAME = "acceptedUsername";
	String PROPERTY_A1C = "a1c";
	String VALUE_TYPE_KETONES = "ketones";
	String AVERAGE_GLUCOSE = "average_glucose";
	String PROPERTY_DOSAGE = "dosage";
	String PROPERTY_MEDICINE_ID = "medicine_id";
	String PROPERTY_MEDICINE = "medicine";
	String PROPERTY_GLUCOSE_CONTINUOUS = "continuous";
	
	
	String PROPERTY_DOSAGE_TYPE = "dosage_type";
	String PROPERTY_MEASUREMENTS = "measurements";
    
    //Goal Types
    String PROPERTY_WALKING = "walking";
    String PROPERTY_SPEED = "speed";
    String PROPERTY_PACE = "pace";
    String PROPERTY_BLOOD_PRESSURE = "bloodpressure";
    
    String PROPERTY_ANDROID_GROUP = "android_group";
    String PROPERTY_TIME_ONLY = "timeonly";
    
    /**
     * The only value in this interface that ends in a colon, so it never equals PROPERTY_ID.
     */
    String PROPERTY_POST_FRIEND_REQUEST = "id:";
    
    String PROPERTY_LIVE = "live";

    String PROPERTY_SAVE_PHOTOS_TO_GALLERY = "argus_android_savePhotosToGallery";
    
    // Profile properties    
    String PROPERTY_USER_LIKED = "userLiked";
    String PROPERTY_CAN_FOLLOW = "canFollow";
    String PROPERTY_DELETED = "deleted";
    String PROPERTY_ABOUT = "about";
    String PROPERTY_VALIDATED = "validated";
    String PROPERTY_EXPERIENCE = "experience";	
    
    String PROPERTY_GLUCOSE_PLAN_CURRICULUM_ID = "plan_curriculum_Id";
    String PROPERTY_OBJECT_TYPE = "object_type";
    String PROEPRTY_VISCERIAL_FAT = "visceral_fat_level";
    String PROPERTY_CUSTOM_EXERCISE_UUID = "custom_exercise_uuid";
    String PROPERTY_SELECTED_PROGRAM_IDENTIFIER = "selected_program_identifier";
    /**
     * Three of these program identifiers begin with a double underscore and IHRHeartHealthCircles
     * does not. A test on the __ prefix alone would miss that one.
     */
    String PROPERTY_MONITOR_HEALTH_PROGRAM = "__monitor_your_vitals";
    String PROPERTY_HEART_HEALTH_PROGRAM = "IHRHeartHealthCircles";
    String PROPERTY_LOSE_WEIGHT_PROGRAM = "__lose_weight";
    String PROPERTY_GET_ACTIVE_PROGRAM = "__get_active";
    
    String PROPERTY_IS_CONNECTED = "is_connected";
    
    
    String PROPERTY_OLD_FOOD = "old_food";
    String PROPERTY_NEW_FOOD = "new_food";

    String PROPERTY_ACTION = "action";
    String PROPERTY_BARCODE = "barcode";
    String PROPERTY_DRAFT = "draft";
    String PROPERTY_BRAND = "brand";
    String PROPERTY_STARTTIME = "starttime";
    String PROPERTY_CONSUMED_CALORIES = "consumedcalories";
    
    String PROPERTY_HIGH_MET = "highmet";
    String PROPERTY_MID_MET = "midmet";
    String PROPERTY_LOW_MET = "lowmet";
    String PROPERTY_HIGH_MET_SPEED = "highmetspeed";
    String PROPERTY_MID_MET_SPEED = "midmetspeed";
    String PROPERTY_LOW_MET_SPEED = "lowmetspeed";
    
    String PROPERTY_SERVICE = "service";
    String PROPERTY_SUBJECT = "subject";
    String PROPERTY_ALERT = "alert";
    
    String PROPERTY_FROM_ID = "fromId";
    String PROPERTY_PARENTID = "parent_id";
    /**
     * Several type values equal keys declared above: steps, weight, heartrate, bloodpressure and
     * calories each also appear as a PROPERTY_ value. A string alone does not reveal which role it
     * plays.
     */
    String VALUE_TYPE_FOOD = "food";
    String VALUE_TYPE_STEPS = "steps";
    String VALUE_TYPE_ACTIVITY = "activity";
    String VALUE_TYPE_WEIGHT = "weight";
    String VALUE_TYPE_DATE = "date";
    String VALUE_TYPE_DRINK = "drink";
    String VALUE_TYPE_HEART_RATE = "heartrate";
    String VALUE_TYPE_BLOOD_PRESSURE = "bloodpressure";
    /**
     * Both workout-log names hold the same string, so either can be used and each compares equal
     * to the other.
     */
    String VALUE_TYPE_WORKOUTLOG = "workout_log";
    String VALUE_TYPE_WORKOUT_LOG = "workout_log";
    String VALUE_TYPE_TEMPERATURE = "temperature";
    String VALUE_TYPE_STRESS_LEVEL = "stresslevel";
    /**
     * VALUE_TYPE_SLEEPTIME, VALUE_TYPE_SLEEP_REPORT and PROPERTY_SLEEP_REPORT all hold
     * sleepreport, and a String switch can list only one of them as a case label.
     */
    String VALUE_TYPE_SLEEPTIME = "sleepreport";
    String VALUE_TYPE_SLEEP_REPORT = "sleepreport";
    String VALUE_TYPE_CALORIES = "calories";
    /**
     * Equals PROPERTY_WATER. It also differs from PROPERTY_DRINK_WATER, whose value contains a
     * hyphen.
     */
    String VALUE_SUBTYPE_WATER = "water";
    /**
     * Named without a TYPE or SUBTYPE part, unlike its neighbours, though it sits in the same
     * group of values.
     */
    String VALUE_PULSE = "pulse";
    String VALUE_SUBTYPE_RUNNING = "running";
    String VALUE_TYPE_STATUS = "status";
    String VALUE_TYPE_BODYMETRICS = "bodymetrics";

    String PROPERTY_SETS="sets";
    String PROPERTY_REPS="reps";
    String PROPERTY_NOTES="notes";
    String PROPERTY_WORKOUT_LOG_UUID="workout_log_uuid";
    String PROPERTY_DURATION="duration";
    String PROPERTY_AMOUNT = "amount";
    String PROPERTY_PRODUCT_IDENTIFIER = "productIdentifier";
    String PROPERTY_RECEIPT = "receipt";
    String PROPERTY_TRANSACTIONID = "transactionId";
    String PROPERTY_PRODUCT_ID = "productId";
    /**
     * Despite the short name, the value is priceAsString.
     */
    String PROPERTY_PRICE = "priceAsString";

    String PROPERTY_GROUP = "group";
    String PROPERTY_PICTURE = "picture";

    String PROPERTY_SYSTOLIC = "systolic";
    String PROPERTY_DIASTOLIC = "diastolic";

    String PROPERTY_REPETITION = "repetition";
    String PROPERTY_GOAL = "goal";
    
    String PROPERTY_APS = "aps";
    String PROPERTY_WITH = "with";

    String PROPERTY_IMPORTANT = "important";
    
    // Soundscape
    String PROPERTY_SOUNDSCAPES = "soundscapes";
    String PROPERTY_KEY = "key";
    
    String PROPERTY_DAILY = "daily";
    /**
     * The value is earningLevel, not the earned wording of the name. Comparisons use the value.
     */
    String PROPERTY_EARNEDLEVEL = "earningLevel";
            
    String PROPERTY_PERMALINKS = "permalinks";
    String PROPERTY_HNAME = "hname";
            
    /**
     * Hyphenated values such as this one, activity-workout and premium-url differ from the
     * underscore style used elsewhere. Code that builds keys by joining words would not reproduce
     * them.
     */
    String PROPERTY_DRINK_WATER = "drink-water";
    
    /**
     * The camelCase userId is a different string from user_id (PROPERTY_USER_ID) and from
     * followUserId, so the three never match each other.
     */
    String PROPERTY_USERID = "userId";
    
    String PROPERTY_TAG = "tag";
        
    //Share
    String PROPERTY_SHARE_PROMPT = "shareprompt";
    
    String PROPERTY_GOALS = "goals";
    /**
     * A separate key from goals. The _imported variant on the next line is a third distinct
     * string.
     */
    String PROPERTY_GOALS2 = "goals2";
    String PROPERTY_GOALS2_IMPORTED = "goals2_imported";
    
    String PROPERTY_BGM_NAME = "bgmName";

    String PROPERTY_ACTIVITIES = "activities";
    String PROPERTY_ACTIVITY_WORKOUT = "activity-workout";
    String PROPERTY_ADDRESS = "address";
    String PROPERTY_APPSETTING_PREMIUM_URL = "premium-url";
    String PROPERTY_ATTACHMENTS = "attachments";
    String PROPERTY_BOLD = "bold";
    String PROPERTY_BONE_MASS = "bone";
    String PROPERTY_CALL_TO_ACTION = "callToAction";
    /**
     * Two client-id keys that differ only by underscore and casing. Each matches only its own
     * spelling.
     */
    String PROPERTY_CLIENTID = "clientId";
    String PROPERTY_CLIENT_ID = "client_id";
    String PROPERTY_CODE = "code";
    String PROPERTY_CUSTOM_EXERCISE = "custom_exercise";
    String PROPERTY_ELEVATION = "elevation";
    String PROPERTY_ELEVATION_GAIN = "elevationGain";
    String PROPERTY_ELEVATION_LOSS = "elevationLoss";
    String PROPERTY_END = "end";
    String PROPERTY_END_DATE = "end_date";
    String PROPERTY_EXERCISE_LOGS = "exercise_logs";
    String PROPERTY_EXERCISE_PARAMS = "exercise_params";
    String PROPERTY_EXERCISE_REST = "exercise_rest";
    String PROPERTY_FAT = "fat";
    String PROPERTY_FILE = "file";
    String PROPERTY_FIRST_NAME = "first_name";
    String PROPERTY_GROUP_REMOTE_ID = "groupRemoteId";
    String PROPERTY_HEALTHLINE_ARTICLES = "email_healthline_articles";
    String PROPERTY_ICON_ONLINE = "icononline";
    String PROPERTY_JSON = "json";
    /**
     * PROPERTY_PARENTID above holds parent_id, while PROPERTY_PARENT_ID holds parentId. The Java
     * names are close, but the values use different styles.
     */
    String PROPERTY_KEYWORDS = "keywords";
    String PROPERTY_LASTUPDATETIMESTAMP = "lastUpdateTimestamp";
    String PROPERTY_MET = "met";
    String PROPERTY_MODIFIED = "modified";
    String PROPERTY_MUSCLE = "muscle";
    String PROPERTY_NOTIFICATIONS = "notifications";
    String PROPERTY_OPTIONAL = "optional";
    String PROPERTY_OTHER = "other";
    String PROPERTY_PHOTOS = "photos";
    String PROPERTY_PLAN_ID = "plan_id";
    String PROPERTY_PRECISION = "precision";
    /**
     * The value is meta, whatever the name suggests. Only this string is compared or sent.
     */
    String PROPERTY_REGISTER_FOR_PUSH = "meta";
    /**
     * The lowercase remoteid here differs from groupRemoteId and from the exercise_remoteid held
     * by EXERCISE_REMOTE_ID.
     */
    String PROPERTY_REMOTE_ID = "remoteid";
    String PROPERTY_SCHEDULE_DAYS = "schedule_days";
    String PROPERTY_SCHEDULE_ID = "schedule_id";
    String PROPERTY_SCOPE = "scope";
    String PROPERTY_SELECTED_MEAL_PLAN = "selected_meal_plan_identifier";
    String PROPERTY_SERVER_ID = "server_id";
    String PROPERTY_SODIUM = "sodium";
    String PROPERTY_START = "start";
    String PROPERTY_START_DATE = "start_date";
    String PROPERTY_SUBTYPE = "subtype";
    String PROPERTY_SUGGESTED_MEAL_PLAN = "suggested_meal_plan_identifier";
    String PROPERTY_SUGGEST_PRIORITY = "suggestpriority";
    String PROPERTY_SUM = "sum";
    String PROPERTY_TABBED = "tabbed";
    String PROPERTY_TEMPLATE = "template";
    String PROPERTY_TILE = "tile";
    String PROPERTY_TIMEOUT = "timeout";
    String PROPERTY_URL_ONLY = "urlonly";
    String PROPERTY_WEIGHT_TIMESTAMP = "weight_timestamp";
    String PROPERTY_WORKOUT_COMPLETED = "workout_completed";
    String PROPERTY_WORKOUT_COUNT = "workout_count";
    /**
     * workout_dur is a different key from workout_duration (PROPERTY_WORKOUT_DURATION) and
     * workout_plan_duration. The three names look alike, but their values never compare equal.
     */
    String PROPERTY_WORKOUT_DUR = "workout_dur";
    String PROPERTY_WORKOUT_EXERCISE_JSON = "workout_exercise_json";
    String PROPERTY_WORKOUT_EXPERIENCE = "workout_experience";
    String PROPERTY_WORKOUT_FREQUENCY = "workout_frequency";
    /**
     * Distinct from next_workout_id and workout_uuid. An id key and a uuid key for the same kind
     * of record have different strings.
     */
    String PROPERTY_WORKOUT_ID = "workout_id";
    String PROPERTY_WORKOUT_IMAGE = "workout_image";
    String PROPERTY_WORKOUT_LOCKED = "workout_locked";
    String PROPERTY_WORKOUT_PLAN_DURATION = "workout_plan_duration";
    String PROPERTY_WORKOUT_PLAN_WEEKS = "workout_plan_weeks";
}
