/*
 * Tab item like DrawableIconTabItem that also applies a tint colour to its drawable icons.
 */
package com.tellalio.android.argus.main_menu

import android.content.Context
import com.tellalio.android.argus.widget.NavigationItem

class DrawableIconTabItemTint(
    val context: Context,
    title: String,
    val icon: Int,
    val selectedIcon: Int,
    val tintColor: Int,
    val iconColor: Int,
    color: Int,
    selectedColor: Int
) : TabItem(title, color, selectedColor) {

    override fun bind(tabs: NavigationItem) {
        super.bind(tabs)

        tabs.setIconColor(iconColor)
        // The tint is set before the drawables, so it is already in place when the icon and
        // selected icon are assigned.
        tabs.setIconTintColor(tintColor)
        tabs.setIconDrawable(icon)
        tabs.setSelectedIconDrawable(selectedIcon)
    }
}
