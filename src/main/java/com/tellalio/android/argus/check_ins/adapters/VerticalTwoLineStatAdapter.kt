/*
 * Fills one list row per stat element. Each row is inflated from the vertical stat layout. It
 * shows the element's icon character inside a circle tinted with the toolbar color resolved from
 * the activity definition, and writes the first and second lines as one combined text. The two
 * colors and the ratio are set once in init and reused for every row. Every row reports itself as
 * disabled.
 */
package com.tellalio.android.argus.check_ins.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver
import com.tellalio.android.argus.check_ins.details.sections.fragments.StatDisplayElement
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.view.CenteredCustomFontView

/**
 * Adapter which helps to process and insert the data of 2 line stat element into given view.
 */
class VerticalTwoLineStatAdapter(context: Context, objects: List<StatDisplayElement?>?, private val activityDefinition: ActivityDefinition) : ArrayAdapter<StatDisplayElement?>(context, R.layout.fragment_stat_element_vertical, objects!!) {
    /**
     * Set in init from the text color resource; secondLineColor is read from the same resource.
     */
    private val firstLineColor: Int
    private val secondLineColor: Int
    private val ratio: Float
    /**
     * A new row is inflated on every call and convertView is ignored, so no state from an earlier
     * row carries over.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_stat_element_vertical, parent, false)
        val statElementTextView = view.findViewById<TextView>(R.id.fragment_stat_element)
        val statIcon: CenteredCustomFontView = view.findViewById(R.id.fragment_stat_icon)
        val circleView = view.findViewById<RelativeLayout>(com.cyvoria.glucosebuddyfree.R.id.circleView)
        val statDisplayElement = getItem(position)
        // The item is force-unwrapped here, so a null entry in the list throws before any view in
        // the row is filled.
        val iconCharacter: String = ArgusIconMap.getInstance()[statDisplayElement!!.getIcon()]
        statIcon.text = iconCharacter
        val color = DetailsBackgroundColorResolver.getToolbarColor(activityDefinition)
        // The tint is applied before the icon check, so the circle keeps the toolbar color even
        // when the icon is hidden.
        ViewCompat.setBackgroundTintList(circleView, ColorStateList.valueOf(color))
        // When the icon map yields an empty character, GONE hides the icon and removes the space
        // it would take.
        if (TextUtils.isEmpty(iconCharacter)) {
            statIcon.visibility = View.GONE
        } else {
            statIcon.visibility = View.VISIBLE
        }
        // Both lines go through createCharSequenceRatio together with the fixed ratio, so they end
        // up in a single TextView.
        statElementTextView.text = TextUtils.createCharSequenceRatio(statDisplayElement.getFirstLine(), firstLineColor,
                statDisplayElement.getSecondLine(), secondLineColor, ratio)
        return view
    }

    /**
     * Returning false makes every row non-clickable and non-selectable in the list.
     */
    override fun isEnabled(position: Int): Boolean {
        return false
    }

    /**
     * Ctor.
     *
     * @param context current context.
     * @param objects list of display items
     */
    init {
        firstLineColor = ContextCompat.getColor(context, R.color.text_color)
        secondLineColor = ContextCompat.getColor(context, R.color.text_color)
        // Fixed value passed as the ratio to createCharSequenceRatio for every row.
        ratio = 0.97f
    }
}
