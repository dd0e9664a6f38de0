/*
 * Maps each goal type string to its descriptor. The constructor builds six descriptors from one
 * user profile and the app resources. getDescriptor looks them up by the value each descriptor
 * returns from getType().
 */
package com.tellalio.android.argus.goals

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.utils.AppContextProvider

import java.util.HashMap

class GoalsDescriptorProvider(userProfile: UserProfile) {

    companion object {
        private var mInstance: GoalsDescriptorProvider? = null

        /**
         * Only the first call builds the provider, so the profile given on that call is the one
         * every descriptor keeps.
         */
        @JvmStatic fun getInstance(userProfile: UserProfile): GoalsDescriptorProvider {
            if (mInstance == null) {
                mInstance = GoalsDescriptorProvider(userProfile)
            }
            return mInstance!!
        }
    }

    private val mGoalDescriptors: MutableMap<String, GoalDescriptor> = HashMap()

    init {
        val resources = AppContextProvider.getContext().resources

        register(DrinkGoalDescriptor(resources, userProfile))
        register(StepsGoalDescriptor(resources, userProfile))
        register(SleepGoalDescriptor(resources, userProfile))
        register(WeightGoalsDescriptor(resources, userProfile))
        register(ConsumedCaloriesGoalsDescriptor(resources, userProfile))
        register(WorkoutGoalsDescriptor(resources, userProfile))
    }

    private fun register(descriptor: GoalDescriptor) {
        // A descriptor whose type equals an earlier one's replaces it.
        mGoalDescriptors[descriptor.getType()] = descriptor
    }

    /**
     * Returns null for a null or unknown key.
     */
    fun getDescriptor(key: String?): GoalDescriptor? = mGoalDescriptors[key]
}
