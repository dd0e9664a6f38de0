/*
 * Binds a group-name bubble view through ButterKnife and swaps its background to show whether it
 * is selected.
 */
package com.tellalio.android.argus.mealplans.ui

import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.tellalio.android.argus.R

class BubbleViewHolder(view: View?){
    @BindView(R.id.group_text)
    @JvmField
    var bubbleName:TextView? = null

    @JvmField
    var isSelected:Boolean = false

    init {
        ButterKnife.bind(this, view!!)
    }

    /**
     * Changes the background before the flag, and needs the binding to have filled bubbleName.
     */
    fun setSelected(selected: Boolean) {
        bubbleName!!.setBackgroundResource(if(selected) R.drawable.group_bubble_selected else R.drawable.group_bubble_normal)
        isSelected = selected
    }
}
