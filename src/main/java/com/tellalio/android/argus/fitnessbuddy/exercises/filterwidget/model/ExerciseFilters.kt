/*
 * Holds a fixed table of filter tags keyed by category name, built once when the object is first
 * used, and asMap hands out that same map instance on every call.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model

object ExerciseFilters {
    private val tagsByCategory: Map<String, List<String>> = mutableMapOf<String, List<String>>().apply {
        put("BODY PART", listOf("Core", "Lower Body", "Chest", "Shoulders", "Back", "Arms"))
        // Equipment tags are sorted alphabetically before storing, so their display order does not
        // depend on the order typed here.
        put("EQUIPMENT", listOf("plate loaded", "foam roller", "pullup bar", "stair climber", "selectorized",
                "dip bar", "preacher", "hyperextension", "sandbag", "chair", "cable", "captain's chair", "towel",
                "water bottle", "stability ball", "table", "smith", "kettlebell", "plate", "platform",
                "medicine ball", "barbell", "backpack", "ez curl bar", "bench", "bodyweight", "resistance band",
                "dumbbell", "bosu ball").sorted())
        put("DIFFICULTY", listOf("beginner", "intermediate", "advanced"))
        // MUSCLE is registered as a category but starts with no tags.
        put("MUSCLE", emptyList())
    }

    fun asMap(): Map<String, List<String>> {
        return tagsByCategory
    }
}
