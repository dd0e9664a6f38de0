/*
 * Immutable holder of a program's text, description, image and button URLs, and feature strings.
 */
package com.tellalio.android.argus.onboarding

data class RecommendedPrograms(
    val programText: String,
    val programDescriptiom: String,
    val imageUrl: String,
    val btnUrl: String,
    val screenFeatures: ArrayList<String>
)
