package com.tellalio.android.argus.api.model

import android.os.Parcel

import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.utils.ParcelHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A null map is written as size -1. Each entry is written as its key, then its value as a JSON
 * string.
 */
fun ParcelHelper.writeAnyMap(destination: Parcel, map: Map<String, Map<String, Any>>?) {
    if (map != null) {
        destination.writeInt(map.size)
        val gson = Gson()
        map.entries.forEach {
            val key = it.key
            val value = it.value
            destination.writeString(key)
            destination.writeString(gson.toJson(value))
        }
    } else {
        // -1 marks a null map
        destination.writeInt(-1)
    }
}

/**
 * A size of -1 returns an empty map, not null. Gson returns JSON numbers as Double.
 */
fun ParcelHelper.readAnyMap(source: Parcel): Map<String, Map<String, Any>> {
    val size = source.readInt()
    val gson = Gson()
    val listType = object : TypeToken<HashMap<String, Any>>() {}.type
    if (size >= 0) {
        val map: MutableMap<String, Map<String, Any>> = HashMap(size)
        for (i in 0 until size) {
            val key = source.readString()
            // The value is read even when the key is null, which keeps the parcel aligned for the
            // next entry.
            val value: HashMap<String, Any> = gson.fromJson(source.readString(), listType)
            if (key != null) {
                map[key] = value
            }
        }
        return map
    }
    return mutableMapOf()
}

val UserProfile.isAnonymous: Boolean get() = this.id == null
val UserProfile.isLoggedIn: Boolean get() = !isAnonymous && SessionController.isUserLoggedIn
val UserProfile.isPremium get() = PremiumStatus.isPremium(UserProfile.premiumStatus)


fun UserProfile.calculateRestingHR(): Double {
    return if (isBasedOnAgeEnabled(false)) {
        when (gender) {
            Gender.MALE -> 72.0
            Gender.FEMALE -> 74.0
            else -> 73.0
        }
    } else {
        // Returns 0.0 when no resting rate is stored.
        this.restingHR ?: 0.0
    }
}

fun UserProfile.calculateMaxHR(): Double {

    if (isBasedOnAgeEnabled(false)) {
        val age = age ?: 0
        // Age 40 gives 180.3 for male (191.5 - 0.007 * 1600), 170.8 for female and 180 otherwise.
        // A null age counts as 0.
        return when {
            gender == Gender.MALE -> 191.5 - 0.007 * age * age
            gender == Gender.FEMALE -> 206 - 0.88 * age
            else -> 220.0 - age
        }
    } else {
        return this.maximumHR ?: 0.0
    }

}
