/*
 * Declares one operation that merges a check-in's tags with automatic tags, where either list may
 * be null.
 */
package com.tellalio.android.argus.check_ins

interface TagsSwapper {
    fun swap(tags: List<String>?, autoTags: List<String>?): List<String>?
}
