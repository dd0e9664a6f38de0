/*
 * Supplies headers and rows to an expandable list from a list of WorkoutSettingGroup. Each group's
 * title becomes its header text, and each WorkoutSetting in its child list becomes a row showing a
 * title and a text. Header and row views are inflated only when no recycled view is passed in;
 * otherwise the old view is reused and only its text fields are overwritten. Ids are plain
 * positions and hasStableIds reports false, so the list cannot track rows across data changes.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter

import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workout_plans_v2.overview.WorkoutSetting
import com.tellalio.android.argus.workout_plans_v2.overview.WorkoutSettingGroup

class CalendarSettingAdapter(val _context: Context, var groups: List<WorkoutSettingGroup>) :
    BaseExpandableListAdapter() {

    /**
     * Only swaps the backing list and sends no change notification, so the caller must tell the
     * list to refresh before the new groups appear.
     */
    fun setData(data: List<WorkoutSettingGroup>) {
        groups = data
    }

    /**
     * Throws if either index is out of range; the list only asks for positions within
     * getGroupCount and getChildrenCount.
     */
    override fun getChild(groupPosition: Int, childPosititon: Int): Any {
        return groups[groupPosition].child[childPosititon]
    }

    /**
     * Child ids repeat across groups and shift when the data changes, which matches hasStableIds
     * returning false.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView1: View?,
        parent: ViewGroup
    ): View? {
        val child = getChild(
            groupPosition,
            childPosition
        ) as WorkoutSetting
        var view = convertView1
        // Inflates a new row only when nothing is recycled; a reused view keeps its layout and
        // gets fresh title and text below.
        if (view == null) {
            val inflater =
                _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.cell_workout_player_setting_child, null)
        }
        // The cast assumes the child layout holds XMLTypefaceTextView views with these ids; any
        // other view type throws ClassCastException.
        val title = view!!.findViewById<View>(R.id.cell_title) as XMLTypefaceTextView
        title.text = child.title
        val text = view.findViewById<View>(R.id.cell_text) as XMLTypefaceTextView
        text.text = child.text
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return groups[groupPosition].child.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return groups[groupPosition].title
    }

    override fun getGroupCount(): Int {
        return groups.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView1: View?,
        parent: ViewGroup
    ): View? {
        // getGroup returns the group's title, so this cast holds as long as titles are strings.
        val headerTitle = getGroup(groupPosition) as String
        var convertView = convertView1
        // Checks the original parameter; when a recycled header arrives it is returned with only
        // its header text replaced.
        if (convertView1 == null) {
            val inflater =
                _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.cell_workout_player_setting_header, null)
        }

        val textView = convertView!!.findViewById<View>(R.id.header) as XMLTypefaceTextView
        textView.text = headerTitle
        return convertView
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

}
