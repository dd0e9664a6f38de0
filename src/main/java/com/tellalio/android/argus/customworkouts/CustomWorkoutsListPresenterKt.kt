/*
 * Screen-name values the presenter logs with premium page events.
 */
@file:JvmName("CustomWorkoutsListPresenterKt")

package com.tellalio.android.argus.customworkouts

const val CUSTOM_WORKOUT = "CustomWorkout"
const val GO_PREMIUM = "Custom Workout - Go Premium"
