/*
 * Declares how log models are turned into check-ins for a user profile and group, including a
 * separate update path for food entries.
 */
package com.tellalio.android.argus.v3logger

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.UserProfile

interface CheckinGenerator {

    fun create(model : CategoryModel, profile : UserProfile, groupId : String) : List<CheckIn>
    fun updateFoodCheckin(food: List<CaloriesModel>, profile : UserProfile, groupId: String, timestamp: Long?)

}
