/*
 * Holds the bundle key shared by newInstance and onViewCreated for the menu items.
 */
@file:JvmName("MenuOptionBottomSheetDialogFragmentKt")

package com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu

const val ARG_ITEMS = "items"
