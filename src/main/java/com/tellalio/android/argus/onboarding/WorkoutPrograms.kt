/*
 * Holds one workout program's header and bottom titles, purchase data map, optional feature list
 * and bullet icon color.
 */
package com.tellalio.android.argus.onboarding

import java.util.ArrayList
import java.util.HashMap

data class WorkoutPrograms(
        val headerTitleText : String,
        val bottomTitleText : String,
        val purchaseData : HashMap<String, Any>,
        val innerFeatures : ArrayList<HashMap<String, Any>>?,
        val bulletIconColor : String
)
