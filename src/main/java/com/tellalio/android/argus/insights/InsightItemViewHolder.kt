/*
 * Holds the views of one insight row: title, subtitle and the tag elements MultiLineTagHolder
 * requires. Each view is looked up once when the holder is built, so binding never searches the
 * view tree.
 */
package com.tellalio.android.argus.insights

import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.R

import com.tellalio.android.argus.view.CenteredCustomFontViewWithText

class InsightItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), MultiLineTagHolder {
    /**
     * Not looked up here; stays null until something assigns it.
     */
    override var imageButton: ImageButton? = null
    /**
     * Each lookup goes into a non-null property, so the inflated layout must contain the id or
     * construction throws.
     */
    val title: TextView = itemView.findViewById(R.id.title)
    val subtitle: TextView = itemView.findViewById(com.cyvoria.glucosebuddyfree.R.id.subtitle)
    override val tagIconTextFirstLine: CenteredCustomFontViewWithText = itemView.findViewById(com.tellalio.android.argus.R.id.tag_element1)
    override val tagIconTextSecondLine: CenteredCustomFontViewWithText = itemView.findViewById(com.tellalio.android.argus.R.id.tag_element2)
    override val tagIconTextMore: CenteredCustomFontViewWithText = itemView.findViewById(com.tellalio.android.argus.R.id.tag_element_more)
    override val tagsView: RelativeLayout = itemView.findViewById(com.cyvoria.glucosebuddyfree.R.id.tagsView)
}
