package com.tellalio.android.argus.check_ins

class TagsSwapperImpl : TagsSwapper {
    override fun swap(tags: List<String>?, autoTags: List<String>?): List<String>? {
        // Null only when both are null. A single null side counts as empty.
        if (tags == null && autoTags == null) {
            return null
        }
        val result = mutableListOf<String>()
        tags?.let {
            result.addAll(it)
        }
        // Auto tags are moved to the end of the list without duplicates
        autoTags?.let {
            // Example: tags [a, b, c] with auto tags [b, d] gives [a, c, b, d].
            result.removeAll(it)
            result.addAll(it)
        }
        return result
    }
}
