/*
 * Maps server tag ids to TagElement entries from the shared TagListFactory, keeping input order
 * and dropping ids with no match. A null tag list yields an empty result, and a repeated id gives
 * the first matching element again.
 */
package com.tellalio.android.argus.check_ins

import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory

class TagElementsMapperImpl : TagElementsMapper {
    override fun map(tagIds: List<String>): List<TagElement> {
        val tags = TagListFactory.getInstance().tags

        return tagIds.map { serverTag ->
            tags?.firstOrNull {
                it.serverTag == serverTag
            }
        }.filterNotNull()
    }
}
