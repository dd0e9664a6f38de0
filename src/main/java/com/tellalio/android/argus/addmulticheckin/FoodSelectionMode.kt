/*
 * Serializable value that pairs one of four selection modes with an identifier and a timestamp.
 * The private constructor means instances come only from the companion factories, and each factory
 * fixes the mode. Food, group or checkin ids pass through and may be null, while newCheckin uses a
 * null identifier and timestamp 0.
 */
package com.tellalio.android.argus.addmulticheckin

import java.io.Serializable

/**
 * Selection mode together with its identifier and timestamp
 */
 class FoodSelectionMode private constructor(val mode: Int, val indentifier: String?,  val timestamp: Long) :Serializable {


    companion object {

        const val MODE_BY_FOOD_ID = 0
        const val MODE_BY_GROUP_ID = 1
        const val MODE_BY_CHECKIN_ID = 2
        const val MODE_NEW_CHECKIN = 3

        fun byFoodId(foodId: String?, timestampInDays: Long) =
                FoodSelectionMode(MODE_BY_FOOD_ID, foodId, timestampInDays)

        fun byGroupId(groupdId: String?, timestampInDays: Long) =
                FoodSelectionMode(MODE_BY_GROUP_ID, groupdId, timestampInDays)

        @JvmStatic
        fun byCheckinId(checkinRemoteId: String?, timestampInDays: Long) =
                FoodSelectionMode(MODE_BY_CHECKIN_ID, checkinRemoteId, timestampInDays)

        /**
         * The mode for newly created checkins
         */
        @JvmStatic
        fun newCheckin() = FoodSelectionMode(MODE_NEW_CHECKIN, null, 0)
    }

}
