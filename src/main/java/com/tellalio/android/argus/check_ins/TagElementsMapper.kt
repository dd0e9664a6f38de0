/*
 * Declares the conversion from server tag ids to TagElement items.
 */
package com.tellalio.android.argus.check_ins

import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement

interface TagElementsMapper {
    fun map(tagIds: List<String>): List<TagElement>
}
