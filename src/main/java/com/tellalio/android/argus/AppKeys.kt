/*
 * Short string keys for several apps, marked deprecated in favour of app-flavor settings.
 */
package com.tellalio.android.argus

@Deprecated(message = "Use it as a last resort option, always prefer to put stuff inside proper app flavor.")
object AppKeys {
    const val CALORIE_MAMA_APP_KEY = "CM"
    const val LIFE_COIN_APP_KEY = "LC"
    const val INSTANT_HEART_RATE_APP_KEY = "ihr"
    const val GLUCOSE_BUDDY_APP_KEY = "GB"
    const val ARGUS_APP_KEY = "argus"
    const val FITNESS_BUDDY_PLUS_APP_KEY = "FB+"
    const val FITNESS_BUDDY_APP_KEY = "FB"
    const val SLEEP_TIME_APP_KEY = "sleep"
}
