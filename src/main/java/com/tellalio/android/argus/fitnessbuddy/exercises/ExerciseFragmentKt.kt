/*
 * Holds the mode string meaning browse only, with no selection.
 */
@file:JvmName("ExerciseFragmentKt")

package com.tellalio.android.argus.fitnessbuddy.exercises

const val MODE_BROWSE = "Browse"
