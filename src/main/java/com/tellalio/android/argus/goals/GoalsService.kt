/*
 * Resolves and stores numeric activity goals through a GoalCache. Each goal is keyed by the
 * activity type, joined to its subtype with '-' when there is one. Reads go straight to the cache
 * and fall back to a default: the profile weight (or 68.05) for weight activities, and 0.0
 * otherwise. Each register method fetches the user profile, puts the goal into the cache, then
 * saves and publishes the profile. Register work is deferred until the returned Completable is
 * subscribed, except in the carbs and meals variants, which subscribe themselves.
 */
package com.tellalio.android.argus.goals

import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileManager
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.goal.AZGoal
import com.tellalio.android.argus.goal.AZGoalTargetType
import com.tellalio.android.argus.goal.GoalCache
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.Completable
import io.reactivex.Single

interface GoalsService {
	fun getValue(activityDefinition: ActivityDefinition, userProfile: UserProfile?): Double
	fun getGoalForType(type: String, subType: String?): AZGoal?
	fun getGoalForSimpleType(simpleType: String): AZGoal?
	fun getMedicineGoalsKeyValues(profile: UserProfile): List<AZGoal>
	fun getDefaultGoalValue(activityDefinition: ActivityDefinition, userProfile: UserProfile?): Double
	fun createMedicineGoal(goal: Double): AZGoal
	fun addGoal(type: String?, goal: Double?)
	fun createGoal(type: String?, goal: Double?): AZGoal
	fun isGoalSet(activityDefinition: ActivityDefinition): Boolean
	fun buildGoalKey(activityDefinition: ActivityDefinition): String
	fun buildGoalKey(type: String, subtype: String?): String
	fun registerTrackingGlucoseGoal(goalKey: String, goal: Double): Completable
	fun registerTrackingBloodPressureGoal(goalKey: String, goal: Double): Completable
	fun registerHeartRateGoal(goalKey: String, goal: Double): Completable
	fun removeTrackingGoal(goalKey: String): Completable
	fun registerTrackingCarbsGoal(goalKey: String, goal: Double, userProfile: UserProfile)
	fun registerTrackingMealsGoal(goalKey: String, goal: Double, userProfile: UserProfile)
	fun registerTrackingConsumedCaloriesGoal(goalKey: String, goal: Double): Completable
	fun registerTrackingStepsGoal(goalKey: String, goal: Double): Completable
	fun registerTrackingMedicineGoal(key: String, goal: Double): Completable
	fun getGoalKeyFirstPart(key: String): String
	fun hasUserCompletedGoalsSetup(): Single<Boolean>

	class Default : GoalsService {
		// Created anew for each Default; every profile read and write in this class goes through
		// it.
		val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()

		// Every goal written by addGoal or the register methods goes into this cache, and every
		// lookup reads from it.
		private val goalCache: GoalCache = GoalCache.instance

		override fun getValue(activityDefinition: ActivityDefinition, userProfile: UserProfile?): Double {
			// Computed up front because it is also the result when isGoalSet passed but the second
			// lookup for the same key yields no value.
			val defaultGoalValue = getDefaultGoalValue(activityDefinition, userProfile)
			return if (isGoalSet(activityDefinition)) {
				val key = buildGoalKey(activityDefinition)
				val goal = goalCache.getGoal(key)
				goal?.value ?: defaultGoalValue
			} else defaultGoalValue
		}

		override fun getGoalForType(type: String, subType: String?): AZGoal? {
			return goalCache.getGoal(type, subType)
		}

		override fun getGoalForSimpleType(simpleType: String): AZGoal? {
			return goalCache.getGoal(simpleType)
		}

		override fun getMedicineGoalsKeyValues(profile: UserProfile): List<AZGoal> {
			// A prefix test on simpleType, so both "medicine" and "medicine-aspirin" are kept.
			return goalCache.getGoals().filter { containsFirstKeyPart("medicine", it.simpleType) }
		}

		override fun getDefaultGoalValue(
			activityDefinition: ActivityDefinition,
			userProfile: UserProfile?
		): Double {
			// The check ignores case, so "Weight" takes the profile weight, or 68.05 when the
			// profile or its weight is null; every other type defaults to 0.0.
			return if ("weight".equals(activityDefinition.type, ignoreCase = true)) {
				val currentWeight = userProfile?.weight
				currentWeight ?: 68.05
			} else {
				0.toDouble()
			}
		}

		override fun createMedicineGoal(goal: Double): AZGoal {
			return createGoal("medicine", goal)
		}

		override fun addGoal(type: String?, goal: Double?) {
			goalCache.addGoal(createGoal(type, goal))
		}

		override fun createGoal(type: String?, goal: Double?): AZGoal {
			// Weight goals get UNDEFINED, while every other type, null included, becomes a DAILY
			// target.
			val targetType = if ("weight".equals(type, ignoreCase = true))
				AZGoalTargetType.UNDEFINED
			else AZGoalTargetType.DAILY

			// A null type is passed on as an empty simple type and a null goal becomes 0.0;
			// createGoal itself does not put the result into the cache, addGoal does.
			return goalCache.createGoalFromSimpleType(type ?: "").apply {
				this.value = goal ?: 0.toDouble()
				this.targetType = targetType
			}
		}

