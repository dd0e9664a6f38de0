/*
 * Keeps an in-memory list of goals that is stored as JSON in shared preferences and copied into
 * the user profile. Goals are keyed by a simple type string, either "type" or "type-subtype".
 * Adding or removing a goal replaces entries by that key and then writes both stores. Loading
 * turns the stored JSON map back into goals, reading either a nested value/duration "sum" format
 * or a legacy dotted-key format. A profile refresh overwrites the preference JSON with the
 * profile's goals, reloads the list, and imports the profile's goals2 map once.
 */
package com.tellalio.android.argus.goal

import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.common.containsIgnoreCase
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.utils.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

interface GoalCache {

  fun updateGoalsFromUserProfileAsync()

  fun getGoals(): List<AZGoal>

  fun getGoal(type:String,subType:String?) : AZGoal?

  fun getGoal(activityDefinition: ActivityDefinition) : AZGoal?

  fun getGoal(simpleType: String) : AZGoal?

  fun addGoal(goal: AZGoal)

  fun removeGoal(goal: AZGoal)

  fun createGoalFromSimpleType(simpleType: String): AZGoal

  fun createGoalFromSimpleType(simpleType:String, map:Map<String, Any>) : AZGoal

  companion object {

    /**
     * One lazily built Default is shared, so every caller works on the same cached list.
     */
    val instance: GoalCache by lazy {
      Default()
    }

  }

  class Default : GoalCache {
    /**
     * Filled from shared preferences as soon as Default is constructed, before any profile
     * refresh.
     */
    private var cachedGoals: MutableList<AZGoal> = loadGoals()
    /**
     * Read again on each save and refresh, so assigning another repository changes where later
     * updates go.
     */
    var userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()


    override fun updateGoalsFromUserProfileAsync() {
      loadGoalsForUserProfile()
    }

    override fun getGoals(): List<AZGoal> {
      return cachedGoals
    }

    override fun createGoalFromSimpleType(simpleType: String): AZGoal {
      var subType: String? = null
      var type = simpleType
      // Only the first and last hyphen parts are kept: "steps-walk" gives type "steps" and subtype
      // "walk", and "a-b-c" gives "a" and "c".
      if (simpleType.containsIgnoreCase("-")) {
        val values = simpleType.split("-")
        type = values.first()
        subType = values.last()
      }
      return AZGoal(type, subType, Date())
    }

    override fun createGoalFromSimpleType(simpleType: String, map: Map<String, Any>): AZGoal {
      var subType: String? = null
      var type = simpleType
      var value: Map<String, Any?>? = null
      if (simpleType.containsIgnoreCase("-")) {
        val values = simpleType.split("-")
        type = values.first()
        subType = values.last()
      }

      if (map["value"] != null){
          val valueMap = map["value"] as? Map<String, Any?>
          value = valueMap?.get("sum") as Map<String, Any?>?
      }

      // If both "value" and "duration" are present, the duration sum wins because it is read
      // second.
      if (map["duration"] != null) {
        val valueMap =  map["duration"] as? Map<String, Any?>
        value = valueMap?.get("sum") as Map<String, Any?>?
      }

      // Date(0) holds the creation time until a numeric "created" entry replaces it below.
      var goal = AZGoal(type, subType, Date(0))
      if (value != null){
        for (key in value.keys) {
          Log.i("GoalCache", " AZGoalTargetType key value " + key.uppercase(Locale.ENGLISH))
          // Every key of the sum map must name an AZGoalTargetType constant once upper-cased, or
          // valueOf throws. When several keys qualify, the last one iterated sets the target. A
          // value that is not a Double becomes 0.0.
          val targetType = AZGoalTargetType.valueOf(key.uppercase(Locale.ENGLISH))
          if (targetType != AZGoalTargetType.UNDEFINED) {
            goal.targetType = targetType
            Log.i("GoalCache", " value " +  value[key] as? Double );
            goal.value = if (value[key] is Double) value[key] as Double else 0.0
          }
        }
      }else{
        setGoalInfoLegacyFormat(map,goal)
      }

      if (map["created"] != null) {
        // Gson reads untyped JSON numbers as Double, so only a Double is taken as epoch
        // milliseconds.
        val created = if (map["created"] is Double) map["created"] as Double else null
        created?.let { created ->
          goal.created = (Date(created.toLong()))
        }
      }
      return goal
    }

    /**
     * Only keys with exactly three dot-separated parts count, and the third part names the target.
     * For example, "a.b.weekly" sets WEEKLY and takes that key's Double value.
     */
    private fun setGoalInfoLegacyFormat(map: Map<String, Any>, goal:AZGoal){
      for (key in map.keys) {
        if (key.containsIgnoreCase(".")) {
          val keyArray = key.split(".")
          if (keyArray.size == 3) {
            Log.i("GoalCache", " AZGoalTargetType value " + keyArray[2].uppercase(Locale.ENGLISH))
            val targetType = AZGoalTargetType.valueOf(keyArray[2].uppercase(Locale.ENGLISH))
            if (targetType != AZGoalTargetType.UNDEFINED) {
              goal.targetType = targetType
              Log.i("GoalCache", " map key value " +  if (map[key] is Double) map[key] as Double? else null);
              goal.value = if (map[key] is Double) map[key] as Double? ?: 0.0 else 0.0
            }
          }
        }
      }
    }

