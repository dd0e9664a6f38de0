/*
 * Holds the relative folder name that the video repository uses for both storage and migration.
 */
@file:JvmName("WorkoutVideoRepositoryKt")

package com.tellalio.android.argus.new_workoutplayer.repository

import java.io.File

internal val RELATIVE_PATH = File("fitnessbuddy")