		override fun isGoalSet(activityDefinition: ActivityDefinition): Boolean {
			return goalCache.getGoal(buildGoalKey(activityDefinition)) != null
		}

		override fun buildGoalKey(activityDefinition: ActivityDefinition): String {
			return buildGoalKey(activityDefinition.type, activityDefinition.subtype)
		}

		override fun buildGoalKey(type: String, subtype: String?): String {
			return buildKey(type, subtype)
		}

		override fun registerTrackingGlucoseGoal(goalKey: String, goal: Double): Completable {
			return registerTrackingGoal(goalKey, goal)
		}

		override fun registerTrackingBloodPressureGoal(goalKey: String, goal: Double): Completable {
			return registerTrackingGoal(goalKey, goal)
		}

		override fun registerHeartRateGoal(goalKey: String, goal: Double): Completable {
			return registerTrackingGoal(goalKey, goal)
		}

		// Runs only on subscription: it fetches the profile, drops the key from it and saves it
		// through updateUserProfile, and a failed fetch becomes the Completable's error.
		override fun removeTrackingGoal(goalKey: String): Completable {
			return getUserProfile()
				.doOnSuccess { userProfile ->
					userProfile.removeGoal(goalKey)
					updateUserProfile(userProfile)
				}
				.toCompletable()
		}

		override fun registerTrackingCarbsGoal(
			goalKey: String,
			goal: Double,
			userProfile: UserProfile
		) {
			// Subscribes at once and only logs failures, so the caller gets no completion or error
			// signal.
			registerTrackingGoal(goalKey, goal).subscribe({}, logOnError)
		}

		override fun registerTrackingMealsGoal(
			goalKey: String,
			goal: Double,
			userProfile: UserProfile
		) {
			// Same subscribe-and-log behaviour as the carbs variant.
			registerTrackingGoal(goalKey, goal).subscribe({}, logOnError)
		}

		override fun registerTrackingConsumedCaloriesGoal(goalKey: String, goal: Double): Completable {
			return registerTrackingGoal(goalKey, goal)
		}

		override fun registerTrackingStepsGoal(goalKey: String, goal: Double): Completable {
			return registerTrackingGoal(goalKey, goal)
		}

		override fun registerTrackingMedicineGoal(key: String, goal: Double): Completable {
			return registerTrackingGoal(key, goal)
		}

		override fun hasUserCompletedGoalsSetup(): Single<Boolean> {
			// Emits the flag from the repository's current profile; repository errors pass through
			// unchanged.
			return userProfileRepository.getUser()
				.map { userProfile -> userProfile.hasCompletedGoalsSetup() }
		}

		// Inside doOnSuccess the goal enters the cache before the profile is saved and published;
		// toCompletable discards the profile, so subscribers see only completion or an error.
		private fun registerTrackingGoal(goalKey: String, goal: Double): Completable {
			return getUserProfile()
				.doOnSuccess { userProfile ->
					createAndAddGoalToCache(goalKey, goal)
					updateUserProfile(userProfile)
				}
				.toCompletable()
		}

		private fun createAndAddGoalToCache(goalKey: String, goal: Double) {
			// Unlike createGoal, this leaves targetType as createGoalFromSimpleType set it.
			val azGoal = goalCache.createGoalFromSimpleType(goalKey)
			azGoal.value = goal
			goalCache.addGoal(azGoal)
		}

		private fun getUserProfile(): Single<UserProfile> {
			return userProfileRepository.getUser()
		}

		private fun updateUserProfile(userProfile: UserProfile) {
			// Saves through the repository before publishing the same instance as the logged
			// profile.
			userProfileRepository.updateUser(userProfile, true)
			UserProfileManager.setLoggedUserProfile(userProfile)
		}

		private fun buildKey(activityType: String, activitySubtype: String?): String {
			var key = activityType
			// A null or empty subtype leaves the bare type: ("glucose", null) gives "glucose", and
			// ("glucose", "fasting") gives "glucose-fasting".
			if (!TextUtils.isEmpty(activitySubtype)) {
				key = "$key$GOAL_KEY_DELIMITER$activitySubtype"
			}
			return key
		}

		override fun getGoalKeyFirstPart(key: String): String {
			// Splits at the first '-', so "glucose-fasting" gives "glucose", and a key without '-'
			// is returned whole.
			return key.substringBefore(GOAL_KEY_DELIMITER)
		}

		private fun containsFirstKeyPart(firstPart: String, key: String): Boolean {
			// Only the prefix is tested and no delimiter is required, so any key beginning with
			// firstPart counts.
			return key.startsWith(firstPart)
		}

		companion object {
			private const val GOAL_KEY_DELIMITER = '-'
		}
	}
}
