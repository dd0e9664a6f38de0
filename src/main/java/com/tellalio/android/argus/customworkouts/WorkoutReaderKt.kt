/*
 * objectType value that marks a header entry, which both reader methods skip.
 */
@file:JvmName("WorkoutReaderKt")

package com.tellalio.android.argus.customworkouts

const val OBJECT_TYPE_HEADER = "header"
