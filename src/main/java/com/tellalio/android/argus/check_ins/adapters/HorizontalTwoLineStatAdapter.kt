package com.tellalio.android.argus.check_ins.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.check_ins.details.sections.fragments.StatDisplayElement
import com.tellalio.android.argus.utils.TextUtils

import java.util.Locale

/**
 * Adapter which helps to process and insert the data of 2 line stat element into given view.
 */
class HorizontalTwoLineStatAdapter(context: Context, objects: List<StatDisplayElement?>?) : ArrayAdapter<StatDisplayElement?>(context, R.layout.fragment_stat_element_horizontal, objects!!) {
    private var typefaceRegular: Typeface
    /**
     * Retrieves the view of stat element.
     * @param position adapter's position.
     * @param convertView convert view of adapter.
     * @param parent view's parent.
     * @return inflated custom view.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new row view is inflated on every call, and no state is kept between rows.
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_stat_element_horizontal, parent, false)
        val statElementTextView = view.findViewById<View>(R.id.fragment_stat_element) as TextView
        val statDisplayElement = getItem(position)
        // A null item at this position throws here.
        val firstLine = statDisplayElement!!.firstLine
        var formattedStatValue: CharSequence   = firstLine
        // Splitting on single spaces means a value with two or more words keeps only its last two.
        // For example, "1 234 steps" renders as "234" followed by "steps" at half size.
        val firstLineSplit = firstLine.split(" ".toRegex()).toTypedArray()
        if (firstLineSplit.size > 1) {
            formattedStatValue = TextUtils.createSpannable(firstLineSplit[firstLineSplit.size - 2], Color.WHITE, firstLineSplit[firstLineSplit.size - 1], Color.WHITE, .5f, " ", typefaceRegular)
        }
        // The second line is lowercased with the device locale and appended at 0.6 size after a
        // space. This also applies when the first line was a single word.
        formattedStatValue = TextUtils.createSpannable(formattedStatValue, Color.WHITE, statDisplayElement.getSecondLine().lowercase(Locale.getDefault()), Color.WHITE, .6f, " ", typefaceRegular)
        statElementTextView.text = formattedStatValue
        return view
    }

    /**
     * Stat rows are display-only and cannot be selected or clicked.
     */
    override fun isEnabled(position: Int): Boolean {
        return false
    }

    /**
     * Ctor.
     * @param context current context.
     * @param objects list of display items
     */
    init {
        // The font is loaded from assets once per adapter, not once per row.
        typefaceRegular = Typeface.createFromAsset(context.assets, context.getString(R.string.font_path_league_gothic_regular))
    }
}
