package com.tellalio.android.argus.api.model

/**
 * Data class representing a food item.
 */
data class FoodItem (
    
    /**
     * The entire map this object was created from.
     */
    val map : Map<String, Any>
) {
    /**
     * A string specifying the type of the food object.
     */
    private val type: String?
        get() = map["type"] as? String
    
    /**
     * Null unless the stored value is exactly a Long; an Int under this key also yields null.
     */
    val timestamp: Long?
        get() = map["timestamp"] as? Long
    
    /**
     * Whether nutrition of this food item is available.
     */
    fun hasNutrition(): Boolean {
        return map.containsKey("nutrition")
    }
    
    val groupRemoteId: String?
        get() = map["groupRemoteId"] as? String

    /**
     * Gives null when the key is absent or holds a Map that is not a HashMap.
     */
    val nutrition : HashMap<String, Any>?
        get() = map["nutrition"] as? HashMap<String, Any>

    /**
     * Number of servings.
     */
    val numberOfServings: Double
        get() {
            // Accepts any Number stored under the key and widens it to Double. Throws if the key
            // is absent or holds a non-number, so check hasNumberOfServings first.
            return (map.get("numberOfServings") as Number).toDouble()
        }
    
    /**
     * Whether numberOfServings is available.
     */
    fun hasNumberOfServings(): Boolean {
        return map.containsKey("numberOfServings")
    }

    /**
     * Whether name is available.
     */
    fun hasName(): Boolean {
        return map.containsKey("name")
    }

    /**
     * Name of the food item.
     */
    val name : String
        get() = map.get("name") as String
    
    /**
     * The ID of this object in the backend.
     */
    val remoteId: String?
        get() = map["remoteid"] as String?

    /**
     * Whether a note about the food item is available.
     */
    fun hasNotes(): Boolean {
        return map.containsKey("note")
    }

    /**
     * Empty string when the note is missing or not a String.
     */
    val notes: String
        get() = (map["note"] as? String).orEmpty()

    /**
     * Whether the serving size is available.
     */
    fun hasServingSize(): Boolean {
        return map.containsKey("servingSize")
    }
    
    /**
     * The serving size, if provided.
     */
    val servingSize : ServingSizeData?
        get() {
            return getServingSizeData(map["servingSize"])
        }
    
    /**
     * Whether the food item is a quick entry.
     */
    fun isQuick(): Boolean {
        return type == "quick"
    }

    /**
     * Takes either a ready ServingSizeData or a raw map. servingWeight becomes text whatever its
     * numeric type. Any other value type throws ClassCastException.
     */
    private fun getServingSizeData(servingSize: Any?): ServingSizeData? =
        when (servingSize) {
            null -> null
            is ServingSizeData -> servingSize
            else -> {
                val servingSizeMap = servingSize as Map<*, *>
                ServingSizeData(
                    servingSizeMap.get("unit") as String?,
                    servingSizeMap.get("servingWeight")?.toString(),
                    servingSizeMap.get("type") as String?
                )
            }
        }

    /**
     * Prefers the "id" entry and falls back to remoteId only when it is null.
     */
    val idOrRemoteId: String? get() = id ?: remoteId
    
    private val id: String?
        get() = map["id"] as String?

    val tags: List<String>
        get() = (map["tags"] as List<String>?) ?: emptyList()

    /**
     * Equality and hash rest only on the backing map, so two items built from equal maps are
     * equal. Keep both methods in step.
     */
    override fun equals(other: Any?) : Boolean {
        if (this === other) return true
        if (other !is FoodItem) return false
        return this.map == other.map
    }

    override fun hashCode() : Int {
        return this.map.hashCode()
    }
}
