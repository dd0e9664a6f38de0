/*
 * Fills a MultiLineTagHolder with check-in tags. displayTags matches each raw tag against the
 * TagElement list for the check-in type, uses a custom tag when nothing matches, and then picks a
 * layout for one, two or more tags. Each layout helper writes the first line through
 * displayFirstTag and looks up icons in ArgusIconMap. clearTextFields empties all three lines, but
 * displayTags never calls it, so any line not written for the current count keeps its earlier
 * content.
 */
package com.tellalio.android.argus.utils

import android.view.View
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory
import com.tellalio.android.argus.insights.MultiLineTagHolder
import com.tellalio.android.argus.main_menu.ArgusIconMap

object CommonTags
{
    // Clearing all fields state of a tag view holder view.
    //
    @JvmStatic
    fun clearTextFields(viewHolder: MultiLineTagHolder) {
        viewHolder.tagIconTextFirstLine.text = ""
        viewHolder.tagIconTextFirstLine.setIconText("")

        viewHolder.tagIconTextSecondLine.text = ""
        viewHolder.tagIconTextSecondLine.setIconText("")

        viewHolder.tagIconTextMore.text = ""
        viewHolder.tagIconTextMore.setIconText("")
    }

    // Set the tag array to this checkin
    @JvmStatic
    fun displayTags(
        viewHolder: MultiLineTagHolder,
        tags: List<String>,
        checkInType: String
    )
    {
        // An empty list hides the whole tags view and leaves its lines untouched.
        if (tags.isEmpty()) {
            viewHolder.tagsView.visibility = View.GONE
            return
        }

        viewHolder.tagsView.visibility = View.VISIBLE

        val tagElements = TagListFactory.getInstance().getTagsByType(checkInType)

        val tagsToDisplay = arrayListOf<TagElement>()

        tags.forEach { tag ->
            var foundTag = findTagElementByServerTag(tagElements, tag)
            if (foundTag == null) {
                // Unknown tags are shown as selected user custom tags
                foundTag = TagElement(tag, "USER_CUSTOM_TAG", tag, true)
                foundTag.setSelected(true)
            }
            tagsToDisplay.add(foundTag)
        }

        when {
            // The raw tag count always equals tagsToDisplay.size, because each tag adds exactly
            // one element.
            tags.size == 1 -> { displayFirstTag(viewHolder, tagsToDisplay[0]) }
            tags.size == 2 -> { displayFirstTwoTags(viewHolder, tagsToDisplay) }
            tags.size > 2  -> { displayMoreTags(viewHolder, tagsToDisplay) }
        }
    }

    @JvmStatic
    fun displayTags(viewHolder: MultiLineTagHolder, checkIn: ICheckIn)
    {
        // A null tag list is treated as empty, so the tags view is hidden.
        val tags = checkIn.tags ?: emptyList()
        val checkInType = checkIn.type

        displayTags(viewHolder, tags, checkInType)
    }

    private fun displayFirstTag(viewHolder: MultiLineTagHolder, tagToDisplay: TagElement)
    {

        viewHolder.tagIconTextFirstLine.text = tagToDisplay.text
        viewHolder.tagIconTextFirstLine.setIconText(ArgusIconMap.getInstance().get(tagToDisplay.iconName))
    }

    private fun displayFirstTwoTags(viewHolder: MultiLineTagHolder, tagsToDisplay: ArrayList<TagElement>)
    {
        // First Line
        displayFirstTag(viewHolder, tagsToDisplay[0])
        // Overwrites the text set by displayFirstTag to add the " ," separator; the icon stays.
        viewHolder.tagIconTextFirstLine.text = "${tagsToDisplay[0].text} ,"

        // Second Line
        viewHolder.tagIconTextSecondLine.visibility = View.VISIBLE
        viewHolder.tagIconTextSecondLine.text = tagsToDisplay[1].text
        viewHolder.tagIconTextSecondLine.setIconText(ArgusIconMap.getInstance().get(tagsToDisplay[1].iconName))
    }

    // Returns the first element whose serverTag equals serverName, ignoring case, or null if none
    // matches.
    private fun findTagElementByServerTag(tags: List<TagElement>?, serverName: String): TagElement? {
        for (tagElement in tags!!) {
            if (serverName.equals(tagElement.serverTag, ignoreCase = true)) {
                return tagElement
            }
        }

        return null
    }

    private fun displayMoreTags(viewHolder: MultiLineTagHolder, tagsToDisplay: ArrayList<TagElement>)
    {
        // First 2 lines
        displayFirstTag(viewHolder, tagsToDisplay[0])
        viewHolder.tagIconTextFirstLine.text = "${tagsToDisplay[0].text} ,"

        // The second line is hidden. With four tags, the view shows the first tag followed by " ,"
        // and then "+3 more" with the USER_CUSTOM_TAG icon.
        viewHolder.tagIconTextSecondLine.visibility = View.GONE

        // More section
        val moreCount = tagsToDisplay.size - 1
        viewHolder.tagIconTextMore.text = "+$moreCount more"
        viewHolder.tagIconTextMore.setIconText(ArgusIconMap.getInstance().get("USER_CUSTOM_TAG"))
    }

    // Upper-cases the tag and turns each space into an underscore, so "after work" becomes
    // "AFTER_WORK".
    private fun replaceSpaceWithHyphen(tag: String, iconTagName: String): String
    {
        val value = if (tag.contains(" ")) {
            tag.replace(" ", "_").uppercase()
        } else {
            tag.uppercase()
        }

        return value
    }
}