    override fun removeGoal(goal: AZGoal) {
      // Matching on simpleType removes every goal with the same type and subtype, not just this
      // instance.
      cachedGoals.removeAll { it.simpleType == goal.simpleType }
      saveAsync()
    }

    override fun getGoal(simpleType: String): AZGoal? {
      var subType: String? = null
      var type = simpleType
      if (simpleType.containsIgnoreCase("-")) {
        val values = simpleType.split("-")
        type = values.first()
        subType = values.last()
      }
      return getGoal(type, subType)
    }

    override fun getGoal(activityDefinition: ActivityDefinition): AZGoal? {
      return getGoal(activityDefinition.type, activityDefinition.subtype)
    }

    override fun getGoal(type: String,subType: String?): AZGoal? {
      for (goal in cachedGoals) {
        if (type == goal.type) {
          // A null subtype and an empty subtype count as equal. Any other subtype must match
          // exactly, and the first matching goal in list order is returned.
          if (subType.isNullOrEmpty() && goal.subtype.isNullOrEmpty()) {
            return goal
          } else if (subType == goal.subtype) {
            return goal
          }
        }
      }
      return null
    }

    override fun addGoal(goal: AZGoal) {
      // Removing first and then adding keeps at most one goal per simpleType, and the new goal
      // goes to the end.
      cachedGoals.removeAll { it.simpleType == goal.simpleType }
      cachedGoals.add(goal)
      saveAsync()
    }


    private fun saveAsync() {
      Log.i("save()")
      // The preference JSON is written straight away, while the profile copy is updated only when
      // the user stream emits.
      var trueHashMap = serialize()
      SharedPreferencesHelper.setGoals(Gson().toJson(trueHashMap))

      // Store the serialized goals in the user profile
      userProfileRepository.user
        .subscribe({ userProfile ->
          userProfile.setGoals(HashMap(trueHashMap))
          userProfileRepository.updateUser(userProfile, true)
        }, { Log.e(it) })
    }

    private fun loadGoalsForUserProfile() {
      Log.i("loadGoalsForUserProfile")
      userProfileRepository.user
        .subscribe({ userProfile ->
          var goalsStr = Gson().toJson(userProfile.getGoals())
          SharedPreferencesHelper.setGoals(goalsStr)
          Log.i("Goals=" + goalsStr)
          cachedGoals = loadGoals()

          // The check uses != true, so a null flag also triggers the import.
          if (userProfile.goals2Imported != true){
            importUserProfileGoal2(userProfile)
          }
        }, { Log.e(it) })
    }

    private fun importUserProfileGoal2(userProfile:UserProfile) {
      Log.i("importUserProfileGoal2()")
      // Each goals2 entry replaces any cached goal with the same simpleType. Its creation time is
      // set to now, and a missing goal value becomes 0.0.
      for (goal2 in userProfile.getGoals2() as Map<String, com.tellalio.android.argus.api.model.Goal>) {
        var goal = createGoalFromSimpleType(goal2.key)
        goal.created = Date()
        goal.value = goal2.value.goal ?: 0.0
        goal.targetType = getScope(goal2.value.scope?.lowercase(Locale.getDefault())?:"")
        cachedGoals.removeAll { it.simpleType == goal.simpleType }
        cachedGoals.add(goal)
      }
      userProfile.goals2Imported = true
      // saveAsync runs only after the profile carrying the imported flag has been updated, and it
      // then writes the merged list to both stores.
      userProfileRepository.updateUserAsync(userProfile, true)
        .subscribe({saveAsync()}, { Log.e(it) })
    }

    /**
     * Only "week" maps to WEEKLY. Any other scope, including an empty one from a null, gives
     * DAILY.
     */
    private fun getScope(scope:String) : AZGoalTargetType{
      return when(scope){
        "week" -> AZGoalTargetType.WEEKLY
        else -> AZGoalTargetType.DAILY
      }
    }


    private fun serialize(): Map<String, Map<String, Any>> {
      var trueHashMap = LinkedHashMap<String, Map<String, Any>>()
      // A LinkedHashMap keyed by simpleType keeps the list order in the JSON.
      cachedGoals.forEach { goal -> trueHashMap[goal.simpleType] = goal.toHashMap() }
      return trueHashMap
    }

    private fun loadGoals(): MutableList<AZGoal> {
      Log.i("loadGoals()")
      // The goals pages save from a worker thread while the screen reads, so reads go over a snapshot.
      val goals: MutableList<AZGoal> = CopyOnWriteArrayList()
      val JSONString = SharedPreferencesHelper.getGoals()
      Log.i("Goals Local Cache=" + JSONString)
      val hashmap = Gson().fromJson<Any>(JSONString, object : TypeToken<HashMap<String, Any>>() {}.type) as HashMap<String, Any>

      for (key in hashmap.keys) {
        // An entry whose value is not a map gets an empty map, which yields a goal with no target
        // and a Date(0) creation time.
        val goalHashMap = hashmap[key] as? Map<String, Any> ?: mapOf()
        goals.add(createGoalFromSimpleType(key, goalHashMap))
      }

      return goals

    }

  }

}
